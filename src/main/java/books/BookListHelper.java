package books;

import android.content.Context;

import java.util.Arrays;

import br.com.peldafen.bibliasagrada.almeida.R;
import preferences.SettingsStore;

public abstract class BookListHelper {

    /**
     * True when the chosen translation (TRANSLATION_INITIALS) is one of those that name the books
     * as in book_names_alternate.
     */
    public static boolean hasAlternateBooks(Context context) {
        String initials = new SettingsStore(context).getString("TRANSLATION_INITIALS", null);
        return Arrays.asList(context.getResources().getStringArray(R.array.alternate_book_translations)).contains(initials);
    }
}
