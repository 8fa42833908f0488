/*
 * Handles a ping reply. execute2 reads one 4-character field after encodeWithHeader(false).
 * prepare posts 200/6000 without looking at that field, so every ping reply gives the same
 * message.
 */
package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;

public class PingResponse extends PacketBuilder{
	
	public PingResponse(byte[] data) {
		setData(data);
	}

	@Override
	public void prepare() {
		CertTranHandler.getInstance().postMessage(200,6000);
	}

	@Override
	public boolean execute2() {
		try{
			
			int len1=0;
			String len2="";
		
			  if(encodeWithHeader(false)>0){
				  len1=4;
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
