/*
 * Fetches a JSON manifest named after the package and compares its versionCode with the installed
 * one. When the manifest is newer, it hands the manifest's url to an Installer on the UI thread.
 * Otherwise it tells the page only when the check is manual: updNone when the app is current, or
 * updFail after any error.
 */
package app.workers;

import android.app.Activity;

import app.bridge.Installer;

import com.telvadex.flix.MainActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

// Looks for a newer build of this app in the app store's update manifest (off the UI thread).
public final class UpdateCheck implements Runnable {
   public final Activity activity;
   public final boolean manual;
   public final int mode;

   public UpdateCheck(Activity activity, boolean manual, int mode) {
      this.activity = activity;
      this.manual = manual;
      this.mode = mode;
   }

   @Override
   public final void run() {
      String js = "window.updNone&&updNone()";
      try {
         String pkg = activity.getPackageName();
         HttpURLConnection con = (HttpURLConnection)new URL("https://www.appstore.example/" + pkg + ".json").openConnection();
         con.setConnectTimeout(10000);
         con.setReadTimeout(15000);
         con.setUseCaches(false);
         JSONObject manifest;
         try (InputStream in = con.getInputStream()) {
            // The \\A delimiter makes the Scanner return the whole stream as a single token.
            manifest = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
         }
         // The installed int versionCode is widened to long; for example, 42 in the manifest
         // against 41 installed starts the installer.
         if (manifest.getLong("versionCode") > activity.getPackageManager().getPackageInfo(pkg, 0).versionCode) {
            activity.runOnUiThread(new Installer(activity, manifest.getString("url")));
            // Returning here skips the page callback, so a found update sends neither updNone nor
            // updFail.
            return;
         }
      } catch (Exception e) {
         js = "window.updFail&&updFail()";
      }
      if (manual) MainActivity.runOnWebView(js);
   }
}
