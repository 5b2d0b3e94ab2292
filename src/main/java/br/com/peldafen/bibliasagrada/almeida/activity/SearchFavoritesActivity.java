/*
 * Shows the user's favorite verses for a chosen search range and lists them with a colored
 * reference in front of each verse. onCreate builds the header, the translation button, two
 * spinners and the search button. The range spinner's listener shows the book spinner only for its
 * fourth choice. Tapping search runs the repository query on a new thread, then passes the result
 * to the UI thread, where each verse's text is rewritten as markup and bound to the list. onResume
 * reapplies the theme to the whole view tree each time the screen returns.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import listeners.FavoriteLongClickListener;
import listeners.VerseClickListener;

import helpers.ToastHelper;
import helpers.NavigationHelper;
import helpers.ColorHelper;

import android.content.res.Configuration;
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

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColorizer;

import java.util.List;

import adapters.VerseListAdapter;
import books.BookListHelper;

/**
 * Spinner positions are turned into query arguments only when search is tapped; listeners here
 * change only visibility.
 */
public class SearchFavoritesActivity extends BaseActivity {

    /**
     * Hidden unless the range spinner is at index 3; its position plus one is sent as the book
     * index.
     */
    private Spinner bookSpinner;
    /**
     * Its position, from 0 to 3, is sent unchanged as the range index to searchFavorites.
     */
    private Spinner modeSpinner; // Modo de pesquisa
    /**
     * Stays null until the first non-empty search, so the empty-result branch checks it before
     * clearing the adapter.
     */
    private ListView resultsList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_favorites);

        // Header
        LinearLayout headerFavorites = findViewById(R.id.header_mediumbar);
        TextView pageTitle = findViewById(R.id.page_title);
        pageTitle.setText(getString(R.string.searchFavoritePages_title));
        // Read once and reused to tint the header, both spinners and the search button.
        int themeColor = getSavedThemeColor();
        headerFavorites.setBackgroundColor(themeColor);


        // Sigla da tradução
        TextView buttonListBibles = findViewById(R.id.buttonListBibles);
        buttonListBibles.setText(getTranslationInitials());

        // The key is written before the translation screen starts, so it is already stored when
        // that screen opens.
        buttonListBibles.setOnClickListener(v -> {

            getSPUtil().putString("RequestFromActivityConstants", "MainActivity");
            NavigationHelper.callStartActivityFromOutsideOfAnActivity(this, SelectBibleTranslationTabActivity.class);
        });

        // Utilizado para mudar a cor dos spinners
        final int screenMode = ThemeColorizer.getScreenMode(getSPUtil());

        // The book index sent to the query is this array's position plus one, so the order of the
        // names must match the repository's book numbering.
        final String[] bookArray = BookListHelper.hasAlternateBooks(this)
                ? getBibleRepository().getAlternateBookNames()
                : getBibleRepository().getBookNames();
        // Spinner Book Spinner - Livros
        ArrayAdapter<String> arrBook = new ArrayAdapter<String>(this, R.layout.spinner_item_layout, bookArray) {
            // Both branches set text and background on every call, so a reused row never keeps
            // colors from an earlier call.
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

            // The closed spinner only gets a text color; its background is left to the tinted
            // spinner drawable.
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
        arrBook.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        bookSpinner = findViewById(R.id.spinner_chapters); // Coloquei o spinner de chapters, mas está oculto
        bookSpinner.setAdapter(arrBook);
        // Selection needs no reaction here, because loadResults reads the position directly when
        // search is tapped.
        bookSpinner.setOnItemSelectedListener(new NoOpItemSelectedListener());
        // From Android Q the BlendModeColorFilter form is used; older versions fall back to the
        // PorterDuff overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            bookSpinner.getBackground().setColorFilter(new BlendModeColorFilter(themeColor, BlendMode.SRC_ATOP));
        } else {
            bookSpinner.getBackground().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        }
        // Starts hidden and disabled to match the range spinner's default position 0.
        bookSpinner.setVisibility(View.GONE);
        bookSpinner.setEnabled(false);

        // Spinner Mode Spinner - Formas de pesquisa
        final String[] modeArray = {
                getString(R.string.searchModeLabelFavorites_AllBible),
                getString(R.string.searchModeLabelFavorites_OldTestament),
                getString(R.string.searchModeLabelFavorites_NewTestament),
                getString(R.string.searchModeLabelFavorites_InputBook)
        };

        // The order of modeArray matters: its index is the range index sent to searchFavorites,
        // and index 3 is the one that reveals the book spinner.
        modeSpinner = findViewById(R.id.spinner_mode);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            modeSpinner.getBackground().setColorFilter(new BlendModeColorFilter(themeColor, BlendMode.SRC_ATOP));
        } else {
            modeSpinner.getBackground().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        }
        ArrayAdapter<String> arrModes = new ArrayAdapter<String>(this, R.layout.spinner_item_layout, modeArray) {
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
        arrModes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modeSpinner.setAdapter(arrModes);

        // Keeps the book spinner's visibility in step with the chosen range.
        modeSpinner.setOnItemSelectedListener(new SpinnerVisibilityListener(bookSpinner));

        // Pesquisar
        Button buttonSearch = findViewById(R.id.button_read);
        buttonSearch.setText(getString(R.string.search_button));
        // In mode 0 the button gets a fixed light gray fill with black text; otherwise the theme
        // color is multiplied into its drawable and the text is white.
        if (screenMode == 0) {
            buttonSearch.setBackgroundColor(Color.parseColor("#BDBDBD"));
            buttonSearch.setTextColor(Color.BLACK);
        } else {
            buttonSearch.setTextColor(Color.WHITE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                buttonSearch.getBackground().setColorFilter(new BlendModeColorFilter(themeColor, BlendMode.MULTIPLY));
            } else {
                buttonSearch.getBackground().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            }
        }
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query runs off the main thread; each tap starts its own thread and nothing
                // cancels a previous one, so with several in flight the last to finish sets the
                // list.
                new Thread(() -> loadResults()).start();
            }

            private void loadResults() {
                int rangeIndex = modeSpinner.getSelectedItemPosition();
                // The book index is always sent, even when the range is not 3; position 0 becomes
                // book 1.
                int bookIndex = bookSpinner.getSelectedItemPosition() + 1;


                List<BibleVerse> verses = getBibleRepository().searchFavorites(rangeIndex, bookIndex);

                // Views may only be changed on the main thread, so the result is posted back
                // through runOnUiThread.
                runOnUiThread(() -> handleResults(verses));
            }

            // Null and empty lists are treated alike: a toast and a cleared list, with the initial
            // message left as it was.
            private void handleResults(List<BibleVerse> verses) {
                if (verses != null && verses.size() != 0) {
                    LinearLayout llInitialMessage = findViewById(R.id.initialMessage);

                    if (llInitialMessage != null) llInitialMessage.setVisibility(View.GONE);

                    displayVerses(verses);
                } else {
                    ToastHelper.showShortTop(SearchFavoritesActivity.this, getString(R.string.no_search_results_found));
                    if (resultsList != null) resultsList.setAdapter(null);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read again here so a screen mode changed on another screen takes effect on return.
        int screenMode = ThemeColorizer.getScreenMode(getSPUtil());

        // Aplica o tema a partir da view raiz
        View rootView = findViewById(R.id.activity_search_favorites).getRootView();
        // Starting from getRootView covers the whole window's view tree, not just this layout.
        ThemeColorizer.applyThemeToViews(screenMode, (ViewGroup) rootView);
    }

    @Override
    public void onMyBackPressed() {
        // Back opens the dashboard explicitly and finishes this activity, so the search screen
        // does not stay on the back stack.
        NavigationHelper.callActivity(this, DashboardActivity.class);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    /**
     * Changes each BibleVerse in place: after this loop the objects handed to the adapter and
     * listeners carry markup instead of plain text.
     */
    private void displayVerses(List<BibleVerse> verses) {

        int screenMode = ThemeColorizer.getScreenMode(getSPUtil());

        for (BibleVerse verse : verses) {
            // Drops everything before the first space but keeps the space: "5 abc" gives index 1
            // and becomes " abc". Text without a space is left unchanged.
            int posEspaco = verse.getVerse().indexOf(" ");
            if (posEspaco > -1 && posEspaco < verse.getVerse().length()) {
                verse.setVerse(verse.getVerse().substring(posEspaco));
            }

            StringBuilder html = new StringBuilder();
            String markColor = "";

            // Dark mode uses white; light mode darkens the theme color by the 0.8 factor. Masking
            // with 0xFFFFFF drops alpha so %06X yields six digits, e.g. 0xFF3366CC becomes
            // "#3366CC".
            if (screenMode == 0) {
                // Branco em Dark
                markColor = "#FFFFFF";
            } else {
                // Cor do tema ajustada para Light
                markColor = String.format("#%06X", 0xFFFFFF & ColorHelper.manipulateColor(getSavedThemeColor(), 0.8f));
            }

            // Builds a line like: bold colored book name, bold colored "3:16 ", then "- " and the
            // stripped verse text.
            html.append(" <b><font color=\"" + markColor + "\">"); // Marca em Dark, Cor Âncora em Light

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

        // A new adapter and new listeners are attached on every search, replacing those from the
        // previous one.
        VerseListAdapter adapter = new VerseListAdapter(
                this,
                R.layout.listview_row_item,
                R.id.verse,
                verses
        );
        resultsList = findViewById(R.id.verseList);
        resultsList.setAdapter(adapter);
        resultsList.setOnItemClickListener(new VerseClickListener(this));
        resultsList.setOnItemLongClickListener(new FavoriteLongClickListener(this, resultsList));
        resultsList.requestFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only delegates; no views are rebuilt on a configuration change here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Retorna a sigla da tradução atual da Bíblia.
     *
     * @return Sigla da tradução ou null se não houver nada salvo.
     */
    public String getTranslationInitials() {
        // With nothing saved this returns null, and setText(null) leaves the button label empty.
        return getSPUtil().getString("TRANSLATION_INITIALS", null);
    }

    /**
     * Shows, enables and makes clickable the given spinner only for position 3; any other position
     * hides and disables it.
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
                // GONE also frees the spinner's space in the layout, unlike INVISIBLE.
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
     * Used where a spinner must have a listener but its selection is read only later.
     */
    public static class NoOpItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { /* no-op */ }
        @Override public void onNothingSelected(AdapterView<?> parent) { /* no-op */ }
    }
}
