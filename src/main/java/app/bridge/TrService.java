package app.bridge;

import org.json.JSONArray;

// Trailer look-ups for BridgeTask (off the UI thread).
public final class TrService {
    // The trailers on a channel, as a JSON array string.
    public static String feed(String channelId) throws Exception {
        return MediaUtils.getChannelTrailersJson(channelId);
    }

    // The streams of a video (merge, prog, hls).
    public static JSONArray candidates(String videoId) throws Exception {
        return MediaUtils.getStreamsJson(videoId);
    }

    // The id of the first video a search finds, or "".
    public static String find(String query) throws Exception {
        return MediaUtils.searchFirstVideoId(query);
    }
}
