/*
 * Source-rejection error: the one-argument form keeps the message as given, while the two-argument
 * form builds a prefixed message.
 */
package app.errors;

import util.TextUtil;

public final class InvalidSourceException extends AppException {
   public InvalidSourceException(String message) {
      super(message);
   }

   public InvalidSourceException(String message, Exception exception) {
      // A null message adds an empty suffix, leaving only the fixed prefix text.
      super(TextUtil.concat("Not a valid source",
              message == null ? "" : TextUtil.join(" (", message, ")")),
              exception);
   }
}
