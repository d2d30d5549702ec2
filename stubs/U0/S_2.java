/*
 * Splits an HTML string into P_2 tokens for c_2 by matching each whole tag, comment or doctype
 * with one regular expression, unlike jsoup's tokeniser, which steps char by char through its
 * states; run() gathers the text up to the next tag, or up to the raw-text element's end tag.
 */
package U0;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Attributes;
import org.jsoup.parser.Parser;

// Stand-in for jsoup's internal HTML tokeniser: l is the text ahead of the next tag, d the state it is
// read in, e the element whose raw text (script, style, title, textarea) is being read, up to its end tag.
public final class S_2 {
   static final Pattern TAG = Pattern.compile("<(/?)([A-Za-z][^\\s/>]*)((?:[^>\"']|\"[^\"]*\"|'[^']*')*?)(/?)>"
         + "|<!--(.*?)-->|<[!?]([^>]*)>", Pattern.DOTALL);
   static final Pattern ATTR = Pattern.compile("([^\\s/=]+)(?:\\s*=\\s*(\"[^\"]*\"|'[^']*'|\\S+))?");
   private final String s;
   private int i;
   public String l;
   public p1_2 d = p1_2.Data;
   public String e;

   S_2(String s) {
      this.s = s;
      l = run();
   }

   String run() {
      int k = i, n = s.length();
      while (k < n && !(e != null ? s.regionMatches(true, k, "</" + e, 0, e.length() + 2) : s.charAt(k) == '<'
            && k + 1 < n && (Character.isLetter(s.charAt(k + 1)) || "/!?".indexOf(s.charAt(k + 1)) >= 0))) k++;
      return s.substring(i, k);
   }

   public void q(p1_2 state) {
      d = state;
   }

   public P_2 p() {
      P_2 t = new P_2();
      Matcher m = TAG.matcher(s).region(i, s.length());
      if (!l.isEmpty()) {
         t.a = d == p1_2.DataWhitespace ? 6 : 5;
         t.b = e != null && e.startsWith("s") ? l : Parser.unescapeEntities(l, false);
         i += l.length();
         d = p1_2.Data;
      } else if (i >= s.length()) {
         t.a = 7;
      } else if (!m.lookingAt()) {
         t.a = 5;
         t.b = "<";
         i++;
      } else {
         i = m.end();
         if (m.group(2) != null) {
            t.a = m.group(1).isEmpty() ? 2 : 3;
            t.b = m.group(2).toLowerCase(Locale.ROOT);
            t.d = !m.group(4).isEmpty();
            t.c = new Attributes();
            for (Matcher a = ATTR.matcher(m.group(3)); a.find(); ) {
               String v = a.group(2) == null ? "" : a.group(2).replaceFirst("(?s)^([\"'])(.*)\\1$", "$2");
               t.c.put(a.group(1).toLowerCase(Locale.ROOT), Parser.unescapeEntities(v, true));
            }
            if (t.a == 3 && t.b.equals(e)) e = null;
         } else if (m.group(5) != null) {
            t.a = 4;
            t.b = m.group(5);
         } else if (m.group(6).regionMatches(true, 0, "doctype", 0, 7)) {
            t.a = 1;
            t.b = m.group(6).substring(7).trim();
         } else {
            t.a = 4;
            t.b = m.group(6);
         }
      }
      l = run();
      return t;
   }
}
