package com.dranoza.charmingnaturebackgrounds.zoomablePager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * A ViewPager that turns the two pages of a scroll with a transition effect. The adapters register
 * each page object they create under its position, so the effect can find the page views.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		RotateUp, CubeOut
	}

	private static final float ROTATE_UP_DEGREES = 15f;
	private static final float CUBE_DEGREES = 90f;

	private TransitionEffect mEffect;
	private final HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, obj);
	}

	private View findViewFromObject(int position) {
		Object obj = mObjs.get(position);
		if (obj == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (getAdapter().isViewFromObject(child, obj)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * position is the page on the left of the scroll, positionOffset how far (0 to 1) the right one
	 * has come in. At rest (offset 0) every page stands untouched.
	 */
	@Override
	protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setRotation(0);
			child.setRotationY(0);
		}
		if (positionOffset > 0) {
			View left = findViewFromObject(position);
			View right = findViewFromObject(position + 1);
			switch (mEffect) {
			case RotateUp:
				// Both pages swing about the middle of their top edge.
				turn(left, 0.5f, 0f, positionOffset * ROTATE_UP_DEGREES, false);
				turn(right, 0.5f, 0f, (positionOffset - 1) * ROTATE_UP_DEGREES, false);
				break;
			case CubeOut:
				// The pages are the outer faces of a cube turning about their shared edge.
				turn(left, 1f, 0.5f, positionOffset * CUBE_DEGREES, true);
				turn(right, 0f, 0.5f, (positionOffset - 1) * CUBE_DEGREES, true);
				break;
			}
		}
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	/** The pivot is given as fractions of the page's width and height. */
	private void turn(View page, float pivotX, float pivotY, float degrees, boolean aboutYAxis) {
		if (page == null) {
			return;
		}
		page.setPivotX(page.getWidth() * pivotX);
		page.setPivotY(page.getHeight() * pivotY);
		if (aboutYAxis) {
			page.setRotationY(degrees);
		} else {
			page.setRotation(degrees);
		}
	}
}
