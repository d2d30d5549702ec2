package app.buffer;

import android.content.Context;

import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;

import java.io.File;

// Prebuffered stream starts on disk: media3's SimpleCache in the app's cache folder, least recently
// used bytes dropped past 200 MB.
public final class PrebufferCache {
   public final SimpleCache cache;

   public PrebufferCache(Context ctx) {
      cache = new SimpleCache(new File(ctx.getCacheDir(), "prebuffer"), new LeastRecentlyUsedCacheEvictor(200L << 20), new StandaloneDatabaseProvider(ctx));
   }
}
