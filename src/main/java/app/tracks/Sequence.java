/*
 * A Sequence type that is comparable to other Sequences and declares nothing else.
 */
package app.tracks;

public interface Sequence extends Comparable<Sequence> {
}
