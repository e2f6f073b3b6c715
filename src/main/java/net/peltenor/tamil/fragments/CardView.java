/*
 * Renders one flashcard as a layout holding an inflated card face, and animates it through a 3D
 * flip about its top or bottom edge or a rotation about a corner. A flip runs in a fixed order.
 * animateFlip first toggles frontShowing. Once the midpoint is passed, the update listener calls
 * onFlipHalfway once to swap the face contents and background. The end listener then toggles the
 * mirror, folds the rotation into the top margin through commitFlipLayout, and notifies the flip
 * listener. The word text cycles between the three forms of the current Phrase. Button taps go to
 * listeners the host sets through the setters, and these must be set before any tap or flip.
 */
package net.peltenor.tamil.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.data.model.Phrase;
import app.data.model.WordEntry;
import app.data.tts.ExtendedLocales;
import net.peltenor.tamil.R;
import net.peltenor.tamil.fragments.callbacks.FragmentActionHandler;
import net.peltenor.tamil.fragments.callbacks.FragmentCompletionHandler;
import net.peltenor.tamil.fragments.callbacks.FragmentListener;
import net.peltenor.tamil.fragments.callbacks.FragmentPositionHandler;

public class CardView extends RelativeLayout {
    private TextView wordText;
    private ImageButton deleteButton;
    private ImageButton sayWordButton;
    /**
     * The word the card was built for. It is null until setBookmarkWord runs, and while it is null
     * updateSayButtonVisibility leaves the say button alone.
     */
    private WordEntry bookmarkWord;
    // Fragment interaction listener for card flip
    private FragmentListener cardFlipListener;
    private FragmentActionHandler deleteCardListener;
    private FragmentCompletionHandler dictionaryListener;
    private FragmentPositionHandler speakOutListener;
    private Phrase phrase; // Current phrase showing
    private ImageButton dictionaryButton;
    private RelativeLayout cardLayout;
    /**
     * Index of the text form shown (1 Tamil, 2 transliteration, 0 English) as set by cyclePhrase.
     * It is also passed to the speak-out listener.
     */
    private int phraseShowing;
    /**
     * Names the face the card is turning to. It is toggled at the start of a flip, not at its end,
     * so during a flip it already names the new face.
     */
    private boolean frontShowing = true;
    /**
     * Guards onFlipHalfway so it runs once per flip, even though the update listener fires on
     * every frame past the midpoint.
     */
    private boolean halfFlipDone = false;
    private Matrix mirrorMatrix;
    /**
     * When true, onDraw flips the canvas horizontally with mirrorMatrix. It is toggled once per
     * completed flip.
     */
    private boolean mirrored = false;
    /**
     * Once set by requestPhraseCycle it stays set, so every later dictionary tap also advances the
     * phrase.
     */
    private boolean cyclePhraseAfterDictionary = false;

    public CardView(Context context) {
        super(context);
        initViews(context);
    }

    public String getCardWord() {
        return String.valueOf(wordText.getText());
    }

    /**
     * Cycles the phrase display type
     */
    public void cyclePhrase() {
        String nextText;
        // From 0 it shows phrase.tamil and stores 1; from 1 it shows the transliteration and
        // stores 2. Any other value shows English and resets to 0, including a value outside 0 to
        // 2 passed to setPhraseShowing. Requires setPhrase to have been called.
        if (phraseShowing == 0) {
            phraseShowing = 1;
            nextText = phrase.tamil;
        } else if (phraseShowing == 1) {
            phraseShowing = 2;
            nextText = phrase.transliteration;
        } else {
            phraseShowing = 0;
            nextText = phrase.english;
        }

        setCardWordText(nextText);
    }

    public void updateSayButtonVisibility() {
        if (bookmarkWord != null) {
            // The say button shows when the word's audio field is "en" or an extended locale is
            // set. Otherwise GONE removes it from the layout.
            int visibility = bookmarkWord.audio.equals("en") || ExtendedLocales.localeExtension != null ? VISIBLE : GONE;
            sayWordButton.setVisibility(visibility);
        }
    }

    /**
     * 3D rotation about X axis magic here
     */
    public void flipFromTop(int index, int dragged) {
        // With the pivot on the top edge, the card turns over about that edge.
        setPivotY(0);
        animateFlip(index, true, dragged);
    }

    public void flipFromBottom(int index, int dragged) {
        setPivotY(getHeight());
        animateFlip(index, false, dragged);
    }

    public void animateFlip(int index, boolean fromTop, int dragged) {
        // Toggled before the animation starts so that onFlipHalfway shows the face being turned
        // to.
        toggleFrontFlag();
        // The 180 degree rotation - full animation
        PropertyValuesHolder rotate = PropertyValuesHolder.ofFloat(View.ROTATION_X, fromTop ? 180 : -180);

        // Translation - offset each card so they timeline properly
        PropertyValuesHolder tx;
        PropertyValuesHolder ty;
        // Same offset rule as applyStackOffset. Index 0 gives no offset, a negative index gives a
        // positive offset (index -2 gives 28), and any index of 1 or more clamps to -14.
        if (index < 1) {
            tx = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, index * -14);
            ty = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, index * -14);
        } else {
            tx = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -14f);
            ty = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -14f);
        }

        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(this, rotate, tx, ty);

        // Part 1 - make sure to half flip layouts and listener from halfway
        halfFlipDone = false;
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Frames are not spaced evenly, so the test uses >= rather than equality, and
                // halfFlipDone limits the swap to the first such frame.
                if (animation.getAnimatedFraction() >= 0.5 && !halfFlipDone) {
                    onFlipHalfway();
                }
            }
        });

        // Dummy animation for using the shadow value
        PropertyValuesHolder shadow = PropertyValuesHolder.ofKeyframe("shadow",
                Keyframe.ofFloat(0f, 0),
                Keyframe.ofFloat(.5f, 1),
                Keyframe.ofFloat(1f, 0)
        );
        // The shadow value rises from 0 to 1 at the midpoint and falls back to 0, in step with the
        // rotation because both share the set's duration and interpolator.
        ObjectAnimator shadowAnim = ObjectAnimator.ofPropertyValuesHolder(this, shadow);

        // Paired with onFlipEnded in the end callback; a cancelled animation still runs
        // onAnimationEnd, so the pair stays balanced.
        cardFlipListener.onFlipStarted();

        AnimatorSet set = new AnimatorSet();

        // A longer drag gives a faster flip, and the sign of dragged is ignored. With integer
        // division, dragged 3000 gives 700 - 200 = 500 ms. Dragged 7000 gives 700 - 466 = 234,
        // which is raised to the 300 ms floor.
        int duration = 700 - Math.abs(dragged) / 15;
        if (duration < 300) { // Set a min bounds
            duration = 300;
        }
        set.setDuration(duration);
        set.playTogether(anim, shadowAnim);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Mirroring, layout commit and the listener's end call all wait for the full animation;
                // the mirror state flips once per completed flip.
                toggleMirror();
                commitFlipLayout();
                cardFlipListener.onFlipEnded();
            }
        });
        set.start();
    }

    /**
     * Builds a rotation about the given corner without starting it, for the caller to run or
     * combine. The rotation covers the rest of a half turn from the card's current in-plane
     * rotation.
     */
    public ObjectAnimator createFlipAnimator(int index, Corner pivot, boolean reverse) {
        final int defaultRotation = 180;

        final int startRotation = (int) getRotation();
        setPivotForCorner(pivot);

        // Set it so it animates to the correct position - negative rotation would be counter-clockwise rotations
        int endRotation;
        // For a current rotation of 30, reverse ends at 150 and otherwise the target is -150.
        if (reverse)
            endRotation = defaultRotation - startRotation;
        else
            endRotation = -(defaultRotation - startRotation);

        ObjectAnimator anim = ObjectAnimator.ofFloat(this, View.ROTATION,
                endRotation
        );
        // Cards are staggered by 50 ms per index, so index 3 starts 150 ms after the animator is
        // started.
        anim.setStartDelay(index * 50);
        anim.setDuration(700);
        // When the animation ends, rotation snaps back to the captured start value, so the rotated
        // pose does not persist.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Make sure the rotation of the object is correct
                setRotation(startRotation);
            }
        });
        return anim;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // concat applies the mirror on top of the current canvas transform before the children
        // draw.
        if (mirrored) {
            canvas.concat(mirrorMatrix);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Mirrors about the view's centre, and is recomputed on each size change so the axis
        // tracks the current width and height.
        mirrorMatrix.setScale(-1, 1, w / 2, h / 2);
    }

    public void initViews(Context context) {
        mirrorMatrix = new Matrix();
        // A large camera distance flattens the perspective of the rotationX flips, so the edge
        // nearest the viewer does not balloon out mid-turn.
        setCameraDistance(30000);

        // Inflate the card layout
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and then added. The findViewById calls below search the inflated
        // tree through this view.
        cardLayout = (RelativeLayout) inflater.inflate(R.layout.card, null);
        addView(cardLayout);

        // Card text views
        wordText = (TextView) findViewById(R.id.txt_word);

        // Delete word button register
        deleteButton = (ImageButton) findViewById(R.id.delete_card_button);
        // The click handlers read bookmarkWord, phrase and phraseShowing at tap time, so they act
        // on whatever the card holds when tapped.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteCardListener.onAction(bookmarkWord, phrase);
            }
        });

        sayWordButton = (ImageButton) findViewById(R.id.say_word_button);
        sayWordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speakOutListener.onPositionChanged(bookmarkWord, phrase, phraseShowing);
            }
        });

        dictionaryButton = (ImageButton) findViewById(R.id.dictionary_button);
        dictionaryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dictionary listener is told first, and the phrase advances afterwards only
                // if requestPhraseCycle was called.
                dictionaryListener.onComplete(bookmarkWord, phrase);
                if (cyclePhraseAfterDictionary) {
                    cyclePhrase();
                }
            }
        });

        // frontShowing starts true, so a new card shows its front face.
        updateCardVisibility();
    }

    /**
     * getWidth and getHeight are 0 before layout, so the right and bottom corners need a measured
     * card to land on the edge.
     */
    public void setPivotForCorner(Corner corner) {
        switch (corner) {
            case TOP_LEFT: {
                setPivotX(0);
                setPivotY(0);
            }
            break;

            case TOP_RIGHT: {
                setPivotX(getWidth());
                setPivotY(0);
            }
            break;

            case BOTTOM_LEFT: {
                setPivotX(0);
                setPivotY(getHeight());
            }
            break;

            case BOTTOM_RIGHT: {
                setPivotX(getWidth());
                setPivotY(getHeight());
            }
            break;
        }
    }

    public void requestPhraseCycle() {
        cyclePhraseAfterDictionary = true;
    }

    /**
     * Shows the card back without touching frontShowing, so a later updateCardVisibility or flip
     * still uses the stored side.
     */
    public void hideCardContents() {
        wordText.setVisibility(INVISIBLE);
        deleteButton.setVisibility(INVISIBLE);
        sayWordButton.setVisibility(INVISIBLE);
        dictionaryButton.setVisibility(INVISIBLE);
        cardLayout.findViewById(R.id.rotation_layout).setBackgroundResource(R.drawable.bg_card_back);
        cardLayout.findViewById(R.id.rotation_layout).getBackground().
                setDither(true);
    }

    /**
     * Callbacks
     */

    public WordEntry getBookmarkWord() {
        return bookmarkWord;
    }

    /**
     * Shows the Tamil form but leaves phraseShowing unchanged, so the next cyclePhrase step
     * follows from the stored index.
     */
    public void setBookmarkWord(WordEntry bookmark) {
        bookmarkWord = bookmark;
        setCardWordText(bookmark.tamil);
    }

    public void setCardFlipListener(FragmentListener listener) {
        cardFlipListener = listener;
    }

    public void setCardWordText(String text) {
        wordText.setText(text);
    }

    public void setDeleteCardListener(FragmentActionHandler listener) {
        deleteCardListener = listener;
    }

    public void setDictionaryListener(FragmentCompletionHandler listener) {
        dictionaryListener = listener;
    }

    public Phrase getPhrase() {
        return phrase;
    }

    public void setPhrase(Phrase phrase) {
        this.phrase = phrase;
    }

    public void setPhraseShowing(int phraseShowing) {
        this.phraseShowing = phraseShowing;
    }

    public void setSpeakOutListener(FragmentPositionHandler listener) {
        speakOutListener = listener;
    }

    public void flipInnerLayout() {
        // Each call adds 180 with no wrap, so the inner layout alternates between its two faces
        // (0, 180, 360, and so on).
        float rotation = findViewById(R.id.rotation_layout).getRotationX() + 180;
        findViewById(R.id.rotation_layout).setRotationX(rotation);
    }

    public void toggleFrontFlag() {
        frontShowing = !frontShowing;
    }

    public void toggleMirror() {
        // invalidate schedules a redraw so onDraw picks up the new mirror state.
        mirrored = !mirrored;
        invalidate();
    }

    /**
     * Support functions
     */

    // The pivot on the card has changed, the card view needs to be reset to the correct position
    public void commitFlipLayout() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        // The vertical shift left by the flip: with rotation 180 and pivot at the top, topShift = 1 *
        // (0 - height) = -height; with pivot at the bottom it is +height; a rotation of 0 or 360
        // gives 0. Must run before rotation is reset below.
        float topShift = (Math.abs(getRotationX()) % 360) / 180 * (getPivotY() * 2 - getHeight());
        layoutParams.topMargin = (int) (layoutParams.topMargin + topShift);
        // Both 3D axes are reset here. The in-plane ROTATION used by createFlipAnimator is not
        // touched.
        setRotationX(0);
        setRotationY(0);
        // The inner layout takes the half turn the outer view just gave up, so the face seen at
        // the end of the flip is kept after the reset.
        flipInnerLayout();

        // Applying the params requests a layout with the new top margin.
        setLayoutParams(layoutParams);
    }

    /**
     * Sets the whole face at once from frontShowing. onFlipHalfway does the same mid-flip and also
     * marks halfFlipDone.
     */
    public void updateCardVisibility() {
        if (frontShowing) {
            wordText.setVisibility(VISIBLE);
            deleteButton.setVisibility(VISIBLE);
            sayWordButton.setVisibility(VISIBLE);
            dictionaryButton.setVisibility(VISIBLE);
            cardLayout.findViewById(R.id.rotation_layout).setBackgroundResource(R.drawable.bg_card);
            cardLayout.findViewById(R.id.rotation_layout).getBackground()
                    .setDither(true);
            // Called after the buttons are made visible, so the say button can be hidden again for
            // words without usable audio.
            updateSayButtonVisibility();
        } else {
            wordText.setVisibility(INVISIBLE);
            deleteButton.setVisibility(INVISIBLE);
            sayWordButton.setVisibility(INVISIBLE);
            dictionaryButton.setVisibility(INVISIBLE);
            cardLayout.findViewById(R.id.rotation_layout).setBackgroundResource(R.drawable.bg_card_back);
            cardLayout.findViewById(R.id.rotation_layout).getBackground()
                    .setDither(true);
        }
    }

    public void onFlipHalfway() {
        if (frontShowing) {
            wordText.setVisibility(VISIBLE);
            deleteButton.setVisibility(VISIBLE);
            sayWordButton.setVisibility(VISIBLE);
            dictionaryButton.setVisibility(VISIBLE);
            cardLayout.findViewById(R.id.rotation_layout).setBackgroundResource(R.drawable.bg_card);
            cardLayout.findViewById(R.id.rotation_layout).getBackground()
                    .setDither(true);
            halfFlipDone = true;
            updateSayButtonVisibility();
        } else {
            wordText.setVisibility(INVISIBLE);
            deleteButton.setVisibility(INVISIBLE);
            sayWordButton.setVisibility(INVISIBLE);
            dictionaryButton.setVisibility(INVISIBLE);
            cardLayout.findViewById(R.id.rotation_layout).setBackgroundResource(R.drawable.bg_card_back);
            cardLayout.findViewById(R.id.rotation_layout).getBackground()
                    .setDither(true);
            halfFlipDone = true;
        }
    }

    /**
     * Places the card without animation at the offset animateFlip animates to. For example, index
     * 2 gives -14 on both axes.
     */
    public void applyStackOffset(int index) {
        float tx;
        float ty;
        if (index < 1) {
            tx = index * -14;
            ty = index * -14;
        } else {
            tx = -14f;
            ty = -14f;
        }
        setTranslationX(tx);
        setTranslationY(ty);
    }

    /**
     * Inner classes
     */
    enum Corner {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }
}
