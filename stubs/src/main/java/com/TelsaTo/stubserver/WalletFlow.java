/*
 * Handlers of the server replacement (see StubServer) for the wallet records (cards, bank
 * accounts, IDs, addresses, notes): view (1501), delete (1502), save (1503), edit (1504), and the
 * save (1505) and edit (1506) of a record sent in parts. The app splits each record in two halves
 * (AppUtils.splitDecryptedHalves) and sends the first; the server keeps it per user under a
 * record id of its own and sends it back for a view. A part request is "1" for the first part
 * (with the whole length) and "2" for each next one; its flag is "2" while more parts follow and
 * "1" on the last. Replies are those the Save screens and AddressList wait for: 164
 * (ReceiptListResponse), 165 (VariableDataReply), 166 (ProgressResponse), 167 (StatusResponse,
 * and NotifyResponse under reply code 1167 for the parts of an edit).
 * All work on the user logged in on the connection ("0011" without one).
 */
package com.TelsaTo.stubserver;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.WeakHashMap;

import com.TelsaTo.stubserver.StubServer.Reply;
import com.TelsaTo.stubserver.StubServer.Request;
import com.TelsaTo.stubserver.StubServer.Session;

class WalletFlow {

	/** Longest record half kept, in bytes; a longer one is refused with "0170" (text too long). */
	static final int MAX_RECORD = 16384;

	/** A stored record: its type ("01" card ... "07" note) and the half the app sent. */
	static class Record {
		final String type;
		byte[] data;

		Record(String type, byte[] data) {
			this.type = type;
			this.data = data;
		}
	}

	/** A record arriving in parts on one connection: a new one of a type, or an edit of a record id. */
	static class Upload {
		final String type, recordId;
		final int total;
		final ByteArrayOutputStream data = new ByteArrayOutputStream();

		Upload(String type, String recordId, int total) {
			this.type = type;
			this.recordId = recordId;
			this.total = total;
		}
	}

	static void register(StubServer server) {
		final Map<Session, Upload> uploads = new WeakHashMap<Session, Upload>();

		server.handle("1501", new StubServer.Handler() {	// view: VariableDataReply (165)
			public void handle(Session s, Request r) throws Exception {
				Record record = s.user == null ? null : s.user.wallet.get(r.text(0));
				byte[] data = record == null ? new byte[0] : record.data;
				s.send(new Reply("0165").text(s.user == null ? "0011" : record == null ? "0001" : "0000", 4)
						.number(data.length, 9).bytes(data));
			}
		});
		server.handle("1502", new StubServer.Handler() {	// delete: ProgressResponse (166)
			public void handle(Session s, Request r) throws Exception {
				String code = s.user == null ? "0011" : s.user.wallet.remove(r.text(0)) == null ? "0001" : "0000";
				s.send(new Reply("0166").text(code, 4));
			}
		});
		server.handle("1503", new StubServer.Handler() {	// save: ReceiptListResponse (164)
			public void handle(Session s, Request r) throws Exception {
				s.send(saved(s, new Upload(r.text(0), null, r.bytes(1).length), r.bytes(1)));
			}
		});
		server.handle("1504", new StubServer.Handler() {	// edit: StatusResponse (167)
			public void handle(Session s, Request r) throws Exception {
				s.send(edited(s, new Upload(null, r.text(0), r.bytes(1).length), r.bytes(1), "0167"));
			}
		});
		server.handle("1505", new StubServer.Handler() {	// save in parts: ReceiptListResponse (164)
			public void handle(Session s, Request r) throws Exception {
				Upload upload;
				synchronized (uploads) {
					if (r.text(0).equals("1"))
						uploads.put(s, new Upload(r.text(3), null, r.number(2)));
					upload = uploads.get(s);
				}
				// a next part belongs to the record of the type that its first part named
				String code = s.user == null ? "0011" : upload == null || upload.recordId != null
						|| r.text(0).equals("2") && !r.text(2).equals(upload.type) ? "0001"
						: upload.total > MAX_RECORD ? "0170" : "0000";
				if (code.equals("0000") && !add(upload, r.bytes(4), r.text(1))) {
					s.send(new Reply("0164").text("0000", 4).text("2", 1).number(0, 12));
					return;
				}
				synchronized (uploads) {
					uploads.remove(s);
				}
				s.send(code.equals("0000") ? saved(s, upload, upload.data.toByteArray())
						: new Reply("0164").text(code, 4).text("", 1).number(0, 12));
			}
		});
		server.handle("1506", new StubServer.Handler() {	// edit in parts: NotifyResponse (1167)
			public void handle(Session s, Request r) throws Exception {
				Upload upload;
				synchronized (uploads) {
					if (r.text(1).equals("1"))
						uploads.put(s, new Upload(null, r.text(0), r.number(3)));
					upload = uploads.get(s);
				}
				String code = s.user == null ? "0011" : upload == null || upload.recordId == null ? "0001"
						: upload.total > MAX_RECORD ? "0170" : "0000";
				if (code.equals("0000") && !add(upload, r.bytes(4), r.text(2))) {
					s.send(new Reply("1167").text("0000", 4).text("2", 1));	// the value field comes with status "1" only
					return;
				}
				synchronized (uploads) {
					uploads.remove(s);
				}
				s.send(code.equals("0000") ? edited(s, upload, upload.data.toByteArray(), "1167")
						: new Reply("1167").text(code, 4).text("", 1).number(0, 12));
			}
		});
	}

	/** Adds a part; true when it was the last one ("1"), false while more are to come. */
	private static boolean add(Upload upload, byte[] part, String flag) {
		upload.data.write(part, 0, part.length);
		return flag.equals("1") || upload.data.size() > upload.total;
	}

	/** Stores a new record: "0000", flag "1" and its new id; "0170" when too long, "0001" when incomplete. */
	private static Reply saved(Session s, Upload upload, byte[] data) {
		String code = s.user == null ? "0011" : data.length > MAX_RECORD ? "0170"
				: data.length != upload.total || data.length == 0 ? "0001" : "0000";
		if (!code.equals("0000"))
			return new Reply("0164").text(code, 4).text("", 1).number(0, 12);
		synchronized (s.user) {
			int id = ++s.user.lastRecordId;
			s.user.wallet.put(String.valueOf(id), new Record(upload.type, data));
			return new Reply("0164").text("0000", 4).text("1", 1).number(id, 12);
		}
	}

	/** Replaces a record's data: "0000" and its id (with status "1" under 1167); "0001" for an unknown id. */
	private static Reply edited(Session s, Upload upload, byte[] data, String replyCode) {
		Record record = s.user == null ? null : s.user.wallet.get(upload.recordId);
		String code = s.user == null ? "0011" : record == null || data.length != upload.total || data.length == 0
				? "0001" : data.length > MAX_RECORD ? "0170" : "0000";
		Reply reply = new Reply(replyCode).text(code, 4);
		if (replyCode.equals("1167"))
			reply.text("1", 1);
		if (code.equals("0000"))
			record.data = data;
		return reply.number(code.equals("0000") ? Long.parseLong(upload.recordId) : 0, 12);
	}
}
