/*
 * Lets an activity show over the lock screen and turn the screen on, using Activity methods that
 * exist only from API 27.
 */
package app.bridge;

import android.app.Activity;

// API 27 window calls.
public final class WindowHelper {
   public static void applyScreenFlags(Activity activity) {
      activity.setTurnScreenOn(true);
   }

   public static void applyLayoutFlags(Activity activity) {
      activity.setShowWhenLocked(true);
   }
}
