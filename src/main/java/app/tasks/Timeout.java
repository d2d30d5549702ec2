package app.tasks;

import app.bridge.CastController;
import app.bridge.WebPlayerController;

import android.net.nsd.NsdManager;

public final class Timeout implements Runnable {
   public final Object target;
   public final int mode;

   public Timeout(Object target, int mode) {
      this.target = target;
      this.mode = mode;
   }

   @Override
   public final void run() {
      switch (mode) {
         case 3: // castFind's 15 s are over: stop the NSD discovery, release the multicast lock
            try {
               ((NsdManager)target).stopServiceDiscovery(CastController.discoveryListener);
            } catch (Throwable e) { }
            if (CastController.multicastLock != null) CastController.multicastLock.release();
            break;
         case 5: // the preview tries its next source
            ((WebPlayerController)target).startPlayback();
            break;
      }
   }
}
