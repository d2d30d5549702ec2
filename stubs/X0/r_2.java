package X0;

// Stand-in for the extractor's streaming service (see YoutubeService).
public abstract class r_2 {
   public abstract x1.j_2 getStreamExtractor(String url);
}
