package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Stand-in HTTP server for the hosts the app names (the video site, the app store, the media
// server), JDK only, on loopback. A GET whose path and query (or, failing that, path alone) name a
// file under the root folder gets that file; every other request is recorded as "METHOD path?query body" and answered 404
// (GET) or 204. route() sends the app's https:// URLs here: https://host/p?q becomes
// http://127.0.0.1:port/host/p?q, so one folder holds a folder per host.
public final class Server {
   public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
   public final File root;
   public final HttpServer http;

   public Server(File root) throws IOException {
      this.root = root;
      http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      http.createContext("/", this::handle);
      http.start();
   }

   public int port() {
      return http.getAddress().getPort();
   }

   public String url(String path) {
      return "http://127.0.0.1:" + port() + path;
   }

   public void stop() {
      http.stop(0);
   }

   private void handle(HttpExchange ex) throws IOException {
      String path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
      String name = path + (query == null ? "" : "?" + query);
      File file = new File(root, name);
      if (!file.isFile()) file = new File(root, path);
      byte[] out = new byte[0];
      int code = 204;
      if (ex.getRequestMethod().equals("GET") && file.isFile()) {
         out = Files.readAllBytes(file.toPath());
         code = 200;
         String type = URLConnection.guessContentTypeFromName(path);
         ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
      } else {
         requests.add(ex.getRequestMethod() + " " + name + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
         if (ex.getRequestMethod().equals("GET")) code = 404;
      }
      ex.sendResponseHeaders(code, code == 204 ? -1 : out.length);
      try (OutputStream o = ex.getResponseBody()) {
         o.write(out);
      }
   }

   // Points every https:// URL of this JVM at the server (the factory can be set only once, so the
   // port lives in a system property that a later server takes over).
   public void route() {
      if (System.getProperty("standin.port") == null) URL.setURLStreamHandlerFactory(p -> !p.equals("https") ? null : new URLStreamHandler() {
         @Override
         protected URLConnection openConnection(URL u) throws IOException {
            return new URL("http://127.0.0.1:" + System.getProperty("standin.port") + "/" + u.getHost() + u.getFile()).openConnection();
         }
      });
      System.setProperty("standin.port", String.valueOf(port()));
   }
}
