package android.support.v4.media.session;

// Stand-in for the extractor's settings, set by MediaUtils.initialize: downloader (a),
// localization (b) and country (c), used by every request.
public final class b_2 {
   public static app.bridge.HttpFetcher a;
   public static g1.c_2 b;
   public static g1.a_2 c;
}
