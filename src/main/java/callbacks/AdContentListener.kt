/*
 * Clears the activity's interstitial ad once it is dismissed, so a shown ad is dropped.
 */
package callbacks

import com.google.android.gms.ads.FullScreenContentCallback
import org.belrenex.app.MainActivity

class AdContentListener(private val activity: MainActivity) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        activity.interstitialAd = null
    }
}
