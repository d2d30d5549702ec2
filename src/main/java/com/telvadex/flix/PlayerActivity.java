/*
 * Plays one item, read from a JSON intent extra, with ExoPlayer, draws text overlays above the
 * video, and reports playback to a media server. onCreate parses the item, builds the views and
 * calls play. tuneChannel and handlePlaybackError rebuild the player through play, while stop and
 * finish release it and return the position and flags as the activity result. itemInfo is the
 * shared state: tuneChannel rewrites it, while the reports, the fallback and the panel read it.
 */
package com.telvadex.flix;

import app.bridge.BridgeTask;
import app.bridge.ClickListener;
import app.bridge.FocusListener;
import app.bridge.HideRunnable;
import app.bridge.PlayerEventListener;
import app.bridge.PrebufferState;
import app.bridge.ScrubListener;
import app.buffer.PrebufferCache;
import app.dialogs.Dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.TimeBar;

import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

// The native player: the item of playNative (request 77), played with media3, its overlays and the reports to the media server.
public class PlayerActivity extends Activity {
   /**
    * Raw weak reference to the most recently created instance, so it does not keep a closed
    * activity alive.
    */
   public static WeakReference currentActivityRef;
   // Playback reports and the end of converted streams, in order
   public static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

   /**
    * The item parsed from the json extra, or an empty object when that extra is missing or
    * malformed, so the opt lookups fall back to their defaults.
    */
   public JSONObject itemInfo;
   public JSONArray channels;
   public ExoPlayer player;
   public PlayerView playerView;
   /**
    * Main-thread handler that runs the delayed hide tasks for the overlays.
    */
   public final Handler handler = new Handler(Looper.getMainLooper());
   public FrameLayout root;
   public TextView hintText, clockText, channelOverlayText, channelPanel, volumeText, previewText, xrayText, tickerText;
   public ScrollView channelListScroll;
   /**
    * Zero-based index into channels; the panel shows it plus one.
    */
   public int channelIndex;
   /**
    * action is returned in the result and holds "guide" after the guide or TV key.
    */
   public String epgNow = "", epgNext = "", action = "";
   // playbackStarted: the start was reported; ended: played to its end
   public boolean playbackStarted, fallbackTried, ended, next;
   /**
    * Kept as fields so removeCallbacks can cancel a pending hide before a new one is posted.
    */
   public final HideRunnable hideVolumeRunnable = new HideRunnable(this, 0);
   public final HideRunnable hidePreviewRunnable = new HideRunnable(this, 1);
   public final HideRunnable hidePanelRunnable = new HideRunnable(this, 2);

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      PlayerActivity.currentActivityRef = new WeakReference<>(this);
      // Keep-screen-on stops the display from sleeping during playback.
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
      try {
         // A missing extra makes this throw, and the catch falls back to an empty item.
         this.itemInfo = new JSONObject(this.getIntent().getStringExtra("json"));
      } catch (Exception e) {
         this.itemInfo = new JSONObject();
      }
      boolean iptv = itemInfo.optBoolean("iptv");
      this.root = new FrameLayout(this);
      this.root.setBackgroundColor(Color.BLACK);
      this.playerView = new PlayerView(this);
      // In IPTV mode the transport controls are hidden; channel keys and the panel take their
      // place.
      this.playerView.setUseController(!iptv);
      this.root.addView(this.playerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      // The time bar is looked up inside PlayerView's layout and may be absent, so the listener is
      // added only when it is found.
      TimeBar bar = this.playerView.findViewById(androidx.media3.ui.R.id.exo_progress);
      if (bar != null) bar.addListener(new ScrubListener(this, (View) bar));

      this.hintText = this.overlay(Gravity.TOP | Gravity.LEFT, 14);
      this.clockText = this.overlay(Gravity.TOP | Gravity.RIGHT, 18);
      this.xrayText = this.overlay(Gravity.CENTER_VERTICAL | Gravity.LEFT, 16);
      // showChapterPreview moves this label with setX and setY, so its gravity only sets where it
      // first appears.
      this.previewText = this.overlay(Gravity.TOP | Gravity.LEFT, 16);
      this.channelPanel = this.overlay(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 20);
      this.tickerText = this.overlay(Gravity.BOTTOM, 16);
      this.tickerText.setSingleLine(true);
      this.tickerText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
      // A limit of -1 makes the marquee repeat forever; it scrolls only while the view is
      // selected.
      this.tickerText.setMarqueeRepeatLimit(-1);
      this.tickerText.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
      this.volumeText = this.overlay(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 20);
      // Focusable so that showVolume can move focus onto it.
      this.volumeText.setFocusable(true);
      this.volumeText.setOnFocusChangeListener(new FocusListener(this, 0));
      this.channelOverlayText = this.overlay(Gravity.CENTER, 64);
      // Transparent and at alpha 0 yet VISIBLE, so it takes up layout space but draws nothing
      // while its alpha stays 0.
      this.channelOverlayText.setBackgroundColor(0);
      this.channelOverlayText.setAlpha(0f);
      this.channelOverlayText.setVisibility(View.VISIBLE);

      // IPTV channel list (D-pad up or down)
      this.channels = itemInfo.optJSONArray("channels");
      // optInt gives 0 when the value is absent, so the first channel is assumed.
      this.channelIndex = itemInfo.optInt("channelIndex");
      LinearLayout list = new LinearLayout(this);
      list.setOrientation(LinearLayout.VERTICAL);
      // Null channels give an empty list; each row hands its index i to its click listener.
      for (int i = 0; channels != null && i < channels.length(); i++) {
         TextView row = PlayerActivity.row(this, (i + 1) + "  " + channels.optJSONObject(i).optString("name"));
         row.setOnClickListener(new ClickListener(this, i, 0));
         list.addView(row);
      }
      this.channelListScroll = new ScrollView(this);
      this.channelListScroll.addView(list);
      this.channelListScroll.setBackgroundColor(0xCC000000);
      this.channelListScroll.setVisibility(View.GONE);
      // Hidden until D-pad up or down in IPTV mode; it fills the full height on the left edge.
      this.root.addView(this.channelListScroll, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT));

      this.setContentView(this.root);
      // optLong gives 0 when posMs is missing, so playback starts at the beginning.
      this.play(itemInfo.optString("url"), itemInfo.optLong("posMs"));
      if (iptv) this.showChannelPanel();
   }

   /**
    * Adds a hidden white label on a translucent black background to root at the given gravity, and
    * returns it. FrameLayout draws later children on top, so labels added later cover earlier
    * ones.
    */
   private TextView overlay(int gravity, float size) {
      TextView t = new TextView(this);
      t.setTextColor(Color.WHITE);
      t.setTextSize(size);
      t.setBackgroundColor(0x99000000);
      t.setPadding(24, 12, 24, 12);
      t.setVisibility(View.GONE);
      this.root.addView(t, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
      return t;
   }

   // A focusable list row (channel list, track dialog) that lights up when focused
   public static TextView row(Context ctx, String text) {
      TextView t = new TextView(ctx);
      StateListDrawable bg = new StateListDrawable();
      // Only the focused state has a drawable, so rows without focus have no background.
      bg.addState(new int[] {android.R.attr.state_focused}, new ColorDrawable(0xFF3A6EA5));
      t.setBackground(bg);
      t.setText(text);
      t.setTextSize(18);
      t.setPadding(32, 16, 32, 16);
      t.setFocusable(true);
      return t;
   }

   // Plays url from posMs; the prebuffered item is read through the prebuffer cache
   public final void play(String url, long posMs) {
      // Any previous player is released first, because each call builds a new player with its own
      // listener.
      if (this.player != null) this.player.release();
      DataSource.Factory source = new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true);
      MediaItem.Builder item = new MediaItem.Builder().setUri(url);
      String id = itemInfo.optString("itemId");
      PrebufferCache cache = PrebufferState.cache;
      // The cache is used only when the prebuffered key equals this item's id and this is not the
      // fallback stream; for example, itemId "a" with currentKey "a" reads the cached start and
      // then continues from the network.
      if (!this.fallbackTried && cache != null && id.equals(PrebufferState.currentKey)) {
         source = new CacheDataSource.Factory().setCache(cache.cache).setUpstreamDataSourceFactory(source);
         // The key must match the one the prebuffer run wrote under, which is the item id, so
         // cached bytes are found whatever the URL.
         item.setCustomCacheKey(id);
      }
      this.player = new ExoPlayer.Builder(this).setMediaSourceFactory(new DefaultMediaSourceFactory(source)).build();
      this.player.addListener(new PlayerEventListener(this));
      this.playerView.setPlayer(this.player);
      this.player.setMediaItem(item.build(), posMs);
      this.player.prepare();
      this.player.play();
   }

   // Reports the stop, ends a converted stream and frees the player
   private void stop() {
      // Stopped is sent only after a start was reported, so the server never receives a stop for a
      // session that never started.
      if (this.playbackStarted) PlayerActivity.reportPlaybackEvent(this, "/Stopped", null);
      // Queued on the same single thread, so it runs after the Stopped report above.
      if (this.fallbackTried) backgroundExecutor.execute(new BridgeTask(itemInfo.optString("server"), "/Videos/ActiveEncodings?PlaySessionId="
         + Uri.encode(itemInfo.optString("playSessionId")) + "&api_key=" + Uri.encode(itemInfo.optString("token")), 3));
      // Callers must then set player to null; finish and tuneChannel both do this.
      this.player.release();
   }

   @Override
   public final void finish() {
      // A null player means finish has already run, so the result is set and stop runs only once,
      // even when onDestroy calls finish again.
      if (this.player != null) {
         // Position is in ms; ended, next and action tell the caller what to do next.
         this.setResult(RESULT_OK, new Intent().putExtra("itemId", itemInfo.optString("itemId")).putExtra("posMs", this.player.getCurrentPosition())
            .putExtra("ended", this.ended).putExtra("next", this.next).putExtra("action", this.action));
         this.stop();
         this.player = null;
      }
      super.finish();
   }

   @Override
   public final void onDestroy() {
      // Covers teardown without an explicit finish; the null check in finish makes a repeat call
      // do nothing more than super.finish.
      this.finish();
      super.onDestroy();
   }

   @Override
   public final boolean dispatchKeyEvent(KeyEvent event) {
      // step stays +1 unless a down key sets it to -1 and falls through into its up case.
      int key = event.getKeyCode(), step = 1;
      boolean down = event.getAction() == KeyEvent.ACTION_DOWN, iptv = itemInfo.optBoolean("iptv");
      switch (key) {
         // MEDIA_NEXT and the guide keys only set a flag, then break to the finish below so the
         // caller can act on it.
         case KeyEvent.KEYCODE_MEDIA_NEXT:
            this.next = true;
            break;
         case KeyEvent.KEYCODE_GUIDE:
         case KeyEvent.KEYCODE_TV:
            this.action = "guide";
            break;
         case KeyEvent.KEYCODE_MENU:
            // Opens the dialog only on key down and only when a player exists; the key is consumed
            // in every case.
            if (down && this.player != null) new Dialog(this);
            return true;
         case KeyEvent.KEYCODE_VOLUME_DOWN:
            // Falls through with step -1 into the shared volume code.
            step = -1;
         case KeyEvent.KEYCODE_VOLUME_UP:
            if (down) this.showVolume(step);
            return true;
         case KeyEvent.KEYCODE_CHANNEL_DOWN:
            step = -1;
         case KeyEvent.KEYCODE_CHANNEL_UP:
            // Without IPTV channels, the key goes to the default handling.
            if (!iptv || channels == null || channels.length() == 0) return super.dispatchKeyEvent(event);
            // Adding the length before the modulo makes the index wrap both ways: with 5 channels,
            // index 0 and step -1 give (0 - 1 + 5) % 5 = 4, and index 4 with step 1 gives 0.
            if (down) this.tuneChannel((channelIndex + step + channels.length()) % channels.length());
            return true;
         case KeyEvent.KEYCODE_DPAD_UP:
         case KeyEvent.KEYCODE_DPAD_DOWN:
            // Once the list is visible, these keys move focus through its rows as usual.
            if (!iptv || channelListScroll.getVisibility() == View.VISIBLE) return super.dispatchKeyEvent(event);
            if (down) {
               channelListScroll.setVisibility(View.VISIBLE);
               // Focuses the row of the playing channel; getChildAt returns null when the index is
               // out of range.
               View row = ((ViewGroup) channelListScroll.getChildAt(0)).getChildAt(channelIndex);
               if (row != null) row.requestFocus();
            }
            return true;
         default:
            return super.dispatchKeyEvent(event);
      }
      // Reached only from the break cases: the activity closes on key down, and the up event is
      // consumed too.
      if (down) this.finish();
      return true;
   }

   // Volume keys: the music stream's volume, shown in the volume overlay
   public final void showVolume(int step) {
      // Flag 0 changes the volume without the system's volume UI; the overlay then reads, for
      // example, "Volume 7 / 15".
      AudioManager audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
      audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, step > 0 ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, 0);
      this.volumeText.setText("Volume " + audio.getStreamVolume(AudioManager.STREAM_MUSIC) + " / " + audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
      this.volumeText.setVisibility(View.VISIBLE);
      this.volumeText.requestFocus();
      // Removing the pending hide first restarts the 2.5 s timer on each press, so the overlay
      // stays up while keys repeat.
      this.handler.removeCallbacks(this.hideVolumeRunnable);
      this.handler.postDelayed(this.hideVolumeRunnable, 2500);
   }

   public final void tuneChannel(int index) {
      // After finish the player is null, so a late channel change is ignored.
      if (this.player == null) return; // the player is closed
      JSONObject channel = channels.optJSONObject(index);
      // Stops the old channel before itemInfo changes, so its Stopped report still carries the old
      // item id.
      this.stop();
      this.channelIndex = index;
      try {
         // The old channel's fallback is removed, so an error on the new channel ends playback
         // instead of switching streams; the new itemId also steers the reports and the cache
         // check.
         itemInfo.put("itemId", channel.optString("itemId")).put("title", channel.optString("name")).put("url", channel.optString("url")).remove("fallback");
      } catch (Exception e) {}
      this.epgNow = this.epgNext = "";
      // Reset so the new channel can report its own start and can read through the cache again.
      this.playbackStarted = this.fallbackTried = false;
      // Cleared after stop released it, so play does not release it a second time.
      this.player = null;
      this.play(channel.optString("url"), 0);
      this.showChannelPanel();
   }

   public final void showChannelPanel() {
      this.updateChannelPanel();
      this.channelPanel.setVisibility(View.VISIBLE);
      this.handler.removeCallbacks(this.hidePanelRunnable);
      // Each call restarts the 5 s hide timer.
      this.handler.postDelayed(this.hidePanelRunnable, 5000);
   }

   // Channel number and name, picture height, EPG now and next
   public final void updateChannelPanel() {
      // getVideoFormat is null until the video is known, and the height is then left out; for
      // example, index 2, "News" at height 1080 reads "3  News  1080p".
      Format video = this.player == null ? null : this.player.getVideoFormat();
      this.channelPanel.setText((channelIndex + 1) + "  " + itemInfo.optString("title") + (video != null && video.height > 0 ? "  " + video.height + "p" : "")
         + (epgNow.isEmpty() ? "" : "\nNow: " + epgNow) + (epgNext.isEmpty() ? "" : "\nNext: " + epgNext));
   }

   // X-ray lines of the item (shown while paused)
   public final void setXrayVisible(boolean visible) {
      JSONArray lines = itemInfo.optJSONArray("xray");
      StringBuilder text = new StringBuilder();
      // Lines are joined with newlines, with none before the first; a missing xray array gives
      // empty text.
      for (int i = 0; lines != null && i < lines.length(); i++) text.append(i > 0 ? "\n" : "").append(lines.optString(i));
      this.xrayText.setText(text);
      // Stays hidden when there are no lines, even if visible is true.
      this.xrayText.setVisibility(visible && text.length() > 0 ? View.VISIBLE : View.GONE);
   }

   // The chapter at position, shown above the time bar while scrubbing
   public static void showChapterPreview(PlayerActivity activity, View bar, long position) {
      JSONArray chapters = activity.itemInfo.optJSONArray("chapters");
      String name = null;
      // Keeps the last chapter starting at or before position; for example, starts 0, 60000 and
      // 120000 with position 90000 pick the second.
      for (int i = 0; chapters != null && i < chapters.length(); i++) {
         if (chapters.optJSONObject(i).optLong("ms") <= position) name = chapters.optJSONObject(i).optString("name");
      }
      // With no chapters, or before the first chapter, nothing is shown.
      if (name == null) return;
      // Cancels a pending hide so the preview stays up while scrubbing.
      activity.handler.removeCallbacks(activity.hidePreviewRunnable);
      TextView preview = activity.previewText;
      preview.setText(name + "\n" + DateUtils.formatElapsedTime(position / 1000));
      long duration = activity.player == null ? 0 : activity.player.getDuration();
      int[] at = new int[2];
      bar.getLocationInWindow(at);
      // Centres the label over the scrub point: a 1000 px bar at x 100 with 30 s of 120 s gives
      // 100 + 250 = 350, minus half the label width, clamped at 0. The product is a long, so
      // multiplying before dividing keeps the precision.
      preview.setX(Math.max(0, at[0] + (duration > 0 ? bar.getWidth() * position / duration : 0) - preview.getWidth() / 2f));
      // Places the label 16 px above the bar, clamped to the top edge.
      preview.setY(Math.max(0, at[1] - preview.getHeight() - 16));
      preview.setVisibility(View.VISIBLE);
   }

   // Tries the server's converted stream once after a direct-play error, else ends with the message
   public static void handlePlaybackError(PlayerActivity activity, String msg) {
      // Errors that arrive after finishing has begun are ignored.
      if (activity.isFinishing()) return;
      String fallback = activity.itemInfo.optString("fallback");
      // Allows only one fallback per item; fallbackTried stays set until tuneChannel resets it.
      if (!activity.fallbackTried && fallback.length() > 0) {
         activity.fallbackTried = true;
         // Resumes from the current position; because fallbackTried is set first, play skips the
         // prebuffer cache.
         activity.play(fallback, activity.player.getCurrentPosition());
         return;
      }
      Toast.makeText(activity, "Can't play this item (" + msg + ")", Toast.LENGTH_LONG).show();
      activity.finish();
   }

   // POSTs a playback report (path "", "/Progress" or "/Stopped") to the media server
   public static void reportPlaybackEvent(PlayerActivity activity, String path, String eventName) {
      JSONObject item = activity.itemInfo;
      String server = item.optString("server");
      // With no server or no player, there is nothing to report.
      if (server.isEmpty() || activity.player == null) return;
      // An empty path gives /Sessions/Playing, which is the start report.
      final String url = server + "/emby/Sessions/Playing" + path + "?api_key=" + Uri.encode(item.optString("token"));
      final byte[] body;
      try {
         // The body is built on the calling thread because it reads the player. Milliseconds times
         // 10000 gives 100 ns ticks, so 1500 ms becomes 15000000, and IsPaused is true when
         // play-when-ready is off.
         body = new JSONObject().put("ItemId", item.optString("itemId")).put("PlaySessionId", item.optString("playSessionId"))
            .put("PositionTicks", activity.player.getCurrentPosition() * 10000).put("IsPaused", !activity.player.getPlayWhenReady())
            .put("EventName", eventName).toString().getBytes("UTF-8");
      } catch (Exception e) {
         // If the body cannot be built, the report is skipped.
         return;
      }
      backgroundExecutor.execute(() -> {
         try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
               out.write(body);
            }
            // Asking for the response code completes the request; the answer itself is not used.
            connection.getResponseCode();
            connection.disconnect();
         } catch (Exception e) {}
      });
   }
}
