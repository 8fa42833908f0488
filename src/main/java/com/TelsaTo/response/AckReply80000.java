package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;

/**
 * Super Pass 시작 메시지를 적용하여 다음 메시지를 수신 받기 위한 응답 메시지
 */
public class AckReply80000 extends PacketBuilder {

	String code;	// 응답코드
	
	public AckReply80000(byte[] b) {
		super.setData(b);
	}
	
	@Override
	public void prepare() {
		// Success posts 80000, anything else 80010, under message 1490.
		boolean isOK = code.equals("0000"); // 정상 응답 여부
        CertTranHandler.getInstance().postMessageFull(1490, 
        		isOK?80000:80010, 0, 0);
	}

	@Override
	public boolean execute2() {
		try {
			if (encode() > 0) {
				code = new String(data, position, 4).trim(); position += 4;		// 응답 코드	
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
