/*
 * Parses a reply that needs no handling. execute2 calls encodeWithHeader(false) instead of
 * encode() and reads one 4-character field, and prepare does nothing.
 */
package com.TelsaTo.response;

import com.TelsaTo.net2.PacketBuilder;

public class EmptyResponse2 extends PacketBuilder{
	public EmptyResponse2(byte[] data) {
		setData(data);
	}

	@Override
	public void prepare() {}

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
