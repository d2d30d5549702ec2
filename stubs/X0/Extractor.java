package X0;

import android.support.v4.media.session.b_2;

import app.errors.AppException;
import app.errors.ClientException;
import app.errors.HttpResponseException;
import app.errors.ParserException;

import java.io.IOException;
import java.util.Collections;

import net.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

// Stand-in: what the stand-in extractors share: their page, fetched with the downloader that
// MediaUtils.initialize set and read as JSON (the forms are in YoutubeService).
public abstract class Extractor {
   public final String url;
   public JSONObject page;

   protected Extractor(String url) {
      this.url = url;
   }

   public void fetchPage() throws AppException, IOException {
      HttpResponse r = b_2.a.fetch("GET", url, Collections.singletonMap("Accept-Language", b_2.b + "-" + b_2.c), null);
      if (r.code >= 400) throw new ClientException("HTTP " + r.code, new HttpResponseException(r));
      try {
         page = new JSONObject(r.body);
      } catch (JSONException e) {
         throw new ParserException("Could not parse " + url);
      }
      // a video's error is read by getErrorMessage instead
      if (page.has("error") && !(this instanceof x1.j_2)) throw new ClientException(page.optString("error"));
   }

   public int getServiceId() {
      return 0;
   }

   public String getOriginalUrl() {
      return url;
   }

   // a tab's or a search's items
   public g_2 getInitialPage() throws JSONException {
      return new g_2(page.getJSONArray("items"));
   }
}
