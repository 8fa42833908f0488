/*
 * Consumes a reply that carries only a 4-byte response code: execute2 steps past it after
 * encode(), and prepare posts nothing.
 */
package com.TelsaTo.response;

import com.TelsaTo.net2.PacketBuilder;

public class EmptyReply extends PacketBuilder {

	public EmptyReply(byte[] b) {
		super.setData(b);
	}
	
	@Override
	public void prepare() {
	}

	@Override
	public boolean execute2() {
		try {
			if (encode() > 0) {
				new String(data, position, 4).trim(); position += 4;		// 응답 코드	
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
