package X0;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the extractor's info: original URL and the errors met while reading it.
public class c_2 {
   public String k;
   public final List<Throwable> m = new ArrayList<>();

   public void a(Throwable e) {
      m.add(e);
   }
}
