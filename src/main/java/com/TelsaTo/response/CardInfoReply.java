/*
 * Parses a card-info reply into shared AppState fields: execute2 fills code and the AppState
 * values, then prepare posts message 110 with 5700, 5701, 5702 or 5703 for codes 0000, 0110, 0112
 * and 0124, or 5704 for any other code.
 */
package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;
import com.TelsaTo.utility.AppState;

public class CardInfoReply extends PacketBuilder {

	String code;

	public CardInfoReply(byte[] b) {
		super.setData(b);
	}

	@Override
	public void prepare() {
		// 응답별 기록
		if (code.equals("0000")) {
			CertTranHandler.getInstance().postMessage(110, 5700);
		}
		else if (code.equals("0110")) {
			CertTranHandler.getInstance().postMessage(110, 5701);
		}
		else if (code.equals("0112")) {
			CertTranHandler.getInstance().postMessage(110, 5702);
		}
		else if (code.equals("0124")) {
			CertTranHandler.getInstance().postMessage(110, 5703);
		}
		else {
			CertTranHandler.getInstance().postMessage(110, 5704);
		}
	}

	@Override
	public boolean execute2() {
		try {
			// 응답 전문 해석
			if (encode() > 0) {
				code = new String(data, position, 4).trim(); position += 4;		// 응답코드
				// Each field after the code has its own try, so a short or bad slice skips only
				// that field, while position still advances by the full width and later offsets
				// stay fixed.
				try { AppState.termsCode = new String(data, position, 64).trim(); } catch(Exception e) {} position += 64;	// 약관 Code
				// trim only strips NULs at the ends, so the replace removes any left inside the
				// company code.
				try { AppState.cardCompanyCode = new String(data, position, 12).trim(); AppState.cardCompanyCode = AppState.cardCompanyCode.replace("\0", ""); } catch(Exception e) {} position += 12; // 카드사 Code
				// sessionCode is set to null first, so a failed read leaves null rather than a
				// value from an earlier reply.
				AppState.sessionCode = null; try { AppState.sessionCode = new String(data, position, 12).trim(); } catch(Exception e) {} position += 12;		// 전송코드
				try { AppState.ordererFlag = new String(data, position, 1).trim(); } catch(Exception e) {} position += 1;		// 주문자 Null 여부
				try { AppState.buyerFlag = new String(data, position, 20).trim(); } catch(Exception e) {} position += 20;		// 구매자 Null 여부
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
