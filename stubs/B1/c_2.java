package B1;

// Stand-in for the extractor's recorded brace token ({ 47, } 48), carrying the brace's info.
public final class c_2 extends A0.K_2 {
   public final b_2 c;

   public c_2(int a, int b, b_2 c) {
      super(a, b);
      this.c = c;
   }
}
