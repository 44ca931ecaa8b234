/*
 * Connects the app's AdManager to Google Mobile Ads for four formats: app-open splash, banner,
 * interstitial and rewarded video. Each format keeps a Loading and a Ready flag beside its ad
 * object. A load method sets Loading before its request, and the load callback clears Loading,
 * sets Ready and stores the ad. A show method shows the stored ad if there is one and otherwise
 * starts a load. After a full-screen ad is dismissed or fails to show, the flags are cleared and a
 * new load starts. The caller's callback gets onStart when the ad appears, then one onFinish,
 * after which the reference is dropped.
 */
package com.ixdaro.ad.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ixdaro.NativeUtil;
import com.ixdaro.ad.AdManager;

import org.json.JSONObject;

/**
 * Registered in AdManager from the static block, so one instance exists for each time the class is
 * initialized, not for each activity.
 */
public class AdmobAdapter extends AdBaseAdapter
{
    private static final String TAG = "Admob";

    /**
     * Holds a loaded app-open ad; null before the first load succeeds and again after the ad is
     * dismissed.
     */
    private AppOpenAd mSplashAd;
    /**
     * A new view is created on every pass through loadBannerAds; hideBanner reloads this same view
     * instead of replacing it.
     */
    private AdView mBannerAd;
    /**
     * Filled in loadBannerAds right after mBannerAd is created, so showBanner can read its density
     * whenever mBannerAd is non-null.
     */
    private DisplayMetrics mDisplayMetrics;
    private InterstitialAd mInterstitialAd;
    private RewardedAd mRewardVideoAd;

    /**
     * Runs only when the JVM initializes this class, so AdManager learns of the adapter only once
     * something loads the class.
     */
    static
    {
        AdManager.ins().addAdapter(new AdmobAdapter());
    }

    @Override
    public void initAd(Activity activity)
    {
        // Called first; the rest of the method reads mConfigValue and isDebug, which this class
        // never assigns itself.
        super.initAd(activity);
        if(isDebug) Log.i("AdManager", "[Admob] Init Ad - " + mConfigValue.toString());

        // With no app id the SDK is not initialized, and this method never reaches loadAllAds.
        if(mConfigValue.appId != null && !mConfigValue.appId.isEmpty())
        {
            MobileAds.initialize(activity, new OnInitializationCompleteListener()
            {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus)
                {
                    if (isDebug) Log.i("AdManager", "[Admob - Init] onInitializationComplete");
                    // Loading is deferred until the SDK reports that initialization is complete.
                    loadAllAds();
                }
            });
        }
    }

    @Override
    public void showBanner(final AdManager.AdCallBack adBannerCallBack)
    {
        if(isDebug) Log.i("AdManager", "[Admob] showBanner");

        // Records the request so the banner's onAdLoaded can show it if the load is still running.
        this.isTryShowBanner = true;
        this.adBannerCallBack = adBannerCallBack;
        if (mBannerAd != null)
        {
            // The view may still be attached from an earlier show, and Android rejects adding a
            // view that already has a parent.
            NativeUtil.removeSelfFromParent(mBannerAd);
            // Banner height is in dp; convert to pixels
            final int height = (int)((mBannerAd.getAdSize().getHeight()) * mDisplayMetrics.density);
            FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
            // A top banner keeps Gravity.TOP only, while a bottom banner is also centred
            // horizontally; the view spans the full width in both cases.
            bannerParams.gravity = AdManager.ins().isTopBanner ? Gravity.TOP : (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            mActivity.addContentView(mBannerAd, bannerParams);
            mBannerAd.setVisibility(View.VISIBLE);

            if (this.adBannerCallBack != null) this.adBannerCallBack.onStart(new JSONObject());
        }
        else loadBannerAds();
    }

    @Override
    public void hideBanner()
    {
        if(isDebug) Log.i("AdManager", "[Admob] hideBanner");

        this.isTryShowBanner = false;
        // A banner that is already hidden is left alone, so calling this twice fires onFinish
        // once.
        if (mBannerAd != null && mBannerAd.getVisibility() == View.VISIBLE)
        {
            NativeUtil.removeSelfFromParent(mBannerAd);
            mBannerAd.setVisibility(View.GONE);
            if (this.adBannerCallBack != null)
            {
                this.adBannerCallBack.onFinish(new JSONObject());
                this.adBannerCallBack = null;
            }
            // The same view is reloaded so the next show gets a fresh ad. Setting isBannerLoading
            // blocks loadBannerAds from creating a second view meanwhile, and onAdLoaded shows
            // nothing because isTryShowBanner is now false.
            this.isBannerReady = false;
            this.isBannerLoading = true;
            mBannerAd.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public void showInter(final AdManager.AdCallBack adInterCallBack) {
        if(isDebug) Log.i("AdManager", "[Admob] showInter");
        // Stored on the adapter so the listener below can reach it and null it after onFinish.
        this.adInterCallBack = adInterCallBack;
        if (mInterstitialAd != null)
        {
            // A fresh listener is set on every show so it reports to the callback given for this
            // call.
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
            {
                @Override
                public void onAdDismissedFullScreenContent()
                {
                    if(isDebug) Log.i("AdManager", "[Admob - InterAd] onAdDismissedFullScreenContent");
                    if(AdmobAdapter.this.adInterCallBack != null)
                    {
                        AdmobAdapter.this.adInterCallBack.onFinish(new JSONObject());
                        AdmobAdapter.this.adInterCallBack = null;
                    }
                    // The shown ad is spent, so showInter loads rather than shows it again. Both
                    // flags are cleared before loadInterAds, which returns early while
                    // isInterLoading is set.
                    mInterstitialAd = null;
                    isInterReady = false;
                    isInterLoading = false;
                    loadInterAds();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError)
                {
                    if(isDebug) Log.i("AdManager", "[Admob - InterAd] onAdFailedToShowFullScreenContent : " + adError.getMessage());
                    // A failed show ends with onFinish and no onStart, then requests a new ad.
                    if(AdmobAdapter.this.adInterCallBack != null)
                    {
                        AdmobAdapter.this.adInterCallBack.onFinish(new JSONObject());
                        AdmobAdapter.this.adInterCallBack = null;
                    }
                    isInterReady = false;
                    isInterLoading = false;
                    loadInterAds();
                }

                @Override
                public void onAdShowedFullScreenContent()
                {
                    if(isDebug) Log.i("AdManager", "[Admob - InterAd] onAdShowedFullScreenContent");
                    if(AdmobAdapter.this.adInterCallBack != null) AdmobAdapter.this.adInterCallBack.onStart(new JSONObject());
                }
            });
            mInterstitialAd.show(mActivity);
        }
        else loadInterAds();
    }

    @Override
    public boolean isVideoReady() {
        if(isDebug) Log.i("AdManager", "[Admob] isVideoReady:" + isVideoReady);
        // Before initialization this reports false and starts no load.
        if(!isInit) return false;
        // Polling also retries loading. A failed rewarded load only clears its flags, so the next
        // call here, with no ad and nothing loading, starts a new request.
        if(mRewardVideoAd == null || (!isVideoReady && !isVideoLoading)) loadRewardAds();
        return isVideoReady;
    }

    @Override
    public void showVideo(final AdManager.AdCallBack adVideoCallBack) {
        if(isDebug) Log.i("AdManager", "[Admob] showVideo");

        this.adVideoCallBack = adVideoCallBack;
        if (mRewardVideoAd != null)
        {
            // Cleared so a reward earned during an earlier show cannot mark this one as finished.
            isVideoPlayFinish = false;
            mRewardVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdShowedFullScreenContent() {
                    if(isDebug) Log.i("AdManager", "[Admob - VideoAd] onAdShowedFullScreenContent");
                    if(AdmobAdapter.this.adVideoCallBack != null) AdmobAdapter.this.adVideoCallBack.onStart(new JSONObject());
                    isVideoPlayFinish = false;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    if(isDebug) Log.i("AdManager", "[Admob - VideoAd] onRewardedAdFailedToShow : " + adError.getMessage());
                    if(AdmobAdapter.this.adVideoCallBack != null)
                    {
                        JSONObject jsonObj = new JSONObject();
                        // A show that fails always reports Status false, because the user cannot
                        // have earned a reward.
                        try {jsonObj.put("Status", false);} catch (Exception e){e.printStackTrace();}
                        AdmobAdapter.this.adVideoCallBack.onFinish(jsonObj);
                        AdmobAdapter.this.adVideoCallBack = null;
                    }
                    isVideoReady = false;
                    isVideoLoading = false;
                    loadRewardAds();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    if(isDebug) Log.i("AdManager", "[Admob - VideoAd] onRewardedAdClosed : " + isVideoPlayFinish);
                    if(AdmobAdapter.this.adVideoCallBack != null)
                    {
                        JSONObject jsonObj = new JSONObject();
                        // Status is true only if onUserEarnedReward ran before dismissal; for
                        // example, a user who closes the video early gets Status false.
                        try {jsonObj.put("Status", isVideoPlayFinish);} catch (Exception e){e.printStackTrace();}
                        AdmobAdapter.this.adVideoCallBack.onFinish(jsonObj);
                        AdmobAdapter.this.adVideoCallBack = null;
                    }
                    // The shown ad is spent, so showVideo loads rather than shows it again.
                    mRewardVideoAd = null;
                    isVideoReady = false;
                    isVideoLoading = false;
                    loadRewardAds();
                }
            });

            mRewardVideoAd.show(mActivity, new OnUserEarnedRewardListener()
            {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem)
                {
                    if(isDebug) Log.i("AdManager", "[Admob - VideoAd] onUserEarnedReward");
                    // Only sets the flag; the caller hears about it through onDismissed's Status,
                    // not here.
                    isVideoPlayFinish = true;
                }
            });
        }
        else loadRewardAds();
    }

    @Override
    public void showSplash(final AdManager.AdCallBack adSplashCallBack) {
        if(isDebug) Log.i("AdManager", "[Admob] showSplash");
        this.adSplashCallBack = adSplashCallBack;
        if (mSplashAd != null)
        {
            // Same callback pattern as the interstitial, with onStart on show and a single
            // onFinish on dismissal or failure.
            mSplashAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    if(isDebug) Log.i("AdManager", "[Admob - SplashAd] onAdDismissedFullScreenContent");
                    if(AdmobAdapter.this.adSplashCallBack != null){
                        AdmobAdapter.this.adSplashCallBack.onFinish(new JSONObject());
                        AdmobAdapter.this.adSplashCallBack = null;
                    }
                    isSplashReady = false;
                    isSplashLoading = false;
                    // App-open ads are shown once, so the dismissed ad is dropped and followed by a
                    // new load.
                    mSplashAd = null;
                    loadSplashAds();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    if(isDebug) Log.i("AdManager", "[Admob - SplashAd] onAdFailedToShowFullScreenContent : " + adError.getMessage());
                    if(AdmobAdapter.this.adSplashCallBack != null){
                        AdmobAdapter.this.adSplashCallBack.onFinish(new JSONObject());
                        AdmobAdapter.this.adSplashCallBack = null;
                    }
                    isSplashReady = false;
                    isSplashLoading = false;
                    // On a failed show the loaded ad stays in mSplashAd, but a reload starts
                    // because both flags were just cleared.
                    loadSplashAds();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    if(isDebug) Log.i("AdManager", "[Admob - SplashAd] onAdShowedFullScreenContent");
                    if(AdmobAdapter.this.adSplashCallBack != null) AdmobAdapter.this.adSplashCallBack.onStart(new JSONObject());
                }
            });
            mSplashAd.show(mActivity);
        }
        else loadSplashAds();
    }

    @Override
    public void onDestroy() {
        if(isDebug) Log.i("AdManager", "[Admob] onDestroy");

        // Only the banner view is destroyed. The interstitial reference is dropped, while the
        // rewarded and app-open ads and every flag stay as they are.
        if(mBannerAd != null){
            mBannerAd.destroy();
            mBannerAd = null;
        }
        if(mInterstitialAd != null) mInterstitialAd = null;
    }

    @Override
    public void loadBannerAds() {
        // isRemoveAds blocks banner and interstitial loads, but the rewarded and splash loaders do
        // not check it.
        if(!isInit || isBannerLoading || isRemoveAds) return;

        if(isDebug) Log.i("AdManager", "[Admob] loadBannerAds");
        // A missing banner key leaves mBannerAd as it was and sets no flags.
        if(mConfigValue.bannerKey == null || mConfigValue.bannerKey.isEmpty()) return;

        mBannerAd = new AdView(mActivity);
        mBannerAd.setAdUnitId(mConfigValue.bannerKey);
        mDisplayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // The adaptive size takes the width in dp. Example: 1080 px at density 2.625 gives
        // (int)411.4 = 411 dp.
        mBannerAd.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mActivity, (int)(mDisplayMetrics.widthPixels / mDisplayMetrics.density)));
        mBannerAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                if(isDebug) Log.i("AdManager", "[Admob - BannerAd] onAdLoaded");
                isBannerReady = true;
                isBannerLoading = false;

                // A show requested during the load is reported as started here. The view is then
                // attached by showBanner, because it is still GONE from the setup below.
                if(isTryShowBanner && adBannerCallBack != null) adBannerCallBack.onStart(new JSONObject());
                if(isTryShowBanner && mBannerAd.getVisibility() != View.VISIBLE) showBanner(adBannerCallBack);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                if(isDebug) Log.i("AdManager", "[Admob - BannerAd] onAdFailedToLoad :" + adError.getMessage());
                isBannerReady = false;
                // No retry is made here; loading starts again only on another loadBannerAds call
                // or a later hide.
                isBannerLoading = false;
            }

            @Override
            public void onAdOpened() {
                if(isDebug) Log.i("AdManager", "[Admob - BannerAd] onAdOpened");
                // The SDK reports an ad opening over the screen, and it is passed to the caller as
                // a click.
                if(adBannerCallBack != null) adBannerCallBack.onClick(new JSONObject());
            }

            @Override
            public void onAdClosed() {
                if(isDebug) Log.i("AdManager", "[Admob - BannerAd] onAdClosed");
            }
        });

        // Kept hidden until showBanner attaches it; onAdLoaded's visibility check depends on this
        // starting state.
        mBannerAd.setVisibility(View.GONE);
        isBannerReady = false;
        isBannerLoading = true;
        mBannerAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void loadInterAds() {
        if(!isInit || isInterLoading || isRemoveAds) return;

        if(isDebug) Log.i("AdManager", "[Admob] loadInterAds");
        if(mConfigValue.interKey == null || mConfigValue.interKey.isEmpty()) return;

        // The flags are set before the asynchronous request so that repeated calls return early at
        // the guard above.
        isInterReady = false;
        isInterLoading = true;

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(mActivity, mConfigValue.interKey, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                if(isDebug) Log.i("AdManager", "[Admob - InterAd] onAdLoaded");
                isInterReady = true;
                isInterLoading = false;
                mInterstitialAd = interstitialAd;
                // Success and failure both hand over to base-class hooks. Unlike the other
                // formats, a failed interstitial load goes on to tryLoadInterAds instead of only
                // clearing flags.
                finishTryLoadInterAds();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                if(isDebug) Log.i("AdManager", "[Admob - InterAd] onAdFailedToLoad :" + adError.getMessage());
                isInterReady = false;
                isInterLoading = false;
                mInterstitialAd = null;
                tryLoadInterAds();
            }
        });
    }

    @Override
    public void loadRewardAds() {
        // No isRemoveAds check, so rewarded ads keep loading even when the other formats are
        // turned off.
        if(!isInit || isVideoLoading) return;

        if(isDebug) Log.i("AdManager", "[Admob] loadRewardAds");
        if(mConfigValue.videoKey == null || mConfigValue.videoKey.isEmpty()) return;

        isVideoReady = false;
        isVideoLoading = true;
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(mActivity, mConfigValue.videoKey, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                if(isDebug) Log.i("AdManager", "[Admob - VideoAd] onRewardedAdFailedToLoad :" + adError.getMessage());
                isVideoReady = false;
                isVideoLoading = false;
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                if(isDebug) Log.i("AdManager", "[Admob - VideoAd] onRewardedAdLoaded");
                isVideoReady = true;
                isVideoLoading = false;
                // The ad is stored only on success; on failure mRewardVideoAd keeps whatever it
                // held before.
                mRewardVideoAd = rewardedAd;
            }
        });
    }

    @Override
    public void loadSplashAds() {
        if(!isInit || isSplashLoading) return;

        if(isDebug) Log.i("AdManager", "[Admob] loadSplashAds");
        if(mConfigValue.splashKey == null || mConfigValue.splashKey.isEmpty()) return;

        isSplashReady = false;
        isSplashLoading = true;

        AdRequest request = new AdRequest.Builder().build();
        int orientation = AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT;
        // A square or wider screen counts as landscape. For example, 1080×2400 stays portrait,
        // while 2400×1080 and 1080×1080 request landscape.
        if(NativeUtil.getScreenHeight(mActivity) <= NativeUtil.getScreenWidth(mActivity)) orientation = AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE;
        AppOpenAd.load(mActivity, mConfigValue.splashKey, request, orientation, new AppOpenAd.AppOpenAdLoadCallback(){
            @Override
            public void onAdLoaded(AppOpenAd appOpenAd) {
                if(isDebug) Log.i("AdManager", "[Admob - SplashAd] onAdLoaded");
                isSplashLoading = false;
                isSplashReady = true;
                // The ad is stored for showSplash; a failed load leaves the earlier value
                // untouched.
                mSplashAd = appOpenAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                if(isDebug) Log.i("AdManager", "[Admob - SplashAd] onAdFailedToLoad");
                isSplashLoading = false;
                isSplashReady = false;
            }
        });
    }

    @Override
    public String adName() {return "Admob";}

    /**
     * Returns true in every state, whatever has loaded.
     */
    @Override
    public boolean isOut() {return true;}
}
