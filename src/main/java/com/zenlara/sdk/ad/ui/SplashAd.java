/*
 * Shows a splash ad that fills a caller-supplied container, with a countdown and a skip control.
 * initialize registers a one-shot pre-draw listener on the container, stores the skip view and
 * listener, resets state and starts loading. When loading succeeds, onAdDataLoadSuccess keeps the
 * content, shows the skip view and starts the countdown thread in showAd. showAdView draws only
 * once both the content and a nonzero container size are known, so whichever of the load callback
 * and the first pre-draw comes second lays out the image. The countdown thread and the skip click
 * share the volatile isSkip flag, so a skip stops the ticks and suppresses the thread's own close.
 */
package com.zenlara.sdk.ad.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlara.sdk.ad.AdClick;
import com.zenlara.sdk.ad.AdConfigConst;
import com.zenlara.sdk.ad.AdContent;
import com.zenlara.sdk.ad.AdEnum;
import com.zenlara.sdk.ad.utils.DimenUtil;
import com.zenlara.sdk.ad.utils.ImageUtil;
import com.zenlara.sdk.adInterface.SplashAdInterface;
import com.zenlara.sdk.adInterface.SplashAdListener;

import java.util.List;

/**
 * 开屏广告类
 */

public class SplashAd extends AbstractAd implements SplashAdInterface {
	private ImageView adImg; // 广告图片控件
	private ImageView adMarkImg; // 广告标示图片控件；
	private TextView adTextView;
	private BaseRelativeLayout mainRL; // 广吿界面布局
	private ViewGroup viewGroup;
	private View skipView;
	private  SplashAdListener splashAdListener;
	private AdContent adContent;
	/**
	 * Written by the skip click and read by the countdown thread and its posted runnables;
	 * volatile so the background loop sees the change.
	 */
	private volatile boolean  isSkip = false;

	private int logoHeight = 80;

	/**
	 * Passed to setWidth/setHeight in initialize; the drawn image size is taken from the container
	 * instead.
	 */
	private final static int WIDTH = 450;
	private final static int HEIGHT = 600;

	/**
	 * Zero until the first pre-draw of the container; showAdView does nothing while either value
	 * is zero.
	 */
	private int containerWith = 0;
	private int containerHeight = 0;

	private static final String TAG = "GSplashAd";



	public void initialize(Activity activity, final ViewGroup adContainer, final String applianceId,
                           final String advertisingSpaceId, View skipView, final SplashAdListener splashAdListener) {
		super.initialize(activity, AdEnum.AdType.SPLASHAD, applianceId, advertisingSpaceId);
		if (adContainer != null) {
			this.viewGroup = adContainer;

			// The listener removes itself on its first call so the size is captured once, and the
			// zero check below also guards against a second call.
			ViewTreeObserver viewTreeObserver = adContainer.getViewTreeObserver();
			viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {

					if (viewTreeObserver.isAlive()) {
						viewTreeObserver.removeOnPreDrawListener(this);
					}

					// 首次获得容器尺寸后再显示广告
					if(containerWith == 0 && containerHeight == 0){
						containerWith = adContainer.getWidth();
						containerHeight = adContainer.getHeight();
						// adContent may still be null here if loading has not finished; showAdView
						// then returns, and onAdDataLoadSuccess draws later.
						showAdView(adContent);
					}

					// Returning true lets this frame draw normally.
					return true;
				}
			});
		}

		this.skipView = skipView;
		this.splashAdListener = splashAdListener;

		// Hidden until a load succeeds; onAdDataLoadSuccess makes it visible and wires the skip
		// action.
		this.skipView.setVisibility(View.GONE);
		
		// 初始化数据
		adImg = null; // 广吿图片控件
		adMarkImg = null; // 广告标示控件
		adTextView = null;
		mainRL = null; // 广吿布局
		isSkip = false;
		// Clearing adContent means a pre-draw that fires before the new load finishes draws
		// nothing.
		adContent = null;
		setWidth(WIDTH);
		setHeight(HEIGHT);
		setAdListener(splashAdListener);

		// 请求设置网络广吿数据
		loadAd();

	}
	// 加载广吿数据
	public void loadAd() {
		this.loadAdData();
	}

	// 显示广吿并倒计时
	public void showAd() {
		 // Nothing runs without a listener: no open event, no countdown and no automatic close.
		 if(splashAdListener != null){
			 splashAdListener.onAdOpen();
			 // The tick loop sleeps on its own thread and hands each listener call to
			 // runMainUIThread, so the one-second sleeps do not block the caller's thread.
			 carouselAdThread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							if(adContent != null) {
								// One tick per second. A showTimes of 5 reports 5, 4, 3, 2, 1 and
								// then closes after about 5 seconds; a skip ends the ticks.
								while (!isSkip && adContent.getShowTimes() > 0) {
									if(splashAdListener != null){
										runMainUIThread(new Runnable() {
											@Override
											public void run() {
												// Checked again inside the posted runnable because a
												// skip may happen between posting and running.
												if(adContent != null && !isSkip) {
													splashAdListener.onAdCountdown(adContent.getShowTimes());
												}
											}
										});
									}
									Thread.sleep(1000);
									if(adContent != null) {
										adContent.subShowTimes();
									}
								}
							}
							// A skip has already reported onAdClose from the click handler, so
							// here the close comes only when the countdown ran out; if adContent
							// was null the loop is bypassed and close is reported at once.
							if(!isSkip){
								runMainUIThread(new Runnable() {
									@Override
									public void run() {
										splashAdListener.onAdClose();
									}
								});


							}

						} catch (Exception e) {
							// Also catches InterruptedException from the sleep; the loop then ends
							// without reporting a close.
							e.printStackTrace();
						}


					}
				});
				carouselAdThread.start();
			 
		 }
	}

	/**
	 * Builds the full-size root holding the ad image and the ad-mark image; setViewLayoutParas
	 * calls it only while mainRL is null.
	 */
	private BaseRelativeLayout createView(){
		// 创建一个相对布局
		BaseRelativeLayout mainRL = new BaseRelativeLayout(activity);
		// A view not yet added to a parent has no layout params, so this creates MATCH_PARENT
		// params.
		ViewGroup.LayoutParams mainParas = mainRL.getLayoutParams();
		if (mainParas == null) {
			mainParas = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		mainParas.width = ViewGroup.LayoutParams.MATCH_PARENT;
		mainParas.height = ViewGroup.LayoutParams.MATCH_PARENT;
		mainRL.setLayoutParams(mainParas);

		//创建广告图片
		adImg = new ImageView(activity); // 广告图片
		// Added before the mark image, so the mark is drawn on top of the ad.
		mainRL.addView(adImg);
		adImg.setBackgroundColor(Color.TRANSPARENT);

		adMarkImg = new ImageView(activity); // 广告标示图片
		Drawable adMarkDrawable = ImageUtil.getDrawableFromAssets(activity,
				AdConfigConst.SSP_AD_MARK_IMG);
		adMarkImg.setImageDrawable(adMarkDrawable);
		mainRL.addView(adMarkImg);

		return mainRL;
	}

	@Override
	protected void showAdView(final AdContent adContent){
		// Both the content and a measured container are required; the pre-draw listener and
		// onAdDataLoadSuccess both call this, and either may come later.
		if(adContent != null && containerHeight > 0 && containerWith > 0) {
			String localImagePath = adContent.getLocalImagePath();
			if (adContent.localImageIsExist()) {
				Bitmap adBitmap = BitmapFactory.decodeFile(localImagePath);
				final Drawable adDrawable = new BitmapDrawable(adBitmap);
				if (adBitmap != null) {
					int origiWidth = adBitmap.getWidth();
					int origiHeight = adBitmap.getHeight();

					// logo高度换算为像素
					logoHeight = DimenUtil.dp2px(activity, logoHeight);

					int width = 0;
					int height = 0;
					//判断是否以高度为基准
					if (containerWith / containerHeight > origiWidth / origiHeight) {
						height = containerHeight;
						width = (height * containerWith) / containerHeight;
					} else {

						width = containerWith;
						height = (containerHeight * width) / containerWith;
					}

					final int width1 = width;
					final int height1 = height;
					// View changes go through runMainUIThread, while the decoding and size math
					// above run on the calling thread.
					runMainUIThread(new Runnable() {

						@Override
						public void run() {
							setViewLayoutParas(adDrawable, width1, height1, adContent);
						}
					});

					super.showAdView(adContent);
				}
			}
		}
	}

	private void setViewLayoutParas(Drawable adDrawable, int width, int height, AdContent adContent){
		// The root is created and attached to the container on first display and reused
		// afterwards, so repeated calls only update params, image and click handler.
		if (mainRL == null) {
			mainRL = createView();
			if(viewGroup != null){
				viewGroup.addView(mainRL);
			}
		}


		// Hidden while params, image and click handler are replaced, then shown again at the end.
		mainRL.setVisibility(View.GONE);

		// 标示尺寸和位置
		int adMarkWidth = DimenUtil.dp2px(activity,33f);
		int adMarkHeight = DimenUtil.dp2px(activity,12f);
		RelativeLayout.LayoutParams adMarkImgParas = new RelativeLayout.LayoutParams(
				adMarkWidth, adMarkHeight);
		adMarkImgParas.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		adMarkImgParas.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// 加载广告图片和位置
		adMarkImg.setLayoutParams(adMarkImgParas);
		adImg.setImageDrawable(adDrawable);
		RelativeLayout.LayoutParams adParas = new RelativeLayout.LayoutParams(width, height);

		adImg.setLayoutParams(adParas);
		adImg.setMaxWidth(width);
		adImg.setMaxHeight(height);

		// 加载广告内容
		mainRL.setOnClickListener(new AdClick(activity, mainRL, this, adContent));

		mainRL.setVisibility(View.VISIBLE);

	}

	// 加载广告数据以后的操作
	@Override
	public void onAdDataLoadSuccess(List<AdContent> adContentList,
									AdContent adContent, int adCount) {
		super.onAdDataLoadSuccess(adContentList, adContent, adCount);

		if (adContent != null) {
			this.adContent = adContent;

			if(splashAdListener != null){
				splashAdListener.onLoadSuccess();
			}

			// 显示广告内容并开始倒计时
			showAdView(adContent);
			// showAdView above may return without drawing if the container is not measured yet;
			// the countdown still starts, and the pre-draw listener draws the ad later.
			showAd();
			skipView.setVisibility(View.VISIBLE);
			skipView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					if(splashAdListener != null && !isSkip) {
						splashAdListener.onAdClose();
						// Set after onAdClose, so a countdown thread that ends later and a second tap
						// skip their own close.
						isSkip = true;
					}
				}
			});
			
		} else {
			// A null content is only logged; no listener is told, so the skip view stays hidden
			// and the countdown never starts.
			try {
				throw new Exception("adContent is null");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
