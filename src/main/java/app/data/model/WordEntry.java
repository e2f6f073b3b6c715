/*
 * Serializable holder of English and Tamil text, audio and level.
 */
package app.data.model;

import java.io.Serializable;

public class WordEntry implements Serializable {
	public String english;
	public String tamil;
	public String audio;
	public int level;
}
