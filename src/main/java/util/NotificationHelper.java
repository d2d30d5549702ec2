/*
 * Wraps API 26 calls: a WebView renderer priority, one low-importance notification channel made on
 * first use, and a builder tied to that channel's id.
 */
package util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.webkit.WebView;

// The API 26 calls that their callers guard.
public final class NotificationHelper {
   public static NotificationChannel channel; // the cast service's one channel

   public static void configureWebView(WebView webView) {
      // The false flag keeps the important priority even while the view is not visible.
      webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false);
   }

   public static void ensureChannel() {
      if (channel == null) channel = new NotificationChannel("cast", "Casting", NotificationManager.IMPORTANCE_LOW);
   }

   public static NotificationChannel createChannel() {
      ensureChannel();
      return channel;
   }

   public static Notification.Builder createBuilder(Context context) {
      return new Notification.Builder(context, "cast");
   }
}
