/*
 * Reports CONNECTING and then CONNECTED at once on each start with no tunnel built, and
 * DISCONNECTED on destroy; it ignores byte counts and leaves the three hooks empty.
 */
package vpnstate;

import android.content.Intent;
import android.net.VpnService;

import dev.master.superudp.vpn.R;

import util.Strings;

/**
 * Stand-in for the OpenVPN engine's service, which cannot run here (it needs the engine's native
 * library and a working tunnel): once started it moves the state as the engine does and calls the
 * hooks a subclass overrides.
 */
public abstract class BaseVpnService extends VpnService {

    public StateManager.StateListener stateListener = new StateManager.StateListener() {
        @Override
        public void onStatsUpdate(long rx, long tx, long deltaRx, long deltaTx) {
        }

        @Override
        public void onStateChanged(String state, String message, int resId, ConnectionState level) {
            BaseVpnService.this.onStateChanged(level, null);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        registerListener();
        StateManager.addListener(stateListener);
        StateManager.setState(Strings.reveal("", ""), Strings.reveal("", ""), R.string.connecting, ConnectionState.CONNECTING);
        StateManager.setState(Strings.reveal("", ""), Strings.reveal("", ""), R.string.connected, ConnectionState.CONNECTED);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        StateManager.setState(Strings.reveal("", ""), Strings.reveal("", ""), R.string.disconnected, ConnectionState.DISCONNECTED);
        cleanupNotification();
        synchronized (StateManager.class) {
            StateManager.listeners.remove(stateListener);
        }
        super.onDestroy();
    }

    public void registerListener() {
    }

    public void onStateChanged(ConnectionState state, Intent intent) {
    }

    public void cleanupNotification() {
    }
}
