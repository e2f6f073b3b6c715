package app.data.model;

import java.io.Serializable;

/**
 * Plain serializable translation record, one row of the translator's bookmark or history table.
 */
public class TranslationEntry implements Serializable {
	public int id;
	public String title;
	public String source;
	public String target;
	public String sourceCode;
	public String targetCode;
	public String sourceText;
	public String translateText;
	public String date;
}
