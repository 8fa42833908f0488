/*
 * Parses a 4-character result code and a 12-character account number. prepare first clears
 * AppState.skipReceiptStatus. It then posts 135/6700 with the account number on "0000", 6701 on
 * "0110", and 6702 for "9999" or any other code.
 */
package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;
import com.TelsaTo.utility.AppState;

public class PinResponse extends PacketBuilder{
	String responseCode;
	String accountNo;
	public PinResponse(byte[] data) {
		setData(data);
	}

	@Override
	public void prepare() {
		
		CertTranHandler certTran = CertTranHandler.getInstance();
		// Cleared whatever the code, which lets NoticeResponse send its receipt status again on
		// its next "0000".
		AppState.skipReceiptStatus = false;
		if(responseCode.equals("0000")){
			CertTranHandler.getInstance().postMessageFull(135,6700,0,accountNo);	// 비밀번호 정상인 경우
		}else if(responseCode.equals("0110")){
			CertTranHandler.getInstance().postMessage(135,6701);		// 카드비밀번호틀림
		}else if(responseCode.equals("9999")){
			CertTranHandler.getInstance().postMessage(135,6702);		// 시스템장애로 TMS 작동 실패
		}else{
			CertTranHandler.getInstance().postMessage(135,6702);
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
				  len1=12;
				  accountNo = new String(data,position,len1).trim();
				  position+=len1;
			  }
				 
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
