/*
 * Runs one round of the guess-word game on top of BaseGameFragment. prepareRound shows a dialog
 * and, 300 ms later, startRound picks a word list from the category chosen in the games menu,
 * resets the counters and shows the first word. Each word's English markup goes to the web view,
 * and a masked form of its Tamil string becomes the input hint. Each submission records a Score,
 * and after the tenth the round ends: counters are stored under mode 2, and the result markup and
 * score list are handed to the host activity. totalCount is both the index of the next word and
 * the number of words shown so far.
 */
package net.peltenor.tamil.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

import app.dictionary.WordPageBuilder;
import app.data.GameStore;
import app.data.model.Score;
import app.data.model.WordEntry;
import app.util.AppUtils;
import app.util.Logger;
import net.peltenor.tamil.R;
import net.peltenor.tamil.activities.GuessWordGameActivity;

public class GuessWordFragment extends BaseGameFragment {
    private GameStore gameDatabase;
    /**
     * Host activity, cast in onCreateView; also supplies sounds, the games menu fragment and the
     * fields that receive the round's results.
     */
    GuessWordGameActivity activity;
    private WordEntry currentWord;
    private AppUtils templateLoader;
    /**
     * Words for the current round, replaced by each startRound; it needs at least ten entries,
     * since showCurrentWord indexes it up to 9.
     */
    private ArrayList<WordEntry> words;
    private WordPageBuilder markupFormatter;

    /**
     * Shows words[totalCount], then increments totalCount, so the first call shows index 0 and
     * leaves the counter at 1. A list shorter than the index makes ArrayList.get throw.
     */
    private void showCurrentWord() {
        StringBuffer pageHtml = new StringBuffer();
        InputStream layoutTemplate = getResources()
                .openRawResource(R.raw.game_iphone);
        pageHtml.append(templateLoader.readStream(layoutTemplate));
        currentWord = words.get(totalCount);

        pageHtml.append("<body class='con' style='direction:ltr;'>");
        pageHtml.append("<div class='mean'>");

        // Each '#' in the stored English text becomes a divider div before the word page builder
        // applies its tags.
        String englishWordTags = currentWord.english.replaceAll("#",
                "<div class='bot'></div>");

        pageHtml.append(markupFormatter.applyTags(englishWordTags));
        pageHtml.append("</div>");
        pageHtml.append("<br /><br /> </body>");

        webView.loadDataWithBaseURL(null, pageHtml.toString(),
                "text/html", "UTF-8", null);

        Logger.log(currentWord.tamil);

        // The hint is set before the counter moves on, so it always masks the word just displayed.
        showHint();
        totalCount++;
        // Closes the dialog opened by prepareRound; it is also called again for each later word.
        templateLoader.dismissDialog();
    }

    private void checkAnswer() {
        final Score score = new Score();
        // totalCount was already incremented when the word was shown, so this is the 1-based
        // question number: the first answer is recorded with count 1.
        score.count = totalCount;
        score.label = currentWord.tamil;
        String guessedWord = inputEditText.getText().toString();

        // The guess has already been read, so clearing the field here leaves the comparison
        // unaffected and readies the box for the next word.
        inputEditText.setText("");
        // The match ignores case only, through toLowerCase in the default locale; spacing and
        // other differences still count as wrong.
        if (guessedWord.toLowerCase().equals(currentWord.tamil.toLowerCase())) {
            activity.soundManager.playCorrect();
            animateAnswer(true, "");
            score.passed = true;
        } else {
            activity.soundManager.playWrong();
            animateAnswer(false, currentWord.tamil);
            score.passed = false;
        }
        wordList.add(score);
    }

    /**
     * Keeps the first and last characters and replaces each one between them with '#', so the
     * length is unchanged: "kadal" becomes "k###l". Strings of two characters or fewer, including
     * the empty string, come back unchanged, because the loop never runs.
     */
    private String maskWord(String word) {
        int wordLength = word.length();
        StringBuffer wordMask = new StringBuffer(word);
        for (int i = 1; i < wordLength - 1; i++) {
            wordMask.replace(i, i + 1, "#");
        }
        return wordMask.toString();
    }

    /**
     * Adds one play plus this round's correct and wrong counts to the stored mode-2 totals, before
     * buildResultHtml reads them back.
     */
    private void finishRound() {
        gameDatabase.addScore(
                gameDatabase.buildGameKey(2,
                        "played"), 1);
        gameDatabase.addScore(
                gameDatabase.buildGameKey(2,
                        "solved"), correctCount);
        gameDatabase.addScore(
                gameDatabase.buildGameKey(2,
                        "unsolved"), wrongCount);

        // Both results are set on the activity before onOptionChosen, because ResultFragment reads
        // resultText from the GuessWordGameActivity when it builds its page.
        activity.wordList = wordList;
        activity.resultText = buildResultHtml();
        callback.onOptionChosen(2);

        // A tie, including 0 to 0, plays the win sound.
        if (correctCount >= wrongCount) {
            activity.soundManager.playWon();
        } else {
            activity.soundManager.playDead();
        }
    }

    /**
     * Builds two tables: one row per recorded answer, with a happy or unhappy image, and the
     * stored lifetime totals. The image paths are relative and resolve against the asset base URL
     * that ResultFragment loads with.
     */
    private String buildResultHtml() {
        StringBuffer sb = new StringBuffer();
        Score score;
        for (int i = 0; i < wordList.size(); i++) {
            score = wordList.get(i);
            sb.append("<tr><td style='font-size: 16px; text-align:center'>")
                    .append(score.count).append("</td><td style='font-size: 16px'>")
                    .append(score.label).append("</td><td>");
            if (!score.passed)
                sb.append("<img src='images/unhappy.png' width='25' alt='x' />");
            else
                sb.append("<img src='images/happy.png' width='25' alt='\u2714' />");

            sb.append("</td></tr>");
        }
        String resultHtml = "<table cellspacing='0'><thead><tr><th colspan='3'>"
                + "<span class='tbl_headline'>Result</span></th></tr></thead><tbody>"
                + sb.toString() + "</tbody></table>";

        int totalPlayed = gameDatabase.getStoredInt(gameDatabase
                .buildGameKey(2, "played"));
        int totalSolved = gameDatabase.getStoredInt(gameDatabase
                .buildGameKey(2, "solved"));
        int failed = gameDatabase.getStoredInt(gameDatabase
                .buildGameKey(2, "unsolved"));

        String rowZero = "<tr><td style='text-align:right; font-weight: bold'>Played</td><td style='font-weight: bold'>"
                + totalPlayed + "</td></tr>";
        String rowOne = "<tr class='even'><td style='text-align:right'>"
                + "<img src='images/happy.png' width='25' alt='\u2714' /></"
                + "td><td style='font-weight: bold'>" + totalSolved
                + "</td></tr>";
        // Points are the stored solved total times ten: 23 solved words show 230 points.
        String rowTwo = "<tr class='even'><td style='text-align:right; font-weight: bold'>Points Earned</td><td style='font-weight: bold'>"
                + totalSolved * 10 + "</td></tr>";
        String statsHtml = "<table cellspacing='0'><thead><tr><th colspan='2'>"
                + "<span class='tbl_headline'>Stats</span></th></tr></thead><tbody>"
                + rowZero + rowOne + rowTwo + "</tbody></table>";

        StringBuffer resultPage = new StringBuffer();
        resultPage.append("<div class='container' align='center'>");
        resultPage.append("<div class='left'>" + statsHtml);
        resultPage.append("</div>");
        resultPage.append("<div class='left'>" + resultHtml + "</div>");
        resultPage.append("</div>");
        resultPage.append("<br /><br /><br />");
        return resultPage.toString();
    }

    /**
     * The focus listener calls back into here when focus is lost; the nested clearFocus finds no
     * focus, so the nesting stops after one level.
     */
    private void hideKeyboard() {
        inputEditText.clearFocus();
        InputMethodManager inputManager = (InputMethodManager) activity
                .getApplicationContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
    }

    /**
     * The Handler is bound to the calling thread's looper, so startRound runs later on the UI
     * thread, giving the dialog a chance to be drawn before the word lists load.
     */
    private void prepareRound() {
        templateLoader.showDialog();
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startRound();
            }
        }, 300);
    }

    private void startRound() {
        int categoryPosition;
        wordList = new ArrayList<Score>();
        // Both mode flags are reset each round, so a previous category's mode never carries over.
        activity.englishMode = false;
        activity.bookmarkedMode = false;
        categoryPosition = activity.gamesMenuFragment.selectedCategory;

        // Category 0 draws bookmarks and looks up each one's meaning; 1 uses Tamil words; 2 and
        // above use English ones.
        if (categoryPosition == 0) {
            activity.bookmarkedMode = true;
            words = gameDatabase
                    .getRandomBookmarks(10);
            for (int i = 0; i < words.size(); i++) {
                WordEntry word = words.get(i);
                gameDatabase.lookupMeaning(word, false);
            }
        } else if (categoryPosition == 1) {
            words = gameDatabase.getGameWords(1, "tm", "");
        } else {
            activity.englishMode = true;
            if (categoryPosition == 2) {
                words = gameDatabase.getGameWords(1, "en", "");
            } else {
                // Collection ids start at category position 3: position 5 loads collection 2,
                // asking for 15 words.
                int id = categoryPosition - 3;
                String collectionWords = gameDatabase.getWotdCollectionWords(id,
                        15, false);
                words = gameDatabase.getGameWords(1, "en", collectionWords);
            }
        }

        // The counters must be zero before showCurrentWord, which uses totalCount as the word
        // index.
        totalCount = 0;
        correctCount = 0;
        wrongCount = 0;

        showCurrentWord();
    }

    /**
     * Checks the answer first, so totalCount already counts the word just answered; after the
     * tenth word it is 10 and the round ends.
     */
    private void submitAnswer() {
        hideKeyboard();
        checkAnswer();
        if (totalCount >= 10)
            finishRound();
        else
            showCurrentWord();
    }

    private void showHint() {
        // Masks the answer string currentWord.tamil, which is also what checkAnswer compares the
        // input against.
        final String currentWordMasked = maskWord(currentWord.tamil);
        inputEditText.setHint(currentWordMasked);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Switches the base layout to a typed answer, hiding the multiple-answer buttons.
        setEditTextVisible(true);
        setMultipleButtonsVisible(false);
        templateLoader = new AppUtils(getActivity());
        markupFormatter = new WordPageBuilder(getActivity()
                .getApplicationContext());

        // The host must be a GuessWordGameActivity, or this cast throws.
        activity = (GuessWordGameActivity) getActivity();
        gameDatabase = new GameStore(getActivity()
                .getApplicationContext());

        prepareRound();

        inputEditText
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Returning false leaves default editor handling in place. Every editor
                        // action submits, whatever its action id, but a key's up event does not,
                        // so one key press submits one answer.
                        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                            submitAnswer();
                        return false;
                    }
                });

        inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v == inputEditText) {
                    if (hasFocus) {
                        InputMethodManager imm = (InputMethodManager) activity
                                .getApplicationContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        // SHOW_FORCED keeps the keyboard up when the field gains focus, and losing
                        // focus hides it again through hideKeyboard.
                        imm.showSoftInput(inputEditText,
                                InputMethodManager.SHOW_FORCED);
                    } else {
                        hideKeyboard();
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Only the go button submits; any other click passed here is ignored.
        switch (v.getId()) {
            case R.id.go_btn:
                submitAnswer();
                break;
            default:
                break;
        }
    }
}
