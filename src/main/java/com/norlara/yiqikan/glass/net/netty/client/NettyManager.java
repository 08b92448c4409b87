/*
 * Manages one client connection as a process-wide singleton. A background MyClient thread builds a
 * Netty Bootstrap, connects to Constants.ip and Constants.port, and then stays blocked until the
 * channel closes. Request methods pass straight through to a single MyClientHandler that was
 * created with this manager as its listener. Its callbacks return through changeData and go on to
 * the UI listener, to releaseResource, or to reConnection. Connection state lives in the static
 * mChannelFuture together with mChannel and mGroup. releaseResource clears that state, and
 * reConnection releases, waits and then starts a thread that releases and waits again before
 * connecting.
 */
package com.norlara.yiqikan.glass.net.netty.client;

import android.content.Context;
import android.util.Log;

import com.norlara.yiqikan.glass.net.nettyclient.UIChangeListener;
import com.norlara.yiqikan.glass.net.nettyclient.onDataChangeListener;
import com.norlara.yiqikan.glass.net.nettyserverclient.ChartDecoder;
import com.norlara.yiqikan.glass.net.nettyserverclient.ChartEncoder;
import com.norlara.yiqikan.glass.net.nettyserverclient.Constants;
import com.norlara.yiqikan.glass.utils.LogUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.epoll.EpollChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class NettyManager implements onDataChangeListener {
    /**
     * Uses the inner thread class's name, so the tag is "css_MyClient".
     */
    private static String TAG = "css_" + MyClient.class.getSimpleName();
    public static NettyManager mInstance = null;

    private NettyManager(Context context){
        mContext = context;
        // The only handler this manager ever makes. Every pipeline built by initSocket reuses it.
        mMyClientHandler = new MyClientHandler(this);

    }

    /**
     * The whole check runs under the class lock. The Context from the first call is kept, and
     * contexts passed on later calls are ignored.
     */
    public static NettyManager getInstance(Context context){
        synchronized (NettyManager.class){
            if (mInstance == null){
                mInstance = new NettyManager(context);
            }
        }

        return mInstance;
    }

    private Context mContext;
    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    private Channel mChannel;
    private UIChangeListener mUIChangeListener;
    private EventLoopGroup mGroup = null;
    private Bootstrap mBootstrap;
    /**
     * This is non-null only from a successful connect until the next releaseResource, and
     * isConnectioned relies on that.
     */
    public static ChannelFuture mChannelFuture = null;
    private MyClientHandler mMyClientHandler;

    public void addUIchangeListener(UIChangeListener uiChangeListener){
        this.mUIChangeListener = uiChangeListener;
    }

    public void removeUIChangeListener(){
        mUIChangeListener = null;
    }
    /**
     * 启动客户端连接线程。
     */
    public synchronized void startServerThread(){
        // A fresh thread is started only when no earlier one is still running, and that thread
        // blocks for the whole life of its connection.
        if (mMyClient != null && mMyClient.isAlive()){
            return;
        }
        mMyClient = new MyClient();
        mMyClient.start();
    }

    //發送文字消息
    public void sendMsg(String msg){
        // If isConnectioned is false the request is silently dropped and no reconnect starts. If
        // it is true but the handler has no context, the handler reports EXCEPTION_EXIT, which
        // reconnects.
        if (isConnectioned()&&mMyClientHandler!=null){
            mMyClientHandler.sendTextData(msg);
        }
    }

    //关闭服务器
    public void sendCloseMsg(String msg){
        if (isConnectioned()&&mMyClientHandler!=null){
            mMyClientHandler.closeSocketServer(msg);
        }
    }

    //获取缩率图列表
    public void getBitmapListMsg(String msg){
        if (isConnectioned()&&mMyClientHandler!=null){
            mMyClientHandler.getBitmapListData(msg);
        }
    }

    //获取大图
    public void getLarageBitmapList(String serverName){
        if (isConnectioned()&&mMyClientHandler!=null){
            mMyClientHandler.getLarageBitmapData(serverName);
        }
    }

    //获取缩率图
    public void getSmallBitmapList(String serverName){
        if (isConnectioned()&&mMyClientHandler!=null){
            mMyClientHandler.getSmallBitmapData(serverName);
        }
    }

    //获取视频数据
    public void getGlassVideo(String videoPath){

        // Unlike the other request methods, this one logs on both branches.
        if (isConnectioned()){
            LogUtil.i(TAG,"getGlassVideo===mContextSocket==null====="+isConnectioned());

            if (mMyClientHandler != null){
                LogUtil.i(TAG,"mMyClientHandler not null");
                mMyClientHandler.getVideoData(videoPath);
            }
        }else {
            LogUtil.i(TAG,"getGlassVideo===mContextSocket==null====="+isConnectioned());
        }
    }

    /*释放资源*/
    public void releaseResource() {
        try {
            // The channel is closed only while a future is set, so after a failed connect only the
            // group is shut down.
            if (mChannelFuture != null){
                if (mChannel != null){
                    mChannel.close();
                    mChannel = null;
                }
                // From here on isConnectioned returns false, and the request methods drop their
                // calls.
                mChannelFuture = null;
            }

            if (mGroup != null) {
                // shutdownGracefully returns without waiting for the threads to stop. Each connect
                // attempt builds a fresh group in initSocket.
                mGroup.shutdownGracefully();
                Log.i(TAG, "客户端优雅的释放了线程资源...");
                mGroup = null;
            }
        }catch (Exception e){
            Log.d(TAG,"=====releaseResource()===Exception=="+e.toString());
            e.printStackTrace();
        }
    }

    public boolean isConnectioned() {
        boolean bIsClear = false;
        // This only checks that a connect once succeeded. A channel the peer has closed still
        // counts until releaseResource runs.
        if (mChannelFuture != null){
            bIsClear = true;
        }else {
            Log.i(TAG,"mChannelFuture == null");
        }
        return bIsClear;
    }

    class MyClient extends Thread {
        @Override
        public void run() {
            try {
                // Stops the previous attempt's channel and group before a new group is made, then
                // waits 2000 ms before connecting.
                releaseResource();
                Thread.sleep(2000);
                connect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 连接服务器代码
         */
        public void connect() {
            try {
                initSocket();
                // sync blocks until the connect finishes and rethrows if it fails, for example
                // after the 10 s timeout. The field is therefore set only on success.
                mChannelFuture = mBootstrap.connect(Constants.ip, Constants.port).sync();

                mChannel = mChannelFuture.channel();
                Log.i(TAG, "=====client===start==");

                // 应用程序将会阻塞等待直到服务器的Channel关闭
                mChannel.closeFuture().sync();
                // This is reached when the channel closes normally. Nothing is released here, so
                // the state stays set until releaseResource is called elsewhere.
                Log.i(TAG, "=====client===close==");
            } catch (Exception e) {
                Log.d(TAG, "=====connect()===Exception=="+e.toString());
                e.printStackTrace();
                // Neither this path nor a normal close schedules a retry. The thread simply ends.
                releaseResource();
            }
        }

        private void initSocket() {
            try {
                // 创建Bootstrap对象，用来引导启动客户端
                mBootstrap = new Bootstrap();
                // 创建EventLoopGroup对象并设置到Bootstrap中，EventLoopGroup可以理解为是一个线程池，这个线程池用来处理连接、接受数据、发送数据
                mGroup = new NioEventLoopGroup();
                Log.d(TAG, "=====initSocket===mGroup==");
                // Both socket buffers are set to 8 * 1024 * 1024 = 8,388,608 bytes, and the
                // connect timeout to 10 * 1000 = 10,000 ms.
                mBootstrap.group(mGroup)
                        // 客户端使用NioSocketChannel
                        .channel(NioSocketChannel.class)
                        .option(ChannelOption.TCP_NODELAY, true)  //禁用Nagle算法
                        .option(ChannelOption.SO_RCVBUF, 8 * 1024 * 1024)
                        .option(ChannelOption.SO_SNDBUF, 8 * 1024 * 1024)
                        .option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT)
                        .option(ChannelOption.SO_KEEPALIVE, true)
                        .option(ChannelOption.SO_REUSEADDR, true) // 重用地址
                        .option(EpollChannelOption.SO_REUSEPORT, true)
                        .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10 * 1000)
                        .handler(new ChannelInitializer<SocketChannel>() {
                            /*初始化Channel以及 pipe,在pipe里加入解码器、编码器、读写通道处理器*/
                            @Override
                            protected void initChannel(SocketChannel ch) throws Exception {
                                //解码器
                                ch.pipeline().addLast("decoder", new ChartDecoder());
                                //编码器
                                ch.pipeline().addLast("encoder", new ChartEncoder());
                                //读写通道处理器
                                Log.d(TAG, "=====initSocket===mMyClientHandler==");
                                if (mMyClientHandler == null){
                                    Log.d(TAG, "=====mMyClientHandler===mMyClientHandler==");
                                }else {
                                    Log.d(TAG, "=====mMyClientHandler===mMyClientHandler== not null");
                                }

                                // The handler goes last. Its ctx writes travel outbound toward the
                                // head and so pass the encoder, and its reads arrive already
                                // decoded into MsgEntity.
                                ch.pipeline().addLast(mMyClientHandler);
                                Log.d(TAG, "=====initSocket===mMyClientHandler111111111==");

                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "=====initSocket===Exception=="+e.toString());
                releaseResource();
            }
        }
    }

    /**
     * 数据接收，回调方法
     */
    @Override
    public void changeData(Object msg, int arg) {
        // Any other value of arg is ignored.
        switch(arg){

            case Constants.CMD_DATA_TYPE_EXCEPTION_EXIT:
                // 重连
                reConnection();
                break;
            case Constants.CMD_DATA_TYPE_DATA:
                if (mUIChangeListener != null){
                    LogUtil.i(TAG,"更新UI界面");
                    // Called on the Netty event loop thread, not the Android main thread.
                    mUIChangeListener.changeUi(msg);
                }

                break;
            case Constants.CMD_DATA_TYPE_EXIT:
                // Releases without reconnecting. Until startServerThread is called again,
                // isConnectioned stays false and requests are dropped.
                releaseResource();
                break;
        }

    }
    /**
     * The current connection thread, replaced only inside the synchronized startServerThread.
     */
    private MyClient mMyClient;

    //重新连接服務器
    public void reConnection() {
        releaseResource();
        try {
            // This blocks the thread that triggered the reconnect. Together with the 2000 ms sleep
            // in MyClient.run, about 4 s pass before the new connect begins.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            // If the previous connection thread is still alive, this returns without starting
            // another one.
            startServerThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
