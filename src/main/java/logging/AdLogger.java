/*
 * Writes ad messages to Logcat at debug level, tagged Ads.
 */
package logging;

import android.util.Log;

public final class AdLogger {
    public static void log(String message) {
        Log.d("Ads", message);
    }
}
