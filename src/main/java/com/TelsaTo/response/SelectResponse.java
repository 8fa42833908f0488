/*
 * Reads a 4-character result code after encode() and posts 158 with 8800 for "0000" and 8801 for
 * any other code. Nothing else in the body is read.
 */
package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;

public class SelectResponse extends PacketBuilder{
	String responseCode;
	public SelectResponse(byte[] data) {
		setData(data);
	}

	@Override
	public void prepare() {
		if(responseCode.equals("0000")){
			CertTranHandler.getInstance().postMessage(158,8800);
		}else{
			CertTranHandler.getInstance().postMessage(158,8801);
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
