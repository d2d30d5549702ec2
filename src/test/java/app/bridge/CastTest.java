/*
 * Tests both ends of casting over network service discovery. tvAnswersPhone starts the cast
 * service from a boot broadcast, sends a request to the port it registered under the device model,
 * answers the page's castIn script by hand and expects status 200 with that body at the named
 * callback. phoneFindsTvs expects discovery to hold a multicast lock, resolve found services one
 * at a time, report resolved ones to castFound and stop after a timeout.
 */
package app.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.nsd.*;
import android.os.*;

import app.Page;

import com.telvadex.flix.*;

import java.net.*;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNsdManager;

@RunWith(RobolectricTestRunner.class)
public class CastTest {
   static NsdServiceInfo info(String name) {
      NsdServiceInfo i = new NsdServiceInfo();
      i.setServiceName(name);
      i.setServiceType("_telvadex._tcp.");
      return i;
   }

   /**
    * Waits with no time limit until a resolve for i has been started, then gives its first
    * listener.
    */
   static NsdManager.ResolveListener resolver(ShadowNsdManager nsd, NsdServiceInfo i) throws Exception {
      while (nsd.getResolveListeners(i) == null) Thread.sleep(10);
      return nsd.getResolveListeners(i).get(0);
   }

   @Test
   public void tvAnswersPhone() throws Exception {
      Page page = new Page(null);
      Application app = RuntimeEnvironment.getApplication();
      shadowOf(app).clearStartedServices();
      app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
      shadowOf(Looper.getMainLooper()).idle();
      Intent started = shadowOf(app).getNextStartedService();
      // Robolectric only records startService, so the started intent is run as a service here by
      // hand.
      ServiceController<Cast$Svc> svc = Robolectric.buildService(Cast$Svc.class, started).create();
      assertEquals("Ready for your phone", shadowOf(svc.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
      assertTrue(page.bridge.castReady());
      page.bridge.castFix(); // restarts the service
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
      assertEquals(started.getComponent(), shadowOf(app).getNextStartedService().getComponent());

      ShadowNsdManager nsd = Shadow.extract(app.getSystemService(NsdManager.class));
      // The registration under the device model gives the port a phone would connect to, here on
      // loopback.
      String host = "127.0.0.1:" + nsd.getRegisteredServiceInfo(nsd.getRegistrationListener(info(Build.MODEL))).getPort();
      page.controller.pause(); // in the background: the app comes to the front first
      page.bridge.castReq(host, "/play", "POST", "{\"id\":1}", "cb");
      Intent front = null;
      // Polls up to about 4.5 s (500 tries, 9 ms apart) for the activity start that brings the app
      // forward.
      for (int i = 0; front == null && i < 500; i++, Thread.sleep(9)) front = shadowOf(app).getNextStartedActivity();
      assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
      page.controller.resume();
      // Method, path and body reach castIn as JSON strings, so the slash and the body's quotes
      // come escaped.
      assertEquals("window.castIn&&castIn(\"POST\",\"\\/play\",\"{\\\"id\\\":1}\")", page.await("castIn("));
      shadowOf(page.activity.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"ok\"");
      assertEquals("window.cb&&cb(200,\"ok\")", page.await("cb("));
      // Nothing answers on port 1, so the failed request reports status 0 and an empty body.
      page.bridge.castReq("127.0.0.1:1", "/", "GET", "", "cb2");
      assertEquals("window.cb2&&cb2(0,\"\")", page.await("cb2("));

      svc.destroy();
      assertFalse(page.bridge.castReady());
      // castIp must name a non-loopback address bound to a local interface.
      InetAddress ip = InetAddress.getByName(page.bridge.castIp());
      assertTrue(!ip.isLoopbackAddress() && NetworkInterface.getByInetAddress(ip) != null);
   }

   @Test
   public void phoneFindsTvs() throws Exception {
      Page page = new Page(null);
      page.bridge.castFind();
      ShadowNsdManager nsd = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(NsdManager.class));
      NsdManager.DiscoveryListener found = nsd.getDiscoveryListeners("_telvadex._tcp.").get(0);
      assertTrue(CastController.multicastLock.isHeld());
      NsdServiceInfo den = info("Den"), hall = info("Hall");
      found.onServiceFound(den);
      found.onServiceFound(hall);
      // Den's resolve starts first; the 100 ms wait shows Hall's has not begun beside it.
      resolver(nsd, den);
      Thread.sleep(100);
      assertNull(nsd.getResolveListeners(hall)); // one at a time
      // Only Den's failure lets Hall resolve; Den, having failed, never reaches castFound.
      resolver(nsd, den).onResolveFailed(den, 0);
      hall.setHost(InetAddress.getByName("10.1.2.3"));
      hall.setPort(8123);
      resolver(nsd, hall).onServiceResolved(hall);
      assertEquals("window.castFound&&castFound(\"Hall\",\"10.1.2.3:8123\")", page.await("castFound("));

      // After 15 s of looper time discovery has stopped and released the lock.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
      assertNull(nsd.getDiscoveryListeners("_telvadex._tcp."));
      assertFalse(CastController.multicastLock.isHeld());
   }
}
