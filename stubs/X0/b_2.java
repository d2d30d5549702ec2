package X0;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

// Stand-in for the extractor's image: its URL.
public final class b_2 {
   public final String h;

   public b_2(String url) {
      h = url;
   }

   public static List<b_2> of(JSONArray urls) {
      List<b_2> images = new ArrayList<>();
      for (int i = 0; urls != null && i < urls.length(); i++) images.add(new b_2(urls.optString(i)));
      return images;
   }
}
