/*
 * Adapts a list of WordEntry objects for a list view, showing each entry's Tamil text in one
 * TextView per row and reusing recycled rows through a holder kept in the row's tag.
 */
package net.peltenor.tamil.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.data.model.WordEntry;

import java.util.ArrayList;

import net.peltenor.tamil.R;

/*
 * Custom adapter for displaying an array of WordEntry objects.
 */
public class WordListAdapter extends BaseAdapter {
    private Context context;	
    private ArrayList<WordEntry> words;

    /**
     * The list is stored as given and may be null, in which case getCount reports 0.
     */
    public WordListAdapter(Context context, ArrayList<WordEntry> words) {
        this.context = context;
        this.words = words;
    }

    public WordEntry getItem(int position) {
        return words.get(position);
    }

    /**
     * The position itself serves as the row id.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        WordViewHolder holder;

        if (convertView == null) {
            // The context must be an Activity, since its layout inflater is reached through a
            // cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // Inflating against the parent without attaching lets the parent's layout params apply
            // while the list view adds the row itself.
            convertView = inflater.inflate(R.layout.list_item, parent, false);
            holder = new WordViewHolder();
            holder.textView =
                    (TextView) convertView.findViewById(R.id.list_item_text);
            convertView.setTag(holder);
        } else {
            holder = (WordViewHolder) convertView.getTag();
        }
        // The single entry at this position.
        WordEntry entry = this.words.get(position);
        holder.textView.setText(entry.tamil);

        return convertView;
    }

    private static class WordViewHolder {
        TextView textView;
    }



    @Override
    public int getCount() {
        if (words == null) {
            return 0;
        } else {
            return this.words.size();
        }
    }
}
