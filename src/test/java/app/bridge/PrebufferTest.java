/*
 * Tests the bridge's prebuffer call, which loads a media URL into a shared cache under a key. Its
 * state sits in static PrebufferState fields, so reset releases the cache and clears them after
 * each test.
 */
package app.bridge;

import static org.junit.Assert.*;

import app.Page;
import app.buffer.Session;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Server;

@RunWith(RobolectricTestRunner.class)
public class PrebufferTest {
   @Rule public TemporaryFolder tmp = new TemporaryFolder();

   @After
   public void reset() {
      PrebufferState.cache.cache.release();
      PrebufferState.cache = null;
      PrebufferState.currentKey = null;
   }

   /**
    * Writes size zero bytes as a.bin and serves the temp folder, returning that file's URL.
    */
   String media(int size) throws Exception {
      PreviewTest.put(tmp.getRoot(), "a.bin", new byte[size]);
      return new Server(tmp.getRoot()).url("/a.bin");
   }

   @Test
   public void prebufferLoadsStartIntoCache() throws Exception {
      new Page(null).bridge.prebuffer("k1", media(300000));
      PrebufferState.future.get();
      // The whole 300000-byte file ends up cached under k1 once the future completes.
      assertEquals(300000, PrebufferState.cache.cache.getCachedBytes("k1", 0, 300000));
   }

   @Test
   public void newKeyCancelsRunningOneSameKeyRunsOnce() throws Exception {
      JsBridge bridge = new Page(null).bridge;
      String url2 = media(1000);
      // k1 sends 1000 bytes of 1 MB, the rest after go
      ServerSocket ss = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
      CountDownLatch sent = new CountDownLatch(1), go = new CountDownLatch(1);
      new Thread(() -> {
         try (Socket so = ss.accept(); OutputStream o = so.getOutputStream()) {
            so.getInputStream().read(new byte[8192]);
            o.write("HTTP/1.1 200 OK\r\nContent-Length: 1048576\r\n\r\n".getBytes());
            o.write(new byte[1000]);
            sent.countDown();
            go.await();
            o.write(new byte[1047576]);
         } catch (Exception e) { }
      }).start();
      bridge.prebuffer("k1", "http://127.0.0.1:" + ss.getLocalPort() + "/k1");
      // Once k1's first bytes are out, its download is known to be mid-body when k2 is asked for.
      sent.await();
      Session k1 = PrebufferState.session;
      bridge.prebuffer("k2", url2);
      assertTrue(k1.cancelled);
      Future f = PrebufferState.future;
      // Repeating the running key keeps the same future rather than starting a second load.
      bridge.prebuffer("k2", url2);
      assertSame(f, PrebufferState.future);
      go.countDown();
      f.get();
      assertEquals(1000, PrebufferState.cache.cache.getCachedBytes("k2", 0, 1000));
      // k1 was cancelled before the stalled rest arrived, so less than 1 MB of it is cached.
      assertTrue(PrebufferState.cache.cache.getCachedBytes("k1", 0, 1 << 20) < 1 << 20);
   }
}
