/*
 * Parses a heartbeat reply's 4-byte result code in execute2, then in prepare posts message 170 to
 * the CertTranHandler singleton, with one code for "0000", one for "0011" and one for anything
 * else.
 */
package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;

public class HeartbeatResponse extends PacketBuilder {

	String command;

	public HeartbeatResponse(byte[] packet) {
		super.setData(packet);
	}

	@Override
	public void prepare() {
		if (command.equals("0000")) {
			CertTranHandler.getInstance().postMessage(170, 9900);
		} else if(command.equals("0011")) {
			CertTranHandler.getInstance().postMessage(170, 9901);
		} else {
			CertTranHandler.getInstance().postMessage(170, 9902);
		}
	}

	@Override
	public boolean execute2() {

		try {
			if (encode() <= 0)
				return true;

			command = new String(data, position, 4).trim();
			position += 4;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
