/*
 * Decodes a fixed-layout reply made of a 4-character result code, a 4-character field that is
 * skipped, a 100-character account value and a 2-character second code, then maps the result code
 * to a 159 message. On "0000" the account value is copied to AppState.confirmedAccountInfo and
 * saved with appInfoDb.updateEmail. prepare reads fields that execute2 fills, so execute2 must
 * parse the body first.
 */
package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;
import com.TelsaTo.utility.AppState;

public class AccountInfoResponse2 extends PacketBuilder{
	String responseCode;
	String secondCode;
	public AccountInfoResponse2(byte[] data) {
		setData(data);
	}

	@Override
	public void prepare() {
		if(responseCode.equals("0000")){
			AppState.confirmedAccountInfo = AppState.accountInfo;
			AppState.appInfoDb.updateEmail(AppState.accountInfo);
			CertTranHandler.getInstance().postMessage(159,8900);
		}else if(responseCode.equals("0153")){
			CertTranHandler.getInstance().postMessage(159,8901);
		}else if(responseCode.equals("0154")){
			// Integer.parseInt throws NumberFormatException here if the 2-character second code
			// trims to "" or holds non-digits.
			CertTranHandler.getInstance().postMessageWithExtra(159,8902,Integer.parseInt(secondCode));
		}else if(responseCode.equals("9999")){
			CertTranHandler.getInstance().postMessage(159,8903);
		}else if(responseCode.equals("0011")){
			CertTranHandler.getInstance().postMessage(159,8904);
		}else{
			CertTranHandler.getInstance().postMessage(159,8903);
		}
	}

	@Override
	public boolean execute2() {
		try{
			
			int len1=0;
		
			  if(encode()>0){
				  len1=4;
				  responseCode = new String(data,position,len1).trim();
				  position+=len1;
				  
				  len1=4;
				  new String(data,position,len1).trim();
				  position+=len1;
				  
				  len1=100;
				  // AppState.accountInfo is overwritten as soon as the body is parsed, whatever
				  // the result code; prepare copies it into the confirmed value only on "0000".
				  AppState.accountInfo = new String(data,position,len1).trim();
				  position+=len1;
				  len1=2;
				  secondCode = new String(data,position,len1).trim();
				  position+=len1;
			  }
				 
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
