/*
 * Shows the pre-game menu for one game mode: a category spinner and a web view with that mode's
 * rules. The mode comes from the "game_mode" argument and decides both the rules text and which
 * stored category position is read and written. The host activity must implement
 * GamesMenuCallback; onAttach checks this, and the play button hands the mode back through it to
 * start the game. The chosen spinner position is kept in the public selectedCategory, which
 * GuessWordFragment reads through its activity when a round starts.
 */
package net.peltenor.tamil.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import java.io.InputStream;
import java.util.List;

import app.data.GameStore;
import app.util.AppUtils;
import app.util.SoundPlayer;
import net.peltenor.tamil.R;

public class GamesMenuFragment extends Fragment {
    /**
     * Cleared in onDetach, so a click arriving after that point would have no callback.
     */
    private GamesMenuCallback callback = null;
    /**
     * Spinner position of the chosen category, set on restore and on each selection;
     * GuessWordFragment maps 0 to bookmarks, 1 and 2 to word lists and 3 upward to collections.
     */
    public int selectedCategory;
    /**
     * Game mode from the "game_mode" argument: 1, 2 and 3 have rules text, and any other value
     * shows the template alone.
     */
    public int gameMode;
    private Spinner categorySpinner;
    private GameStore gameDatabase;
    private WebView webView;
    private SoundPlayer soundPlayer;

    /**
     * Implemented by the host activity, which receives the game mode when the play button is
     * pressed.
     */
    public interface GamesMenuCallback {
        public void startGame(int gameMode);
    }

    /**
     * Rethrows a failed cast with a message naming the activity, so a host without
     * GamesMenuCallback fails as soon as it attaches rather than on the first click.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (GamesMenuCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement GamesMenuCallback");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View gameMainView = inflater.inflate(
                R.layout.fragment_games_menu, container, false);
        webView = gameMainView.findViewById(R.id.webView);

        gameDatabase = new GameStore(getActivity()
                .getApplicationContext());
        Context context = getActivity().getApplicationContext();

        soundPlayer = new SoundPlayer(context);

        Bundle args = getArguments();
        // The fragment must be created with an arguments Bundle, or getArguments() returns null
        // and this throws; a missing key yields 0, which no rules branch matches.
        gameMode = args.getInt("game_mode");

        List categories = gameDatabase.getCategories(true, true);

        categorySpinner = gameMainView.findViewById(R.id.category_spinner);
        // The adapter shows each category through its toString(), using the spinner_item row
        // layout.
        ArrayAdapter dataAdapter = new ArrayAdapter<>(
                getActivity().getApplicationContext(), R.layout.spinner_item,
                categories);

        categorySpinner.setAdapter(dataAdapter);
        // Each selection is saved per game mode, so reopening the menu for the same mode returns
        // to the same category.
        categorySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                selectedCategory = position;
                gameDatabase.setCategoryPosition(gameMode, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        View startGameBtn = gameMainView.findViewById(R.id.play_btn);
        startGameBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPlayer.playButtonClick();
                // Reads the mode again from the arguments rather than the field; both come from
                // the same Bundle key, so they agree.
                Bundle args = getArguments();
                int gameMode = args.getInt("game_mode");
                callback.startGame(gameMode);
            }
        });

        // Restores the saved position for this mode, so selectedCategory is set even if the user
        // presses play without touching the spinner.
        selectedCategory = gameDatabase.getCategoryPosition(gameMode);
        categorySpinner.setSelection(selectedCategory);

        loadRulesHtml();
        
        return gameMainView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    /**
     * Builds the page as the raw template followed by a body fragment chosen by gameMode. It loads
     * with a null base URL, unlike the result and stats pages, which resolve relative paths
     * against the asset folder.
     */
    public void loadRulesHtml() {
        AppUtils templateLoader = new AppUtils(getActivity()
                .getApplicationContext());
        StringBuffer pageHtml = new StringBuffer();
        InputStream layoutTemplate = getResources()
                .openRawResource(R.raw.game_iphone);
        pageHtml.append(templateLoader.readStream(layoutTemplate));
        StringBuffer rulesHtml = new StringBuffer();

        // Only modes 1 to 3 add rules; for any other mode, rulesHtml stays empty and the template
        // is shown on its own.
        if (gameMode == 1) {
            rulesHtml
                    .append("<body><div class='paragraph list2'><span class='headline'>Welcome in  <strong>Multiple Choice</strong> Game</span>. <br /><br /> <strong>Rules:</strong><ul style='margin-top:-3px'><li>10 challenges in each game </li><li>Only 1 answer is correct out of 4</li><li>5 points for each correct answer</li></ul></div>");
        } else if (gameMode == 2) {
            rulesHtml
                    .append("<body><div class='paragraph list2'><span class='headline'>Welcome in  <strong>Guess Word</strong> Game</span>. <br /><br /> <strong>Rules:</strong><ul style='margin-top:-3px'><li>10 challenges in each game </li><li>Hints are provided for each challenge</li><li>Write the correct English word</li><li>10 points for each correct answer</li></ul></div>");
        } else if (gameMode == 3) {
            rulesHtml
                    .append("<body><div class='paragraph list2'><span class='headline'>Welcome in  <strong>Boost Memory</strong> Game</span>. <br /><br /> <strong>Rules:</strong><ul style='margin-top:-3px'><li>3 words in per challenge</li><li>Select one word as fast as you can</li><li>3 seconds to answer per challenge</li><li>7 points for each correct answer</li><li>If you hit wrong word or Timeout you'll loose</li><li>Each round has maximum 20 challenges</li></ul></div>");
        }

        pageHtml.append(rulesHtml);
        webView.loadDataWithBaseURL(null, pageHtml.toString(),
                "text/html", "UTF-8", null);
    }
}
