/*
 * Holds an immutable pair: an int value and a float score.
 */
package app.weights;

public final class Weight {
   public final int value;
   public final float score;

   public Weight(int value, float score) {
      this.value = value;
      this.score = score;
   }
}
