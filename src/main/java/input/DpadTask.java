/*
 * Sends the last D-pad direction again every 100 ms for as long as lastDpadDirection stays
 * nonzero.
 */
package input;

import com.telvadex.flix.MainActivity;

public final class DpadTask implements Runnable {
   public final MainActivity activity;
   public final int mode;

   public DpadTask(MainActivity activity, int mode) {
      this.activity = activity;
      this.mode = mode;
   }

   @Override
   public final void run() {
      switch (mode) {
         case 3: // the stick is still held: send its direction again
            // A zero direction ends the loop, because no new post is made.
            if (activity.lastDpadDirection == 0) return;
            activity.sendDpadKey(activity.lastDpadDirection);
            // Reposts itself, so a single run repeats until the direction is cleared.
            activity.dpadHandler.postDelayed(this, 100);
            break;
      }
   }
}
