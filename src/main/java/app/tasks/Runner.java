/*
 * Runs one of two jobs chosen by mode, and casts the three Object fields to suit that mode. Mode 1
 * reads the start of a media URL through a CacheDataSource, so the bytes it reads end up in the
 * shared prebuffer cache. Mode 2 stores EPG now and next text on a PlayerActivity and shows its
 * channel panel.
 */
package app.tasks;

import android.content.Context;

import androidx.media3.common.C;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.CacheDataSource;

import app.bridge.PrebufferState;
import app.buffer.PrebufferCache;
import app.buffer.Session;

import com.telvadex.flix.PlayerActivity;

import java.io.IOException;

public final class Runner implements Runnable {
   public final int mode;
   public final Object a;
   public final Object b;
   public final Object c;

   // mode 1: (source, key, appContext), the prebuffer run; mode 2: (player, next, now), the EPG lines
   public Runner(int mode, Object a, Object b, Object c) {
      this.mode = mode;
      this.a = a;
      this.b = b;
      this.c = c;
   }

   @Override
   public final void run() {
      switch (mode) {
         case 1: { // the prebuffer run: the first 8 MB of source into the cache under the key
            Session session = new Session();
            synchronized (PrebufferState.class) {
               // A run whose key is no longer the current one stops here; the break leaves the
               // switch, and run then returns without reading anything.
               if (!b.equals(PrebufferState.currentKey)) break;
               // The loop below checks session.cancelled, so publishing the session in the shared
               // state lets whoever holds it stop the read early.
               PrebufferState.session = session;
               if (PrebufferState.cache == null) PrebufferState.cache = new PrebufferCache((Context)c);
            }
            CacheDataSource in = new CacheDataSource(PrebufferState.cache.cache, new DefaultHttpDataSource.Factory().createDataSource());
            try {
               in.open(new DataSpec.Builder().setUri((String)a).setKey((String)b).build());
               byte[] buf = new byte[64 << 10];
               // Reads 64 KB chunks (64 << 10) until 8 << 20 bytes have been read, the session is
               // cancelled, or the input ends. The bytes are thrown away because reading through
               // the cache is what stores them. The total is checked before each read, so 128 full
               // chunks reach the limit exactly.
               for (int n = 0, r; n < 8 << 20 && !session.cancelled && (r = in.read(buf, 0, buf.length)) != C.RESULT_END_OF_INPUT; n += r) { }
            } catch (IOException e) {
               // partial start stays cached
            } finally {
               try { in.close(); } catch (IOException e) { }
            }
            break;
         }
         case 2: { // EPG lines in the channel panel
            PlayerActivity player = (PlayerActivity)a;
            // String.valueOf turns a null into the text "null" instead of throwing.
            player.epgNext = String.valueOf(b);
            player.epgNow = String.valueOf(c);
            player.showChannelPanel();
            break;
         }
      }
   }
}
