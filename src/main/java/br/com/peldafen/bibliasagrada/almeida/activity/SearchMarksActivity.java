/*
 * Searches the user's marked verses over a chosen range and lists them with a colored reference.
 * onCreate only sets the layout; onResume builds the header, three spinners, the loading dialog
 * and the search button, so these are rebuilt each time the screen returns. The range spinner's
 * fourth choice reveals a second spinner filled with book names. Tapping search shows the dialog,
 * runs searchMarks on a new thread with the three spinner positions, then on the UI thread
 * dismisses the dialog and binds the results. onDestroy dismisses the dialog if it exists.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import dialogs.DialogFactory;

import helpers.ToastHelper;
import helpers.NavigationHelper;
import helpers.ColorHelper;

import listeners.MarkLongClickListener;
import listeners.VerseClickListener;

import android.app.AlertDialog;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColorizer;

import java.util.List;

import adapters.BookSpinnerAdapter;
import adapters.VerseListAdapter;
import books.BookListHelper;

public class SearchMarksActivity extends BaseActivity {

    /**
     * Always visible; its position plus one is the first argument to searchMarks.
     */
    private Spinner bookSpinner;
    /**
     * Filled with the same book names as bookSpinner and hidden unless the range index is 3; its
     * position plus one is the third searchMarks argument.
     */
    private Spinner chapterSpinner;
    private Spinner rangeSpinner;
    /**
     * Created on the first onResume and kept, so each resume reuses the same instance.
     */
    private AlertDialog loadingDialog;
    /**
     * Null until a non-empty result has been displayed.
     */
    private ListView resultsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Everything else lives in onResume; because new adapters are set there, spinner choices
        // go back to the first item each time the screen returns.
        setContentView(R.layout.activity_search_marks);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Header
        LinearLayout headerSearch = findViewById(R.id.header_mediumbar);
        // A value of 0 counts as no saved color, and then the header keeps its layout background.
        int cor = getSavedThemeColor();

        // Título
        TextView pageTitle = findViewById(R.id.title_page);
        pageTitle.setText(getString(R.string.searchMarks_title));

        if (cor != 0) {
            headerSearch.setBackgroundColor(cor);
        }

        // Sigla da tradução
        TextView buttonListBibles = findViewById(R.id.buttonListBibles);
        buttonListBibles.setText(getTranslationInitials());

        // Stores the key before starting the translation screen, as on the favorites screen.
        buttonListBibles.setOnClickListener(v -> {
            getSPUtil().putString("RequestFromActivityConstants", "MainActivity");
            NavigationHelper.callStartActivityFromOutsideOfAnActivity(this, SelectBibleTranslationTabActivity.class);
        });

        // Utilizado para mudar a cor dos spinners
        final int screenMode = ThemeColorizer.getScreenMode(getSPUtil());

        bookSpinner = findViewById(R.id.spinner_book);

        // The book index sent to the query is this array's position plus one, so the order must
        // match the repository's numbering.
        final String[] bookArray = BookListHelper.hasAlternateBooks(this)
                ? getBibleRepository().getAlternateBookNames()
                : getBibleRepository().getBookNames();

        // screenMode is handed to BookSpinnerAdapter instead of overriding its views here.
        BookSpinnerAdapter arrBook = new BookSpinnerAdapter(
                this,
                R.layout.item_spinner_book,
                bookArray, screenMode);
        bookSpinner.setAdapter(arrBook);
        // Below Android Q the spinner background is multiplied by the theme color; from Q on, this
        // screen sets no spinner tint.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            bookSpinner.getBackground().setColorFilter(cor, PorterDuff.Mode.MULTIPLY);
        }

        // Spinner Book  Spinner - Livros
        chapterSpinner = findViewById(R.id.spinner_chapters); // Coloquei o spinner de chapters, mas está oculto
        ArrayAdapter<String> arrChapter;

        String[] bookListArray; // Lista de livros da Bíblia
        // Same choice as bookArray, so both spinners show the same names in the same order.
        if (BookListHelper.hasAlternateBooks(this)) {
            bookListArray = getBibleRepository().getAlternateBookNames();
        } else {
            bookListArray = getBibleRepository().getBookNames();
        }

        // Both branches set every color, so reused rows never keep colors from an earlier call.
        arrChapter = new ArrayAdapter<String>(this, R.layout.spinner_item_layout, bookListArray) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;

                if (screenMode == 0) {
                    tv.setTextColor(Color.WHITE);
                    tv.setBackgroundColor(Color.DKGRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                    tv.setBackgroundColor(Color.WHITE);
                }

                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;

                if (screenMode == 0) {
                    tv.setTextColor(Color.WHITE);
                } else {
                    tv.setTextColor(Color.BLACK);
                }

                return view;
            }
        };
        arrChapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            chapterSpinner.getBackground().setColorFilter(cor, PorterDuff.Mode.MULTIPLY);
        }

        chapterSpinner.setAdapter(arrChapter);
        // Starts hidden and disabled to match the range spinner's default position 0.
        chapterSpinner.setVisibility(View.GONE);
        chapterSpinner.setEnabled(false);
        // Its position is read only when search is tapped, so selection needs no reaction.
        chapterSpinner.setOnItemSelectedListener(new NoOpItemSelectedListener());

        // Spinner Mode Spinner - Formas de pesquisa
        String[] rangeArray = {
                getString(R.string.searchModeLabelFavorites_AllBible),
                getString(R.string.searchModeLabelFavorites_OldTestament),
                getString(R.string.searchModeLabelFavorites_NewTestament),
                getString(R.string.searchModeLabelFavorites_InputBook)
        };

        // Index order of rangeArray is the range index sent to searchMarks; index 3 reveals
        // chapterSpinner.
        rangeSpinner = findViewById(R.id.spinner_mode);
        rangeSpinner.setOnItemSelectedListener(new SpinnerVisibilityListener(chapterSpinner));

        ArrayAdapter<String> arrRange = new ArrayAdapter<String>(this, R.layout.spinner_item_layout, rangeArray) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;

                if (screenMode == 0) {
                    tv.setTextColor(Color.WHITE);
                    tv.setBackgroundColor(Color.DKGRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                    tv.setBackgroundColor(Color.WHITE);
                }

                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;

                if (screenMode == 0) {
                    tv.setTextColor(Color.WHITE);
                } else {
                    tv.setTextColor(Color.BLACK);
                }

                return view;
            }
        };
        arrRange.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rangeSpinner.setAdapter(arrRange);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            rangeSpinner.getBackground().setColorFilter(cor, PorterDuff.Mode.MULTIPLY);
        }

        // Cancelable, so the user can close it while the query still runs; handleResults dismisses
        // it either way. It is made once, so a query still running when the screen comes back
        // dismisses the dialog that it showed.
        if (loadingDialog == null) {
            loadingDialog = new DialogFactory.Builder()
                    .setContext(this)
                    .setMessage(getString(R.string.wait_there_is_stuff_queries_are_slow))
                    .setCancelable(true)
                    .create();
        }

        // Pesquisar
        Button buttonSearch = findViewById(R.id.button_read);
        buttonSearch.setText(getString(R.string.search_button));
        // Mode 0 gives a fixed light gray button with black text; otherwise the theme color is
        // multiplied into the drawable with white text.
        if (screenMode == 0) {
            buttonSearch.setBackgroundColor(Color.parseColor("#BDBDBD"));
            buttonSearch.setTextColor(Color.BLACK);
        } else {
            buttonSearch.setTextColor(Color.WHITE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                buttonSearch.getBackground().setColorFilter(new BlendModeColorFilter(cor, BlendMode.MULTIPLY));
            } else {
                buttonSearch.getBackground().setColorFilter(cor, PorterDuff.Mode.MULTIPLY);
            }
        }

        // A new listener replaces the old one on every resume; all of them use the same
        // loadingDialog field.
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shown on the UI thread before the worker starts, so it is visible for the whole
                // query.
                loadingDialog.show();

                new Thread(() -> loadResults()).start();
            }

            private void loadResults() {
                int bookIndex    = bookSpinner.getSelectedItemPosition() + 1;
                int rangeIndex   = rangeSpinner.getSelectedItemPosition();
                // Book and chapter positions become 1-based, e.g. position 0 is 1; the range stays
                // 0-based. All three are sent whatever range is chosen.
                int chapterIndex = chapterSpinner.getSelectedItemPosition() + 1;

                List<BibleVerse> verses = getBibleRepository()
                        .searchMarks(bookIndex, rangeIndex, chapterIndex);

                // The result is handed to the main thread, where dialog and views may be changed.
                runOnUiThread(() -> handleResults(verses));
            }

            private void handleResults(List<BibleVerse> verses) {
                // Dismissed before branching so both the empty and non-empty paths close it.
                loadingDialog.dismiss();

                if (verses == null || verses.size() == 0) {
                    ToastHelper.showShortTop(SearchMarksActivity.this,
                            getString(R.string.no_search_marks_found));
                    // A null or empty result clears any earlier list but leaves the initial
                    // message as it was.
                    if (resultsList != null) resultsList.setAdapter(null);
                } else {
                    LinearLayout llInitialMessage = findViewById(R.id.initialMessage);
                    if (llInitialMessage != null) llInitialMessage.setVisibility(View.GONE);

                    displayVerses(verses);
                }
            }
        });

        // Runs last in onResume, after the spinners and button above are colored, starting from
        // the parent of the view with id activity_search_favorites.
        ThemeColorizer.applyThemeToViews(screenMode, (ViewGroup) findViewById(R.id.activity_search_favorites).getParent());

    }

    @Override
    public void onMyBackPressed() {
        // Back opens the dashboard explicitly, with a slide animation, and finishes this activity.
        NavigationHelper.callActivity(this, DashboardActivity.class);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    /**
     * Rewrites each verse's text in place as markup; unlike the favorites screen, the mark color
     * does not depend on screenMode.
     */
    private void displayVerses(List<BibleVerse> verses) {
        String markColor;
        for (BibleVerse verse : verses) {
            // Drops the text before the first space but keeps the space: "5 abc" becomes " abc".
            // Text without a space is unchanged.
            int posEspaco = verse.getVerse().indexOf(" ");
            if (posEspaco > -1 && posEspaco < verse.getVerse().length()) {
                verse.setVerse(verse.getVerse().substring(posEspaco));
            }

            StringBuilder html = new StringBuilder();

            // The saved color is read again for each verse; 0 falls back to the brown_500
            // resource.
            int themeSavedColor = getSavedThemeColor();
            if (themeSavedColor == 0) {
                // Cor padrão quando não há cor salva
                themeSavedColor = ContextCompat.getColor(this, R.color.brown_500);
            }
            // Cor do tema ajustada para a marca
            markColor = String.format("#%06X", 0xFFFFFF & ColorHelper.manipulateColor(themeSavedColor, 0.8f));

            // Masking with 0xFFFFFF removes alpha so the format gives "#RRGGBB", e.g. 0xFF3366CC
            // becomes "#3366CC"; the line reads book name, then "chapter:verse ", then "- " and
            // the text.
            html.append(" <b><font color=\"" + markColor + "\">");

            html.append(verse.getBookName());

            html.append("</font></b>");
            html.append(" <b><font color=\"" + markColor + "\">");

            html.append(verse.getChapterNumber());
            html.append(":");
            html.append(verse.getVerseNumber());
            html.append(" </font></b>");
            html.append("- ");

            html.append(verse.getVerse());

            verse.setVerse(html.toString());
        }

        // A new adapter and new listeners replace those from any earlier search.
        VerseListAdapter adapter = new VerseListAdapter(
                this,
                R.layout.listview_row_item,
                R.id.verse,
                verses
        );
        resultsList = findViewById(R.id.verseList);
        resultsList.setAdapter(adapter);
        resultsList.setOnItemClickListener(new VerseClickListener(this));
        // Long clicks go to MarkLongClickListener here, where the favorites screen uses
        // FavoriteLongClickListener.
        resultsList.setOnItemLongClickListener(new MarkLongClickListener(this, resultsList));
        resultsList.requestFocus();
    }

    /**
     * Only delegates; the dialog is not dismissed on pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy avoids Android's leaked-window error when the activity
        // ends with the dialog showing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Retorna a sigla da tradução atual da Bíblia.
     *
     * @return Sigla da tradução ou null se não houver nada salvo.
     */
    public String getTranslationInitials() {
        // With nothing saved this returns null, and the button label is then empty.
        return getSPUtil().getString("TRANSLATION_INITIALS", null);
    }

    /**
     * Shows, enables and makes clickable the target spinner only at position 3; other positions
     * hide and disable it.
     */
    public static class SpinnerVisibilityListener implements AdapterView.OnItemSelectedListener {

        private final Spinner spinner;

        public SpinnerVisibilityListener(Spinner spinner) {
            this.spinner = spinner;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position == 3) { // "No Livro"
                spinner.setEnabled(true);
                spinner.setClickable(true);
                spinner.setVisibility(View.VISIBLE);
            } else {
                spinner.setVisibility(View.GONE);
                spinner.setEnabled(false);
                spinner.setClickable(false);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Fills the listener slot for a spinner whose position is read only when search runs.
     */
    public static class NoOpItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { /* no-op */ }
        @Override public void onNothingSelected(AdapterView<?> parent) { /* no-op */ }
    }
}
