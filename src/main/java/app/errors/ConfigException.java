/*
 * Message-only AppException subtype that gives configuration failures their own catchable type.
 */
package app.errors;

public final class ConfigException extends AppException {
   public ConfigException(String message) {
      super(message);
   }
}
