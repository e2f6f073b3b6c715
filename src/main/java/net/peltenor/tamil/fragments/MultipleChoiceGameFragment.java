/*
 * Runs a ten-question multiple-choice quiz in which a word's English text is shown in a web view
 * and the player picks its Tamil form from four buttons. onCreateView starts a short delayed
 * setup, initGame loads the word list and the pools of wrong answers for the chosen mode, and
 * loadNextWord and setupChoices fill the screen. Each click goes through checkAnswer and then
 * either the next word or finishGame. totalCount is shared by all of these: it picks the current
 * word and the slice of wrong answers, and it is numbered from 1 in the recorded scores.
 */
package net.peltenor.tamil.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import app.dictionary.WordPageBuilder;
import app.data.model.Score;
import app.data.model.WordEntry;
import app.data.GameStore;
import app.util.AppUtils;
import app.util.Logger;
import net.peltenor.tamil.R;
import net.peltenor.tamil.activities.MultipleChoiceGameActivity;

public class MultipleChoiceGameFragment extends BaseGameFragment {

	MultipleChoiceGameActivity activity;

	private WordPageBuilder converter;
	private GameStore database;
	private AppUtils assetHelper;
	/**
	 * englishWrongAnswers serves words whose audio is "en", tamilWrongAnswers all others; each
	 * pool is read three entries per question.
	 */
	private ArrayList<WordEntry> wordEntries, englishWrongAnswers, tamilWrongAnswers;
	private String answer;
	private WordEntry currentWord;
	// number (1-4) of the button that holds the right answer
	private int correct;

	/**
	 * Wrong answers come from a fixed slice of the pool: question k (totalCount still k, since
	 * loadNextWord increments afterwards) uses entries 3k to 3k+2. For example, the third question
	 * reads entries 6, 7 and 8, so ten questions need 30 entries in the pool.
	 */
	private void setupChoices() {
		int correctBtn = new Random().nextInt(4);
		answer = currentWord.tamil;
		String wrong1, wrong2, wrong3;
		if (currentWord.audio.equals("en")) {
			wrong1 = englishWrongAnswers.get(totalCount * 3).tamil;
			wrong2 = englishWrongAnswers.get(totalCount * 3 + 1).tamil;
			wrong3 = englishWrongAnswers.get(totalCount * 3 + 2).tamil;
		} else {
			wrong1 = tamilWrongAnswers.get(totalCount * 3).tamil;
			wrong2 = tamilWrongAnswers.get(totalCount * 3 + 1).tamil;
			wrong3 = tamilWrongAnswers.get(totalCount * 3 + 2).tamil;
		}

		// The random slot 0 to 3 becomes the button number 1 to 4 used by onClick, and the wrong
		// answers fill the other buttons in order.
		if (correctBtn == 0) {
			topLeftButton.setText(answer);
			topRightButton.setText(wrong1);
			bottomLeftButton.setText(wrong2);
			bottomRightButton.setText(wrong3);
			correct = 1;
		} else if (correctBtn == 1) {
			topLeftButton.setText(wrong1);
			topRightButton.setText(answer);
			bottomLeftButton.setText(wrong2);
			bottomRightButton.setText(wrong3);
			correct = 2;
		} else if (correctBtn == 2) {
			topLeftButton.setText(wrong1);
			topRightButton.setText(wrong2);
			bottomLeftButton.setText(answer);
			bottomRightButton.setText(wrong3);
			correct = 3;
		} else if (correctBtn == 3) {
			topLeftButton.setText(wrong1);
			topRightButton.setText(wrong2);
			bottomLeftButton.setText(wrong3);
			bottomRightButton.setText(answer);
			correct = 4;
		}
	}

	private void checkAnswer(int btn) {
		// By now totalCount has already been incremented, so count holds the 1-based question
		// number.
		Score score = new Score();
		score.count = totalCount;
		score.label = answer;
		if (btn == correct) {
			activity.soundManager.playCorrect();
			animateAnswer(true, "");
			score.passed = true;
		} else {
			activity.soundManager.playWrong();
			animateAnswer(false, answer);
			score.passed = false;
		}
		wordList.add(score);
	}

	private void finishGame() {
		// The totals are stored before buildResultHtml reads them back, so the stats shown already
		// include this game.
		database.addScore(database.buildGameKey(1, "played"), 1);
		database.addScore(database.buildGameKey(1, "solved"), correctCount);
		database.addScore(database.buildGameKey(1, "unsolved"), wrongCount);
		activity.wordList = wordList;
		activity.resultText = buildResultHtml();
		callback.onOptionChosen(1);

		// A tie counts as a win.
		if (correctCount >= wrongCount)
			activity.soundManager.playWon();
		else
			activity.soundManager.playDead();
	}

	private String buildResultHtml() {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < wordList.size(); i++) {
			Score score = wordList.get(i);
			// One table row per answered question, showing its number, the correct Tamil answer
			// and a happy or unhappy image.
			buffer.append("<tr>" + "<td style='font-size: 16px; text-align:center'>" + score.count + "</td>" +
				"<td style='font-size: 16px'>" + score.label + "</td>" +
				"<td>" + ((!score.passed) ? "<img src='images/unhappy.png' width='25' alt='x' />" : "<img src='images/happy.png' width='25' alt='\u2714' />") + "</td>" +
				"</tr>");
		}

		String result = "<table cellspacing='0'>" +
			"<thead>" +
			"<tr><th colspan='3'><span class='tbl_headline'>Result</span></th></tr>" +
			"</thead><tbody>";
		result += buffer.toString();
		result += "</tbody>" + "</table>";

		int played = database.getStoredInt(database.buildGameKey(1, "played"));
		int solved = database.getStoredInt(database.buildGameKey(1, "solved"));
		int unsolved = database.getStoredInt(database.buildGameKey(1, "unsolved"));

		String stats = "<table cellspacing='0'>" +
			"<thead>" +
			"<tr><th colspan='2'><span class='tbl_headline'>Stats</span></th></tr>" +
			"</thead><tbody>";
		stats += "<tr><td style='text-align:right; font-weight: bold'>Played</td><td style='font-weight: bold'>" + played + "</td></tr>";
		stats += "<tr class='even'><td style='text-align:right'><img src='images/happy.png' width='25' alt='\u2714' /></td><td style='font-weight: bold'>" + solved + "</td></tr>";
		// Each solved question is worth five points, so 12 solved gives 60.
		stats += "<tr class='even'><td style='text-align:right; font-weight: bold'>Points Earned</td><td style='font-weight: bold'>" + (solved * 5) + "</td></tr>";
		stats += "</tbody>" + "</table>";

		// The stats table is placed before the per-question results table inside one centered
		// container.
		result = "<div class='container' align='center'>" + "<div class='left'>" + stats + "</div>" + "<div class='left'>" + result + "</div>" + "</div>" + "<br /><br /><br />";
		return result;
	}

	private void startGameDelayed() {
		assetHelper.showDialog();
		// The Handler is created on the calling thread, which is the UI thread here, so initGame
		// runs there after 200 ms while the dialog is showing; loadNextWord dismisses the dialog.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initGame();
			}
		}, 200L);
	}

	private void initGame() {
		activity = ((MultipleChoiceGameActivity) getActivity());
		database = new GameStore(getActivity().getApplicationContext());
		wordList = new ArrayList<Score>();

		activity.englishMode = false;
		activity.bookmarkedMode = false;
		// Mode 0 mixes languages and loads both pools, mode 1 uses only Tamil words and tamilWrongAnswers,
		// and mode 2 or higher uses English words and englishWrongAnswers.
		int selectedCategory = activity.gamesMenuFragment.selectedCategory;

		if (selectedCategory == 0) { // Bookmarks
			activity.bookmarkedMode = true;
			wordEntries = database.getRandomBookmarks(10);
			for (int i = 0; i < wordEntries.size(); i++) {
				WordEntry word = wordEntries.get(i);
				database.lookupMeaning(word, false);
			}
			englishWrongAnswers = database.getRandomWords(1, "en");
			tamilWrongAnswers = database.getRandomWords(1, "tm");

		} else if (selectedCategory == 1) { // Tamil Only
			wordEntries = database.getGameWords(1, "tm", "");
			tamilWrongAnswers = database.getRandomWords(1, "tm");

		} else {
			activity.englishMode = true;

			if (selectedCategory == 2) {
				wordEntries = database.getGameWords(1, "en", "");
			} else {
				// Modes from 3 up map to collections from 0, so mode 4 reads collection 1.
				int collection = selectedCategory - 3;
				String condition = database.getWotdCollectionWords(collection, 15, false);
				wordEntries = database.getGameWords(1, "en", condition);
			}
			englishWrongAnswers = database.getRandomWords(1, "en");
		}

		totalCount = 0;
		correctCount = 0;
		wrongCount = 0;
		// Every mode must supply at least ten words, because questions are read by index up to 9.
		loadNextWord();
	}

	private void loadNextWord() {
		// The page starts with the raw game_iphone template, and the word's markup is appended
		// after it.
		StringBuffer buffer = new StringBuffer();
		InputStream inputStream = getResources().openRawResource(R.raw.game_iphone);
		buffer.append(assetHelper.readStream(inputStream));

		currentWord = wordEntries.get(totalCount);

		buffer.append("<body class='con' style='direction:ltr;'>");
		buffer.append("<div class='mean'>");
		// Each "#" in the English text becomes a separator div before applyTags runs.
		String html = currentWord.english.replaceAll("#", "<div class='bot'></div>");
		buffer.append(converter.applyTags(html));
		buffer.append("</div>" + "<br /><br /> </body>");
		webView.loadDataWithBaseURL(null, buffer.toString(), "text/html", "UTF-8", null);

		// The buttons are filled before totalCount is incremented so that the wrong-answer slice
		// matches this question.
		setupChoices();
		totalCount += 1;
		Logger.log("Correct: " + answer);
		assetHelper.dismissDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setEditTextVisible(false);
		setMultipleButtonsVisible(true);

		// Both helpers must exist before startGameDelayed, because initGame and loadNextWord use
		// them.
		assetHelper = new AppUtils(getActivity());
		converter = new WordPageBuilder(getActivity().getApplicationContext());
		startGameDelayed();

		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_left_button:
				checkAnswer(1);
				break;
			case R.id.top_right_button:
				checkAnswer(2);
				break;
			case R.id.bot_left_button:
				checkAnswer(3);
				break;
			case R.id.bot_right_button:
				checkAnswer(4);
				break;
		}

		// The quiz ends after the tenth answer is checked.
		if (totalCount >= 10)
			finishGame();
		else
			loadNextWord();
	}
}
