/*
 * Tests the bridge's three trailer look-ups, trFeed, trCands and trFind, against a local Server
 * that serves JSON files from a temp folder by request path. Each test writes the pages it needs,
 * and the expected strings show which entries each look-up keeps and in what order.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;

import app.Page;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Server;

// The page's trailer look-ups against a stand-in site (its page forms: YoutubeService).
@RunWith(RobolectricTestRunner.class)
public class TrLookupTest {
   @Rule
   public TemporaryFolder dir = new TemporaryFolder();
   Server site;
   Page page;
   /**
    * Counts asks, so each gets its own callback name cb1, cb2 and so on.
    */
   int calls;

   @After
   public void stop() {
      if (site != null) site.stop();
   }

   // The site's page at path: json with ' for ".
   void put(String path, String json) throws Exception {
      File f = new File(dir.getRoot(), "www.youtube.com/" + path);
      f.getParentFile().mkdirs();
      Files.write(f.toPath(), json.replace('\'', '"').getBytes("UTF-8"));
   }

   // Asks as the page does (0 trFeed, 1 trCands, 2 trFind): what the callback gets.
   String ask(int job, String data) throws Exception {
      // The server and page start on the first ask, after the test has written its pages.
      if (page == null) {
         (site = new Server(dir.getRoot())).route();
         page = new Page(null);
      }
      String cb = "cb" + ++calls;
      if (job == 0) page.bridge.trFeed(data, cb);
      else if (job == 1) page.bridge.trCands(data, cb);
      else page.bridge.trFind(data, cb);
      // The answer reaches the page as a call of a bracketed callback property, so the name with
      // [" and "]( is searched.
      String js = page.await("[\"" + cb + "\"](");
      // Takes the argument list after the last "](", drops the closing parenthesis, parses it as a
      // JSON array and returns its second argument as text.
      return new JSONArray("[" + js.substring(js.lastIndexOf("](") + 2, js.length() - 1) + "]").getString(1);
   }

   // trCands' entries as "t u a".
   String cands(String id) throws Exception {
      JSONArray a = new JSONArray(ask(1, id));
      StringBuilder s = new StringBuilder();
      for (int i = 0; i < a.length(); i++) {
         JSONObject o = a.getJSONObject(i);
         s.append(o.getString("t")).append(' ').append(o.getString("u")).append(o.has("a") ? " " + o.getString("a") : "").append(';');
      }
      return s.toString();
   }

   static String mp4(String url, int height) {
      // A null url leaves the key out, making a format without a usable address.
      return "{" + (url == null ? "" : "'url':'" + url + "',") + "'mimeType':'video/mp4; codecs=x','height':" + height + "}";
   }

   @Test
   public void candsGivesMergeProgHlsInOrder() throws Exception {
      put("watch?v=v1", "{'title':'T','hls':'h.m3u8','formats':[" + mp4("m360", 360) + "," + mp4("m720", 720) + "," + mp4(null, 1080)
            + "],'adaptiveFormats':[{'url':'w1080','mimeType':'video/webm','height':1080}," + mp4(null, 1080) + "," + mp4("v720", 720)
            + "," + mp4("v1080", 1080) + "," + mp4("v1080b", 1080) + "," + mp4("v1440", 1440) + ",{'url':'a128','mimeType':'audio/mp4','bitrate':128},"
            + "{'url':'a160','mimeType':'audio/mp4','bitrate':160},{'mimeType':'audio/mp4','bitrate':256},{'url':'o','mimeType':'audio/webm','bitrate':300}]}");
      // Merge takes v1080, the first 1080-high mp4 video with a URL, over v1080b, v1440 and the
      // webm one, with a160, the higher-bitrate mp4 audio that has a URL; prog takes m720, the
      // tallest progressive with a URL.
      assertEquals("merge v1080 a160;prog m720;hls h.m3u8;", cands("v1"));
   }

   @Test
   public void feedKeepsTrailersOfFirstVideosTab() throws Exception {
      put("channel/UCa", "{'id':'UCa','name':'A','tabs':[{'url':'https://www.youtube.com/@a/shorts','filters':['shorts']},"
            + "{'url':'https://www.youtube.com/@a/videos','filters':['videos']},{'url':'https://www.youtube.com/@a/v2','filters':['videos']}]}");
      put("@a/videos", "{'items':[{'url':'https://www.youtube.com/watch?v=t1','title':'Dune: Official Trailer','thumbnails':['s','L'],"
            + "'published':'2024-05-01T10:00:00'},{'url':'https://www.youtube.com/watch?v=t2','title':'Trailer Reaction'},"
            + "{'url':'https://www.youtube.com/watch?v=t3','title':'Trailers'},{'url':'https://www.youtube.com/watch?v=t4','title':'Teaser','short':true},"
            + "{'type':'playlist','url':'https://www.youtube.com/playlist?list=p','title':'Trailer'},{'url':'https://www.youtube.com/watch?v=t5','title':'final TEASER'}]}");
      // Entries come from the first tab filtered as videos, skipping the shorts tab; t1 and t5
      // match, while the reaction, plural, short and playlist entries are dropped. img is the last
      // thumbnail or empty, d the published time in epoch milliseconds as UTC or 0.
      assertEquals("[{'id':'t1','t':'Dune: Official Trailer','img':'L','d':1714557600000},{'id':'t5','t':'final TEASER','img':'','d':0}]"
            .replace('\'', '"'), ask(0, "UCa"));
   }

   @Test
   public void findGivesFirstVideoNotShort() throws Exception {
      put("results?search_query=new+film", "{'items':[{'type':'channel','url':'https://www.youtube.com/channel/UCa'},"
            + "{'url':'https://www.youtube.com/watch?v=s1','title':'S','short':true},{'url':'https://www.youtube.com/watch?v=f1&t=3','title':'F'}]}");
      // The channel and the short are skipped and the id is cut from its watch URL without the
      // &t=3 parameter.
      assertEquals("f1", ask(2, "new film"));
   }

   // None found, no audio for a merge, and pages the site can't give: the empty result, no hang.
   @Test
   public void emptyAndUnavailableGiveEmptyResult() throws Exception {
      put("watch?v=none", "{'title':'N'}");
      put("watch?v=mute", "{'title':'M','hls':'h','adaptiveFormats':[" + mp4("v", 720) + "]}");
      put("watch?v=gone", "{'error':'Video unavailable'}");
      put("channel/UCx", "{'error':'This channel does not exist.'}");
      put("results?search_query=zz", "{'items':[]}");
      put("results?search_query=gone", "{'error':'Unavailable'}");
      assertEquals("[]", ask(1, "none"));
      // With no audio there is no merge, so only hls remains.
      assertEquals("hls h;", cands("mute"));
      assertEquals("[]", ask(1, "gone"));
      // A path with no file counts as unavailable and also gives the empty list.
      assertEquals("[]", ask(1, "missing"));
      assertEquals("[]", ask(0, "UCx"));
      // trFind answers nothing with an empty string rather than [].
      assertEquals("", ask(2, "zz"));
      assertEquals("", ask(2, "gone"));
   }
}
