package jalveno.challenge.base.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off, so that pages change only through setCurrentItem
 * (tab clicks and the like).
 */
public class NonScrollViewPager extends ViewPager {
	private boolean mPagingEnabled = true;

	public NonScrollViewPager(Context context) {
		super(context);
	}

	public NonScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingDisabled() {
		mPagingEnabled = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return mPagingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mPagingEnabled && super.onTouchEvent(event);
	}
}
