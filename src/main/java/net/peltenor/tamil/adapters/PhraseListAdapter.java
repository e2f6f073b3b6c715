/*
 * Binds phrase tiles to list rows that show a phrase's Tamil text, English text and
 * transliteration, with buttons to bookmark, share and speak it. getView inflates a row only when
 * no recycled row is given, keeps its views in a PhraseViewHolder stored as the row's tag, then
 * rebinds the text, click listeners and bookmark image for the phrase at that position. One
 * PhraseBookStore and one SoundPlayer, made in the constructor, serve every row. Each tile is
 * handed the holder now showing it, and the tile's current value sets the row height.
 */
package net.peltenor.tamil.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.data.model.Phrase;
import app.data.model.TileItem;
import app.data.PhraseBookStore;
import app.data.tts.ExtendedLocales;
import app.util.AppUtils;
import app.util.SoundPlayer;

import java.util.ArrayList;

import net.peltenor.tamil.R;
import net.peltenor.tamil.widgets.listanimation.ItemHolder;

public class PhraseListAdapter extends ArrayAdapter<TileItem> {
	/**
	 * The same list handed to the ArrayAdapter superclass, so getView reads the tiles the adapter
	 * counts.
	 */
	private ArrayList<TileItem> phrases;
	private Context context;
	private PhraseBookStore bookmarkStore;
	private SoundPlayer speaker;

	public class PhraseViewHolder extends ItemHolder {
		public ImageView bookmarkButton;
		public ImageView shareButton;
		public ImageView pronunciationButton;
		public TextView originalText;
		public TextView translationText;
		public TextView pronunciationText;
	}

	public PhraseListAdapter(Context context, int textViewResourceId,
			ArrayList<TileItem> objects) {
		super(context, textViewResourceId, objects);
		this.phrases = objects;
		this.context = context;
		speaker = new SoundPlayer(this.context);
		bookmarkStore = new PhraseBookStore(this.context);
	}

	/**
	 * Reassigned on every getView call, so it only holds the holder of the row bound last; the
	 * listeners below capture final locals instead.
	 */
	PhraseViewHolder holder;
	public View getView(int position, View row, ViewGroup parent) {

		TileItem tile = phrases.get(position);
		final Phrase phrase =  tile.item;
		
		if (row == null) {
			holder = new PhraseViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(R.layout.phrase_list_item, null);
			
			// The wrapper layout becomes the holder's view, whose layout params later take the
			// tile's height.
			LinearLayout wrapLL = (LinearLayout) row.findViewById(R.id.wrap_ll);
			
			holder.originalText = (TextView) row.findViewById(R.id.original_txt);
			holder.translationText = (TextView) row.findViewById(R.id.translation_txt);
			holder.pronunciationText = (TextView) row.findViewById(R.id.pronunciation_txt);
			holder.bookmarkButton = (ImageView) row.findViewById(R.id.btn_bookmark);
			holder.shareButton = (ImageView) row.findViewById(R.id.btn_phrase_detail);
			holder.pronunciationButton = (ImageView) row.findViewById(R.id.btn_pronunciation);
			
			// Hide the pronunciation button when no speech locale is available
			if(ExtendedLocales.tamilLocale == null){
				holder.pronunciationButton.setVisibility(View.GONE);
			}
			
			holder.setView(wrapLL);
			row.setTag(holder);
			
		} else {
			holder = (PhraseViewHolder) row.getTag();
		}		

		// Copied to a final local so the listener keeps this row's button after the shared holder
		// field moves on to another row.
		final ImageView bookmarkButton = holder.bookmarkButton;
		// The image follows the stored state, as a recycled row may have shown another phrase.
		bookmarkButton.setImageResource(bookmarkStore.isBookmarked(phrase.id)
				? R.drawable.btn_phrase_unbookmark : R.drawable.btn_phrase_bookmark);
		// Listeners are set again on each bind so they close over the phrase now shown; a recycled
		// row would otherwise act on the phrase it showed before.
		bookmarkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String toastMsg;
				// Bookmarks are checked and removed by phrase.id but added with the whole
				// phrase, so the id must identify a phrase uniquely.
				if (bookmarkStore.isBookmarked(phrase.id)) {
					bookmarkStore.deleteBookmark(phrase.id);
					bookmarkButton.setImageResource(R.drawable.btn_phrase_bookmark); 
					toastMsg = "Bookmark Removed";
				} else {
					bookmarkStore.addBookmark(phrase);
					bookmarkButton.setImageResource(R.drawable.btn_phrase_unbookmark); 
					toastMsg = "Bookmarked";
				}
				Toast toast = Toast.makeText(context, toastMsg,
						Toast.LENGTH_SHORT);
				toast.show();
			}

		});
		
		holder.shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				new AppUtils(context).shareText(phrase.english, false);
			}
		});
		
		holder.pronunciationButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				speaker.speak(phrase.english, "tm");
			}
		});
		
		// The tile's current value becomes the wrapper's height, with full width, so the row's
		// size follows the tile.
		holder.getView().setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, tile.getCurrentValue()));

		holder.originalText.setText(phrase.tamil);
		holder.translationText.setText(phrase.english);
		holder.pronunciationText.setText(phrase.transliteration);
		
		// Links the tile to the holder now showing it, until a later bind of a recycled row hands
		// that holder to another tile.
		tile.setHolder(holder);

		return row;
	}

}
