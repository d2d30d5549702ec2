package Y0;

// Stand-in for the extractor's channel info: its tabs (n).
public final class b_2 extends X0.c_2 {
   public java.util.List<f1.c_2> n;

   public b_2(int serviceId, String id, String url, String originalUrl, String name) {
      k = originalUrl;
   }
}
