/*
 * A Comparator over Objects whose reverse swaps the two arguments of each comparison.
 */
package app.ordering;

import java.util.Comparator;

public interface Comparison extends Comparator<Object> {
   default Comparison reverse() {
      return (a, b) -> compare(b, a);
   }
}
