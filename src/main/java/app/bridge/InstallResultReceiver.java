package app.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.update.UpdateInstaller;

import com.telvadex.flix.MainActivity;

public final class InstallResultReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context ctx, final Intent intent) {
            final int status = intent.getIntExtra("android.content.pm.extra.STATUS", -99);
            if (status == -1) {
                final Intent confirm = (Intent)intent.getParcelableExtra("android.intent.extra.INTENT");
                if (confirm != null) {
                    confirm.addFlags(268435456);
                    ctx.startActivity(confirm);
                }
                return;
            }
            UpdateInstaller.installing = false;
            try {
                ctx.unregisterReceiver((BroadcastReceiver)this);
            }
            catch (Exception ex) {}
            if (status != 0) {
                MainActivity.runOnWebView("window.updFail&&updFail()");
            }
        }
    }
