/*
 * Runs a subscription screen on top of the Play Billing client. setupContent binds the views,
 * connects the BillingClient and loads the details of the single subscription product; once they
 * arrive it enables the subscribe button and resumes any unacknowledged purchase. Purchases from
 * the billing flow arrive in onPurchasesUpdated, and restores from the history query go to
 * handlePurchaseHistory. Both hand matching purchases to a SubscriptionCheckTask, whose onResult
 * acknowledges a confirmed purchase and redraws the status. The skuDetails field is shared state:
 * the product query sets it, and the purchase handlers and the subscribe click read it.
 * refreshStatusViews renders everything from AppPreferences and SubscriptionUtil, on each
 * orientation resume and after each check result.
 */
package au.com.alrirex.activity.admin;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.SubscriptionStatus;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;

import app.util.FormatUtil;
import app.util.SubscriptionCheckTask;
import app.util.SubscriptionUtil;
import app.util.SystemUtil;
import app.util.AppConstants;
import app.util.LogUtil;
import app.util.NetworkUtil;
import app.util.PackageUtil;
import app.util.AppPreferences;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;

import error.ErrorUtil;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.alrirex.tapbiz.R;

public class LicenseActivity extends BaseActivity 
			implements SubscriptionCheckTask.Callback, PurchasesUpdatedListener {
	
	private TextView statusText, expireDateText, sinceText;
	private TextView sinceLabel, expireDateLabel;
	private Button subscribeButton, updatePaymentButton, refreshStatusButton;
	private BillingClient billingClient;
	/**
	 * Set in the product details callback when the id matches the first entry of the product list.
	 * The subscribe click reads it to build the billing flow, and both purchase handlers use it to
	 * match product ids.
	 */
	private ProductDetails skuDetails;
	
	/**
	 * Returns true only when all of these hold: the purchase belongs to this package, its first
	 * product id equals the loaded product, it is in the PURCHASED state, and a non-empty Spt
	 * value is stored after storePurchase. In that case a SubscriptionCheckTask is started with
	 * this activity as callback, so onResult follows later. Pending or mismatched purchases return
	 * false, as does a purchased one that leaves no Spt value even though it was stored.
	 */
	private boolean handlePurchase(Purchase purchase) {
		LogUtil.logDebugFormat(logTag, "purchased : %s", purchase.getOriginalJson());
		if (!BaseApplication.packageName.equals(purchase.getPackageName()) || !skuDetails.getProductId().equals(purchase.getProducts().get(0))) {
			LogUtil.logDebugFormat(logTag, "sku not found : %s or wrong package", purchase.getProducts().get(0), purchase.getPackageName());
			return false;
		}
		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
			LogUtil.logDebug(logTag, "subscription purchased.");
			// Store and process.
			SubscriptionUtil.storePurchase(purchase);
			if (!FormatUtil.isEmpty(AppPreferences.getStoredSpt())) {
				new SubscriptionCheckTask(this, this).startPurchaseCheck(purchase);
				return true;
			}
		} else {
			// pending. 
			LogUtil.logDebug(logTag, "Purchase state : Pending");
		}
		return false;
	}
	
	/**
	 * Handles the restore button's history result. On OK with a list, it stores the first record
	 * whose first product id matches the loaded product and, if a Spt value is then stored, starts
	 * a sync and leaves the progress for the task's callback. The error 'No purchase found' is
	 * shown for three cases: an empty list, no matching record, or a match that leaves no Spt
	 * value. An OK code with a null list falls to the last branch and is shown as an error with
	 * its code.
	 */
	private void handlePurchaseHistory(int responseCode, List<PurchaseHistoryRecord> purchaseHistory) {
		LogUtil.logDebugFormat(logTag, "process purchase : %d", responseCode);
		boolean purchaseCompleted = false;
		if (responseCode == BillingClient.BillingResponseCode.OK && purchaseHistory != null) {
			for (PurchaseHistoryRecord purchase : purchaseHistory) {
				LogUtil.logDebugFormat(logTag, "purchased : %s", purchase.getOriginalJson());
				if (!skuDetails.getProductId().equals(purchase.getProducts().get(0))) {
		    		LogUtil.logDebugFormat(logTag, "sku not found : %s", purchase.getProducts().get(0));
					continue;
		    	}
		    	LogUtil.logDebug(logTag, "subscription purchased.");
				SubscriptionUtil.storeHistoryRecord(purchase);
				if (!FormatUtil.isEmpty(AppPreferences.getStoredSpt())) {
					purchaseCompleted = true;
					// Passes false here, while the refresh button passes true to the same call.
					new SubscriptionCheckTask(this, this).startSync(false);
				}
				// Only the first matching record is checked.
				break;
			}
			if (!purchaseCompleted) {
				showError(String.format("%s : %s", getString(R.string.error), "No purchase found"));
				hideProgress();
			}
		} else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
		    LogUtil.logDebug(logTag, "user cancelled");
		    hideProgress();
		} else {
		    showError(String.format(Locale.getDefault(), "%s : %d", getString(R.string.error), responseCode));
		    hideProgress();
		}
	}
	
	/**
	 * Resets the labels and the update-payment button first, so each branch only sets what
	 * differs. Then the first matching state in the chain wins. Grace period is therefore tested
	 * before system cancellation, and a subscribed but user-canceled state is tested before plain
	 * subscribed.
	 */
	private void refreshStatusViews() {
		updatePaymentButton.setVisibility(View.GONE);
		
		// The default label is restored on each redraw because the subscribed and paused branches
		// overwrite these labels, and a later state must not inherit their texts.
		expireDateLabel.setText(getString(R.string.cancel));
		sinceLabel.setText(R.string.subscribe_since);
		
		if (!SubscriptionUtil.isPurchased()) {
			statusText.setText(getString(R.string.not_purchased));
			sinceText.setText(getString(R.string.not_available));
			expireDateText.setText(getString(R.string.not_available));
		} else {
			// Summary of purchased.
			sinceText.setText(FormatUtil.formatDate(AppPreferences.getStoredSpd(), false));
			expireDateText.setText(FormatUtil.formatDate(AppPreferences.getStoredEdDate(), false));
			
            if (SubscriptionUtil.isGracePeriod()) {
				statusText.setText(getString(R.string.valid_with_billing_issue));
				updatePaymentButton.setVisibility(View.VISIBLE);
			} else if (SubscriptionUtil.isSystemCanceled()) {
				// Item is canceled by system. 
				statusText.setText(getString(R.string.cancelled_with_billing_issue));
			} else if (SubscriptionUtil.isSubscribed() && SubscriptionUtil.isUserCanceled()) {
				// When canceled, the recurrence is canceled, but the
				// current subscription is still valid
				// until the end of the period.
				statusText.setText(String.format(Locale.getDefault(), "%s (%s)", getString(R.string.valid), getString(R.string.cancelled)));
				updatePaymentButton.setVisibility(View.VISIBLE);
			} else if (SubscriptionUtil.isSubscribed()) {
				expireDateLabel.setText(R.string.renewal);
				statusText.setText(getString(R.string.valid));
				updatePaymentButton.setVisibility(View.VISIBLE);
			} else if (SubscriptionUtil.isPaused()){
				// pause
				statusText.setText(R.string.paused);
				sinceLabel.setText(R.string.paused);
				sinceText.setText(FormatUtil.formatDate(AppPreferences.getStoredEdDate(), false));
				// expiry becomes resume
				expireDateLabel.setText(R.string.resume);
				expireDateText.setText(FormatUtil.formatDate(AppPreferences.getStoredArdDate(), false));
				updatePaymentButton.setVisibility(View.VISIBLE);
			} else if (SubscriptionUtil.isOnHold()) {
				statusText.setText(R.string.cancelled_with_billing_issue);
			} else {
				statusText.setText(getString(R.string.cancelled));
			}
		}
		
		// Only null disables the button, so an empty stored Spt value still leaves it enabled.
		refreshStatusButton.setEnabled(AppPreferences.getStoredSpt() != null);
		
		((TextView)findViewById(R.id.sub_order_id)).setText(AppPreferences.getStoredSoid());
		((TextView)findViewById(R.id.sub_purchase_token)).setText(AppPreferences.getStoredSpt());
		((TextView)findViewById(R.id.websvc_renewing)).setText(getString(AppPreferences.isIrFlag() ? R.string.yes : R.string.no));
		// The counter is labelled 'Pending' for 0 and 'Received' for 1; any other value gets an
		// empty label, so 2 renders as '2 : '.
		int psc = AppPreferences.getPsCounter();
		
		((TextView)findViewById(R.id.payment_status)).setText(String.format(Locale.getDefault(), "%d : %s", psc, (psc == 0 ? "Pending" : psc == 1?"Received":"")));
		
		// Log subscription status.
		SubscriptionUtil.logSubscriptionState();
	}
	
	/**
	 * Called by the BillingClient, which was given this activity via setListener, after a billing
	 * flow ends. On OK it stops at the first purchase that handlePurchase accepts and shows an
	 * error if none is accepted. Progress is hidden either way, although an accepted purchase
	 * still has a check running.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		showProgress();
		int responseCode = billingResult.getResponseCode();
	    LogUtil.logDebugFormat(logTag, "process purchase : %d", responseCode);
	    boolean purchaseCompleted = false;
	    if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
	    	for (Purchase purchase : purchases) {
	    		if (handlePurchase(purchase)) {
	    			purchaseCompleted = true;
	    			break;
	    		}
	    	}
	    	if (!purchaseCompleted) {
    			showError(String.format("%s : %s", getString(R.string.error), "Failed to process purchase"));
    		}
	    	hideProgress();
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            LogUtil.logDebug(logTag, "user cancelled");
            hideProgress();
        } else {
            // Known failure codes map to a short text, so ITEM_ALREADY_OWNED yields the error
            // string, the numeric code and 'Item already owned'. Unlisted codes, and an OK code
            // with a null list, leave the text empty.
            String msg = "";
            if (responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                msg = "Service Unavailable";
            } else if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                msg = "Billing Unavailable";
            } else if (responseCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
                msg = "Item Unavailable";
            } else if (responseCode == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                msg = "Developer Error";
            } else if (responseCode == BillingClient.BillingResponseCode.ERROR) {
                msg = "Purchase Declined";
            } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                msg = "Item already owned";
            } else if (responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                msg = "Item can not be consumed";
            }
            showError(String.format(Locale.getDefault(), "%s : %d : %s", getString(R.string.error), responseCode, msg));
            hideProgress();
        }
	}
	
    /**
     * Builds the screen and starts billing. Connection setup, the product query and the purchase
     * query are chained callbacks, so each step runs only after the previous one succeeded. The
     * subscribe button starts disabled, is enabled only by showPrice and is disabled again on
     * disconnect.
     */
    @Override
	protected void setupContent() {
    	setTitle(R.string.license);
    	setContentView(R.layout.license);
    	
    	// One-element list holding the product id. The click handlers and the details callback use
    	// its first entry, while the product query builder uses the same constant directly.
    	final List<String> skus = Collections.singletonList(AppConstants.SUBSCRIPTION_FILE);
        
        // Setup subscripton button. 
        subscribeButton = (Button) findViewById(R.id.button_subscribe);
		subscribeButton.setOnClickListener(subscribeClickListener);
		subscribeButton.setEnabled(false);
		
		// auto renew subscription status
		statusText = (TextView) findViewById(R.id.auto_renewable_status);
		
		expireDateLabel = (TextView) findViewById(R.id.expire_date_label);
		expireDateText = (TextView) findViewById(R.id.expire_date);
		sinceText = (TextView) findViewById(R.id.since);
		sinceLabel = (TextView) findViewById(R.id.since_label);
		
		updatePaymentButton = (Button) findViewById(R.id.update_payment_detail_button);
		updatePaymentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the Play Store subscription management page for this product and package
				// through an ACTION_VIEW intent, so payment details are changed outside the app.
				String url = String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s", skus.get(0), BaseApplication.packageName);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});
		
		refreshStatusButton = (Button) findViewById(R.id.refresh_status_button);
		refreshStatusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgress();
				// The result comes back through onResult, and most of its branches hide the
				// progress.
				new SubscriptionCheckTask(LicenseActivity.this, LicenseActivity.this).startSync(true);
			}
		});
    	
    	TextView expSubscriptionText = (TextView) findViewById(R.id.exp_subscription);
    	// The explanation string is HTML; LinkMovementMethod makes its links clickable.
    	expSubscriptionText.setText(Html.fromHtml(getString(R.string.subscription_exp)));
    	expSubscriptionText.setMovementMethod(LinkMovementMethod.getInstance());
     
        // Pending purchases are allowed to reach onPurchasesUpdated, where handlePurchase logs
        // them and returns false.
        billingClient = BillingClient.newBuilder(this)
        		.setListener(this)
                .enablePendingPurchases()
        		.build();
        
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult responseCode) {
                if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                	LogUtil.logDebugFormat(logTag, "Setup successful. Querying inventory. %s", skus.get(0));
                	// Requests a single product of type 'subs'.
                	QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                		.setProductList(ImmutableList.of(QueryProductDetailsParams.Product.newBuilder().setProductId(AppConstants.SUBSCRIPTION_FILE).setProductType("subs").build())).build();
        			billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
        				// Shows the formatted price of the offer's first pricing phase followed by
        				// the per-month text, and only then enables subscribing.
        				private void showPrice(ProductDetails.SubscriptionOfferDetails selectedOfferDetails) {
        	                ((TextView) findViewById(R.id.subscription_price))
                        		.setText(String.format(Locale.getDefault(), "%s %s", 
                        				selectedOfferDetails.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice(), getString(R.string.per_month)));
        	                subscribeButton.setEnabled(true);
        				}
        				@Override
        				public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
        		        	LogUtil.logDebugFormat(logTag, "onSkuDetailsResponse : %d size:%d", 
        		        			billingResult.getResponseCode(), skuDetailsList.size());
        		            // Keeps only the product whose id equals the first list entry. Its
        		            // first offer supplies the price shown here and, later, the offer
        		            // token used by the subscribe click.
        		            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList.size() > 0) {
        		            	for (ProductDetails skuDetails : skuDetailsList) {
        		            		if (skus.get(0).equals(skuDetails.getProductId())) {
        		            			LicenseActivity.this.skuDetails = skuDetails;
        		            			ProductDetails.SubscriptionOfferDetails offerDetails = skuDetails.getSubscriptionOfferDetails().get(0);
        		            			// for UI, run on the main thread. 
        		                        getMainHandler().post(() -> {
        		                            this.showPrice(offerDetails);
        		                        });
        		                        
        		                        // restore an existing subscription. 
        		                        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), 
        		                        		new PurchasesResponseListener() {
        									@Override
        									public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        										if(purchases.size() > 0) {
        											LogUtil.logDebugFormat(logTag, "purchase found : %d", purchases.size());
        											for (Purchase purchase : purchases) {
        												LogUtil.logDebug(logTag, purchase.getOriginalJson());
    		            								if(!purchase.isAcknowledged()) {
    		    											LogUtil.logDebug(logTag, "found purchase without acknowledge");
    		    											handlePurchase(purchase);
    		            									return;
    		            								}
        		    						        }
        										} else {
        											LogUtil.logDebug(logTag, "no purchase found");
        										}
        									}
        								});
        		            		}
        		            	}
        		            }
        				}
        				
        			});
                } else {
                	// A failed setup shows the response code in a dialog whose button opens this
                	// app's store page.
                	showErrorDialog(String.format(Locale.getDefault(), "Please make sure you have logged into Play Store. Error : %d", 
                			responseCode.getResponseCode()), new DialogInterface.OnClickListener() {
                    		@Override
                        	public void onClick(DialogInterface dialog, int which) {
                        		    	SystemUtil.openAppInPlayStore(LicenseActivity.this);
                            	}
                    		});
                }
            }
            
            @Override
            public void onBillingServiceDisconnected() {
            	LogUtil.logDebug(logTag, "onBillingServiceDisconnected");
                // Subscribing needs a connected client, so the button is disabled while
                // disconnected.
                subscribeButton.setEnabled(false);
            }
        });
        
        // Setup restore button
 		Button restoreButton = (Button) findViewById(R.id.button_restore);
 		restoreButton.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				showProgress();
 				LogUtil.logDebug(logTag, "Restoring the license");
 				
 				// Restore reads the subscription purchase history and hands its code and records
 				// to handlePurchaseHistory, which decides how progress ends.
 				billingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType("subs").build(), new PurchaseHistoryResponseListener() {
					@Override
					public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistory) {
						handlePurchaseHistory(billingResult.getResponseCode(), purchaseHistory);
					}
 				});
 			}
 		});
        
		View askBiz = findViewById(R.id.ask_biz_layout);
		// The ask section is visible only when PackageUtil.isAskBizEnabled returns true.
		askBiz.setVisibility(PackageUtil.isAskBizEnabled() ? View.VISIBLE : View.GONE);
		View visitBizTap = findViewById(R.id.visit_biz_play);
		visitBizTap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemUtil.openPlayStore(LicenseActivity.this, "net.alrirex.tapbiz");
			}
		});
	}
    
    /**
     * Starts a purchase only if NetworkUtil.checkTime passes and subscriptions are supported. If
     * no payload is stored yet, a random 16-character alphanumeric one is saved, so later attempts
     * reuse it. The flow uses the loaded product details and the token of their first offer. The
     * returned result is only logged; the outcome arrives asynchronously in onPurchasesUpdated.
     */
    View.OnClickListener subscribeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!NetworkUtil.checkTime(LicenseActivity.this, true)) {
				return;
			}
			
			BillingResult result = billingClient.isFeatureSupported("subscriptions");
			if (result.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
				showError("Subscriptions not supported on your device yet. Sorry!");
				return;
			}

			// if key is null or empty, set it.
			if (FormatUtil.isEmpty(AppPreferences.getLastDeveloperPayload())) {
				AppPreferences.setLastDeveloperPayload(FormatUtil.randomAlphanumeric(16));
			}
            
            showProgress();
            
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
            		.setProductDetailsParamsList(ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
							.setProductDetails(skuDetails)
							.setOfferToken(skuDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
							.build()))
					.build();
            BillingResult billingResult = billingClient.launchBillingFlow(LicenseActivity.this, flowParams);
            LogUtil.logDebugFormat(logTag, "launchPurchase : %d", billingResult.getResponseCode());
		}
	};
    
    /**
     * Each resume redraws the status from stored preferences, picking up values changed by a check
     * while the screen was away.
     */
    @Override
    protected void onOrientationResume() {
    	super.onOrientationResume();
		LogUtil.logDebug(logTag, "onResume");	
		refreshStatusViews();
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hides any progress still shown, such as one left by a check that was running when the
		// activity closed.
		hideProgress();
	}
	
	/**
	 * Callback of SubscriptionCheckTask. Status code '4' is shown as a plain error. Code '1' with
	 * an update acknowledges the purchase through the billing client, and this method leaves
	 * progress shown in that case. Otherwise a server error is shown with its summary and detail,
	 * and any remaining case just hides progress. The views are redrawn in every case.
	 */
	@Override
	public void onResult(SubscriptionStatus status, boolean subscriptionUpdated, Purchase purchase) {
		LogUtil.logDebugFormat(logTag, "subscriptionCheckCompleted %s ", status.getCode());
		if ("4".equals(status.getCode())) {
			showError(getString(R.string.error));
			hideProgress();
		} else if ("1".equals(status.getCode()) && subscriptionUpdated) {
			// success, acknowledge the purchase. 
			acknowledgePurchase(purchase, billingClient);
		} else if (status.getServerError() != null){
			showError(String.format("Connection Error : %s %s", ErrorUtil.getSummary(status.getServerError()), 
					ErrorUtil.getDetail(status.getServerError())));
			hideProgress();
		} else {
			hideProgress();
		}
		refreshStatusViews();
	}

	/**
	 * Creates a new Handler on the main looper on each call, used to post view updates from
	 * billing callbacks.
	 */
	private Handler getMainHandler() {
		return new Handler(Looper.getMainLooper());
	}
}
