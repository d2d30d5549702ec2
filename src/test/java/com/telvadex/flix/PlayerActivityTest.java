/*
 * Plays items in PlayerActivity the way the page asks for them: open() calls playNative on the
 * bridge and builds the activity from the intent the main activity started, and done() hands the
 * finished player's result back and returns the nativeDone call the page receives. Media come from
 * a test HTTP server over a temporary folder, either WAV files or a Matroska file built byte by
 * byte with el(). The server's request log shows the session reports the player posted. until()
 * advances the UI looper in 50 ms steps between short real sleeps, because playback runs on other
 * threads.
 */
package com.telvadex.flix;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.*;
import android.widget.TextView;

import app.Page;
import app.bridge.PrebufferState;

import com.google.common.primitives.Bytes;

import java.io.File;
import java.nio.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.function.*;

import org.json.*;
import org.junit.*;
import org.junit.rules.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import standin.Server;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
   @Rule public TemporaryFolder tmp = new TemporaryFolder();
   Server s;
   Page page;
   ShadowLooper ui;

   @Before public void start() throws Exception {
      s = new Server(tmp.getRoot());
      page = new Page(null);
      ui = shadowOf(page.activity.getMainLooper());
   }

   @After public void stop() {
      s.stop();
   }

   String file(String name, byte[] data) throws Exception {
      Files.write(new File(tmp.getRoot(), name).toPath(), data);
      return s.url("/" + name);
   }

   // 4 s of 8 kHz 16-bit mono silence
   String wav(String name) throws Exception {
      return file(name, Page.wav(32000));
   }

   // Matroska element: id, 8-byte size, parts (bytes, text, one-byte numbers)
   static byte[] el(int id, Object... parts) {
      // 256 KiB of room; the result is cut to the bytes actually used.
      ByteBuffer b = ByteBuffer.allocate(1 << 18);
      // Writes the ID's bytes from the highest non-zero one down, so 0xD7 gives one byte and a
      // four-byte ID gives four.
      for (int i = 24; i >= 0; i -= 8) if (id >>> i != 0) b.put((byte) (id >> i));
      int at = b.position();
      // Room for the size, filled in once the parts are written.
      b.putLong(0);
      for (Object x : parts) b.put(x instanceof Integer ? new byte[] {((Integer) x).byteValue()} : x instanceof String ? ((String) x).getBytes() : (byte[]) x);
      // The size counts the bytes after the 8-byte size field, with bit 56 set as EBML's mark of
      // an 8-byte length: el(0xD7, 1) gives D7, 01 00 00 00 00 00 00 01, 01.
      return Arrays.copyOf(b.putLong(at, b.position() - at - 8 | 1L << 56).array(), b.position());
   }

   static byte[] track(int n, String lang) {
      // A PCM track numbered n with language lang; the dialog test builds one for eng and one for
      // ger.
      return el(0xAE, el(0xD7, n), el(0x83, 2), el(0x86, "A_PCM/INT/LIT"), el(0x22B59C, lang),
         el(0xE1, el(0xB5, new byte[] {0x45, -6, 0, 0}), el(0x9F, 1), el(0x6264, 16)));
   }

   static JSONObject it(String url, String id) throws JSONException {
      return new JSONObject().put("url", url).put("itemId", id);
   }

   // playNative as the page calls it; paused first: the audio stand-in plays as fast as fed
   PlayerActivity open(JSONObject item) throws Exception {
      // server, token and playSessionId feed the session reports: the expected requests carry
      // api_key=t and PlaySessionId ps.
      page.bridge.playNative(item.put("server", s.url("")).put("token", "t").put("playSessionId", "ps").toString());
      // Runs the queued start so the started intent is recorded.
      ui.idle();
      ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class, shadowOf(page.activity).getNextStartedActivityForResult().intent).create();
      // Paused between create and start, before any audio is fed.
      c.get().player.pause();
      return c.start().postCreate(null).resume().visible().get();
   }

   void until(BooleanSupplier c) throws Exception {
      // Up to 2000 rounds of 5 ms real sleep and 50 ms of looper time; the assertion fails the
      // test if c never holds.
      for (int i = 0; !c.getAsBoolean(); i++, Thread.sleep(5)) {
         assertTrue(i < 2000);
         ui.idleFor(Duration.ofMillis(50));
      }
   }

   String done(PlayerActivity p) throws Exception {
      until(p::isFinishing);
      // PlayerActivity was started for a result, so its code and data are passed back to the main
      // activity, which reports them to the page.
      shadowOf(page.activity).receiveResult(p.getIntent(), shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
      return page.await("nativeDone(" + JSONObject.quote(p.itemInfo.optString("itemId")));
   }

   static View find(View v, String t) {
      // Depth-first: the first TextView whose text contains t, or null.
      View f = v instanceof TextView && ((TextView) v).getText().toString().contains(t) ? v : null;
      for (int i = 0; f == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) f = find(((ViewGroup) v).getChildAt(i), t);
      return f;
   }

   void key(PlayerActivity p, int code) {
      // Only a down event is sent, then queued UI work runs.
      p.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, code));
      ui.idle();
   }

   @Test public void playsToItsEndAndReports() throws Exception {
      PlayerActivity p = open(it(wav("a.wav"), "i1"));
      until(() -> p.playbackStarted);
      // play, pause, play: the reports must show Unpause, Pause, Unpause in that order.
      p.player.play();
      p.player.pause();
      p.player.play();
      // Across these tests the result ends true,false,"" at the natural end, false,true,"" after
      // MEDIA_NEXT, false,false,"" after a cancel, and with "guide" after GUIDE.
      assertTrue(done(p).endsWith(",true,false,\"\")"));
      until(() -> s.requests.toString().matches("\\[POST /emby/Sessions/Playing\\?api_key=t \\{\"ItemId\":\"i1\",\"PlaySessionId\":\"ps\".*Unpause.*\"Pause.*Unpause.*Playing/Stopped\\?api_key=t .*"));
   }

   @Test public void fallbackOnceThenTheError() throws Exception {
      // gone.wav was never written, so the server fails it and the player switches to the
      // fallback; with stats on, the hint says the server converted it.
      PlayerActivity p = open(it(s.url("/gone.wav"), "i2").put("fallback", wav("conv.wav")).put("stats", true));
      until(() -> p.playbackStarted);
      assertTrue(p.hintText.getText().toString().contains("Converted by server"));
      // The fallback's server encoding is deleted by its PlaySessionId.
      until(() -> s.requests.toString().contains("DELETE /emby/Videos/ActiveEncodings?PlaySessionId=ps&api_key=t"));
      // no working stream: the message and the result
      PlayerActivity q = open(it(s.url("/gone.wav"), "i3").put("fallback", s.url("/gone2.wav")));
      // Both URLs fail: the result carries 0 and false,false, and a toast names the HTTP error.
      assertTrue(done(q).contains("\"i3\",0,false,false,\"\")"));
      assertTrue(ShadowToast.getTextOfLatestToast().contains("BAD_HTTP_STATUS"));
      // Waits on an empty task on the background executor before checking that no report for i3
      // was posted.
      PlayerActivity.backgroundExecutor.submit(() -> {}).get();
      assertFalse(s.requests.toString().contains("\"i3\"")); // never started: no stop report
   }

   @Test public void iptvChannelListEpgTicker() throws Exception {
      PlayerActivity p = open(it(wav("1.wav"), "c1").put("iptv", true)
         .put("channels", new JSONArray().put(it(wav("1.wav"), "c1").put("name", "One")).put(it(wav("2.wav"), "c2").put("name", "Two"))));
      // After DPAD_DOWN the list holds a view reading "Two"; clicking it switches to the second
      // channel, as the panel then shows.
      key(p, KEYCODE_DPAD_DOWN);
      find(p.channelListScroll, "Two").performClick();
      p.player.pause();
      // EPG and ticker text reach the player through the page bridge; ui.idle() applies them.
      page.bridge.playerEpg("News", "Sport");
      page.bridge.playerTicker("Storm warning");
      ui.idle();
      assertEquals("2  Two\nNow: News\nNext: Sport", p.channelPanel.getText().toString());
      assertEquals("Storm warning", p.tickerText.getText().toString());
      // CHANNEL_UP from the second of two channels lands on c1.
      key(p, KEYCODE_CHANNEL_UP);
      assertEquals("c1", p.itemInfo.optString("itemId"));
      p.finish();
      key(p, KEYCODE_CHANNEL_UP); // closed: the key does nothing
      assertEquals("c1", p.itemInfo.optString("itemId"));
   }

   @Test public void keysCancelAndOpen() throws Exception {
      page.bridge.playNativeOpen("http://h/v");
      ui.idle();
      assertEquals("video/*", shadowOf(page.activity).getNextStartedActivity().getType());
      PlayerActivity p = open(it(wav("a.wav"), "i4"));
      key(p, KEYCODE_VOLUME_UP);
      assertTrue(p.volumeText.getText().toString().startsWith("Volume"));
      // The volume label hides itself within 2600 ms.
      ui.idleFor(Duration.ofMillis(2600));
      assertEquals(View.GONE, p.volumeText.getVisibility());
      key(p, KEYCODE_MEDIA_NEXT);
      assertTrue(done(p).endsWith(",false,true,\"\")"));
      key(p = open(it(wav("a.wav"), "i5")), KEYCODE_GUIDE);
      assertTrue(done(p).endsWith(",\"guide\")"));
      p = open(it(wav("a.wav"), "i6"));
      page.bridge.playNativeCancel();
      assertTrue(done(p).endsWith(",false,false,\"\")"));
   }

   @Test public void dialogSelectsATrack() throws Exception {
      // 64000 bytes of samples behind a 3-byte header whose byte 2 carries the keyframe flag; the
      // same block is stored once for each track.
      byte[] block = new byte[64003]; // time 0, keyframe, 4 s
      block[2] = (byte) 0x80;
      String url = file("a.mkv", Bytes.concat(el(0x1A45DFA3, el(0x4282, "matroska")), el(0x18538067, el(0x1549A966),
         el(0x1654AE6B, track(1, "eng"), track(2, "ger")), el(0x1F43B675, el(0xE7, 0), el(0xA3, 0x81, block), el(0xA3, 0x82, block)))));
      PlayerActivity p = open(it(url, "i7"));
      until(() -> p.playbackStarted);
      // Group 1 starts unselected; after MENU opens the dialog and German is clicked, it becomes
      // selected.
      assertFalse(p.player.getCurrentTracks().getGroups().get(1).isSelected());
      key(p, KEYCODE_MENU);
      find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "German").performClick();
      until(() -> p.player.getCurrentTracks().getGroups().get(1).isSelected());
   }

   @Test public void prebufferedItemPlaysFromCache() throws Exception {
      String url = wav("k.wav");
      page.bridge.prebuffer("k1", url);
      // Waits for the prebuffer to finish, then removes the source, so playing k1 can only be
      // served from the cache, which the absent GET confirms.
      PrebufferState.future.get();
      new File(tmp.getRoot(), "k.wav").delete();
      PlayerActivity p = open(it(url, "k1"));
      p.player.play();
      assertTrue(done(p).endsWith(",true,false,\"\")"));
      assertFalse(s.requests.toString().contains("GET /k.wav"));
      // The prebuffer state is static and outlives the test, so the cache is released and cleared
      // for later tests.
      PrebufferState.cache.cache.release();
      PrebufferState.cache = null;
      PrebufferState.currentKey = null;
   }
}
