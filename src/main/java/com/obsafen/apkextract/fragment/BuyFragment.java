/*
 * Shows the full-version feature text and a buy button, and drives a PurchaseHelper for the
 * "full_version_app" in-app item. A tap launches the billing flow. onPurchasesUpdated marks the
 * app as paid in GlobalPreferenceManager when a successful result contains that item. The button
 * is hidden for users who have already paid.
 */
package com.obsafen.apkextract.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.obsafen.apkextract.R;
import com.obsafen.apkextract.inappbilling.PurchaseHelper;
import com.obsafen.apkextract.preference.GlobalPreferenceManager;

import es.dmoral.toasty.Toasty;

import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class BuyFragment extends Fragment implements View.OnClickListener {

    private TextView tvPaidFeature;
    private ImageView imgApp;
    private FancyButton btnPaidApp;
    PurchaseHelper purchaseHelper;
    /**
     * When true, the purchased-items query is deferred until the billing service reports a
     * connection.
     */
    boolean isPurchaseQueryPending;

    public View onCreateView(LayoutInflater inflater, ViewGroup inContainer, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_buy, null);
        tvPaidFeature = view.findViewById(R.id.tvPaidFeature);
        imgApp = view.findViewById(R.id.imgApp);
        btnPaidApp = view.findViewById(R.id.btnPaidApp);
        String aboutFullApp = "<h2>Full version features</h2>\n" +
                "<p>1.&nbsp;No Ads</p>\n" +
                "<p>2.&nbsp;No other limitation</p>";
        // The HTML string is rendered as formatted text with a heading and two paragraphs.
        tvPaidFeature.setText(Html.fromHtml(aboutFullApp, Html.FROM_HTML_MODE_LEGACY));
        btnPaidApp.setOnClickListener(this);
        if(GlobalPreferenceManager.isPaid()){
            btnPaidApp.setVisibility(View.GONE);
        }
        // A new helper is built on each view creation and reports back through the listener below.
        purchaseHelper = new PurchaseHelper(getActivity(), getPurchaseHelperListener());
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == btnPaidApp)
            purchaseHelper.launchBillingFLow(BillingClient.SkuType.INAPP, "full_version_app");
    }

    public PurchaseHelper.PurchaseHelperListener getPurchaseHelperListener() {
        return new PurchaseHelper.PurchaseHelperListener() {
            @Override
            public void onServiceConnected(int resultCode) {
                // The pending query runs once on connection, and then the flag is cleared.
                if (isPurchaseQueryPending) {
                    purchaseHelper.getPurchasedItems(BillingClient.SkuType.INAPP);
                    isPurchaseQueryPending = false;
                }
            }

            @Override
            public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
                // 0: purchase succeeded, 7: item already owned
                if (resultCode == 0 && purchases != null) {
                    // Every returned purchase is checked; only an exact SKU match of
                    // "full_version_app" sets the paid flag.
                    for (int i = 0; i < purchases.size(); i++) {
                        if (purchases.get(i).getSku().compareTo("full_version_app") == 0) {
                            GlobalPreferenceManager.setPaid(true);
                            // Fragments read the paid flag only when they create their views, so
                            // ads disappear only after a restart, as the message says.
                            Toasty.info(getActivity(), "Thanks for purchasing full version. Please restart the application", Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (resultCode == 7) {
                    Toasty.info(getActivity(), "This item is already purchased", Toast.LENGTH_SHORT).show();
                }
            }

            // SKU details and purchase history responses are ignored.
            @Override
            public void onSkuQueryResponse(List<SkuDetails> skuDetailsList) {

            }

            @Override
            public void onPurchasehistoryResponse(List<Purchase> purchases) {

            }
        };
    }
}
