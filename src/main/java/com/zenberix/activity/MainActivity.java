/*
 * Hosts the main screen, with three tabs of picture, voice and symbol fragments under a top bar
 * for search, cheats, settings and a back icon. On the first create it caches the display size in
 * static fields. On the first launch ever it unpacks two bundled packs from the assets onto
 * external storage and records them through Dao. Each resume reads the float extra and adjusts the
 * tab width and top bar to match. The back key needs two presses within two seconds to close every
 * activity, and a result code of 1 switches to the tab named by the result's type extra.
 */
package com.zenberix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenberix.adapter.FragmentPagerAdapter;
import com.zenberix.been.MoreDownLoadData;
import com.zenberix.download.FileUtil;
import com.zenberix.download.db.Dao;
import com.zenberix.fragment.CharExpFragment;
import com.zenberix.fragment.PicExpFragment;
import com.zenberix.fragment.VoiceExpFragment;
import com.zenberix.util.AppManager;
import com.zenberix.util.Constants;
import com.zenberix.util.DensityUtil;
import com.zenberix.util.SharedPreferencesHelper;
import com.zenberix.util.Utils;
import com.zenberix.view.FloatingView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MainActivity extends BaseFragmentActivity {
    public static FloatingView mFloatingView;
    /**
     * Shared across instances and filled once, on the first onCreate that finds either value still
     * 0.
     */
    public static int displayWith, displayHeight;

    public static boolean floatingView = false;
    private boolean isExit;

    private EditText edit_query;

    private ImageView activity_main_top_manage_btn;

    private ImageView fragment_top_back_iv;

    private ImageView activity_main_cheat_btn;

    private LinearLayout linearLayout;

    private Dao dao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (displayWith == 0 || displayHeight == 0) {
            DisplayMetrics displayMetrics = Utils.getDisplaySize(this);
            displayWith = displayMetrics.widthPixels;
            displayHeight = displayMetrics.heightPixels;
        }

        // Assigned before super.onCreate so anything the base creation does with TabWith sees the
        // full width; onResume may narrow it afterwards.
        TabWith = displayWith;

        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(android.R.color.black);

        dao = Dao.getInstance(this);
        helper = new SharedPreferencesHelper(this);

        // order is taken out of the layout, so this screen has no bottom bar.
        activity_main_layout.removeView(order);
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        tabsButton.setOnPageChangeListener(this);
        setSwipeBackEnable(false);

        boolean isInstalled = helper.getBooleanShared("isInstalled");
        // The flag is stored before the packs are installed, so a failed install is not tried
        // again on a later launch; initDefExp also catches its own errors.
        if (!isInstalled) {
            helper.setBooleanShared("isInstalled", true);
            // The last argument must name the file initDefExp copies to, path plus title plus
            // .zip; for this pack that is SDCARD_PATH + emoticon_data/picture/可可猫.zip.
            this.initDefExp(222, "picture", "kkm.zip", "可可猫", "http://assets.example/emoticon_data/picture/%E5%8F%AF%E5%8F%AF%E7%8C%AB.zip", Constants.SDCARD_PATH + "emoticon_data/" + "picture" + "/" + "可可猫.zip");
            this.initDefExp(992, "sound", "sxq.zip", "三小强", "http://assets.example/emoticon_data/sound/%E4%B8%89%E5%B0%8F%E5%BC%BA.zip", Constants.SDCARD_PATH + "emoticon_data/" + "sound" + "/" + "三小强.zip");
        }

    }

    SharedPreferencesHelper helper;

    /**
     * Copies one bundled zip from assets into emoticon_data/<type>/ on the SD card, unpacks it as
     * described by a MoreDownLoadData record with status 4, deletes the zip and then stores the
     * record through dao. Any Throwable is caught and printed, so a failure at any step skips
     * dao.addDownload and onCreate carries on.
     */
    private void initDefExp(int id, String type, String fileName, String title, String down_load_url, String localUrl) {
        //default
        String path = Constants.SDCARD_PATH + "emoticon_data/" + type + "/";
        try {
            MoreDownLoadData downLoadData = new MoreDownLoadData();
            downLoadData.setId(id);
            downLoadData.setType(type);
            downLoadData.setStatus(4);
            downLoadData.setTitle(title);
            downLoadData.setDown_load_url(down_load_url);
            downLoadData.setDir_name(title);
            downLoadData.setFileName(title);
            downLoadData.setPath(path);

            // The copy target is path + title + ".zip", while unzip and delete use localUrl, so
            // both must name the same file.
            Utils.copyFileFromAssetsToSDCard(this, fileName, path + title + ".zip");
            Utils.unZipFile(localUrl, downLoadData);
            FileUtil.deleteFile(localUrl);

            dao.addDownload(downLoadData);
        } catch (Throwable e) {
            e.printStackTrace();
            System.out.println("Throwable e = " + e.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read again on every resume, from the intent this activity was started with.
        floatingView = getIntent().getBooleanExtra("float", false);

        if (floatingView) {
            // In floating mode the tab width is the display width minus 32 dp in pixels; if dip2px
            // returns 96 on a 1080-pixel-wide screen, TabWith becomes 984.
            TabWith = displayWith - DensityUtil.dip2px(this, 32.0F);
            fragment_top_back_iv.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);
        } else {
            TabWith = displayWith;
            linearLayout.setVisibility(View.VISIBLE);
            fragment_top_back_iv.setVisibility(View.GONE);
        }

    }

    @Override
    public PagerAdapter getPagerAdapter() {
        String picTitle = getString(R.string.main_title_tb1);
        String voiceTitle = getString(R.string.main_title_tb2);
        String symbolTitle = getString(R.string.main_title_tb3);

        Fragment pic = addBundle(new PicExpFragment(), 1, "");
        fragments.add(pic);
        titles.add(picTitle);

        Fragment voice = addBundle(new VoiceExpFragment(), 2, "");
        fragments.add(voice);
        titles.add(voiceTitle);

        Fragment symbol = addBundle(new CharExpFragment(), 3, "");
        fragments.add(symbol);
        titles.add(symbolTitle);

        return new FragmentPagerAdapter(getSupportFragmentManager(), fragments, titles);
    }

    /**
     * Builds the top bar and keeps references to its views; onResume uses fragment_top_back_iv and
     * linearLayout, so this must have run before the first resume. The query field is not
     * focusable, so a tap reaches onClickListener and opens the search screen instead of the
     * keyboard.
     */
    @Override
    public View getView() {
        View v = View.inflate(this, R.layout.activity_main_top, null);
        activity_main_cheat_btn = (ImageView) v.findViewById(R.id.activity_main_cheat_btn);
        activity_main_top_manage_btn = (ImageView) v.findViewById(R.id.activity_main_top_manage_btn);
        fragment_top_back_iv = (ImageView) v.findViewById(R.id.fragment_top_back_iv);
        edit_query = (EditText) v.findViewById(R.id.edit_query);
        linearLayout = (LinearLayout) v.findViewById(R.id.linearLayout);

        edit_query.setFocusable(false);

        fragment_top_back_iv.setOnClickListener(onClickListener);
        activity_main_top_manage_btn.setOnClickListener(onClickListener);
        activity_main_cheat_btn.setOnClickListener(onClickListener);
        edit_query.setOnClickListener(onClickListener);
        return v;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.edit_query:
                    startActivity(new Intent(MainActivity.this, SearchExpActivity.class));
                    break;
                case R.id.fragment_top_back_iv:
                    // The back icon, shown only in floating mode, closes the whole app through
                    // AppManager rather than only this activity.
                    AppManager.getAppManager().AppExit(getApplicationContext());
                    break;
                case R.id.activity_main_cheat_btn:
                    startActivity(new Intent(MainActivity.this, CheatsActivity.class));
                    break;
                case R.id.activity_main_top_manage_btn:
                    Intent intent = new Intent(MainActivity.this, SetActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("mFloatingView onDestroy =" + mFloatingView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is never passed to super.onKeyDown; exit() handles it and false is
        // returned, while other keys get the default handling.
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 连续点击退出应用程序
     */
    public void exit() {
        // The first press sets isExit, shows a toast and schedules message 0 after 2000 ms to
        // clear it. A second press inside that window destroys ImageLoader if it was set up and
        // finishes every activity AppManager tracks.
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出星点",
                    Toast.LENGTH_SHORT).show();
            // 利用handler延迟发送更改状态信息
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().destroy();
            }
            AppManager.getAppManager().finishAllActivity();
        }
    }

    /**
     * Any message clears isExit; in the shown code only the delayed message from exit() is sent
     * here.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent intent) {
        super.onActivityResult(arg0, arg1, intent);
        System.out.println("MainActivity arg1= " + arg1);
        // Result code 1 maps the type extra to a tab index: picture 0, sound 1, symbol 2, and any
        // other or missing type 0, following the add order in getPagerAdapter. The intent must be
        // non-null here.
        if (arg1 == 1) {
            String type = intent.getStringExtra("type");
            int item = 0;
            if ("picture".equals(type)) {
                item = 0;
            } else if ("sound".equals(type)) {
                item = 1;
            } else if ("symbol".equals(type)) {
                item = 2;
            }
            viewPager.setCurrentItem(item);
        }
    }

}
