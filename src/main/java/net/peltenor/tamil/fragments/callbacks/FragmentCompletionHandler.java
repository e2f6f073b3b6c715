/*
 * Callback interface that hands a WordEntry and a Phrase to onComplete.
 */
package net.peltenor.tamil.fragments.callbacks;

import app.data.model.Phrase;
import app.data.model.WordEntry;

public interface FragmentCompletionHandler {

	public void onComplete(WordEntry category, Phrase phrase);
}
