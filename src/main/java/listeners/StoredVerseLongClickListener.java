/*
 * On a long press the listener reads the verse at the pressed position and has the subclass delete
 * it from its store through the activity's repository. It then removes the same object from the
 * list's adapter, so the row disappears without a new query; subclasses supply only removeStored.
 */
package listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.peldafen.bibliasagrada.almeida.activity.BaseActivity;
import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;
import br.com.peldafen.bibliasagrada.almeida.repository.BibleRepository;

/**
 * A long press on a listed verse removes it from its store and drops its row.
 */
public abstract class StoredVerseLongClickListener implements AdapterView.OnItemLongClickListener {

    private final BaseActivity activity;
    private final ListView listView;

    protected StoredVerseLongClickListener(BaseActivity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    protected abstract void removeStored(BibleRepository repository, BibleVerse verse);

    @Override
    @SuppressWarnings("unchecked")
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        BibleVerse verse = (BibleVerse) parent.getItemAtPosition(position);
        removeStored(activity.getBibleRepository(), verse);
        ((ArrayAdapter<BibleVerse>) listView.getAdapter()).remove(verse);
        // Returning true marks the long press as handled, so the list does not also deliver a
        // click for it.
        return true;
    }
}
