// Stand-in for Google Play Billing (see README.md): only what the plug-in calls.
package com.android.billingclient.api;

public class ConsumeParams {
    String purchaseToken;

    /**
     * The builder and the params are one object, unlike in the library.
     */
    public static ConsumeParams newBuilder() {
        return new ConsumeParams();
    }

    public ConsumeParams setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    public ConsumeParams build() {
        return this;
    }
}
