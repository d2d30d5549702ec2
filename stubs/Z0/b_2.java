package Z0;

// Stand-in for the extractor's info of a tab or a search.
public final class b_2 extends X0.c_2 {
   public b_2(int serviceId, f1.c_2 linkHandler, String name) {
      k = linkHandler.url;
   }
}
