/*
 * Callback that receives the list position once a row's toggle animation ends.
 */
package net.peltenor.tamil.widgets.listanimation;

public interface OnItemAnimationListener {
	
	public void onAnimationEnd(int position);
}
