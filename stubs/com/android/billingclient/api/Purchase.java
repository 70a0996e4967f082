/*
 * Stand-in for Google Play billing's Purchase (see BillingClient): only a test creates one.
 */
package com.android.billingclient.api;

public class Purchase {

    private final String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
