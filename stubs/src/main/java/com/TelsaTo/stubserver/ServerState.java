/*
 * The in-memory state of the server replacement (see StubServer): its users and what the start of
 * the app asks about (the lowest supported app version, a service notice, the site list updates).
 * Later handlers add what their screens need here.
 */
package com.TelsaTo.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ServerState {

	public static class User {
		public final String userId = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
		public String nation, phone, email;
		/**
		 * Where the app goes after a login (LoginReply posts 5400 plus this): 0 the PIN check, 3 the
		 * restore of the user's backup on a new device (SignUpFlow, until BackupFlow's 1707), 4 the
		 * password maker for a PC, until the PC has the user's id and generated password (AccountsFlow).
		 */
		public int startState = 0;
		/** The PIN as the app sends it at registration, checked at the PIN check and PIN change. */
		public String pin;
		/** The key material of the user's data key, 48 random bytes in Base64, sent with each passed PIN check and to a new user (PinCheckFlow). */
		public final String dataKey = PinCheckFlow.newDataKey();
		/** Settings the app reports: push messages ("1" on, "2" off) and the lock time in seconds. */
		public String push = "1", logoutTime = "999999999";
		public boolean emailCertified = false;
		/** The phone number has had its SMS code (SignUpFlow); wrong PINs in a row at the sign-up's PIN. */
		public boolean phoneCertified = false;
		public int wrongPins = 0;
		/** The session token handed out at the last passed PIN check, which a new link logs in with (KeyboardFlow). */
		public String sessionToken;
		/** The codes sent for a new phone number and for an e-mail address, while they wait. */
		public Certification phoneCertification, emailCertification;
		/** First and last day of the paid subscription (yyyy-MM-dd), null while unpaid; renewing while it recurs. */
		public String paidFrom, paidUntil;
		public boolean renewing = false;
		/** The last backup the app handed over (BackupFlow), null until one came; the auto-backup interval. */
		public String backup;
		public int autoBackupTime = 3;
		/** The record keys of the logins the last restore brought back, as the restore log (1710) reported them. */
		public String restoreLog;
		/** Wallet records by record id (WalletFlow), and the last record id given. */
		public final Map<String, WalletFlow.Record> wallet = new LinkedHashMap<String, WalletFlow.Record>();
		public int lastRecordId = 0;
		/** Site logins by record key (AccountsFlow), and the last record key given. */
		public final Map<String, AccountsFlow.Login> logins = new LinkedHashMap<String, AccountsFlow.Login>();
		public int lastLoginKey = 0;
		/** The record key of the last login saved or changed, until the app reports that save done (1412). */
		public String lastSaved;
	}

	/** A certification code sent to an address (a phone number or an e-mail address). */
	public static class Certification {
		public final String nation, address, code;
		public int wrongTries = 0;

		public Certification(String nation, String address, String code) {
			this.nation = nation;
			this.address = address;
			this.code = code;
		}
	}

	/** A text this server sends by SMS or e-mail; there is no carrier here, so it stays in the outbox. */
	public static class Sent {
		public final String to, text;

		Sent(String to, String text) {
			this.to = to;
			this.text = text;
		}
	}

	/** A site list entry for one country, changed at the given time (yyyy-MM-dd HH:mm:ss). */
	public static class Site {
		public final String country, changed, entry;
		/** The site's address and its logo's address (AccountsFlow: keyword and partner look-ups), if known. */
		public String url, logo;

		public Site(String country, String changed, String entry) {
			this.country = country;
			this.changed = changed;
			this.entry = entry;
		}
	}

	public final List<User> users = new ArrayList<User>();
	/** The users' PCs (AccountsFlow), each showing its pairing number until a phone pairs with it. */
	public final List<AccountsFlow.Pc> pcs = new ArrayList<AccountsFlow.Pc>();
	public final List<Site> sites = new ArrayList<Site>();
	/** App versions below this one must update. */
	public volatile String minVersion = System.getProperty("telsato.server.minVersion", "0");
	/** A service notice; while it is set, the app shows it at its start and ends. */
	public volatile String notice = null;
	/** The app's SMS retriever hash (AppSignatureHelper), which ends the SMS texts with a code. */
	public volatile String appHash = System.getProperty("telsato.server.appHash", "");
	/** The list of partner apps sent to the app at its start. */
	public volatile String partnerApps = "";
	/** Texts sent by SMS or e-mail, oldest first. */
	public final List<Sent> outbox = new ArrayList<Sent>();
	/** The reasons users gave when they left. */
	public final List<String> leaveReasons = new ArrayList<String>();
	/** The public key of the store that signs purchase receipts (PurchaseFlow); none refuses every receipt. */
	public volatile java.security.PublicKey receiptKey;
	/** Store purchase receipts the app sent (PurchaseFlow), by their order id. */
	public final Map<String, PurchaseFlow.Receipt> receipts = new LinkedHashMap<String, PurchaseFlow.Receipt>();

	public synchronized User addUser(String nation, String phone, String email) {
		User user = new User();
		user.nation = nation;
		user.phone = phone;
		user.email = email;
		users.add(user);
		return user;
	}

	/** The user with this e-mail (any case) and, when one is given, this phone number. */
	public synchronized User findUser(String phone, String email) {
		for (User user : users)
			if (user.email != null && user.email.equalsIgnoreCase(email)
					&& (phone == null || phone.isEmpty() || phone.equals(user.phone)))
				return user;
		return null;
	}

	/** Sends a text by SMS or e-mail (to the outbox). */
	public synchronized void send(String to, String text) {
		outbox.add(new Sent(to, text));
	}

	/** The user other than this one with the phone number or e-mail address, if any. */
	public synchronized User otherUser(User user, String phone, String email) {
		for (User other : users)
			if (other != user && ((phone != null && phone.equals(other.phone))
					|| (email != null && email.equalsIgnoreCase(other.email))))
				return other;
		return null;
	}

	/** The site entries of a country changed after the given time, and the latest change time. */
	public synchronized List<Site> sitesAfter(String country, String since) {
		List<Site> found = new ArrayList<Site>();
		for (Site site : sites)
			if (site.country.equalsIgnoreCase(country) && site.changed.compareTo(since == null ? "" : since) > 0)
				found.add(site);
		return found;
	}

	/** Compares dotted version numbers part by part ("1.10" is above "1.9"). */
	public static int compareVersions(String a, String b) {
		String[] x = (a == null ? "" : a).split("\\."), y = (b == null ? "" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? digits(x[i]) : 0, q = i < y.length ? digits(y[i]) : 0;
			if (p != q)
				return p < q ? -1 : 1;
		}
		return 0;
	}

	private static int digits(String part) {
		String d = part.replaceAll("[^0-9].*$", "");
		return d.isEmpty() ? 0 : Integer.parseInt(d);
	}
}
