/*
 * Downloads one URL into a file with three parallel HTTP range requests and keeps each range's
 * progress in a database through GlassFileService, so a later call can resume. download and
 * viddeotestdownload follow the same flow: load the saved ranges for the URL; if there are none,
 * probe the length, preallocate the file, save three ranges and start a DownloadRunnable for each;
 * otherwise restart each range from its saved offset. Every runnable writes its chunks at its
 * offset, adds them to the shared total through updateProgress and writes its finished count back.
 * Progress reaches the UI only as Handler messages.
 */
package com.norlara.yiqikan.glass.net.download;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class GlassDownloadUtils {
	private Handler mHandler;
	private URL url;
	private int length;
	private File file;
	/**
	 * The resume path in download resets total to the saved bytes, and updateProgress adds each chunk.
	 */
	private int total=0;
	/**
	 * Every DownloadRunnable checks this after each read. It is volatile so that a clear made on
	 * another thread is seen and the loops stop.
	 */
	private volatile boolean downloading = false;
	/**
	 * Only the first-download thread sets this to true. While it is true, a resume skips
	 * recomputing total from saved rows, because updateProgress has already counted the bytes on
	 * this object.
	 */
	boolean isFirst=false;
	private Thread mThread = null;
	GlassFileService glassFileService;
	private Context mContext;
	
	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	/** 
	 *  定义一个list 用来存放下载任务
	 */
	private List<DownloadData> downloadList; 
	
	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}
	
	/**
	 * The Handler receives every progress message; the Context is only used to build the
	 * GlassFileService.
	 */
	public GlassDownloadUtils(Handler mHandler,Context mContext){
		this.mHandler = mHandler;
		this.mContext=mContext;
		glassFileService = new GlassFileService(mContext);
	}
	public void download(final String downloadurl,final File saveDir){
		Log.i("css_test","downloadurl=="+downloadurl);
		downloadList=glassFileService.getData(downloadurl); 	// 得到数据库中的下载信息 
		final String fileName = getFileName(downloadurl);	//得到下载文件名称 

		// The formatted time is only printed. Unlike viddeotestdownload, this method keeps the
		// plain file name from the URL.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
		System.out.println(df.format(new Date()));
		
		file = new File(saveDir, fileName);
		  
		Log.i("css_test","downloadList.size()=="+downloadList.size());
		// A call made while a download is running acts as a pause: it only clears the flag. The
		// threads stop after their current read, and their finished counts are already saved.
		if(downloading){
			 
			downloading = false;
		}else{
			downloading = true;
			if(downloadList.size()==0){				//第一次下载文件 
				 new Thread(new Runnable() {		//开启一个线程用来下载
					
					@Override
					public void run() {
						try {
							isFirst=true;
							url = new URL(downloadurl);
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.setRequestMethod("GET");
							conn.setConnectTimeout(5000);
							conn.setRequestProperty(
									"User-Agent",
									"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1; Trident/4.0; .NET CLR 2.0.50727)");
							// getContentLength returns -1 when the server sends no length, and the
							// check below treats that as a missing file.
							length = conn.getContentLength();
							Log.i("css_test", "length===" + length);
							
							mHandler.obtainMessage(1, length, 0).sendToTarget();	// 用消息将下载信息传给进度条，对进度条进行初始化 
							// Message what 2 with arg1 0 resets the shown progress before any
							// range starts.
							mHandler.obtainMessage(2, 0, 0).sendToTarget();
							
							if(length <0){
								Log.i("css_test", "文件不存在！");  
							}else{
								RandomAccessFile randomFile = new RandomAccessFile(file, "rw"); // 使用RandomAccessFile 对文件进行随机读写
								randomFile.setLength(length);									// 初始化文件长度 
								randomFile.close();
								// For length 10, blockSize is 3 and the ranges are 0-2, 3-5 and
								// 6-10. For a length under 3, blockSize is 0, so the first two
								// ranges are 0 to -1 and DownloadRunnable skips them.
								int blockSize =length /3;										// 分三块进行读取，也就是分三个线程进行读取 
								for(int i=0;i<3;i++){											// 分三个线程进行下载
									int begin=i*blockSize;										// 分开始进行读取，位置
									int end=(i+1)*blockSize -1;									// 分段读取，结束
									if(i==2){													// 最后一块，直接将文件最后的数据读完
										end=length;
									}
									DownloadData downloadData = new DownloadData();				// 建立一个对象，来存放文件的下载信息，主要用于保存在数据库中，断点续传。
									downloadData.setDownloadurl(downloadurl);					// 下载路径
									downloadData.setBegin(begin);								// 开始位置    
									downloadData.setEnd(end);									// 结束位置
									downloadData.setFinished(0);								// 完成进度 
									downloadData.setDownloadId(i);								// 下载ID 
									downloadData.setTotal(length);								// 总大小 
									downloadData.setProgress(0);	
									// The entry is added before its thread starts, because
									// DownloadRunnable looks it up by index i.
									downloadList.add(downloadData);								 
									glassFileService.save(downloadurl, i, downloadData);		// 将第一次的下载信息保存在数据库中，用于断点续传
									Thread t = new Thread(new DownloadRunnable(i, begin, end,file,url,downloadurl));//开启线程开始下载 
									t.start();
								}
							}
						} catch (MalformedURLException e) {
							Log.i("css_test", "URL 不正确！  MalformedURLException"+e.toString());
							e.printStackTrace();
						} catch (IOException e) {
							Log.i("css", e+"   IOException Exception==  "+e.toString());
							e.printStackTrace();
						}
					}	
				}).start();
				
			}else{										//页面刷新处理
										
			    // A new object has total 0, so the saved finished counts are summed to seed the
			    // progress bar before the ranges resume. For example, saved counts of 3, 3 and 2
			    // give total 8, which is sent as what 2.
			    if(isFirst==false){
			    	total=0;
			    	DownloadData downloadData1=downloadList.get(0);			//在软件的任务管理器中， 刷新时，用来初始化下载进度，因为这时候，下载服务还没有重启，进度条都为0，初始化下载进度
					for(int i = 0; i < downloadList.size(); i++){
						DownloadData downloadData = downloadList.get(i);			
						int begin = downloadData.getBegin();
						int end = downloadData.getEnd();
						int finished = downloadData.getFinished();
						total=total+finished;
						
					}
					// Every row for a URL is saved with the same total, so the first row supplies
					// the length.
					length=downloadData1.getTotal();			//进度条最大值，获得文件总长度
					mHandler.obtainMessage(1, length, 0).sendToTarget();	//初始化进度条最大进度 
					mHandler.obtainMessage(2, total, 0).sendToTarget();		//初始化进度条下载进度
					
			    }
				for(int i = 0; i < downloadList.size(); i++){		//从长度中获取 文件下载的信息，将进行断点续传 
					DownloadData downloadData = downloadList.get(i);			
					int begin = downloadData.getBegin();				//开始位置
					int end = downloadData.getEnd();					//结束位置 
					int finished = downloadData.getFinished();			// 已经完成大小 
					int downloadId=downloadData.getDownloadId();		//下载ID
					int total=downloadData.getTotal();					//总大小 
					int progress=downloadData.getProgress();			
					try {
						url = new URL(downloadurl);
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}
					// Restarting at begin+finished skips bytes already written. A finished range,
					// such as begin 0, end 2, finished 3, starts at 3, past end 2, so its runnable
					// does nothing.
					Thread t = new Thread(new DownloadRunnable(i,begin+finished,end,file,url,downloadurl));//开启断点续传任务
					t.start();
				}
			}	
		}
	}
	
	/*
	 * 下载文件，保存的文件名前加上当前时间
	 */
public void viddeotestdownload(final String downloadurl,final File saveDir){
		
		// Follows the same flow as download, but a resumed download continues in the existing
		// time-named file picked below, not in a new one.
		Log.i("css_test","downloadurl=="+downloadurl);
		
		downloadList=glassFileService.getData(downloadurl); 	// 得到数据库中的下载信息 
		
		final String fileName = getFileName(downloadurl);
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
		String currenttime=df.format(new Date());
		Log.d("css_downTest", "fileName11==" + fileName);
		String newfile=currenttime+fileName;
		// A resume goes on in the file its saved ranges went into: the newest one named a time and fileName.
		String[] names = downloadList.size() > 0 ? saveDir.list() : null;
		// File.list returns null when saveDir is not a readable directory; the fresh time-stamped
		// name is then kept.
		if (names != null) {
			// Sorting puts the fourteen-digit yyyyMMddHHmmss prefixes in time order, so the last
			// match in the loop is the newest file.
			Arrays.sort(names);
			for (String name : names) {
				// Pattern.quote keeps dots in the file name literal, so only names made of exactly
				// fourteen digits followed by fileName match.
				if (name.matches("\\d{14}" + Pattern.quote(fileName))) {
					newfile = name;
				}
			}
		}
		Log.d("css_downTest", "fileName22==" + newfile);

		file = new File(saveDir, newfile); 
		
		Log.i("css_test","downloadList.size()=="+downloadList.size());
		// The same pause toggle as in download: a second call only clears the flag.
		if(downloading){
			downloading = false;
		}else{
			downloading = true;
			// With no saved ranges, probe the length, preallocate the time-named file, split it
			// into three ranges and start them, as download does.
			if(downloadList.size()==0){
				 new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							isFirst=true;
							url = new URL(downloadurl);
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.setRequestMethod("GET");
							conn.setConnectTimeout(5000);
							conn.setRequestProperty(
									"User-Agent",
									"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1; Trident/4.0; .NET CLR 2.0.50727)");
							length = conn.getContentLength();
							Log.i("css_test", "length===" + length);
							
							mHandler.obtainMessage(1, length, 0).sendToTarget();
							mHandler.obtainMessage(2, 0, 0).sendToTarget();
							
							if(length <0){
								Log.i("css_test", "文件不存在！"); 
							}else{
								RandomAccessFile randomFile = new RandomAccessFile(file, "rw"); // 使用RandomAccessFile 对文件进行随机读写
								randomFile.setLength(length);									// 初始化文件长度
								randomFile.close();
								int blockSize =length /3;										// 分三块进行读取，也就是分三个线程进行读取 
								for(int i=0;i<3;i++){											// 分三个线程进行下载
									int begin=i*blockSize;										//开始位置
									int end=(i+1)*blockSize -1;									//结束位置
									if(i==2){
										end=length;
									}
									DownloadData downloadData = new DownloadData();				//新建立一个对象，来存放文件的下载信息，主要用于保存在数据库中，断点续传。
									downloadData.setDownloadurl(downloadurl);
									downloadData.setBegin(begin);
									downloadData.setEnd(end);
									downloadData.setFinished(0);
									downloadData.setDownloadId(i);
									downloadData.setTotal(length);
									downloadData.setProgress(0);
									downloadList.add(downloadData);
									glassFileService.save(downloadurl, i, downloadData);	// 将第一次的下载信息保存在数据库中，用于断点续传
									Thread t = new Thread(new DownloadRunnable(i, begin, end,file,url,downloadurl));//开启线程开始下载 
									t.start();
								}
							}
						} catch (MalformedURLException e) {
							Log.i("css_test", "URL 不正确！  MalformedURLException"+e.toString());
							e.printStackTrace();
						} catch (IOException e) {
							Log.i("css", e+"   IOException Exception==  "+e.toString());
							e.printStackTrace();
						}
					}	
				}).start();
				
			}else{
										
			    // Seeds total from the saved finished counts, as in download, when this object did
			    // not start the download itself.
			    if(isFirst==false){
			    	total=0;
			    	DownloadData downloadData1=downloadList.get(0);			//在软件的任务管理器中， 刷新时，用来初始化下载进度，因为这时候，下载服务还没有重启，进度条都为0，初始化下载进度
					for(int i = 0; i < downloadList.size(); i++){
						DownloadData downloadData = downloadList.get(i);			
						int begin = downloadData.getBegin();
						int end = downloadData.getEnd();
						int finished = downloadData.getFinished();
						total=total+finished;
						
					}
					length=downloadData1.getTotal();
					mHandler.obtainMessage(1, length, 0).sendToTarget();
					mHandler.obtainMessage(2, total, 0).sendToTarget();
					
			    }
				for(int i = 0; i < downloadList.size(); i++){
					DownloadData downloadData = downloadList.get(i);			
					int begin = downloadData.getBegin();
					int end = downloadData.getEnd();
					int finished = downloadData.getFinished();
					int downloadId=downloadData.getDownloadId();
					int total=downloadData.getTotal();
					int progress=downloadData.getProgress();
					
					try {
						url = new URL(downloadurl);
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}
					// Resumes into the file chosen above, so bytes land in the file that already
					// holds the earlier parts of each range.
					Thread t = new Thread(new DownloadRunnable(i,begin+finished,end,file,url,downloadurl));//开启断点续传任务
					t.start();
				}
			}	
		}
	}
	
	/**
	 * Returns everything after the last slash, so a/b/clip.mp4 gives clip.mp4. With no slash,
	 * lastIndexOf gives -1, the index becomes 0 and the whole string comes back.
	 */
	private String getFileName(String url) {
		int index = url.lastIndexOf("/") + 1;
		return url.substring(index);
	}

	/**
	 * Synchronized because all three range threads add to the same total. Each call sends what 0
	 * with the running sum in arg1; for example, chunks of 1024 and 512 bytes give 1024 and then
	 * 1536.
	 */
	private synchronized void updateProgress(int n) {
		total += n;
		mHandler.obtainMessage(0, total, 0).sendToTarget();
	}

	/**
	 * Downloads one byte range into the shared file. begin already includes any saved progress,
	 * and id serves both as the index into downloadList and as the downid of the row it updates.
	 */
	class DownloadRunnable implements Runnable {
		private File file;
		private int id;
		private int begin;
		private int end;
		private URL url;
		private String downloadurl;

		public DownloadRunnable(int id,
								int begin,
								int end,
								File file,
								URL url,
								String downloadurl) {
			this.file = file;
			this.id = id;
			this.begin = begin;
			this.end = end;
			this.url = url;
			this.downloadurl = downloadurl;
			
		}

		@Override
		public void run() {
			try {
				// A begin past end means nothing is left in this range, so no request is made.
				if(begin <= end){
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setRequestProperty(
							"User-Agent",
							"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1; Trident/4.0; .NET CLR 2.0.50727)");
					
					Log.i("test", "url== "+url+"/n length=="+length);
					Log.i("test", "new ==id:"+id+" begin==  "+begin+" end==  "+end+" finished==  ");
					
					// The Range header asks only for this thread's bytes, inclusive at both ends,
					// matching the offset used for seek below.
					conn.setRequestProperty("Range", "bytes=" + begin + "-" + end);
					InputStream is = null;
					RandomAccessFile randomFile = null;
					try {
					is = conn.getInputStream();
					// A one-megabyte buffer. Each read may return fewer bytes, and len decides how
					// many are written.
					byte[] buf = new byte[1024*1024];
					randomFile = new RandomAccessFile(file, "rw");
					// Seeking to begin places the returned bytes at their own offset in the file
					// preallocated by the first-download path.
					randomFile.seek(begin);
					DownloadData downloadData=downloadList.get(id);
					while(true){
						int len;
						len = is.read(buf);
						// The flag is checked after each read. On a pause, the buffer just read is
						// dropped without being counted in finished, so a resume fetches those
						// bytes again.
						if(len == -1||downloading==false){
							break;
						}else{
							randomFile.write(buf, 0, len);
							updateProgress(len);
							// finished is raised and stored after every write, so a resume
							// restarts at the first byte not yet written. This costs one database
							// update per chunk.
							downloadData.setFinished(downloadData.getFinished() + len);
							glassFileService.update(downloadurl, id, downloadData);
						}
					}
					} finally {
						// The streams and the connection are closed even when a read or write
						// throws. The exception then reaches the outer catch and is only logged.
						if(is != null){
							try { is.close(); } catch (IOException e) { e.printStackTrace(); }
						}
						if(randomFile != null){
							try { randomFile.close(); } catch (IOException e) { e.printStackTrace(); }
						}
						conn.disconnect();
					}
				}	
			} catch (Exception e) {
				Log.i("css", e+"   Http Exception==  "+e.toString());
				e.printStackTrace();
			}
		}
	}
}
