package x1;

import org.json.JSONObject;

// Stand-in for the extractor's video stream: format (h), URL (i), whether it has one (j), height (n).
public final class r_2 {
   public final X0.j_2 h;
   public final String i;
   public final boolean j;
   public final int n;

   r_2(JSONObject f) {
      h = X0.j_2.of(f.optString("mimeType"));
      i = f.optString("url");
      j = f.has("url");
      n = f.optInt("height");
   }
}
