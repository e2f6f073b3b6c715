/*
 * Runs the memory-game screen by swapping fragments in fragment_container. A GamesMenuFragment
 * with game_mode 3 is shown at launch, a BoostMemoryGameFragment when a game starts, and a
 * ResultFragment once an option is chosen. The activity is the callback target for those fragments
 * and answers with score submission, bookmarking, sharing and game-service dialogs. The GameStore,
 * AppUtils and SoundPlayer fields are created in onCreate and used by the callbacks, so none of
 * the callbacks may run before onCreate. Sharing goes through a storage-permission check whose
 * answer may arrive later in onRequestPermissionsResult, which is why the WebView to capture is
 * kept in a field.
 */
package net.peltenor.tamil.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.data.GameStore;
import app.data.model.Score;
import app.data.model.WordEntry;
import app.util.AnalyticsLogger;
import app.util.AppUtils;
import app.util.Logger;
import app.util.SoundPlayer;

import java.util.ArrayList;

import net.peltenor.tamil.R;
import net.peltenor.tamil.fragments.BaseGameFragment;
import net.peltenor.tamil.fragments.BoostMemoryGameFragment;
import net.peltenor.tamil.fragments.GamesMenuFragment;
import net.peltenor.tamil.fragments.ResultFragment;

public class BoostMemoryActivity extends GameActivity implements BaseGameFragment.GameFragmentCallback,
        GamesMenuFragment.GamesMenuCallback, ResultFragment.GameResultCallback {

    private GameStore wordDatabase;

    private AppUtils shareHelper;
    public SoundPlayer soundManager;
    /**
     * This field and playingBookmarked choose how bookmarkWords bookmarks. Neither is assigned in this
     * class.
     */
    public boolean englishMode;
    public boolean playingBookmarked;
    /**
     * This is never assigned here, yet bookmarkWords calls words.size(), so it must be set before
     * bookmarkWords runs.
     */
    public ArrayList<Score> words;

    public String resultText;
    public GamesMenuFragment gamesMenuFragment;

    private Menu optionsMenu;

    private WebView webView;

    /**
     * Reads optionsMenu and assumes the mute button is item 0, so it may only run after
     * onCreateOptionsMenu has stored the menu.
     */
    private void updateMuteIcon() {
        if (soundManager.isMuted()) {
            optionsMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.mute_on));
        } else {
            optionsMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.speacker_btn));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set first because the fragment transaction below places a fragment in
        // R.id.fragment_container, which must exist in the layout.
        setContentView(R.layout.activity_boost_memory);

        super.initDrawer();

        navigationDrawer.setUp(R.id.navigation_drawer, drawerLayout);

        // saveGameResult passes this index to getCategoryScore and submitGameProgress.
        gameMode = 3;

        wordDatabase = new GameStore(BoostMemoryActivity.this);
        shareHelper = new AppUtils(this);
        soundManager = new SoundPlayer(this);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        gamesMenuFragment = new GamesMenuFragment();
        Bundle extras = new Bundle();
        // The menu fragment receives game_mode 3 through setArguments before it is placed in the container.
        extras.putInt("game_mode", 3);
        gamesMenuFragment.setArguments(extras);
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, gamesMenuFragment, "net.peltenor.tamil.GAMES_MENU_FRAGMENT_TAG");
        fragmentTransaction.commit();
        AnalyticsLogger alogger = new AnalyticsLogger(this);
        alogger.logEvent(getString(R.string.title_activity_boost_memory_game));
    }

    /**
     * The stored score is submitted before the ResultFragment replaces the game, so the progress
     * is sent even if the result screen is never left. selectedOption is not read.
     */
    @Override
    public void onOptionChosen(int selectedOption) {
        saveGameResult();
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        ResultFragment resultFragment = new ResultFragment();
        fragmentTransaction.replace(R.id.fragment_container, resultFragment, "net.peltenor.tamil.GAME_RESULT_FRAGMENT_TAG");

        fragmentTransaction.commit();
    }

    /**
     * Reads the category score and the total score from GameStore and submits both for
     * gameMode.
     */
    private void saveGameResult() {
        int lastScore = wordDatabase.getCategoryScore(gameMode);
        int totalScore = wordDatabase.getTotalScore();

        submitGameProgress(gameMode, lastScore, totalScore);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored before updateMuteIcon, which reads it.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.mute_button, menu);

        updateMuteIcon();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The mute button toggles the state, refreshes the icon and consumes the event. The home
        // item is passed to the drawer but still falls through to super.
        if (id == R.id.btnMute) {
            if (soundManager.isMuted()) {
                soundManager.unmute();
            } else {
                soundManager.mute();
            }
            updateMuteIcon();
            return true;
        } else if (id == android.R.id.home) {
            navigationDrawer.handleOptionsItem(item);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSignInFailed() {
        Logger.log("SignIn Failed");
    }

    @Override
    public void onSignInSucceeded() {
        Logger.log("SignIn Succeeded");
    }

    /**
     * Plays a click and puts a fresh BoostMemoryGameFragment in the container, skipping the
     * bookmark-count check that startGame(int) makes.
     */
    @Override
    public void playAgain() {
        soundManager.playButtonClick();
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        BoostMemoryGameFragment gameFragment = new BoostMemoryGameFragment();
        fragmentTransaction.replace(R.id.fragment_container, gameFragment, "net.peltenor.tamil.BOOST_MEMORY_FRAGMENT_TAG");
        fragmentTransaction.commit();
    }

    @Override
    public void shareResult(WebView webView) {
        soundManager.playButtonClick();
        // The WebView is kept because the image share may happen later, inside
        // onRequestPermissionsResult.
        this.webView = webView;
        checkStoragePermission();


    }

    /**
     * There are three outcomes. If permission is already granted, the image is shared. If it was
     * denied and a rationale should be shown, text is shared. Otherwise permission is requested
     * with code 11, and the answer is handled in onRequestPermissionsResult.
     */
    public void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                shareResultAsText();
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
            }

        } else {
            shareResultAsImage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 11:
                // An empty result array counts as a refusal and falls back to sharing text.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareResultAsImage();
                } else {
                    shareResultAsText();
                }
                return;
        }

    }

    /**
     * Each button cancels the dialog before opening its game-service view.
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

    /**
     * Bookmarks every word of the current game under "en" in englishMode, or under "tm" otherwise.
     * Words already bookmarked are skipped. For example, with 20 words of which 3 are bookmarked,
     * 17 are added, exists becomes false, and the success toast shows. An empty words list leaves
     * exists true and shows "Already Bookmarked". When playingBookmarked is set, nothing is
     * stored.
     */
    @Override
    public void bookmarkWords() {
        soundManager.playButtonClick();
        if (playingBookmarked) {
            shareHelper.showAlert("Already Bookmarked", "You are playing with bookmarked words!");
        } else {

            // Stays true while every word of the game is already bookmarked
            boolean exists = true;

            for (int i = 0; i < this.words.size(); i++) {
                Score score = this.words.get(i);
                if (englishMode) {
                    if (!wordDatabase.isBookmarked(score.label, "en")) {
                        wordDatabase.addBookmark(score.label, "en");
                        exists = false;
                    }
                } else {
                    if (!wordDatabase.isBookmarked(score.label, "tm")) {
                        wordDatabase.addBookmark(score.label, "tm");
                        exists = false;
                    }
                }
            }
            if (exists) {
                shareHelper.showShortToast("Already Bookmarked");
            } else {
                shareHelper.showShortToast("All words bookmarked successfully!");
            }
        }
    }

    @Override
    public void startGame(int option) {
        GameStore gameStore = new GameStore(getApplicationContext());
        // This check applies only when category position 3 is 0. The game then needs at least 20
        // bookmarks: with 12 bookmarked, getRandomBookmarks(20) returns 12, the alert title reads
        // "12 Words", and no game starts.
        if (gameStore.getCategoryPosition(3) == 0) {
            ArrayList<WordEntry> bookmarks = gameStore.getRandomBookmarks(20);
            if (bookmarks.size() < 20) {
                shareHelper.showAlert(bookmarks.size() + " Words", "Please bookmark minimum 20 words!");
                return;
            }
        }
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        BoostMemoryGameFragment gameFragment = new BoostMemoryGameFragment();
        fragmentTransaction.replace(R.id.fragment_container, gameFragment, "net.peltenor.tamil.BOOST_MEMORY_FRAGMENT_TAG");
        fragmentTransaction.commit();
    }

    /**
     * Saves the WebView as an image named "boostmemory" and shares it with text capped at 70
     * characters. The text after replacement is 59 characters, so it passes unchanged.
     */
    private void shareResultAsImage() {
        Logger.log("SHARE WITH IMAGE");
        Uri uri = shareHelper.saveViewAsImage(webView, "boostmemory", getContentResolver());

        String shareText = "Studying & having fun playing the game in APPNAME.";
        String replace = "APPNAME";
        shareText = shareText.replace(replace, "Tamil Dictionary");
        if (shareText.length() > 70) {
            shareText = shareText.substring(0, 70);
        }

        shareHelper.shareWithImage(shareText, uri, true);
    }

    private void shareResultAsText() {
        Logger.log("SHARE WITH TEXT");
        // The toast tells the user why no image is attached. This text is not cut to 70
        // characters.
        shareHelper.showLongToastAtTop("Please allow 'Storage Permission' in Settings->Apps->App Permissions to share Game Result as Image");
        String shareText = "Studying & having fun playing the game in APPNAME.";
        String replace = "APPNAME";
        shareText = shareText.replace(replace, "Tamil Dictionary");
        shareHelper.shareText(shareText, true);
    }
}
