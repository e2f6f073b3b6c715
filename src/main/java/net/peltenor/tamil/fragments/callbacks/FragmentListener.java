package net.peltenor.tamil.fragments.callbacks;

/**
 * Lifecycle hooks a fragment host forwards to its pages; only pause and resume are passed on.
 */
public interface FragmentListener {
	
	void onPause();
	
	void onResume();
	
}
