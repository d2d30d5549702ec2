/*
 * Decides where each WebView request is loaded from. Asset URLs are opened from the app's assets,
 * GET requests with "/Images/" in the path go to MainActivity.fetchResponse, and everything else
 * returns null so the WebView loads it itself.
 */
package app.bridge;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvadex.flix.MainActivity;

import java.io.IOException;

// Serves the page from the app's assets and its images through MainActivity.fetchResponse.
public final class AppWebViewClient extends WebViewClient {
   public final MainActivity activity;

   public AppWebViewClient(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
      Uri uri = request.getUrl();
      // getPath can be null, and using "" keeps the substring and contains calls below from
      // throwing.
      String url = uri.toString(), path = uri.getPath() == null ? "" : uri.getPath();
      if (url.startsWith("http://appassets.androidplatform.net/assets/")) {
         try {
            // Cutting the 8 characters of "/assets/" turns the URL path into an asset name, so
            // ".../assets/js/app.js" opens "js/app.js". A missing asset gives null, which leaves
            // the request to the WebView.
            return new WebResourceResponse(MainActivity.mimeTypeFor(path), "UTF-8", activity.getAssets().open(path.substring(8)));
         } catch (IOException e) {
            return null;
         }
      }
      if ("GET".equals(request.getMethod()) && path.contains("/Images/")) return activity.fetchResponse(url);
      return null;
   }
}
