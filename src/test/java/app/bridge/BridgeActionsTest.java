/*
 * Drives the bridge's device actions in one activity: opening another installed app by package,
 * sharing JSON through the app's content provider, toggling the soft keyboard and exiting, each
 * checked on the shadowed system state.
 */
package app.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import app.Page;

import com.telvadex.flix.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BridgeActionsTest {
   @Test
   public void bridgeActions() {
      Page page = new Page(null);
      MainActivity a = page.activity;
      JsBridge b = page.bridge;
      ComponentName other = new ComponentName("com.other", "com.other.Main");
      IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
      launcher.addCategory(Intent.CATEGORY_LAUNCHER);
      // Registers a launcher activity for com.other so openApp can resolve it; com.none has none,
      // so openApp returns false for it.
      shadowOf(a.getPackageManager()).addActivityIfNotPresent(other);
      shadowOf(a.getPackageManager()).addIntentFilterForActivity(other, launcher);
      a.dispatchKeyEvent(new KeyEvent(0, KeyEvent.KEYCODE_DPAD_CENTER)); // held keys
      // A d-pad repeat is left pending: a direction is set and the repeat task queued 300 ms
      // ahead.
      a.lastDpadDirection = 21;
      a.dpadHandler.postDelayed(a.dpadRepeatTask, 300);
      assertTrue(b.openApp("com.other"));
      assertEquals(other, shadowOf(a).getNextStartedActivity().getComponent());
      // Running past that task shows openApp cleared the direction instead of letting it repeat.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
      assertEquals(0, a.lastDpadDirection);
      assertEquals(0, page.calls().size()); // none fired into the other app
      assertFalse(b.openApp("com.none"));

      assertFalse(b.isPhone());
      b.sharePut("{\"a\":1}");
      // The shared string comes back as column 0 of the provider's data row.
      Cursor c = a.getContentResolver().query(Uri.parse("content://com.telvadex.flix.share/data"), null, null, null, null);
      assertTrue(c.moveToFirst());
      assertEquals("{\"a\":1}", c.getString(0));
      c.close();
      assertEquals("", b.shareGet("com.none"));

      InputMethodManager imm = a.getSystemService(InputMethodManager.class);
      b.showKeyboard();
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(shadowOf(imm).isSoftInputVisible());
      b.hideKeyboard();
      // One idle runs both queued keyboard calls and the exit before the checks.
      b.backExit();
      shadowOf(Looper.getMainLooper()).idle();
      assertFalse(shadowOf(imm).isSoftInputVisible());
      assertTrue(a.isFinishing());
   }
}
