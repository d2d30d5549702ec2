/*
 * Reads each channel field from the JSON object page by key, with defaults for absent keys;
 * getTabs throws when the tabs list or a tab's url is missing.
 */
package Y0;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Stand-in for the extractor's channel page reader (see YoutubeService).
public final class a_2 extends X0.Extractor {
   public a_2(String url) {
      super(url);
   }

   public String getId() {
      return page.optString("id");
   }

   public String getUrl() {
      return url;
   }

   public String getName() {
      return page.optString("name");
   }

   public List<X0.b_2> getAvatars() {
      return X0.b_2.of(page.optJSONArray("avatars"));
   }

   public List<X0.b_2> getBanners() {
      return X0.b_2.of(page.optJSONArray("banners"));
   }

   public String getFeedUrl() {
      return "https://www.youtube.com/feeds/videos.xml?channel_id=" + getId();
   }

   public long getSubscriberCount() {
      return page.optLong("subscribers", -1);
   }

   public String getDescription() {
      return page.optString("description");
   }

   // The site's channels have no parent channel.
   public String getParentChannelName() {
      return "";
   }

   public String getParentChannelUrl() {
      return "";
   }

   public List<X0.b_2> getParentChannelAvatars() {
      return new ArrayList<>();
   }

   public boolean isVerified() {
      return page.optBoolean("verified");
   }

   public List<f1.c_2> getTabs() throws JSONException {
      List<f1.c_2> tabs = new ArrayList<>();
      JSONArray list = page.getJSONArray("tabs");
      for (int i = 0; i < list.length(); i++) {
         JSONObject tab = list.getJSONObject(i);
         tabs.add(new f1.c_2(tab.getString("url"), f1.c_2.strings(tab.optJSONArray("filters"))));
      }
      return tabs;
   }

   public List<String> getTags() {
      return f1.c_2.strings(page.optJSONArray("tags"));
   }
}
