/*
 * Parses a notification reply and acts on it. execute2 reads a 4-byte code, a 1-byte status and,
 * only for status "1", a 12-byte number. prepare then posts message 167 with that number, or sends
 * the head of AppState.pendingChunks and drops it, or posts 167 with a code for the other results.
 */
package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AppState;

public class NotifyResponse extends PacketBuilder {
	
	String command;
	String status;
	int value;

	public NotifyResponse(byte[] packet) {
		super.setData(packet);
	}

	@Override
	public void prepare() {
		if (command.equals("0000")) {
			// With result "0000", a status other than "1" or "2" posts nothing.
			if(status.equals("1")){
				CertTranHandler.getInstance().postMessageFull(167, 9700, 0, value);
			} else if(status.equals("2")) { // send the next part of the edited record, then drop it from the queue
				if(AppState.pendingChunks!=null)
				{
					// The third argument is "1" when this chunk is the only one left and "2" when
					// more follow; an empty list returns before anything is removed.
					if(AppState.pendingChunks.size()==1)
					{
						PacketSender.sendPairRequest(
							AppState.userId, "2", "1",
							AppState.sessionKey, AppState.pendingChunks.get(0));
					}
					else if(AppState.pendingChunks.size()>1)
					{
						PacketSender.sendPairRequest(
							AppState.userId, "2", "2",
							AppState.sessionKey, AppState.pendingChunks.get(0));
					}
					else
					{
						return;
					}
					AppState.pendingChunks.remove(0);
				}
			}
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
			
			status = new String(data, position, 1).trim();
			position += 1;
			
			if(status.equals("1")){
				value_ = new String(data, position, 12).trim();
				// Text from the first remaining NUL onward is cut before parsing, so "42\0x" gives
				// 42; a non-number makes execute2 return false.
				value_ = value_.replaceAll("\0.*", "");
				value = Integer.parseInt(value_);
				position += 12;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
