package com.ixdaro.ad;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.ixdaro.ad.adapter.AdBaseAdapter;
import com.unity3d.ads.UnityAds;
import com.vungle.warren.Vungle;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private static final String[] NAMES = {"Admob", "AppLovin", "Unity", "Vungle_Liftoff"};
    private static final String[] BANNERS = {"Admob", "AppLovin", "Vungle_Liftoff"};
    private static final String CONFIG = "{"
            + "\"Admob\": {\"appId\": \"admob-app\", \"bannerKey\": \"admob-banner\", \"interKey\": \"admob-inter\","
            + " \"videoKey\": \"admob-video\", \"splashKey\": \"admob-splash\", \"isDebug\": true, \"isRemoveAds\": %s},"
            + "\"AppLovin\": {\"appId\": \"applovin-sdk-key\", \"isRemoveAds\": %1$s},"
            + "\"Unity\": {\"appId\": \"1234567\", \"interKey\": \"inter\", \"videoKey\": \"video\", \"isRemoveAds\": %1$s},"
            + "\"Vungle_Liftoff\": {\"appId\": \"vungle-app\", \"bannerKey\": \"BANNER-1\", \"interKey\": \"INTER-1\","
            + " \"videoKey\": \"REWARD-1\", \"isRemoveAds\": %1$s}}";

    private Activity activity;

    /** The game's callback, writing down what it hears. */
    private static class Heard implements AdManager.AdCallBack {
        final List<String> events = new ArrayList<>();

        @Override
        public void onStart(JSONObject data) {
            events.add("onStart " + data);
        }

        @Override
        public void onFinish(JSONObject data) {
            events.add("onFinish " + data);
        }

        @Override
        public void onClick(JSONObject data) {
            events.add("onClick " + data);
        }
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MobileAds.failLoads = AppLovinSdk.failLoads = UnityAds.failLoads = Vungle.failLoads = false;
        MobileAds.skipRewards = AppLovinSdk.skipRewards = UnityAds.skipRewards = Vungle.skipRewards = false;
        AdManager.ins().isTopBanner = false;
        // Adapters registered by an earlier test are swapped for new ones, as a new process would have.
        for (String name : NAMES) {
            AdBaseAdapter old = AdManager.ins().getAdapter(name);
            if (old != null) AdManager.ins().addAdapter(old.getClass().getDeclaredConstructor().newInstance());
        }
    }

    private static AdBaseAdapter adapter(String name) {
        return AdManager.ins().getAdapter(name);
    }

    private void init(String config) {
        AdManager.ins().init(activity, config);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void initRegistersEachAdapterAndLoadsItsFormats() {
        init(String.format(CONFIG, false));
        for (String name : NAMES) {
            assertEquals(name, adapter(name).adName());
            assertTrue(name, adapter(name).isVideoReady());
        }
    }

    @Test
    public void withoutAnAppIdNothingLoads() {
        init("{\"Admob\": {\"videoKey\": \"admob-video\"}}");
        for (String name : NAMES) {
            assertFalse(name, adapter(name).isVideoReady());
            shadowOf(getMainLooper()).idle();
            assertFalse(name, adapter(name).isVideoReady());
        }
    }

    private View lastContentChild() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void aBannerShowsAtTheBottomAndHidesWithOnFinishThenReloads() {
        init(String.format(CONFIG, false));
        for (String name : BANNERS) {
            Heard heard = new Heard();
            adapter(name).showBanner(heard);
            shadowOf(getMainLooper()).idle();
            View banner = lastContentChild();
            assertEquals(name, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
            assertTrue(name, heard.events.contains("onStart {}"));
            adapter(name).hideBanner();
            shadowOf(getMainLooper()).idle();
            assertEquals(name, "onFinish {}", heard.events.get(heard.events.size() - 1));
            assertFalse(name, banner.isAttachedToWindow());
            Heard again = new Heard();
            adapter(name).showBanner(again);
            shadowOf(getMainLooper()).idle();
            assertTrue(name, again.events.contains("onStart {}"));
        }
    }

    @Test
    public void aBannerAskedForBeforeItLoadedShowsAtTheTopOnceLoaded() {
        AdManager.ins().isTopBanner = true;
        AdManager.ins().init(activity, String.format(CONFIG, false));
        List<Heard> heard = new ArrayList<>();
        for (String name : BANNERS) {
            heard.add(new Heard());
            adapter(name).showBanner(heard.get(heard.size() - 1));
        }
        shadowOf(getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(BANNERS.length, content.getChildCount());
        for (int i = 0; i < BANNERS.length; i++) {
            assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) content.getChildAt(i).getLayoutParams()).gravity);
            assertTrue(BANNERS[i], heard.get(i).events.contains("onStart {}"));
        }
    }

    @Test
    public void anInterstitialStartsAndFinishes() {
        init(String.format(CONFIG, false));
        for (String name : NAMES) {
            Heard heard = new Heard();
            adapter(name).showInter(heard);
            shadowOf(getMainLooper()).idle();
            assertEquals(name, List.of("onStart {}", "onFinish {}"), heard.events);
        }
    }

    private static int interLoads() {
        int loads = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdManager")) {
            if (item.msg.equals("[Admob] loadInterAds")) loads++;
        }
        return loads;
    }

    @Test
    public void aFailedInterstitialLoadIsRetriedUpToTheBoundThenShowingLoadsAgain() {
        MobileAds.failLoads = true;
        init(String.format(CONFIG, false));
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(4, interLoads());
        MobileAds.failLoads = false;
        Heard heard = new Heard();
        adapter("Admob").showInter(heard);
        shadowOf(getMainLooper()).idle();
        assertEquals(5, interLoads());
        assertTrue(heard.events.isEmpty());
        adapter("Admob").showInter(heard);
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("onStart {}", "onFinish {}"), heard.events);
    }

    @Test
    public void aRewardedVideoFinishesWithStatusTrueOnlyWhenRewarded() {
        init(String.format(CONFIG, false));
        for (boolean skip : new boolean[]{false, true}) {
            MobileAds.skipRewards = AppLovinSdk.skipRewards = UnityAds.skipRewards = Vungle.skipRewards = skip;
            for (String name : NAMES) {
                shadowOf(getMainLooper()).idle();
                assertTrue(name, adapter(name).isVideoReady());
                Heard heard = new Heard();
                adapter(name).showVideo(heard);
                shadowOf(getMainLooper()).idle();
                assertEquals(name, List.of("onStart {}", "onFinish {\"Status\":" + !skip + "}"), heard.events);
            }
        }
    }

    @Test
    public void removedAdsStopBannersAndInterstitialsButNotRewardedVideos() {
        init(String.format(CONFIG, true));
        for (String name : NAMES) {
            Heard heard = new Heard();
            adapter(name).showBanner(heard);
            adapter(name).showInter(heard);
            shadowOf(getMainLooper()).idle();
            assertTrue(name, heard.events.isEmpty());
            assertTrue(name, adapter(name).isVideoReady());
        }
    }

    @Test
    public void theSplashIsAnAppOpenAd() {
        init(String.format(CONFIG, false));
        Heard heard = new Heard();
        adapter("Admob").showSplash(heard);
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("onStart {}", "onFinish {}"), heard.events);
    }

    @Test
    public void onDestroyDropsTheBannerAndTheInterstitial() {
        init(String.format(CONFIG, false));
        AdBaseAdapter admob = adapter("Admob");
        admob.onDestroy();
        Heard heard = new Heard();
        admob.showInter(heard);
        shadowOf(getMainLooper()).idle();
        assertTrue(heard.events.isEmpty());
        admob.showBanner(heard);
        shadowOf(getMainLooper()).idle();
        assertSame(activity.findViewById(android.R.id.content), lastContentChild().getParent());
        assertTrue(heard.events.contains("onStart {}"));
    }
}
