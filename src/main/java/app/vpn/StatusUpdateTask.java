/*
 * Applies one connection state change to the client screen. The runnable is built with a state and
 * a message. Its run method sets the status text, the control enablement, the progress ring value
 * and color, and the connect button label. It must run on the UI thread because it touches views.
 */
package app.vpn;

import android.widget.Toast;

import common.Strings;

import dev.master.superudp.vpn.R;

import master.ds.app.activities.OpenVPNClient;

import vpnstate.ConnectionState;

public class StatusUpdateTask implements Runnable {
    public final ConnectionState status;
    public final String message;
    public final VpnStateListener outer;

    public StatusUpdateTask(VpnStateListener outer, ConnectionState status, String message) {
        this.outer = outer;
        this.status = status;
        this.message = message;
    }

    @Override
    public void run() {
        OpenVPNClient client = outer.client;
        ConnectionState state = status;
            // The progress ring steps through fixed values: WAIT 30, CONNECTING 55, CONNECTED 100,
            // DISCONNECTED or STOPPED 0. Any other state leaves the views unchanged.
            if (state == ConnectionState.WAIT) {
                client.statusText.setText(client.getString(R.string.wait));
                client.setControlsEnabled(false);
                client.progressBar.setProgressWithAnimation(30.0f);
            } else if (state == ConnectionState.CONNECTING) {
                client.statusText.setText(client.getString(R.string.connecting));
                client.setControlsEnabled(false);
                client.progressBar.setProgressWithAnimation(55.0f);
            } else if (state == ConnectionState.CONNECTED) {
                client.statusText.setText(client.getString(R.string.connected));
                // Controls stay disabled while a connection is up. Only DISCONNECTED or STOPPED
                // enables them again.
                client.setControlsEnabled(false);
                client.connectButtonText.setTextColor(client.getResources().getColor(R.color.master_stop_bg));
                client.connectButtonText.setText(Strings.decode("", ""));
                client.statusText.setTextColor(client.getResources().getColor(R.color.master_stop_bg));
                client.progressBar.setProgressWithAnimation(100.0f);
                client.progressBar.setColor(client.getResources().getColor(R.color.master_stop_bg));
                Toast.makeText(client, Strings.decode("", ""), Toast.LENGTH_SHORT).show();
                client.onConnected();
            } else if (state == ConnectionState.DISCONNECTED || state == ConnectionState.STOPPED) {
                client.statusText.setText(client.getString(R.string.disconnected));
                client.setControlsEnabled(true);
                client.connectButtonText.setTextColor(client.getResources().getColor(R.color.master_start_bg));
                client.connectButtonText.setText(Strings.decode("", ""));
                client.statusText.setTextColor(client.getResources().getColor(R.color.master_start_bg));
                client.progressBar.setProgressWithAnimation(0f);
                client.progressBar.setColor(client.getResources().getColor(R.color.master_start_bg));
            }
            // This check runs for every state, including states with no branch above. The message
            // must not be null, or equals throws.
            if (message.equals(Strings.decode("", ""))) {
                Toast.makeText(client, Strings.decode("", ""), Toast.LENGTH_SHORT).show();
                client.handleStatusMessage();
            }

    }
}
