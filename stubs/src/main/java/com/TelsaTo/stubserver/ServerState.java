/*
 * The in-memory state of the server replacement (see StubServer): its users and what the start of
 * the app asks about (the lowest supported app version, a service notice, the site list updates).
 * Later handlers add what their screens need here.
 */
package com.TelsaTo.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ServerState {

	public static class User {
		public final String userId = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
		public String nation, phone, email;
		/** Where the app goes after a login (LoginReply posts 5400 plus this): 0 the PIN check. */
		public int startState = 0;
	}

	/** A site list entry for one country, changed at the given time (yyyy-MM-dd HH:mm:ss). */
	public static class Site {
		public final String country, changed, entry;

		public Site(String country, String changed, String entry) {
			this.country = country;
			this.changed = changed;
			this.entry = entry;
		}
	}

	public final List<User> users = new ArrayList<User>();
	public final List<Site> sites = new ArrayList<Site>();
	/** App versions below this one must update. */
	public volatile String minVersion = System.getProperty("telsato.server.minVersion", "0");
	/** A service notice; while it is set, the app shows it at its start and ends. */
	public volatile String notice = null;
	/** The list of partner apps sent to the app at its start. */
	public volatile String partnerApps = "";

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
