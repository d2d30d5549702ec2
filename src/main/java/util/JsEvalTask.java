/*
 * Runs one UI job chosen by mode: mode 6 evaluates js in MainActivity's WebView, and mode 7 shows
 * js as the player's ticker text. Both touch views, so run must be called on the UI thread.
 */
package util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.telvadex.flix.MainActivity;
import com.telvadex.flix.PlayerActivity;

public final class JsEvalTask implements Runnable {
   public final Activity activity;
   public final String js;
   public final int mode;

   public JsEvalTask(Activity activity, String js, int mode) {
      this.activity = activity;
      this.js = js;
      this.mode = mode;
   }

   @Override
   public final void run() {
      switch (mode) {
         case 6: // script for the page
            ((MainActivity)activity).webView.evaluateJavascript(js, null);
            break;
         case 7: { // the player's ticker text
            TextView ticker = ((PlayerActivity)activity).tickerText;
            ticker.setText(js);
            // Selecting the view is what starts the marquee scrolling.
            ticker.setSelected(true);
            // Null or empty text hides the ticker instead of showing an empty bar.
            ticker.setVisibility(js == null || js.isEmpty() ? View.GONE : View.VISIBLE);
            break;
         }
      }
   }
}
