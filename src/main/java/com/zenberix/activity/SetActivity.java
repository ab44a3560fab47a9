/*
 * Settings screen whose rows open feedback, expression management, app recommendations or the
 * market page for rating, or run a version check. The floating-view checkbox mirrors the "open"
 * boolean in shared preferences and the static FloatingView.floatApp flag. A version check shows
 * loadingPop and calls httpResponse.checkVersion with the current version name. The reply returns
 * to requestObjectSuccess, which dismisses and drops the popup, then has UpdateManager show either
 * an update notice or a latest-or-failure dialog.
 */
package com.zenberix.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenberix.been.Update;
import com.zenberix.network.HttpResponse;
import com.zenberix.util.AppManager;
import com.zenberix.util.SharedPreferencesHelper;
import com.zenberix.util.UpdateManager;
import com.zenberix.util.Utils;
import com.zenberix.view.FloatingView;
import com.zenberix.view.LoadingPopupWindow;
import com.zenberix.view.UpdateDialog;

import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;

/**
 *@Description 设置界面
 *
 */
public class SetActivity extends SwipeBackActivity implements HttpResponse.HttpResponseListener{
	/**
	 * Stays true in this file. It controls whether the popup is dismissed and whether the
	 * no-upgrade and failure dialogs are shown.
	 */
	private boolean isShowMsg = true;
	private RelativeLayout set_evaluation;//去评价
	private RelativeLayout set_version;//版本更新
	private RelativeLayout set_recommend;//应用推荐
	private RelativeLayout set_feed;//意见反馈
	private RelativeLayout set_exp_holder;//表情管理
	private TextView fragment_more_top_tv;
	private RelativeLayout fragment_more_top_back;
	HttpResponse httpResponse;
	UpdateManager updateManager;
	UpdateDialog updateDialog;
	
	private LoadingPopupWindow loadingPop; 
	
	SharedPreferencesHelper helper;
	
	private CheckBox set_float_cb;
	
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.set_exp_holder:
				startActivity(new Intent(SetActivity.this, ManageExpActivity.class));
				break;
			case R.id.set_feed:
				startActivity(new Intent(SetActivity.this,FeedActivity.class));
				break;
			case R.id.set_evaluation://到应用市场去评价
				{					
					// The market: URI asks any installed market app for this package's page. If
					// none can handle it, the ActivityNotFoundException is caught and a toast is
					// shown instead.
					Uri uri = Uri.parse("market://details?id="+getPackageName());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(SetActivity.this, "未安装应用市场", Toast.LENGTH_SHORT).show();
					}
				}
				
				break;
			case R.id.set_version://版本更新
				// The popup is null after a finished check, because requestObjectSuccess drops it,
				// so it is rebuilt here.
				if (loadingPop == null) {
					loadingPop = new LoadingPopupWindow(SetActivity.this);
				}
				loadingPop.show();
				httpResponse.checkVersion(Utils.getVersionName(SetActivity.this));
				break;
			case R.id.set_recommend:
				startActivity(new Intent(SetActivity.this, AppActivity.class));
				break;
			case R.id.fragment_more_top_back:
				finish();
				break;
			default:
				break;
			}
		}
	};

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		AppManager.getAppManager().addActivity(this);
		updateManager=UpdateManager.getUpdateManager();
		httpResponse=new HttpResponse(this, this);
		updateDialog = new UpdateDialog(this);
		loadingPop = new LoadingPopupWindow(this);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		helper = new SharedPreferencesHelper(this);
		//事件绑定
		fragment_more_top_tv=(TextView)findViewById(R.id.fragment_more_top_tv);
		set_float_cb=(CheckBox) findViewById(R.id.set_float_cb);
		fragment_more_top_back=(RelativeLayout)findViewById(R.id.fragment_more_top_back);
		set_feed=(RelativeLayout)findViewById(R.id.set_feed);
		set_evaluation=(RelativeLayout)findViewById(R.id.set_evaluation);
		set_version=(RelativeLayout)findViewById(R.id.set_version);
		set_recommend=(RelativeLayout)findViewById(R.id.set_recommend);
		set_exp_holder=(RelativeLayout)findViewById(R.id.set_exp_holder);
		fragment_more_top_tv.setText("设置");
		set_exp_holder.setOnClickListener(onClickListener);
		set_feed.setOnClickListener(onClickListener);
		set_evaluation.setOnClickListener(onClickListener);
		set_recommend.setOnClickListener(onClickListener);
		fragment_more_top_back.setOnClickListener(onClickListener);
		set_version.setOnClickListener(onClickListener);
		
		// The stored state is applied before the listener is attached, so this setChecked does not
		// fire the listener or reopen the system settings. floatApp is only set true here and is
		// never reset to false.
		boolean open = helper.getBooleanShared("open");
		set_float_cb.setChecked(open);
		if(open){
			FloatingView.floatApp = true;
		}
		set_float_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle both persists the choice and updates the static flag, so the flag
				// and the preference stay in step.
				helper.setBooleanShared("open", isChecked);
				FloatingView.floatApp = isChecked;
				
				// Turning the option on opens the system app-details screen for the package
				// com.zenberix.activity.
				if(isChecked){//跳转到应用详情设置页
				    Intent intent = new Intent();  
				    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");  
				    intent.setData(Uri.parse("package:" + "com.zenberix.activity"));  
				    startActivity(intent); 
				}
				System.out.println("CompoundButton = "+isChecked);
			}
		});
		
	}
	
	
	
	@Override
	public void requestObjectSuccess(Object object, Bundle resultCode) {
		// A reply is handled only while the popup is showing or after it was dropped to null. A
		// reply that arrives while the popup exists but is hidden is ignored. Nulling the popup
		// after dismissal makes the next check build a fresh one.
		if(loadingPop == null || loadingPop.isShowing()){
			if(isShowMsg && loadingPop != null){
				loadingPop.dismiss();
				loadingPop = null;
			}
			// "msg" defaults to -1 when absent, and only 1 is read as a version reply. For any
			// other value the dialog gets the argument 1; when the reply says no upgrade, it gets
			// 0.
			int msg = resultCode.getInt("msg", -1);
			if(msg == 1){
				Update mUpdate=(Update)object;
				if(mUpdate!=null){
					Update.Data data=mUpdate.getData();
					if(data.getUpgrade()){
						// The download URL goes into the static UpdateManager.apkUrl before the
						// notice dialog is shown.
						UpdateManager.apkUrl=data.getDownload_url();
						updateManager.showNoticeDialog(updateDialog,this,mUpdate);
					}else{
						if(isShowMsg) updateManager.showLatestOrFailDialog(0,updateDialog,this);
					}
				}
				
			}else{
				if(isShowMsg){					
					updateManager.showLatestOrFailDialog(1,updateDialog,this);
				}
			}
		}
		
	}

	@Override
	public void requestArrarySuccess(List<Object> list, Bundle resultCode) {
		
	}

	@Override
	public void requestFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
	}

}
