/*
 * Downloads one image URL for MainActivity.fetchResponse and turns it into a WebResourceResponse.
 * A 200 body is written to a temporary file renamed onto file, stored in the memory cache under
 * key, and returned with a MIME type detected from its bytes. Any other status gives an empty
 * response with that code. headers go only into the response, never into the request.
 */
package app.bridge;

import android.webkit.WebResourceResponse;

import com.telvadex.flix.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;

// The network leg of MainActivity.fetchResponse: a 200 is kept on disk and in memory.
public final class FetchTask implements Callable {
   public final MainActivity activity;
   public final String url;
   public final String key;
   public final File file;
   public final Map<String, String> headers;

   public FetchTask(MainActivity activity, String url, String key, File file, Map<String, String> headers) {
      this.activity = activity;
      this.url = url;
      this.key = key;
      this.file = file;
      this.headers = headers;
   }

   @Override
   public final Object call() throws Exception {
      HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
      c.setConnectTimeout(10000);
      c.setReadTimeout(15000);
      try {
         int code = c.getResponseCode();
         if (code != 200) {
            String msg = c.getResponseMessage();
            // WebResourceResponse rejects an empty reason phrase, so a missing or blank message is
            // replaced with "Error".
            return new WebResourceResponse("text/plain", "UTF-8", code, msg == null || msg.isEmpty() ? "Error" : msg, headers, new ByteArrayInputStream(new byte[0]));
         }
         byte[] b = MainActivity.readAll(c.getInputStream());
         // Writing to ".tmp" and then renaming means file never holds a half-written body. The
         // rename result isn't checked, so the memory cache and the response still get the bytes
         // if the rename fails.
         File tmp = new File(file.getPath() + ".tmp");
         try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(b);
         }
         tmp.renameTo(file);
         MainActivity.putCache(key, b);
         return new WebResourceResponse(MainActivity.detectImageMime(b), null, 200, "OK", headers, new ByteArrayInputStream(b));
      } finally {
         // Network and read errors leave call as exceptions, and the connection is still
         // disconnected.
         c.disconnect();
      }
   }
}
