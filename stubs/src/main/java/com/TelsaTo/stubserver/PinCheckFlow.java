/*
 * Handlers of the server replacement (see StubServer) for a returning user's PIN check and the
 * data load after it: the PIN check (1202; SyncInfoResponse 0103) that the PIN screens, the PIN
 * change and the web start send, and the user-data request that picks the screen the app goes on
 * to (1209; LoginReply 0104). The PIN is checked against the one stored at the registration
 * (SignUpFlow); wrong PINs in a row are counted on the user, and after SignUpFlow.MAX_PIN_TRIES
 * the user is locked: every PIN is refused. A passed PIN check logs the user in on the connection
 * and hands the app the key material of the user's data key, with the counts and settings the
 * server keeps for the user.
 */
package com.TelsaTo.stubserver;

import java.security.SecureRandom;
import java.util.Base64;

import com.TelsaTo.stubserver.ServerState.User;
import com.TelsaTo.stubserver.StubServer.Reply;
import com.TelsaTo.stubserver.StubServer.Request;
import com.TelsaTo.stubserver.StubServer.Session;

class PinCheckFlow {

	private static final SecureRandom RANDOM = new SecureRandom();

	static String newDataKey() {
		byte[] key = new byte[48];
		RANDOM.nextBytes(key);
		return Base64.getEncoder().encodeToString(key);
	}

	static void register(StubServer server) {
		// guid, phone number, device id, e-mail, PIN, app version, push id, device info or lock time
		server.handle("1202", new StubServer.Handler() {	// PIN check: SyncInfoResponse (103)
			public void handle(Session s, Request r) throws Exception {
				User user = s.state().findUser(r.text(1), r.text(3));
				String code;
				int left = 0;
				if (user == null || user.pin == null) {
					code = "0011";
				} else {
					synchronized (s.state()) {
						if (user.wrongPins < SignUpFlow.MAX_PIN_TRIES && user.pin.equals(r.text(4))) {
							user.wrongPins = 0;
							code = "0000";
						} else {
							left = Math.max(0, SignUpFlow.MAX_PIN_TRIES - ++user.wrongPins);
							code = left > 0 ? "0105" : "0106";
						}
					}
				}
				if (code.equals("0000"))
					s.user = user;
				s.send(syncReply(code, left, code.equals("0000") ? user : null, r.text(2)));
			}
		});
		server.handle("1209", new StubServer.Handler() {	// user data: LoginReply (104), the next screen, a paired PC
			public void handle(Session s, Request r) throws Exception {
				if (s.user == null)
					s.send(new Reply("0104").text("0011", 4).text("0", 1));
				else
					s.send(new Reply("0104").text("0000", 4).number(s.user.startState, 1).text(AccountsFlow.pc(s) != null ? "1" : "0", 1));
			}
		});
	}

	/**
	 * The reply to a PIN check: the code, the tries left, and for a passed check the user's data:
	 * the key material (a Base64 field of 64 characters), the counts of site logins and wallet
	 * records the server holds, a new session token, nation and phone, the auto-backup interval
	 * and the push setting.
	 */
	static Reply syncReply(String code, int left, User user, String deviceId) {
		boolean in = user != null;
		byte[] token = new byte[32];
		RANDOM.nextBytes(token);
		StringBuilder hex = new StringBuilder();
		for (byte b : token)
			hex.append(String.format("%02x", b & 0xff));
		if (in)
			user.sessionToken = hex.toString();
		return new Reply("0103").text(code, 4).text(String.format("%03d", left), 4).text("N", 1).text("", 1)
				.text(deviceId, 20).bytes(in ? user.dataKey.getBytes() : new byte[64]).number(0, 6)
				.number(in ? user.logins.size() : 0, 6).number(60, 4).number(0, 4).text(in ? hex.toString() : "", 64)
				.text("", 12).text(in ? user.nation : "", 4).text(in ? user.phone : "", 20).number(0, 6)
				.number(in ? user.wallet.size() : 0, 6).number(0, 6).number(in ? user.autoBackupTime : 0, 6).text("", 4)
				.number(0, 6).number(0, 6).text(in ? user.push : "", 1).text("", 12).text("", 1).text("", 20);
	}
}
