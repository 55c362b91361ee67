/*
 * Handles the connect button. With the toggle unchecked it only shows a short toast. Otherwise it
 * starts the VPN with the true flag.
 */
package app.vpn;

import android.view.View;
import android.widget.Switch;
import android.widget.Toast;

import common.Strings;

import master.ds.app.activities.OpenVPNClient;

public class ConnectClickListener implements View.OnClickListener {

    public final OpenVPNClient client;
    public final Switch toggle;

    public ConnectClickListener(OpenVPNClient client, Switch toggle) {
        this.client = client;
        this.toggle = toggle;
    }

    @Override
    public void onClick(View v) {
        if (!toggle.isChecked()) {
            Toast.makeText(client, Strings.decode("", ""), Toast.LENGTH_SHORT).show();
            return;
        }
        // With an empty server list, a click with the toggle checked does nothing.
        if (client.serverList.size() > 0) {
            OpenVPNClient.startVpn(client, true);
        }
    }
}
