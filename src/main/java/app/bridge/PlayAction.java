package app.bridge;

import android.content.Intent;
import android.net.Uri;

import com.telvadex.flix.PlayerActivity;

import android.os.Looper;

import org.json.JSONArray;

public final class PlayAction implements Runnable {
   public final JsBridge bridge;
   public final String arg;
   public final int mode;

   public PlayAction(JsBridge bridge, String arg, int mode) {
      this.bridge = bridge;
      this.arg = arg;
      this.mode = mode;
   }

   @Override
   public final void run() {
      switch (mode) {
         case 0: // playNative: the app's own player for the item, result to request 77
            bridge.activity.startActivityForResult(new Intent(bridge.activity, PlayerActivity.class).putExtra("json", arg), 77);
            break;
         case 1: // playNativeOpen: the URL to another player app
            try {
               bridge.activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(arg), "video/*"));
            } catch (Exception e) {}
            break;
         case 2: // previewPlay: on the UI thread, then on a thread of its own for the look-up
            WebPlayerController c = bridge.activity.previewController;
            if (Looper.myLooper() == Looper.getMainLooper()) {
               c.id = arg;
               new Thread(this).start();
               break;
            }
            JSONArray sources = null;
            String error = "";
            try {
               sources = TrService.candidates(arg);
            } catch (Exception e) {
               error = String.valueOf(e.getMessage());
            }
            JSONArray found = sources;
            String message = error;
            bridge.activity.runOnUiThread(() -> {
               // A preview stopped, paused or replaced since the look-up began starts nothing
               if (!arg.equals(c.id)) return;
               c.sources = found;
               c.errorMessage = message;
               c.index = 0;
               c.startPlayback();
            });
            break;
      }
   }
}
