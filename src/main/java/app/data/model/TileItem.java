/*
 * Pairs a Phrase with list-animation state, passing position and length to init with a false flag.
 */
package app.data.model;

import net.peltenor.tamil.widgets.listanimation.ListItem;

public class TileItem extends ListItem {

    public Phrase item;

    public TileItem(Phrase item, int position, int len) {
        init(position, len, false);
        this.item = item;
    }
}
