package callbacks

import com.google.android.gms.ads.FullScreenContentCallback
import org.belrenex.app.MainActivity

/** Drops the ad once it has been shown and dismissed. */
class AdContentListener(private val activity: MainActivity) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        activity.interstitialAd = null
    }
}
