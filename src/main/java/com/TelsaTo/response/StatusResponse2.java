/*
 * Reads a 4-character result code and posts 168 with 9800 for "0000", 9802 for "0157" and 9801 for
 * every other code.
 */
package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;

public class StatusResponse2 extends PacketBuilder{
	String responseCode;
	public StatusResponse2(byte[] data) {
		setData(data);
	}

	@Override
	public void prepare() {
		if(responseCode.equals("0000")){
			CertTranHandler.getInstance().postMessage(168,9800);
		}else if(responseCode.equals("0157")){
			CertTranHandler.getInstance().postMessage(168,9802);
		}else{
			CertTranHandler.getInstance().postMessage(168,9801);
		}
	}

	@Override
	public boolean execute2() {
		try{
			
			int len1=0;
		
			  // Only the first 4 characters after encode() are read, and the rest of the body is
			  // left unread.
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
