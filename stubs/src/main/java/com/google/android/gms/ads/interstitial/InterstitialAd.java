// Stand-in for the AdMob SDK (see README.md): only what the ad adapter calls.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        load(callback::onAdFailedToLoad, () -> callback.onAdLoaded(new InterstitialAd()));
    }

    /**
     * Nothing is drawn; the callback hears shown, then dismissed.
     */
    public void show(Activity activity) {
        play(null);
    }
}
