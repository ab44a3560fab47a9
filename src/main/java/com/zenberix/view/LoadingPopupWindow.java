/*
 * A centred loading dialog with a frame animation and a caption; the animation starts when the
 * dialog is built and stops when it is dismissed.
 */
package com.zenberix.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenberix.activity.R;

public class LoadingPopupWindow extends Dialog {
	private Context mContext;
	private WindowManager.LayoutParams lp;
	private LayoutInflater inflater;
	private TextView load_center_title;
	AnimationDrawable animationDrawable;

	public LoadingPopupWindow(Context context) {

		super(context, R.style.Dialog);
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.loading_content, null);
		ImageView loading_bar = (ImageView) view.findViewById(R.id.loading_bar);
		 // The cast assumes the loading_bar image in the layout holds an AnimationDrawable;
		 // otherwise construction throws ClassCastException.
		 animationDrawable =(AnimationDrawable)loading_bar.getDrawable();
		 animationDrawable.start();
		load_center_title = (TextView) view.findViewById(R.id.load_center_title);
		this.setContentView(view);

		lp = this.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		// No dimming behind the dialog, and a transparent window background so that only the
		// inflated layout is visible.
		lp.dimAmount = 0f;
		lp.alpha = 1f;
		this.getWindow().setAttributes(lp);
		this.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

	}
	public void dismiss() {
		super.dismiss();
		// The field is cleared after stopping, so later dismiss calls skip the stop.
		if(animationDrawable!=null){
			animationDrawable.stop();
			animationDrawable=null;
		}
	}
	
	public void setText(String str) {
		load_center_title.setText(str);
	}
	public void setText(int resId) {
		load_center_title.setText(resId);
	}
	
}
