package g1;

// Stand-in for the extractor's localization (its language), sent with each request.
public final class c_2 {
   public static final c_2 j = new c_2("en");
   final String language;

   c_2(String language) {
      this.language = language;
   }

   public String toString() {
      return language;
   }
}
