/*
 * Shows a one-row list built in code, where tapping the row opens the coloring book. Back hands
 * control to the dashboard instead of only closing this screen.
 */
package br.com.peldafen.bibliasagrada.almeida.game.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.BaseActivity;
import br.com.peldafen.bibliasagrada.almeida.activity.DashboardActivity;
import br.com.peldafen.bibliasagrada.almeida.game.coloringbook.PaintMainActivity;
import helpers.NavigationHelper;

/**
 * Lists the app's games; the coloring book is the one there is.
 */
public class GameGalleryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.game_gallery_title);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new String[]{getString(R.string.game_coloring_book)}));
        // Position is ignored, since the list holds only the coloring book row.
        list.setOnItemClickListener((parent, view, position, id) -> NavigationHelper.callActivity(this, PaintMainActivity.class));
        setContentView(list);
    }

    @Override
    public void onMyBackPressed() {
        // Hands the dashboard to NavigationHelper.callActivity and then finishes, in place of the
        // base behaviour that only finishes.
        NavigationHelper.callActivity(this, DashboardActivity.class);
        finish();
    }
}
