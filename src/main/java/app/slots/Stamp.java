/*
 * Holds one immutable long time value, set once by the constructor.
 */
package app.slots;

public final class Stamp {
   public final long time;

   public Stamp(long time) {
      this.time = time;
   }
}
