package a4;

import b3.ConnectionState;
import b3.StateManager;

import dev.master.superudp.vpn.R;

import master.ds.app.service.UDPService;

import t2.Strings;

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
