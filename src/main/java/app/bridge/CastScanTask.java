/*
 * Runs one of two jobs chosen by mode. Mode 0 spends 15 s taking TVs from
 * CastController.discoveryListener's queue, resolving each one's host and port through NSD and
 * reporting it to the page's castFound. Mode 1 finishes the player that currentActivityRef points
 * to. Resolves happen one after another, because each waits for its result before the next service
 * is taken.
 */
package app.bridge;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.telvadex.flix.MainActivity;
import com.telvadex.flix.PlayerActivity;

import java.lang.ref.Reference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class CastScanTask implements Runnable {
   public final int mode;

   public CastScanTask(int mode) {
      this.mode = mode;
   }

   @Override
   public final void run() {
      switch (mode) {
         case 0: // castFind: resolve the services found, one at a time, while the search lasts (15 s)
            try {
               for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
                  // The listener is read again on each pass, so a listener that is replaced or
                  // cleared during the search is noticed; with none, the loop just sleeps.
                  DiscoveryListener listener = CastController.discoveryListener;
                  NsdServiceInfo info = listener == null ? null : listener.found.poll(200, TimeUnit.MILLISECONDS);
                  if (info == null) {
                     Thread.sleep(50);
                     continue;
                  }
                  LinkedBlockingQueue<Object> done = new LinkedBlockingQueue<>();
                  // Both callbacks signal done, so the wait below ends on success, on failure, or
                  // after 5 s without an answer.
                  listener.nsdManager.resolveService(info, new NsdManager.ResolveListener() {
                     public void onResolveFailed(NsdServiceInfo s, int code) {
                        done.offer(s);
                     }

                     public void onServiceResolved(NsdServiceInfo s) {
                        MainActivity.runOnWebView("window.castFound&&castFound(" + JSONObject.quote(s.getServiceName()) + "," + JSONObject.quote(s.getHost().getHostAddress() + ":" + s.getPort()) + ")");
                        done.offer(s);
                     }
                  });
                  done.poll(5, TimeUnit.SECONDS);
               }
            } catch (Exception e) { }
            break;
         case 1: // playNativeCancel: close the open player
            Reference ref = PlayerActivity.currentActivityRef;
            // A reference that is cleared or was never set means no player is open, and nothing
            // happens.
            PlayerActivity player = ref == null ? null : (PlayerActivity)ref.get();
            if (player != null) player.finish();
            break;
      }
   }
}
