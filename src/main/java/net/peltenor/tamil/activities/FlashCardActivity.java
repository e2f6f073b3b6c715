/*
 * Shows flash cards by placing a FlashCardFragment in fragment_container and gates use behind a
 * trial count. While the feature is locked, each launch before the trial expires adds one use.
 * Once it has expired, the store opens directly when there is no network, or a dialog offers
 * activation or ads when there is. Touch events go to the fragment's gesture detector while its
 * swipeEnabled flag is set.
 */
package net.peltenor.tamil.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.AnalyticsLogger;
import app.util.TrialPrefs;

import net.peltenor.tamil.R;
import net.peltenor.tamil.fragments.FlashCardFragment;

public class FlashCardActivity extends BaseDrawerActivity {

    private FlashCardFragment flashCardFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_flash_card);

        super.initDrawer();

        navigationDrawer.setUp(R.id.navigation_drawer, drawerLayout);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Kept in a field because onTouchEvent reads it; it is non-null from onCreate on.
        flashCardFragment = new FlashCardFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, flashCardFragment, "flash_card_tag");
        fragmentTransaction.commit();

        checkTrial(new TrialPrefs(this).mieUnlocked, 5, "Flash Card");

        AnalyticsLogger alogger = new AnalyticsLogger(this);
        alogger.logEvent(getString(R.string.title_activity_flash_card));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            navigationDrawer.handleOptionsItem(item);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While swipes are enabled, the detector's return value decides whether the event is
        // consumed, and super is not called.
        if (flashCardFragment.swipeEnabled) {
            return flashCardFragment.gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
