/*
 * Opens a writable handle on the DBHelper database in the constructor, which also runs
 * DBHelper.onCreate on first use, and keeps it until CloseDB closes it; initDB only logs.
 */
package com.zenberix.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 *
 * 描述 ： 数据库管理类
 *
 */
public class DBManager {
    private Context mContext = null;

    private DBHelper helper = null;
    private SQLiteDatabase db = null;

    public DBManager(Context context) {
        this.mContext = context;
        helper = new DBHelper(mContext);
        db = helper.getWritableDatabase();
    }

    public void initDB() {
        Log.d("0", "initDB");
    }

    // 关闭数据库
    public void CloseDB() {
        db.close();
    }
}
