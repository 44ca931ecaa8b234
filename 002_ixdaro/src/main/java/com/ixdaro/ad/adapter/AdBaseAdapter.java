/*
 * Base for ad network adapters. initAd fills mConfigValue and the debug and remove-ads flags from
 * AdManager's per-adapter config, a subclass calls loadAllAds once its network is up, and the show
 * methods take the game's AdCallBack. The protected ready, loading and finish flags are state for
 * subclasses to maintain; this class itself only sets isInit. Retries are posted to the main
 * looper, so loadInterAds and initAd always run again on the main thread, whatever thread reported
 * the failure.
 */
package com.ixdaro.ad.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ixdaro.ad.AdManager;

import org.json.JSONObject;

/**
 * What every ad network adapter shares: its config, its state flags and the game's callbacks.
 * A format that a network lacks does nothing here.
 */
public abstract class AdBaseAdapter {
    /** How often a failed interstitial load or init is tried again, and after how long. */
    static final int MAX_RETRIES = 3;
    /**
     * In milliseconds: each retry runs 5000 ms after it is scheduled, so three interstitial
     * retries that all fail end at least 15 seconds after the first failure.
     */
    static final long RETRY_DELAY_MS = 5000;

    protected Activity mActivity;
    protected final ConfigValue mConfigValue = new ConfigValue();
    protected boolean isDebug;
    protected boolean isRemoveAds;
    protected boolean isInit;

    protected boolean isTryShowBanner;
    protected boolean isBannerReady;
    protected boolean isBannerLoading;
    protected boolean isInterReady;
    protected boolean isInterLoading;
    protected boolean isVideoReady;
    protected boolean isVideoLoading;
    protected boolean isVideoPlayFinish;
    protected boolean isSplashReady;
    protected boolean isSplashLoading;

    protected AdManager.AdCallBack adBannerCallBack;
    protected AdManager.AdCallBack adInterCallBack;
    protected AdManager.AdCallBack adVideoCallBack;
    protected AdManager.AdCallBack adSplashCallBack;

    private int mInterRetries;
    private int mInitRetries;

    public static class ConfigValue {
        public String appId;
        public String bannerKey;
        public String interKey;
        public String videoKey;
        public String splashKey;

        @Override
        public String toString() {
            return "appId=" + appId + ", bannerKey=" + bannerKey + ", interKey=" + interKey
                    + ", videoKey=" + videoKey + ", splashKey=" + splashKey;
        }
    }

    /** Keeps the activity and reads this adapter's config from AdManager. */
    public void initAd(Activity activity) {
        mActivity = activity;
        JSONObject config = AdManager.ins().getAdConfig(adName());
        // optString with a null fallback leaves a missing key as null, so a subclass can tell an
        // absent key from an empty string.
        mConfigValue.appId = config.optString("appId", null);
        mConfigValue.bannerKey = config.optString("bannerKey", null);
        mConfigValue.interKey = config.optString("interKey", null);
        mConfigValue.videoKey = config.optString("videoKey", null);
        mConfigValue.splashKey = config.optString("splashKey", null);
        // optBoolean gives false when the key is missing, so ads are shown and debug is off unless
        // the config says otherwise.
        isDebug = config.optBoolean("isDebug");
        isRemoveAds = config.optBoolean("isRemoveAds");
    }

    /** Marks the network ready and loads every format. */
    protected void loadAllAds() {
        // isInit is set before the loads start, so any load method that checks it already sees the
        // network as ready.
        isInit = true;
        loadBannerAds();
        loadInterAds();
        loadRewardAds();
        loadSplashAds();
    }

    /** After a failed interstitial load: loads again a little later, at most MAX_RETRIES times in a row. */
    protected void tryLoadInterAds() {
        // The count grows with each scheduled retry and drops back only in finishTryLoadInterAds.
        // For example, three failures in a row schedule three reloads, and a fourth failure
        // schedules none until a subclass calls finishTryLoadInterAds.
        if (mInterRetries < MAX_RETRIES) {
            mInterRetries++;
            new Handler(Looper.getMainLooper()).postDelayed(this::loadInterAds, RETRY_DELAY_MS);
        }
    }

    /**
     * Resets the interstitial retry count, so the next run of failures gets its full MAX_RETRIES
     * again.
     */
    protected void finishTryLoadInterAds() {
        mInterRetries = 0;
    }

    /** After a failed init: inits again a little later, at most MAX_RETRIES times. */
    protected void tryInitAd() {
        // mInitRetries is never reset in this class, so an adapter gets at most three init retries
        // over its life. Each retry calls initAd with the kept activity, so a subclass's override
        // of initAd runs again.
        if (mInitRetries < MAX_RETRIES) {
            mInitRetries++;
            new Handler(Looper.getMainLooper()).postDelayed(() -> initAd(mActivity), RETRY_DELAY_MS);
        }
    }

    public void showBanner(AdManager.AdCallBack adBannerCallBack) {
    }

    public void hideBanner() {
    }

    public abstract void showInter(AdManager.AdCallBack adInterCallBack);

    public abstract boolean isVideoReady();

    public abstract void showVideo(AdManager.AdCallBack adVideoCallBack);

    public void showSplash(AdManager.AdCallBack adSplashCallBack) {
    }

    public void onDestroy() {
    }

    public void loadBannerAds() {
    }

    public abstract void loadInterAds();

    public abstract void loadRewardAds();

    public void loadSplashAds() {
    }

    public abstract String adName();

    /** Whether the network serves players outside China. */
    public abstract boolean isOut();
}
