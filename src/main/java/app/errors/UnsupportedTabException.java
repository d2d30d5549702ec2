/*
 * Extends UnsupportedOperationException, so AppException handlers miss it; the message names the
 * tab.
 */
package app.errors;

import util.TextUtil;

public final class UnsupportedTabException extends UnsupportedOperationException {
   public UnsupportedTabException(String tabName) {
      super(TextUtil.concat("Unsupported tab ", tabName));
   }
}
