/*
 * Tests the phrase-of-the-day and quote-of-the-day screens. Each test starts an activity, idles
 * the main looper, and reads the text the screen loaded into its WebView, cut out of the last HTML
 * it was given. Expected values come from WordOfTheDayManager and PhraseBookStore over the same
 * app preferences, so a button that picks a new item is checked by asking the manager for the
 * current one. Speech is checked by making the last created engine report ready, and sharing by
 * reading the intent wrapped inside the started chooser.
 */
package net.peltenor.tamil;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import app.data.PhraseBookStore;
import app.data.WordOfTheDayManager;
import app.data.model.Phrase;
import app.data.model.Question;
import app.data.tts.LocaleSupport;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.peltenor.tamil.activities.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Phrase of the day with its bookmarks, and quote of the day. */
@RunWith(RobolectricTestRunner.class)
public class PhraseQuoteOfTheDayTest extends AppTestCase {
    /**
     * The quote the screen is expected to open on once pickedToday has run.
     */
    private static final String QUOTE =
            "Early to bed and early to rise, makes a man healthy, wealthy, and wise.";

    /**
     * Builds and resumes the activity, then drains the main looper so posted loading has run
     * before views are read.
     */
    private static <T extends Activity> T start(Class<T> screen) {
        T a = Robolectric.buildActivity(screen).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** Marks today's picks as made, so no background refresh races the screen's first quote. */
    private static void pickedToday() {
        // commit writes wotd1 and wotdStartDate2 synchronously, so they are stored before the
        // activity reads them; the start date is the current time.
        RuntimeEnvironment.getApplication().getSharedPreferences("wotdmodel", 0).edit()
                .putString("wotd1", "-").putLong("wotdStartDate2", System.currentTimeMillis()).commit();
    }

    private static String shown(Activity a) {
        // Takes the HTML last passed to loadDataWithBaseURL and keeps the text between the final
        // "'>" and the final closing div; the +2 skips the two marker characters.
        String html = shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        return html.substring(html.lastIndexOf("'>") + 2, html.lastIndexOf("</div>"));
    }

    /** Acts as the speech engine: the last one made (Tamil where it exists) reports ready. */
    private static ShadowTextToSpeech speechReady(Locale language) {
        // Availability is added before onInit runs so the listener already sees the language as
        // supported.
        ShadowTextToSpeech.addLanguageAvailability(language);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    private static Intent shared(Activity a) {
        // Share buttons start a chooser; the real share intent travels inside it as EXTRA_INTENT.
        return shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void phraseInThreeFormsSpeakBookmarkShareAndMore() {
        PhraseOfTheDayActivity a = start(PhraseOfTheDayActivity.class);
        PhraseBookStore store = new PhraseBookStore(a);
        Phrase phrase = new WordOfTheDayManager(a).getPhraseOfDay();
        Spinner forms = a.findViewById(R.id.category_spinner);
        assertEquals(phrase.english, shown(a)); // the Tamil text (NOTES §5)
        ShadowTextToSpeech tts = speechReady(LocaleSupport.tamilLocale);
        a.findViewById(R.id.btnSpeak).performClick();
        assertEquals(phrase.english, tts.getLastSpokenText());
        // Spinner position 1 shows the tamil field and position 2 the transliteration, each as
        // soon as it is selected.
        forms.setSelection(1);
        assertEquals(phrase.tamil, shown(a)); // the English text
        forms.setSelection(2);
        assertEquals(phrase.transliteration, shown(a));
        // The favorite button toggles: the first click adds the bookmark, the second removes it.
        a.findViewById(R.id.btnFavorite).performClick();
        assertTrue(store.isBookmarked(phrase.id));
        a.findViewById(R.id.btnFavorite).performClick();
        assertFalse(store.isBookmarked(phrase.id));
        a.findViewById(R.id.btnFacebook).performClick();
        // With the spinner left on its third form, the shared text must begin with the
        // transliteration.
        assertTrue(shared(a).getStringExtra(Intent.EXTRA_TEXT).startsWith(phrase.transliteration));
        a.findViewById(R.id.btnMore).performClick();
        // More saves the new pick under phraseDayId and shows it in the transliteration form still
        // selected.
        assertTrue(a.getSharedPreferences("wotdmodel", 0).contains("phraseDayId"));
        assertEquals(new WordOfTheDayManager(a).getPhraseOfDay().transliteration, shown(a));
    }

    @Test
    public void bookmarksRemoveAndChooseThePhraseOfTheDay() {
        PhraseOfTheDayActivity a = start(PhraseOfTheDayActivity.class);
        PhraseBookStore store = new PhraseBookStore(a);
        // Phrases 1 and 2 are bookmarked after the screen opens, so the bookmarks list opened from
        // the menu must read them fresh from the store.
        Phrase first = store.getPhrase(1), second = store.getPhrase(2);
        store.addBookmark(first);
        store.addBookmark(second);
        shadowOf(a).clickMenuItem(R.id.menuBookmarks);
        ShadowLooper.idleMainLooper();
        ListView list = a.findViewById(R.id.list);
        // populateItems creates the list's child views from its adapter, since nothing lays the
        // list out here.
        shadowOf(list).populateItems();
        // Second, added last, is the first row, so the list shows newest first; each title joins
        // tamil and english with a space.
        assertEquals(second.tamil + " " + second.english,
                ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        list.getChildAt(0).findViewById(R.id.remove).performClick();
        // 600 ms lets the row's removal finish before the bookmark and adapter are checked.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertFalse(store.isBookmarked(second.id));
        assertEquals(1, list.getAdapter().getCount());

        // Rows are populated again after removal so child 0 is now the first phrase's row.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.title).performClick();
        ShadowLooper.idleMainLooper();
        // Tapping a title makes that phrase the phrase of the day and shows it on the main screen.
        assertEquals(first.id, new WordOfTheDayManager(a).getPhraseOfDay().id);
        assertEquals(first.english, shown(a));
    }

    @Test
    public void quoteWithAuthorSpeakMoreAndShareAsImage() throws Exception {
        Locale tamil = LocaleSupport.tamilLocale;
        // tamilLocale is nulled only while the activity is built and restored in finally, so later
        // tests see it unchanged even if start throws.
        LocaleSupport.tamilLocale = null; // no Tamil speech: the English engine is the last made
        QuoteOfTheDayActivity a;
        // Today's picks are marked before start, so the screen opens on the quote in QUOTE.
        pickedToday();
        try {
            a = start(QuoteOfTheDayActivity.class);
        } finally {
            LocaleSupport.tamilLocale = tamil;
        }
        assertEquals("\"" + QUOTE + "\"<br /><br />--Benjamin Franklin", shown(a));
        // Locale.US is registered because the English engine is the last one made.
        ShadowTextToSpeech tts = speechReady(Locale.US);
        a.findViewById(R.id.btnSpeak).performClick();
        assertEquals(QUOTE, tts.getLastSpokenText());
        Set<String> quotes = new HashSet<>();
        // Five presses of More must each show the manager's current quote with a non-empty author,
        // and together give at least two different quotes.
        for (int i = 0; i < 5; i++) {
            a.findViewById(R.id.btnMore).performClick();
            Question q = new WordOfTheDayManager(a).getQuoteOfDay();
            assertEquals("\"" + q.title + "\"<br /><br />--" + q.description, shown(a));
            assertFalse(q.description.isEmpty());
            quotes.add(shown(a));
        }
        assertTrue(quotes.size() > 1);

        // With storage granted, sharing takes the image path instead of asking for permission.
        shadowOf(a.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // the host's WebView never takes a size: give it the one a device lays out
        for (String edge : new String[] {"mRight", "mBottom"}) {
            // mRight and mBottom are private View fields, set by reflection so the WebView has a
            // non-zero size to capture.
            Field field = View.class.getDeclaredField(edge);
            field.setAccessible(true);
            field.setInt(a.findViewById(R.id.webView), 200);
        }
        a.findViewById(R.id.btnTwitter).performClick();
        Intent share = shared(a);
        // The shared intent carries a JPEG stream rather than text.
        assertEquals("image/jpeg", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void quoteSharesAsTextWhenStorageIsRefused() {
        pickedToday();
        QuoteOfTheDayActivity a = start(QuoteOfTheDayActivity.class);
        a.findViewById(R.id.btnTwitter).performClick();
        // Without the permission, tapping share first asks for WRITE_EXTERNAL_STORAGE.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(a).getNextStartedActivity(); // the permission dialog
        // -1 is PackageManager.PERMISSION_DENIED, so the result reports a refusal and the screen
        // shares the quote as text and shows a toast.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1});
        assertTrue(shared(a).getStringExtra(Intent.EXTRA_TEXT).startsWith("\"Early to bed"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Storage Permission"));
    }
}
