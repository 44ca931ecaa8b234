/*
 * Connects the AppLovin SDK to the shared AdManager for three formats: banner, interstitial and
 * rewarded video. The static block registers an instance with AdManager when the class loads.
 * initAd starts the SDK and, once it reports ready, loads every format. Each loadX method sets the
 * base-class isXLoading/isXReady flags and asks the SDK for an ad, with listeners that update
 * those flags. Each show method displays a loaded ad or, failing that, starts a load, and passes
 * SDK display, click and hide events on to the stored AdManager.AdCallBack as onStart, onClick and
 * onFinish.
 */
package com.ixdaro.ad.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.ixdaro.NativeUtil;
import com.ixdaro.ad.AdManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps one live SDK object per format; the loading, ready and callback fields it relies on come
 * from AdBaseAdapter.
 */
public class AppLovinAdapter extends AdBaseAdapter {
    private static final String TAG = "AppLovin";
    /**
     * Banner view built by loadBannerAds; null after hideBanner destroys it until the next load
     * creates a new one.
     */
    private AppLovinAdView mBannerAd;
    private AppLovinIncentivizedInterstitial mRewardVideoAd;
    /**
     * Set only by a successful interstitial load and cleared when that ad is hidden, so a non-null
     * value means an unshown, loaded ad.
     */
    private AppLovinAd mInterstitialAd;

    static {
        // Registration runs once, when the JVM first loads this class, so the adapter reaches
        // AdManager only if something loads the class.
        AdManager.ins().addAdapter(new AppLovinAdapter());
    }

    @Override
    public void initAd(Activity activity) {
        // Base setup runs first because the code below reads mConfigValue, isDebug and mActivity.
        super.initAd(activity);

        if (isDebug) {
            Log.i("AdManager", "[" + TAG + "] Init Ad - " + mConfigValue.toString());
            AppLovinSdk.getInstance(activity).getSettings().setVerboseLogging(true);
        }

        // With a null or empty appId the SDK is never initialized and no load starts from here.
        if (mConfigValue.appId != null && !mConfigValue.appId.isEmpty()) {
            AppLovinSdk.initializeSdk(mActivity, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - Init] onSdkInitialized : " + configuration.getConsentDialogState());
                    }

                    // Ads are requested only after the SDK reports it is initialized, not as soon
                    // as initAd returns.
                    loadAllAds();
                }
            });
        }
    }

    @Override
    public void showBanner(AdManager.AdCallBack callBack) {
        if (isDebug) {
            Log.i("AdManager", "[" + TAG + "] showBanner");
        }

        // The intent to show is remembered so that adReceived in loadBannerAds can call showBanner
        // again once a banner arrives.
        isTryShowBanner = true;
        adBannerCallBack = callBack;

        if (mBannerAd != null) {
            // An Android view can have only one parent, so the banner is detached before
            // addContentView, which would otherwise throw on a second show.
            NativeUtil.removeSelfFromParent(mBannerAd);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Because of the ternary, a top banner gets only TOP while a bottom banner gets
            // BOTTOM|CENTER_HORIZONTAL; the view is MATCH_PARENT wide either way.
            layoutParams.gravity = (AdManager.ins().isTopBanner ? Gravity.TOP : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            mActivity.addContentView(mBannerAd, layoutParams);
            mBannerAd.setVisibility(View.VISIBLE);
        } else {
            // No view exists yet; the load's adReceived will re-enter this method because
            // isTryShowBanner is now true.
            loadBannerAds();
        }
    }

    @Override
    public void hideBanner() {
        if (isDebug) {
            Log.i("AdManager", "[" + TAG + "] hideBanner");
        }

        isTryShowBanner = false;

        // Only a visible banner is torn down; hiding an absent or already hidden banner changes
        // nothing except isTryShowBanner.
        if (mBannerAd != null && mBannerAd.getVisibility() == View.VISIBLE) {
            NativeUtil.removeSelfFromParent(mBannerAd);
            mBannerAd.setVisibility(View.GONE);

            // The old view is destroyed and a new one preloaded at once, so the next showBanner
            // can attach a banner that is already loading or ready; the new view stays GONE until
            // then.
            mBannerAd.destroy();
            mBannerAd = null;
            loadBannerAds();
        }
    }

    @Override
    public void showInter(AdManager.AdCallBack callBack) {
        if (isDebug) {
            Log.i("AdManager", "[" + TAG + "] showInter");
        }
        adInterCallBack = callBack;

        if (mInterstitialAd != null) {
            // A new dialog is built on each show, so these listeners belong to this one display.
            AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(mActivity), mActivity);
            interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - InterAd] adDisplayed");
                    }
                    if (adInterCallBack != null) {
                        adInterCallBack.onStart(new JSONObject());
                    }
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - InterAd] adHidden");
                    }
                    if (adInterCallBack != null) {
                        adInterCallBack.onFinish(new JSONObject());
                        adInterCallBack = null;
                    }

                    // The shown ad is spent; after an interstitial closes, the next one is requested
                    // right away.
                    mInterstitialAd = null;
                    loadInterAds();
                }
            });
            interstitialAd.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - InterAd] adClicked");
                    }
                    if (adInterCallBack != null) {
                        adInterCallBack.onClick(new JSONObject());
                    }
                }
            });
            interstitialAd.setAdVideoPlaybackListener(new AppLovinAdVideoPlaybackListener() {
                @Override
                public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - InterAd] videoPlaybackBegan");
                    }
                }

                @Override
                public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - InterAd] videoPlaybackEnded");
                    }
                }
            });
            // Renders the ad from loadInterAds; adHidden later clears it and requests a
            // replacement.
            interstitialAd.showAndRender(mInterstitialAd);
        } else {
            // With no loaded ad the callback is kept, but nothing is displayed when the load
            // finishes; a later showInter call shows it.
            loadInterAds();
        }
    }

    @Override
    public boolean isVideoReady() {
        if (isDebug) {
            Log.i("AdManager", "[" + TAG + "] isVideoReady:" + isVideoReady);
        }
        // Besides reporting the flag, this starts a load when there is no ad object or when the
        // last load failed (neither ready nor loading). The returned value is read before any such
        // load completes, so the call that starts it returns false.
        if (mRewardVideoAd == null) {
            loadRewardAds();
        } else if (!isVideoReady && !isVideoLoading) {
            loadRewardAds();
        }
        return isVideoReady;
    }

    @Override
    public void showVideo(AdManager.AdCallBack callBack) {
        if (isDebug) {
            Log.i("AdManager", "[" + TAG + "] showVideo");
        }
        adVideoCallBack = callBack;

        // Readiness is asked of the SDK object itself rather than of isVideoReady.
        if (mRewardVideoAd != null && mRewardVideoAd.isAdReadyToDisplay()) {
            mRewardVideoAd.show(mActivity, new AppLovinAdRewardListener() {
                @Override
                public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - VideoAd] userRewardVerified");
                    }
                    // This flag becomes the Status sent with onFinish; adDisplayed resets it to
                    // false, so Status is true only when verification arrives after display and
                    // before hide.
                    isVideoPlayFinish = true;
                }

                @Override
                public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - VideoAd] userOverQuota");
                    }
                }

                @Override
                public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - VideoAd] userRewardRejected");
                    }
                }

                @Override
                public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - VideoAd] validationRequestFailed");
                    }
                }
            }, new AppLovinAdVideoPlaybackListener() {
                @Override
                public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - VideoAd] videoPlaybackBegan");
                    }
                }

                @Override
                public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - VideoAd] videoPlaybackEnded");
                    }
                }
            }, new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - VideoAd] adDisplayed");
                    }
                    // Clears any result left from an earlier video before this one plays.
                    isVideoPlayFinish = false;
                    if (adVideoCallBack != null) {
                        adVideoCallBack.onStart(new JSONObject());
                    }
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - VideoAd] adHidden");
                    }
                    if (adVideoCallBack != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // Status carries whether the reward was verified, so the caller can
                            // tell a completed view from a skipped one.
                            jsonObject.put("Status", isVideoPlayFinish);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        adVideoCallBack.onFinish(jsonObject);
                        adVideoCallBack = null;
                    }

                    // The spent ad object is dropped; loadRewardAds builds and preloads a new one.
                    mRewardVideoAd = null;
                    loadRewardAds();
                }
            }, new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                    if (isDebug) {
                        Log.i("AdManager", "[" + TAG + " - VideoAd] adClicked");
                    }
                    if (adVideoCallBack != null) {
                        adVideoCallBack.onClick(new JSONObject());
                    }
                }
            });
        } else {
            // Not ready: a load starts and the callback stays stored, but the video is not shown
            // automatically once it loads.
            loadRewardAds();
        }
    }

    @Override
    public void loadBannerAds() {
        // Skips when the SDK is not ready, a banner load is already running, or ads have been
        // removed.
        if (!isInit || isBannerLoading || isRemoveAds) {
            return;
        }

        if (isDebug) {
            Log.i("AdManager", "[" + TAG + "] loadBannerAds");
        }
        // Replaces any existing mBannerAd with a new, hidden view; showBanner makes it visible
        // when it adds it to the layout.
        mBannerAd = new AppLovinAdView(AppLovinAdSize.BANNER, "YOUR_APPLOVIN_BANNER_ZONE_ID", mActivity);
        mBannerAd.setVisibility(View.GONE);
        mBannerAd.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                if (isDebug) {
                    Log.i("AdManager", "[" + TAG + " - BannerAd] adReceived");
                }
                isBannerReady = true;
                isBannerLoading = false;
                // Re-shows only if a show was requested and the banner is not already on screen,
                // so a banner showBanner already displayed is not added again.
                if (isTryShowBanner && mBannerAd.getVisibility() != View.VISIBLE) {
                    showBanner(adBannerCallBack);
                }
            }

            @Override
            public void failedToReceiveAd(int code) {
                if (isDebug) {
                    Log.i("AdManager", "[" + TAG + " - BannerAd] failedToReceiveAd Code:" + code);
                }
                isBannerReady = false;
                // No retry is scheduled on failure; isBannerLoading is cleared so a later
                // loadBannerAds call passes the guard.
                isBannerLoading = false;
            }
        });
        mBannerAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                if (isDebug) {
                    Log.i("AdManager", "[" + TAG + " - BannerAd] adDisplayed");
                }
                if (adBannerCallBack != null) {
                    adBannerCallBack.onStart(new JSONObject());
                }
            }

            @Override
            public void adHidden(AppLovinAd ad) {
                if (isDebug) {
                    Log.i("AdManager", "[" + TAG + " - BannerAd] adHidden");
                }
                if (adBannerCallBack != null) {
                    adBannerCallBack.onFinish(new JSONObject());
                    adBannerCallBack = null;
                }
            }
        });
        mBannerAd.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                if (isDebug) {
                    Log.i("AdManager", "[" + TAG + " - BannerAd] adClicked");
                }
                if (adBannerCallBack != null) {
                    adBannerCallBack.onClick(new JSONObject());
                }
            }
        });

        // The flags are set before loadNextAd so that repeated calls during the request stop at
        // the guard above.
        isBannerLoading = true;
        isBannerReady = false;

        mBannerAd.loadNextAd();
    }

    @Override
    public void loadInterAds() {
        // Same guard as the banner: skipped before init, during a load, or when ads are removed.
        if (!isInit || isInterLoading || isRemoveAds) {
            return;
        }

        if (isDebug) {
            Log.i("AdManager", "[" + TAG + "] loadInterAds");
        }
        // Marked loading before the request so that overlapping calls return early at the guard.
        isInterReady = false;
        isInterLoading = true;

        AppLovinSdk.getInstance(mActivity).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                if (isDebug) {
                    Log.i("AdManager", "[" + TAG + " - InterAd] adReceived");
                }
                isInterReady = true;
                isInterLoading = false;
                // The received ad is kept for showInter, which renders it in a new dialog.
                mInterstitialAd = ad;

                finishTryLoadInterAds();
            }

            @Override
            public void failedToReceiveAd(int code) {
                if (isDebug) {
                    Log.i("AdManager", "[" + TAG + " - InterAd] failedToReceiveAd Code:" + code);
                }
                isInterReady = false;
                isInterLoading = false;
                // Both flags are cleared before tryLoadInterAds so that any new loadInterAds call
                // it leads to is not stopped by the isInterLoading guard.
                tryLoadInterAds();
            }
        });
    }

    @Override
    public void loadRewardAds() {
        // Unlike the other formats, reward loads do not check isRemoveAds.
        if (!isInit || isVideoLoading) {
            return;
        }

        if (isDebug) {
            Log.i("AdManager", "[" + TAG + "] loadRewardAds");
        }
        // A new incentivized object is created on each load, replacing any previous one, even an
        // unshown one.
        mRewardVideoAd = AppLovinIncentivizedInterstitial.create("YOUR_APPLOVIN_REWARD_ZONE_ID", AppLovinSdk.getInstance(mActivity));

        isVideoLoading = true;
        isVideoReady = false;
        mRewardVideoAd.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                if (isDebug) {
                    Log.i("AdManager", "[" + TAG + " - VideoAd] adReceived");
                }
                isVideoReady = true;
                isVideoLoading = false;
            }

            @Override
            public void failedToReceiveAd(int code) {
                if (isDebug) {
                    Log.i("AdManager", "[" + TAG + " - VideoAd] failedToReceiveAd Code:" + code);
                }
                isVideoReady = false;
                isVideoLoading = false;
                // A failed load also clears the reward result, so a stale true cannot reach a
                // later onFinish.
                isVideoPlayFinish = false;
            }
        });
    }

    @Override
    public String adName() {
        // The log tag doubles as the adapter's name.
        return TAG;
    }

    @Override
    public boolean isOut() {
        // Returns true unconditionally for this adapter.
        return true;
    }
}
