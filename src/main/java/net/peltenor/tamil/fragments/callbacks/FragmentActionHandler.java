/*
 * Callback interface that hands a WordEntry and a Phrase to onAction.
 */
package net.peltenor.tamil.fragments.callbacks;

import app.data.model.Phrase;
import app.data.model.WordEntry;

public interface FragmentActionHandler {

	public void onAction(WordEntry category, Phrase phrase);
}
