import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.telvadex.flix.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import standin.Server;

// The app's start under Robolectric (the host): launches MainActivity as the launcher does, or with
// the deep link -Dlink=..., and prints what its WebView loaded and the bridge it holds. With
// -Dsite=<folder>, the app's https hosts are served from that folder by the stand-in server.
@RunWith(RobolectricTestRunner.class)
public class Start {
   @Test
   public void start() throws Exception {
      String link = System.getProperty("link", ""), site = System.getProperty("site", "");
      if (!site.isEmpty()) new Server(new File(site)).route();
      Intent intent = link.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
              : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
      MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
      ShadowWebView view = shadowOf(activity.webView);
      System.out.println("WebView loaded: " + view.getLastLoadedUrl());
      System.out.println("Bridge EmbyApp: " + view.getJavascriptInterface("EmbyApp"));
   }
}
