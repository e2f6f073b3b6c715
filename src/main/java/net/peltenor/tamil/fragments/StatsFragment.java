/*
 * Builds a statistics page in a web view: bookmark counts from the word, phrase book and
 * translator stores, plus the played and solved totals each game stored under its mode number.
 * Modes 1, 2 and 3 appear under the multiple choice, guess word and boost memory headings, read
 * through the same GameStore keys the games write, such as GuessWordFragment.finishRound for mode
 * 2. The tables are laid out in three columns inside the gamestats raw template and loaded once in
 * onCreateView. The share and game-services buttons forward to the host through GameStatsCallback,
 * which onAttach requires.
 */
package net.peltenor.tamil.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import java.io.InputStream;

import app.data.GameStore;
import app.data.PhraseBookStore;
import app.data.TranslatorStore;
import app.util.AppUtils;
import net.peltenor.tamil.R;

public class StatsFragment extends Fragment  {
    private AppUtils templateLoader;
    /**
     * Host activity cast in onAttach; both buttons call through it.
     */
    private GameStatsCallback callback;
    private GameStore gameDatabase;
    private WebView webView;

    public interface GameStatsCallback {
        public void showGameServices();
        public void shareStats();
    }
    
    private void bindButtons(final View view) {
        final ImageButton shareBtn = view.findViewById(R.id.btn_share);
        shareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.shareStats();
            }
        });

        final ImageButton button = view.findViewById(R.id.btn_game_play);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.showGameServices();
            }
        });
    }
    
    /**
     * Each count is the size of a list fetched from its store, so every bookmark and saved
     * translation is loaded just to be counted. The phrase and translation stores are created
     * fresh from the application context on each call.
     */
    private String buildWordStats() {
    	int totalWords = gameDatabase.getBookmarks("").size();
    	PhraseBookStore phrasebookDb = new PhraseBookStore(getActivity().getApplicationContext());
    	int totalPhrases = phrasebookDb.getBookmarks().size();
    	TranslatorStore translationsDb = new TranslatorStore(
                getActivity().getApplicationContext());
    	
        int totalTranslations = translationsDb.getTranslations(true).size();
    	String rowOne = "<tr><td style='text-align:right;'>Words</td><td>"
                + totalWords + "</td></tr>";
    	String rowTwo = "<tr class='even'><td style='text-align:right'>Phrases" + "</td><td>"
                + totalPhrases + "</td></tr>";
    	String rowThree = "<tr class='even'><td style='text-align:right'>Translations" + "</td><td>"
                + totalTranslations + "</td></tr>";
    	
    	 return "<table cellspacing='0'><thead><tr><th colspan='2'>"
                 + "<span class='tbl_headline'>BOOKMARKS</span></th></tr></thead><tbody>"
                 + rowOne  + rowTwo + rowThree + "</tbody></table>";
    }

    /**
     * Reads the mode-3 totals under the same "played" and "solved" keys the games write; the
     * "unsolved" counter is not shown on this page.
     */
    private String buildBoostMemoryStats() {
        int totalPlayed = gameDatabase.getStoredInt(gameDatabase
                .buildGameKey(3, "played"));
        int totalSolved = gameDatabase.getStoredInt(gameDatabase
                .buildGameKey(3, "solved"));
        String rowOne = "<tr><td style='text-align:right;'>Played</td><td>"
                + totalPlayed + "</td></tr>";
        String rowTwo = "<tr class='even'><td style='text-align:right'>Word Solved"
                + "</td><td>" + totalSolved + "</td></tr>";
        return "<table cellspacing='0'><thead><tr><th colspan='2'>"
                + "<span class='tbl_headline'>BOOST MEMORY</span></th></tr></thead><tbody>"
                + rowOne + rowTwo + "</tbody></table>";
    }

    /**
     * Reads the mode-2 counters that GuessWordFragment.finishRound adds to at the end of each
     * round.
     */
    private String buildGuessWordStats() {
        int totalPlayed = gameDatabase.getStoredInt(gameDatabase
                .buildGameKey(2, "played"));
        int totalSolved = gameDatabase.getStoredInt(gameDatabase
                .buildGameKey(2, "solved"));
        String rowOne = "<tr><td style='text-align:right;'>Played</td><td>"
                + totalPlayed + "</td></tr>";
        String rowTwo = "<tr class='even'><td style='text-align:right'>Word Solved"
                + "</td><td>" + totalSolved + "</td></tr>";
        return "<table cellspacing='0'><thead><tr><th colspan='2'>"
                + "<span class='tbl_headline'>GUESS WORD</span></th></tr></thead><tbody>"
                + rowOne + rowTwo + "</tbody></table>";
    }

    /**
     * Same two rows as the other game tables, read under mode 1.
     */
    private String buildMultipleChoiceStats() {
        int totalPlayed = gameDatabase.getStoredInt(gameDatabase.buildGameKey(
                1, "played"));
        int totalSolved = gameDatabase.getStoredInt(gameDatabase.buildGameKey(
                1, "solved"));
        String rowOne = "<tr><td style='text-align:right;'>Played</td><td>"
                + totalPlayed + "</td></tr>";
        String rowTwo = "<tr class='even'><td style='text-align:right'>Word Solved"
                + "</td><td>" + totalSolved + "</td></tr>";
        return "<table cellspacing='0'><thead><tr><th colspan='2'>"
                + "<span class='tbl_headline'>MULTIPLE CHOICE</span></th></tr></thead><tbody>"
                + rowOne + rowTwo + "</tbody></table>";
    }

    /**
     * First column: bookmarks above boost memory; second: multiple choice; third: guess word. Each
     * table sits in left and left_inner divs, which the gamestats template is expected to style.
     */
    private void loadStats() {
        templateLoader = new AppUtils(getActivity()
                .getApplicationContext());
        StringBuffer pageHtml = new StringBuffer();
        InputStream layoutTemplate = getResources()
                .openRawResource(R.raw.gamestats);
        pageHtml.append(templateLoader.readStream(layoutTemplate));
        pageHtml.append("<div class='container' align='center'>");
        pageHtml.append("<div class='left'><div class='left_inner'>");
        pageHtml.append(buildWordStats()).append("</div>");
        pageHtml.append("<div class='left_inner'>");
        pageHtml.append(buildBoostMemoryStats());
        pageHtml.append("</div></div>");
        
        pageHtml.append("<div class='left'><div class='left_inner'>");
        pageHtml.append(buildMultipleChoiceStats());
        pageHtml.append("</div></div>");
        pageHtml.append("<div class='left'><div class='left_inner'>");
        pageHtml.append(buildGuessWordStats());
        pageHtml.append("</div></div>");
        pageHtml.append("</div>");
        
        // The asset base URL lets relative resource paths in the template load from the app's
        // assets.
        webView.loadDataWithBaseURL("file:///android_asset/",
                pageHtml.toString(), "text/html", "UTF-8", null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (GameStatsCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getLocalClassName()
                    + " must implement GameStatsCallback");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the settings menu items when the host builds the options menu.
        inflater.inflate(R.menu.menu_settings, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_stats,
                container, false);
        gameDatabase = new GameStore(getActivity()
                .getApplicationContext());

        webView = view.findViewById(R.id.webView);
        /**
         * Turn hardware acceleration off for the web view
         */
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // A transparent background lets the layout behind the web view show wherever the page does
        // not paint.
        webView.setBackgroundColor(Color.TRANSPARENT);

        // The web view must be set up before loadStats, which loads the page into it.
        loadStats();
        bindButtons(view);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
   
        // Every menu item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
