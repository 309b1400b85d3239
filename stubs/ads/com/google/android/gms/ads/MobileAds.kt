// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): only what the app calls.
package com.google.android.gms.ads

import ads.receiver.AdBroadcastReceiver
import android.content.Context
import android.content.IntentFilter

object MobileAds {
    const val DEBUG_LOGGING_CHANGED = "com.google.android.gms.ads.DEBUG_LOGGING_CHANGED"

    /** Registers the SDK's receivers on the application context (Android 13 and later), then reports. */
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        val app = context.applicationContext
        app.registerReceiver(AdBroadcastReceiver(0), IntentFilter(DEBUG_LOGGING_CHANGED), Context.RECEIVER_EXPORTED)
        app.registerReceiver(AdBroadcastReceiver(1), IntentFilter("android.media.action.HDMI_AUDIO_PLUG"), Context.RECEIVER_EXPORTED)
        listener.onInitializationComplete()
    }
}

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete()
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
}
