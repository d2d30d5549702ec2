/*
 * A checked exception carrying a message and, optionally, the throwable that caused it.
 */
package app.errors;

public class BaseAppException extends Exception {
   public BaseAppException(String message) {
      super(message);
   }

   public BaseAppException(String message, Throwable cause) {
      super(message, cause);
   }
}
