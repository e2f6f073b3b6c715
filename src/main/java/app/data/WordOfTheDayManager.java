/*
 * Picks and caches the daily word, phrase and quote and manages the daily notification alarm,
 * keeping all of it in one SharedPreferences file. refreshIfDue is the entry point: on first use
 * it schedules the alarm, and when the cached words are missing, six hours have passed or a
 * refresh is forced, it draws new words from the dictionary and catalogue files, a random phrase
 * through a new PhraseBookStore and a random quote through the inherited quote lookup, then
 * records the refresh time. Getters read the stored keys back, and the notification methods keep
 * the alarm and the stored on/off flag and hour in step.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.format.DateUtils;

import app.data.model.Phrase;
import app.data.model.Question;
import app.util.Logger;

import java.util.Date;
import java.util.Locale;

import net.peltenor.tamil.notification.NotificationManagerBroadcastReceiver;

public class WordOfTheDayManager extends WordDictionaryStore {
    private NotificationManagerBroadcastReceiver notifier;
    private SharedPreferences.Editor wotdModelEditor;
    private SharedPreferences wotdModelPrefs;
    /**
     * Kept so that each phrase operation can build a fresh PhraseBookStore on the same context.
     */
    private Context context2;

    public WordOfTheDayManager (Context ctx){
        super(ctx);
        this.context2 = ctx;
        this.wotdModelPrefs = ctx.getSharedPreferences("wotdmodel", Context.MODE_PRIVATE);
        this.wotdModelEditor = this.wotdModelPrefs.edit();
        this.notifier = new NotificationManagerBroadcastReceiver(ctx);
    }

    private void refreshWordOfTheDay() {
        // One counter runs across both cursors, so keys are numbered wotd0 upward in the order the
        // cursors return rows; a subquery that matches nothing adds no row, and the later keys
        // move down by one.
        int i = 0;
        String query = buildWordQuery("tm") + " UNION ALL " + buildWordQuery("en") + ";";
        // "ADVANCED" minus its last letter gives the "advance" column
        String queryCollection = buildCollectionQuery("ACADEMIC") + " UNION ALL " + buildCollectionQuery("COMMON")
                + " UNION ALL " + buildCollectionQuery("STANDARD") + " UNION ALL " + buildCollectionQuery(new StringBuffer("ADVANCED").deleteCharAt(7).toString()) + ";";

        openDatabase("data13.mp3", false, "");
        Cursor cursor = database.rawQuery(query, null);
        if(cursor.moveToFirst()){
            do{
                String word = cursor.getString(0);
                this.wotdModelEditor.putString("wotd" + i, word);
                i += 1;
            } while(cursor.moveToNext());
        }
        cursor.close();

        closeDatabase();

        openDatabase("bp.db", true, "BP_DB_PASSWORD");
        Cursor cursor2 = database.rawQuery(queryCollection, null);
        if(cursor2.moveToFirst()){
            do {
                String word = cursor2.getString(0);
                this.wotdModelEditor.putString("wotd" + i, word);
                i += 1;
            } while(cursor2.moveToNext());
        }
        cursor2.close();
        closeDatabase();
        // A single commit at the end writes all word keys at once.
        this.wotdModelEditor.commit();
    }

    private String buildWordQuery(String type) {
        type = type.toLowerCase(Locale.US);
        // The innermost query keeps version 1 rows, the middle one picks one of their ids at
        // random, and the outer one returns that word lowercased.
        return "SELECT lower(word) FROM " + type + " WHERE id in (SELECT id from " + type + " WHERE id in (SELECT id from " + type + " where version=1)  ORDER BY random() limit 1)";
    }
    
    private String buildCollectionQuery(String langCol) {
        // The lowercased argument is used as a column name, and rows with 1 in that column are the
        // candidates; one is chosen at random.
        return "SELECT lower(word) FROM wotdcollection WHERE id = "
                + "(SELECT id from wotdcollection WHERE " + langCol.toLowerCase(Locale.US) + "=1 ORDER BY RANDOM() LIMIT 1)";
    }

    public void cancelNotification() {
        this.notifier.cancelAlarm();
        this.wotdModelEditor.putBoolean("wotdNotifOn", false);
        this.wotdModelEditor.commit();
    }

    public void storePhraseOfDay(){
        Phrase p = new PhraseBookStore(this.context2).getRandomPhrase();
        // With an empty catalogue this stores the id of a blank Phrase, 0 per getRandomPhrase.
        this.wotdModelEditor.putInt("phraseDayId", p.id);
        this.wotdModelEditor.commit();
    }

    public void storeQuoteOfDay(){
        Question q = getRandomQuote();
        int id = 1;
        // Falls back to id 1 when the random id had no quote.
        if(q != null){
            id = q.index;
        }
        this.wotdModelEditor.putInt("quoteDayId", id);
        this.wotdModelEditor.commit();
    }

    /**
     * A refresh happens when no cached word exists, when 6 or more hours have passed since the
     * last one, or when it is forced.
     */
    public void refreshIfDue(boolean newWord) {
        // With no stored start time the default 0 is the epoch, so the difference is very large
        // and the six-hour test passes.
        Date date = new Date(this.wotdModelPrefs.getLong("wotdStartDate2", 0));
        Date now = new Date();
        long difference = now.getTime() - date.getTime();
        // hours elapsed in all, whole days included
        int hours = (int) (difference / DateUtils.HOUR_IN_MILLIS);
        
        boolean refreshWord = false;

        // wotd1 serves as the marker for a filled cache; it stays empty until a refresh stores at
        // least two words.
        if(this.wotdModelPrefs.getString("wotd1", "").equals("")){
            refreshWord = true;
        }

        // Runs on every call but acts only while the stored start time is still 0, that is before
        // the first refresh records one.
        scheduleFirstTime(date);

        if(refreshWord){
            Logger.log("CONDITION 1");
        }

        if(hours >= 6){
            Logger.log("CONDITION 2");
        }

        if(newWord){
            Logger.log("CONDITION NEW WORD");
        }

        // Example: a last refresh at 08:00 and now 13:59 give 5 hours, so nothing happens unless
        // the cache is empty or newWord is true; at 14:00 it is 6 and all three items are renewed.
        // The new start time is written only after they are stored.
        if(refreshWord || hours >= 6 || newWord){
            refreshWordOfTheDay();
            storePhraseOfDay();
            storeQuoteOfDay();
            this.wotdModelEditor.putLong("wotdStartDate2", now.getTime());
            this.wotdModelEditor.commit();
        }
    }
    
    public int getDefaultPos() {
        return this.wotdModelPrefs.getInt("wotd_default_pos", 0);
    }

    public Phrase getPhraseOfDay() {
        // These default ids are used until the first refresh stores real ones.
        int id = this.wotdModelPrefs.getInt("phraseDayId", 19);
        return new PhraseBookStore(this.context2).getPhrase(id);
    }

    public Question getQuoteOfDay() {
        return getQuote(this.wotdModelPrefs.getInt("quoteDayId", 1));
    }

    public int getNotifTime() {
        return this.wotdModelPrefs.getInt("wotdNotifTime", 0);
    }

    public String getWord(int pos) {
        return this.wotdModelPrefs.getString("wotd" + pos, "");
    }

    public boolean isNotifOn() {
        // Defaults to true, matching scheduleFirstTime, which turns notifications on at first use.
        return this.wotdModelPrefs.getBoolean("wotdNotifOn", true);
    }

    public void scheduleNotification(int hour) {
        Logger.log("schedule Word of the day Called");
        // The alarm is set first, then the on flag and hour are recorded so isNotifOn and
        // getNotifTime report the new schedule.
        this.notifier.scheduleAlarm(hour);
        this.wotdModelEditor.putBoolean("wotdNotifOn", true);
        this.wotdModelEditor.putInt("wotdNotifTime", hour);
        this.wotdModelEditor.commit();
    }

    public void scheduleFirstTime(Date date) {
        if(date.getTime() == 0){
            Logger.log("First Date 0, so scheduled!");
            this.notifier.scheduleAlarm(0);
            this.wotdModelEditor.putBoolean("wotdNotifOn", true);
            this.wotdModelEditor.putInt("wotdNotifTime", 0);
            this.wotdModelEditor.commit();
        }
    }

    public void setDefaultPos(int pos) {
        this.wotdModelEditor.putInt("wotd_default_pos", pos);
        this.wotdModelEditor.commit();
    }
    
    public void setPhraseDayId(int phraseDayId) {
        this.wotdModelEditor.putInt("phraseDayId", phraseDayId);
        this.wotdModelEditor.commit();
    }
}
