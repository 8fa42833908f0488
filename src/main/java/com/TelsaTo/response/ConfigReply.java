/*
 * Parses the system-configuration reply into AppState and forwards its result as message 155, with
 * 8500 for code "0000" and 8501 otherwise. execute2 sets code, ccaUrl and daysUntilExpiry, and
 * prepare then picks the receiving handler from AppState.pendingRequest and the static
 * EmailValidator flags.
 */
package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;
import com.TelsaTo.observer.EmailValidator;
import com.TelsaTo.utility.AppState;

/**
 * 정보상호운용성 시스템환경설정
 */
public class ConfigReply extends PacketBuilder {

	String code;	// 응답코드
	
	public ConfigReply(byte[] b) {
		super.setData(b);
	}
	
	@Override
	public void prepare() {
		// 응답별 기록
		if (code.equals("0000")) {
			// With a pending request and EmailValidator neither observing nor active, the result
			// goes to CertTranHandler; otherwise it goes to EmailValidator.handler when that is
			// set, or to CertTranHandler when it is null.
			if (AppState.pendingRequest > 0 && !EmailValidator.observing && !EmailValidator.active)
				CertTranHandler.getInstance().postMessage(155, 8500);
			// 일반적인 경우
			else {
				if (EmailValidator.handler != null)
					EmailValidator.handler.postMessage(155, 8500);
				else
					CertTranHandler.getInstance().postMessage(155, 8500);
			}
		}		
		// 오류
		else {
			if (AppState.pendingRequest > 0 && !EmailValidator.observing && !EmailValidator.active)
				CertTranHandler.getInstance().postMessage(155, 8501);
			// 일반적인 경우
			else {
				if (EmailValidator.handler != null)
					EmailValidator.handler.postMessage(155, 8501);
				else
					CertTranHandler.getInstance().postMessage(155, 8501);
			}
		}
	}

	@Override
	public boolean execute2() {
		try {
			// 응답 전문 해석
			if (encode() > 0) {
				code = new String(data, position, 4).trim(); position += 4;		// 응답 코드
				AppState.ccaUrl = new String(data, position, 100).trim(); position += 100; 	// 처리기관 CCA 연동 URL
				// A non-numeric day count makes parseInt throw, so execute2 returns false after
				// code and ccaUrl are already stored.
				AppState.daysUntilExpiry = Integer.parseInt(new String(data, position, 20).trim()); position += 20; 	// 만료 예정일까지 남은 일자 수
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
