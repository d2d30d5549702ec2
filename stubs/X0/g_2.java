package X0;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// Stand-in for the extractor's page of items: the items read from a page's "items" and the
// errors of those it couldn't read; c is the empty page.
public final class g_2 {
   public static final g_2 c = new g_2(new JSONArray());
   public final List<d_2> a = new ArrayList<>();
   public final List<Throwable> b = new ArrayList<>();

   public g_2(JSONArray items) {
      for (int i = 0; i < items.length(); i++) {
         try {
            JSONObject o = items.getJSONObject(i);
            a.add(o.optString("type", "video").equals("video") ? new x1.l_2(o) : new d_2(o.getString("url")));
         } catch (Exception e) {
            b.add(e);
         }
      }
   }
}
