// Stand-in for the AdMob SDK (see README.md): only what the ad adapter calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** Initialising always succeeds and every load fills, each answer on the main looper. */
public class MobileAds {
    /** For tests only: loads fail with "no fill". */
    public static boolean failLoads;
    /** For tests only: rewarded ads are closed before the reward is earned. */
    public static boolean skipRewards;

    /**
     * The status is empty here; AdMob's lists the state of each adapter.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
