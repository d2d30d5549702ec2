package X0;

// Stand-in for the extractor's list item (a channel or playlist; videos are x1.l_2): its URL.
public class d_2 {
   public final String j;

   public d_2(String url) {
      j = url;
   }
}
