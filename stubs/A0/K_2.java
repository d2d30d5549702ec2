package A0;

// Stand-in for the extractor's recorded JavaScript token (NewPipe Extractor isn't served): type a, line b.
public class K_2 {
   public final int a, b;

   public K_2(int a, int b) {
      this.a = a;
      this.b = b;
   }
}
