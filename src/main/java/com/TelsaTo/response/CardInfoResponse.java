/*
 * Parses a 4-character result code, a 64-character value kept in payload, and an 11-character
 * value stored straight into AppState.cardExtraInfo. prepare copies payload to AppState.cardInfo
 * and posts 152/8300 only on "0000". Every other code, "0137" included, posts 152/8302.
 */
package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;
import com.TelsaTo.utility.AppState;

public class CardInfoResponse extends PacketBuilder{
	String responseCode;
	String payload;
	public CardInfoResponse(byte[] data) {
		setData(data);
	}

	@Override
	public void prepare() {
		if(responseCode.equals("0000")){
			AppState.cardInfo = payload;
			CertTranHandler.getInstance().postMessage(152,8300);
		}else if(responseCode.equals("0137")){
			CertTranHandler.getInstance().postMessage(152,8302);
		}else{
			CertTranHandler.getInstance().postMessage(152,8302);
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
				  len1=64;
				  payload = new String(data,position,len1).trim();
				  position+=len1;
				  len1=11;
				  // cardExtraInfo is set during parsing regardless of the result code, unlike
				  // cardInfo, which waits for prepare.
				  AppState.cardExtraInfo = new String(data,position,len1).trim();
				  // trim strips NUL characters only at the ends, so this line removes any left
				  // inside the field.
				  AppState.cardExtraInfo = AppState.cardExtraInfo.replace("\0","");
				  position+=len1;
			  }
				 
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
