package A1;

// Stand-in for the extractor's string helper: whether a text is null or empty.
public final class k_2 {
   public static boolean h(String s) {
      return s == null || s.isEmpty();
   }
}
