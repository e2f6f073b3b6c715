/*
 * Drives the phrase book screens under Robolectric. Each test opens PhraseBookActivity the way a
 * user would, mostly through the launcher drawer, then clicks views and checks the list adapter,
 * action bar title, toasts, dialogs and what PhraseBookStore has saved. The static helpers build
 * the launcher screen, make the last created speech engine report Tamil as ready, and read the
 * latest dialog's message; PhraseCardTest and StoreTest reuse them. List animations and store work
 * are posted to the main looper, so tests idle it before reading results. The custom TabHost
 * shadows let Android's own tab code run.
 */
package net.peltenor.tamil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.*;

import androidx.viewpager.widget.ViewPager;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.data.PhraseBookStore;
import app.data.model.TileItem;
import app.util.TrialPrefs;
import net.peltenor.tamil.activities.*;
import net.peltenor.tamil.fragments.StoreFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class PhraseBookTest extends AppTestCase {

    /** Clicks a drawer item on the launcher screen and returns the intent it starts. */
    static Intent fromDrawer(int menuItem) {
        // setup() takes the activity through create, start and resume, so the drawer's views exist
        // and can be clicked.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.findViewById(menuItem).performClick();
        // Robolectric records started activities instead of launching them; this pops the next
        // unread one, so each call consumes one intent.
        return shadowOf(search).getNextStartedActivity();
    }

    /** The last speech engine made (the Tamil one), started as a device with Tamil speech would. */
    static TextToSpeech readyTamilSpeech() {
        // The language is registered before the init callback runs, so anything the app's listener
        // checks during onInit already sees Tamil as available.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("ta", "IN"));
        // Takes the most recently created engine, so a screen that builds another engine after the
        // Tamil one would hand back that one instead.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow does not call the listener by itself; invoking it with SUCCESS acts as the
        // engine finishing its start-up.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    static String shownMessage() {
        // Reads the most recent dialog shown in this test, which must be an AlertDialog for the
        // cast to hold.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    // Opens the phrase book with the intent the drawer sends, then picks Basics; idling lets
    // posted paging and list filling finish before callers read views.
    private PhraseBookActivity openBasics() {
        PhraseBookActivity a = Robolectric.buildActivity(PhraseBookActivity.class,
                fromDrawer(R.id.menu_item_phrase_book)).setup().get();
        a.findViewById(R.id.category_basics).performClick();
        ShadowLooper.idleMainLooper();
        return a;
    }

    // Returns the resource id the bookmark button's current drawable was created from, so tests
    // compare it with R.drawable constants.
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.btn_bookmark)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void drawerOpensPhraseBookAndCategoryListsItsPhrases() {
        PhraseBookActivity a = openBasics();
        // On the default phone-size configuration the activity runs in single-pane mode, where
        // picking a category pages to index 1 and titles the action bar with it.
        assertFalse(a.dualPane);
        assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Basics", a.getActionBar().getTitle());
        int count = ((ListView) a.findViewById(R.id.listView)).getAdapter().getCount();
        assertTrue(count > 0);
        // The list must hold exactly the store's phrases for category 2, the category the Basics
        // button is expected to load.
        assertEquals(new PhraseBookStore(a).getCategoryPhrases(2).size(), count);
    }

    @Test
    public void rotatedPhraseBookListsTheChosenCategory() {
        ActivityController<PhraseBookActivity> screen = Robolectric.buildActivity(PhraseBookActivity.class).setup();
        // The leading + adds landscape to the current qualifiers instead of replacing them;
        // configurationChange then delivers the change as a rotation would.
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        PhraseBookActivity a = screen.get();
        // This activity is launched without the drawer intent, and the category is picked only
        // after the change, so it checks that the rotated views still work.
        a.findViewById(R.id.category_basics).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(new PhraseBookStore(a).getCategoryPhrases(2).size(),
                ((ListView) a.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void bigScreenShowsBothPanesAndLeavesTheTitle() {
        // With sw600dp the activity runs in dual-pane mode, so picking a category fills the list
        // beside the categories and the title stays the app name.
        PhraseBookActivity a = openBasics();
        assertTrue(a.dualPane);
        assertEquals(a.getString(R.string.app_name), a.getActionBar().getTitle());
        assertTrue(((ListView) a.findViewById(R.id.listView)).getAdapter().getCount() > 0);
    }

    @Test
    public void tileTapExpandsAddsRecentAndButtonsBookmarkShareSpeak() {
        PhraseBookActivity a = openBasics();
        ListView list = a.findViewById(R.id.listView);
        // Position 1 is used for both the adapter item and the child view; this holds because
        // right after opening the first visible row is row 0.
        TileItem tile = (TileItem) list.getAdapter().getItem(1);
        View row = list.getChildAt(1);
        // Position 1 and id 1 are passed to the list's item-click listener as a tap on that row
        // would.
        list.performItemClick(row, 1, 1);
        // One second of main-looper time lets the expand animation and the history write finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(tile.isExpanded());
        PhraseBookStore store = new PhraseBookStore(a);
        // The tapped phrase must come first in history, so the newest entry sits at index 0.
        assertEquals(tile.item.id, store.getHistory().get(0).id);
        assertEquals(R.drawable.btn_phrase_bookmark, icon(row));

        row.findViewById(R.id.btn_bookmark).performClick();
        assertEquals("Bookmarked", ShadowToast.getTextOfLatestToast());
        assertTrue(store.isBookmarked(tile.item.id));
        // The icon is checked after a second tap on the row, not straight after the bookmark
        // click.
        list.performItemClick(row, 1, 1);
        assertEquals(R.drawable.btn_phrase_unbookmark, icon(row));
        row.findViewById(R.id.btn_bookmark).performClick();
        assertEquals("Bookmark Removed", ShadowToast.getTextOfLatestToast());
        assertFalse(store.isBookmarked(tile.item.id));

        row.findViewById(R.id.btn_phrase_detail).performClick();
        // The detail button starts a chooser; the share intent it wraps travels as EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(tile.item.english, share.getStringExtra(Intent.EXTRA_TEXT));   // the Tamil text
        // Speech is readied only after the screen exists, because the helper takes the last engine
        // created.
        TextToSpeech tamil = readyTamilSpeech();
        row.findViewById(R.id.btn_pronunciation).performClick();
        assertEquals(tile.item.english, shadowOf(tamil).getLastSpokenText());
    }

    @Test
    public void recentAndBookmarksTabsListThosePhrases() {
        PhraseBookActivity a = openBasics();
        ListView list = a.findViewById(R.id.listView);
        // Tapping row 0 puts one phrase in history, while rows 1 and 2 are bookmarked without a
        // tap, so Recent should list one entry and Bookmarks two.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.getChildAt(1).findViewById(R.id.btn_bookmark).performClick();
        list.getChildAt(2).findViewById(R.id.btn_bookmark).performClick();
        TabWidget tabs = a.findViewById(android.R.id.tabs);

        // Tab indexes 1 and 2 are Recent and Bookmarks; the same ListView is refilled for each
        // tab.
        tabs.getChildTabViewAt(1).performClick();
        assertEquals("Recent", a.getActionBar().getTitle());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(new PhraseBookStore(a).getHistory().get(0).tamil,
                ((TileItem) list.getAdapter().getItem(0)).item.tamil);
        tabs.getChildTabViewAt(2).performClick();
        assertEquals("Bookmarks", a.getActionBar().getTitle());
        assertEquals(2, list.getAdapter().getCount());
        // Idling lets the refilled list lay out its rows, so heights and tops are real before they
        // are measured.
        ShadowLooper.idleMainLooper();
        View row = list.getChildAt(0), bookmark = row.findViewById(R.id.btn_bookmark);
        assertTrue(((View) bookmark.getParent()).getTop() >= row.getHeight());   // a collapsed tile hides it
        assertEquals(R.drawable.btn_phrase_unbookmark, icon(row));
        // Expanding a bookmarked tile must keep the unbookmark icon rather than resetting it.
        list.performItemClick(row, 0, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(R.drawable.btn_phrase_unbookmark, icon(row));   // the "bookmarked" image
    }

    @Test
    public void trialCountsSixOpensThenNamesPhraseBookUntilItIsBought() {
        // TrialPrefs is built on the application context so it reads the same counts the
        // activities write.
        TrialPrefs trial = new TrialPrefs(RuntimeEnvironment.getApplication());
        // Five opens of feature 6 are counted by hand; the activity built next makes the sixth,
        // which still shows no dialog.
        for (int i = 0; i < 5; i++) trial.incrementTrial(6);
        Robolectric.buildActivity(PhraseBookActivity.class).setup();
        assertEquals(6, trial.getTrialCount(6));
        assertNull(ShadowDialog.getLatestDialog());
        Robolectric.buildActivity(PhraseBookActivity.class).setup();
        // The seventh open is past the limit and names the phrase book in its dialog.
        assertEquals("Please activate Phrase Book OR See Ads for a FREE trial", shownMessage());

        // The purchase is reported straight to the store fragment's callback with a null second
        // argument, so no billing service takes part.
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        ((StoreFragment) store.getSupportFragmentManager().findFragmentByTag("store_tag"))
                .onProductPurchased("net.peltenor.tamildic.phrasebook", null);
        assertEquals("Phrase Book activated successfully!", shownMessage());
        Robolectric.buildActivity(PhraseBookActivity.class).setup();
        // Opening after purchase shows no new dialog; the latest one is still the activation
        // message.
        assertEquals("Phrase Book activated successfully!", shownMessage());
        // Opens after the sixth, before and after purchase, leave the count at 6.
        assertEquals(6, trial.getTrialCount(6));
    }
}
