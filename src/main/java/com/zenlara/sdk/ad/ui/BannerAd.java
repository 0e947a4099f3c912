/*
 * Shows a single image banner inside a caller-supplied container and keeps refreshing it on a
 * timer. loadAd requests data through the inherited loadAdData and starts one polling thread. Each
 * load result arrives in onAdDataLoadSuccess or onAdDataLoadFail; these report to the listener and
 * set isLoop, so the poller may request again after refreshRate seconds. On success showAd calls
 * showAdView, which decodes the downloaded image and sizes it to the screen width. It then hands
 * that size to setViewLayoutParas on the UI thread, where a new container replaces the old one.
 * The close button hides the banner and stops new requests, while the poller thread runs on as
 * long as the activity is present and not finishing.
 */
package com.zenlara.sdk.ad.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlara.sdk.ad.AdClick;
import com.zenlara.sdk.ad.AdConfigConst;
import com.zenlara.sdk.ad.AdContent;
import com.zenlara.sdk.ad.AdEnum;
import com.zenlara.sdk.ad.AdLog;
import com.zenlara.sdk.ad.ErrorMsg;
import com.zenlara.sdk.ad.utils.CommonUtil;
import com.zenlara.sdk.ad.utils.DimenUtil;
import com.zenlara.sdk.ad.utils.ImageUtil;
import com.zenlara.sdk.adInterface.AdListener;
import com.zenlara.sdk.adInterface.BannerAdInterface;

import java.util.List;

/**
 * 功能描述：Banner广告
 */
public class BannerAd extends AbstractAd implements BannerAdInterface {

    private static final String TAG = "BannerAd";
    /**
     * The default, BANNERAD_DEFAULT_REFRESH (29), marks "not yet set": it lies below the 30-120
     * clamp of setRefreshRate, so onAdDataLoadSuccess can tell no caller has set a rate.
     */
    private volatile int refreshRate = AdConfigConst.BANNERAD_DEFAULT_REFRESH;//刷新频率
    /**
     * WIDTH and HEIGHT are passed to setWidth and setHeight in initialize; the banner on screen is
     * instead sized from the screen and the image in showAdView.
     */
    private static final int WIDTH = 640;//宽
    private static final int HEIGHT = 150;//高
    /**
     * Example: on a 1920-pixel-tall screen the banner is at most (int)(1920 * 0.2f) = 384 pixels
     * high.
     */
    private static final float IMAGE_SCRREN_RATION = 0.2f;//Banner所占屏幕高度的最大比例
    private BaseRelativeLayout mainRL;
    private ImageView adMarkImg;//广告标记图片
    private ViewGroup viewGroup;
    private AdContent adContent;//当前显示广告内容
    /**
     * Set true by loadAd; while it is false, setViewLayoutParas leaves the new banner hidden, with
     * no image and no click handler.
     */
    private boolean isDeplayLoadData = false;//是否在广告图片下载后才执行显示在客户端
    private volatile boolean isLoop = false;//是否轮询循环
    private volatile boolean isLoopRunning = false;//轮询线程是否在运行
    /**
     * Written both by loopLoadData on the caller's thread and by the polling thread; the poller
     * compares it with the current time to decide when to reload.
     */
    private long lastShowAdTimes = 0;//上次请求广告，记录时间
    private boolean isSetShowCloseButton = false;//是否设置显示关闭按钮
    private boolean isShowCloseButtton = false;//是否显示关闭按钮


    @Override
    public int getRefreshRate() {
        // Converts the stored seconds to milliseconds for the poller, so a rate of 45 gives 45000.
        return this.refreshRate*1000;
    }

    /**
     * activity:Activity,必填<br></br>
     * viewGroup:内容父容器,必填<br></br>
     * applianceId:应用id,必填<br></br>
     * advertisingSpaceId:广告位id,必填<br></br>
     */
    @Override
    public void initialize(Activity activity, ViewGroup viewGroup, String applianceId, String advertisingSpaceId) {
        super.initialize(activity, AdEnum.AdType.BANNERAD, applianceId, advertisingSpaceId);
        // Clearing the view and flags lets one instance be initialized again for another
        // container; refreshRate, isLoop and a running poller are not reset here.
        this.viewGroup = viewGroup;
        mainRL = null;
        adMarkImg = null;
        adContent = null;
        isDeplayLoadData = false;
        isSetShowCloseButton = false;
        isShowCloseButtton = false;
        this.setWidth(WIDTH);
        this.setHeight(HEIGHT);
    }

    /**
     * 获取广告
     */
    @Override
    public void loadAd() {
        // Set before loadAdData so that a banner built from this load is made visible in
        // setViewLayoutParas.
        this.isDeplayLoadData = true;
        this.loadAdData();
        // Starts the polling thread unless one is running; it requests nothing until isLoop turns
        // true after the first load result.
        this.loopLoadData();
    }

    /**
     * 展示当前广告
     */
    @Override
    public void showAd() {
        // An exception while decoding or laying out is reported to the listener as ServerError
        // instead of propagating; onAdOpen is sent even when no content is stored yet.
        try {
            if (this.adContent != null) {
                this.showAdView(this.adContent);
            }
            if (this.adListener != null) {
                this.adListener.onAdOpen();
            }
        } catch (Exception e) {
            if (this.adListener != null) {
                this.adListener.onLoadFail(ErrorMsg.ServerError.getCode(), ErrorMsg.ServerError.getMessage());
            }
        }
    }

    /**
     * 创建广告View
     *
     * @return
     */
    private BaseRelativeLayout createView() {
        // Builds a fresh container on every call, so each displayed ad gets new child views.
        final BaseRelativeLayout mainRL = new BaseRelativeLayout(this.activity);
        ImageView closeImg = new ImageView(this.activity);
        Drawable closeDrawable = ImageUtil.getDrawableFromAssets(activity, AdConfigConst.SSP_AD_CLOSE_IMG);
        closeImg.setImageDrawable(closeDrawable);
        this.setCloseImg(closeImg);
        // Closing hides the banner, drops the mainRL reference and sets isLoop false, so the
        // poller stops requesting until setLoop(true) or a new load result sets it again.
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainRL.setVisibility(View.GONE);
                BannerAd.this.mainRL=null;
                BannerAd.this.isLoop=false;
                if (BannerAd.this.adListener != null)
                    BannerAd.this.adListener.onAdClose();
            }
        });

        mainRL.addView(closeImg);

        // Kept in a field because setViewLayoutParas sizes the ad mark after this method returns.
        this.adMarkImg = new ImageView(this.activity);
        Drawable adMarkDrawable = ImageUtil.getDrawableFromAssets(activity, AdConfigConst.SSP_AD_MARK_IMG);
        adMarkImg.setImageDrawable(adMarkDrawable);
        mainRL.addView(adMarkImg);


        return mainRL;
    }

    /**
     * 加载广告
     * 必须是已经下载过后的
     *
     * @param adContent
     */
    @Override
    protected void showAdView(AdContent adContent) {
        // Nothing is shown, and super.showAdView is not called, when the image file is missing or
        // does not decode to a bitmap.
        String localImagePath = adContent.getLocalImagePath();
        if (adContent.localImageIsExist()) {
            Bitmap bitmap = BitmapFactory.decodeFile(localImagePath);
            final Drawable adDrawable = new BitmapDrawable(bitmap);
            //获取屏幕宽高，图片宽高
            if (bitmap != null) {
                int origiWidth = bitmap.getWidth();
                int origiHeight = bitmap.getHeight();
                DisplayMetrics displayMetrics = CommonUtil.windowDisplayMetrics(this.activity);
                int maxWidth = displayMetrics.widthPixels;
                int maxHeight = displayMetrics.heightPixels;
                int height = 0;
                // The banner spans the full screen width and keeps the image's aspect ratio.
                // Example: a 1080-pixel-wide screen and a 640x150 image give 1080 * 150 / 640 =
                // 253 pixels, under the 20% cap; a square image would give 1080 and be cut to the
                // cap.
                int width = maxWidth;
                    if (origiWidth > 0) {
                        height = width * origiHeight / origiWidth;
                        if (height > maxHeight * IMAGE_SCRREN_RATION)
                            height = (int) (maxHeight * IMAGE_SCRREN_RATION);
                    } else {
                        height = (int) (maxHeight * IMAGE_SCRREN_RATION);
                    }
                    final int viewWidth = width;
                    final int viewHeight = height;

                    // View changes must run on the UI thread, so the computed size is handed over
                    // there; super.showAdView below runs at once on the current thread without
                    // waiting for the layout.
                    runMainUIThread(new Runnable() {
                        @Override
                        public void run() {
                            BannerAd.this.setViewLayoutParas(adDrawable, viewWidth, viewHeight, adContent);
                        }
                    });
                    super.showAdView(adContent);
            }
        }
    }

    /**
     * 设置子View的控件大小值
     *
     * @param loadDrawable
     * @param width
     * @param height
     * @param adContent
     */
    private void setViewLayoutParas(Drawable loadDrawable, int width, int height, AdContent adContent) {
        // The new container replaces everything in viewGroup, so only the latest banner remains in
        // it.
        mainRL = createView();
        if (viewGroup != null) {
            viewGroup.removeAllViews();
            viewGroup.addView(mainRL);
        }

        // Kept hidden while sizes are applied; only the isDeplayLoadData branch below makes it
        // visible.
        mainRL.setVisibility(View.GONE);

        //关闭按钮
        int closeImgWidth = DimenUtil.dp2px(this.activity, 15f);
        RelativeLayout.LayoutParams closeParas = new RelativeLayout.LayoutParams(closeImgWidth, closeImgWidth);
        closeParas.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        closeParas.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.getCloseImg().setLayoutParams(closeParas);

        //背景大小
        ViewGroup.LayoutParams mainRLParas = mainRL.getLayoutParams();
        // A view that is not yet laid out may have no layout params, so new ones are made; width
        // and height are assigned in either case.
        if (mainRLParas == null) {
            mainRLParas = new ViewGroup.LayoutParams(width, height);
        }
        mainRLParas.width = width;
        mainRLParas.height = height;

        //广告标记
        int adMarkImgWidth = DimenUtil.dp2px(this.activity, 33f);
        int adMarkImgHeight = DimenUtil.dp2px(this.activity, 12f);
        RelativeLayout.LayoutParams adMarkImgParas = new RelativeLayout.LayoutParams(adMarkImgWidth, adMarkImgHeight);
        adMarkImgParas.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        adMarkImgParas.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adMarkImg.setLayoutParams(adMarkImgParas);

        //整体设置
        mainRL.setLayoutParams(mainRLParas);
        //图片设置
        if (this.isDeplayLoadData) {
            mainRL.setBackgroundDrawable(loadDrawable);
            mainRL.setOnClickListener(new AdClick(activity, mainRL,this,adContent));
            mainRL.setVisibility(View.VISIBLE);
        }
        // Unless setShowCloseButton was called, setCloseImageVisible decides from the ad content;
        // a caller's choice overrides it.
        if (!this.isSetShowCloseButton)
            this.setCloseImageVisible(this.getCloseImg(), adContent);
        else
            this.getCloseImg().setVisibility(this.isShowCloseButtton ? View.VISIBLE : View.GONE);

    }

    /**
     * 轮询加载数据
     */
    private void loopLoadData() {
        if (this.isLoopRunning) {
            // The running thread counts the refresh interval from this load, as a new thread would.
            this.lastShowAdTimes = System.currentTimeMillis();
            return;
        }
        // Set before the thread starts, so a second loadAd call made meanwhile does not start
        // another poller.
        this.isLoopRunning = true;
        runNewThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The check runs every 3 seconds, so a reload comes between refreshRate and
                    // about refreshRate + 3 seconds after the last one. With a rate of 30, for
                    // example, a check 31 s after the last load requests again. The loop ends when
                    // the activity is null or finishing, or on an exception such as an interrupt
                    // during sleep.
                    BannerAd.this.lastShowAdTimes = System.currentTimeMillis();
                    while (BannerAd.this.activity != null && !BannerAd.this.activity.isFinishing()) {
                        //当前时间
                        long currentTimes = System.currentTimeMillis();
                        long diff = currentTimes - BannerAd.this.lastShowAdTimes;
                        boolean isLoopLoadData = diff >= BannerAd.this.getRefreshRate();
                        if (isLoopLoadData && BannerAd.this.isLoop) {
                            BannerAd.this.loadAdData();
                            AdLog.v(TAG, "请求新广告，loadAdData执行完毕");
                            // The time taken before the request is stored, so the next interval
                            // counts from the moment this request started.
                            BannerAd.this.lastShowAdTimes = currentTimes;
                        }
                        Thread.sleep(3000);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Cleared on every exit, so a later loadAd can start a new poller.
                    BannerAd.this.isLoopRunning = false;
                }
            }
        });
    }

    /**
     * 广告内容下载成功
     * 这里可以回调客户端或者实现默认操作
     *
     * @param adContentList
     * @param adContent
     * @param adCount
     */
    @Override
    public void onAdDataLoadSuccess(List<AdContent> adContentList, AdContent adContent, int adCount) {
        super.onAdDataLoadSuccess(adContentList, adContent, adCount);
        this.adContent = adContent;
        // A rate from the content's showTimes is applied only while no rate has been set, so a
        // rate from setRefreshRate or from an earlier load stays; it goes through the same 30-120
        // clamp.
        if (this.refreshRate == AdConfigConst.BANNERAD_DEFAULT_REFRESH) {
            this.setRefreshRate(this.adContent.getShowTimes());
        }
        //通知客户端图片下载成功
        if (this.adListener != null) {
            this.adListener.onLoadSuccess();
        }
        // showAd runs on whatever thread delivers this result, and isLoop is set only after it, so
        // the poller does not request before the first result.
        showAd();
        this.isLoop = true;
    }

    /**
     * 广告内容下载失败
     * 这里可以回调客户端或者实现默认操作
     *
     * @param responseStatus
     * @param responseString
     * @param throwable
     */
    @Override
    public void onAdDataLoadFail(int responseStatus, String responseString, Throwable throwable) {
        //通知客户端图片下载失败
        if (this.adListener != null) {
            // After reporting, isLoop is set true below, so a failed load is retried after one
            // refresh interval.
            this.adListener.onLoadFail(responseStatus, responseString);
        }
        //继续轮询循环
        this.isLoop = true;
    }

    /**
     * 设置刷新频率
     * 范围30s-120s
     *
     * @param refreshRate
     */
    @Override
    public void setRefreshRate(int refreshRate) {
        // Example, in seconds: 10 becomes 30, 200 becomes 120, and 60 is kept.
        if (refreshRate < 30)
            refreshRate = 30;
        else if (refreshRate > 120)
            refreshRate = 120;
        this.refreshRate = refreshRate;
    }

    /**
     * 设置轮询循环加载广告数据
     *
     * @param isLoop
     */
    @Override
    public void setLoop(boolean isLoop) {
        // False stops new requests without ending the polling thread; true lets the poller request
        // again at its next 3-second check.
        this.isLoop = isLoop;
    }

    /**
     * 是否显示关闭按钮
     *
     * @param isShow
     */
    @Override
    public void setShowCloseButton(boolean isShow) {
        // Marks the choice as made, so setViewLayoutParas stops asking setCloseImageVisible.
        this.isSetShowCloseButton = true;
        this.isShowCloseButtton = isShow;
    }

    /**
     * 获取广告事件通知
     *
     * @param adListener
     */
    @Override
    public void setAdListener(AdListener adListener) {
        super.setAdListener(adListener);
    }
}
