/*
 * Reads a 4-character result code and then a 12-character field. prepare posts 172 with 10100 for
 * "0000" and with 10101 for every other code.
 */
package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;

public class AccountNoResponse extends PacketBuilder{
	String responseCode;
	public AccountNoResponse(byte[] data) {
		setData(data);
	}

	@Override
	public void prepare() {
		if(responseCode.equals("0000")){
			CertTranHandler.getInstance().postMessage(172,10100);
		}else{
			CertTranHandler.getInstance().postMessage(172,10101);
		}
	}

	@Override
	public boolean execute2() {
		try{
			
			int len1=0;
			String len2;
		
			  // The body is read only when encode() returns a positive value, and execute2 still
			  // returns true when it does not.
			  if(encode()>0){
				  len1=4;
				  responseCode = new String(data,position,len1).trim();
				  position+=len1;
				  len1=12;
				  len2 = new String(data,position,len1).trim();
				  position+=len1;

			  }
				 
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
