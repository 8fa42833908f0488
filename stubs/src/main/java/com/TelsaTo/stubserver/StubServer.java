/*
 * Replacement for the app's own server, which can't be had: a small TCP server on this machine
 * that speaks the app's link protocol (see PacketSender and ThreadManager) and keeps its state in
 * memory (ServerState). It is not the real service: it answers each request that a handler is
 * registered for with the reply that the app's screen waits for, worked out from what it has
 * stored; requests without a handler get no answer.
 *
 * Frame: a 6-digit ASCII length, then that many bytes. The first frame of a connection is a
 * certificate exchange in the clear (request 1001 or 1002, the app's EC public key as the last
 * field); the server answers in the clear with "0001" and its own public key, and from then on
 * both sides encrypt every frame with the session key (SHA-256 of the ECDH secret; AES-256-CBC,
 * PKCS#5 padding, a random 16-byte IV in front of the cipher text).
 * A request is its 4-digit code then fields, each a 6-digit byte length and its bytes.
 * A reply is its 4-digit reply code (ThreadManager maps it to the reply class) then the reply
 * class's fixed-width body.
 *
 * Start: java -cp target/classes com.TelsaTo.stubserver.StubServer [port]   (default 19090 or
 * -Dtelsato.server.port), or in-process: StubServer.start(port) ... stop().
 */
package com.TelsaTo.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

	/** Answers one request code. */
	public interface Handler {
		void handle(Session session, Request request) throws Exception;
	}

	public final ServerState state = new ServerState();
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	private ServerSocket listener;

	public StubServer() {
		StartFlow.register(this);
		SettingsFlow.register(this);
		BackupFlow.register(this);
		WalletFlow.register(this);
		PurchaseFlow.register(this);
		AccountsFlow.register(this);
		SignUpFlow.register(this);
		PinCheckFlow.register(this);
		KeyboardFlow.register(this);
	}

	public void handle(String code, Handler handler) {
		handlers.put(code, handler);
	}

	/** Starts a server on the loopback port (0 picks a free one). */
	public static StubServer start(int port) throws IOException {
		StubServer server = new StubServer();
		server.listen(port);
		return server;
	}

	public void listen(int port) throws IOException {
		listener = new ServerSocket();
		listener.setReuseAddress(true);
		listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread accept = new Thread("StubServer-accept") {
			public void run() {
				while (!listener.isClosed()) {
					try {
						Session session = new Session(StubServer.this, listener.accept());
						sessions.add(session);
						session.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	public int port() {
		return listener.getLocalPort();
	}

	/** Closes the listener and every open connection; the stored state stays. */
	public void stop() {
		try {
			listener.close();
		} catch (IOException e) {
		}
		for (Session session : sessions)
			session.close();
		sessions.clear();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("telsato.server.port", 19090);
		StubServer server = start(port);
		System.out.println("TelsaTo server replacement listening on 127.0.0.1:" + server.port());
		// the web side's partner search, at the app's setting telsato.web.url (default port 19091)
		AccountsFlow.startWeb(server, Integer.getInteger("telsato.web.port", 19091));
		Thread.currentThread().join();
	}

	/** One request: its code and fields. */
	public static class Request {
		public final String code;
		public final List<byte[]> fields = new ArrayList<byte[]>();

		Request(byte[] packet) {
			code = new String(packet, 0, 4, StandardCharsets.US_ASCII);
			int pos = 4;
			while (pos + 6 <= packet.length) {
				int len = Integer.parseInt(new String(packet, pos, 6, StandardCharsets.US_ASCII));
				fields.add(Arrays.copyOfRange(packet, pos + 6, pos + 6 + len));
				pos += 6 + len;
			}
		}

		public String text(int i) {
			return i < fields.size() ? new String(fields.get(i), StandardCharsets.UTF_8) : "";
		}

		public byte[] bytes(int i) {
			return i < fields.size() ? fields.get(i) : new byte[0];
		}

		public int number(int i) {
			try {
				return Integer.parseInt(text(i).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	/** A reply body of fixed-width fields, as the app's reply classes read them. */
	public static class Reply {
		final String code;
		final ByteArrayOutputStream body = new ByteArrayOutputStream();

		public Reply(String code) {
			this.code = code;
		}

		/** Text in the given charset, cut or padded with spaces to width bytes. */
		public Reply text(String value, int width, Charset charset) {
			byte[] raw = (value == null ? "" : value).getBytes(charset);
			byte[] b = new byte[width];
			Arrays.fill(b, (byte) ' ');
			System.arraycopy(raw, 0, b, 0, Math.min(width, raw.length));
			body.write(b, 0, width);
			return this;
		}

		public Reply text(String value, int width) {
			return text(value, width, StandardCharsets.UTF_8);
		}

		/** A number, zero-padded to width digits. */
		public Reply number(long value, int width) {
			return text(String.format("%0" + width + "d", value), width);
		}

		public Reply bytes(byte[] value) {
			body.write(value, 0, value.length);
			return this;
		}
	}

	/** One client connection, served on its own thread. */
	public static class Session extends Thread {
		private static final SecureRandom RANDOM = new SecureRandom();
		final StubServer server;
		final Socket socket;
		private byte[] sessionKey;
		/** The user logged in on this connection, if any. */
		public ServerState.User user;

		Session(StubServer server, Socket socket) {
			super("StubServer-session");
			setDaemon(true);
			this.server = server;
			this.socket = socket;
		}

		public ServerState state() {
			return server.state;
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] header = new byte[6];
				while (true) {
					in.readFully(header);
					byte[] frame = new byte[Integer.parseInt(new String(header, StandardCharsets.US_ASCII).trim())];
					in.readFully(frame);
					byte[] packet = sessionKey == null ? frame : aes(Cipher.DECRYPT_MODE, sessionKey,
							Arrays.copyOf(frame, 16), Arrays.copyOfRange(frame, 16, frame.length));
					Request request = new Request(packet);
					Handler handler = server.handlers.get(request.code);
					if (handler != null)
						handler.handle(this, request);
					else
						System.err.println("StubServer: no handler for request " + request.code);
				}
			} catch (Exception e) {
				// the connection ended
			} finally {
				close();
				server.sessions.remove(this);
			}
		}

		/** Answers a certificate exchange: sends this server's public key in the clear and keys the link. */
		public void exchangeKeys(byte[] appPublicKey) throws Exception {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
			generator.initialize(new ECGenParameterSpec("secp256r1"));
			KeyPair keys = generator.generateKeyPair();
			KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
			agreement.init(keys.getPrivate());
			agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(appPublicKey)), true);
			Reply key = new Reply("0001").bytes(keys.getPublic().getEncoded());
			send(key);
			sessionKey = MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
		}

		public synchronized void send(Reply reply) throws Exception {
			byte[] packet = new byte[4 + reply.body.size()];
			System.arraycopy(reply.code.getBytes(StandardCharsets.US_ASCII), 0, packet, 0, 4);
			System.arraycopy(reply.body.toByteArray(), 0, packet, 4, reply.body.size());
			if (sessionKey != null) {
				byte[] iv = new byte[16];
				RANDOM.nextBytes(iv);
				byte[] sealed = aes(Cipher.ENCRYPT_MODE, sessionKey, iv, packet);
				packet = Arrays.copyOf(iv, 16 + sealed.length);
				System.arraycopy(sealed, 0, packet, 16, sealed.length);
			}
			OutputStream out = socket.getOutputStream();
			out.write(String.format("%06d", packet.length).getBytes(StandardCharsets.US_ASCII));
			out.write(packet);
			out.flush();
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		private static byte[] aes(int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			return cipher.doFinal(data);
		}
	}
}
