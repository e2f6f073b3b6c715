/*
 * The dictionary search screen and the app's start: a pager holds the search list (page 0) and the
 * word page (page 1), side by side where R.bool.is_big. The drawer's Bookmarks and Random words
 * items open it too, told apart by the extras SearchFragment reads.
 */
package net.peltenor.tamil.activities;

import android.os.Bundle;
import android.view.MenuItem;

import app.data.model.WordEntry;
import app.dictionary.WordPageBuilder;
import app.util.AppUtils;
import app.util.SoundPlayer;

import net.peltenor.tamil.R;
import net.peltenor.tamil.adapters.SearchTranslatePagerAdapter;
import net.peltenor.tamil.fragments.SearchFragment;
import net.peltenor.tamil.widgets.CustomViewPager;

public class SearchActivity extends BaseDrawerActivity implements SearchFragment.SearchCallback {

    public SoundPlayer soundPlayer;
    public SearchFragment searchFragment;
    private SearchTranslatePagerAdapter pagerAdapter;
    private CustomViewPager pager;
    private boolean bigScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        super.initDrawer();
        navigationDrawer.setUp(R.id.navigation_drawer, drawerLayout);

        soundPlayer = new SoundPlayer(this);
        bigScreen = new AppUtils(this).isBigScreen();
        pagerAdapter = new SearchTranslatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public float getPageWidth(int position) {
                return bigScreen ? 0.5f : 1f;
            }
        };
        searchFragment = pagerAdapter.getSearchFragment();
        pager = (CustomViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.setPagingEnabled(!bigScreen);
    }

    @Override
    public void onResultSelected(int position, Bundle bundle) {
        WordEntry entry = (WordEntry) bundle.getSerializable("dictObject");
        WordPageBuilder builder = new WordPageBuilder(this);
        pagerAdapter.getTranslateFragment().showWord(builder.buildHtml(entry), entry, builder);
        pager.setCurrentItem(1);
    }

    public void onDictionaryTabSelected() {
        pager.setPagingEnabled(!bigScreen);
    }

    public void onWebTabSelected() {
        pager.setPagingEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navigationDrawer.handleOptionsItem(item);
        }
        return super.onOptionsItemSelected(item);
    }
}
