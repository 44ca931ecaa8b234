// Stand-in for the AppLovin SDK (see README.md): only what the ad adapter calls.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

/** Shows an interstitial, which plays through: displayed, its video played, then hidden. */
public class AppLovinInterstitialAdDialog {
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdVideoPlaybackListener playbackListener;

    public void setAdDisplayListener(AppLovinAdDisplayListener displayListener) {
        this.displayListener = displayListener;
    }

    /**
     * The click listener is dropped, so no click is ever reported, unlike the SDK, which passes
     * clicks to it.
     */
    public void setAdClickListener(AppLovinAdClickListener clickListener) {
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    public void showAndRender(AppLovinAd ad) {
        AppLovinSdk.post(() -> {
            displayListener.adDisplayed(ad);
            playbackListener.videoPlaybackBegan(ad);
            playbackListener.videoPlaybackEnded(ad, 100, true);
            displayListener.adHidden(ad);
        });
    }
}
