/*
 * Supplies a two-page pager: page 0 shows the phrase categories and page 1 the phrase list.
 */
package net.peltenor.tamil.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import net.peltenor.tamil.fragments.PhraseCategoriesFragment;
import net.peltenor.tamil.fragments.PhraseListFragment;

public class PhrasePagerAdapter extends FragmentPagerAdapter {

	/**
	 * Both fragments are created once with the adapter, so getItem and the typed getters below
	 * return the same instances.
	 */
	private Fragment categoriesFragment = new PhraseCategoriesFragment(); 
	private Fragment phraseListFragment = new PhraseListFragment();
	
	public PhrasePagerAdapter(FragmentManager fm) {
		super(fm);	
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0 : 
			return categoriesFragment;
		case 1 : 
			return phraseListFragment;
		}
		// Positions other than 0 and 1 fall through to null.
		return null;
	}
	

	public PhraseCategoriesFragment getCategoriesFragment(){
		return (PhraseCategoriesFragment) categoriesFragment;
	}
	
	public PhraseListFragment getPhraseListFragment(){
		return (PhraseListFragment) phraseListFragment;
	}

}
