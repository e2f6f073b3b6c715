/*
 * Shows the quote of the day.
 */
package net.peltenor.tamil.activities;

import android.os.Bundle;
import android.view.MenuItem;

import net.peltenor.tamil.R;
import net.peltenor.tamil.fragments.QuoteOfTheDayFragment;

public class QuoteOfTheDayActivity extends BaseDrawerActivity
        implements QuoteOfTheDayFragment.QuoteFragmentCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showDrawerScreen(R.layout.activity_word_of_the_day, new QuoteOfTheDayFragment(), "qotd_tag");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navigationDrawer.handleOptionsItem(item);
        }
        return super.onOptionsItemSelected(item);
    }
}
