package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Stand-in for the anjlab billing library's BillingProcessor: a reachable store where nothing is
// owned or listed and every purchase fails (requests are logged with tag "BillingProcessor"). Only a
// test may list or own products, through setProductDetails and ownPurchase. Callbacks come on the
// main thread.
public class BillingProcessor {
    private static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final IBillingHandler mBillingHandler;
    private final Map<String, ProductDetails> mProductListing = new HashMap<>();
    private final Map<String, ProductDetails> mSubscriptionListing = new HashMap<>();
    private final Map<String, TransactionDetails> mOwnedProducts = new LinkedHashMap<>();
    private final Map<String, TransactionDetails> mOwnedSubscriptions = new LinkedHashMap<>();
    private String mAdsID;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler, List<String> productIds, List<String> subscriptionIds) {
        mBillingHandler = handler;
        mMainHandler.post(handler::onBillingInitialized);
    }

    public static boolean isIabServiceAvailable(Context context) {
        return true;
    }

    public boolean isSubscriptionSupported() {
        return true;
    }

    public boolean isOneTimePurchaseSupported() {
        return true;
    }

    public void setAdsID(String adsID) {
        mAdsID = adsID;
    }

    public void purchase(Activity activity, String productId) {
        fail("purchase " + productId);
    }

    public void subscribe(Activity activity, String productId) {
        fail("subscribe " + productId);
    }

    private void fail(String request) {
        Log.d("BillingProcessor", request);
        mMainHandler.post(() -> mBillingHandler.onBillingError(BILLING_RESPONSE_RESULT_ERROR, null));
    }

    public void restorePurchase() {
        mMainHandler.post(mBillingHandler::onPurchaseHistoryRestored);
    }

    public List<String> listOwnedProducts() {
        return new ArrayList<>(mOwnedProducts.keySet());
    }

    public List<String> listOwnedSubscriptions() {
        return new ArrayList<>(mOwnedSubscriptions.keySet());
    }

    public boolean isPurchased(String productId) {
        return mOwnedProducts.containsKey(productId);
    }

    public boolean isSubscribed(String productId) {
        return mOwnedSubscriptions.containsKey(productId);
    }

    public TransactionDetails getSubscriptionTransactionDetails(String productId) {
        return mOwnedSubscriptions.get(productId);
    }

    public ProductDetails getPurchaseListingDetails(String productId) {
        return mProductListing.get(productId);
    }

    public ProductDetails getSubscriptionListingDetails(String productId) {
        return mSubscriptionListing.get(productId);
    }

    /** For tests only: lists the product in the store with the given price. */
    public void setProductDetails(String productId, String formattedPrice, boolean subscription) {
        (subscription ? mSubscriptionListing : mProductListing).put(productId, new ProductDetails(formattedPrice, subscription));
    }

    /**
     * For tests only: makes the product owned and reports it purchased, as the store's purchase flow
     * would. A canceled (not auto-renewing) subscription was bought earlier, so it is only owned.
     */
    public void ownPurchase(String productId, boolean subscription, boolean autoRenewing) {
        TransactionDetails details = new TransactionDetails(autoRenewing);
        (subscription ? mOwnedSubscriptions : mOwnedProducts).put(productId, details);
        if (autoRenewing || !subscription) {
            mMainHandler.post(() -> mBillingHandler.onProductPurchased(productId, details, true));
        }
    }

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details, boolean purchasedByUser);

        void onPurchaseHistoryRestored();

        void noMoreActiveSub();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }
}
