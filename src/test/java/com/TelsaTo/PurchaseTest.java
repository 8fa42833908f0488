package com.TelsaTo;

import static com.TelsaTo.TestScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.TelsaTo.stubserver.StubServer;
import com.TelsaTo.utility.AppState;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestPurchases;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The premium service's purchase: the billing stand-in, the purchase prompt, and the receipt at the server. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	private StubServer server;
	private TestServer.Link link;

	@Before
	public void setUp() throws Exception {
		server = TestServer.startLinked();
		// set by the app's start (Intro)
		AppState.firebaseAnalytics = FirebaseAnalytics.getInstance(AppState.appContext);
		link = new TestServer.Link().connect();
	}

	@After
	public void tearDown() {
		TestPurchases.unpaid();
		link.stopCertTran();
		server.stop();
	}

	private static Purchase purchase(String product, boolean renewing) throws Exception {
		return TestPurchases.signed("{\"orderId\":\"GPA.3301-0001\",\"packageName\":\"com.TelsaTo\",\"productId\":\"" + product
				+ "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":0,\"purchaseToken\":\"tok-1\","
				+ "\"autoRenewing\":" + renewing + "}");
	}

	private static void pressBuy(Confirm_email_input screen) throws Exception {
		// the prompt drops taps that come within a second of the last one (of an earlier test too)
		TestScreens.clearTapGuard();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		screen.purchaseDialog.findViewById(R.id.submit_bt).performClick();
	}

	@Test
	public void unpaidPurchaseIsRefusedAndThePromptStays() throws Exception {
		Confirm_email_input screen = Robolectric.buildActivity(Confirm_email_input.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("no purchase prompt for an unpaid user", screen.purchaseDialog.isShowing());

		pressBuy(screen);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(screen.purchaseDialog.isShowing());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
		assertEquals("", prefs.getString("inapp_orderId", ""));
		assertTrue(server.state.receipts.isEmpty());
	}

	@Test
	public void paidPurchaseFromTheTestReachesTheServerAndClosesThePrompt() throws Exception {
		// a monthly subscription that no longer renews: the screen asks to buy again
		TestPurchases.own(purchase("telsato_month", false));
		server.state.receiptKey = TestPurchases.storeKey();
		Confirm_email_input screen = Robolectric.buildActivity(Confirm_email_input.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.purchaseDialog.isShowing());

		pressBuy(screen);
		await("the receipt", () -> server.state.receipts.containsKey("GPA.3301-0001"));
		await("the prompt closed", () -> !screen.purchaseDialog.isShowing());
		assertEquals("GPA.3301-0001", PreferenceManager.getDefaultSharedPreferences(screen).getString("inapp_orderId", ""));
	}
}
