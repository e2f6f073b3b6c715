package net.peltenor.tamil.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import net.peltenor.tamil.R;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {

    /**
     * Selected item, restored from the saved instance state.
     */
    private int selectedPosition = 0;

    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Shared preference recording that the user has already opened the drawer.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks callbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private androidx.legacy.app.ActionBarDrawerToggle drawerToggle;

    private boolean userLearnedDrawer;

    /**
     * A flag indicating that the activity was recreated from a saved instance state.
     */
    private boolean fromSavedInstanceState;
    
    private View drawerView;
	private DrawerLayout drawerLayout;

    public NavigationDrawerFragment() {
    }

	private ActionBar getActionBar() {
		return getActivity().getActionBar();
	}
    
    /**
     * Closes the drawer and reports the chosen id; either step is skipped when setUp or attach has
     * not run yet.
     */
    private void selectItem(int position) {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            // Fails at attach so a host activity without the callbacks interface is caught at once
            // rather than on the first click.
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean(PREF_USER_LEARNED_DRAWER, false);

        // After recreation the flag stops setUp from opening the drawer again. selectItem does not
        // store its id, so the saved position stays 0, which opens no screen again.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            fromSavedInstanceState = true;
        }

        // Reports the default item (0), which matches no drawer item.
        selectItem(selectedPosition);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =
                inflater.inflate(R.layout.fragment_navigation_drawer, container, false );
        
        rootView.findViewById(R.id.menu_item_search).setOnClickListener(this);
        rootView.findViewById(R.id.menu_item_bookmarks).setOnClickListener(this);
        rootView.findViewById(R.id.menu_item_translator).setOnClickListener(this);
        rootView.findViewById(R.id.menu_item_phrase_book).setOnClickListener(this);
        rootView.findViewById(R.id.menu_item_options).setOnClickListener(this);
        rootView.findViewById(R.id.menu_item_word_day).setOnClickListener(this);
        rootView.findViewById(R.id.menu_item_flash_card).setOnClickListener(this);
        rootView.findViewById(R.id.menu_item_phrase_day).setOnClickListener(this);
        rootView.findViewById(R.id.menu_item_phrase_card).setOnClickListener(this);
        rootView.findViewById(R.id.menu_item_quote_day).setOnClickListener(this);
        rootView.findViewById(R.id.menu_item_boost_memory).setOnClickListener(this);
        rootView.findViewById(R.id.menu_item_multiple_choice).setOnClickListener(this);
		rootView.findViewById(R.id.menu_item_guess_word).setOnClickListener(this);
		rootView.findViewById(R.id.menu_item_random_words).setOnClickListener(this);
		rootView.findViewById(R.id.menu_item_game_stats).setOnClickListener(this);

        return rootView;
    }

	@Override
    public void onDetach() {
        super.onDetach();
        // Cleared so clicks after this point do not reach the departed activity.
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
    }

    @Override
	public void onClick(View view) {
		// The clicked view's resource id is passed as the position, so callers must switch on the
		// menu_item ids, not on indices.
		selectItem(view.getId());
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    public void handleOptionsItem(MenuItem item) {
    	drawerToggle.onOptionsItemSelected(item);
    } 
    
    /**
     * Must be called by the host after the activity view exists, since it finds the drawer view
     * and action bar through the activity.
     */
    public void setUp(int drawerViewId, DrawerLayout drawerLayout) {
        drawerView = getActivity().findViewById(drawerViewId);
        this.drawerLayout = drawerLayout;

        // Set a custom shadow on the drawer's start edge.
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);


        // The drawer toggle ties together the navigation drawer and the action bar app icon.
        drawerToggle = new androidx.legacy.app.ActionBarDrawerToggle(
                getActivity(),
                this.drawerLayout,
                R.drawable.ic_navigation_drawer,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        ) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Ignores drawer events once the fragment is no longer added.
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }

                if (!userLearnedDrawer) {
                    // Remember that the user has seen the drawer so it is not opened
                    // automatically again.
                    userLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity());
                    // apply writes in the background, so the drawer callback does not wait on
                    // disk.
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                NavigationDrawerFragment.this.getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }

                NavigationDrawerFragment.this.getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (!userLearnedDrawer && !fromSavedInstanceState) {
            this.drawerLayout.openDrawer(drawerView);
        }

        // Posted so the toggle state is synced after the layout has restored the drawer state.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }

}
