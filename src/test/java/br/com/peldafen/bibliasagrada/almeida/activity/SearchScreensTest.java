/*
 * Robolectric tests of the favorites and marks search screens, both fed by five verses inserted
 * straight into each table before every test. The search helper drives a screen the way a user
 * would: it picks the range and book through spinners, presses read, waits for a list or a toast,
 * and returns each row's text. Other tests cover long-press removal, the translation picker, back
 * navigation, screen-mode colours, fresh-install defaults and the row font setting, mostly by
 * changing default preferences before building the activity.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.TestSupport;
import br.com.peldafen.bibliasagrada.almeida.repository.BibleRepository;

@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {

    /**
     * The test application, whose database and default preferences the built activities also use.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private BibleRepository repository;

    @Before
    public void storeVerses() {
        repository = new BibleRepository(context);
        // Books 1, 19, 19, 43 and 45. The expected rows show each verse as book name and
        // chapter:verse, followed by the text without its leading verse number.
        Object[][] verses = {
                {1, 1, 1, "1 No princípio criou Deus os céus e a terra."},
                {19, 23, 1, "1 O Senhor é o meu pastor, nada me faltará."},
                {19, 24, 1, "1 Do Senhor é a terra e a sua plenitude."},
                {43, 3, 16, "16 Porque Deus amou o mundo de tal maneira"},
                {45, 8, 28, "28 E sabemos que todas as coisas contribuem"}};
        for (Object[] v : verses) {
            ContentValues row = new ContentValues();
            row.put("book", (Integer) v[0]);
            row.put("chapter", (Integer) v[1]);
            row.put("verse", (Integer) v[2]);
            row.put("text", (String) v[3]);
            // Each verse goes into both tables through raw inserts, so favorites and marks start
            // with the same five rows.
            repository.getWritableDatabase().insert(BibleRepository.TABLE_FAVORITES, null, row);
            repository.getWritableDatabase().insert(BibleRepository.TABLE_MARKS, null, row);
        }
    }

    /**
     * Closes the repository opened for this test.
     */
    @After
    public void closeStore() {
        repository.close();
    }

    /**
     * Advances the main looper by 200 ms so the screen can react to new spinner selections before
     * the search runs.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Picks the range (and the spinners' positions, -1 to leave one), searches and reads the rows. */
    private static List<String> search(Activity activity, int range, int bookSpinnerId, int bookPosition,
                                       int chapterPosition) {
        ((Spinner) activity.findViewById(R.id.spinner_mode)).setSelection(range);
        // The range is always set; book and chapter are set only when their position is not
        // negative.
        if (bookPosition >= 0) ((Spinner) activity.findViewById(bookSpinnerId)).setSelection(bookPosition);
        if (chapterPosition >= 0) ((Spinner) activity.findViewById(R.id.spinner_chapters)).setSelection(chapterPosition);
        settle();
        ListView list = activity.findViewById(R.id.verseList);
        // Clearing the adapter and the toasts lets the wait tell this search's outcome apart from
        // an earlier one's.
        list.setAdapter(null);
        ShadowToast.reset();
        activity.findViewById(R.id.button_read).performClick();
        // A search ends either in a new adapter or in a toast, which the screens show when nothing
        // is found; with no adapter the helper returns an empty list.
        TestSupport.waitUntil(() -> list.getAdapter() != null || ShadowToast.getLatestToast() != null);
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView verse = adapter.getView(i, null, list).findViewById(R.id.verse);
            // Runs of whitespace become one space, so the comparison ignores line breaks and
            // padding from the row layout.
            rows.add(verse.getText().toString().trim().replaceAll("\\s+", " "));
        }
        return rows;
    }

    /**
     * On the favorites screen the book spinner carries the spinner_chapters id and no chapter
     * spinner is driven, so the book position goes there.
     */
    private static List<String> favorites(Activity activity, int range, int book) {
        return search(activity, range, R.id.spinner_chapters, book, -1);
    }

    @Test
    public void favoritesListEachRangeModeWithItsVerses() {
        Activity activity = Robolectric.buildActivity(SearchFavoritesActivity.class).setup().get();
        View bookSpinner = activity.findViewById(R.id.spinner_chapters);
        // The book spinner stays hidden until the by-book range is chosen.
        assertEquals(View.GONE, bookSpinner.getVisibility());

        // Range 0 lists all five verses in book order.
        assertEquals(Arrays.asList(
                "Gênesis 1:1 - No princípio criou Deus os céus e a terra.",
                "Salmos 23:1 - O Senhor é o meu pastor, nada me faltará.",
                "Salmos 24:1 - Do Senhor é a terra e a sua plenitude.",
                "João 3:16 - Porque Deus amou o mundo de tal maneira",
                "Romanos 8:28 - E sabemos que todas as coisas contribuem"), favorites(activity, 0, -1));
        assertEquals(View.GONE, activity.findViewById(R.id.initialMessage).getVisibility());
        // Range 1 keeps the three verses of books 1 and 19, and range 2 keeps the two of books 43
        // and 45.
        assertEquals(3, favorites(activity, 1, -1).size());
        List<String> newTestament = favorites(activity, 2, -1);
        assertEquals(2, newTestament.size());
        assertTrue(newTestament.get(0).startsWith("João 3:16"));

        // Range 3 with zero-based book position 18 picks book 19, Salmos, which holds two verses;
        // book position 1 has none.
        List<String> psalms = favorites(activity, 3, 18);
        assertEquals(View.VISIBLE, bookSpinner.getVisibility());
        assertEquals(2, psalms.size());
        assertTrue(psalms.get(0).startsWith("Salmos 23:1") && psalms.get(1).startsWith("Salmos 24:1"));
        assertEquals(0, favorites(activity, 3, 1).size());
    }

    @Test
    public void marksFilterByBookAndChapterAndCloseTheLoadingDialog() {
        Activity activity = Robolectric.buildActivity(SearchMarksActivity.class).setup().get();
        // After the five rows appear, the latest dialog, the loading one, must be closed.
        assertEquals(5, search(activity, 0, R.id.spinner_book, -1, -1).size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Book position 18 and chapter position 22 mean Salmos 23, so Salmos 24:1 is filtered out.
        List<String> psalm23 = search(activity, 3, R.id.spinner_book, 18, 22);
        assertEquals(Arrays.asList("Salmos 23:1 - O Senhor é o meu pastor, nada me faltará."), psalm23);
        assertEquals("Salmos", ((Spinner) activity.findViewById(R.id.spinner_book)).getSelectedItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.spinner_chapters).getVisibility());
    }

    @Test
    public void emptySearchesShowTheNoResultsToast() {
        // Emptying both tables makes every search come back with nothing.
        repository.getWritableDatabase().delete(BibleRepository.TABLE_FAVORITES, null, null);
        repository.getWritableDatabase().delete(BibleRepository.TABLE_MARKS, null, null);

        Activity favorites = Robolectric.buildActivity(SearchFavoritesActivity.class).setup().get();
        assertTrue(favorites(favorites, 0, -1).isEmpty());
        // Each screen uses its own no-results message.
        assertEquals(context.getString(R.string.no_search_results_found), ShadowToast.getTextOfLatestToast());

        Activity marks = Robolectric.buildActivity(SearchMarksActivity.class).setup().get();
        assertTrue(search(marks, 0, R.id.spinner_book, -1, -1).isEmpty());
        assertEquals(context.getString(R.string.no_search_marks_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressRemovesTheVerseFromItsStore() {
        Activity favorites = Robolectric.buildActivity(SearchFavoritesActivity.class).setup().get();
        // Range 2 leaves João 3:16 and Romanos 8:28, so row 0 is João 3:16.
        favorites(favorites, 2, -1);
        ListView list = favorites.findViewById(R.id.verseList);
        // The listener is called directly. Afterwards the list and the favorites table hold one
        // verse each, while marks keep all five.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, repository.searchFavorites(2, 0).size());
        assertEquals(5, repository.searchMarks(0, 0, 0).size());

        Activity marks = Robolectric.buildActivity(SearchMarksActivity.class).setup().get();
        search(marks, 0, R.id.spinner_book, -1, -1);
        list = marks.findViewById(R.id.verseList);
        // Row 4 of the full list is Romanos 8:28; removing it leaves four marks, none of them from
        // book 45.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 4, 0);
        assertEquals(4, repository.searchMarks(0, 0, 0).size());
        assertEquals(0, repository.searchMarks(0, 2, 0).stream().filter(v -> v.getBookNumber() == 45).count());
    }

    @Test
    public void translationPickerSavesThePickAndSwitchesBookNames() {
        SearchFavoritesActivity activity = Robolectric.buildActivity(SearchFavoritesActivity.class).setup().get();
        // The translation button opens the picker screen.
        activity.findViewById(R.id.buttonListBibles).performClick();
        assertEquals(SelectBibleTranslationTabActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Activity picker = Robolectric.buildActivity(SelectBibleTranslationTabActivity.class).setup().get();
        // The picker's list is the first child of the content view. Tapping item 1 saves ACF under
        // TRANSLATION_INITIALS and closes the picker.
        ListView translations = (ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(translations).performItemClick(1);
        assertEquals("ACF", PreferenceManager.getDefaultSharedPreferences(context).getString("TRANSLATION_INITIALS", null));
        assertTrue(picker.isFinishing());

        // A screen built after the pick shows ACF and that translation's book names, with I Samuel
        // at position 8, while the earlier screen keeps 1 Samuel.
        Activity again = Robolectric.buildActivity(SearchFavoritesActivity.class).setup().get();
        assertEquals("ACF", ((TextView) again.findViewById(R.id.buttonListBibles)).getText().toString());
        assertEquals("I Samuel", ((Spinner) again.findViewById(R.id.spinner_chapters)).getItemAtPosition(8));
        assertEquals("1 Samuel", ((Spinner) activity.findViewById(R.id.spinner_chapters)).getItemAtPosition(8));
    }

    @Test
    public void backOpensTheDashboard() {
        // On both screens, back starts the dashboard and finishes the current screen.
        for (Class<? extends Activity> screen : Arrays.<Class<? extends Activity>>asList(SearchFavoritesActivity.class, SearchMarksActivity.class)) {
            BaseActivity activity = (BaseActivity) Robolectric.buildActivity(screen).setup().get();
            activity.getOnBackPressedDispatcher().onBackPressed();
            assertEquals(DashboardActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void screenModeColoursTheScreen() {
        // SCREEN_MODE 0 gives a white title over a dark grey message area, and 1 gives a black
        // title over white. The two screens use different title ids.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("SCREEN_MODE", 0).commit();
        Activity dark = Robolectric.buildActivity(SearchFavoritesActivity.class).setup().get();
        assertEquals(Color.WHITE, ((TextView) dark.findViewById(R.id.page_title)).getCurrentTextColor());
        assertEquals(Color.DKGRAY, ((ColorDrawable) dark.findViewById(R.id.initialMessage).getBackground()).getColor());

        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("SCREEN_MODE", 1).commit();
        Activity light = Robolectric.buildActivity(SearchMarksActivity.class).setup().get();
        assertEquals(Color.BLACK, ((TextView) light.findViewById(R.id.title_page)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((ColorDrawable) light.findViewById(R.id.initialMessage).getBackground()).getColor());
    }

    @Test
    public void freshInstallGetsTheDefaultColourAndTranslationAndDarkRowsAreLight() throws Exception {
        // The dashboard runs first, as on a fresh install's first launch, and its jobs need a
        // WorkManager for this test's application.
        TestSupport.resetWorkManager();
        Robolectric.buildActivity(DashboardActivity.class).setup();
        Activity fresh = Robolectric.buildActivity(SearchFavoritesActivity.class).setup().get();
        // The read button's background is a layer list whose first layer is tinted with the
        // default brown; the default translation is ARC.
        BlendModeColorFilter tint = (BlendModeColorFilter)
                ((LayerDrawable) fresh.findViewById(R.id.button_read).getBackground()).getDrawable(0).getColorFilter();
        assertEquals(context.getColor(R.color.brown_500), tint.getColor());
        assertEquals("ARC", ((TextView) fresh.findViewById(R.id.buttonListBibles)).getText().toString());

        // In dark mode the verse rows get white text.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("SCREEN_MODE", 0).commit();
        Activity dark = Robolectric.buildActivity(SearchFavoritesActivity.class).setup().get();
        favorites(dark, 0, -1);
        ListView list = dark.findViewById(R.id.verseList);
        assertEquals(Color.WHITE, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.verse)).getCurrentTextColor());
    }

    @Test
    public void fontSettingChangesTheRowsTypeface() {
        // With FONT_TYPE set to Typeface.MONOSPACE, the rows are expected to use the built-in
        // monospace face.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("FONT_TYPE", "Typeface.MONOSPACE").commit();
        Activity activity = Robolectric.buildActivity(SearchFavoritesActivity.class).setup().get();
        favorites(activity, 0, -1);
        ListView list = activity.findViewById(R.id.verseList);
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.verse);
        assertEquals(Typeface.MONOSPACE, row.getTypeface());

        // The preference changes and a row is rendered again without rebuilding the screen, so the
        // adapter is expected to read the setting for each row. Georgia must give neither
        // monospace nor the default face.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("FONT_TYPE", "Georgia").commit();
        row = list.getAdapter().getView(0, null, list).findViewById(R.id.verse);
        assertNotEquals(Typeface.MONOSPACE, row.getTypeface());
        assertNotEquals(Typeface.DEFAULT, row.getTypeface());
    }
}
