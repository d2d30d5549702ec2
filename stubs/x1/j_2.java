package x1;

// Stand-in for the extractor's video page reader (see YoutubeService); x1.k_2 reads its page.
public final class j_2 extends X0.Extractor {
   public j_2(String url) {
      super(url);
   }

   public String getErrorMessage() {
      return page.optString("error");
   }
}
