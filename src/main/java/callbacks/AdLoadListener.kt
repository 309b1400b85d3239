/*
 * Stores each loaded interstitial ad on the activity, replacing any earlier one; AdContentListener
 * clears it after dismissal.
 */
package callbacks

import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import org.belrenex.app.MainActivity

class AdLoadListener(private val activity: MainActivity) : InterstitialAdLoadCallback() {
    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        activity.interstitialAd = interstitialAd
    }
}
