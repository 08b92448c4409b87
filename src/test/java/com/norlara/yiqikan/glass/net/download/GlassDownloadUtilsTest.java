package com.norlara.yiqikan.glass.net.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.norlara.yiqikan.harness.PhoneCase;

import glasses.Glasses;
import glasses.GlassesFiles;
import glasses.GlassesState;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Downloads from the glasses in three ranges, resumed from the records an interrupted one left. */
public class GlassDownloadUtilsTest extends PhoneCase {
    private int started = -1, received = -1;

    @Test
    public void anInterruptedDownloadResumesWhereEachRangeStopped() throws Exception {
        resume(false);
    }

    @Test
    public void anInterruptedTimestampedDownloadResumesInItsOwnFile() throws Exception {
        resume(true);
    }

    private void resume(boolean timestamped) throws Exception {
        GlassesState glasses = Glasses.get().state();
        glasses.wifiOn = true;
        glasses.wifiSsid = "HomeWifi";
        glasses.fileServer = true;
        String name = glasses.videos.get(0);
        byte[] video = GlassesFiles.file(glasses, "videos", name);
        String url = "http://" + glasses.wifiIp + "/data/GlassData/videos/" + name;
        Application app = RuntimeEnvironment.getApplication();
        File dir = app.getCacheDir();
        String saved = timestamped ? "20160101100000" + name : name;

        // Each of the three ranges had written its first 1000 bytes, as its record says.
        int length = video.length, block = length / 3;
        GlassFileService service = new GlassFileService(app);
        service.delete(url);   // the records another case left (the database helper is kept across cases)
        try (RandomAccessFile part = new RandomAccessFile(new File(dir, saved), "rw")) {
            part.setLength(length);
            for (int i = 0; i < 3; i++) {
                part.seek(i * block);
                part.write(video, i * block, 1000);
                DownloadData d = new DownloadData();
                d.setDownloadurl(url);
                d.setBegin(i * block);
                d.setEnd(i == 2 ? length : (i + 1) * block - 1);
                d.setFinished(1000);
                d.setDownloadId(i);
                d.setTotal(length);
                service.save(url, i, d);
            }
        }

        GlassDownloadUtils utils = new GlassDownloadUtils(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2) started = msg.arg1;
                if (msg.what == 0) received = msg.arg1;
            }
        }, app);
        if (timestamped) utils.viddeotestdownload(url, dir);
        else utils.download(url, dir);
        assertTrue(phone.until(() -> received == length, 5000));   // only the rest was fetched
        assertEquals(3000, started);
        assertArrayEquals(video, Files.readAllBytes(new File(dir, saved).toPath()));
    }
}
