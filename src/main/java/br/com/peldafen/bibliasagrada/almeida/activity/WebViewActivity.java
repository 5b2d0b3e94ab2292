/*
 * Displays a web page in a WebView, with the URL and action-bar title read from the "WEBVIEW_URL"
 * and "WEBVIEW_TITLE" intent extras and the bar coloured with the saved theme colour. With no
 * connection, it shows a settings dialog and loads nothing. Otherwise a cancelable progress dialog
 * stays up until the page finishes or the activity is destroyed. The menu shares the page URL, and
 * back navigation opens DashboardActivity before finishing.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import dialogs.DialogFactory;

import util.DialogHelper;
import util.HtmlTitleHelper;
import helpers.NavigationHelper;
import util.NetworkUtils;
import util.ShareHelper;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;

import br.com.peldafen.bibliasagrada.almeida.R;

public class WebViewActivity extends BaseActivity {
    /**
     * This fixed desktop-style user agent is sent with every request the WebView makes.
     */
    public static final String USER_AGENT_SETTINGS = "Mozilla/6.0 (Windows NT 6.2; WOW64; rv:16.0.1) Gecko/20121011 Firefox/16.0.1";
    /**
     * Non-null only while the dialog is showing; dismissDialog clears it, so later calls do
     * nothing.
     */
    private AlertDialog progressDialog;
    private String pageUrl;
    private String pageTitle;
    /**
     * Set to true at declaration and never changed here, so the overview and wide-viewport
     * settings are always applied.
     */
    private boolean useOverviewMode = true;
    private void dismissDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }
    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        if (this.getIntent().getExtras() != null) {
            this.pageTitle = getIntent().getExtras().getString("WEBVIEW_TITLE");
            this.pageUrl = getIntent().getExtras().getString("WEBVIEW_URL");
        }

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        int savedThemeColor = this.getSavedThemeColor();
        this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(savedThemeColor));
        // Falls back to an empty string so the title helper always receives a non-null value when
        // the extra is absent.
        if (this.pageTitle == null) {
            this.pageTitle = "";
        }
        String title = HtmlTitleHelper.getHtmlTitle(this.getString(R.color.title_text_color), this.pageTitle);
        this.getSupportActionBar().setTitle(HtmlCompat.fromHtml(title, HtmlCompat.FROM_HTML_MODE_LEGACY));
        // In the offline branch the WebView is never configured or loaded, and progressDialog
        // stays null.
        if (!NetworkUtils.hasInternetConnection(this)) {
            String customHtml = this.getString(R.string.no_internet_html);
            DialogHelper.showEnableInternetConfig(this, this.getSavedThemeColor(), customHtml, true);
        } else {
            this.progressDialog = (new DialogFactory.Builder()).setContext(this).setMessage(this.getString(R.string.loading_page)).setCancelable(true).create();
            this.progressDialog.show();
            WebView webView = this.findViewById(R.id.webview);
            webView.getSettings().setUserAgentString(USER_AGENT_SETTINGS);
            webView.getSettings().setSupportMultipleWindows(true);
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setDomStorageEnabled(true);
            // Together these settings lay the page out at its own width and zoom out so it fits
            // the screen.
            if (this.useOverviewMode) {
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
            }

            webView.loadUrl(this.pageUrl);
            // This client replaces the plain one set above, and its onPageFinished closes the
            // progress dialog.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    dismissDialog();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog window from outliving the activity.
        dismissDialog();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_web_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onMyBackPressed() {
        NavigationHelper.callStartActivityFromOutsideOfAnActivity(this, DashboardActivity.class);
        this.overridePendingTransition(2130772024, 2130772026);
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Shares the current pageUrl, which may be null if the extra was missing, together with
        // the share subject string, through ShareHelper.
        if (item.getItemId() == R.id.action_share) {
            String subjectContent = this.getString(R.string.share_subject);
            ShareHelper.shareWithoutFacebook(this, this.getAppInfo(), this.pageUrl, subjectContent);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
