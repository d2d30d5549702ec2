package app.bridge;

import android.view.View;

import com.telvadex.flix.PlayerActivity;

// Hides an overlay of the player: mode 5 the hint, 0 the volume, 2 the channel panel, others the chapter preview.
public final class HideRunnable implements Runnable {
    public final PlayerActivity activity;
    public final int mode;

    public HideRunnable(PlayerActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void run() {
        View v = mode == 5 ? activity.hintText : mode == 0 ? activity.volumeText : mode == 2 ? activity.channelPanel : activity.previewText;
        v.setVisibility(View.GONE);
    }
}
