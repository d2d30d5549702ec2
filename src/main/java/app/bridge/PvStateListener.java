package app.bridge;

import app.tasks.Timeout;

import com.telvadex.flix.MainActivity;

// Reports the preview's play state to the WebView and fades the view in once
// it plays; a failed stream advances the source index.
public final class PvStateListener implements r.N_2 {
        public final WebPlayerController controller;

        public PvStateListener(WebPlayerController controller) {
            this.controller = controller;
        }

        @Override
        public final void G(boolean isPlaying) {
            MainActivity.runOnWebView("window.pvState&&pvState(" + isPlaying + ")");
            if (isPlaying && controller.playerView != null) {
                controller.playerView.animate().alpha(1f).setDuration(250).start();
            }
        }

        @Override
        public final void s(r.J error) {
            controller.index++;
            controller.activity.runOnUiThread(new Timeout(controller, 5));
        }
    }
