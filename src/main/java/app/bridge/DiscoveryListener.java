/*
 * Collects the services an NSD discovery finds into a thread-safe queue. NSD calls onServiceFound
 * on its own thread, and CastScanTask(0) polls found, taking each service out once to resolve it.
 * The other callbacks do nothing, so a service that is lost but not yet taken stays in the queue.
 */
package app.bridge;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.util.concurrent.LinkedBlockingQueue;

// castFind's NSD discovery: each TV found waits here for CastScanTask(0) to resolve it.
public final class DiscoveryListener implements NsdManager.DiscoveryListener {
   public final NsdManager nsdManager;
   public final LinkedBlockingQueue<NsdServiceInfo> found = new LinkedBlockingQueue<>();

   public DiscoveryListener(NsdManager nsdManager) {
      this.nsdManager = nsdManager;
   }

   @Override
   public final void onServiceFound(NsdServiceInfo info) {
      found.add(info);
   }

   @Override
   public final void onDiscoveryStarted(String type) { }

   @Override
   public final void onDiscoveryStopped(String type) { }

   @Override
   public final void onServiceLost(NsdServiceInfo info) { }

   @Override
   public final void onStartDiscoveryFailed(String type, int code) { }

   @Override
   public final void onStopDiscoveryFailed(String type, int code) { }
}
