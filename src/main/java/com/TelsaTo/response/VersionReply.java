package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;

/**
 * Reply to the version check: "0000" (the version is current) posts 4904, anything else (an
 * update is required) posts 4905, under message 202.
 */
public class VersionReply extends PacketBuilder {

	String code;	// 응답코드

	public VersionReply(byte[] b) {
		super.setData(b);
	}

	@Override
	public void prepare() {
		if (code.equals("0000"))
			CertTranHandler.getInstance().postMessage(202, 4904);
		else
			CertTranHandler.getInstance().postMessage(202, 4905);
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
