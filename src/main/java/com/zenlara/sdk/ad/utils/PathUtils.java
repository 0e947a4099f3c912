/*
 * Maps an ad's url and ad type to a local file path. Images go under the cache dir and app
 * packages under the external files dir, each in a folder per ad type.
 */
package com.zenlara.sdk.ad.utils;

import android.content.Context;

import com.zenlara.sdk.ad.AdClick;
import com.zenlara.sdk.ad.AdConfigConst;

/**
 * 广告文件的本地路径，文件名为url的md5
 */
public class PathUtils {
    public static String getLocalImagePath(Context context, String imageUrl, String adType) {
        return context.getCacheDir() + "/ssp/" + adType + "/" + AdClick.md5(imageUrl);
    }

    /**
     * 不带后缀，下载时加AdConfigConst.APP_TMP_SUFFIX，完成后为AdConfigConst.APP_SUFFIX
     */
    public static String getLocalAPPPath(Context context, String appUrl, String adType) {
        return context.getExternalFilesDir(null) + AdConfigConst.APP_DOWNLOAD + adType + "/" + AdClick.md5(appUrl);
    }
}
