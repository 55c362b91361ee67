/*
 * Swaps the option spinner between two adapters when the option switch is clicked, after first
 * reporting the new switch state to the client.
 */
package app.vpn;

import android.view.View;
import android.widget.ArrayAdapter;

import master.ds.app.activities.OpenVPNClient;

import util.Strings;

public class AdapterSwitchListener implements View.OnClickListener {
    public final OpenVPNClient client;
    public final ArrayAdapter installedAdapter, fallbackAdapter;

    public AdapterSwitchListener(OpenVPNClient client, ArrayAdapter installedAdapter, ArrayAdapter fallbackAdapter) {
        this.client = client;
        this.installedAdapter = installedAdapter;
        this.fallbackAdapter = fallbackAdapter;
    }

    @Override
    public void onClick(View view) {
        // The client is told the new state before the adapter swap, so onOptionToggled runs while
        // the spinner still holds its previous adapter.
        client.onOptionToggled(client.optionSwitch.isChecked());
        if (client.optionSwitch.isChecked()) {
            client.optionSpinner.setAdapter(installedAdapter);
            // Selection is restored only after setAdapter, because the saved index refers to the
            // installed adapter's items; with no saved value it uses position 0.
            client.optionSpinner.setSelection(client.prefs.getInt(Strings.decode("", ""), 0));
        } else {
            client.optionSpinner.setAdapter(fallbackAdapter);
        }
    }
}
