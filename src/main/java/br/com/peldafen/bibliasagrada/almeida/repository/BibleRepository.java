/*
 * Keeps the user's favorite and marked verses in a SQLite database of two tables with the same
 * layout. Rows are keyed by book, chapter and verse, so each verse appears at most once per table.
 * Both searches go through one query builder that turns a range index into a WHERE clause, sorts
 * by position and names each book from the book_names array. Removal deletes by the same
 * three-part key.
 */
package br.com.peldafen.bibliasagrada.almeida.repository;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;

/**
 * The user's favorite and marked verses, each table holding book (1-66), chapter, verse and the
 * verse text as stored, which starts with the verse number ("16 Porque Deus ...").
 */
public class BibleRepository extends SQLiteOpenHelper {

    public static final String TABLE_FAVORITES = "favorites";
    public static final String TABLE_MARKS = "marks";
    private static final String DATABASE_NAME = "bible_user.db";
    private static final int DATABASE_VERSION = 1;
    /** Books 1-39 are the Old Testament, 40-66 the New. */
    private static final int LAST_OLD_TESTAMENT_BOOK = 39;

    private final Context context;

    public BibleRepository(Context context) {
        // Only the application context is kept, both for the helper and for reading the book name
        // arrays, so no activity is held.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the database file is first created; both tables get the same columns and
        // composite primary key.
        for (String table : new String[]{TABLE_FAVORITES, TABLE_MARKS}) {
            db.execSQL("CREATE TABLE " + table + " (book INTEGER NOT NULL, chapter INTEGER NOT NULL,"
                    + " verse INTEGER NOT NULL, text TEXT NOT NULL, PRIMARY KEY (book, chapter, verse))");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public String[] getBookNames() {
        return context.getResources().getStringArray(R.array.book_names);
    }

    public String[] getAlternateBookNames() {
        return context.getResources().getStringArray(R.array.book_names_alternate);
    }

    /**
     * rangeIndex 0 is the whole Bible, 1 the Old Testament, 2 the New, 3 the book bookIndex.
     */
    public List<BibleVerse> searchFavorites(int rangeIndex, int bookIndex) {
        // Chapter 0 means no chapter filter, so range 3 returns every stored verse of the book.
        return search(TABLE_FAVORITES, rangeIndex, bookIndex, 0);
    }

    /**
     * Ranges as in searchFavorites; range 3 keeps the verses of book bookIndex, chapter
     * chapterIndex.
     */
    public List<BibleVerse> searchMarks(int bookIndex, int rangeIndex, int chapterIndex) {
        // The argument order differs from searchFavorites: the book comes first here.
        return search(TABLE_MARKS, rangeIndex, bookIndex, chapterIndex);
    }

    public void removeFavorite(BibleVerse verse) {
        remove(TABLE_FAVORITES, verse);
    }

    public void removeMark(BibleVerse verse) {
        remove(TABLE_MARKS, verse);
    }

    private List<BibleVerse> search(String table, int rangeIndex, int book, int chapter) {
        String where;
        String[] args;
        // Indexes other than 1 to 3, such as 0, leave where and args null, which the query treats
        // as no filter.
        switch (rangeIndex) {
            case 1:
                where = "book <= ?";
                args = new String[]{String.valueOf(LAST_OLD_TESTAMENT_BOOK)};
                break;
            case 2:
                where = "book > ?";
                args = new String[]{String.valueOf(LAST_OLD_TESTAMENT_BOOK)};
                break;
            case 3:
                where = chapter > 0 ? "book = ? AND chapter = ?" : "book = ?";
                args = chapter > 0 ? new String[]{String.valueOf(book), String.valueOf(chapter)}
                        : new String[]{String.valueOf(book)};
                break;
            default:
                where = null;
                args = null;
                break;
        }
        String[] names = getBookNames();
        List<BibleVerse> verses = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(table, new String[]{"book", "chapter", "verse", "text"},
                where, args, null, null, "book, chapter, verse")) {
            while (c.moveToNext()) {
                int bookNumber = c.getInt(0);
                // Book numbers start at 1 while the names array starts at 0, so book 40 takes
                // names[39].
                verses.add(new BibleVerse(bookNumber, names[bookNumber - 1], c.getInt(1), c.getInt(2), c.getString(3)));
            }
        }
        return verses;
    }

    private void remove(String table, BibleVerse verse) {
        // Matches the whole primary key, so at most one row goes, and an unstored verse deletes
        // nothing.
        getWritableDatabase().delete(table, "book = ? AND chapter = ? AND verse = ?", new String[]{
                String.valueOf(verse.getBookNumber()),
                String.valueOf(verse.getChapterNumber()),
                String.valueOf(verse.getVerseNumber())});
    }
}
