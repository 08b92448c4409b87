/*
 * Working replacement of the thinkive framework's FileUtil: a file name's extension.
 */
package com.android.thinkive.framework.util;

public class FileUtil {

    /**
     * @return the part of the name after its last dot, without the dot ("a/b.jpg" gives "jpg"),
     * or "" when the name has none
     */
    public static String getFileExtension(String path) {
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(dot + 1);
    }
}
