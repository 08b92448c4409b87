/*
 * Stores per-range download progress in the filedown table, one row per URL and range id, with
 * begin, end, finished, total and progress columns. Each method locks the helper from
 * GlassDBOpenHelper.getInstance, opens the database, runs one query, insert, update or delete, and
 * closes it again, so calls from the download threads run one at a time. GlassDownloadUtils reads
 * the rows with getData when a download starts, inserts them with save, and rewrites them with
 * update after each chunk.
 */
package com.norlara.yiqikan.glass.net.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *  用于更新下载信息。主要方法有getData()  获取数据
 *                        save()    添加数据
 *                        update()  更新数据
 *
 */
public class GlassFileService {
	/**
	 * Every method here locks on this helper, so service objects that hold the same helper also
	 * exclude each other.
	 */
	private GlassDBOpenHelper openHelper;
 	/**
 	 * Reassigned at the start of each method and closed at its end, so it is only meaningful
 	 * inside the lock.
 	 */
 	SQLiteDatabase db;
 	private Context mContext;
	
	public GlassFileService(Context context) {
		this.mContext=context;
		openHelper=GlassDBOpenHelper.getInstance(context);
	}
	
	/**
	 * 获取每条线程已经下载的文件长度
	 * @param path  下载路径
	 * @return
	 */
	public  List<DownloadData> getData(String path){
		synchronized (openHelper) {
			db=openHelper.getReadableDatabase();
			List<DownloadData> downlist=new ArrayList<DownloadData>();
			// A path with no rows gives an empty list, never null. GlassDownloadUtils treats that
			// as a fresh download.
			Cursor cursor = db.query("filedown", null, "downurl=? ", new String[]{path}, null, null, null);
			int count = cursor.getCount();
			Log.d("db", " query=="+count);
			if (count > 0) {
				while (cursor.moveToNext()) {
					
					DownloadData downloadData=new DownloadData();
					int columnbegin=cursor.getColumnIndex("begin");
					int columnend=cursor.getColumnIndex("end");
					int columnfinish=cursor.getColumnIndex("finished");
					int columndownurl=cursor.getColumnIndex("downurl");
					int columndownloadid=cursor.getColumnIndex("downid");
					int columntotal=cursor.getColumnIndex("total");
					int columnprogress=cursor.getColumnIndex("progress");
					
					
					downloadData.setBegin(cursor.getInt(columnbegin));
					downloadData.setEnd(cursor.getInt(columnend));
					downloadData.setFinished(cursor.getInt(columnfinish));
					downloadData.setDownloadId(cursor.getInt(columndownloadid));
					downloadData.setDownloadurl(cursor.getString(columndownurl));
					downloadData.setTotal(cursor.getInt(columntotal));
					downloadData.setProgress(cursor.getInt(columnprogress));
					downlist.add(downloadData);
				}
			}		
			cursor.close();
			db.close();
			return downlist;
		}
	}
	
	
	/**
	 * 新增下载进度信息到数据 
	 * @param path    下载地址
	 * @param downloadid	  	下载ID
	 * @param downloadData      DownloadData  实体
	 */
	public  synchronized void save( String path ,int downloadid,DownloadData downloadData){
		// save is also synchronized on this object, but the helper lock is what keeps it apart
		// from getData, update and delete.
		synchronized (openHelper) {

			db=openHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("downurl", path);
			cv.put("downid", downloadid);
			cv.put("begin", downloadData.getBegin());
			cv.put("end", downloadData.getEnd());
			cv.put("finished", downloadData.getFinished());
			cv.put("total", downloadData.getTotal());
			cv.put("progress", downloadData.getProgress());
			// insert adds a new row even if one with the same downurl and downid exists.
			// GlassDownloadUtils saves only after getData found no rows for the URL.
			db.insert("filedown", null, cv);
			
			Log.d("db", " insert finished:"+cv.toString());
		
			db.close(); 
		}
	}
	
	/**
	 * 更新数据        更新下载位置 到数据库 
	 * @param path
	 * @param downloadid
	 * @param downloadData
	 */
	public  synchronized void update(String path,int downloadid,DownloadData downloadData){
		synchronized (openHelper) {
			
			db=openHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("downurl", path);
			cv.put("downid", downloadid);
			cv.put("begin", downloadData.getBegin());
			cv.put("end", downloadData.getEnd());
			cv.put("finished", downloadData.getFinished());
			cv.put("total", downloadData.getTotal());
			cv.put("progress", downloadData.getProgress());
			// Rewrites the whole row matched by URL and range id, with downid bound as a string.
			// If no row matches, nothing changes and no row is created.
			db.update("filedown", cv, "downurl=? and downid=?", new String[]{path,""+downloadid});

			Log.i("db","id=="+downloadid+"begin=="+downloadData.getBegin()+"finished=====" +downloadData.getFinished());
			Log.i("db" ,"updat file success");
			db.close();
		}
	}
	
	/**
	 * 删除数据库中的下载信息
	 * @param path
	 * @param downloadid
	 */
	public void delete(String path,int downloadid){
		// Removes only the row of one range; the other ranges of the URL stay resumable.
		synchronized (openHelper) {
			db=openHelper.getWritableDatabase();
			db.delete("filedown", "downurl=? and downid=?", new String[]{path,""+downloadid});
			
			db.close();
			
		}
	}
	/**
	 * Removes every range row of the URL, so the next download call for it starts a fresh
	 * three-range download.
	 */
	public void delete(String path){
		synchronized (openHelper) {
			db=openHelper.getWritableDatabase();
			db.delete("filedown", "downurl=?",new String[]{path});
			Log.i("db_delete", "delete file db success"+path);
			db.close();
			// getData takes the same lock again. Java monitors are reentrant, so this thread does
			// not block on itself.
			List<DownloadData> dataList=getData(path);	// 删除后重新查询，检查剩余条数
			Log.i("db_delete", path+"delte dataList.size()========="+dataList.size());
		}
	}
}
