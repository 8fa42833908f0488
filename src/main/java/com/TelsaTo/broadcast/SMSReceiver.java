package com.TelsaTo.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.TelsaTo.Confirm_number_input;
import com.TelsaTo.PinReg;
import com.TelsaTo.ViewUserInfo;

import java.util.Calendar;

/**
 * Reads incoming SMS and passes the text to whichever verification screen is open.
 */
public class SMSReceiver extends BroadcastReceiver {
	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	/*
	 * Format timestamp using localized format.
	 */
	private String formatTimestamp(long timestamp) {
		// get current date/time
		Calendar calendar = Calendar.getInstance();
		// put timestamp in calendar
		calendar.setTimeInMillis(timestamp);
		// return formatted date/time as String
		return calendar.getTime().toLocaleString();
	}

	/*
	 * onReceive() is called when this receiver gets the SMS_RECEIVED action.
	 * Verify that the received intent is the to the SMS_RECEIVED action.
	 * Continue only if we have a valid SMS_RECEIVED action.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any action other than SMS_RECEIVED is ignored.
		if (!intent.getAction().equals(SMS_RECEIVED)) {
			return;
		}
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		// Each element of "pdus" is a raw byte array holding one SMS part.
		Object[] pdus = (Object[]) bundle.get("pdus");
		if (pdus == null) {
			return;
		}
		SmsMessage[] messages = new SmsMessage[pdus.length];
		// The screens are tried in a fixed order, and only the first one that exists is tried; the
		// first successful match ends the broadcast.
		for (int i = 0; i < pdus.length; i++) {
			messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
			String callerNumber = messages[i].getDisplayOriginatingAddress();
			String msgText = messages[i].getDisplayMessageBody().toString();
			String msgDate = formatTimestamp(messages[i].getTimestampMillis());
			/*
			 *  수신 체크 인증번호 ( Confirm_number_input )
			 *  수신 체크 인증번호 ( ViewUserInfo )
			 *  수신 체크 인증번호 ( PinReg )
			 */
			if(Confirm_number_input.getInstance() != null){
				boolean b = Confirm_number_input.getInstance().fillCodeFromSms(msgText);
				// Stops at the first message that filled a code, so later parts are not parsed.
				if(b) return;
			}
			else if(ViewUserInfo.getInstance() != null){
				boolean b = ViewUserInfo.getInstance().parseNumberFromText(msgText);
				if(b) return;
			}
			else if(PinReg.getInstance() != null){
				boolean b = PinReg.getInstance().extractBracketText(msgText);
				if(b) return;
			}
		}

	}
}
