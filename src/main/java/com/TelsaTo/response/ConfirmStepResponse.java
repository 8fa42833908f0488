/*
 * Reads only a 4-character result code and maps it to message 140: "0000" posts 7100, "0116" posts
 * 7103, "0001" posts 7101 and any other code posts 7102. ReceiptChoiceResponse uses the same
 * mapping for its non-"0000" codes.
 */
package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;

public class ConfirmStepResponse extends PacketBuilder{
	String responseCode;
	public ConfirmStepResponse(byte[] data) {
		setData(data);
	}

	@Override
	public void prepare() {
		if(responseCode.equals("0000")){
			CertTranHandler.getInstance().postMessage(140,7100);
		}else if(responseCode.equals("0116")){
			CertTranHandler.getInstance().postMessage(140,7103);
		}else if(responseCode.equals("0001")){
			CertTranHandler.getInstance().postMessage(140,7101);
		}else{
			CertTranHandler.getInstance().postMessage(140,7102);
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
