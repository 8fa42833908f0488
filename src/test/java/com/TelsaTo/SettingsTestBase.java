package com.TelsaTo;

import static org.junit.Assert.fail;

import android.app.Application;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.TelsaTo.database.AppInfoDbHelper;
import com.TelsaTo.stubserver.ServerState;
import com.TelsaTo.stubserver.StubServer;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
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
	private CertTranHandler link;
	final List<Message> received = new ArrayList<Message>();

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
		// the double-tap guard of the buttons remembers the last tap across tests
		for (String name : new String[] { "lastTapTime", "lastTapTimeAlt" }) {
			java.lang.reflect.Field field = AppUtils.class.getDeclaredField(name);
			field.setAccessible(true);
			field.setLong(null, -10000L);
		}
	}

	@After
	public void stopServer() {
		if (link != null)
			link.stopCertTran();
		server.stop();
	}

	/** Connects and logs in as the app's start does; replies then come to received. */
	void logIn() throws Exception {
		listen();
		link.startTaskThread2();
		awaitMessage(101, 5100);
		PacketSender.sendLogin(NATION, PHONE, EMAIL);
		awaitMessage(104, 5400);
	}

	/** Makes received the receiver of the server's replies, as a screen's handler is. */
	void listen() {
		link = new CertTranHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Message copy = new Message();
				copy.copyFrom(msg);
				received.add(copy);
			}
		});
	}

	Message awaitMessage(final int what, final int arg1) throws Exception {
		final Message[] found = new Message[1];
		await(what + "/" + arg1, new Callable<Boolean>() {
			public Boolean call() {
				for (Message m : received)
					if (m.what == what && m.arg1 == arg1)
						found[0] = m;
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Runs the main looper until the condition holds, for up to ten seconds. */
	static void await(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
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
		List<TextView> found = new ArrayList<TextView>();
		collect(dialog.getWindow().getDecorView(), text, found);
		return found;
	}

	private static void collect(View view, String text, List<TextView> found) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			found.add((TextView) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), text, found);
	}

	static void click(Dialog dialog, String label) {
		List<TextView> found = withText(dialog, label);
		if (found.isEmpty())
			throw new AssertionError("no \"" + label + "\" in the dialog");
		found.get(0).performClick();
	}
}
