/*
 * Runs one of three update steps, chosen by mode. Mode 1 fetches a JSON manifest off the UI thread
 * and, if its url field is https, posts a mode 2 instance to the UI thread. Mode 2 passes that apk
 * url to UpdateInstaller.onUpdateFound, and mode 0 streams the apk into a PackageInstaller session
 * and commits it. A network or install failure in modes 0 and 1 calls updFail() in the WebView.
 * The commit's outcome arrives at InstallResultReceiver, registered just before commit; it clears
 * UpdateInstaller.installing, the same flag mode 0 clears on its own errors.
 */
package app.bridge;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Build;

import androidx.core.content.ContextCompat;

import app.update.UpdateInstaller;

import com.telvadex.flix.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class Installer implements Runnable {
    public final String url;
    public final Activity activity;
    public final int mode;

    /**
     * The two-argument form always uses mode 2, the UI-thread handoff that mode 1 posts.
     */
    public Installer(final Activity activity, final String url) {
        this.activity = activity;
        this.url = url;
        this.mode = 2;
    }

    public Installer(final String url, final Activity activity, final int mode) {
        this.mode = mode;
        this.url = url;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            // Fetch the update manifest and forward its https apk url to the UI thread
            case 1:
                try {
                    // The timestamp query parameter makes each request URL unique, so no cached
                    // manifest is served.
                    HttpURLConnection con = (HttpURLConnection) new URL(url + "?t=" + System.currentTimeMillis()).openConnection();
                    con.setConnectTimeout(10000);
                    con.setReadTimeout(15000);
                    con.setUseCaches(false);
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    try (InputStream in = con.getInputStream()) {
                        byte[] chunk = new byte[4096];
                        int r;
                        while ((r = in.read(chunk)) > 0) buf.write(chunk, 0, r);
                    }
                    // optString yields an empty string when url is absent, which fails the https
                    // check below and reports updFail.
                    final String apk = new JSONObject(buf.toString("UTF-8")).optString("url");
                    if (apk.startsWith("https://"))
                        activity.runOnUiThread(
                            new Installer(activity, apk)
                        );
                    else
                        MainActivity.runOnWebView("window.updFail&&updFail()");
                } catch (Exception e) {
                    MainActivity.runOnWebView("window.updFail&&updFail()");
                }
                break;
            // On the UI thread: hand the apk url over to the updater
            default:
                UpdateInstaller.onUpdateFound(this.activity, this.url);
                break;
            // download the apk and commit a package-installer session, pushing
            // window.updProg%/updFail() back into the WebView; the system confirm
            // UI comes back through InstallResultReceiver
            case 0:
                PackageInstaller.Session session = null;
                try {
                    HttpURLConnection con = (HttpURLConnection) new URL(this.url).openConnection();
                    con.setConnectTimeout(15000);
                    con.setReadTimeout(30000);
                    con.setInstanceFollowRedirects(true);
                    // Content length is -1 when the server does not send it; the session write
                    // then gets -1 as an unknown size, and percentages stay at -1.
                    final long total = con.getContentLengthLong();
                    final PackageInstaller pi = this.activity.getPackageManager().getPackageInstaller();
                    final PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                    session = pi.openSession(pi.createSession(params));
                    try (InputStream in = con.getInputStream();
                         OutputStream out = session.openWrite("app.apk", 0L, (total > 0L) ? total : -1L)) {
                        final byte[] chunk = new byte[65536];
                        long copied = 0L;
                        int lastPct = -1;
                        int r;
                        while ((r = in.read(chunk)) > 0) {
                            out.write(chunk, 0, r);
                            copied += r;
                            final int pct = (total > 0L) ? ((int) (copied * 100L / total)) : -1;
                            // report progress in 20% steps
                            if (pct / 20 != lastPct / 20) {
                                MainActivity.runOnWebView("window.updProg&&updProg(" + pct + ")");
                                lastPct = pct;
                            }
                        }
                        // Flushes the written bytes to disk before the stream closes and the
                        // session is committed.
                        session.fsync(out);
                    }
                    Context appCtx = this.activity.getApplicationContext();
                    InstallResultReceiver receiver = new InstallResultReceiver();
                    IntentFilter filter = new IntentFilter("com.telvadex.UPDATED" + this.activity.getPackageName());
                    // The receiver sits on the application context and is not exported, so it
                    // outlives the activity and only this app's broadcasts reach it.
                    ContextCompat.registerReceiver(appCtx, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
                    // The intent is limited to this package; FLAG_MUTABLE on Android 12 and later
                    // lets the installer add its status extras to the broadcast.
                    PendingIntent statusIntent = PendingIntent.getBroadcast(this.activity, 7, new Intent("com.telvadex.UPDATED" + this.activity.getPackageName()).setPackage(this.activity.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_MUTABLE : 0));
                    session.commit(statusIntent.getIntentSender());
                    session.close();
                }
                catch (Exception e2) {
                    // Clearing the flag here matches what InstallResultReceiver does after a
                    // commit. Abandoning discards a half-written session, and errors from
                    // abandoning are ignored.
                    UpdateInstaller.installing = false;
                    try {
                        if (session != null) {
                            session.abandon();
                        }
                    }
                    catch (Exception ex) {}
                    MainActivity.runOnWebView("window.updFail&&updFail()");
                }
                break;
        }
    }
}
