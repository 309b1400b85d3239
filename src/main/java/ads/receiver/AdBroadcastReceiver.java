/*
 * Handles broadcasts in one of two modes fixed at construction: kind 0 marks the shared
 * debug-logging state as stale under its lock and then asks for a refresh, while any other kind
 * turns the HDMI audio plug state extra into a value stored in a shared static field.
 */
package ads.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.internal.ads.in;

import logging.AdLogger;
import logging.DebugLoggingState;
import util.AdUtils;

public final class AdBroadcastReceiver extends BroadcastReceiver {
    // 0 handles debug logging changes, any other value handles HDMI audio plug events
    public final int kind;

    public AdBroadcastReceiver(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0:
                synchronized (DebugLoggingState.lock) {
                    DebugLoggingState.enabled = false;
                    DebugLoggingState.initialized = false;
                    AdLogger.log("Ad debug logging enablement is out of date.");
                }
                // The refresh runs after the synchronized block has released the lock.
                AdUtils.refreshDebugLogging(context);
                return;
            default:
                String action = intent.getAction();
                if ("android.media.action.HDMI_AUDIO_PLUG".equals(action)) {
                    // A missing extra yields -1. A state of 0 stores 1 and a state of 1 stores 2;
                    // any other value returns without writing.
                    int plugState = intent.getIntExtra("android.media.extra.AUDIO_PLUG_STATE", -1);
                    if (plugState != 0) {
                        if (plugState != 1) {
                            return;
                        }
                        in.a = 2;
                        return;
                    }
                    in.a = 1;
                    return;
                }
                return;
        }
    }
}
