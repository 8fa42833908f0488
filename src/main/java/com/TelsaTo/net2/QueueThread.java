package com.TelsaTo.net2;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net.ServerConnection;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AppState;

/**
 * Keeps the server link alive: every heartbeat interval (AppState.heartbeatInterval seconds, one
 * minute until the server has set it) it sends a keep-alive request. The server's answer is a
 * KeepAlivePacket, which marks the pending keep-alive as answered. A keep-alive still unanswered
 * one interval later means the link is dead: it is closed and a reconnect is scheduled.
 */
public class QueueThread extends Thread {

	private volatile boolean pendingStop = true;
	private volatile boolean running = true;

	public QueueThread() {
		super("Thread_KeepAlive");
		setDaemon(true);
	}

	public void setPendingStop(boolean answered) {
		pendingStop = answered;
	}

	public void finish() {
		running = false;
		if (Thread.currentThread() != this)
			interrupt();
	}

	@Override
	public void run() {
		while (running) {
			try {
				Thread.sleep(AppState.heartbeatInterval > 0 ? AppState.heartbeatInterval * 1000L : 60000L);
			} catch (InterruptedException e) {
				return;
			}
			if (!running)
				return;
			if (!pendingStop) {
				running = false;
				CertTranHandler.getInstance().stopCertTran();
				AppState.reconnectCount = 0;
				ServerConnection.scheduleReconnect(3, AppState.reconnectWaitTime);
				return;
			}
			pendingStop = false;
			PacketSender.sendKeepAlive();
		}
	}
}
