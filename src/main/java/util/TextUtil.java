/*
 * Joins strings with no separator, either from varargs or as a pair.
 */
package util;

public final class TextUtil {
   public static String join(String... parts) {
      return String.join("", parts);
   }

   public static String concat(String a, String b) {
      return a + b;
   }
}
