package B1;

// Stand-in for the extractor's paren info: a = a function expression's parameters, b = the condition
// of if/for/while/with (a regular expression may follow its closing paren).
public final class d_2 {
   public final boolean a, b;

   public d_2(boolean a, boolean b) {
      this.a = a;
      this.b = b;
   }
}
