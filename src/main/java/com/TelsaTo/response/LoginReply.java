package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;
import com.TelsaTo.utility.AppState;

/**
 * Reply to a login: code(4) then the user's state(1). "0000" posts 5400 plus the state (0 to 4:
 * the screen that the user goes on to), anything else 5402, under message 104. The reply to the
 * user-data request adds whether a PC is paired with the user ("1"), which the PIN screens read at
 * 5400 (AppState.pcConnected).
 */
public class LoginReply extends PacketBuilder {

	String code;	// 응답코드
	int state;		// 사용자 상태

	public LoginReply(byte[] b) {
		super.setData(b);
	}

	@Override
	public void prepare() {
		if (code.equals("0000"))
			CertTranHandler.getInstance().postMessage(104, 5400 + state);
		else
			CertTranHandler.getInstance().postMessage(104, 5402);
	}

	@Override
	public boolean execute2() {
		try {
			if (encode() > 0) {
				code = new String(data, position, 4).trim(); position += 4;		// 응답 코드
				state = Integer.parseInt(new String(data, position, 1)); position += 1;	// 사용자 상태
				if (data.length > position)
					AppState.pcConnected = data[position] == '1';
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
