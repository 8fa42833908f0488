/*
 * Reads a 4-character result code and skips a following 4-character field. prepare then posts 131
 * with 6300 for "0000", 6301, 6302 and 6303 for "0121", "0122" and "0123", and 6304 for anything
 * else.
 */
package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;

public class ScreenStepResponse extends PacketBuilder{
	String responseCode;
	public ScreenStepResponse(byte[] data) {
		setData(data);
	}

	@Override
	public void prepare() {
		if(responseCode.equals("0000")){
			CertTranHandler.getInstance().postMessage(131,6300);
		}else if(responseCode.equals("0121")){
			CertTranHandler.getInstance().postMessage(131,6301);
		}else if(responseCode.equals("0122")){
			CertTranHandler.getInstance().postMessage(131,6302);
		}else if(responseCode.equals("0123")){
			CertTranHandler.getInstance().postMessage(131,6303);
		}else{
			CertTranHandler.getInstance().postMessage(131,6304);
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
				  
				  // The second field is not kept, but position still moves by 4, so parsing ends 8
				  // characters into the body.
				  len1=4;
				  new String(data,position,len1).trim();
				  position+=len1;
			  }
				 
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
