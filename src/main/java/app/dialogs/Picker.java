/*
 * Fills the dialog with one track type's playable tracks. It builds a TrackSelectionOverride for
 * each supported track of that type in the player's current tracks, with an Integer "Off" value
 * first for subtitles. These go in values, so a row's index maps to what Dialog.select will apply.
 * The selected track's row gets a check mark and focus.
 */
package app.dialogs;

import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;

import app.bridge.ClickListener;

import com.telvadex.flix.PlayerActivity;

import java.util.ArrayList;
import java.util.Locale;

// The rows of one tab of the track dialog: the playable tracks of a type (subtitles start with "Off").
public final class Picker {
    public final Dialog dialog;
    public final Object[] values;
    /**
     * Stays -1 when no track is selected. For subtitles it starts at 0 ("Off") until a selected
     * text track replaces it.
     */
    public int selected = -1;

    public Picker(Dialog dialog, int type) {
        this.dialog = dialog;
        ArrayList<Object> vals = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        if (type == C.TRACK_TYPE_TEXT) {
            vals.add(type);
            names.add("Off");
            selected = 0;
        }
        for (Tracks.Group g : dialog.activity.player.getCurrentTracks().getGroups()) {
            // Because the type test is in the loop condition, groups of other types are skipped
            // without entering the body.
            for (int i = 0; g.getType() == type && i < g.length; i++) {
                if (!g.isTrackSupported(i)) continue;
                // The index is taken before the add, so it is this track's position; if several
                // tracks are selected, the last one wins.
                if (g.isTrackSelected(i)) selected = vals.size();
                Format f = g.getTrackFormat(i);
                vals.add(new TrackSelectionOverride(g.getMediaTrackGroup(), i));
                // Uses the label, otherwise the language's display name, otherwise "Track n",
                // where n counts the "Off" row. The first unlabelled audio track is "Track 1", and
                // the first such subtitle is "Track 2".
                names.add(f.label != null ? f.label : f.language != null ? new Locale(f.language).getDisplayLanguage() : "Track " + vals.size());
            }
        }
        values = vals.toArray();
        dialog.rows.removeAllViews();
        for (int i = 0; i < values.length; i++) {
            TextView row = PlayerActivity.row(dialog.activity, (i == selected ? "\u2713 " : "   ") + names.get(i));
            row.setOnClickListener(new ClickListener(this, i, 1));
            dialog.rows.addView(row);
        }
        // Focus goes to the checked row; if no audio track is selected, no row gets focus.
        if (selected >= 0) dialog.rows.getChildAt(selected).requestFocus();
    }
}
