/*
 * Carries out one page request on the bridge's MainActivity, chosen by mode. Each case works with
 * views, the input method or services, so it is meant to run on the UI thread. Any other mode does
 * nothing.
 */
package app.bridge;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;

import com.telvadex.flix.Cast$Svc;

public final class UiAction implements Runnable {
   public final JsBridge bridge;
   public final int mode;

   public UiAction(JsBridge bridge, int mode) {
      this.bridge = bridge;
      this.mode = mode;
   }

   @Override
   public final void run() {
      switch (mode) {
         case 0: // previewStop
            bridge.activity.previewController.release();
            break;
         case 1: // showKeyboard
            // The WebView takes focus first, because showSoftInput opens the keyboard for the view
            // that has focus.
            bridge.activity.webView.requestFocus();
            ((InputMethodManager) bridge.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(bridge.activity.webView, InputMethodManager.SHOW_IMPLICIT);
            break;
         case 2: // castFix: restart the cast service
            // Stopping the service first means startCast launches a new one, which then opens a
            // fresh socket and NSD registration through markServiceRunning.
            bridge.activity.stopService(new Intent(bridge.activity, Cast$Svc.class));
            CastController.startCast(bridge.activity);
            break;
         case 3: // hideKeyboard
            ((InputMethodManager) bridge.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(bridge.activity.webView.getWindowToken(), 0);
            break;
         case 4: // backExit
            bridge.activity.finish();
            break;
      }
   }
}
