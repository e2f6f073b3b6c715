/*
 * Shows phrase tiles in a list for one category, the recent history or the bookmarks, all read
 * from PhraseBookStore. onViewCreated opens category 1. When the layout has a tab host, it also
 * builds Category, Recent and Bookmarks tabs, and each tab change is turned into a bundle for
 * selectCategory, the same entry point other callers use. selectCategory picks a list type and
 * calls showPhraseList, which has loadPhrases fill currentPhrases and currentType and then builds
 * the adapter and the click handling. The click handler relies on a list position also being an
 * index into currentPhrases.
 */
package net.peltenor.tamil.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.data.PhraseBookStore;
import app.data.model.Phrase;
import app.data.model.TileItem;
import app.util.AppUtils;
import app.util.Logger;
import net.peltenor.tamil.R;
import net.peltenor.tamil.utils.DisplayUtils;
import net.peltenor.tamil.activities.PhraseBookActivity;
import net.peltenor.tamil.adapters.PhraseListAdapter;
import net.peltenor.tamil.widgets.listanimation.ItemHighlighter;

public class PhraseListFragment extends Fragment {

    
    private AppUtils settings;
    private TabHost tabHost;
    private ListView listView;
    private PhraseListAdapter phraseAdapter;
    /**
     * Package-visible; its dualPane flag decides whether selectCategory puts the title in the
     * action bar or on the first tab.
     */
    PhraseBookActivity activity;
    
    private PhraseBookStore phraseDb;
    /**
     * Filled by loadPhrases and read by the click listener; tiles are built in this list's order,
     * so a list position is also an index here.
     */
    private ArrayList<Phrase> currentPhrases;
    /**
     * Type of the list now shown (0 category, 1 history, 2 bookmarks); only clicks in a category
     * list add history.
     */
    private int currentType;
    
    private ItemHighlighter highlighter;
    private Bundle bundle;
    
    /**
     * Remembered so that switching back to the Category tab reopens the last category;
     * categoryName stays null until a category is chosen or the default below is set.
     */
    private int categoryId;
    private String categoryName;
       
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        
        return inflater.inflate(R.layout.fragment_phrase_list, container, false);
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        
        super.onViewCreated(view, savedInstanceState);
        
        listView = (ListView) view.findViewById(R.id.listView);
        
        // The application context outlives this fragment, so the store and settings do not hold
        // the activity.
        phraseDb        = new PhraseBookStore(getActivity().getApplicationContext());
        settings         = new AppUtils(getActivity().getApplicationContext());
        activity 		= (PhraseBookActivity) getActivity();
        
        // Category 1 with type 0 fills the list before any tab exists, whether or not this layout
        // has tabs.
        showPhraseList(1, 0);
        
        // Only layouts with a tab host get tabs; without one, a list is chosen only through calls
        // to selectCategory.
        if(view.findViewById(R.id.tabHost) != null) {
            
            tabHost = (TabHost) view.findViewById(R.id.tabHost);
            tabHost.setup();
            
            TabHost.TabSpec tabCategory = tabHost.newTabSpec("Category");
            tabCategory.setContent(R.id.tab1);
            tabCategory.setIndicator("Category");
            
            TabHost.TabSpec tabRecent = tabHost.newTabSpec("Recent");
            tabRecent.setIndicator("Recent");
            tabRecent.setContent(R.id.tab2);
            
            TabHost.TabSpec tabBookmarks = tabHost.newTabSpec("Bookmarks");
            tabBookmarks.setIndicator("Bookmarks");
            tabBookmarks.setContent(R.id.tab3);
            
            tabHost.addTab(tabCategory);
            tabHost.addTab(tabRecent);
            tabHost.addTab(tabBookmarks);        
            
            // With no category chosen yet, the default is category 1, and the first tab's label
            // shows its name instead of "Category".
            if(categoryName == null) {
	            categoryId = 1;//common signs
	            categoryName =  getResources().getString(R.string.categories_common_signs);
	            if(tabHost != null) {
		            tabHost.setCurrentTab(0);
		            final TextView tv = (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
		            tv.setText(categoryName);
	            }
            }
            
            // Attached only after the tabs and default label are set, so building them does not
            // reach selectCategory.
            tabHost.setOnTabChangedListener(new OnTabChangeListener() {
				
				@Override
				public void onTabChanged(String tabName) {
					Logger.log("TAB: " + tabName);
	            	settings.setPhraseBookTab(tabName);
	            	String name = "";
	            	int catId = 0;
	            	
	            	Bundle bundle = new Bundle();
					
					// The Category tab sends the remembered id, which is above zero, so
					// selectCategory takes its category branch; the other tabs send id 0 with the
					// names "recent" or "bookmarks" that selectCategory matches.
					if(tabName.equals("Category")) {
						name = categoryName;
						catId = categoryId;
						bundle.putInt("catId", catId);
					} else {
						bundle.putInt("catId", 0);
						if(tabName.equals("Recent")) {
							name = "recent";		
						} else {
							name = "bookmarks";
						}
					}
					bundle.putString("category", name);
					selectCategory(bundle);
				}
			});
        }
    
    } 
    
    /**
     * Show list of phrases based on category|recent|bookmarks
     * @param catId category id, used when type is 0
     * @param type 0 - Category, 1 - History, 2 - Bookmarks
     */
	public void showPhraseList(int catId, int type) {
		/** 1. Get pharse details from PBStore {catid, history, bookmarks} 
		  * 2. Show in Listview
		 **/
		
		ArrayList<TileItem> phraseList = new ArrayList<TileItem>();
		Context ctx = getActivity();
        
        phraseList = loadPhrases(phraseList, type, catId);
           
        phraseAdapter = new PhraseListAdapter(ctx, R.layout.phrase_list_item, phraseList);

        listView.setAdapter(phraseAdapter);
        
        // Rebuilt for each list so that it works on the current tiles and adapter.
        highlighter = new ItemHighlighter(true, 200, phraseList, listView, phraseAdapter);
        
        listView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				highlighter.highlight(view, position);
				
				// With currentPhrases null no tiles were built, so a click only highlights.
				if( currentPhrases != null) {
					
					Phrase phrase = currentPhrases.get(position);
					if(currentType == 0) {
						// Only phrases tapped from a category list go into history, so tapping in
						// the history or bookmarks lists does not add them again.
						phraseDb.addHistory(phrase);
					}
			
					ImageView imgView = (ImageView) view.findViewById(R.id.btn_bookmark);
					
					// The icon follows the store's bookmark state for this phrase: a bookmarked
					// phrase shows the unbookmark image.
					imgView.setImageResource(phraseDb.isBookmarked(phrase.id)
												? R.drawable.btn_phrase_unbookmark
												: R.drawable.btn_phrase_bookmark);
					
				}
			}
		});
	
	}
	
	/**
	 * Load Phrases into List
	 * @param phraseList list that receives the phrase tiles
	 * @param type 0 - Category, 1 - History, 2 - Bookmarks
	 * @param catId category id, used when type is 0
	 * @return phraseList
	 */
	private ArrayList<TileItem> loadPhrases(ArrayList<TileItem> phraseList, int type, int catId) {
		
		// Tile size in dp, converted to pixels for this screen before each TileItem is made.
		int width	  = 65;
		int height  = 120;
		
		int widthPixels  = DisplayUtils.dpToPx(width, getActivity());
        int heightPixels = DisplayUtils.dpToPx(height, getActivity());
        
        /**
         * 0 - Category
         * 1 - History
         * 2 - Bookmarks
         */
        
        if(type == 0) {
	        currentPhrases = phraseDb.getCategoryPhrases(catId);
	        
	        currentType = 0;
        } else if(type == 1) {
        	currentPhrases = phraseDb.getHistory();
        	
        	currentType = 1;
        } else if(type == 2) {
        	
        	currentPhrases = phraseDb.getBookmarks();
        	currentType = 2;
        }

        // A type other than 0, 1 or 2 skips all three branches above, so the phrases from the
        // previous call are listed again; a null result adds no tiles and leaves an empty list.
        if(currentPhrases != null) {
        	for(int i = 0; i < currentPhrases.size(); ++i) {
                Phrase phrase = currentPhrases.get(i);
                phraseList.add(new TileItem(phrase, widthPixels, heightPixels));
	        }
        }
		
        
		// The same list object that was passed in, now filled.
		return phraseList;
	}
    
	/**
	 * Shows the category, recent or bookmarked phrases described by the bundle
	 * @param bundle holds "catId" and "category"
	 */
    public void selectCategory(Bundle bundle) {
    	this.bundle = bundle;
    	int catId 		= bundle.getInt("catId", 0);
    	String category = bundle.getString("category");
    	
    	// An id above zero means a category; it is remembered so the Category tab can return to
    	// it.
    	if(catId > 0) {
    		this.categoryId = catId;
    		this.categoryName = category;
    		showPhraseList(catId, 0);
    		// In single pane the action bar shows the category name; in dual pane the first tab is
    		// selected and relabelled instead.
    		if(!activity.dualPane) {
    			getActivity().getActionBar().setTitle(category);
    		} else {
    			if(tabHost != null) {
		    		tabHost.setCurrentTab(0);
		            final TextView tv = (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
		            tv.setText(category);
    			}
    		}
    	} else {
    		// For id 0 the name picks history or bookmarks; any other name returns and leaves the
    		// current list on screen.
    		int type = 0;
    		if(category.equals("recent")) {
    			type = 1;
    			if(!activity.dualPane) {
    				getActivity().getActionBar().setTitle("Recent");
    			}
    		} else if(category.equals("bookmarks")) {
    			type = 2;
    			if(!activity.dualPane) {
    				getActivity().getActionBar().setTitle("Bookmarks");
    			}
    		} else {
    			return;
    		}
    		
    		showPhraseList(0, type);
    	}
    	
    }
}
