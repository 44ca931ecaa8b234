/*
 * Connects the Vungle (Liftoff) SDK to the app's AdManager for banner, interstitial and rewarded
 * video placements, each keyed by an id in mConfigValue. initAd starts the SDK and, on success,
 * calls loadAllAds; each load method checks shared flags (isInit, its own loading flag, and for
 * banner and interstitial isRemoveAds) and sets the ready and loading flags that the show methods
 * and isVideoReady read. Each show method stores the caller's AdCallBack in a field, reports
 * onStart, onClick and onFinish through it, then clears it and reloads once the ad ends. A banner
 * is two views: the FrameLayout mBannerView is added to the activity content and hosts the
 * VungleBanner mBannerAd, and isTryShowBanner lets a banner that finishes loading later display
 * itself.
 */
package com.ixdaro.ad.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vungle.warren.AdConfig;
import com.vungle.warren.Banners;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleBanner;
import com.vungle.warren.error.VungleException;
import com.ixdaro.NativeUtil;
import com.ixdaro.ad.AdManager;

import org.json.JSONObject;

public class VungleAdapter extends AdBaseAdapter {
    /**
     * Also returned by adName, so the same string identifies this adapter to AdManager and
     * prefixes every log line.
     */
    private static final String TAG = "Vungle_Liftoff";
    /**
     * Set only when a banner load succeeds; hideBanner destroys it and sets it back to null, so
     * showBanner can display only after a fresh load.
     */
    private VungleBanner mBannerAd;
    /**
     * Created once in loadBannerAds and reused across loads; its VISIBLE state is what hideBanner
     * and the load callback check to decide whether a banner is on screen.
     */
    private FrameLayout mBannerView;
    private ViewGroup mNativeView;

    static {
        // Runs when the class is first initialized and registers one instance with AdManager, so
        // the adapter is known to AdManager only once this class has been loaded.
        AdManager.ins().addAdapter(new VungleAdapter());
    }

    @Override
    public void initAd(Activity activity) {
        super.initAd(activity);
        if (isDebug) {
            Log.i("AdManager", "[" + TAG + "] Init Ad - " + mConfigValue.toString());
        }
        // With no app id, Vungle.init is never called, so onSuccess never runs and loadAllAds is
        // not reached from here.
        if ((mConfigValue.appId == null) || (mConfigValue.appId.isEmpty())) {
            return;
        }
        // The SDK gets the application context rather than the activity itself.
        Vungle.init(mConfigValue.appId, activity.getApplicationContext(), new InitCallback() {
            @Override
            public void onSuccess() {
                if (isDebug) {
                    Log.i("AdManager", "[" + TAG + " - Init] onSuccess");
                }
                loadAllAds();
            }

            @Override
            public void onError(VungleException exception) {
                if (isDebug) {
                    Log.i("AdManager", "[" + TAG + " - Init] onError : " + exception.getLocalizedMessage());
                }
                // On failure no loads are started here; control passes to tryInitAd instead.
                tryInitAd();
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
                if (isDebug) {
                    Log.i("AdManager", "[" + TAG + " - Init] onAutoCacheAdAvailable : " + placementId);
                }
            }
        });
    }

    @Override
    public void showBanner(AdManager.AdCallBack adBannerCallBack) {
        if (isDebug) {
            Log.i("AdManager", "[" + TAG + "] showBanner");
        }
        // Set before the readiness check so that if no banner is loaded yet, the load callback
        // sees the pending request and calls showBanner again once the banner arrives.
        isTryShowBanner = true;
        this.adBannerCallBack = adBannerCallBack;
        // Both the container and a loaded banner are needed. Otherwise a load starts, and because
        // loadBannerAds returns early while a load is in flight, repeated calls do not stack
        // requests.
        if ((mBannerView != null) && (mBannerAd != null)) {
            // Android rejects adding a view that still has a parent, so the container is detached
            // before it is re-added to the content.
            NativeUtil.removeSelfFromParent(mBannerView);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // Full width and wrap-content height; AdManager.isTopBanner picks the top edge,
            // otherwise the bottom edge centered horizontally.
            layoutParams.gravity = AdManager.ins().isTopBanner ? Gravity.TOP : (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            mActivity.addContentView(mBannerView, layoutParams);
            // Shown again, the banner leaves the container before it is added back.
            NativeUtil.removeSelfFromParent(mBannerAd);
            FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            mBannerView.addView(mBannerAd, bannerParams);
            mBannerAd.renderAd();
            mBannerView.setVisibility(View.VISIBLE);
            // onStart fires on every display, including the one triggered from the banner load
            // callback.
            if (this.adBannerCallBack != null) {
                this.adBannerCallBack.onStart(new JSONObject());
            }
        } else {
            loadBannerAds();
        }
    }

    @Override
    public void hideBanner() {
        if (isDebug) {
            Log.i("AdManager", "[" + TAG + "] hideBanner");
        }
        // Cleared first so a banner that finishes loading later is not shown by the load callback.
        isTryShowBanner = false;
        // Acts only when the container is visible; if it is hidden or was never created, the call
        // only clears the pending-show flag.
        if ((mBannerView != null) && (mBannerView.getVisibility() == View.VISIBLE)) {
            mBannerView.removeAllViews();
            NativeUtil.removeSelfFromParent(mBannerView);
            mBannerView.setVisibility(View.GONE);

            // The banner is destroyed and dropped, so the next showBanner must wait for the new
            // load started at the end of this block.
            mBannerAd.destroyAd();
            mBannerAd = null;

            // The caller hears onFinish once and is then forgotten, so later banner clicks no
            // longer reach it.
            if (adBannerCallBack != null) {
                adBannerCallBack.onFinish(new JSONObject());
                adBannerCallBack = null;
            }
            // Preloads a replacement; with isTryShowBanner now false, the load callback only
            // stores it and does not display it.
            loadBannerAds();
        }
    }

    @Override
    public void showInter(AdManager.AdCallBack adInterCallBack) {
        if (isDebug) {
            Log.i("AdManager", "[" + TAG + "] showInter");
        }
        // The callback is stored before the readiness check; if no ad can play, nothing is
        // reported to it, a load is started, and the next showInter replaces it.
        this.adInterCallBack = adInterCallBack;
        // Readiness is asked of the SDK directly rather than read from isInterReady.
        if (Vungle.canPlayAd(mConfigValue.interKey)) {
            Vungle.playAd(mConfigValue.interKey, new AdConfig(), new PlayAdCallback() {
                @Override
                public void creativeId(String creativeId) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - InterAd] creativeId：" + creativeId);
                    }
                }

                @Override
                public void onAdStart(String placementId) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - InterAd] onAdStart");
                    }
                    if (VungleAdapter.this.adInterCallBack != null) {
                        VungleAdapter.this.adInterCallBack.onStart(new JSONObject());
                    }
                }

                @Override
                public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - InterAd] onAdEnd: isCTAClicked = " + isCTAClicked);
                    }
                }

                @Override
                public void onAdEnd(String placementId) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - InterAd] onAdEnd");
                    }
                    // Because the callback is cleared after onFinish, a second call to this method
                    // reports nothing to the caller but still starts loadInterAds.
                    if (VungleAdapter.this.adInterCallBack != null) {
                        VungleAdapter.this.adInterCallBack.onFinish(new JSONObject());
                        VungleAdapter.this.adInterCallBack = null;
                    }
                    // The reload runs whether or not a caller was waiting.
                    loadInterAds();
                }

                @Override
                public void onAdClick(String placementId) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - InterAd] onAdClick");
                    }
                    if (VungleAdapter.this.adInterCallBack != null) {
                        VungleAdapter.this.adInterCallBack.onClick(new JSONObject());
                    }
                }

                @Override
                public void onAdRewarded(String placementId) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - InterAd] onAdRewarded");
                    }
                }

                @Override
                public void onAdLeftApplication(String placementId) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - InterAd] onAdLeftApplication");
                    }
                }

                @Override
                public void onError(String placementId, VungleException exception) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - InterAd] onError :" + exception.getLocalizedMessage());
                    }
                    // A failed play ends the show, so the caller hears onFinish and the next ad loads.
                    onAdEnd(placementId);
                }

                @Override
                public void onAdViewed(String placementId) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - InterAd] onAdViewed");
                    }
                }
            });
        } else {
            loadInterAds();
        }
    }


    @Override
    public boolean isVideoReady() {
        if (isDebug) {
            Log.i("AdManager", "[" + TAG + "] isVideoReady:" + isVideoReady);
        }
        // Queried while neither ready nor loading, it starts a load; that load completes
        // asynchronously, so this call still returns false.
        if ((!isVideoReady) && (!isVideoLoading)) {
            loadRewardAds();
        }
        return isVideoReady;
    }

    @Override
    public void showVideo(AdManager.AdCallBack adVideoCallBack) {
        if (isDebug) {
            Log.i("AdManager", "[" + TAG + "] showVideo");
        }
        // As with the interstitial, a callback stored when no ad can play is not notified; only
        // loadRewardAds is started.
        this.adVideoCallBack = adVideoCallBack;
        if (Vungle.canPlayAd(mConfigValue.videoKey)) {
            Vungle.playAd(mConfigValue.videoKey, new AdConfig(), new PlayAdCallback() {
                @Override
                public void creativeId(String creativeId) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - VideoAd] creativeId：" + creativeId);
                    }
                }

                @Override
                public void onAdStart(String placementId) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - VideoAd] onAdStart");
                    }
                    // Reset on each start so a reward earned in an earlier play cannot carry into
                    // this one's Status.
                    isVideoPlayFinish = false;
                    if (VungleAdapter.this.adVideoCallBack != null) {
                        VungleAdapter.this.adVideoCallBack.onStart(new JSONObject());
                    }
                }

                @Override
                public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - VideoAd] onAdEnd: isCTAClicked = " + isCTAClicked);
                    }
                }

                @Override
                public void onAdEnd(String placementId) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - VideoAd] onAdEnd");
                    }
                    if (VungleAdapter.this.adVideoCallBack != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // Status is true only if onAdRewarded ran after onAdStart; for
                            // example, a video closed before the reward point ends with Status
                            // false.
                            jsonObject.put("Status", isVideoPlayFinish);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        VungleAdapter.this.adVideoCallBack.onFinish(jsonObject);
                        VungleAdapter.this.adVideoCallBack = null;
                    }
                    // The reload runs whether or not a caller was waiting, and loadRewardAds
                    // clears isVideoReady before requesting.
                    loadRewardAds();
                }

                @Override
                public void onAdClick(String placementId) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - VideoAd] onAdClick");
                    }
                    if (VungleAdapter.this.adVideoCallBack != null) {
                        VungleAdapter.this.adVideoCallBack.onClick(new JSONObject());
                    }
                }

                @Override
                public void onAdRewarded(String placementId) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - VideoAd] onAdRewarded");
                    }
                    // This flag becomes the Status value that onAdEnd reports to the caller.
                    isVideoPlayFinish = true;
                }

                @Override
                public void onAdLeftApplication(String placementId) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - VideoAd] onAdLeftApplication");
                    }
                }

                @Override
                public void onError(String placementId, VungleException exception) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - VideoAd] onError : " + exception.getLocalizedMessage());
                    }
                    // A failed play ends the show unrewarded, so the caller hears Status false and
                    // the next ad loads.
                    isVideoPlayFinish = false;
                    onAdEnd(placementId);
                }

                @Override
                public void onAdViewed(String placementId) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - VideoAd] onAdViewed");
                    }
                }
            });
        } else {
            loadRewardAds();
        }
    }

    @Override
    public String adName() {
        return TAG;
    }

    @Override
    public boolean isOut() {
        // Returns true regardless of any load or display state.
        return true;
    }

    @Override
    public void onDestroy() {
        // Only the banner is released here; interstitial and video placements are left as they
        // are.
        if (mBannerAd != null) {
            mBannerAd.destroyAd();
        }
    }

    @Override
    public void loadBannerAds() {
        // Does nothing before initialization, while a banner request is already in flight, or once
        // ads are removed; the debug log comes after this check, so skipped calls log nothing.
        if ((!isInit) || (isBannerLoading) || (isRemoveAds)) {
            return;
        }
        if (isDebug) {
            Log.i("AdManager", "[" + TAG + "] loadBannerAds");
        }
        // An empty or missing key returns before any flag changes, so isBannerLoading stays false
        // and later calls check again.
        if ((mConfigValue.bannerKey == null) || (mConfigValue.bannerKey.isEmpty())) {
            return;
        }
        // The container starts hidden, and showBanner makes it visible only after attaching a
        // loaded banner.
        if (mBannerView == null) {
            mBannerView = new FrameLayout(mActivity);
            mBannerView.setVisibility(View.GONE);
        }
        // Flags are set before the asynchronous request; isBannerLoading blocks further requests
        // until onAdLoad or onError clears it.
        isBannerReady = false;
        isBannerLoading = true;
        AdConfig.AdSize size = AdConfig.AdSize.BANNER;
        Banners.loadBanner(mConfigValue.bannerKey, size, new LoadAdCallback() {
            @Override
            public void onAdLoad(String placementId) {
                if (isDebug) {
                    Log.i("AdManager", "[" + TAG + " - BannerAd] onAdLoad");
                }
                isBannerReady = true;
                isBannerLoading = false;
                // Uses the same key and size as the load; the PlayAdCallback receives this
                // banner's display events for as long as it lives.
                mBannerAd = Banners.getBanner(mConfigValue.bannerKey, size, new PlayAdCallback() {
                    @Override
                    public void creativeId(String creativeId) {
                        if (isDebug) {
                            Log.i("AdManager", "[" + TAG + " - VideoAd] BannerAd：" + creativeId);
                        }
                    }

                    @Override
                    public void onAdStart(String placementId) {
                        if (isDebug) {
                            Log.i("AdManager", "[" + TAG + " - BannerAd] onAdStart");
                        }
                    }

                    @Override
                    public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
                        if (isDebug) {
                            Log.i("AdManager", "[" + TAG + " - BannerAd] onAdEnd: isCTAClicked = " + isCTAClicked);
                        }
                    }

                    @Override
                    public void onAdEnd(String placementId) {
                        if (isDebug) {
                            Log.i("AdManager", "[" + TAG + " - BannerAd] onAdEnd");
                        }

                        // When the banner ends, it leaves the container, which is hidden, and a
                        // fresh banner is loaded; if a show is still pending, the load callback
                        // displays the new one.
                        mBannerView.removeAllViews();
                        mBannerView.setVisibility(View.GONE);
                        loadBannerAds();
                    }

                    @Override
                    public void onAdClick(String placementId) {
                        if (isDebug) {
                            Log.i("AdManager", "[" + TAG + " - BannerAd] onAdClick");
                        }
                        if (adBannerCallBack != null) {
                            adBannerCallBack.onClick(new JSONObject());
                        }
                    }

                    @Override
                    public void onAdRewarded(String placementId) {
                        if (isDebug) {
                            Log.i("AdManager", "[" + TAG + " - BannerAd] onAdRewarded");
                        }
                    }

                    @Override
                    public void onAdLeftApplication(String placementId) {
                        if (isDebug) {
                            Log.i("AdManager", "[" + TAG + " - BannerAd] onAdLeftApplication");
                        }
                    }

                    @Override
                    public void onError(String placementId, VungleException exception) {
                        if (isDebug) {
                            Log.i("AdManager", "[" + TAG + " - BannerAd] onError : " + exception.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onAdViewed(String placementId) {
                        if (isDebug) {
                            Log.i("AdManager", "[" + TAG + " - BannerAd] onAdViewed");
                        }
                    }
                });
                // Completes a show requested before loading finished. For example, showBanner is
                // called with nothing loaded, so isTryShowBanner is true and a load starts; here
                // mBannerAd is now set and the container is still GONE, so showBanner attaches it
                // and fires onStart for the stored callback.
                if (isTryShowBanner && (mBannerView.getVisibility() != View.VISIBLE)) {
                    showBanner(adBannerCallBack);
                }
            }

            @Override
            public void onError(String placementId, VungleException exception) {
                if (isDebug) {
                    Log.i("AdManager", "[" + TAG + " - BannerAd] onError : " + exception.getLocalizedMessage());
                }
                // No retry is scheduled; the next showBanner or hideBanner starts a new request.
                isBannerReady = false;
                isBannerLoading = false;
            }
        });
    }

    @Override
    public void loadInterAds() {
        // Uses the same gating as banner loading: no init, a request in flight, or ads removed.
        if ((!isInit) || (isInterLoading) || (isRemoveAds)) {
            return;
        }
        if (isDebug) {
            Log.i("AdManager", "[" + TAG + "] loadInterAds");
        }
        if ((mConfigValue.interKey == null) || (mConfigValue.interKey.isEmpty())) {
            return;
        }
        // Cleared before the request so isInterReady never reports a placement whose load is still
        // pending.
        isInterReady = false;
        isInterLoading = true;
        Vungle.loadAd(mConfigValue.interKey, new LoadAdCallback() {
            @Override
            public void onAdLoad(String placementId) {
                if (isDebug) {
                    Log.i("AdManager", "[" + TAG + " - InterAd] onAdLoad");
                }
                isInterReady = true;
                isInterLoading = false;
                // Success reports to finishTryLoadInterAds, and failure below hands off to
                // tryLoadInterAds, both from the base adapter.
                finishTryLoadInterAds();
            }

            @Override
            public void onError(String placementId, VungleException exception) {
                if (isDebug) {
                    Log.i("AdManager", "[" + TAG + " - InterAd] onError :" + exception.getLocalizedMessage());
                }
                isInterReady = false;
                isInterLoading = false;
                tryLoadInterAds();
            }
        });
    }

    @Override
    public void loadRewardAds() {
        // Unlike banner and interstitial loads, isRemoveAds is not checked here, so rewarded video
        // keeps loading after ads are removed.
        if ((!isInit) || (isVideoLoading)) {
            return;
        }
        if (isDebug) {
            Log.i("AdManager", "[" + TAG + "] loadRewardAds");
        }
        // Returns before setting isVideoLoading, so a missing key leaves the flags unchanged and
        // isVideoReady keeps calling back into this method.
        if ((mConfigValue.videoKey == null) || (mConfigValue.videoKey.isEmpty())) {
            return;
        }
        isVideoReady = false;
        isVideoLoading = true;
        Vungle.loadAd(mConfigValue.videoKey, new LoadAdCallback() {
            @Override
            public void onAdLoad(String placementId) {
                if (isDebug) {
                    Log.i("AdManager", "[" + TAG + " - VideoAd] onAdLoad");
                }
                // No follow-up is made on success; showVideo checks readiness through
                // Vungle.canPlayAd and not through this flag.
                isVideoReady = true;
                isVideoLoading = false;
            }

            @Override
            public void onError(String placementId, VungleException exception) {
                if (isDebug) {
                    Log.i("AdManager", "[" + TAG + " - VideoAd] onError : " + exception.getLocalizedMessage());
                }
                // No retry is made here; the next isVideoReady or showVideo call starts another
                // load.
                isVideoReady = false;
                isVideoLoading = false;
            }
        });
    }
}
