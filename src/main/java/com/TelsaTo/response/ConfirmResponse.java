package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;
import com.TelsaTo.utility.AppState;

/**
 * Parses a reply whose body starts with a 4-character result code, and maps that code to a 145
 * message. Only "0000" and "0116" change AppState.emailStatus, the e-mail's certified flag.
 */
public class ConfirmResponse extends PacketBuilder{
	String responseCode;
	public ConfirmResponse(byte[] data) {
		setData(data);
	}

	@Override
	public void prepare() {
		
		// Expects execute2 to have run first and set responseCode. Any code not listed falls
		// through to 7603.
		if(responseCode.equals("0000")){
			AppState.emailStatus="Y";
			CertTranHandler.getInstance().postMessage(145,7600);
		}else if(responseCode.equals("0011")){
			CertTranHandler.getInstance().postMessage(145,7601);
		}else if(responseCode.equals("0116")){
			AppState.emailStatus="N";
			CertTranHandler.getInstance().postMessage(145,7602);
		}else {
			CertTranHandler.getInstance().postMessage(145,7603);
		}
		
		
	}

	@Override
	public boolean execute2() {
		try{
			
			int len1=0;
		
			  // The body is read only when encode() reports a positive result. Otherwise
			  // responseCode keeps its previous value.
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
