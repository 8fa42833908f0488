/*
 * Parses a 4-character result code followed by subscription fields written straight into AppState:
 * a 1-character state, a 60-character description and three 10-character dates. These fields are
 * written during parsing, regardless of the result code. prepare maps the code to message 160:
 * "0000" posts 8900, "0151" 9001, "0112" 9002, "0160" 9004, "0161" 9005, and all others 9003.
 */
package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;
import com.TelsaTo.utility.AppState;

public class ServiceMenuResponse extends PacketBuilder{
	String responseCode;
	public ServiceMenuResponse(byte[] data) {
		setData(data);
	}

	@Override
	public void prepare() {
		if(responseCode.equals("0000")){
			CertTranHandler.getInstance().postMessage(160,8900);
		}else if(responseCode.equals("0151")){
			CertTranHandler.getInstance().postMessage(160,9001);
		}else if(responseCode.equals("0112")){
			CertTranHandler.getInstance().postMessage(160,9002);
		}else if(responseCode.equals("0160")){
			CertTranHandler.getInstance().postMessage(160,9004);
		}else if(responseCode.equals("0161")){
			CertTranHandler.getInstance().postMessage(160,9005);
		}else{
			CertTranHandler.getInstance().postMessage(160,9003);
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
				  // The subscription's state: "1" renewing (it can be cancelled), "0" cancelled.
				  len1=1;
				  AppState.terminateStatus = new String(data,position,len1).trim();
					position+=len1;
				  // Its description, first and last paid day, and the day it ends (yyyy-MM-dd).
				  len1=60;
				  AppState.terminateInfo = new String(data,position,len1).trim();
				  position+=len1;
				  // One length of 10 serves all three dates, so they start at offsets 65, 75 and
				  // 85 after the result code, and the end day covers body characters 85 to 94.
				  len1=10;
				  AppState.paymentStartDate = new String(data,position,len1).trim();
				  position+=len1;
				  AppState.paymentEndDate = new String(data,position,len1).trim();
				  position+=len1;
				  AppState.terminateDateRaw = new String(data,position,len1).trim();
				  position+=len1;
			  }
				 
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
