package app.update;

import android.app.Activity;

import app.bridge.Installer;

import com.telvadex.flix.MainActivity;

import org.json.JSONObject;

public final class UpdateInstaller {
   // one install at a time
   public static volatile boolean installing;

   // Downloads and installs the APK (Installer mode 0) on its own thread unless one is running.
   public static synchronized void install(Activity activity, String url) {
      if (installing) return;
      installing = true;
      new Thread(new Installer(url, activity, 0)).start();
   }

   // Offers the APK to the page, which confirms with installUpdate(url).
   public static void onUpdateFound(Activity activity, String url) {
      MainActivity.runOnWebView("window.updFound&&updFound(" + JSONObject.quote(url) + ")");
   }
}
