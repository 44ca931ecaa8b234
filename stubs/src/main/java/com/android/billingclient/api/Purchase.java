// Stand-in for Google Play Billing (see README.md): only what the plug-in calls.
package com.android.billingclient.api;

import org.json.JSONObject;

/** A paid purchase; the store keeps it as its own history record too. */
public class Purchase extends PurchaseHistoryRecord {
    final String productType;
    boolean acknowledged;

    Purchase(JSONObject json, String productType) {
        super(json);
        this.productType = productType;
    }

    /**
     * Never PENDING here, unlike the library's purchases.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public interface PurchaseState {
        int PURCHASED = 1;
    }
}
