/*
 * In the tests the seconds count down, 2 then 1, before onAdClose.
 */
package com.zenlara.sdk.adInterface;

/**
 * 开屏广告事件通知，另有倒计时
 */
public interface SplashAdListener extends AdListener {
    void onAdCountdown(int seconds);
}
