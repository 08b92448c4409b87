/*
 * Writes a MsgEntity as one frame: the identifier and the total length, then cmd, time, remark,
 * byteType and byte data, each preceded by its 4-byte length. ChartDecoder reads the same layout.
 */
package com.norlara.yiqikan.glass.net.nettyserverclient;

import android.util.Log;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class ChartEncoder extends MessageToByteEncoder<MsgEntity> {
	private String TAG = "ChartEncoder";
	
	@Override
	protected void encode(ChannelHandlerContext ctx, MsgEntity msg, ByteBuf out) throws Exception {
		Log.i(TAG,"===encode==");
		
		// Strings are encoded with the platform default charset, which the decoder also uses when
		// rebuilding them; a null string here throws NullPointerException.
		int iCmdLen = msg.getMsgCmd().getBytes().length;

		int iDateLen = msg.getMsgTime().getBytes().length;
		
		int iRemarkLen = msg.getMsgRemark().getBytes().length;
		
		int byteTypeLen = msg.getByteType().getBytes().length;

		// Never null, because MsgEntity substitutes one byte when no data was set.
		int byteLen = msg.getMsgByteData().length;

		// 28 为唯一标识数、总长度及五个字段长度所占的字节数
		int iTotalLen = iCmdLen + iDateLen + iRemarkLen +byteTypeLen+byteLen+ 28;

		// 写入包的唯一标识数+总长度 8个字节
		out.writeInt(Constants.IMSG_IDENTIFIED);
		out.writeInt(iTotalLen);

		
		// 写入包Holder字段的字节长度 4个字节
		out.writeInt(iCmdLen);

		// 写入包Holder字段的数据
		out.writeBytes(msg.getMsgCmd().getBytes());
		
		
		out.writeInt(iDateLen);
		out.writeBytes(msg.getMsgTime().getBytes());

		// 写入包message字段的字节长度 4个字节
		out.writeInt(iRemarkLen);
		// 写入包message字段的数据
		out.writeBytes(msg.getMsgRemark().getBytes());

		// 写入包byteType的字节长度 4个字节
		out.writeInt(byteTypeLen);
		// 写入包byteType字段的数据
		out.writeBytes(msg.getByteType().getBytes());
		
		
		out.writeInt(byteLen);
		out.writeBytes(msg.getMsgByteData());

	}

}
