/*
 * Builds and shows the player's track dialog: Audio and Subtitles tab buttons above a scrolling
 * column of rows. Each tab's ButtonClickListener marks that tab selected and creates a Picker,
 * which refills rows with the tracks of its type. Clicking the first tab in the constructor fills
 * the list with audio tracks before the user acts. select applies the choice of a row to the
 * player.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;

import app.bridge.ButtonClickListener;
import app.bridge.FocusListener;

import com.telvadex.flix.PlayerActivity;

// The track dialog (Menu key): a tab per track type above the rows of that type's tracks.
public final class Dialog {
    public final PlayerActivity activity;
    public final AlertDialog alertDialog;
    public final LinearLayout rows;

    public Dialog(PlayerActivity activity) {
        this.activity = activity;
        LinearLayout box = new LinearLayout(activity), tabs = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(rows);
        box.addView(tabs);
        box.addView(scroll);
        String[] names = {"Audio", "Subtitles"};
        for (int i = 0; i < 2; i++) {
            Button tab = new Button(activity);
            tab.setText(names[i]);
            // Tab 0 lists audio tracks and tab 1 lists text (subtitle) tracks.
            ButtonClickListener listener = new ButtonClickListener(this, i == 0 ? C.TRACK_TYPE_AUDIO : C.TRACK_TYPE_TEXT);
            tab.setOnClickListener(listener);
            tab.setOnFocusChangeListener(new FocusListener(listener, 1));
            tabs.addView(tab);
        }
        alertDialog = new AlertDialog.Builder(activity).setView(box).create();
        alertDialog.show();
        // Fills the rows with audio tracks at once and marks the Audio tab selected.
        tabs.getChildAt(0).performClick();
    }

    // value: a TrackSelectionOverride to play, or a track type (Integer) to switch off
    public static void select(Dialog dialog, Object value) {
        Player player = dialog.activity.player;
        // Building from the player's current parameters keeps settings for other track types
        // unchanged.
        TrackSelectionParameters.Builder params = player.getTrackSelectionParameters().buildUpon();
        if (value instanceof TrackSelectionOverride) {
            TrackSelectionOverride o = (TrackSelectionOverride) value;
            // The override replaces any earlier override for its type and turns the type back on,
            // in case "Off" disabled it before.
            params.setOverrideForType(o).setTrackTypeDisabled(o.getType(), false);
        } else {
            // An Integer such as C.TRACK_TYPE_TEXT, sent by the "Off" row, disables that whole
            // type; its existing override stays in the parameters.
            params.setTrackTypeDisabled((Integer) value, true);
        }
        player.setTrackSelectionParameters(params.build());
    }
}
