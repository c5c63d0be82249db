/*
 * Formats a byte count with 1024-based units, up to GB.
 */
package imagepicker.util;

import java.util.Locale;

public class SizeFormatter {
    /** 1536 gives "1.5KB". */
    public static String format(long bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Below 1024 bytes the count prints whole, e.g. 5 gives "5B"; sizes beyond GB stay in GB,
        // so 4096 GB gives "4096.0GB".
        return unit == 0 ? bytes + "B" : String.format(Locale.US, "%.1f%s", value, units[unit]);
    }
}
