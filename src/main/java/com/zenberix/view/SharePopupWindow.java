/*
 * A bottom-anchored share dialog, one third of the screen tall, holding two square share icons and
 * a cancel button whose handlers callers set through the public fields. Touches released above the
 * share area dismiss it.
 */
package com.zenberix.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenberix.activity.MainActivity;
import com.zenberix.activity.R;
import com.zenberix.util.Utils;

public class SharePopupWindow extends Dialog {

	private WindowManager.LayoutParams lp;
	public View mMenuView;
	public ImageView wx_share, qq_share;
	public Button share_cancel;
	private RelativeLayout share_layout;

	/**
	 * Read from MainActivity's static display height when the object is built, so that value must
	 * be set before construction; with 1920 the panel is 640 px and each icon 213 px, with 53 px
	 * margins.
	 */
	private int height = MainActivity.displayHeight / 3;
	private int iHeight = height / 3;

	public SharePopupWindow(Activity context) {

		super(context, R.style.AnimBottom); 
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mMenuView = inflater.inflate(R.layout.activity_share_main, null);
		share_layout = (RelativeLayout) mMenuView
				.findViewById(R.id.share_layout);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height);
		share_layout.setLayoutParams(params);
		wx_share = (ImageView) mMenuView.findViewById(R.id.wx_share);
		qq_share = (ImageView) mMenuView.findViewById(R.id.qq_share);
		share_cancel = (Button) mMenuView.findViewById(R.id.share_cancel);

		LinearLayout.LayoutParams wxParams = new LinearLayout.LayoutParams(
				iHeight, iHeight);
		LinearLayout.LayoutParams qqParams = new LinearLayout.LayoutParams(
				iHeight, iHeight);
		// The two quarter-icon margins face each other, leaving a half-icon gap between the icons.
		wxParams.rightMargin = iHeight / 4;
		wx_share.setLayoutParams(wxParams);

		qqParams.leftMargin = iHeight / 4;
		qq_share.setLayoutParams(qqParams);

		// dialog 增加自定义视图
		this.setContentView(mMenuView);
		lp = this.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		// Full display width and the same height as the panel, so the window fits the panel
		// exactly.
		lp.width = Utils.getDisplaySize(context).widthPixels;
		lp.height = height;

		this.getWindow().setAttributes(lp);
		this.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		// 点击分享区域外部事件为消失
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int shareTop = mMenuView.findViewById(R.id.share_layout)
						.getTop();
				int y = (int) event.getY();
				// Only an ACTION_UP above the panel's top dismisses; returning true consumes every
				// touch that reaches the root view.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < shareTop) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

}
