package app.bridge;

import android.os.Handler;
import android.view.View;

import com.telvadex.flix.PlayerActivity;

public final class ScrubListener implements y0.G_2 {
        public final PlayerActivity activity;
        public final View view;

        public ScrubListener(PlayerActivity activity, View view) {
            this.activity = activity;
            this.view = view;
        }

        @Override
        public final void h(long position) {
            PlayerActivity.showChapterPreview(activity, view, position);
        }

        @Override
        public final void k(long position) {
            PlayerActivity.showChapterPreview(activity, view, position);
        }

        @Override
        public final void l(long position, boolean canceled) {
            Handler handler = activity.handler;
            handler.removeCallbacks(activity.hidePreviewRunnable);
            activity.handler.postDelayed(activity.hidePreviewRunnable, 600);
        }
    }
