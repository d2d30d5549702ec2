package B1;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

// Stand-in for the extractor's JavaScript lexer (NewPipe Extractor isn't served). c() reads one token:
// 2 end of input, 3 line end, 94 comment, 41 name, 42 number, 44 string, punctuators (P) and keywords
// (KW). After '/' (20) or '/=' (62) the cursor stays right behind it, so a caller can read a regex.
public final class a_2 {
   public static final Map<String, Integer> P = map("{ 47 } 48 ( 49 ) 50 [ 45 ] 46 ; 5 , 6 = 7 ? 8 || 9 && 10"
         + " | 11 ^ 12 & 13 == 14 != 15 < 16 <= 17 > 18 >= 19 / 20 << 21 >> 22 >>> 23 + 27 - 28 * 29 % 34 ! 35"
         + " ~ 51 ++ 52 -- 53 . 54 === 55 !== 56 += 57 -= 58 *= 59 %= 60 <<= 61 /= 62 >>= 63 >>>= 64 &= 65"
         + " : 66 |= 67 ^= 68 => 69 ** 70 ... 71 ?? 95 ?. 97 **= 7 &&= 7 ||= 7 ??= 7");
   static final Map<String, Integer> KW = map("return 4 function 72 typeof 73 void 74 if 75 else 76 do 77"
         + " throw 78 new 79 for 80 delete 81 while 82 in 83 instanceof 84 case 85 with 86 yield 87 await 88");

   private final String s;
   private char[] buf = new char[64];
   public int c;     // length of the string being collected
   public int g = 1; // line
   public int j;     // offset of the next char
   public int k, l;  // start and end offsets of the current token

   public a_2(String s) {
      this.s = s;
   }

   static Map<String, Integer> map(String list) {
      Map<String, Integer> m = new HashMap<>();
      String[] t = list.split(" ");
      for (int i = 0; i < t.length; i += 2) m.put(t[i], Integer.valueOf(t[i + 1]));
      return m;
   }

   // Adds ch to the string being collected
   public void a(int ch) {
      if (c == buf.length) buf = Arrays.copyOf(buf, c * 2);
      buf[c++] = (char) ch;
   }

   // The next char, or -1 past the end; skips format chars if asked; a line end counts unless ignored
   public int b(boolean skipFormat, boolean ignoreLineEnd) {
      int ch;
      do {
         ch = j < s.length() ? s.charAt(j) : -1;
         j++;
      } while (skipFormat && ch >= 0 && Character.getType(ch) == Character.FORMAT);
      if (ch == '\n' && !ignoreLineEnd) g++;
      return ch;
   }

   // Puts ch back (i takes back its line end too, j ignores line ends)
   public void i(int ch) {
      j--;
      if (ch == '\n') g--;
   }

   public void j(int ch) {
      j--;
   }

   public int c() {
      int ch, t = 0;
      do {
         k = j;
         ch = b(true, false);
      } while (ch >= 0 && ch != '\n' && (Character.isWhitespace(ch) || Character.isSpaceChar(ch)));
      if (ch < 0) {
         t = 2;
      } else if (ch == '\n') {
         t = 3;
      } else if (ch == '/' && (s.startsWith("/", j) || s.startsWith("*", j))) {
         boolean line = s.charAt(j++) == '/';
         for (int p = 0; (ch = b(false, false)) >= 0 && (line ? ch != '\n' : p != '*' || ch != '/'); p = ch);
         if (line) i(ch);
         t = 94;
      } else if (ch == '"' || ch == '\'' || ch == '`') {
         for (int q = ch; (ch = b(false, false)) >= 0 && ch != q; ) if (ch == '\\') b(false, false);
         t = 44;
      } else if (Character.isDigit(ch) || ch == '.' && j < s.length() && Character.isDigit(s.charAt(j))) {
         do ch = b(false, false); while (ch >= 0 && (Character.isLetterOrDigit(ch) || ch == '.' || ch == '_'));
         i(ch);
         t = 42;
      } else if (Character.isJavaIdentifierStart(ch) || ch == '#') {
         c = 0;
         do {
            a(ch);
            ch = b(false, false);
         } while (ch > 0 && Character.isJavaIdentifierPart(ch));
         i(ch);
         t = KW.getOrDefault(new String(buf, 0, c), 41);
      } else {
         for (int n = Math.min(4, s.length() - k); n > 0 && t == 0; n--) {
            Integer p = P.get(s.substring(k, k + n));
            if (p != null) {
               t = p;
               j = k + n;
            }
         }
         if (t == 0) throw new IllegalStateException("illegal character at " + k);
      }
      l = Math.min(j, s.length());
      return t;
   }
}
