/*
 * Exercises the word-of-the-day screen, its settings dialog and its daily alarm and notification
 * under Robolectric. The tests read and write the "wotdmodel" preferences directly to plant old
 * words, day ids and start times. WordOfTheDayManager instances made beside the activity read back
 * what it stored: the word per category, bookmarks and the notification switch. Pages are checked
 * through the HTML last handed to each WebView, and alarms through the shadow AlarmManager's next
 * scheduled alarm. Some tests call start() once first so the first-run state, such as the daily
 * alarm, exists before they change it.
 */
package net.peltenor.tamil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import app.data.WordOfTheDayManager;
import app.data.tts.LocaleSupport;

import java.util.Calendar;

import net.peltenor.tamil.activities.WotdActivity;
import net.peltenor.tamil.fragments.WordOfTheDayFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The word of the day, its settings dialog and the daily notification. */
@RunWith(RobolectricTestRunner.class)
public class WordOfTheDayTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE. This is the same file the manager reads: seeding "wotd0" here
     * changes the word the manager and the page report.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("wotdmodel", 0);

    private static WotdActivity start(Intent intent) {
        WotdActivity a = Robolectric.buildActivity(WotdActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static String page(WotdActivity a, int id) {
        // Pages reach the WebView through loadDataWithBaseURL, so the shadow's record of that last
        // call holds the HTML.
        return shadowOf((WebView) a.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    private ShadowAlarmManager.ScheduledAlarm alarm() {
        // Returns null when no alarm is scheduled, which the tests use to confirm the alarm was
        // cancelled.
        return shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
    }

    private static int hour(ShadowAlarmManager.ScheduledAlarm alarm) {
        Calendar at = Calendar.getInstance();
        // Converts the trigger time to an hour in the default time zone, e.g. a trigger at 22:00
        // local time gives 22.
        at.setTimeInMillis(alarm.triggerAtTime);
        return at.get(Calendar.HOUR_OF_DAY);
    }

    @Test
    public void categoryWordFavoriteSpeakAndShare() {
        WotdActivity a = start(null);
        WordOfTheDayManager manager = new WordOfTheDayManager(app);
        // acting as the speech engine: the Tamil one (made last) reports ready
        ShadowTextToSpeech.addLanguageAvailability(LocaleSupport.tamilLocale);
        // Only the most recently created engine is driven through onInit.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        a.findViewById(R.id.btnSpeak).performClick();
        // The text spoken is exactly the stored word of category 0.
        assertEquals(manager.getWord(0), tts.getLastSpokenText());
        a.findViewById(R.id.btnFavorite).performClick();
        // Bookmarks are keyed by word and a language code; category 0 uses "tm".
        assertTrue(manager.isBookmarked(manager.getWord(0), "tm"));

        ((Spinner) a.findViewById(R.id.category_spinner)).setSelection(2);
        String word = manager.getWord(2);
        assertTrue(page(a, R.id.webView).endsWith("<span>" + word + "</span></div>"));
        a.findViewById(R.id.btnFavorite).performClick();
        assertTrue(manager.isBookmarked(word, "en"));
        // A second click on favorite removes the bookmark again.
        a.findViewById(R.id.btnFavorite).performClick();
        assertFalse(manager.isBookmarked(word, "en"));

        a.findViewById(R.id.btnTwitter).performClick();
        // Sharing starts a chooser, and the intent wrapped inside it carries the text that
        // contains the word.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(word));
    }

    @Test
    public void tabsLoadPagesAndWebTabsHideTheBanner() throws Exception {
        WotdActivity a = start(null);
        String word = new WordOfTheDayManager(app).getWord(0);
        TabHost tabs = a.findViewById(R.id.tabSegOptions);
        View ad = a.findViewById(R.id.adView);
        // Tabs are picked by tag, and the dictionary page renders the word inside a div with class
        // "word".
        tabs.setCurrentTabByTag("DICTIONARY");
        assertTrue(page(a, R.id.webViewDictionary).contains("<div class='word'>" + word));
        WordOfTheDayFragment.WordLinkBridge bridge = (WordOfTheDayFragment.WordLinkBridge)
                shadowOf((WebView) a.findViewById(R.id.webViewDictionary)).getJavascriptInterface("Android");
        // The bridge call runs through AppTestCase's onBridgeThread, the way a page link would
        // call it. An unknown word ends in a "Word not found" toast.
        onBridgeThread(() -> bridge.crossWordLinkClicked("xyzzy"));
        assertEquals("Word not found", ShadowToast.getTextOfLatestToast());
        tabs.setCurrentTabByTag("ONLINE");
        // The web tabs hide the ad banner, and returning to WORD shows it again.
        assertEquals(View.GONE, ad.getVisibility());
        assertTrue(shadowOf((WebView) a.findViewById(R.id.webViewOnline)).getLastLoadedUrl()
                .contains("query=" + word + "&"));
        tabs.setCurrentTabByTag("TRANSLATE");
        assertTrue(shadowOf((WebView) a.findViewById(R.id.webViewTranslate)).getLastLoadedUrl()
                .endsWith("#ta/en/" + word));
        tabs.setCurrentTabByTag("WORD");
        assertEquals(View.VISIBLE, ad.getVisibility());
    }

    @Test
    public void settingsDialogSwitchesTimesAndResets() {
        WotdActivity a = start(null);
        WordOfTheDayManager manager = new WordOfTheDayManager(app);
        shadowOf(a).clickMenuItem(R.id.menuSettings);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Switch notify = dialog.findViewById(R.id.switchNotification);
        // Notifications are on from the first run, and the switch reflects that.
        assertTrue(notify.isChecked());
        notify.performClick();
        // Turning the switch off clears the setting and also removes the scheduled alarm.
        assertFalse(manager.isNotifOn());
        assertNull(alarm());

        // Picking a time turns notifications back on and reschedules the alarm; this option gives
        // hour 22.
        dialog.findViewById(R.id.radioButton3).performClick();
        assertTrue(notify.isChecked() && manager.isNotifOn());
        assertEquals(22, hour(alarm()));

        ((TabHost) a.findViewById(R.id.tabSegOptions)).setCurrentTabByTag("ONLINE");
        // commit() writes synchronously, so the planted word is in place before reset runs.
        prefs.edit().putString("wotd0", "old").commit();
        dialog.findViewById(R.id.btnReset).performClick();
        // Reset replaces the planted word of category 0 and reloads the word page with the new
        // one.
        assertNotEquals("old", manager.getWord(0));
        assertTrue(page(a, R.id.webView).contains(manager.getWord(0)));
        ((TabHost) a.findViewById(R.id.tabSegOptions)).setCurrentTabByTag("WORD");
        ((TabHost) a.findViewById(R.id.tabSegOptions)).setCurrentTabByTag("ONLINE");
        assertTrue(shadowOf((WebView) a.findViewById(R.id.webViewOnline)).getLastLoadedUrl()
                .contains("query=" + manager.getWord(0) + "&"));
    }

    @Test
    public void firstRunAlarmPostsNotificationThatForcesNewWords() {
        start(null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarm();
        // The first start schedules the alarm for 10 o'clock, repeating once a day.
        assertEquals(10, hour(alarm));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        // The old word and the -1 day ids are planted so the test can see that opening from the
        // notification replaces all three.
        prefs.edit().putString("wotd0", "old").putInt("phraseDayId", -1)
                .putInt("quoteDayId", -1).commit();
        // Firing the alarm posts notification 777, whose content intent targets WotdActivity.
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        Notification shown =
                shadowOf(app.getSystemService(NotificationManager.class)).getNotification(777);
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(WotdActivity.class.getName(), open.getComponent().getClassName());

        // Starting from that saved intent replaces the planted word and both ids, and the page
        // shows the new word.
        WotdActivity a = start(open);
        assertNotEquals("old", prefs.getString("wotd0", ""));
        assertNotEquals(-1, prefs.getInt("phraseDayId", -1));
        assertNotEquals(-1, prefs.getInt("quoteDayId", -1));
        assertTrue(page(a, R.id.webView).contains(prefs.getString("wotd0", "")));
    }

    @Test
    public void laterStartsKeepTheWordForSixHoursAndTheNotificationChoice() {
        start(null);
        // Cancelling turns notifications off. The next start must keep that choice and not
        // schedule the alarm again.
        new WordOfTheDayManager(app).cancelNotification();
        // A start time of now means the following start keeps the planted word.
        prefs.edit().putString("wotd0", "kept")
                .putLong("wotdStartDate2", System.currentTimeMillis()).commit();
        WotdActivity a = start(null);
        assertTrue(page(a, R.id.webView).contains("kept"));
        assertFalse(new WordOfTheDayManager(app).isNotifOn());
        assertNull(alarm());

        // A start time 25 hours in the past is outside the kept period, so the next start replaces
        // "kept".
        prefs.edit().putLong("wotdStartDate2", System.currentTimeMillis() - 25 * 3600000L).commit();
        start(null);
        assertNotEquals("kept", prefs.getString("wotd0", ""));
    }
}
