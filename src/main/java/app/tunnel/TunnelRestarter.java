/*
 * Runnable that swaps in a fresh tunnel thread when run.
 */
package app.tunnel;

/** Replaces the tunnel process with a new one for the same context and service. */
public class TunnelRestarter implements Runnable {

    public final TunnelProcess owner;

    public TunnelRestarter(TunnelProcess owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.interrupt();
        TunnelProcess process = new TunnelProcess(owner.context, owner.service);
        // monitorThread is pointed at the new thread before it starts, so the service holds the
        // new thread by the time it runs.
        owner.service.monitorThread = process;
        process.start();
    }
}
