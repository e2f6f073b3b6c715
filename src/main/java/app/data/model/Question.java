/*
 * Serializable holder of a title, an index and a description.
 */
package app.data.model;

import java.io.Serializable;

public class Question implements Serializable {
	public String title;
	public int index;
	public String description;
}
