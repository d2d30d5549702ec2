package app.bridge;

import app.tasks.Timeout;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import com.telvadex.flix.MainActivity;

// Reports the preview's play state to the WebView and fades the view in once
// it plays; a failed stream advances the source index.
public final class PvStateListener implements Player.Listener {
        public final WebPlayerController controller;

        public PvStateListener(WebPlayerController controller) {
            this.controller = controller;
        }

        @Override
        public final void onIsPlayingChanged(boolean isPlaying) {
            MainActivity.runOnWebView("window.pvState&&pvState(" + isPlaying + ")");
            if (isPlaying && controller.playerView != null) {
                controller.playerView.animate().alpha(1f).setDuration(250).start();
            }
        }

        @Override
        public final void onPlayerError(PlaybackException error) {
            controller.index++;
            controller.activity.runOnUiThread(new Timeout(controller, 5));
        }
    }
