package X0;

import org.schabi.newpipe.extractor.services.youtube.YoutubeService;

// Stand-in for the extractor's service list: the one service MediaUtils uses.
public final class n_2 {
   public static final YoutubeService a = new YoutubeService();
}
