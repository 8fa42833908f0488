/*
 * Maps a 4-character result code to message 142: "0000" posts 7300, "0111" posts 7301 and "9999"
 * posts 7302.
 */
package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;

public class MenuResponse extends PacketBuilder{
	String responseCode;
	public MenuResponse(byte[] data) {
		setData(data);
	}

	@Override
	public void prepare() {
		// A code outside these three matches no branch, so no message is posted at all.
		if(responseCode.equals("0000")){
			CertTranHandler.getInstance().postMessage(142,7300);
		}else if(responseCode.equals("0111")){
			CertTranHandler.getInstance().postMessage(142,7301);
		}else if(responseCode.equals("9999")){
			CertTranHandler.getInstance().postMessage(142,7302);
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
