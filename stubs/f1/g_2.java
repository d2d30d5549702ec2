package f1;

import java.util.List;

// Stand-in for the extractor's link to a search: the results page and the query.
public final class g_2 extends c_2 {
   public final String query;

   public g_2(String url, List<String> filters, String query) {
      super(url, filters);
      this.query = query;
   }
}
