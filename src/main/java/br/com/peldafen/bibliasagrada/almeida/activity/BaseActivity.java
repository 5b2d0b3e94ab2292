package br.com.peldafen.bibliasagrada.almeida.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.repository.BibleRepository;
import preferences.SettingsStore;
import ads.InterstitialAdHelper;

/**
 * The app's base screen: settings, the verse store, the back press and interstitial ads.
 */
public class BaseActivity extends AppCompatActivity {

    private static final int INTERSTITIAL_STEP = 3;
    /** Screens opened through startActivityWithInterstitial, app-wide. */
    private static int interstitialCount = 0;

    private SettingsStore settingsStore;
    private BibleRepository bibleRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed();
            }
        });
    }

    public void onMyBackPressed() {
        finish();
    }

    /** The action bar's up arrow does what back does on each screen. */
    @Override
    public boolean onSupportNavigateUp() {
        onMyBackPressed();
        return true;
    }

    public SettingsStore getSPUtil() {
        if (settingsStore == null) {
            settingsStore = new SettingsStore(this);
        }
        return settingsStore;
    }

    public BibleRepository getBibleRepository() {
        if (bibleRepository == null) {
            bibleRepository = new BibleRepository(this);
        }
        return bibleRepository;
    }

    /**
     * The theme colour chosen by the user (THEME_COLOR), or the app's brown when none is saved.
     */
    public int getSavedThemeColor() {
        return getSPUtil().getInt("THEME_COLOR", ContextCompat.getColor(this, R.color.brown_500));
    }

    public ApplicationInfo getAppInfo() {
        return getApplicationInfo();
    }

    public int getInterstitialStep() {
        return INTERSTITIAL_STEP;
    }

    /**
     * Starts intent (or target when intent is null), showing an interstitial ad before every
     * step-th screen opened this way.
     */
    public void startActivityWithInterstitial(Class<?> target, int step, Intent intent) {
        interstitialCount++;
        if (step > 0 && interstitialCount % step == 0) {
            new InterstitialAdHelper(this).showAd(this);
        }
        startActivity(intent != null ? intent : new Intent(this, target));
    }
}
