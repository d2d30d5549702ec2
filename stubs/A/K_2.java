package A;

// Stand-in for the extractor's small string and token helpers (the real ones ship inside NewPipe
// Extractor, which isn't served): only what MediaUtils calls.
public final class K_2 {
   public static String j(String a, String b) {
      return a + b;
   }

   // Whether token type t (B1.a_2's numbering) is an operator after which an operand is expected;
   // after ';', '{' and '}' a statement starts instead
   public static boolean c(int t) {
      return d(t) && t != 5 && t != 46 && t != 47 && t != 48 && t != 50 && t != 69;
   }

   // Whether token type t is a punctuator other than ++ and --
   public static boolean d(int t) {
      return t != 52 && t != 53 && B1.a_2.P.containsValue(t);
   }

   public static String h(int n, String prefix) {
      return prefix + n;
   }
}
