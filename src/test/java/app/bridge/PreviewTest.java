/*
 * Tests the preview player driven through the bridge. previewPlace sets its box, previewPlay looks
 * a video id up on a local Server over the temp folder, tries its sources in order and reports
 * pvState or pvFail to the page; previewStop or an activity pause releases the player.
 */
package app.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.Page;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Server;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
   @Rule public TemporaryFolder tmp = new TemporaryFolder();

   static void put(File root, String name, byte[] b) throws Exception {
      File f = new File(root, name);
      // Makes parent folders so nested names such as m/ok.wav can be written.
      f.getParentFile().mkdirs();
      Files.write(f.toPath(), b);
   }

   // Runs the UI thread and the player's clock until the page got text.
   static String until(Page page, String text) throws Exception {
      for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(10)) {
         // Up to 30 s of real time, in 100 ms looper steps with 10 ms pauses for background
         // threads.
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
         for (String js : page.calls()) if (js.contains(text)) return js;
      }
      throw new AssertionError("no " + text + " in " + page.calls());
   }

   // The site: v1's first source isn't media, its second a WAV (1 s, 8 kHz 16-bit mono); v2 is unavailable, v3 has none.
   Page site() throws Exception {
      Server s = new Server(tmp.getRoot());
      s.route();
      put(tmp.getRoot(), "m/ok.wav", Page.wav(8000));
      put(tmp.getRoot(), "m/bad.mp4", "not media".getBytes());
      // Every source URL points into /m/ on the same server.
      String f = "{\"url\":\"" + s.url("/m/");
      put(tmp.getRoot(), "www.youtube.com/watch?v=v1", ("{\"title\":\"t\",\"formats\":[" + f + "ok.wav\",\"mimeType\":\"video/mp4\",\"height\":360}],\"adaptiveFormats\":["
         + f + "bad.mp4\",\"mimeType\":\"video/mp4\",\"height\":720}," + f + "bad.mp4\",\"mimeType\":\"audio/mp4\",\"bitrate\":1}]}").getBytes());
      put(tmp.getRoot(), "www.youtube.com/watch?v=v2", "{\"error\":\"Video unavailable\"}".getBytes());
      put(tmp.getRoot(), "www.youtube.com/watch?v=v3", "{\"title\":\"t\",\"formats\":[]}".getBytes());
      return new Page(null);
   }

   @Test
   public void previewPlaysFirstWorkingSourceAndStops() throws Exception {
      Page page = site();
      page.bridge.previewPlace(10, 20, 160, 90, true);
      page.bridge.previewPlay("v1");
      assertEquals("v1", page.bridge.previewId());
      until(page, "pvState(true)");
      WebPlayerController c = page.activity.previewController;
      // Index 1 shows the first candidate failed and playback moved on to the next one.
      assertEquals(1, c.index);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
      // After 300 ms more the view's alpha has reached 1.
      assertEquals(1f, c.playerView.getAlpha(), 0);
      // previewPlace sizes are in dp: 160 becomes pixels by the display density, rounded.
      assertEquals(Math.round(160 * page.activity.getResources().getDisplayMetrics().density), c.playerView.getLayoutParams().width);
      page.bridge.previewStop();
      shadowOf(Looper.getMainLooper()).idle();
      assertNull(c.player);
   }

   @Test
   public void noSourcesFailWithLookupMessageAndPauseReleases() throws Exception {
      Page page = site();
      page.bridge.previewPlace(0, 0, 160, 90, true);
      page.bridge.previewPlay("v2");
      // The look-up's error text is passed to pvFail; v3, with no sources and no error, fails with
      // an empty message.
      assertEquals("window.pvFail&&pvFail(\"Video unavailable\")", until(page, "pvFail"));
      page.bridge.previewPlay("v3");
      until(page, "pvFail(\"\")");
      page.bridge.previewPlay("v1");
      until(page, "pvState(true)");
      page.controller.pause();
      assertNull(page.activity.previewController.player);
      // v1's look-up ending after the pause starts nothing
      Thread lookup = new Thread(new PlayAction(page.bridge, "v1", 2));
      lookup.start();
      lookup.join();
      shadowOf(Looper.getMainLooper()).idle();
      assertNull(page.activity.previewController.player);
   }
}
