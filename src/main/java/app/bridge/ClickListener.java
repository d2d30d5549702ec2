/*
 * Handles a click for one of two targets, chosen by kind. Kind 0 hides the player's channel list
 * and tunes to the clicked channel; any other kind applies the clicked value to a picker's dialog
 * and closes it.
 */
package app.bridge;

import android.view.View;

import app.dialogs.Dialog;
import app.dialogs.Picker;

import com.telvadex.flix.PlayerActivity;

public final class ClickListener implements View.OnClickListener {
   public final int kind;
    public final int index;
    public final Object target;

    public ClickListener(Object target, int index, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
            PlayerActivity player = (PlayerActivity)target;

            player.channelListScroll.setVisibility(View.GONE);
            // Clicking the channel that is already playing only hides the list.
            if (index != player.channelIndex) {
                player.tuneChannel(index);
            }
            break;

            default:
            Picker picker = (Picker)target;

            int selected = picker.selected;
            // Clicking the entry that is already selected closes the dialog without calling
            // Dialog.select.
            if (index != selected) {
                Dialog.select(picker.dialog, picker.values[index]);
            }
            picker.dialog.alertDialog.dismiss();
            break;
        }
    }
}
