// Stand-in for the swipe-back library (me.imid.swipebacklayout), which is not served here:
// only the members the app calls, with a plain edge swipe that closes the screen.
package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

public class SwipeBackActivity extends FragmentActivity {

	private boolean swipeBackEnable = true;
	private boolean fromEdge;
	private float downX, downY;

	public void setSwipeBackEnable(boolean enable) {
		swipeBackEnable = enable;
	}

	/**
	 * A swipe that starts within 20dp of the left edge and moves right by a third of the window
	 * width, more sideways than down, finishes the activity. All events still reach the views.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (swipeBackEnable) {
			float density = getResources().getDisplayMetrics().density;
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getRawX();
				downY = ev.getRawY();
				fromEdge = downX <= 20 * density;
				break;
			case MotionEvent.ACTION_UP:
				float dx = ev.getRawX() - downX;
				float dy = Math.abs(ev.getRawY() - downY);
				int width = getWindow().getDecorView().getWidth();
				if (width <= 0) {
					width = getResources().getDisplayMetrics().widthPixels;
				}
				if (fromEdge && dx > width / 3f && dx > dy) {
					fromEdge = false;
					finish();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				fromEdge = false;
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
