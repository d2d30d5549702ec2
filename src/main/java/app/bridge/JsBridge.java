/*
 * Exposes methods to the page's JavaScript through @JavascriptInterface; these calls arrive on a
 * WebView background thread, not the UI thread. Work that touches views is posted with
 * runOnUiThread. Slow work (TrService queries, cast requests, update checks, installs) runs on a
 * new Thread or on PrebufferState's executor, and its answer comes back later through a named
 * JavaScript callback rather than a return value. Prebuffer and cast-discovery state live in
 * static fields of PrebufferState and CastController, so a new call replaces the previous job or
 * listener instead of adding another.
 */
package app.bridge;

import app.buffer.Session;
import util.JsEvalTask;
import app.tasks.Runner;
import app.tasks.Timeout;
import app.update.UpdateInstaller;
import app.workers.CastRequest;
import app.workers.UpdateCheck;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.telvadex.flix.MainActivity;
import com.telvadex.flix.PlayerActivity;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.concurrent.Future;

import org.json.JSONObject;

public final class JsBridge {
   public final MainActivity activity;

    public JsBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final boolean isPhone() {
        // The phone build is recognised only by a package name ending in ".mobile".
        String pkg = this.activity.getPackageName();
        return pkg.endsWith(".mobile");
    }

    @JavascriptInterface
    public final void showKeyboard() {
        this.activity.runOnUiThread(
                    new UiAction(this, 1));
    }

    @JavascriptInterface
    public final void hideKeyboard() {
        this.activity.runOnUiThread(
                    new UiAction(this, 3));
    }

    @JavascriptInterface
    public final void trFeed(String data, String callback) {
        // Each call starts its own thread; the page receives the result through callback, not
        // through a return value.
        new Thread(new BridgeTask(data, callback, 0)).start();
    }

    @JavascriptInterface
    public final void trCands(String data, String callback) {
        new Thread(new BridgeTask(data, callback, 1)).start();
    }

    @JavascriptInterface
    public final void trFind(String data, String callback) {
        new Thread(new BridgeTask(data, callback, 2)).start();
    }

    @JavascriptInterface
    public final boolean openApp(String pkg) {
        PackageManager pm = this.activity.getPackageManager();
        // The TV launch intent is tried first, so TV apps open at their TV entry point; the normal
        // launcher intent is the fallback.
        Intent intent = pm.getLeanbackLaunchIntentForPackage(pkg);
        if (intent == null) {
            intent = pm.getLaunchIntentForPackage(pkg);
        }

        if (intent == null) {
            // A package with neither intent is reported to the page as false, and nothing is
            // started.
            return false;
        } else {
            // NEW_TASK makes the other app start in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.activity.startActivity(intent);
            this.activity.runOnUiThread(new ResetAction(this.activity, 2));
            return true;
        }
    }

    @JavascriptInterface
    public final void backExit() {
        this.activity.runOnUiThread(new UiAction(this, 4));
    }

    @JavascriptInterface
    public final boolean memLow() {
        ActivityManager mgr =
                (ActivityManager)this.activity.getSystemService(Context.ACTIVITY_SERVICE);
        // If no ActivityManager is available, memInfo keeps its defaults (lowMemory false,
        // threshold 0), so only the heap test below can report low memory.
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        if (mgr != null) {
            mgr.getMemoryInfo(memInfo);
        }

        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        // Example: threshold 100 MB and availMem 150 MB gives 150 < 200, so true. Independently,
        // with maxMemory 256 MB, a used heap above 204.8 MB also gives true.
        return memInfo.lowMemory || memInfo.threshold > 0L && memInfo.availMem < memInfo.threshold * 2L || used > runtime.maxMemory() * 0.8D;
    }

    @JavascriptInterface
    public final void playerEpg(String now, String next) {
        Reference ref = PlayerActivity.currentActivityRef;
        // The player is held through a Reference, so get() may return null once it is cleared;
        // then the call has no effect.
        PlayerActivity player = ref == null ? null : (PlayerActivity)ref.get();
        if (player != null && !player.isFinishing()) {
            player.runOnUiThread(new Runner(2, player, next, now));
        }

    }

    @JavascriptInterface
    public final void playerTicker(String text) {
        Reference ref = PlayerActivity.currentActivityRef;
        PlayerActivity player = ref == null ? null : (PlayerActivity)ref.get();
        if (player != null) {
            if (!player.isFinishing()) {
                JSONObject info = player.itemInfo;
                // Ticker text is shown only when the current item's info has iptv set to true;
                // optBoolean treats a missing key as false.
                if (info != null && info.optBoolean("iptv")) {
                    player.runOnUiThread(new JsEvalTask(player, text, 7));
                }

            }
        }
    }

    @JavascriptInterface
    public final void previewPlay(String id) {
       this.activity.runOnUiThread(new PlayAction(this, id, 2));
    }

    @JavascriptInterface
    public final void previewPlace(float left, float top, float width, float height, boolean visible) {
        this.activity.runOnUiThread(new PlaceAction(this, left, top, width, height, visible));
    }

    @JavascriptInterface
    public final void previewStop() {
        activity.runOnUiThread(new UiAction(this, 0));
    }

    @JavascriptInterface
    public final String previewId() {
        return this.activity.previewController.id;
    }

    @JavascriptInterface
    public final String shareGet(String pkg) {
        try {
            // Reads the first column of the first row from the content provider whose authority is
            // pkg followed by ".share".
            Uri uri = Uri.parse("content://" + pkg + ".share/data");
            Cursor cursor = this.activity.getContentResolver().query(uri, null, null, null, null);
            String value;
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        value = cursor.getString(0);
                    } else {
                        value = "";
                    }
                } catch (Throwable e) {
                    // On a read error the cursor is closed before rethrowing, and any close error
                    // is attached as suppressed; the outer catch then returns "".
                    try {
                        cursor.close();
                    } catch (Throwable closeError) {
                        e.addSuppressed(closeError);
                    }
                    throw e;
                }
            } else {
                value = "";
            }
            // On the normal path the cursor is closed after its value has been copied out.
            if (cursor != null) {
                cursor.close();
            }
            return value;
        } catch (Exception e) {
            // Any exception, including from query itself, yields an empty string for the page.
            return "";
        }
    }

    @JavascriptInterface
    public final void sharePut(String data) {
        SharedPreferences prefs = this.activity.getSharedPreferences("share", Context.MODE_PRIVATE);
        // apply writes the preference asynchronously, so the call returns before the data reaches
        // disk.
        prefs.edit().putString("json", data).apply();
    }

    @JavascriptInterface
    public final void prebuffer(String key, String source) {
        // The whole method holds the class lock, so checking currentKey and replacing the session
        // and future happen as one step against concurrent calls.
        synchronized(PrebufferState.class) {
            // A null key, or the key already being prebuffered, leaves the running job untouched.
            if (key == null || key.equals(PrebufferState.currentKey)) {
                return;
            }

            // drop the running prebuffer before starting a new one
            synchronized(PrebufferState.class) {
                Session session = PrebufferState.session;
                if (session != null) {
                    // The session's cancelled flag is set in addition to cancel(true), which
                    // interrupts the executor thread if the job is running.
                    session.cancelled= true;
                }

                Future future = PrebufferState.future;
                if (future != null) {
                    future.cancel(true);
                }

                // Both are cleared so a later call finds no stale job to cancel.
                PrebufferState.session = null;
                PrebufferState.future = null;
            }

            PrebufferState.currentKey = key;
            // The application context is passed so the background job does not hold on to the
            // activity.
            Context appCtx = this.activity.getApplicationContext();
            PrebufferState.future =
                    PrebufferState.executor.submit(new Runner(1, source, key, appCtx));
        }
    }

    @JavascriptInterface
    public final void installApp(String url) {
        // Only URLs starting with one fixed store prefix start an install thread; any other URL is
        // ignored without notice.
        if (url != null && url.startsWith("https://www.appstore.example/")) {
            new Thread(new Installer(url, activity, 1)).start();
        }
    }

    @JavascriptInterface
    public final String castIp() {
        ArrayList addresses = CastController.ipAddresses();
        // The page gets the first address, or an empty string if there is none.
        return addresses.isEmpty()  ? "" : (String)addresses.get(0);
    }

    @JavascriptInterface
    public final boolean castReady() {
        return CastController.isReady(this.activity);
    }

    @JavascriptInterface
    public final void castFind() {
        Context applicationContext =  this.activity.getApplicationContext();
        new Thread(new CastScanTask(0)).start();

        try {
            if (CastController.multicastLock == null) {
                // The lock is created once and kept in a static field. Because it is not
                // reference-counted, repeated castFind calls may each acquire it, yet a single
                // release frees it.
                CastController.multicastLock = ((WifiManager)applicationContext.getSystemService(Context.WIFI_SERVICE)).createMulticastLock("castscan");
                CastController.multicastLock.setReferenceCounted(false);
            }

            CastController.multicastLock.acquire();
        } catch (Throwable thr) {
        }

        NsdManager nsdManager = (NsdManager) applicationContext.getSystemService(Context.NSD_SERVICE);

        try {
            // Any earlier discovery listener is stopped first; errors, such as a listener that
            // never registered, are ignored.
            DiscoveryListener listener = CastController.discoveryListener;
            if (listener != null) {
                nsdManager.stopServiceDiscovery(listener);
            }
        } catch (Throwable thr) {
        }

        DiscoveryListener newListener = new DiscoveryListener(nsdManager);
        // The new listener is stored so the next castFind can stop it.
        CastController.discoveryListener = newListener;

        try {
            // Starts DNS-SD discovery for the app's service type through the new listener.
            nsdManager.discoverServices("_telvadex._tcp.", NsdManager.PROTOCOL_DNS_SD, newListener);
        } catch (Throwable thr) {
        }

        // stop the discovery after 15 seconds
        new Handler(Looper.getMainLooper()).postDelayed(new Timeout(nsdManager, 3), 15000L);
    }

    @JavascriptInterface
    public final void castReq(String host, String path, String method, String body, String callback) {
        // Each request runs on its own thread, and its outcome is reported through callback.
        new Thread(new CastRequest(method, path, callback, body, host, 1)).start();
    }

    @JavascriptInterface
    public final void playNative(String json) {
        this.activity.runOnUiThread(new PlayAction(this, json, 0));
    }

    @JavascriptInterface
    public final void playNativeOpen(String url) {
        this.activity.runOnUiThread(new PlayAction(this, url, 1));
    }

    @JavascriptInterface
    public final void playNativeCancel() {
        this.activity.runOnUiThread(new CastScanTask(1));
    }

    @JavascriptInterface
    public final void checkUpdate(boolean manual) {
        new Thread(new UpdateCheck(this.activity, manual, 1)).start();
    }

    @JavascriptInterface
    public final void castFix() {
        this.activity.runOnUiThread(new UiAction(this, 2));
    }

    @JavascriptInterface
    public final void installUpdate(String url) {
        // Only https URLs reach the installer; anything else is ignored.
        if (url != null && url.startsWith("https://")) {
            UpdateInstaller.install(this.activity, url);
        }
    }
}
