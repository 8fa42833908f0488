package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;

/**
 * A reply that carries a 4-digit result code, a number and a text (the number as 12 digits, the
 * text behind its 6-digit byte length, UTF-8): code n posts the screen's first result plus n, the
 * number as arg2 and the text as obj. ThreadManager gives the "what" and the first result (150:
 * 8100 a site's logo address; 163: 9300 a keyword's site address; 111: 5800 a PC's session
 * password).
 */
public class ResultTextReply extends ResultCodeReply {

	private int number = 0;
	private String text = "";

	public ResultTextReply(byte[] packet, int what, int firstResult) {
		super(packet, what, firstResult);
	}

	@Override
	public void prepare() {
		CertTranHandler.getInstance().postMessageFull(what, firstResult + code, number, text);
	}

	/** The code as ResultCodeReply reads it, then the number and the text. */
	@Override
	public boolean execute2() {
		if (!super.execute2()) return false;
		try {
			number = Integer.parseInt(new String(data, position, 12).trim());
			position += 12;
			int length = Integer.parseInt(new String(data, position, 6).trim());
			position += 6;
			text = new String(data, position, length, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
}
