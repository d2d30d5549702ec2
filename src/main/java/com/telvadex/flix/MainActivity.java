package com.telvadex.flix;

import util.TextUtil;
import util.NotificationHelper;
import util.JsEvalTask;

import input.DpadTask;

import app.bridge.WebPlayerController;
import app.bridge.CastController;
import app.bridge.WindowHelper;
import app.bridge.ActivityTask;
import app.bridge.FetchTask;
import app.bridge.LruCache;
import app.bridge.JsBridge;
import app.bridge.AppWebViewClient;
import app.bridge.AppChromeClient;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MainActivity extends Activity {
   // Set in onCreate
   public WebPlayerController previewController;
   public FrameLayout rootLayout;
   public WebView webView;
   public View customView;
   public WebChromeClient.CustomViewCallback customViewCallback;

   // Map Gamepad
   public final Handler keyHandler = new Handler(Looper.getMainLooper());
   public final ActivityTask longPressTask = new ActivityTask(this, 0);

   // Map the D-Pad to handle fast scrolling
   public int lastDpadDirection = 0;
   public final Handler dpadHandler = new Handler(Looper.getMainLooper());
   public final DpadTask dpadRepeatTask = new DpadTask(this, 3);

   public static WeakReference activityRef;

   public long lastTimestamp = 0L;


   @Override
   public final void onCreate(Bundle savedInstanceState) {
      MainActivity.activityRef = new WeakReference<>(this);
      CastController.startCast(this);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
         WindowHelper.applyScreenFlags(this);
         WindowHelper.applyLayoutFlags(this);
      }
      // Force portrait orientation for the mobile version
      if (this.getPackageName().endsWith(".mobile")) {
         this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
      // Finish activity super class construction.
      super.onCreate(savedInstanceState);
      this.hideSystemUi();
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

      // Construct the root layout
      this.rootLayout = new FrameLayout(this);
      // Force a black background so no desktop flashes through
      this.rootLayout.setBackgroundColor(Color.BLACK);
      this.webView = new WebView(this);

      // On Android TV, clicking/pressing the video view fires a system click sound
      this.webView.setSoundEffectsEnabled(false);

      // Add the WebView to our layout
      this.rootLayout.addView(this.webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      this.previewController = new WebPlayerController(this, this.rootLayout, this.webView);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         NotificationHelper.configureWebView(this.webView);
      }

      this.webView.setVerticalScrollBarEnabled(false);
      this.webView.setHorizontalScrollBarEnabled(false);

      // Set our new root layout instead!
      this.setContentView(this.rootLayout);

      // Set up WebView
      final WebSettings settings = webView.getSettings();

      settings.setJavaScriptEnabled(true);
      settings.setCacheMode(WebSettings.LOAD_DEFAULT);

      settings.setUseWideViewPort(true);
      settings.setLoadWithOverviewMode(true);
      settings.setSupportZoom(false);
      // Fixed text zoom
      settings.setTextZoom(100);

      // A failing call here must not break startup
      try {
         settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
      } catch (Throwable e) {}
      webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

      // image cache
      this.imageCacheDir = new File(this.getCacheDir(), "img");
      this.imageCacheDir.mkdirs();
      // Runs off the UI thread.
      fetchExecutor.execute(new ActivityTask(this, 1));

      settings.setDomStorageEnabled(true);
      settings.setDatabaseEnabled(true);
      settings.setMediaPlaybackRequiresUserGesture(false);
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

      settings.setAllowFileAccess(true);
      settings.setAllowFileAccessFromFileURLs(false);
      settings.setAllowUniversalAccessFromFileURLs(false);

      CookieManager.getInstance().setAcceptCookie(true);
      CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

      // No separate popup windows.
      settings.setSupportMultipleWindows(false);
      settings.setJavaScriptCanOpenWindowsAutomatically(true);
      webView.addJavascriptInterface(new JsBridge(this), "EmbyApp");
      webView.setWebViewClient(new AppWebViewClient(this));
      webView.setWebChromeClient(new AppChromeClient(this));
      if (savedInstanceState != null) webView.restoreState(savedInstanceState);
      else webView.loadUrl("http://appassets.androidplatform.net/assets/index.html" + MainActivity.deepLinkQuery(this.getIntent()));
   }

   public final void hideSystemUi() {
      try {
         // Hide the Status Bar (Top) AND Nav Bar (Bottom)
         this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
      } catch (Throwable throwable) { }
   }

   @Override
   public final void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      if (hasFocus) this.hideSystemUi();
   }

   @Override
   public final void onNewIntent(Intent intent) {
   	 // Called when a deeplink is used to open the app.
   	 super.onNewIntent(intent);
   	 this.setIntent(intent);
     final String qs = MainActivity.deepLinkQuery(intent);
     if (qs.length() > 0 && this.webView != null) {
        this.webView.evaluateJavascript("window.openDeep&&openDeep(new URLSearchParams('" + qs.replace("'", "") + "'))", null);
     }
   }

   @Override
   public final boolean dispatchGenericMotionEvent(MotionEvent event) {
      if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK && event.getAction() == MotionEvent.ACTION_MOVE) {
         // Check the hat axes (the D-Pad on most gamepads)
         float dpadX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
         float dpadY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
         if (Math.abs(dpadX) > 0.5f || Math.abs(dpadY) > 0.5f) {
            // Let the standard Android hardware events (dispatchKeyEvent) handle the D-Pad
            return super.dispatchGenericMotionEvent(event);
         }
         // Standard Analog Axes
         float lx = event.getAxisValue(MotionEvent.AXIS_X);
         float ly = event.getAxisValue(MotionEvent.AXIS_Y);

         // Determine the new direction using 'direction' as a local variable
         int direction = 0;
         if (Math.abs(lx) > 0.55f || Math.abs(ly) > 0.55f) {
            // Determine which axis is stronger
            if (Math.abs(lx) > Math.abs(ly)) {
               direction = (lx > 0) ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
            } else {
               direction = (ly > 0) ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP;
            }
         }
         else if (Math.abs(lx) > 0.3f || Math.abs(ly) > 0.3f) {
            return true;
         }
         // Did the stick change direction or center?
         if (direction != lastDpadDirection) {
            lastDpadDirection = direction;
            // Clear any old waiting timers
            dpadHandler.removeCallbacks(dpadRepeatTask);

            if (direction != 0) {
               // Step 1: Send the initial single press immediately
               sendDpadKey(direction);
               // Step 2: Start the timer! Wait 300ms, and if they are still holding it, start repeating
               dpadHandler.postDelayed(dpadRepeatTask, 300);
            }
         }
         return lastDpadDirection != 0 ? true : super.dispatchGenericMotionEvent(event);
      }
      return super.dispatchGenericMotionEvent(event);
   }

   @Override
   public final boolean dispatchKeyEvent(KeyEvent event) {
      int keyCode = event.getKeyCode();
      // Select/Enter keys: a held press runs longPressTask after 400 ms
      if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_BUTTON_A) {
         int action = event.getAction();
         if (action == KeyEvent.ACTION_DOWN) {
            if (event.getRepeatCount() > 0) return true;
            keyHandler.removeCallbacks(longPressTask);
            keyHandler.postDelayed(longPressTask, 400);
         } else {
            if (event.getAction() == KeyEvent.ACTION_UP)
               keyHandler.removeCallbacks(longPressTask);
         }
      }
      // Gamepad A acts as Enter
      if (keyCode == KeyEvent.KEYCODE_BUTTON_A) {
         KeyEvent enterEvent = new KeyEvent(event.getDownTime(), event.getEventTime(), event.getAction(), KeyEvent.KEYCODE_ENTER, event.getRepeatCount(), event.getMetaState());
         return webView.dispatchKeyEvent(enterEvent);
      }

      switch (keyCode) {
         case KeyEvent.KEYCODE_BUTTON_B:
         case KeyEvent.KEYCODE_BUTTON_SELECT:
         case KeyEvent.KEYCODE_ESCAPE:
         case KeyEvent.KEYCODE_BACK: // back keys reach the web app as Escape
            if (customView != null) { // close an open custom view first
               if (event.getAction() == KeyEvent.ACTION_UP) this.webView.getWebChromeClient().onHideCustomView();
               return true;
            }
            webView.dispatchKeyEvent(new KeyEvent(event.getDownTime(), event.getEventTime(), event.getAction(), KeyEvent.KEYCODE_ESCAPE, event.getRepeatCount(), 0));
            return true;
      }

      // Remote and gamepad keys forwarded to the web app as pad actions.
      String padAction = null;
      switch (keyCode) {
         case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
         case KeyEvent.KEYCODE_MEDIA_PLAY:
            padAction = "play";
            break;
         case KeyEvent.KEYCODE_INFO:
            padAction = "info";
            break;
         case KeyEvent.KEYCODE_MENU:
         case KeyEvent.KEYCODE_BUTTON_START:
            padAction = "menu";
            break;
         case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            padAction = "ff";
            break;
         case KeyEvent.KEYCODE_MEDIA_REWIND:
            padAction = "rew";
            break;
         case KeyEvent.KEYCODE_PAGE_UP:
         case KeyEvent.KEYCODE_CHANNEL_UP:
            padAction = "pageUp";
            break;
         case KeyEvent.KEYCODE_PAGE_DOWN:
         case KeyEvent.KEYCODE_CHANNEL_DOWN:
            padAction = "pageDown";
            break;
         case KeyEvent.KEYCODE_BUTTON_Y:
            padAction = "y";
            break;
         case KeyEvent.KEYCODE_BUTTON_X:
            padAction = "list";
            break;
         case KeyEvent.KEYCODE_TV:
         case KeyEvent.KEYCODE_GUIDE:
            padAction = "guide";
            break;
         case KeyEvent.KEYCODE_SETTINGS:
            padAction = "settings";
            break;
         case KeyEvent.KEYCODE_BUTTON_L2:
            padAction = "trigL";
            break;
         case KeyEvent.KEYCODE_BUTTON_R2:
            padAction = "trigR";
            break;
         case KeyEvent.KEYCODE_BUTTON_L1:
            padAction = "tabPrev";
            break;
         case KeyEvent.KEYCODE_BUTTON_R1:
            padAction = "tabNext";
            break;
      }

      if (padAction != null) {
         if (event.getAction() == KeyEvent.ACTION_UP) {
            String js = TextUtil.join("window.__padAt=Date.now();window.padKey&&padKey('", padAction, "')");
            webView.evaluateJavascript(js, null);
         }
         return true;
      }
      return super.dispatchKeyEvent(event);
   }

   public final void sendDpadKey(int keyCode) {
      long now = SystemClock.uptimeMillis();

      // We send a rapid "Down" and "Up" event pair to simulate an instant single tap
      KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0);
      KeyEvent up = new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0);

      // Send them directly to the app
      super.dispatchKeyEvent(down);
      super.dispatchKeyEvent(up);
   }

   @Override
   public final void onBackPressed() { // when the device's native back button or swipe gesture is used
      long now = SystemClock.uptimeMillis();
      webView.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE, 0));
      webView.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ESCAPE, 0));
   }

   @Override
   public final void onResume() {
      super.onResume();
      CastController.foreground = true;
      this.webView.onResume();
   }

   @Override
   public final void onPause() {
      super.onPause();
      CastController.foreground = false;
      if (this.previewController != null)
         this.previewController.release();
   }

   public File imageCacheDir;

   @Override
   public final void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      webView.saveState(outState);
   }

   @Override
   public final void onTrimMemory(int level) {
      super.onTrimMemory(level);
      if (level >= TRIM_MEMORY_UI_HIDDEN) {
         // Drop the in-heap caches to free memory.
         synchronized (MainActivity.mediaCache) {
            MainActivity.mediaCache.clear();
            MainActivity.cacheBytes = 0;
         }
         synchronized (MainActivity.textCache) {
            MainActivity.textCache.clear();
         }
      }
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (requestCode == 77 && data != null && this.webView != null) // native fullscreen player update
         this.webView.evaluateJavascript("window.nativeDone&&nativeDone("
         + JSONObject.quote(data.getStringExtra("itemId") == null ? "" : data.getStringExtra("itemId")) + "," + data.getLongExtra("posMs", 0) + "," + data.getBooleanExtra("ended", false) + "," + data.getBooleanExtra("next", false) + "," + JSONObject.quote(data.getStringExtra("action") == null ? "" : data.getStringExtra("action")) + ")", null);
   }

   public static final ExecutorService fetchExecutor = Executors.newFixedThreadPool(12); // 12 concurrent cache fetches

   // Largest single entry kept in the in-heap image cache.
   private static final int mediaCacheMaxBytes = 2 * 1024 * 1024; // 2MB
   // In-memory image bytes, keyed by cacheKey(url)
   public static final LruCache mediaCache = new LruCache(64, 0.75f, true, 1);
   // Total bytes held in mediaCache.
   public static int cacheBytes = 0;

   // Second LRU map, cleared together with the image cache on memory trim.
   public static final LruCache textCache = new LruCache(64, 0.75f, true, 0);

   // MIME type from a file name's extension.
   public static String mimeTypeFor(String pathname) {
      if (pathname.endsWith(".html")) return "text/html";
      if (pathname.endsWith(".js")) return "application/javascript";
      if (pathname.endsWith(".css")) return "text/css";
      if (pathname.endsWith(".svg")) return "image/svg+xml";
      if (pathname.endsWith(".png")) return "image/png";
      if (pathname.endsWith(".json")) return "application/json";
      return "application/octet-stream";
   }

   public static void runOnWebView(String js) {
      final MainActivity activity = activityRef == null ? null : (MainActivity)activityRef.get();
      if (activity != null && activity.webView != null) activity.runOnUiThread(new JsEvalTask(activity, js, 6));
   }

   // Query string (?tune or ?item&title&year&play=1) from a telvadex deep link.
   public static String deepLinkQuery(Intent intent) {
      Uri uri = intent == null ? null : intent.getData();
      String uriScheme = uri == null ? null : uri.getScheme();
      String q = "";
      if (uriScheme != null && uriScheme.startsWith("telvadex")) {
         String item = "item".equals(uri.getHost()) && uri.getPathSegments().size() > 0 ? uri.getPathSegments().get(0) : uri.getQueryParameter("id"); // item/<id> path form
         String title = uri.getQueryParameter("title");
         String tune = uri.getQueryParameter("tune");
         if (tune != null) return ("?tune=" + Uri.encode(tune));
         StringBuilder sb = new StringBuilder();
         if (item != null) sb.append("item=").append(Uri.encode(item));
         if (title != null) sb.append(sb.length() > 0 ? "&" : "").append("title=").append(Uri.encode(title));
         String year = uri.getQueryParameter("year");
         if (year != null) sb.append(sb.length() > 0 ? "&" : "").append("year=").append(Uri.encode(year));
         if (sb.length() > 0 && "1".equals(uri.getQueryParameter("play"))) sb.append("&play=1");
         q = sb.length() > 0 ? "?" + sb : "";
      }
      return q;
   }

   // SHA-1 hex of the URL without its api_key parameter.
   public static String cacheKey(String url) {
      String sanitized = url.replaceAll("([?&])api_key=[^&]*", "$1");
      try {
         byte[] digest = MessageDigest.getInstance("SHA-1").digest(sanitized.getBytes("UTF-8"));
         StringBuilder hex = new StringBuilder();
         for (byte hashByte : digest) hex.append(String.format("%02x", hashByte));
         return hex.toString();
      } catch (Exception e) {
         return Integer.toHexString(sanitized.hashCode());
      }
   }

   // Detect image MIME type from the magic bytes.
   public static String detectImageMime(byte[] b) {
      if (b.length > 3 && (b[0] & 0xFF) == 0x89 && b[1] == 'P') return "image/png";
      if (b.length > 11 && b[8] == 'W' && b[9] == 'E' && b[10] == 'B') return "image/webp";
      if (b.length > 3 && b[0] == 'G' && b[1] == 'I') return "image/gif";
      return "image/jpeg";
   }

   // Serves http(s) requests from the memory cache, the disk cache or the network.
   public final WebResourceResponse fetchResponse(String url) {
      HashMap<String, String> headers = new HashMap<>();
      headers.put("Access-Control-Allow-Origin", "*");
      headers.put("Cache-Control", "max-age=2592000");
      if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) // only cache http(s)
         return new WebResourceResponse("text/plain", "UTF-8", 400, "Bad Request", headers, new ByteArrayInputStream(new byte[0]));
      final String key = MainActivity.cacheKey(url);

      byte[] hit;
      // Check the in-memory image cache
      synchronized (MainActivity.mediaCache) {
         hit = (byte[]) MainActivity.mediaCache.get(key);
      }
      if (hit != null)
         return new WebResourceResponse(MainActivity.detectImageMime(hit), null, 200, "OK", headers, new ByteArrayInputStream(hit));

      final File f = new File(imageCacheDir, key);
      // Disk cache hit
      if (f.isFile() && f.length() > 0) {
         try {
            byte[] b = MainActivity.readAll(new FileInputStream(f));
            f.setLastModified(System.currentTimeMillis()); // LRU touch
            MainActivity.putCache(key, b); // also keep it in memory
            return new WebResourceResponse(MainActivity.detectImageMime(b), null, 200, "OK", headers, new ByteArrayInputStream(b));
         } catch (Exception ignored) { } // fall through to network!
      }
      // No hit, fetch the requested bytes off the UI thread.
      Future future = fetchExecutor.submit(new FetchTask(this, url, key, f, headers));
      try {
         return (WebResourceResponse) future.get(15, TimeUnit.SECONDS);
      } catch (Exception e) {
         // Cancel the straggler and fail the request with 504.
         future.cancel(true);
         return new WebResourceResponse("text/plain", "UTF-8", 504, "Timeout", headers, new ByteArrayInputStream(new byte[0]));
      }
   }

   public static void putCache(String key, byte[] body) {
      // Entries over the size limit are not kept.
      synchronized (MainActivity.mediaCache) {
         if (body.length > MainActivity.mediaCacheMaxBytes) return;
         byte[] old = (byte[]) MainActivity.mediaCache.put(key, body);
         if (old != null) MainActivity.cacheBytes -= old.length;
         MainActivity.cacheBytes += body.length;
      }
   }

   // Read a stream fully, then close it
   public static byte[] readAll(InputStream in) throws IOException {
      try (InputStream s = in) {
         ByteArrayOutputStream out = new ByteArrayOutputStream(32 * 1024);
         byte[] buf = new byte[16 * 1024];
         int n;
         while ((n = s.read(buf)) > 0) out.write(buf, 0, n);
         return out.toByteArray();
      }
   }
}
