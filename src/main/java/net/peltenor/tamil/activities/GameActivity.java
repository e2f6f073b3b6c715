/*
 * Base for game screens that use game services as well as a drawer. initDrawer works like the one
 * in BaseDrawerActivity: it finds the drawer pieces, starts a background word-of-the-day refresh
 * and then loads the banner. submitGameProgress, used only when signed in, passes the per-game
 * score with one of three leaderboard ids chosen by type and the cumulative score with a fourth.
 * It then reports cumulative progress toward five achievements with fixed targets.
 * showAchievements and showLeaderboardPicker start sign-in when signed out; otherwise they launch
 * game-services screens with request code 1.
 */
package net.peltenor.tamil.activities;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.Games;

import java.util.ArrayList;

import app.data.WordOfTheDayManager;
import app.util.Logger;
import app.util.TrialPrefs;

import gameservices.common.auth.base.ui.GameServicesActivity;

import net.peltenor.tamil.R;
import net.peltenor.tamil.fragments.NavigationDrawerFragment;

public abstract class GameActivity
        extends GameServicesActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    public int gameMode;
    protected NavigationDrawerFragment navigationDrawer;
    protected DrawerLayout drawerLayout;
    /**
     * Written by the picker's click listener and read straight after to build the leaderboard
     * Intent.
     */
    private String selectedLeaderboard;

    // Reports the score as a percentage of the achievement target
    private void submitAchievementProgress(String id, long target, String name, int score) {
        // Both operands are cast to float so the division is not integer division: in int
        // arithmetic 250 / 10000 is 0. Worked example: score 250 against target 10000 gives 2.5,
        // and Math.round makes it 3. Score 9 against target 1000 gives 0.9, which is below 1 and
        // is skipped.
        float progress = ((float) score / (float) target) * 100;

        String msg = "";
        // Progress of 100 and above is passed on too, so an achievement earned before any
        // submission is still unlocked. For example, 1500 against target 1000 is submitted as 150.
        if (progress < 1) {
            msg = name + " " + id + " not submitted because progress step less than 1";
        } else {
            // Any exception from the call is only logged. The message below is set either way, so
            // the log says "progressed" even when the call threw.
            try {
                Games.Achievements.setSteps(getApiClient(), id, Math.round(progress));
            } catch (Exception e) {
                Logger.log(e.toString());
            }

            msg = name + " " + id + " progressed to " + Math.round(progress);
        }

        Logger.log(msg);


    }

    /**
     * The builder gets no options, so each call gives a fresh default request.
     */
    private AdRequest buildAdRequest() {

        return new AdRequest.Builder().build();
    }

    /**
     * Unlike BaseDrawerActivity.showAdIfEnabled, this one loads a new banner on every call. It
     * checks only kfqUnlocked, not unlockAll.
     */
    public void showAdIfEnabled() {


        AdView adView = (AdView) findViewById(R.id.adView);
        TrialPrefs prefs = new TrialPrefs(getApplicationContext());
        if (prefs.kfqUnlocked) {
            if (adView != null)
                adView.setVisibility(View.GONE);
        } else {


            if (adView != null) {

                adView.loadAd(buildAdRequest());
            }
        }

    }

    /**
     * When signed out it returns before anything is passed on or logged.
     */
    protected void submitGameProgress(int type, int score, int cumulativeScore) {

        if (!isSignedIn())
            return;


        // type picks which leaderboard id the game score goes with: 1 is multiple choice, 2 is
        // guess word and 3 is boost memory. Any other type skips this step, but the cumulative
        // call below always runs when signed in.
        if (type == 1)
            Games.Leaderboards.submitScore(getApiClient(),
                    getString(R.string.leaderboard_multiple_choice), score);
        else if (type == 2)
            Games.Leaderboards.submitScore(getApiClient(),
                    getString(R.string.leaderboard_guess_word), score);
        else if (type == 3)
            Games.Leaderboards.submitScore(getApiClient(),
                    getString(R.string.leaderboard_boost_memory), score);

        Games.Leaderboards.submitScore(getApiClient(),
                getString(R.string.leaderboard_cumulative), cumulativeScore);

        Logger.log(type + "-> " + score + " -> " + cumulativeScore);
        Logger.log("Achievement Processing");

        // Every achievement gets the same cumulative score against its own target. Example with
        // cumulativeScore 5000: learner reaches 500 percent, student 50, genius 10 and exceptional
        // 5, all submitted, and awesome 0.5 is skipped.
        submitAchievementProgress(getString(R.string.achievement_learner),
                1000, "learner", cumulativeScore);

        submitAchievementProgress(getString(R.string.achievement_student),
                10000, "student", cumulativeScore);

        submitAchievementProgress(getString(R.string.achievement_genius),
                50000, "genius", cumulativeScore);

        submitAchievementProgress(getString(R.string.achievement_exceptional),
                100000, "exceptional", cumulativeScore);

        submitAchievementProgress(getString(R.string.achievement_awesome),
                1000000, "awesome", cumulativeScore);


    }

    protected void initDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        navigationDrawer = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);


        final WordOfTheDayManager manager = new WordOfTheDayManager(getApplicationContext());

        // Refresh in the background so the UI thread is not blocked
        new Thread(new Runnable() {
            @Override
            public void run() {
                manager.refreshIfDue(false);
            }
        }).start();

        // Runs last so the adView lookup sees the content view the subclass has already set.
        showAdIfEnabled();
    }

    /**
     * Show the achievements, or start sign-in when not signed in
     */
    protected void showAchievements() {

        if (!isSignedIn()) {

            signIn();

        } else {

            // Uses request code 1, the same code the leaderboard picker uses, so a result handler
            // cannot tell the two screens apart by code.
            startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), 1);
        }
    }

    protected void showLeaderboardPicker() {


        // After starting sign-in the picker is not shown; the user has to open it again once
        // signed in.
        if (!isSignedIn()) {
            signIn();
            return;
        }

        // The order of these labels must match the case numbers in the click listener below:
        // position 0 is cumulative, 1 boost memory, 2 multiple choice and 3 guess word. Reordering
        // one without the other opens the wrong board.
        final ArrayList<String> leaderboards = new ArrayList<String>();

        leaderboards.add("Cumulative");
        leaderboards.add("Boost Memory");
        leaderboards.add("Multiple Choice");
        leaderboards.add("Guess Word");

        final Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.dialog_list_layout);
        dialog.setTitle("Select Leaderboard");

        ListView lv = (ListView) dialog.findViewById(R.id.list);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, R.layout.single_item_layout,
                R.id.singleItem,
                leaderboards
        );
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent,
                    View view, int position,
                    long id) {


                switch (position) {

                    case 0:
                        selectedLeaderboard = getString(R.string.leaderboard_cumulative);
                        break;
                    case 1:
                        selectedLeaderboard = getString(R.string.leaderboard_boost_memory);
                        break;

                    case 2:
                        selectedLeaderboard = getString(R.string.leaderboard_multiple_choice);
                        break;
                    case 3:
                        selectedLeaderboard = getString(R.string.leaderboard_guess_word);
                        break;


                }


                // With only four items, position is always 0 to 3, so selectedLeaderboard is
                // always freshly set before this call.
                startActivityForResult(
                        Games.Leaderboards.getLeaderboardIntent(getApiClient(), selectedLeaderboard),
                        1);

                dialog.dismiss();

            }
        });


        dialog.show();

    }

    /**
     * Same id-to-screen mapping as BaseDrawerActivity.onNavigationDrawerItemSelected; a menu item
     * added to one needs the same case in the other for game screens and other screens to behave
     * alike.
     */
    @Override
    public void onNavigationDrawerItemSelected(int menuItem) {

        Intent i = null;

        switch (menuItem) {

            case R.id.menu_item_search:

                i = new Intent(this, SearchActivity.class);
                break;

            case R.id.menu_item_flash_card:

                i = new Intent(this, FlashCardActivity.class);
                break;

            case R.id.menu_item_translator:
                i = new Intent(this, TranslatorActivity.class);
                break;


            case R.id.menu_item_game_stats:
                i = new Intent(this, GameStatsActivity.class);
                break;

            case R.id.menu_item_bookmarks:
                i = new Intent(this, SearchActivity.class);
                i.putExtra("bookmarks", true);
                break;

            case R.id.menu_item_boost_memory:

                i = new Intent(this, BoostMemoryActivity.class);
                break;


            case R.id.menu_item_phrase_book:
                i = new Intent(this, PhraseBookActivity.class);
                break;

            case R.id.menu_item_phrase_day:
                i = new Intent(this, PhraseOfTheDayActivity.class);
                break;

            case R.id.menu_item_phrase_card:
                i = new Intent(this, PhraseCardActivity.class);
                break;

            case R.id.menu_item_multiple_choice:
                i = new Intent(this, MultipleChoiceGameActivity.class);
                break;

            case R.id.menu_item_guess_word:
                i = new Intent(this, GuessWordGameActivity.class);
                break;

            case R.id.menu_item_options:
                i = new Intent(this, OptionsActivity.class);
                break;

            case R.id.menu_item_quote_day:
                i = new Intent(this, QuoteOfTheDayActivity.class);
                break;

            case R.id.menu_item_word_day:
                i = new Intent(this, WotdActivity.class);
                break;

            case R.id.menu_item_random_words:
                i = new Intent(this, SearchActivity.class);
                i.putExtra("randomwords", true);
                break;


        }

        if (i != null) {
            startActivity(i);
        }
    }
}
