/*
 * Shared flags; writers hold lock, as AdUtils.refreshDebugLogging does.
 */
package logging;

public final class DebugLoggingState {
    public static final Object lock = new Object();
    public static boolean enabled;
    public static boolean initialized;
}
