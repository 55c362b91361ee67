/*
 * Lazily created singleton around one counter of received and sent bytes, which callers add to
 * through synchronized methods. The counter also renders any byte count through StringUtils.
 */
package app.core;

import util.StringUtils;

/** The app's byte totals. */
public class TrafficMonitor {

    public static TrafficMonitor instance;

    public final TrafficCounter counter = new TrafficCounter();

    /**
     * Synchronized, so two threads calling this first can't create two instances.
     */
    public static synchronized TrafficMonitor getInstance() {
        if (instance == null) {
            instance = new TrafficMonitor();
        }
        return instance;
    }

    public static class TrafficCounter {
        public long rxBytes;
        public long txBytes;

        public synchronized void addRx(long bytes) {
            rxBytes += bytes;
        }

        public synchronized void addTx(long bytes) {
            txBytes += bytes;
        }

        /** A readable size in unit symbols (as StringUtils writes them), per second when asked. */
        public String formatBytes(long bytes, boolean perSecond) {
            // For example, 2048 with perSecond set gives "2.0 KB/s".
            return perSecond ? StringUtils.formatBytes(bytes) + "/s" : StringUtils.formatBytes(bytes);
        }
    }
}
