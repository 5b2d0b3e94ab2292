/*
 * Holds one verse as a value. The position fields are fixed at construction, while the text can be
 * replaced through setVerse.
 */
package br.com.peldafen.bibliasagrada.almeida.model;

/**
 * A stored verse: its place (book number 1-66, chapter, verse) and its text.
 */
public class BibleVerse {

    private final int bookNumber;
    private final String bookName;
    private final int chapterNumber;
    private final int verseNumber;
    /**
     * The only mutable field. Text read from BibleRepository begins with the verse number, and
     * VerseListAdapter parses it as HTML.
     */
    private String verse;

    public BibleVerse(int bookNumber, String bookName, int chapterNumber, int verseNumber, String verse) {
        this.bookNumber = bookNumber;
        this.bookName = bookName;
        this.chapterNumber = chapterNumber;
        this.verseNumber = verseNumber;
        this.verse = verse;
    }

    public int getBookNumber() {
        return bookNumber;
    }

    public String getBookName() {
        return bookName;
    }

    public int getChapterNumber() {
        return chapterNumber;
    }

    public int getVerseNumber() {
        return verseNumber;
    }

    public String getVerse() {
        return verse;
    }

    public void setVerse(String verse) {
        this.verse = verse;
    }
}
