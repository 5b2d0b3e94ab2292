// Stand-in for the app's interstitial ad service, which is not rebuilt here: it loads and shows
// no ad.
package ads;

import android.app.Activity;

public class InterstitialAdHelper {

    public InterstitialAdHelper(Activity activity) {
    }

    public void showAd(Activity activity) {
    }
}
