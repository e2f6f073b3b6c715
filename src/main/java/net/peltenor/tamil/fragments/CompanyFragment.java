/*
 * Shows an HTML page from the app's assets in a WebView with JavaScript enabled. It exposes three
 * JavaScript objects, review, emailus and share, each with a performClick method that forwards to
 * the matching CompanyActionListener method of the host activity. onAttach stores the host as that
 * listener, so it must run before the page can call back.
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
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import net.peltenor.tamil.R;

public class CompanyFragment extends Fragment {

    private WebView webView;

    /**
     * The host activity, cast in onAttach. Every JavaScript bridge call goes through it.
     */
    private CompanyActionListener callback;


    public CompanyFragment() {
        // Required empty public constructor
    }


    private void loadCompanyPage(){
        webView.loadUrl("file:///android_asset/company/company.html");
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails at attach time with a
            // ClassCastException naming the activity class.
            callback = (CompanyActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getLocalClassName()
                    + " must implement CompanyActionListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_settings, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_company, container, false);

        webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // The software layer type makes the WebView draw without hardware acceleration.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Methods marked @JavascriptInterface are called on the WebView's background thread rather
        // than the main thread, so the listener methods run there too.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            @SuppressWarnings("unused")
            public void performClick() {
                callback.onReviewClicked();

            }
        }, "review");

        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            @SuppressWarnings("unused")
            public void performClick() {
                callback.onEmailUsClicked();
            }
        }, "emailus");

        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            @SuppressWarnings("unused")
            public void performClick() {
                callback.onShareClicked();
            }
        }, "share");

        // Loaded after the interfaces are added, so the page can reach them.
        loadCompanyPage();

        return  view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Delegates to the default handling, so no menu item is handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Implemented by the host activity. Each method matches one named JavaScript object on the
     * page.
     */
    public interface CompanyActionListener{
        void onReviewClicked();
        void onShareClicked();
        void onEmailUsClicked();
    }



}
