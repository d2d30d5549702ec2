/*
 * Makes this device a cast target. markServiceRunning opens a server socket on a free port, starts
 * a mode-0 thread that accepts connections, and registers the port over NSD as "_telvadex._tcp.".
 * Each connection gets a mode-1 thread that reads one HTTP request and passes its method, path and
 * body to castIn. castIn runs the page's script on the UI thread through a mode-2 instance and
 * sends back its result as a plain-text 200. markServiceRunning must run before castIn, because
 * castIn uses the context it stores.
 */
package app.bridge;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.webkit.ValueCallback;

import com.telvadex.flix.Cast$Svc;
import com.telvadex.flix.MainActivity;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.json.JSONTokener;

// The TV side of casting: a small HTTP server, announced over NSD, whose requests the page answers (castIn).
// Modes: 0 accepts connections, 1 answers one, 2 runs castIn on the UI thread, 3 is the NSD registration.
public final class CastController implements Runnable, ValueCallback<String>, NsdManager.RegistrationListener {
   /**
    * Volatile so that the polling loop in castIn, running on a server thread, sees a change made
    * on another thread.
    */
   public static volatile boolean foreground;
   public static WifiManager.MulticastLock multicastLock;
   public static DiscoveryListener discoveryListener;
   static Context context;
   static ServerSocket server;
   /**
    * Kept so the next markServiceRunning can unregister this listener before registering a new
    * one.
    */
   static CastController registration;

   final int mode;
   final Object target;
   /**
    * answer starts empty, so castIn returns "" when the script's result doesn't arrive in time.
    */
   String js, answer = "";
   /**
    * Counted down by onReceiveValue; castIn waits on it for at most 10 seconds.
    */
   final CountDownLatch done = new CountDownLatch(1);

   CastController(int mode, Object target) {
      this.mode = mode;
      this.target = target;
   }

   public static void startCast(Context ctx) {
      if (ctx.getPackageName().endsWith(".mobile")) return; // only a TV is cast to
      Intent intent = new Intent(ctx, Cast$Svc.class);
      try {
         // Android O and later use startForegroundService. Any exception from starting the service
         // is swallowed, so this method never throws.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ctx.startForegroundService(intent);
         else ctx.startService(intent);
      } catch (Throwable e) { }
   }

   // Called by Cast$Svc once it runs: a fresh server socket and NSD registration.
   public static synchronized void markServiceRunning(Context ctx) {
      context = ctx;
      NsdManager nsd = (NsdManager) ctx.getSystemService(Context.NSD_SERVICE);
      try {
         // Drops the previous registration so that only the new port is announced; if this fails,
         // the failure is ignored.
         if (registration != null) nsd.unregisterService(registration);
      } catch (Throwable e) { }
      try {
         // Closing the old socket makes the old accept thread's accept() throw, which ends that
         // mode-0 loop.
         if (server != null) server.close();
         // Port 0 lets the system pick a free port, and that port is what gets published through
         // setPort below.
         server = new ServerSocket(0);
         new Thread(new CastController(0, server)).start();
         NsdServiceInfo info = new NsdServiceInfo();
         info.setServiceName(Build.MODEL);
         info.setServiceType("_telvadex._tcp.");
         info.setPort(server.getLocalPort());
         nsd.registerService(info, NsdManager.PROTOCOL_DNS_SD, registration = new CastController(3, null));
      } catch (Throwable e) { }
   }

   // Up while the server listens and the service shows its notification (gone when it stops).
   public static boolean isReady(Context ctx) {
      if (server == null || server.isClosed()) return false;
      for (StatusBarNotification n : ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications())
         if (n.getId() == 7) return true;
      return false;
   }

   public static ArrayList ipAddresses() {
      ArrayList<String> list = new ArrayList<>();
      try {
         // Gathers the non-loopback IPv4 addresses of every interface. On an error it returns
         // whatever was found up to that point, which may be an empty list.
         for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
            for (InetAddress a : Collections.list(ni.getInetAddresses()))
               if (a instanceof Inet4Address && !a.isLoopbackAddress()) list.add(a.getHostAddress());
      } catch (Throwable e) { }
      return list;
   }

   @Override
   public final void run() {
      switch (mode) {
         case 0:
            try {
               while (true) new Thread(new CastController(1, ((ServerSocket) target).accept())).start();
            } catch (Exception e) { } // closed
            break;
         case 1:
            try (Socket s = (Socket) target) {
               DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
               // A request line "POST /play HTTP/1.1" splits into the method "POST" and the path
               // "/play". If the connection closes before sending a line, readLine returns null
               // and the exception ends the handler, which still closes the socket.
               String[] line = in.readLine().split(" ");
               int length = 0;
               // Headers are read up to the blank line, and only Content-Length is used, after
               // cutting its 15-character prefix: "Content-Length: 42" gives 42. Without that
               // header the body is empty.
               for (String h; (h = in.readLine()) != null && !h.isEmpty(); )
                  if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
               byte[] body = new byte[length];
               in.readFully(body);
               byte[] out = castIn(line[0], line[1], new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
               OutputStream o = s.getOutputStream();
               // Content-Length counts the encoded bytes, not characters. Connection: close
               // matches the handler serving one request per socket.
               o.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + out.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
               o.write(out);
            } catch (Exception e) { }
            break;
         case 2:
            ((MainActivity) target).webView.evaluateJavascript(js, this);
            break;
      }
   }

   // Hands a phone's request to the page, the app brought to the front first; its return value is the answer.
   static String castIn(String method, String path, String body) throws InterruptedException {
      // If the app isn't in front, it is brought forward and foreground is polled up to 100 × 50
      // ms = 5 s. After that the code goes on either way.
      if (!foreground) {
         context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
         for (int i = 0; i < 100 && !foreground; i++) Thread.sleep(50);
      }
      MainActivity activity = MainActivity.activityRef == null ? null : (MainActivity) MainActivity.activityRef.get();
      if (activity == null) return "";
      CastController eval = new CastController(2, activity);
      // JSONObject.quote turns each value into a script string literal, so quotes or newlines in
      // the body can't break the script. The window.castIn&& guard skips the call when the page
      // doesn't define castIn.
      eval.js = "window.castIn&&castIn(" + JSONObject.quote(method) + "," + JSONObject.quote(path) + "," + JSONObject.quote(body) + ")";
      activity.runOnUiThread(eval);
      // The result of the timed wait isn't checked; after 10 s whatever answer holds is returned,
      // "" if nothing arrived.
      eval.done.await(10, TimeUnit.SECONDS);
      return eval.answer;
   }

   @Override
   public final void onReceiveValue(String value) { // castIn's return value, as JSON
      try {
         Object v = value == null ? null : new JSONTokener(value).nextValue();
         // The value arrives JSON-encoded: "\"ok\"" becomes ok, "null" becomes "", and other
         // results such as false or an object are kept as their JSON text.
         answer = v == null || v == JSONObject.NULL ? "" : v instanceof String ? (String) v : value;
      } catch (Exception e) {
         // Text that doesn't parse is passed through unchanged.
         answer = value;
      }
      done.countDown();
   }

   /**
    * All four registration results are ignored.
    */
   @Override
   public final void onServiceRegistered(NsdServiceInfo info) { }

   @Override
   public final void onRegistrationFailed(NsdServiceInfo info, int code) { }

   @Override
   public final void onServiceUnregistered(NsdServiceInfo info) { }

   @Override
   public final void onUnregistrationFailed(NsdServiceInfo info, int code) { }
}
