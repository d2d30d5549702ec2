package app.bridge;

import com.telvadex.flix.MainActivity;

public final class ResetAction implements Runnable {
   public final MainActivity activity;
   public final int mode;

   public ResetAction(MainActivity activity, int mode) {
      this.activity = activity;
      this.mode = mode;
   }

   @Override
   public final void run() {
      switch (mode) {
         case 2: // another app is in front: no held key may fire into it
            activity.keyHandler.removeCallbacks(activity.longPressTask);
            activity.dpadHandler.removeCallbacks(activity.dpadRepeatTask);
            activity.lastDpadDirection = 0;
            break;
      }
   }
}
