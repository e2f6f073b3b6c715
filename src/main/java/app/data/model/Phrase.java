package app.data.model;

import java.io.Serializable;

/**
 * Plain serializable phrase record; id is stored exactly as the caller gives it.
 */
public class Phrase implements Serializable {
    public String english;
    public String tamil;
    public String transliteration;
    public int id;
}
