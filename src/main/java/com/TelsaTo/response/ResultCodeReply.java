package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;

/**
 * A reply that carries only a 4-digit result code: "0000" posts the screen's first result and
 * code n posts that result plus n. ThreadManager gives the "what" and the first result of each
 * reply code that has no reply class of its own (112: 5900 PC paired or calling; 113: 6000 login
 * sent to the PC; 121: 6100 the paired PC waits for the user's id and generated password; 130: 6200
 * code sent by SMS; 133: 6500 PIN changed; 144: 7400 certification code mailed; 146: 7700 change
 * code mailed; 178 and 179: 10600 account closed, payment cancelled).
 */
public class ResultCodeReply extends PacketBuilder {

	protected final int what;
	protected final int firstResult;
	protected int code = -1;

	public ResultCodeReply(byte[] packet, int what, int firstResult) {
		setData(packet);
		this.what = what;
		this.firstResult = firstResult;
	}

	@Override
	public void prepare() {
		CertTranHandler.getInstance().postMessage(what, firstResult + code);
	}

	@Override
	public boolean execute2() {
		try {
			if (encode() > 0) {
				code = Integer.parseInt(new String(data, position, 4).trim());
				position += 4;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code >= 0;
	}
}
