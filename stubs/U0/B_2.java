package U0;

// Stand-in for jsoup's parser as the owner of a tree builder (jsoup's own Parser takes only its internal ones).
public final class B_2 {
   public final c_2 a;

   public B_2(c_2 a) {
      this.a = a;
   }
}
