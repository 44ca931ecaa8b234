// Stand-in for Google Play Billing (see README.md): only what the plug-in calls.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    String purchaseToken;

    /**
     * The builder and the built params are one object here, unlike the library's separate Builder.
     */
    public static AcknowledgePurchaseParams newBuilder() {
        return new AcknowledgePurchaseParams();
    }

    public AcknowledgePurchaseParams setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    public AcknowledgePurchaseParams build() {
        return this;
    }
}
