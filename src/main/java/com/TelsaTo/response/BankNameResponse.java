/*
 * Reads a 4-character result code, then a 6-character decimal length and that many bytes of bank
 * name decoded as MS949 into AppState.bankName. prepare posts 176/10400 for "0000" and 176/10401
 * otherwise.
 */
package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;
import com.TelsaTo.utility.AppState;

public class BankNameResponse extends PacketBuilder{
	String responseCode;
	public BankNameResponse(byte[] data) {
		setData(data);
	}

	@Override
	public void prepare() {
		if(responseCode.equals("0000")){
			CertTranHandler.getInstance().postMessage(176,10400);
		}else{
			CertTranHandler.getInstance().postMessage(176,10401);
		}		
	}

	@Override
	public boolean execute2() {
		try{
			String type;
			int len1=0;
			  if(encode()>0){
				  len1=4;
				  responseCode = new String(data,position,len1).trim();
				  position+=len1;
			  }
			  // The length and name are read whether or not encode() returned a positive value. A
			  // length field of "    12" trims to "12", so 12 bytes are decoded.
			  len1=6;
			  type = new String(data,position,len1).trim();
			  position+=len1;
			  
			  len1 = Integer.parseInt(type);
			  AppState.bankName = new String(data,position,len1,"MS949").trim();
			  position+=len1;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
