/*
 * Keeps only a rotation; media3's class also scales and transforms frames.
 */
package androidx.media3.effect;

// Stand-in for media3-effect's ScaleAndRotateTransformation (media3-effect isn't served): its Builder only.
public final class ScaleAndRotateTransformation {
   public final float rotationDegrees;

   private ScaleAndRotateTransformation(float rotationDegrees) {
      this.rotationDegrees = rotationDegrees;
   }

   public static final class Builder {
      private float rotationDegrees;

      public Builder setRotationDegrees(float rotationDegrees) {
         this.rotationDegrees = rotationDegrees;
         return this;
      }

      public ScaleAndRotateTransformation build() {
         return new ScaleAndRotateTransformation(rotationDegrees);
      }
   }
}
