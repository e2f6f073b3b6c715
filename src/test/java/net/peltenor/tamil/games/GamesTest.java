/*
 * Plays the three word games from the drawer end to end under Robolectric, along with their result
 * pages, game-services dialogs and the stats page. open() goes through the real drawer, checks
 * which activity the item starts, and builds that activity from the captured intent. Private state
 * is read by reflection: field() climbs the class chain for fields such as a fragment's answer or
 * current word, sounds() reaches SoundPlayer's static pool, and services() reaches the scores and
 * achievement steps recorded by the game-services client. Answers advance after a delay, so every
 * answer is followed by an 1100 ms idle and every click by 400 ms. Data is seeded and checked
 * through GameStore.
 */
package net.peltenor.tamil.games;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.data.GameStore;
import app.data.model.WordEntry;
import app.util.SoundPlayer;
import app.util.TrialPrefs;

import gameservices.common.auth.base.ui.GameServicesActivity;

import net.peltenor.tamil.AppTestCase;
import net.peltenor.tamil.R;
import net.peltenor.tamil.activities.BoostMemoryActivity;
import net.peltenor.tamil.activities.GameStatsActivity;
import net.peltenor.tamil.activities.GuessWordGameActivity;
import net.peltenor.tamil.activities.MultipleChoiceGameActivity;
import net.peltenor.tamil.activities.SearchActivity;
import net.peltenor.tamil.fragments.ResultFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** The three word games from the drawer, their result pages, game services and the stats page. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest extends AppTestCase {

    /**
     * Answer buttons in the order the fragment's 1-based "correct" index counts them, so correct 1
     * means top left.
     */
    private static final int[] CHOICES = {R.id.top_left_button, R.id.top_right_button,
            R.id.bot_left_button, R.id.bot_right_button};
    /**
     * Boost memory's three buttons. The right one is found by its text, not by its position.
     */
    private static final int[] BOOST = {R.id.top_btn, R.id.mid_btn, R.id.bot_btn};

    /** Starts the app, picks the drawer item and starts the activity it asks for. */
    private static <T extends Activity> T open(Class<T> cls, int drawerItem) {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.findViewById(drawerItem).performClick();
        // The drawer item must have started the wanted class, and the activity is then built from
        // that same intent so its extras carry over.
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        // 100 ms lets the work posted during start-up run.
        idle(100);
        return a;
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // 400 ms covers what a click posts, such as the fragment swap after play.
        idle(400);
    }

    private static Object field(Object o, String name) throws Exception {
        // Starts at the runtime class and climbs toward Object, so a private field declared in a
        // superclass is still found. The exception is rethrown only when Object itself lacks the
        // field.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c == Object.class) throw e;
            }
        }
    }

    private static Fragment shown(FragmentActivity a) {
        // Whatever sits in the container: the game fragment during a round, or ResultFragment once
        // it ends.
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String page(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    private static String alertTitle() {
        // Title of the latest alert, e.g. "0 Words" when play is refused for lack of bookmarks.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    /** Picks a button of the "Select Game Service" dialog. */
    private static void service(int button) {
        // In the tests, the positive button leads to achievements and the negative one to the
        // leaderboard list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(10);
    }

    private static Intent shared(Activity a) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Shares go through a chooser; the wrapped intent carries the type and the payload.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static ShadowSoundPool sounds() throws Exception {
        Field f = SoundPlayer.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        // soundPool is static, hence get(null). Its shadow records every playback the assertions
        // inspect.
        return shadowOf((SoundPool) f.get(null));
    }

    private static Map<?, ?> services(GameServicesActivity a, String map) throws Exception {
        // getApiClient is private to GameServicesActivity. The map argument names a field of the
        // client it returns, such as "scores" or "steps".
        Method m = GameServicesActivity.class.getDeclaredMethod("getApiClient");
        m.setAccessible(true);
        return (Map<?, ?>) field(m.invoke(a), map);
    }

    private static void bookmark(int from, int to) {
        GameStore store = new GameStore(RuntimeEnvironment.getApplication());
        // The words matching "a" are sliced from and to, so calling bookmark(0, 19) and then
        // bookmark(19, 20) adds twenty distinct words. subList throws if fewer words match.
        for (WordEntry w : store.searchWords("a").subList(from, to)) store.addBookmark(w.tamil, "en");
    }

    private static void chooseCategory(Activity a, int position) {
        ((Spinner) a.findViewById(R.id.category_spinner)).setSelection(position);
        // Positions follow the spinner's order: 0 is BOOKMARKS and 2 is GENERAL.
        idle(100);
    }

    /** Presses enter on a keyboard that sends the editor action on key down and on key up. */
    private static void enter(EditText input) {
        TextView.OnEditorActionListener l = shadowOf(input).getOnEditorActionListener();
        // The action is sent twice, on key down and on key up, so the test can check that one key
        // press gives one answer.
        l.onEditorAction(input, EditorInfo.IME_NULL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        l.onEditorAction(input, EditorInfo.IME_NULL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** Answers the ten questions of a multiple-choice round, right or wrong. */
    private static void playChoices(MultipleChoiceGameActivity a, boolean right) throws Exception {
        for (int i = 0; i < 10; i++) {
            // The answer is read again before every click because it changes with each question.
            // correct % 4 always picks a different button, e.g. correct 4 gives index 0.
            int correct = (Integer) field(shown(a), "correct"); // 1 to 4
            a.findViewById(CHOICES[right ? correct - 1 : correct % 4]).performClick();
            // 1100 ms passes the one-second wait before the next question appears.
            idle(1100);
        }
    }

    /** Clicks the right (or a wrong) button of the current boost-memory challenge. */
    private static boolean answerBoost(BoostMemoryActivity a, boolean right) throws Exception {
        String word = ((WordEntry) field(shown(a), "currentWord")).tamil;
        for (int id : BOOST) {
            Button b = a.findViewById(id);
            // When right is true this clicks the first button showing the word; when false, the
            // first button that does not. It returns false if no button fits.
            if (b.getText().toString().equals(word) == right) {
                b.performClick();
                idle(1100);
                return true;
            }
        }
        return false;
    }

    @Test
    public void multipleChoiceBookmarkGateRoundResultAndMute() throws Exception {
        MultipleChoiceGameActivity a =
                open(MultipleChoiceGameActivity.class, R.id.menu_item_multiple_choice);
        assertTrue(page(a).contains("Multiple Choice"));
        click(a, R.id.play_btn); // category 0 is BOOKMARKS and none is bookmarked yet
        assertEquals("0 Words", alertTitle());
        bookmark(0, 10);
        // Playbacks are cleared so the counts below cover only this round.
        sounds().clearPlayed();
        click(a, R.id.play_btn);
        playChoices(a, true);

        assertTrue(shown(a) instanceof ResultFragment);
        String page = page(a);
        assertEquals(11, page.split("images/happy.png").length - 1); // ten rows and the stats row
        // Ten right answers at five points each make 50.
        assertTrue(page.contains("Points Earned</td><td style='font-weight: bold'>50<"));
        GameStore store = new GameStore(a);
        // Game 1's "solved" counter now holds the ten words solved this round.
        assertEquals(10, store.getStoredInt(store.buildGameKey(1, "solved")));
        // One correct sound is played per answer, and the win sound at the end.
        assertEquals(10, sounds().getResourcePlaybacks(R.raw.correct_letter).size());
        assertTrue(sounds().wasResourcePlayed(R.raw.user_won));
        click(a, R.id.plus_btn); // the round's words are bookmarks already
        assertEquals("Already Bookmarked", alertTitle());

        shadowOf(a).clickMenuItem(R.id.btnMute);
        assertTrue(new SoundPlayer(a).isMuted());
        // Muting changes the menu icon. It also silences the click sound of the play-again button
        // below.
        assertEquals(R.drawable.mute_on, shadowOf(shadowOf(a).getOptionsMenu()
                .findItem(R.id.btnMute).getIcon()).getCreatedFromResId());
        sounds().clearPlayed();
        click(a, R.id.play_again_btn);
        assertFalse(sounds().wasResourcePlayed(R.raw.button_click));
        // Play again leaves the result page and starts a new round.
        assertFalse(shown(a) instanceof ResultFragment);
    }

    @Test
    public void guessWordMaskedHintsCaseAndMissedBookmarks() throws Exception {
        GuessWordGameActivity a = open(GuessWordGameActivity.class, R.id.menu_item_guess_word);
        chooseCategory(a, 2); // GENERAL
        click(a, R.id.play_btn);
        EditText input = a.findViewById(R.id.game_edit_text);
        List<String> missed = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            String word = ((WordEntry) field(shown(a), "currentWord")).tamil;
            // The hint keeps the first and last characters and turns every middle one into "#",
            // e.g. "tree" gives "t##e".
            assertEquals(word.charAt(0) + word.substring(1, word.length() - 1).replaceAll(".", "#")
                    + word.charAt(word.length() - 1), input.getHint().toString());
            // The first four answers are the word in upper case and still count. The other six add
            // "x", so they are missed.
            input.setText(i < 4 ? word.toUpperCase() : word + "x");
            if (i >= 4) missed.add(word);
            // Even rounds submit with the go button, round 1 with the key-press pair, and the
            // other odd rounds with the editor action.
            if (i % 2 == 0) a.findViewById(R.id.go_btn).performClick();
            else if (i == 1) enter(input); // one key press submits one answer
            else input.onEditorAction(0);
            idle(1100);
        }
        String page = page(a);
        // Four right answers at ten points each make 40, and the six misses show as unhappy rows.
        assertTrue(page.contains("Points Earned</td><td style='font-weight: bold'>40<"));
        assertEquals(6, page.split("images/unhappy.png").length - 1);
        assertTrue(sounds().wasResourcePlayed(R.raw.user_dead));

        click(a, R.id.plus_btn);
        assertEquals("Missed words bookmarked successfully!", ShadowToast.getTextOfLatestToast());
        GameStore store = new GameStore(a);
        // Only the six missed words become bookmarks; getBookmarks("") returns all of them.
        assertEquals(6, store.getBookmarks("").size());
        for (String w : missed) assertTrue(store.isBookmarked(w, "en"));
        // A second press finds every missed word already bookmarked.
        click(a, R.id.plus_btn);
        assertEquals("Already Bookmarked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void boostMemoryTwentyChallengesTimeoutAndWrongAnswer() throws Exception {
        BoostMemoryActivity a = open(BoostMemoryActivity.class, R.id.menu_item_boost_memory);
        bookmark(0, 19);
        click(a, R.id.play_btn);
        // Nineteen bookmarks are one short, so play is refused with a "19 Words" alert.
        assertEquals("19 Words", alertTitle());
        bookmark(19, 20);
        // The twentieth bookmark lets the round start.
        click(a, R.id.play_btn);
        assertTrue(answerBoost(a, true));
        assertEquals("Challenge 2", ((TextView) a.findViewById(R.id.challenge_txt_1)).getText());
        // Each right answer earns 7 points, so twenty answers make the 140 checked below.
        assertEquals("7 pts", ((TextView) a.findViewById(R.id.points_txt_1)).getText());
        for (int i = 1; i < 20; i++) assertTrue(answerBoost(a, true));
        assertTrue(shown(a) instanceof ResultFragment); // at most 20 challenges
        assertTrue(page(a).contains("Points Earned</td><td style='font-weight: bold'>140<"));
        assertTrue(sounds().wasResourcePlayed(R.raw.user_won));

        click(a, R.id.play_again_btn);
        idle(2000); // three seconds to answer
        assertFalse(shown(a) instanceof ResultFragment);
        // Once the third second passes, the round ends with a timeout toast and a timeout sound.
        idle(1000);
        assertTrue(shown(a) instanceof ResultFragment);
        assertEquals("Timeout", ShadowToast.getTextOfLatestToast());
        assertTrue(sounds().wasResourcePlayed(R.raw.timeout));

        click(a, R.id.play_again_btn);
        while (!answerBoost(a, false)) assertTrue(answerBoost(a, true)); // a decoy may equal the word
        assertTrue(shown(a) instanceof ResultFragment);
        assertEquals("Game Over By Wrong Answer", ShadowToast.getTextOfLatestToast());
        GameStore store = new GameStore(a);
        // This test played three rounds of game 3: the full round, the timeout and the wrong
        // answer.
        assertEquals(3, store.getStoredInt(store.buildGameKey(3, "played")));
    }

    @Test
    public void boostMemoryLeftWithinASecondOfAnAnswer() throws Exception {
        ActivityController<BoostMemoryActivity> c =
                Robolectric.buildActivity(BoostMemoryActivity.class).setup();
        BoostMemoryActivity a = c.get();
        chooseCategory(a, 2);
        click(a, R.id.play_btn);
        a.findViewById(R.id.top_btn).performClick(); // right or wrong, the next step waits 1 s
        c.pause().stop().destroy();
        // The test passes as long as nothing throws while the delayed step is due.
        idle(4000); // the step is dropped with the screen, so nothing reaches the detached game
    }

    @Test
    public void resultPageSharesServicesAndScoresWhenSignedIn() throws Exception {
        MultipleChoiceGameActivity a =
                Robolectric.buildActivity(MultipleChoiceGameActivity.class).setup().get();
        chooseCategory(a, 2);
        click(a, R.id.play_btn);
        playChoices(a, false);
        assertTrue(services(a, "scores").isEmpty()); // signed out: nothing submitted

        click(a, R.id.btn_share);
        // Sharing first asks for storage permission with request code 11. After a denial, a toast
        // appears and the share falls back to plain text.
        assertEquals(11, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(11, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{-1});
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Storage Permission"));
        assertEquals("text/plain", shared(a).getType());
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebView result = a.findViewById(R.id.webView);
        // With permission granted and the WebView given a size, the share sends a JPEG as a
        // stream.
        result.setRight(320); // Robolectric's WebView takes no size from layout
        result.setBottom(300);
        click(a, R.id.btn_share);
        Intent image = shared(a);
        assertEquals("image/jpeg", image.getType());
        assertNotNull(image.getParcelableExtra(Intent.EXTRA_STREAM));

        // The queue is cleared so the checks below see only what the game-services buttons start.
        shadowOf(a).clearNextStartedActivities();
        click(a, R.id.btn_game_play);
        service(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(a).getNextStartedActivityForResult()); // signed out: sign-in instead
        click(a, R.id.btn_game_play);
        service(AlertDialog.BUTTON_POSITIVE);
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS",
                shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        click(a, R.id.btn_game_play);
        service(AlertDialog.BUTTON_NEGATIVE);
        ListView boards = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // The dialog lists four leaderboards, and item 1 opens boost memory's.
        assertEquals(4, boards.getCount());
        shadowOf(boards).performItemClick(1);
        assertEquals(a.getString(R.string.leaderboard_boost_memory), shadowOf(a)
                .getNextStartedActivityForResult().intent.getStringExtra("leaderboard_id"));

        GameStore store = new GameStore(a);
        // 1990 stored plus ten solved this round make 2000, which the comment below says is worth
        // 10000 points. That total is submitted to both the game's board and the cumulative board.
        store.addScore(store.buildGameKey(1, "solved"), 1990);
        click(a, R.id.play_again_btn);
        playChoices(a, true); // 2000 solved make 10000 points
        assertEquals(10000L, services(a, "scores").get(a.getString(R.string.leaderboard_multiple_choice)));
        assertEquals(10000L, services(a, "scores").get(a.getString(R.string.leaderboard_cumulative)));
        // Each achievement's step count is looked up in the client's recorded map by its string
        // id.
        Map<?, ?> steps = services(a, "steps");
        assertEquals(1000, steps.get(a.getString(R.string.achievement_learner))); // earned, still submitted
        assertEquals(100, steps.get(a.getString(R.string.achievement_student)));
        assertEquals(20, steps.get(a.getString(R.string.achievement_genius)));
        assertEquals(10, steps.get(a.getString(R.string.achievement_exceptional)));
        assertEquals(1, steps.get(a.getString(R.string.achievement_awesome)));
    }

    @Test
    public void gameStatsPageShareAndServices() throws Exception {
        GameStore store = new GameStore(RuntimeEnvironment.getApplication());
        // Seeds the counters the stats page shows: rounds played for game 3, words solved for game
        // 1, and two bookmarks.
        store.addScore(store.buildGameKey(3, "played"), 4);
        store.addScore(store.buildGameKey(1, "solved"), 12);
        bookmark(0, 2);
        GameStatsActivity a = open(GameStatsActivity.class, R.id.menu_item_game_stats);
        String page = page(a);
        assertTrue(page.contains("Words</td><td>2<"));
        assertTrue(page.contains("Played</td><td>4<")); // boost memory
        assertTrue(page.contains("Word Solved</td><td>12<")); // multiple choice

        click(a, R.id.btn_share);
        assertTrue(shared(a).getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("Translates English & Tamil with games to make studying fun. Try Tamil Dictionary"));
        for (int i = 0; i < 2; i++) { // the first click signs in
            click(a, R.id.btn_game_play);
            service(AlertDialog.BUTTON_POSITIVE);
        }
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS",
                shadowOf(a).getNextStartedActivityForResult().intent.getAction());

        // unlock(2) removes ads, and showAdIfEnabled then runs on a bare layout that has no ad
        // view.
        new TrialPrefs(a).unlock(2); // ads removed, on a screen with no banner
        a.setContentView(new FrameLayout(a));
        a.showAdIfEnabled();
    }
}
