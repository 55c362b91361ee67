/*
 * Saves a checkbox state to preferences, then reloads the client's profiles, resets the spinner
 * selection and refreshes the profile views, in that order.
 */
package app.vpn;

import android.widget.CompoundButton;

import app.core.PreferenceStore;

import master.ds.app.activities.OpenVPNClient;

import util.Strings;

public class AutoSaveCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final OpenVPNClient client;

    public AutoSaveCheckListener(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        PreferenceStore.Editor editor = (PreferenceStore.Editor) client.prefs.edit();
        editor.putBoolean(Strings.decode("", ""), isChecked);
        // The value is committed before the profiles are reloaded, so loadProfiles runs after it
        // is stored.
        editor.commit();
        client.loadProfiles();
        // The selection is set only after the reload, so the index applies to the reloaded list.
        client.profileSpinner.setSelection(client.selectedProfileIndex());
        client.updateProfileViews();
    }
}
