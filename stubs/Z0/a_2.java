package Z0;

// Stand-in for the extractor's channel tab reader: fetches the tab's page (see YoutubeService).
public final class a_2 extends X0.Extractor {
   final f1.c_2 tab;

   public a_2(f1.c_2 tab) {
      super(tab.url);
      this.tab = tab;
   }

   public f1.c_2 getLinkHandler() {
      return tab;
   }
}
