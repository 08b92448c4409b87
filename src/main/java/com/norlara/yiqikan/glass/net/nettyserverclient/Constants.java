/*
 * Shared protocol constants: integer command codes, the frame identifier that both codecs check,
 * the port number and a 16 KiB buffer size. It also holds mutable static fields for the glass's
 * network and version details.
 */
package com.norlara.yiqikan.glass.net.nettyserverclient;

public class Constants {
	public static final int CMD_MSG_TEXT = 1;
	
	public static final int CMD_MSG_BITMAP = 2;
	
	public static final int CMD_MSG_VIDEO = 3;
	
	public static final int CMD_MSG_GET_THUMBNAIL_LIST = 4;
	
	public static final int CMD_EXIT = 5;
	
	public static final int CMD_DATA_TYPE_DATA = 6;
	
	public static final int CMD_LOGIN = 7;
	
	public static final int CMD_DATA_TYPE_EXCEPTION_EXIT = 8;
	
	public static final int CMD_DATA_TYPE_EXIT = 9;
	
	/**用于分割数据的唯一标识数*/
	public static final int IMSG_IDENTIFIED = 291001960;
	/**
	 * These are mutable and process-wide, so any class can overwrite them.
	 */
	public static String ip = "";//网络
	public static String glassSsid = "";//wifi名称
	public static String glassIp = "";//眼镜端IP
	public static String glassversion = "";//眼镜端版本号
	public static int glassversioncode = 0;//眼镜端版本号
	/** 端口号 */
	public static final int port = 3456;
	public static final int DATA_TRANS_BUFFER_SIZE = 16 * 1024;

}
