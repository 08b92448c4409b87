/*
 * Turns decoded server replies into typed callbacks and builds the outgoing request messages for
 * one client connection. Every callback goes through receiveData to a listener, which is
 * NettyManager in this code. Exit commands arrive as CMD_DATA_TYPE_EXIT, other replies as
 * CMD_DATA_TYPE_DATA, and a send tried while no context is stored as CMD_DATA_TYPE_EXCEPTION_EXIT.
 * The stored context is set in channelActive and cleared by closeConnection, which channelInactive
 * and exceptionCaught call. The send methods read that context on the caller's thread. One
 * instance is added to the pipeline of every new connection, which is why it is marked @Sharable.
 */
package com.norlara.yiqikan.glass.net.netty.client;

import android.util.Log;

import com.norlara.yiqikan.glass.net.nettyclient.onDataChangeListener;
import com.norlara.yiqikan.glass.net.nettyserverclient.Constants;
import com.norlara.yiqikan.glass.net.nettyserverclient.MsgEntity;
import com.norlara.yiqikan.glass.net.nettyserverclient.NettyUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;

/**
 * 处理客户端的handler。 主要是接收服务器的返回，然后根据服务器响应数据类型，通知监听者。
 */
@ChannelHandler.Sharable
public class MyClientHandler extends ChannelHandlerAdapter {
    private String TAG = "css_MyClientHandler";
    private onDataChangeListener mOnDataChangeListener;
    /**
     * Written on the Netty event loop and read on callers' threads, hence volatile. Null makes
     * every send method report CMD_DATA_TYPE_EXCEPTION_EXIT instead of writing.
     */
    private volatile ChannelHandlerContext mContextSocket;
    /**
     * This is only ever cleared in this class, by closeConnection.
     */
    public static boolean isClientLogin = false;

    /**
     * The listener is fixed for the life of the instance. If it is null, receiveData drops every
     * callback.
     */
    public MyClientHandler(onDataChangeListener onDataChangeListener) {
        this.mOnDataChangeListener = onDataChangeListener;
    }

    /*连接建立*/
    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        //get netty scocket context
        mContextSocket = ctx;
        Log.i(TAG, "客户端 active");
    }

    /*连接断开*/
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        Log.i(TAG, "客户端 inactive");
        // The same handler serves each reconnect, so an old channel going inactive after a new one
        // became active must not clear the new channel's context.
        if (mContextSocket == ctx) {
            closeConnection();
        }
        super.channelInactive(ctx);
    }


    /**
     * 收到server数据，并处理
     *
     * @param ctx ChannelHandlerContext
     * @param msg Object
     * @throws Exception
     */
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        Log.i(TAG, "客户端收到服务器响应数据");
        if (msg instanceof MsgEntity) {
            MsgEntity msgReceived = (MsgEntity) msg;
            if (msgReceived != null) {
                // A non-numeric command makes parseInt throw. Netty then passes the exception to
                // exceptionCaught, which closes the connection.
                int msgCmd = Integer.parseInt(msgReceived.getMsgCmd());
                switch (msgCmd) {
                    // The original message is passed on tagged as EXIT, and the listener releases
                    // resources without reconnecting.
                    case Constants.CMD_EXIT:
                        //client 退出
                        receiveData(msg, Constants.CMD_DATA_TYPE_EXIT);
                        break;

                    default:
                        receiveData(msg, Constants.CMD_DATA_TYPE_DATA);
                        break;
                }
            }
        }
    }

    /**
     * 电文传输完成
     *
     * @param ctx ChannelHandlerContext
     * @throws Exception
     */
    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
        // Flushes anything queued on this context during the read. The send methods already flush
        // their own writes.
        ctx.flush();
        Log.i(TAG, "客户端收到服务器响应数据处理完成");
    }

    /**
     * 连接异常
     *
     * @param ctx   ChannelHandlerContext
     * @param cause Throwable
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        try {
            Log.i(TAG, "Unexpected exception from downstream:" + cause.getMessage());
            Log.i(TAG, "客户端异常退出");
            // The listener is not told here. Trace: the context is nulled, but NettyManager still
            // counts as connected, so its next send reaches a method that finds the context null
            // and reports EXCEPTION_EXIT, which triggers the reconnect.
            ctx.close();
            closeConnection();
        } catch (Exception e) {
            Log.i(TAG, "客户端异常退出" + "Exception:" + e.toString());
            e.printStackTrace();
            ctx.close();
            closeConnection();
        }

    }

    /*关闭连接*/
    public void closeConnection() {
        // Once the context is nulled, a later channelInactive for the same channel no longer
        // matches it, so this runs only once per channel.
        isClientLogin = false;
        if (mContextSocket != null) {
            mContextSocket.close();
            mContextSocket = null;
        }
    }

    /*發送文字消息*/
    public void sendTextData(String msg) {
        // The field is read once into a local, so the null check and the write use the same
        // context even if closeConnection nulls the field in between.
        ChannelHandlerContext contextSocket = mContextSocket;
        if (contextSocket != null) {
            Log.i(TAG, "===mContextSocket!=null=====");
            // getBytes uses the platform default charset, which is UTF-8 on Android. A null msg
            // throws NullPointerException.
            byte[] outData_request = msg.getBytes();
            ByteBuf out = Unpooled.buffer(outData_request.length);
            out.writeBytes(outData_request);
            // The first argument is the per-request command code. Each send method builds its
            // message the same way, varying only that code and the text fields.
            MsgEntity me = new MsgEntity("1", NettyUtils.getDate(), msg, "text", outData_request);
            contextSocket.writeAndFlush(me);
        } else {
            Log.i(TAG, "===mContextSocket== mnnull=====");
            // The type constant is passed as the message too. NettyManager reacts by reconnecting,
            // which blocks this caller for about 2 s.
            receiveData(Constants.CMD_DATA_TYPE_EXCEPTION_EXIT, Constants.CMD_DATA_TYPE_EXCEPTION_EXIT);
        }
    }

    /*重新获取缩略图列表*/
    public void getBitmapListData(String msg) {
        ChannelHandlerContext contextSocket = mContextSocket;
        if (contextSocket != null) {
            Log.i(TAG, "===getBitmapListDatamContextSocket!=null=====");
            MsgEntity me = new MsgEntity("4", NettyUtils.getDate(), msg, "small", msg.getBytes());
            contextSocket.writeAndFlush(me);
        } else {
            Log.i(TAG, "===getBitmapListData mContextSocket==null=====");
            receiveData(Constants.CMD_DATA_TYPE_EXCEPTION_EXIT, Constants.CMD_DATA_TYPE_EXCEPTION_EXIT);
        }
    }

    //關閉服務器
    public void closeSocketServer(String msg) {
        ChannelHandlerContext contextSocket = mContextSocket;
        if (contextSocket != null) {
            Log.i(TAG, "===getBitmapListDatamContextSocket!=null=====");
            // Here both text fields are the literal "8". Only the byte payload carries msg.
            MsgEntity me = new MsgEntity("8", NettyUtils.getDate(), "8", "8", msg.getBytes());
            contextSocket.writeAndFlush(me);
        } else {
            Log.i(TAG, "===getBitmapListData mContextSocket==null=====");
            receiveData(Constants.CMD_DATA_TYPE_EXCEPTION_EXIT, Constants.CMD_DATA_TYPE_EXCEPTION_EXIT);
        }
    }

    public void getLarageBitmapData(String pathStr) {
        ChannelHandlerContext contextSocket = mContextSocket;
        if (contextSocket != null) {
            Log.i(TAG, "getLarageBitmapData===mContextSocket!=null=====" + pathStr);
            byte[] outData_request = pathStr.getBytes();
            ByteBuf out = Unpooled.buffer(outData_request.length);
            out.writeBytes(outData_request);
            MsgEntity me = new MsgEntity("2", NettyUtils.getDate(), pathStr, "larage", outData_request);
            contextSocket.writeAndFlush(me);
        } else {
            Log.i(TAG, "===mContextSocket==null=====");
            receiveData(Constants.CMD_DATA_TYPE_EXCEPTION_EXIT, Constants.CMD_DATA_TYPE_EXCEPTION_EXIT);
        }
    }

    public void getSmallBitmapData(String pathStr) {
        ChannelHandlerContext contextSocket = mContextSocket;
        if (contextSocket != null) {
            Log.i(TAG, "getLarageBitmapData===mContextSocket!=null=====" + pathStr);
            byte[] outData_request = pathStr.getBytes();
            ByteBuf out = Unpooled.buffer(outData_request.length);
            out.writeBytes(outData_request);
            // Shares command code "2" with getLarageBitmapData. The two differ only in the fourth
            // field, "small" against "larage".
            MsgEntity me = new MsgEntity("2", NettyUtils.getDate(), pathStr, "small", outData_request);
            contextSocket.writeAndFlush(me);
        } else {
            Log.i(TAG, "===mContextSocket==null=====");
            receiveData(Constants.CMD_DATA_TYPE_EXCEPTION_EXIT, Constants.CMD_DATA_TYPE_EXCEPTION_EXIT);
        }
    }

    //获取视频数据
    public void getVideoData(String pathStr) {
        ChannelHandlerContext contextSocket = mContextSocket;
        if (contextSocket != null) {
            Log.i(TAG, "getVideoData===mContextSocket!=null=====" + pathStr);
            byte[] outData_request = pathStr.getBytes();
            ByteBuf out = Unpooled.buffer(outData_request.length);
            out.writeBytes(outData_request);
            MsgEntity me = new MsgEntity("3", NettyUtils.getDate(), pathStr, "video", outData_request);
            contextSocket.writeAndFlush(me);
        } else {
            Log.i(TAG, "getVideoData===mContextSocket==null=====");
            receiveData(Constants.CMD_DATA_TYPE_EXCEPTION_EXIT, Constants.CMD_DATA_TYPE_EXCEPTION_EXIT);
        }
    }

    /**
     * 数据接收，回调方法
     */
    public void receiveData(Object msg, int arg) {
        // Runs on the event loop for replies and on the caller's thread for failed sends. The
        // listener therefore sees both threads.
        Log.i(TAG, TAG + "---------receiveData");
        if (mOnDataChangeListener != null) {
            Log.i(TAG, "dataType---------" + arg);
            mOnDataChangeListener.changeData(msg, arg);

        }
    }
}
