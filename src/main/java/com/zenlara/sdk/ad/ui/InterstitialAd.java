/*
 * Shows a downloaded ad image as a centered popup over the activity, dimming the activity window
 * and locking its orientation while the popup is up. A load result arrives in onAdDataLoadSuccess,
 * which builds the view tree once through createView. showAd hands display to the inherited
 * carouselAd, and showAdView sizes the image to the screen, then on the UI thread lays out the
 * views and creates, shows and places the popup. Closing through closeAd or the close button
 * dismisses the popup, and its dismiss listener restores the window alpha and the saved
 * orientation. loadAd drops the popup so that the next display builds a new one around the same
 * view.
 */
package com.zenlara.sdk.ad.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zenlara.sdk.ad.AdClick;
import com.zenlara.sdk.ad.AdConfigConst;
import com.zenlara.sdk.ad.AdContent;
import com.zenlara.sdk.ad.AdEnum;
import com.zenlara.sdk.ad.utils.CommonUtil;
import com.zenlara.sdk.ad.utils.DimenUtil;
import com.zenlara.sdk.ad.utils.ImageUtil;
import com.zenlara.sdk.adInterface.AdListener;
import com.zenlara.sdk.adInterface.InterstitialAdInterface;

import java.util.List;

/**
 * 功能描述：插屏广告
 */
public class InterstitialAd extends AbstractAd implements InterstitialAdInterface {


    private static final int WIDTH = 600;//宽
    private static final int HEIGHT = 600;//高
    /**
     * Share of the screen the image takes on its fixed side: 80% of the height in landscape, 80%
     * of the width in portrait; 1 - 0.8 is the least total margin left around a long image.
     */
    private static final float IMAGE_SCREEN_RATION = 0.8f;//图片占屏幕的80%
    /**
     * Used for the free side only when the image reports no positive width or height.
     */
    private static final float IMAGE_SCREEN_DEFAULT_RATION = 0.6f;//图片尺寸无效时默认占屏幕的60%
    private static final float IMAGE_CLOSE_RATION = 16f;
    private BaseRelativeLayout mainRL;
    private ImageView adImg;//广告图片
    private ImageView adMarkImg;//广告标记图片
    /**
     * Offsets used by showPopupWindow for showAtLocation; initialize sets them to 0, and the
     * centered position is applied afterwards through update.
     */
    private int windowX;
    private int windowY;
    /**
     * Each instance has its own popup; loadAd dismisses it.
     */
    private PopupWindow popupWindow;
    private static InterstitialAd _InterstitialAd;
    /**
     * Requested orientation saved by noRotationScreen and put back when the popup is dismissed; it
     * holds SCREEN_ORIENTATION_BEHIND until the first show.
     */
    private int activityOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
    /**
     * When true, the popup is focusable and a touch outside it dismisses it.
     */
    private boolean isClickOutSideCancle = false;//点击空白区域是否消失
    /**
     * Alpha given to the activity window while the popup is shown; 0.5 makes the activity half
     * transparent behind the ad.
     */
    private float alpha = 0.5f;

    /**
     * activity:Activity,必填<br></br>
     * applianceId:应用id,必填<br></br>
     * advertisingSpaceId:广告位id,必填<br></br>
     */
    @Override
    public void initialize( Activity activity, String applianceId, String advertisingSpaceId) {
        super.initialize(activity, AdEnum.AdType.INTERSTITIAAD, applianceId, advertisingSpaceId);
        this.mainRL = null;
        this.adImg = null;
        this.adMarkImg = null;
        this.windowX = 0;
        this.windowY = 0;
        // The listener is cleared here, so setAdListener must be called after initialize.
        this.adListener = null;
        this.setWidth(WIDTH);
        this.setHeight(HEIGHT);
    }

    /**
     * 关闭广告
     * 操作：
     * 1、关闭环播广告
     * 2、关闭当前显示广告
     * 3、恢复屏幕的显示效果
     */
    @Override
    public void closeAd() {
        // Does nothing when no popup exists. The popup is dismissed but kept, so a later show can
        // reuse it, and its dismiss listener restores alpha and orientation.
        if (popupWindow != null) {
            popupWindow.dismiss();
            //环播广告播放一次
            this.setAdCount(1);
            //关闭环播广告图片
            this.setCarousel(false);
            if (this.adListener != null) {
                this.adListener.onAdClose();
            }
        }
    }

    /**
     * loadAd：加载广告
     * showAd：显示广告
     * closeAd：关闭广告
     */

    /**
     * 加载广告，这里只加载一次没有环播
     */
    @Override
    public void loadAd() {
        // Dismissing and dropping the popup first means setPopupWindow creates a new one for the
        // next display, while the mainRL tree from createView is kept.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        this.loadAdData();
         }

    /**
     * 显示广告
     *
     * @param
     */
    @Override
    public void showAd() {
        carouselAd();//显示环播广告，外部调用也需要间隔的显示广告
        // onAdOpen follows carouselAd directly; nothing here checks that a popup is actually
        // showing.
        if (this.adListener != null) {
            this.adListener.onAdOpen();
        }
    }

    /**
     * 加载广告
     * 必须是已经下载过后的
     *
     * @param adContent
     */
    @Override
    protected void showAdView(AdContent adContent) {
        // Nothing happens if the file is missing or does not decode to a bitmap.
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

                int width = 0;
                int height = 0;
                boolean isLandscape = maxWidth > maxHeight;//是否为横屏幕
                // Example, landscape 1920x1080 screen with a 1200x600 image: height 864 and width
                // 1728 leave 192 pixels of side margin, under about 384. Width therefore becomes
                // 1536 and height 1536 * 600 / 1200 = 768.
                if (isLandscape) {
                    height = (int) (maxHeight * IMAGE_SCREEN_RATION);
                    if (origiHeight > 0 && origiWidth > 0) {
                        width = height * origiWidth / origiHeight;
                        int maxWidth20 = (int) (maxWidth * (1 - IMAGE_SCREEN_RATION));
                        //针对宽图的处理，如果图片按照最大尺寸的80%显示后两边间距少于屏幕20%，则默认宽度的80%显示
                        boolean isDefault = false;
                        if (origiWidth > origiHeight) {
                            int diff = maxWidth - width;
                            if (diff < maxWidth20)
                                isDefault = true;
                        }
                        if (isDefault) {
                            width = (int) (maxWidth * IMAGE_SCREEN_RATION);
                            height = width * origiHeight / origiWidth;
                        }
                    } else
                        width = (int) (maxWidth * IMAGE_SCREEN_DEFAULT_RATION);
                } else {
                    // Example, portrait 1080x1920 screen with a 600x1200 image: width 864 gives
                    // height 1728 and a 192-pixel margin, so height becomes 1536 and width 1536 *
                    // 600 / 1200 = 768. A wide image keeps 80% of the width.
                    width = (int) (maxWidth * IMAGE_SCREEN_RATION);
                    if (origiHeight > 0 && origiWidth > 0) {
                        height = width * origiHeight / origiWidth;
                        int maxHeight20 = (int) (maxHeight * (1 - IMAGE_SCREEN_RATION));
                        //针对长图的处理，如果图片按照宽度的80%显示后上下间距少于屏幕20%，则按高度的80%显示
                        boolean isDefault = false;
                        if (origiHeight > origiWidth) {
                            int diff = maxHeight - height;
                            if (diff < maxHeight20)
                                isDefault = true;
                        }
                        if (isDefault) {
                            height = (int) (maxHeight * IMAGE_SCREEN_RATION);
                            width = height * origiWidth / origiHeight;
                        }
                    } else
                        height = (int) (maxHeight * IMAGE_SCREEN_DEFAULT_RATION);
                }
                //组合屏幕中间的图片背景框
                int x = (maxWidth - width) / 2;
                int y = (maxHeight - height) / 2;
                //异步线程调用主线程刷新视图对象
                final int windowWidth = width;
                final int windowHeight = height;

                // Layout runs before setPopupWindow so that mainRL already has its size and placed
                // children when shown; super.showAdView runs at once on the current thread.
                runMainUIThread(new Runnable() {
                    @Override
                    public void run() {
                        //调整View布局，同时调整window位置
                        setViewLayoutParas(adDrawable, windowWidth, windowHeight, adContent);
                        setPopupWindow(windowWidth,windowHeight,x,y);
                    }
                });
                super.showAdView(adContent);

            }
        }
    }

    /**
     * 设置PopupWindow
     * @param windowWidth
     * @param windowHeight
     * @param windowX
     * @param windowY
     */
    private void setPopupWindow(int windowWidth, int windowHeight, int windowX, int windowY) {

        // The popup is made once per mainRL and reused until loadAd drops it; this step needs
        // createView to have built mainRL.
        if (mainRL != null && popupWindow == null) {
            popupWindow = getPopupWindow(this.activity, mainRL, this.isClickOutSideCancle, this.alpha);
        }

            //显示PopupWindow
            this.showPopupWindow();
            // The popup is first shown at windowX and windowY, then update moves and resizes it to
            // the centered box. If it could not be shown, for example because the activity is
            // finishing, the carousel is turned off instead.
            boolean isExist = (popupWindow != null && popupWindow.isShowing() && !this.activity.isFinishing());
            if (isExist) {
                popupWindow.update(windowX, windowY, windowWidth, windowHeight, true);
            } else {
                //取消环播
                this.setCarousel(false);
            }
        mainRL.setVisibility(View.VISIBLE);
    }

    /**
     * 调整View布局
     *
     * @param adDrawable
     * @param windowWidth
     * @param windowHeight
     * @param adContent
     */
    private void setViewLayoutParas(Drawable adDrawable, int windowWidth, int windowHeight, AdContent adContent) {
        //关闭按钮
        int closeImgWidth = DimenUtil.dp2px(this.activity, 26f);
        // Expects createView to have built adImg, adMarkImg and the close image, which
        // onAdDataLoadSuccess does before display. The 26dp close button sits top-right with a 3dp
        // margin.
        int closeImgMargin = DimenUtil.dp2px(this.activity, 3f);
        RelativeLayout.LayoutParams closeParas = new RelativeLayout.LayoutParams(closeImgWidth, closeImgWidth);
        closeParas.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParas.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParas.setMargins(closeImgMargin, closeImgMargin, closeImgMargin, closeImgMargin);
        this.getCloseImg().setLayoutParams(closeParas);

        //广告标记
        int adMarkImgWidth = DimenUtil.dp2px(this.activity, 33f);
        int adMarkImgHeight = DimenUtil.dp2px(this.activity, 12f);
        RelativeLayout.LayoutParams adMarkImgParas = new RelativeLayout.LayoutParams(adMarkImgWidth, adMarkImgHeight);
        adMarkImgParas.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        adMarkImgParas.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adMarkImg.setLayoutParams(adMarkImgParas);

        //背景图
        ViewGroup.LayoutParams viewParas = mainRL.getLayoutParams();
        if (viewParas == null) {
            viewParas = new ViewGroup.LayoutParams(windowWidth, windowHeight);
        }
        // The image view gets the full popup size, and mainRL the same size below, so the image
        // fills the popup; only the image, not the close button, gets the AdClick handler.
        RelativeLayout.LayoutParams adParas = new RelativeLayout.LayoutParams(windowWidth,windowHeight);
        this.adImg.setLayoutParams(adParas);
        this.adImg.setImageDrawable(adDrawable);

        viewParas.width = windowWidth;
        viewParas.height = windowHeight;

        mainRL.setLayoutParams(viewParas);


        //设置点击
        this.adImg.setOnClickListener(new AdClick(activity, mainRL, this,adContent));

    }

    /**
     * 获取PopupWindow对象
     *
     * @param activity
     * @param view
     * @return
     */
    private PopupWindow getPopupWindow(final Activity activity, View view, boolean isClickOutSideCancle, float alpha) {
        // No size is given here; setPopupWindow sets it through update once the popup is showing.
        PopupWindow popupWindow = new PopupWindow(view);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A focusable, outside-touchable popup with a background drawable is dismissed by a touch
        // outside it.
        if (isClickOutSideCancle) {
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        //改变朦胧效果
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;// 0.0-1.0
        activity.getWindow().setAttributes(lp);
        // Every dismiss, whether from closeAd, loadAd or an outside touch, restores the saved
        // orientation and full window alpha.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                InterstitialAd.this.restoreOrientationSetting();
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }

        });
        return popupWindow;
    }

    /**
     * 设置广告通知事件
     *
     * @param adListener
     */
    @Override
    public void setAdListener(AdListener adListener) {
        super.setAdListener(adListener);
    }

    /**
     * 显示PopupWindow
     */
    private void showPopupWindow() {
        if (popupWindow != null) {
            // Shown only when not already showing and the activity is alive, so dimming and the
            // orientation lock apply once per show; the anchor is the first child of the content
            // view.
            boolean isConditionShow = !popupWindow.isShowing() && !this.activity.isFinishing();
            if (isConditionShow) {
                View rootview = ((ViewGroup) this.activity.findViewById(android.R.id.content)).getChildAt(0);
                popupWindow.showAtLocation(rootview, Gravity.NO_GRAVITY, windowX, windowY);
                // Dims again on each show, since a dismiss restores full alpha.
                WindowManager.LayoutParams lp = this.activity.getWindow().getAttributes();
                lp.alpha = this.alpha;
                this.activity.getWindow().setAttributes(lp);
                //不让屏幕旋转，防止广告只展示在一半屏幕的问题
                this.noRotationScreen();
            }
        }
    }

    /**
     * 创建View初始
     *
     * @return
     */
    private BaseRelativeLayout createView() {

        // Returns the existing tree, so one set of views serves every load until initialize clears
        // mainRL.
        if (this.mainRL != null)
            return this.mainRL;
        this.mainRL = new BaseRelativeLayout(this.activity);

        // Children draw in the order added: the image first, then the close button and the ad mark
        // over it.
        this.adImg = new ImageView(this.activity);
        this.mainRL.addView(this.adImg);
        // Clicking this button calls closeAd, so it also resets the ad count and carousel and
        // notifies the listener.
        ImageView closeImg = new ImageView(this.activity);
        Drawable closeDrawable = ImageUtil.getDrawableFromAssets(activity, AdConfigConst.CIRCLE_CLOSE_IMG);
        closeImg.setImageDrawable(closeDrawable);
        this.setCloseImg(closeImg);
        this.mainRL.addView(closeImg);

        this.adMarkImg = new ImageView(this.activity);
        Drawable adMarkDrawable = ImageUtil.getDrawableFromAssets(activity, AdConfigConst.SSP_AD_MARK_IMG);
        this.adMarkImg.setImageDrawable(adMarkDrawable);
        this.mainRL.addView(this.adMarkImg);
        //设置点击广告关闭
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InterstitialAd.this.closeAd();
            }
        });

        return mainRL;
    }

    @Override
    public void onAdDataLoadSuccess(List<AdContent> adContentList, AdContent adContent, int adCount) {
        super.onAdDataLoadSuccess(adContentList, adContent, adCount);
        //重ui创建对象
        this.createView();
        // The view tree is built here, before any display, so the layout step in showAdView finds
        // its children.
        if (this.adListener != null) {
            this.adListener.onLoadSuccess();
        }
    }

    /**
     * 锁定当前屏幕方向
     */
    private void noRotationScreen() {
        // Saves the current request before locking to the present orientation, so
        // restoreOrientationSetting can put the caller's setting back on dismiss.
        this.activityOrientation = this.activity.getRequestedOrientation();
        int orientation = this.activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 恢复屏幕方向设置
     */
    private void restoreOrientationSetting() {
        this.activity.setRequestedOrientation(this.activityOrientation);
    }


}
