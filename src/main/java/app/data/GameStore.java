/*
 * Keeps game progress in the "gamemodel" preferences and draws random word sets from the bundled
 * databases. Scores come from solved counts stored under keys from buildGameKey, weighted 5, 10
 * and 7 for categories 1, 2 and 3. Each word query opens a database, reads the cursor into
 * WordEntry objects or a comma-separated string, then closes it. The quoted output of
 * getWotdCollectionWords fits the wotdWords parameter of getGameWords.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import app.data.model.WordEntry;
import app.util.Logger;

import java.util.ArrayList;

public class GameStore extends WordDictionaryStore {

    private SharedPreferences gameModelPrefs;
    private SharedPreferences.Editor gameModelEditor;

    public GameStore(Context ctx) {
        super(ctx);
        gameModelPrefs = context.getSharedPreferences("gamemodel", Context.MODE_PRIVATE);
        gameModelEditor = gameModelPrefs.edit();
    }

    /**
     * Worked example: with 4, 2 and 3 solved, the total is 4*5 + 2*10 + 3*7 = 61.
     */
    public int getTotalScore() {
        int multipleChoiceScore = getStoredInt(buildGameKey(1, "solved")) * 5;
        int guessWordScore = getStoredInt(buildGameKey(2, "solved")) * 10;
        int boostMemoryScore = getStoredInt(buildGameKey(3, "solved")) * 7;
        return multipleChoiceScore + guessWordScore + boostMemoryScore;
    }

    public void setCategoryPosition(int category, int position) {
        // Each category gets its own key, for example "cat_pos_3". commit writes synchronously.
        gameModelEditor.putInt("cat_pos_" + category, position);
        gameModelEditor.commit();
    }

    public int getCategoryPosition(int category) {
        return gameModelPrefs.getInt("cat_pos_" + category, 0);
    }

    /**
     * For example, buildGameKey(2, "solved") returns "game_2_solved", the key that the score
     * methods read.
     */
    public String buildGameKey(int category, String type) {
        return "game_" + category + "_" + type;
    }

    public int getStoredInt(String key) {
        // Returns 0 for a key never stored.
        return gameModelPrefs.getInt(key, 0);
    }

    /**
     * Category 0, 1 or 2 selects a column; any other value uses "advance". Returns up to limit
     * random words joined by commas, quoted when valuesOnly is false, and an empty string when
     * there are none.
     */
    public String getWotdCollectionWords(int category, int limit, boolean valuesOnly) {
        String type = "advance";
        switch(category) {
            case 0:
                type = "academic";
                break;
            case 1:
                type = "common";
                break;
            case 2:
                type = "standard";
                break;
        }
        // The type value is inserted as a column name. The inner SELECT picks up to limit random
        // ids flagged 1 in that column, and the outer SELECT returns their words in lower case.
        String query = "SELECT lower(word) FROM wotdcollection WHERE id in (" +
                "SELECT id from wotdcollection WHERE " + type + "=1 ORDER BY RANDOM() LIMIT " + limit + ")";
        Logger.log("WotdCollection Query: " + query);
        // bp.db is the only database opened encrypted, so the SQLCipher preKey settings apply to
        // it.
        openDatabase("bp.db", true, "YOUR_DB_PASSWORD");

        Cursor cur = database.rawQuery(query, null);
        StringBuffer values = new StringBuffer();
        // needsComma puts separators only between values. Rows cat and dog give 'cat','dog', or
        // cat,dog when valuesOnly is true.
        if(cur.moveToFirst()) {
            boolean needsComma = false;
            do {
                String value = cur.getString(0);
                if(needsComma)
                    values.append(",");
                if(valuesOnly)
                    values.append(value);
                else
                    values.append("'" + value + "'");
                needsComma = true;
            } while(cur.moveToNext());
        }
        cur.close();
        closeDatabase();
        return values.toString();
    }

    /**
     * Uses the same weights as getTotalScore. Any category other than 1, 2 or 3 scores 0.
     */
    public int getCategoryScore(int category) {
        int score = 0;
        if(category == 1) {
            score = getStoredInt(buildGameKey(1, "solved")) * 5;
        } else if(category == 2) {
            score = getStoredInt(buildGameKey(2, "solved")) * 10;
        } else if(category == 3) {
            score = getStoredInt(buildGameKey(3, "solved")) * 7;
        }
        return score;
    }

    public ArrayList<WordEntry> getRandomWords(int category, String language) {
        // Requests 52 rows.
        int itemCount = 4 * 13;
        String query = "";
        // The language string doubles as the table name and as the literal type column. Category 3
        // in English takes only version=1 rows, other languages take version>0, and category 1
        // takes version>0 in every language. Any other category leaves the query empty.
        if(category == 3) {
            if((language.equals("en")))
                query = "SELECT word, 'X' as mean, id, '" + language + "' as type FROM " + language + " WHERE id in (" +
                    "SELECT id from " + language + " WHERE id in (SELECT id from " + language + " WHERE version=1) " +
                    "ORDER BY RANDOM() limit " + itemCount + ")";
            else
                query = "SELECT word, 'X' as mean, id, '" + language + "' as type FROM " + language + " WHERE id in (" +
                    "SELECT id from " + language + " WHERE id in (SELECT id from " + language + " WHERE version > 0) " +
                    "ORDER BY RANDOM() limit " + itemCount + ")";
        } else if(category == 1) {
            query = "SELECT word, 'X' as mean, id, '" + language + "' as type FROM " + language + " WHERE id in (" +
                    "SELECT id from " + language + " WHERE id in (SELECT id from " + language + " WHERE version > 0) " +
                    "ORDER BY RANDOM() limit " + itemCount + ")";
        }
        Logger.log("Random Query: " + query);

        openDatabase("data13.mp3", false, "");

        Cursor cur = database.rawQuery(query, null);
        ArrayList<WordEntry> words = new ArrayList<WordEntry>();
        if (cur.moveToFirst()) {
            do {
                WordEntry word = new WordEntry();
                // Column 0 goes to tamil. Column 1 is always the literal 'X'. The id is read but
                // not kept. The language code from column 3 goes into audio.
                word.tamil = cur.getString(0);
                word.english = cur.getString(1);
                cur.getInt(2);
                word.audio = cur.getString(3);
                words.add(word);
            } while (cur.moveToNext());
        }
        cur.close();
        closeDatabase();
        return words;
    }

    public ArrayList<WordEntry> getGameWords(int category, String language, String wotdWords) {
        // Requests 12 rows.
        int itemCount = 4 * 3;
        String query = "";
        // A value counts as a word list only when it is longer than 5 characters. A single quoted
        // word such as 'cat' is exactly 5 characters, so it falls through to the random branch.
        if(wotdWords.length() > 5) {
            // wotdWords is placed verbatim inside IN (...), so it must already be a quoted,
            // comma-separated list.
            query = "SELECT word, mean, id, '" + language + "' as type FROM " + language + " WHERE word in (" + wotdWords + ") LIMIT " + itemCount;
        } else {
            // Category 1 accepts version 1 or 2 and category 2 only version 1. Any other category
            // with a short wotdWords leaves the query empty.
            if (category == 1) {
                query = "SELECT word, mean, id, '" + language + "' as type FROM " + language + " where id in (" +
                        "SELECT id from " + language + " WHERE id in (SELECT id from " + language + " WHERE version=" + "1" +
                        " OR version=" + "2" + ") ORDER BY RANDOM() LIMIT " + itemCount + ")";
            } else if (category == 2) {
                query = "SELECT word, mean, id, '" + language + "' as type FROM " + language + "  Where id in (" +
                        "SELECT id from " + language + " WHERE id in (SELECT id from " + language + " where version=" + "1" +
                        ") ORDER BY RANDOM() LIMIT " + itemCount + ")";
            }
        }

        Logger.log("Game Query: " + query);
        openDatabase("data13.mp3", false, "");

        Cursor cur = database.rawQuery(query, null);
        ArrayList<WordEntry> words = new ArrayList<WordEntry>();
        if (cur.moveToFirst()) {
            do {
                WordEntry word = new WordEntry();
                // Same column mapping as getRandomWords, except that english receives the real
                // mean column.
                word.tamil = cur.getString(0);
                word.english = cur.getString(1);
                cur.getInt(2);
                word.audio = cur.getString(3);
                words.add(word);
            } while (cur.moveToNext());
        }
        cur.close();
        closeDatabase();
        return words;
    }

    public void addScore(String key, int value) {
        // Adds to the stored total, for example 3 + 1 = 4. A negative value lowers it.
        int current = getStoredInt(key) + value;
        gameModelEditor.putInt(key, current);
        gameModelEditor.commit();
    }
}
