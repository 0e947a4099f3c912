/*
 * Compile-time constants shared across the SDK: version strings reported to the server, the
 * request base URL, suffixes and folder for downloaded apps, default display and close counts, the
 * banner refresh interval, asset paths for ad buttons and marks, and the download notification
 * channel. AdClick appends APP_SUFFIX to a local app path to find a finished download.
 */
package com.zenlara.sdk.ad;

/**
 * SDK所有配置信息
 */
public class AdConfigConst {
    //SDK版本
    public final static String SDK_VERSION = "15";
    //api版本
    public final static String API_VERSION = "1";
    //是否打印日志
    public final static boolean iS_PRINT_LOG = false;
    //url地址
    public final static String WEB_URL = "http://api.adserver.example/api/";
    //临时文件后缀
    public final static String APP_TMP_SUFFIX = ".tmp";
    //app文件后缀
    public final static String APP_SUFFIX = ".dat";
    //app文件路径
    public final static String APP_DOWNLOAD = "/DownLoadAPP/";
    //请求广告数量
    public final static int GET_AD_NUM = 1;
    //是否加密请求参数
    public final static boolean IS_ENCRYP_HTTPPARAMS = true;
    //BannerAd默认刷新时间
    public final static int BANNERAD_DEFAULT_REFRESH = 29;
    //广告启动次数
    public final static int AD_DEFAUTL_SHOW_TIMES = 5;
    //广告关闭次数后不在展示
    public final static int AD_DEFAUTL_CLOSE_TIMES = 0;
    //广告关闭图标
    public final static String NOCIRCLE_CLOSE_IMG = "ssp/ssp_ad_nocircle_close.png";
    //启动页广告跳过按钮
    public final static String CIRCLE_CLOSE_IMG = "ssp/ssp_ad_circle_close.png";
    //banner关闭按钮
    public final static String SSP_AD_CLOSE_IMG = "ssp/spp_banner_close.png";
    //网盟标识
    public final static String SSP_AD_MARK_IMG = "ssp/spp_ad_mark.png";
    //返回图标
    public final static String SSP_AD_BACK_IMG = "ssp/ssp_ad_back.png";

    /**
     * 通知下载apk channelid
     */
    public final static String NOTIFI_CHANNEL_ID = "com.zenlara.sdk.ad.utils.configcost.ad.download";
    /**
     * Used with NOTIFI_CHANNEL_ID above as the display name and id of the notification channel for
     * app downloads.
     */
    public final static String NOTIFI_CHANNEL_NAME = "下载";

    /**
     * FileProvider区分路径
     */
    public final static String FILEPROVIDER_PATH = ".fileprovider";
}
