// Stand-in for the Vungle SDK (see README.md): only what the ad adapter calls.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

/**
 * Initialising always succeeds and every load fills its placement, each answer on the main looper.
 * A loaded placement plays once, through to its reward and end.
 */
public class Vungle {
    /** For tests only: loads fail with "no fill". */
    public static boolean failLoads;
    /** For tests only: ads end before the reward is earned. */
    public static boolean skipRewards;
    static final Set<String> loaded = new HashSet<>();
    static Context appContext;

    /**
     * The app ID is ignored and init never fails, unlike Vungle.
     */
    public static void init(String appId, Context context, InitCallback callback) {
        appContext = context;
        post(callback::onSuccess);
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        post(() -> {
            if (failLoads) {
                callback.onError(placementId, new VungleException("No fill for " + placementId));
            } else {
                loaded.add(placementId);
                callback.onAdLoad(placementId);
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    /**
     * Plays even a placement that was never loaded, where Vungle reports an error through onError.
     */
    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        loaded.remove(placementId);
        boolean rewarded = !skipRewards;
        post(() -> {
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
            if (rewarded) {
                callback.onAdRewarded(placementId);
            }
            callback.onAdEnd(placementId, rewarded, false);
            callback.onAdEnd(placementId);
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
