package x1;

import org.json.JSONObject;

// Stand-in for the extractor's audio stream: format (h), URL (i), whether it has one (j), bitrate (l).
public final class b_2 {
   public final X0.j_2 h;
   public final String i;
   public final boolean j;
   public final int l;

   b_2(JSONObject f) {
      h = X0.j_2.of(f.optString("mimeType"));
      i = f.optString("url");
      j = f.has("url");
      l = f.optInt("bitrate");
   }
}
