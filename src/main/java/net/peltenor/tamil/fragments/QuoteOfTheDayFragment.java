/*
 * Shows the current quote in a WebView and lets the user share it, hear its title spoken, or load
 * another quote. onCreateView creates the helpers, wires the four buttons in initViews, then calls
 * loadContent, which takes a Question from WordOfTheDayManager, builds quoteHtml and renders it
 * after the raw template. The quote and quoteHtml fields are shared by the speak and share paths,
 * so loadContent must run before any click. Sharing depends on the storage write permission:
 * granted gives an image of the WebView, a rationale case gives text, and otherwise a request with
 * code 11 lets onRequestPermissionsResult pick image or text.
 */
package net.peltenor.tamil.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.data.PhraseBookStore;
import app.data.WordOfTheDayManager;
import app.data.model.Question;
import app.util.AppUtils;
import app.util.Logger;
import app.util.SoundPlayer;

import net.peltenor.tamil.R;

import java.io.InputStream;

/**
 * <h1>Quote Fragment Class</h1>
 * <p>
 * This Fragment will show the Quote Of The Day and perform
 * Sharing Functions based on button clicked
 *
 */
public class QuoteOfTheDayFragment extends Fragment implements View.OnClickListener {

    private WebView webView;
    private ImageButton btnTwitter, btnFacebook, btnSpeak;
    private Button btnMore;
    /**
     * Built by buildQuoteText as the title in double quotes, two <br /> breaks, then "--" and the
     * description; it stays null until loadContent has run.
     */
    private String quoteHtml;
    private WordOfTheDayManager quoteManager;
    private Question quote;
    private SoundPlayer speechHelper;
    private AppUtils shareHelper;

    private AlphaAnimation clickAnimation;

    public QuoteOfTheDayFragment() {
        // Required empty public constructor
    }


    private void initViews(View rootView) {

        webView = (WebView) rootView.findViewById(R.id.webView);
        btnTwitter = (ImageButton) rootView.findViewById(R.id.btnTwitter);
        btnFacebook = (ImageButton) rootView.findViewById(R.id.btnFacebook);
        btnSpeak = (ImageButton) rootView.findViewById(R.id.btnSpeak);
        btnMore = (Button) rootView.findViewById(R.id.btnMore);

        btnTwitter.setOnClickListener(this);
        btnFacebook.setOnClickListener(this);
        btnSpeak.setOnClickListener(this);
        btnMore.setOnClickListener(this);


        // Used by onClick to fade the tapped view from full opacity to 80%.
        clickAnimation = new AlphaAnimation(1F, 0.8F);

    }

    /**
     * storeQuoteOfDay runs before loadContent, so the quote that getQuoteOfDay returns is read
     * after the store call and the WebView is then redrawn.
     */
    private void refreshQuote() {
        quoteManager.storeQuoteOfDay();
        loadContent();
    }

    private void buildQuoteText() {
        quote = quoteManager.getQuoteOfDay();
        quoteHtml = "\"" + quote.title + "\"<br /><br />--" + quote.description;
    }

    private void loadQuoteHtml() {

        // The page is the raw wotd resource's text read in full, followed by a div of class quote
        // holding quoteHtml; a null base URL is passed because the HTML is supplied inline.
        StringBuffer sb = new StringBuffer();
        InputStream inStream = getResources().openRawResource(R.raw.wotd);
        sb = sb.append(shareHelper.readStream(inStream))
                .append("<div class='quote'>" + quoteHtml + "</div>");

        webView.loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8", null);

    }

    private void shareAsImage() {
        Logger.log("SHARE WITH IMAGE");

        // The WebView as currently drawn is saved through the activity's ContentResolver, and the
        // returned Uri goes into the share.
        Uri uri = shareHelper.saveViewAsImage(webView, "quoteod", getActivity().getContentResolver());
        // The share text drops the <br /> tags, is cut to 80 characters and always ends in "..",
        // so it is at most 82 characters; a 100-character result is cut to 80 and becomes 82, and
        // a 30-character one becomes 32.
        String tempQuoteText = quoteHtml.replaceAll("<br />", "");
        tempQuoteText = tempQuoteText.length() > 80
                ? tempQuoteText.substring(0, 80)
                : tempQuoteText;
        tempQuoteText += "..";

        shareHelper.shareWithImage(tempQuoteText, uri, true);
    }

    private void shareAsText() {

        Logger.log("SHARE WITH TEXT");
        // This toast appears on every text share, including the one after the permission is
        // refused.
        shareHelper.showLongToastAtTop("Please allow 'Storage Permission' in Settings->Apps->App Permissions to share QUOTE as Image");

        String tempQuoteText = quoteHtml.replaceAll("<br />", "");
        tempQuoteText = tempQuoteText.length() > 80
                ? tempQuoteText.substring(0, 80)
                : tempQuoteText;
        tempQuoteText += "..";

        shareHelper.shareText(tempQuoteText, true);
    }

    private void shareOnSocial() {
        shareQuote();
    }

    private void speakQuote() {
        // Only the title is spoken, always with the "en" language code; the description is not
        // read.
        speechHelper.speak(quote.title, "en");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_quote_of_the_day, container, false);
        shareHelper = new AppUtils( getActivity() );
        quoteManager = new WordOfTheDayManager( getActivity() );
        PhraseBookStore phraseBook = new PhraseBookStore( getActivity() );
        speechHelper = new SoundPlayer( getActivity() );


        // setHasOptionsMenu must be called before loadContent reads the views that initViews has
        // just bound.
        setHasOptionsMenu(true);
        initViews(rootView);
        loadContent();
        return rootView;
    }


    public void shareQuote() {

        // The text share runs at once when the rationale check is true; otherwise the system
        // dialog is shown and the choice arrives in onRequestPermissionsResult under request code
        // 11.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (shouldShowRequestPermissionRationale( Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                shareAsText();
            } else {
                // No explanation needed, we can request the permission.

                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        11);
            }

        } else {
            shareAsImage();
        }
    }

    public void loadContent() {
        buildQuoteText();
        loadQuoteHtml();
    }


    @Override
    public void onClick(View v) {
        v.startAnimation(clickAnimation);
        // Twitter and Facebook share one case and run the same permission-based share; neither
        // picks a target app here.
        switch (v.getId()) {
            case R.id.btnTwitter:
            case R.id.btnFacebook:
                shareOnSocial();
                break;
            case R.id.btnSpeak:
                speakQuote();
                break;
            case R.id.btnMore:
                refreshQuote();
                break;
            default:
                break;
        }

    }

    /**
     * This interface must be implemented by activities that contain
     * this fragment to allow an interaction in this fragment to be
     * communicated to the activity and potentially other fragments contained
     * in that activity.
     * This fragment doesn't interact

     */
    public interface QuoteFragmentCallback {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // 11 is the request code sent by shareQuote. An empty grantResults array means the
            // request was cancelled, which falls through to a text share.
            case 11: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareAsImage();

                } else {
                    shareAsText();
                }
                return;
            }

        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the host activity does not implement QuoteFragmentCallback, attaching fails with a
        // ClassCastException that names the activity.
        try {
            QuoteFragmentCallback mListener = (QuoteFragmentCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getLocalClassName()
                    + " must implement QuoteFragmentCallback");
        }
    }

}
