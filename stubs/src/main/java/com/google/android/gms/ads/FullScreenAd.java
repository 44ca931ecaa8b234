// Stand-in for the AdMob SDK (see README.md): only what the ad adapter calls.
package com.google.android.gms.ads;

import java.util.function.Consumer;

/** What the interstitial, rewarded and app-open ads share: each plays through once when shown. */
public abstract class FullScreenAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    /** Answers a load on the main looper: filled, or "no fill" while loads are made to fail. */
    protected static void load(Consumer<LoadAdError> failed, Runnable loaded) {
        MobileAds.post(() -> {
            if (MobileAds.failLoads) {
                failed.accept(new LoadAdError(3, "No fill."));
            } else {
                loaded.run();
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Nothing is drawn: the callbacks all arrive in one post. A callback must be set first, or
     * this throws, where AdMob shows the ad without one.
     */
    protected void play(Runnable reward) {
        MobileAds.post(() -> {
            if (shown) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
                return;
            }
            shown = true;
            callback.onAdShowedFullScreenContent();
            if (reward != null && !MobileAds.skipRewards) {
                reward.run();
            }
            callback.onAdDismissedFullScreenContent();
        });
    }
}
