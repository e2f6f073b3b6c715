// Stand-in for the SwipeListView library, since it is not served here: a ListView with no swipe gestures whose dismiss(position) ends in the listener's onDismiss.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SwipeListView extends ListView {
    private BaseSwipeListViewListener listener;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        this.listener = listener;
    }

    public void closeOpenedItems() {
    }

    public void dismiss(int position) {
        if (listener != null)
            listener.onDismiss(new int[]{position});
    }
}
