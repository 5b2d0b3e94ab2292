/*
 * A tap looks up the verse at the tapped position and shows its text in a dialog, parsed as HTML
 * so any markup renders; the OK button has no listener and only closes the dialog.
 */
package listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.text.HtmlCompat;

import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;

/**
 * A tap on a listed verse shows it in a dialog.
 */
public class VerseClickListener implements AdapterView.OnItemClickListener {

    private final Activity activity;

    public VerseClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's items must be BibleVerse objects or this cast fails.
        BibleVerse verse = (BibleVerse) parent.getItemAtPosition(position);
        new AlertDialog.Builder(activity)
                .setMessage(HtmlCompat.fromHtml(verse.getVerse(), HtmlCompat.FROM_HTML_MODE_LEGACY))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
