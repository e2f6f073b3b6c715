/*
 * Shows the bookmarked phrases as cards.
 */
package net.peltenor.tamil.activities;

import android.os.Bundle;
import android.view.MenuItem;

import net.peltenor.tamil.R;
import net.peltenor.tamil.fragments.PhraseCardFragment;

public class PhraseCardActivity extends BaseDrawerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showDrawerScreen(R.layout.activity_word_of_the_day, new PhraseCardFragment(), "phrase_card_tag");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navigationDrawer.handleOptionsItem(item);
        }
        return super.onOptionsItemSelected(item);
    }
}
