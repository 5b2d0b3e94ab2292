/*
 * Robolectric tests of the web page screen, each run opened with URL and title extras. They check
 * the page load and its WebView settings, the progress dialog closing when the page finishes, and
 * the offline dialog that leads to the wireless settings. They also check sharing the URL through
 * a chooser, and that back and the up arrow both open the dashboard.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import br.com.peldafen.bibliasagrada.almeida.R;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * The shadow WebView records the last loaded URL, which the tests compare with this one.
     */
    private static final String URL = "https://example.org/politica";

    /**
     * The screen takes the address from WEBVIEW_URL and the action bar title from WEBVIEW_TITLE.
     */
    private WebViewActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("WEBVIEW_URL", URL).putExtra("WEBVIEW_TITLE", "Política");
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void loadsThePageUnderItsTitleAndClosesTheProgressDialog() {
        WebViewActivity activity = open();
        WebView webView = activity.findViewById(R.id.webview);
        // JavaScript, DOM storage and the screen's own user agent must all be set on the WebView.
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertEquals(WebViewActivity.USER_AGENT_SETTINGS, webView.getSettings().getUserAgentString());
        assertEquals("Política", activity.getSupportActionBar().getTitle().toString());

        // The latest dialog is the progress dialog shown while loading. Calling the client's
        // onPageFinished by hand, as a finished page would, must close it.
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, URL);
        assertFalse(progress.isShowing());
    }

    @Test
    public void offlineOnlyOffersToEnableInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen loads nothing and instead shows a dialog whose message
        // contains Sem conexão.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WebViewActivity activity = open();
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("Sem conexão"));
        // Once the looper runs, the dialog's positive button starts the wireless settings screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void shareSendsTheUrlThroughAChooser() {
        WebViewActivity activity = open();
        // The share action wraps a send intent in a chooser, with the URL as the text and
        // share_subject as the subject.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(URL, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void backOpensTheDashboard() {
        WebViewActivity activity = open();
        // Back, like the up arrow below, starts the dashboard and finishes this screen.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upArrowOpensTheDashboard() {
        WebViewActivity activity = open();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
