package br.com.peldafen.bibliasagrada.almeida.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Where every notification tap lands: it hands the message's extras on to the web page when they
 * name a "url", else to the dashboard, and closes.
 */
public class PrivacyPolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent received = getIntent();
        String url = received.getStringExtra("url");
        Intent next = new Intent(this, url != null ? WebViewActivity.class : DashboardActivity.class);
        if (received.getExtras() != null) {
            next.putExtras(received.getExtras());
        }
        if (url != null) {
            next.putExtra("WEBVIEW_URL", url);
            next.putExtra("WEBVIEW_TITLE", received.getStringExtra("title"));
        }
        startActivity(next);
        finish();
    }
}
