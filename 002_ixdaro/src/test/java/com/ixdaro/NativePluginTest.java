/*
 * Drives NativePlugin under Robolectric against PlayConsole, whose products and payments each test
 * sets up, and reads back what the game would receive. Messages to the game are read from log tag
 * Unity, one JSON argument per entry, while scores are read from tag Games and billing setup
 * results from tag NativePlugin. Most results appear only after shadowOf(getMainLooper()).idle(),
 * so the tests idle the looper between steps and check the ordering around it.
 */
package com.ixdaro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayConsole;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativePluginTest {
    /**
     * The values match the type each test passes to doOrder for the same product: 0 for coins_100,
     * 1 for no_ads and 2 for the subscriptions.
     */
    private static final String PRICES = "{\"coins_100\": 0, \"no_ads\": 1, \"vip_month\": 2, \"vip_year\": 2}";

    private Activity activity;
    private NativePlugin plugin;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // PlayConsole is reached through static calls, so it is cleared before the products are
        // added again, and earlier tests leave nothing behind.
        PlayConsole.clear();
        PlayConsole.addProduct("coins_100", BillingClient.ProductType.INAPP, "$0.99");
        PlayConsole.addProduct("no_ads", BillingClient.ProductType.INAPP, "$2.99");
        PlayConsole.addProduct("vip_month", BillingClient.ProductType.SUBS, "$4.99");
        PlayConsole.addProduct("vip_year", BillingClient.ProductType.SUBS, "$39.99");
        plugin = new NativePlugin();
    }

    /**
     * Brings the plug-in to the state most tests start from: init answered on callback 1, and the
     * price update run once billing has connected.
     */
    private void connect() {
        plugin.doInit(1);
        plugin.doUpdatePrice(PRICES);
        shadowOf(getMainLooper()).idle();
    }

    /** What the game received, in order: each OnCallback and OnEvent message. */
    private static List<JSONObject> received() throws Exception {
        List<JSONObject> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Takes the text between the first '(' and the last character, so "OnCallback({...})"
            // becomes "{...}". This relies on each entry ending in ')' and having no '(' before
            // its argument.
            messages.add(new JSONObject(item.msg.substring(item.msg.indexOf('(') + 1, item.msg.length() - 1)));
        }
        return messages;
    }

    /** The data of the last callback with this id; null for a failure. */
    private static JSONObject callback(int id) throws Exception {
        JSONObject found = null;
        for (JSONObject message : received()) {
            // Scanning goes on to the end so the last message with this id wins; optInt's -1 skips
            // events, which have no callback key.
            if (message.optInt("callback", -1) == id) found = message;
        }
        assertNotNull("no callback " + id, found);
        // optJSONObject gives null when there is no data key, which is how a failure shows.
        return found.optJSONObject("data");
    }

    private JSONObject order(String storeId, int type, int callback) throws Exception {
        plugin.doOrder(new JSONObject().put("storeID", storeId).put("type", type).toString(), callback);
        shadowOf(getMainLooper()).idle();
        return callback(callback);
    }

    @Test
    public void getConfigTellsTheGameWhatThePluginIs() throws Exception {
        JSONObject config = plugin.getConfig();
        assertFalse(config.getBoolean("CanAutoLogin"));
        assertEquals("googleplay", config.getString("TypeName"));
        assertTrue(config.getBoolean("SupportPay"));
    }

    @Test
    public void getMarketUrlIsTheAppsStorePage() {
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), plugin.getMarketURL());
    }

    @Test
    public void initReportsReadyAndRunsAPriceUpdateAskedBeforeTheConnection() throws Exception {
        plugin.doInit(1);
        plugin.doUpdatePrice(PRICES);
        assertEquals("googleplay", callback(1).getString("TypeName"));
        // Only the init callback has arrived so far, because the price update waits for the
        // billing connection, which the looper has not yet run.
        assertEquals(1, received().size());
        shadowOf(getMainLooper()).idle();
        assertEquals("IAP.Update", received().get(1).getString("event"));
    }

    @Test
    public void updatePriceSendsEachProductsFormattedPrice() throws Exception {
        connect();
        JSONObject prices = new JSONObject();
        for (JSONObject message : received()) {
            // Prices are merged by product id over every IAP.Update event, so the check holds
            // however many such events arrive.
            if ("IAP.Update".equals(message.optString("event"))) {
                JSONObject data = message.getJSONObject("data");
                for (String key : new String[]{"coins_100", "no_ads", "vip_month", "vip_year"}) {
                    if (data.has(key)) prices.put(key, data.getString(key));
                }
            }
        }
        // Android's JSONObject keeps insertion order, so the expected string lists the products in
        // the loop's order.
        assertEquals("{\"coins_100\":\"$0.99\",\"no_ads\":\"$2.99\",\"vip_month\":\"$4.99\",\"vip_year\":\"$39.99\"}", prices.toString());
    }

    @Test
    public void aPaidConsumableIsConsumedAndAnUnpaidOrderFails() throws Exception {
        connect();
        PlayConsole.pay("coins_100");
        // A pay before the order lets it succeed; an order with no pay before it fails, as the
        // next order shows.
        assertEquals("googleplay", order("coins_100", 0, 2).getString("payType"));
        // Consumed, so it can be bought again: unpaid this time.
        assertNull(order("coins_100", 0, 3));
    }

    @Test
    public void anOrderOfAnUnknownProductOrWithoutBillingFails() throws Exception {
        plugin.doInit(1);
        // Billing has not connected yet, so this order fails before the looper is idled at all.
        plugin.doOrder("{\"storeID\": \"coins_100\", \"type\": 0}", 2);
        assertNull(callback(2));
        shadowOf(getMainLooper()).idle();
        assertNull(order("gems_500", 0, 3));
    }

    @Test
    public void anAlreadyOwnedProductIsCompletedFromTheHistory() throws Exception {
        connect();
        PlayConsole.pay("no_ads");
        assertEquals("googleplay", order("no_ads", 1, 2).getString("payType"));
        // No new pay comes before the second order, so it succeeds through the no_ads that is
        // already owned.
        assertEquals("googleplay", order("no_ads", 1, 3).getString("payType"));
    }

    @Test
    public void anOrderWithAnOrderIdIsPaidOnlyWhenTheServerAnswersOne() throws Exception {
        List<String> posted = new ArrayList<>();
        // A one-element array lets the handler lambda see the answer change from "1" to "0" after
        // the first order.
        String[] answer = {"1"};
        // Port 0 lets the system pick a free port, and the notify URL is built from the port it
        // picked.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/notify", exchange -> {
            posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            connect();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/notify";
            String[] orderIds = {"order-1", "order-2"};
            for (int i = 0; i < 2; i++) {
                PlayConsole.pay("coins_100");
                plugin.doOrder(new JSONObject().put("storeID", "coins_100").put("type", 0).put("orderId", orderIds[i])
                        .put("ext", new JSONObject().put("notifyUrl", url)).toString(), 2 + i);
                // The server answers on its own thread, so a single looper idle is not enough;
                // awaitCallback polls until the reply arrives.
                awaitCallback(2 + i);
                answer[0] = "0";
            }
        } finally {
            server.stop(0);
        }
        // The first order got the answer "1" and succeeds, the second got "0" and fails; the first
        // posted body carries OrderID, the purchase JSON under Purchase, and a non-empty Sign.
        assertEquals("googleplay", callback(2).getString("payType"));
        assertNull(callback(3));
        JSONObject first = new JSONObject(posted.get(0));
        assertEquals("order-1", first.getString("OrderID"));
        assertEquals("coins_100", new JSONObject(first.getString("Purchase")).getString("productId"));
        assertFalse(first.getString("Sign").isEmpty());
    }

    /** Runs the main looper until the game gets this callback, which the server's answer brings. */
    private static void awaitCallback(int id) throws Exception {
        // Up to 500 rounds with 10 ms sleeps, about five seconds in all, idling the main looper
        // each round so that replies posted to it run.
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            for (JSONObject message : received()) {
                if (message.optInt("callback", -1) == id) return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no callback " + id);
    }

    @Test
    public void restoreFindsOnlyABoughtProduct() throws Exception {
        connect();
        PlayConsole.pay("no_ads");
        // The order runs first so no_ads is owned when restore looks for it; coins_100 was never
        // bought, so its restore fails.
        order("no_ads", 1, 2);
        plugin.doRestore("{\"storeID\": \"no_ads\"}", 3);
        shadowOf(getMainLooper()).idle();
        plugin.doRestore("{\"storeID\": \"coins_100\"}", 4);
        shadowOf(getMainLooper()).idle();
        assertEquals("googleplay", callback(3).getString("payType"));
        assertNull(callback(4));
    }

    @Test
    public void checkSubscriptionFindsAnOwnedOneWhereverItIsListed() throws Exception {
        connect();
        plugin.doCheckSubscription("{\"storeID\": \"vip_month\"}", 2);
        shadowOf(getMainLooper()).idle();
        // Before any purchase the callback still has data, with IsAvailable false, so "not
        // subscribed" is not reported as a failure.
        assertFalse(callback(2).getBoolean("IsAvailable"));
        PlayConsole.pay("vip_month");
        order("vip_month", 2, 3);
        PlayConsole.pay("vip_year");
        order("vip_year", 2, 4);
        // vip_year was bought after vip_month, so vip_month must be found even when it is not the
        // only owned subscription.
        plugin.doCheckSubscription("{\"storeID\": \"vip_month\"}", 5);
        shadowOf(getMainLooper()).idle();
        JSONObject answer = callback(5);
        assertEquals("googleplay", answer.getString("payType"));
        assertTrue(answer.getBoolean("IsAvailable"));
    }

    @Test
    public void resumeCompletesAPurchaseNotYetAcknowledged() throws Exception {
        connect();
        plugin.doCheckGoogleOrder(7);
        // The redeemed purchase comes from no doOrder, and onResume is expected to answer callback
        // 7, set up by doCheckGoogleOrder, with its productId.
        PlayConsole.redeem("coins_100");
        plugin.onResume();
        shadowOf(getMainLooper()).idle();
        assertEquals("coins_100", callback(7).getString("productId"));
        // Consumed: nothing is left to complete.
        ShadowLog.clear();
        plugin.onResume();
        shadowOf(getMainLooper()).idle();
        assertTrue(received().isEmpty());
    }

    @Test
    public void resumeWithBillingDownReconnects() throws Exception {
        plugin.doInit(1);
        plugin.onResume();
        shadowOf(getMainLooper()).idle();
        // Counts setup results logged under tag NativePlugin: one from doInit and one from the
        // reconnect made by onResume.
        int setups = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativePlugin")) {
            if (item.msg.startsWith("onBillingSetupFinished")) setups++;
        }
        assertEquals(2, setups);
    }

    @Test
    public void reviewLaunchesTheReviewFlow() {
        plugin.doReview();
        assertEquals("com.google.android.play.core.review.REVIEW", shadowOf(activity).getNextStartedActivity().getAction());
    }

    private void addDeviceAccount() {
        // An account of type com.google gives the silent sign-in an account to use.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
    }

    @Test
    public void initLeaderboardSignsInTheDevicesAccountSilently() {
        plugin.doInitLeaderboard();
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        addDeviceAccount();
        plugin.doInitLeaderboard();
        assertEquals("player@example.com", GoogleSignIn.getLastSignedInAccount(activity).getEmail());
    }

    @Test
    public void showLeaderboardSignsInFirstThenShowsTheMappedBoardOrAll() {
        plugin.doInit(1);
        plugin.doShowLeaderboard("level");
        // While signed out, showing a board first starts the sign-in screen under request code
        // GOOGLE_LOGIN.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(NativePlugin.GOOGLE_LOGIN, signIn.requestCode);
        addDeviceAccount();
        plugin.doInitLeaderboard();
        // By the time the sign-in result arrives an account exists, so the board asked for earlier
        // opens next under GOOGLE_SHOW_LEADERBOARD.
        plugin.onActivityResult(NativePlugin.GOOGLE_LOGIN, Activity.RESULT_OK, signIn.intent);
        ShadowActivity.IntentForResult board = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(NativePlugin.GOOGLE_SHOW_LEADERBOARD, board.requestCode);
        // level maps to a leaderboard id; an unmapped name opens the list of all boards, with no
        // leaderboardId extra.
        assertEquals("CgkIlevelBoard", board.intent.getStringExtra("leaderboardId"));
        plugin.doShowLeaderboard("unmapped");
        Intent all = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertFalse(all.hasExtra("leaderboardId"));
    }

    @Test
    public void reportLeaderboardSubmitsOnlyAMappedScoreWhenSignedIn() {
        plugin.doInit(1);
        plugin.doReportLeaderboard("level", "1200");
        addDeviceAccount();
        plugin.doInitLeaderboard();
        plugin.doReportLeaderboard("unmapped", "5");
        plugin.doReportLeaderboard("level", "1300");
        List<ShadowLog.LogItem> scores = ShadowLog.getLogsForTag("Games");
        // Of the three reports, only the signed-in one for a mapped name is submitted: the first
        // came before sign-in and the second names no board.
        assertEquals(1, scores.size());
        assertEquals("submitScore CgkIlevelBoard 1300 by player@example.com", scores.get(0).msg);
    }
}
