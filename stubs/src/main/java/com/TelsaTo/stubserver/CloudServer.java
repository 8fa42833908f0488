/*
 * Replacement for the two cloud storage services of the backup screen (Google Drive, Dropbox), which
 * can't be had here: a small HTTP server on this machine that answers the few calls the real clients
 * (google-api-services-drive, dropbox-core-sdk) make, keeping each account's files in memory. The
 * app points both clients at it with the setting telsato.cloud.url (AppState.cloudUrl; Drive through
 * Drive.Builder.setRootUrl, Dropbox through cloud/ClientProvider). Accounts are told apart by the
 * bearer token that the sign-in stand-ins (GoogleAuthUtil, com.dropbox.core.android.Auth) hand out;
 * a Dropbox account is made the first time its token is seen.
 *
 * Google Drive v3, appDataFolder: POST /upload/drive/v3/files?uploadType=resumable then PUT of the
 * content to the returned Location (create); GET /drive/v3/files (list); GET /drive/v3/files/{id}
 * (metadata; the content with alt=media, also under /download/...); DELETE /drive/v3/files/{id}.
 * Dropbox v2: POST /2/users/get_current_account, /2/files/list_folder, /2/files/upload,
 * /2/files/download (arguments in the Dropbox-API-Arg header, result in Dropbox-API-Result).
 *
 * Start: java -cp target/classes:... com.TelsaTo.stubserver.CloudServer [port]   (default 19092),
 * or in-process: CloudServer.start(port) ... stop().
 */
package com.TelsaTo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public class CloudServer {

	/** One stored file. Drive keys it by id, Dropbox by its lower-case path. */
	static class StoredFile {
		String id;
		String name;
		String path;
		String mimeType;
		String rev;
		long modified;
		byte[] content;
		/** Drive: the account whose resumable upload this is, until the content arrives. */
		Account owner;
	}

	/** One signed-in user of either service. */
	static class Account {
		int number;
		final Map<String, StoredFile> files = new LinkedHashMap<String, StoredFile>();
	}

	private final Map<String, Account> accounts = new HashMap<String, Account>();
	/** Drive resumable uploads begun but not yet sent: upload id to the file's metadata. */
	private final Map<String, StoredFile> uploads = new HashMap<String, StoredFile>();
	private long revision = 0x100000000L;
	private HttpServer http;

	/** Starts a server on the loopback port (0 picks a free one). */
	public static CloudServer start(int port) throws IOException {
		CloudServer server = new CloudServer();
		server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.http.createContext("/", exchange -> {
			try {
				synchronized (server) {
					server.serve(exchange);
				}
			} catch (RuntimeException e) {
				send(exchange, 400, "application/json", error(400, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
			} finally {
				exchange.close();
			}
		});
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Stops listening; the stored files stay. */
	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		CloudServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 19092);
		System.out.println("Drive and Dropbox replacement listening on 127.0.0.1:" + server.port());
		Thread.currentThread().join();
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		Map<String, String> query = query(ex.getRequestURI().getRawQuery());
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		Account account = auth == null || !auth.startsWith("Bearer ") ? null : accounts.get(auth.substring(7));
		if (path.startsWith("/2/")) {
			if (auth == null || !auth.startsWith("Bearer ") || auth.length() == 7) {
				sendJson(ex, 401, dropboxError("invalid_access_token", null));
				return;
			}
			if (account == null) {
				account = new Account();
				account.number = accounts.size() + 1;
				accounts.put(auth.substring(7), account);
			}
			dropbox(ex, path, account);
			return;
		}
		if (path.startsWith("/download/drive/")) // where the client fetches content (alt=media)
			path = path.substring("/download".length());
		if (!path.startsWith("/drive/v3/files") && !path.startsWith("/upload/drive/v3/files")) {
			sendJson(ex, 404, error(404, "Not Found"));
			return;
		}
		String method = ex.getRequestMethod();
		if (method.equals("PUT") && uploads.containsKey(query.get("upload_id"))) {
			StoredFile file = uploads.remove(query.get("upload_id"));
			file.content = body(ex);
			file.modified = System.currentTimeMillis();
			file.owner.files.put(file.id, file);
			sendJson(ex, 200, driveFile(file));
			return;
		}
		if (auth == null || !auth.startsWith("Bearer ")) {
			sendJson(ex, 401, error(401, "Login Required."));
			return;
		}
		if (account == null) {
			account = new Account();
			accounts.put(auth.substring(7), account);
		}
		if (path.startsWith("/upload/")) {
			if (!method.equals("POST") || !"resumable".equals(query.get("uploadType"))) {
				sendJson(ex, 400, error(400, "Only resumable uploads are served"));
				return;
			}
			JsonObject meta = JsonParser.parseString(new String(body(ex), StandardCharsets.UTF_8)).getAsJsonObject();
			StoredFile file = new StoredFile();
			file.id = UUID.randomUUID().toString().replace("-", "");
			file.name = meta.has("name") ? meta.get("name").getAsString() : "Untitled";
			String type = ex.getRequestHeaders().getFirst("X-Upload-Content-Type");
			file.mimeType = meta.has("mimeType") ? meta.get("mimeType").getAsString() : type != null ? type : "application/octet-stream";
			file.owner = account;
			String uploadId = UUID.randomUUID().toString();
			uploads.put(uploadId, file);
			ex.getResponseHeaders().set("Location", "http://" + ex.getRequestHeaders().getFirst("Host")
					+ "/upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
			send(ex, 200, "application/json", new byte[0]);
			return;
		}
		String id = path.length() > "/drive/v3/files/".length() ? path.substring("/drive/v3/files/".length()) : null;
		if (id == null && method.equals("GET")) {
			JsonArray files = new JsonArray();
			for (StoredFile file : account.files.values())
				files.add(driveFile(file));
			JsonObject list = new JsonObject();
			list.addProperty("kind", "drive#fileList");
			list.add("files", files);
			sendJson(ex, 200, list);
			return;
		}
		StoredFile file = id == null ? null : account.files.get(id);
		if (file == null) {
			sendJson(ex, 404, error(404, "File not found: " + id + "."));
		} else if (method.equals("DELETE")) {
			account.files.remove(id);
			send(ex, 204, null, null);
		} else if (method.equals("GET") && "media".equals(query.get("alt"))) {
			send(ex, 200, file.mimeType, file.content);
		} else if (method.equals("GET")) {
			sendJson(ex, 200, driveFile(file));
		} else {
			sendJson(ex, 405, error(405, "Method not allowed"));
		}
	}

	private void dropbox(HttpExchange ex, String route, Account account) throws IOException {
		String argHeader = ex.getRequestHeaders().getFirst("Dropbox-API-Arg");
		byte[] body = body(ex);
		JsonElement arg = JsonParser.parseString(argHeader != null ? argHeader
				: body.length == 0 ? "null" : new String(body, StandardCharsets.UTF_8));
		if (route.equals("/2/users/get_current_account")) {
			JsonObject name = new JsonObject();
			name.addProperty("given_name", "User");
			name.addProperty("surname", String.valueOf(account.number));
			name.addProperty("familiar_name", "User");
			name.addProperty("display_name", "User " + account.number);
			name.addProperty("abbreviated_name", "U" + account.number);
			JsonObject root = tagged("user");
			root.addProperty("root_namespace_id", String.valueOf(1000 + account.number));
			root.addProperty("home_namespace_id", String.valueOf(1000 + account.number));
			JsonObject result = new JsonObject();
			result.addProperty("account_id", String.format("dbid:%035d", account.number));
			result.add("name", name);
			result.addProperty("email", "user" + account.number + "@dropbox.localhost");
			result.addProperty("email_verified", true);
			result.addProperty("disabled", false);
			result.addProperty("locale", "en");
			result.addProperty("referral_link", "https://www.dropbox.com/referrals/local" + account.number);
			result.addProperty("is_paired", false);
			result.add("account_type", tagged("basic"));
			result.add("root_info", root);
			sendJson(ex, 200, result);
		} else if (route.equals("/2/files/list_folder")) {
			String folder = arg.getAsJsonObject().get("path").getAsString().toLowerCase();
			JsonArray entries = new JsonArray();
			for (StoredFile file : account.files.values())
				if (file.path.substring(0, file.path.lastIndexOf('/')).equals(folder))
					entries.add(dropboxFile(file));
			if (!folder.equals("") && entries.size() == 0) {
				sendJson(ex, 409, dropboxError("path", "not_found"));
				return;
			}
			JsonObject result = new JsonObject();
			result.add("entries", entries);
			result.addProperty("cursor", "c" + revision);
			result.addProperty("has_more", false);
			sendJson(ex, 200, result);
		} else if (route.equals("/2/files/upload")) {
			String path = arg.getAsJsonObject().get("path").getAsString();
			JsonElement mode = arg.getAsJsonObject().get("mode");
			String modeTag = mode == null ? "add" : mode.isJsonPrimitive() ? mode.getAsString() : mode.getAsJsonObject().get(".tag").getAsString();
			StoredFile file = account.files.get(path.toLowerCase());
			if (file != null && !modeTag.equals("overwrite")) {
				JsonObject reason = tagged("path");
				JsonObject conflict = tagged("conflict");
				conflict.add("conflict", tagged("file"));
				reason.add("reason", conflict);
				reason.addProperty("upload_session_id", "");
				JsonObject error = new JsonObject();
				error.addProperty("error_summary", "path/conflict/file/");
				error.add("error", reason);
				sendJson(ex, 409, error);
				return;
			}
			if (file == null) {
				file = new StoredFile();
				file.id = "id:" + UUID.randomUUID().toString().replace("-", "");
			}
			file.path = path.toLowerCase();
			file.name = path.substring(path.lastIndexOf('/') + 1);
			file.rev = Long.toHexString(++revision);
			file.modified = System.currentTimeMillis();
			file.content = body;
			account.files.put(file.path, file);
			sendJson(ex, 200, dropboxFile(file));
		} else if (route.equals("/2/files/download")) {
			StoredFile file = account.files.get(arg.getAsJsonObject().get("path").getAsString().toLowerCase());
			JsonElement rev = arg.getAsJsonObject().get("rev");
			if (file == null || rev != null && !rev.isJsonNull() && !rev.getAsString().equals(file.rev)) {
				sendJson(ex, 409, dropboxError("path", "not_found"));
				return;
			}
			ex.getResponseHeaders().set("Dropbox-API-Result", asciiJson(dropboxFile(file)));
			send(ex, 200, "application/octet-stream", file.content);
		} else {
			send(ex, 404, "text/plain", ("Unknown API function: " + route).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static JsonObject driveFile(StoredFile file) {
		JsonObject json = new JsonObject();
		json.addProperty("kind", "drive#file");
		json.addProperty("id", file.id);
		json.addProperty("name", file.name);
		json.addProperty("mimeType", file.mimeType);
		return json;
	}

	private static JsonObject dropboxFile(StoredFile file) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		JsonObject json = tagged("file");
		json.addProperty("name", file.name);
		json.addProperty("id", file.id);
		json.addProperty("client_modified", format.format(new Date(file.modified)));
		json.addProperty("server_modified", format.format(new Date(file.modified)));
		json.addProperty("rev", file.rev);
		json.addProperty("size", file.content.length);
		json.addProperty("path_lower", file.path);
		json.addProperty("path_display", file.path.substring(0, file.path.lastIndexOf('/') + 1) + file.name);
		return json;
	}

	private static JsonObject tagged(String tag) {
		JsonObject json = new JsonObject();
		json.addProperty(".tag", tag);
		return json;
	}

	private static JsonObject dropboxError(String tag, String inner) {
		JsonObject detail = tagged(tag);
		if (inner != null)
			detail.add(tag, tagged(inner));
		JsonObject json = new JsonObject();
		json.addProperty("error_summary", tag + "/" + (inner == null ? "" : inner + "/"));
		json.add("error", detail);
		return json;
	}

	private static JsonObject error(int code, String message) {
		JsonObject detail = new JsonObject();
		detail.addProperty("code", code);
		detail.addProperty("message", message);
		JsonObject json = new JsonObject();
		json.add("error", detail);
		return json;
	}

	/** JSON for an HTTP header: characters beyond ASCII as \\u escapes, as Dropbox sends them. */
	private static String asciiJson(JsonObject json) {
		StringBuilder out = new StringBuilder();
		for (char c : json.toString().toCharArray())
			out.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		return out.toString();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return map;
	}

	private static byte[] body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")))
			in = new GZIPInputStream(in);
		return in.readAllBytes();
	}

	private static void sendJson(HttpExchange ex, int status, JsonObject json) throws IOException {
		send(ex, status, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] content) throws IOException {
		if (type != null)
			ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, content == null ? -1 : content.length == 0 ? -1 : content.length);
		if (content != null && content.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(content);
		}
	}
}
