/*
 * Serves dictionary lookups, word bookmarks, word histories and quotes from three SQLite files: a
 * user file with bookmark, history and scan_history tables, a dictionary file with en and tm word
 * tables, and a quote file opened with a true flag and a key string. Private helpers open the
 * right file, run one statement or query, map each row into a WordEntry or Question, and close
 * again. Saved rows keep only a word and its type; the type lands in WordEntry.audio, and
 * lookupMeaning later uses that field to choose the dictionary table and fill in the meaning.
 * Bookmarks are capped at 1000 rows and each history table at 250.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.data.model.Question;
import app.data.model.WordEntry;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WordDictionaryStore extends DatabaseHelper {
    public WordDictionaryStore (Context ctx) {
        super(ctx);
    }

    /**
     * Maps rows of the form rowID, word, type: word goes to tamil, type goes to audio, and english
     * is left empty for lookupMeaning to fill; the rowID is not kept in the entry.
     */
    private ArrayList<WordEntry> queryWordRows(String sql) {
        openDatabase("bookmarkdictionary.db", false, "");
        Cursor cursor = database.rawQuery(sql, null);
        ArrayList<WordEntry> rows = new ArrayList<WordEntry>();

        if(cursor.moveToFirst()){
            do{
                WordEntry wd = new WordEntry();
                cursor.getInt(0);
                wd.tamil = cursor.getString(1);
                wd.audio = cursor.getString(2);
                wd.english = "";
                rows.add(wd);
            } while(cursor.moveToNext());
        }
        cursor.close();
        closeDatabase();
        return rows;
    }

    private void execUpdate(String sql) {
        openDatabase("bookmarkdictionary.db", false, "");
        database.execSQL(sql);
        closeDatabase();
    }

    /**
     * Maps dictionary rows of the form word, mean, id, type: word to tamil, meaning to english and
     * the literal type to audio; the id is not kept.
     */
    private ArrayList<WordEntry> queryWordsByDict(String sql) {
        openDatabase("data13.mp3", false, "");
        Cursor cursor = database.rawQuery(sql, null);
        ArrayList<WordEntry> words = new ArrayList<WordEntry>();

        if(cursor.moveToFirst()){
            do {
                WordEntry wd = new WordEntry();
                wd.tamil = cursor.getString(0);
                wd.english = cursor.getString(1);
                cursor.getInt(2);
                wd.audio = cursor.getString(3);
                words.add(wd);
            } while(cursor.moveToNext());
        }
        cursor.close();
        closeDatabase();
        return words;
    }

    public void addBookmark(String word, String type) {
        // Inserting only when no row with the same word and type exists keeps bookmarks unique,
        // and the trim then keeps the 1000 newest rows by rowID.
        if(!isBookmarked(word, type)){
            execUpdate("INSERT into bookmark (word, type) values ('" + escapeQuotes(word) + "', '" + escapeQuotes(type) + "')");
            execUpdate("DELETE from bookmark WHERE rowID NOT IN (select rowID FROM bookmark ORDER BY rowID DESC LIMIT 1000);");
        }
    }

    /**
     * Both statements run on one open connection; the flag picks scan_history or history, and the
     * trim keeps the 250 newest rows of that table only.
     */
    public void addHistory(String word, String type, boolean scanHistory) {
        openDatabase("bookmarkdictionary.db", false, "");
        String historyTable = scanHistory ? "scan_history" : "history";
        String insertSql = "INSERT into " + historyTable + " (word, type) values ('" + escapeQuotes(word) + "', '" + escapeQuotes(type) + "')";
        database.execSQL(insertSql);
        Logger.log("Word Saved In " + historyTable + " Query: " + insertSql);

        String trimSql = "DELETE from " + historyTable + " WHERE rowID NOT IN (select rowID FROM " + historyTable + " ORDER BY rowID DESC LIMIT 250);";
        database.execSQL(trimSql);
        Logger.log("Max History Clean Query: " + trimSql);
        closeDatabase();
    }

    public ArrayList<WordEntry> searchWords(String searchWord) {
        // Input is trimmed and lowercased, and an empty result becomes "a" so detectLanguage has a
        // first character to test.
        String q = searchWord.trim().toLowerCase();
        if (q.isEmpty()) {
            q = "a";
        }
        // The subquery finds the id of the first word starting with the query, and the outer query
        // returns up to 200 rows with an id at or above it; with no match the subquery yields NULL
        // and the result is empty. Example: "  Apple" becomes "apple", which starts with a Latin
        // letter, so the en table is searched.
        return queryWordsByDict(detectLanguage(q).equals("en")
                ? "SELECT word, mean, id, 'en' as type FROM en WHERE  id >= (select id from en WHERE word LIKE '" + escapeQuotes(q) + "%' LIMIT 1) limit 200"
                : "SELECT word, mean, id, 'tm' as type FROM tm WHERE  id >= (select id from tm WHERE word LIKE '" + escapeQuotes(q) + "%' LIMIT 1) limit 200"
        );
    }

    /**
     * Fills and returns the same object it was given: level gets the matched row's id and english
     * its meaning, and with no match both stay as they were. prefixMatch must not be null, since
     * it is unboxed.
     */
    public WordEntry lookupMeaning(WordEntry model, Boolean prefixMatch){
        openDatabase("data13.mp3", false, "");
        String table = dictTable(model.audio);
        String query = "SELECT id, mean FROM " + table + " WHERE word='" + escapeQuotes(model.tamil) + "'";
        if(prefixMatch){
            // Each percent sign is a LIKE wildcard, so the pattern matches any word starting with
            // the given text; LIMIT 1 takes a single such row.
            query = "SELECT id, mean FROM " + table + " WHERE word LIKE '" + escapeQuotes(model.tamil) + "%%' LIMIT 1";
        }

        Cursor cursor = database.rawQuery(query, null);
        if(cursor.moveToFirst()){
            model.level = cursor.getInt(0);
            model.english = cursor.getString(1);
        }
        cursor.close();

        closeDatabase();
        return model;
    }

    private String dictTable(String type) {
        // Only the exact type "en" selects the English table; any other value, null included,
        // selects tm.
        return "en".equals(type) ? "en" : "tm";
    }

    public ArrayList<WordEntry> getBookmarks(String sort) {
        if(!hasBookmarks()) {
            return new ArrayList<WordEntry>();
        }

        // "alpha" sorts by word descending, "random" shuffles, "rowasc" gives oldest first and any
        // other value newest first; at most 1000 rows come back, and sort must not be null since
        // equals is called on it.
        String bkQuery = "SELECT rowID, word, type FROM bookmark " + 
                (sort.equals("alpha") ? "ORDER BY word DESC" : 
                    (sort.equals("random") ? "ORDER BY RANDOM()" : 
                        (sort.equals("rowasc") ? "ORDER BY rowID ASC" : "ORDER BY rowID DESC"))) + " LIMIT 1000";
        return queryWordRows(bkQuery);
    }

    public ArrayList<WordEntry> getHistory(boolean scanHistory) {
        String historyTable = scanHistory ? "scan_history" : "history";
        // Both branches run the same emptiness check on the chosen table before querying it.
        if(scanHistory) {
            if(!hasHistory(true)) {
                return new ArrayList<WordEntry>();
            }
        } else {
            if(!hasHistory(false)) {
                return new ArrayList<WordEntry>();
            }
        }

        String query = "SELECT rowID, word, type FROM " + historyTable + " ORDER BY rowID DESC LIMIT 250";
        Logger.log("SQL : " + query);
        return queryWordRows(query);
    }

    public ArrayList<WordEntry> getRandomBookmarks(int size) {
        if (!hasBookmarks()) {
            return new ArrayList<WordEntry>();
        }

        // size goes straight into LIMIT; SQLite treats a negative limit as no limit.
        return queryWordRows("SELECT rowID, word, type FROM bookmark ORDER BY RANDOM() LIMIT " + size);
    }

    public Question getQuote (int id) {
        ArrayList<Question> questions = queryQuotes("SELECT q.id, q.quote, w.label as author FROM saying as q LEFT JOIN writer as w ON q.author=w.id WHERE q.id = " + id + " LIMIT 1");
        // Returns null when no quote has that id, so callers must check.
        if(questions.size() > 0) {
            return questions.get(0);
        }
        return null;
    }

    public Question getRandomQuote() {
        Random r = new Random();
        // nextInt returns an id from 0 up to one below the bound; an id with no row makes getQuote
        // return null.
        return getQuote(r.nextInt((17986 - 0) ) + 0);
    }

    public String detectLanguage(String input) {
        // Only the first character decides: an ASCII letter gives "en", anything else, digits and
        // Tamil script included, gives "tm". An empty string throws here, which is why searchWords
        // substitutes "a".
        if((input.charAt(0) >= 'a' && input.charAt(0) <= 'z') || (input.charAt(0) >= 'A' && input.charAt(0) <= 'Z')) {
            return "en";
        } else {
            return "tm";
        }
    }

    /**
     * Optional entries come first, bookmarks then the Tamil label, followed by the five fixed
     * categories; with both flags true the list has seven entries, with both false five.
     */
    public List<String> getCategories(boolean tamil, boolean saved) {
        List<String>categories = new ArrayList<String>();

        if(saved){
            categories.add("BOOKMARKS");
        }

        if(tamil) {
            categories.add("தமிழ்");
        }

        categories.add("GENERAL");
        categories.add("ACADEMIC");
        categories.add("COMMON");
        categories.add("STANDARD");
        categories.add("ADVANCED");

        return categories;
    }

    public boolean hasBookmarks() {
        openDatabase("bookmarkdictionary.db", false, "");
        Cursor cursor = database.rawQuery("SELECT * from bookmark LIMIT 1", null);
        boolean hasRows = cursor.getCount() > 0;
        cursor.close();

        closeDatabase();
        return hasRows;
    }

    public boolean hasHistory(boolean scanHistory) {
        openDatabase("bookmarkdictionary.db", false, "");
        Cursor cursor = database.rawQuery("SELECT * from " + (scanHistory ? "scan_history" : "history") + " LIMIT 1", null);
        boolean hasRows = cursor.getCount() > 0;
        cursor.close();
        closeDatabase();
        return hasRows;
    }

    public boolean isBookmarked(String word, String type) {
        openDatabase("bookmarkdictionary.db", false, "");
        // Both word and type must match, so the same word can be bookmarked once for each type.
        String query = "SELECT * FROM bookmark WHERE word='" + escapeQuotes(word) + "' AND type='" + escapeQuotes(type) + "' LIMIT 1";
        Cursor cursor = database.rawQuery(query, null);
        boolean hasRows = cursor.getCount() > 0;
        cursor.close();
        closeDatabase();
        return hasRows;
    }

    public ArrayList<WordEntry> getRandomWords(boolean enDB) {
        String table = enDB ? "en" : "tm";
        // Only rows with version 1 or 2 are candidates; up to 200 are picked in random order, each
        // tagged with the table name as its type.
        return queryWordsByDict("SELECT word, mean, id, '" + table + "' as type FROM " + table + " WHERE version=1 OR version=2 ORDER BY random() limit 200");
    }

    public void clearBookmarks() {
        // Removes every bookmark row, with no cap or condition.
        execUpdate("DELETE from bookmark");
    }

    public void clearHistory(boolean scanHistory) {
        execUpdate("DELETE from " + (scanHistory ? "scan_history" : "history"));
    }

    public void deleteBookmark(String word, String type) {
        execUpdate("DELETE from bookmark WHERE word='" + escapeQuotes(word) + "' AND type='" + escapeQuotes(type) + "'");
    }

    /**
     * Column 0 goes to index, 1 to title and 2 to description, so getQuote's query yields the
     * quote text as title and the writer label as description, null when the join finds no writer.
     */
    public ArrayList<Question> queryQuotes(String sql) {
        openDatabase("tq.db", true, "TQ_DB_PASSWORD");
        Cursor cursor = database.rawQuery(sql, null);
        ArrayList<Question> quotes = new ArrayList<Question>();

        if(cursor.moveToFirst()){
            do {
                Question q = new Question();
                q.index = cursor.getInt(0);
                q.title = cursor.getString(1);
                q.description = cursor.getString(2);
                quotes.add(q);
            } while (cursor.moveToNext());
        }

        cursor.close();
        closeDatabase();
        return quotes;
    }
}
