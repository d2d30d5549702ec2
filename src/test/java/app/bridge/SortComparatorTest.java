/*
 * Tests SortComparator, which picks its ordering by a case number, and the messages of three
 * exception types. check sorts the items with one case and compares them against the order string,
 * whose digits index the items as given.
 */
package app.bridge;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import app.counts.Count;
import app.dialogs.Record;
import app.entries.Entry;
import app.errors.*;
import app.slots.*;
import app.tracks.*;
import app.weights.Weight;

import java.io.File;
import java.util.*;

import net.HttpResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SortComparatorTest {
   @Rule public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * Both compare by the difference of v, so lower v sorts first.
    */
   static final class S implements Score { final int v; S(int v) { this.v = v; } public int compareTo(Score o) { return v - ((S)o).v; } }

   static final class Q implements Sequence { final int v; Q(int v) { this.v = v; } public int compareTo(Sequence o) { return v - ((Q)o).v; } }

   // items sorted by case type come out in the order of the indices given
   static void check(int type, String order, Object... items) {
      List<Object> sorted = new ArrayList<>(asList(items)), want = new ArrayList<>();
      sorted.sort(new SortComparator(type));
      for (char i : order.toCharArray()) want.add(items[i - '0']);
      assertEquals("case " + type, want, sorted);
   }

   /**
    * Every candidate gets the same name "f", so only the flags and numbers decide.
    */
   static Candidate c(boolean locked, boolean preferred, int priority, int rank) {
      return new Candidate(locked, preferred, priority, rank, "f");
   }

   @Test
   public void eachCaseSortsInItsOrder() throws Exception {
      File[] f = {tmp.newFile(), tmp.newFile(), tmp.newFile()};
      // Gives the files times 1, 2000001 and 1000001, so "021" is oldest first.
      for (int i = 0; i < 3; i++) f[i].setLastModified((3 - i) % 3 * 1000000L + 1);
      check(0, "021", (Object[])f);
      // Entries come out as 3, 2, 1.
      check(1, "120", new Entry(1), new Entry(3), new Entry(2));
      // -1 sorts before 2 and 5, and the sort is stable, so the two -1 keep their input order.
      check(2, "1320", 5, -1, 2, -1);
      // Case 3 leaves 3, 1, 2 as given.
      check(3, "012", 3, 1, 2);
      check(4, "10", asList(new Group(2)), asList(new Group(1), new Group(3)));
      check(5, "10", asList(new S(1), new S(5)), asList(new S(3)));
      check(7, "10", asList(new Q(4), new Q(0)), asList(new Q(2), new Q(9)));
      Candidate locked = c(true, false, 0, 0), plain = c(false, false, 0, 0);
      // Unlocked and unpreferred first, then preferred, then locked.
      check(8, "210", locked, c(false, true, 0, 0), plain);
      // locked and preferred: rank, then priority, ascending with -1 first; else rank descending, -1 last
      check(9, "210", c(true, true, 3, 1), c(true, true, -1, 1), c(true, true, 0, -1));
      check(9, "201", c(false, false, 0, 2), c(false, false, 0, -1), c(false, false, 0, 5));
      // lists: best by case 8, then size, then best by case 9
      check(6, "3210", asList(locked), asList(plain, plain),
            asList(c(false, false, 0, 1)), asList(c(false, false, 0, 4)));
      check(10, "10", new Weight(2, 0f), new Weight(1, 0f));
      check(11, "10", new Weight(0, .5f), new Weight(0, .25f));
      check(12, "10", "a", "abc");
      // Byte arrays come out as {0}, {1, 1}, {1, 2}.
      check(13, "120", new byte[]{1, 2}, new byte[]{0}, new byte[]{1, 1});
      check(14, "10", new Count(1), new Count(4));
      check(15, "10", new Slot(7), new Slot(2));
      check(16, "10", new Stamp(9L), new Stamp(3L));
      // count descending, then name, then path; default: size descending, then name and path descending
      check(17, "210", new Record("b", "y", 1, 0), new Record("b", "x", 1, 0), new Record("a", "z", 2, 0));
      check(18, "102", new Record("a", "x", 0, 1), new Record("a", "y", 0, 1), new Record("z", "z", 0, 0));
   }

   @Test
   public void errorsGiveTheirMessages() {
      assertEquals("Error in HTTP Response for https://h/p\n\t404 - Not Found",
            new HttpResponseException(new HttpResponse("https://h/p", 404, "Not Found", null, null)).getMessage());
      assertEquals("Not a valid source (bad id)", new InvalidSourceException("bad id", null).getMessage());
      // With no id the parenthesised part is left out.
      assertEquals("Not a valid source", new InvalidSourceException(null, null).getMessage());
      assertEquals("Unsupported tab Shorts", new UnsupportedTabException("Shorts").getMessage());
   }
}
