package com.TelsaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.TelsaTo.stubserver.StubServer;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestPurchases;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The premium service's purchase: the billing stand-in, the purchase prompt, and the receipt at the server. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	private StubServer server;
	private CertTranHandler link;
	private final List<Message> received = new ArrayList<Message>();

	@Before
	public void setUp() throws Exception {
		server = TestServer.startLinked();
		// set by the app's start (Intro)
		AppState.firebaseAnalytics = FirebaseAnalytics.getInstance(AppState.appContext);
		link = new CertTranHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Message copy = new Message();
				copy.copyFrom(msg);
				received.add(copy);
			}
		});
		link.startTaskThread2();
		await(101, 5100);
	}

	@After
	public void tearDown() {
		TestPurchases.unpaid();
		link.stopCertTran();
		server.stop();
	}

	private static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue("timed out", done.call());
	}

	private void await(int what, int arg1) throws Exception {
		until(() -> received.stream().anyMatch(m -> m.what == what && m.arg1 == arg1));
	}

	private static Purchase purchase(String product, boolean renewing) throws Exception {
		return new Purchase("{\"orderId\":\"GPA.3301-0001\",\"packageName\":\"com.TelsaTo\",\"productId\":\"" + product
				+ "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":0,\"purchaseToken\":\"tok-1\","
				+ "\"autoRenewing\":" + renewing + "}", "c2lnbmF0dXJl");
	}

	private static void pressBuy(Confirm_email_input screen) throws Exception {
		// the prompt drops taps that come within a second of the last one (of an earlier test too)
		Field lastTap = AppUtils.class.getDeclaredField("lastTapTime");
		lastTap.setAccessible(true);
		lastTap.setLong(null, 0L);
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
		Confirm_email_input screen = Robolectric.buildActivity(Confirm_email_input.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.purchaseDialog.isShowing());

		pressBuy(screen);
		until(() -> server.state.receipts.containsKey("GPA.3301-0001"));
		until(() -> !screen.purchaseDialog.isShowing());
		assertEquals("GPA.3301-0001", PreferenceManager.getDefaultSharedPreferences(screen).getString("inapp_orderId", ""));
	}

	@Test
	public void serverTakesOnlyValidReceiptsAndChecksTheSubscriptionByOrder() throws Exception {
		String kim = server.state.addUser("82", "01012345678", "kim@example.com").userId;
		server.state.addUser("82", "01087654321", "lee@example.com");

		PacketSender.requestInAppCheck(kim, "", "kim@example.com", "2", "", "");
		await(160, 9004);	// nothing paid yet

		received.clear();
		PacketSender.sendPurchase(purchase("other_product", true).getOriginalJson(), "c2lnbmF0dXJl");
		await(149, 8001);
		received.clear();
		PacketSender.sendPurchase(purchase("telsato_month", true).getOriginalJson(), "");
		await(149, 8001);	// no signature
		PacketSender.sendPurchase(purchase("telsato_month", true).getOriginalJson(), "c2lnbmF0dXJl");
		await(149, 8000);

		received.clear();
		PacketSender.requestInAppCheck(kim, "", "kim@example.com", "2", "AG", "GPA.3301-0009");
		await(160, 9005);	// an order the server has no receipt for
		received.clear();
		PacketSender.requestInAppCheck(kim, "", "kim@example.com", "2", "AG", "GPA.3301-0001");
		await(160, 8900);
		assertNotNull(server.state.findUser(null, "kim@example.com").paidUntil);

		// the order is kim's now: lee's claim is refused, and kim stays paid without naming it
		received.clear();
		PacketSender.requestInAppCheck("", "", "lee@example.com", "2", "AG", "GPA.3301-0001");
		await(160, 9005);
		received.clear();
		PacketSender.requestInAppCheck(kim, "", "kim@example.com", "3", "", "");
		await(160, 8900);
	}
}
