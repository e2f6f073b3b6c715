/*
 * Shows the phrase of the day. The fragment's Bookmarks item swaps in the phrase bookmarks;
 * choosing one makes it the phrase of the day and goes back to it.
 */
package net.peltenor.tamil.activities;

import android.os.Bundle;
import android.view.MenuItem;

import app.data.WordOfTheDayManager;
import app.data.model.Phrase;

import net.peltenor.tamil.R;
import net.peltenor.tamil.fragments.PhraseBookmarkFragment;
import net.peltenor.tamil.fragments.PhraseOfTheDayFragment;

public class PhraseOfTheDayActivity extends BaseDrawerActivity implements
        PhraseOfTheDayFragment.PhraseOfTheDayCallback, PhraseBookmarkFragment.PhraseBookmarkCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showDrawerScreen(R.layout.activity_word_of_the_day, new PhraseOfTheDayFragment(), "potd_tag");
    }

    @Override
    public void openBookmarks() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new PhraseBookmarkFragment(), "potd_bookmark_tag")
                .addToBackStack(null).commit();
    }

    @Override
    public void onPhraseSelected(int id, Bundle loadedPhrase) {
        Phrase phrase = (Phrase) loadedPhrase.getSerializable("phrase");
        new WordOfTheDayManager(this).setPhraseDayId(phrase.id);
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navigationDrawer.handleOptionsItem(item);
        }
        return super.onOptionsItemSelected(item);
    }
}
