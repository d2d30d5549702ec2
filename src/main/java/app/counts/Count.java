/*
 * Holds a single int count that can't be changed.
 */
package app.counts;

public final class Count {
   public final int count;

   public Count(int count) {
      this.count = count;
   }
}
