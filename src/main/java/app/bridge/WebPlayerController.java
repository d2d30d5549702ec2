package app.bridge;

import A.u0_2;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.media3.exoplayer.hls.HlsMediaSource$Factory;
import androidx.media3.ui.PlayerView;

import com.telvadex.flix.MainActivity;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WebPlayerController {
    public JSONArray sources;
    public int index;
    public A.J player;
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
        JSONObject source = sources.optJSONObject(index);
        k0.e_2 httpFactory = new k0.e_2(1);
        httpFactory.l = source.optString("ua", "Mozilla/5.0");
        httpFactory.j = true;
        httpFactory.h = (int) (8 * 1e3);
        httpFactory.i = (int) (10 * 1e3);
        A.J oldPlayer = player;
        MainActivity activity = this.activity;
        A.m_2 renderersFactory = new A.m_2(activity);
        renderersFactory.d = true;
        renderersFactory.c = 1;
        if (oldPlayer != null) {
            oldPlayer.M();
        }
        A.s_2 builder = new A.s_2(activity, renderersFactory);
        A.k_2.a("bufferForPlaybackMs", 250, "0", 0);
        A.k_2.a("bufferForPlaybackAfterRebufferMs", 1000, "0", 0);
        A.k_2.a("minBufferMs", 2000, "bufferForPlaybackMs", 250);
        A.k_2.a("minBufferMs", 2000, "bufferForPlaybackAfterRebufferMs", 1000);
        A.k_2.a("maxBufferMs", 15000, "minBufferMs", 2000);
        A.k_2 loadControl = new A.k_2(
            new O.e_2(), 2000,
            (int) (15 * 1e3),
            250,
            1000,
            false
        );
        builder.b(loadControl);
        A.J newPlayer = builder.a();
        player = newPlayer;
        N.j_2 params = newPlayer.G();
        params.getClass();
        N.i_2 paramsBuilder = new N.i_2(params);
        paramsBuilder.a = 854;
        paramsBuilder.b = 480;
        newPlayer.U(new N.j_2(paramsBuilder));
        String url = source.optString("u");
        A.J p = player;
        K.a_2 mediaSource;
        if ("hls".equals(source.optString("t"))) {
            HlsMediaSource$Factory providerFactory = new HlsMediaSource$Factory(httpFactory);
            Q.u_2 hlsExtractorFactory = new Q.u_2();
            E0.E_2 emptyIterator = E0.G_2.i;
            E0.Y_2 emptyValues = E0.Y_2.l;
            List emptyList = Collections.emptyList();
            E0.Y_2 emptyImmutableList = E0.Y_2.l;
            r.v_2 liveConfiguration = new r.v_2();
            r.y_2 mediaMetadata = r.y_2.a;
            Uri uri = Uri.parse(url);
            r.x_2 localPlaybackProvider = null;
            if (uri != null) {
                localPlaybackProvider = new r.x_2(uri, "application/x-mpegURL", null, emptyList, null, emptyImmutableList, -9223372036854775807L);
            }
            r.B_2 mediaItem = new r.B_2("", new r.u_2(hlsExtractorFactory), localPlaybackProvider, new r.w_2(liveConfiguration), r.E_2.y, mediaMetadata);
            mediaSource = providerFactory.c(mediaItem);
        } else {
            Q.o_2 extractorsFactory = new Q.o_2();
            A.w_2 audioForwardingDisabled = new A.w_2(extractorsFactory, 14);
            u0_2 priorityQueuePolicy = new u0_2(12);
            mediaSource = new K.Q_2(
                r.B_2.a(url),
                httpFactory,
                audioForwardingDisabled,
                D.j_2.a,
                priorityQueuePolicy,
                1048576
            );
        }
        p.c0();
        List<K.a_2> mediaSourceList = java.util.Collections.singletonList(mediaSource);
        p.c0();
        p.c0();
        p.Q(mediaSourceList, -1, -9223372036854775807L, true);
        A.J mp2 = this.player;
        PvStateListener pvStateListener = new PvStateListener(this);
        mp2.getClass();
        mp2.l.a(pvStateListener);
        playerView.setPlayer(this.player);
        playerView.setAlpha(0f);
        this.player.S(true);
        this.player.L();
    }

    public final void release() {
        if (player != null) {
            player.M();
            player = null;
        }
        if (playerView != null) {
            playerView.setPlayer(null);
            playerView.setVisibility(View.GONE);
        }
        errorMessage = "";
    }
}
