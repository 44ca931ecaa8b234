// Stand-in for the AppLovin SDK (see README.md): only what the ad adapter calls.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
