/*
 * Runs a server session in one of two modes and turns alert requests into dialogs. A background
 * thread stops any live connection first. It then either connects to the primary server and sends
 * the device's country, phone number, email and app version, or connects to the secondary server
 * and sends a key request. The static mode field records which of these is active. Alerts are
 * posted as messages to the Handler given to the constructor, and the static handleMessage builds,
 * shows or dismisses the dialogs; getInstance returns the last object built.
 */
package com.TelsaTo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.TelsaTo.net.ServerConnection;
import com.TelsaTo.observer.EmailValidator;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.ui.net2.ThreadManager;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

import java.util.ArrayList;

public class CertTranHandler {
	private Handler handler = null;
	/**
	 * 0 after stopCertTran, 1 after a successful primary connect, 2 after a successful secondary
	 * connect; isModeTwo reads it.
	 */
	public static int mode = 0;
    /**
     * Overwritten by every constructor, so getInstance returns the most recently built handler, or
     * null before the first one.
     */
    static CertTranHandler instance;
	/**
	 * A message dialog left open from an earlier session is closed, and any error while closing it
	 * is ignored.
	 */
	public CertTranHandler(Handler paramHandler) {
		instance = this;
		handler = paramHandler;
		try {
			if(DialogManager.messageDialog != null) {
				DialogManager.messageDialog.dismiss();
				DialogManager.messageDialog = null;
			}
		} catch (Exception e) {
		}
	} 
	
	/**
	 * Returns true when the message was handled here and false otherwise, so the caller can handle
	 * it itself. obj must be an ArrayList of strings ordered as title, message and positive label,
	 * plus a negative label at index 3 for 990011.
	 */
	public static boolean handleMessage(Message param) { 
		int what = param.what;
		AlertDialog.Builder builder;
		switch(what) {
		case 990000:
			switch(param.arg1) {
			case 990010:  //showAlert
				DialogManager.dismissMessageDialog();
				final ArrayList<String> alertList = (ArrayList<String>)param.obj;
				builder = new AlertDialog.Builder(AppState.appContext)
                .setTitle(alertList.get(0))
                .setMessage(alertList.get(1))
                .setPositiveButton(alertList.get(2),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
                                AppState.currentActivity.removeDialog(990000);
                            }
                        });
				break;
			// Same layout as 990010, plus a negative button at index 3 that also finishes the
			// current activity.
			case 990011: //showExitAlert
				DialogManager.dismissMessageDialog();
				final ArrayList<String> exitalertList = (ArrayList<String>)param.obj;
				builder = new AlertDialog.Builder(AppState.appContext)
                .setTitle(exitalertList.get(0))
                .setMessage(exitalertList.get(1))
                .setPositiveButton(exitalertList.get(2),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
                                AppState.currentActivity.removeDialog(990000);
                            }
                        }).setNegativeButton(exitalertList.get(3),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
                                AppState.currentActivity.removeDialog(990000);
                                AppState.currentActivity.finish();
                            }
                        });
				break;
			default:
				return false;
			}
			// The dialog is stored before showDialog(990000) is called, and every button handler
			// above removes dialog 990000 from the current activity.
			DialogManager.progressDialog = builder.create();
			AppState.currentActivity.showDialog(990000);
			return true;
		case 990001: //showAlert / dismissAlert
			// arg1 0 shows the list's title and message as a titled message; any other arg1
			// dismisses the message dialog and never reads obj.
			if(param.arg1 == 0) {
				ArrayList<String> alertList = (ArrayList<String>)param.obj;
				DialogManager.showTitledMessage(AppState.appContext, alertList.get(0), alertList.get(1), false);
			} else {
				DialogManager.dismissMessageDialog();
			}
			return true;
		default:
			break;
		}
			
		return false;
	}
	
	public static CertTranHandler getInstance() {
		return instance;
	}
	
	private Runnable certTranRunnable = new Runnable(){
		@Override
		public void run() {
			runTaskOne();
		}
	};
	
	private Runnable certTranRunnable2 = new Runnable(){
		@Override
		public void run() {
			runTaskTwo();
		}
	};

	public static boolean isModeTwo(){
		if(mode == 2)
			return true;
		else
			return false;
	}
	
	/**
	 * Runs on the thread from startTaskThread2. A live connection is stopped first, so the primary
	 * connect always starts from a closed state.
	 */
	private void runTaskOne() {
		if(ServerConnection.isConnected()) { 
			stopCertTran();
			try {
				Thread.sleep(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		startCertTran();
		
		// connection state is queried again; the result is not used
		ServerConnection.isConnected();
	}
	
	/**
	 * Runs on the thread from startTaskThread, with the same stop-then-connect order as runTaskOne
	 * but against the secondary server.
	 */
	private void runTaskTwo() {
		if(ServerConnection.isConnected()) { 
			stopCertTran();
			try {
				Thread.sleep(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		startCertTranSecond();
		
		// connection state is queried again; the result is not used
		ServerConnection.isConnected();
	}
	
	/**
	 * Posts what 990001 with arg1 0 and an empty title, which handleMessage shows as a titled
	 * message.
	 */
	public void showAlert(String str) {
		ArrayList<String> msgList = new ArrayList<String>();
		msgList.add("");
		msgList.add(str);
		postListMessage(990001, 0, msgList);
	}
	
	/**
	 * arg1 1 makes handleMessage dismiss the message dialog; the two empty strings are never read
	 * on that path.
	 */
	public void dismissAlert() {
		ArrayList<String> msgList = new ArrayList<String>();
		msgList.add("");
		msgList.add("");
		postListMessage(990001, 1, msgList);
	}
	
	/**
	 * A successful primary connect sets mode 1 and sends the cert info; a failed one schedules a
	 * reconnect after AppState.retryDelay instead.
	 */
	public void startCertTran() { 
		if(ServerConnection.connectPrimary()) {
			mode = 1;
			// A pending cleanup task is cancelled and its handler dropped, so it cannot run during
			// the new session.
			if(AppState.certHandler != null) {
				AppState.certHandler.removeCallbacks(AppState.certCleanupTask);
				AppState.certHandler = null;
			}
			
			DialogManager.titleDialog = new ThreadManager();
			DialogManager.titleDialog.restart();
			// Falls back to the validator's context so that the package lookup below has a context
			// to use.
			if(AppState.appContext == null) {
				AppState.appContext = EmailValidator.appContext;
			}
			
			// If the package cannot be found, the default version string is sent in its place.
			try {
				AppState.versionName = AppState.appContext.getPackageManager().getPackageInfo(AppState.appContext.getPackageName(), 0 ).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				AppState.versionName = AppState.defaultVersion;
			}
			
			// Only the first entry is read, so a non-null list must hold at least one item. An
			// email that is null, empty or the text "empty" is sent as "", and with no list both
			// phone and email go out empty.
			if(AppState.appInfoList != null) {
				if(AppState.appInfoList.get(0).getEmail() != null &&
						!AppState.appInfoList.get(0).getEmail().equals("empty") && !AppState.appInfoList.get(0).getEmail().equals("")) {
					PacketSender.sendCertInfo(AppUtils.getCountryName(AppState.appContext), AppState.appInfoList.get(0).getPhoneNum(),
							AppState.appInfoList.get(0).getEmail(), AppState.versionName);
				} else {
					PacketSender.sendCertInfo(AppUtils.getCountryName(AppState.appContext), AppState.appInfoList.get(0).getPhoneNum(),
							"", AppState.versionName);
				}
			} else {
				PacketSender.sendCertInfo(AppUtils.getCountryName(AppState.appContext), "","", AppState.versionName);
			}
		} else {
			ServerConnection.scheduleReconnect(3, AppState.retryDelay);
		}
	}
	
	/**
	 * Unlike startCertTran, a failed secondary connect leaves mode unchanged and schedules no
	 * retry.
	 */
	public void startCertTranSecond() { 
		if(ServerConnection.connectSecondary()) {
			mode = 2;
			DialogManager.titleDialog = new ThreadManager();
			DialogManager.titleDialog.restart();
			PacketSender.sendCertRequest(DialogManager.lock.sendIndKey());
		}
	}
	
	/**
	 * Resets mode to 0, stops the worker and closes the connection, then blocks the calling thread
	 * for 100 ms before a new connect can follow.
	 */
	public void stopCertTran() { 
		mode = 0;
			if(DialogManager.titleDialog != null) {
				DialogManager.titleDialog.stop();
			}
			ServerConnection.close();
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Starts runTaskOne, the primary connect, on a new thread named Thread_CertTranService2.
	 */
	public void startTaskThread2() {
		new Thread(null, certTranRunnable, "Thread_CertTranService2").start();
	}
	
	/**
	 * Starts runTaskTwo, the secondary connect, on a new thread named Thread_CertTranService.
	 */
	public void startTaskThread() {
		new Thread(null, certTranRunnable2, "Thread_CertTranService").start();
	}
	
	/**
	 * Drops the message and logs an error when no Handler was given; arg2 is always 0.
	 */
	public void postListMessage(int what, int arg1, ArrayList<String> obj) {
		if(handler == null) {
			Log.e("LogicKeyU.java", "Handler is null !!");
			return;
		} else {
			Message localMessage = handler.obtainMessage();
			localMessage.what = what;
			localMessage.arg1 = arg1;
			localMessage.arg2 = 0;
			localMessage.obj = obj;
			handler.sendMessage(localMessage);
		}
	}
	
	public void postMessage(int what, int arg1) {
		postMessageFull(what, arg1, 0, null);
	}
	
	public void postMessageWithExtra(int what, int arg1, int arg2) {
		postMessageFull(what, arg1, arg2, null);
	}
	
	/**
	 * Shared by postMessage and postMessageWithExtra; with a null Handler the message is dropped
	 * without any log.
	 */
	public void postMessageFull(int what, int arg1, int arg2, Object obj) {
		if(handler == null) {
			return;
		} else {
			Message localMessage = handler.obtainMessage();
			localMessage.what = what;
			localMessage.arg1 = arg1;
			localMessage.arg2 = arg2;
			localMessage.obj = obj;
			handler.sendMessage(localMessage);
		}
	}
}
