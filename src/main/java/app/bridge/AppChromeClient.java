/*
 * Lets the page's full-screen view cover the app. onShowCustomView adds the view to
 * MainActivity.rootLayout and keeps it and its callback in the activity's fields, and
 * onHideCustomView removes the view and clears both fields. Only one custom view is held at a
 * time.
 */
package app.bridge;

import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.telvadex.flix.MainActivity;

// Shows the page's custom (full-screen) view over the root layout.
public final class AppChromeClient extends WebChromeClient {
   public final MainActivity activity;

   public AppChromeClient(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
      // A second request while a view is already shown is refused at once by telling its callback
      // that it is hidden.
      if (activity.customView != null) {
         callback.onCustomViewHidden();
         return;
      }
      activity.customView = view;
      activity.customViewCallback = callback;
      activity.rootLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
   }

   @Override
   public final void onHideCustomView() {
      if (activity.customView == null) return;
      activity.rootLayout.removeView(activity.customView);
      activity.customView = null;
      // The view is removed and the field cleared before the callback runs, so a nested call to
      // onHideCustomView finds nothing to do and returns.
      if (activity.customViewCallback != null) activity.customViewCallback.onCustomViewHidden();
      activity.customViewCallback = null;
   }
}
