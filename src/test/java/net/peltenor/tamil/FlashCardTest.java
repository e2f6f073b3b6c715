package net.peltenor.tamil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.ConnectivityManager;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.TimeUnit;

import app.data.WordDictionaryStore;
import app.util.TrialPrefs;
import net.peltenor.tamil.activities.*;
import net.peltenor.tamil.fragments.FlashCardFragment;
import net.peltenor.tamil.widgets.ProgressDialog2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class FlashCardTest extends AppTestCase {

    private static final String APPA = "அப்பா", AMMA = "அம்மா", ARISI = "அரிசி";
    private final Context app = RuntimeEnvironment.getApplication();

    private FlashCardActivity open(Intent intent) {
        for (String w : new String[] {APPA, AMMA, ARISI}) new WordDictionaryStore(app).addBookmark(w, "tm");
        FlashCardActivity a = Robolectric.buildActivity(FlashCardActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static String topFace(Activity a) {
        return PhraseCardTest.face(PhraseCardTest.topCard(a));
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void drawerOpensCardsSortedByTheRememberedTabAndTapFlipsTheTopCard() {
        FlashCardActivity a = open(PhraseBookTest.fromDrawer(R.id.menu_item_flash_card));
        assertTrue(FirebaseAnalytics.getInstance(a).events().contains("Flash_Cards"));
        assertEquals(ARISI, topFace(a));                       // Natural: the last bookmark on top
        ((TabWidget) a.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(APPA, topFace(a));                        // Alphabetical, as coded: word DESC
        View top = PhraseCardTest.topCard(a);
        FlashCardFragment fragment = (FlashCardFragment) a.getSupportFragmentManager().findFragmentByTag("flash_card_tag");
        PhraseCardTest.tap(fragment.getView());
        assertFalse(fragment.swipeEnabled);                    // the card's flip reached the fragment
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(fragment.swipeEnabled);
        assertEquals(top.getHeight(), ((ViewGroup.MarginLayoutParams) top.getLayoutParams()).topMargin);

        FlashCardActivity again = Robolectric.buildActivity(FlashCardActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Alphabetical", ((TabHost) again.findViewById(R.id.tabHost)).getCurrentTabTag());
        assertEquals(APPA, topFace(again));
        PhraseCardTest.recreateView(again.getSupportFragmentManager().findFragmentByTag("flash_card_tag"));
        assertEquals(3, ((ViewGroup) again.findViewById(R.id.main_flash_card_container)).getChildCount());
    }

    @Test
    public void cardSaysOpensTheDictionaryWithLinkedWordsAndDeletes() throws Exception {
        FlashCardActivity a = open(null);
        android.speech.tts.TextToSpeech tamil = PhraseBookTest.readyTamilSpeech();
        View top = PhraseCardTest.topCard(a);
        top.findViewById(R.id.say_word_button).performClick();
        assertEquals(ARISI, shadowOf(tamil).getLastSpokenText());

        top.findViewById(R.id.dictionary_button).performClick();
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        WebView page = d.findViewById(R.id.webViewH);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("rice"));
        TabHost tabs = d.findViewById(R.id.tabSegOptions);
        tabs.setCurrentTabByTag("ONLINE");
        assertTrue(shadowOf((WebView) d.findViewById(R.id.webViewOnline)).getLastLoadedUrl().contains("query=" + ARISI));
        tabs.setCurrentTabByTag("TRANSLATE");
        assertTrue(shadowOf((WebView) d.findViewById(R.id.webViewTranslate)).getLastLoadedUrl().contains("#ta/en/"));
        FlashCardFragment.CrossWordBridge bridge =
                (FlashCardFragment.CrossWordBridge) shadowOf(page).getJavascriptInterface("Android");
        onBridgeThread(() -> bridge.crossWordLinkClicked("rice"));
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("சோறு"));
        onBridgeThread(() -> bridge.crossWordLinkClicked("xyzzy"));
        assertEquals("Word not found", ShadowToast.getTextOfLatestToast());
        d.dismiss();

        top.findViewById(R.id.delete_card_button).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(AMMA, topFace(a));
        assertFalse(new WordDictionaryStore(app).isBookmarked(ARISI, "tm"));
    }

    @Test
    public void deletingACardOnItsWayToTheLowerRowTakesThatCard() {
        FlashCardActivity a = open(null);
        FlashCardFragment fragment = (FlashCardFragment) a.getSupportFragmentManager().findFragmentByTag("flash_card_tag");
        ViewGroup cards = a.findViewById(R.id.main_flash_card_container);
        PhraseCardTest.tap(fragment.getView());                // ARISI flips to the lower row
        PhraseCardTest.topCard(a).findViewById(R.id.delete_card_button).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(2, cards.getChildCount());
        assertEquals(AMMA, topFace(a));
        PhraseCardTest.tap(fragment.getView());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        PhraseCardTest.tap(fragment.getView());                // APPA leaves the upper row empty
        PhraseCardTest.topCard(a).findViewById(R.id.delete_card_button).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, cards.getChildCount());
        assertEquals(AMMA, topFace(a));
        assertFalse(new WordDictionaryStore(app).isBookmarked(APPA, "tm"));
    }

    @Test
    public void menuExportsTheCardsLeftByMailAndDeletesAllAfterConfirming() {
        FlashCardActivity a = open(null);
        shadowOf(a).clickMenuItem(R.id.menuExport);
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(APPA + ", " + AMMA + ", " + ARISI + "\n\n"));
        PhraseCardTest.topCard(a).findViewById(R.id.delete_card_button).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        shadowOf(a).clickMenuItem(R.id.menuExport);
        mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(APPA + ", " + AMMA + "\n\n"));

        shadowOf(a).clickMenuItem(R.id.menuDelete);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.main_flash_card_container)).getChildCount());
        assertFalse(new WordDictionaryStore(app).hasBookmarks());
        assertEquals("Bookmark list deleted successfully!", ShadowToast.getTextOfLatestToast());
        shadowOf(a).clickMenuItem(R.id.menuExport);
        assertNull(shadowOf(a).getNextStartedActivity());
        FlashCardFragment fragment = (FlashCardFragment) a.getSupportFragmentManager().findFragmentByTag("flash_card_tag");
        PhraseCardTest.tap(fragment.getView());
        assertTrue(fragment.swipeEnabled);                     // no deleted card is left to flip
    }

    @Test
    public void trialCountsOpensThenOffersActivateOrAdsOnlineAndTheStoreOffline() {
        TrialPrefs trial = new TrialPrefs(app);
        for (int i = 0; i < 5; i++) trial.incrementTrial(5);
        Robolectric.buildActivity(FlashCardActivity.class).setup();
        assertEquals(6, trial.getTrialCount(5));
        assertNull(ShadowDialog.getLatestDialog());

        FlashCardActivity a = Robolectric.buildActivity(FlashCardActivity.class).setup().get();
        assertEquals("Trial Usage Complete", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        assertEquals("Please activate Flash Card OR See Ads for a FREE trial", PhraseBookTest.shownMessage());
        press(AlertDialog.BUTTON_POSITIVE);                    // ACTIVATE
        assertEquals(StoreActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Robolectric.buildActivity(FlashCardActivity.class).setup().pause().stop().destroy();
        press(AlertDialog.BUTTON_NEGATIVE);                    // SEE ADS on a screen that then closes

        trial.unlock(2);                                       // no banner, so SEE ADS builds its own request
        a = Robolectric.buildActivity(FlashCardActivity.class).setup().get();
        press(AlertDialog.BUTTON_NEGATIVE);                    // SEE ADS
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog2);
        assertSame(a, ((ContextWrapper) progress.getContext()).getBaseContext());
        assertFalse(progress.isShowing());

        ShadowConnectivityManager net = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        net.setActiveNetworkInfo(null);
        net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        a = Robolectric.buildActivity(FlashCardActivity.class).setup().get();
        assertEquals(StoreActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        trial.unlock(5);
        a = Robolectric.buildActivity(FlashCardActivity.class).setup().get();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(6, trial.getTrialCount(5));
    }
}
