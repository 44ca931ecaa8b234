// Stand-in for Google Play Billing (see README.md): only what the plug-in calls.
package com.android.billingclient.api;

/**
 * Empty here, whereas the library's SkuDetails carries a product's id, type and price.
 */
public class SkuDetails {
}
