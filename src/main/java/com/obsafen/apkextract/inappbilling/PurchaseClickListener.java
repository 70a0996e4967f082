/*
 * Callback that receives the product id of an item tapped for purchase.
 */
package com.obsafen.apkextract.inappbilling;

public interface PurchaseClickListener {

    void onItemPurchaseClick(String productId);

}
