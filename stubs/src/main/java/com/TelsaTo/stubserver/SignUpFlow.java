/*
 * Handlers of the server replacement (see StubServer) for the first-run sign-up: the e-mail and
 * phone check of the sign-up screens (1106, 1107, with the subscription check of PurchaseFlow),
 * the code sent by SMS for a phone number (1101, 1102, 1104) and its check (1105, 1113), the PIN
 * entered twice (1109, 1110), the login that follows (1108), and the start and end of the PIN
 * screen (1112, 1111). The user who signs up is the connection's user, made at its first request
 * and kept among the state's users from the registration (1110) on. Codes are 4 digits, go to the
 * outbox of ServerState as the SMS text (with the app's SMS retriever hash, ServerState.appHash)
 * and are checked against what was sent.
 */
package com.TelsaTo.stubserver;

import java.security.SecureRandom;

import com.TelsaTo.stubserver.ServerState.Certification;
import com.TelsaTo.stubserver.ServerState.User;
import com.TelsaTo.stubserver.StubServer.Reply;
import com.TelsaTo.stubserver.StubServer.Request;
import com.TelsaTo.stubserver.StubServer.Session;

class SignUpFlow {

	/** Wrong codes allowed for one sent code; wrong PINs before the account is locked. */
	static final int MAX_TRIES = 3, MAX_PIN_TRIES = 5;
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(StubServer server) {
		StubServer.Handler sendCode = new StubServer.Handler() {	// a code by SMS: ResultCodeReply 130
			public void handle(Session s, Request r) throws Exception {
				s.send(new Reply("0130").text(sendCode(s, r.text(0), r.text(1)), 4));
			}
		};
		server.handle("1101", sendCode);	// nation, phone, type
		server.handle("1102", sendCode);	// nation, phone, device key, type, channel, order id
		server.handle("1104", sendCode);	// nation, phone
		StubServer.Handler checkCode = new StubServer.Handler() {	// the SMS code: ScreenStepResponse 131
			public void handle(Session s, Request r) throws Exception {
				s.send(new Reply("0131").text(checkCode(s, r.text(0).trim()), 4).text("", 4));
			}
		};
		server.handle("1105", checkCode);	// code, device id, waiting
		server.handle("1113", checkCode);	// code, device id
		server.handle("1106", new StubServer.Handler() {	// e-mail and phone: ServiceMenuResponse 160
			public void handle(Session s, Request r) throws Exception {
				s.send(PurchaseFlow.reply(checkAddresses(s, r.text(0), r.text(1), r.text(2), r.text(4), r.text(5)), null));
			}
		});
		server.handle("1107", new StubServer.Handler() {	// e-mail alone: ServiceMenuResponse 160
			public void handle(Session s, Request r) throws Exception {
				s.send(PurchaseFlow.reply(checkAddresses(s, r.text(0), null, r.text(2), r.text(4), r.text(5)), null));
			}
		});
		server.handle("1109", new StubServer.Handler() {	// the first PIN: SyncInfoResponse 103
			public void handle(Session s, Request r) throws Exception {
				joinRequest(s, r.text(0), r.text(1), r.text(3), r.text(4));
			}
		});
		server.handle("1110", new StubServer.Handler() {	// the PIN again, registration: CardInfoReply 110
			public void handle(Session s, Request r) throws Exception {
				String code = registerUser(s, r.text(1), r.text(2), r.text(6), r.text(8));
				s.send(new Reply("0110").text(code, 4).text("", 64).text("", 12).text("", 12).text("", 1).text("", 20));
			}
		});
		server.handle("1108", new StubServer.Handler() {	// login after registration: LoginReply 104
			public void handle(Session s, Request r) throws Exception {
				User user = s.state().findUser(r.text(1), r.text(2));
				if (user == null || user.pin == null) {
					s.send(new Reply("0104").text("0011", 4).text("0", 1));
					return;
				}
				s.user = user;
				s.send(new Reply("0104").text("0000", 4).number(user.startState, 1));
			}
		});
		server.handle("1112", new StubServer.Handler() {	// the PIN screen opens: the first PIN is asked again
			public void handle(Session s, Request r) throws Exception {
				if (s.user != null && !registered(s, s.user))
					s.user.pin = null;
			}
		});
		server.handle("1111", new StubServer.Handler() {	// the sign-up ended on the app: nothing to answer
			public void handle(Session s, Request r) throws Exception {
			}
		});
	}

	/** The connection's user; a new one, not yet registered, while nobody has signed up or logged in. */
	static User user(Session s) {
		if (s.user == null)
			s.user = new User();
		return s.user;
	}

	static boolean registered(Session s, User user) {
		synchronized (s.state()) {
			return s.state().users.contains(user);
		}
	}

	/** Sends a new code to the number; "0001" without a number, "0002" when another user has it. */
	static String sendCode(Session s, String nation, String phone) {
		if (nation.isEmpty() || phone.isEmpty())
			return "0001";
		User user = user(s);
		if (s.state().otherUser(user, phone, null) != null)
			return "0002";
		Certification sent = new Certification(nation, phone, String.format("%04d", RANDOM.nextInt(10000)));
		user.phoneCertification = sent;
		s.state().send("+" + nation + phone, "[TelsaTo] verification code [" + sent.code + "] " + s.state().appHash);
		return "0000";
	}

	/** Checks the code sent last: the number is the user's once it matches. */
	static String checkCode(Session s, String code) {
		Certification sent = s.user == null ? null : s.user.phoneCertification;
		if (sent == null)
			return "0123";
		if (sent.code.equals(code)) {
			s.user.nation = sent.nation;
			s.user.phone = sent.address;
			s.user.phoneCertified = true;
			s.user.phoneCertification = null;
			return "0000";
		}
		if (++sent.wrongTries < MAX_TRIES)
			return "0121";
		s.user.phoneCertification = null;
		return "0122";
	}

	/**
	 * The sign-up's e-mail (and phone): "0160"/"0161" while neither the connection's user nor the
	 * e-mail's registered user has paid (see PurchaseFlow), then "0001" for a malformed e-mail,
	 * "0112" when it is registered, "0151" when the phone still needs its code, else "0000".
	 */
	static String checkAddresses(Session s, String nation, String phone, String email, String channel, String orderId) {
		User user = user(s), owner = s.state().findUser(null, email);
		if (!registered(s, user))
			user.email = email;
		synchronized (s.state()) {
			boolean storeOrder = "AG".equals(channel) && !orderId.isEmpty();
			PurchaseFlow.Receipt receipt = storeOrder ? s.state().receipts.get(orderId) : null;
			if (storeOrder && (receipt == null || (receipt.owner != null && receipt.owner != user && receipt.owner != owner)))
				return "0161";
			if (receipt != null && receipt.owner == null)
				receipt.claim(user);
			if (!PurchaseFlow.subscribed(user) && (owner == null || !PurchaseFlow.subscribed(owner)))
				return "0160";
		}
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			return "0001";
		if (owner != null && owner != user)
			return "0112";
		if (phone != null && !(user.phoneCertified && phone.equals(user.phone) && nation.equals(user.nation)))
			return "0151";
		return "0000";
	}

	/**
	 * The first PIN. A registered e-mail logs in with its PIN ("0000", a new device of the user; a
	 * wrong PIN "0105" with the tries left, "0106" when none are left); a new user keeps it for the
	 * second entry ("0011") once the number (nation and phone) it gives has its code ("0152" until then).
	 */
	static void joinRequest(Session s, String nation, String phone, String email, String pin) throws Exception {
		User owner = s.state().findUser(null, email), user = owner;
		String code;
		int left = 0;
		if (owner != null) {
			if (owner.wrongPins < MAX_PIN_TRIES && pin.equals(owner.pin)) {
				owner.wrongPins = 0;
				s.user = owner;
				code = "0000";
				if (owner.backup != null)
					owner.startState = 3;	// signed in on a new device: its login goes to the restore (ViewRestore) until 1707
			} else {
				left = Math.max(0, MAX_PIN_TRIES - ++owner.wrongPins);
				code = left > 0 ? "0105" : "0106";
			}
		} else {
			user = user(s);
			if (!phone.isEmpty() && !(user.phoneCertified && phone.equals(user.phone) && nation.equals(user.nation))) {
				code = "0152";
			} else {
				user.email = email;
				user.pin = pin;
				code = "0011";
			}
		}
		// the PIN check's answer: a registered e-mail's user with the right PIN, or the new user, gets the data key and a session
		s.send(PinCheckFlow.syncReply(code, left, code.equals("0000") || code.equals("0011") ? user : null, ""));
	}

	/**
	 * The PIN again: the user is registered when it is the first one ("0000"); "0112" when the
	 * e-mail is taken, "0124" when the phone has no code, "0001" for another PIN.
	 */
	static String registerUser(Session s, String phone, String email, String pin, String push) {
		User user = s.user;
		synchronized (s.state()) {
			User owner = s.state().findUser(null, email);
			if (user == null || (owner != null && owner != user))
				return "0112";
			if (!phone.isEmpty() && !(user.phoneCertified && phone.equals(user.phone)))
				return "0124";
			if (user.pin == null || !user.pin.equals(pin))
				return "0001";
			if (owner == null) {
				user.email = email;
				if (phone.isEmpty())
					user.nation = user.phone = "";
				user.push = push.isEmpty() ? user.push : push;
				s.state().users.add(user);
			}
		}
		return "0000";
	}
}
