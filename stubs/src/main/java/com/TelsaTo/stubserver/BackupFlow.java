/*
 * Handlers of the server replacement (see StubServer) for backup and restore: the way into the
 * backup menu (1704, 1706: whether the user's e-mail is certified), the backup by e-mail (1702),
 * the backup for the cloud (1703), the restore from the server (1705, then the restore log 1710
 * and its confirmation 1707) and the auto-backup interval (1310). The app hands its backup
 * over as one text (PacketSender.backupText, sealed with the app's data key); the server keeps the
 * last one per user, mails it to a certified address (to the outbox of ServerState) and sends it
 * back for a restore. The e-mail's certification itself is SettingsFlow's (1313, 1304, 1305).
 * All work on the user logged in on the connection.
 */
package com.TelsaTo.stubserver;

import java.nio.charset.StandardCharsets;

import com.TelsaTo.stubserver.StubServer.Reply;
import com.TelsaTo.stubserver.StubServer.Request;
import com.TelsaTo.stubserver.StubServer.Session;

class BackupFlow {

	/** Bytes of the backup text in one part of the restore reply. */
	static final int PART = 60000;

	static void register(StubServer server) {
		StubServer.Handler backupInfo = new StubServer.Handler() {	// the backup menu: ConfirmResponse (145)
			public void handle(Session s, Request r) throws Exception {
				s.send(new Reply("0145").text(s.user == null ? "0011" : s.user.emailCertified ? "0000" : "0116", 4));
			}
		};
		server.handle("1704", backupInfo);
		server.handle("1706", backupInfo);
		server.handle("1702", new StubServer.Handler() {	// backup by e-mail: ConfirmStepResponse (140)
			public void handle(Session s, Request r) throws Exception {
				String text = r.text(1), code = "0000";
				if (s.user == null)
					code = "0011";
				else if (!s.user.emailCertified)
					code = "0116";
				else if (text.isEmpty())
					code = "0001";
				else {
					s.user.backup = text;
					s.state().send(s.user.email, text);
				}
				s.send(new Reply("1140").text(code, 4));
			}
		});
		server.handle("1703", new StubServer.Handler() {	// backup for the cloud: BackupDataReply (175)
			public void handle(Session s, Request r) throws Exception {
				String code = "0000";
				if (s.user == null)
					code = "0011";
				else if (r.text(0).isEmpty())
					code = "0001";
				else
					s.user.backup = r.text(0);
				byte[] text = code.equals("0000") ? s.user.backup.getBytes(StandardCharsets.UTF_8) : new byte[0];
				s.send(new Reply("0175").text(code, 4).number(text.length, 9).bytes(text));
			}
		});
		server.handle("1705", new StubServer.Handler() {	// restore: the backup in parts, ChunkedMessageReply (139)
			public void handle(Session s, Request r) throws Exception {
				if (s.user == null || s.user.backup == null) {
					s.send(new Reply("1139").text(s.user == null ? "0011" : "0052", 4).text("11", 2).number(0, 10).number(0, 6));
					return;
				}
				byte[] text = s.user.backup.getBytes(StandardCharsets.UTF_8);
				int parts = Math.max(1, (text.length + PART - 1) / PART);
				for (int i = 0; i < parts; i++) {
					int from = i * PART, length = Math.min(PART, text.length - from);
					// one part: type 1, flag 1; of several, each but the last: type 2, flag 3; the last: type 2, flag 1
					String kind = parts == 1 ? "11" : i < parts - 1 ? "23" : "21";
					byte[] part = new byte[length];
					System.arraycopy(text, from, part, 0, length);
					s.send(new Reply("1139").text("0000", 4).text(kind, 2).number(i + 1, 10).number(length, 6).bytes(part));
				}
			}
		});
		server.handle("1710", new StubServer.Handler() {	// restore log: ServiceStatusReply (138), then the app saves
			public void handle(Session s, Request r) throws Exception {
				String code = s.user == null ? "0011" : s.user.backup == null ? "0052" : "0000";
				if (code.equals("0000"))
					s.user.restoreLog = r.text(2);	// the restored records' keys, each ended by ';'
				s.send(new Reply("0138").text(code, 4));
			}
		});
		server.handle("1707", new StubServer.Handler() {	// restore done: the next login goes to the PIN check
			public void handle(Session s, Request r) throws Exception {
				if (s.user != null)
					s.user.startState = 0;
			}
		});
		server.handle("1310", new StubServer.Handler() {	// auto-backup interval: HeartbeatResponse (170)
			public void handle(Session s, Request r) throws Exception {
				int interval = r.number(0);
				String code = "0000";
				if (s.user == null)
					code = "0011";
				else if (interval != 1 && interval != 3 && interval != 6)
					code = "0001";
				else
					s.user.autoBackupTime = interval;
				s.send(new Reply("0170").text(code, 4));
			}
		});
	}
}
