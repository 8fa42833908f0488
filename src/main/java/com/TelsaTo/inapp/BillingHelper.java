/*
 * Wraps the Play Billing client for one monthly subscription. startConnection must run first,
 * because it builds the billingClient field that querySubscriptions and launchSubscriptionFlow
 * use. It reports setup through the given Handler, and purchase results go to the
 * PurchasesUpdatedListener passed in. The usual path is startConnection, then message 2 on the
 * handler, then querySubscriptions, whose async callback opens the purchase screen for the
 * matching SKU. endConnection releases the client.
 */
package com.TelsaTo.inapp;

import android.app.Activity;
import android.os.Handler;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {
	/**
	 * Used for the application context when building the client and as the host Activity of the
	 * purchase screen.
	 */
	private Activity activity = null;
	private BillingClient billingClient;
	/**
	 * Holds the SkuDetails seen last in a subscription query, because the loop below overwrites it
	 * on every item.
	 */
	private SkuDetails pendingPurchase;

	public BillingHelper(Activity currentactivity) {
		activity = currentactivity;
	}

	public void endConnection() {
		if(billingClient != null) {
			billingClient.endConnection();
		}
	}

	public void querySubscriptions() {
		List<String> skuList = new ArrayList<> ();
		skuList.add("telsato_month");
		SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
		builder.setSkusList(skuList);
		builder.setType("subs");
		// Runs asynchronously once the query finishes, so any purchase screen opens from this
		// callback and not from querySubscriptions itself.
		SkuDetailsResponseListener listener = new SkuDetailsResponseListener() {
			// Handles the queried subscription details
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> purchases) {

				// Response code 0 is the library's OK code; any error ends the query silently.
				if(billingResult.getResponseCode() != 0) {
					return;
				}

				if(purchases == null) {
					return;
				}

				try {
					for(SkuDetails purchase : purchases) {
						purchase.getTitle();
						String sku = purchase.getSku();
						purchase.getPrice();

						pendingPurchase = purchase;

						// Only the "telsato_month" entry starts a purchase, so a response with
						// other SKUs opens nothing.
						if("telsato_month".equals(sku)) {
							launchSubscriptionFlow(purchase);
						}

				    }
				} catch (Exception e) {
					// A failure while reading the details is only printed, and no purchase screen
					// opens.
					e.printStackTrace();
				}

		    }
		};

		billingClient.querySkuDetailsAsync(builder.build(), listener);
	}

	/**
	 * Despite its name, this acknowledges a purchase: skuId is passed as the purchase token, and
	 * the outcome goes to the given listener on the client that was passed in.
	 */
	public void launchBillingFlow(String skuId, BillingClient billingClient, AcknowledgePurchaseResponseListener skuDetails) {
		AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
		builder.setPurchaseToken(skuId);

		AcknowledgePurchaseParams flowParams = builder.build();
		billingClient.acknowledgePurchase(flowParams, skuDetails);
	}

	// Reports the setup result to the handler: 2 on success, 6 otherwise.
	public void startConnection(PurchasesUpdatedListener purchasesUpdatedListener, Handler handler){
		BillingClient.Builder builder = BillingClient.newBuilder(activity.getApplicationContext());
		// Pending purchases are enabled before build so that the client can be built with the
		// listener below.
		builder.enablePendingPurchases();
		builder.setListener(purchasesUpdatedListener);

		// Replaces any earlier client without ending its connection, so endConnection only closes
		// the newest one.
		billingClient = builder.build();
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() == 0) {
					// The billing client is ready.
					handler.sendEmptyMessage(2);

				} else {
					// Every non-OK setup result maps to message 6, so the handler cannot tell the
					// causes apart.
					handler.sendEmptyMessage(6);
				}
			}

			// A lost connection is not reported to the handler, and nothing reconnects here.
			@Override
			public void onBillingServiceDisconnected() {
			}
		});
	}

	/**
	 * Needs a connected client and a SkuDetails from a query; the purchase outcome arrives later
	 * through the listener given to startConnection.
	 */
	public void launchSubscriptionFlow(SkuDetails purchase) {
		BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
		builder.setSkuDetails(purchase);
	    BillingFlowParams flowParams = builder.build();


		// Launch the billing flow
		billingClient.launchBillingFlow(activity, flowParams);
    }
}
