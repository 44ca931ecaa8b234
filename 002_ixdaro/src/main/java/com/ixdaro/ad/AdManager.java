/*
 * Holds the one shared AdManager, the parsed game config, and the registered adapters keyed by
 * adName(). init parses the config, loads each class named in ADAPTERS, then calls initAd on every
 * adapter registered so far. Each adapter reads its own part back through getAdConfig during
 * initAd, so the config must be parsed before any adapter starts. The LinkedHashMap keeps
 * registration order, and a second adapter with the same name replaces the first.
 */
package com.ixdaro.ad;

import android.app.Activity;
import android.util.Log;

import com.ixdaro.ad.adapter.AdBaseAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** The game's way to the ad networks: each adapter registers itself here when its class loads. */
public class AdManager {
    /**
     * Simple class names under com.ixdaro.ad.adapter; a missing class is logged and skipped rather
     * than stopping init.
     */
    private static final String[] ADAPTERS = {"AdmobAdapter", "AppLovinAdapter", "UnityAdapter", "VungleAdapter"};
    private static AdManager sInstance;

    /** Banners show at the top when set, else at the bottom. */
    public boolean isTopBanner = false;
    private final Map<String, AdBaseAdapter> mAdapters = new LinkedHashMap<>();
    private JSONObject mConfig = new JSONObject();

    public interface AdCallBack {
        void onStart(JSONObject data);

        void onFinish(JSONObject data);

        void onClick(JSONObject data);
    }

    public static synchronized AdManager ins() {
        if (sInstance == null) sInstance = new AdManager();
        return sInstance;
    }

    public void addAdapter(AdBaseAdapter adapter) {
        mAdapters.put(adapter.adName(), adapter);
    }

    /**
     * Loads the adapters, which registers them, and starts each one. The config holds one object per
     * adapter, keyed by its adName(): appId, bannerKey, interKey, videoKey, splashKey, isDebug and
     * isRemoveAds.
     */
    public void init(Activity activity, String config) {
        try {
            // On a bad config mConfig keeps its earlier value, an empty object on first use, so
            // every adapter then receives an empty config.
            mConfig = new JSONObject(config);
        } catch (JSONException e) {
            Log.e("AdManager", "init: bad config " + config, e);
        }
        for (String name : ADAPTERS) {
            try {
                // Class.forName initializes the class and so runs its static initializer only
                // once; a second init registers nothing new, but it still calls initAd on every
                // adapter again.
                Class.forName("com.ixdaro.ad.adapter." + name);
            } catch (ClassNotFoundException e) {
                Log.e("AdManager", "init: no adapter " + name, e);
            }
        }
        for (AdBaseAdapter adapter : mAdapters.values()) {
            adapter.initAd(activity);
        }
    }

    /** This adapter's part of the game's config; empty when the game gave none. */
    public JSONObject getAdConfig(String adName) {
        JSONObject config = mConfig.optJSONObject(adName);
        return config != null ? config : new JSONObject();
    }

    public AdBaseAdapter getAdapter(String adName) {
        return mAdapters.get(adName);
    }
}
