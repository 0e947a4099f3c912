/*
 * Stamps an SDKInfo with the API and SDK version constants at construction and logs them; the info
 * object must be non-null.
 */
package com.zenlara.sdk.ad;

import com.zenlara.sdk.ad.model.SDKInfo;

public class SDKStatus {
    private SDKInfo sdkInfo;

    public SDKStatus(SDKInfo _sdkInfo) {
        sdkInfo = _sdkInfo;
        sdkInfo.setApiVersion(getApiVersion());
        sdkInfo.setSdkVersion(getSDKVersion());
        AdLog.v("SDKStatus", "ApiVersion=" + getApiVersion() + ";SDKVersion=" + getSDKVersion());
    }

    public String getApiVersion() {
        return AdConfigConst.API_VERSION;
    }

    public String getSDKVersion() {
        return AdConfigConst.SDK_VERSION;
    }
}
