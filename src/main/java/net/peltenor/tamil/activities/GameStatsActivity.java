/*
 * Shows game statistics by placing a StatsFragment in fragment_container and serving its
 * callbacks. It shares a promotional text built from placeholders, and it offers a dialog that
 * opens one of the game-service views. Sign-in results are only logged. The SoundPlayer and
 * AppUtils fields are created in onCreate, so showGameServices and shareStats must not be called before
 * it.
 */
package net.peltenor.tamil.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.AnalyticsLogger;
import app.util.AppUtils;
import app.util.Logger;
import app.util.SoundPlayer;

import net.peltenor.tamil.R;
import net.peltenor.tamil.fragments.StatsFragment;

public class GameStatsActivity extends GameActivity implements
        StatsFragment.GameStatsCallback {

    public SoundPlayer soundManager;
    private AppUtils shareHelper;

    @Override
    public void onSignInFailed() {
        Logger.log("SignIn Failed");
    }

    /**
     * Plays a click, then shows a dialog whose buttons each cancel it before opening their
     * game-service view.
     */
    @Override
    public void showGameServices() {
        soundManager.playButtonClick();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Select Game Service")
                .setCancelable(true)
                .setPositiveButton("Achievement",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                showAchievements();
                            }
                        })
                .setNegativeButton("Leaderboard", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        showLeaderboardPicker();
                    }
                });
        AlertDialog alert = builder.create();

        alert.show();
    }

    @Override
    public void onSignInSucceeded() {
        Logger.log("SignIn Succeeded");
    }

    /**
     * The two placeholders are swapped in one after the other, giving "Translates English & Tamil
     * with games to make studying fun. Try Tamil Dictionary". Neither replacement text contains
     * the other placeholder, so the order does not change the result.
     */
    @Override
    public void shareStats() {
        soundManager.playButtonClick();
        String shareText = "Translates English & OTHERLANGNAME with games to make studying fun. Try APPNAME";
        String replace1 = "OTHERLANGNAME";
        shareText = shareText.replace(replace1, "Tamil");
        String replace2 = "APPNAME";
        shareText = shareText.replace(replace2, "Tamil Dictionary");
        shareHelper.shareText(shareText, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_stats);

        super.initDrawer();

        navigationDrawer.setUp(R.id.navigation_drawer, drawerLayout);

        // These must exist before the fragment triggers any callback, since both callbacks use
        // them.
        soundManager = new SoundPlayer(this);
        shareHelper = new AppUtils(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        StatsFragment statsFragment = new StatsFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, statsFragment, "game_stats_tag");
        fragmentTransaction.commit();
        AnalyticsLogger alogger = new AnalyticsLogger(this);
        alogger.logEvent(getString(R.string.title_activity_game_stats));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Settings is consumed with no action. Home goes to the drawer and still falls through to
        // super.
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            navigationDrawer.handleOptionsItem(item);
        }


        return super.onOptionsItemSelected(item);
    }

}
