/*
 * Hosts an ad landing page in a full-screen layout with a title bar (back icon, centred title,
 * close icon) above a progress-showing WebView, and exposes a JavaScript bridge to the page.
 * getBundleData reads the title and url from the launching Intent, and createLayout builds the
 * views and then calls bindData. bindData first tries the url as a deep link and finishes the
 * activity if that succeeds; otherwise it loads the url and registers the bridge. Each bridge call
 * runs only while the current page, tracked through onPageStarted, has the same scheme, host and
 * port as the ad url.
 */
package com.zenlara.sdk.ad.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlara.sdk.ad.AdConfigConst;
import com.zenlara.sdk.ad.AdLog;
import com.zenlara.sdk.ad.utils.AppUtils;
import com.zenlara.sdk.ad.utils.DimenUtil;
import com.zenlara.sdk.ad.utils.DownloadAPKUtils;
import com.zenlara.sdk.ad.utils.ImageUtil;
import com.zenlara.sdk.ad.utils.PathUtils;
import com.zenlara.sdk.adInterface.ViewBase;

public class ViewWeb extends ViewBase {
    private static final String TAG = "ViewWeb";
    private ImageView closeImg, backImg;
    private TextView titleTxt;
    private ProgressWebView webView;

    private String title;
    private String url;
    /**
     * Written by the WebView client callback and read from bridge calls, so it is volatile to keep
     * the latest value visible across those threads.
     */
    private volatile String pageUrl;    // the page shown now; the bridge serves only the ad url's own site

    public static final String TITLE_PARA = "title";
    public static final String URL_PARA = "url";


    public ViewWeb(Activity activity) {
        super(activity);
    }

    public void createLayout() {
        // Fixed ids let the WebView be placed below the title bar with a RelativeLayout BELOW
        // rule; the close icon gets 200.
        int topRLId = 100;
        int closeImgId = topRLId + 100;
        int backGroupColor = Color.rgb(232, 232, 232);
        int topBottomPadding = DimenUtil.dp2px(activity, 5);
        int imgWidthHeight = DimenUtil.dp2px(activity, 33);    //图片高度

        RelativeLayout.LayoutParams mainRLParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(mainRLParams);

        RelativeLayout topRL = new RelativeLayout(activity);
        RelativeLayout.LayoutParams topRLParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        topRL.setPadding(topBottomPadding, topBottomPadding, topBottomPadding, topBottomPadding);
        topRLParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topRL.setBackgroundColor(backGroupColor);
        topRL.setLayoutParams(topRLParams);
        topRL.setId(topRLId);
        addView(topRL);


        closeImg = new ImageView(activity);
        RelativeLayout.LayoutParams closeImgParams = new RelativeLayout.LayoutParams(imgWidthHeight, imgWidthHeight);
        closeImgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeImg.setLayoutParams(closeImgParams);
        closeImg.setId(closeImgId);
        topRL.addView(closeImg);


        backImg = new ImageView(activity);
        RelativeLayout.LayoutParams backImgParams = new RelativeLayout.LayoutParams(imgWidthHeight, imgWidthHeight);
        backImgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backImg.setLayoutParams(backImgParams);
        topRL.addView(backImg);

        titleTxt = new TextView(activity);
        RelativeLayout.LayoutParams titleTxtParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleTxtParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        int marginLeft = DimenUtil.dp2px(activity, 15);
        titleTxtParams.setMargins(marginLeft, 0, 0, 0);
        titleTxt.setLayoutParams(titleTxtParams);
        titleTxt.setText("加载中");
        titleTxt.setTextSize(18);
        titleTxt.setTextColor(Color.BLACK);
        topRL.addView(titleTxt);


        // The WebView fills the rest of the parent below the bar, so the bar's id must be set
        // before this rule resolves.
        webView = new ProgressWebView(activity, null);
        RelativeLayout.LayoutParams webViewRLParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webViewRLParams.addRule(RelativeLayout.BELOW, topRLId);
        webView.setLayoutParams(webViewRLParams);
        addView(webView);

        // bindData reads title and url, so getBundleData must have filled them before createLayout
        // runs.
        bindData();

    }


    public void onActivityResume() {

    }

    public void onActivityPause() {

    }

    public void onActivityStart() {

    }

    public void onActivityDestroy() {
        // An empty document is loaded first to stop the current page, then history is cleared and
        // the view is detached from its parent before destroy(). The field is nulled so later back
        // handling skips the WebView.
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    public void onActivityTouchEvent(MotionEvent event) {

    }

    public void onActivityKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activityBack();
        }
    }

    /**
     * Steps back through the WebView's history while there is any, and finishes the activity only
     * once no earlier page remains.
     */
    private void activityBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            if (activity != null) {
                if (!activity.isFinishing())
                    activity.finish();
            }
        }
    }

    public void getBundleData() {
        title = activity.getIntent().getStringExtra(TITLE_PARA);
        url = activity.getIntent().getStringExtra(URL_PARA);
    }

    protected void bindData() {
        titleTxt.setText(title);
        closeImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        backImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activityBack();
            }
        });

        // If the url opens an app by deep link, nothing is loaded and the activity closes straight
        // away.
        boolean isDeepLink = AppUtils.startAppByDeepLink(activity, url);
        if (!isDeepLink) {
            // Seeded with the ad url so bridge checks pass before the first onPageStarted arrives.
            pageUrl = url;
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String startedUrl, Bitmap favicon) {
                    // Every navigation, including redirects and links followed inside the page,
                    // moves the page the bridge checks against.
                    pageUrl = startedUrl;
                }
            });
            webView.loadUrl(url);
            webView.setProgressChangedCompleteListener(new ProgressWebView.ProgressChangedCompleteListener() {
                @Override
                public void webLoadComplete() {
                }
            });
            initImageResource();
            setWebSettings();
            // Pages reach this object's @JavascriptInterface methods as window.android, for
            // example android.OpenAPP(pkg).
            webView.addJavascriptInterface(this, "android");
        } else {
            activity.finish();
        }
    }

    private void initImageResource() {

        Bitmap closeClick = ImageUtil.getImageFromAssets(activity, AdConfigConst.NOCIRCLE_CLOSE_IMG);
        Bitmap backClick = ImageUtil.getImageFromAssets(activity, AdConfigConst.SSP_AD_BACK_IMG);
        closeImg.setImageBitmap(closeClick);
        backImg.setImageBitmap(backClick);
    }


    protected void setWebSettings() {
        WebSettings webSetting = webView.getSettings();
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setDisplayZoomControls(false);
        // Cache mode is set again further down, and that later LOAD_NO_CACHE call is the one in
        // effect.
        webSetting.setCacheMode(android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSetting.setDefaultTextEncodingName("utf-8");
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setGeolocationEnabled(true);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // On API 16 and up, file: pages may not read other file: or other-origin content, even
            // though file access itself is allowed above.
            webSetting.setAllowUniversalAccessFromFileURLs(false);
            webSetting.setAllowFileAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up, some insecure sub-resources on an https page load in compatibility
            // mode rather than all being blocked.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSetting.setLoadsImagesAutomatically(true);


        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setAppCachePath(this.getContext().getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSetting.setDatabasePath(this.getContext().getDir("databases", Context.MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(this.getContext().getDir("geolocation", Context.MODE_PRIVATE).getPath());

        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // The instance must exist before getInstance() is used, so create comes first, then
        // cookies are synced.
        CookieSyncManager.createInstance(getContext());
        CookieSyncManager.getInstance().sync();
    }

    private boolean isAdSite() {
        Uri page = Uri.parse(pageUrl), ad = Uri.parse(url);
        return String.valueOf(ad.getScheme()).equalsIgnoreCase(page.getScheme())
                && String.valueOf(ad.getHost()).equalsIgnoreCase(page.getHost()) && ad.getPort() == page.getPort();
    }

    /**
     * Hands the given url to any app that handles ACTION_VIEW, such as a browser, outside this
     * WebView.
     */
    @JavascriptInterface
    public void Browser(String url) {
        if (!isAdSite()) return;
        AdLog.v(TAG, "Browser url=" + url);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public int CheckInstall(String packageName) {
        if (!isAdSite()) return 0;
        AdLog.v(TAG, "OpenAPP CheckInstall=" + packageName);
        return AppUtils.isHadSetup(activity, packageName) ? 1 : 0;
    }

    @JavascriptInterface
    public void OpenAPP(String packageName) {
        if (!isAdSite()) return;
        AdLog.v(TAG, "OpenAPP packageName=" + packageName);
        // The package name is passed as given by the page, with no further checks here.
        AppUtils.startAPP(activity, packageName);
    }

    @JavascriptInterface
    public void InstallAPP(String apkDownLoadURL) {
        if (!isAdSite()) return;
        AdLog.v(TAG, "OpenAPP InstallAPP=" + apkDownLoadURL);
        // The name is the text after the last slash. Without ".apk" and longer than 10 characters,
        // only the last 10 are kept, so ".../dl/abcdefghijklmn" gives "efghijklmn", while
        // ".../game.apk" stays "game.apk".
        String apkName = apkDownLoadURL.substring(apkDownLoadURL.lastIndexOf("/") + 1);
        if (!apkName.contains(".apk") && apkName.length() > 10)
            apkName = apkName.substring(apkName.length() - 10);

        // The local target path is worked out from the download url. The listener below ignores
        // start, success, failure and install events, so this page learns nothing about progress.
        String fileName = PathUtils.getLocalAPPPath(activity, apkDownLoadURL, "xianwan");
        DownloadAPKUtils.getInstance(activity).addDownloadApp(apkDownLoadURL, apkName, fileName,
                new DownloadAPKUtils.DownLoadAppListener() {
                    @Override
                    public void startDownLoad() {
                    }

                    @Override
                    public void downLoadSucess(String appPath, String packageName) {
                    }

                    @Override
                    public void downLoadFail(Exception e) {
                    }


                    @Override
                    public void appSetup(String appPath, String packageName) {
                    }
                });
    }

}
