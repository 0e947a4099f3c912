/*
 * Returns true only for an existing regular file; null or a directory gives false.
 */
package com.zenlara.sdk.ad.utils;

import java.io.File;

public class FileUtils {
    public static boolean fileExist(String path) {
        return path != null && new File(path).isFile();
    }
}
