/*
 * Shows the phrase of the day as HTML in a WebView, with share, next, bookmark and speak buttons
 * and a category spinner that picks which phrase field is shown. onCreateView builds the helpers,
 * routes every button click to onClick, fills the spinner, renders once with refreshView and then
 * selects the saved category. refreshView reads the current phrase and the saved category from the
 * stores, picks the text, sets the star icon, and loads a raw HTML resource followed by that text.
 * A spinner choice saves the category and renders again, and the menu's bookmarks item asks the
 * host activity to open the bookmarks.
 */
package net.peltenor.tamil.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import app.data.model.Phrase;
import app.data.PhraseBookStore;
import app.data.WordOfTheDayManager;
import app.util.AppUtils;
import app.util.SoundPlayer;
import net.peltenor.tamil.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PhraseOfTheDayFragment extends Fragment implements
        AdapterView.OnItemSelectedListener, View.OnClickListener {
    private WebView webView;
    /**
     * Set on every refresh; toggleFavorite and speakPhrase read it.
     */
    private Phrase currentPhrase;
    /**
     * Text picked for the saved category; loadPhraseHtml shows it and sharePhrase sends it.
     */
    private String phraseText;
    private Spinner categorySpinner;

    // phrase data
    private WordOfTheDayManager phraseRepository;
    private PhraseBookStore phraseStore;
    /**
     * Copied from the store on each refresh; the spinner positions give 0, 1 or 2.
     */
    private int categoryIndex;

    // action buttons
    private ImageButton twitterButton;
    private ImageButton facebookButton;
    private Button moreButton;
    private ImageButton favoriteButton;
    private ImageButton speakButton;
    /**
     * Fades a clicked button from full to 0.8 alpha.
     */
    private AlphaAnimation clickAnimation;

    // helpers
    private SoundPlayer speechPlayer;
    private AppUtils helper;

    /**
     * Set in onAttach and used by the bookmarks menu item.
     */
    private PhraseOfTheDayCallback callback;

    public PhraseOfTheDayFragment() {
    }

    /**
     * Flips the bookmark state of the current phrase, keyed by its id, and updates the star
     * icon to match.
     */
    private void toggleFavorite() {
        if (phraseStore.isBookmarked(currentPhrase.id)) {
            // this phrase is bookmarked
            // remove the phrase
            phraseStore.deleteBookmark(currentPhrase.id);

            // inform the user
            favoriteButton.setImageResource(R.drawable.btn_favorite);
            helper.showShortToast("Bookmark Removed!");
        } else {
            // Adding stores the whole phrase, while the check and the removal use only its id.
            phraseStore.addBookmark(currentPhrase);
            favoriteButton.setImageResource(R.drawable.btn_favorite_enabled);
            helper.showShortToast("Bookmarked!");
        }
    }

    /**
     * Must run before the first refresh, since showCurrentPhrase sets favoriteButton's icon.
     */
    private void bindViews(View rootView) {
        webView = (WebView) rootView.findViewById(R.id.webView);

        // get the handles for all buttons
        twitterButton = (ImageButton) rootView.findViewById(R.id.btnTwitter);
        twitterButton.setOnClickListener(this);

        facebookButton = (ImageButton) rootView.findViewById(R.id.btnFacebook);
        facebookButton.setOnClickListener(this);

        favoriteButton = (ImageButton) rootView.findViewById(R.id.btnFavorite);
        favoriteButton.setOnClickListener(this);

        speakButton = (ImageButton) rootView.findViewById(R.id.btnSpeak);
        speakButton.setOnClickListener(this);

        moreButton = (Button) rootView.findViewById(R.id.btnMore);
        moreButton.setOnClickListener(this);

        clickAnimation = new AlphaAnimation(1.0f, 0.8f);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // super.onAttach runs first; a host without the callback then gets a ClassCastException
        // naming its class.
        try {
            callback = (PhraseOfTheDayCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getLocalClassName()
                    + " must implement PhraseOfTheDayCallback");
        }
    }

    /**
     * Called only because onCreateView sets setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_bookmarks, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_phrase_of_the_day,
                container, false);

        helper = new AppUtils(getActivity());
        phraseRepository = new WordOfTheDayManager(getActivity());
        phraseStore = new PhraseBookStore(getActivity());
        speechPlayer = new SoundPlayer(getActivity());
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called.
        setHasOptionsMenu(true);

        bindViews(rootView);

        // configure the categories
        List<String> categoryList = new ArrayList<String>();
        // This order gives positions 0, 1 and 2, which showCurrentPhrase and speakPhrase map to
        // phrase fields.
        categoryList.add("தமிழ்");
        categoryList.add("ENGLISH");
        categoryList.add("TRANSLITERATION");

        categorySpinner = (Spinner) rootView.findViewById(R.id.category_spinner);

        // for the spinner
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
                getActivity().getApplicationContext(),
                R.layout.spinner_item, categoryList);
        categorySpinner.setAdapter(spinnerAdapter);
        // refreshView runs before setSelection because refreshView is what loads the saved
        // categoryIndex.
        categorySpinner.setOnItemSelectedListener(this);

        // show the phrase
        refreshView();

        // select the stored category position
        categorySpinner.setSelection(categoryIndex);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menuBookmarks:
            // Consumes the item; any other id goes to the superclass.
            callback.openBookmarks();
            return true;

        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    public interface PhraseOfTheDayCallback {
        public void openBookmarks();
    }

    private void nextPhrase() {
        // Stores a new phrase of the day first, so the refresh that follows reads it.
        phraseRepository.storePhraseOfDay();
        refreshView();
    }

    private void showCurrentPhrase() {
        currentPhrase = phraseRepository.getPhraseOfDay();
        // The saved spinner position is read back on every refresh.
        categoryIndex = phraseStore.getPotdCategoryPos();

        // Category 0 shows Phrase.english, which holds the Tamil text, 1 Phrase.tamil, which holds
        // the English text, and any other value the transliteration.
        switch (categoryIndex) {
        case 0:
            phraseText = currentPhrase.english;
            break;

        case 1:
            phraseText = currentPhrase.tamil;
            break;

        default:
            phraseText = currentPhrase.transliteration;
            break;
        }

        // The star shows whether the phrase just loaded is bookmarked.
        if (phraseStore.isBookmarked(currentPhrase.id)) {
            favoriteButton.setImageResource(R.drawable.btn_favorite_enabled);
        } else {
            favoriteButton.setImageResource(R.drawable.btn_favorite);
        }
    }

    private void loadPhraseHtml() {
        // The raw template is read in full, then the phrase text is appended inside a div with
        // class phraseoftheday.
        StringBuffer content = new StringBuffer();
        InputStream stream = getResources().openRawResource(R.raw.wotd);
        content.append(helper.readStream(stream));
        content.append("<div class='phraseoftheday'>" + phraseText + "</div>");
        // Loaded as HTML in UTF-8 with a null base URL.
        webView.loadDataWithBaseURL(null, content.toString(), "text/html",
                "UTF-8", null);
    }

    private void sharePhrase() {
        // Shares the same text that is shown in the WebView.
        helper.shareText(phraseText, true);
    }

    // speak the phrase
    private void speakPhrase() {
        // Defaults to Phrase.tamil (the English text) with "en"; categories 0 and 2 switch to
        // Phrase.english (the Tamil text) with "tm", the same mapping as the card fragment.
        String speakText = currentPhrase.tamil;
        String language = "en";

        // Category 1 keeps the defaults; for example, with categoryIndex 2 the english field is
        // spoken with "tm".
        switch (categoryIndex) {
        case 0:
        case 2:
            speakText = currentPhrase.english;
            language = "tm";
            break;
        }

        speechPlayer.speak(speakText, language);
    }

    public void refreshView() {
        // showCurrentPhrase must run first because it sets the phraseText that loadPhraseHtml
        // uses.
        showCurrentPhrase();
        loadPhraseHtml();
    }

    @Override
    public void onClick(View view) {
        // Every click plays the fade before its action.
        view.startAnimation(clickAnimation);

        switch (view.getId()) {
        // Both share buttons share the phrase text in the same way.
        case R.id.btnTwitter:
        case R.id.btnFacebook:
            sharePhrase();
            break;

        case R.id.btnMore:
            nextPhrase();
            break;

        case R.id.btnFavorite:
            toggleFavorite();
            break;

        case R.id.btnSpeak:
            speakPhrase();
            break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        // The position is saved before refreshing, since showCurrentPhrase reads it back from the
        // store.
        phraseStore.setPotdCategoryPos(position);
        refreshView();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }
}
