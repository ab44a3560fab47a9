/*
 * Stores and reads download records in the download_info table and collect records in a table the
 * caller names, turning each row into or out of a MoreDownLoadData. Callers share one instance
 * from getInstance. Writes, the collect-table methods and queryDownloadInfo go through the
 * long-lived dbHelper. The other download_info readers open a fresh readable database through
 * getConnection and close it in finally. The status column drives most queries: status 4 rows are
 * counted by the finished queries and left out of the unfinished ones, getTasks takes 3 or 4, and
 * updateAllDownloadStatus2Pause rewrites every other status to 2.
 */
package com.zenberix.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenberix.been.MoreDownLoadData;

import java.util.ArrayList;
import java.util.List;

public class Dao {

	
	/**
	 * Kept so that getConnection can build a new DBHelper on each call. It holds the context from
	 * the first getInstance call.
	 */
	private Context context;
	private DBHelper dbHelper=null;
	/**
	 * Created lazily and then returned by every getInstance call.
	 */
	private static Dao dao=null;
	/**
	 * Each other method declares a local named db that hides this field, so only the constructor
	 * and CloseDB use it.
	 */
	private SQLiteDatabase db;
	
	/**
	 * Builds the one DBHelper that the write methods, the collect-table methods and
	 * queryDownloadInfo reuse.
	 */
	private Dao(Context context){
		this.context=context;	
		dbHelper=new DBHelper(context);	
		// dbHelper.getWritableDatabase returns this same handle to every writer method, so they
		// use it without closing it.
		db=dbHelper.getWritableDatabase();
	}
	
	/**
	 * Creates the instance on the first call and returns it after that. The context passed on
	 * later calls is ignored.
	 */
	public static Dao getInstance(Context context){
		if(dao==null){
			dao=new Dao(context);
		}
		return dao;
	}
	
	/**
	 * Builds a new DBHelper on each call and returns its readable database. If opening throws, the
	 * exception is swallowed and null is returned. The readers that call this close the handle in
	 * their finally blocks.
	 */
	public SQLiteDatabase getConnection() {
		SQLiteDatabase db = null;
		try {
			DBHelper helper = new DBHelper(context);
			db = helper.getReadableDatabase();
		} catch (Exception e) {
		}
		return db;
	}
	
	/**
	 * Writes fourteen columns. picLocalUrl is not one of them, so a new row gets it only when
	 * updateDownload runs later.
	 */
	public boolean addDownload(MoreDownLoadData info) {
		System.out.println("添加一条下载数据 = " + info.getFileName());
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("pid", info.getId());
			values.put("threadId", info.getThreadId());
			values.put("title", info.getTitle());
			values.put("currentPosition", info.getCurrentPosition());
			values.put("totalSize", info.getTotalSize());
			values.put("percent", info.getPercent());
			values.put("down_load_url", info.getDown_load_url());
			values.put("localUrl", info.getLocalUrl());
			values.put("picWebUrl", info.getPicWebUrl());
			values.put("downloadSpeed", info.getDownloadSpeed());
			values.put("status", info.getStatus());
			values.put("type", info.getType());
			values.put("path", info.getPath());
			values.put("fileName", info.getFileName());
			// The row id that insert returns is not checked, so true means only that no exception
			// was thrown, not that a row was added.
			db.insert("download_info", null, values);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 根据视频名称删除下载任务
	 * */
	public boolean deleteByFileName(MoreDownLoadData info){
		// Deletes every download_info row whose fileName matches. String.valueOf turns a null name
		// into the text "null", so it matches only rows that hold that literal text. True comes
		// back whether or not a row matched.
		SQLiteDatabase db=null;
		try {
			db=dbHelper.getWritableDatabase();
			db.execSQL("delete from download_info where fileName = ?", new Object[]{String.valueOf(info.getFileName())});
			Log.d("0","delete-->"+info.toString());
		} catch (Exception e) {
			Log.d("0","delete-->"+e.toString());
			e.printStackTrace();
			return false;
		}finally{
			Log.d("0","finally-->");
		}
		return true;
	}
	/**
	 * 更新下载数据
	 * @param info
	 * @return
	 */
	public boolean updateDownload(MoreDownLoadData info) {
		// Writes all fifteen columns, picLocalUrl included.
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("threadId", info.getThreadId());
			values.put("pid", info.getId());
			values.put("title", info.getTitle());
			values.put("currentPosition", info.getCurrentPosition());
			values.put("totalSize", info.getTotalSize());
			values.put("percent", info.getPercent());
			values.put("down_load_url", info.getDown_load_url());	
			values.put("localUrl", info.getLocalUrl());
			values.put("picWebUrl", info.getPicWebUrl());
			values.put("picLocalUrl", info.getPicLocalUrl());
			values.put("downloadSpeed", info.getDownloadSpeed());
			values.put("status", info.getStatus());
			values.put("type", info.getType());
			values.put("path", info.getPath());
			values.put("fileName", info.getFileName());

			// Every row whose down_load_url equals the info's URL is overwritten. The URL is both
			// the key and one of the written values, so it stays the same. If no row matches,
			// nothing changes and the method still returns true.
			db.update("download_info", values, "down_load_url=?", new String[] { info.getDown_load_url() });
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * 读取下载数据
	 */
	public MoreDownLoadData getDownloadInfo(String DownLoadUrl) {
		// Stays null when no row matches, and null is also returned on any exception.
		MoreDownLoadData mDownloadInfo = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getConnection();
			String sql = "select * from download_info where down_load_url=?";
			cursor = db.rawQuery(sql, new String[] { DownLoadUrl });

			// Each row replaces the previous result, so if one URL has two rows, the second row
			// read is returned. picWebUrl is not read here, and it is not passed to the
			// constructor.
			while (cursor.moveToNext()) {
				int threadId = cursor.getInt(cursor.getColumnIndex("threadId"));
				int id = cursor.getInt(cursor.getColumnIndex("pid"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				double currentPosition = cursor.getDouble(cursor.getColumnIndex("currentPosition"));
				double totalSize = cursor.getDouble(cursor.getColumnIndex("totalSize"));
				int percent = cursor.getInt(cursor.getColumnIndex("percent"));
				String down_load_url = cursor.getString(cursor.getColumnIndex("down_load_url"));
				String localUrl = cursor.getString(cursor.getColumnIndex("localUrl"));
				String picLocalUrl = cursor.getString(cursor.getColumnIndex("picLocalUrl"));
				int downloadSpeed = cursor.getInt(cursor.getColumnIndex("downloadSpeed"));
				String type = cursor.getString(cursor.getColumnIndex("type"));
				String path = cursor.getString(cursor.getColumnIndex("path"));
				String fileName= cursor.getString(cursor.getColumnIndex("fileName"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				mDownloadInfo = new MoreDownLoadData(id,threadId, title, currentPosition, totalSize, percent,
						down_load_url,localUrl,picLocalUrl,downloadSpeed,status,type,path,fileName);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// This finally also runs after the early return in the catch, so the cursor and the
			// getConnection handle are closed on every path.
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return mDownloadInfo;
	}
	
	/**
	 * 查询某下载地址是否已下载完毕
	 * 
	 * @param str
	 * @return
	 */
	public boolean isDownloadInfoExist(String str) {
		// Returns true only when at least one row has this URL and status 4. Exceptions are
		// printed and give false.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getConnection();
			cursor = db.rawQuery("select * from download_info where down_load_url = ? and status = 4",new String[] { str });
			Log.d("0", "curser的数量-->" + cursor.getCount());
			// The return inside try still passes through finally, which closes the cursor and the
			// connection before true reaches the caller.
			if (cursor.getCount() >= 1) {
				Log.d("0", "此info在数据库中存在");
				return true;
			} else {
				Log.d("0", "此条目在数据库中不存在");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return false;
	}
	/**
	 * 查询某下载地址 是否已经存在
	 * 
	 * @param str
	 * @return
	 */
	public boolean isDownloadInfoExistAll(String str) {
		// Same as isDownloadInfoExist but without the status test, so any row for the URL counts.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getConnection();
			cursor = db.rawQuery("select * from download_info where down_load_url = ?",new String[] { str });
			Log.d("0", "curser的数量-->" + cursor.getCount());
			if (cursor.getCount() >= 1) {
				Log.d("0", "此info在数据库中存在");
				return true;
			} else {
				Log.d("0", "此条目在数据库中不存在");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return false;
	}

	/**
	 * 查询是否还有未完成的下载任务
	 * 
	 * @return
	 */
	public boolean hasUnFinishDownloadInfo() {
		// Counts rows whose status is not 4. getAllUnFinishedTasks instead keeps only status below
		// 4. So a row with status 5 makes this return true but does not appear in that list.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getConnection();
			// A NULL status fails the != test, because SQL comparisons with NULL are not true.
			// Such a row is never counted.
			cursor = db.rawQuery("select * from download_info where status != 4",null);
			Log.d("0", "curser的数量-->" + cursor.getCount());
			if (cursor.getCount() >= 1) {
				Log.d("0", "有未完成的任务");
				return true;
			} else {
				Log.d("0", "没有未完成的任务");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return false;
	}
	/**
	 * 查询所有未完成的下载任务
	 * 
	 * @return
	 */
	public synchronized ArrayList<MoreDownLoadData> getAllUnFinishedTasks() {
		// The synchronized methods lock the Dao instance, so these four readers never run at the
		// same time. The unsynchronized methods do not take that lock. Only
		// android.database.SQLException is caught, so other runtime exceptions leave the method
		// after finally closes the database. No matching row gives an empty list, not null.
		ArrayList<MoreDownLoadData> mLinks = new ArrayList<MoreDownLoadData>();
		SQLiteDatabase db = getConnection();
		try {
			String sql = "select * from download_info where status < 4";
			// The cursor is closed after the loop; the finally block closes the database handle.
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				int threadId = cursor.getInt(cursor.getColumnIndex("threadId"));
				int id = cursor.getInt(cursor.getColumnIndex("pid"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				double currentPosition = cursor.getDouble(cursor.getColumnIndex("currentPosition"));
				double totalSize = cursor.getDouble(cursor.getColumnIndex("totalSize"));
				int percent = cursor.getInt(cursor.getColumnIndex("percent"));
				String down_load_url = cursor.getString(cursor.getColumnIndex("down_load_url"));
				String localUrl = cursor.getString(cursor.getColumnIndex("localUrl"));
				String picLocalUrl = cursor.getString(cursor.getColumnIndex("picLocalUrl"));
				int downloadSpeed = cursor.getInt(cursor.getColumnIndex("downloadSpeed"));
				String type = cursor.getString(cursor.getColumnIndex("type"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				String path= cursor.getString(cursor.getColumnIndex("path"));
				String fileName= cursor.getString(cursor.getColumnIndex("fileName"));
				mLinks.add(new MoreDownLoadData(id,threadId, title, currentPosition, totalSize, percent, down_load_url,localUrl,picLocalUrl,downloadSpeed,status,type,path,fileName));
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return mLinks;
	}

	/**
	 * 查询所有完成的下载任务
	 * 
	 * @return
	 */
	public synchronized ArrayList<MoreDownLoadData> getFinishedTasks() {
		// Maps rows the same way as getAllUnFinishedTasks, limited to status 4, the status
		// isDownloadInfoExist also tests.
		ArrayList<MoreDownLoadData> mLinks = new ArrayList<MoreDownLoadData>();
		SQLiteDatabase db = getConnection();
		try {
			String sql = "select * from download_info where status = 4";
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				int threadId = cursor.getInt(cursor.getColumnIndex("threadId"));
				int id = cursor.getInt(cursor.getColumnIndex("pid"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				double currentPosition = cursor.getDouble(cursor.getColumnIndex("currentPosition"));
				double totalSize = cursor.getDouble(cursor.getColumnIndex("totalSize"));
				int percent = cursor.getInt(cursor.getColumnIndex("percent"));
				String down_load_url = cursor.getString(cursor.getColumnIndex("down_load_url"));
				String localUrl = cursor.getString(cursor.getColumnIndex("localUrl"));
				String picLocalUrl = cursor.getString(cursor.getColumnIndex("picLocalUrl"));
				int downloadSpeed = cursor.getInt(cursor.getColumnIndex("downloadSpeed"));
				String type = cursor.getString(cursor.getColumnIndex("type"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				String path= cursor.getString(cursor.getColumnIndex("path"));
				String fileName= cursor.getString(cursor.getColumnIndex("fileName"));
				mLinks.add(new MoreDownLoadData(id,threadId, title, currentPosition, totalSize, percent, down_load_url,localUrl,picLocalUrl,downloadSpeed,status,type,path,fileName));
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return mLinks;
	}
	/**
	 * Returns the rows of one type whose status is 3 or 4. String.valueOf passes a null ctype as
	 * the text "null".
	 */
	public synchronized ArrayList<MoreDownLoadData> getTasks(String ctype){
		ArrayList<MoreDownLoadData> mLinks = new ArrayList<MoreDownLoadData>();
		SQLiteDatabase db = getConnection();
		try {
			// In SQL, AND binds tighter than OR, so the status test is in parentheses.
			String sql = "select * from download_info where type = ? and (status = 4 or status = 3)";
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(ctype) });
			while (cursor.moveToNext()) {
				int threadId = cursor.getInt(cursor.getColumnIndex("threadId"));
				int id = cursor.getInt(cursor.getColumnIndex("pid"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				double currentPosition = cursor.getDouble(cursor.getColumnIndex("currentPosition"));
				double totalSize = cursor.getDouble(cursor.getColumnIndex("totalSize"));
				int percent = cursor.getInt(cursor.getColumnIndex("percent"));
				String down_load_url = cursor.getString(cursor.getColumnIndex("down_load_url"));
				String localUrl = cursor.getString(cursor.getColumnIndex("localUrl"));
				String picLocalUrl = cursor.getString(cursor.getColumnIndex("picLocalUrl"));
				int downloadSpeed = cursor.getInt(cursor.getColumnIndex("downloadSpeed"));
				String type = cursor.getString(cursor.getColumnIndex("type"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				String path= cursor.getString(cursor.getColumnIndex("path"));
				String fileName= cursor.getString(cursor.getColumnIndex("fileName"));
				mLinks.add(new MoreDownLoadData(id,threadId, title, currentPosition, totalSize, percent, down_load_url,localUrl,picLocalUrl,downloadSpeed,status,type,path,fileName));
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return mLinks;
	}
	/**
	 * Same selection without the type filter. The clause has only OR, so no parentheses are
	 * needed.
	 */
	public synchronized ArrayList<MoreDownLoadData> getTasks(){
		ArrayList<MoreDownLoadData> mLinks = new ArrayList<MoreDownLoadData>();
		SQLiteDatabase db = getConnection();
		try {
			String sql = "select * from download_info where status = 4 or status = 3";
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				int threadId = cursor.getInt(cursor.getColumnIndex("threadId"));
				int id = cursor.getInt(cursor.getColumnIndex("pid"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				double currentPosition = cursor.getDouble(cursor.getColumnIndex("currentPosition"));
				double totalSize = cursor.getDouble(cursor.getColumnIndex("totalSize"));
				int percent = cursor.getInt(cursor.getColumnIndex("percent"));
				String down_load_url = cursor.getString(cursor.getColumnIndex("down_load_url"));
				String localUrl = cursor.getString(cursor.getColumnIndex("localUrl"));
				String picLocalUrl = cursor.getString(cursor.getColumnIndex("picLocalUrl"));
				int downloadSpeed = cursor.getInt(cursor.getColumnIndex("downloadSpeed"));
				String type = cursor.getString(cursor.getColumnIndex("type"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				String path= cursor.getString(cursor.getColumnIndex("path"));
				String fileName= cursor.getString(cursor.getColumnIndex("fileName"));
				mLinks.add(new MoreDownLoadData(id,threadId, title, currentPosition, totalSize, percent, down_load_url,localUrl,picLocalUrl,downloadSpeed,status,type,path,fileName));
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return mLinks;
	}
	/**
	 * 更改下载状态
	 * 
	 * @param DownLoadUrl
	 * @return
	 */
	public boolean updateDownloadStatusFlag(String DownLoadUrl, int status) {
		// Changes only the status column, on every row with this URL. True is returned even if no
		// row matched.
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("status", status);
			db.update("download_info", values, "down_load_url=?",
					new String[] { DownLoadUrl });
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public boolean updateAllDownloadStatus2Pause() {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// Every row not at status 4 is set to 2, whatever it held. For statuses 1, 3 and 4 the
			// results are 2, 2 and 4. Rows moved from 3 to 2 then drop out of both getTasks
			// queries.
			String sql = "update download_info set status = 2 where status != 4";
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean deleteDownload(MoreDownLoadData info) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// Works like deleteByFileName but matches on down_load_url. The finally block only
			// logs.
			db.execSQL("delete from download_info where down_load_url = ?", new Object[]{String.valueOf(info.getDown_load_url())});
			Log.d("0","delete-->"+info.toString());
		} catch (Exception e) {
			Log.d("0","delete-->"+e.toString());
			e.printStackTrace();
			return false;
		}finally{
			Log.d("0","finally-->");
		}
		return true;
	}
	
	
	
	/**
	 * 将数据放入下载历史
	 * @param collectData 下载数据实体
	 * @param dbName 收藏数据所放表名
	 * @return
	 */
	public long insertCollectData(MoreDownLoadData collectData,String dbName){
		// Returns -2 without writing when getIsExist finds the same fileName and path in dbName.
		// Otherwise it returns the new row id, which is -1 when insert fails. It also returns -1
		// when an exception is thrown. Only pid, title, type, path and fileName are stored. Saving
		// the same pair twice gives a row id the first time and -2 the second time.
		SQLiteDatabase db = null;
		long result = 0;
		if(getIsExist(collectData,dbName)){
			result = -2;
			return result;
		}else{
		try {
			db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("pid", collectData.getId());			
			values.put("title", collectData.getTitle());						
			values.put("type", collectData.getType());
			values.put("path", collectData.getPath());
			values.put("fileName", collectData.getFileName());
			result = db.insert(dbName, null, values);
			System.out.println("insertCollectData = " + collectData.getType());
		} catch (Exception e) {
			result = -1;
			e.printStackTrace();
			return result;
		}
		return result;
		}
	}
	/**
	 * @param collectData实体
	 * @param dbName 收藏数据所放表名
	 * 验证是否已收藏 
	 * @return
	 */
	public boolean getIsExist(MoreDownLoadData collectData,String dbName){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		boolean exists=false;
		try {
			db = dbHelper.getWritableDatabase();

			// The table name is joined into the SQL text because SQLite cannot bind a table name
			// as a parameter. fileName and path are bound, and a row counts only when both match.
			String strsql = "SELECT * FROM " + dbName + " where  fileName = ?"
					+ " and path = ?";
			cursor = db.rawQuery(strsql, new String[] { String.valueOf(collectData.getFileName()), String.valueOf(collectData.getPath()) });

			System.out.println("cursor = " + cursor.getCount());

			// If an exception is thrown before this line, exists stays false, so the caller sees
			// "not collected".
			if (cursor.getCount() > 0) {
				exists= true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Only the cursor is closed. The database handle is the shared one from dbHelper.
			if (cursor != null) {
				cursor.close();
			}
		}
		return exists;
	}
	/**
	 * 查询根据收藏db电影数据
	 * 
	 * @param cType分类id
	 * @param dbName表名
	 * @return
	 */
	public List<MoreDownLoadData> getCollectList(String cType, String dbName) {
		System.out.println("getCollectList = " + dbName);
		SQLiteDatabase db = null;
		// Returns an empty list when no row has the type, and null when an exception is thrown, so
		// callers can receive either. Each entry is filled with only the five columns that
		// insertCollectData stores.
		List<MoreDownLoadData> list = new ArrayList<MoreDownLoadData>();
		Cursor cursor = null;
		try {
			db = dbHelper.getWritableDatabase();

			String strsql = "SELECT * FROM " + dbName + " where  type = ?";
			cursor = db.rawQuery(strsql, new String[] { String.valueOf(cType) });

			while (cursor.moveToNext()) {
				MoreDownLoadData collectData = new MoreDownLoadData();
				collectData.setId(cursor.getInt(cursor.getColumnIndex("pid")));
				collectData.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				collectData.setType(cursor.getString(cursor.getColumnIndex("type")));
				collectData.setPath(cursor.getString(cursor.getColumnIndex("path")));
				collectData.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
				list.add(collectData);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * 删除收藏数据
	 * @param vId
	 * @param dbName
	 * @param Url
	 * @return
	 */
	public long DelCollectData(String vId, String dbName, String Url) {
		SQLiteDatabase db = null;
		long result = 0;
		try {
			System.out.println("删除收藏数据 fileName = " + vId + "table = " + dbName + ",path = '"+Url+"'");
	
			db = dbHelper.getWritableDatabase();
	
			// vId is matched against fileName and Url against path, the same pair that getIsExist
			// checks.
			String strsql = "DELETE FROM " + dbName + " WHERE fileName = ?"
					+ " and path = ?";
			db.execSQL(strsql, new Object[] { vId, Url });
			// Set to 1 whenever execSQL completes, even if no row was deleted. An exception gives
			// -1.
			result = 1;
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
			return result;
		}
		return result;
	
	}
	
	public String queryDownloadInfo(String url){
		SQLiteDatabase db = null;
		String ret="";
		Cursor cursor = null;
		try {
			db=dbHelper.getWritableDatabase();
			cursor=db.rawQuery("select * from download_info where down_load_url = ?", new String[]{url});
			System.out.println("cursor count = "+cursor.getCount());
			// Moves to the first matching row, so the first row's localUrl is returned. If no row
			// matches, moveToNext returns false, the read below throws, and the catch leaves ret
			// at its starting empty value.
			cursor.moveToNext();
			ret = cursor.getString(cursor.getColumnIndex("localUrl"));
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * This closes the shared handle opened in the constructor. Handles opened through
	 * getConnection are closed by the methods that open them.
	 */
	public void CloseDB() {
		db.close();
	}
}
