/*
 * Handlers of the server replacement (see StubServer) for the user's settings and account: the
 * phone number change with a code sent by SMS (1301, 1302), the e-mail change and certification
 * with a code sent by e-mail (1304, 1313, 1305), the PIN change (1205), the lock time (1308) and
 * push setting (1309), the payment cancel (1311) and leaving the service (1312). Codes go to the
 * outbox of ServerState (no carrier here) and are checked against what was sent; the old PIN is
 * checked against the stored one. All work on the user logged in on the connection.
 */
package com.TelsaTo.stubserver;

import java.security.SecureRandom;

import com.TelsaTo.stubserver.ServerState.Certification;
import com.TelsaTo.stubserver.ServerState.User;
import com.TelsaTo.stubserver.StubServer.Reply;
import com.TelsaTo.stubserver.StubServer.Request;
import com.TelsaTo.stubserver.StubServer.Session;

class SettingsFlow {

	private static final SecureRandom RANDOM = new SecureRandom();

	static String newCode() {
		return String.format("%06d", RANDOM.nextInt(1000000));
	}

	static void register(StubServer server) {
		server.handle("1301", new StubServer.Handler() {	// code by SMS for a number: ResultCodeReply 130
			public void handle(Session s, Request r) throws Exception {
				String nation = r.text(0), phone = r.text(1), code = "0000";
				if (s.user == null || phone.isEmpty() || nation.isEmpty())
					code = "0001";
				else if (s.state().otherUser(s.user, phone, null) != null)
					code = "0002";
				else {
					Certification sent = new Certification(nation, phone, newCode());
					s.user.phoneCertification = sent;
					s.state().send("+" + nation + phone, "[TelsaTo] verification code [" + sent.code + "]");
				}
				s.send(new Reply("0130").text(code, 4));
			}
		});
		server.handle("1302", new StubServer.Handler() {	// the SMS code: ScreenStepResponse 131
			public void handle(Session s, Request r) throws Exception {
				s.send(new Reply("0131").text(SignUpFlow.checkCode(s, r.text(0).trim()), 4).text("", 4));
			}
		});
		server.handle("1304", new StubServer.Handler() {	// code by e-mail for a new address: ResultCodeReply 146
			public void handle(Session s, Request r) throws Exception {
				String email = r.text(0).trim(), code = "0000";
				if (s.user == null)
					code = "0001";
				else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
					code = "0002";
				else if (s.state().otherUser(s.user, null, email) != null)
					code = "0003";
				else
					mailCode(s, email);
				s.send(new Reply("0146").text(code, 4));
			}
		});
		server.handle("1313", new StubServer.Handler() {	// code by e-mail for the address itself: ResultCodeReply 144
			public void handle(Session s, Request r) throws Exception {
				String code = "0000";
				if (s.user == null)
					code = "0001";
				else if (s.user.emailCertified)
					code = "0002";
				else
					mailCode(s, s.user.email);
				s.send(new Reply("0144").text(code, 4));
			}
		});
		server.handle("1305", new StubServer.Handler() {	// the e-mail code: AccountInfoResponse2 159
			public void handle(Session s, Request r) throws Exception {
				Certification sent = s.user == null ? null : s.user.emailCertification;
				String code, email = "";
				int left = 0;
				if (s.user == null)
					code = "0011";
				else if (sent == null)
					code = "9999";
				else if (sent.code.equals(r.text(0).trim())) {
					s.user.email = email = sent.address;
					s.user.emailCertified = true;
					s.user.emailCertification = null;
					code = "0000";
				} else if ((left = SignUpFlow.MAX_TRIES - ++sent.wrongTries) > 0)
					code = "0154";
				else {
					s.user.emailCertification = null;
					code = "9999";
				}
				s.send(new Reply("0159").text(code, 4).text("", 4).text(email, 100).number(left, 2));
			}
		});
		server.handle("1205", new StubServer.Handler() {	// PIN change: ResultCodeReply 133
			public void handle(Session s, Request r) throws Exception {
				String code;
				if (s.user == null)
					code = "0002";
				else if (s.user.pin == null || !s.user.pin.equals(r.text(0)))
					code = "0001";
				else {
					s.user.pin = r.text(1);
					code = "0000";
				}
				s.send(new Reply("0133").text(code, 4));
			}
		});
		server.handle("1308", new StubServer.Handler() {	// lock time: no reply
			public void handle(Session s, Request r) throws Exception {
				if (s.user != null)
					s.user.logoutTime = r.text(1);
			}
		});
		server.handle("1309", new StubServer.Handler() {	// push setting: no reply
			public void handle(Session s, Request r) throws Exception {
				if (s.user != null)
					s.user.push = r.text(0);
			}
		});
		server.handle("1311", new StubServer.Handler() {	// cancel the recurring payment: ResultCodeReply 179
			public void handle(Session s, Request r) throws Exception {
				String code = "0000";
				if (s.user == null)
					code = "0001";
				else if (s.user.paidUntil == null || !s.user.renewing)
					code = "0002";	// nothing is paid, so nothing is cancelled
				else
					s.user.renewing = false;
				s.send(new Reply("0179").text(code, 4));
			}
		});
		server.handle("1312", new StubServer.Handler() {	// leave the service: ResultCodeReply 178
			public void handle(Session s, Request r) throws Exception {
				String code = "0001";
				if (s.user != null) {
					synchronized (s.state()) {
						s.state().users.remove(s.user);
						s.state().leaveReasons.add(r.text(0));
					}
					s.user = null;
					code = "0000";
				}
				s.send(new Reply("0178").text(code, 4));
			}
		});
	}

	private static void mailCode(Session s, String email) {
		Certification sent = new Certification("", email, newCode());
		s.user.emailCertification = sent;
		s.state().send(email, "TelsaTo e-mail verification code [" + sent.code + "]");
	}
}
