/*
 * The phrase book: a pager holds the categories (page 0) and the phrase list (page 1); where
 * R.bool.is_big both panes show side by side and dualPane is true. Choosing a category or a tab
 * hands it to the list. Use is gated behind the phrase book's trial (6), as flash cards are behind
 * theirs.
 */
package net.peltenor.tamil.activities;

import android.os.Bundle;
import android.view.MenuItem;

import app.util.AppUtils;
import app.util.TrialPrefs;

import net.peltenor.tamil.R;
import net.peltenor.tamil.adapters.PhrasePagerAdapter;
import net.peltenor.tamil.fragments.PhraseCategoriesFragment;
import net.peltenor.tamil.widgets.CustomViewPager;

public class PhraseBookActivity extends BaseDrawerActivity
        implements PhraseCategoriesFragment.CategoriesFragmentCallback {

    public boolean dualPane;
    private PhrasePagerAdapter pagerAdapter;
    private CustomViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phrase_book);
        super.initDrawer();
        navigationDrawer.setUp(R.id.navigation_drawer, drawerLayout);

        dualPane = new AppUtils(this).isBigScreen();
        pagerAdapter = new PhrasePagerAdapter(getSupportFragmentManager()) {
            @Override
            public float getPageWidth(int position) {
                return dualPane ? 0.5f : 1f;
            }
        };
        pager = (CustomViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.setPagingEnabled(!dualPane);

        checkTrial(new TrialPrefs(this).vxiUnlocked, 6, "Phrase Book");
    }

    @Override
    public void onCategorySelected(int category, Bundle args) {
        pagerAdapter.getPhraseListFragment().selectCategory(args);
        pager.setCurrentItem(1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navigationDrawer.handleOptionsItem(item);
        }
        return super.onOptionsItemSelected(item);
    }
}
