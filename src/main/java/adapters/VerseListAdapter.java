/*
 * Renders verse rows. The base ArrayAdapter inflates or recycles the row; getView then replaces
 * the plain text it set with the verse parsed as HTML. It also reapplies the typeface and colour
 * from settings, read through one SettingsStore made per adapter.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import java.util.List;

import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColorizer;
import br.com.peldafen.bibliasagrada.almeida.util.TypefaceHelper;
import preferences.SettingsStore;

/**
 * Shows each verse's text as HTML in the row's TextView, in the typeface of the FONT_TYPE setting
 * and the text colour of the SCREEN_MODE setting.
 */
public class VerseListAdapter extends ArrayAdapter<BibleVerse> {

    private final int textViewId;
    private final SettingsStore settingsStore;

    public VerseListAdapter(Context context, int layout, int textViewId, List<BibleVerse> verses) {
        super(context, layout, textViewId, verses);
        this.textViewId = textViewId;
        this.settingsStore = new SettingsStore(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        TextView textView = row.findViewById(textViewId);
        // Replaces the text the base adapter set, so tags stored in the verse text render as
        // formatting instead of showing literally.
        textView.setText(HtmlCompat.fromHtml(getItem(position).getVerse(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        TypefaceHelper.applyFontPreference(getContext(), textView, settingsStore);
        // The screen mode is read on each call, so a changed setting shows the next time a row is
        // bound.
        ThemeColorizer.applyThemeToTextView(ThemeColorizer.getScreenMode(settingsStore), textView);
        return row;
    }
}
