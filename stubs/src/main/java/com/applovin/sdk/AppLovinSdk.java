// Stand-in for the AppLovin SDK (see README.md): only what the ad adapter calls.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Initialising always succeeds and every load fills, each answer on the main looper. */
public class AppLovinSdk {
    /** For tests only: loads fail with "no fill" (204). */
    public static boolean failLoads;
    /** For tests only: rewarded videos end before the reward is verified. */
    public static boolean skipRewards;
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinAdService adService = new AppLovinAdService();

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * The context is ignored and initialising never fails, unlike the SDK; the listener gets a
     * fixed configuration on a later main-looper turn.
     */
    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Answers a load on the main looper with a new ad, or "no fill" while loads are made to fail. */
    public static void load(AppLovinAdLoadListener listener) {
        post(() -> {
            if (failLoads) {
                listener.failedToReceiveAd(204);
            } else {
                listener.adReceived(new AppLovinAd());
            }
        });
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
