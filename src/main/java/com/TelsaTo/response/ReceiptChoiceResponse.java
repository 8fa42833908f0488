/*
 * Parses a 4-character result code and a 1-character flag. On "0000", flag "1" posts 140/7100.
 * Flag "2" sends the head of AppState.pendingChunks with its byte length and removes it, so each
 * such reply moves the upload on by one chunk. Other codes post 7103, 7101 or 7102 as in
 * ConfirmStepResponse.
 */
package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AppState;

public class ReceiptChoiceResponse extends PacketBuilder{
	String responseCode;
	String flag;
	public ReceiptChoiceResponse(byte[] data) {
		setData(data);
	}

	@Override
	public void prepare() {
		if(responseCode.equals("0000")){
			if(flag.equals("1")){
				CertTranHandler.getInstance().postMessage(140,7100);
			}else if(flag.equals("2")){
				// A null or empty list sends nothing, and a flag other than "1" or "2" also posts
				// nothing.
				if(AppState.pendingChunks != null){
					// The second argument is "1" when only one chunk remains and "2" while more
					// remain. Three queued chunks therefore go out as "2", "2", "1" over three
					// replies.
					if(AppState.pendingChunks.size()==1){
						PacketSender.sendChunkWithLength("2","1",AppState.chunkKey,AppState.pendingChunks.get(0).length,AppState.pendingChunks.get(0));
						AppState.pendingChunks.remove(0);
					}else if(AppState.pendingChunks.size() > 1){
						PacketSender.sendChunkWithLength("2","2",AppState.chunkKey,AppState.pendingChunks.get(0).length,AppState.pendingChunks.get(0));
						AppState.pendingChunks.remove(0);
					}
				}
				
			}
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
				  len1=1;
				  flag = new String(data,position,len1).trim();
				  position+=len1;
			  }
				 
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
