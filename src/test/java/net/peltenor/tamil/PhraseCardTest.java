/*
 * Tests the flash-card screen built from bookmarked phrases. Each test seeds two bookmarks through
 * PhraseBookStore, opens PhraseCardActivity with the intent the launcher drawer sends, and then
 * works the card stack in main_flash_card_container, whose last child is the card drawn on top.
 * Helpers read a card's face text, send a down-and-up touch to the fragment's view, and detach and
 * reattach the fragment to rebuild its view. Animations are finished by advancing the main looper
 * before results are read, and the fragment's idle field shows whether one is still running.
 */
package net.peltenor.tamil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.*;
import android.widget.*;

import java.util.concurrent.TimeUnit;

import app.data.PhraseBookStore;
import app.data.model.Phrase;
import net.peltenor.tamil.activities.PhraseCardActivity;
import net.peltenor.tamil.fragments.PhraseCardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class PhraseCardTest extends AppTestCase {

    // Phrases 19 and 20 as bookmarked by open(); onTop is the card expected on top of the stack,
    // below the one under it.
    private Phrase onTop, below;

    static String face(View card) {
        return ((TextView) card.findViewById(R.id.txt_word)).getText().toString();
    }

    static View topCard(android.app.Activity screen) {
        ViewGroup cards = screen.findViewById(R.id.main_flash_card_container);
        // Later children draw over earlier ones, so the last child is the top card; with no
        // children the index is -1 and getChildAt returns null.
        return cards.getChildAt(cards.getChildCount() - 1);
    }

    /** Taps the fragment's view a little below the top of the card area, as a finger would. */
    static void tap(View root) {
        // The container's top is in its parent's coordinates; 40 pixels below it at x = 100 puts
        // the touch inside the card area.
        float y = root.findViewById(R.id.main_flash_card_container).getTop() + 40;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 10 ms apart read as a tap, not a swipe or long press.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 100, y, 0));
    }

    /** Has the fragment build its view again, as when it is detached and attached. */
    static void recreateView(androidx.fragment.app.Fragment fragment) {
        // commitNow runs each transaction at once, so the view is destroyed before it is
        // recreated; idling then runs work the new view posts.
        fragment.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        fragment.getFragmentManager().beginTransaction().attach(fragment).commitNow();
        ShadowLooper.idleMainLooper();
    }

    private PhraseCardActivity open() {
        PhraseBookStore store = new PhraseBookStore(RuntimeEnvironment.getApplication());
        // Bookmarks are written before the activity is built, because the screen reads them while
        // it is set up.
        store.addBookmark(onTop = store.getPhrase(19));   // newest bookmark first: the oldest lies on top
        store.addBookmark(below = store.getPhrase(20));
        // Reuses PhraseBookTest's drawer helper so the screen gets the same intent a user's drawer
        // tap sends.
        PhraseCardActivity a = Robolectric.buildActivity(PhraseCardActivity.class,
                PhraseBookTest.fromDrawer(R.id.menu_item_phrase_card)).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    @Test
    public void bookmarkedPhrasesAreCardsWhoseTabPicksTheFaceAndTapMovesThem() {
        PhraseCardActivity a = open();
        ViewGroup cards = a.findViewById(R.id.main_flash_card_container);
        assertEquals(2, cards.getChildCount());
        // Child 1 is the top card; on the default first tab its face shows the english field.
        assertEquals(onTop.english, face(cards.getChildAt(1)));    // the Tamil text
        ((TabWidget) a.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        // Tab 1 swaps which field the faces show, and idling applies it before the top card is
        // read.
        ShadowLooper.idleMainLooper();
        View top = topCard(a);
        assertEquals(onTop.tamil, face(top));                     // the English text

        PhraseCardFragment fragment = (PhraseCardFragment) a.getSupportFragmentManager().findFragmentByTag("phrase_card_tag");
        tap(fragment.getView());
        assertFalse(fragment.idle);                               // the card's flip reached the fragment
        // Two seconds of looper time let the flip animation end and the fragment return to idle.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(fragment.idle);
        // A card moved to the bottom pile sits half the container's height down, set as its top
        // margin.
        assertEquals(cards.getHeight() / 2, ((ViewGroup.MarginLayoutParams) top.getLayoutParams()).topMargin);
        // Its face text is hidden while it lies on the bottom pile.
        assertEquals(View.INVISIBLE, top.findViewById(R.id.txt_word).getVisibility());
        recreateView(fragment);                                   // with the English tab saved
        // Both cards are rebuilt with the new view, including the one on the bottom pile.
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.main_flash_card_container)).getChildCount());
    }

    @Test
    public void cardSaysCyclesAndDeletes() {
        PhraseCardActivity a = open();
        View top = topCard(a);
        // The Tamil engine is readied after the screen exists, since the helper takes the most
        // recent engine.
        TextToSpeech tamil = PhraseBookTest.readyTamilSpeech();
        top.findViewById(R.id.say_word_button).performClick();
        assertEquals(onTop.english, shadowOf(tamil).getLastSpokenText());

        // Each dictionary click moves the face one step: tamil, then transliteration, then back to
        // english where it started.
        String[] cycle = {onTop.tamil, onTop.transliteration, onTop.english};
        for (String text : cycle) {
            top.findViewById(R.id.dictionary_button).performClick();
            assertEquals(text, face(top));
        }
        // Deleting animates the card away; afterwards below is on top and onTop is no longer
        // bookmarked.
        top.findViewById(R.id.delete_card_button).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(below.english, face(topCard(a)));
        assertFalse(new PhraseBookStore(a).isBookmarked(onTop.id));
    }

    @Test
    public void deletingACardOnItsWayToTheBottomPileTakesThatCard() {
        PhraseCardActivity a = open();
        PhraseCardFragment fragment = (PhraseCardFragment) a.getSupportFragmentManager().findFragmentByTag("phrase_card_tag");
        ViewGroup cards = a.findViewById(R.id.main_flash_card_container);
        tap(fragment.getView());                                  // onTop flips to the bottom pile
        // No time passes between the tap and this click, so the card moving to the bottom pile is
        // the one whose delete button is pressed, and it is the one removed.
        topCard(a).findViewById(R.id.delete_card_button).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, cards.getChildCount());
        assertEquals(below.english, face(topCard(a)));
        tap(fragment.getView());                                  // below leaves the top pile empty
        topCard(a).findViewById(R.id.delete_card_button).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Deleting the last card empties the container and drops that bookmark too.
        assertEquals(0, cards.getChildCount());
        assertFalse(new PhraseBookStore(a).isBookmarked(below.id));
    }

    @Test
    public void noBookmarksSaysSo() {
        // With no bookmarks saved the screen reports the empty list by toast while it is set up.
        Robolectric.buildActivity(PhraseCardActivity.class).setup();
        assertEquals("Empty Phrase Bookmark List!", ShadowToast.getTextOfLatestToast());
    }
}
