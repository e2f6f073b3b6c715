/*
 * Base class for the game screens: it inflates one shared game layout and wires the go button and
 * four option buttons to itself as their click listener. The host activity must implement
 * GameFragmentCallback; onAttach checks this and onDetach clears the reference. animateAnswer
 * raises the correct or wrong counter and plays the icon, text and counter flips together. Two
 * visibility helpers switch between the multiple-choice buttons and the text-entry area.
 */
package net.peltenor.tamil.fragments;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.data.model.Score;
import net.peltenor.tamil.R;
import net.peltenor.tamil.utils.AnimationHelper;

/**
 * Being abstract, it leaves onClick to concrete subclasses, which receive clicks from the go
 * button and all four option buttons.
 */
abstract public class BaseGameFragment extends Fragment implements View.OnClickListener {

    protected EditText inputEditText;
    protected View rootView;
    private TextView goButton;


    protected Button bottomLeftButton;
    protected Button topRightButton;
    private ImageButton speakerButton;

    protected Button bottomRightButton;

    protected Button topLeftButton;
    private RelativeLayout multipleButtonLayout;

    private RelativeLayout editTextLayout;

    protected WebView webView;


    /**
     * Start at zero for each new instance; only animateAnswer raises correctCount and wrongCount,
     * and totalCount is not changed in this class.
     */
    protected int totalCount, correctCount, wrongCount;

    protected ArrayList<Score> wordList;

    private AnimationHelper animationHelper;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast makes a host without the interface fail at attach time, with a message naming
        // that activity, rather than later when the callback is used.
        try {
            this.callback = (GameFragmentCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getLocalClassName() + " need implement GameFragmentCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        this.rootView = inflater.inflate(R.layout.fragment_base_game, container, false);

        this.goButton = (TextView) this.rootView.findViewById(R.id.go_btn);
        this.topLeftButton = (Button) this.rootView.findViewById(R.id.top_left_button);
        this.topRightButton = (Button) this.rootView.findViewById(R.id.top_right_button);
        this.bottomLeftButton = (Button) this.rootView.findViewById(R.id.bot_left_button);
        this.bottomRightButton = (Button) this.rootView.findViewById(R.id.bot_right_button);
        this.inputEditText = (EditText) this.rootView.findViewById(R.id.game_edit_text);

        this.webView = (WebView) this.rootView.findViewById(R.id.webView);

        // Only these five views report clicks to this fragment; the speaker button gets no
        // listener here.
        this.goButton.setOnClickListener(this);
        this.topLeftButton.setOnClickListener(this);
        this.topRightButton.setOnClickListener(this);
        this.bottomLeftButton.setOnClickListener(this);
        this.bottomRightButton.setOnClickListener(this);

        this.speakerButton = (ImageButton) this.rootView.findViewById(R.id.speaker_btn);
        this.multipleButtonLayout = (RelativeLayout) this.rootView.findViewById(R.id.multiple_btn_rl);
        this.editTextLayout = (RelativeLayout) this.rootView.findViewById(R.id.edit_text_rl);

        // animationHelper stays null until this runs, so animateAnswer works only after
        // onCreateView.
        this.animationHelper = new AnimationHelper(this.rootView);
        // Recreated each time the view is built, so entries from an earlier view are dropped.
        this.wordList = new ArrayList<>();


        return this.rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Outside the attach window callback is null, so code that uses it must check for null.
        this.callback = null;
    }

    /**
     * Example: with correctCount at 2, a correct answer makes it 3 and the counter flip shows 3,
     * alongside the icon and text flips.
     */
    protected void animateAnswer(boolean correct, String mainText) {
        AnimatorSet animation = new AnimatorSet();

        if (correct) {
            ++this.correctCount;
            animation.playTogether(this.animationHelper.flipIcon(correct), this.animationHelper.flipText(mainText, correct), this.animationHelper.flipCorrectCount(this.correctCount));
        } else {
            ++this.wrongCount;
            animation.playTogether(this.animationHelper.flipIcon(correct), this.animationHelper.flipText(mainText, correct), this.animationHelper.flipIncorrectCount(this.wrongCount));
        }

        animation.start();
    }


    protected void setMultipleButtonsVisible(boolean visible) {
        // GONE removes the layout from measuring as well as hiding it, so the other input area can
        // take its space.
        this.multipleButtonLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    protected void setEditTextVisible(boolean visible) {
        this.editTextLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }





    public GameFragmentCallback callback;

    public interface GameFragmentCallback {
        void onOptionChosen(int optionIndex);
    }
}
