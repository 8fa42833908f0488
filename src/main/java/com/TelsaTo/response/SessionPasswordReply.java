/*
 * Parses a session-password reply: execute2 stores the 12-byte session password in
 * AppState.sessionCode, and prepare posts message 177 with 10500 for code 0000 or 10501 otherwise.
 */
package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;
import com.TelsaTo.utility.AppState;

/**
 * 세션 패스워드 응답
 */
public class SessionPasswordReply extends PacketBuilder {

	String code;	// 응답코드

	public SessionPasswordReply(byte[] b) {
		super.setData(b);
	}

	@Override
	public void prepare() {
		if (code.equals("0000")) // 정상
			CertTranHandler.getInstance().postMessage(177, 10500);
		else // 오류
			CertTranHandler.getInstance().postMessage(177, 10501);
	}

	@Override
	public boolean execute2() {
		try {
			if (encode() > 0) {
				code = new String(data, position, 4).trim(); position += 4;					// 응답 코드	
			}
			// This read runs even when encode() returns 0 or less, and takes the 12 bytes at
			// position as it stands.
			AppState.sessionCode = new String(data, position, 12).trim(); position += 12;		// 세션 패스워드
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
