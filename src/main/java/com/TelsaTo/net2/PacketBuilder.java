/*
 * Base class for outgoing packets; subclasses implement prepare and execute2. The send helpers
 * encrypt through DialogManager.lock, except sendLocal. They write a zero-padded decimal length
 * over the first bytes of a fresh buffer, copy the body after a six-byte header, and pass the
 * buffer to PacketQueue.enqueue. Its result lands in success, which isSuccess reports. data and
 * position are per-instance state shared by the write and send helpers, and reset clears them.
 */
package com.TelsaTo.net2;

import com.TelsaTo.ui.ByteUtils;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.utility.AppState;

public abstract class PacketBuilder {

	protected boolean success = false;
	protected int position;
	protected byte[] data;

	public abstract void prepare();

	public abstract boolean execute2();

	private void clearData() {
		if (this.data != null) {
			for (int i = 0; i < this.data.length; ++i)
				this.data[i] = 0;
		}
	}

	protected int encode() {
		return encodeWithHeader(true);
	}

	/**
	 * Whatever header is, this sets position to 4 and returns 1.
	 */
	protected int encodeWithHeader(final boolean header) {
		int sz = 0;
		try {
			sz = 4;
			this.position = sz;
			sz = 1;
		} catch (Exception e) {
			e.printStackTrace();
			sz = 0;
		}
		return sz;
	}

	protected void setData(final byte[] data) {
		this.data = null;
		this.data = data;
		this.position = 0;
	}

	/**
	 * Returns the builder to its initial state so another packet can be built with it.
	 */
	protected void reset() {
		this.data = null;
		this.position = 0;
		this.success = false;
	}

	/**
	 * The unencrypted data is kept in AppState.lastPacket, which PacketQueue.resetSequence copies
	 * to AppState.resendPacket when a send fails. The header holds the encrypted size minus six,
	 * padded to at least four digits; bytes 4 and 5 stay zero because the body copy starts at
	 * offset 6. For example, a 30-byte encrypted result gets "0024" in bytes 0 to 3.
	 */
	protected void sendShortHeader() {
		try {
			// 암호화
			AppState.lastPacket = this.data;			
			final byte[] encrypted = DialogManager.lock.sendEncryptedData(this.data, this.data.length);
			
			byte[] buffer = new byte[encrypted.length];
			for (int i = 0; i < buffer.length; ++i) {
				buffer[i] = 0;
			}

			final String sz = ByteUtils.padNumber(encrypted.length - 6, 4);
			ByteUtils.putBytesMs949(buffer, 0, sz.length(), sz);
			System.arraycopy(encrypted, 6, buffer, 6, encrypted.length	- 6);
			this.success = PacketQueue.enqueue(buffer);
		} catch (Exception e) {
			e.printStackTrace();
			this.success = false;
		}
	}

	/**
	 * Same framing as sendShortHeader, except the length is padded to six digits, filling the
	 * whole header, and lastPacket is not recorded.
	 */
	protected void sendLongHeader() {
		try {
			final byte[] encrypted = DialogManager.lock.sendEncryptedData(this.data, this.data.length);
			
			byte[] buffer = new byte[encrypted.length];
			for (int i = 0; i < buffer.length; ++i) {
				buffer[i] = 0;
			}

			final String sz = ByteUtils.padNumber(encrypted.length - 6, 6);
			ByteUtils.putBytesMs949(buffer, 0, sz.length(), sz);
			System.arraycopy(encrypted, 6, buffer, 6, encrypted.length	- 6);
			this.success = PacketQueue.enqueue(buffer);
		} catch (Exception e) {
			e.printStackTrace();
			this.success = false;
		}
	}

	/**
	 * Sends data without encryption. The body is copied from data offset 0 into buffer offset 6,
	 * so the buffer carries data.length - 6 data bytes, and the header states that same count. For
	 * example, 20 bytes of data give header "000014" followed by the first 14 data bytes.
	 */
	protected void sendLocal() 
	{
		try {
			byte[] buffer = new byte[this.data.length];
			for (int i = 0; i < buffer.length; ++i) {
				buffer[i] = 0;
			}

			final String sz = ByteUtils.padNumber(this.data.length - 6, 6);
			ByteUtils.putBytesMs949(buffer, 0, sz.length(), sz);
			System.arraycopy(this.data, 0, buffer, 6, this.data.length	- 6);

			this.success = PacketQueue.enqueue(buffer);
		} catch (Exception e) {
			e.printStackTrace();
			this.success = false;
		}
	}
	/**
	 * Encrypts the argument rather than the field, then frames it with a four-digit length like
	 * sendShortHeader, without recording lastPacket.
	 */
	protected void sendResponse(byte[] data) {
		try {
			data = DialogManager.lock.sendEncryptedData(data, data.length);
			
			byte[] buffer = new byte[data.length];
			for (int i = 0; i < buffer.length; ++i) {
				buffer[i] = 0;
			}

			final String sz = ByteUtils.padNumber(data.length - 6, 4);
			ByteUtils.putBytesMs949(buffer, 0, sz.length(), sz);
			System.arraycopy(data, 6, buffer, 6, data.length	- 6);

			this.success = PacketQueue.enqueue(buffer);
		} catch (Exception e) {
			try {
				e.printStackTrace();
				this.success = false;
			} catch (Exception e2) {
				e2.printStackTrace();
				this.success = false;
			}
		}
	}

	protected boolean writeText(final String data, final int size) {
		return writeTextWithHeader(true, data, size);
	}

	/**
	 * Allocates data as size + 4 bytes, plus 6 more when ack is true, zeroes it, and writes the
	 * text's MS949 bytes at the current position. It then advances position by 4 whatever the text
	 * length. For example, size 10 with ack gives a 20-byte array. Returns false when the text is
	 * null or its bytes do not fit, because putBytesMs949 then throws.
	 */
	protected boolean writeTextWithHeader(final boolean ack, final String data, final int size) {
		int pat = size + 4;
		if (ack) {
			pat += 6;
		}
		try {
			this.data = new byte[pat];
			clearData();
			ByteUtils.putBytesMs949(this.data, this.position, data.length(), data);
			this.position += 4;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Same effect as writeTextWithHeader.
	 */
	protected boolean writeTextPadded(final boolean ack, final String data,
			final int size) {
		int pat = size + 4;
		if (ack) {
			pat += 6;
		}
		try {
			this.data = new byte[pat];
			clearData();
			ByteUtils.putBytesMs949(this.data, this.position, data.length(), data);
			this.position += 4;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	protected boolean isSuccess() {
		return this.success;
	}
}
