/*
 * Starts the VPN with the false flag when the toggle is checked, and does so without the
 * server-list check that ConnectClickListener makes. With the toggle unchecked it only shows a
 * short toast.
 */
package app.vpn;

import android.view.View;
import android.widget.Switch;
import android.widget.Toast;

import common.Strings;

import master.ds.app.activities.OpenVPNClient;

public class VpnSwitchClickListener implements View.OnClickListener{

    public final OpenVPNClient client;
    public final Switch toggle;

    public VpnSwitchClickListener(OpenVPNClient client, Switch toggle) {
        this.client = client;
        this.toggle = toggle;
    }

    @Override
    public void onClick(View v) {
        if (!toggle.isChecked()) {
            Toast.makeText(client, Strings.decode("", ""), Toast.LENGTH_SHORT).show();
            return;
        }
        OpenVPNClient.startVpn(client, false);
    }
}
