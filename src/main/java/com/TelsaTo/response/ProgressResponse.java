/*
 * Reads a 4-character result code and posts 166 with 9600 for "0000", 9602 for "0157" and 9601 for
 * any other code.
 */
package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;

public class ProgressResponse extends PacketBuilder{
	String responseCode;
	public ProgressResponse(byte[] data) {
		setData(data);
	}

	@Override
	public void prepare() {
		// StatusResponse2 makes the same three-way split on "0000" and "0157", with 168 and 9800
		// to 9802.
		if(responseCode.equals("0000")){
			CertTranHandler.getInstance().postMessage(166,9600);
		}else if(responseCode.equals("0157")){
			CertTranHandler.getInstance().postMessage(166,9602);
		}else{
			CertTranHandler.getInstance().postMessage(166,9601);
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
