// Stand-in for the Vungle SDK (see README.md): only what the ad adapter calls.
package com.vungle.warren;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** A banner: a plain orange view, since no creative is fetched. */
public class VungleBanner extends View {
    private final String placementId;
    private final PlayAdCallback callback;

    VungleBanner(Context context, String placementId, PlayAdCallback callback) {
        super(context);
        this.placementId = placementId;
        this.callback = callback;
        setBackgroundColor(Color.rgb(239, 108, 0));
    }

    public void renderAd() {
        callback.onAdStart(placementId);
        callback.onAdViewed(placementId);
    }

    /**
     * Empty here; the Vungle SDK releases the banner's ad resources.
     */
    public void destroyAd() {
    }
}
