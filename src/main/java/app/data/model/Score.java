/*
 * Serializable holder of a label, a pass flag and a count.
 */
package app.data.model;

import java.io.Serializable;

public class Score implements Serializable {
	public String label;
	public boolean passed;
	public int count;
}
