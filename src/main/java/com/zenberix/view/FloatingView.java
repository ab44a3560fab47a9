/*
 * A floating overlay button that adds itself to the WindowManager as soon as it is built, starts
 * hidden, and can be dragged or tapped. Construction reads the screen size, fills the window
 * parameters, then inflates the content and adds the window, in that order because the parameters
 * use the screen size and adding the window needs the parameters. show and hide toggle the content
 * and the window height, and show acts only while the static floatApp is true. Touches that move
 * past MOVE_DISTANCE_MIN pixels are taken from the child and turned into window moves; shorter
 * ones reach the click handler, which opens FloatingActivity.
 */
package com.zenberix.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenberix.activity.FloatingActivity;
import com.zenberix.activity.R;
import com.zenberix.app.AppContext;
import com.zenberix.service.RunningStateService;
import com.zenberix.util.AppManager;

/**
 * <p>
 * 浮标
 * </p>
 */
public class FloatingView extends LinearLayout implements View.OnClickListener {

	public static final String TAG = "FloatingView";

	/**
	 * Pixels a touch may travel on either axis and still count as a tap.
	 */
	private static final int MOVE_DISTANCE_MIN = 10;

	/** 窗口管理 */
	private WindowManager mWindowManager;

	/** 可见内容视图 */
	private View mContentView = null;

	/**
	 * Static gate checked by show; while it is false, show does nothing.
	 */
	public static boolean floatApp = false;
	/** 悬浮窗参数 */
	private WindowManager.LayoutParams mWindowLayoutParams;

	/** 是否在显示 */
	private boolean mIsShowing = false;

	private int mStatusBarHeight;

	private float mRawStartX = 0f;

	private float mRawStartY = 0f;

	/**
	 * Touch point inside the view at ACTION_DOWN, subtracted during drags so the grabbed point
	 * stays under the finger.
	 */
	private float mTouchStartX;

	private float mTouchStartY;

	private float mRawX;

	private float mRawY;

	private int mScreenHeight;

	private int mScreenWidth;

	private int mLastWindowHeight = 0;

	RelativeLayout float_;
	private Context context;

	public FloatingView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public FloatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();

	}

	public FloatingView getFloating() {
		return FloatingView.this;
	}

	private void init() {
		initScreenWidthHeihgt();
		initWindowLayoutParams();
		prepareForAddView();

	}

	private void prepareForAddView() {
		mContentView = LayoutInflater.from(getContext()).inflate(
				R.layout.floating_view, null);
		float_ = (RelativeLayout) mContentView.findViewById(R.id.floating_);
		float_.setOnClickListener(this);
		float_.setVisibility(GONE);
		addView(float_, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// The window is added here with its content GONE, so the overlay exists from construction
		// but shows nothing until show is called.
		mWindowManager.addView(this, mWindowLayoutParams);
	}

	private void initScreenWidthHeihgt() {
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager = (WindowManager) getContext()
				.getApplicationContext().getSystemService(
						Context.WINDOW_SERVICE);
		mWindowManager.getDefaultDisplay().getMetrics(dm);

		mScreenHeight = dm.heightPixels;
		mScreenWidth = dm.widthPixels;
		Log.d(TAG, "initScreenWidthHeihgt mScreenHeight = " + mScreenHeight);
		Log.d(TAG, "initScreenWidthHeihgt mStatusBarHeight = "
				+ mStatusBarHeight);
	}

	private void initWindowLayoutParams() {
		mWindowLayoutParams = ((AppContext) getContext()
				.getApplicationContext()).getWindowManagerLayoutParams();

		mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		mWindowLayoutParams.format = PixelFormat.RGBA_8888;
		mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// With LEFT|TOP gravity, x and y are offsets from the screen's top-left corner, which
		// updateViewPosition relies on.
		mWindowLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

		mWindowLayoutParams.x = mScreenWidth;
		mWindowLayoutParams.y = mScreenHeight / 2;
		mWindowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		mWindowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// Saved as WRAP_CONTENT; show restores this height after hide has set it to 0.
		mLastWindowHeight = mWindowLayoutParams.height;

		mWindowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowLayoutParams.x = mScreenWidth;

	}

	/**
	 * 显示
	 */
	public synchronized void show() {
		System.out.println("mIsShowing = " + floatApp);
		// Acts only when not already showing and floatApp is set, so repeated calls don't issue
		// further layout updates.
		if (float_ != null && !mIsShowing && floatApp) {
			Log.d(TAG, "show()");
			mWindowLayoutParams.height = mLastWindowHeight;
			mWindowManager.updateViewLayout(this, mWindowLayoutParams);
			float_.setVisibility(VISIBLE);
			mIsShowing = true;
			System.out.println("mContentView show = " + mIsShowing);
		}
	}

	/**
	 * 隐藏
	 */
	public synchronized void hide() {
		if (float_ != null && mIsShowing) {
			Log.d(TAG, "hide()");
			// Height 0 leaves the window attached while it takes up no space.
			mWindowLayoutParams.height = 0;
			mWindowManager.updateViewLayout(this, mWindowLayoutParams);
			float_.setVisibility(GONE);
			mIsShowing = false;
			System.out.println("mContentView hide  = " + !mIsShowing);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		mRawX = event.getRawX();
		mRawY = event.getRawY() - mStatusBarHeight;
		boolean eat = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchStartX = event.getX();
			mTouchStartY = event.getY();

			mRawStartX = mRawX;
			mRawStartY = mRawY;

			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:

			// Once the finger has moved past the threshold the gesture is intercepted, so the
			// child stops receiving it and onTouchEvent drags the window; before that, events pass
			// on to the child's click handling.
			if (isNeedUpdateViewPosition()) {

				return eat;
			}

			break;

		}

		eat = super.onInterceptTouchEvent(event);

		return eat;
	}

	private boolean isNeedUpdateViewPosition() {
		return Math.abs(mRawX - mRawStartX) > MOVE_DISTANCE_MIN
				|| Math.abs(mRawY - mRawStartY) > MOVE_DISTANCE_MIN;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		Log.d(TAG, "onTouchEvent() ");

		mRawX = event.getRawX();
		mRawY = event.getRawY() - mStatusBarHeight;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			break;
		case MotionEvent.ACTION_MOVE:
			updateViewPosition();
			break;
		case MotionEvent.ACTION_UP:
			updateViewPosition();

			break;
		}

		return true;
	}

	private void updateViewPosition() {
		// Raw position minus the down offset: a touch at raw x 500 that started 20 px into the
		// view puts the window's left edge at 480.
		mWindowLayoutParams.x = (int) (mRawX - mTouchStartX);
		mWindowLayoutParams.y = (int) (mRawY - mTouchStartY);
		mWindowManager.updateViewLayout(this, mWindowLayoutParams);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, FloatingActivity.class);
		// The context may not be an activity, and starting an activity from a non-activity context
		// requires FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("float", true);
		System.out.println("pkgName float = " + RunningStateService.pkgName);
		intent.putExtra("pkgName", RunningStateService.pkgName);
		AppManager.getAppManager().finishAllActivity();
		context.startActivity(intent);
	}

}
