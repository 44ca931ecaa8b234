/*
 * Bridges a Unity game to Google Play Billing, the in-app review flow and Play Games leaderboards,
 * answering each base-plugin request through doCallback with a JSON result, or null on failure.
 * doInit creates the billing client and starts connecting. doUpdatePrice then fills productList,
 * and every order, restore and subscription check looks its store ID up there, so prices must have
 * loaded before those can find a product. Purchase results arrive in the inner IAPListener, which
 * consumes or acknowledges each purchase according to mOrderType and hands the signed receipt to
 * checkOrder. Pending state such as mCallback, mOrderType and mCurrentProductDetails is shared
 * across these asynchronous steps, so one order is tracked at a time.
 */
package com.ixdaro;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NativePlugin extends NativePluginBase {
    /**
     * Request codes passed to startActivityForResult; onActivityResult matches GOOGLE_LOGIN to
     * reopen the leaderboard once sign-in returns.
     */
    protected static final int GOOGLE_LOGIN = 9001;
    protected static final int GOOGLE_SHOW_LEADERBOARD = 9004;
    /**
     * Reported as TypeName in getConfig and as payType in every successful payment callback.
     */
    protected final static String TYPE_NAME = "googleplay";
    /**
     * Maps the game's leaderboard keys to Play Games leaderboard IDs, parsed from a string
     * resource in doInit; stays null when that resource is empty or is not valid JSON.
     */
    private JSONObject leaderboards;
    /**
     * Remembered so onActivityResult can reopen the requested leaderboard after sign-in completes.
     */
    private String leaderboardID;
    /**
     * Callback of the current order or restore; the listener and checkOrder answer it later, so a
     * new doOrder replaces any earlier pending one. It stays 0 until the first doOrder or
     * doRestore, and checkOrder treats 0 as no order in progress.
     */
    private int mCallback;
    /**
     * When non-null, checkOrder sends purchases to mCheckOrderURL for server verification instead
     * of reporting success directly.
     */
    private String mOrderID;
    private String mCheckOrderURL;
    private List<SkuDetails> mSkuDetails = new ArrayList<>();

    /**
     * True while a subscription query runs; checks arriving meanwhile only add their product to
     * mVerifyProductDetails and get no callback of their own.
     */
    private boolean isVerifying;
    /**
     * Set only by onBillingSetupFinished on an OK result and cleared on disconnect; every billing
     * entry point returns early while it is false.
     */
    private boolean isConnectBilling;
    private List<ProductDetails> mVerifyProductDetails = new ArrayList<>();

    /**
     * Product details cache filled by onProductDetailsResponse; addAll appends, so
     * getProductDetails returns the first entry with a matching ID.
     */
    private List<ProductDetails> productList = new ArrayList<>();

    /**
     * 0 consumes the purchase and any other value acknowledges it; 2 also selects the subscription
     * history when the item is already owned.
     */
    private int mOrderType;
    private ProductDetails mCurrentProductDetails;
    private IAPListener mIAPListener;

    private BillingClient mBillingClient;
    private int checkGoogleOrderCallback;
    /**
     * Set when the billing library reports a purchase update; while true, queryPurchasesAsync does
     * nothing, until the next doOrder resets it.
     */
    private boolean hasUpdated;
    /**
     * Set when queryPurchasesAsync runs before billing has connected, so the delayed task after a
     * price update can retry the query.
     */
    private boolean needQuery;
    /**
     * Set once doUpdatePrice has issued its queries; it stops onBillingSetupFinished from
     * replaying skusInfo again.
     */
    private boolean hasUpdatePrice;
    /**
     * Last price request, kept so onBillingSetupFinished can replay it when it arrived before the
     * connection was ready.
     */
    private String skusInfo;

    /**
     * Returns the capability flags the base plugin reports. put only throws for invalid names or
     * non-finite numbers, so all three keys are present in practice.
     */
    @Override
    public JSONObject getConfig() {
        JSONObject config = null;
        try {
            config = new JSONObject();
            config.put("CanAutoLogin", false);
            config.put("TypeName", TYPE_NAME);
            config.put("SupportPay", true);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return config;
    }

    /**
     * Builds the store listing URL from the running app's package name, e.g. package a.b gives a
     * link ending in id=a.b.
     */
    @Override
    public String getMarketURL() {
        String pkName = UnityPlayer.currentActivity.getPackageName();
        return "https://play.google.com/store/apps/details?id=" + pkName;
    }

    /**
     * Parses the leaderboard map, builds the billing client with pending purchases enabled and the
     * shared IAPListener as purchase listener, then starts connecting before the base init runs.
     * The connection completes asynchronously, so isConnectBilling is still false when this
     * returns.
     */
    @Override
    public void doInit(int callback) {
        leaderboards = null;
        String config = UnityPlayer.currentActivity.getString(R.string.leaderboards);
        if (!TextUtils.isEmpty(config)) {
            try {
                leaderboards = new JSONObject(config);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        mIAPListener = new IAPListener();
        mBillingClient = BillingClient.newBuilder(UnityPlayer.currentActivity).enablePendingPurchases().setListener(mIAPListener).build();
        mBillingClient.startConnection(mIAPListener);
        super.doInit(callback);
    }

    /**
     * Only stores the callback. checkOrder uses it for purchases found while no order is in
     * progress (mCallback 0 and no order ID) and reports productId instead of payType.
     */
    @Override
    public void doCheckGoogleOrder(int checkGoogleOrderCallback) {
        this.checkGoogleOrderCallback = checkGoogleOrderCallback;
    }

    /**
     * Starts a purchase by parsing the order JSON, recording the server order ID and notify URL
     * when present, finding the cached ProductDetails for storeID and launching the billing flow.
     * The outcome arrives later in onPurchasesUpdated; this method answers null directly only when
     * billing is disconnected, the product was never loaded by a price update, or a required key
     * is missing.
     */
    @Override
    public void doOrder(String jsonParams, int callback) {
        Log.i("NativePlugin", "doOrder: " + jsonParams);
        // Cleared before the flow starts so the resume query keeps working until the billing
        // library reports on this purchase.
        hasUpdated = false;
        if (!isConnectBilling) {
            doCallback(callback, null);
            return;
        }
        mCallback = callback;
        try {
            JSONObject payInfo = new JSONObject(jsonParams);
            // Orders carrying orderId must also carry ext.notifyUrl; a missing ext or notifyUrl
            // throws JSONException and the order fails with null.
            if (payInfo.has("orderId")) {
                mOrderID = payInfo.getString("orderId");
                JSONObject extMap = payInfo.getJSONObject("ext");
                mCheckOrderURL = extMap.getString("notifyUrl");
            }
            // Becomes mOrderType, which the listener later reads to choose between consuming and
            // acknowledging.
            mOrderType = payInfo.getInt("type");
            mCurrentProductDetails = getProductDetails(payInfo.getString("storeID"));
            if (mCurrentProductDetails == null) {
                doCallback(callback, null);
                return;
            }
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            // The offer token is empty for INAPP products and the first subscription offer's token
            // otherwise; see getOfferToken.
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(mCurrentProductDetails).setOfferToken(getOfferToken(mCurrentProductDetails)).build());
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
            // The returned BillingResult is not read; launch failures reach onPurchasesUpdated as
            // a non-OK code, which answers mCallback with null.
            mBillingClient.launchBillingFlow(UnityPlayer.currentActivity, billingFlowParams);
        } catch (JSONException e) {
            e.printStackTrace();
            doCallback(callback, null);
        }
    }


    /**
     * Searches only the INAPP purchase history and answers payType on the first record that lists
     * the product, otherwise null. Subscriptions are not searched, and nothing is consumed,
     * acknowledged or sent to the server here.
     */
    @Override
    public void doRestore(String jsonParams, int callback) {
        Log.i("NativePlugin", "doRestore: " + jsonParams);
        if (!isConnectBilling) {
            doCallback(callback, null);
            return;
        }
        mCallback = callback;
        try {
            JSONObject payInfo = new JSONObject(jsonParams);
            mCurrentProductDetails = getProductDetails(payInfo.getString("storeID"));
            if (mCurrentProductDetails == null) {
                doCallback(callback, null);
                return;
            }
            // The anonymous listener answers the callback parameter rather than mCallback, so a
            // later doOrder that replaces mCallback does not redirect this answer.
            mBillingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                    Log.i("NativePlugin", "doRestore onPurchaseHistoryResponse: " + (list == null ? 0 : list.size()));
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                        for (PurchaseHistoryRecord purchase : list) {
                            List<String> products = purchase.getProducts();
                            for (String sku : products) {
                                if (sku.equals(mCurrentProductDetails.getProductId())) {
                                    JSONObject parameter = new JSONObject();
                                    try {
                                        parameter.put("payType", TYPE_NAME);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    NativePlugin.super.doCallback(callback, parameter);
                                    return;
                                }
                            }
                        }
                    }
                    NativePlugin.super.doCallback(callback, null);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            doCallback(callback, null);
        }
    }


    /**
     * Answers payType plus IsAvailable, which is true if any active SUBS purchase lists a product
     * ever registered in mVerifyProductDetails. Example: check A, then B while A's query is still
     * running; B is only added to the list, and A's callback reports true if either A or B is
     * owned.
     */
    @Override
    public void doCheckSubscription(String jsonParams, int callback) {
        Log.i("NativePlugin", "doCheckSubscription: " + jsonParams);
        if (!isConnectBilling) {
            doCallback(callback, null);
            return;
        }
        try {
            JSONObject payInfo = new JSONObject(jsonParams);
            mCurrentProductDetails = getProductDetails(payInfo.getString("storeID"));
            if (mCurrentProductDetails == null) {
                doCallback(callback, null);
                return;
            }
            // The list only grows, so later checks also count products registered by earlier
            // checks.
            mVerifyProductDetails.add(mCurrentProductDetails);
            if (isVerifying) {
                return;
            }
            isVerifying = true;
            // Runs only when no other check is in flight; the later ones are folded into this
            // single query's answer.
            mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    Log.i("NativePlugin", "onQueryPurchasesResponse: " + list.size());
                    JSONObject parameter = new JSONObject();
                    try {
                        parameter.put("payType", TYPE_NAME);
                        boolean hasPurchase = false;
                        if (!CollectionUtils.isEmpty(list)) {
                            for (Purchase purchase : list) {
                                List<String> products = purchase.getProducts();
                                for (String sku : products) {
                                    // 校验
                                    hasPurchase = hasPurchase || hasVerifySku(sku);
                                }
                            }
                        }
                        parameter.put("IsAvailable", hasPurchase);
                        NativePlugin.this.doCallback(callback, parameter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Cleared whether or not the callback fired, so the next check starts a fresh
                    // query.
                    isVerifying = false;
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            doCallback(callback, null);
        }
    }

    /**
     * Expects a JSON object mapping product IDs to type numbers, e.g. {"gem":0,"vip":2} queries
     * gem as INAPP and vip as SUBS in two separate requests. Results arrive in
     * onProductDetailsResponse, which caches them and sends IAP.Update. The input is saved before
     * the connection check so onBillingSetupFinished can replay it.
     */
    @Override
    public void doUpdatePrice(String itemsInfo) {
        Log.i("NativePlugin", "doUpdatePrice: " + itemsInfo);
        skusInfo = itemsInfo;
        if (!isConnectBilling) {
            return;
        }
        try {
            JSONObject jObject = new JSONObject(itemsInfo);
            List<QueryProductDetailsParams.Product> subProductIdList = new ArrayList<>();
            List<QueryProductDetailsParams.Product> consumableProductIdList = new ArrayList<>();
            Iterator<String> iter = jObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // Empty keys are skipped; a value getInt cannot read as a number throws and aborts
                // the whole update before any query, leaving hasUpdatePrice false.
                if (!TextUtils.isEmpty(key)) {
                    int type = jObject.getInt(key);
                    // 2:订阅，其余:消耗
                    if (type == 2) {
                        subProductIdList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(key).setProductType(BillingClient.ProductType.SUBS).build());
                    } else {
                        consumableProductIdList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(key).setProductType(BillingClient.ProductType.INAPP).build());
                    }
                }
            }
            // Each product type gets its own request and its own onProductDetailsResponse, so
            // IAP.Update fires once per non-empty group.
            if (!consumableProductIdList.isEmpty()) {
                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(consumableProductIdList).build();
                mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, mIAPListener);
            }
            if (!subProductIdList.isEmpty()) {
                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(subProductIdList).build();
                mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, mIAPListener);
            }
            // Set after the queries are issued, not when they succeed, so a failed query is not
            // replayed by onBillingSetupFinished.
            hasUpdatePrice = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests review info and launches the in-app review flow only if that request succeeded; no
     * result is passed back to Unity either way.
     */
    @Override
    public void doReview() {
        ReviewManager manager = ReviewManagerFactory.create(UnityPlayer.currentActivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);
                flow.addOnCompleteListener(flowTask -> {
                    // Nothing to do once the flow finishes.
                });
            }
        });
    }

    /**
     * Tries a silent games sign-in so a later doShowLeaderboard can find a last signed-in account
     * without prompting; the outcome is ignored.
     */
    @Override
    public void doInitLeaderboard() {
        // 登录google play game服务
        GoogleSignInClient client = GoogleSignIn.getClient(UnityPlayer.currentActivity, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        client.silentSignIn().addOnCompleteListener(UnityPlayer.currentActivity, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(@NonNull com.google.android.gms.tasks.Task<GoogleSignInAccount> task) {
            }
        });
    }

    /**
     * Without a signed-in account, starts the interactive sign-in and relies on onActivityResult
     * to call back in. With an account, opens the mapped leaderboard when lid is a key in
     * leaderboards, otherwise the list of all leaderboards.
     */
    @Override
    public void doShowLeaderboard(final String lid) {
        // 登录google play
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity);
        // Stored before the sign-in branch because onActivityResult reopens the leaderboard with
        // it.
        leaderboardID = lid;
        if (account == null) {
            GoogleSignInClient client = GoogleSignIn.getClient(UnityPlayer.currentActivity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
            Intent signInIntent = client.getSignInIntent();
            UnityPlayer.currentActivity.startActivityForResult(signInIntent, GOOGLE_LOGIN);
        } else {
            if (leaderboards != null && leaderboards.has(lid)) {
                Games.getLeaderboardsClient(UnityPlayer.currentActivity, account).getLeaderboardIntent(leaderboards.optString(lid)).addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        UnityPlayer.currentActivity.startActivityForResult(intent, GOOGLE_SHOW_LEADERBOARD);
                    }
                });
            } else {
                Games.getLeaderboardsClient(UnityPlayer.currentActivity, account).getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        UnityPlayer.currentActivity.startActivityForResult(intent, GOOGLE_SHOW_LEADERBOARD);
                    }
                });
            }

        }
    }

    /**
     * Submits only when signed in and lid is mapped, otherwise drops the score silently. score
     * must be a decimal long, or parseLong throws NumberFormatException out of this method.
     */
    @Override
    public void doReportLeaderboard(String lid, String score) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity);
        if (account != null && leaderboards != null && leaderboards.has(lid)) {
            Games.getLeaderboardsClient(UnityPlayer.currentActivity, account).submitScore(leaderboards.optString(lid), Long.parseLong(score));
        }
    }

    /**
     * When the GOOGLE_LOGIN request returns, it checks for an account rather than resultCode. If
     * sign-in worked it retries doShowLeaderboard, which now takes the account branch; if not,
     * nothing happens, so a cancelled sign-in does not loop.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == GOOGLE_LOGIN) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity);
            if (account != null) {
                doShowLeaderboard(leaderboardID);
            }
        }
    }


    /**
     * One object serves as every billing listener, so connection state, price results, purchase
     * updates, history and query results all pass through it and share the outer fields
     * mOrderType, mCurrentProductDetails and mCallback.
     */
    private class IAPListener implements BillingClientStateListener, ProductDetailsResponseListener, PurchasesUpdatedListener, ConsumeResponseListener, PurchaseHistoryResponseListener, AcknowledgePurchaseResponseListener, PurchasesResponseListener {
        /**
         * Records connection state and replays a price request that arrived before the connection
         * was ready.
         */
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            Log.i("NativePlugin", "onBillingSetupFinished: " + billingResult.getResponseCode());
            isConnectBilling = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
            if (isConnectBilling && !hasUpdatePrice && skusInfo != null && !skusInfo.isEmpty()) {
                doUpdatePrice(skusInfo);
            }
        }

        /**
         * Only clears the flag; reconnection is attempted in onResume.
         */
        @Override
        public void onBillingServiceDisconnected() {
            Log.i("NativePlugin", "onBillingServiceDisconnected: ");
            isConnectBilling = false;
        }

        /**
         * Caches the details and sends Unity an IAP.Update map of product ID to formatted price.
         * Three seconds later, on the main thread, it runs queryPurchasesAsync if an earlier call
         * found billing disconnected. Failed or empty responses are ignored and send no event.
         */
        @Override
        public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
            Log.i("NativePlugin", "onProductDetailsResponse: ");
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                Log.e("NativePlugin", "onProductDetailsResponse: " + list.size());
                productList.addAll(list);
                try {
                    JSONObject parameter = new JSONObject();
                    for (ProductDetails productDetail : list) {
                        Log.e("NativePlugin", "ProductDetailsResponseListener0: " + productDetail);
                        parameter.put(productDetail.getProductId(), getProductPrice(productDetail));
                    }
                    NativePlugin.super.doEvent("IAP.Update", parameter);
                    // The delayed retry lets purchases owned before startup be processed once
                    // prices, and so the product cache, are available.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (needQuery) {
                                queryPurchasesAsync();
                            }
                        }
                    }, 3000);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Each purchased, unacknowledged item is consumed or acknowledged according to mOrderType,
         * and its receipt goes to checkOrder, which answers mCallback. Pending and already
         * acknowledged purchases fall through without a callback. ITEM_ALREADY_OWNED looks the
         * product up in history, and any other code, user cancellation included, answers null.
         */
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
            Log.i("NativePlugin", "onPurchasesUpdated: ");
            // Marks that the flow has returned, so queryPurchasesAsync skips until the next
            // doOrder.
            hasUpdated = true;
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                for (Purchase purchase : list) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                        // 消耗
                        if (mOrderType == 0) {
                            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                            mBillingClient.consumeAsync(consumeParams, mIAPListener);
                        } else {
                            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, mIAPListener);
                        }
                        // checkOrder runs without waiting for the consume or acknowledge result.
                        checkOrder(purchase.getOriginalJson(), purchase.getSignature());
                    }
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                if (mOrderType == 2) {
                    mBillingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), this);
                } else {
                    mBillingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), this);
                }
            } else {
                NativePlugin.super.doCallback(mCallback, null);
            }
        }

        /**
         * Handles the already-owned case. It finds the first history record listing
         * mCurrentProductDetails, consumes or acknowledges that token and sends the receipt to
         * checkOrder; a failed query or no match answers mCallback with null.
         */
        @Override
        public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
            Log.i("NativePlugin", "onPurchaseHistoryResponse: ");
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                for (PurchaseHistoryRecord purchase : list) {
                    List<String> products = purchase.getProducts();
                    for (String sku : products) {
                        if (sku.equals(mCurrentProductDetails.getProductId())) {
                            if (mOrderType == 0) {
                                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                                mBillingClient.consumeAsync(consumeParams, mIAPListener);
                            } else {
                                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, mIAPListener);
                            }
                            checkOrder(purchase.getOriginalJson(), purchase.getSignature());
                            // Stops at the first match so mCallback is answered only once.
                            return;
                        }
                    }
                }
            }
            NativePlugin.super.doCallback(mCallback, null);
        }


        /**
         * The consume result is ignored; a failed consume is neither retried nor reported.
         */
        @Override
        public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
        }

        /**
         * The acknowledge result is ignored as well.
         */
        @Override
        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

        }

        /**
         * Handles owned purchases returned by queryPurchasesAsync on resume or after prices load.
         * For each one it points mCurrentProductDetails at the purchase's productId from its
         * original JSON so checkOrder can report it, then consumes or acknowledges it if it is
         * purchased and unacknowledged. mOrderType is whatever the last doOrder set, or 0 before
         * any order.
         */
        @Override
        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
            Log.i("NativePlugin", "onQueryPurchasesResponse: list.size()：" + list.size() + ",getResponseCode:" + billingResult.getResponseCode());
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list.size() > 0) {
                for (Purchase purchase : list) {
                    Log.i("NativePlugin", "onQueryPurchasesResponse: getPurchaseState:" + purchase.getPurchaseState() + ",isAcknowledged:" + purchase.isAcknowledged() + ",mOrderType" + mOrderType);
                    try {
                        String productId = new JSONObject(purchase.getOriginalJson()).getString("productId");
                        Log.d("NativePlugin", "onQueryPurchasesResponse : product: " + productId);
                        // Returns null when that product is not in the price cache.
                        mCurrentProductDetails = getProductDetails(productId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                        // 消耗
                        if (mOrderType == 0) {
                            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                            mBillingClient.consumeAsync(consumeParams, mIAPListener);
                        } else {
                            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, mIAPListener);
                        }
                        Log.i("NativePlugin", "onQueryPurchasesResponse: x");
                        checkOrder(purchase.getOriginalJson(), purchase.getSignature());
                    }
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                if (mOrderType == 2) {
                    mBillingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), this);
                } else {
                    mBillingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), this);
                }
            } else {
                // Other codes are only logged; no callback is sent because no order may be
                // waiting.
                Log.i("NativePlugin", "onQueryPurchasesResponse: doCallback");
            }
        }
    }


    /**
     * Linear search by exact product ID; returns null when no prices have loaded or the ID is
     * unknown, which makes the callers answer null.
     */
    private ProductDetails getProductDetails(String productId) {
        if (CollectionUtils.isEmpty(productList)) {
            return null;
        }
        for (ProductDetails productDetail : productList) {
            if (productDetail.getProductId().equals(productId)) {
                return productDetail;
            }
        }
        return null;
    }

    /**
     * True if any product registered by doCheckSubscription has this exact ID.
     */
    private boolean hasVerifySku(String productId) {
        for (ProductDetails productDetail : mVerifyProductDetails) {
            if (productDetail.getProductId().equals(productId)) {
                return true;
            }
        }
        return false;
    }


    /**
     * With an order ID from doOrder, it posts OrderID, Purchase and Sign to the notify URL and
     * succeeds only when the response body parses as the integer 1. Without an order ID it reports
     * success locally: productId to checkGoogleOrderCallback when no order callback is set,
     * otherwise payType to mCallback.
     */
    private void checkOrder(String purchaseInfo, String signature) {
        // A missing receipt or signature fails the current order with null.
        if (purchaseInfo == null || signature == null) {
            doCallback(mCallback, null);
            return;
        }

        if (mOrderID != null) {
            try {
                JSONObject logData = new JSONObject();
                logData.put("OrderID", mOrderID);
                logData.put("Purchase", purchaseInfo);
                logData.put("Sign", signature);
                NativeUtil.postRequest(mCheckOrderURL, logData, "UTF-8", new NativeUtil.OnResponseListener() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            // A body of "1" answers with payType; "0" answers null, and a
                            // non-numeric body throws, is caught and also answers null.
                            int responseCode = Integer.parseInt(data);
                            if (responseCode == 1) {
                                JSONObject para = new JSONObject();
                                try {
                                    para.put("payType", TYPE_NAME);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                NativePlugin.super.doCallback(mCallback, para);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        NativePlugin.super.doCallback(mCallback, null);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        NativePlugin.super.doCallback(mCallback, null);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                NativePlugin.super.doCallback(mCallback, null);
            }
        } else {
            JSONObject parameter = new JSONObject();
            try {
                // Purchases found on resume before any doOrder or doRestore therefore go to the
                // check-order callback, provided one was registered.
                if (mCallback == 0 && checkGoogleOrderCallback != 0) {
                    parameter.put("productId", mCurrentProductDetails.getProductId());
                    doCallback(checkGoogleOrderCallback, parameter);
                } else {
                    parameter.put("payType", TYPE_NAME);
                    doCallback(mCallback, parameter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reconnects when billing has dropped, otherwise checks for outstanding purchases. Before
     * doInit, mBillingClient is null, so this goes to queryPurchasesAsync, which only sets
     * needQuery because billing is not connected.
     */
    @Override
    public void onResume() {
        if (!isConnectBilling && mBillingClient != null && mIAPListener != null) {  // 重新链接
            mBillingClient.startConnection(mIAPListener);
        } else {
            queryPurchasesAsync();
        }
    }

    /**
     * Skipped after onPurchasesUpdated until the next doOrder resets hasUpdated. When connected it
     * queries owned SUBS and INAPP purchases, both answered by onQueryPurchasesResponse. When not
     * connected, needQuery stays true so the delayed task in onProductDetailsResponse retries.
     */
    private void queryPurchasesAsync() {
        Log.i("NativePlugin", "queryPurchasesAsync: ");
        if (hasUpdated) {
            Log.i("NativePlugin", "queryPurchasesAsync: return");
            return;
        }
        Log.i("NativePlugin", "queryPurchasesAsync: needQuery to true");
        needQuery = true;
        // 初始化完毕查询订阅
        if (isConnectBilling) {
            Log.i("NativePlugin", "queryPurchasesAsync: inited");
            needQuery = false;
            mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), mIAPListener);
            mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), mIAPListener);
        }
    }

    /**
     * For subscriptions, takes the first offer and returns the formatted price of its first
     * infinitely recurring phase, skipping phases that end, e.g. a free trial followed by a
     * monthly price yields the monthly price. For INAPP it returns the one-time price. Any other
     * case yields an empty string, which Unity receives as the price.
     */
    private String getProductPrice(ProductDetails productDetail) {
        if (productDetail == null) {
            return "";
        }
        if (TextUtils.equals(BillingClient.ProductType.SUBS, productDetail.getProductType())) {
            List<ProductDetails.SubscriptionOfferDetails> details = productDetail.getSubscriptionOfferDetails();
            if (CollectionUtils.isEmpty(details)) {
                return "";
            }
            ProductDetails.SubscriptionOfferDetails detail = details.get(0);
            if (detail == null) {
                return "";
            }
            ProductDetails.PricingPhases pricingPhases = detail.getPricingPhases();
            List<ProductDetails.PricingPhase> pricingPhaseList = pricingPhases.getPricingPhaseList();
            if (CollectionUtils.isEmpty(pricingPhaseList)) {
                return "";
            }
            for (ProductDetails.PricingPhase pricingPhase : pricingPhaseList) {
                if (pricingPhase.getRecurrenceMode() == ProductDetails.RecurrenceMode.INFINITE_RECURRING) {
                    return pricingPhase.getFormattedPrice();
                }
            }
        } else if (TextUtils.equals(BillingClient.ProductType.INAPP, productDetail.getProductType()) && productDetail.getOneTimePurchaseOfferDetails() != null) {
            return productDetail.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        return "";
    }

    /**
     * Returns empty for INAPP or null details, otherwise the first subscription offer's token, so
     * a subscription purchase always buys the first listed offer.
     */
    private String getOfferToken(ProductDetails productDetail) {
        if (productDetail == null || TextUtils.equals(BillingClient.ProductType.INAPP, productDetail.getProductType())) {
            return "";
        }
        if (!CollectionUtils.isEmpty(productDetail.getSubscriptionOfferDetails()) && productDetail.getSubscriptionOfferDetails().get(0) != null) {
            return productDetail.getSubscriptionOfferDetails().get(0).getOfferToken();
        }
        return "";
    }

}
