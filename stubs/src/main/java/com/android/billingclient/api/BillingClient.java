/*
 * Stand-in for the Google Play Billing Library's BillingClient. There is no Play Store here, and
 * the stand-in answers as the store does for a user who has not paid: the connection succeeds,
 * a product query returns the asked-for products (id and type only: no store catalogue is
 * here), no purchases are owned, a purchase flow ends with USER_CANCELED and no purchase, and
 * acknowledging a token that is not owned gives ITEM_NOT_OWNED. Callbacks arrive on the main
 * thread, as the real client delivers them.
 *
 * Only test code may make it answer "paid": testOwnedPurchases is package-private and is set
 * from a test class in this package; the app, its settings and its start have no way to it.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    /** Purchases the user owns. Null (unpaid) but in tests of the paid branch. */
    static List<Purchase> testOwnedPurchases;

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult result(int code) {
        return new BillingResult(code);
    }

    private static List<Purchase> owned() {
        return testOwnedPurchases == null ? new ArrayList<>() : new ArrayList<>(testOwnedPurchases);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = owned();
        main.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                details.add(new SkuDetails(new JSONObject().put("productId", sku)
                        .put("type", params.getSkuType()).toString()));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        main.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
    }

    /** Opens the store's purchase screen; the store's answer comes to the purchases listener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> purchases = owned();
        if (purchases.isEmpty()) {
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        } else {
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases));
        }
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase p : owned()) {
            if (p.getPurchaseToken().equals(params.getPurchaseToken())) code = BillingResponseCode.OK;
        }
        BillingResult answer = result(code);
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(answer));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
