package com.norlara.yiqikan.glass.net.download;

/**
 * One download range of a file, as kept in table filedown: its id (0..2), first and last byte,
 * bytes finished, the file's total length and the progress.
 */
public class DownloadData {
	private String downloadurl;
	private int downloadId;
	private int begin;
	private int end;
	private int finished;
	private int total;
	private int progress;

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

	public int getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(int downloadId) {
		this.downloadId = downloadId;
	}

	public int getBegin() {
		return begin;
	}

	public void setBegin(int begin) {
		this.begin = begin;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public int getFinished() {
		return finished;
	}

	public void setFinished(int finished) {
		this.finished = finished;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
