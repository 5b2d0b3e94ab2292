/*
 * Hooks marks into the shared long-press flow: the base class finds the pressed verse and drops
 * its row, and this subclass deletes the verse from the repository's marks.
 */
package listeners;

import android.widget.ListView;

import br.com.peldafen.bibliasagrada.almeida.activity.BaseActivity;
import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;
import br.com.peldafen.bibliasagrada.almeida.repository.BibleRepository;

public class MarkLongClickListener extends StoredVerseLongClickListener {

    public MarkLongClickListener(BaseActivity activity, ListView listView) {
        super(activity, listView);
    }

    @Override
    protected void removeStored(BibleRepository repository, BibleVerse verse) {
        repository.removeMark(verse);
    }
}
