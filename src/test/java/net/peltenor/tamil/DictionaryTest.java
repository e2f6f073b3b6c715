package net.peltenor.tamil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TabHost;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.data.WordDictionaryStore;
import app.data.model.WordEntry;
import app.data.tts.LocaleSupport;
import net.peltenor.tamil.activities.SearchActivity;
import net.peltenor.tamil.fragments.WordTranslateFragment;
import net.peltenor.tamil.widgets.CustomViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest extends AppTestCase {

    private static SearchActivity start(String extra) {
        Intent intent = new Intent();
        if (extra != null) intent.putExtra(extra, true);
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        return a;
    }

    private static ListView list(SearchActivity a) { return a.findViewById(android.R.id.list); }

    private static WordEntry row(SearchActivity a, int i) { return (WordEntry) list(a).getAdapter().getItem(i); }

    private static void tap(SearchActivity a, int i) {
        ListView list = list(a);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        ShadowLooper.idleMainLooper();
    }

    private static SearchActivity openWord(String query) {
        SearchActivity a = start(null);
        ((SearchView) a.findViewById(R.id.search_widget)).setQuery(query, false);
        tap(a, 0);
        return a;
    }

    private static String page(SearchActivity a) {
        return shadowOf((WebView) a.findViewById(R.id.webViewH)).getLastLoadDataWithBaseURL().data;
    }

    private static String url(SearchActivity a, int webView) {
        return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
    }

    private static boolean swipes(SearchActivity a) {
        CustomViewPager pager = a.findViewById(R.id.pager);
        return pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void searchListsFromFirstMatch() {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // the first start waits 5 s behind a progress dialog before it lists
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(list(a).getAdapter());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("able", row(a, 0).tamil);
        assertEquals(View.GONE, a.findViewById(R.id.switch_btn_rl).getVisibility());

        SearchView search = a.findViewById(R.id.search_widget);
        search.setQuery("Wat", false);
        assertEquals("water", row(a, 0).tamil);
        assertEquals(10, list(a).getAdapter().getCount());
        search.setQuery("பூ", false);
        assertEquals("பூ", row(a, 0).tamil);
        search.setQuery("zzz", false); // nothing found: the list stays
        assertEquals("பூ", row(a, 0).tamil);
        search.setQuery("  ", false);
        assertEquals("able", row(a, 0).tamil);

        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals("able", row(again, 0).tamil);
    }

    @Test
    public void tappingAWordShowsItsPageAndRecordsIt() {
        SearchActivity a = openWord("water");
        assertEquals(1, ((CustomViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        String html = page(a);
        assertTrue(html.contains("<div class='word'>water<a"));
        assertTrue(html.contains("<div class=\"pp\">noun</div>தண்ணீர்; நீர்"));
        assertTrue(html.contains("Android.crossWordLinkClicked"));
        assertEquals("water", new WordDictionaryStore(a).getHistory(false).get(0).tamil);
    }

    @Test
    public void onlineAndTranslateTabsLoadTheBuiltUrls() {
        SearchActivity a = openWord("water");
        TabHost tabs = a.findViewById(R.id.tabSegOptions);
        assertTrue(swipes(a));
        tabs.setCurrentTabByTag("ONLINE");
        assertEquals("http://www.wordreference.com/definition/water", url(a, R.id.webViewOnline));
        assertFalse(swipes(a));
        tabs.setCurrentTabByTag("TRANSLATE");
        assertEquals("https://translate.google.com/m/translate#en/ta/water", url(a, R.id.webViewTranslate));
        tabs.setCurrentTabByTag("DICTIONARY");
        assertTrue(swipes(a));

        a = openWord("பூ");
        tabs = a.findViewById(R.id.tabSegOptions);
        tabs.setCurrentTabByTag("ONLINE");
        assertEquals("http://dsalsrv02.uchicago.edu/cgi-bin/romadict.pl?query=பூ&table=fabricius",
                url(a, R.id.webViewOnline));
        tabs.setCurrentTabByTag("TRANSLATE");
        assertEquals("https://translate.google.com/m/translate#ta/en/%E0%AE%AA%E0%AF%82", url(a, R.id.webViewTranslate));
    }

    @Test
    public void bookmarkFromThePageAndOpenFromBookmarks() {
        SearchActivity a = openWord("water");
        WordDictionaryStore store = new WordDictionaryStore(a);
        MenuItem item = shadowOf(a).getOptionsMenu().findItem(R.id.add_bookmark);
        assertTrue(item.isVisible());
        shadowOf(a).clickMenuItem(R.id.add_bookmark);
        assertEquals("Bookmarked!", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_bookmarked, shadowOf(item.getIcon()).getCreatedFromResId());
        assertTrue(store.isBookmarked("water", "en"));
        shadowOf(a).clickMenuItem(R.id.add_bookmark);
        assertEquals("Bookmark Removed!", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_bookmark, shadowOf(item.getIcon()).getCreatedFromResId());
        assertFalse(store.isBookmarked("water", "en"));
        store.addBookmark("air", "en");

        SearchActivity b = start("bookmarks");
        assertEquals(View.GONE, b.findViewById(R.id.searchBox).getVisibility());
        TabHost tabs = b.findViewById(R.id.tabHost);
        assertEquals("Recent", tabs.getCurrentTabTag());
        assertEquals("water", row(b, 0).tamil);
        tabs.setCurrentTabByTag("Bookmarks");
        assertEquals("air", row(b, 0).tamil);
        tap(b, 0); // the row's meaning is looked up
        assertTrue(page(b).contains("காற்று"));
        shadowOf(b).clickMenuItem(R.id.add_bookmark); // unbookmarking refreshes the list
        assertEquals(0, list(b).getAdapter().getCount());

        SearchActivity c = start("bookmarks"); // the last tab is kept
        assertEquals("Bookmarks", ((TabHost) c.findViewById(R.id.tabHost)).getCurrentTabTag());
    }

    @Test
    public void randomWordsAlternateLanguages() {
        SearchActivity a = start("randomwords");
        assertEquals(View.VISIBLE, a.findViewById(R.id.switch_btn_rl).getVisibility());
        String first = row(a, 0).audio;
        assertEquals(first.equals("en") ? 158 : 77, list(a).getAdapter().getCount());
        SearchActivity b = start("randomwords");
        assertEquals(first.equals("en") ? "tm" : "en", row(b, 0).audio);
    }

    @Test
    public void speakerLinksSpeak() {
        SearchActivity a = openWord("water");
        WebView page = a.findViewById(R.id.webViewH);
        TextToSpeech english = ReflectionHelpers.getField(a.soundPlayer, "englishTts");
        TextToSpeech tamil = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "xsoundword:1");
        assertEquals("Pronunciation is not available!", ShadowToast.getTextOfLatestToast());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "xmeanword2:2");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please download Tamil language TTS"));

        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addLanguageAvailability(LocaleSupport.tamilLocale);
        shadowOf(english).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(tamil).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "xsoundword:1");
        assertEquals("water", shadowOf(english).getLastSpokenText());
        assertEquals(Locale.US, shadowOf(english).getCurrentLanguage());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "xmeanword2:2");
        assertEquals("தண்ணீர்; நீர்", shadowOf(tamil).getLastSpokenText());
        assertEquals(LocaleSupport.tamilLocale, shadowOf(tamil).getCurrentLanguage());
        a.soundPlayer.speak("[p]water[/]", "en");
        assertEquals("", shadowOf(english).getLastSpokenText());
    }

    @Test
    public void linkedWordOpensOrIsNotFound() throws Exception {
        SearchActivity a = openWord("பூனை");
        WebView page = a.findViewById(R.id.webViewH);
        WordTranslateFragment.JsBridge bridge =
                (WordTranslateFragment.JsBridge) shadowOf(page).getJavascriptInterface("Android");
        onBridgeThread(() -> bridge.crossWordLinkClicked("cats"));
        assertTrue(page(a).contains("<div class='word'>cat<a"));
        assertEquals("cat", new WordDictionaryStore(a).getHistory(false).get(0).tamil);
        onBridgeThread(() -> bridge.crossWordLinkClicked("xyzzy"));
        assertEquals("Word not found", ShadowToast.getTextOfLatestToast());
        assertTrue(page(a).contains("<div class='word'>cat<a"));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void bigScreenShowsBothPanes() {
        SearchActivity a = start(null);
        CustomViewPager pager = a.findViewById(R.id.pager);
        assertEquals(0.5f, pager.getAdapter().getPageWidth(0), 0f);
        assertFalse(swipes(a));
        tap(a, 0);
        assertTrue(page(a).contains("<div class='word'>able<a"));
        assertTrue(shadowOf(a).getOptionsMenu().findItem(R.id.add_bookmark).isVisible());
    }
}
