/*
 * Tracks whether the user has paid for premium, through either the one-time "onenoads" product or
 * one of the four subscription SKUs, by wrapping a BillingProcessor that the constructor creates.
 * Billing callbacks recompute the shared upgraded flag, store it through Application's config and
 * saveUserData, and post a "REMOVE_ADS" EventBus message when the user is upgraded. The processor
 * and flags are static, so all instances share them, and each new instance replaces the processor.
 * subscribe and purchase only show a toast until onBillingInitialized has set the ready flag.
 */
package com.norlavan.screenmirroring.iap;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.norlavan.screenmirroring.Application;
import com.norlavan.screenmirroring.MyUtils;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public class NewIAPManager {
	static final String USER_UPGRADED = "user_upgraded";

	private static String[] mListSubs = new String[]
			{"sub.monthly", "sub.monthly.trial", "sub.yearly", "sub.yearly.trial"};
	private static String[] mListIAP = new String[]{"onenoads"};

	private static BillingProcessor mBillingProcessor = null;
	private static boolean mIsUpgraded = false;
	private static boolean mReadyToPurchase = false;
	/**
	 * Resolves to "sub.yearly.trial", which is one of mListSubs, so getTrialSubType currently
	 * returns "year".
	 */
	private static String currentTrialID = "sub.yearly" + ".trial";
	Context mContext;

	public NewIAPManager(Context ctx) {
		mContext = ctx;
		billing(this.mContext);
	}

	public String getTrialSubID() {
		return currentTrialID;
	}

	/**
	 * "month" is checked first, so an id containing both words yields "month"; an id containing
	 * neither yields an empty string.
	 */
	public String getTrialSubType() {
		if (currentTrialID.contains("month")) return "month";
		if (currentTrialID.contains("year")) return "year";
		return "";
	}

	public boolean shouldHideAds() {
		return mIsUpgraded;
	}

	public boolean isReadyToPurchase() {
		return mReadyToPurchase;
	}

	/**
	 * Every caller follows this with saveUserDataToDisk, which writes the stored value out.
	 */
	void setUpgradedToPremiumUser(boolean enable) {
		Application.putConfigKeyValue(USER_UPGRADED, enable);
	}

	void saveUserDataToDisk() {
		Application.saveUserData();
	}

	/**
	 * Posts nothing when the flag is false, so a downgrade sends no event to listeners.
	 */
	void notifyUpgradePremium() {
		if (mIsUpgraded) {
			EventBus.getDefault().post(new MessageEvent("REMOVE_ADS"));
		}
	}

	public BillingProcessor getBillingProcessor() {
		return mBillingProcessor;
	}
	public void billing(Context ctx) {
		mBillingProcessor = new BillingProcessor(ctx,
				"YOUR_LICENSE_KEY", new BillingProcessor.IBillingHandler() {

			@Override
			public void onProductPurchased(String productId, TransactionDetails transactionDetails, boolean purchasedByUser) {
				Log.d("text","onProductPurchased"+productId);
				// Only SKUs from the two lists grant premium; any other product is logged and
				// ignored. The toast appears only for user-initiated purchases, so a non-user
				// callback updates state silently.
				if (isAppPurchaseProductId(productId)) {
					mIsUpgraded = true;
					setUpgradedToPremiumUser(mIsUpgraded);
					saveUserDataToDisk();
					notifyUpgradePremium();
					if (purchasedByUser) {
						showToast("You have successfully upgraded to Premium!", Toast.LENGTH_LONG);
					}
				}
			}

			@Override
			public void onPurchaseHistoryRestored() {
				// Checks active, auto-renewing subscriptions first and falls back to the owned
				// one-time product only when none is found. The flag is never reset here, so a
				// true value from an earlier check stays true.
				for (String sku : mBillingProcessor.listOwnedSubscriptions()) {
					if (isAppSubscriptionId(sku) && !isCanceledSubscription(sku)) {
						mIsUpgraded = true;
						break;
					}
				}

				if (!mIsUpgraded) {
					for (String consumableId : mBillingProcessor.listOwnedProducts()) {
						if (isAppNonConsumeProductId(consumableId)) {
							if (mBillingProcessor.isPurchased(consumableId)) {
								mIsUpgraded = true;
								break;
							}
						}
					}
				}
				Log.d("text","onPurchaseHistoryRestored"+mIsUpgraded+"-"+mShowToast);
				// mShowToast decides whether either result toast appears.
				if (!mIsUpgraded) {
					if (mShowToast){
					showToast("No previous purchases were found.", Toast.LENGTH_SHORT);
					}
				} else {
					setUpgradedToPremiumUser(true);
					saveUserDataToDisk();
					notifyUpgradePremium();
					if (mShowToast){
					showToast("All purchases have been restored.", Toast.LENGTH_SHORT);
					}
				}
			}

			@Override
			public void noMoreActiveSub() {
				// Recomputes the flag from scratch, which is the path by which an expired
				// subscription can turn premium off.
				checkUpgradedProducts();
			}

			@Override
			public void onBillingError(int errorCode, Throwable error) {

			}

			@Override
			public void onBillingInitialized() {
				// The ready flag is set before the check, so purchase and subscribe stop
				// short-circuiting from this point on.
				mReadyToPurchase = true;
				checkUpgradedProducts();
			}
		}, Arrays.asList(mListIAP), Arrays.asList(mListSubs));
	}

	private void checkUpgradedProducts() {
		// Unlike the restore path, this writes false as well, clearing stored premium when nothing
		// qualifies.
		mIsUpgraded = isPurchased() || isSubscribed();
		setUpgradedToPremiumUser(mIsUpgraded);
		saveUserDataToDisk();
		notifyUpgradePremium();
	}

	private boolean isSubscribed() {
		for (String sku : mListSubs) {
			// A subscription that is still in its paid period but has auto-renew off counts as not
			// subscribed, because isCanceledSubscription reports it as canceled.
			if (mBillingProcessor.isSubscribed(sku) && !isCanceledSubscription(sku)) {
				return true;
			}
		}
		return false;
	}

	private boolean isPurchased() {
		return (mBillingProcessor != null && mBillingProcessor.isPurchased("onenoads"));
	}

	private void showToast(String message, int duration) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, message, duration).show();
			}
		});
	}

	public void subscribe(Activity activity, String productId) {
		try {
			// An unavailable service only triggers a toast, and execution continues to the ready
			// check.
			if (!mBillingProcessor.isIabServiceAvailable(mContext)) {
				showToast("In-app billing service is unavailable, please upgrade Android Market/Play to "
						+ "version >= 3.9.16", Toast.LENGTH_SHORT);
			}

			if(!mReadyToPurchase){
				showToast("Failed to purchase, please check your internet connection.", Toast.LENGTH_SHORT);
				return;
			}
			if (MyUtils.isConnected()) {
				// When subscriptions are unsupported, nothing happens and no message is shown.
				if (mBillingProcessor.isSubscriptionSupported()) {
					mBillingProcessor.subscribe(activity, productId);
				}
			} else {
				showToast("Failed to purchase, please check your internet connection.", Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void purchase(Activity activity, String productId) {
		try {
			if (mBillingProcessor.isOneTimePurchaseSupported()) {
			}
			if (!mBillingProcessor.isIabServiceAvailable(mContext)) {
				showToast("In-app billing service is unavailable, please upgrade Android Market/Play to "
						+ "version >= 3.9.16", Toast.LENGTH_SHORT);
			}
			if(!mReadyToPurchase){
				showToast("Failed to purchase, please check your internet connection.", Toast.LENGTH_SHORT);
				return;
			}
			if (MyUtils.isConnected()) {

				if (mBillingProcessor.isOneTimePurchaseSupported()) {
					mBillingProcessor.purchase(activity, productId);
				}
			} else {
				showToast("Failed to purchase, please check your internet connection.", Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when there is no processor or no transaction details, so an unknown state
	 * counts as canceled. Otherwise it returns the inverse of autoRenewing.
	 */
	public boolean isCanceledSubscription(String subscriptionId) {
		if (mBillingProcessor != null) {
			TransactionDetails details = mBillingProcessor.getSubscriptionTransactionDetails(subscriptionId);
			if (details != null) {
				return !details.purchaseInfo.purchaseData.autoRenewing;
			}
		}

		return true;
	}

	private boolean isAppPurchaseProductId(String productId) {
		if (isAppSubscriptionId(productId)) {
			return true;
		} else if (isAppNonConsumeProductId(productId)) {
			return true;
		}
		return false;
	}

	private boolean isAppSubscriptionId(String productId) {
		for (String sku : mListSubs) {
			if (productId.equals(sku)){
				return true;
			}
		}
		return false;
	}

	protected boolean isAppNonConsumeProductId(String productId) {
		if(productId.equals("onenoads")) return true;
		return false;
	}

	/**
	 * Set by restorePurchase and read by onPurchaseHistoryRestored.
	 */
	private boolean mShowToast = false;
	public void restorePurchase(boolean showToast) {
		Log.d("text","restorePurchase");

		mShowToast = true;
		mBillingProcessor.restorePurchase();
	}

}
