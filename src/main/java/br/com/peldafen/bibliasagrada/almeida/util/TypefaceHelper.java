/*
 * Applies the font stored under the SettingsStore key FONT_TYPE to one TextView. A missing value
 * or "Typeface.DEFAULT" selects the system default. Three other "Typeface." names map to built-in
 * families, and six font names load a TTF file from the fonts/ asset folder through AssetAccess.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

import common.AssetAccess;
import preferences.SettingsStore;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public abstract class TypefaceHelper {

    public static void applyFontPreference(Context context, TextView textView, SettingsStore settingsStore) {
        String fontType = settingsStore.getString("FONT_TYPE", null);

        // The checks are separate ifs, but the values are distinct, so at most one matches. Any
        // other stored string leaves the TextView's current typeface unchanged.
        if (fontType == null || fontType.equals("Typeface.DEFAULT")) textView.setTypeface(Typeface.DEFAULT);
        if (fontType != null && fontType.equals("Typeface.MONOSPACE")) textView.setTypeface(Typeface.MONOSPACE);
        if (fontType != null && fontType.equals("Typeface.SANS_SERIF")) textView.setTypeface(Typeface.SANS_SERIF);
        if (fontType != null && fontType.equals("Typeface.SERIF")) textView.setTypeface(Typeface.SERIF);
        // Each asset font is loaded again with createFromAsset on every call; nothing is cached
        // here.
        if (fontType != null && fontType.equals("Palatino Linotype")) textView.setTypeface(Typeface.createFromAsset(AssetAccess.getAssetManager(context), "fonts/PalatinoLinotype.ttf"));
        if (fontType != null && fontType.equals("Goudy Old Style")) textView.setTypeface(Typeface.createFromAsset(AssetAccess.getAssetManager(context), "fonts/GoudyOldStyle.ttf"));
        if (fontType != null && fontType.equals("Georgia")) textView.setTypeface(Typeface.createFromAsset(AssetAccess.getAssetManager(context), "fonts/Georgia.ttf"));
        if (fontType != null && fontType.equals("Century Schoolbook")) textView.setTypeface(Typeface.createFromAsset(AssetAccess.getAssetManager(context), "fonts/CenturySchoolbook.ttf"));
        if (fontType != null && fontType.equals("Bookman Old Style")) textView.setTypeface(Typeface.createFromAsset(AssetAccess.getAssetManager(context), "fonts/BookmanOldStyle.ttf"));
        if (fontType != null && fontType.equals("Book Antiqua")) textView.setTypeface(Typeface.createFromAsset(AssetAccess.getAssetManager(context), "fonts/BookAntiqua.ttf"));
    }
}
