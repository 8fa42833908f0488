/*
 * Handler of the server replacement (see StubServer) for a link that continues a session: the
 * keyboard (InputIME.startCert) sends the user's session token on its own link (1006) before it
 * asks for a login's halves. The token is the one the last passed PIN check handed out
 * (PinCheckFlow); when it matches the user's, the link is logged in as that user and the reply is
 * AccountInfoResponse (153): "0000", the token and the phone number. Any other token gets "0136"
 * (the app asks for the PIN again).
 */
package com.TelsaTo.stubserver;

import com.TelsaTo.stubserver.StubServer.Reply;
import com.TelsaTo.stubserver.StubServer.Request;
import com.TelsaTo.stubserver.StubServer.Session;

class KeyboardFlow {

	static void register(StubServer server) {
		// guid, phone number, e-mail, device id, session token
		server.handle("1006", new StubServer.Handler() {	// the session on a new link: AccountInfoResponse (153)
			public void handle(Session s, Request r) throws Exception {
				ServerState.User user = s.state().findUser(r.text(1), r.text(2));
				if (user == null || user.sessionToken == null || !user.sessionToken.equals(r.text(4))) {
					s.send(new Reply("0153").text("0136", 4).text("", 64).text("", 11));
					return;
				}
				s.user = user;
				s.send(new Reply("0153").text("0000", 4).text(user.sessionToken, 64).text(user.phone, 11));
			}
		});
	}
}
