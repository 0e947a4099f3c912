/*
 * Shows a small floating image ad with a close button inside a caller-supplied container and
 * pulses it with a scale animation. initialize stores the container and a size. loadAd requests
 * data, and the load callbacks report success, or GetADError, to the listener. showAdView decodes
 * the cached image and fits it into the configured box, keeping its aspect ratio. Inside the
 * runnable given to runMainUIThread, it builds the frame the first time, then sizes it and
 * attaches the click handler. The close button hides the frame and stops carousel display before
 * reporting onAdClose.
 */
package com.zenlara.sdk.ad.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenlara.sdk.ad.AdClick;
import com.zenlara.sdk.ad.AdConfigConst;
import com.zenlara.sdk.ad.AdContent;
import com.zenlara.sdk.ad.AdEnum;
import com.zenlara.sdk.ad.ErrorMsg;
import com.zenlara.sdk.ad.utils.DimenUtil;
import com.zenlara.sdk.ad.utils.ImageUtil;
import com.zenlara.sdk.adInterface.AdListener;
import com.zenlara.sdk.adInterface.SuspendAdInterface;

import java.util.List;

/**
 * 悬浮广吿类
 */
public class SuspendAd extends AbstractAd implements SuspendAdInterface {
    /**
     * Passed to setWidth/setHeight in initialize; the drawn image box comes from setSize or the 70
     * dp default.
     */
    private static final int HEIGHT_PARAS = 60;
    private static final int WIDTH_PARAS = 60;
	/**
	 * Default edge of the image box, in dp, used while setSize has not set a nonzero size.
	 */
	private static final int MAX_VALUE = 70;
	private FrameLayout mainFL; // 广吿界面布局
	private ViewGroup viewGroup;
	private ImageView adImg; // 广吿图片控件

	private Animation animation;
	/**
	 * Pixel sizes from setSize; zero means the MAX_VALUE default is used.
	 */
	private int adImagewidth = 0;
	private int adImageheight = 0;
	
	public void loadAd() {
		// 请求设置网络广吿数据
		this.loadAdData();
	}

	/**
	 * Starts carouselAd first, then reports onAdOpen to the listener if one is set.
	 */
	public void showAd() {
		// 广吿轮循显示
		 carouselAd();
		 if(adListener != null){
			 adListener.onAdOpen();
		 }
	}
	
    public void initialize(Activity activity, ViewGroup viewGroup, String applianceId, String advertisingSpaceId) {
        super.initialize(activity, AdEnum.AdType.SUSPENDAD, applianceId,
                advertisingSpaceId);
        // Must be non-null by the first showAdView, which adds the frame to it.
        this.viewGroup = viewGroup;
        // 初始化数据
        mainFL = null; // 广吿布局
        adImg = null; // 广吿图片控件


        setWidth(WIDTH_PARAS);
        setHeight(HEIGHT_PARAS);
    }
    
    
 // 显示广吿界面
 	@Override
 	protected void showAdView(final AdContent adContent) {
 		// 获取本地图片
 		String localImagePath = adContent.getLocalImagePath();
 		// 检查本地图片存不存在
 		if (adContent.localImageIsExist()) {
 			// 获取本地图片
 			Bitmap adBitmap = BitmapFactory.decodeFile(localImagePath);
 			if (adBitmap != null) {
 				int originalWidth = adBitmap.getWidth();
 				int originalHeight = adBitmap.getHeight();

 				// 按长宽比计算图片尺寸
 				int imageWidth = 0;
 				int imageHeight = 0;

 				// Landscape images fix the width to the box width and scale the height; square and
 				// portrait images fix the height instead. Example with a 140 px box: a 300x150
 				// bitmap gives 140x70, and a 100x200 bitmap gives 70x140.
 				if (originalHeight < originalWidth) {
 					imageWidth = getAdImagewidth();
 					imageHeight = imageWidth * originalHeight / originalWidth;
 				} else {
 					imageHeight = getAdImageheight();
 					imageWidth = imageHeight * originalWidth / originalHeight;
 				}

 				// 关闭按钮图片尺寸和位置
 				int closeWidth = DimenUtil.dp2px(activity, 20);
 				final FrameLayout.LayoutParams closeParas = new FrameLayout.LayoutParams(closeWidth,
 						closeWidth);
 				closeParas.gravity = Gravity.RIGHT | Gravity.TOP;


 				// 广吿图片尺寸与位置
 				final Drawable adDrawable = new BitmapDrawable(adBitmap);
 				final FrameLayout.LayoutParams adImgParas = new FrameLayout.LayoutParams(
 						imageWidth, imageHeight);

 				// The frame grows by half a close-button beyond the image on each axis, leaving
 				// room for the top-right button; for example, a 140x70 image with a 40 px button
 				// gives a 160x90 frame.
 				final int mainFLWidth = imageWidth + closeWidth / 2;
 				final int mainFLHeight = imageHeight + closeWidth / 2;
 				
				runMainUIThread(new Runnable() {
					@Override
					public void run() {

						// 广告图片内容
						if (mainFL == null) {
							// Built and attached once; later displays reuse the frame and only
							// resize it.
							mainFL = createView();
							viewGroup.addView(mainFL);
						}
						ViewGroup.LayoutParams mainParas = mainFL.getLayoutParams();
						if (mainParas == null) {
							mainParas = new ViewGroup.LayoutParams(mainFLWidth,
									mainFLHeight);
						}
						mainParas.width = mainFLWidth;
						mainParas.height = mainFLHeight;
						mainFL.setLayoutParams(mainParas);

                        int adImgMargin = DimenUtil.dp2px(activity, 5);

						// 加载广告关闭按钮、广吿图片和广吿内容
                        getCloseImg().setLayoutParams(closeParas);
                        getCloseImg().setId(1000);
                        // createView added the image after the close button, so this raises the
                        // button back above the image.
                        getCloseImg().bringToFront();
                        // The image gets 5 dp top and right margins, which offset it from the
                        // close-button corner.
                        adImgParas.setMargins(0, adImgMargin, adImgMargin, 0);
						adImg.setLayoutParams(adImgParas);
						adImg.setImageDrawable(adDrawable);
						startAnimation(mainFL);

						// The ad click is bound to the image, not the frame, while the close
						// button above it has its own listener.
						adImg.setOnClickListener(new AdClick(activity,null, SuspendAd.this, adContent));
					}
				});
 				// 交由父类继续处理
 				super.showAdView(adContent);
 			}

 		}
 	}

    /**
     * Builds one animation lazily and reuses it: a scale from 0.9 to 1 over 1.5 s, repeated 3 more
     * times in reverse and held at its end state. Each time it ends it starts again on adImg, so
     * after the first run on the frame the pulse continues on the image.
     */
    private void startAnimation(View view) {
        if (animation == null) {
            animation = new ScaleAnimation(0.9f, 1f, 0.9f, 1f);
            animation.setDuration(1500);
            animation.setRepeatCount(3);
            animation.setFillAfter(true);
            animation.setRepeatMode(Animation.REVERSE);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    adImg.startAnimation(animation);

                }
            });

        }
        view.startAnimation(animation);
    }

    /**
     * 设置广吿的尺寸， 单位是dp
     * 
     * @param width 尺寸的宽
     * @param height 尺寸的高
     */
    public void setSize(int width, int height) {
        // Takes dp and stores pixels, so the getters and showAdView work in pixels; a 0 dp
        // argument falls back to the default.
        int widthPx = DimenUtil.dp2px(activity, width);
        int heightPx = DimenUtil.dp2px(activity, height);
        setAdImageWidth(widthPx);
        setAdImageHeight(heightPx);

    }

    public  int getAdImagewidth() {
        // Zero means unset, and the 70 dp default is converted to pixels on each call.
        if (adImagewidth == 0) {
            return DimenUtil.dp2px(activity, MAX_VALUE);
        }
        return adImagewidth;
    }

    public void setAdImageWidth(int adImagewidth) {
        this.adImagewidth = adImagewidth;
    }

    public  int getAdImageheight() {
        if (adImageheight == 0) {
            return DimenUtil.dp2px(activity, MAX_VALUE);
        }
        return adImageheight;
    }

    public void setAdImageHeight(int adImageheight) {
        this.adImageheight = adImageheight;
    }

    private FrameLayout createView() {
        // 创建一个帧布局
        FrameLayout mainFL = new FrameLayout(activity);

        ImageView closeImg = new ImageView(activity); // 关闭图片
        Drawable closeDrawable = ImageUtil.getDrawableFromAssets(activity, AdConfigConst.NOCIRCLE_CLOSE_IMG);
        closeImg.setImageDrawable(closeDrawable);
        // Stored through the base class so showAdView can reach it with getCloseImg.
        setCloseImg(closeImg);  
        closeImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the frame rather than removing it, then calls setAdCount(1) and
                // setCarousel(false) before notifying the listener.
                mainFL.setVisibility(View.GONE);
                setAdCount(1);
                setCarousel(false);
                if (adListener != null) {
                    adListener.onAdClose();
                }
            }
        });
        mainFL.addView(closeImg);


        // Kept in a field because showAdView and the animation listener use it after the frame is
        // built.
        adImg = new ImageView(activity); // 广吿图片
        mainFL.addView(adImg);

        return mainFL;
    }
	
	@Override
	public void onAdDataLoadSuccess(List<AdContent> adContentList,
			AdContent adContent, int adCount) {
		super.onAdDataLoadSuccess(adContentList, adContent, adCount);
		// Success is reported only after the base class has handled the loaded list.
		if(adListener != null){
			adListener.onLoadSuccess();
		}
	}

	// 设置事件监听
	@Override
	public void setAdListener(AdListener adListener) {
		super.setAdListener(adListener);
	}

	// 请求不到数据需要通知回调
	@Override
	public void onAdDataLoadOtherAD(int status, List<AdContent> adContentList,
			AdContent adContent) {
		// Every status passed here reaches the listener as the same GetADError code and message.
		super.onAdDataLoadOtherAD(status, adContentList, adContent);
		if(adListener != null){
			adListener.onLoadFail(ErrorMsg.GetADError.getCode(), ErrorMsg.GetADError.getMessage());
		}
	}

}
