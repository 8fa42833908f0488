/*
 * Parses a 4-byte result code and a 12-byte value, then posts message 167: with the value for
 * "0000", otherwise with a code for "0170", "0157" or any other result. execute2 must run before
 * prepare.
 */
package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;

public class StatusResponse extends PacketBuilder {
	
	String command;
	int value;

	public StatusResponse(byte[] packet) {
		super.setData(packet);
	}

	@Override
	public void prepare() {
		if (command.equals("0000")) {
			CertTranHandler.getInstance().postMessageFull(167, 9700, 0, value);
		} else if(command.equals("0170")) {
			CertTranHandler.getInstance().postMessage(167, 9703);
		} else if(command.equals("0157")) {
			CertTranHandler.getInstance().postMessage(167, 9702);
		} else {
			CertTranHandler.getInstance().postMessage(167, 9701);
		}
	}

	@Override
	public boolean execute2() {

		String value_ = "";
		try {
			if (encode() <= 0)
				return true;

			command = new String(data, position, 4).trim();
			position += 4;
			
			value_ = new String(data, position, 12).trim();
			// A NUL and everything after it is cut before parsing; a value that is still not a
			// number makes execute2 return false.
			value_ = value_.replaceAll("\0.*", "");
			value = Integer.parseInt(value_);
			position += 12;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
