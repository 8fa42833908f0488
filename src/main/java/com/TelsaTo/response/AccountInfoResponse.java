/*
 * Decodes an account-info reply from a byte packet and reacts to its result code. execute2 must
 * run before prepare: it reads a 4-byte result code, a 64-byte text and an 11-byte mobile number,
 * and prepare then branches on that code. On "0000" the text becomes the session token and a sync
 * timer is started. Every branch then posts message 153, with a code chosen by the result, to a
 * handler picked from EmailValidator and AppState flags.
 */
package com.TelsaTo.response;

import com.TelsaTo.BaseActivity;
import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;
import com.TelsaTo.observer.EmailValidator;
import com.TelsaTo.utility.AppState;

public class AccountInfoResponse extends PacketBuilder {

	String command;
	/**
	 * Trimmed 64-byte field that becomes AppState.sessionToken on result "0000"; it stays null if
	 * its read fails.
	 */
	String text;
	public AccountInfoResponse(byte[] packet) {
		super.setData(packet);
	}

	@Override
	public void prepare() {
		if (command.equals("0000")) {
			AppState.sessionToken = text;
			
			try
			{
				// The timer gets the application context in the foreground and EmailValidator's
				// active context otherwise; a null context skips it, and any exception is
				// swallowed so the message below is still posted.
				if(AppState.inForeground)
				{
					if(AppState.appContext!=null)
						BaseActivity.startSyncTimer(AppState.appContext);
				}
				else
				{
					if(EmailValidator.activeContext!=null)
						BaseActivity.startSyncTimer(EmailValidator.activeContext);
				}
			}
			catch(Exception er)
			{
				
			}
			
			// The current handler is used unless a positive limitLevel, with neither busy nor
			// locked set, calls for the singleton; a null current handler also falls back to it.
			// Every branch repeats this choice.
			CertTranHandler handler = EmailValidator.currentHandler;
			if(AppState.limitLevel>0 && (!EmailValidator.isBusy) && (!EmailValidator.isLocked))
				handler = CertTranHandler.getInstance();
			
			if (null == handler) {
				handler = CertTranHandler.getInstance();
			}
			handler.postMessage(153, 8100);
			
		} else if(command.equals("0136")) {
			
			CertTranHandler handler = EmailValidator.currentHandler;
			if(AppState.limitLevel>0 && (!EmailValidator.isBusy) && (!EmailValidator.isLocked))
				handler = CertTranHandler.getInstance();
			
			if (null == handler) {
				handler = CertTranHandler.getInstance();
			}
			handler.postMessage(153, 5310);
			
		} else if(command.equals("0137")) {
			
			CertTranHandler handler = EmailValidator.currentHandler;
			if(AppState.limitLevel>0 && (!EmailValidator.isBusy) && (!EmailValidator.isLocked))
				handler = CertTranHandler.getInstance();
			
			if (null == handler) {
				handler = CertTranHandler.getInstance();
			}
			handler.postMessage(153, 5311);
			
		} else if(command.equals("0138")) {
			
			CertTranHandler handler = EmailValidator.currentHandler;
			if(AppState.limitLevel>0 && (!EmailValidator.isBusy) && (!EmailValidator.isLocked))
				handler = CertTranHandler.getInstance();
			
			if (null == handler) {
				handler = CertTranHandler.getInstance();
			}
			handler.postMessage(153, 5312);
		} else if(command.equals("0139")) {
			
			CertTranHandler handler = EmailValidator.currentHandler;
			if(AppState.limitLevel>0 && (!EmailValidator.isBusy) && (!EmailValidator.isLocked))
				handler = CertTranHandler.getInstance();
			
			if (null == handler) {
				handler = CertTranHandler.getInstance();
			}
			handler.postMessage(153, 5313);
		} 
		else if(command.equals("0160")) {
			
			CertTranHandler handler = EmailValidator.currentHandler;
			if(AppState.limitLevel>0 && (!EmailValidator.isBusy) && (!EmailValidator.isLocked))
				handler = CertTranHandler.getInstance();
			
			if (null == handler) {
				handler = CertTranHandler.getInstance();
			}
			handler.postMessage(153, 5318);
		} else if(command.equals("0161")) {
			
			CertTranHandler handler = EmailValidator.currentHandler;
			if(AppState.limitLevel>0 && (!EmailValidator.isBusy) && (!EmailValidator.isLocked))
				handler = CertTranHandler.getInstance();
			
			if (null == handler) {
				handler = CertTranHandler.getInstance();
			}
			handler.postMessage(153, 5319);
		} 
		else {
			
			CertTranHandler handler = EmailValidator.currentHandler;
			if(AppState.limitLevel>0 && (!EmailValidator.isBusy) && (!EmailValidator.isLocked))
				handler = CertTranHandler.getInstance();
			
			if (null == handler) {
				handler = CertTranHandler.getInstance();
			}
			handler.postMessage(153, 5302);
		}
	}

	@Override
	public boolean execute2() {
		int countchkpos = 0;

		try {
			countchkpos = encode();
			// A non-positive result from encode() ends parsing as success without setting any
			// field.
			if (countchkpos <= 0)
				return true;

			// Fields are fixed width from the start position p: code at p..p+3, text at p+4..p+67,
			// mobile number at p+68..p+78.
			command = new String(data, position, 4).trim();
			position += 4;
			try {
				text = new String(data, position, 64)
						.trim();
			} catch (Exception e) {
			}
			// The offset advances even when the read failed, so the mobile number is still taken
			// from its fixed place.
			position += 64;

			try {
				AppState.mobileNumber = new String(data, position,
						11).trim();
				// trim only strips the ends, so NULs left inside the 11 bytes are removed here.
				AppState.mobileNumber = AppState.mobileNumber.replace("\0", "");
			} catch (Exception e) {
			}
			position += 11;
		} catch (Exception e) {
			e.printStackTrace();
			// Only encode() or the code read can fail here, since the later reads have their own
			// catch blocks.
			return false;
		}
		return true;
	}

}
