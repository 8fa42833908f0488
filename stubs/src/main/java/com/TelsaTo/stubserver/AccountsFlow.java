/*
 * Handlers of the server replacement (see StubServer) for the site logins: save (1401), change
 * (1402), delete (1403), the server's halves of a login for viewing it (1404) and for filling it in
 * (1407), a site's logo (1405) and a keyword's site (1406). The app splits each id and password in
 * two (AppUtils.splitAndEncrypt, splitEncryptedHalves) and sends one half of each; the server keeps
 * them per user under a 12-character record key of its own and hands them back. Replies are those
 * the screens wait for: 135 (PinResponse: the new record key), 141 (ReaderInfoReply: the changed
 * record's key in its first 12-character field, AppState.cardSerial), 142
 * (MenuResponse), 136 (AccountKeyReply), 150 and 163 (ResultTextReply). Site look-ups read the
 * server's site list (ServerState.sites with their url and logo).
 * Sending to a PC: the PC program is a stand-in (Pc, added with addPc), which shows a 6-digit
 * number. The phone sends that number (1601: 111, 5800 with the PC's session password, or 5802
 * for a wrong number), then the session password back (1604: 112, 5900 paired). On a paired PC's
 * call (1510 "159716": 112, 5900), the phone asks for a login's halves (1601 with its record key:
 * 136) and sends the login (1602: 113, 6000 delivered, 6001 without a paired PC); the PC keeps what
 * it received. After the pairing, the server ends the number screen's confirmation (1140: 140), or,
 * where the user's login went to the password maker (ServerState.User.startState 4), asks for the
 * PC's registration (121: 6100): the phone sends the user's id and the generated password (1602
 * with the PC's session password for a record key: 113), then saves them as a login (1603, as
 * 1401: 135), looks up its logo (1405) and reports the save done (1412: 140).
 * The same look-up answers the web side's partner search, GET /search?q=KEYWORD&nation=XX (the
 * site's address as the body, empty when unknown), at the address the app's setting telsato.web.url
 * names: startWeb(server, port).
 */
package com.TelsaTo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import com.TelsaTo.stubserver.StubServer.Reply;
import com.TelsaTo.stubserver.StubServer.Request;
import com.TelsaTo.stubserver.StubServer.Session;

public class AccountsFlow {

	/** A stored login: the server's halves of the id and the password, and the site it is for. */
	public static class Login {
		public byte[] idHalf, pwHalf;
		public String site;

		public Login(byte[] idHalf, byte[] pwHalf, String site) {
			this.idHalf = idHalf;
			this.pwHalf = pwHalf;
			this.site = site;
		}
	}

	/** A user's PC: its pairing number and session password, the user it is paired with, what it received. */
	public static class Pc {
		public final String number, session;
		public volatile ServerState.User user;
		/** The logins sent to it: record key, id and password as the phone encrypted them. */
		public final List<byte[][]> received = new ArrayList<byte[][]>();

		Pc(String number, String session) {
			this.number = number;
			this.session = session;
		}
	}

	/** A PC that shows a new pairing number (the PC program's side, which is not part of the app). */
	public static Pc addPc(ServerState state) {
		synchronized (state) {
			Pc pc = new Pc(String.format("%06d", RANDOM.nextInt(1000000)), String.format("%012d", RANDOM.nextLong() & 0xffffffffffL));
			state.pcs.add(pc);
			return pc;
		}
	}

	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(StubServer server) {
		// the PC a connection's user typed the number of, until its session password comes back
		final Map<Session, Pc> pairing = new WeakHashMap<Session, Pc>();

		StubServer.Handler save = new StubServer.Handler() {	// save: PinResponse (135), the new record key
			public void handle(Session s, Request r) throws Exception {
				if (s.user == null || r.bytes(0).length == 0 || r.bytes(1).length == 0) {
					s.send(new Reply("0135").text("9999", 4).text("", 12));
					return;
				}
				synchronized (s.user) {
					String key = String.format("%012d", ++s.user.lastLoginKey);
					s.user.logins.put(key, new Login(r.bytes(1), r.bytes(0), r.text(2)));
					s.user.lastSaved = key;
					s.send(new Reply("0135").text("0000", 4).text(key, 12));
				}
			}
		};
		server.handle("1401", save);
		server.handle("1603", save);
		server.handle("1412", new StubServer.Handler() {	// a save done: ConfirmStepResponse (140)
			public void handle(Session s, Request r) throws Exception {
				// "0111": no login saved or changed since the last report, or it is gone since
				String code = s.user == null ? "0011" : find(s, s.user.lastSaved) == null ? "0111" : "0000";
				if (s.user != null)
					s.user.lastSaved = null;
				s.send(new Reply("1140").text(code, 4));
			}
		});
		server.handle("1402", new StubServer.Handler() {	// change: ReaderInfoReply (141)
			public void handle(Session s, Request r) throws Exception {
				Login login = find(s, r.text(0));
				String code = s.user == null || r.bytes(1).length == 0 || r.bytes(2).length == 0 ? "9999"
						: login == null ? "0111" : "0000";
				if (code.equals("0000")) {
					login.pwHalf = r.bytes(1);
					login.idHalf = r.bytes(2);
					login.site = r.text(3);
					s.user.lastSaved = r.text(0);
				}
				// the record keeps its key, which the app stores again with the changed halves
				s.send(new Reply("0141").text(code, 4).text(code.equals("0000") ? r.text(0) : "", 12).text("", 12));
			}
		});
		server.handle("1403", new StubServer.Handler() {	// delete: MenuResponse (142)
			public void handle(Session s, Request r) throws Exception {
				String code = s.user == null ? "9999" : s.user.logins.remove(r.text(0)) == null ? "0111" : "0000";
				s.send(new Reply("0142").text(code, 4));
			}
		});
		StubServer.Handler halves = new StubServer.Handler() {	// the server's halves: AccountKeyReply (136)
			public void handle(Session s, Request r) throws Exception {
				s.send(halves(s, r.text(0)));
			}
		};
		server.handle("1404", halves);
		server.handle("1407", halves);
		server.handle("1510", new StubServer.Handler() {	// the app is ready: a paired PC calls (112)
			public void handle(Session s, Request r) throws Exception {
				if (r.text(0).equals("159716") && pc(s) != null)
					s.send(new Reply("0112").text("0000", 4));
			}
		});
		server.handle("1601", new StubServer.Handler() {	// a login's halves (136), or a PC's number (111)
			public void handle(Session s, Request r) throws Exception {
				if (find(s, r.text(0)) != null) {
					s.send(halves(s, r.text(0)));
					return;
				}
				Pc found = null;
				synchronized (s.state()) {
					for (Pc pc : s.state().pcs)
						if (s.user != null && pc.user == null && pc.number.equals(r.text(0)))
							found = pc;
				}
				synchronized (pairing) {
					pairing.put(s, found);
				}
				s.send(text(new Reply("0111").text(found == null ? "0002" : "0000", 4).number(0, 12), found == null ? "" : found.session));
			}
		});
		server.handle("1604", new StubServer.Handler() {	// the PC's session password: paired (112)
			public void handle(Session s, Request r) throws Exception {
				Pc pc;
				synchronized (pairing) {
					pc = pairing.remove(s);
				}
				boolean right = pc != null && pc.session.equals(new String(r.bytes(1), StandardCharsets.UTF_8));
				if (right)
					pc.user = s.user;
				s.send(new Reply("0112").text(right ? "0000" : "0001", 4));
				// the six-digit number screen (RandNumInput) goes on at 140, or to the password maker at 121
				if (right)
					s.send(s.user.startState == 4 ? new Reply("0121").text("0000", 4) : new Reply("1140").text("0000", 4));
			}
		});
		server.handle("1602", new StubServer.Handler() {	// a login for the PC (113)
			public void handle(Session s, Request r) throws Exception {
				Pc pc = pc(s);
				// a saved login's record key, or for the PC's registration its session password
				boolean delivered = pc != null && (find(s, r.text(1)) != null || pc.session.equals(r.text(1)));
				if (delivered)
					synchronized (pc.received) {
						pc.received.add(new byte[][] { r.bytes(1), r.bytes(2), r.bytes(4) });
					}
				if (delivered && pc.session.equals(r.text(1)))
					s.user.startState = 0;
				s.send(new Reply("0113").text(delivered ? "0000" : "0001", 4));
			}
		});
		server.handle("1405", new StubServer.Handler() {	// a site's logo: ResultTextReply (150)
			public void handle(Session s, Request r) throws Exception {
				ServerState.Site site = site(s.state(), null, r.text(0), null);
				String logo = site == null || site.logo == null ? "" : site.logo;
				int code = (r.text(2).equals("1") ? 2 : 0) + (logo.isEmpty() ? 1 : 0);
				s.send(text(new Reply("0150").number(code, 4).number(r.number(1), 12), logo));
			}
		});
		server.handle("1406", new StubServer.Handler() {	// a keyword's site: ResultTextReply (163)
			public void handle(Session s, Request r) throws Exception {
				ServerState.Site site = site(s.state(), r.text(0), null, r.text(2));
				String url = site == null || site.url == null ? "" : site.url;
				s.send(text(new Reply("0163").text(url.isEmpty() ? "0001" : "0000", 4).number(0, 12), url));
			}
		});
	}

	/** The reply 136 for a record key: "0000" and both halves, "0001" for an unknown key. */
	static Reply halves(Session s, String key) {
		Login login = find(s, key);
		if (login == null)
			return new Reply("0136").text(s.user == null ? "9999" : "0001", 4);
		Reply reply = new Reply("0136").text("0000", 4);
		return reply.number(login.idHalf.length, 6).bytes(login.idHalf).number(login.pwHalf.length, 6).bytes(login.pwHalf);
	}

	/** The PC paired with the session's user. */
	static Pc pc(Session s) {
		synchronized (s.state()) {
			for (Pc pc : s.state().pcs)
				if (s.user != null && pc.user == s.user)
					return pc;
		}
		return null;
	}

	static Login find(Session s, String key) {
		if (s.user == null)
			return null;
		synchronized (s.user) {
			return s.user.logins.get(key);
		}
	}

	private static Reply text(Reply reply, String text) {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		return reply.number(b.length, 6).bytes(b);
	}

	/** The site with this keyword (in this country, when one is given) or at this domain. */
	static ServerState.Site site(ServerState state, String keyword, String domain, String country) {
		synchronized (state) {
			for (ServerState.Site site : state.sites) {
				String name = site.entry.substring(site.entry.indexOf('\t') + 1).trim();
				if (keyword != null && !name.replaceAll("\\s", "").equalsIgnoreCase(keyword.replaceAll("\\s", "")))
					continue;
				if (country != null && !country.isEmpty() && !site.country.equalsIgnoreCase(country))
					continue;
				if (domain != null && (site.url == null || !domain(site.url).equals(domain(domain))))
					continue;
				return site;
			}
		}
		return null;
	}

	/** A URL's host, lower case, without a leading "www." (as the app keys its sites). */
	static String domain(String url) {
		String s = url.trim().toLowerCase(Locale.US);
		int i = s.indexOf("://");
		if (i >= 0)
			s = s.substring(i + 3);
		s = s.split("[/?#:]", 2)[0];
		return s.startsWith("www.") ? s.substring(4) : s;
	}

	/** Starts the web side's partner search on the loopback port (0 picks a free one). */
	public static HttpServer startWeb(final StubServer server, int port) throws IOException {
		HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		web.createContext("/search", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String keyword = "", nation = "";
				String query = exchange.getRequestURI().getRawQuery();
				for (String pair : query == null ? new String[0] : query.split("&")) {
					String[] kv = pair.split("=", 2);
					String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
					if (kv[0].equals("q"))
						keyword = value;
					else if (kv[0].equals("nation"))
						nation = value;
				}
				ServerState.Site site = site(server.state, keyword, null, nation);
				byte[] body = (site == null || site.url == null ? "" : site.url).getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		web.start();
		return web;
	}
}
