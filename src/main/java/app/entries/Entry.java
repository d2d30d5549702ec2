/*
 * Holds one immutable int position, set once by the constructor.
 */
package app.entries;

public final class Entry {
   public final int position;

   public Entry(int position) {
      this.position = position;
   }
}
