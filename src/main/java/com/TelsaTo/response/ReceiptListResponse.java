/*
 * Parses a result code, a 1-character flag and, for flag "1" only, a 12-character amount. On
 * "0000", flag "1" posts 164/9400 with the amount. Flag "2" sends and removes the head of
 * AppState.pendingChunks along with AppState.chunkInfo through sendChunk. "0170" posts 9402, and
 * other codes post 9401.
 */
package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AppState;

public class ReceiptListResponse extends PacketBuilder{
	String responseCode;
	String flag;
	int amount;
	public ReceiptListResponse(byte[] data) {
		setData(data);
	}

	@Override
	public void prepare() {
		if(responseCode.equals("0000")){
			if(flag.equals("1")){
				CertTranHandler.getInstance().postMessageFull(164,9400,0,amount);
			}else if(flag.equals("2")){
				if(AppState.pendingChunks != null){
					// The second argument is "1" when only one chunk is left and "2" otherwise. A
					// null or empty list sends nothing.
					if(AppState.pendingChunks.size()==1){
						PacketSender.sendChunk("2","1",AppState.chunkKey,AppState.chunkInfo,AppState.pendingChunks.get(0));
						AppState.pendingChunks.remove(0);
					}else if(AppState.pendingChunks.size() > 1){
						PacketSender.sendChunk("2","2",AppState.chunkKey,AppState.chunkInfo,AppState.pendingChunks.get(0));
						AppState.pendingChunks.remove(0);
					}
				}
			}
		}else if(responseCode.equals("0170")){
			CertTranHandler.getInstance().postMessage(164,9402);
		}else{
			CertTranHandler.getInstance().postMessage(164,9401);
		}
	}

	@Override
	public boolean execute2() {
		try{
			
			int len1=0;
			String len2;
		
			  if(encode()>0){
				  len1=4;
				  responseCode = new String(data,position,len1).trim();
				  position+=len1;
				  len1=1;
				  flag = new String(data,position,len1).trim();
				  position+=len1;
				  
				  len1=12;
				  len2 = new String(data,position,len1).trim();
				  // Text from the first NUL onward is cut, so "5000" followed by a NUL and padding
				  // reaches parseInt as "5000".
				  len2 = len2.replaceAll("\0.*","");
				  
				  // the 12-byte amount field is only consumed when flag is "1"
				  if(flag.equals("1")){
					  // parseInt caps the amount at 2147483647. A larger, empty or non-numeric
					  // field throws, and execute2 returns false.
					  this.amount=Integer.parseInt(len2);
				  
					  position+=len1;
				  }
			  }
				 
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
