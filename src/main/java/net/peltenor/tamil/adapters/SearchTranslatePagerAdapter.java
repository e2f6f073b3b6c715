/*
 * Supplies a two-page pager with search on page 0 and word translation on page 1.
 */
package net.peltenor.tamil.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import net.peltenor.tamil.fragments.SearchFragment;
import net.peltenor.tamil.fragments.WordTranslateFragment;

public class SearchTranslatePagerAdapter extends FragmentPagerAdapter {

	/**
	 * Created once per adapter; getItem and the getters hand out these same instances, so callers
	 * reach the pages the pager shows.
	 */
	private WordTranslateFragment translateFragment = new WordTranslateFragment();
	private SearchFragment searchFragment = new SearchFragment();
	
	public SearchTranslatePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0 : return searchFragment;
		case 1 : return translateFragment;
		}
		// Any position outside 0 and 1 gets null.
		return null;
	}
	
	public SearchFragment getSearchFragment(){
		return searchFragment;
	}
	
	public WordTranslateFragment getTranslateFragment(){
		return translateFragment;
	}

}
