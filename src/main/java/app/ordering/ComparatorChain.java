/*
 * Stands for a chain whose comparisons have all been equal so far, so each further step really
 * compares and restarts the chain from the new result.
 */
package app.ordering;

import java.util.Comparator;

// The chain while every comparison so far was equal.
public final class ComparatorChain extends Comparators {
   /**
    * The only instance, since the constructor is private; startWith returns it for every zero
    * result.
    */
   public static final ComparatorChain INSTANCE = new ComparatorChain();

   private ComparatorChain() {
      super(0);
   }

   @Override
   public Comparators then(Object a, Object b, Comparator comparator) {
      return startWith(comparator.compare(a, b));
   }

   @Override
   public Comparators thenSize(int a, int b) {
      return startWith(Integer.compare(a, b));
   }
}
