/*
 * Builds the list in code from two parallel resource arrays, with no layout file. Only the
 * initials of the tapped row are stored; DashboardActivity and BookListHelper read them back as
 * TRANSLATION_INITIALS.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.peldafen.bibliasagrada.almeida.R;

/**
 * Lists the app's Bible translations; a pick is saved as TRANSLATION_INITIALS and closes the list.
 */
public class SelectBibleTranslationTabActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.select_translation_title);
        String[] initials = getResources().getStringArray(R.array.translation_initials);
        String[] names = getResources().getStringArray(R.array.translation_names);
        String[] rows = new String[initials.length];
        // The loop runs over initials, so translation_names needs at least as many entries. The
        // tapped row's position indexes straight back into initials.
        for (int i = 0; i < initials.length; i++) {
            rows[i] = initials[i] + " - " + names[i];
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            getSPUtil().putString("TRANSLATION_INITIALS", initials[position]);
            finish();
        });
        setContentView(list);
    }
}
