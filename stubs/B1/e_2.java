package B1;

// Stand-in for the extractor's recorded paren token (( 49, ) 50), carrying the paren's info.
public final class e_2 extends A0.K_2 {
   public final d_2 c;

   public e_2(int a, int b, d_2 c) {
      super(a, b);
      this.c = c;
   }
}
