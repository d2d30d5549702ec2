/*
 * Runs the app's update flow under Robolectric against a test server whose route() serves the
 * store host from the temporary folder, so a manifest or APK written by put() is reachable at
 * STORE plus its relative path. Each test calls a bridge method on a fresh Page and waits for the
 * JavaScript the app sends back (updFound, updNone, updFail, updProg). start() must create the
 * store's apps folder before manifests are written there, and stop() shuts the server after each
 * test.
 */
package app.update;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;

import app.Page;
import app.bridge.InstallResultReceiver;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import standin.Server;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
   static final String STORE = "https://www.appstore.example/";
   @Rule public TemporaryFolder tmp = new TemporaryFolder();
   Server s;
   Page page;

   @Before
   public void start() throws Exception {
      s = new Server(tmp.getRoot());
      s.route();
      tmp.newFolder("www.appstore.example", "apps");
      page = new Page(null);
   }

   @After
   public void stop() {
      s.stop();
   }

   File put(String name, String text) throws Exception {
      // Writes under the folder named after the store host, so put("apps/a.json", ...) is served
      // at STORE + "apps/a.json"; the file is returned so a test can rewrite or delete it.
      return Files.write(new File(tmp.getRoot(), "www.appstore.example/" + name).toPath(), text.getBytes()).toFile();
   }

   static String found(String apk) {
      // Builds the exact call expected for an offered APK: the full store URL quoted as a JSON
      // string, guarded so a page without updFound doesn't fail.
      return "window.updFound&&updFound(" + JSONObject.quote(STORE + apk) + ")";
   }

   @Test
   public void installAppOffersTheStoresApk() throws Exception {
      // org.json accepts the single-quoted keys and values these manifests use.
      put("apps/a.json", "{'url':'" + STORE + "a.apk'}");
      put("apps/b.json", "{'url':'http://h/b.apk'}");
      // A manifest from a host other than the store comes first; the first updFound awaited must
      // still name a.apk from the store's own manifest.
      page.bridge.installApp("https://elsewhere.example/apps/a.json");
      page.bridge.installApp(STORE + "apps/a.json");
      assertEquals(found("a.apk"), page.await("updFound"));
      page.bridge.installApp(STORE + "apps/b.json");
      // b.json points its APK off the store host, so installing it ends in updFail instead of an
      // offer.
      page.await("updFail");
      assertEquals("[]", s.requests.toString());
   }

   @Test
   public void checkUpdateComparesVersions() throws Exception {
      String pkg = page.activity.getPackageName();
      int installed = page.activity.getPackageManager().getPackageInfo(pkg, 0).versionCode;
      // The manifest is named after the package; a versionCode one above the installed one must be
      // offered.
      File json = put(pkg + ".json", "{'versionCode':" + (installed + 1) + ",'url':'" + STORE + "n.apk'}");
      page.bridge.checkUpdate(true);
      assertEquals(found("n.apk"), page.await("updFound"));
      // An equal versionCode gives updNone(), and once the manifest is deleted the check gives
      // updFail().
      put(pkg + ".json", "{'versionCode':" + installed + "}");
      page.bridge.checkUpdate(true);
      page.await("updNone()");
      json.delete();
      page.bridge.checkUpdate(true);
      page.await("updFail()");
   }

   @Test
   public void installUpdateWritesCommitsAndHearsTheResult() throws Exception {
      // put creates the file, then 300000 zero bytes replace its empty text.
      Files.write(put("u.apk", "").toPath(), new byte[300000]);
      Application app = (Application) page.activity.getApplicationContext();
      // Holds the registration flags of the app's InstallResultReceiver, read when the status
      // broadcast arrives; if none arrives it stays 0 and the last assertion fails.
      int[] flags = {0};
      // the status action is known to other apps: only this app's own broadcasts may reach the receiver
      app.registerReceiver(new BroadcastReceiver() {
         @Override public void onReceive(Context c, Intent i) {
            for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
               if (w.broadcastReceiver instanceof InstallResultReceiver) flags[0] = w.flags;
         }
      }, new IntentFilter("com.telvadex.UPDATED" + app.getPackageName()), Context.RECEIVER_NOT_EXPORTED);
      page.bridge.installUpdate(STORE + "u.apk");
      // A second call while an install is running must not open another session: only one session
      // exists at the end.
      page.bridge.installUpdate(STORE + "u.apk");
      assertTrue(UpdateInstaller.installing);
      // Robolectric's installer answers a commit at once, without a status: a failure to the receiver
      page.await("updFail()");
      assertFalse(UpdateInstaller.installing);
      int last = 0;
      // Each updProg call's digits are its percent, and each must fall in a higher 20 % band than
      // the one before: 19 then 20 passes (band 0 to 1), 20 then 39 fails; the last must be 100.
      for (String js : page.calls()) {
         if (!js.contains("updProg")) continue;
         int pct = Integer.parseInt(js.replaceAll("\\D", ""));
         assertTrue(js, pct / 20 > last / 20);
         last = pct;
      }
      assertEquals(100, last);
      assertEquals(1, page.activity.getPackageManager().getPackageInstaller().getAllSessions().size());
      assertEquals(Context.RECEIVER_NOT_EXPORTED, flags[0]);
   }
}
