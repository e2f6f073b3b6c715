/*
 * Lists saved translations from the activity's translation store in a swipe list with Recent and
 * Bookmarks tabs and a remove button on each row. Tab changes save the chosen tab in the store and
 * reload through loadTranslations, which hands the list to a new TranslationAdapter. The field and
 * the adapter share one list object, so the dismiss listener can remove an entry from
 * translations, delete it from the store for the current tab, and then only notify the adapter.
 * Taps on a title go to the hosting activity through RecentTranslationCallback, which onAttach
 * requires.
 */
package net.peltenor.tamil.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.data.model.TranslationEntry;
import app.util.Logger;
import net.peltenor.tamil.R;
import net.peltenor.tamil.activities.TranslatorActivity;

public class RecentTranslatorFragment extends Fragment {

	
	private ListView listView;
	private com.fortysevendeg.swipelistview.SwipeListView swipeList;
	private TabHost tabHost;
	
	private TranslatorActivity activity;
	
	/**
	 * The same list object the adapter holds; onDismiss removes from it directly, so replacing it
	 * without making a new adapter would put the two out of step.
	 */
	ArrayList<TranslationEntry> translations;
	TranslationAdapter adapter;
	
	/**
	 * The host receives the tapped position and a bundle whose "transObject" entry holds the
	 * tapped TranslationEntry.
	 */
	public interface RecentTranslationCallback {
        void onTranslationSelected(int position, Bundle bundle);
    }
    
    private RecentTranslationCallback callback;
    
	/**
	 * recent set to true asks the store for getTranslations(false), and false asks for
	 * getTranslations(true). A failed read is logged and shows an empty list.
	 */
	private void loadTranslations(boolean recent) {
		// Cleared first, so a read that throws leaves null and falls through to the empty list
		// below instead of showing old entries.
		translations = null;
		try {
			if( recent) {
				translations = activity.translationStore.getTranslations(false);
			} else {
				translations = activity.translationStore.getTranslations(true);
			}
		} catch (Exception e) {
			Logger.log(e.toString());
		}
	
		// populate list
		if(translations == null) {
			translations = new ArrayList<TranslationEntry>();
		}
		showList(translations);
		
	}
	
	private void showList(ArrayList<TranslationEntry> list) {

		// A new adapter for each load, wrapping the given list itself.
		adapter = new TranslationAdapter(getActivity(), list);
		swipeList.setAdapter(adapter);
		
		
		
	}
	
	/**
	 * A row's child views are looked up once, when the row is inflated, and stored as its tag, so
	 * recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView title;
		Button removeButton;
		RelativeLayout frontLayout;
	}
	
	public class TranslationAdapter extends BaseAdapter {
		
		private Context context;
		private ArrayList<TranslationEntry> items;
		
		public TranslationAdapter(Context cx, ArrayList<TranslationEntry> list) {
			context = cx;
			items = list;
		}
		@Override
		public TranslationEntry getItem(int position) {
			return items.get(position);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;			
			
			// Only a freshly inflated row gets a holder; a recycled convertView already carries
			// one.
			if(row == null) {
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				row = inflater.inflate(R.layout.translator_list_item, parent, false);
				
				final ViewHolder holder = new ViewHolder();
				
				holder.title = (TextView) row.findViewById(R.id.title);
				holder.removeButton = (Button) row.findViewById(R.id.remove);
				holder.frontLayout = (RelativeLayout) row.findViewById(R.id.front);
				row.setTag(holder);
			}
			
			final ViewHolder holder = (ViewHolder) row.getTag();
			
			
			
			TranslationEntry entry = items.get(position);
			
			holder.title.setText(entry.title);
			
			// The listeners are set again on every bind so that they capture this row's current
			// position.
			holder.title.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Read from items at click time, so the bundle carries whatever entry sits at
					// that position then.
					bundle.putSerializable("transObject", items.get(position));
					callback.onTranslationSelected(position, bundle);
				}
			});
			
			holder.removeButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Closes any swiped-open rows, then after 500 ms asks the swipe list to
					// dismiss this position, which ends in onDismiss below.
					swipeList.closeOpenedItems();
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							swipeList.dismiss(position);
							
						}
					}, 500);
					
				}
			});
			
			return row;
		}
		
	}
	
	@Override
    public void onAttach(Activity activity) {
        try {
            // The host must implement the callback; any other activity fails at attach time with a
            // message naming its class.
            callback = (RecentTranslationCallback) activity;
        } catch(ClassCastException e) {
            throw new ClassCastException(activity.getLocalClassName() + " must implement RecentTranslationCallback!");
        }
        super.onAttach(activity);
        
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_recent_translator, container, false);
		
		activity = (TranslatorActivity) getActivity();
		
		swipeList = (com.fortysevendeg.swipelistview.SwipeListView) view.findViewById(R.id.list);
			
		swipeList.setSwipeListViewListener(
				new com.fortysevendeg.swipelistview.BaseSwipeListViewListener() {
					
					@Override
					public void onDismiss(int[] reverseSortedPositions) {
						if (reverseSortedPositions.length > 0) {
							
							// Only the first dismissed position is handled, even if several are
							// reported.
							int position = reverseSortedPositions[0];
							
							// The entry is read before it is removed from the list, so its id can
							// still be used for the store deletion.
							TranslationEntry entry = translations.get(position);
							
							translations.remove(position);
							// The store's saved tab chooses the flag for deleteTranslation: false
							// for Recent and true otherwise, the same flag getTranslations was
							// given when that tab's list was loaded.
							if(activity.translationStore.getBookmarkTab().equals("Recent")) {
								activity.translationStore.deleteTranslation(entry.id, false);
							} else {
								activity.translationStore.deleteTranslation(entry.id, true);
							}
							
							adapter.notifyDataSetChanged();
						}
					}
				});
		
		
		listView = (ListView) view.findViewById(android.R.id.list);
		
		
		tabHost = (TabHost) view.findViewById(R.id.tabHost);
        tabHost.setup();        
        
        TabHost.TabSpec tabRecent = tabHost.newTabSpec("Recent");
        tabRecent.setContent(R.id.tab1);
        tabRecent.setIndicator("Recent");
        
        TabHost.TabSpec tabBookmarks = tabHost.newTabSpec("Bookmarks");
        tabBookmarks.setIndicator("Bookmarks");
        tabBookmarks.setContent(R.id.tab2);
        
        tabHost.addTab(tabRecent);
        tabHost.addTab(tabBookmarks);
        

        tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			public void onTabChanged(String tabName) {
            	// Saving the tab in the store lets onDismiss and refresh know which list is on
            	// screen.
            	activity.translationStore.setBookmarkTab(tabName);
            	 
            	if(tabName.equals("Recent")) {
            		loadTranslations(true);
            	} else {
            		loadTranslations(false);
            	}
            }
		});
        
        // Restores the saved tab; because the listener is already attached, switching to tab 1
        // also runs it, which saves the tab and loads the list a second time.
        if(activity.translationStore.getBookmarkTab().equals("Recent")) {
        	loadTranslations(true);
			tabHost.setCurrentTab(0);
		} else {
			loadTranslations(false);
			tabHost.setCurrentTab(1);
		}
               
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

	}
	
	/**
	 * Reloads the list for the currently selected tab
	 */
	public void refresh() {
		// Recent reloads history; any other saved tab reloads bookmarks.
		loadTranslations(activity.translationStore.getBookmarkTab().equals("Recent"));
	}
	
}
