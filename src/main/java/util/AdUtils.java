/*
 * Sets debug logging on only when ADB_ENABLED reads 1, a missing setting counting as 0, and marks
 * it initialized under the shared lock.
 */
package util;

import android.content.Context;
import android.provider.Settings;

import logging.DebugLoggingState;

public final class AdUtils {
    public static void refreshDebugLogging(Context context) {
        synchronized (DebugLoggingState.lock) {
            DebugLoggingState.enabled =
                    Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
            DebugLoggingState.initialized = true;
        }
    }
}
