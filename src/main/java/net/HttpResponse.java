package net;

import java.util.List;
import java.util.Map;

// One HTTP answer: what HttpFetcher gives the extractor and HttpResponseException reports.
public final class HttpResponse {
   public final String url;
   public final int code;
   public final String message;
   public final Map<String, List<String>> headers;
   public final String body;

   public HttpResponse(String url, int code, String message, Map<String, List<String>> headers, String body) {
      this.url = url;
      this.code = code;
      this.message = message;
      this.headers = headers;
      this.body = body;
   }
}
