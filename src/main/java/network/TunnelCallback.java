/*
 * Each report sets a StateManager state with the matching string resource and ConnectionState
 * level, which registered listeners such as VpnStateListener then receive.
 */
package network;

import dev.master.superudp.vpn.R;

import master.ds.app.service.UDPService;

import util.Strings;

import vpnstate.ConnectionState;
import vpnstate.StateManager;

/** What the tunnel reports: up and down, passed to the state the screen follows. */
public class TunnelCallback {

    public TunnelCallback(UDPService service) {
    }

    public void onConnected() {
        StateManager.setState(Strings.reveal("", ""), Strings.reveal("", ""), R.string.connected, ConnectionState.CONNECTED);
    }

    public void onDisconnected() {
        StateManager.setState(Strings.reveal("", ""), Strings.reveal("", ""), R.string.disconnected, ConnectionState.DISCONNECTED);
    }
}
