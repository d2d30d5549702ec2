/*
 * Tests MediaUtils' standalone helpers: lenient formatting, cutting a brace-balanced code block
 * out of script text, WAV and chunk header parsing, emitting subtitle cues around a start time,
 * HTML parsing and reflective setup of a rotation builder. input builds exact byte streams so
 * positions and failures can be checked.
 */
package app.bridge;

import static org.junit.Assert.*;

import android.net.Uri;
import androidx.media3.common.text.Cue;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.datasource.ByteArrayDataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.effect.ScaleAndRotateTransformation;
import androidx.media3.extractor.DefaultExtractorInput;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.text.Subtitle;
import androidx.media3.extractor.text.SubtitleParser.OutputOptions;
import app.errors.ParserException;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {
   static final int DATA = 0x64617461;

   // Bytes from ASCII strings and little-endian ints
   static ExtractorInput input(Object... parts) throws Exception {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      for (Object p : parts) out.writeBytes(p instanceof String ? ((String) p).getBytes("ISO-8859-1")
            : ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((Integer) p).array());
      ByteArrayDataSource src = new ByteArrayDataSource(out.toByteArray());
      src.open(new DataSpec(Uri.EMPTY));
      // The input spans the whole buffer from position 0, so later positions count from the first
      // byte.
      return new DefaultExtractorInput(src, 0, out.size());
   }

   @Test
   public void lenientFormat() {
      // Missing arguments leave %s in place; extra ones are appended in brackets.
      assertEquals("a 1 b %s", MediaUtils.lenientFormat("a %s b %s", 1));
      assertEquals("x=1 [2, 3]", MediaUtils.lenientFormat("x=%s", 1, 2, 3));
   }

   @Test
   public void extractBalancedCode() {
      // The } characters inside the string, the block comment and the /}/ regex are not counted,
      // and s.length/2 is read as division; the block runs from the first { after the marker to
      // its match.
      String body = "{var s=\"}\";/* } */ if(s)/}/.test(s);\nx=s.length/2;return s.split('{')}";
      assertEquals(body, MediaUtils.extractBalancedCode("var f=function(s)" + body + ";g()", "function(s)"));
      // The result starts right after the marker, so here it keeps (s), and the inner function's
      // braces nest.
      assertEquals("(s){ function inner(){ return 1 } /}/.test(s); return 2 }",
            MediaUtils.extractBalancedCode("function o(s){ function inner(){ return 1 } /}/.test(s); return 2 } tail", "function o"));
   }

   @Test
   public void extractBalancedCodeFaults() {
      // Offsets count from the end of the marker: after f, "{a)}" has ) at 2. Every fault is the
      // app's ParserException; g{} has no f at all.
      String[][] cases = {{"f{a)}", "unmatched closing paren at 2"}, {"f }", "unmatched closing brace at 1"},
            {"f{x=/a\n/}", "msg.unterminated.re.lit"}, {"f{x=/a/gx}", "msg.invalid.re.flag"},
            {"f{x=1", "Could not find matching braces"}, {"g{}", "Start not found"}};
      for (String[] c : cases) {
         try {
            MediaUtils.extractBalancedCode(c[0], "f");
            fail(c[0]);
         } catch (Exception e) {
            assertTrue(e instanceof ParserException);
            assertEquals(c[1], e.getMessage());
         }
      }
   }

   @Test
   public void isWavFile() throws Exception {
      // RIFF and RF64 both pass, but the form type must be WAVE.
      assertTrue(MediaUtils.isWavFile(input("RIFF", 4, "WAVE")));
      assertTrue(MediaUtils.isWavFile(input("RF64", 4, "WAVE")));
      assertFalse(MediaUtils.isWavFile(input("RIFF", 4, "AVI ")));
      assertFalse(MediaUtils.isWavFile(input("OggS", 4, "WAVE")));
   }

   @Test
   public void skipToChunk() throws Exception {
      // The 5-byte LIST body is padded to 6, so skipping ends at 8 + 6 = 14, the start of the
      // returned data header.
      ExtractorInput in = input("LIST", 5, "abcde\0", "data", 4);
      ChunkHeader h = MediaUtils.skipToChunk(DATA, in, new ParsableByteArray(8));
      assertEquals(DATA, h.id);
      assertEquals(4, h.size);
      assertEquals(14, in.getPosition());
      try {
         // A negative size throws media3's ParserException instead of being skipped.
         MediaUtils.skipToChunk(DATA, input("LIST", -9, "data", 4), new ParsableByteArray(8));
         fail();
      } catch (androidx.media3.common.ParserException expected) {
      }
   }

   @Test
   public void emitRange() {
      long[] times = {0, 10, 20, 30};
      // Events at 0, 10, 20 and 30 µs; cue text is c plus t / 10, with no cues from 30 on.
      Subtitle sub = new Subtitle() {
         public int getNextEventTimeIndex(long t) {
            for (int i = 0; i < 4; i++) if (times[i] > t) return i;
            return -1;
         }
         public int getEventTimeCount() {
            return 4;
         }
         public long getEventTime(int i) {
            return times[i];
         }
         public List<Cue> getCues(long t) {
            return t < 30 ? List.of(new Cue.Builder().setText("c" + t / 10).build()) : List.of();
         }
      };
      List<String> got = new ArrayList<>();
      Consumer<CuesWithTiming> add = c -> got.add(c.startTimeUs + "+" + c.durationUs + c.cues.get(0).text);
      // At 15 the event from 10 is cut to 15+5; the event at 20 lasts to 30; the cue-less one at
      // 30 adds nothing.
      MediaUtils.emitRange(sub, OutputOptions.onlyCuesAfter(15), add);
      assertEquals("[15+5c1, 20+10c2]", got.toString());
      got.clear();
      // Then come the cues before 15, the event at 10 ending at 15.
      MediaUtils.emitRange(sub, OutputOptions.cuesAfterThenRemainingCuesBefore(15), add);
      assertEquals("[15+5c1, 20+10c2, 0+10c0, 10+5c1]", got.toString());
      got.clear();
      MediaUtils.emitRange(sub, OutputOptions.onlyCuesAfter(35), add);
      MediaUtils.emitRange(sub, OutputOptions.cuesAfterThenRemainingCuesBefore(35), add);
      // Past every event, onlyCuesAfter emits nothing and the other option emits all with full
      // lengths.
      assertEquals("[0+10c0, 10+10c1, 20+10c2]", got.toString());
   }

   @Test
   public void parseHtml() {
      Document d = MediaUtils.parseHtml("<!DOCTYPE html>\n<html> <head> <title>T &amp; U</title> </head>\n"
            + "<body class=x><p>Hi <b>there</b> &lt;ok</p><br><script>if(a<b){}</script></body></html>");
      // With pretty printing off, the output shows the parse: whitespace between tags dropped,
      // lowercase doctype, quoted attribute, raw script text.
      d.outputSettings().prettyPrint(false);
      assertEquals("<!doctype html><html><head><title>T &amp; U</title></head><body class=\"x\"><p>Hi <b>there</b> "
            + "&lt;ok</p><br><script>if(a<b){}</script></body></html>", d.outerHtml());
      d = MediaUtils.parseHtml("<script><!--\nvar a = 1;\n//--></script><textarea><b>bold</b> &amp;</textarea><p>z</p>");
      // Script and textarea hold raw text, so textarea's markup stays text and p follows it as a
      // sibling.
      assertEquals("<!--\nvar a = 1;\n//-->", d.selectFirst("script").data());
      assertEquals("<b>bold</b> &", d.selectFirst("textarea").text());
      assertEquals("textarea", d.selectFirst("p").previousElementSibling().tagName());
   }

   @Test
   public void initRotationBuilder() throws Exception {
      MediaUtils.initRotationBuilder();
      Object b = MediaUtils.setRotationDegreesMethod.invoke(MediaUtils.rotationBuilderConstructor.newInstance(), 90f);
      assertTrue(MediaUtils.buildMethod.invoke(b) instanceof ScaleAndRotateTransformation);
   }
}
