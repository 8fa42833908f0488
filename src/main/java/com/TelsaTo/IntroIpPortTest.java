/*
 * Provides a test screen for reaching the primary server at an address and port the user types.
 * The fields start from AppState.primaryHost and primaryPort; pressing start writes them back and
 * runs runConnectTest on a new thread. That thread first drops any open connection and then calls
 * ServerConnection.connectPrimary. A successful connect posts what 154, arg1 8400 to
 * connectHandler, which writes CONNECT_SUC to the log on the main thread.
 */
package com.TelsaTo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.TelsaTo.net.ServerConnection;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net2.ThreadManager;
import com.TelsaTo.utility.AppState;

public class IntroIpPortTest extends Activity implements View.OnClickListener {
	EditText ip, port;
	Button start;
	TextView tv_log;

	/**
	 * Created on the main thread, so log updates requested from the connect thread run there.
	 */
	public Handler connectHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (MessageHelper.isConsumed(msg))
				return;

			switch (msg.what) {
			case 154:
				switch (msg.arg1) {
				case 8400:
					tv_log.setText("CONNECT_SUC");
					break;
				}
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_intro_test);

		ip = (EditText) findViewById(R.id.et_ip2);
		ip.setText(String.valueOf(AppState.primaryHost));
		port = (EditText) findViewById(R.id.et_port2);
		port.setText(String.valueOf(AppState.primaryPort));
		start = (Button) findViewById(R.id.bt_start);
		start.setOnClickListener(this);
		tv_log = (TextView) findViewById(R.id.tv_log);
	}

	/**
	 * 망연결
	 */
	public void sendConnectSuccess() {
		// Only success is reported; on failure nothing is posted and the log keeps showing
		// "Connecting..".
		if (ServerConnection.connectPrimary()){
			Message msg = connectHandler.obtainMessage();
			msg.what = 154;
			msg.arg1 = 8400;
			connectHandler.sendMessage(msg);
		}
	}

	/**
	 * 망해제
	 */
	public void disconnect() {
		// Stops the thread held in DialogManager.titleDialog if there is one, closes the
		// connection, then waits 100 ms before returning.
		ThreadManager workerThread = DialogManager.titleDialog;
		if (workerThread != null)
			workerThread.stop();
		ServerConnection.close();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private Runnable connectTask = new Runnable() {
		public void run() {
			runConnectTest();
		}
	};

	/**
	 * 주서버에 연결한다.
	 */
	private void runConnectTest() {
		// Closes an open connection first so the new attempt uses the host and port just stored.
		if (ServerConnection.isConnected()) {
			disconnect();
			try {
				Thread.sleep(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		sendConnectSuccess();
		boolean bconnect = true;
		if (ServerConnection.isConnected()) {
			bconnect = true;
		} else
			bconnect = false;
	}

	/**
	 * 연결 Thread를 실행한다.
	 */
	public void startConnectThread() {
		new Thread(null /* parent thread group */, connectTask, "Thread_CertTranService2").start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_start:
			try {
				// Server address and port are stored globally before connecting. A non-numeric
				// port throws, an error is shown in the log, and no connection is started.
				AppState.primaryHost = ip.getText().toString();
				AppState.primaryPort = Integer.parseInt(port.getText().toString());
				tv_log.setText("Connecting..");

				startConnectThread();

			} catch (Exception e) {
				tv_log.setText("Invalid port");
			}

			break;
		}

	}

}
