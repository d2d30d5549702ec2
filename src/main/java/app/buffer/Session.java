package app.buffer;

// One prebuffer run; a newer prebuffer sets cancelled to stop it.
public final class Session {
   public volatile boolean cancelled;
}
