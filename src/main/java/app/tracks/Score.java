/*
 * A Score type that is comparable to other Scores and declares nothing else.
 */
package app.tracks;

public interface Score extends Comparable<Score> {
}
