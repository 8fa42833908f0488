package com.TelsaTo.response;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.net2.PacketBuilder;
import com.TelsaTo.utility.AppState;

/**
 * 분할 메시지 응답 전문
 */
public class ChunkedMessageReply extends PacketBuilder {

	String code;										// 응답코드
	/**
	 * Type and flag pairs select the handling: 1/1 replaces the buffer, 2/1 appends the final
	 * part, and any other pair appends an intermediate part.
	 */
	String segmentType;									// 메시지 구분(1 : 140byte 단일 메시지, 2 : 140byte 이상 분할 메시지)
	String segmentFlag;									// 분할전송 구분(1 : 메시지 쪼개지지 않음, 2 : 메시지 최종 분할 전송, 3 : 다음 메시지 전송)
	private int segmentTypeLength = 1;					// 메시지 구분 길이
	private int segmentFlagLength = 1;					// 분할 전송 길이
	private int serialLength = 10;						// 전송 Serial 길이
	int bodyLength;										// 메시지 enStream 본문 길이
	private  static int lastBodyLength = 0;				// 마지막 구분 데이터 길이
	
	public ChunkedMessageReply(byte[] b) {
		super.setData(b);
	}
	
	@Override
	public void prepare() {
		if (code.equals("0000")) { // 정상
			// A completion message is posted only for pairs 1/1 or 2/1; intermediate parts on
			// "0000" post nothing.
			if ((segmentType.equals("1") && segmentFlag.equals("1"))
					|| ((segmentType.equals("2") && segmentFlag.equals("1")))) // 전송 완료
				CertTranHandler.getInstance().postMessage(139, 7100);
		}
		else if (code.equals("0011")) {
			CertTranHandler.getInstance().postMessage(139, 7101);
		}
		else if (!code.equals("9999") && code.equals("0052")) {
			CertTranHandler.getInstance().postMessage(139, 7103);
		}
		else { // 기타 오류
			CertTranHandler.getInstance().postMessage(139, 7102);
		}

	}

	@Override
	public boolean execute2() {
		try {
			if (encode() > 0) {
				code = new String(data, position, 4).trim(); position += 4;					// 응답 코드	
				segmentType = new String(data, position, segmentTypeLength).trim(); position += segmentTypeLength;					// 메시지 구분
				segmentFlag = new String(data, position, segmentFlagLength).trim(); position += segmentFlagLength;					// 분할전송 구분
				int serial = Integer.parseInt(new String(data, position, serialLength).trim()); position += serialLength;    		// 전송 Serial
				// Like the other fields, this one is trimmed before Integer.parseInt.
				bodyLength = Integer.parseInt(new String(data, position, 6).trim()); position += 6;	// 메시지 enStream 본문 길이
				// The static field keeps the last body length across instances.
				lastBodyLength = bodyLength; // 잔여 메시지 길이
				
				// 첫번째 or single 메시지일 경우 (buffer 초기화)
				if (segmentType.equals("1") && segmentFlag.equals("1")) {
					// A 1/1 part starts a new buffer, discarding any earlier text.
					AppState.chunkedMessage = new String(data, position, lastBodyLength).trim(); position += lastBodyLength;
				}
				// 두번째 메시지 이후일 경우 (긴 메시지)
				else if ((segmentType.equals("2") && segmentFlag.equals("1"))) {
					// The final part is appended; if the buffer is null, the part starts the
					// buffer.
					AppState.chunkedMessage = (AppState.chunkedMessage == null ? "" : AppState.chunkedMessage) + new String(data, position, lastBodyLength).trim(); position += lastBodyLength;
					System.out.println("" + AppState.chunkedMessage);
				}
				// 중간 메시지 일 경우 (buffer 더하기)
				else {
					// An intermediate part starts the buffer when it is null and appends
					// otherwise; each part is trimmed separately, so spaces at part boundaries are
					// lost.
					AppState.chunkedMessage = (AppState.chunkedMessage == null) ? new String(data, position, lastBodyLength).trim() : 
						AppState.chunkedMessage + new String(data, position, lastBodyLength).trim(); position += lastBodyLength;
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
