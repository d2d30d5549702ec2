package A0;

// Stand-in for the extractor's token recorder: h holds the newest n + 2 recorded tokens, newest first.
public final class B_2 {
   public final K_2[] h;

   public B_2(int n) {
      h = new K_2[n + 2];
   }

   public void V(K_2 token) {
      System.arraycopy(h, 0, h, 1, h.length - 1);
      h[0] = token;
   }
}
