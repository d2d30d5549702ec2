package app.bridge;

import android.view.View;
import android.view.ViewGroup;

import app.dialogs.Dialog;
import app.dialogs.Picker;

// A tab button of the track dialog: selects its tab and lists its track type.
public final class ButtonClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final int type;

    public ButtonClickListener(Dialog dialog, int type) {
        this.dialog = dialog;
        this.type = type;
    }

    @Override
    public final void onClick(View v) {
        ViewGroup tabs = (ViewGroup) v.getParent();
        for (int i = 0; i < tabs.getChildCount(); i++) tabs.getChildAt(i).setSelected(tabs.getChildAt(i) == v);
        new Picker(dialog, type);
    }
}
