/*
 * Animates the highlight top of a CustomListView from one value to another by pushing each
 * interpolated value to setFocusStartY, which redraws the list.
 */
package com.zenberix.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ListViewAnimation extends Animation {
	CustomListView mListView;
	int mOldTop;
	int mNewTop;

	public ListViewAnimation(CustomListView listView, int oldTop, int newTop) {
		mListView = listView;
		mOldTop = oldTop;
		mNewTop = newTop;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear blend: oldTop 0 and newTop 120 at time 0.5 give 60.
		int curTop = (int) (mOldTop + (mNewTop - mOldTop) * interpolatedTime);
		mListView.setFocusStartY(curTop);
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
