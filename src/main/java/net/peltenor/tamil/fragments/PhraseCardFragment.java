/*
 * Shows the bookmarked phrases as cards in two piles: the top pile fills the upper half of the
 * container and the bottom pile the lower half. onCreateView loads the bookmarks and builds three
 * tabs whose selection decides which phrase field each card shows. setupCardStacks then creates
 * empty piles and waits for the first layout to size the cards and add them. A fling or tap on
 * either half moves that pile's top card to the other pile with a flip, and onAction deletes a
 * bookmark and animates its card out. Changing tab saves the choice in preferences, clears the
 * container and rebuilds the piles. The fragment registers itself on every card for flip, speak,
 * delete and dictionary events.
 */
package net.peltenor.tamil.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;

import app.data.model.Phrase;
import app.data.model.WordEntry;
import app.data.PhraseBookStore;
import app.data.WordDictionaryStore;
import app.util.AppUtils;
import app.util.Logger;
import app.util.SoundPlayer;
import net.peltenor.tamil.R;
import net.peltenor.tamil.fragments.callbacks.FragmentActionHandler;
import net.peltenor.tamil.fragments.callbacks.FragmentCompletionHandler;
import net.peltenor.tamil.fragments.callbacks.FragmentListener;
import net.peltenor.tamil.fragments.callbacks.FragmentPositionHandler;

import java.util.ArrayList;
import java.util.List;

public class PhraseCardFragment extends Fragment implements FragmentListener, FragmentActionHandler, FragmentPositionHandler, FragmentCompletionHandler {
    public PhraseCardFragment() {
    }

    /**
     * Both stay 0 until the container's first layout. Cards get these sizes, and cardHeight is
     * also the y that divides the two piles.
     */
    int cardWidth = 0;
    int cardHeight = 0;

    /**
     * Index 0 is the top pile and 1 the bottom; within each list the last card is the one on top.
     */
    private List<ArrayList<CardView>> cardStacks;
    private PhraseBookStore phraseStore;
    private AppUtils preferences;
    private SoundPlayer speechPlayer;
    private TabHost tabHost;
    /**
     * Number of phrases placed face-down on the bottom pile at build time; it stays 0 here, so every
     * phrase starts on the top pile.
     */
    private int stackedCount = 0;

    // metrics
    int verticalMargin;
    int horizontalMargin;

    public GestureDetector gestureDetector; // detects flings and taps on the card piles
    RelativeLayout cardContainer;  //This is the main card container
    ArrayList<Phrase> phrases;
    boolean[] cardSwipeable;  // this is used to check if the card is swiable
    /**
     * Set false when a flip starts or a card animates out, and true again when that flip or
     * animation ends.
     */
    public boolean idle = true;

    /**
     * Tag of the selected tab, which addCardView reads to choose each card's text.
     */
    private String currentTab = "";

    /**
     * Builds the three tabs, saves and reacts to tab changes, then restores the saved tab.
     */
    private void setupTabs(final View view) {
        tabHost = (TabHost) view.findViewById(R.id.tabHost);
        tabHost.setup();

        // Tab for Tamil
        TabHost.TabSpec spec1 = tabHost.newTabSpec("\u0BA4\u0BAE\u0BBF\u0BB4\u0BCD");
        // Each tab's tag equals its indicator text; these tags are what gets saved and what
        // addCardView compares against.
        spec1.setContent(R.id.tab1);
        spec1.setIndicator("\u0BA4\u0BAE\u0BBF\u0BB4\u0BCD");

        // Tab for English
        TabHost.TabSpec spec2 = tabHost.newTabSpec("English");
        spec2.setIndicator("English");
        spec2.setContent(R.id.tab2);

        // Tab for Transliteration
        TabHost.TabSpec spec3 = tabHost.newTabSpec("TRANSLITERATION");
        spec3.setIndicator("TRANSLITERATION");
        spec3.setContent(R.id.tab3);

        tabHost.addTab(spec1);
        tabHost.addTab(spec2);
        tabHost.addTab(spec3);

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                Logger.log("TAB: " + tabId);
                // The tag is saved and copied to currentTab before the rebuild, so the new cards
                // use the new tab.
                preferences.setPhraseCardTab(tabId);
                currentTab = tabId;
                // Rebuilds only after setupCardStacks has run once, clearing the old cards first
                // so none from the previous tab remain.
                if (cardContainer != null) {
                    cardContainer.removeAllViews();
                    setupCardStacks(view);
                }
            }
        });

        // setting the tab to previous selection
        currentTab = preferences.getPhraseCardTab();
        // With no saved tab the first tab stays selected, and currentTab is set to its tag
        // directly because no change event fires.
        if (!currentTab.equals("")) {
            tabHost.setCurrentTabByTag(currentTab);
        } else {
            currentTab = "\u0BA4\u0BAE\u0BBF\u0BB4\u0BCD";
        }
    }

    private void setupCardStacks(View view) {
        // Fresh lists are made each time, so a rebuild drops every card of the previous piles.
        cardStacks = new ArrayList<ArrayList<CardView>>();
        cardStacks.add(new ArrayList<CardView>());
        cardStacks.add(new ArrayList<CardView>());

        // this marks both card stacks as swipeable
        cardSwipeable = new boolean[]{true, true};

        // An empty list only shows a toast; the piles are still set up, empty.
        if (phrases.size() == 0) {
            preferences.showLongToastAtTop("Empty Phrase Bookmark List!");
        }

        // These resource values become each card's padding in addCardView.
        verticalMargin = getResources().getInteger(R.integer.vertical_card_magin);
        horizontalMargin = getResources().getInteger(R.integer.horizontal_card_magin);

        // this is for events on the card pile
        gestureDetector = new GestureDetector(getActivity(), gestureListener);
        // Every touch on the root view goes to the detector; onDown returning true keeps the rest
        // of each gesture coming.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });

        // finds the layout where the cards are added
        cardContainer = (RelativeLayout) view.findViewById(R.id.main_flash_card_container);
        // Sizes are known only after layout, so the cards are added from this listener, which
        // removes itself and runs once per setup.
        cardContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // remove the previous listener
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    cardContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    cardContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // calculating the card height and width
                cardHeight = cardContainer.getHeight() / 2; // Div by 2, since card stack occupies only half the screen
                cardWidth = cardContainer.getWidth();

                // adding the cards to the top stack
                for (int x = 0; x < phrases.size(); x++) {
                    // the remaining cards go to the bottom stack, last phrase first
                    if (x < phrases.size() - stackedCount) {
                        // With stackedCount 0 every phrase lands here in list order, so the last
                        // phrase ends on top. For example, with 5 phrases and stackedCount 2, x =
                        // 0 to 2 go to the top pile; at x = 3 the bottom pile gets phrases 4 and
                        // then 3, face-down, and the loop stops.
                        addCardView(0, phrases.get(x), false);
                    } else {
                        // Walks backward from the last phrase down to x, so phrase x ends on top
                        // of the bottom pile.
                        for (int i = phrases.size() - 1; i >= x; i--) {
                            Logger.log("i = " + i + "   x = " + x);
                            addCardView(1, phrases.get(i), true);
                        }
                        // The inner loop has already added every remaining phrase.
                        break;
                    }
                }
            }
        });
    }

    /**
     * Adds nothing; onCreateView also turns the options menu off.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_phrase_card, container, false);

        WordDictionaryStore dictStore = new WordDictionaryStore(getActivity().getApplicationContext());
        // The stores and preferences use the application context, and the sound player uses the
        // activity.
        phraseStore = new PhraseBookStore(getActivity().getApplicationContext());
        preferences = new AppUtils(getActivity().getApplicationContext());
        speechPlayer = new SoundPlayer(getActivity());

        // read all the phrases bookmarks
        phrases = phraseStore.getBookmarks();

        // A container left from an earlier view of this fragment would make the tab restore in
        // setupTabs build the piles too.
        cardContainer = null;
        // setupTabs runs first so that currentTab is known before any card is made.
        setupTabs(rootView);
        setupCardStacks(rootView);

        setHasOptionsMenu(false);
        return rootView;
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onFlipEnded() {
        // Paired with onFlipStarted, which clears the flag.
        idle = true;
    }

    @Override
    public void onComplete(WordEntry entry, Phrase phrase) {
    }

    /**
     * Built when the fragment is constructed, so it exists before setupCardStacks hands it to a
     * detector.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for the down event is what lets the detector report the later fling
            // or tap.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The pile is chosen from where the fling started, not where it ended.
            int stackIndex = stackIndexAt(e1);
            ArrayList<CardView> stack = cardStacks.get(stackIndex);
            int stackSize = stack.size();
            // A fling on an empty pile does nothing.
            if (stackSize > 0) {
                CardView topCard = stack.get(stackSize - 1);
                onCardFling(topCard, stackIndex, velocityX, velocityY);
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int stackIndex = stackIndexAt(e);
            ArrayList<CardView> stack = cardStacks.get(stackIndex);
            int stackSize = stack.size();
            // A tap acts as a fling of 2000 toward the other pile with an x velocity of 1, so it
            // counts as vertical. For example, a tap on the top half calls onCardFling(card, 0, 1,
            // 2000), which moves the card down.
            float velocityY = stackIndex == 0 ? 2000f : -2000f;

            if (stackSize > 0) {
                CardView topCard = stack.get(stackSize - 1);
                onCardFling(topCard, stackIndex, 1f, velocityY);
            }
            return true;
        }
    };


    // add CardView to the Card container
    public void addCardView(int stackIndex, Phrase phrase, boolean hidden) {
        // create a cardView object
        CardView card = new CardView(getActivity().getApplicationContext());

        // set the card stack based on the stackIndex
        card.applyStackOffset(cardStacks.get(stackIndex).size());

        // applyStackOffset above was given the pile size before this card is added, which is the
        // card's index in its pile.
        card.setCardFlipListener(this);
        card.setSpeakOutListener(this);
        card.setDeleteCardListener(this);
        card.setDictionaryListener(this);

        // Hidden cards are set up face-down: the inner layout is flipped, the front flag toggled
        // and the contents hidden.
        if (hidden) {
            card.flipInnerLayout();
            card.toggleFrontFlag();
            card.hideCardContents();
        }

        card.setPadding(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);

        // pick the text for the selected tab
        if (currentTab.equals("\u0BA4\u0BAE\u0BBF\u0BB4\u0BCD")) {
            // The first tab's tag shows the english field as code 0, "English" shows the tamil
            // field as code 1, and any other tag shows the transliteration as code 2.
            card.setCardWordText(phrase.english);
            card.setPhraseShowing(0);
        } else if (currentTab.equals("English")) {
            card.setCardWordText(phrase.tamil);
            card.setPhraseShowing(1);
        } else {
            card.setCardWordText(phrase.transliteration);
            card.setPhraseShowing(2);
        }

        card.requestPhraseCycle();

        // remember the phrase
        card.setPhrase(phrase);

        // Uses the sizes measured in the layout listener; before that listener runs both are 0.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cardWidth, cardHeight);
        // Bottom-pile cards are pushed down by one card height.
        params.topMargin = stackIndex == 1 ? cardHeight : 0;
        // The card is appended to its pile and then added as the container's last child, so it is
        // drawn above the earlier cards as the pile's top.
        cardStacks.get(stackIndex).add(card);
        cardContainer.addView(card, params);
        // Called only once the card is in the container.
        card.updateSayButtonVisibility();
    }

    public void dismissTopCard() {
        // Always takes the top pile's top card out toward the bottom-left corner.
        animateCardOut(0, CardView.Corner.BOTTOM_LEFT);
    }

    public int stackIndexAt(MotionEvent e) {
        // Example: a 1000-pixel container gives a cardHeight of 500, so y = 620 picks pile 1 and y
        // = 480 picks pile 0.
        return e.getY() > cardHeight ? 1 : 0;
    }

    @Override
    public void onFlipStarted() {
        idle = false;
    }

    @Override
    public void onAction(WordEntry word, Phrase phrase) {
        // The phrase store is reloaded, but the on-screen piles are not rebuilt; only the deleted
        // phrase's card is animated out, as the top card of the pile that holds it.
        phraseStore.deleteBookmark(phrase.id);

        // reload the phrases
        phrases = phraseStore.getBookmarks();

        for (int stackIndex = 0; stackIndex < cardStacks.size(); stackIndex++) {
            ArrayList<CardView> stack = cardStacks.get(stackIndex);
            for (int i = 0; i < stack.size(); i++) {
                CardView card = stack.get(i);
                // Compares by reference, so only the card holding this exact Phrase object
                // matches; with no match nothing is animated.
                if (card.getPhrase() == phrase) {
                    // Moving the card to the end makes it the pile's top card, which is the card
                    // animateCardOut takes.
                    stack.remove(i);
                    stack.add(card);
                    animateCardOut(stackIndex, CardView.Corner.BOTTOM_LEFT);
                    // Stops after the first match.
                    return;
                }
            }
        }
    }

    /**
     * Throws IndexOutOfBounds if the chosen pile is empty. The end listener removes the card from
     * that pile.
     */
    public void animateCardOut(final int stackIndex, CardView.Corner corner) {
        List<Animator> animList = new ArrayList<Animator>();
        ArrayList<CardView> stack = cardStacks.get(stackIndex);
        // The last card in the list is the top card.
        final CardView topCard = stack.get(stack.size() - 1);
        Animator anim = topCard.createFlipAnimator(0, corner, true);
        animList.add(anim);

        // Raised above the other cards so the flip draws over them.
        cardContainer.bringChildToFront(topCard);
        cardContainer.requestLayout();

        idle = false;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animList);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                idle = true;
                // Removal uses the pile index captured when the animation began.
                cardStacks.get(stackIndex).remove(topCard);

                cardContainer.removeView(topCard);
            }
        });
        set.start();
    }

    @Override
    public void onPositionChanged(WordEntry word, Phrase phrase, int phraseShowing) {
        // Code 1 speaks the tamil field with "en"; codes 0 and 2 speak the english field with
        // "tm". For example, a card on the "English" tab reports 1.
        if (phraseShowing != 0 && phraseShowing != 2) {
            speechPlayer.speak(phrase.tamil, "en");
        } else {
            speechPlayer.speak(phrase.english, "tm");
        }

    }

    public void onCardFling(CardView card, int fromIndex, float velocityX, float velocityY) {
        // Equal x and y speeds count as not vertical.
        boolean isVertical = Math.abs(velocityY) > Math.abs(velocityX);
        // setupCardStacks sets both flags true and nothing in this file changes them, so this is
        // true here.
        boolean stacksSwipeable = cardSwipeable[0] && cardSwipeable[1];
        List<CardView> topStack = cardStacks.get(0);
        List<CardView> bottomStack = cardStacks.get(1);
        switch (fromIndex) {
        case 0:
            // Top-pile cards move only on a downward, mostly vertical fling.
            if (velocityY > 0 && isVertical && stacksSwipeable) {
                cardContainer.bringChildToFront(card);
                cardContainer.requestLayout();
                // Assumes card is the top pile's last card, which is the card the gesture listener
                // passes.
                topStack.remove(topStack.size() - 1);
                bottomStack.add(card);
                // The flip is given the card's new index in the bottom pile and the x speed as an
                // int.
                card.flipFromBottom(bottomStack.size() - 1, (int) velocityX);
            }
            break;

        case 1:
            // Bottom-pile cards move only on an upward, mostly vertical fling.
            if (velocityY < 0 && isVertical && stacksSwipeable) {
                cardContainer.bringChildToFront(card);
                cardContainer.requestLayout();
                bottomStack.remove(bottomStack.size() - 1);
                topStack.add(card);
                card.flipFromTop(topStack.size() - 1, (int) velocityX);
            }
            break;
        }
    }
}
