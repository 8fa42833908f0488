package com.TelsaTo.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.TelsaTo.TestServer;
import com.TelsaTo.net2.PacketBuilder;
import com.TelsaTo.stubserver.ServerState;
import com.TelsaTo.stubserver.StubServer;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.ui.net2.ThreadManager;
import com.TelsaTo.utility.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

/** The frame (6-digit length header, packets over 4096 bytes), the link cipher, and reply codes mapped to their messages. */
@RunWith(RobolectricTestRunner.class)
public class LinkFrameTest {

	@Test
	public void readPacketTakesTheLengthHeaderAndPacketsOver4096Bytes() throws Exception {
		byte[] large = new byte[5000];
		for (int i = 0; i < large.length; i++)
			large[i] = (byte) ('a' + i % 26);
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			assertTrue(ServerConnection.connect("127.0.0.1", listener.getLocalPort()));
			try (Socket peer = listener.accept()) {
				OutputStream out = peer.getOutputStream();
				out.write("005000".getBytes());
				out.write(large);
				out.write("000003abc".getBytes());
				out.flush();
				byte[] first = ServerConnection.readPacket();
				assertEquals(5006, first.length);
				assertEquals("005000", new String(first, 0, 6));
				assertArrayEquals(large, Arrays.copyOfRange(first, 6, first.length));
				assertEquals("000003abc", new String(ServerConnection.readPacket()));
			}
		} finally {
			ServerConnection.close();
		}
	}

	@Test
	public void aLargeReplyReachesTheScreenWhole() throws Exception {
		StubServer server = TestServer.startLinked();
		StringBuilder expected = new StringBuilder();
		for (int i = 0; i < 300; i++) {
			String entry = "site" + i + ".example.com";
			server.state.sites.add(new ServerState.Site("KR", "2020-01-01 00:00:00", entry));
			expected.append(i == 0 ? "" : "\n").append(entry);
		}
		server.state.sites.add(new ServerState.Site("US", "2020-01-01 00:00:00", "other.example.com"));
		TestServer.Link link = new TestServer.Link();
		try {
			link.connect();
			PacketSender.sendLastUpdate("2015-09-23 16:11:01", "KR");
			Message reply = link.await(162, 9200);
			// 300 entries in two bytes a character: well over 4096 bytes
			assertEquals(expected.length() * 2, reply.arg2);
			assertEquals(expected.toString(), reply.obj);
		} finally {
			link.stopCertTran();
			server.stop();
		}
	}

	@Test
	public void replyCodesMapToTheirClassAndMessage() {
		List<Message> received = new TestServer.Link().received;
		PacketBuilder reply = ThreadManager.buildReply("01390011000005hello".getBytes(), null);
		assertTrue(reply.execute2());
		reply.prepare();
		reply = ThreadManager.buildReply("02020001".getBytes(), null);
		assertTrue(reply.execute2());
		reply.prepare();
		ShadowLooper.idleMainLooper();
		assertEquals(2, received.size());
		assertEquals(139, received.get(0).what);
		assertEquals(7101, received.get(0).arg1);
		assertEquals("hello", AppState.serverMessage);
		assertEquals(202, received.get(1).what);
		assertEquals(4905, received.get(1).arg1);
		assertNull(ThreadManager.buildReply("7777".getBytes(), null));
	}
}
