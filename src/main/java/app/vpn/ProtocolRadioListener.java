/*
 * Saves which radio button is checked and shows the websocket layout only while the SSL websocket
 * button is selected.
 */
package app.vpn;

import android.view.View;
import android.widget.RadioGroup;

import dev.master.superudp.vpn.R;

import master.ds.app.activities.OpenVPNClient;

import util.Strings;

public class ProtocolRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final OpenVPNClient client;

    public ProtocolRadioListener(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The stored value is the button's position within the group, not its view id, so
        // reordering the buttons in the layout changes what a saved index means.
        int indexOfChild = group.indexOfChild(group.findViewById(checkedId));
        client.prefsEditor.putInt(Strings.decode("", ""), indexOfChild).apply();
        // Every other button hides the layout, so it is visible only for this one button.
        if (checkedId == R.id.ssl_websocket_btn)
            client.websocketLayout.setVisibility(View.VISIBLE);
        else
            client.websocketLayout.setVisibility(View.GONE);
    }
}
