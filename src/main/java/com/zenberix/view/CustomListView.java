/*
 * Draws a highlight bitmap behind one row of a ListView and slides it to a newly chosen row.
 * setFocusIndex sets a target top, ListViewAnimation feeds the tops in between through
 * setFocusStartY, and each redraw paints the bitmap at that top, shifted by how far the list has
 * scrolled.
 */
package com.zenberix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.zenberix.activity.R;

@SuppressLint("NewApi")
public class CustomListView extends ListView {

	private int mFocusStartY = 0;
	private int mFocusIndex = 0;
	/**
	 * Field initializers run after the ListView constructor, so getContext already returns the
	 * context here.
	 */
	private Bitmap mFocusBitmap = BitmapFactory.decodeResource(getContext()
			.getResources(), R.drawable.left_nav_active);  

	public CustomListView(Context context, AttributeSet attrs) {  
		super(context, attrs);
	}

	public int getFocusIndex() {
		return mFocusIndex;
	}

	@SuppressLint("NewApi")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mFocusBitmap != null && mFocusBitmap.isRecycled()) {
		}

		int offset = 0;
		int count = getChildCount();
		if (count > 0) {
			View child = getChildAt(0);
			// Scroll offset in pixels, taking every row to be as tall as the first: first visible
			// position 3, row height 50 and top -10 give 160.
			offset = getFirstVisiblePosition() * child.getHeight()
					- child.getTop();
		}

		for (int i = 0; i < count; ++i) {
			View child = getChildAt(i);
			if (child == null) {
				continue;
			}

			int x = child.getLeft();
			int y = child.getTop();
			int width = child.getWidth();
			int height = child.getHeight();

			// Bitmap height scaled to the row width, keeping its aspect ratio; a 100x20 bitmap
			// over a 200 px row gives 40.
			int focusY = width * mFocusBitmap.getHeight()
					/ mFocusBitmap.getWidth();

			if (mFocusStartY < 0) {
				mFocusStartY = y + offset;
			}

			// Centres the highlight in a row-tall band starting at mFocusStartY, then converts
			// from list coordinates to on-screen ones.
			y = mFocusStartY + (height - focusY) / 2 - offset;

			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			canvas.drawBitmap(mFocusBitmap, new Rect(0, 0,
					mFocusBitmap.getWidth(), mFocusBitmap.getHeight()),
					new Rect(x, y, x + width, y + focusY), paint);
			// Only the first child's left edge and size are used for the highlight.
			break;
		}

	}

	public void setFocusIndex(int index) {
		if (mFocusBitmap != null && !mFocusBitmap.isRecycled()) {
			View child = getChildAt(0);
			// Needs at least one laid-out child; the target top is row height times index.
			int newFocusStartY = child.getHeight() * index;
			mFocusIndex = index;
			clearAnimation();
			ListViewAnimation anim = new ListViewAnimation(this, mFocusStartY,
					newFocusStartY);
			anim.setDuration(200);
			setAnimation(anim);
			setFocusStartY(newFocusStartY);
		}

	}

	public void setFocusStartY(int focusStartY) {
		mFocusStartY = focusStartY;
		invalidate();
	}

}
