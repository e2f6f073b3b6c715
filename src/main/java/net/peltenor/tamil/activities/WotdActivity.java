/*
 * Shows the word-of-the-day screen inside the shared drawer layout. onCreate sets the layout,
 * wires the drawer through the inherited initDrawer, places a new WordOfTheDayFragment in the
 * fragment container, logs an analytics event named by the activity's title string, and then calls
 * the onSetupComplete hook.
 */
package net.peltenor.tamil.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.util.AnalyticsLogger;

import net.peltenor.tamil.R;
import net.peltenor.tamil.fragments.WordOfTheDayFragment;

public class WotdActivity extends BaseDrawerActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_word_of_the_day);
        // initDrawer looks up drawer_layout and navigation_drawer in the views that setContentView
        // inflates, so it must run after it. Until it runs, navigationDrawer is still null and
        // setUp would fail.
        super.initDrawer();
        navigationDrawer.setUp(
                R.id.navigation_drawer,
                drawerLayout);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new WordOfTheDayFragment();
        fragmentTransaction.replace(R.id.fragment_container, fragment, "wotd_tag");

        fragmentTransaction.commit();

        new AnalyticsLogger(this).logEvent(getString(R.string.title_activity_wotd));
        super.onSetupComplete();
    }


    /**
     * The word and dictionary tabs show the banner again where ads are enabled; the web tabs hide
     * it.
     */
    public void onOfflineTabShown() {
        showAdIfEnabled();
    }

    public void onOnlineTabShown() {
        hideAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The settings item is consumed with true and does nothing else. The home item is handed
        // to the drawer and then still falls through to the parent handler.
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            navigationDrawer.handleOptionsItem(item);
        }
        return super.onOptionsItemSelected(item);
    }
}
