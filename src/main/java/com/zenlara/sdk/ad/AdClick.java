/*
 * Turns a tap on an ad view into the ad's configured action and reports it. onClick reads the
 * target URL, title, deep link and click-action code from the ad's protocol. A non-empty deep link
 * wins and opens the app directly. Otherwise a URL either opens a web activity, or installs an
 * already downloaded package or queues its download. Installs and download callbacks register the
 * AdContent under the package name, so a later install notice can be reported against this ad. For
 * the three known action codes, the ad listener is notified and a click track is sent.
 */
package com.zenlara.sdk.ad;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zenlara.sdk.ad.model.DeviceInfo;
import com.zenlara.sdk.ad.ui.AbstractAd;
import com.zenlara.sdk.ad.ui.BaseRelativeLayout;
import com.zenlara.sdk.ad.ui.ViewWeb;
import com.zenlara.sdk.ad.utils.ActivityUtil;
import com.zenlara.sdk.ad.utils.AppUtils;
import com.zenlara.sdk.ad.utils.DownloadAPKUtils;
import com.zenlara.sdk.ad.utils.PathUtils;
import com.zenlara.sdk.platform.ui.ActivityWeb;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 广告点击处理
 */
public class AdClick implements View.OnClickListener {
    private final static String DOWNLOAD_START_TOAST = "开始下载";
    private final static String DOWNLOAD_TOAST = "下载中，请稍后";
    private Activity activity;
    private AdContent adContent;
    private AbstractAd abstractAd;
    /**
     * Supplies the recorded touch coordinates for click tracking; may be null, in which case the
     * AdContent keeps whatever layout it already had.
     */
    private BaseRelativeLayout baseRelativeLayout;

    public AdClick(Activity activity, BaseRelativeLayout baseRelativeLayout, AbstractAd abstractAd, AdContent adContent) {
        this.abstractAd = abstractAd;
        this.baseRelativeLayout = baseRelativeLayout;
        this.activity = activity;
        this.adContent = adContent;
    }

    @Override
    public void onClick(View v) {
        String url = adContent.getAdProtocol().getTargetURL();//目标地址
        String adName = adContent.getAdProtocol().getTitle();
        String deepLink = adContent.getAdProtocol().getDeeplink();//深度打开应用Url
        int clickAction = adContent.getAdProtocol().getAdvertisementType();//广告展示类型

        // A deep link takes precedence over the target URL. When both are empty nothing is opened,
        // yet the click is still reported below if the action code matches.
        if (!TextUtils.isEmpty(deepLink)) {
            AppUtils.startAppByDeepLink(activity, deepLink);
        } else if (!TextUtils.isEmpty(url)) {
            // Interaction and ShowWebView both open the URL in ActivityWeb; the title and the URL
            // travel in two separate bundles under the ViewWeb keys.
            if (clickAction == AdEnum.ClickAction.Interaction.getValue()
                    || clickAction == AdEnum.ClickAction.ShowWebView.getValue()) {
                Bundle bundle1 = new Bundle();
                bundle1.putString(ViewWeb.TITLE_PARA, adName);

                Bundle bundle2 = new Bundle();
                bundle2.putString(ViewWeb.URL_PARA, url);
                ActivityUtil.startActivity(activity, ActivityWeb.class, bundle1, bundle2);
            } else if (clickAction == AdEnum.ClickAction.DownLoadApp.getValue()) {
                String type = adContent.getAdType();
                // The path handed to the downloader carries no suffix, while a finished file is
                // looked for with APP_SUFFIX appended, e.g. base path p is checked as p + ".dat".
                String fileName = PathUtils.getLocalAPPPath(activity, url, type);
                File file = new File(fileName + AdConfigConst.APP_SUFFIX);
                if (file.exists()) {
                    //存在安装app
                    AppUtils.installApp(activity, file);
                    // Registers this ad under the APK's package name so that AdContent.appSetup,
                    // called when that package is installed, can send the action track.
                    String packageName = DownloadAPKUtils.getApkPackageName(activity, file.getPath());
                    AdContent.addAdContentMap(packageName, adContent);
                } else {
                    //首先判断下载队列是否存在下载
                    if (DownloadAPKUtils.urlIsContain(activity, url)) {
                        //如果存在正在下载
                        Toast.makeText(activity, DOWNLOAD_TOAST, Toast.LENGTH_LONG).show();
                    } else {
                        //添加下载到队列
                        Toast.makeText(activity, DOWNLOAD_START_TOAST, Toast.LENGTH_LONG).show();
                        DownloadAPKUtils.getInstance(activity).addDownloadApp(url, adName, fileName, new DownloadAPKUtils.DownLoadAppListener() {
                            @Override
                            public void startDownLoad() {

                            }

                            @Override
                            public void downLoadSucess(String apkName, String apkPackage) {
                                // The download track is sent when the download completes;
                                // startDownLoad and downLoadFail do nothing.
                                adContent.adTrackReport(AdContent.AD_TRACK_DOWNLOAD);
                            }

                            @Override
                            public void downLoadFail(Exception e) {

                            }

                            @Override
                            public void appSetup(String apkName, String apkPackage) {
                                // Same registration as the existing-file branch, keyed by the
                                // package the downloader reports.
                                AdContent.addAdContentMap(apkPackage, adContent);
                            }
                        });
                    }
                }
            }
        }

        // Runs whichever branch above was taken, including the deep-link path, but only for the
        // three ClickAction codes; any other code gets no listener call and no click track.
        if (clickAction == AdEnum.ClickAction.Interaction.getValue() ||
                clickAction == AdEnum.ClickAction.ShowWebView.getValue() ||
                clickAction == AdEnum.ClickAction.DownLoadApp.getValue()) {
            if (abstractAd.adListener != null) {
                abstractAd.adListener.onAdClick();
            }
            //修改点击位置坐标值替换宏
            if (baseRelativeLayout != null) {
                // Must happen before the click track below so that its coordinate placeholders can
                // be replaced.
                adContent.setBaseRelativeLayout(baseRelativeLayout);
            }
            //添加点击监控
            adContent.adTrackReport(AdContent.AD_TRACK_CLICK);
        }
    }

    private String testXianWanUrl() {
        String appId = "YOUR_APP_ID";
        String appsecret = "YOUR_APP_SECRET";
        String appzoneid = "1";
        String phonetype = "2";
        DeviceStatus deviceStatus = new DeviceStatus(activity, new DeviceInfo(activity));
        String deviceid = deviceStatus.getImei();
        String keyCode = appId + "&" + appzoneid + "&" + phonetype + "&" + deviceid + "&" + appsecret;
        String keycode = md5(keyCode);
        String url = "https://h5.17xianwan.com/#/tryList?appid=" + appId + "&appzoneid=" + appzoneid + "&phonetype=" + phonetype + "&deviceid=" + deviceid + "&keycode=" + keycode;
        return url;
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, or ""
     * for null or empty input or when MD5 is unavailable. Each byte is masked to 0..255 and padded
     * to two digits, e.g. 0x0A becomes "0a", so a digest is 32 characters.
     */
    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
