/*
 * Shows the page for a finished round: the raw game template followed by result markup that the
 * host activity stored, picked out by casting the activity to the type matching its gameMode. The
 * page loads with the asset folder as its base URL, so the relative image paths in that markup
 * resolve. Each button only forwards to GameResultCallback, which onAttach requires the host to
 * implement, so the fragment itself neither changes nor stores anything.
 */
package net.peltenor.tamil.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import java.io.InputStream;

import app.data.GameStore;
import app.util.AppUtils;
import net.peltenor.tamil.R;
import net.peltenor.tamil.activities.BoostMemoryActivity;
import net.peltenor.tamil.activities.GameActivity;
import net.peltenor.tamil.activities.GuessWordGameActivity;
import net.peltenor.tamil.activities.MultipleChoiceGameActivity;

/**
 * Shows the result page of a finished round; the host activity must implement GameResultCallback
 * and expose gameMode and the result markup.
 */
public class ResultFragment extends Fragment {
    // Container Activity must implement this interface
    public interface GameResultCallback {
        public void playAgain();

        public void bookmarkWords();

        public void showGameServices();

        /**
         * Receives the web view itself, so the host can share what the page currently shows.
         */
        public void shareResult(WebView webView);
    }

    private AppUtils templateLoader;
    private GameStore gameDatabase;
    private WebView webView;
    /**
     * Set in onAttach from the host; every button click goes through it.
     */
    private GameResultCallback callback;

    /**
     * Binds share, bookmark and game-services buttons; play again is bound separately in
     * onCreateView.
     */
    private void bindButtons(final View view) {
        final ImageButton shareBtn = view.findViewById(R.id.btn_share);
        shareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.shareResult(webView);
            }
        });

        final ImageButton newBtn = view.findViewById(R.id.plus_btn);
        newBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.bookmarkWords();
            }
        });

        final ImageButton startBtn = view.findViewById(R.id.btn_game_play);
        startBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.showGameServices();
            }
        });
    }

    /**
     * The page is the shared raw template followed by the result markup the game activity stored
     * before the switch to this fragment.
     */
    private void loadResultPage() {
        templateLoader = new AppUtils(getActivity()
                .getApplicationContext());
        StringBuffer pageHtml = new StringBuffer();
        InputStream layoutTemplate = getResources()
                .openRawResource(R.raw.game_iphone);
        pageHtml.append(templateLoader.readStream(layoutTemplate));

        // The host must extend GameActivity; for a mode outside 1 to 3, only the template is
        // shown.
        GameActivity activity = (GameActivity) getActivity();
        int gameMode = activity.gameMode;
        switch (gameMode) {
            case 1:
                pageHtml.append(((MultipleChoiceGameActivity) activity).resultText);
                break;
            case 2:
                pageHtml.append(((GuessWordGameActivity) activity).resultText);
                break;
            case 3:
                pageHtml.append(((BoostMemoryActivity) activity).resultText);
                break;
            default:
                break;
        }
        // The asset base URL lets relative paths such as images/happy.png in the result markup
        // load from the app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/",
                pageHtml.toString(), "text/html", "UTF-8", null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (GameResultCallback) activity;
        } catch (ClassCastException e) {
            // getLocalClassName names the host in the message, so a wrongly set-up host fails when
            // it attaches.
            throw new ClassCastException(activity.getLocalClassName()
                    + " must implement GameResultCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_result,
                container, false);
        final View playAgainBtn = view.findViewById(R.id.play_again_btn);
        playAgainBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                callback.playAgain();
            }
        });
        templateLoader = new AppUtils(getActivity()
                .getApplicationContext());
        gameDatabase = new GameStore(getActivity()
                .getApplicationContext());

        // The web view must be found before loadResultPage, which loads into it.
        webView = view.findViewById(R.id.webView);
        webView.setBackgroundColor(0xECECEC);

        loadResultPage();
        bindButtons(view);
        return view;
    }
}
