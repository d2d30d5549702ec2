package f1;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

// Stand-in for the extractor's link to a list page: its URL and content filters (k).
public class c_2 {
   public final String url;
   public final List<String> k;

   public c_2(String url, List<String> k) {
      this.url = url;
      this.k = k;
   }

   public static List<String> strings(JSONArray a) {
      List<String> list = new ArrayList<>();
      for (int i = 0; a != null && i < a.length(); i++) list.add(a.optString(i));
      return list;
   }
}
