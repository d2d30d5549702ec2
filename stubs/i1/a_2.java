/*
 * Answers search fields from the JSON page, and the query from its link.
 */
package i1;

import java.util.List;

// Stand-in for the extractor's search results reader (see YoutubeService).
public final class a_2 extends X0.Extractor {
   final f1.g_2 query;

   public a_2(f1.g_2 query) {
      super(query.url);
      this.query = query;
   }

   public f1.g_2 getLinkHandler() {
      return query;
   }

   public String getSearchString() {
      return query.query;
   }

   public String getSearchSuggestion() {
      return page.optString("suggestion");
   }

   public boolean isCorrectedSearch() {
      return page.optBoolean("corrected");
   }

   public List<String> getMetaInfo() {
      return f1.c_2.strings(page.optJSONArray("meta"));
   }
}
