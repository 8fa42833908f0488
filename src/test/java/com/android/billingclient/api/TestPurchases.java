package com.android.billingclient.api;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;

/**
 * Test code only: makes the billing stand-in answer "paid" with the given purchases, or unpaid again; and the
 * store's key, which signs the purchases (signed) and whose public half a test hands to the server replacement.
 */
public final class TestPurchases {
	private static KeyPair store;

	private TestPurchases() {
	}

	public static void own(Purchase... purchases) {
		BillingClient.testOwnedPurchases = Arrays.asList(purchases);
	}

	public static void unpaid() {
		BillingClient.testOwnedPurchases = null;
	}

	/** A purchase with this JSON, signed as the store signs it (SHA256withRSA, Base64). */
	public static Purchase signed(String json) throws Exception {
		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(keys().getPrivate());
		signer.update(json.getBytes(StandardCharsets.UTF_8));
		return new Purchase(json, Base64.getEncoder().encodeToString(signer.sign()));
	}

	/** The public key that checks the signed purchases. */
	public static PublicKey storeKey() throws Exception {
		return keys().getPublic();
	}

	private static synchronized KeyPair keys() throws Exception {
		if (store == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			store = generator.generateKeyPair();
		}
		return store;
	}
}
