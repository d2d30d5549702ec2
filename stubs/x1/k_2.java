package x1;

import app.errors.ParserException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// Stand-in for the extractor's video info: muxed (p), audio (q) and video-only (r) streams and
// the HLS manifest URL (t), read from a fetched watch page (see YoutubeService).
public final class k_2 {
   public final List<r_2> p = new ArrayList<>();
   public final List<b_2> q = new ArrayList<>();
   public final List<r_2> r = new ArrayList<>();
   public String t;

   // The data a video can't be without: a page with no title holds no video.
   public static k_2 b(j_2 extractor) throws ParserException {
      if (extractor.page.optString("title").isEmpty()) throw new ParserException("Could not get name");
      return new k_2();
   }

   public static void e(k_2 info, j_2 extractor) {
      JSONArray muxed = extractor.page.optJSONArray("formats"), adaptive = extractor.page.optJSONArray("adaptiveFormats");
      for (int i = 0; muxed != null && i < muxed.length(); i++) info.p.add(new r_2(muxed.optJSONObject(i)));
      for (int i = 0; adaptive != null && i < adaptive.length(); i++) {
         JSONObject f = adaptive.optJSONObject(i);
         if (f.has("height")) info.r.add(new r_2(f));
         else info.q.add(new b_2(f));
      }
   }

   public static void d(k_2 info, j_2 extractor) {
      info.t = extractor.page.optString("hls");
   }
}
