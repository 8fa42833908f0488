/*
 * Parses the terminal-registration CA reply: execute2 reads the response code and steps past the
 * 12-byte terminal number that follows, and prepare posts message 173 with 10200 for code 0000 or
 * 10201 otherwise.
 */
package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;

/**
 * 단말등록 CA 정보요구
 */
public class TerminalInfoReply extends PacketBuilder {

	String code;	// 응답코드
	public TerminalInfoReply(byte[] b) {
		super.setData(b);
	}
	
	@Override
	public void prepare() {
		if (code.equals("0000")) //정상 응답시 ->
			CertTranHandler.getInstance().postMessage(173, 10200);
		else
			CertTranHandler.getInstance().postMessage(173, 10201);
	}

	@Override
	public boolean execute2() {
		try {
			// 응답 전문 해석
			if (encode() > 0) {
				code = new String(data, position, 4).trim(); position += 4;		// 응답 코드
				String mobile_no = new String(data, position, 12).trim(); position += 12;	// 단말기 전화번호
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
