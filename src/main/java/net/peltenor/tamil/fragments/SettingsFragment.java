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

/**
 * <h1>Settings Fragment Class</h1>
 * <p>
 * This Fragment shows the settings screen
 * with most app settings functions.
 * </p>
 */
public class SettingsFragment extends Fragment {
    private WebView webView;
    private SettingsCallBack callback;

    public SettingsFragment() {
        // Required empty public constructor
    }

    private void loadSettingsPage(){
        webView.loadUrl("file:///android_asset/company/settings.html");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            callback = (SettingsCallBack) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getLocalClassName()
                    + " must implement SettingsCallBack");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_settings, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        webView = (WebView)rootView.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        loadSettingsPage();

        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void performClick() {
                // Clear Recent Search
                callback.clearRecent();
            }
        }, "clearrecent");

        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void performClick() {
                // Clear Bookmarks
                callback.clearBookmarks();
            }
        }, "clearbookmarks");

        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void performClick() {
                // Export Bookmarks
                callback.exportBookmarks();
            }
        }, "exportbookmarks");

        return rootView;
    }

    /**
     * This interface must be implemented by activities that contain
     * this fragment to allow an interaction in this fragment to be
     * communicated to the activity and potentially other fragments contained
     * in that activity.
     */
    public interface SettingsCallBack {
        void clearBookmarks();
        void exportBookmarks();
        void clearRecent();
    }
}
