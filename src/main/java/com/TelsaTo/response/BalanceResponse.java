/*
 * Decodes a balance reply: a 4-character result code, a 24-character total balance stored in
 * AppState.totalBalance, a 6-character number that is parsed but not stored, a 9-character length,
 * and then that many bytes of extra text. prepare posts 162/9200 with the length and text on
 * "0000" and 162/9201 otherwise.
 */
package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

public class BalanceResponse extends PacketBuilder{
	String responseCode;
	int length1=0;
	String extraInfo = "";
	public BalanceResponse(byte[] data) {
		setData(data);
	}

	@Override
	public void prepare() {
		if(responseCode.equals("0000")){
						CertTranHandler.getInstance().postMessageFull(162,9200, length1, extraInfo);
		}else{
						CertTranHandler.getInstance().postMessage(162,9201);
		}	
	}

	@Override
	public boolean execute2() {
		try{
			byte[] bfine;
			int len1=0;
			String len2="";
		
			  if(encode()>0){
				  len1=4;
				  responseCode = new String(data,position,len1).trim();
				  position+=len1;
				  len1=24;
				  AppState.totalBalance = new String(data,position,len1).trim();
//				  확인 총 잔액
				  position+=len1;
				  // 월평균 잔액
				  len1=6;
				  len2 = new String(data,position,len1).trim();
				  // Cuts the text at its first NUL, so "12", a NUL, a space and "3" leaves "12"
				  // for parseInt.
				  len2=len2.replaceAll("\0.*","");
				  Integer.parseInt(len2);
				  position+=len1;
//				  계좌 구분 길이
				  len1=9;
				  len2 = new String(data,position,len1).trim();
				  len2=len2.replaceAll("\0.*","");
				  this.length1 = Integer.parseInt(len2);
				  position+=len1;
//				  계좌 구분
				  if(this.length1 != 0){
					  bfine = new byte[this.length1];
					  System.arraycopy(data, position, bfine, 0, this.length1);
					  extraInfo = new String(AppUtils.bytesToChars(bfine));
					  position+=this.length1;
				  }
				  
			  }
				 
		}catch(Exception e){
			// Any parse failure, such as a non-numeric length or a length running past the end of
			// data, posts the same 9201 that prepare uses for non-"0000" codes.
			CertTranHandler.getInstance().postMessage(162,9201);
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
