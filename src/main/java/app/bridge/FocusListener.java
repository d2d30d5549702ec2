/*
 * Reacts to focus changes for one of two targets, chosen by kind. Kind 0 reschedules hiding the
 * player's volume display whenever a view loses focus. Any other kind treats focus landing on an
 * unselected view as a click on the ButtonClickListener target.
 */
package app.bridge;

import android.os.Handler;
import android.view.View;

import com.telvadex.flix.PlayerActivity;

public final class FocusListener implements View.OnFocusChangeListener {
   public final int kind;
    public final Object target;

    public FocusListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (kind) {
            case 0:
                PlayerActivity player = (PlayerActivity)target;
                if (!hasFocus) {
                    Handler handler = player.handler;
                    HideRunnable hideRunnable = player.hideVolumeRunnable;

                    // Removing first keeps only one pending hide, so the display hides 2.5 seconds
                    // after the latest focus loss, not the first.
                    handler.removeCallbacks(hideRunnable);
                    handler.postDelayed(hideRunnable, 2500L);
                }
                break;
            default:
            // focusing an unselected button acts as a click
            if (hasFocus) {
                // An already selected view is skipped, so moving focus back onto it does not
                // repeat its action.
                if (!v.isSelected()) {
                    ((ButtonClickListener)target).onClick(v);
                }
            }
        }
    }
}
