package B1;

// Stand-in for the extractor's brace info: a = a block (not an expression), b = the paren it follows.
public final class b_2 {
   public final boolean a;
   public final d_2 b;

   public b_2(boolean a, d_2 b) {
      this.a = a;
      this.b = b;
   }
}
