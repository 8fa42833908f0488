/*
 * Receives a transaction result and the text to show: execute2 reads the response code, the
 * AppState identity and password codes, then a length-prefixed MS949 message. prepare posts
 * message 101 with a sub-code chosen from the code, and attaches the message for 0000, for 0099,
 * and for 0102 during a new registration. Each branch of prepare clears AppState.newRegistration
 * when it is set.
 */
package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;
import com.TelsaTo.utility.AppState;

/**
 * 거래 결과 수신, 출력 요구
 */
public class ResultMessageReply extends PacketBuilder {

	String code = "";	// 응답코드
	String message = null; // 출력할 메시지
	
	public ResultMessageReply(byte[] b) {
		super.setData(b);
	}
	
	@Override
	public void prepare() {

		CertTranHandler target; // 발송할 핸들러
		int sub_code; // 메시지 서브 코드
		if (code.equals("0000")) { // 정상
			if (!AppState.newRegistration) {
				sub_code = 5100;
				target = CertTranHandler.getInstance();
			} else {
				AppState.newRegistration = false;
				sub_code = 5100;
				target = CertTranHandler.getInstance();
			}
		}
		else if (code.equals("0102")) {
			// Outside a new registration, 0102 posts 5101 alone and returns, so the message is not
			// sent.
			if (!AppState.newRegistration) {
				// 메시지 없이 결과만 발송
				CertTranHandler.getInstance().postMessage(101, 5101);
				return;
			} else {
				AppState.newRegistration = false;
				sub_code = 5101;
				target = CertTranHandler.getInstance();
			}
		}
		else if (!code.equals("0099")) { // 비정상 - 기록 스킵
			if (AppState.newRegistration) {
				AppState.newRegistration = false;
				target = CertTranHandler.getInstance();
			} else {
				target = CertTranHandler.getInstance();
			}
			target.postMessage(101, 5102);
			return;
		}
		else {
			if (!AppState.newRegistration) {
				sub_code = 5103;
				target = CertTranHandler.getInstance();
			} else {
				AppState.newRegistration = false;
				sub_code = 5103;
				target = CertTranHandler.getInstance();
			}
		}
		
		target.postMessageFull(101, sub_code, 0, message);
	}

	@Override
	public boolean execute2() {
		try {
			if (encode() > 0) {
				code = new String(data, position, 4).trim(); position += 4;								// 응답 코드
			}
						
			AppState.customerId = new String(data, position, 256).trim(); position += 256;			// @CID@ 고객 식별 CODE
			AppState.realNameCode = new String(data, position, 12).trim(); position += 12;				// 실명 인증 Code	
			AppState.passwordResetCode = new String(data, position, 100).trim(); position += 100;			// 비밀번호 재설정 CODE
			AppState.passwordChangeCode = new String(data, position, 100).trim(); position += 100;			// 비밀번호 변경 CODE
			
			// The length is a 6-character decimal count of bytes, not characters; for example
			// "000010" takes the next 10 bytes, which MS949 may decode into fewer characters when
			// the text holds Korean.
			String message_length_text = new String(data, position, 6).trim(); position += 6; // 메시지 길이
			int message_length = Integer.parseInt(message_length_text);
			message = new String(data, position, message_length, "MS949").trim(); position += message_length;
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
