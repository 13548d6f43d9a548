package com.dalnetix.android.adapters;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager turned by vertical swipes: touch events reach the pager with x and y swapped, and
 * every page is moved back from its horizontal slot into a vertical one before the caller's
 * transformer runs.
 */
public class VerticalViewPager extends ViewPager {

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The edge glow of the horizontal pager would show at the sides.
		setOverScrollMode(OVER_SCROLL_NEVER);
		setPageTransformer(false, null);
	}

	/**
	 * Wraps the transformer: it runs with the page's vertical shift reset, then the page is put
	 * at its vertical place, keeping the shift the transformer added.
	 */
	@Override
	public void setPageTransformer(boolean reverseDrawingOrder, final PageTransformer transformer) {
		super.setPageTransformer(reverseDrawingOrder, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				page.setTranslationY(0);
				if (transformer != null) {
					transformer.transformPage(page, position);
				}
				page.setTranslationX(page.getWidth() * -position);
				page.setTranslationY(page.getTranslationY() + position * page.getHeight());
			}
		});
	}

	/**
	 * Maps the event's y onto x and x onto y, scaled to the pager's size.
	 */
	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// The children get the event with its own coordinates back.
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(swapXY(ev));
	}
}
