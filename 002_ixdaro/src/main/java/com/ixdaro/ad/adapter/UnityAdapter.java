/*
 * Wraps the Unity Ads SDK for rewarded video and interstitial ads, and registers one instance with
 * AdManager when the class is initialized. initAd starts the SDK with the configured app id:
 * success calls loadAllAds, and failure clears isInit, which both load methods check before
 * requesting. Each ad kind keeps a ready/loading flag pair. A load sets loading and clears ready,
 * and its listener then sets ready or clears both flags. The show methods keep the caller's
 * callback in a field, pass on start and click events, report finish once, and then request the
 * next ad.
 */
package com.ixdaro.ad.adapter;

import android.app.Activity;
import android.util.Log;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.ixdaro.ad.AdManager;

import org.json.JSONObject;

/**
 * Unity广告
 *
 */
public class UnityAdapter extends AdBaseAdapter {


  /**
   * This name is returned by adName. The log lines use the "AdManager" tag with a [Unity] prefix
   * instead.
   */
  private static final String TAG = "Unity";

  static {
    // Registration runs only when this class is first initialized, so AdManager learns of Unity
    // only after something loads the class.
    AdManager.ins().addAdapter(new UnityAdapter());
  }

  @Override
  public void initAd(Activity activity) {
    super.initAd(activity);

    if (isDebug) {
      Log.i("AdManager", "[Unity] Init Ad - " + mConfigValue.toString());
    }


    // With a null or empty app id the SDK is never initialized and neither listener callback runs.
    if (mConfigValue.appId != null && !mConfigValue.appId.isEmpty()) {
      UnityAds.initialize(mActivity.getApplicationContext(), mConfigValue.appId, isDebug,
              new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() {
                  if (isDebug) {
                    Log.i("AdManager", "[Unity - IUnityAdsInitializationListener] onInitializationComplete");
                  }
                  loadAllAds();
                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String message) {
                  if (isDebug) {
                    Log.i("AdManager", "[Unity - IUnityAdsInitializationListener] onInitializationFailed");
                  }
                  // With isInit false, both loadRewardAds and loadInterAds return without
                  // requesting anything.
                  isInit = false;
                }
              });
    }
  }

  @Override
  public void loadRewardAds() {
    // The loading check stops overlapping requests, so a call made while a load is pending does
    // nothing.
    if (isInit && !isVideoLoading) {
      if (isDebug) {
        Log.i("AdManager", "[Unity] loadRewardAds");
      }

      if (this.mConfigValue.videoKey != null && !this.mConfigValue.videoKey.isEmpty()) {

        // Ready is cleared before the request, so isVideoReady reports false until the listener
        // confirms a new ad.
        isVideoReady = false;
        isVideoLoading = true;

        UnityAds.load(this.mConfigValue.videoKey, new IUnityAdsLoadListener() {
          @Override
          public void onUnityAdsAdLoaded(String placementId) {
            if (isDebug) {
              Log.i("AdManager", "[Unity - VideoAd] onUnityAdsAdLoaded");
            }
            isVideoReady = true;
            isVideoLoading = false;
          }

          @Override
          public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String message) {
            if (isDebug) {
              Log.i("AdManager", "[Unity - VideoAd] onUnityAdsFailedToLoad : " + placementId + " " + message);
            }
            // Both flags end false here, so the next isVideoReady poll starts another load.
            isVideoReady = false;
            isVideoLoading = false;
          }
        });

      }
    }
  }


  @Override
  public boolean isVideoReady() {
    if (isDebug) {
      Log.i("AdManager", "[Unity] isVideoReady:" + isVideoReady);
    }

    // Polling also retries. For example, after a failed load (ready false, loading false) this
    // call issues a new request but still returns false this time.
    if (!isVideoReady && !isVideoLoading) {
      loadRewardAds();
    }
    return isVideoReady;
  }

  @Override
  public void showVideo(AdManager.AdCallBack adCallBack) {
    if (isDebug) {
      Log.i("AdManager", "[Unity] showVideo");
    }

    // Only one video callback is held. A second showVideo before the first finishes replaces it,
    // and the first caller never gets onFinish.
    adVideoCallBack = adCallBack;

    UnityAds.show(mActivity, this.mConfigValue.videoKey, new IUnityAdsShowListener() {
      @Override
      public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String message) {
        if (isDebug) {
          Log.i("AdManager", "[Unity - VideoAd] onUnityAdsShowFailure:" + placementId + " " + message);
        }
        // The caller hears that the video ended unrewarded.
        if (adVideoCallBack != null) {
          JSONObject callback = new JSONObject();
          try {
            // JSONObject.put declares a checked JSONException. If it fails, the callback still
            // receives the empty object.
            callback.put("Status", false);
          } catch (Exception e) {
            e.printStackTrace();
          }
          adVideoCallBack.onFinish(callback);
          adVideoCallBack = null;
        }
        // loadRewardAds clears isVideoReady only when it actually issues a request. If a load is
        // already pending, the ready flag keeps its old value.
        loadRewardAds();
      }

      @Override
      public void onUnityAdsShowStart(String placementId) {
        if (isDebug) {
          Log.i("AdManager", "[Unity - VideoAd] onUnityAdsShowStart");
        }
        // Resetting here keeps a COMPLETED state from an earlier show from carrying into this one.
        isVideoPlayFinish = false;
        if (adVideoCallBack != null) {
          adVideoCallBack.onStart(new JSONObject());
        }
      }

      @Override
      public void onUnityAdsShowClick(String placementId) {
        if (isDebug) {
          Log.i("AdManager", "[Unity - VideoAd] onUnityAdsShowClick");
        }
        if (adVideoCallBack != null) {
          adVideoCallBack.onClick(new JSONObject());
        }
      }

      @Override
      public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
        if (isDebug) {
          Log.i("AdManager", "[Unity - VideoAd] onVideoAdComplete");
        }
        // Only COMPLETED counts. A SKIPPED state, for example, yields Status false, so the caller
        // sees the video as unrewarded.
        isVideoPlayFinish = unityAdsShowCompletionState.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED);

        if (adVideoCallBack != null) {

          JSONObject callback = new JSONObject();

          try {
            callback.put("Status", isVideoPlayFinish);
          } catch (Exception e) {
            e.printStackTrace();
          }
          adVideoCallBack.onFinish(callback);
          // Nulling the callback after onFinish means each show reports its finish only once.
          adVideoCallBack = null;
        }
        // A shown ad is used up, so the next one is loaded.
        isVideoReady = false;
        loadRewardAds();
      }
    });
  }

  @Override
  public void loadInterAds() {
    // isRemoveAds blocks interstitial loads only; rewarded video loads ignore it.
    if (isInit && !isInterLoading && !isRemoveAds) {
      if (isDebug) {
        Log.i("AdManager", "[Unity] loadInterAds");
      }

      if (this.mConfigValue.interKey != null && !this.mConfigValue.interKey.isEmpty()) {

        isInterReady = false;
        isInterLoading = true;


        UnityAds.load(this.mConfigValue.interKey, new IUnityAdsLoadListener() {
          @Override
          public void onUnityAdsAdLoaded(String placementId) {
            if (isDebug) {
              Log.i("AdManager", "[Unity - InterAd] onUnityAdsReady");
            }
            isInterReady = true;
            isInterLoading = false;
            // finishTryLoadInterAds is called on a successful load only, never from the failure
            // branch.
            finishTryLoadInterAds();
          }

          @Override
          public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String message) {
            if (isDebug) {
              Log.i("AdManager", "[Unity - InterAd] onUnityAdsError: " + placementId + " " + message);
            }

            isInterReady = false;
            isInterLoading = false;
          }
        });



      }

    }
  }

  @Override
  public void showInter(AdManager.AdCallBack adCallBack) {
    if (isDebug) {
      Log.i("AdManager", "[Unity] showInter");
    }
    adInterCallBack = adCallBack;

    UnityAds.show(mActivity, this.mConfigValue.interKey, new IUnityAdsShowListener() {
      @Override
      public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String message) {
        if (isDebug) {
          Log.i("AdManager", "[Unity - InterAd] onVideoAdFailed :" + placementId + " " + message);
        }
        // The caller hears that the interstitial is over, with no onStart.
        if (adInterCallBack != null) {
          adInterCallBack.onFinish(new JSONObject());
          adInterCallBack = null;
        }
        // Clearing isInterLoading reopens the guard in loadInterAds before the retry that follows.
        isInterReady = false;
        isInterLoading = false;
        tryLoadInterAds();
      }

      @Override
      public void onUnityAdsShowStart(String placementId) {
        if (isDebug) {
          Log.i("AdManager", "[Unity - InterAd] onUnityAdsShowStart");
        }

        if (adInterCallBack != null) {
          adInterCallBack.onStart(new JSONObject());
        }
      }

      @Override
      public void onUnityAdsShowClick(String placementId) {
        if (isDebug) {
          Log.i("AdManager", "[Unity - InterAd] onUnityAdsShowClick");
        }
        if (adInterCallBack != null) {
          adInterCallBack.onClick(new JSONObject());
        }
      }

      @Override
      public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
        if (isDebug) {
          Log.i("AdManager", "[Unity - InterAd] onUnityAdsShowComplete");
        }
        if (adInterCallBack != null) {
          // Interstitial finishes carry no Status field, because there is no reward to report.
          adInterCallBack.onFinish(new JSONObject());
          adInterCallBack = null;
        }
        // A shown ad is used up, so the next one is loaded.
        isInterReady = false;
        // After a normal completion the reload goes straight through loadInterAds, while a show
        // failure goes through tryLoadInterAds instead.
        loadInterAds();
      }
    });
  }

  @Override
  public String adName() {
    return TAG;
  }

  //是否海外广告联盟
  @Override
  public boolean isOut() {
    return true;
  }


}
