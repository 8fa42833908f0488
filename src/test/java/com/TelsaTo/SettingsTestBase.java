package com.TelsaTo;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.TelsaTo.database.AppInfoDbHelper;
import com.TelsaTo.stubserver.ServerState;
import com.TelsaTo.stubserver.StubServer;
import com.TelsaTo.utility.AppState;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * What the settings tests share: the server replacement on a loopback port with one user, whom
 * the app has stored on this device, the link logged in as the app's start does, and finding
 * views in the code-built dialogs.
 */
abstract class SettingsTestBase {

	static final String NATION = "82", PHONE = "01012345678", EMAIL = "kim@example.com";

	Application app;
	StubServer server;
	ServerState.User user;
	TestServer.Link link;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = TestServer.startLinked();
		AppState.emailCertifyState = "N";
		AppState.terminateStatus = "";
		AppState.terminateDateRaw = "";
		user = server.state.addUser(NATION, PHONE, EMAIL);
		user.pin = "1357";
		AppState.appInfoDb = new AppInfoDbHelper(app);
		AppState.appInfoDb.deleteAll();
		AppState.appInfoDb.insert(NATION, PHONE, "vendor", "guid-1", EMAIL, "device-1");
		AppState.appInfoList = AppState.appInfoDb.getAll();
		AppState.userInfoList = null;
		TestScreens.clearTapGuard();
	}

	@After
	public void stopServer() {
		com.android.billingclient.api.TestPurchases.unpaid();
		if (link != null)
			link.stopCertTran();
		server.stop();
	}

	/** Connects and logs in as the app's start does; replies then come to link.received. */
	void logIn() throws Exception {
		link = new TestServer.Link().logIn(NATION, PHONE, EMAIL);
	}

	/** Lets the buttons' one-second double-tap guard pass again. */
	static void pastTapGuard() {
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
	}

	/** The code in square brackets of the last text the server sent to this address. */
	String codeSentTo(String to) {
		synchronized (server.state) {
			for (int i = server.state.outbox.size() - 1; i >= 0; i--) {
				ServerState.Sent sent = server.state.outbox.get(i);
				if (sent.to.equals(to))
					return sent.text.substring(sent.text.lastIndexOf('[') + 1, sent.text.lastIndexOf(']'));
			}
		}
		throw new AssertionError("nothing sent to " + to);
	}

	static String wrongCode(String code) {
		return code.equals("000000") ? "111111" : "000000";
	}

	static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The shown views of a dialog whose text is this, e.g. its buttons by their label. */
	static List<TextView> withText(Dialog dialog, String text) {
		return TestScreens.withText(dialog.getWindow().getDecorView(), text);
	}

	static void click(Dialog dialog, String label) {
		List<TextView> found = withText(dialog, label);
		if (found.isEmpty())
			throw new AssertionError("no \"" + label + "\" in the dialog");
		found.get(0).performClick();
	}
}
