/*
 * Runs one small job for MainActivity, chosen by mode: mode 0 sends a "menu" key to the page's
 * script, and mode 1 shrinks the image cache folder. Any other mode does nothing.
 */
package app.bridge;

import com.telvadex.flix.MainActivity;

import util.TextUtil;

import java.io.File;
import java.util.Arrays;

public final class ActivityTask implements Runnable {
   public final MainActivity activity;
   public final int mode;

   public ActivityTask(MainActivity activity, int mode) {
      this.activity = activity;
      this.mode = mode;
   }

   @Override
   public final void run() {
      switch (mode) {
         case 0: // longPressTask: a held Select opens the page's menu
            activity.webView.evaluateJavascript(TextUtil.join("window.__padAt=Date.now();window.padKey&&padKey('", "menu", "')"), null);
            break;
         case 1: // trim the image disk cache to 100 MB, oldest first
            File[] files = activity.imageCacheDir.listFiles();
            // listFiles returns null when the folder is missing or can't be read, and then nothing
            // is trimmed.
            if (files == null) return;
            long total = 0;
            for (File f : files) total += f.length();
            Arrays.sort(files, new SortComparator(0));
            // The sizes are summed before any file is deleted. If a delete fails, that file's size
            // stays in total and the loop moves on to the next file. It stops once the sum is at
            // or under 100 MB or the files run out.
            for (int i = 0; i < files.length && total > 100L * 1024 * 1024; i++) {
               long n = files[i].length();
               if (files[i].delete()) total -= n;
            }
            break;
      }
   }
}
