/*
 * StateManager.isActive treats the first four levels as active.
 */
package vpnstate;

/**
 * Stand-in for the OpenVPN engine's connection level (the engine cannot run here): the levels the
 * app's code reads.
 */
public enum ConnectionState {
    STARTING, WAIT, CONNECTING, CONNECTED, STOPPING, STOPPED, DISCONNECTED
}
