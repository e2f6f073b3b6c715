/*
 * Per-row state for animated expansion. It holds a collapsed start height, an expanded end height,
 * a current height that is updated each frame, the expanded flag and the view holder.
 */
package net.peltenor.tamil.widgets.listanimation;

public class ListItem {
	
	private int startValue;
	private int currentValue;
	private int endValue;
	private ItemHolder holder;
	private boolean expanded;
	
	public int getStartValue() {
		return startValue;
	}

	public int getCurrentValue() {
		return currentValue;
	}
	
	public int getEndValue() {
		return endValue;
	}
	
	public ItemHolder getHolder() {
		return holder;
	}
	
	public boolean isExpanded() {
		return expanded;
	}

	public void setCurrentValue(int currentValue) {
		this.currentValue = currentValue;
	}

	public void setHolder(ItemHolder holder) {
		this.holder = holder;
	}
	
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public void init(int startValue, int endValue, boolean expanded) {
		this.startValue = startValue;
		// The current value starts at whichever end matches the flag: init(40, 120, true) gives
		// 120.
		this.currentValue = expanded ? endValue : startValue;
		this.endValue = endValue;
		this.expanded = expanded;
	}
}
