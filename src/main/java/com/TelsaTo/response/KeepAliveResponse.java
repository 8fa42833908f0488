/*
 * Consumes a keep-alive reply by reading one 4-character field after encode(). prepare is empty,
 * so receiving it posts no message and changes no AppState field.
 */
package com.TelsaTo.response;

import com.TelsaTo.net2.PacketBuilder;

public class KeepAliveResponse extends PacketBuilder{

	public KeepAliveResponse(byte[] data) {
		setData(data);
	}

	@Override
	public void prepare() {}

	@Override
	public boolean execute2() {
		try{
			
			int len1=0;
			String len2="";
		
			  if(encode()>0){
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
