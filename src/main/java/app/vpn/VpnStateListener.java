/*
 * Carries StateManager state changes to the screen. runOnUiThread moves each update to the main
 * thread whatever thread reported it, passing on the level and message. Byte-count updates are
 * ignored.
 */
package app.vpn;

import master.ds.app.activities.OpenVPNClient;

import vpnstate.ConnectionState;
import vpnstate.StateManager;

public class VpnStateListener implements StateManager.StateListener {
    public final OpenVPNClient client;

    public VpnStateListener(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public void onStateChanged(String state, String message, int resId, ConnectionState level) {
        client.runOnUiThread(new StatusUpdateTask(this, level, message));
    }

    @Override
    public void onStatsUpdate(long rx, long tx, long deltaRx, long deltaTx) {
    }
}
