package app.bridge;

import app.buffer.PrebufferCache;
import app.buffer.Session;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

// The prebuffer that runs or ran last (guarded by PrebufferState.class).
public final class PrebufferState {
   public static volatile PrebufferCache cache;
   public static String currentKey;
   public static Session session;
   public static Future future;
   public static final ExecutorService executor = Executors.newSingleThreadExecutor();
}
