/*
 * Forwards ExoPlayer callbacks to the owning PlayerActivity, reading and writing its public fields
 * such as playbackStarted, fallbackTried, itemInfo and the overlay views. Both player errors and
 * unplayable tracks end in PlayerActivity.handlePlaybackError with a short reason string. The
 * first READY state sets playbackStarted, and Pause/Unpause reports are only sent once it is set.
 * The iptv flag in itemInfo switches between refreshing the channel panel and showing the
 * play/pause overlay.
 */
package app.bridge;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import com.telvadex.flix.PlayerActivity;

import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import androidx.media3.common.C;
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
        // Translates the numeric code into its constant name so the activity gets a readable
        // reason. Unlisted codes go to default, which splits them at CUSTOM_ERROR_CODE_BASE into
        // custom or invalid.
        switch (error.errorCode) {
            case PlaybackException.ERROR_CODE_UNSPECIFIED: msg = "ERROR_CODE_UNSPECIFIED"; break;
            case PlaybackException.ERROR_CODE_REMOTE_ERROR: msg = "ERROR_CODE_REMOTE_ERROR"; break;
            case PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW: msg = "ERROR_CODE_BEHIND_LIVE_WINDOW"; break;
            case PlaybackException.ERROR_CODE_TIMEOUT: msg = "ERROR_CODE_TIMEOUT"; break;
            case PlaybackException.ERROR_CODE_FAILED_RUNTIME_CHECK: msg = "ERROR_CODE_FAILED_RUNTIME_CHECK"; break;
            case PlaybackException.ERROR_CODE_IO_UNSPECIFIED: msg = "ERROR_CODE_IO_UNSPECIFIED"; break;
            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED: msg = "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED"; break;
            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT: msg = "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT"; break;
            case PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE: msg = "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE"; break;
            case PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS: msg = "ERROR_CODE_IO_BAD_HTTP_STATUS"; break;
            case PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND: msg = "ERROR_CODE_IO_FILE_NOT_FOUND"; break;
            case PlaybackException.ERROR_CODE_IO_NO_PERMISSION: msg = "ERROR_CODE_IO_NO_PERMISSION"; break;
            case PlaybackException.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED: msg = "ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED"; break;
            case PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE: msg = "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE"; break;
            case PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED: msg = "ERROR_CODE_PARSING_CONTAINER_MALFORMED"; break;
            case PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED: msg = "ERROR_CODE_PARSING_MANIFEST_MALFORMED"; break;
            case PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED: msg = "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED"; break;
            case PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED: msg = "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED"; break;
            case PlaybackException.ERROR_CODE_DECODER_INIT_FAILED: msg = "ERROR_CODE_DECODER_INIT_FAILED"; break;
            case PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED: msg = "ERROR_CODE_DECODER_QUERY_FAILED"; break;
            case PlaybackException.ERROR_CODE_DECODING_FAILED: msg = "ERROR_CODE_DECODING_FAILED"; break;
            case PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES: msg = "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES"; break;
            case PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED: msg = "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED"; break;
            case PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED: msg = "ERROR_CODE_AUDIO_TRACK_INIT_FAILED"; break;
            case PlaybackException.ERROR_CODE_AUDIO_TRACK_WRITE_FAILED: msg = "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED"; break;
            case PlaybackException.ERROR_CODE_AUDIO_TRACK_OFFLOAD_WRITE_FAILED: msg = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_WRITE_FAILED"; break;
            case PlaybackException.ERROR_CODE_AUDIO_TRACK_OFFLOAD_INIT_FAILED: msg = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_INIT_FAILED"; break;
            case PlaybackException.ERROR_CODE_DRM_UNSPECIFIED: msg = "ERROR_CODE_DRM_UNSPECIFIED"; break;
            case PlaybackException.ERROR_CODE_DRM_SCHEME_UNSUPPORTED: msg = "ERROR_CODE_DRM_SCHEME_UNSUPPORTED"; break;
            case PlaybackException.ERROR_CODE_DRM_PROVISIONING_FAILED: msg = "ERROR_CODE_DRM_PROVISIONING_FAILED"; break;
            case PlaybackException.ERROR_CODE_DRM_CONTENT_ERROR: msg = "ERROR_CODE_DRM_CONTENT_ERROR"; break;
            case PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED: msg = "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED"; break;
            case PlaybackException.ERROR_CODE_DRM_DISALLOWED_OPERATION: msg = "ERROR_CODE_DRM_DISALLOWED_OPERATION"; break;
            case PlaybackException.ERROR_CODE_DRM_SYSTEM_ERROR: msg = "ERROR_CODE_DRM_SYSTEM_ERROR"; break;
            case PlaybackException.ERROR_CODE_DRM_DEVICE_REVOKED: msg = "ERROR_CODE_DRM_DEVICE_REVOKED"; break;
            case PlaybackException.ERROR_CODE_DRM_LICENSE_EXPIRED: msg = "ERROR_CODE_DRM_LICENSE_EXPIRED"; break;
            case PlaybackException.ERROR_CODE_VIDEO_FRAME_PROCESSOR_INIT_FAILED: msg = "ERROR_CODE_VIDEO_FRAME_PROCESSOR_INIT_FAILED"; break;
            case PlaybackException.ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED: msg = "ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED"; break;
            default: msg = error.errorCode >= PlaybackException.CUSTOM_ERROR_CODE_BASE ? "custom error code" : "invalid error code";
        }
        PlayerActivity.handlePlaybackError(activity, msg);
    }


    @Override
    public final void onPlaybackStateChanged(int state) {
        // The playbackStarted check makes the start report and stats hint run only on the first
        // READY while the flag is unset; later READY states after seeking or rebuffering skip
        // them.
        if (state == Player.STATE_READY && !activity.playbackStarted) {
            activity.playbackStarted = true;
            PlayerActivity.reportPlaybackEvent(activity, "", null);
            // Startup stats hint: time to start, source and formats
            if (!activity.itemInfo.optBoolean("iptv") && activity.itemInfo.optBoolean("stats")) {
                // optLong returns 0 when tClick is absent, which makes sec 0 below rather than a
                // time counted from the epoch.
                long tClick = activity.itemInfo.optLong("tClick");
                String res = "";
                // Any exception here, such as replace on a format with no sample MIME type, leaves
                // res empty, because the assignment only happens once the whole expression is
                // built.
                try {
                    ExoPlayer mp = activity.player;
                    Format v = mp.getVideoFormat();
                    Format a = mp.getAudioFormat();
                    res = (v != null ? v.width + "x" + v.height + " " + v.sampleMimeType.replace("video/", "") : "")
                        + (a != null ? " · " + a.sampleMimeType.replace("audio/", "") : "");
                } catch (Exception ignored) {}
                // Example: a tClick 2,340 ms before now gives 2.34, printed as 2.3 by %.1f;
                // Locale.US keeps the decimal point whatever the device language.
                double sec = tClick > 0 ? (System.currentTimeMillis() - tClick) / 1000.0 : 0;
                activity.hintText.setText(String.format(Locale.US, "Started in %.1fs · %s · %s",
                    sec,
                    activity.fallbackTried ? "Converted by server" : "Direct",
                    res));
                activity.hintText.setVisibility(View.VISIBLE);
                // The hint is hidden 8 s later by HideRunnable with code 5.
                activity.handler.postDelayed(
                    new HideRunnable(activity, 5),
                    8000
                );
            }
        }
        // During IPTV playback each READY refreshes the channel panel, but only while the panel is
        // shown.
        if (state == Player.STATE_READY && activity.itemInfo.optBoolean("iptv") &&
                activity.channelPanel != null && activity.channelPanel.getVisibility() == View.VISIBLE) {
            activity.updateChannelPanel();
        }
        if (state == Player.STATE_ENDED) {
            // ended is set before finish(), so it is already true when the activity's shutdown
            // runs.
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
                // Cancelling first stops a running animation, so rapid toggles restart from scale
                // 0.7 at full opacity. The glyph then waits 250 ms and over 450 ms grows to 1.15
                // while fading out.
                activity.channelOverlayText.animate().cancel();
                activity.channelOverlayText.setScaleX(0.7f);
                activity.channelOverlayText.setScaleY(0.7f);
                activity.channelOverlayText.setAlpha(1f);
                activity.channelOverlayText.animate()
                    .scaleX(1.15f).scaleY(1.15f).alpha(0f)
                    .setStartDelay(250).setDuration(450).start();
            }
            // isPlaying also turns false while buffering, so the paused UI is shown only when the
            // state is READY, meaning a real pause. Playing hides the controller, the Xray view
            // and the clock.
            if (playing) {
                PlayerView bar = activity.playerView;
                if (bar != null) bar.hideController();
                activity.setXrayVisible(false);
                activity.clockText.setVisibility(View.GONE);
            } else if (activity.player != null && activity.player.getPlaybackState() == Player.STATE_READY) {
                activity.playerView.showController();
                activity.setXrayVisible(true);
                if (activity.player != null && activity.clockText != null) {
                    // Remaining time is duration minus position. An unknown duration is a large
                    // negative constant, so endMs is not positive and the label is left alone.
                    // Example: a 90 min duration at 30 min gives 3,600,000 ms, so the label shows
                    // the clock time one hour from now in the device's 12/24-hour format.
                    long endMs = activity.player.getDuration() - activity.player.getCurrentPosition();
                    if (endMs > 0) {
                        activity.clockText.setText("Ends at " + DateFormat.getTimeFormat(activity)
                            .format(new Date(System.currentTimeMillis() + endMs)));
                        activity.clockText.setVisibility(View.VISIBLE);
                    }
                }
                // Bar was just shown — put focus on the play/pause button.
                View pp = activity.playerView
                    .findViewById(androidx.media3.ui.R.id.exo_play_pause);
                if (pp != null) pp.requestFocus();
            }
        }
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
        // Unsupported formats are only reported before the server fallback
        if (activity.fallbackTried) return;
        // The need flags mean at least one group of that type exists; the has flags mean at least
        // one such group is supported. Other track types are ignored.
        boolean needVideo = false, needAudio = false;
        boolean hasVideo = false, hasAudio = false;
        for (Tracks.Group g : tracks.getGroups()) {
            if (g.getType() == C.TRACK_TYPE_AUDIO) {
                needAudio = true;
                if (g.isSupported()) hasAudio = true;
            }
            if (g.getType() == C.TRACK_TYPE_VIDEO) {
                needVideo = true;
                if (g.isSupported()) hasVideo = true;
            }
        }
        JSONObject item = activity.itemInfo;
        // Items whose itemId starts with tv: fail only on unplayable video; unplayable audio just
        // shows a toast, and playback continues. Example: one supported video group plus one
        // unsupported audio group gives a toast here, but fails other items with audio format.
        if (item != null && item.optString("itemId").startsWith("tv:")) {
            if (needVideo && !hasVideo) {
                PlayerActivity.handlePlaybackError(activity, "video format");
            } else if (needAudio && !hasAudio) {
                Toast.makeText(activity, "This channel's sound format isn't supported on this box", Toast.LENGTH_LONG).show();
            }
            return;
        }
        // When both video and audio are unplayable, video is named as the reason.
        if ((needAudio && !hasAudio) || (needVideo && !hasVideo)) {
            PlayerActivity.handlePlaybackError(activity, needVideo && !hasVideo ? "video format" : "audio format");
        }
    }

}
