/*
 * Drives an inline ExoPlayer preview for the WebView, trying the entries of sources in order,
 * starting at index. startPlayback builds a fresh player for the current entry and attaches a
 * PvStateListener, which on error increments index and posts a Timeout task on the UI thread. Once
 * index passes the end, or sources is null, pvFail is called with errorMessage. release tears the
 * player down and clears id and errorMessage. playerView must be set before startPlayback, which
 * dereferences it.
 */
package app.bridge;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.ui.PlayerView;

import com.telvadex.flix.MainActivity;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WebPlayerController {
    public JSONArray sources;
    public int index;
    public String id;
    public ExoPlayer player;
    public PlayerView playerView;
    public String errorMessage = "";
    public final MainActivity activity;
    public final FrameLayout container;
    public final WebView webView;

    public WebPlayerController(MainActivity activity, FrameLayout container, WebView webView) {
        this.activity = activity;
        this.container = container;
        this.webView = webView;
    }

    public final void startPlayback() {
        if (sources == null || index >= sources.length()) {
            MainActivity.runOnWebView("window.pvFail&&pvFail(" + JSONObject.quote(errorMessage) + ")");
            return;
        }
        // Each entry uses u for the URL, t equal to hls to pick HLS, and ua for the user agent,
        // which defaults to Mozilla/5.0.
        JSONObject source = sources.optJSONObject(index);
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory();
        httpFactory.setUserAgent(source.optString("ua", "Mozilla/5.0"));
        httpFactory.setAllowCrossProtocolRedirects(true);
        httpFactory.setConnectTimeoutMs(8000);
        httpFactory.setReadTimeoutMs(10000);
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(activity);
        renderersFactory.setEnableDecoderFallback(true);
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
        // The previous player is released before a new one is built, so each retry holds only one
        // player's decoders.
        if (player != null) {
            player.release();
        }
        ExoPlayer.Builder builder = new ExoPlayer.Builder(activity, renderersFactory);
        // Playback starts once 250 ms are buffered and resumes after a rebuffer at 1 s, while the
        // buffer is kept between 2 and 15 s ahead.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(
            2000,
            15000,
            250,
            1000
        ).build();
        builder.setLoadControl(loadControl);
        player = builder.build();
        // Caps the selected video at 854x480.
        player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon().setMaxVideoSize(854, 480).build());
        String url = source.optString("u");
        MediaSource mediaSource;
        if ("hls".equals(source.optString("t"))) {
            HlsMediaSource.Factory providerFactory = new HlsMediaSource.Factory(httpFactory);
            MediaItem mediaItem = new MediaItem.Builder().setUri(url).setMimeType(MimeTypes.APPLICATION_M3U8).build();
            mediaSource = providerFactory.createMediaSource(mediaItem);
        } else {
            // Progressive streams retry a failing load up to 12 times and check whether to keep
            // loading every 1 MiB.
            mediaSource = new ProgressiveMediaSource.Factory(httpFactory)
                .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(12))
                .setContinueLoadingCheckIntervalBytes(1048576)
                .createMediaSource(MediaItem.fromUri(url));
        }
        player.setMediaSources(Collections.singletonList(mediaSource), true);
        player.addListener(new PvStateListener(this));
        playerView.setPlayer(this.player);
        // The view starts transparent; PvStateListener fades it in over 250 ms once playback
        // begins.
        playerView.setAlpha(0f);
        this.player.setPlayWhenReady(true);
        this.player.prepare();
    }

    public final void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (playerView != null) {
            playerView.setPlayer(null);
            playerView.setVisibility(View.GONE);
        }
        errorMessage = "";
        id = null;
    }
}
