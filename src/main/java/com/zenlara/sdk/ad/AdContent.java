/*
 * Wraps one served ad's protocol with per-ad state: display counts, a randomly chosen image, and
 * which tracking events have been sent. adTrackReport sends a track type only while its flag is
 * clear, setting the flag before posting the requests to the main thread; a failed request clears
 * it so a later call can retry. A static map keyed by package name links downloaded apps back to
 * their ad, so appSetup can send the action track once that package is installed and then drop the
 * entry. Click coordinates come from a layout set with setBaseRelativeLayout before the click
 * track.
 */
package com.zenlara.sdk.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenlara.sdk.ad.http.request.HttpRequestServer;
import com.zenlara.sdk.ad.http.response.comm.HttpResponseJson;
import com.zenlara.sdk.ad.model.AdProtocol;
import com.zenlara.sdk.ad.model.AdTrack;
import com.zenlara.sdk.ad.model.GAPPStatus;
import com.zenlara.sdk.ad.ui.BaseRelativeLayout;
import com.zenlara.sdk.ad.utils.FileUtils;
import com.zenlara.sdk.ad.utils.PathUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 当前展示广告信息
 */
public class AdContent {
    //广告上传行为
    public final static String AD_TRACK_ACTION = "AD_ACTION";
    //广告上传下载成功
    public final static String AD_TRACK_DOWNLOAD = "AD_DOWNLOAD";
    //广告上传点击
    public final static String AD_TRACK_CLICK = "AD_CLICK";
    //广告上传曝光
    public final static String AD_TRACK_IMP = "AD_IMP";
    private final static String TAG = "AdContent";
    private Context context;
    private AdProtocol adProtocol;
    private String adType;
    private HttpRequestServer httpRequestServer;
    private boolean isAllowShow = false;//是否满足显示广告
    private int showTimes = AdConfigConst.AD_DEFAUTL_SHOW_TIMES;//当天显示次数
    private int closeTimes = AdConfigConst.AD_DEFAUTL_CLOSE_TIMES;//当天关闭次数
    /**
     * Seeded from the same display time as showTimes in the constructor, but stored as given,
     * without the negative-value fallback.
     */
    private int showNextAdTimes = AdConfigConst.AD_DEFAUTL_SHOW_TIMES;
    /**
     * Shared by all instances and keyed by package name; writes synchronize on the map itself.
     */
    private static Map<String, AdContent> adContentMap = new HashMap<String, AdContent>();
    private boolean isActionTrack = false;//是否上传过行为
    private boolean isDownLoadTrack = false;//是否上传过下载
    private boolean isClickTrack = false;//是否上传过点击
    private boolean isImpTrack = false;//是否上传过曝光
    private BaseRelativeLayout baseRelativeLayout;
    //图片地址生成随机索引
    private int randomIndex = -1;

    public void setBaseRelativeLayout(BaseRelativeLayout baseRelativeLayout) {
        this.baseRelativeLayout = baseRelativeLayout;
    }

    /**
     * adProtocol must be non-null, since it is read here. A negative display time falls back to
     * AD_DEFAUTL_SHOW_TIMES (5) for showTimes only.
     */
    public AdContent(Context context, AdProtocol adProtocol, String adType) {
        this.context = context;
        this.adProtocol = adProtocol;
        this.adType = adType;
        setShowTimes(this.adProtocol.getAdDisplayTime());
        setCloseTimes(this.adProtocol.getAdClosingTime());
        setShowNextAdTimes(this.adProtocol.getAdDisplayTime());
        httpRequestServer = new HttpRequestServer(context);
    }

    /**
     * Built from the cached image choice, so repeated calls name the same file once an image has
     * been picked.
     */
    public String getLocalImagePath() {
        return PathUtils.getLocalImagePath(context, getImageUrl(), adType);
    }

    public boolean localImageIsExist() {
        //实时随机转换图片路径
        String localImagePath = getLocalImagePath();
        if (FileUtils.fileExist(localImagePath)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the image at the cached random index, or "" when there are no images or the chosen
     * entry is null or empty; the index check also covers -1 from getRandomIndex.
     */
    public String getImageUrl() {
        String imageUrl = "";
        List<String> images = adProtocol.getImages();
        //多个图片随机选择一个
        int index = getRandomIndex();
        if (index >= 0 && index < images.size()) {
            AdLog.v(TAG, "random index=" + index + ";imageSize=" + images.size());
            imageUrl = images.get(index);
        }
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = "";
        }
        return imageUrl;
    }

    /**
     * 生成随机索引
     *
     * @return
     */
    private int getRandomIndex() {
        // Picks once and caches the result; with a null or empty list the index stays -1 and the
        // pick is retried on the next call.
        if (randomIndex == -1) {
            List<String> images = adProtocol.getImages();
            if (images != null)
            {
                //多个图片随机选择一个
                int size = images.size();
                if (size > 0) {
                    int min = 0;//定义随机数最小值
                    int max = size - 1;//定义随机数最大值
                    //取0～size-1之间随机数
                    int index = (int) (min + (Math.random() * (max - min + 1)));
                    // Math.random() lies in [0,1), so for size 3 the product is in [0,3) and
                    // truncation yields 0, 1 or 2; these clamps only guard the bounds.
                    if (index < 0)//如果取到负数
                    {
                        index = 0;
                    } else if (index >= size)//如果取大于size-1的数，虽然可能性很低，但可能到极限
                    {
                        index = size - 1;
                    }
                    randomIndex = index;
                }
            }
        }
        return randomIndex;
    }

    /**
     * 添加点击类型
     *
     * @param trackType
     */
    public void adTrackReport(String trackType) {
        // Each known type reads its URL list only while its flag is clear and sets the flag at
        // once, so repeating a type sends nothing until a failure clears it. An unknown type
        // leaves adTracks null and sends nothing.
        AdTrack adTrack = adProtocol.getTrack();
        List<String> adTracks = null;
        switch (trackType) {
            case AD_TRACK_ACTION:
                if (!isActionTrack) {
                    adTracks = adTrack.getAction();
                    isActionTrack = true;
                }
                break;
            case AD_TRACK_DOWNLOAD:
                if (!isDownLoadTrack) {
                    adTracks = adTrack.getDownload();
                    isDownLoadTrack = true;
                }
                break;
            case AD_TRACK_CLICK:
                if (!isClickTrack) {
                    adTracks = adTrack.getClick();
                    isClickTrack = true;
                }
                break;
            case AD_TRACK_IMP:
                if (!isImpTrack) {
                    adTracks = adTrack.getImp();
                    isImpTrack = true;
                }
                break;
        }
        // Each URL becomes its own request, so one track type can produce several reports.
        if (adTracks != null && adTracks.size() > 0) {
            for (String adTrackUrl : adTracks) {
                final String fTrackUrl;
                AdProtocol adProtocol = getAdProtocol();
                // For ads whose description type equals String.valueOf(GDT), i.e. "1", a tld
                // parameter with GAPPStatus.getTxAdId is appended with a leading &.
                if (adProtocol != null &&
                        !TextUtils.isEmpty(adProtocol.getDescriptionType()) &&
                        adProtocol.getDescriptionType().equals(String.valueOf(AdEnum.AdSource.GDT))
                ) {
                    fTrackUrl = adTrackUrl + "&tld=" + GAPPStatus.getTxAdId(context);
                } else {
                    fTrackUrl = adTrackUrl;
                }

                //修改点击位置坐标值替换宏
                adTrackUrl = fTrackUrl;
                // Only for click tracks of CHUANGBIAN ads ("3") with a layout set: the literal
                // placeholders cb_down_x, cb_down_y, cb_up_x and cb_up_y become the layout's
                // recorded coordinates, e.g. "...&dx=cb_down_x" with a down X of 120 becomes
                // "...&dx=120".
                if (adProtocol != null &&
                        !TextUtils.isEmpty(adProtocol.getDescriptionType()) &&
                        adProtocol.getDescriptionType().equals(String.valueOf(AdEnum.AdSource.CHUANGBIAN)) &&
                        trackType.equals(AD_TRACK_CLICK) && baseRelativeLayout != null) {
                    AdLog.v(TAG, "创变trackUrl=" + fTrackUrl);
                    String CB_DOWN_X = "cb_down_x";//点击落点X
                    String CB_DOWN_Y = "cb_down_y";//点击落点y
                    String CB_UP_X = "cb_up_x";//点击放开X
                    String CB_UP_Y = "cb_up_y";//点击放开Y坐标
                    if (adTrackUrl.contains(CB_DOWN_X)) {
                        adTrackUrl = adTrackUrl.replace(CB_DOWN_X, String.valueOf(baseRelativeLayout.cb_down_x));
                    }
                    if (adTrackUrl.contains(CB_DOWN_Y)) {
                        adTrackUrl = adTrackUrl.replace(CB_DOWN_Y, String.valueOf(baseRelativeLayout.cb_down_y));
                    }
                    if (adTrackUrl.contains(CB_UP_X)) {
                        adTrackUrl = adTrackUrl.replace(CB_UP_X, String.valueOf(baseRelativeLayout.cb_up_x));
                    }
                    if (adTrackUrl.contains(CB_UP_Y)) {
                        adTrackUrl = adTrackUrl.replace(CB_UP_Y, String.valueOf(baseRelativeLayout.cb_up_y));
                    }
                }
                // A final copy lets the anonymous Runnable capture this iteration's URL; the
                // report runs later on the main looper, after this method has returned.
                final String fAdTrackUrl = adTrackUrl;

                //切换到主线程发起上报
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        httpRequestServer.adActionReport(fAdTrackUrl, new TrackHttpResponse(trackType));
                    }
                });
            }
        }
    }

    /**
     * Called with false when a request fails, reopening that type. With several URLs for one type,
     * one failure reopens the whole type, so the next call resends every URL of it.
     */
    private void setTrackStatus(String trackType, boolean isTrack) {
        switch (trackType) {
            case AD_TRACK_ACTION:
                isActionTrack = isTrack;
                break;
            case AD_TRACK_DOWNLOAD:
                isDownLoadTrack = isTrack;
                break;
            case AD_TRACK_CLICK:
                isClickTrack = isTrack;
                break;
            case AD_TRACK_IMP:
                isImpTrack = isTrack;
                break;
        }

    }

    /**
     * 添加广告界面对应上传协议
     *
     * @param appID
     * @param adContent
     */
    public static void addAdContentMap(String appID, AdContent adContent) {
        // A later registration for the same package replaces the earlier one.
        synchronized (adContentMap) {
            adContentMap.put(appID, adContent);
        }
    }

    /**
     * 安装上传响应
     *
     * @param appID
     */
    public static void appSetup(String appID) {
        // Sends the action track for the ad registered under this package, then removes the entry,
        // so a repeated install notice does nothing; unknown packages are ignored.
        if (adContentMap.containsKey(appID)) {
            AdContent adContent = adContentMap.get(appID);
            //添加行为监控
            adContent.adTrackReport(AD_TRACK_ACTION);
            synchronized (adContentMap) {
                adContentMap.remove(appID);
            }
        }
    }

    public boolean isAllowShow() {
        return isAllowShow;
    }

    public void setAllowShow(boolean allowShow) {
        isAllowShow = allowShow;
    }

    public AdProtocol getAdProtocol() {
        return adProtocol;
    }

    public String getAdType() {
        return adType;
    }

    public int getShowTimes() {
        // Counts below 1 read as 0, so callers still see 0 after subShowTimes has driven the count
        // negative.
        return showTimes < 1 ? 0 : showTimes;
    }

    public void setShowTimes(int showTimes) {
        // Negative input falls back to AD_DEFAUTL_SHOW_TIMES (5); zero is kept.
        this.showTimes = showTimes < 0 ? AdConfigConst.AD_DEFAUTL_SHOW_TIMES : showTimes;
    }

    public void subShowTimes() {
        // Has no lower bound; getShowTimes hides negative values.
        this.showTimes--;
    }

    public int getCloseTimes() {
        return closeTimes;
    }

    public void setCloseTimes(int closeTimes) {
        this.closeTimes = closeTimes;
    }

    public int getShowNextAdTimes() {
        return showNextAdTimes;
    }

    public void setShowNextAdTimes(int showNextAdTimes) {
        this.showNextAdTimes = showNextAdTimes;
    }

    //协议上传回调
    private class TrackHttpResponse extends HttpResponseJson {
        /**
         * One of the AD_TRACK_* constants, passed in from adTrackReport; success only logs it.
         */
        private String trackType;

        public TrackHttpResponse(String trackType) {
            this.trackType = trackType;
        }

        @Override
        public void successResponseFunc(String
                                                responseStr) {
            AdLog.v(TAG, "adTrackReport Success trackType = " + trackType);
        }

        @Override
        public void onErrorResponse(int errorNo, String
                responseString, Throwable e) {
            AdLog.v(TAG, "onErrorResponse trackType = " + trackType + ";" + "responseString =" + responseString);
            // Clearing the flag lets the next adTrackReport of this type send again.
            setTrackStatus(trackType, false);
        }
    }
}
