/*
 * Handlers of the server replacement (see StubServer) for the link and the app's start: the
 * keep-alive, the certificate exchange in primary (1001) and secondary (1002) mode, the version
 * check (1003), the site list update (1004) and the login (1005). Reply codes and bodies are those
 * that ThreadManager and the reply classes in com.TelsaTo.response read.
 */
package com.TelsaTo.stubserver;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.TelsaTo.stubserver.StubServer.Reply;
import com.TelsaTo.stubserver.StubServer.Request;
import com.TelsaTo.stubserver.StubServer.Session;

class StartFlow {

	static void register(StubServer server) {
		server.handle("1000", new StubServer.Handler() {	// keep-alive: KeepAlivePacket
			public void handle(Session s, Request r) throws Exception {
				s.send(new Reply("9000"));
			}
		});
		server.handle("1001", new StubServer.Handler() {	// cert info: ResultMessageReply (101)
			public void handle(Session s, Request r) throws Exception {
				s.exchangeKeys(r.bytes(4));
				ServerState state = s.state();
				String code = "0000", message = state.partnerApps;
				if (state.notice != null) {
					code = "0099";
					message = state.notice;
				} else if (ServerState.compareVersions(r.text(3), state.minVersion) < 0) {
					code = "0102";
					message = "";
				}
				ServerState.User user = r.text(2).isEmpty() ? null : state.findUser(r.text(1), r.text(2));
				byte[] text = message.getBytes(Charset.forName("MS949"));
				s.send(new Reply("0101").text(code, 4).text(user == null ? "" : user.userId, 256)
						.text("", 12).text("", 100).text("", 100).number(text.length, 6).bytes(text));
			}
		});
		server.handle("1002", new StubServer.Handler() {	// cert request: ModeResponse (154)
			public void handle(Session s, Request r) throws Exception {
				s.exchangeKeys(r.bytes(0));
				s.send(new Reply("0154").text("0000", 4));
				// then the certificate result as for 1001, which the screens and the keyboard go on from (101)
				ServerState state = s.state();
				byte[] text = (state.notice != null ? state.notice : state.partnerApps).getBytes(Charset.forName("MS949"));
				s.send(new Reply("0101").text(state.notice != null ? "0099" : "0000", 4).text("", 256)
						.text("", 12).text("", 100).text("", 100).number(text.length, 6).bytes(text));
			}
		});
		server.handle("1003", new StubServer.Handler() {	// version: VersionReply (202)
			public void handle(Session s, Request r) throws Exception {
				boolean current = ServerState.compareVersions(r.text(0), s.state().minVersion) >= 0;
				s.send(new Reply("0202").text(current ? "0000" : "0001", 4));
			}
		});
		server.handle("1004", new StubServer.Handler() {	// last update: BalanceResponse (162)
			public void handle(Session s, Request r) throws Exception {
				List<ServerState.Site> sites = s.state().sitesAfter(r.text(1), r.text(0));
				StringBuilder entries = new StringBuilder();
				String latest = r.text(0);
				for (ServerState.Site site : sites) {
					entries.append(entries.length() == 0 ? "" : "\n").append(site.entry);
					if (site.changed.compareTo(latest) > 0)
						latest = site.changed;
				}
				// two bytes a character, low byte first, as AppUtils.bytesToChars reads them
				byte[] text = entries.toString().getBytes(StandardCharsets.UTF_16LE);
				s.send(new Reply("0162").text("0000", 4).text(latest, 24).number(sites.size(), 6)
						.number(text.length, 9).bytes(text));
			}
		});
		server.handle("1005", new StubServer.Handler() {	// login: LoginReply (104), or "not a member" (139)
			public void handle(Session s, Request r) throws Exception {
				ServerState.User user = s.state().findUser(r.text(1), r.text(2));
				if (user == null) {
					byte[] text = "not a member".getBytes(StandardCharsets.UTF_8);
					s.send(new Reply("0139").text("0011", 4).number(text.length, 6).bytes(text));
					return;
				}
				s.user = user;
				s.send(new Reply("0104").text("0000", 4).number(user.startState, 1));
			}
		});
	}
}
