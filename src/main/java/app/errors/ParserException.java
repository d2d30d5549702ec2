/*
 * Message-only AppException subtype for parse failures, catchable apart from other errors.
 */
package app.errors;

public final class ParserException extends AppException {
   public ParserException(String message) {
      super(message);
   }
}
