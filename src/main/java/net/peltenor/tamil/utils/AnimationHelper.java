/*
 * Builds the card-flip animations for a quiz screen: the answer text, the right/wrong icon, and
 * the correct and incorrect counters. Each text element is a pair of views where one is shown and
 * the other is GONE. Each flip method picks the outgoing and incoming view, sets the incoming
 * content, and chains two 500 ms rotations. The outgoing view turns edge-on first, then the
 * incoming view turns face-on. Each method returns only the first animator, unstarted, so the
 * caller must start it or play it in a set; its end listener starts the second half. The icon flip
 * keeps its own side state in currentSide instead of reading visibility.
 */
package net.peltenor.tamil.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import net.peltenor.tamil.R;

public class AnimationHelper {

    private TextView correctAnswerFirst, correctAnswerSecond;
    private ImageView correctAnswerIconCorrect, correctAnswerIconIncorrect;

    private TextView correctIndicatorFirst, correctIndicatorSecond;
    private TextView incorrectIndicatorFirst, incorrectIndicatorSecond;
    private Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private Interpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * Only flipIcon reads or writes this. It starts at 0, so the first flipIcon call assumes the
     * correct-answer icon is the one showing.
     */
    private int currentSide = 0; // 0 - Correct; 1 - Incorrect;

    /**
     * All eight views are looked up once here, so rootView must contain every id. The helper keeps
     * animating these same view objects, even if a new layout is inflated later.
     */
    public AnimationHelper(View rootView) {
        correctIndicatorFirst = (TextView) rootView.findViewById(R.id.correct_text_indicator_first);
        correctIndicatorSecond = (TextView) rootView.findViewById(R.id.correct_text_indicator_second);

        incorrectIndicatorFirst = (TextView) rootView.findViewById(R.id.incorrect_text_indicator_first);
        incorrectIndicatorSecond = (TextView) rootView.findViewById(R.id.incorrect_text_indicator_second);

        correctAnswerFirst = (TextView) rootView.findViewById(R.id.correct_answer_text_first);
        correctAnswerSecond = (TextView) rootView.findViewById(R.id.correct_answer_text_second);

        correctAnswerIconCorrect = (ImageView) rootView.findViewById(R.id.correct_answer_indicator_correct);
        correctAnswerIconIncorrect = (ImageView) rootView.findViewById(R.id.correct_answer_indicator_incorrect);
    }

    /**
     * When correct is true, the incoming face is blank; otherwise it shows the answer. The second
     * rotation is created here but starts only when the first one ends.
     */
    public Animator flipText(String answer, boolean correct) {

        TextView visibleView;
        TextView hiddenView;

        // Whichever view of the pair is GONE becomes the incoming one, so calls alternate. The
        // first call flips first→second, and the next call flips second→first.
        if (correctAnswerFirst.getVisibility() == View.GONE) {
            visibleView = correctAnswerSecond;
            hiddenView = correctAnswerFirst;
        } else {
            visibleView = correctAnswerFirst;
            hiddenView = correctAnswerSecond;
        }



        hiddenView.setText(correct ? "" : answer);

        // At 90 degrees the view is edge-on, so the swap of views in the end listener is not seen.
        ObjectAnimator flipOut = ObjectAnimator.ofFloat(visibleView, "rotationY", 0, 90);
        flipOut.setDuration(500);
        flipOut.setInterpolator(accelerateInterpolator);

        // Starting at -90 makes the new face come in from the opposite edge, so a full flip takes
        // 500 + 500 = 1000 ms.
        final ObjectAnimator flipIn = ObjectAnimator.ofFloat(hiddenView, "rotationY", -90, 0);
        flipIn.setDuration(500);
        flipIn.setInterpolator(decelerateInterpolator);

        final TextView finalOldTextView = visibleView;
        final TextView finalNewTextView = hiddenView;
        // The order matters: the old view is hidden, the incoming rotation starts, then the new
        // view is shown. Because the view is at -90 degrees when it appears, it does not flash
        // face-on.
        flipOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finalOldTextView.setVisibility(View.GONE);
                flipIn.start();
                finalNewTextView.setVisibility(View.VISIBLE);
            }
        });

        return flipOut;
    }

    public Animator flipIcon(boolean correct) {

        ImageView visibleView;
        ImageView hiddenView;

        // This is a four-case table on the current side and the new result. For example, with
        // currentSide 1 and correct true, the incorrect icon flips out, the correct icon flips in,
        // and currentSide becomes 0. When the side does not change, one view is both outgoing and
        // incoming, so the same icon spins out and back in.
        if (currentSide == 0 && correct) {
            visibleView = correctAnswerIconCorrect;
            hiddenView = correctAnswerIconCorrect;
            currentSide = 0;
        } else if (currentSide == 1 && correct) {
            visibleView = correctAnswerIconIncorrect;
            hiddenView = correctAnswerIconCorrect;
            currentSide = 0;
        } else if (currentSide == 0 && !correct) {
            visibleView = correctAnswerIconCorrect;
            hiddenView = correctAnswerIconIncorrect;
            currentSide = 1;
        } else {
            visibleView = correctAnswerIconIncorrect;
            hiddenView = correctAnswerIconIncorrect;
            currentSide = 1;
        }

        ObjectAnimator flipOut = ObjectAnimator.ofFloat(visibleView, "rotationY", 0, 90);
        flipOut.setDuration(500);
        flipOut.setInterpolator(accelerateInterpolator);

        final ObjectAnimator flipIn = ObjectAnimator.ofFloat(hiddenView, "rotationY", -90, 0);
        flipIn.setDuration(500);
        flipIn.setInterpolator(decelerateInterpolator);

        final ImageView finalOldImageView = visibleView;
        final ImageView finalNewImageView = hiddenView;
        flipOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finalOldImageView.setVisibility(View.GONE);
                flipIn.start();
                finalNewImageView.setVisibility(View.VISIBLE);
            }
        });

        return flipOut;
    }

    /**
     * Flips the correct-answer counter pair the same way as flipText. The text is set only when
     * score is above 0, so a score of 0 or less leaves whatever text the incoming view already
     * had.
     */
    public Animator flipCorrectCount(int score) {
        TextView visibleView;
        TextView hiddenView;

        if (correctIndicatorFirst.getVisibility() == View.GONE) {
            visibleView = correctIndicatorSecond;
            hiddenView = correctIndicatorFirst;
        } else {
            visibleView = correctIndicatorFirst;
            hiddenView = correctIndicatorSecond;
        }

        if (score > 0) {
            hiddenView.setText(String.valueOf(score));
        }

        ObjectAnimator flipOut = ObjectAnimator.ofFloat(visibleView, "rotationY", 0, 90);
        flipOut.setDuration(500);
        flipOut.setInterpolator(accelerateInterpolator);

        final ObjectAnimator flipIn = ObjectAnimator.ofFloat(hiddenView, "rotationY", -90, 0);
        flipIn.setDuration(500);
        flipIn.setInterpolator(decelerateInterpolator);

        final TextView finalOldTextView = visibleView;
        final TextView finalNewTextView = hiddenView;
        flipOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finalOldTextView.setVisibility(View.GONE);
                flipIn.start();
                finalNewTextView.setVisibility(View.VISIBLE);
            }
        });

        return flipOut;
    }

    /**
     * Same as flipCorrectCount, but on the incorrect-answer counter pair. A score of 0 or below
     * again keeps the incoming view's old text.
     */
    public Animator flipIncorrectCount(int score) {
        TextView visibleView;
        TextView hiddenView;

        if (incorrectIndicatorFirst.getVisibility() == View.GONE) {
            visibleView = incorrectIndicatorSecond;
            hiddenView = incorrectIndicatorFirst;
        } else {
            visibleView = incorrectIndicatorFirst;
            hiddenView = incorrectIndicatorSecond;
        }

        if (score > 0) {
            hiddenView.setText(String.valueOf(score));
        }

        ObjectAnimator flipOut = ObjectAnimator.ofFloat(visibleView, "rotationY", 0, 90);
        flipOut.setDuration(500);
        flipOut.setInterpolator(accelerateInterpolator);

        final ObjectAnimator flipIn = ObjectAnimator.ofFloat(hiddenView, "rotationY", -90, 0);
        flipIn.setDuration(500);
        flipIn.setInterpolator(decelerateInterpolator);

        final TextView finalOldTextView = visibleView;
        final TextView finalNewTextView = hiddenView;
        flipOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finalOldTextView.setVisibility(View.GONE);
                flipIn.start();
                finalNewTextView.setVisibility(View.VISIBLE);
            }
        });

        return flipOut;
    }
}
