/*
 * Shows a chapter preview in the given view at the scrub position while the time bar is dragged,
 * and hides it 600 ms after release through the activity's handler.
 */
package app.bridge;

import android.view.View;

import androidx.media3.ui.TimeBar;

import com.telvadex.flix.PlayerActivity;

public final class ScrubListener implements TimeBar.OnScrubListener {
        public final PlayerActivity activity;
        public final View view;

        public ScrubListener(PlayerActivity activity, View view) {
            this.activity = activity;
            this.view = view;
        }

        @Override
        public final void onScrubStart(TimeBar bar, long position) {
            PlayerActivity.showChapterPreview(activity, view, position);
        }

        @Override
        public final void onScrubMove(TimeBar bar, long position) {
            PlayerActivity.showChapterPreview(activity, view, position);
        }

        @Override
        public final void onScrubStop(TimeBar bar, long position, boolean canceled) {
            // Removing the pending hide first means repeated scrubs restart the 600 ms delay,
            // instead of an earlier hide firing mid-drag.
            activity.handler.removeCallbacks(activity.hidePreviewRunnable);
            activity.handler.postDelayed(activity.hidePreviewRunnable, 600);
        }
    }
