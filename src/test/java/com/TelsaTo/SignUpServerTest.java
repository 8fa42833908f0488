package com.TelsaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.TelsaTo.stubserver.ServerState;
import com.TelsaTo.stubserver.StubServer;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The sign-up's rules at the server replacement, through PacketSender and the reply classes. */
@RunWith(RobolectricTestRunner.class)
public class SignUpServerTest {

	private StubServer server;
	private CertTranHandler link;
	private final List<Message> received = new ArrayList<Message>();

	@Before
	public void setUp() throws Exception {
		server = TestServer.startLinked();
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
		link.stopCertTran();
		server.stop();
	}

	private Message await(int what, int arg1) throws Exception {
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			for (Message m : received)
				if (m.what == what && m.arg1 == arg1) {
					received.clear();
					return m;
				}
			Thread.sleep(20);
		}
		fail("no " + what + "/" + arg1 + " in " + received);
		return null;
	}

	private String code(String to) {
		ServerState.Sent sent = server.state.outbox.get(server.state.outbox.size() - 1);
		assertEquals(to, sent.to);
		return sent.text.substring(sent.text.lastIndexOf('[') + 1, sent.text.lastIndexOf(']'));
	}

	@Test
	public void codesArePhoneBoundAndRunOutAfterThreeWrongTries() throws Exception {
		PacketSender.requestPhoneVerify("82", "");
		await(130, 6201);	// no number
		PacketSender.requestPhoneVerify("82", "01011112222");
		await(130, 6200);
		String code = code("+8201011112222");
		String wrong = code.equals("0000") ? "1111" : "0000";
		PacketSender.sendCertifyCode(wrong, "device");
		await(131, 6301);
		PacketSender.sendCertifyCode(wrong, "device");
		await(131, 6301);
		PacketSender.sendCertifyCode(wrong, "device");
		await(131, 6302);	// third wrong code: a new one must be asked for
		PacketSender.sendCertifyCode(code, "device");
		await(131, 6303);

		// the first PIN waits for a number with its code
		PacketSender.sendJoinRequest("82", "01011112222", "device", "a@example.com", "1357", null, "", "600");
		await(103, 5317);
		PacketSender.requestSmsCode("82", "01011112222", "0");
		await(130, 6200);
		PacketSender.sendCertifyCode(code("+8201011112222"), "device");
		await(131, 6300);
		PacketSender.sendJoinRequest("82", "01011112222", "device", "a@example.com", "1357", null, "", "600");
		await(103, 5301);
		// a number registered to someone else gets no code
		server.state.addUser("82", "01099998888", "b@example.com");
		PacketSender.requestPhoneVerify("82", "01099998888");
		await(130, 6202);
	}

	@Test
	public void registrationTakesOnlyTheFirstPinAndAFreeEmail() throws Exception {
		PacketSender.requestSmsCode("82", "01011112222", "0");
		await(130, 6200);
		PacketSender.sendCertifyCode(code("+8201011112222"), "device");
		await(131, 6300);
		PacketSender.sendJoinRequest("82", "01011112222", "device", "a@example.com", "1357", null, "", "600");
		await(103, 5301);
		PacketSender.sendRegisterFinal("", "01011112222", "a@example.com", null, "", "device", "2468", "0");
		await(110, 5704);
		assertTrue(server.state.users.isEmpty());
		PacketSender.sendRegisterFinal("", "01011112222", "a@example.com", null, "", "device", "1357", "0");
		await(110, 5700);
		ServerState.User user = server.state.findUser("01011112222", "a@example.com");
		assertEquals("82", user.nation);
		PacketSender.sendRegistration("", "01011112222", "a@example.com");
		await(104, 5400);

		// on another connection the e-mail is taken, and its PIN logs in, a wrong one counts down
		link.stopCertTran();
		link.startTaskThread2();
		await(101, 5100);
		PacketSender.sendJoinRequest("82", "", "device2", "a@example.com", "2468", null, "", "600");
		assertEquals(4, await(103, 5304).arg2);
		PacketSender.sendJoinRequest("82", "", "device2", "a@example.com", "1357", null, "", "600");
		await(103, 5300);
		assertEquals(0, user.wrongPins);
	}

	@Test
	public void emailScreensCheckPaymentFormatAndRegisteredAddresses() throws Exception {
		server.state.addUser("82", "01099998888", "b@example.com");
		PacketSender.requestRegister("82", "01011112222", "a@example.com", "3", "", "");
		await(160, 9004);	// unpaid
		PacketSender.requestRegister("82", "01011112222", "a@example.com", "3", "AG", "GPA.0000-0001");
		await(160, 9005);	// an order without its receipt
		PacketSender.sendPurchaseReceipt("{\"orderId\":\"GPA.0000-0001\",\"packageName\":\"com.TelsaTo\",\"productId\":"
				+ "\"telsato_month\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":0,"
				+ "\"autoRenewing\":true}", "c2lnbmF0dXJl");
		await(149, 8000);
		PacketSender.requestRegister("82", "01011112222", "a.example.com", "3", "AG", "GPA.0000-0001");
		await(160, 9003);	// malformed e-mail
		PacketSender.requestRegister("82", "01011112222", "b@example.com", "3", "AG", "GPA.0000-0001");
		await(160, 9002);	// registered: log in instead
		PacketSender.requestRegister("82", "01011112222", "a@example.com", "3", "AG", "GPA.0000-0001");
		await(160, 9001);	// the phone still needs its code
		PacketSender.sendRegistration("82", "", "a@example.com", "2", "AG", "GPA.0000-0001");
		await(160, 8900);
		assertTrue(server.state.receipts.containsKey("GPA.0000-0001"));
		assertNull(server.state.findUser(null, "a@example.com"));
	}
}
