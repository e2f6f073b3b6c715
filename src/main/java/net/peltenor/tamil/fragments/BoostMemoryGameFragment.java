/*
 * Runs a timed three-choice spelling game. Each round shows a word from gameWords on one button
 * and two copies with letters swapped at random on the others, and the player picks the unchanged
 * word. loadGameWords picks the word source from the selected category. Then showNextRound,
 * onClick, checkAnswer and advanceRound loop until a wrong answer, a timeout or the twentieth
 * correct round. A repeating timer drains the progress bar, and answerLocked, shared by the timer
 * and the click handling, halts both while an answer is handled. endGame saves the counters,
 * passes the results to the activity and calls the callback.
 */
package net.peltenor.tamil.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

import app.data.GameStore;
import app.data.model.Score;
import app.data.model.WordEntry;
import app.util.AppUtils;
import app.util.Logger;
import net.peltenor.tamil.R;
import net.peltenor.tamil.utils.AnimationHelper;
import net.peltenor.tamil.activities.BoostMemoryActivity;

public class BoostMemoryGameFragment extends BaseGameFragment implements View.OnClickListener {

    /**
     * Score shown in the header, always 7 times correctCount; reset to 0 when words load.
     */
    private int points;
    /**
     * Remaining time on the 0 to 100 progress scale; each round starts it at 100 and each tick
     * subtracts 12.
     */
    private int timeLeft = 0;

    private TextView challengeLabel, challengeValue, pointsLabel, pointsValue;
    private ProgressBar progressBar;
    private Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private Interpolator decelerateInterpolator = new DecelerateInterpolator();

    private Button topButton, midButton, bottomButton;
    private ArrayList<WordEntry> gameWords;
    private WordEntry currentWord;

    private GameStore statsDatabase;
    private AppUtils messenger;
    BoostMemoryActivity boostActivity;
    /**
     * Runs the one-second pause after an answer; a new Handler replaces it on each answer, so
     * onDestroy clears the latest one.
     */
    Handler answerDelayHandler = new Handler();

    /**
     * Set while an answer or the game end is handled, and cleared only when showNextRound shows a
     * new word.
     */
    private boolean answerLocked;

    private Handler handler = new Handler();
    /**
     * Ticks every 300 ms after a 500 ms start: from 100 it goes 88, 76, … 4, then -8 on the ninth
     * tick, about 2.9 s into the round, which ends the game.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the tick chain once an answer is in; the next round
            // posts a fresh one.
            if (answerLocked) return;

            timeLeft = timeLeft - 12;
            progressBar.setProgress(timeLeft);
            // The repost comes before the timeout check, so removeCallbacks below is what cancels
            // it when time runs out.
            handler.postDelayed(this, 300);

            if (timeLeft <= 0) {
                // The unanswered word is logged as failed so it still appears in the result table.
                Score scoreLog = new Score();
                scoreLog.count = totalCount;
                scoreLog.label = currentWord.tamil;
                scoreLog.passed = false;
                wordList.add(scoreLog);

                endGame();
                handler.removeCallbacks(timeoutRunnable);
                messenger.showShortToastAtTop("Timeout");
                boostActivity.soundManager.playTimeout();

            }
        }
    };

    /**
     * Callback of the activity the fragment is attached to.
     */
    public GameFragmentCallback callback2;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        messenger = new AppUtils(getActivity());
        // Ties this fragment to BoostMemoryActivity, whose sound manager, menu fragment and result
        // fields are used throughout.
        boostActivity = (BoostMemoryActivity) getActivity();
        statsDatabase = new GameStore(getActivity().getApplicationContext());
        return inflater.inflate(R.layout.fragment_boost_memory_game, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Rethrown with the activity name so a host lacking the callback fails at attach time
            // with a clear message.
            callback2 = (GameFragmentCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getLocalClassName() + " need implement GameFragmentCallback");
        }
    }

    @Override
    public void onDestroy() {
        try {
            // This drops any pending timer tick and the pending step after an answer, so neither
            // can touch views or the activity after the fragment is destroyed.
            handler.removeCallbacks(timeoutRunnable);
            answerDelayHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            Logger.log(e.toString());
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        callback2 = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        challengeLabel = (TextView) view.findViewById(R.id.challenge_txt_1);
        challengeValue = (TextView) view.findViewById(R.id.challenge_txt_2);
        pointsLabel = (TextView) view.findViewById(R.id.points_txt_1);
        pointsValue = (TextView) view.findViewById(R.id.points_txt_2);

        topButton = (Button) view.findViewById(R.id.top_btn);
        midButton = (Button) view.findViewById(R.id.mid_btn);
        bottomButton = (Button) view.findViewById(R.id.bot_btn);

        topButton.setOnClickListener(this);
        midButton.setOnClickListener(this);
        bottomButton.setOnClickListener(this);

        progressBar = ((ProgressBar) view.findViewById(R.id.progress_bar));
        // The 0 to 100 range matches the scale of timeLeft.
        progressBar.setMax(100);
        progressBar.setProgress(100);

        new AnimationHelper(view);

        challengeLabel.setVisibility(View.VISIBLE);
        pointsLabel.setVisibility(View.VISIBLE);

        scheduleGameLoad();
    }

    private void updateChallengeDisplay() {
        // The value views get the new text first; the flip copies the same text into the label
        // views halfway through, so whichever view of each pair ends up visible shows the current
        // round.
        setLabelText(challengeValue, "Challenge " + totalCount);
        setLabelText(pointsValue, points + " pts");

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(
                createFlipAnimator(challengeLabel, challengeValue),
                createFlipAnimator(pointsLabel, pointsValue)
        );
        animSet.start();
    }

    @Override
    public void onClick(View v) {
        // Ignores taps during the pause after an answer and after the game has ended.
        if (answerLocked) return;
        int position=0;
        answerLocked = true;

        final String answer = ((TextView) v).getText().toString();
        // Maps the tapped button to the 1 to 3 position that setButtonBackground takes.
        switch (v.getId()){
            case R.id.top_btn: position=1; break;
            case R.id.mid_btn: position=2; break;
            case R.id.bot_btn: position=3; break;
            default: return;
        }

        checkAnswer(answer, position);
    }

    /**
     * Every answer is logged as a Score for the result table; the colored button stays visible for
     * one second before the game advances or ends.
     */
    private void checkAnswer(String answer, int position) {
        Score scoreLog = new Score();
        scoreLog.count = totalCount;
        scoreLog.label = currentWord.tamil;

        if (answer.equals(currentWord.tamil)) {
            correctCount++;
            // Points are recomputed rather than added: after the third correct answer they are 7 *
            // 3 = 21.
            points = 7 * correctCount;
            boostActivity.soundManager.playCorrect();

            scoreLog.passed = true;
            wordList.add(scoreLog);

            setButtonBackground(position, 2);  //green

            answerDelayHandler = new Handler();
            answerDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    advanceRound();
                }
            }, 1000);
        } else {
            //THESE ADDRESS ONLY WRONG ANSWER. NOT TIMEOUT WHICH IS ADDRESSED IN Runnable timeoutRunnable above.
            boostActivity.soundManager.playWrong();

            scoreLog.passed = false;
            wordList.add(scoreLog);

            setButtonBackground(position, 3);  //red

            answerDelayHandler = new Handler();
            answerDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    messenger.showShortToastAtTop("Game Over By Wrong Answer");

                    endGame();
                    boostActivity.soundManager.playDead();
                }
            }, 1000);

        }

    }

    /**
     * Reached from a timeout, a wrong answer or the twentieth correct round.
     */
    private void endGame() {
        answerLocked = true;
        // Totals are stored before buildResultHtml reads them back, so the stats table already
        // includes this game.
        statsDatabase.addScore(statsDatabase.buildGameKey(3, "played"), 1);
        statsDatabase.addScore(statsDatabase.buildGameKey(3, "solved"), correctCount);

        boostActivity.words = wordList;
        boostActivity.resultText = buildResultHtml();

        // Drops any pending tick so a late tick cannot end the game a second time.
        try{ handler.removeCallbacks(timeoutRunnable);}
        catch (Exception e){ Logger.log(e.toString()); }

        callback2.onOptionChosen(3);
    }


    /**
     * Builds a cumulative stats table and a table with one row per logged round (number, word,
     * happy or unhappy image), side by side in a container div.
     */
    private String buildResultHtml() {

        StringBuffer resultRows = new StringBuffer();
        for (int idx = 0; idx < wordList.size(); idx++){
            final Score scoreLog = wordList.get(idx);
            resultRows.append("<tr><td style='font-size: 16px; text-align:center'>" + scoreLog.count + "</td><td style='font-size: 16px'>" + scoreLog.label + "</td><td>" + ((scoreLog.passed)?
                    "<img src='images/happy.png' width='25' alt='\u2714' />" : "<img src='images/unhappy.png' width='25' alt='x' />") + "</td></tr>");
        }
        String resultTable = "<table cellspacing='0'><thead><tr><th colspan='3'><span class='tbl_headline'>Result</span></th></tr></thead><tbody>" + resultRows.toString() + "</tbody></table>";


        int played = statsDatabase.getStoredInt(statsDatabase.buildGameKey(3, "played"));
        int solved = statsDatabase.getStoredInt(statsDatabase.buildGameKey(3, "solved"));

        String statsTable = "<table cellspacing='0'><thead><tr><th colspan='2'><span class='tbl_headline'>Stats</span></th></tr></thead><tbody>";
        statsTable += "<tr><td style='text-align:right; font-weight: bold'>Played</td><td style='font-weight: bold'>" + played + "</td></tr>";
        statsTable += "<tr class='even'><td style='text-align:right'>" + "<img src='images/happy.png' width='25' alt='\u2714' />" + "</td><td style='font-weight: bold'>" + solved + "</td></tr>";
        // Computed from the stored solved total, so it covers all games: 40 solved words give 280.
        statsTable += "<tr class='even'><td style='text-align:right; font-weight: bold'>Points Earned</td><td style='font-weight: bold'>" + (solved*7) + "</td></tr>";
        statsTable += "</tbody></table>";

        resultTable = "<div class='container' align='center'><div class='left'>" + statsTable + "</div><div class='left'>" + resultTable + "</div></div><br /><br /><br />";
        return resultTable;
    }

    /* GET A SCRAMBLED WORD */
    private String scrambleWord(String word, int passes){
        // Each pass swaps the characters at two random indices, and equal indices leave the string
        // unchanged. The word must not be empty, since Random.nextInt needs a positive bound.
        StringBuffer scrambled = new StringBuffer(word);

        //repeat this so that the letters get scrambled thoroughly
        Random rnd = new Random();
        for (int idx = 0; idx < passes; idx++) {
            int firstIndex = rnd.nextInt(word.length());
            int secondIndex = rnd.nextInt(word.length());

            char firstChar = scrambled.charAt(firstIndex);
            char secondChar = scrambled.charAt(secondIndex);

            // Deleting then inserting at the same index replaces one character without shifting
            // the rest, so both indices stay valid.
            scrambled.deleteCharAt(firstIndex);
            scrambled.insert(firstIndex, secondChar);
            scrambled.deleteCharAt(secondIndex);
            scrambled.insert(secondIndex, firstChar);
        }
        return scrambled.toString();
    }


    /**
     *  LOADS GAME
     */
    private void scheduleGameLoad() {
        //Show progress dialog
        messenger.showDialog();
        // The 300 ms delay lets the progress dialog show before the words are fetched;
        // showNextRound dismisses it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadGameWords();
            }
        }, 300);
    }

    private void loadGameWords(){
        // A fresh round log for this game.
        wordList = new ArrayList<Score>();

        // Both flags are cleared first so a previous game's mode does not carry over; only the
        // chosen branch sets one.
        boostActivity.englishMode = false;
        boostActivity.playingBookmarked = false;

        int boostLevel = boostActivity.gamesMenuFragment.selectedCategory;
        // Level 0 is bookmarks, 1 is morphology, 2 is spellings, and 3 and above pick a word
        // collection numbered level minus 3.
        if (boostLevel == 0) {  //Bookmarks
            boostActivity.playingBookmarked = true;
            gameWords = statsDatabase.getRandomBookmarks(20);
        } else if (boostLevel == 1) {   //TAMIL MORPHOLOGY
            gameWords = statsDatabase.getRandomWords(3, "tm");
        } else if (boostLevel != 2) {   //Word collection
            boostActivity.englishMode = true;
            // The collection comes as one comma-separated string; each trimmed item becomes a
            // WordEntry with only tamil set, the one field the rounds read.
            String collectionWords = statsDatabase.getWotdCollectionWords(boostLevel - 3, 22, true);
            Logger.log("Words: " + collectionWords);
            gameWords = new ArrayList<WordEntry>();
            String[] collectionItems = collectionWords.split(",");
            WordEntry entry = null;
            for (int idx = 0; idx < collectionItems.length; idx++){
                entry = new WordEntry();
                entry.tamil = collectionItems[idx].trim();
                gameWords.add(entry);
            }
        } else {   //TAMIL/ENGLISH SPELLINGS
            boostActivity.englishMode = true;
            gameWords = statsDatabase.getRandomWords(3, "en");
        }

        //Reset the round counters
        totalCount = 0;
        // Zeroed just before the first round so totalCount indexes gameWords from 0.
        correctCount = 0;
        points = 0;
        Logger.log("Load Game. Array Length: " + gameWords.size());
        showNextRound();
    }


    private void advanceRound() {
        // totalCount was already incremented when the round was shown, so it reads 20 after the
        // twentieth round and the game ends as a win.
        if(totalCount >= 20) {
            boostActivity.soundManager.playWon();
            endGame();
        } else {
            showNextRound();
        }
    }

    /**
     * Sets the background of a button: 1 neutral, 2 green (correct), 3 red (wrong).
     *
     * @param buttonPosition Button position, 1 top, 2 middle, 3 bottom
     * @param option Background option
     */
    private void setButtonBackground(int buttonPosition, int option) {
        // An option or position outside 1 to 3 leaves the buttons unchanged.
        if (option == 1){//neutral
            int backgroundRes = R.drawable.btn_search_border;

            if (buttonPosition == 1) topButton.setBackground(boostActivity.getResources().getDrawable(backgroundRes));
            else if (buttonPosition == 2) midButton.setBackground(boostActivity.getResources().getDrawable(backgroundRes));
            else if (buttonPosition == 3) bottomButton.setBackground(boostActivity.getResources().getDrawable(backgroundRes));
        } else if (option == 2){//byGreen
            int backgroundRes = R.drawable.btn_boost_green;

            if (buttonPosition == 1) topButton.setBackground(boostActivity.getResources().getDrawable(backgroundRes));
            else if (buttonPosition == 2) midButton.setBackground(boostActivity.getResources().getDrawable(backgroundRes));
            else if (buttonPosition == 3) bottomButton.setBackground(boostActivity.getResources().getDrawable(backgroundRes));
        } else if (option == 3){//byRed
            int backgroundRes = R.drawable.btn_boost_red;

            if (buttonPosition == 1) topButton.setBackground(boostActivity.getResources().getDrawable(backgroundRes));
            else if (buttonPosition == 2) midButton.setBackground(boostActivity.getResources().getDrawable(backgroundRes));
            else if (buttonPosition == 3) bottomButton.setBackground(boostActivity.getResources().getDrawable(backgroundRes));
        }

    }

    /**
     * Sets the text of a label.
     *
     * @param label The label
     * @param text  The text
     */
    private void setLabelText(TextView label, String text) {
        label.setText(text);
    }


    /**
     * Causes move to next random word
     */
    private void showNextRound() {
        // gameWords must hold an entry for every round played; the index is the number of rounds
        // shown before this one.
        currentWord = gameWords.get(totalCount);
        final String word = currentWord.tamil;
        // Both decoys come from the same word but get separate random swaps.
        String wordScrambled = scrambleWord(word, 4);
        String wordScrambled2 = scrambleWord(word, 3);

        //reset all button backgrounds
        setButtonBackground(1, 1);
        setButtonBackground(2, 1);
        setButtonBackground(3, 1);

        //Randomize the buttons here.
        Random rnd = new Random();
        // The correct word lands on the top, middle or bottom button with equal chance, and the
        // decoys fill the other two.
        int answerSlot = rnd.nextInt(3); //0 to 2
        if(answerSlot == 0) { //near top
            topButton.setText(word);
            midButton.setText(wordScrambled);
            bottomButton.setText(wordScrambled2);
        } else if (answerSlot == 1) {
            topButton.setText(wordScrambled);
            midButton.setText(word);
            bottomButton.setText(wordScrambled2);
        } else {
            topButton.setText(wordScrambled);
            midButton.setText(wordScrambled2);
            bottomButton.setText(word);
        }

        // Unlocking after the buttons are set re-enables taps and lets the new timer chain run.
        answerLocked = false;

        totalCount++;
        updateChallengeDisplay();

        // The timer restarts full each round; its first tick lands 500 ms later.
        timeLeft = 100;
        progressBar.setProgress(timeLeft);
        handler.postDelayed(timeoutRunnable, 500);

        //Hide progress dialog
        messenger.dismissDialog();
    }

    /**
     * Creates a flip animator which gives the illusion that one view
     * is suddenly replaced with another.
     *
     * @param from The view that displays before the animation
     * @param to The view that displays after the animation
     * @return The animator ready for use
     */
    public Animator createFlipAnimator(View from, View to) {
        // The view of the pair that is currently gone is the one flipped in, so repeated calls
        // alternate between the two views.
        if (from.getVisibility() == View.GONE) {
            final View tempView = from;
            from = to;
            to = tempView;
        }

        // The visible view turns edge-on, from 0 to 90 degrees over 200 ms with acceleration; the
        // other view then turns from -90 to 0 with deceleration.
        ObjectAnimator visToInvis = ObjectAnimator.ofFloat(from, "rotationY", 0f, 90f);
        visToInvis.setDuration(200);
        visToInvis.setInterpolator(accelerateInterpolator);
        final ObjectAnimator invisToVis = ObjectAnimator.ofFloat(to, "rotationY", -90f, 0f);
        invisToVis.setDuration(200);
        invisToVis.setInterpolator(decelerateInterpolator);
        final View fromView = from;
        final View toView = to;
        // At the midpoint the label views take the current round and points text, so each pair
        // matches before the hidden view appears.
        visToInvis.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setLabelText(challengeLabel, "Challenge " + totalCount);
                setLabelText(pointsLabel, points + " pts");

                fromView.setVisibility(View.GONE);
                // The second half starts only here, so the two halves run one after the other, 400
                // ms in all.
                invisToVis.start();
                toView.setVisibility(View.VISIBLE);
            }
        });
        return visToInvis;
    }




}
