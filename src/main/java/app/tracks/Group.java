/*
 * Holds one immutable int order value, set once by the constructor.
 */
package app.tracks;

public final class Group {
   public final int order;

   public Group(int order) {
      this.order = order;
   }
}
