package t;

import android.app.Activity;

/**
 * Stand-in for the app's interstitial ad service, which is not rebuilt here: it loads and shows
 * no ad, and only counts the calls made to show one.
 */
public class InterstitialAdHelper {

    private static int shownCount = 0;

    public InterstitialAdHelper(Activity activity) {
    }

    public void showAd(Activity activity) {
        shownCount++;
    }

    public static int getShownCount() {
        return shownCount;
    }
}
