/*
 * Parses an account-detail reply and reports it to the CertTranHandler singleton: execute2 reads
 * fixed-width fields after encode(), then prepare posts message 174 with 10300 for code "0000" or
 * 10301 otherwise, so execute2 must run first to set code.
 */
package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;

public class AccountDetailReply extends PacketBuilder {

	String code;

	public AccountDetailReply(byte[] b) {
		super.setData(b);
	}

	@Override
	public void prepare() {
		// 응답별 기록
		if (code.equals("0000")) {
			CertTranHandler.getInstance().postMessage(174, 10300);
		}
		else {
			CertTranHandler.getInstance().postMessage(174, 10301);
		}
	}

	@Override
	public boolean execute2() {
		try {
			// 응답 전문 해석
			if (encode() > 0) {
				// Each read takes a fixed-width slice at position and then advances position by
				// that width; with widths 4, 8, 4, 40 and 40, the holder name starts 96 bytes
				// after the start of the code.
				code = new String(data, position, 4).trim(); position += 4;		// 응답코드
				String result_min_transfer_limit =	new String(data, position, 8).trim(); position += 8;	// 최소 이체한도금액
				String result_account =				new String(data, position, 4).trim(); position += 4;	// 본인 출금계좌 등록 개수
				String result_account_no1 =			new String(data, position, 40).trim(); position += 40;	// 본인 출금계좌번호 1
				String result_account_bank_code =	new String(data, position, 40).trim(); position += 40;	// 본인 출금계좌의 금융기관 코드
				String result_account_holder_name =	new String(data, position, 128).trim(); position += 128;	// 본인 출금계좌 예금주명				
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
