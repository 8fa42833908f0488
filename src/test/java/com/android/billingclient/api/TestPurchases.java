package com.android.billingclient.api;

import java.util.Arrays;

/** Test code only: makes the billing stand-in answer "paid" with the given purchases, or unpaid again. */
public final class TestPurchases {
	private TestPurchases() {
	}

	public static void own(Purchase... purchases) {
		BillingClient.testOwnedPurchases = Arrays.asList(purchases);
	}

	public static void unpaid() {
		BillingClient.testOwnedPurchases = null;
	}
}
