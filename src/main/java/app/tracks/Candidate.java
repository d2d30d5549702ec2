/*
 * Holds a track choice's flags, priority, rank and format; compare orders candidates by locked
 * first, then by preferred.
 */
package app.tracks;

// A track that may be chosen: locked and preferred ones rank first.
public final class Candidate {
   public final boolean locked;
   public final boolean preferred;
   public final int priority;
   public final int rank;
   public final Object format;

   public Candidate(boolean locked, boolean preferred, int priority, int rank, Object format) {
      this.locked = locked;
      this.preferred = preferred;
      this.priority = priority;
      this.rank = rank;
      this.format = format;
   }

   public static int compare(Candidate a, Candidate b) {
      // Boolean.compare puts false before true, so a locked a against an unlocked b gives a
      // positive result; priority, rank and format play no part.
      int c = Boolean.compare(a.locked, b.locked);
      return c != 0 ? c : Boolean.compare(a.preferred, b.preferred);
   }
}
