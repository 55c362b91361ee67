/*
 * Reads the platform's running per-UID byte totals for this app's own UID, received first and then
 * sent.
 */
package app.core;

import android.net.TrafficStats;
import android.os.Process;

import java.util.Arrays;
import java.util.List;

public class StatsReader {

    /** [received, sent] bytes of this app. */
    public static List<Long> readStats() {
        return Arrays.asList(TrafficStats.getUidRxBytes(Process.myUid()), TrafficStats.getUidTxBytes(Process.myUid()));
    }
}
