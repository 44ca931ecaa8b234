// Stand-in for the AppLovin SDK (see README.md): only what the ad adapter calls.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
