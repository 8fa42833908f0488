package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;

/**
 * 거래별 필수 가변 입력자료 요구
 */
public class VariableDataReply extends PacketBuilder {

	String code;			// 응답코드
	int payloadLength;		// 가변 데이타 길이
	byte[] payload;			// 암호화된 가변 데이타

	public VariableDataReply(byte[] b) {
		super.setData(b);
	}

	@Override
	public void prepare() {
		// Code "0157" gets its own message; every other non-success code falls through to the
		// generic error.
		if (code.equals("0000")) { // 정상
			CertTranHandler.getInstance().postMessageFull(165, 9500, 0, payload);
		}
		else if (code.equals("0157")){ // 레거시 코드 미등록 오류
			CertTranHandler.getInstance().postMessage(165, 9502);
		}
		else { // 기타 오류
			CertTranHandler.getInstance().postMessage(165, 9501);
		}
	}
	@Override
	public boolean execute2() {
		try {
			if (encode() > 0) {
				code = new String(data, position, 4).trim(); position += 4;					// 응답 코드				
				// The 9-byte length field is ASCII digits; a non-numeric value throws and the
				// method returns false.
				payloadLength = Integer.parseInt(new String(data, position, 9).trim()); position += 9;		// 가변 데이타길이
				// Rejects a negative length or one longer than the bytes left after the length
				// field, before any allocation or copy.
				if (payloadLength < 0 || payloadLength > data.length - position)
					throw new IndexOutOfBoundsException("payload length: " + payloadLength);
				payload = new byte[payloadLength];
				System.arraycopy(data, position, payload, 0, payloadLength); position += payloadLength;		// 가변데이터
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
