/*
 * Decodes the byte stream into MsgEntity objects, reversing ChartEncoder's framing. Each decode
 * call performs one step of a state machine held in isReadContent, isReadError and
 * iNeedContentLen. A header step reads the identifier and total length, and a later step reads the
 * body's five length-prefixed fields. A wrong identifier or a too-short length switches to resync
 * mode, which slides forward one byte per attempt.
 */
package com.norlara.yiqikan.glass.net.nettyserverclient;

import android.util.Log;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

public class ChartDecoder extends ByteToMessageDecoder {
	static final int HEADER_LEN = 28;
	private int mTotalLen;
	private String TAG = "css_ChartDecoder";

	private boolean isReadContent = false;
	private boolean isReadError = false;

	/**
	 * Bytes needed before the next step: 28 while waiting for a header, the body length once a
	 * header has been read.
	 */
	private int iNeedContentLen = HEADER_LEN;

	/**
	 * 包结构：唯一标识数（4个字节）+ 总包长度（4个字节）+ cmd、time、remark、byteType、byteData
	 * 各字段依次为字节长度（4个字节）+ 字段数据（N个字节）
	 */

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in,
			List<Object> out) {
		
		int readableLength = in.readableBytes();
		Log.i(TAG, "===decode=readableLength=" + readableLength);
		
		// In resync mode 8 bytes, an identifier plus a length, are enough to retry.
		if (in.readableBytes() < (isReadError ? 8 : iNeedContentLen)) {
			Log.i(TAG, "=in.readableBytes() < iNeedContentLen && !isReadError= "+"==iNeedContentLen="+iNeedContentLen
					+"=readableLength=="+readableLength+"==isReadError=="+isReadError);
			return;
		}

		if (!isReadContent) {

			int identified = in.readInt();

			if (identified != Constants.IMSG_IDENTIFIED) {
				isReadError = true;
				// Rewinds 3 of the 4 bytes just read, so the next try starts one byte later.
				in.readerIndex(in.readerIndex() - 3);
				Log.i(TAG, "=identified != Constants.IMSG_IDENTIFIED= ");

			} else {

				int iTotalLen = in.readInt();
				if (iTotalLen < HEADER_LEN) {
					isReadError = true;
					in.readerIndex(in.readerIndex() - 7);
					return;
				}
				isReadContent = true;
				isReadError = false;
				// Example: a total of 41 leaves a 33-byte body, made of five 4-byte lengths plus
				// 13 field bytes.
				iNeedContentLen = iTotalLen - 8;
				Log.i(TAG, "=!isReadContent= ");

			}
		} else {
			
			// Fixed end of the body; each field length is checked against it.
			int end = in.readerIndex() + iNeedContentLen;
			int iHolderLen = readFieldLen(in, end);
			if (iHolderLen < 0) { dropFrame(in, end); return; }
			byte[] holder = new byte[iHolderLen];
			in.readBytes(holder);
			String cmdHolder = new String(holder);
			Log.i(TAG, "=cmdHolder= "+cmdHolder);

			int iTimeLen = readFieldLen(in, end);
			if (iTimeLen < 0) { dropFrame(in, end); return; }
			byte[] time = new byte[iTimeLen];
			in.readBytes(time);
			String timeString = new String(time);
			Log.i(TAG, "=timeString= "+timeString);

			int iMsgRemarkLen = readFieldLen(in, end);
			if (iMsgRemarkLen < 0) { dropFrame(in, end); return; }
			byte[] msg = new byte[iMsgRemarkLen];
			Log.i(TAG, "msgLen\t\t   -----> " + iMsgRemarkLen);
			Log.i(TAG, "reable msg Len------> " + in.readableBytes());
			in.readBytes(msg);
			String msgData = new String(msg);
			Log.i(TAG, "=msgData= "+msgData);

			int byteTypeLen = readFieldLen(in, end);
			if (byteTypeLen < 0) { dropFrame(in, end); return; }
			byte[] typeBytes = new byte[byteTypeLen];
			in.readBytes(typeBytes);
			String byteType = new String(typeBytes);
			Log.i(TAG, "=byteType= "+byteType);

			int byteLen = readFieldLen(in, end);
			if (byteLen < 0) { dropFrame(in, end); return; }
			byte[] byteData = new byte[byteLen];
			in.readBytes(byteData);

			// 将解码后的数据传递到下一个处理
			out.add(new MsgEntity(cmdHolder, timeString, msgData, byteType,
					byteData));
			iNeedContentLen = HEADER_LEN;
			isReadContent = false;
			isReadError = false;
		}

	}

	/**
	 * Returns -1 if fewer than 4 bytes remain before end, or if the length read is negative or
	 * runs past end.
	 */
	private int readFieldLen(ByteBuf in, int end) {
		if (end - in.readerIndex() < 4) {
			return -1;
		}
		int len = in.readInt();
		return (len < 0 || len > end - in.readerIndex()) ? -1 : len;
	}

	/**
	 * Skips the rest of the malformed body and returns to header mode without producing output.
	 */
	private void dropFrame(ByteBuf in, int end) {
		in.readerIndex(end);
		iNeedContentLen = HEADER_LEN;
		isReadContent = false;
		isReadError = false;
	}

}
