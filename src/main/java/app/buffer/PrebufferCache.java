package app.buffer;

import android.content.Context;

import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.CacheSpan;
import androidx.media3.datasource.cache.ContentMetadata;
import androidx.media3.datasource.cache.ContentMetadataMutations;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;

import java.io.File;
import java.util.NavigableSet;
import java.util.Set;

// Prebuffered stream starts on disk: media3's SimpleCache (final, so held and handed on) in the
// app's cache folder, least recently used bytes dropped past 200 MB.
public final class PrebufferCache implements Cache {
   public final SimpleCache c;

   public PrebufferCache(Context ctx) {
      c = new SimpleCache(new File(ctx.getCacheDir(), "prebuffer"), new LeastRecentlyUsedCacheEvictor(200L << 20), new StandaloneDatabaseProvider(ctx));
   }

   public long getUid() { return c.getUid(); }
   public void release() { c.release(); }
   public NavigableSet<CacheSpan> addListener(String k, Listener l) { return c.addListener(k, l); }
   public void removeListener(String k, Listener l) { c.removeListener(k, l); }
   public NavigableSet<CacheSpan> getCachedSpans(String k) { return c.getCachedSpans(k); }
   public Set<String> getKeys() { return c.getKeys(); }
   public long getCacheSpace() { return c.getCacheSpace(); }
   public CacheSpan startReadWrite(String k, long p, long n) throws InterruptedException, CacheException { return c.startReadWrite(k, p, n); }
   public CacheSpan startReadWriteNonBlocking(String k, long p, long n) throws CacheException { return c.startReadWriteNonBlocking(k, p, n); }
   public File startFile(String k, long p, long n) throws CacheException { return c.startFile(k, p, n); }
   public void commitFile(File f, long n) throws CacheException { c.commitFile(f, n); }
   public void releaseHoleSpan(CacheSpan s) { c.releaseHoleSpan(s); }
   public void removeResource(String k) { c.removeResource(k); }
   public void removeSpan(CacheSpan s) { c.removeSpan(s); }
   public boolean isCached(String k, long p, long n) { return c.isCached(k, p, n); }
   public long getCachedLength(String k, long p, long n) { return c.getCachedLength(k, p, n); }
   public long getCachedBytes(String k, long p, long n) { return c.getCachedBytes(k, p, n); }
   public void applyContentMetadataMutations(String k, ContentMetadataMutations m) throws CacheException { c.applyContentMetadataMutations(k, m); }
   public ContentMetadata getContentMetadata(String k) { return c.getContentMetadata(k); }
}
