// Stand-in for the Vungle SDK (see README.md): only what the ad adapter calls.
package com.vungle.warren;

public class Banners {
    public static void loadBanner(String placementId, AdConfig.AdSize size, LoadAdCallback callback) {
        // The size is ignored; the banner loads like any other placement.
        Vungle.loadAd(placementId, callback);
    }

    /** The loaded banner of this placement, or null when none is loaded. */
    public static VungleBanner getBanner(String placementId, AdConfig.AdSize size, PlayAdCallback callback) {
        return Vungle.loaded.remove(placementId) ? new VungleBanner(Vungle.appContext, placementId, callback) : null;
    }
}
