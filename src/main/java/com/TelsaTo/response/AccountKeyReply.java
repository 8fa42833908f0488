package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;
import com.TelsaTo.utility.AppState;

import java.util.Arrays;

/**
 * The server's halves of a saved login (reply 136 to requests 1404, 1407 and 1601): code(4), then
 * the id half and the password half, each a 6-digit byte length and its bytes. On "0000" they
 * become AppState.idKey and AppState.pwKey, which the screens join with the local halves
 * (AppUtils.verifyConcatenated, decryptConcatenated); 6800 on success, 6801 for an unknown record,
 * 6802 otherwise.
 */
public class AccountKeyReply extends PacketBuilder {

	private String code = "";

	public AccountKeyReply(byte[] packet) {
		setData(packet);
	}

	@Override
	public void prepare() {
		CertTranHandler.getInstance().postMessage(136, code.equals("0000") ? 6800 : code.equals("0001") ? 6801 : 6802);
	}

	@Override
	public boolean execute2() {
		try {
			if (encode() > 0) {
				code = new String(data, position, 4).trim();
				position += 4;
				if (code.equals("0000")) {
					AppState.idKey = field();
					AppState.pwKey = field();
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private byte[] field() {
		int length = Integer.parseInt(new String(data, position, 6).trim());
		position += 6;
		byte[] value = Arrays.copyOfRange(data, position, position + length);
		position += length;
		return value;
	}
}
