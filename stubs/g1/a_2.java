package g1;

// Stand-in for the extractor's content country, sent with each request.
public final class a_2 {
   final String country;

   public a_2(String country) {
      this.country = country;
   }

   public String toString() {
      return country;
   }
}
