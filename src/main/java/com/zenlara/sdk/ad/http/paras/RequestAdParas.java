/*
 * Holds the parameters of one ad request: the constructor passes the context and appId to
 * BaseParas and copies every other argument into a private field, and setAdvertisingId can replace
 * the advertising id afterwards. None of these fields is read anywhere in this class.
 */
package com.zenlara.sdk.ad.http.paras;

import android.content.Context;

public class RequestAdParas extends BaseParas {

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }


    private String advertisingSpaceId;//广告位id
    private long time;//时间戳
    private String sign;
    private String keyword;
    private String advertisingId;
    private int advertisingNum;
    private String packageName;

    private int width,height;

    /**
     * Arguments are copied by position, and many share the String type, so callers must keep this
     * exact order: advertisingId and advertisingNum come before packageName and the size, and sign
     * comes after keyword.
     */
    public RequestAdParas(Context context,String appId, String advertisingId, int advertisingNum,String packageName,int width,int height,
                          String advertisingSpaceId, long time, String keyword, String sign, String appList, String packageNameUN) {
        super(context,appId);
        this.advertisingSpaceId = advertisingSpaceId;
        this.time = time;
        this.sign = sign;
        this.keyword = keyword;
        this.advertisingId = advertisingId;
        this.advertisingNum = advertisingNum;
        this.packageName = packageName;
        this.width = width;
        this.height = height;
        this.appList = appList;
        this.packageNameUN = packageNameUN;

    }

    private String appList;

    private String packageNameUN;

}
