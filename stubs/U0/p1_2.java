package U0;

// Stand-in for the state of jsoup's HTML tokeniser (jsoup keeps it internal): text read as data,
// or as whitespace that the tree builder drops.
public enum p1_2 {
   Data, DataWhitespace
}
