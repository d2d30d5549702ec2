package U0;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jsoup.nodes.Comment;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.DocumentType;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;

// Stand-in for jsoup's internal HTML tree builder: builds a jsoup Document from S_2's tokens, implying
// html, head and body where the input leaves them out.
public final class c_2 {
   // Insertion modes; whitespace before the body is dropped (MediaUtils.parseHtml)
   public enum N { Initial, BeforeHtml, BeforeHead, InHead, AfterHead, InBody }

   static final List<String> VOID = Arrays.asList("area base br col embed hr img input link meta source track wbr".split(" "));
   static final List<String> HEAD = Arrays.asList("base link meta script style title".split(" "));
   static final List<String> RAW = Arrays.asList("script style textarea title".split(" "));
   public S_2 c;
   public Document d;
   public final List<Element> e = new ArrayList<>(); // open elements
   public P_2 f;                                     // the token handled last
   public boolean m;                                 // done
   public N n = N.Initial;
   public Element u;                                 // the element whose raw text is being read
   B_2 parser;

   public void u(Reader input, B_2 parser) {
      StringWriter w = new StringWriter();
      try {
         input.transferTo(w);
      } catch (IOException x) {
         throw new UncheckedIOException(x);
      }
      c = new S_2(w.toString());
      d = new Document("");
      f = new P_2();
      this.parser = parser;
   }

   // Whether s is whitespace only
   public boolean Z(String s) {
      return !s.isEmpty() && s.trim().isEmpty();
   }

   // Pops the current element
   public void J() {
      e.remove(e.size() - 1);
   }

   // Ends the tree: a whole document (not a fragment) gets its head and body even if the input has none
   public void Y(Element root, boolean fragment) {
      if (!fragment && root instanceof Document) {
         ((Document) root).head();
         ((Document) root).body();
      }
   }

   public void f() {
      e.clear();
      c = null;
      u = null;
   }

   Element cur() {
      return e.isEmpty() ? d : e.get(e.size() - 1);
   }

   Element html() {
      if (e.isEmpty()) {
         e.add(d.appendElement("html"));
         n = N.BeforeHead;
      }
      return e.get(0);
   }

   Element head() {
      if (html() != null && n.ordinal() < N.InHead.ordinal()) {
         e.add(e.get(0).appendElement("head"));
         n = N.InHead;
      }
      return e.get(0).firstElementChild();
   }

   Element body() {
      if (n != N.InBody) {
         head();
         while (e.size() > 1) J();
         e.add(e.get(0).appendElement("body"));
         n = N.InBody;
      }
      return e.get(1);
   }

   // Adds one token to the tree
   public void M(P_2 t) {
      switch (t.a) {
         case 1:
            if (n == N.Initial) {
               d.appendChild(new DocumentType(t.b, "", ""));
               n = N.BeforeHtml;
            }
            break;
         case 2:
            if (t.b.equals("html") || t.b.equals("head") || t.b.equals("body")) {
               (t.b.equals("html") ? html() : t.b.equals("head") ? head() : body()).attributes().addAll(t.c);
               break;
            }
            Element x = new Element(t.b);
            x.attributes().addAll(t.c);
            if (n.ordinal() < N.AfterHead.ordinal() && HEAD.contains(t.b)) head(); else body();
            cur().appendChild(x);
            if (!t.d && !VOID.contains(t.b)) {
               e.add(x);
               if (RAW.contains(t.b)) {
                  c.e = (u = x).normalName();
                  c.l = c.run(); // the element's text is read in its own mode from its first character
               }
            }
            break;
         case 3:
            if (u != null && c.e == null) {
               J();
               u = null;
            } else if (t.b.equals("head") && n == N.InHead) {
               J();
               n = N.AfterHead;
            } else {
               for (int k = e.size() - 1; k > 1; k--) {
                  if (e.get(k).normalName().equals(t.b)) {
                     while (e.size() > k) J();
                     break;
                  }
               }
            }
            break;
         case 4:
            cur().appendChild(new Comment(t.b));
            break;
         case 5:
            if (u != null) {
               u.appendChild(c.e.startsWith("s") ? new DataNode(t.b) : new TextNode(t.b));
            } else {
               body();
               cur().appendText(t.b);
            }
            break;
         default: // 6: whitespace before the body, 7: end of input
      }
   }
}
