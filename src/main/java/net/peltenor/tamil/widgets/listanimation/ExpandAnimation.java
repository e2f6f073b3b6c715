/*
 * Animation that moves a list row's layout width and height linearly from start to end values. On
 * every frame it also writes the current height into the ListItem and asks the adapter to redraw.
 */
package net.peltenor.tamil.widgets.listanimation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

public class ExpandAnimation extends Animation {

    private float 			startWidth;
    private float 			endWidth;
    private float 			startHeight;
    private float 			endHeight;
    private View 			view;
    private ListItem 		item;
    private ArrayAdapter<?> adapter;

    public ExpandAnimation(ArrayAdapter<?> adapter, ListItem item, float startWidth, float startHeight, float endWidth, float endHeight, int duration) {
        this.endHeight 		= endHeight;
        this.endWidth 		= endWidth;
        this.startHeight 	= startHeight;
        this.startWidth 	= startWidth;
        // The view is taken once, here, so the item's holder must already point at the row's view.
        this.view			= item.getHolder().getView();
        this.adapter		= adapter;
        this.item			= item;
        setDuration(duration);
    }
    
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear interpolation: with a start of 0 and an end of 200, time 0.25 gives a height of
        // 50.
        float height = (endHeight - startHeight) * interpolatedTime + startHeight;
        float width = (endWidth - startWidth) * interpolatedTime + startWidth;

        // The cast requires the row to sit in an AbsListView such as a ListView.
        AbsListView.LayoutParams p = (AbsListView.LayoutParams) view.getLayoutParams();
        p.height = (int) height;
        p.width = (int) width;
        
        item.setCurrentValue((int) height);
        
        // notifyDataSetChanged makes the list lay out again, so the new params take effect.
        adapter.notifyDataSetChanged();
    }
}
