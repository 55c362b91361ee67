/*
 * Formats a byte count with binary units, the bit length divided by ten picking the unit: 1536
 * gives "1.5 KB".
 */
package util;

import java.util.Locale;

public class StringUtils {

    public static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        int unit = (63 - Long.numberOfLeadingZeros(bytes)) / 10;
        return String.format(Locale.US, "%.1f %cB", bytes / (double) (1L << (unit * 10)), "KMGTPE".charAt(unit - 1));
    }
}
