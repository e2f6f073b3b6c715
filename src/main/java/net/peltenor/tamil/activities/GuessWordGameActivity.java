/*
 * Hosts the guess-word game and is the callback target for its fragments. onCreate creates the
 * word store, share helper and sound player, then shows GamesMenuFragment. startGame brings in
 * GuessWordFragment once the bookmark gate passes, and onOptionChosen submits progress and shows
 * ResultFragment. The result screen then calls back into playAgain, shareResult, showGameServices
 * and bookmarkWords. The public fields wordList, englishMode and bookmarkedMode are only read here, by
 * bookmarkWords, so they must be filled before it runs. Sharing checks the storage permission and, when
 * it has to ask, resumes in onRequestPermissionsResult under request code 11.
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.data.GameStore;
import app.data.model.Score;
import app.util.AnalyticsLogger;
import app.util.AppUtils;
import app.util.Logger;
import app.util.SoundPlayer;

import java.util.ArrayList;

import net.peltenor.tamil.R;
import net.peltenor.tamil.fragments.BaseGameFragment;
import net.peltenor.tamil.fragments.GamesMenuFragment;
import net.peltenor.tamil.fragments.GuessWordFragment;
import net.peltenor.tamil.fragments.ResultFragment;

public class GuessWordGameActivity extends GameActivity implements BaseGameFragment.GameFragmentCallback,
        GamesMenuFragment.GamesMenuCallback, net.peltenor.tamil.fragments.ResultFragment.GameResultCallback
{
    public String resultText;
    /**
     * Holds the menu fragment built in onCreate with the game_mode argument.
     */
    public GamesMenuFragment gamesMenuFragment;
    public SoundPlayer soundManager;
    /**
     * When true, bookmarkWords shows an alert and bookmarks nothing, because the round's words are
     * already bookmarked ones.
     */
    public boolean bookmarkedMode;
    /**
     * Picks the language key bookmarkWords passes to the store: "en" when true, "tm" when false.
     */
    public boolean englishMode;
    /**
     * Scores of the round just played; bookmarkWords reads each entry's passed flag and label, and the
     * loop throws if this list is still null when it runs.
     */
    public ArrayList<Score> wordList;

    private GameStore wordStore;
    private Menu menu;
    private AppUtils shareHelper;
    /**
     * Set by shareResult(WebView) and read by shareResultAsImage; it stays null until the result
     * screen has handed its view over.
     */
    private WebView resultView;

    /**
     * The view goes into a field before sharing because the image path may run only later, from
     * onRequestPermissionsResult, after the permission dialog closes.
     */
    @Override
    public void shareResult(final WebView wv)
    {
        soundManager.playButtonClick();
        resultView = wv;
        shareResult();
    }

    @Override
    public void playAgain()
    {
        soundManager.playButtonClick();
        // Starts a fresh round with a new GuessWordFragment and an empty argument Bundle, under
        // the same tag startGame uses; unlike startGame it does not recheck the bookmark count.
        Fragment fragment = new GuessWordFragment();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment,
                "net.peltenor.tamil.GUESS_WORD_FRAGMENT_TAG");
        fragmentTransaction.commit();
    }

    @Override
    public void showGameServices()
    {
        soundManager.playButtonClick();

        // Lets the player pick a game service. Each button cancels the dialog first, then hands
        // off to an inherited method: "Achievement" to showAchievements and "Leaderboard" to
        // showLeaderboardPicker.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Select Game Service");
        builder.setCancelable(true);
        builder.setPositiveButton("Achievement", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int id)
            {
                dialog.cancel();
                GuessWordGameActivity.this.showAchievements();
            }
        });
        builder.setNegativeButton("Leaderboard", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int id)
            {
                dialog.cancel();
                GuessWordGameActivity.this.showLeaderboardPicker();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guess_word_game);

        super.initDrawer();

        navigationDrawer.setUp(R.id.navigation_drawer, drawerLayout);

        // This value is written into the menu fragment's game_mode argument below, and
        // saveGameResult later uses it to key the score lookups, so both stay in step.
        gameMode = 2;
        // The store, helper and sound player are created before any fragment is shown, because
        // every callback the fragments fire later uses them.
        wordStore = new GameStore(this);
        shareHelper = new AppUtils(this);
        soundManager = new SoundPlayer(this);

        gamesMenuFragment = new GamesMenuFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("game_mode", gameMode);
        gamesMenuFragment.setArguments(arguments);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, gamesMenuFragment,
                "net.peltenor.tamil.GAMES_MENU_FRAGMENT_TAG");
        fragmentTransaction.commit();

        AnalyticsLogger analyticsLogger = new AnalyticsLogger(this);
        // Records an analytics event named by this screen's title string.
        analyticsLogger.logEvent(getString(R.string.title_activity_guess_word_game));
    }

    /**
     * Bookmarks the words missed in the last round, under the current language key, and reports
     * the outcome in a short toast.
     */
    @Override
    public void bookmarkWords()
    {
        soundManager.playButtonClick();

        if (this.bookmarkedMode)
        {
            shareHelper.showAlert("Already Bookmarked",
                    "You are playing with bookmarked words!");
            return;
        }
        // allSolved stays true only when no entry has passed set to false, which includes an empty
        // list; allBookmarked stays true only when every missed word was already bookmarked for
        // the current language.
        boolean allSolved = true;
        boolean allBookmarked = true;

        for (int i = 0; i < this.wordList.size(); i++)
        {
            Score score = this.wordList.get(i);
            if (!score.passed)
            {
                allSolved = false;

                // Bookmark every missed word that is not bookmarked yet
                if (this.englishMode)
                {
                    // Checking first means a word already bookmarked is neither added twice nor
                    // counted as new.
                    if (!wordStore.isBookmarked(score.label, "en"))
                    {
                        wordStore.addBookmark(score.label, "en");
                        allBookmarked = false;
                    }
                }
                else
                {
                    if (!wordStore.isBookmarked(score.label, "tm"))
                    {
                        wordStore.addBookmark(score.label, "tm");
                        allBookmarked = false;
                    }
                }
            }

        }

        // Example: three words where one was missed and not yet bookmarked give allSolved false and
        // allBookmarked false, so the toast reads "Missed words bookmarked successfully!"; had
        // that word already been bookmarked, it would read "Already Bookmarked".
        String message;
        if (allSolved)
        {
            message = "No Bookmark. You solved all the words";
        }
        else if (allBookmarked)
        {
            message = "Already Bookmarked";
        }
        else
        {
            message = "Missed words bookmarked successfully!";
        }
        shareHelper.showShortToast(message);
    }

    /**
     * Chooses how to share. With the storage permission granted, the result goes out as an image.
     * When the permission is missing and a rationale should be shown, it falls straight back to
     * text without asking. Otherwise it requests the permission with code 11, and the answer
     * arrives in onRequestPermissionsResult.
     */
    public void shareResult()
    {
        if (ContextCompat.checkSelfPermission(
                GuessWordGameActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // Permission is not granted
            // Should we show an explanation?
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // Fall back to sharing the result as text
                shareResultAsText();
            }
            else
            {
                // No explanation needed, we can request the permission.
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        11);
            }
        }
        else
        {
            shareResultAsImage();
        }
    }

    /**
     * Sign-in outcomes are only logged; nothing else changes on either path.
     */
    @Override
    public void onSignInFailed()
    {
        Logger.log("SignIn Failed");

    }

    @Override
    public void onSignInSucceeded()
    {
        Logger.log("SignIn Succeeded");

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {

        // Kept in a field because updateMuteIcon reaches the menu only through it; returning true
        // lets the menu show.
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mute_button, menu);

        // Init Mute Button Icon
        updateMuteIcon();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {

        // The mute toggle flips the sound player's state and redraws the icon, then still falls
        // through to the superclass call at the end.
        if (item.getItemId() == R.id.btnMute)
        {
            if (soundManager.isMuted())
            {
                soundManager.unmute();
            }
            else
            {
                soundManager.mute();
            }
            updateMuteIcon();
        }

        if (item.getItemId() == android.R.id.home)
        {
            // The home button goes to the drawer, and the item is also passed on to the
            // superclass.
            navigationDrawer.handleOptionsItem(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Assumes item 0 of the inflated mute_button menu is the mute button and that menu is already
     * set, so it must not run before onCreateOptionsMenu.
     */
    private void updateMuteIcon()
    {
        if (soundManager.isMuted())
        {
            menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.mute_on));
        }
        else
        {
            menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.speacker_btn));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults)
    {
        // Code 11 matches the request made in shareResult. A denial and a cancelled request (empty
        // results) both end in the text share; any other code is ignored.
        switch (requestCode)
        {
        case 11:
        {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {

                shareResultAsImage();

            }
            else
            {

                // Without the permission, share the result as text
                shareResultAsText();

            }
            return;
        }

        }
    }

    /**
     * Reads the category score for gameMode and the total score from the store, and passes
     * both to the inherited submitGameProgress.
     */
    private void saveGameResult()
    {
        int categoryScore = wordStore.getCategoryScore(gameMode);
        int totalScore = wordStore.getTotalScore();
        submitGameProgress(gameMode, categoryScore, totalScore);

    }

    private void shareResultAsImage()
    {
        Logger.log("SHARE WITH IMAGE");
        // Renders the stored result view to an image named "guessword" and gets back its Uri;
        // resultView must already be set by shareResult(WebView).
        Uri uri = shareHelper.saveViewAsImage(resultView, "guessword",
                getContentResolver());

        String shareMessage = "Studying & having fun playing the game in APPNAME.";
        shareMessage = shareMessage.replace("APPNAME", "Tamil Dictionary");
        // After the replacement the message is 59 characters long, so the 70-character cap leaves
        // it unchanged; it trims only if the text grows.
        if (shareMessage.length() > 70) shareMessage = shareMessage.substring(0, 70);

        shareHelper.shareWithImage(shareMessage, uri, true);
    }

    /**
     * Used when storage permission is not available: a toast explains how to allow it, then only
     * the message text is shared, with no length cap.
     */
    private void shareResultAsText()
    {
        Logger.log("SHARE WITH TEXT");
        shareHelper.showLongToastAtTop(
                "Please allow 'Storage Permission' in Settings->Apps->App Permissions to share Game Result as Image");

        String shareMessage = "Studying & having fun playing the game in APPNAME.";

        shareMessage = shareMessage.replace("APPNAME", "Tamil Dictionary");
        shareHelper.shareText(shareMessage, true);
    }

    /**
     * Gates the start on the bookmark count, then shows a new GuessWordFragment.
     */
    @Override
    public void startGame(final int mode)
    {
        // Check Bookmarks Empty or counts
        int minimumWords = 10;
        int bookmarkedCount;
        // The bookmark count is checked only when getCategoryPosition(2) returns 0. If fewer than
        // 10 bookmarks come back, say 7, an alert titled "7 Words" appears and no game starts.
        if (wordStore.getCategoryPosition(2) == 0)
        {
            bookmarkedCount = wordStore.getRandomBookmarks(10).size();
            if (bookmarkedCount < minimumWords)
            {
                shareHelper.showAlert("" + bookmarkedCount + " Words",
                        "Please bookmark minimum 10 words!");
                return;
            }
        }

        Fragment fragment = new GuessWordFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment,
                "net.peltenor.tamil.GUESS_WORD_FRAGMENT_TAG");
        fragmentTransaction.commit();

    }

    /**
     * Progress is submitted first, then ResultFragment is shown under the result tag.
     */
    @Override
    public void onOptionChosen(final int optionType)
    {

        saveGameResult();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.fragment_container, new ResultFragment(),
                "net.peltenor.tamil.GAME_RESULT_FRAGMENT_TAG");
        fragmentTransaction.commit();
    }
}
