/*
 * Sends one HTTP request built from the method, host, path and optional JSON body, then passes the
 * status and response text to a page callback through MainActivity.runOnWebView. Any exception
 * leaves status at 0 and the answer empty, and the callback is still called.
 */
package app.workers;

import com.telvadex.flix.MainActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

// castReq: one request to a TV, answered to the page as callback(status, body); 0 and "" when unreachable.
public final class CastRequest implements Runnable {
   public final String method, path, callback, body, host;
   public final int mode;

   public CastRequest(String method, String path, String callback, String body, String host, int mode) {
      this.method = method;
      this.path = path;
      this.callback = callback;
      this.body = body;
      this.host = host;
      this.mode = mode;
   }

   @Override
   public final void run() {
      int status = 0;
      String answer = "";
      try {
         // The host is used exactly as given, so it may include a port; the URL is always plain
         // http.
         HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + path).openConnection();
         c.setConnectTimeout(5000);
         c.setReadTimeout(20000);
         c.setRequestMethod(method);
         // Output is turned on only for a nonempty body, so a request without a body sends
         // nothing.
         if (body != null && !body.isEmpty()) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
               out.write(body.getBytes(StandardCharsets.UTF_8));
            }
         }
         status = c.getResponseCode();
         // For status 400 and above, the text comes from the error stream, so the page still sees
         // the error body.
         InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
         if (in != null) answer = new String(MainActivity.readAll(in), StandardCharsets.UTF_8);
         c.disconnect();
      } catch (Exception e) { }
      // JSONObject.quote turns the answer into a JS string literal, and the window check skips the
      // call when the page lacks that function.
      MainActivity.runOnWebView("window." + callback + "&&" + callback + "(" + status + "," + JSONObject.quote(answer) + ")");
   }
}
