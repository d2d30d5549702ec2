/*
 * Own AppException subtype so callers can catch client errors separately; both constructors
 * forward unchanged.
 */
package app.errors;

public class ClientException extends AppException {
   public ClientException(String message) {
      super(message);
   }

   public ClientException(String message, Throwable cause) {
      super(message, cause);
   }
}
