package A0;

// Stand-in for the extractor's token table: the ordinal of a token type (B1.a_2 numbers types from 1).
public final class F_2 {
   public static int c(int type) {
      return type - 1;
   }
}
