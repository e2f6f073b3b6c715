/*
 * Offers a word search, a learn mode of random words, and a bookmark view of recent and bookmarked
 * words, all read from WordDictionaryStore and shown through showResults. onAttach reads the
 * intent extras "bookmarks" and "randomwords" to set the mode and creates the store and settings,
 * which onCreateView then relies on. Bookmark mode hides the search box and shows Recent and
 * Bookmarks tabs. The other modes hide the tabs and either load random words or search as the
 * query text changes. A tapped word goes to the hosting activity as "dictObject" through
 * SearchCallback.
 */
package net.peltenor.tamil.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.data.WordDictionaryStore;
import app.data.model.WordEntry;
import app.util.AnalyticsLogger;
import app.util.AppUtils;
import app.util.Logger;
import net.peltenor.tamil.R;
import net.peltenor.tamil.adapters.WordListAdapter;

public class SearchFragment extends Fragment {
	private TabHost tabHost;
    private ListView listView;
    private SearchView searchView;
    
    private WordDictionaryStore searchDb;
    /**
     * Copy of the previous search's results, used to keep something on screen when a new query
     * matches nothing.
     */
    private ArrayList<WordEntry> previousResults;
    
    private ArrayList<WordEntry> currentResults;
    
    /**
     * Static, so its value carries across instances; each toggleRandomWords call flips it before
     * asking for random words.
     */
    private static boolean randomOrder = false;
    
    private AppUtils settings;
    
    private Activity activity;
    private boolean randomMode;
    /**
     * Set in onAttach from the intent; it decides which widgets show, and whether a tap records
     * history or looks up a missing meaning.
     */
    public boolean bookmarkMode;
    
    private RelativeLayout switchButtonLayout;
    
    public interface SearchCallback {
        void onResultSelected(int position, Bundle bundle);
    }
    
    private SearchCallback callback;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        
    	View v = inflater.inflate(R.layout.fragment_search, container, false);
       
    	searchView = (SearchView) v.findViewById(R.id.search_widget); 
    	switchButtonLayout = (RelativeLayout) v.findViewById(R.id.switch_btn_rl);
    	
    	searchView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				searchView.onActionViewExpanded();
			}
		});
    	
    	listView = (ListView) v.findViewById(android.R.id.list);
    	
    	LinearLayout searchBox = (LinearLayout) v.findViewById(R.id.searchBox);
    	
        tabHost = (TabHost) v.findViewById(R.id.tabHost);
        tabHost.setup();        
        
        TabHost.TabSpec tabRecent = tabHost.newTabSpec("Recent");
        tabRecent.setContent(R.id.tab1);
        tabRecent.setIndicator("Recent");
        
        TabHost.TabSpec tabBookmarks = tabHost.newTabSpec("Bookmarks");
        tabBookmarks.setIndicator("Bookmarks");
        tabBookmarks.setContent(R.id.tab2);
        
        tabHost.addTab(tabRecent);
        tabHost.addTab(tabBookmarks);
        
        // The mode fields are already set here because onAttach runs before onCreateView.
        if(bookmarkMode) {
        	searchBox.setVisibility(View.GONE);
        	tabHost.setVisibility(View.VISIBLE);
            // Registered before restoreTab, so restoring a saved tab other than the current one
            // also runs this listener.
            tabHost.setOnTabChangedListener(new OnTabChangeListener() {
                public void onTabChanged(String tabName) {
                	settings.setBookmarkTab(tabName);
                	 
                	if(tabName.equals("Recent")) {
                		loadWordList(true);
                	} else {
                		loadWordList(false);
                	}
                }
			});
       
            restoreTab();
        } else {
	        searchBox.setVisibility(View.VISIBLE);
	    	tabHost.setVisibility(View.GONE);
	    	
	    	
	    	if(randomMode) {
	    		toggleRandomWords();
	    	} else {
	    		searchView.setQueryHint("Type a word | ஒரு வார்த்தை தட்டச்சு");
	            switchButtonLayout.setVisibility(View.GONE);
	            // The starting query "a" fills the list before anything is typed.
	            searchAfterInit("a");
	    	}
        
        }
        
        // Submit only hides the keyboard; every text change runs a new search.
        searchView.setOnQueryTextListener(new OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
            	InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            	imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
            	search(newText);
                return false;
            }

        });  
        
        return v;
    }
    
    private void searchAfterInit(final String query) {
    	// When this returns true the search runs at once; otherwise the app is marked installed, a
    	// progress message shows, and the first search runs after 5000 ms, followed by marking
    	// again and dismissing the progress.
    	boolean alreadyInstalled = settings.isAppFirstInstalled();
    	if(alreadyInstalled) {
    		search(query);
    	} else {
			settings.markAppInstalled();
			
			settings.showProgress("First time initializing, please wait...");
			
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {		
				@Override
				public void run() {
					search(query);
		            settings.markAppInstalled();
		            settings.dismissProgress();
				}
			}, 5000);
    	}
    }
    
    private void search(String query) {
    	
    	// Blank or whitespace-only queries fall back to "a", so the store is never searched with
    	// empty text.
    	query = query.trim();
    	if(query.isEmpty()) {
    		query = "a";
    	}
    	Logger.log("Search Word: " + query);
        
        // store all results
        if(currentResults != null) {
        	// The last results are copied before they are replaced.
        	previousResults = new ArrayList<WordEntry>(currentResults); 
        }
        
        // db exec to get results
        
        try {
        	currentResults = searchDb.searchWords(query);
        } catch(Exception e) {
        	// A failed search leaves currentResults null, so nothing new is shown and the list
        	// keeps its old adapter.
        	currentResults = null;
        	Logger.log(e.toString());
        }

        
        // if nothing was found, show previous results
        if(currentResults != null && previousResults != null && currentResults.size() <= 0 && previousResults.size() > 0) {
        	currentResults = new ArrayList<WordEntry>(previousResults);
        }
        
        // populate list
        if(currentResults != null) {
        	showResults(currentResults);
        }
        
    }
    
    private void loadWordList(boolean recent) {
    	ArrayList<WordEntry> results = null;
    	try {
    		// Recent reads history with getHistory(false); otherwise all bookmarks are read with
    		// an empty filter. A failed read is only logged.
    		if( recent) {
        		results = searchDb.getHistory(false);
    		} else {
    			results = searchDb.getBookmarks("");
    		}
    	} catch (Exception e) {
    		Logger.log(e.toString());
    		
    	}
    	
    	showResults(results);
    }
    
    private void toggleRandomWords() {
    	// Flipped before use, so successive calls alternate the argument, true on the first call
    	// in a process and false on the next, across instances too.
    	randomOrder = !randomOrder;
    	
    	ArrayList<WordEntry> results  = null;
    	try {
    		results = searchDb.getRandomWords(randomOrder);
    	} catch(Exception e) {
    		Logger.log(e.toString());
    	}
    	
    	showResults(results);
    }
    
    private void showResults(final ArrayList<WordEntry> results) {
    	WordListAdapter adapter = new WordListAdapter(getActivity(), results);
        
        listView.setAdapter(adapter);
        
        // The listener closes over results, so a position indexes exactly the list this adapter
        // shows.
        listView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				
				WordEntry entry = results.get(position);
				
				// Search and learn modes record the tapped word in history; bookmark mode instead
				// looks up an empty English meaning before sending the entry.
				if(!bookmarkMode) {
					searchDb.addHistory(entry.tamil, entry.audio, false);
				} else {
					if(entry.english.length() == 0) {
						searchDb.lookupMeaning(entry, false);
					}
				}
					
				bundle.putSerializable("dictObject", entry);
				
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            	imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
				
				 callback.onResultSelected(position, bundle);
				 view.setPressed(true);
			} 

         });
    }

    @Override
    public void onAttach(Activity activity) {
        try {
        	callback = (SearchCallback) activity;
        } catch(ClassCastException e) {
            throw new ClassCastException(activity.getLocalClassName() + " must implement SearchCallback!");
        }
        super.onAttach(activity);
        
        // Built here so they exist before onCreateView and any search.
        this.activity = activity;
        searchDb    = new WordDictionaryStore(activity);
        settings     = new AppUtils(activity);

        Intent i = activity.getIntent();
        AnalyticsLogger logger;
		// The bookmarks extra wins over randomwords; with neither set, plain search mode logs the
		// app name as its event.
		boolean isBookmarks = i.getBooleanExtra("bookmarks", false);
		boolean isRandomWords = i.getBooleanExtra("randomwords", false);
		if(isBookmarks) {
			Logger.log("Called Bookmark");
			bookmarkMode = true;
			randomMode = false;
			logger = new AnalyticsLogger(activity.getApplicationContext());
			logger.logEvent("Bookmarks");
		} else if(isRandomWords) {
			bookmarkMode = false;
			randomMode   = true;
			Logger.log("Learn Words");
			logger = new AnalyticsLogger(activity.getApplicationContext());
			logger.logEvent("Learn Words");
		} else {
			randomMode = false;
			bookmarkMode = false;
			Logger.log("Search");
			logger = new AnalyticsLogger(activity.getApplicationContext());
			logger.logEvent(getString(R.string.app_name));
		}
    }
    

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

	}
	
	/**
	 * Selects the saved bookmark tab and loads its word list
	 */
	public void restoreTab() {
		
		
		// The saved tab tag; an empty string means none was saved.
		String bkmrkTab = settings.getBookmarkTab();
		
		// An empty tag leaves the first tab, Recent, and loads history; otherwise the tab is
		// switched by tag, which runs the listener if the tab changes, and the load below then
		// runs again for the same tab.
		if(!bkmrkTab.equals("")) {
			tabHost.setCurrentTabByTag(bkmrkTab);
		}
		
		loadWordList(bkmrkTab.equals("Recent") || bkmrkTab.equals(""));
	}
}
