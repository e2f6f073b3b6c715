/*
 * ViewPager whose swipe paging can be switched off. While the flag is false, both touch handlers
 * return false, so the pager neither intercepts nor consumes touches and child views still receive
 * them.
 */
package net.peltenor.tamil.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
	
	private boolean	pagingEnabled;
	
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Paging starts enabled, so the pager behaves normally until it is turned off.
		this.pagingEnabled = true;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (this.pagingEnabled)
			return super.onInterceptTouchEvent(event);
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.pagingEnabled)
			return super.onTouchEvent(event);
		return false;
	}
	
	public void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}
}
