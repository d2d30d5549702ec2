package app.bridge;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import com.telvadex.flix.PlayerActivity;

import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

// Playback state, track and error callbacks: start stats hint, play/pause
// overlay, "Ends at" label and unsupported-format handling.
public final class PlayerEventListener implements Player.Listener {
    public final PlayerActivity activity;

    public PlayerEventListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        String msg;
        switch (error.errorCode) {
            case 1000: msg = "ERROR_CODE_UNSPECIFIED"; break;
            case 1001: msg = "ERROR_CODE_REMOTE_ERROR"; break;
            case 1002: msg = "ERROR_CODE_BEHIND_LIVE_WINDOW"; break;
            case 1003: msg = "ERROR_CODE_TIMEOUT"; break;
            case 1004: msg = "ERROR_CODE_FAILED_RUNTIME_CHECK"; break;
            case 2000: msg = "ERROR_CODE_IO_UNSPECIFIED"; break;
            case 2001: msg = "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED"; break;
            case 2002: msg = "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT"; break;
            case 2003: msg = "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE"; break;
            case 2004: msg = "ERROR_CODE_IO_BAD_HTTP_STATUS"; break;
            case 2005: msg = "ERROR_CODE_IO_FILE_NOT_FOUND"; break;
            case 2006: msg = "ERROR_CODE_IO_NO_PERMISSION"; break;
            case 2007: msg = "ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED"; break;
            case 2008: msg = "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE"; break;
            case 3001: msg = "ERROR_CODE_PARSING_CONTAINER_MALFORMED"; break;
            case 3002: msg = "ERROR_CODE_PARSING_MANIFEST_MALFORMED"; break;
            case 3003: msg = "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED"; break;
            case 3004: msg = "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED"; break;
            case 4001: msg = "ERROR_CODE_DECODER_INIT_FAILED"; break;
            case 4002: msg = "ERROR_CODE_DECODER_QUERY_FAILED"; break;
            case 4003: msg = "ERROR_CODE_DECODING_FAILED"; break;
            case 4004: msg = "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES"; break;
            case 4005: msg = "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED"; break;
            case 5001: msg = "ERROR_CODE_AUDIO_TRACK_INIT_FAILED"; break;
            case 5002: msg = "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED"; break;
            case 5003: msg = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_WRITE_FAILED"; break;
            case 5004: msg = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_INIT_FAILED"; break;
            case 6000: msg = "ERROR_CODE_DRM_UNSPECIFIED"; break;
            case 6001: msg = "ERROR_CODE_DRM_SCHEME_UNSUPPORTED"; break;
            case 6002: msg = "ERROR_CODE_DRM_PROVISIONING_FAILED"; break;
            case 6003: msg = "ERROR_CODE_DRM_CONTENT_ERROR"; break;
            case 6004: msg = "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED"; break;
            case 6005: msg = "ERROR_CODE_DRM_DISALLOWED_OPERATION"; break;
            case 6006: msg = "ERROR_CODE_DRM_SYSTEM_ERROR"; break;
            case 6007: msg = "ERROR_CODE_DRM_DEVICE_REVOKED"; break;
            case 6008: msg = "ERROR_CODE_DRM_LICENSE_EXPIRED"; break;
            case 7000: msg = "ERROR_CODE_VIDEO_FRAME_PROCESSOR_INIT_FAILED"; break;
            case 7001: msg = "ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED"; break;
            default: msg = error.errorCode >= 1000000 ? "custom error code" : "invalid error code";
        }
        PlayerActivity.handlePlaybackError(activity, msg);
    }


    @Override
    public final void onPlaybackStateChanged(int state) {
        if (state == 3 && !activity.playbackStarted) {
            activity.playbackStarted = true;
            PlayerActivity.reportPlaybackEvent(activity, "", null);
            // Startup stats hint: time to start, source and formats
            if (!activity.itemInfo.optBoolean("iptv") && activity.itemInfo.optBoolean("stats")) {
                long tClick = activity.itemInfo.optLong("tClick");
                String res = "";
                try {
                    ExoPlayer mp = activity.player;
                    Format v = mp.getVideoFormat();
                    Format a = mp.getAudioFormat();
                    res = (v != null ? v.width + "x" + v.height + " " + v.sampleMimeType.replace("video/", "") : "")
                        + (a != null ? " · " + a.sampleMimeType.replace("audio/", "") : "");
                } catch (Exception ignored) {}
                double sec = tClick > 0 ? (System.currentTimeMillis() - tClick) / 1000.0 : 0;
                activity.hintText.setText(String.format(Locale.US, "Started in %.1fs · %s · %s",
                    sec,
                    activity.fallbackTried ? "Converted by server" : "Direct",
                    res));
                activity.hintText.setVisibility(View.VISIBLE);
                activity.handler.postDelayed(
                    new HideRunnable(activity, 5),
                    8000
                );
            }
        }
        if (state == 3 && activity.itemInfo.optBoolean("iptv") &&
                activity.channelPanel != null && activity.channelPanel.getVisibility() == View.VISIBLE) {
            activity.updateChannelPanel();
        }
        if (state == 4) {
            activity.ended = true;
            activity.finish();
        }
    }

    @Override
    public final void onIsPlayingChanged(boolean playing) {
        // Report play/pause transitions once playback has started
        if (activity.playbackStarted) PlayerActivity.reportPlaybackEvent(activity, "/Progress", playing ? "Unpause" : "Pause");
        // Play/pause overlay and controls, except for IPTV
        if (activity.itemInfo == null || !activity.itemInfo.optBoolean("iptv")) {
            if (activity.channelOverlayText != null) {
                activity.channelOverlayText.setText(playing ? "\u25B6" : "\u275A\u275A");
                activity.channelOverlayText.animate().cancel();
                activity.channelOverlayText.setScaleX(0.7f);
                activity.channelOverlayText.setScaleY(0.7f);
                activity.channelOverlayText.setAlpha(1f);
                activity.channelOverlayText.animate()
                    .scaleX(1.15f).scaleY(1.15f).alpha(0f)
                    .setStartDelay(250).setDuration(450).start();
            }
            if (playing) {
                PlayerView bar = activity.playerView;
                if (bar != null) bar.hideController();
                activity.setXrayVisible(false);
                activity.clockText.setVisibility(View.GONE);
            } else if (activity.player != null && activity.player.getPlaybackState() == 3) {
                activity.playerView.showController();
                activity.setXrayVisible(true);
                if (activity.player != null && activity.clockText != null) {
                    long endMs = activity.player.getDuration() - activity.player.getCurrentPosition();
                    if (endMs > 0) {
                        activity.clockText.setText("Ends at " + android.text.format.DateFormat.getTimeFormat(activity)
                            .format(new Date(System.currentTimeMillis() + endMs)));
                        activity.clockText.setVisibility(View.VISIBLE);
                    }
                }
                // Bar was just shown — put focus on the play/pause button.
                android.view.View pp = activity.playerView
                    .findViewById(androidx.media3.ui.R.id.exo_play_pause);
                if (pp != null) pp.requestFocus();
            }
        }
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
        // Unsupported formats are only reported before the server fallback
        if (activity.fallbackTried) return;
        boolean needVideo = false, needAudio = false;
        boolean hasVideo = false, hasAudio = false;
        for (Object o : tracks.getGroups()) {
            Tracks.Group g = (Tracks.Group) o;
            if (g.getType() == 1) {
                needAudio = true;
                if (g.isSupported()) hasAudio = true;
            }
            if (g.getType() == 2) {
                needVideo = true;
                if (g.isSupported()) hasVideo = true;
            }
        }
        JSONObject item = activity.itemInfo;
        if (item != null && item.optString("itemId").startsWith("tv:")) {
            if (needVideo && !hasVideo) {
                PlayerActivity.handlePlaybackError(activity, "video format");
            } else if (needAudio && !hasAudio) {
                Toast.makeText(activity, "This channel's sound format isn't supported on this box", Toast.LENGTH_LONG).show();
            }
            return;
        }
        if ((needAudio && !hasAudio) || (needVideo && !hasVideo)) {
            PlayerActivity.handlePlaybackError(activity, needVideo && !hasVideo ? "video format" : "audio format");
        }
    }

}
