package com.TelsaTo.ui.net2;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net.ServerConnection;
import com.TelsaTo.net2.KeepAlivePacket;
import com.TelsaTo.net2.PacketBuilder;
import com.TelsaTo.net2.PacketQueue;
import com.TelsaTo.net2.QueueThread;
import com.TelsaTo.response.*;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.utility.AppState;

import java.util.Arrays;

/**
 * The receive thread of the server link. It reads each frame with ServerConnection.readPacket,
 * decrypts it, builds the reply class that the packet's 4-digit code names, and runs execute2
 * then prepare, so that the reply posts its what/arg1 to the current screen's handler. A frame
 * that arrives before the certificate exchange has made a session key is in the clear: it is the
 * server's public key (code 0001). When the server drops the link, a reconnect is scheduled.
 */
public class ThreadManager implements Runnable {

	/** Reply codes: the "what" a reply posts (a second reply under the same "what" adds 1000); 9xxx post nothing. */
	public static PacketBuilder buildReply(byte[] packet, QueueThread sender) {
		String code = new String(packet, 0, 4);
		switch (code) {
		case "0101": return new ResultMessageReply(packet);
		case "0103": return new SyncInfoResponse(packet);
		case "0104": return new LoginReply(packet);
		case "0108": return new TerminalStatusReply(packet);
		case "0110": return new CardInfoReply(packet);
		case "0111": return new ResultTextReply(packet, 111, 5800);
		case "0112": return new ResultCodeReply(packet, 112, 5900);
		case "0113": return new ResultCodeReply(packet, 113, 6000);
		case "0121": return new ResultCodeReply(packet, 121, 6100);
		case "0130": return new ResultCodeReply(packet, 130, 6200);
		case "0131": return new ScreenStepResponse(packet);
		case "0133": return new ResultCodeReply(packet, 133, 6500);
		case "0135": return new PinResponse(packet);
		case "0136": return new AccountKeyReply(packet);
		case "0138": return new ServiceStatusReply(packet);
		case "0139": return new LengthPrefixedResponse(packet);
		case "1139": return new ChunkedMessageReply(packet);
		case "0140": return new ReceiptChoiceResponse(packet);
		case "1140": return new ConfirmStepResponse(packet);
		case "0141": return new ReaderInfoReply(packet);
		case "0142": return new MenuResponse(packet);
		case "0144": return new ResultCodeReply(packet, 144, 7400);
		case "0145": return new ConfirmResponse(packet);
		case "0146": return new ResultCodeReply(packet, 146, 7700);
		case "0149": return new AckReply8000(packet);
		case "1490": return new AckReply80000(packet);
		case "0150": return new ResultTextReply(packet, 150, 8100);
		case "0152": return new CardInfoResponse(packet);
		case "0153": return new AccountInfoResponse(packet);
		case "0154": return new ModeResponse(packet);
		case "0155": return new ConfigReply(packet);
		case "0158": return new SelectResponse(packet);
		case "0159": return new AccountInfoResponse2(packet);
		case "0160": return new ServiceMenuResponse(packet);
		case "0162": return new BalanceResponse(packet);
		case "0163": return new ResultTextReply(packet, 163, 9300);
		case "0164": return new ReceiptListResponse(packet);
		case "0165": return new VariableDataReply(packet);
		case "0166": return new ProgressResponse(packet);
		case "0167": return new StatusResponse(packet);
		case "1167": return new NotifyResponse(packet);
		case "0168": return new StatusResponse2(packet);
		case "0170": return new HeartbeatResponse(packet);
		case "0172": return new AccountNoResponse(packet);
		case "0173": return new TerminalInfoReply(packet);
		case "0174": return new AccountDetailReply(packet);
		case "0175": return new BackupDataReply(packet);
		case "0176": return new BankNameResponse(packet);
		case "0177": return new SessionPasswordReply(packet);
		case "0178": return new ResultCodeReply(packet, 178, 10600);
		case "0179": return new ResultCodeReply(packet, 179, 10600);
		case "0200": return new PingResponse(packet);
		case "0202": return new VersionReply(packet);
		case "9000": return new KeepAlivePacket(sender);
		case "9001": return new AckResponse2(packet);
		case "9002": return new EmptyReply(packet);
		case "9003": return new EmptyResponse2(packet);
		case "9004": return new KeepAliveResponse(packet);
		case "9005": return new NoticeResponse(packet);
		default: return null;
		}
	}

	private static boolean queueStarted = false;

	private volatile boolean running = false;
	private QueueThread sender;

	public void restart() {
		stop();
		synchronized (ThreadManager.class) {
			// PacketQueue's timer task can be scheduled once only
			if (!queueStarted) {
				PacketQueue.start();
				queueStarted = true;
			}
		}
		running = true;
		sender = new QueueThread();
		new Thread(this, "Thread_Receive").start();
		sender.start();
	}

	public void stop() {
		running = false;
		if (sender != null) {
			sender.finish();
			sender = null;
		}
	}

	public void run() {
		QueueThread keepAlive = sender;
		while (running) {
			byte[] frame = ServerConnection.readPacket();
			if (frame == null)
				break;
			byte[] packet = DialogManager.lock.sendDecryptedData(frame, frame.length);
			if (packet == null)
				packet = Arrays.copyOfRange(frame, 6, frame.length);
			if (packet.length < 4)
				continue;
			if (new String(packet, 0, 4).equals("0001")) {
				DialogManager.lock.setPublicKey(Arrays.copyOfRange(packet, 4, packet.length));
				continue;
			}
			try {
				PacketBuilder reply = buildReply(packet, keepAlive);
				if (reply != null && reply.execute2())
					reply.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (running) {
			// the server closed the link: reconnect as a failed write does
			CertTranHandler.getInstance().stopCertTran();
			AppState.reconnectCount = 0;
			ServerConnection.scheduleReconnect(3, AppState.reconnectWaitTime);
		}
	}
}
