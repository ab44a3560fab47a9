package com.zenberix.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenberix.activity.R;

/**
 * Shared dialog with a single static instance reachable through getUpdateDialog.
 */
public class UpdateDialog extends Dialog {

	private Context context;
	public Button btn_ok, btn_cancel;
	private WindowManager.LayoutParams lp;
	private LinearLayout dialog_;
	private TextView user_center_title;
	private TextView user_center_content_tv;

	private static UpdateDialog updateDialog;

	/**
	 * The instance is kept while callers pass the same context; a caller with another context gets
	 * a new instance bound to it, so it never shows on an earlier, maybe finished, activity.
	 */
	public static UpdateDialog getUpdateDialog(Context context) {
		if (updateDialog == null || updateDialog.context != context)
			updateDialog = new UpdateDialog(context);

		return updateDialog;
	}

	public UpdateDialog(Context context) {

		super(context, R.style.Dialog);
		setContentView(R.layout.user_center_content);
		this.context = context;

		user_center_content_tv = (TextView) findViewById(R.id.user_center_content_tv);

		btn_ok = (Button) findViewById(R.id.pop_ok);
		btn_cancel = (Button) findViewById(R.id.pop_cancel);

		// Touching outside closes the dialog just as the cancel action would hide it.
		setCanceledOnTouchOutside(true);

		lp = this.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		// dimAmount 0 and a transparent background leave only the layout's own drawing visible.
		lp.dimAmount = 0f;
		lp.alpha = 1f;
		this.getWindow().setAttributes(lp);
		this.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

	}

	public void setText(String str) {
		user_center_content_tv.setText(str);
	}

}
