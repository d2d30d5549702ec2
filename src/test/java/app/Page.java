package app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.bridge.JsBridge;

import com.telvadex.flix.MainActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

// Test helper: starts the app as a user does and keeps every script the page is given
// (Js is set as a shadow for all tests in robolectric.properties).
public final class Page {
   @Implements(WebView.class)
   public static class Js extends ShadowWebView {
      public static final List<String> calls = new CopyOnWriteArrayList<>();

      @Implementation
      protected void evaluateJavascript(String script, ValueCallback<String> callback) {
         calls.add(script);
         super.evaluateJavascript(script, callback);
      }
   }

   public final ActivityController<MainActivity> controller;
   public final MainActivity activity;
   public final JsBridge bridge;

   public Page(Intent intent) {
      Js.calls.clear();
      controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
      activity = controller.get();
      bridge = (JsBridge)shadowOf(activity.webView).getJavascriptInterface("EmbyApp");
   }

   // Runs the UI thread until the page was given a script that contains text (10 s at most).
   public String await(String text) throws InterruptedException {
      for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(20)) {
         shadowOf(Looper.getMainLooper()).idle();
         for (String js : calls()) if (js.contains(text)) return js;
         if (System.currentTimeMillis() > end) throw new AssertionError("page never got " + text + " in " + calls());
      }
   }

   public List<String> calls() {
      return Js.calls;
   }

   // A WAV file of silence, 8 kHz 16-bit mono, n samples long
   public static byte[] wav(int n) {
      return ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes())
         .putInt(16).putInt(0x10001).putInt(8000).putInt(16000).putInt(0x100002).put("data".getBytes()).putInt(2 * n).array();
   }
}
