/*
 * Appends every state to history, never trimming it, and replays the latest state to each listener
 * as it is added. Stats listeners get deltas against the previously published totals, starting
 * from zero.
 */
package vpnstate;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Stand-in for the OpenVPN engine's state bookkeeping (the engine cannot run here): the state
 * history, the byte counts and the listeners told of both.
 */
public class StateManager {
    public static final LinkedList<StateEntry> history = new LinkedList<>();
    public static final List<StateListener> listeners = new ArrayList<>();
    static long lastRx;
    static long lastTx;

    public interface StateListener {
        void onStatsUpdate(long rx, long tx, long deltaRx, long deltaTx);

        default void onStateChanged(String state, String message, int resId, ConnectionState level) {
        }
    }

    public static synchronized void addListener(StateListener l) {
        listeners.add(l);
        if (!history.isEmpty()) {
            StateEntry last = history.getLast();
            l.onStateChanged(last.state, last.message, last.resId, last.level);
        }
    }

    public static synchronized void setState(String state, String message, int resId, ConnectionState level) {
        history.add(new StateEntry(state, message, resId, level));
        for (StateListener l : new ArrayList<>(listeners)) {
            l.onStateChanged(state, message, resId, level);
        }
    }

    public static synchronized void publishStats(long rx, long tx) {
        long deltaRx = rx - lastRx;
        long deltaTx = tx - lastTx;
        lastRx = rx;
        lastTx = tx;
        for (StateListener l : new ArrayList<>(listeners)) {
            l.onStatsUpdate(rx, tx, deltaRx, deltaTx);
        }
    }

    public static synchronized boolean isActive() {
        if (history.isEmpty()) {
            return false;
        }
        switch (history.getLast().level) {
        case STARTING:
        case WAIT:
        case CONNECTING:
        case CONNECTED:
            return true;
        default:
            return false;
        }
    }
}
