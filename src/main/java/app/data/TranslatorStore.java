/*
 * Keeps translator state in two places: saved translations in bookmark and history tables of one
 * SQLite file, and the current language pair and texts in a SharedPreferences file. A boolean
 * picks the table for reading, saving and deleting, so both tables go through the same code.
 * createTranslation builds an entry with escaped texts and a formatted date, which saveTranslation
 * then inserts, and formatDirection builds a short label from two texts. Each setter commits its
 * values at once through the shared editor.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import app.data.model.TranslationEntry;
import app.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TranslatorStore extends DatabaseHelper {
    private SharedPreferences.Editor translatorModelEditor;
    private SharedPreferences translatorModelPrefs;

    public TranslatorStore (Context ctx) {
        super(ctx);
        this.translatorModelPrefs = ctx.getSharedPreferences("translatormodel", Context.MODE_PRIVATE);
        this.translatorModelEditor = this.translatorModelPrefs.edit();
    }

    private void execUpdate(String sql) {
        openDatabase("bookmarktranslator.db", false, "");
        // An exception from execSQL is not caught here and reaches the caller.
        database.execSQL(sql);
        closeDatabase();
    }

    public ArrayList<TranslationEntry> getTranslations(boolean is_bookmark) {
        // True reads bookmarks and false reads history; both tables have the same columns.
        String table_name = is_bookmark ? "bookmark" : "history";
        String query = "SELECT ID, title, source, target, source_code, target_code, source_text, translate_text, date FROM " + table_name;
        // All rows come back newest ID first, with no row limit.
        query += " ORDER BY ID DESC";

        ArrayList<TranslationEntry> translations = new ArrayList<TranslationEntry>();
        openDatabase("bookmarktranslator.db", false, "");

        Cursor cursor = database.rawQuery(query, null);
        if(cursor.moveToFirst()){
            do {
                TranslationEntry translationEntry = new TranslationEntry();
                translationEntry.id = cursor.getInt(0);
                translationEntry.title = cursor.getString(1);
                translationEntry.source = cursor.getString(2);
                translationEntry.target = cursor.getString(3);
                translationEntry.sourceCode = cursor.getString(4);
                translationEntry.targetCode = cursor.getString(5);
                translationEntry.sourceText = cursor.getString(6);
                translationEntry.translateText = cursor.getString(7);
                translationEntry.date = cursor.getString(8);
                translations.add(translationEntry);
            } while (cursor.moveToNext());
        }
        cursor.close();
        closeDatabase();
        return translations;
    }

    public String getBookmarkTab() {
        // Empty string until setBookmarkTab stores a value.
        return translatorModelPrefs.getString("trans_bookmark_tab", "");
    }

    public String getSourceLangCode(){
        // The defaults here and in the next getters form an English-to-Tamil pair with matching
        // sample texts, used until the setters store the user's choices.
        return translatorModelPrefs.getString("src_lang_code", "en");
    }

    public String getSourceLangName() {
        return translatorModelPrefs.getString("src_lang_name", "English");
    }

    public String getSourceText() {
        return translatorModelPrefs.getString("src_text", "Student life is the time for study");
    }

    public String getTargetLangCode() {
        return translatorModelPrefs.getString("tar_lang_code", "ta");
    }

    public String getTargetLangName() {
        return translatorModelPrefs.getString("tar_lang_name", "Tamil");
    }

    public String getTargetText() {
        return translatorModelPrefs.getString("tar_text", "மாணவர் வாழ்க்கையை ஆய்வு நேரம்");
    }

    public TranslationEntry createTranslation(String title, String sLang, String tLang, String sCode, String tCode, String sourceText, String targetText) {
        TranslationEntry t = new TranslationEntry();
        t.title = title;
        t.source = sLang;
        t.target = tLang;
        t.sourceCode = sCode;
        t.targetCode = tCode;
        // Only the two texts are escaped here; saveTranslation escapes the other fields itself but
        // inserts these two as they are, so entries passed to it should come from this method.
        t.sourceText = escapeQuotes(sourceText);
        t.translateText = escapeQuotes(targetText);
        // Locale.US keeps the month abbreviation in English whatever the device locale, giving a
        // three-letter month, two-digit day and four-digit year.
        t.date = new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(new Date());
        return t;
    }
    
    public String formatDirection(String lang, String sourceText, String targetText) {
        // Each side is cut to at most 10 UTF-16 units; with source "Hello" and target "Vanakkam
        // world" the result is "Hello→Vanakkam w".
        int len1 = sourceText.length() >= 10 ? 10 : sourceText.length();
        int len2 = targetText.length() >= 10 ? 10 : targetText.length();
        String src = sourceText.substring(0, len1);
        String trg = targetText.substring(0, len2);
        // The arrow points left when isRtlLanguage reports lang as right-to-left, otherwise right.
        String delim =  isRtlLanguage(lang) ? "←" : "→";
        return src + delim + trg;
    }

    public void deleteTranslation(int id, boolean is_bookmark) {
        String table_name = is_bookmark ? "bookmark" : "history";
        String query = "DELETE from " + table_name;
        // The id is an int, so the WHERE clause needs no quoting; an id that is absent deletes
        // nothing.
        query += " WHERE ID=" + id;
        execUpdate(query);
        Logger.log("Bookmark Deleted ID " + id);
    }

    public void setBookmarkTab(String trans_bookmark_tab) {
        translatorModelEditor.putString("trans_bookmark_tab", trans_bookmark_tab);
        translatorModelEditor.commit();
    }

    public void saveTranslation(TranslationEntry t, boolean is_bookmark) {
        String table_name = is_bookmark ? "bookmark" : "history";
        String query = "INSERT into "+ table_name
                +" (title, source, target, source_code, target_code, source_text, translate_text, date) values ('"+escapeQuotes(t.title)+"', '"+escapeQuotes(t.source)+"', '"+escapeQuotes(t.target)+"', '"+escapeQuotes(t.sourceCode)+"', '"+escapeQuotes(t.targetCode)+"',"
                    +" '"+t.sourceText+"', '"+t.translateText+"', '"+escapeQuotes(t.date)+"')";

        // The statement is logged only after it runs, so a failing insert throws from execUpdate
        // before either log line.
        execUpdate(query);
        Logger.log("QUERY: " + query);
        Logger.log("Translation Saved");
    }

    public void setSourceLang(String sLang, String sCode){
        // Name and code are committed together so getSourceLangName and getSourceLangCode stay
        // paired.
        translatorModelEditor.putString("src_lang_name", sLang);
        translatorModelEditor.putString("src_lang_code", sCode);
        translatorModelEditor.commit();
    }

    public void setSourceText(String text) {
        translatorModelEditor.putString("src_text", text);
        translatorModelEditor.commit();
    }

    public void setTargetLang(String tLang, String tCode) {
        translatorModelEditor.putString("tar_lang_name", tLang);
        translatorModelEditor.putString("tar_lang_code", tCode);
        translatorModelEditor.commit();
    }

    public void setTargetText(String text) {
        translatorModelEditor.putString("tar_text", text);
        translatorModelEditor.commit();
    }
}
