/*
 * Shows one word entry in three tabbed web views: a dictionary page built as HTML by
 * WordPageBuilder, and an online dictionary page and a translation page, both loaded from URLs.
 * showWord is the entry point; it stores the entry, builder and bookmark store, loads the HTML,
 * clears the lazy-load flags and selects the first tab, and later tab changes load the online or
 * translate page at most once per shown word. The dictionary page reports back through custom URL
 * schemes caught by its WebViewClient (pronunciation, external dictionary popup) and through a
 * JavaScript bridge whose link callback looks up and shows another word. The options menu holds a
 * bookmark toggle whose icon follows isBookmarked, and the host activity must be a SearchActivity.
 */
package net.peltenor.tamil.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.net.URLEncoder;

import net.peltenor.tamil.R;
import net.peltenor.tamil.activities.SearchActivity;
import app.dictionary.WordPageBuilder;
import app.data.WordDictionaryStore;
import app.data.model.WordEntry;
import app.util.AnalyticsLogger;
import app.util.AppUtils;
import app.util.Logger;

public class WordTranslateFragment extends Fragment {

    private View rootView;
    public WebView dictionaryWebView;
    public WebView onlineWebView;
    public WebView translateWebView;

    private Menu optionsMenu;
    /**
     * Mirrors the store's bookmark state for currentWord; showWord sets it and
     * onOptionsItemSelected flips it.
     */
    private boolean isBookmarked = false;
    /**
     * Created only in showWord, so onCreateOptionsMenu treats null as no word shown yet.
     */
    private AppUtils messenger;


    /**
     * Each turns true once its page has been requested, so revisiting the tab does not reload;
     * showWord and link clicks reset both for a new word.
     */
    private boolean onlineLoaded;
    private boolean translateLoaded;


    private SearchActivity searchActivity;


    private WordEntry currentWord;
    private WordDictionaryStore bookmarkStore;
    private WordPageBuilder dictionaryService;

    private TabHost tabHost;

    //Is word shown from link?
    private boolean wordFromLink = false;

    /**
     * The listener compares tab ids as strings, so they must match the tags passed to newTabSpec;
     * the dictionary tab tells the activity onDictionaryTabSelected, the other two
     * onWebTabSelected.
     */
    private void setupTabs() {
        this.tabHost = (TabHost) this.rootView.findViewById(R.id.tabSegOptions);
        this.tabHost.setup();
        TabHost.TabSpec dictionaryTab = this.tabHost.newTabSpec("DICTIONARY");
        dictionaryTab.setContent(R.id.tab1);
        dictionaryTab.setIndicator("DICTIONARY");
        TabHost.TabSpec onlineTab = this.tabHost.newTabSpec("ONLINE");
        onlineTab.setIndicator("ONLINE");
        onlineTab.setContent(R.id.tab2);
        TabHost.TabSpec translateTab = this.tabHost.newTabSpec("TRANSLATE");
        translateTab.setIndicator("TRANSLATE");
        translateTab.setContent(R.id.tab3);
        // Order of adding fixes the indices 0, 1, 2, and showWord's setCurrentTab(0) depends on
        // the dictionary tab being first.
        this.tabHost.addTab(dictionaryTab);
        this.tabHost.addTab(onlineTab);
        this.tabHost.addTab(translateTab);
        this.tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {
                if (tabId.equals("DICTIONARY")) {
                    Logger.log("DICTIONARY");
                    WordTranslateFragment.this.searchActivity.onDictionaryTabSelected();
                    WordTranslateFragment.this.showDictionary();
                    AnalyticsLogger dictionaryAnalytics = new AnalyticsLogger(WordTranslateFragment.this.getActivity().getApplicationContext());
                    dictionaryAnalytics.logEvent("Word Description");
                } else if (tabId.equals("ONLINE")) {
                    Logger.log("ONLINE");
                    WordTranslateFragment.this.searchActivity.onWebTabSelected();
                    WordTranslateFragment.this.loadOnline();
                    AnalyticsLogger onlineAnalytics = new AnalyticsLogger(WordTranslateFragment.this.getActivity().getApplicationContext());
                    onlineAnalytics.logEvent("Online Description");
                } else if (tabId.equals("TRANSLATE")) {
                    Logger.log("TRANSLATE");
                    WordTranslateFragment.this.searchActivity.onWebTabSelected();
                    WordTranslateFragment.this.loadTranslate();
                    AnalyticsLogger translateAnalytics = new AnalyticsLogger(WordTranslateFragment.this.getActivity().getApplicationContext());
                    translateAnalytics.logEvent("Translate Description");
                }
            }
        });
    }

    public class JsBridge {
        Context context;

        JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(this.context, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void crossWordLinkClicked(String word) {
            Logger.log("WORD: " + word);
            // Once set, nothing in this class clears it, and while true showWord skips the
            // big-screen menu update and instead refreshes the icon after loading.
            wordFromLink = true;

            // The lookup runs on the bridge thread before posting to the UI thread, and it reuses
            // currentWord.audio as the language, so currentWord must already be set by showWord.
            final WordEntry foundEntry = WordTranslateFragment.this.dictionaryService.lookupWord(word, currentWord.audio, bookmarkStore);
            // The page calls this on its bridge thread, so the views change on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An entry whose english text is empty counts as not found, just like null.
                    if (foundEntry != null && foundEntry.english.length() > 0) {
                        String html = WordTranslateFragment.this.dictionaryService.buildHtml(foundEntry);
                        bookmarkStore.addHistory(foundEntry.tamil, foundEntry.audio, false);
                        WordTranslateFragment.this.showWord(html, foundEntry, dictionaryService);
                        WordTranslateFragment.this.onlineLoaded = false;
                        WordTranslateFragment.this.translateLoaded = false;
                    } else {
                        WordTranslateFragment.this.messenger.showShortToastAtTop("Word not found");
                    }
                }
            });
        }
    }

    /**
     * Opens an external dictionary for the word in a dialog, returning early with a toast when no
     * network is connected.
     */
    private void openWiktionary(WordEntry word) {
        final AppUtils messenger = new AppUtils(getActivity());
        if (!messenger.isNetworkConnected()) {
            messenger.showShortToastAtTop("Internet Connection Required!");
            return;
        }
        String loadUrl;
        // An audio value of "en" appends the word to the English definition path; any other value
        // substitutes it for the %@ placeholder in the query template.
        if (word.audio.equals("en")) {
            loadUrl = "http://www.wordreference.com/definition/" + word.tamil;
        } else {
            loadUrl = "http://dsalsrv02.uchicago.edu/cgi-bin/romadict.pl?query=%@&table=fabricius".replace("%@", word.tamil);
        }
        Logger.log("URL: " + loadUrl);
        final Dialog popup = new Dialog(getActivity());
        popup.setTitle("Loading..");
        popup.setContentView(R.layout.webview_layout);
        final WebView webView = (WebView) popup.findViewById(R.id.popupWebView);
        // Software rendering is set together with the transparent background
        // on every web view in this class.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setBackgroundColor(Color.TRANSPARENT);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.loadUrl(loadUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The dialog shows Loading.. until the page finishes, then the word itself as its
                // title.
                popup.setTitle(word.tamil);
            }
        });
        Point screenSize = messenger.getScreenSize();
        // Width fills the dialog and height is the full screen height, so the page gets a fixed
        // tall area.
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, screenSize.y));
        popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        popup.show();
    }

    /**
     * Returns without changing which view is visible when no builder or no word has been set.
     */
    private void loadTranslate() {
        if (this.dictionaryService == null) return;
        if (this.currentWord == null) return;

        String url = this.dictionaryService.getTranslateBaseUrl();
        // Example: audio "en" gives from "en" and to "ta", so the URL is the base plus "en/ta/"
        // plus the encoded word; any other audio value gives "ta/en".
        String from = currentWord.audio.equals("en") ? "en" : "ta";
        String to = currentWord.audio.equals("en") ? "ta" : "en";
        String tamil = currentWord.tamil;
        try {
            // If encoding throws, the exception is logged and the raw word is used in the URL.
            tamil = URLEncoder.encode(tamil, "UTF-8");
        } catch (Exception exception) {
            Logger.log(exception.toString());
        }
        final String targetUrl = url + from + "/" + to + "/" + tamil;

        // Loads once per shown word; the visibility switch below still runs on every call.
        if (!translateLoaded) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    translateWebView.loadUrl(targetUrl);
                }
            });
        }
        Logger.log("URL: " + targetUrl);
        this.dictionaryWebView.setVisibility(View.GONE);
        this.onlineWebView.setVisibility(View.GONE);
        this.translateWebView.setVisibility(View.VISIBLE);
        this.translateLoaded = true;
    }

    private void showDictionary() {
        this.dictionaryWebView.setVisibility(View.VISIBLE);
        this.onlineWebView.setVisibility(View.GONE);
        this.translateWebView.setVisibility(View.GONE);
    }

    /**
     * Checks only currentWord, relying on showWord setting dictionaryService at the same time.
     */
    private void loadOnline() {
        if (this.currentWord == null) return;
        Boolean english = currentWord.audio.equals("en");
        final String url = this.dictionaryService.buildDictionaryUrl(this.currentWord.tamil, english);
        Logger.log("URL: " + url);
        if (!this.onlineLoaded) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    onlineWebView.loadUrl(url);
                }
            });
        }
        this.dictionaryWebView.setVisibility(View.GONE);
        this.onlineWebView.setVisibility(View.VISIBLE);
        this.translateWebView.setVisibility(View.GONE);
        this.onlineLoaded = true;
    }

    /**
     * Called at the end of onCreateView with the fragment arguments, after tabs and web views
     * exist; empty here so subclasses can override it.
     */
    public void prepareView(Bundle savedInstanceState) {}

    /**
     * true shows the add-bookmark icon and false the bookmarked icon, so callers pass the opposite
     * of isBookmarked; it needs at least one menu item.
     */
    private void setBookmarkIcon(boolean toBookmark) {
        if (toBookmark) {
            optionsMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_bookmark));
        } else {
            optionsMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_bookmarked));
        }
    }

    /**
     * Guards against the menu not being created yet or having no items.
     */
    private void refreshBookmarkIcon() {
        if (optionsMenu != null && optionsMenu.size() > 0) {
            setBookmarkIcon(!isBookmarked);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);

        rootView = inflater.inflate(R.layout.fragment_word_translate, container, false);
        // The cast requires the host to be a SearchActivity; any other host throws
        // ClassCastException here.
        searchActivity = (SearchActivity) getActivity();


        this.dictionaryWebView = (WebView) this.rootView.findViewById(R.id.webViewH);
        this.dictionaryWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.dictionaryWebView.setBackgroundColor(Color.TRANSPARENT);
        this.dictionaryWebView.setVerticalScrollBarEnabled(true);
        WebSettings dictionarySettings = this.dictionaryWebView.getSettings();
        dictionarySettings.setAppCacheEnabled(true);
        dictionarySettings.setDefaultTextEncodingName("utf-8");
        dictionarySettings.setJavaScriptEnabled(true);
        this.dictionaryWebView.setWebChromeClient(new WebChromeClient());
        // The bridge holds the application context, so its toasts keep no reference to the
        // activity.
        this.dictionaryWebView.addJavascriptInterface(new JsBridge(getActivity().getApplicationContext()), "Android");
        WebViewClient dictionaryClient = new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            // Returning true for every URL keeps the dictionary view from navigating; each scheme
            // below is handled here and any other link is dropped.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // These scheme strings must match the links in the generated page, and currentWord
                // must be set before the page can be clicked.
                if (url.equals("xsoundword:1")) {
                    Logger.log("Word Pronunciation");
                    searchActivity.soundPlayer.speak(currentWord.tamil, currentWord.audio);
                }
                if (url.equals("xsoundword2:2")) {
                    Logger.log("Word Pronunciation other language");
                    searchActivity.soundPlayer.speak(currentWord.tamil, currentWord.audio);
                } else if (url.equals("xmeanword2:2")) {
                    Logger.log("Mean Pronunciation");
                    // The meaning is spoken with the "tm" language code here and with "en" in the
                    // next branch.
                    searchActivity.soundPlayer.speak(currentWord.english, "tm");
                } else if (url.equals("xmeanword:2")) {
                    Logger.log("Mean Pronunciation english language");
                    searchActivity.soundPlayer.speak(currentWord.english, "en");
                } else if (url.equals("xenglishdic:1") || url.equals("xotherdic:1")) {
                    Logger.log("Wiktionary");
                    openWiktionary(currentWord);
                }
                return true;

            }
        };
        this.dictionaryWebView.setWebViewClient(dictionaryClient);

        this.onlineWebView = (WebView) this.rootView.findViewById(R.id.webViewOnline);
        this.onlineWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        WebSettings onlineSettings = this.onlineWebView.getSettings();
        onlineSettings.setAppCacheEnabled(true);
        this.onlineWebView.getSettings().setDefaultTextEncodingName("utf-8");
        this.onlineWebView.getSettings().setJavaScriptEnabled(true);
        this.onlineWebView.setWebChromeClient(new WebChromeClient());
        WebViewClient onlineClient = new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown on each page start, so redirects can show it more than once.
                messenger.showLongToastAtTop("Loading...");
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                messenger.showShortToastAtTop("Internet issue occurred!");
            }
        };
        this.onlineWebView.setWebViewClient(onlineClient);

        this.translateWebView = (WebView) this.rootView.findViewById(R.id.webViewTranslate);
        this.translateWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        WebSettings translateSettings = this.translateWebView.getSettings();
        translateSettings.setAppCacheEnabled(true);

        this.translateWebView.getSettings().setDefaultTextEncodingName("utf-8");
        this.translateWebView.getSettings().setJavaScriptEnabled(true);

        this.translateWebView.setWebChromeClient(new WebChromeClient());
        WebViewClient translateClient = new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                messenger.showLongToastAtTop("Loading...");
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                messenger.showShortToastAtTop("Internet issue occurred!");
            }
        };
        this.translateWebView.setWebViewClient(translateClient);
        setupTabs();
        prepareView(getArguments());
        return rootView;
    }

    public void showWord(final String html, final WordEntry entry, WordPageBuilder builder) {
        // Nothing happens unless isAdded() is true, so calls made before that condition holds are
        // dropped, including those coming from link clicks.
        if (!isAdded()) return;
        currentWord = entry;
        // A new store is built on each call, with the application context.
        bookmarkStore = new WordDictionaryStore(getActivity().getApplicationContext());
        //Set dictionary
        dictionaryService = builder;
        // isBookmarked is recomputed from the store for every word shown, so the icon matches the
        // stored state.
        if (bookmarkStore.isBookmarked(entry.tamil, entry.audio)) {
            isBookmarked = true;
        } else {
            isBookmarked = false;
        }

        if (messenger == null) {
            messenger = new AppUtils(getActivity().getApplicationContext());
        }
        // On big screens, and only when the word did not come from a link, the bookmark item is
        // made visible and its icon set now.
        if (messenger.isBigScreen() && !wordFromLink) {
            if (optionsMenu != null && optionsMenu.size() > 0) {
                optionsMenu.getItem(0).setVisible(true);
                if (isBookmarked) {
                    setBookmarkIcon(false);
                } else {
                    setBookmarkIcon(true);
                }
            }
        }

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // The asset base URL lets relative references in the generated HTML resolve to the
                // app's bundled assets.
                dictionaryWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html; charset=utf-8", "UTF-8", null);
                if (wordFromLink) {
                    refreshBookmarkIcon();
                }
            }
        });

        // Clearing both flags makes the online and translate tabs fetch pages for the new word the
        // next time they are opened.
        this.onlineLoaded = false;
        this.translateLoaded = false;
        this.dictionaryWebView.setVisibility(View.VISIBLE);
        this.onlineWebView.setVisibility(View.GONE);
        this.translateWebView.setVisibility(View.GONE);
        // Returns the tabs to the dictionary view, matching the visibility set just above.
        this.tabHost.setCurrentTab(0);
    }


    /**
     * The icon is set from isBookmarked, which may be stale if no word has been shown yet.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        optionsMenu = menu;
        inflater.inflate(R.menu.add_button, menu);
        if (isBookmarked) {
            setBookmarkIcon(false);
        } else {
            setBookmarkIcon(true);
        }

        // messenger is only created in showWord, so null here means the bookmark item stays hidden
        // until a word appears.
        if (this.messenger == null) {
            // No word shown yet, so hide the bookmark button
            this.optionsMenu.getItem(0).setVisible(false);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Toggles both the stored bookmark and the icon; bookmarkStore and currentWord must be
            // set, which showWord does before the item is made visible.
            case R.id.add_bookmark:
                if (isBookmarked) {
                    bookmarkStore.deleteBookmark(currentWord.tamil, currentWord.audio);
                    setBookmarkIcon(true);
                    isBookmarked = false;
                    messenger.showShortToast("Bookmark Removed!");
                } else {
                    bookmarkStore.addBookmark(currentWord.tamil, currentWord.audio);
                    setBookmarkIcon(false);
                    isBookmarked = true;
                    messenger.showShortToast("Bookmarked!");
                }
                SearchActivity activity = (SearchActivity) getActivity();
                // When the search screen is listing bookmarks, restoreTab refreshes it so the
                // toggle shows up there.
                if (activity.searchFragment.bookmarkMode) {
                    activity.searchFragment.restoreTab();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
