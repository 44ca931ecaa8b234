// Stand-in, not part of Google Play Billing (see README.md): the store behind the billing stand-in.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The store's catalogue, which the example or a test fills as the Play Console would, and what the
 * user has bought. Every purchase flow is left unpaid unless a test's own call to {@link #pay} pays it.
 */
public final class PlayConsole {
    static final List<ProductDetails> catalogue = new ArrayList<>();
    static final List<Purchase> history = new ArrayList<>();
    static final List<Purchase> owned = new ArrayList<>();
    static final Set<String> paying = new HashSet<>();

    private PlayConsole() {
    }

    public static void addProduct(String productId, String productType, String formattedPrice) {
        catalogue.add(new ProductDetails(productId, productType, formattedPrice));
    }

    /** For tests only: the user pays in the next purchase flow of this product. */
    public static void pay(String productId) {
        paying.add(productId);
    }

    /**
     * For tests only: the user buys the product outside the game, as a promo code redeemed in the
     * store would, so the game first hears of it when it asks for the owned purchases.
     */
    public static void redeem(String productId) {
        for (ProductDetails product : catalogue) {
            if (product.getProductId().equals(productId)) {
                buy(product);
            }
        }
    }

    /** A paid purchase of the product, owned until it is consumed. */
    static Purchase buy(ProductDetails product) {
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", "GPA." + (history.size() + 1))
                    .put("productId", product.getProductId())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseToken", UUID.randomUUID().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Purchase purchase = new Purchase(json, product.getProductType());
        history.add(purchase);
        owned.add(purchase);
        return purchase;
    }

    /** Empties the catalogue and forgets every purchase, as a new store would be. */
    public static void clear() {
        catalogue.clear();
        history.clear();
        owned.clear();
        paying.clear();
    }
}
