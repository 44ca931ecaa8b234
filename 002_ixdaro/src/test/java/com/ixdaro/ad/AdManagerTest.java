/*
 * Checks, under Robolectric, how each ad network adapter that AdManager registers loads, shows and
 * reports banners, interstitials, rewarded videos and the splash. Every test first hands
 * AdManager's shared instance a JSON config through init. It then asks an adapter to show with a
 * Heard callback, idles the main looper so the answers the SDK classes post there reach that
 * callback, and compares the events heard. The SDK classes' static failLoads and skipRewards flags
 * make loads fail or videos end unrewarded, and retries are timed on the looper's clock. Because
 * AdManager and those flags are static and outlive a test, setUp resets them and swaps in fresh
 * adapters before each test.
 */
package com.ixdaro.ad;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import java.util.function.Consumer;

/**
 * Tasks posted to the main looper run only when a test idles or steps it, as the runOneTask and
 * idleFor calls below rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * These are both the config keys and the adapter names; BANNERS leaves Unity out of the banner
     * tests.
     */
    private static final String[] NAMES = {"Admob", "AppLovin", "Unity", "Vungle_Liftoff"};
    private static final String[] BANNERS = {"Admob", "AppLovin", "Vungle_Liftoff"};
    /**
     * Both %s and %1$s take the first argument, so String.format(CONFIG, true) writes
     * "isRemoveAds": true into all four network blocks at once.
     */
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
        /**
         * Events are kept in arrival order, each as the callback name and the JSON's text, so an
         * empty payload reads "onStart {}" and a reward reads "onFinish {"Status":true}".
         */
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
        // setup() takes the activity from create through to visible, so a banner added to its
        // content view is attached to the window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The flags are static, so a value set by an earlier test would otherwise leak into this
        // one.
        MobileAds.failLoads = AppLovinSdk.failLoads = UnityAds.failLoads = Vungle.failLoads = false;
        MobileAds.skipRewards = AppLovinSdk.skipRewards = UnityAds.skipRewards = Vungle.skipRewards = false;
        // Only the top-banner test sets this; it is reset so the others expect bottom banners.
        AdManager.ins().isTopBanner = false;
        // Adapters registered by an earlier test are swapped for new ones, as a new process would have.
        for (String name : NAMES) {
            // getAdapter gives null for a name not registered yet, and that name is then skipped.
            AdBaseAdapter old = AdManager.ins().getAdapter(name);
            if (old != null) AdManager.ins().addAdapter(old.getClass().getDeclaredConstructor().newInstance());
        }
    }

    /** Shows with a new callback, runs what is due, and gives what the game heard. */
    private static List<String> heard(Consumer<AdManager.AdCallBack> show) {
        // The returned list is the callback's own, so events heard later, after another idle, are
        // appended to it too, as the banner test relies on after hideBanner.
        Heard heard = new Heard();
        show.accept(heard);
        // Runs every task due now, so what the SDK classes post reaches the callback before the
        // list is read; tasks delayed into the future stay queued.
        shadowOf(getMainLooper()).idle();
        return heard.events;
    }

    private static AdBaseAdapter adapter(String name) {
        return AdManager.ins().getAdapter(name);
    }

    private void init(String config) {
        AdManager.ins().init(activity, config);
        // Lets every load posted at startup finish before the test asserts.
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
        // Only Admob is configured, and with no appId; the other three networks have no block at
        // all.
        init("{\"Admob\": {\"videoKey\": \"admob-video\"}}");
        for (String name : NAMES) {
            // Checked both before and after an idle, so a load that was merely waiting on the
            // looper would show up as ready the second time.
            assertFalse(name, adapter(name).isVideoReady());
            shadowOf(getMainLooper()).idle();
            assertFalse(name, adapter(name).isVideoReady());
        }
    }

    private View lastContentChild() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Banners go after anything else in the content frame, so the newest is the last child; on
        // an empty frame getChildAt(-1) gives null.
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void aBannerShowsAtTheBottomAndHidesWithOnFinishThenReloads() {
        init(String.format(CONFIG, false));
        for (String name : BANNERS) {
            List<String> heard = heard(show -> {
                adapter(name).showBanner(show);
                adapter(name).showBanner(show); // asked again while shown: it stays shown
            });
            View banner = lastContentChild();
            assertEquals(name, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
            assertTrue(name, heard.contains("onStart {}"));
            adapter(name).hideBanner();
            shadowOf(getMainLooper()).idle();
            // onFinish lands in the list heard returned earlier, since that list belongs to the
            // callback.
            assertEquals(name, "onFinish {}", heard.get(heard.size() - 1));
            assertFalse(name, banner.isAttachedToWindow());
            // Hiding does not leave the adapter stuck: a fresh show is heard to start again.
            assertTrue(name, heard(adapter(name)::showBanner).contains("onStart {}"));
        }
    }

    @Test
    public void aBannerAskedForBeforeItLoadedShowsAtTheTopOnceLoaded() {
        AdManager.ins().isTopBanner = true;
        // There is no idle after init, so the showBanner calls below arrive while every load is
        // still queued on the looper.
        AdManager.ins().init(activity, String.format(CONFIG, false));
        List<Heard> heard = new ArrayList<>();
        for (String name : BANNERS) {
            heard.add(new Heard());
            adapter(name).showBanner(heard.get(heard.size() - 1));
        }
        shadowOf(getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The activity is new, so its content frame held nothing before; three children means one
        // banner per network, checked below in BANNERS order.
        assertEquals(BANNERS.length, content.getChildCount());
        for (int i = 0; i < BANNERS.length; i++) {
            // Top banners use Gravity.TOP alone, unlike the bottom case's BOTTOM |
            // CENTER_HORIZONTAL.
            assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) content.getChildAt(i).getLayoutParams()).gravity);
            assertTrue(BANNERS[i], heard.get(i).events.contains("onStart {}"));
        }
    }

    @Test
    public void anInterstitialStartsAndFinishes() {
        init(String.format(CONFIG, false));
        for (String name : NAMES) {
            assertEquals(name, List.of("onStart {}", "onFinish {}"), heard(adapter(name)::showInter));
        }
        // The shown one is used up; the next is loaded so a second show also plays.
        assertEquals(List.of("onStart {}", "onFinish {}"), heard(adapter("Unity")::showInter));
    }

    @Test
    public void aShownAdmobAdIsNotShownAgainWhileTheNextLoads() {
        init(String.format(CONFIG, false));
        AdBaseAdapter admob = adapter("Admob");
        for (Consumer<AdManager.AdCallBack> show : List.<Consumer<AdManager.AdCallBack>>of(admob::showInter, admob::showVideo, admob::showSplash)) {
            show.accept(new Heard());
            shadowOf(getMainLooper()).runOneTask(); // plays and closes; the next ad is asked for
            // The idle here also lets the next ad load, yet nothing is heard: a show asked for
            // while that load ran is dropped, not played once the ad arrives.
            assertTrue(heard(show).isEmpty());
        }
    }

    private static int interLoads() {
        int loads = 0;
        // Counts Admob interstitial load attempts from the log lines written under the AdManager
        // tag with exactly this message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdManager")) {
            if (item.msg.equals("[Admob] loadInterAds")) loads++;
        }
        return loads;
    }

    @Test
    public void aFailedInterstitialLoadIsRetriedUpToTheBoundThenShowingLoadsAgain() {
        MobileAds.failLoads = true;
        init(String.format(CONFIG, false));
        // Five minutes of looper time runs every retry that is scheduled, however long it is
        // delayed.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(5));
        // Four attempts in all, the one at init plus three retries, and no more are made after
        // that.
        assertEquals(4, interLoads());
        MobileAds.failLoads = false;
        // Showing with nothing loaded plays nothing but starts one more load, which now succeeds,
        // so the count goes from 4 to 5.
        assertTrue(heard(adapter("Admob")::showInter).isEmpty());
        assertEquals(5, interLoads());
        assertEquals(List.of("onStart {}", "onFinish {}"), heard(adapter("Admob")::showInter));
    }

    @Test
    public void unityTriesAgainAfterEachFailedShowOnceALoadSucceeded() {
        init(String.format(CONFIG, false));
        // Four rounds: in each, the load after the played ad finds no fill, the second show finds
        // nothing ready, and the retry five seconds later succeeds with fill back, so the final
        // show plays.
        for (int i = 0; i <= 3; i++) {
            UnityAds.failLoads = true;
            heard(adapter("Unity")::showInter); // plays; the next load finds no fill
            UnityAds.failLoads = false;
            heard(adapter("Unity")::showInter); // not ready: a load is tried again a little later
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        assertEquals(List.of("onStart {}", "onFinish {}"), heard(adapter("Unity")::showInter));
    }

    @Test
    public void aRewardedVideoFinishesWithStatusTrueOnlyWhenRewarded() {
        init(String.format(CONFIG, false));
        for (boolean skip : new boolean[]{false, true}) {
            // Every network grants or skips the reward together; with skip = true the expected
            // finish is onFinish {"Status":false}.
            MobileAds.skipRewards = AppLovinSdk.skipRewards = UnityAds.skipRewards = Vungle.skipRewards = skip;
            for (String name : NAMES) {
                // Idling first lets the reload after the previous video finish before readiness is
                // checked.
                shadowOf(getMainLooper()).idle();
                assertTrue(name, adapter(name).isVideoReady());
                assertEquals(name, List.of("onStart {}", "onFinish {\"Status\":" + !skip + "}"), heard(adapter(name)::showVideo));
            }
        }
        // The interstitials loaded beside the videos are still there.
        for (String name : NAMES) {
            assertEquals(name, List.of("onStart {}", "onFinish {}"), heard(adapter(name)::showInter));
        }
        // A video that fails to show finishes unrewarded.
        UnityAds.failLoads = true;
        // This show plays the loaded video, and the load that follows it fails.
        heard(adapter("Unity")::showVideo);
        // With nothing to play, only onFinish comes and there is no onStart.
        assertEquals(List.of("onFinish {\"Status\":false}"), heard(adapter("Unity")::showVideo));
    }

    @Test
    public void removedAdsStopBannersAndInterstitialsButNotRewardedVideos() {
        init(String.format(CONFIG, true));
        for (String name : NAMES) {
            assertTrue(name, heard(adapter(name)::showBanner).isEmpty());
            // Unity asks its SDK to show all the same, which fails, and the game hears that it is over.
            assertEquals(name, name.equals("Unity") ? List.of("onFinish {}") : List.of(), heard(adapter(name)::showInter));
            assertTrue(name, adapter(name).isVideoReady());
        }
    }

    @Test
    public void theSplashIsAnAppOpenAd() {
        init(String.format(CONFIG, false));
        assertEquals(List.of("onStart {}", "onFinish {}"), heard(adapter("Admob")::showSplash));
    }

    @Test
    public void onDestroyDropsTheLoadedInterstitial() {
        init(String.format(CONFIG, false));
        AdBaseAdapter admob = adapter("Admob");
        // onDestroy drops the loaded interstitial, so nothing plays even with the idle inside
        // heard.
        admob.onDestroy();
        assertTrue(heard(admob::showInter).isEmpty());
    }
}
