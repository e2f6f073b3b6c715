/*
 * Hosts the multiple-choice game and answers the callbacks of its menu, game and result fragments.
 * onCreate builds the word store, share helper and sound player, shows GamesMenuFragment, then
 * sets the ad margin. startGame checks the bookmark gate before showing
 * MultipleChoiceGameFragment. onOptionChosen submits scores and shows ResultFragment, whose
 * buttons lead back to playAgain, shareResult, showGameServices and bookmarkWords.
 * bookmarkWords reads the public fields wordList, englishMode and bookmarkedMode, which this
 * class never assigns. Image sharing needs storage permission; when it must be requested, the
 * flow continues in onRequestPermissionsResult under code 11.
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
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.GooglePlayServicesUtil;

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
import net.peltenor.tamil.fragments.MultipleChoiceGameFragment;
import net.peltenor.tamil.fragments.ResultFragment;

public class MultipleChoiceGameActivity extends GameActivity implements
        GamesMenuFragment.GamesMenuCallback, BaseGameFragment.GameFragmentCallback,
        net.peltenor.tamil.fragments.ResultFragment.GameResultCallback
{
    /**
     * When true, bookmarkWords stops with an alert instead of bookmarking, because the round already
     * uses bookmarked words.
     */
    public boolean bookmarkedMode;
    /**
     * Selects the store's language key in bookmarkWords: "en" when true, otherwise "tm".
     */
    public boolean englishMode;
    /**
     * Results of the last round; bookmarkWords walks it by index and needs it non-null.
     */
    public ArrayList<Score> wordList;
    public SoundPlayer soundManager;
    private GameStore wordStore;
    private Menu menu;
    private AppUtils shareHelper;
    /**
     * Null until shareResult(WebView) stores the result screen's view; shareResultAsImage renders
     * whatever is held here.
     */
    private WebView resultView;
    public String resultText;
    /**
     * The menu fragment created in onCreate, carrying game_mode in its arguments.
     */
    public GamesMenuFragment gamesMenuFragment;

    /**
     * Stored before sharing because, when permission must be requested, the image is made later in
     * onRequestPermissionsResult and needs this view then.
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
        // A new fragment with an empty Bundle replays the game under the same tag as startGame,
        // without the bookmark-count check startGame performs.
        Fragment fragment = new MultipleChoiceGameFragment();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment,
                "net.peltenor.tamil.MULTIPLE_CHOICE_FRAGMENT_TAG");
        fragmentTransaction.commit();
    }

    @Override
    public void showGameServices()
    {
        soundManager.playButtonClick();

        // Each button cancels the dialog before calling the inherited handler: "Achievement" calls
        // showAchievements and "Leaderboard" calls showLeaderboardPicker.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Select Game Service");
        builder.setCancelable(true);
        builder.setPositiveButton("Achievement", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int id)
            {
                dialog.cancel();
                MultipleChoiceGameActivity.this.showAchievements();
            }
        });
        builder.setNegativeButton("Leaderboard", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int id)
            {
                dialog.cancel();
                MultipleChoiceGameActivity.this.showLeaderboardPicker();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multiple_choice_game);

        super.initDrawer();

        navigationDrawer.setUp(R.id.navigation_drawer, drawerLayout);

        // Written before the arguments are filled so that game_mode carries it; saveGameResult
        // later uses the same value for the category score.
        gameMode = 1;
        gamesMenuFragment = new GamesMenuFragment();
        Bundle arguments = new Bundle();
        // Created before the menu fragment appears, since every later callback relies on the
        // store, helper and sound player.
        wordStore = new GameStore(this);
        shareHelper = new AppUtils(this);
        soundManager = new SoundPlayer(this);
        arguments.putInt("game_mode", gameMode);
        gamesMenuFragment.setArguments(arguments);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, gamesMenuFragment,
                "net.peltenor.tamil.GAMES_MENU_FRAGMENT_TAG");
        fragmentTransaction.commit();

        // Runs once, after the menu fragment is set up, to size the ad spacing.
        configureAdMargin();

        AnalyticsLogger analyticsLogger = new AnalyticsLogger(this);
        // Logs an analytics event under this screen's title.
        analyticsLogger.logEvent(getString(R.string.title_activity_multiple_choice_game));
    }

    /**
     * Adds each missed word of the round to the bookmarks for the active language and tells the
     * player the result in a toast.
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
        // allSolved remains true only if no entry failed (an empty list counts too); allBookmarked
        // remains true only if every failed word was already bookmarked.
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
                    // Only words not yet bookmarked are added, so repeats are never stored twice
                    // and do not count as new.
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
        // Example: two missed words, both already bookmarked, leave allSolved false and
        // allBookmarked true, so the toast says "Already Bookmarked".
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
     * A granted permission leads to the image share. If it is missing and a rationale is due, the
     * text share runs at once. Otherwise the permission is requested with code 11 and handled in
     * onRequestPermissionsResult.
     */
    public void shareResult()
    {
        if (ContextCompat.checkSelfPermission(MultipleChoiceGameActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // Permission is not granted
            // Should we show an explanation?
            if (this.shouldShowRequestPermissionRationale(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // Fall back to sharing the result as text
                shareResultAsText();
            }
            else
            {
                // No explanation needed, we can request the permission.
                this.requestPermissions(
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
     * Only logged; no state changes on sign-in failure or success.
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

        // Saved first because updateMuteIcon, called just below, reads this field.
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mute_button, menu);

        // Init Mute Button Icon
        updateMuteIcon();

        // Returns the superclass result rather than a fixed true.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {

        // Toggling mute flips the sound player and redraws the icon.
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
            // Returning true here keeps a mute click from reaching the superclass handler.
            return true;
        }

        if (item.getItemId() == android.R.id.home)
        {
            navigationDrawer.handleOptionsItem(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Relies on the mute button being item 0 of mute_button and on menu being set, so it is only
     * valid after onCreateOptionsMenu.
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
        // Handles only code 11 from shareResult. An empty result array (cancelled) or a denial
        // falls back to text, and other codes do nothing.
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
     * Pulls the category score for gameMode and the overall total from the store, then hands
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
        // Saves the result view as an image named "multiplechoice" and uses the returned Uri for
        // the share.
        Uri uri = shareHelper.saveViewAsImage(resultView, "multiplechoice",
                getContentResolver());

        String shareMessage = "Studying & having fun playing the game in APPNAME.";
        shareMessage = shareMessage.replace("APPNAME", "Tamil Dictionary");
        // The replaced message is 59 characters, under the 70-character cap, so no trimming
        // happens with this text.
        if (shareMessage.length() > 70) shareMessage = shareMessage.substring(0, 70);

        shareHelper.shareWithImage(shareMessage, uri, true);
    }

    /**
     * Without storage permission the player sees a toast on how to enable it, and only the plain
     * message is shared.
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

    @Override
    public void startGame(int mode)
    {
        // Check Bookmarks Empty or counts
        int minimumWords = 10;
        int bookmarkedCount;
        // The bookmark check applies only when getCategoryPosition(1) is 0. With, for example, 4
        // bookmarks returned, the alert title reads "4 Words" and the game is not started.
        if (wordStore.getCategoryPosition(1) == 0)
        {
            bookmarkedCount = wordStore.getRandomBookmarks(10).size();
            if (bookmarkedCount < minimumWords)
            {
                shareHelper.showAlert("" + bookmarkedCount + " Words",
                        "Please bookmark minimum 10 words!");
                return;
            }
        }

        Fragment fragment = new MultipleChoiceGameFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment,
                "net.peltenor.tamil.MULTIPLE_CHOICE_FRAGMENT_TAG");
        fragmentTransaction.commit();

    }

    @Override
    public void onOptionChosen(final int optionType)
    {
        // Scores are submitted before ResultFragment is shown.
        saveGameResult();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, new ResultFragment(),
                "net.peltenor.tamil.GAME_RESULT_FRAGMENT_TAG");
        fragmentTransaction.commit();
    }

    /**
     * Chooses a top margin of 0 when the check returns non-zero and 10 when it returns 0, and
     * applies it to the ad view.
     */
    private void configureAdMargin()
    {
        // The value depends on whether Google Play services are available
        int topMargin;
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) != 0)
        {
            topMargin = 0;
        }

        else
        {
            topMargin = 10;
        }

        ((ViewGroup.MarginLayoutParams) findViewById(R.id.adView).getLayoutParams()).topMargin = topMargin;
    }

}
