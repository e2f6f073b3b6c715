/*
 * Drives the translator screen under Robolectric, using a TranslatorStore built on the same
 * application as the activity. Each test seeds languages, texts or saved entries through the
 * store, starts the activity, and then checks both the views and the store. A second start() picks
 * up whatever was written in between. start() drains the main looper so posted work has finished
 * before any assertion. titles() forces the list to build its rows before it reads each row's
 * title.
 */
package net.peltenor.tamil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import app.data.TranslatorStore;
import app.data.model.TranslationEntry;

import com.fortysevendeg.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.peltenor.tamil.activities.TranslatorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The translator screen and its saved translations. */
@RunWith(RobolectricTestRunner.class)
public class TranslatorTest extends AppTestCase {
    private TranslatorStore store;

    @Before
    public void openStore() {
        // A new store for each test. Because it is built from the test application, entries saved
        // here appear in the activity, and what the activity writes can be read back here.
        store = new TranslatorStore(RuntimeEnvironment.getApplication());
    }

    private static TranslatorActivity start() {
        // setup() runs create, start, resume and the first layout. The idle after it runs anything
        // the activity posted to the main looper, so the views hold their final text.
        TranslatorActivity a = Robolectric.buildActivity(TranslatorActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static String text(TranslatorActivity a, int id) {
        // Any id passed here must name a TextView, or the cast fails.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> titles(TranslatorActivity a) {
        ListView list = a.findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        // Under Robolectric a ListView has no child views until populateItems runs, so without it
        // getChildCount would be zero and every list would look empty.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only attached children are read, so the returned order is the on-screen row order.
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private void save(String title, String source, boolean bookmark) {
        // Every entry saved this way is English to Tamil, and its translation is "t-" plus the
        // source, e.g. source "one" stores "t-one". The bookmark flag decides which tab lists the
        // entry.
        store.saveTranslation(
                store.createTranslation(title, "English", "Tamil", "en", "ta", source, "t-" + source),
                bookmark);
    }

    @Test
    public void showsTheDefaultThenTheStoredTranslation() {
        TranslatorActivity a = start();
        // With nothing stored, the activity shows a built-in pair, each line written as the
        // language name, a colon and the text.
        assertEquals("English: Student life is the time for study", text(a, R.id.original_txt));
        assertEquals("Tamil: மாணவர் வாழ்க்கையை ஆய்வு நேரம்", text(a, R.id.translation_txt));
        store.setSourceLang("Tamil", "ta");
        store.setTargetLang("English", "en");
        store.setSourceText("வணக்கம்");
        store.setTargetText("Hello");
        // A fresh start reads the languages and texts just written, so the source line becomes
        // "Tamil: " followed by the stored source.
        a = start();
        assertEquals("Tamil: வணக்கம்", text(a, R.id.original_txt));
        assertEquals("English: Hello", text(a, R.id.translation_txt));
    }

    @Test
    public void tabsListTitlesAndTheChosenTabIsRemembered() {
        save("recent one", "one", false);
        save("saved one", "two", true);
        TranslatorActivity a = start();
        // With no tab remembered, the list opens on the bookmark tab, so only the bookmarked entry
        // shows.
        assertEquals(List.of("saved one"), titles(a));
        ((TabHost) a.findViewById(R.id.tabHost)).setCurrentTab(0);
        // Switching tabs writes the tab name to the store at once, and the restart below depends
        // on that write.
        assertEquals("Recent", store.getBookmarkTab());
        assertEquals(List.of("recent one"), titles(a));
        a = start();
        // The new instance restores tab 0 from the stored "Recent" and again lists only the entry
        // that is not bookmarked.
        assertEquals(0, ((TabHost) a.findViewById(R.id.tabHost)).getCurrentTab());
        assertEquals(List.of("recent one"), titles(a));
    }

    @Test
    public void tappingARowMakesItTheCurrentTranslation() {
        store.saveTranslation(store.createTranslation("t", "Tamil", "English", "ta", "en", "நன்றி",
                "Thanks"), true);
        TranslatorActivity a = start();
        ((ListView) a.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.title).performClick();
        assertEquals("Tamil: நன்றி", text(a, R.id.original_txt));
        assertEquals("English: Thanks", text(a, R.id.translation_txt));
        // Besides the two text lines, the tap writes the row's language codes into the store as
        // the current pair.
        assertEquals("ta", store.getSourceLangCode());
        assertEquals("en", store.getTargetLangCode());
    }

    @Test
    public void swipeAndRemoveDeleteByIdFromTheTabsTable() {
        save("first", "1", false);
        save("second", "2", false);
        save("third", "3", false);
        save("saved", "4", true);
        // Forces the recent tab. The three unbookmarked rows are then listed newest first: third,
        // second, first.
        store.setBookmarkTab("Recent");
        TranslatorActivity a = start();
        SwipeListView list = a.findViewById(R.id.list);
        // Position 1 in that newest-first order is "second", so dismissing it leaves third and
        // first.
        list.dismiss(1);
        assertEquals(List.of("third", "first"), titles(a));
        // The remove button of row 0, "third", only takes effect after the main looper advances,
        // which is why the test idles 600 ms before checking.
        list.getChildAt(0).findViewById(R.id.remove).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(List.of("first"), titles(a));
        // The store must agree with the list: one recent entry, "first", is left, and the
        // bookmarked entry is untouched.
        ArrayList<TranslationEntry> left = store.getTranslations(false);
        assertEquals(1, left.size());
        assertEquals("first", left.get(0).title);
        assertEquals(1, store.getTranslations(true).size());
    }

    @Test
    public void bookmarkingSavesTheCurrentTranslationUnderBookmarks() {
        store.setSourceText("It's late");
        TranslatorActivity a = start();
        // The menu action saves the current source text together with the default translation and
        // languages, then lists the result on the bookmark tab.
        shadowOf(a).clickMenuItem(R.id.add_bookmark);
        assertEquals("Bookmarked!", ShadowToast.getTextOfLatestToast());
        // The row title joins source and translation with an arrow, and the translation is cut to
        // a leading part of the stored text.
        assertEquals(List.of("It's late→மாணவர் வாழ"), titles(a));
        TranslationEntry saved = store.getTranslations(true).get(0);
        assertEquals("It's late", saved.sourceText);
        assertEquals("மாணவர் வாழ்க்கையை ஆய்வு நேரம்", saved.translateText);
        // The target code comes from the default pair; nothing in this test sets it.
        assertEquals("ta", saved.targetCode);
        // the Recent tab, empty, shows no bookmark
        ((TabHost) a.findViewById(R.id.tabHost)).setCurrentTab(0);
        assertEquals(List.of(), titles(a));
    }
}
