/*
 * Turns an option on by storing true under a preference flag, showing the client's option layout
 * and closing the dialog that hosted the button.
 */
package app.vpn;

import android.app.Dialog;
import android.view.View;

import app.core.PreferenceStore;

import util.Strings;

public class EnableOptionListener implements View.OnClickListener {
    public final ClientHolder owner;
    public final Dialog dialog;

    public EnableOptionListener(ClientHolder owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        PreferenceStore.Editor editor = (PreferenceStore.Editor) owner.client.prefs.edit();
        editor.putBoolean(Strings.decode("", ""), true);
        editor.commit();
        // The layout is shown right away, so the change takes effect without reloading the screen.
        owner.client.optionLayout.setVisibility(View.VISIBLE);
        dialog.dismiss();
    }
}
