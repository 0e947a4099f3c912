/*
 * Receives the result of SDKInterface.initSDK; a failure carries a message and a throwable.
 */
package com.zenlara.sdk.adInterface;

/**
 * SDK初始化结果
 */
public interface InitSDKListener {
    void initSuccess();

    void initFail(String message, Throwable throwable);
}
