/*
 * Replacement for the native library com.daldator.jni.DaldatorJni (a JNI .so that can't be had),
 * written in Java on the JDK's crypto so that it runs the same on Arm and x86. It does the work
 * that app.daldator.DaldatorWrapper asks of it:
 *  - the certificate exchange: jSendIndKey makes a fresh EC (P-256) key pair and returns its public
 *    key (X.509 encoding) for the server; jsetPublicKey takes the server's public key and derives
 *    the session key, SHA-256 of the ECDH secret. Until then there is no session key.
 *  - the link cipher: jSendEncryptedData(data, length) encrypts data[0, length - 6) (a packet built
 *    with six spare bytes for the length header) with AES-256-CBC, a random IV and PKCS#5 padding,
 *    and returns six header bytes, the IV and the cipher text; jSendDecryptedData(frame, length)
 *    undoes that for a received frame. Both give null while there is no session key.
 *  - the data key (DEK): jmakeDEK32bytes derives it from the server's key material, the same on
 *    every device of the user (a backup restores on a new device); jmakeAESCBC encrypts (mode 1) or
 *    decrypts (mode 0) local data with it, with a fixed IV so that equal values give equal cipher
 *    texts (the app looks rows up by them); without a DEK or a device id hash it gives null.
 *  - the held PIN (jPinToSHA256 holds it, jGetPin reads it, jClearPin drops it), hashes, the
 *    password strength level (1 to 4) and random passwords.
 */
package com.daldator.jni;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DaldatorJni {

	private static final int HEADER = 6;
	private static final SecureRandom RANDOM = new SecureRandom();

	private KeyPair exchangeKeys;
	private byte[] sessionKey;
	private byte[] dek;
	private String pin;

	public synchronized void jCreateCertExchangeSession() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
			generator.initialize(new ECGenParameterSpec("secp256r1"));
			exchangeKeys = generator.generateKeyPair();
			sessionKey = null;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized void jCloseCertExchangeSession() {
		exchangeKeys = null;
	}

	public synchronized byte[] jSendIndKey() {
		jCreateCertExchangeSession();
		return exchangeKeys.getPublic().getEncoded();
	}

	public synchronized int jsetPublicKey(byte[] peerKey) {
		if (exchangeKeys == null || peerKey == null)
			return -1;
		try {
			KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
			agreement.init(exchangeKeys.getPrivate());
			agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(peerKey)), true);
			sessionKey = sha256(agreement.generateSecret());
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	public synchronized byte[] jSendEncryptedData(byte[] data, int length) {
		if (sessionKey == null || data == null || length < HEADER)
			return null;
		try {
			byte[] iv = new byte[16];
			RANDOM.nextBytes(iv);
			byte[] sealed = aes(Cipher.ENCRYPT_MODE, sessionKey, iv, Arrays.copyOf(data, length - HEADER));
			byte[] out = new byte[HEADER + iv.length + sealed.length];
			System.arraycopy(iv, 0, out, HEADER, iv.length);
			System.arraycopy(sealed, 0, out, HEADER + iv.length, sealed.length);
			return out;
		} catch (Exception e) {
			return null;
		}
	}

	public synchronized byte[] jSendDecryptedData(byte[] frame, int length) {
		if (sessionKey == null || frame == null || length < HEADER + 32)
			return null;
		try {
			byte[] iv = Arrays.copyOfRange(frame, HEADER, HEADER + 16);
			return aes(Cipher.DECRYPT_MODE, sessionKey, iv, Arrays.copyOfRange(frame, HEADER + 16, length));
		} catch (Exception e) {
			return null;
		}
	}

	public byte[] jmakeSessionKey256(byte[] password) {
		return password == null ? null : sha256(password);
	}

	public synchronized byte[] jmakeSessionAES(int mode, byte[] data) {
		return sessionKey == null ? null : fixedIvAes(mode, sessionKey, sessionKey, data);
	}

	public synchronized int jmakeDEK32bytes(byte[] keyMaterial, byte[] deviceIdHash) {
		if (keyMaterial == null || deviceIdHash == null)
			return -1;
		dek = sha256(keyMaterial);
		return 0;
	}

	public synchronized int jreleaseDEK32bytes() {
		dek = null;
		return 0;
	}

	public synchronized int jDekIsNull() {
		return dek == null ? 1 : 0;
	}

	public synchronized byte[] jmakeAESCBC(int mode, byte[] data, byte[] deviceIdHash) {
		return dek == null || deviceIdHash == null ? null : fixedIvAes(mode, dek, dek, data);
	}

	public synchronized int jPinToSHA256(byte[] pinBytes) {
		if (pinBytes == null)
			return 0;
		pin = new String(pinBytes);
		byte[] h = sha256(pinBytes);
		return ((h[0] & 0x7f) << 24) | ((h[1] & 0xff) << 16) | ((h[2] & 0xff) << 8) | (h[3] & 0xff);
	}

	public synchronized String jGetPin() {
		return pin;
	}

	public synchronized int jClearPin() {
		pin = null;
		return 0;
	}

	public byte[] jhashPin(byte[] pinBytes, int iterationCount) {
		byte[] h = pinBytes;
		for (int i = 0; i < Math.max(1, iterationCount); i++)
			h = sha256(h);
		return h;
	}

	public byte[] jIDToSHA256(byte[] id) {
		return id == null ? null : sha256(id);
	}

	public String jmakeSecurityKey(byte[] password) {
		if (password == null)
			return null;
		StringBuilder hex = new StringBuilder();
		for (byte b : sha256(password))
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}

	/** Strength 1 (weak) to 4 (strong): the kinds of characters used, less one when shorter than 8. */
	public int jcheckPassWord(byte[] password) {
		if (password == null || password.length == 0)
			return 1;
		boolean lower = false, upper = false, digit = false, other = false;
		for (char c : new String(password).toCharArray()) {
			if (c >= 'a' && c <= 'z') lower = true;
			else if (c >= 'A' && c <= 'Z') upper = true;
			else if (c >= '0' && c <= '9') digit = true;
			else other = true;
		}
		int kinds = (lower ? 1 : 0) + (upper ? 1 : 0) + (digit ? 1 : 0) + (other ? 1 : 0);
		return Math.max(1, password.length < 8 ? kinds - 1 : kinds);
	}

	/** A random password of the given length: lower case letters, and each enabled kind (1 = on) at least once. */
	public String jmakePassWord(int length, int digits, int upperLower, int special) {
		if (length <= 0)
			return "";
		String[] kinds = { "abcdefghijkmnpqrstuvwxyz", digits == 1 ? "23456789" : "",
				upperLower == 1 ? "ABCDEFGHJKLMNPQRSTUVWXYZ" : "", special == 1 ? "!@#$%^&*" : "" };
		String all = kinds[0] + kinds[1] + kinds[2] + kinds[3];
		char[] out = new char[length];
		for (int i = 0; i < length; i++)
			out[i] = all.charAt(RANDOM.nextInt(all.length()));
		// each enabled kind once, at distinct random places
		int[] places = new int[length];
		for (int i = 0; i < length; i++) places[i] = i;
		for (int k = 0, used = 0; k < kinds.length && used < length; k++) {
			if (kinds[k].isEmpty()) continue;
			int j = used + RANDOM.nextInt(length - used);
			int place = places[j]; places[j] = places[used]; places[used++] = place;
			out[place] = kinds[k].charAt(RANDOM.nextInt(kinds[k].length()));
		}
		return new String(out);
	}

	private static byte[] fixedIvAes(int mode, byte[] key, byte[] ivSeed, byte[] data) {
		if (data == null || (mode != 0 && mode != 1))
			return null;
		try {
			return aes(mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key,
					Arrays.copyOf(sha256(ivSeed), 16), data);
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] aes(int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}

	private static byte[] sha256(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
