package app.bridge;

import com.telvadex.flix.MainActivity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

// Access-ordered map that drops its eldest entries: mode 1 by MainActivity.cacheBytes, mode 0 by count.
public final class LruCache extends LinkedHashMap {
   public final int mode;

   public LruCache(int capacity, float loadFactor, boolean accessOrder, int mode) {
      super(capacity, loadFactor, accessOrder);
      this.mode = mode;
   }

   @Override
   protected final boolean removeEldestEntry(Map.Entry eldest) {
      if (mode == 0) return size() > 64;
      // runs inside put, before putCache counts the new (newest) entry
      Iterator it = values().iterator();
      while (MainActivity.cacheBytes > 32 * 1024 * 1024 && size() > 1) {
         MainActivity.cacheBytes -= ((byte[]) it.next()).length;
         it.remove();
      }
      return false;
   }
}
