package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;

import java.nio.charset.StandardCharsets;

/**
 * The backup for the cloud (reply to PacketSender.requestBackupData): code(4), a 9-digit length
 * and the backup text. "0000" posts 175/17100 with the text, which ViewBackUp uploads; any other
 * code posts 175/17101.
 */
public class BackupDataReply extends PacketBuilder {

	String code;
	String text;

	public BackupDataReply(byte[] b) {
		super.setData(b);
	}

	@Override
	public void prepare() {
		if (code.equals("0000"))
			CertTranHandler.getInstance().postMessageFull(175, 17100, 0, text);
		else
			CertTranHandler.getInstance().postMessage(175, 17101);
	}

	@Override
	public boolean execute2() {
		try {
			if (encode() > 0) {
				code = new String(data, position, 4).trim(); position += 4;
				int length = Integer.parseInt(new String(data, position, 9).trim()); position += 9;
				text = new String(data, position, length, StandardCharsets.UTF_8); position += length;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
