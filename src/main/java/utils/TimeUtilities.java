package utils;

import java.util.Locale;

public class TimeUtilities {
    /**
     * Formats whole seconds as m:ss, or h:mm:ss from an hour on: 65 gives "1:05".
     */
    public static String getFormattedDuration(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }
}
