/*
 * Wraps a BillingClient for one activity and reports every billing answer to one
 * PurchaseHelperListener. The constructor builds the client, sends purchase updates straight to
 * the listener, and starts the connection, which reports its setup code through
 * onServiceConnected. getPurchasedItems and launchBillingFLow each send an asynchronous query
 * whose answer comes back on the listener. launchBillingFLow then opens the purchase flow from the
 * first item returned, but only when the query succeeded.
 */
package com.obsafen.apkextract.inappbilling;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.Collections;
import java.util.List;

/**
 * Connects to the store's BillingClient and passes its answers on to one PurchaseHelperListener.
 */
public class PurchaseHelper {

    private Activity mActivity;
    private PurchaseHelperListener mListener;
    private BillingClient mBillingClient;

    public PurchaseHelper(Activity activity, PurchaseHelperListener listener) {
        mActivity = activity;
        mListener = listener;
        // The method reference is bound once, here, so purchase updates reach the listener
        // directly and never pass through this helper.
        mBillingClient = BillingClient.newBuilder(activity).setListener(listener::onPurchasesUpdated).build();
        mBillingClient.startConnection(new BillingClient.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                mListener.onServiceConnected(responseCode);
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void getPurchasedItems(String skuType) {
        // The listener gets only the purchase list; the response code of the history query is
        // dropped here.
        mBillingClient.queryPurchaseHistoryAsync(skuType,
                (responseCode, purchases) -> mListener.onPurchasehistoryResponse(purchases));
    }

    /**
     * Looks the item up in the store, then starts the purchase flow for it. The outcome arrives
     * through onPurchasesUpdated.
     */
    public void launchBillingFLow(String skuType, String sku) {
        mBillingClient.querySkuDetailsAsync(skuType, Collections.singletonList(sku), (responseCode, skuDetailsList) -> {
            // The listener hears the query result before the check below, so it is told even when
            // the query failed or found nothing.
            mListener.onSkuQueryResponse(skuDetailsList);
            if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                // One sku was asked for, so the first entry is the item to buy.
                mBillingClient.launchBillingFlow(mActivity, skuDetailsList.get(0));
            }
        });
    }

    public interface PurchaseHelperListener {
        void onServiceConnected(int resultCode);

        void onSkuQueryResponse(List<SkuDetails> skuDetails);

        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);

        void onPurchasehistoryResponse(List<Purchase> purchases);
    }
}
