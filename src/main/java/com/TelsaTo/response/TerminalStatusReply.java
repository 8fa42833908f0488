/*
 * Parses the per-terminal service availability reply: execute2 reads only the 4-byte response
 * code, and prepare posts message 108 with 5500 for 0000, 5501 for an unregistered terminal
 * (0001), or 5502 otherwise.
 */
package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;

/**
 * Super Pass 단말별 서비스 가능 요구
 */
public class TerminalStatusReply extends PacketBuilder {

	String code;	// 응답코드

	public TerminalStatusReply(byte[] b) {
		super.setData(b);
	}

	@Override
	public void prepare() {
		if (code.equals("0000")) // 정상
			CertTranHandler.getInstance().postMessage(108, 5500);
		else if (code.equals("0001")) // 미등록 단말기
			CertTranHandler.getInstance().postMessage(108, 5501);
		else // 기타 오류
			CertTranHandler.getInstance().postMessage(108, 5502);
	}

	@Override
	public boolean execute2() {
		try {
			if (encode() > 0) {
				code = new String(data, position, 4).trim(); position += 4;					// 응답 코드	

			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
