/*
 * Static traffic figures shared across the app; the history lists stay null until init runs, so
 * init must come before any read.
 */
package app.core;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

/** The last byte counts and a fixed-length history of them, one point a second. */
public class StatsHistory {

    public static boolean enabled;
    public static long lastRx;
    public static long lastTx;
    public static List<Long> rxHistory;
    public static List<Long> txHistory;

    public static void init() {
        // Sixty zero entries, so the window starts full at its fixed length; Vector synchronizes
        // each access.
        rxHistory = new Vector<>(Collections.nCopies(60, 0L));
        txHistory = new Vector<>(Collections.nCopies(60, 0L));
        enabled = true;
    }
}
