package f1;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

// Stand-in for the extractor's search link maker: the site's results page for a query.
public final class QueryFactory {
   public g_2 fromQuery(String query, List<String> filters, String sort) throws UnsupportedEncodingException {
      return new g_2("https://www.youtube.com/results?search_query=" + URLEncoder.encode(query, "UTF-8"), filters, query);
   }
}
