/*
 * Toggles list rows between a collapsed and an expanded height using ExpandAnimation. highlight
 * binds the tapped row's view to its ListItem and picks the direction from the expanded flag. In
 * single-expand mode it first collapses the rows already expanded. animate's end callback flips
 * the flag, stores the final height, refreshes the adapter, notifies the listener and can scroll
 * to the row. items must hold ListItem objects in adapter order, because positions index it
 * directly.
 */
package net.peltenor.tamil.widgets.listanimation;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class ItemHighlighter {
	
	private boolean					singleExpand;
	private int						duration;
	private ArrayList<?>			items;
	private ListView				listView;
	private ArrayAdapter<?>			adapter;
	private OnItemAnimationListener	listener;

	public ItemHighlighter(boolean singleExpand, int duration, ArrayList<?> items, ListView listView, ArrayAdapter<?> adapter) {
		this.singleExpand = singleExpand;
		this.duration = duration;
		this.items = items;
		this.listView = listView;
		this.adapter = adapter;
	}
	
	private void collapseAll() {
		int position = 0;
		// position counts every element, so it matches the adapter index. Every element must be a
		// ListItem, or the loop fails.
		for(ListItem item : (ArrayList<ListItem>) items) {
			if(item.isExpanded())
				animate(item, position, item.getEndValue(), item.getStartValue(), false);
			position++;
		}
	}
	
	@SuppressLint("NewApi")
	private void scrollTo(int position) {
		// The scroll is posted to run later on the UI thread, after the current callback has
		// returned.
		getListView().post(new Runnable() {
			@Override
			public void run() {
				try {
					getListView().smoothScrollToPosition(position);	
				} catch (Exception e) {
					getListView().setSelection(position);
				}				
			}
		});		
	}

	private void animate(final ListItem item, final int position, int from, final int to, final boolean isScroll) {
		Animation animation = new ExpandAnimation(getAdapter(), item, 0f, from, 0f, to, getDuration());
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The flag flips only when the animation finishes, so a tap during the animation
				// still sees the old state.
				item.setExpanded(!item.isExpanded());
				
				if(getListener() != null)
					getListener().onAnimationEnd(position);
				
				item.setCurrentValue(to);
				getAdapter().notifyDataSetChanged();
				
				if(isScroll)
					scrollTo(position);
			}
		});
		
		item.getHolder().getView().startAnimation(animation);
	}
	 
	public ArrayAdapter<?> getAdapter() {
		return adapter;
	}
	
	public OnItemAnimationListener getListener() {
		return listener;
	}
	
	public int getDuration() {
		return duration;
	}
	
	public ListView getListView() {
		return listView;
	}

	public boolean isSingleExpand() {
		return singleExpand;
	}

	public void highlight(View view, int position) {
		ListItem item = (ListItem) items.get(position);
		item.getHolder().setView(view);
		int startValue;
		int endValue;
	
		if(item.isExpanded()) {
			startValue = item.getEndValue();
			endValue = item.getStartValue();
		} else {
			startValue = item.getStartValue();
			endValue = item.getEndValue();
			if(isSingleExpand())
				collapseAll();
		}

		animate(item, position, startValue, endValue, true);
	}
}
