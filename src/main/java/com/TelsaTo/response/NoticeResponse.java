/*
 * Reads a 4-character result code. On "0000" it sends a receipt status through PacketSender unless
 * AppState.skipReceiptStatus is set. Other codes, "0052" included, do nothing.
 */
package com.TelsaTo.response;

import com.TelsaTo.net2.PacketBuilder;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AppState;

public class NoticeResponse extends PacketBuilder{
	/**
	 * Starts as "" so that prepare matches no branch, instead of meeting null, when encode()
	 * yields nothing.
	 */
	String responseCode = "";
	public NoticeResponse(byte[] data) {
		setData(data);
	}

	@Override
	public void prepare(){
		if(responseCode.equals("0000")){
//			receiptStatus가 보내지면 안되는 경우엔 보내지지 않도록...
			if(!AppState.skipReceiptStatus){
				PacketSender.sendReceiptStatus("159716");
			}
		}else if(responseCode.equals("0052")){
			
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
