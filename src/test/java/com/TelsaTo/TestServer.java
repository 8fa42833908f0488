package com.TelsaTo;

import com.TelsaTo.stubserver.StubServer;
import com.TelsaTo.utility.AppState;

import org.robolectric.RuntimeEnvironment;

/** The server replacement on a free port of this machine, with the app's link pointed at it and its retry state cleared. */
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
}
