/*
 * Shows the bookmarked words as two stacked rows of flash cards and opens a tabbed meaning dialog
 * for a chosen word. onCreateView creates the helpers and then calls setupSortTabs, which loads
 * the word list in the chosen order. After that, setupCardViews waits for the card container's
 * first layout, sizes the rows and adds the cards. Touches on the root view go through a
 * GestureDetector to the top card of the touched row, and onCardFling moves that card between the
 * two row lists. Card callbacks come back here to speak a word, delete a bookmark or open the
 * dialog, whose three WebViews are switched by tabs; the dictionary page calls back through
 * CrossWordBridge to jump to linked words.
 */
package net.peltenor.tamil.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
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
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.dictionary.WordPageBuilder;
import app.data.model.Phrase;
import app.data.model.WordEntry;
import app.data.WordDictionaryStore;
import app.util.AnalyticsLogger;
import app.util.AppUtils;
import app.util.Logger;
import app.util.SoundPlayer;
import net.peltenor.tamil.R;
import net.peltenor.tamil.fragments.callbacks.FragmentActionHandler;
import net.peltenor.tamil.fragments.callbacks.FragmentCompletionHandler;
import net.peltenor.tamil.fragments.callbacks.FragmentListener;
import net.peltenor.tamil.fragments.callbacks.FragmentPositionHandler;
import net.peltenor.tamil.activities.FlashCardActivity;

/**
 * Acts as the listener for every card it creates, so flip, speak, delete and dictionary events
 * from cards all arrive in the callback methods near the end of this class.
 */
public class FlashCardFragment extends Fragment implements FragmentListener,FragmentActionHandler,FragmentPositionHandler,FragmentCompletionHandler {
    private WordDictionaryStore wordStore;
    private FlashCardActivity activity;
    private Dialog wordDialog;
    private String wordHtml;
    /**
     * All three are looked up again from the dialog's content each time setupWebViews runs, so
     * they always belong to the dialog's current layout.
     */
    private WebView dictionaryView,onlineView,translateView;
    private AppUtils toaster;
    private WordEntry currentWord;
    /**
     * Both are reset to false for each new word in showWordDialog and set to true after the first
     * display, so returning to a tab does not reload its page.
     */
    private boolean onlineLoaded,translateLoaded;
    private TabHost modeTabs,sortTabs;
    /**
     * Both stay zero until the container's first global layout; cardHeight is half the container
     * height, so each row is one card tall, and it is also the dividing line used by
     * getColumnForTouch.
     */
    int cardWidth = 0;
    int cardHeight = 0;
    int verticalMargin;
    int horizontalMargin;
    /**
     * Both entries are set true in setupCardViews, and onCardFling moves a card only when both are
     * true.
     */
    boolean[] columnReady;
    /**
     * The bookmark list in the order of the selected sort tab; it is replaced whenever that tab
     * changes.
     */
    ArrayList<WordEntry> words;
    private SoundPlayer speaker;
    private WordPageBuilder urlBuilder;
    /**
     * Index 0 is the top row and index 1 the bottom row; in each list the last element is the card
     * on top of that row's stack.
     */
    private List<ArrayList<CardView>> columns;
    RelativeLayout cardContainer;
    /**
     * The number of trailing words placed face down in row 1 when cards are built; at 0 every word
     * goes face up into row 0.
     */
    private int hiddenCount = 0;

    /**
     * Ask for confirmation, then delete all words in the bookmarks list
     */
    private void confirmDeleteAll() {
        // An empty list returns at once without showing a confirmation.
        if(words.size() <= 0)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Are you sure you want to delete all words?")
                .setCancelable(true)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The store is cleared first, then the list kept for export, the card
                        // views on the screen and the rows that touches act on.
                        wordStore.clearBookmarks();
                        words.clear();
                        cardContainer.removeAllViews();
                        columns.get(0).clear();
                        columns.get(1).clear();
                        toaster.showShortToastAtTop("Bookmark list deleted successfully!");
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Export words to the email client
     */
    private void exportWords() {
        if(words.size() <= 0)
            return;
        // The comma flag puts the separator before every entry except the first, so the words a, b
        // and c become "a, b, c", followed by a blank line and the footer.
        StringBuffer sb = new StringBuffer();
        boolean comma = false;
        for(int i=0;i<words.size();i++) {
            if(comma)
                sb.append(", ");
            sb.append(words.get(i).tamil);
            comma = true;
        }
        sb.append("\n\n");
        sb.append("Generated by: " + getString(R.string.app_name) + "(http://dictionary-app.example/iphone-applications/tamil-dictionary/)");
        sendEmail(sb.toString());
    }

    /**
     * Create WebViews to show word meaning:
     *  Dictionary, Online Dictionary, Translations
     */
    private void setupWebViews() {
        // Setting the content view again each time gives the dialog fresh views, and the fields
        // below are rebound to them.
        wordDialog.setContentView(R.layout.fragment_word_translate);
        // Create dictionary web view
        dictionaryView = (WebView)wordDialog.findViewById(R.id.webViewH);
        dictionaryView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        dictionaryView.setBackgroundColor(Color.TRANSPARENT);
        dictionaryView.setVerticalScrollBarEnabled(true);

        WebSettings webSettings = dictionaryView.getSettings();
        webSettings.setAppCacheEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // JavaScript is needed for the bridge registered below to be reachable from the built
        // page.
        webSettings.setJavaScriptEnabled(true);

        dictionaryView.setWebChromeClient(new WebChromeClient());
        // The page's script reaches CrossWordBridge under the name "Android"; WebView runs such
        // calls off the UI thread, which is why showWordDialog loads through runOnUiThread.
        dictionaryView.addJavascriptInterface(new CrossWordBridge(getActivity().getApplicationContext()), "Android");

        WebViewClient webClient = new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView wview, String url) {
                if (url.equals("xsoundword:1")) {
                    Logger.log("Word Pronunciation");
                    speaker.speak(currentWord.tamil, currentWord.audio);
                }
                if (url.equals("xsoundword2:2")) {
                    Logger.log("Word Pronunciation other language");
                    speaker.speak(currentWord.tamil, currentWord.audio);
                }
                if (url.equals("xmeanword2:2")) {
                    Logger.log("Mean Pronunciation");
                    speaker.speak(currentWord.english, "tm");
                }
                if (url.equals("xmeanword:2")) {
                    Logger.log("Mean Pronunciation english language");
                    speaker.speak(currentWord.english, "en");
                }
                return true;
            }
        };
        dictionaryView.setWebViewClient(webClient);

        // Create online dictionary web view
        onlineView = (WebView) wordDialog.findViewById(R.id.webViewOnline);
        onlineView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        onlineView.getSettings().setAppCacheEnabled(true);
        onlineView.getSettings().setDefaultTextEncodingName("utf-8");
        onlineView.getSettings().setJavaScriptEnabled(true);
        onlineView.setWebChromeClient(new WebChromeClient());
        // The online view only reports progress and network errors with toasts; it follows links
        // normally.
        WebViewClient onlineClient = new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                toaster.showShortToastAtTop("Loading...");
            }

            @Override
            public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
                toaster.showShortToast("Internet issue occurred!");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        };
        onlineView.setWebViewClient(onlineClient);

        // Load translation view
        translateView = (WebView) wordDialog.findViewById(R.id.webViewTranslate);
        translateView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        translateView.getSettings().setAppCacheEnabled(true);
        translateView.getSettings().setDefaultTextEncodingName("utf-8");
        translateView.getSettings().setJavaScriptEnabled(true);
        translateView.setWebChromeClient(new WebChromeClient());
        // Behaves like the online view's client: a toast when loading starts and another on a load
        // error.
        WebViewClient translateClient = new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                toaster.showShortToastAtTop("Loading...");
            }

            @Override
            public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
                toaster.showShortToast("Internet issue occurred!");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        };
        translateView.setWebViewClient(translateClient);

        // Set all the tabs and return
        setupModeTabs();
    }

    /**
     * Setup three tabs with word sort option
     */
    private void setupSortTabs(final View view) {
        sortTabs = (TabHost) view.findViewById(R.id.tabHost);
        sortTabs.setup();
        TabHost.TabSpec spec1 = sortTabs.newTabSpec("Natural");
        spec1.setContent(R.id.tab1);
        spec1.setIndicator("Natural");

        TabHost.TabSpec spec2 = sortTabs.newTabSpec("Alphabetical");
        spec2.setIndicator("Alphabetical");
        spec2.setContent(R.id.tab2);

        TabHost.TabSpec spec3 = sortTabs.newTabSpec("Random");
        spec3.setIndicator("Random");
        spec3.setContent(R.id.tab3);

        sortTabs.addTab(spec1);
        sortTabs.addTab(spec2);
        sortTabs.addTab(spec3);

        // Each tab reloads the words in its order and saves the tab name through toaster. Cards
        // are rebuilt only once cardContainer has been assigned, so during the first setup only
        // words changes.
        sortTabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                Logger.log("TAB: " + tabId);
                toaster.setFlashCardTab(tabId);
                if(tabId.equals("Natural")) {
                    words = wordStore.getBookmarks("rowasc");
                }
                else if(tabId.equals("Alphabetical")) {
                    words = wordStore.getBookmarks("alpha");
                }
                else {
                    words = wordStore.getBookmarks("random");
                }
                if(cardContainer != null) {
                    cardContainer.removeAllViews();
                    setupCardViews(view);
                }
            }
        });

        // The saved tab is restored, and words is also set directly here. The listener does not
        // fire when the saved tab is already the current one, as with Natural, the first tab. Any
        // unknown name falls through to random order.
        String selectedTab = toaster.getFlashCardTab();
        if(!selectedTab.equals("")) {
            sortTabs.setCurrentTabByTag(selectedTab);
        }
        if(selectedTab.equals("Natural") || selectedTab.equals(""))
            words = wordStore.getBookmarks("rowasc");
        else if(selectedTab.equals("Alphabetical"))
            words = wordStore.getBookmarks("alpha");
        else
            words = wordStore.getBookmarks("random");
    }

    /**
     * Create the card columns and the cards for the current word list
     * @param view fragment root view holding the card container
     */
    private void setupCardViews(final View view){
        // Both rows are recreated on every call, because the cards are rebuilt after each sort
        // change.
        columns = new ArrayList<ArrayList<CardView>>();
        columns.add(new ArrayList<CardView>());
        columns.add(new ArrayList<CardView>());
        columnReady = new boolean[2];
        columnReady[0] = true;
        columnReady[1] = true;

        // An empty list still completes the setup; the layout loop below simply adds no cards.
        if(words.size() == 0) {
            toaster.showShortToastAtTop("Empty Bookmark List!");
        }
        verticalMargin = getResources().getInteger(R.integer.vertical_card_magin);
        horizontalMargin = getResources().getInteger(R.integer.horizontal_card_magin);
        gestureDetector = new GestureDetector(getActivity(), gestureListener);
        // Every touch on the root view goes to the detector, so taps and flings anywhere in the
        // fragment reach gestureListener.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }

        });

        cardContainer = (RelativeLayout) view.findViewById(R.id.main_flash_card_container);
        ViewTreeObserver vto = cardContainer.getViewTreeObserver();
        // The container's size is known only after layout. The listener removes itself so the
        // cards are added once per setup, and the version check picks the removal method that this
        // API level offers.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    cardContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    cardContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // assign column/row height, and add a view to each column/row
                cardHeight = cardContainer.getHeight()/2;
                cardWidth = cardContainer.getWidth();

                // Words before the last hiddenCount go face up into row 0 in list order. At the
                // first hidden index the inner loop adds the rest to row 1 in reverse, so the
                // final word ends up at the bottom of that row. With 5 words and hiddenCount 2,
                // row 0 gets words 0 to 2 and row 1 gets words 4 and then 3, face down.
                for(int x=0;x<words.size();x++) {
                    if(x < words.size() - hiddenCount) {
                        addCard(0, words.get(x), false);
                    }
                    else {
                        for(int i=words.size()-1;i>=x;i--) {
                            Logger.log("i = " + i + "   x = " + x);
                            addCard(1,words.get(i), true);
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Setup three tabs, Dictionary, Online Dictionary and Translation
     */
    private void setupModeTabs() {
        // The tab contents reuse ids tab1 to tab3 inside the dialog's own TabHost, separate from
        // the sort tabs in the fragment view.
        modeTabs = (TabHost) wordDialog.findViewById(R.id.tabSegOptions);
        modeTabs.setup();
        TabHost.TabSpec spec1 = modeTabs.newTabSpec("DICTIONARY");
        spec1.setContent(R.id.tab1);
        spec1.setIndicator("DICTIONARY");

        TabHost.TabSpec spec2 = modeTabs.newTabSpec("ONLINE");
        spec2.setIndicator("ONLINE");
        spec2.setContent(R.id.tab2);

        TabHost.TabSpec spec3 = modeTabs.newTabSpec("TRANSLATE");
        spec3.setIndicator("TRANSLATE");
        spec3.setContent(R.id.tab3);

        modeTabs.addTab(spec1);
        modeTabs.addTab(spec2);
        modeTabs.addTab(spec3);

        // Each tab shows its view and records an analytics event. Online and translate load their
        // page only on the first visit per word, because of the loaded flags.
        modeTabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if(tabId.equals("DICTIONARY")) {
                    Logger.log("DICTIONARY");
                    showDictionary();
                    AnalyticsLogger logger = new AnalyticsLogger(getActivity().getApplicationContext());
                    logger.logEvent("FlashCard_Word Description");
                }
                else if(tabId.equals("ONLINE")) {
                    Logger.log("ONLINE");
                    showOnline();
                    AnalyticsLogger logger = new AnalyticsLogger(getActivity().getApplicationContext());
                    logger.logEvent("FlashCard_Online Description");
                }
                else if(tabId.equals("TRANSLATE")) {
                    Logger.log("TRANSLATE");
                    loadTranslation();
                    AnalyticsLogger logger = new AnalyticsLogger(getActivity().getApplicationContext());
                    logger.logEvent("FlashCard_Translate Description");
                }
            }
        });
    }

    /**
     * Start an activity to chose an email client and send
     *  the message
     * @param message text to send
     */
    private void sendEmail(String message) {
        // The rfc822 type limits the chooser to apps that handle mail, and if no activity can take
        // the intent the user gets a toast instead of a crash.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_SUBJECT, "Exported Word List from Tamil Dictionary");
        i.putExtra(Intent.EXTRA_TEXT   , message);
        try {
            getActivity().startActivity(Intent.createChooser(i, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Load the translation page
     */
    private void loadTranslation() {
        // With no urlBuilder the translation tab stays on whatever view was showing before.
        if(urlBuilder == null)
            return;
        String url = urlBuilder.getTranslateBaseUrl();
        // The direction depends on the word's audio code: "en" gives from "en" to "ta", and any
        // other code gives from "ta" to "en". An audio code of "en" with the word hello gives base
        // + "en/ta/hello".
        String from = "en";
        if(currentWord.audio.equals("en")) {
            from = "en";
        }
        else {
            from = "ta";
        }
        String to = "en";
        if(currentWord.audio.equals("en")) {
            to = "ta";
        }
        String word = currentWord.tamil;
        // If encoding fails the exception is only logged, and the raw word goes into the URL.
        try {
        word = URLEncoder.encode(word, "UTF-8");
        } catch(Exception ex) {
            Logger.log(ex.toString());
        }
        url = url + from + "/" + to + "/" + word;
        final String finalURL = url;
        // The page is loaded only on the first visit for this word, but the size and visibility
        // below are applied on every visit.
        if(!translateLoaded) {
            // load the page in the web view on the UI thread
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    translateView.loadUrl(finalURL);
                }

            });
        }
        Logger.log("URL: " + url);
        Point point = toaster.getScreenSize();

        // The view is made as tall as the screen, as with the other two views.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                point.y);
        translateView.setLayoutParams(params);
        dictionaryView.setVisibility(WebView.GONE);
        onlineView.setVisibility(WebView.GONE);
        translateView.setVisibility(WebView.VISIBLE);
        translateLoaded = true;
    }

    /**
     * Show dialog to display word meaning
     * @param word to lookup for
     * @param prebuiltHtml prebuilt page when coming from a linked word, otherwise null
     */
    private void showWordDialog(WordEntry word, String prebuiltHtml) {
        // Clearing both flags makes the online and translate tabs load pages for the new word on
        // their next visit.
        currentWord = word;
        onlineLoaded = false;
        translateLoaded = false;
        // Can be coming from another word?
        if(prebuiltHtml == null) {
            wordStore.lookupMeaning(word, false);
            WordPageBuilder builder = new WordPageBuilder(getActivity().getApplicationContext());
            wordHtml = builder.buildHtml(currentWord);
            setupWebViews();
            Point point = toaster.getScreenSize();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    point.y);
            dictionaryView.setLayoutParams(params);
            wordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {}

            });
            wordDialog.show();
        } else {
            wordHtml = prebuiltHtml;
        }

        // load the page in the web view on the UI thread
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dictionaryView.loadDataWithBaseURL("file:///android_asset/",wordHtml,"text/html","utf-8",null);
            }
        });
    }

    /**
     * display dictionary definition in the tab
     */
    private void showDictionary() {
        // Only the visibility is switched here, because the dictionary page was already loaded in
        // showWordDialog.
        dictionaryView.setVisibility(WebView.VISIBLE);
        onlineView.setVisibility(WebView.GONE);
        translateView.setVisibility(WebView.GONE);
    }

    /**
     * Load the online dictionary
     */
    private void showOnline() {
        // Get the word url to load
        Boolean isEnglish = false;
        // isEnglish is true only for an audio code of "en", so urlBuilder builds the URL for the
        // English-headword direction.
        if(currentWord.audio.equals("en"))
            isEnglish = true;
        String url = urlBuilder.buildDictionaryUrl(currentWord.tamil,isEnglish);
        Logger.log("URL: " + url);
        // Should we start loading the webpage?
        if(!onlineLoaded)	{
            // load the page in the web view on the UI thread
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //Load the page...
                    onlineView.loadUrl(url);
                }
            });
        }
        // Show web view
        Point point = toaster.getScreenSize();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                point.y);
        onlineView.setLayoutParams(params);
        dictionaryView.setVisibility(WebView.GONE);
        onlineView.setVisibility(WebView.VISIBLE);
        translateView.setVisibility(WebView.GONE);
        onlineLoaded = true;
    }

    /**
     * Add a card to the UI and column
     * @param column index of the column to add to
     * @param word word shown on the card
     * @param hidden whether the card starts flipped over
     */
    public void addCard(int column,final WordEntry word,boolean hidden) {
        // The stack offset comes from the row's current size, so each new card sits a step further
        // along than the one below it.
        CardView card = new CardView(getActivity().getApplicationContext());
        card.applyStackOffset(columns.get(column).size());
        card.setCardFlipListener(this);
        card.setSpeakOutListener(this);
        card.setDeleteCardListener(this);
        card.setDictionaryListener(this);

        // Hidden cards start flipped, with their front flag toggled and their contents hidden, so
        // they show the back side.
        if(hidden) {
            card.flipInnerLayout();
            card.toggleFrontFlag();
            card.hideCardContents();
        }

        card.setPadding(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        card.setCardWordText(word.tamil);
        // The tag carries the word's audio code alongside the word object passed to
        // setBookmarkWord.
        card.setTag(word.audio);
        card.setBookmarkWord(word);

        // Row 1 is moved down by one card height; with a cardHeight of 400, a row 1 card gets
        // topMargin 400 and a row 0 card gets 0.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(cardWidth, cardHeight);
        lp.topMargin = column == 1 ? cardHeight : 0;

        // Appending puts the card on top of its row's stack, and a child view added later is drawn
        // above earlier ones.
        columns.get(column).add(card);
        cardContainer.addView(card, lp);
        card.updateSayButtonVisibility();
    }

    /**
     * Dismiss top card
     */
    public void dismissTopCard() {
        // Always animates row 0's top card, the row that cards are first added to.
        animateCardOut(0, CardView.Corner.BOTTOM_LEFT);
    }

    /**
     * Set to false while a card animation runs and back to true when it ends.
     */
    public GestureDetector gestureDetector;
    public boolean swipeEnabled = true;

    /**
     * Setup card fling/swipe action
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap is turned into a strong vertical fling toward the other row: +2000 in row 0
            // and -2000 in row 1, with a horizontal speed of 1. Because 2000 is greater than 1 the
            // fling counts as vertical, so a tap moves the top card to the other row.
            int column = getColumnForTouch(e);
            ArrayList<CardView> activeColumn = columns.get(column);
            int cardIndex = activeColumn.size()-1;
            float velocityY = 2000f;
            if(column == 1)
                velocityY = -2000f;
            if(cardIndex >= 0)
                onCardFling(activeColumn.get(cardIndex), column, 1.0f, velocityY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The row is chosen from where the fling started (e1), not from where it ended.
            int column = getColumnForTouch(e1);
            ArrayList<CardView> activeColumn = columns.get(column);
            int cardIndex = activeColumn.size()-1;
            if(cardIndex >= 0)
                onCardFling(activeColumn.get(cardIndex), column, velocityX, velocityY);
            return true;
        }
    };

    /**
     * Find the card column (row) from the vertical touch position
     * @param e touch event
     * @return 1 for the lower half, 0 for the upper half
     */
    public int getColumnForTouch(MotionEvent e) {

        // Touches below one card height fall in row 1; with a cardHeight of 400, a touch at y 450
        // picks row 1 and one at y 120 picks row 0.
        if (e.getY() > cardHeight)
            return 1;

        return 0;
    }

    /**
     * Animate the top card of a column out and remove it
     * @param column index of the column
     * @param corner corner to animate towards
     */
    public void animateCardOut(final int column, CardView.Corner corner) {
        List<Animator> animators = new ArrayList<Animator>();

        ArrayList<CardView> activeColumn = columns.get(column);
        // The row must not be empty, since get(size - 1) throws on an empty list.
        final CardView card = activeColumn.get(activeColumn.size() - 1);
        Animator flipAnimator = card.createFlipAnimator(0, corner, true);
        animators.add(flipAnimator);

        // Bringing the card to the front keeps it above the other cards while it animates out.
        cardContainer.bringChildToFront(card);
        cardContainer.requestLayout();
        swipeEnabled = false;

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                swipeEnabled = true;
                columns.get(column).remove(card);
                cardContainer.removeView(card);
            }
        });
        set.start();
    }

    /**
     * Called on a card fling, try to see if we need to move the card to another column
     * @param card the flung card
     * @param column index of the card's column
     * @param velocityX horizontal fling velocity
     * @param velocityY vertical fling velocity
     */
    public void onCardFling(CardView card, int column, float velocityX, float velocityY) {
        // A fling counts only if it is more vertical than horizontal and both rows are ready. A
        // downward fling moves row 0's top card to row 1, and an upward fling moves row 1's top
        // card to row 0. The card leaves the end of its old list and is appended to the new one,
        // and its new index becomes the flip's stack offset. Example: with 3 cards in row 0 and
        // none in row 1, a fling of vx 200, vy 1500 on row 0 moves the card and calls
        // flipFromBottom(0, 200).
        boolean yFling = (Math.abs(velocityY) > Math.abs(velocityX));
        boolean columnsReady = columnReady[0] && columnReady[1];
        ArrayList<CardView> bottomStack = columns.get(1);
        ArrayList<CardView> topStack = columns.get(0);

        switch(column) {
            case 0:
                if(velocityY > 0 && yFling && columnsReady) {
                    cardContainer.bringChildToFront(card);
                    cardContainer.requestLayout();
                    topStack.remove(topStack.size() - 1);
                    bottomStack.add(card);
                    card.flipFromBottom(bottomStack.size() - 1, (int) velocityX);
                }
                break;
            case 1:
                if(velocityY < 0 && yFling && columnsReady) {
                    cardContainer.bringChildToFront(card);
                    cardContainer.requestLayout();
                    bottomStack.remove(bottomStack.size() - 1);
                    topStack.add(card);
                    card.flipFromTop(topStack.size() - 1, (int) velocityX);
                }
                break;
        }
    }

    @Override
    public void onFlipStarted() {
        // Cards call these two around their own flip animations to switch swipeEnabled off and
        // back on.
        swipeEnabled = false;
    }

    @Override
    public void onFlipEnded() {
        swipeEnabled = true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_flash_card, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The helpers must exist before setupSortTabs, which reads toaster and wordStore.
        // setupSortTabs must run before setupCardViews, which reads words.
        View view = inflater.inflate(R.layout.fragment_flash_card, container, false);
        activity = (FlashCardActivity) getActivity();
        wordStore = new WordDictionaryStore(getActivity().getApplicationContext());
        toaster = new AppUtils(getActivity().getApplicationContext());
        speaker = new SoundPlayer(getActivity());
        wordDialog = new Dialog(getActivity());
        urlBuilder = new WordPageBuilder(getActivity());
        // A container left from an earlier view of this fragment would make the tab restore in
        // setupSortTabs build the cards too.
        cardContainer = null;
        setupSortTabs(view);

        setupCardViews(view);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menuDelete:
                confirmDeleteAll();
                return true;
            case R.id.menuExport:
                exportWords();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onComplete(WordEntry word,Phrase phrase) {
        // Card callback that opens the meaning dialog for the card's word; the phrase argument is
        // not used.
        currentWord = word;
        showWordDialog(word, null);
    }

    @Override
    public void onAction(WordEntry word,Phrase phrase) {
        // Delete the word, and animate its card out of the row that holds it, as that row's top
        // card
        wordStore.deleteBookmark(word.tamil, word.audio);
        words.remove(word);
        for(int column=0;column<columns.size();column++) {
            ArrayList<CardView> activeColumn = columns.get(column);
            for(int i=0;i<activeColumn.size();i++) {
                CardView card = activeColumn.get(i);
                if(card.getBookmarkWord() == word) {
                    activeColumn.remove(i);
                    activeColumn.add(card);
                    animateCardOut(column, CardView.Corner.BOTTOM_LEFT);
                    return;
                }
            }
        }
    }

    @Override
    public void onPositionChanged(WordEntry word,Phrase phrase,int pos) {
        // Card callback that speaks the word using its own audio code; the position is not used.
        speaker.speak(word.tamil, word.audio);
    }

    /**
     * Registered on the dictionary WebView as "Android" so the word page's script can open linked
     * words; the Context argument is not stored.
     */
    public class CrossWordBridge {

        CrossWordBridge(Context c) {
        }

        @JavascriptInterface
        public void crossWordLinkClicked(String word) {
            Logger.log("WORD: " + word);
            WordEntry entry = urlBuilder.lookupWord(word, currentWord.audio, wordStore);
            if(entry != null && entry.english.length() > 0) {
                String entryHtml = urlBuilder.buildHtml(entry);
                wordStore.addHistory(entry.tamil, entry.audio, false);
                showWordDialog(entry, entryHtml);
            }
            else {
                // The page calls this on its bridge thread; a toast needs the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toaster.showShortToast("Word not found");
                    }
                });
            }
        }
    }
}
