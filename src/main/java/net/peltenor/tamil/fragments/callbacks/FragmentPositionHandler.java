/*
 * Callback interface that hands a WordEntry, a Phrase and an int position to onPositionChanged.
 */
package net.peltenor.tamil.fragments.callbacks;

import app.data.model.Phrase;
import app.data.model.WordEntry;

public interface FragmentPositionHandler {
	void onPositionChanged(WordEntry category, Phrase phrase, int currentPosition);
}
