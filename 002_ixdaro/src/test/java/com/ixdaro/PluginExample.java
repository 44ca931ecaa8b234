/*
 * Walks NativePlugin and the four ad adapters through one session under Robolectric, printing what
 * happens instead of asserting it. The order of steps matters: the device account is added only
 * after the signed-out leaderboard step, and AdManager.init must run before getAdapter can find
 * any adapter. Every action goes through step, which idles the main looper and then prints only
 * the log entries and started screens that are new since the previous step.
 */
package com.ixdaro;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayConsole;
import com.ixdaro.ad.AdManager;
import com.ixdaro.ad.adapter.AdBaseAdapter;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The Unity host's part, played by hand: each feature in turn, printing what the game receives. */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
    /**
     * One object per adapter, keyed by the adName() each adapter is looked up with below; a key
     * left out, such as AppLovin's bannerKey, reaches the adapter as null through initAd.
     */
    static final String AD_CONFIG = "{"
            + "\"Admob\": {\"appId\": \"admob-app\", \"bannerKey\": \"admob-banner\", \"interKey\": \"admob-inter\","
            + " \"videoKey\": \"admob-video\", \"splashKey\": \"admob-splash\"},"
            + "\"AppLovin\": {\"appId\": \"applovin-sdk-key\"},"
            + "\"Unity\": {\"appId\": \"1234567\", \"interKey\": \"Interstitial_Android\", \"videoKey\": \"Rewarded_Android\"},"
            + "\"Vungle_Liftoff\": {\"appId\": \"vungle-app\", \"bannerKey\": \"BANNER-1\", \"interKey\": \"INTER-1\", \"videoKey\": \"REWARD-1\"}}";

    private Activity activity;
    /**
     * The number of log entries already printed, so each step prints only what it added itself.
     */
    private int printedLogs;

    @Test
    public void run() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        PlayConsole.addProduct("coins_100", BillingClient.ProductType.INAPP, "$0.99");
        PlayConsole.addProduct("no_ads", BillingClient.ProductType.INAPP, "$2.99");
        PlayConsole.addProduct("vip_month", BillingClient.ProductType.SUBS, "$4.99");
        NativePlugin plugin = new NativePlugin();

        System.out.println("getConfig: " + plugin.getConfig());
        System.out.println("getMarketURL: " + plugin.getMarketURL());
        step("doInit(1), then doUpdatePrice before billing is connected", () -> {
            plugin.doInit(1);
            // Asked before billing connects, so the price update waits and shows up within this
            // same step once the looper is idled.
            plugin.doUpdatePrice("{\"coins_100\": 0, \"no_ads\": 1, \"vip_month\": 2}");
        });
        step("doOrder(coins_100, 2), left unpaid", () -> plugin.doOrder("{\"storeID\": \"coins_100\", \"type\": 0}", 2));
        step("doRestore(no_ads, 3)", () -> plugin.doRestore("{\"storeID\": \"no_ads\"}", 3));
        step("doCheckSubscription(vip_month, 4)", () -> plugin.doCheckSubscription("{\"storeID\": \"vip_month\"}", 4));
        step("doCheckGoogleOrder(5), then onResume", () -> {
            plugin.doCheckGoogleOrder(5);
            plugin.onResume();
        });
        step("doReview", plugin::doReview);
        step("doShowLeaderboard(level), signed out", () -> plugin.doShowLeaderboard("level"));
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
        step("doInitLeaderboard, then onActivityResult(9001)", () -> {
            plugin.doInitLeaderboard();
            // Passes a null result intent, unlike NativePluginTest, which passes the intent of the
            // sign-in screen it started.
            plugin.onActivityResult(NativePlugin.GOOGLE_LOGIN, Activity.RESULT_OK, null);
        });
        step("doReportLeaderboard(level, 1200)", () -> plugin.doReportLeaderboard("level", "1200"));

        step("AdManager.init", () -> AdManager.ins().init(activity, AD_CONFIG));
        // The names must match the adName() keys in AD_CONFIG; for a name that never registered,
        // getAdapter gives null and the calls below would throw.
        for (String name : new String[]{"Admob", "AppLovin", "Unity", "Vungle_Liftoff"}) {
            AdBaseAdapter adapter = AdManager.ins().getAdapter(name);
            // Each format gets its own printing callback, labelled with the adapter and format, so
            // the output shows which callback fired.
            step(name + ".showBanner", () -> adapter.showBanner(print(name + " banner")));
            step(name + ".hideBanner", adapter::hideBanner);
            step(name + ".showInter", () -> adapter.showInter(print(name + " inter")));
            step(name + ".isVideoReady", () -> System.out.println("   " + adapter.isVideoReady()));
            step(name + ".showVideo", () -> adapter.showVideo(print(name + " video")));
        }
        step("Admob.showSplash", () -> AdManager.ins().getAdapter("Admob").showSplash(print("Admob splash")));
    }

    /** Runs the step and what it left due on the main looper, then prints what the game received and the screens started. */
    private void step(String step, Runnable action) {
        System.out.println("== " + step);
        action.run();
        shadowOf(getMainLooper()).idle();
        // subList from printedLogs skips the entries that earlier steps already printed; of the
        // new ones, only the Unity and Games tags are shown.
        for (ShadowLog.LogItem item : ShadowLog.getLogs().subList(printedLogs, ShadowLog.getLogs().size())) {
            if (item.tag.equals("Unity") || item.tag.equals("Games")) System.out.println("   " + item.msg);
        }
        printedLogs = ShadowLog.getLogs().size();
        // getNextStartedActivity removes each intent it returns, so the loop drains the screens
        // this step started and stops at null.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("   screen started: " + intent.getAction() + " " + intent.getExtras());
        }
    }

    private static AdManager.AdCallBack print(String what) {
        // Prints each ad event with its label and data and does nothing else.
        return new AdManager.AdCallBack() {
            @Override
            public void onStart(JSONObject data) {
                System.out.println("   " + what + " onStart " + data);
            }

            @Override
            public void onFinish(JSONObject data) {
                System.out.println("   " + what + " onFinish " + data);
            }

            @Override
            public void onClick(JSONObject data) {
                System.out.println("   " + what + " onClick " + data);
            }
        };
    }
}
