/*
 * Reads a 4-character result code after encode() and posts 154 with 8400 for "0000" or with 8401
 * for every other code. No AppState field is touched.
 */
package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;

public class ModeResponse extends PacketBuilder{
	String responseCode;
	public ModeResponse(byte[] data) {
		setData(data);
	}

	@Override
	public void prepare() {
		if(responseCode.equals("0000")){
			CertTranHandler.getInstance().postMessage(154,8400);
		}else{
			CertTranHandler.getInstance().postMessage(154,8401);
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
			  }
				 
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
