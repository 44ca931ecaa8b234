// Stand-in for Google Play Billing (see README.md): only what the plug-in calls.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class PurchaseHistoryRecord {
    private final JSONObject json;

    PurchaseHistoryRecord(JSONObject json) {
        this.json = json;
    }

    public List<String> getProducts() {
        return Collections.singletonList(json.optString("productId"));
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return json.toString();
    }

    /**
     * A hash of the JSON, not a signature that the app's Play key would verify.
     */
    public String getSignature() {
        return Integer.toHexString(getOriginalJson().hashCode());
    }
}
