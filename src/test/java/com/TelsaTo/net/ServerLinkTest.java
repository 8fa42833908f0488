package com.TelsaTo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.observer.EmailValidator;
import com.TelsaTo.TestServer;
import com.TelsaTo.stubserver.StubServer;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The server link through CertTranHandler and a real Handler, with the server replacement on a loopback port. */
@RunWith(RobolectricTestRunner.class)
public class ServerLinkTest {

	private StubServer server;
	private TestServer.Link link;

	@Before
	public void setUp() throws Exception {
		server = TestServer.startLinked();
		link = new TestServer.Link();
	}

	@After
	public void tearDown() {
		link.stopCertTran();
		server.stop();
	}

	@Test
	public void primaryAndSecondaryCertificateExchange() throws Exception {
		link.connect();
		assertEquals(1, CertTranHandler.mode);

		link.startTaskThread();
		link.await(154, 8400);
		assertEquals(2, CertTranHandler.mode);
		// the new session key carries the next request
		PacketSender.sendVersion("1.0");
		link.await(202, 4904);
	}

	@Test
	public void versionAndLoginReachTheScreen() throws Exception {
		server.state.addUser("82", "01012345678", "kim@example.com");
		link.connect();

		PacketSender.sendVersion("1.0");
		link.await(202, 4904);
		PacketSender.sendLogin("82", "01012345678", "kim@example.com");
		link.await(104, 5400);
	}

	@Test
	public void unknownUserAndOldVersionAreRefused() throws Exception {
		server.state.addUser("82", "01012345678", "kim@example.com");
		server.state.minVersion = "2.0";
		link.startTaskThread2();
		// the certificate reply already asks for the update
		link.await(101, 5101);

		PacketSender.sendVersion("1.9.9");
		link.await(202, 4905);
		PacketSender.sendLogin("82", "01099999999", "kim@example.com");
		link.await(139, 7101);
	}

	@Test
	public void reconnectsAfterTheServerDrops() throws Exception {
		link.connect();

		int port = server.port();
		server.stop();
		for (int i = 0; i < 250 && AppState.reconnectRunnable == null; i++)
			Thread.sleep(20);
		assertNotNull("no reconnect scheduled", AppState.reconnectRunnable);
		server = StubServer.start(port);
		ShadowLooper.idleMainLooper(AppState.reconnectWaitTime, TimeUnit.MILLISECONDS);
		link.await(154, 8400);
		PacketSender.sendVersion("1.0");
		link.await(202, 4904);
	}

	@Test
	public void networkErrorPopupWhenNoServerAnswers() throws Exception {
		server.stop();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		AppState.currentContext = screen;
		AppState.secondaryHost = null;
		EmailValidator.messagePopup = null;

		link.startTaskThread2();
		for (int i = 0; i < 500 && EmailValidator.messagePopup == null; i++) {
			ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertNotNull("no network error popup", EmailValidator.messagePopup);
		assertTrue(EmailValidator.messagePopup.isShowing());
		assertEquals(0, CertTranHandler.mode);
	}
}
