/*
 * Stand-in for Google Play billing's SkuDetails (see BillingClient): an item the store has found.
 */
package com.android.billingclient.api;

public class SkuDetails {
}
