// Stand-in for SwipeListView's BaseSwipeListViewListener, since the SwipeListView library is not served here.
package com.fortysevendeg.swipelistview;

public abstract class BaseSwipeListViewListener {
    public void onDismiss(int[] reverseSortedPositions) {
    }
}
