/*
 * Shows a full-screen upgrade screen whose trial, monthly and one-time options each pass a SKU to
 * the shared NewIAPManager's subscribe or purchase. When billing is ready, onCreate starts
 * LoadPriceInfo to fetch listing details off the main thread and fill the price labels. The "other
 * plan" bottom sheet reuses those details and fetches them on the spot if any are still missing.
 * Between onStart and onStop the screen listens on EventBus and closes itself when the manager
 * posts "REMOVE_ADS". Closing or pressing back returns RESULT_OK with the ACTION_KEY it was
 * started with, or -1 if none was given.
 */
package com.norlavan.screenmirroring.iap;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.android.billingclient.api.ProductDetails;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.norlavan.screenmirroring.Application;
import com.norlavan.screenmirroring.MyUtils;
import com.norlavan.screenmirroring.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpgradedToPremiumActivity extends AppCompatActivity {

	BottomSheetDialog bottomSheetDialog;
	Button mBtnStartTrial, mBtnOtherPlan;
	NewIAPManager mIAPManager;
	/**
	 * Holds the caller's action code, which is echoed back unchanged in the result intent.
	 */
	int mAction = -1;
	TextView mTVMonthlyPrice, mTVOneTimePrice, mTVTrialPrice;
	/**
	 * Written by LoadPriceInfo on a background thread or by showOtherPlanSub on the main thread.
	 * Each stays null until it is loaded or if its lookup returns nothing.
	 */
	ProductDetails  skuTrial, skuMonthly, skuYearly, skuOnetime;

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEvent event) {

		if (event.event.equals("REMOVE_ADS")) {

			// Prevents a second finish and animation when the event arrives after closing has
			// already begun.
			if (!this.isFinishing()) {
				finish();
				overridePendingTransition(R.anim.stay, R.anim.slide_down);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered only while visible, so a non-sticky "REMOVE_ADS" posted while the screen is
		// stopped does not close it.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The outcome arrives later through the manager's restore callback toasts, and an upgrade also
	 * closes this screen through "REMOVE_ADS".
	 */
	void doRestoreIAP() {
		boolean isShowToast = true;
		Application.getInstance().getIAPManager().restorePurchase(isShowToast);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if (getIntent() != null && getIntent().getExtras() != null) {
			mAction = getIntent().getExtras().getInt("ACTION_KEY", -1);
		}
		setContentView(R.layout.activity_upgraded_to_premium);
		FrameLayout btnClose = findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent upgradedResultIntent = new Intent();
				upgradedResultIntent.putExtra("ACTION_KEY", mAction);

				setResult(RESULT_OK, upgradedResultIntent);

				finish();
				overridePendingTransition(R.anim.stay, R.anim.slide_down);
			}
		});

		AppCompatButton btnRestore = findViewById(R.id.btn_restore);
		btnRestore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doRestoreIAP();
			}
		});

		mTVTrialPrice = findViewById(R.id.tvTrialPrice);
		// Cleared so no layout placeholder shows before the trial price loads, or at all when
		// loading is skipped.
		mTVTrialPrice.setText("");


		mBtnOtherPlan = findViewById(R.id.btn_other_plan);
		mBtnOtherPlan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOtherPlanSub();
			}
		});
		mBtnStartTrial = findViewById(R.id.btn_yearlySub);
		mBtnStartTrial.setText(getString(R.string.start_free_trial));
		mBtnStartTrial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Subscribes to the manager's trial id, currently "sub.yearly.trial".
				mIAPManager.subscribe(UpgradedToPremiumActivity.this, mIAPManager.getTrialSubID());
			}
		});

		ViewGroup rlMonthly = findViewById(R.id.rlMonthly);
		rlMonthly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIAPManager.subscribe(UpgradedToPremiumActivity.this, "sub.monthly");
			}
		});
		mTVMonthlyPrice = findViewById(R.id.tvMonthlyPrice);
		ViewGroup rlOnetime = findViewById(R.id.rlOnetime);
		rlOnetime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIAPManager.purchase(UpgradedToPremiumActivity.this, "onenoads");
			}
		});
		mTVOneTimePrice = findViewById(R.id.tvOnetimePrice);
		// The click listeners above read mIAPManager only when clicked, which happens after this
		// assignment.
		mIAPManager =Application.getInstance().getIAPManager();
		// When billing is not ready, the labels keep their layout text; the buttons still call the
		// manager, which shows its own toast.
		if (mIAPManager.isReadyToPurchase()) {
			MyUtils.executeAsyncTask(new LoadPriceInfo(), new String[0]);
		} else {
			Toast.makeText(this, "IAP isn't supported", Toast.LENGTH_LONG).show();
		}
	}
	private void showOtherPlanSub() {
		if(!MyUtils.isConnected()){
			Toast.makeText(this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
			return;
		}
		// The three lookups run synchronously on the main thread between showing and dismissing
		// the progress dialog. The sheet opens afterwards either way, and any detail still null
		// keeps its default button text.
		if (skuOnetime == null || skuMonthly==null || skuYearly==null){
			mBtnOtherPlan.setEnabled(false);
			ProgressDialog dialog = ProgressDialog.show(this, "Price Loading", "Please wait a moment");
            skuOnetime = mIAPManager.getBillingProcessor().getPurchaseListingDetails("onenoads");
            skuMonthly = mIAPManager.getBillingProcessor().getSubscriptionListingDetails("sub.monthly");
            skuYearly = mIAPManager.getBillingProcessor().getSubscriptionListingDetails("sub.yearly");
            try{
                if (dialog != null)
                    dialog.dismiss();
                mBtnOtherPlan.setEnabled(true);
            } catch (Exception e){
                e.printStackTrace();
            }
			showPlanSubNow();
		}else
			showPlanSubNow();
    }
	// Formatted price of the first pricing phase of the first subscription offer
	@NonNull
	String getFormatPrice(ProductDetails skuDetails){
		String price = "";
		// Null details yield an empty string. A null or empty offer list or phase list throws
		// inside the try, is logged, and also leaves the empty string.
		if (skuDetails==null) return price;
		try{
            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = skuDetails.getSubscriptionOfferDetails();
            ProductDetails.SubscriptionOfferDetails selectedOfferDetails = subscriptionOfferDetailsList.get(0);
            List<ProductDetails.PricingPhase> pricingPhaseList = selectedOfferDetails.getPricingPhases().getPricingPhaseList();
            ProductDetails.PricingPhase pricingPhase = pricingPhaseList.get(0);
            price = pricingPhase.getFormattedPrice();
        }catch (Exception e){
		    e.printStackTrace();
        }
		return price;
	}
	private void showPlanSubNow() {
		View sheetView = getLayoutInflater().inflate(R.layout.other_subs_plan_sheet, null);
		bottomSheetDialog = new BottomSheetDialog(this);
		bottomSheetDialog.setContentView(sheetView);

		Button btnOneTime = sheetView.findViewById(R.id.btnOneTime);
		// Without loaded details the button keeps its layout label but still starts the purchase.
		if (skuOnetime!=null){
			if (skuOnetime.getOneTimePurchaseOfferDetails().getFormattedPrice() !=null) {
                String text = "One-time Payment - " + skuOnetime.getOneTimePurchaseOfferDetails().getFormattedPrice();
                btnOneTime.setText(text);
            }
		}
		btnOneTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIAPManager.purchase(UpgradedToPremiumActivity.this, "onenoads");
				// Dismissed after the purchase flow is launched, so the sheet does not stay behind
				// it.
				bottomSheetDialog.dismiss();
			}
		});

		Button btnSubs = sheetView.findViewById(R.id.btnMonthly);
		// Labels read, for example, "Monthly - " followed by the first phase's formatted price.
		if (skuMonthly!=null)
            if(skuMonthly.getSubscriptionOfferDetails()!=null) {
                String text = "Monthly - " + getFormatPrice(skuMonthly);
                btnSubs.setText(text);
            }
		btnSubs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIAPManager.subscribe(UpgradedToPremiumActivity.this, "sub.monthly");
				bottomSheetDialog.dismiss();
			}
		});

		Button btnYearly = sheetView.findViewById(R.id.btnYearly);
		if (skuYearly!=null)
            if(skuYearly.getSubscriptionOfferDetails()!=null) {
                String text = "Yearly - " + getFormatPrice(skuYearly);
                btnYearly.setText(text);
            }
		btnYearly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIAPManager.subscribe(UpgradedToPremiumActivity.this, "sub.yearly");
				bottomSheetDialog.dismiss();
			}
		});

		bottomSheetDialog.show();
	}


	/**
	 * Loads listing details for all four products in the background, then fills the main screen's
	 * price labels on the main thread.
	 */
	private class LoadPriceInfo extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			skuOnetime = mIAPManager.getBillingProcessor().getPurchaseListingDetails("onenoads");
			skuMonthly = mIAPManager.getBillingProcessor().getSubscriptionListingDetails("sub.monthly");
			skuYearly = mIAPManager.getBillingProcessor().getSubscriptionListingDetails("sub.yearly");
			skuTrial = mIAPManager.getBillingProcessor().getSubscriptionListingDetails(mIAPManager.getTrialSubID());
			return null;
		}

		@Override
		protected void onPostExecute(String ignore) {
			if (skuTrial!=null)
				if (skuTrial.getSubscriptionOfferDetails() !=null){
					// With the trial id "sub.yearly.trial", the label becomes "Then <first phase
					// price> per year".
					String dura = mIAPManager.getTrialSubType();
					String text = String.format("Then %s per %s",getFormatPrice(skuTrial),dura);
					mTVTrialPrice.setText(text);
				}
			if (skuMonthly!=null){
				if(skuMonthly.getSubscriptionOfferDetails()!=null)
					mTVMonthlyPrice.setText(getFormatPrice(skuMonthly));
			}
			// The one-time price is shown only when the product has one-time offer details, which
			// avoids calling getFormattedPrice on null.
			if (skuOnetime!=null){
				if (skuOnetime.getOneTimePurchaseOfferDetails()!=null)
					mTVOneTimePrice.setText(skuOnetime.getOneTimePurchaseOfferDetails().getFormattedPrice());
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Returns the same result as the close button, so the caller sees identical data either
		// way.
		Intent upgradedResultIntent = new Intent();
		upgradedResultIntent.putExtra("ACTION_KEY", mAction);

		setResult(RESULT_OK, upgradedResultIntent);

		finish();
		overridePendingTransition(R.anim.stay, R.anim.slide_down);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
