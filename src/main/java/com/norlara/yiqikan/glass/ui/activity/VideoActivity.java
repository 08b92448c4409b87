/*
 * onCreate resolves the cache directory, and init finds the requested video's index among the
 * cached files. A found index is played locally by playvideo, which also installs the controller's
 * previous and next buttons. Otherwise play streams the video over HTTP from Constants.ip. Both
 * paths end in play or its equivalent: a VideoView started with a MediaController.
 */
package com.norlara.yiqikan.glass.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.norlara.yiqikan.App;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.glass.net.nettyserverclient.Constants;
import com.norlara.yiqikan.glass.net.nettyserverclient.NettyUtils;
import com.norlara.yiqikan.glass.utils.GlassUtils;
import com.norlara.yiqikan.glass.utils.LogUtil;

import java.io.File;

/**
 * Plays one cached video (one not cached plays from the glasses) and lets the controller's previous
 * and next buttons cycle through every file in the large-video cache directory.
 */
public class VideoActivity extends Activity {
    private String TAG = "css_" + VideoActivity.class.getSimpleName();
    boolean isDeBug = false;
    private Context mContext;
    private VideoView vv_video;
    private MediaController mController;
    String videoCacheDir;
    String videoName;
    /**
     * Starts empty with index -1, meaning "not found in the cache", until init fills them.
     */
    String[] videopaths = new String[0];
    int currentNum = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        mContext = this;
        videoCacheDir = NettyUtils.getLaragevideoCacheDir(mContext);
        App.getInstance().addActivity(this);
        vv_video = (VideoView) findViewById(R.id.vv_videoview);
        videoName = getIntent().getStringExtra("videoName");
        logcat(TAG, "视频名称==" + videoName);
        final String fullVideoPath = videoCacheDir + videoName;

        init();
        // currentNum is still -1 only when init found no cached file with this name, so the video
        // is fetched from the glasses' videos path at Constants.ip.
        if (currentNum < 0) {
            play("http://" + Constants.ip + "/data/GlassData/videos/" + videoName);
        } else {
            playvideo(videopaths[currentNum]);
        }

    }

    /**
     * The video's path in the cache is compared with each path readVideoFileArray returns, and the
     * last match wins; without one currentNum stays -1.
     */
    private void init() {
        String[] paths = GlassUtils.readVideoFileArray(videoCacheDir);
        // The paths are copied into videopaths so the prev/next handlers index a fixed array.
        videopaths = new String[paths.length];
        for (int i = 0; i < paths.length; i++) {
            logcat(LogUtil.TAG, "video  path==" + paths[i]);
            if ((videoCacheDir + videoName).equals(paths[i])) {
                currentNum = i;
                logcat(LogUtil.TAG, "video  currentNum==" + currentNum);
            }
            videopaths[i] = paths[i];
        }
    }

    /**
     * 播放指定地址的视频
     *
     * @param path
     */
    private void playvideo(String path) {
        logcat(LogUtil.TAG, " play video  path==" + path);
        mController = new MediaController(this);
        File file = new File(path);
        // A missing file plays nothing and installs no prev/next listeners.
        if (file.exists()) {
            vv_video.setVideoPath(file.getAbsolutePath());
            vv_video.setMediaController(mController);
            vv_video.start();
            // 设置监听，调整上一个和下一个按钮
            mController.setMediaPlayer(vv_video);

            mController.setPrevNextListeners(new View.OnClickListener() {
                public void onClick(View v) {
                    // Next wraps to the start: with 3 paths at index 2, currentNum becomes 3,
                    // which is past 2, so it resets to 0.
                    currentNum = currentNum + 1;
                    if (currentNum > videopaths.length - 1) {
                        currentNum = 0;
                    }
                    Toast.makeText(VideoActivity.this,
                            "下一个" + videopaths[currentNum],
                            Toast.LENGTH_LONG).show();
                    // 立即切换到下一个视频
                    play(videopaths[currentNum]);
                }
            }, new View.OnClickListener() {
                public void onClick(View v) {
                    // Previous wraps to the end: from index 0 it goes to -1 and resets to length -
                    // 1, which is 2 for 3 paths.
                    currentNum = currentNum - 1;
                    if (currentNum < 0) {
                        currentNum = videopaths.length - 1;
                    }
                    Toast.makeText(VideoActivity.this,
                            "上一个" + videopaths[currentNum],
                            Toast.LENGTH_LONG).show();
                    play(videopaths[currentNum]);
                }
            });

        }
    }

    /**
     * 播放视频
     *
     * @param path
     */
    private void play(String path) {
        // A controller is created here only on the streaming path, where playvideo never ran, so
        // that controller has no prev/next listeners; on the cached path the existing one is
        // reused and keeps them.
        if (mController == null) mController = new MediaController(this);
        vv_video.setVideoPath(path);
        vv_video.setMediaController(mController);
        vv_video.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    public void logcat(String tag, String mes) {
        // isDeBug is false here, so nothing is logged.
        if (isDeBug) {
            LogUtil.d(tag, mes);
        }
    }
}
