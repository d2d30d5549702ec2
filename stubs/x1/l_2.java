package x1;

import java.time.LocalDateTime;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// Stand-in for the extractor's video item: title (k), thumbnails smallest first (l), upload
// date (p, null when the page gives none) and whether it is a short (u).
public final class l_2 extends X0.d_2 {
   public final String k;
   public final List<X0.b_2> l;
   public final g1.DateTime p;
   public final boolean u;

   public l_2(JSONObject o) throws JSONException {
      super(o.getString("url"));
      k = o.optString("title", null);
      l = X0.b_2.of(o.optJSONArray("thumbnails"));
      p = o.has("published") ? new g1.DateTime(LocalDateTime.parse(o.getString("published"))) : null;
      u = o.optBoolean("short");
   }
}
