package net.peltenor.tamil.fragments.callbacks;

/**
 * Hooks a card calls around its flip animation: started before it runs, ended once it is done.
 */
public interface FragmentListener {
	
	void onFlipStarted();
	
	void onFlipEnded();
	
}
