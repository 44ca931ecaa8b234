// Stand-in for the AppLovin SDK (see README.md): only what the ad adapter calls.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    /**
     * Ignored here; the SDK turns on verbose logging.
     */
    public void setVerboseLogging(boolean verboseLogging) {
    }
}
