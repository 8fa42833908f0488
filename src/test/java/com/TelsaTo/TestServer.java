package com.TelsaTo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.TelsaTo.model.AppInfo;
import com.TelsaTo.stubserver.ServerState;
import com.TelsaTo.stubserver.StubServer;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AppState;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The server replacement on a free port of this machine, with the app's link pointed at it and its retry state cleared;
 * the link itself (Link) and the user signed in on it.
 */
public class TestServer {

	public static StubServer startLinked() throws Exception {
		StubServer server = StubServer.start(0);
		AppState.primaryHost = AppState.secondaryHost = "127.0.0.1";
		AppState.primaryPort = AppState.secondaryPort = server.port();
		AppState.appContext = RuntimeEnvironment.getApplication();
		AppState.reconnectCount = 0;
		AppState.reconnectHandler = null;
		AppState.reconnectRunnable = null;
		AppState.heartbeatInterval = 0;
		return server;
	}

	/** Where the PIN check and data load leave the app: the user known to the server and this device, the data key made, linked and logged in. */
	public static Link signedIn(StubServer server) throws Exception {
		ServerState.User user = server.state.addUser("82", "01012345678", "kim@example.com");
		AppState.appInfoList = new ArrayList<AppInfo>();
		AppState.appInfoList.add(new AppInfo(0, "82", "01012345678", "vendor", "guid", "device-1", "kim@example.com"));
		DialogManager.lock.makeDek32Bytes("key material from the data load".getBytes());
		Link link = new Link().logIn("82", "01012345678", "kim@example.com");
		link.user = user;
		return link;
	}

	/** The app's link to the server with a screen's handler that keeps a copy of each message the replies post. */
	public static class Link extends CertTranHandler {

		public final List<Message> received;
		/** The user that signedIn logged in. */
		public ServerState.User user;

		public Link() {
			this(new ArrayList<Message>());
		}

		private Link(final List<Message> received) {
			super(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					Message copy = new Message();
					copy.copyFrom(msg);
					received.add(copy);
				}
			});
			this.received = received;
		}

		/** Connects as the app's start does (the certificate exchange). */
		public Link connect() throws Exception {
			startTaskThread2();
			await(101, 5100);
			return this;
		}

		/** Connects and logs in as the app's start does. */
		public Link logIn(String nation, String phone, String email) throws Exception {
			connect();
			PacketSender.sendLogin(nation, phone, email);
			await(104, 5400);
			return this;
		}

		/** Runs the main looper until the handler has got what/arg1 (the first such message), for up to ten seconds. */
		public Message await(int what, int arg1) throws Exception {
			Message[] found = new Message[1];
			TestScreens.await(what + "/" + arg1, () -> {
				for (Message m : received)
					if (m.what == what && m.arg1 == arg1) {
						found[0] = m;
						return true;
					}
				return false;
			});
			return found[0];
		}
	}
}
