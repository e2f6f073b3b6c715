/*
 * Lists the stored phrase bookmarks in a swipe list and lets the user open or remove each one.
 * onCreateView creates the store and the list, installs a dismiss listener, and then calls
 * loadPhrases, which reads the bookmarks and builds the adapter when there is at least one.
 * Tapping a row's title passes its phrase to the host activity in a Bundle under "phrase". The
 * remove button closes open rows and later asks the list to dismiss the row; the dismiss listener
 * then drops the phrase from the list and deletes it from the store. The fragment's phrases field
 * and the adapter's list are the same ArrayList object, so a removal in the listener is what the
 * adapter then shows.
 */
package net.peltenor.tamil.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.data.model.Phrase;
import app.data.PhraseBookStore;
import app.util.Logger;
import net.peltenor.tamil.R;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;

import java.util.ArrayList;

public class PhraseBookmarkFragment extends Fragment {
    /**
     * Null when loading failed or the store returned null; otherwise shared by reference with the
     * adapter.
     */
    ArrayList<Phrase> phrases;
    private PhraseBookStore phraseStore;
    private SwipeListView swipeList;
    /**
     * Stays null when there were no bookmarks; onDismiss calls it, which can only happen once rows
     * exist.
     */
    PhraseListAdapter adapter;

    /**
     * Set from the host activity in onAttach; every title tap goes through it.
     */
    private PhraseBookmarkCallback callback;

    /**
     * Callback invoked when a phrase bookmark is selected.
     */
    public interface PhraseBookmarkCallback {
        /**
         * The id passed is the row's position in the list, not the phrase's own id.
         */
        public void onPhraseSelected(int id, Bundle loadedPhrase);
    }

    // this loads all phrase bookmarks from the store
    private void loadPhrases() {

        // Reset first so that a failed read leaves null rather than an earlier list.
        this.phrases = null;

        // Any exception from the store is only logged; phrases then stays null and no adapter is
        // set.
        try {
            this.phrases = phraseStore.getBookmarks();
        } catch (Exception e) {
            Logger.log(e.toString());
        }

        // With null or no bookmarks nothing is set on the list, so a freshly inflated list has no
        // adapter and shows no rows.
        if (this.phrases == null || this.phrases.size() <= 0) {
        } else {
            setupAdapter(this.phrases);
        }

    }

    /**
     * Caches a row's child views and is kept as the row's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView title;
        Button removeButton;
        RelativeLayout front;
    }

    // this is a thin wrapper around an array list to feed the list
    public class PhraseListAdapter extends BaseAdapter {
        private ArrayList<Phrase> phrases;
        /**
         * Must be an Activity, since getView casts it to get a layout inflater.
         */
        private Context context;

        public PhraseListAdapter(Context context, ArrayList<Phrase> phrases) {
            this.context = context;
            this.phrases = phrases;
        }

        @Override
        public Phrase getItem(int position) {
            return phrases.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return phrases.size();
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {

            ViewHolder holder;
            View view;

            // A null convertView means a new row is inflated and given a holder; otherwise the
            // recycled row's holder is reused and only its text and listeners are bound again.
            if (convertView == null) {
                view = ((Activity) context).getLayoutInflater().inflate(
                        R.layout.phrase_of_the_day_list_item, parent, false);

                holder = new ViewHolder();
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.removeButton = (Button) view.findViewById(R.id.remove);
                holder.front = (RelativeLayout) view.findViewById(R.id.front);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // Captured for this binding; the remove handler looks it up again by value later.
            final Phrase info = phrases.get(position);

            // The title shows the tamil field, a space, then the english field.
            holder.title.setText(info.tamil + " " + info.english);

            // opens the phrase on click
            holder.title.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    // Reads the list at click time, using the position captured when the row was
                    // bound.
                    data.putSerializable("phrase", phrases.get(position));

                    // handles this the callback
                    callback.onPhraseSelected(position, data);
                }
            });

            holder.removeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closes any swiped-open rows before the deferred dismissal.
                    swipeList.closeOpenedItems();


                    Handler handler = new Handler();
                    // The removal is deferred by 500 ms after the call on swipeList, and uses the
                    // row's phrase, found again then, as an earlier removal may have moved it.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // indexOf matches with Phrase.equals and returns -1 when the phrase is
                            // already gone, in which case nothing is dismissed.
                            int current = phrases.indexOf(info);
                            if (current >= 0)
                                swipeList.dismiss(current);
                        }
                    }, 500);
                }
            });

            return view;
        }
    }

    private void setupAdapter(ArrayList<Phrase> phrases) {
        // getActivity() supplies the Activity that getView later casts the context to.
        adapter = new PhraseListAdapter(getActivity(), phrases);
        swipeList.setAdapter(adapter);
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public PhraseBookmarkFragment() {
    }



    @Override
    public void onAttach(Activity activity) {

        try {
            // A host that does not implement the callback gets a ClassCastException naming its
            // class, raised before super.onAttach runs.
            callback = (PhraseBookmarkCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getLocalClassName()
                    + " must implement PhraseBookmarkCallback!");
        }

        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_phrase_of_the_day_bookmark, container, false);

        // The store is built from the application context, not from the activity.
        phraseStore = new PhraseBookStore(getActivity().getApplicationContext());
        swipeList = (SwipeListView) rootView.findViewById(R.id.list);

        swipeList.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onDismiss(int[] positions) {

                // since only one item can be removed at a
                // time,grab the first item
                if (positions.length > 0) {
                    // Only the first dismissed position is handled.
                    final int removedPosition = positions[0];

                    // gets the removed phrase bookmark info, so that it can be
                    // deleted from the store
                    final Phrase removedBookmark = phrases
                            .get(removedPosition);

                    // removes the phrase bookmark from list
                    phrases.remove(removedPosition);

                    // The phrase was read before the removal because removing shifts later rows
                    // down by one; for example, removing position 2 of 5 makes the old position 3
                    // the new position 2. The saved phrase's id then deletes the stored bookmark.
                    phraseStore
                            .deleteBookmark(removedBookmark.id);

                    // Redraws the rows from the shortened shared list.
                    adapter.notifyDataSetChanged();

                }
            }
        });

        // Runs after swipeList is set, since setupAdapter attaches the adapter to it.
        loadPhrases();

        return rootView;
    }

}
