/*
 * Handlers of the server replacement (see StubServer) for purchases of the monthly subscription:
 * the store receipt the app sends after a purchase (1901) and the subscription check (1903).
 * A receipt counts when it is a purchased "telsato_month" of this app with an order id, signed
 * (SHA256withRSA, Base64) with the store's key whose public half ServerState.receiptKey holds (none
 * by default: every receipt is refused), and no other user has claimed its order. Receipts are
 * kept by order id; a receipt belongs to the user logged in on the connection that sent it, or to
 * the user whose check names its order first, and pays that user's subscription for a month from
 * the purchase, or while it renews.
 */
package com.TelsaTo.stubserver;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Base64;

import com.TelsaTo.stubserver.StubServer.Reply;
import com.TelsaTo.stubserver.StubServer.Request;
import com.TelsaTo.stubserver.StubServer.Session;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class PurchaseFlow {

	static final String PACKAGE = "com.TelsaTo", PRODUCT = "telsato_month", DESCRIPTION = "Monthly subscription, renewed each month";

	static class Receipt {
		final String orderId, json, signature;
		final long purchaseTime;
		final boolean autoRenewing;
		ServerState.User owner;

		Receipt(String orderId, String json, String signature, long purchaseTime, boolean autoRenewing) {
			this.orderId = orderId;
			this.json = json;
			this.signature = signature;
			this.purchaseTime = purchaseTime;
			this.autoRenewing = autoRenewing;
		}

		/** The receipt pays the user's subscription from now on. */
		void claim(ServerState.User user) {
			owner = user;
			user.paidFrom = day(purchaseTime).toString();
			user.paidUntil = day(purchaseTime).plusMonths(1).toString();
			user.renewing = autoRenewing;
		}

		static LocalDate day(long time) {
			return Instant.ofEpochMilli(time).atZone(ZoneOffset.UTC).toLocalDate();
		}
	}

	static void register(StubServer server) {
		server.handle("1901", new StubServer.Handler() {	// purchase receipt: AckReply8000 (149)
			public void handle(Session s, Request r) throws Exception {
				Receipt receipt = parse(s.state().receiptKey, r.text(0), r.text(1));
				boolean taken = false;
				synchronized (s.state()) {
					Receipt known = receipt == null ? null : s.state().receipts.get(receipt.orderId);
					ServerState.User owner = known == null ? null : known.owner;
					if (receipt != null && (owner == null || s.user == null || owner == s.user)) {
						s.state().receipts.put(receipt.orderId, receipt);
						receipt.owner = owner;
						if (s.user != null)
							receipt.claim(s.user);
						taken = true;
					}
				}
				s.send(new Reply("0149").text(taken ? "0000" : "0001", 4));
			}
		});
		server.handle("1903", new StubServer.Handler() {	// subscription check: ServiceMenuResponse (160)
			public void handle(Session s, Request r) throws Exception {
				String code;
				Reply reply;
				synchronized (s.state()) {
					ServerState.User user = find(s.state(), r.text(0), r.text(2));
					String orderId = r.text(5);
					boolean storeOrder = "AG".equals(r.text(4)) && !orderId.isEmpty();
					Receipt receipt = storeOrder ? s.state().receipts.get(orderId) : null;
					if (storeOrder && (receipt == null || (receipt.owner != null && receipt.owner != user))) {
						code = "0161";	// an order this server has no receipt for, or another user's
					} else {
						if (receipt != null && user != null)
							receipt.claim(user);
						boolean paid = user != null && subscribed(user);	// the app's checks always name its user
						code = paid ? "0000" : "0160";
					}
					reply = reply(code, user);
				}
				s.send(reply);
			}
		});
	}

	/**
	 * The subscription check's reply (0160), which the sign-up's address check shares: the code, then the user's
	 * subscription: its state ("1" while it renews, and the app offers its cancel; "0" once cancelled), description,
	 * first and last paid day, and the day after (yyyy-MM-dd); all empty with no user or no subscription.
	 */
	static Reply reply(String code, ServerState.User user) {
		boolean paid = user != null && user.paidUntil != null;
		Reply reply = new Reply("0160").text(code, 4).text(!paid ? "" : user.renewing ? "1" : "0", 1).text(paid ? DESCRIPTION : "", 60);
		String[] days = paid ? new String[] { user.paidFrom, user.paidUntil, LocalDate.parse(user.paidUntil).plusDays(1).toString() } : new String[3];
		for (String day : days)
			reply.text(day, 10);
		return reply;
	}

	/** The receipt, or null when it is not a purchased subscription of this app signed with the key. */
	static Receipt parse(PublicKey key, String json, String signature) {
		try {
			JsonObject p = JsonParser.parseString(json).getAsJsonObject();
			String orderId = p.has("orderId") ? p.get("orderId").getAsString() : "";
			int state = p.has("purchaseState") ? p.get("purchaseState").getAsInt() : 0;
			if (orderId.isEmpty() || !signed(key, json, signature) || state != 0 || !p.has("packageName") || !p.has("productId")
					|| !PACKAGE.equals(p.get("packageName").getAsString()) || !PRODUCT.equals(p.get("productId").getAsString()))
				return null;
			long time = p.has("purchaseTime") ? p.get("purchaseTime").getAsLong() : 0;
			boolean renewing = p.has("autoRenewing") && p.get("autoRenewing").getAsBoolean();
			return new Receipt(orderId, json, signature, time, renewing);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The signature is the key's SHA256withRSA signature of the JSON, in Base64. */
	static boolean signed(PublicKey key, String json, String signature) {
		if (key == null)
			return false;
		try {
			Signature verifier = Signature.getInstance("SHA256withRSA");
			verifier.initVerify(key);
			verifier.update(json.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.getDecoder().decode(signature));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return false;
		}
	}

	/** The user with this user id, else with this e-mail. */
	static ServerState.User find(ServerState state, String userId, String email) {
		for (ServerState.User user : state.users)
			if (user.userId.equals(userId))
				return user;
		return email.isEmpty() ? null : state.findUser(null, email);
	}

	/** Paid while the subscription renews, or up to its last paid day. */
	static boolean subscribed(ServerState.User user) {
		return user.paidUntil != null
				&& (user.renewing || LocalDate.now(ZoneOffset.UTC).toString().compareTo(user.paidUntil) <= 0);
	}
}
