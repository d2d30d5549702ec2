/*
 * Extends BaseAppException directly, so AppException handlers miss it; the response form gives the
 * URL, then an indented code and message.
 */
package app.errors;

import net.HttpResponse;

public final class HttpResponseException extends BaseAppException {
   public HttpResponseException(String message) {
      super(message);
   }

   public HttpResponseException(HttpResponse response) {
      super("Error in HTTP Response for " + response.url + "\n\t" + response.code + " - " + response.message);
   }
}
