/*
 * Handles the card reader validity reply: execute2 stores the card and info serials in AppState,
 * and prepare posts message 141 with 7200, 7201 or 7202 for codes 0000, 0111 or 9999.
 */
package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;
import com.TelsaTo.utility.AppState;

/**
 * 카드리더기(SAM CARD) 유효성 검증
 */
public class ReaderInfoReply extends PacketBuilder {

	String code;	// 응답코드

	public ReaderInfoReply(byte[] b) {
		super.setData(b);
	}

	@Override
	public void prepare() {
		CertTranHandler m = CertTranHandler.getInstance();
		// Any other code returns without posting, so no result reaches CertTranHandler for it.
		if (code.equals("0000")) // 정상
			CertTranHandler.getInstance().postMessage(141, 7200);
		else if (code.equals("0111"))
			CertTranHandler.getInstance().postMessage(141, 7201);
		else if (code.equals("9999"))
			CertTranHandler.getInstance().postMessage(141, 7202);
		else
			return;
	}

	@Override
	public boolean execute2() {
		try {
			if (encode() > 0) {
				code = new String(data, position, 4).trim(); position += 4;					// 응답 코드	
				
				// The two serials are 12 bytes each and follow the 4-byte code directly.
				AppState.cardSerial = new String(data, position, 12).trim(); position += 12;		// 카드 시리얼번호
				AppState.infoSerial = new String(data, position, 12).trim(); position += 12;		// Info 시리얼번호

			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
