/*
 * Positions the preview's PlayerView inside previewController's container, and creates it without
 * controls the first time it is needed. The page gives the box in CSS pixels, and each value is
 * scaled by the display density. Because it changes views, it has to run on the UI thread.
 */
package app.bridge;

import android.view.View;
import android.widget.FrameLayout;

import androidx.media3.ui.PlayerView;

public final class PlaceAction implements Runnable {
   public final JsBridge bridge;
   public final float left, top, width, height;
   public final boolean visible;

   public PlaceAction(JsBridge bridge, float left, float top, float width, float height, boolean visible) {
      this.bridge = bridge;
      this.left = left;
      this.top = top;
      this.width = width;
      this.height = height;
      this.visible = visible;
   }

   // Places the preview at the page's CSS pixel box, over the WebView.
   @Override
   public final void run() {
      WebPlayerController c = bridge.activity.previewController;
      if (c.playerView == null) {
         c.playerView = new PlayerView(bridge.activity);
         c.playerView.setUseController(false);
         c.container.addView(c.playerView);
      }
      // With density 2.0, a box at left 10.25 with width 320 gives a left margin of 21 (20.5
      // rounded up) and a width of 640 pixels.
      float d = bridge.activity.getResources().getDisplayMetrics().density;
      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Math.round(width * d), Math.round(height * d));
      lp.leftMargin = Math.round(left * d);
      lp.topMargin = Math.round(top * d);
      c.playerView.setLayoutParams(lp);
      c.playerView.setVisibility(visible ? View.VISIBLE : View.GONE);
   }
}
