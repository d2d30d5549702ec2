/*
 * Chains comparisons so the first nonzero result wins: startWith wraps a nonzero result in a plain
 * Comparators, while a zero maps to ComparatorChain, which keeps comparing.
 */
package app.ordering;

import java.util.Comparator;

// A comparison chain: the first result that isn't 0 decides (see ComparatorChain).
public class Comparators {
   private final int result;

   Comparators(int result) {
      this.result = result;
   }

   public static Comparators startWith(int result) {
      return result == 0 ? ComparatorChain.INSTANCE : new Comparators(result);
   }

   /**
    * A decided chain ignores later keys; for example, startWith(-1).thenSize(5, 2).result() stays
    * -1.
    */
   public Comparators then(Object a, Object b, Comparator comparator) {
      return this;
   }

   public Comparators thenSize(int a, int b) {
      return this;
   }

   public int result() {
      return result;
   }
}
