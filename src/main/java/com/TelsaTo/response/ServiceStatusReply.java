/*
 * Parses a service-check reply: execute2 reads only the 4-byte response code, and prepare posts
 * message 138 with 7000 for 0000, 7001 for a pause (0011), or 7002 for any other code.
 */
package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;

/**
 * Super Pass 서비스 점검 요구
 */
public class ServiceStatusReply extends PacketBuilder {

	String code;	// 응답코드

	public ServiceStatusReply(byte[] b) {
		super.setData(b);
	}

	@Override
	public void prepare() {
		if (code.equals("0000")) // 정상
			CertTranHandler.getInstance().postMessage(138, 7000);
		else if (code.equals("0011")) // 일단 정지
			CertTranHandler.getInstance().postMessage(138, 7001);
		else // 기타 오류
			CertTranHandler.getInstance().postMessage(138, 7002);			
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
