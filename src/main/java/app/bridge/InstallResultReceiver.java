/*
 * Handles the package installer's status broadcast for an update session committed by Installer. A
 * pending user action launches the system confirm screen and keeps the receiver registered, while
 * any final status clears the installing flag, unregisters the receiver and tells the WebView on
 * failure.
 */
package app.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import app.update.UpdateInstaller;

import com.telvadex.flix.MainActivity;

public final class InstallResultReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context ctx, final Intent intent) {
            // A missing status reads as -99, which is neither pending nor success, so it is
            // reported as a failure.
            final int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -99);
            if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                final Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                if (confirm != null) {
                    // NEW_TASK is needed because ctx is not an Activity context here.
                    confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(confirm);
                }
                return;
            }
            UpdateInstaller.installing = false;
            try {
                ctx.unregisterReceiver(this);
            }
            catch (Exception ex) {}
            if (status != PackageInstaller.STATUS_SUCCESS) {
                MainActivity.runOnWebView("window.updFail&&updFail()");
            }
        }
    }
