/*
 * Stores and reads phrase-book data across two SQLite files and one SharedPreferences file: a user
 * file with bookmark and history tables, and a phrase catalogue opened with a true flag and a key
 * string. Every database method opens its file through the inherited openDatabase, runs one query
 * or statement, closes the cursor and then the database, so no connection stays open between
 * calls. Bookmark and history rows copy the phrase's id and three texts, so they can be listed
 * without reading the catalogue. getBookmarks first calls hasBookmarks, which opens and closes the
 * user file one extra time.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import app.data.model.Phrase;
import app.util.Logger;

import java.util.ArrayList;

public class PhraseBookStore extends DatabaseHelper  {
    /**
     * Editor created once in the constructor and reused for writes; the setter commits right after
     * putting its value.
     */
    private SharedPreferences.Editor phraseModelEditor;
    private SharedPreferences phraseModelPrefs;

    public PhraseBookStore (Context ctx) {
        super(ctx);
        this.phraseModelPrefs = ctx.getSharedPreferences("phrasemodel", Context.MODE_PRIVATE);
        this.phraseModelEditor = phraseModelPrefs.edit();
    }

    /**
     * Runs one write statement on the user file; any exception is logged and dropped, so callers
     * cannot tell whether the insert or delete happened, and the database is closed either way.
     */
    private void execSafe(String sql) {
        openDatabase("bookmarkphrasebook.db", false, "");

        try {
            database.execSQL(sql);
        } catch (Exception ex) {
            Logger.log(ex.toString());
        }

        closeDatabase();
    }

    /**
     * The tamil text goes into the english column and the english text into other; getBookmarks
     * reads them back with that same pairing, so both sides must change together.
     */
    public void addBookmark(Phrase p) {
        execSafe("INSERT into bookmark (phraseID, english, other, transliterate) values ('" + p.id + "', '" + escapeQuotes(p.tamil)
                + "', '" + escapeQuotes(p.english) + "', '" + escapeQuotes(p.transliteration) + "' )");
    }

    public void addHistory(Phrase p) {
        execSafe("INSERT into history (phraseID, english, other, transliterate) values ('" + p.id + "', '" + escapeQuotes(p.tamil) + "', '" + escapeQuotes(p.english) + "', '" + escapeQuotes(p.transliteration) + "' )");
        // Runs after the insert as a separate statement and keeps only the 250 rows with the
        // highest rowID, so the 251st entry pushes out the oldest one; getHistory reads with the
        // same limit.
        execSafe("DELETE from history WHERE rowID NOT IN (select rowID FROM history ORDER BY rowID DESC LIMIT 250);");
    }

    public void deleteBookmark(int phraseId) {
        // Removes every bookmark row for this phrase id, since addBookmark inserts without
        // checking for an existing row.
        execSafe("DELETE from bookmark WHERE phraseID='" + phraseId + "'");
    }

    public ArrayList<Phrase> getBookmarks() {
        // Early return gives an empty list without running the main query when the table has no
        // rows.
        if(!hasBookmarks()) {
            return new ArrayList<Phrase>();
        }

        ArrayList<Phrase> phrases = new ArrayList<Phrase>();
        openDatabase("bookmarkphrasebook.db", false, null);
        // Newest first by rowID, capped at 500 rows; column 1 (english) fills tamil and column 2
        // (other) fills english, mirroring addBookmark.
        Cursor cursor = database.rawQuery("SELECT phraseID, english, other, transliterate FROM bookmark ORDER BY rowID DESC LIMIT 500", null);
        if(cursor.moveToFirst()) {
            do {
                Phrase phrase = new Phrase();
                phrase.id = cursor.getInt(0);
                phrase.tamil = cursor.getString(1);
                phrase.english = cursor.getString(2);
                phrase.transliteration = cursor.getString(3);
                phrases.add(phrase);
            } while (cursor.moveToNext());
        }

        cursor.close();
        closeDatabase();
        return phrases;
    }

    public ArrayList<Phrase> getHistory() {
        ArrayList<Phrase> phrases = new ArrayList<Phrase>();
        openDatabase("bookmarkphrasebook.db", false, null);
        // Reads the newest 250 history rows with the same column pairing as getBookmarks; an empty
        // table yields an empty list because moveToFirst returns false.
        Cursor cursor = database.rawQuery("SELECT phraseID, english, other, transliterate FROM history ORDER BY rowID DESC LIMIT 250", null);
        if(cursor.moveToFirst()) {
            do {
                Phrase phrase = new Phrase();
                phrase.id = cursor.getInt(0);
                phrase.tamil = cursor.getString(1);
                phrase.english = cursor.getString(2);
                phrase.transliteration = cursor.getString(3);
                phrases.add(phrase);
            } while (cursor.moveToNext());
        }

        cursor.close();
        closeDatabase();
        return phrases;
    }

    public int getPotdCategoryPos() {
        return phraseModelPrefs.getInt("potd_category_pos", 0);
    }

    public Phrase getPhrase(int id) {
        Phrase phrase = new Phrase();
        // The id is an int, so the query text holds a plain number; when no row matches, the
        // returned Phrase keeps whatever its constructor set.
        String query = "SELECT id, english, other, transliterate From phrases WHERE id=" + id + " LIMIT 1";
        // Phrase lookups read the catalogue file rather than the user file, opened with the true
        // flag and key string.
        openDatabase("bp.db", true, "BP_DB_PASSWORD");
        Cursor cursor = database.rawQuery(query, null);
        if(cursor.moveToFirst()){
            phrase.id = cursor.getInt(0);
            phrase.tamil = cursor.getString(1);
            phrase.english = cursor.getString(2);
            phrase.transliteration = cursor.getString(3);
        }
        cursor.close();
        closeDatabase();
        return phrase;
    }

    /**
     * If the table is empty, this returns an empty Phrase whose id is 0.
     */
    public Phrase getRandomPhrase(){
        Phrase phrase = new Phrase();
        openDatabase("bp.db", true, "BP_DB_PASSWORD");

        // ORDER BY RANDOM() with LIMIT 1 picks one row at random from the whole table on each
        // call.
        Cursor cursor = database.rawQuery("SELECT id, english, other, transliterate From phrases ORDER BY RANDOM() LIMIT 1", null);
        if(cursor.moveToFirst()){
            phrase.id = cursor.getInt(0);
            phrase.tamil = cursor.getString(1);
            phrase.english = cursor.getString(2);
            phrase.transliteration = cursor.getString(3);
        }

        cursor.close();
        closeDatabase();
        return phrase;
    }

    public boolean hasBookmarks() {
        openDatabase("bookmarkphrasebook.db", false, "");
        Cursor cursor = database.rawQuery("SELECT * from bookmark LIMIT 1", null);
        // LIMIT 1 keeps the check small; getCount is then either 0 or 1.
        boolean hasRows = cursor.getCount() > 0;
        cursor.close();

        closeDatabase();
        return hasRows;
    }

    public boolean isBookmarked(int id){
        openDatabase("bookmarkphrasebook.db", false, "");
        // Compares phraseID against the id written as a quoted string, the same form addBookmark
        // and deleteBookmark use.
        Cursor cursor = database.rawQuery("SELECT * from bookmark WHERE phraseID='" + id + "' LIMIT 1", null);
        boolean hasRows = cursor.getCount() > 0;
        cursor.close();
        closeDatabase();
        return hasRows;
    }

    public ArrayList<Phrase> getCategoryPhrases(int catId){
        ArrayList<Phrase> phrases = new ArrayList<Phrase>();
        openDatabase("bp.db", true, "BP_DB_PASSWORD");
        // Returns every phrase of the category with no limit or ordering clause; an unknown
        // category gives an empty list.
        Cursor cursor = database.rawQuery("SELECT id, english, other, transliterate From phrases Where cat_id='" + catId + "'", null);
        if(cursor.moveToFirst()){
            do{
                Phrase phrase = new Phrase();
                phrase.id = cursor.getInt(0);
                phrase.tamil = cursor.getString(1);
                phrase.english = cursor.getString(2);
                phrase.transliteration = cursor.getString(3);
                phrases.add(phrase);
            } while (cursor.moveToNext());
        }

        cursor.close();
        closeDatabase();
        return phrases;
    }

    public void setPotdCategoryPos(int potd_cat) {
        phraseModelEditor.putInt("potd_category_pos", potd_cat);
        // getPotdCategoryPos returns 0 until this is first called; commit writes synchronously
        // before returning.
        phraseModelEditor.commit();
    }
}
