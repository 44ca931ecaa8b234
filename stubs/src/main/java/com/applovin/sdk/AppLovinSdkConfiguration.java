// Stand-in for the AppLovin SDK (see README.md): only what the ad adapter calls.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    /** No consent dialog is shown by the stand-in. */
    public String getConsentDialogState() {
        return "DOES_NOT_APPLY";
    }
}
