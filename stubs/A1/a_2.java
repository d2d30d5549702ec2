package A1;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

// Stand-in for the extractor's debug log: each {...} of the message is the next argument.
public final class a_2 {
   static final Logger LOG = Logger.getLogger("extractor");

   public static void c(String message, Object... args) {
      if (!LOG.isLoggable(Level.FINE)) return;
      for (Object arg : args) message = message.replaceFirst("\\{[^}]*\\}", Matcher.quoteReplacement(String.valueOf(arg)));
      LOG.fine(message);
   }
}
