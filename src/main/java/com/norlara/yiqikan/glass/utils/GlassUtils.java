package com.norlara.yiqikan.glass.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.norlara.yiqikan.glass.net.nettyserverclient.NettyUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GlassUtils {

    /**
     * "wifi" when the active network is Wi-Fi, "mobile" for another network, "none" without one.
     */
    public static String getCurrentNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * The app's cache directory on external storage, else the internal one; no trailing slash.
     */
    public static String getDiskCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return (dir != null ? dir : context.getCacheDir()).getPath();
    }

    /**
     * The SSID of the phone's Wi-Fi without the quotes Android puts around it.
     */
    public static String getSsid(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm.getConnectionInfo().getSSID().replace("\"", "");
    }

    /**
     * The time from start to end (milliseconds), for the log.
     */
    public static String gettimeLength(Context context, long start, long end) {
        return (end - start) + "ms";
    }

    /**
     * Names of the glasses' photos whose thumbnails are cached on the phone.
     */
    public static List<String> readImageNameArray(Context context) {
        return new ArrayList<String>(Arrays.asList(list(NettyUtils.getSmallPicCacheDir(context))));
    }

    /**
     * Names of the glasses' videos cached on the phone.
     */
    public static List<String> readVideoNameArray(Context context) {
        return new ArrayList<String>(Arrays.asList(list(NettyUtils.getLaragevideoCacheDir(context))));
    }

    /**
     * Paths of the files in dir, by name; empty when there is no such directory.
     */
    public static String[] readVideoFileArray(String dir) {
        String[] names = list(dir);
        for (int i = 0; i < names.length; i++) {
            names[i] = new File(dir, names[i]).getPath();
        }
        return names;
    }

    private static String[] list(String dir) {
        String[] names = new File(dir).list();
        if (names == null) {
            return new String[0];
        }
        Arrays.sort(names);
        return names;
    }

    public static boolean copyFile(File src, File dest) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes the bitmap as a JPEG to dir/name, making dir if needed.
     */
    public static void saveFile(Context context, Bitmap bitmap, String dir, String name) throws IOException {
        new File(dir).mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    /**
     * Deletes the file, or the directory with everything in it.
     */
    public static void deleteDirFile(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteDirFile(f);
            }
        }
        file.delete();
    }
}
