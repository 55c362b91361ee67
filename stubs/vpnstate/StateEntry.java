/*
 * Immutable once built; time holds wall-clock milliseconds taken at construction.
 */
package vpnstate;

/**
 * Stand-in for the OpenVPN engine's record of one state (the engine cannot run here).
 */
public class StateEntry {
    public final String state;
    public final String message;
    public final int resId;
    public final ConnectionState level;
    public final long time;

    public StateEntry(String state, String message, int resId, ConnectionState level) {
        this.state = state;
        this.message = message;
        this.resId = resId;
        this.level = level;
        this.time = System.currentTimeMillis();
    }
}
