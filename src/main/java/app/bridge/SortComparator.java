/*
 * A single Comparator class whose ordering rule is chosen by type. The rules cover files by
 * modification time, entries, integers, track candidate groups, weights, strings by length, byte
 * arrays, counts, slots, stamps and records. Each case casts both arguments to its own type, so an
 * instance must only sort elements of the matching kind or compare throws ClassCastException. Case
 * 6 builds nested instances of types 8 and 9 to pick each list's best candidate and then order by
 * it.
 */
package app.bridge;

import app.counts.Count;
import app.dialogs.Record;
import app.entries.Entry;
import app.ordering.ComparatorChain;
import app.ordering.Comparators;
import app.ordering.Comparison;
import app.slots.Slot;
import app.slots.Stamp;
import app.tracks.Candidate;
import app.tracks.Group;
import app.tracks.Score;
import app.tracks.Sequence;
import app.tracks.SortOptions;
import app.weights.Weight;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class SortComparator implements Comparator {
    public final int type;

    public SortComparator(int type) {
        this.type = type;
    }

    public final int compare(Object p, Object q) {
        // Starting at 1 decides case 2 when p is not -1 but q is: p then sorts after q.
        int c = 1;
        switch(this.type) {
        case 0:
            File a = (File)p;
            File b = (File)q;
            return Long.compare(a.lastModified(), b.lastModified());
         case 1:
            // Descending by position, worked out by subtraction.
            return ((Entry)q).position-((Entry)p).position;
         case 2:
            // -1 sorts first
            if (((Integer)p).intValue() == -1) {
                // Example: (-1, 5) gives -1, (5, -1) gives 1, (-1, -1) gives 0, and (3, 5) gives
                // -2.
                c = ((Integer)q).intValue() == -1? 0:-1;
            } else if (((Integer)q).intValue() != -1) {
                c = ((Integer)p).intValue() - ((Integer)q).intValue();
            }
            return  c;
        case 3:
            // Every pair counts as equal, so a stable sort keeps the input order.
            return 0;
        case 4:
            // Only the first element of each list is compared; an empty list throws.
            return Integer.compare(((Group)((List)p).get(0)).order, ((Group)((List)q).get(0)).order);
        case 5:
            // Lists are ordered by their largest Score under Score's natural order; an empty list
            // throws NoSuchElementException.
            return ((Score)Collections.max((List)p)).compareTo((Score)Collections.max((List)q));
        case 6:
            // First each list's best candidate under type 8 is compared; on a tie the list sizes
            // decide; after that, each list's maximum under type 9 is compared with type 9.
            return
                Comparators.startWith(Candidate.compare( (Candidate)Collections.max(
                        (List)p, new SortComparator(8)), (Candidate)Collections.max((List)q, new SortComparator(8)))).thenSize(((List)p).size(), ((List)q).size())
                    .then((Candidate)Collections.max((List)p, new SortComparator(9)), (Candidate)Collections.max((List)q, new SortComparator(9)), new SortComparator(9)).result();
        case 7:
            return ((Sequence)((List)p).get(0)).compareTo((Sequence)((List)q).get(0));
        case 8:
            return Candidate.compare((Candidate)p, (Candidate)q);
        case 9:
            Candidate first = (Candidate)p;
            Candidate second = (Candidate)q;
            // The direction is taken from the first argument only: as configured when it is locked
            // and preferred, reversed otherwise.
            Comparison order = first.locked && first.preferred ? SortOptions.comparison : SortOptions.comparison.reverse();
            // The chain compares priority with the tie breaker, then rank, then priority again in
            // the chosen direction.
            return ComparatorChain.INSTANCE.then(first.priority, second.priority, SortOptions.tieBreaker).then(first.rank, second.rank, order).then(first.priority, second.priority, order).result();
        case 10:
            // Ascending by value, worked out by subtraction.
            return ((Weight)p).value-((Weight)q).value;
        case 11:
            return Float.compare(((Weight)p).score, ((Weight)q).score);
        case 12:
            // Longer strings sort first.
            return ((String)q).length() - ((String)p).length();
        case 13:
            byte[] left = (byte[])p;
            byte[] right = (byte[])q;
            // Arrays of different length sort shorter first. Equal lengths compare the first
            // differing byte as a signed value, e.g. {1,2} against {1,5} gives -3, and a byte of
            // 0x80 (-128) sorts before 0x7F.
            if (left.length == right.length) {
                int i = 0;

                for(int length = left.length; i < length; ++i) {
                    if (left[i] != right[i]) {
                        return left[i] - right[i];
                    }
                }

                return 0;
            } else {
                return left.length - right.length;
            }
        case 14:
            // Descending by count.
            return Integer.compare(((Count)q).count, ((Count)p).count);
        case 15:
            Slot slot1 = (Slot)p;
            Slot slot2 = (Slot)q;
            return Integer.compare(slot1.item.index, slot2.item.index);
        case 16:
            return Long.compare(((Stamp)p).time, ((Stamp)q).time);
        case 17:
            Record stat1 = (Record)p;
            Record stat2 = (Record)q;
            // Highest count first, then name and path in ascending order.
            c = Integer.compare(stat2.count, stat1.count);
            if (c == 0) {
                c = stat1.name.compareTo(stat2.name);
                if (c == 0) {
                    c = stat1.path.compareTo(stat2.path);
                }
            }
            return c;
        default:
            Record info1 = (Record)p;
            Record info2 = (Record)q;
            // Largest size first, then name and path, both descending because info2 is compared
            // against info1.
            c = Integer.compare(info2.size, info1.size);
            if (c == 0) {
                c = info2.name.compareTo(info1.name);
                if (c == 0) {
                    c = info2.path.compareTo(info1.path);
                }
            }
            return c;
        }
    }
}
