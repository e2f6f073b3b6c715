/*
 * Mutable holder for the View that a ListItem's animation acts on.
 */
package net.peltenor.tamil.widgets.listanimation;

import android.view.View;

public class ItemHolder {
	
	private View view;
	
	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}
}
