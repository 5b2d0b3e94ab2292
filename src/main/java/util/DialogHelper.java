/*
 * Shows a dialog that offers to open the wireless settings, then tints both of its buttons.
 */
package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.text.HtmlCompat;

public abstract class DialogHelper {

    /**
     * Shows the given HTML with yes and no buttons tinted with color; yes opens the system's
     * wireless settings.
     */
    public static void showEnableInternetConfig(Activity activity, int color, String html, boolean cancelable) {
        // getButton returns the buttons only after the dialog is shown, so show must come before
        // the tinting below.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY))
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (d, which) ->
                        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        // A color of 0 keeps the default button colours.
        if (color != 0) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
        }
    }
}
