/*
 * Drives MainActivity under Robolectric: deep links become the WebView's start URL or an openDeep
 * call, remote and gamepad input becomes page calls or other key codes, and the WebView's request
 * hook serves images through network, disk and memory caches. Time moves only through idle(),
 * which advances the main looper's clock, so key repeats and long presses are checked to the
 * millisecond. Input goes through the activity's dispatch methods as the system would deliver it,
 * and page.calls() collects the JavaScript the app evaluated.
 */
package com.telvadex.flix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.webkit.*;

import app.Page;
import standin.Server;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
   static void idle(long ms) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
   }

   static void key(MainActivity a, int code) {
      // Action 0 is ACTION_DOWN and 1 is ACTION_UP, so this is one full press.
      a.dispatchKeyEvent(new KeyEvent(0, code));
      a.dispatchKeyEvent(new KeyEvent(1, code));
   }

   static void stick(MainActivity a, float x) {
      // A joystick move with x on the horizontal axis; y stays 0.
      MotionEvent m = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 0, 0);
      m.setSource(InputDevice.SOURCE_JOYSTICK);
      a.dispatchGenericMotionEvent(m);
   }

   // a GET of the page, as the WebView hands it to the app
   static WebResourceResponse get(MainActivity a, String url) {
      // The proxy answers getUrl with the URL and every other call with "GET", which covers
      // getMethod.
      return shadowOf(a.webView).getWebViewClient().shouldInterceptRequest(a.webView, (WebResourceRequest) Proxy.newProxyInstance(
            WebResourceRequest.class.getClassLoader(), new Class[] {WebResourceRequest.class}, (p, m, args) -> m.getName().equals("getUrl") ? Uri.parse(url) : "GET"));
   }

   @Test
   public void deepLinksKeysAndStick() throws Exception {
      Page page = new Page(new Intent(Intent.ACTION_VIEW, Uri.parse("telvadex://item/42?title=A%20b&play=1")));
      MainActivity a = page.activity;
      // The host and path (item, 42) become item=42, and the query follows unchanged, still
      // percent-encoded.
      assertEquals("http://appassets.androidplatform.net/assets/index.html?item=42&title=A%20b&play=1", shadowOf(a.webView).getLastLoadedUrl());
      page.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("telvadex://x?tune=5&id=9")));
      // A link sent to the running activity is not reloaded but passed to openDeep, and only tune
      // reaches it; id=9 does not appear.
      assertEquals("window.openDeep&&openDeep(new URLSearchParams('?tune=5'))", page.await("openDeep"));
      page.calls().clear();

      List<String> keys = new ArrayList<>();
      // Replacing the field makes the keys the app forwards to its WebView land in the list.
      a.webView = new WebView(a) { // records the keys the page gets
         public boolean dispatchKeyEvent(KeyEvent e) {
            return keys.add(e.getAction() + ":" + e.getKeyCode());
         }
      };
      View focused = new View(a); // and those that reach the focused view
      focused.setFocusableInTouchMode(true);
      focused.setOnKeyListener((v, code, e) -> keys.add(e.getAction() + ":" + code));
      a.rootLayout.addView(focused, 9, 9);
      focused.requestFocus();
      key(a, KeyEvent.KEYCODE_MEDIA_PLAY);
      key(a, KeyEvent.KEYCODE_BACK);
      key(a, KeyEvent.KEYCODE_BUTTON_A);
      idle(1000);
      // MEDIA_PLAY becomes a padKey call, while BACK and BUTTON_A are passed on as key events, not
      // page calls.
      assertEquals(List.of("window.__padAt=Date.now();window.padKey&&padKey('play')"), page.calls());
      assertEquals(List.of("0:111", "1:111", "0:66", "1:66"), keys); // Escape, Enter
      // A DPAD_CENTER held down with no up event turns into 'menu' at exactly 400 ms.
      a.dispatchKeyEvent(new KeyEvent(0, KeyEvent.KEYCODE_DPAD_CENTER));
      idle(399);
      assertEquals(1, page.calls().size());
      idle(1);
      assertEquals("window.__padAt=Date.now();window.padKey&&padKey('menu')", page.calls().get(1));

      keys.clear();
      // A push of 0.9 to the right gives DPAD_RIGHT (22) down and up at once; at 0.1 the stick
      // counts as centred and the repeats stop.
      stick(a, 0.9f);
      idle(299);
      assertEquals(List.of("0:22", "1:22"), keys);
      // At 400 ms there have been presses at 0, 300 and 400 ms: three down-up pairs, hence 6.
      idle(101); // held: again after 300 ms, then every 100 ms
      assertEquals(6, keys.size());
      stick(a, 0.1f);
      idle(1000);
      assertEquals(6, keys.size());
   }

   @Test
   public void imagesCachesAndCustomView() throws Exception {
      byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2};
      File root = Files.createTempDirectory("srv").toFile(), served = new File(root, "Items/1/Images/Primary");
      served.getParentFile().mkdirs();
      Files.write(served.toPath(), png);
      Server s = new Server(root);
      File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img"), old = new File(dir, "old"), young = new File(dir, "young");
      dir.mkdirs();
      // Two 60 MiB files, 120 MiB together; old gets a modification time near the epoch, so it is
      // the one removed.
      for (File f : new File[] {old, young}) try (RandomAccessFile r = new RandomAccessFile(f, "rw")) { r.setLength(60 << 20); }
      old.setLastModified(1000);
      MainActivity a = new Page(null).activity;
      // The trim runs off the main thread, so this polls for up to 500 × 10 ms.
      for (int i = 0; old.exists() && i < 500; i++) Thread.sleep(10);
      assertTrue(!old.exists() && young.exists()); // the disk cache trimmed at start, oldest first

      String url = s.url("/Items/1/Images/Primary");
      for (int i = 0; i < 3; i++) { // from the network, then disk, then memory
         WebResourceResponse r = get(a, url);
         assertEquals("image/png", r.getMimeType());
         assertArrayEquals(png, r.getData().readAllBytes());
         // After the network fetch, the source file is deleted and memory trimmed, so the second
         // read can only come from disk; the disk files are then deleted, so the third can only
         // come from memory.
         if (i == 0 && served.delete()) a.onTrimMemory(MainActivity.TRIM_MEMORY_UI_HIDDEN);
         if (i == 1) for (File f : dir.listFiles()) f.delete();
      }
      assertEquals(404, get(a, s.url("/Items/2/Images/Primary")).getStatusCode());
      // Empty because the loop cleared it and neither the memory hit nor the 404 wrote a file.
      assertEquals(0, dir.list().length); // not cached
      WebResourceResponse index = get(a, "http://appassets.androidplatform.net/assets/index.html");
      assertEquals("text/html", index.getMimeType());
      assertTrue(new String(index.getData().readAllBytes()).contains("TelvaDexTV"));

      // Forty 1 MiB entries: afterwards 33 MiB in 33 entries remain, the oldest ones dropped.
      for (int i = 0; i < 40; i++) MainActivity.putCache("k" + i, new byte[1 << 20]);
      assertEquals(33 << 20, MainActivity.cacheBytes); // 32 MB and the entry just put
      assertEquals(33, MainActivity.mediaCache.size());

      View custom = new View(a);
      boolean[] hidden = {false};
      shadowOf(a.webView).getWebChromeClient().onShowCustomView(custom, () -> hidden[0] = true);
      assertSame(a.rootLayout, custom.getParent());
      // BACK while a custom view shows removes it and runs its hide callback.
      key(a, KeyEvent.KEYCODE_BACK); // closes the custom view first
      assertTrue(custom.getParent() == null && hidden[0]);
   }
}
