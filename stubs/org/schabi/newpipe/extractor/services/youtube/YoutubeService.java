package org.schabi.newpipe.extractor.services.youtube;

// Stand-in for the video site's extractor (not served here): the entry point, X0.n_2.a. Every
// extractor fetches one page with the downloader MediaUtils.initialize set (b_2.a) and reads it
// as JSON; the site (a stand-in in tests) serves these forms:
//  watch?v=ID: {"title": t, "formats": [F...] (video with audio), "adaptiveFormats": [F...] (video
//    only when it has a height, else audio), "hls": manifest URL}; F = {"url" (absent on a format
//    the site ciphers), "mimeType": "video/mp4"|"audio/mp4"|..., "height", "bitrate"}
//  channel/ID: {"id", "name", "avatars": [image URL...], "banners": [...], "subscribers", "description",
//    "verified", "tags": [...], "tabs": [{"url": tab page URL, "filters": ["videos"|...]}]}
//  a tab page, results?search_query=Q: {"items": [I...], "suggestion", "corrected", "meta": [...]}
//    I = {"type": "video" (the default)|"channel"|"playlist", "url", "title", "thumbnails": [image
//    URL, smallest first], "published": "2024-05-01T10:00:00" (UTC), "short": true|false}
//  any page the site can't give: {"error": message}
public final class YoutubeService extends X0.r_2 {
   public x1.j_2 getStreamExtractor(String url) {
      return new x1.j_2(url);
   }

   public Y0.a_2 getChannelExtractor(String url) {
      return new Y0.a_2(url);
   }

   public Z0.a_2 getChannelTabExtractor(f1.c_2 tab) {
      return new Z0.a_2(tab);
   }

   public i1.a_2 getSearchExtractor(f1.g_2 query) {
      return new i1.a_2(query);
   }

   public f1.QueryFactory getSearchQHFactory() {
      return new f1.QueryFactory();
   }
}
