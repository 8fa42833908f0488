/*
 * Reads a result code and a length-prefixed text into AppState.serverMessage, then posts message
 * 139 with a code chosen by the result; execute2 must run first, since prepare reads the parsed
 * code.
 */
package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;
import com.TelsaTo.utility.AppState;

public class LengthPrefixedResponse extends PacketBuilder{
	
	/**
	 * Static, so it holds the last declared length across all instances.
	 */
	private static int length = 0;
	String command;
	int declaredLength = 0;

	public LengthPrefixedResponse(byte[] packet) {
		super.setData(packet);
	}

	@Override
	public void prepare() {
		if (command.equals("0000")) {
			CertTranHandler.getInstance().postMessage(139, 7100);
		} else if(command.equals("0011")) {
			CertTranHandler.getInstance().postMessage(139, 7101);
		} else if(command.equals("9999") || !command.equals("0052")) {
			CertTranHandler.getInstance().postMessage(139, 7102);
		} else {
			CertTranHandler.getInstance().postMessage(139, 7103);
		}
	}

	@Override
	public boolean execute2() {
		
		try {
			if (encode() <= 0)
				return true;

			command = new String(data, position, 4).trim();
			position += 4;

			// 6-digit length of the message that follows
			declaredLength = Integer.parseInt(new String(data, position,
					6));
			// The six bytes are parsed untrimmed, so all must be digits: "000012" reads the next
			// 12 bytes, and a length past the end of data makes execute2 return false.
			position += 6;
			length = declaredLength;
			AppState.serverMessage = new String(data, position, length).trim();
			position += length;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
