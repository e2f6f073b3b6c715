/*
 * Turns category button clicks and tab changes into calls on the host activity's
 * CategoriesFragmentCallback. onAttach requires the activity to implement that callback, and
 * onViewCreated wires the twelve category buttons and, if present, the tab host. A category click
 * sends the clicked view's id with a bundle holding the category name and a number from 1 to 12; a
 * tab change sends 0 with a bundle naming "recent" or "bookmarks". Without tabs, the clicked
 * button is marked selected, and its id survives recreation through the saved state.
 */
package net.peltenor.tamil.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;

import app.util.AppUtils;
import app.util.Logger;

import net.peltenor.tamil.R;

/**
 * Shows the phrase book categories and, where the layout has them, the
 * categories, recent and bookmarks tabs.
 */
public class PhraseCategoriesFragment extends Fragment implements View.OnClickListener {

	/**
	 * Host activity cast in onAttach; the click and tab handlers report to it.
	 */
	private CategoriesFragmentCallback callbacks;
	/**
	 * View id of the button last marked selected; 0 until a button is chosen, and saved under
	 * "lastChecked".
	 */
	private int lastCheckedId = 0;
	private View rootView;
	/**
	 * True once onViewCreated finds a tab host; button selection is tracked only while it stays
	 * false.
	 */
	private boolean hasTabs = false;
	private TabHost tabHost;
	private AppUtils phraseHelper;

	public interface CategoriesFragmentCallback {
		public void onCategorySelected(int category, Bundle args);
	}

	public PhraseCategoriesFragment() {
	}

	/**
	 * Moves the selected state from the last checked button to the button with resId and records
	 * resId. The previous id may match no view, as at the start, so it is checked for null.
	 */
	private void updateCheckedButton(int resId) {
		Button btnPrevious = (Button) rootView.findViewById(lastCheckedId);
		Button btnNew = (Button) rootView.findViewById(resId);

		if (btnPrevious != null) {
			btnPrevious.setSelected(false);
		}
		btnNew.setSelected(true);
		lastCheckedId = resId;
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast fails unless the activity implements CategoriesFragmentCallback; the rethrown
		// exception names the activity class.
		try {
			callbacks = (CategoriesFragmentCallback) activity;
		} catch (ClassCastException ex) {
			throw new ClassCastException(activity.getLocalClassName()
					+ " must implement CategoriesFragmentCallback!");
		}

		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_phrase_categories, container,
				false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Saves the selected button's id so onViewCreated can mark it again after recreation.
		outState.putInt("lastChecked", lastCheckedId);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Restores the selected button before the listeners are set; an id with no matching view
		// is skipped.
		if (savedInstanceState != null) {
			lastCheckedId = savedInstanceState.getInt("lastChecked");
			Button btnSelected = (Button) view.findViewById(lastCheckedId);
			if (btnSelected != null) {
				btnSelected.setSelected(true);
			}
		}

		phraseHelper = new AppUtils(getActivity()
				.getApplicationContext());

		rootView = view;

		view.findViewById(R.id.category_common_signs).setOnClickListener(this);
		view.findViewById(R.id.category_basics).setOnClickListener(this);
		view.findViewById(R.id.category_problems).setOnClickListener(this);
		view.findViewById(R.id.category_numbers).setOnClickListener(this);
		view.findViewById(R.id.category_transportation).setOnClickListener(
				this);
		view.findViewById(R.id.category_question).setOnClickListener(this);
		view.findViewById(R.id.category_emergencies).setOnClickListener(this);
		view.findViewById(R.id.category_time_date).setOnClickListener(this);
		view.findViewById(R.id.category_eating).setOnClickListener(this);
		view.findViewById(R.id.category_lodging).setOnClickListener(this);
		view.findViewById(R.id.category_shopping).setOnClickListener(this);
		view.findViewById(R.id.category_authority).setOnClickListener(this);

		// Tabs are built only when the layout contains a tab host; otherwise hasTabs stays false.
		if (view.findViewById(R.id.tabHost) != null) {
			hasTabs = true;

			tabHost = (TabHost) view.findViewById(R.id.tabHost);
			tabHost.setup();

			// Categories Tab
			TabHost.TabSpec categoriesSpec = tabHost.newTabSpec("Categories");
			categoriesSpec.setContent(R.id.tab1);
			categoriesSpec.setIndicator("Categories");

			// Recent Tab
			TabHost.TabSpec recentSpec = tabHost.newTabSpec("Recent");
			recentSpec.setIndicator("Recent");
			recentSpec.setContent(R.id.tab2);

			// Bookmark Tab
			TabHost.TabSpec bookmarksSpec = tabHost.newTabSpec("Bookmarks");
			bookmarksSpec.setIndicator("Bookmarks");
			bookmarksSpec.setContent(R.id.tab3);

			// Adding all TabSpec to TabHost
			tabHost.addTab(categoriesSpec); // Adding categories tab
			tabHost.addTab(recentSpec); // Adding recent tab
			tabHost.addTab(bookmarksSpec); // Adding bookmarks tab

			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {

					Logger.log("TAB: " + tabId);
					phraseHelper.setPhraseBookTab(tabId);

					// Only the "Recent" tag maps to "recent"; every other tag, "Categories"
					// included, maps to "bookmarks".
					String category = tabId.equals("Recent") ? "recent" : "bookmarks";

					Bundle args = new Bundle();
					args.putString("category", category);

					if (!hasTabs) {
						updateCheckedButton(-1);
					}

					// Switches back to the categories tab and reports category 0 with the recent
					// or bookmarks name in the bundle.
					tabHost.setCurrentTabByTag("Categories");
					callbacks.onCategorySelected(0, args);
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		String category = "";
		int catId = 0;

		Bundle args = new Bundle();

		// Maps each category button to a number and a display name, e.g. category_basics gives
		// catId 2 and the categories_basics string. An id with no case leaves catId 0 and an empty
		// name.
		switch (id) {
		case R.id.category_common_signs:
			catId = 1;
			category = getResources().getString(
					R.string.categories_common_signs);
			break;
		case R.id.category_basics:
			catId = 2;
			category = getResources().getString(R.string.categories_basics);
			break;
		case R.id.category_problems:
			catId = 3;
			category = getResources().getString(R.string.categories_problems);
			break;
		case R.id.category_numbers:
			catId = 4;
			category = getResources().getString(R.string.categories_numbers);
			break;
		case R.id.category_transportation:
			catId = 5;
			category = getResources().getString(
					R.string.categories_transportation);
			break;
		case R.id.category_question:
			catId = 6;
			category = getResources().getString(R.string.categories_question);
			break;
		case R.id.category_emergencies:
			catId = 7;
			category = getResources()
					.getString(R.string.categories_emergencies);
			break;
		case R.id.category_time_date:
			catId = 8;
			category = getResources()
					.getString(R.string.categories_time_n_date);
			break;
		case R.id.category_eating:
			catId = 9;
			category = getResources().getString(R.string.categories_eating);
			break;
		case R.id.category_lodging:
			catId = 10;
			category = getResources().getString(R.string.categories_lodging);
			break;
		case R.id.category_shopping:
			catId = 11;
			category = getResources().getString(R.string.categories_shopping);
			break;
		case R.id.category_authority:
			catId = 12;
			category = getResources()
					.getString(R.string.categories_authority);
			break;
		}

		args.putString("category", category);
		args.putInt("catId", catId);

		if (!hasTabs) {
			updateCheckedButton(id);
		}

		// The first argument is the clicked view id, not catId; the number travels in the bundle
		// under "catId" and the name under "category".
		callbacks.onCategorySelected(id, args);
	};
}
