package U0;

import org.jsoup.nodes.Attributes;

// Stand-in for jsoup's internal parse token: type a (1 doctype, 2 start tag, 3 end tag, 4 comment,
// 5 text, 6 whitespace to drop, 7 end of input), name or text b, attributes c, self-closing d.
public final class P_2 {
   public int a;
   public String b;
   public Attributes c;
   public boolean d;

   // Lets go of the token's data once it has been handled
   public void g() {
      b = null;
      c = null;
   }
}
