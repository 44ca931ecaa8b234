// Stand-in for the AppLovin SDK (see README.md): only what the ad adapter calls.
package com.applovin.adview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

/**
 * A banner: a plain blue view, since no creative is fetched. Its ad is displayed once both the ad
 * has arrived and the view is on screen, and hidden when the view is destroyed.
 */
public class AppLovinAdView extends View {
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAd ad;
    private boolean displayed;

    /**
     * The size and the zone id are ignored.
     */
    public AppLovinAdView(AppLovinAdSize size, String zoneId, Context context) {
        super(context);
        setBackgroundColor(Color.rgb(21, 101, 192));
    }

    public void setAdLoadListener(AppLovinAdLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener displayListener) {
        this.displayListener = displayListener;
    }

    /**
     * The click listener is dropped, so no click is ever reported, unlike the library's view.
     */
    public void setAdClickListener(AppLovinAdClickListener clickListener) {
    }

    public void loadNextAd() {
        AppLovinSdk.load(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd received) {
                ad = received;
                loadListener.adReceived(received);
                display();
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                loadListener.failedToReceiveAd(errorCode);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        display();
    }

    private void display() {
        if (ad != null && !displayed && isAttachedToWindow()) {
            displayed = true;
            displayListener.adDisplayed(ad);
        }
    }

    public void destroy() {
        if (displayed) {
            displayed = false;
            displayListener.adHidden(ad);
        }
        ad = null;
    }
}
