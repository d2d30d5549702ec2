/*
 * Application-level error with a message and an optional cause, both passed unchanged to
 * BaseAppException.
 */
package app.errors;

public class AppException extends BaseAppException {
   public AppException(String message) {
      super(message);
   }

   public AppException(String message, Throwable cause) {
      super(message, cause);
   }
}
