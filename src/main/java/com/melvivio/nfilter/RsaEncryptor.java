/*
 * Encrypts bytes with a public key given as a string. The string becomes bytes through
 * NFilterUtils and is parsed as an X.509-encoded key by a KeyFactory. A Cipher then encrypts the
 * data in one call, and the result goes back to a string through NFilterUtils. The algorithm and
 * transformation names come from XorStringDecoder at run time. Each listed checked crypto
 * exception is printed and turns into a null result.
 */
package com.melvivio.nfilter;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import com.melvivio.nfilter.util.NFilterUtils;

public class RsaEncryptor {

	private static RsaEncryptor instance = null;
	
	/**
	 * Lazily creates the shared instance on first call. encrypt keeps no state between calls, so
	 * every caller shares the same object.
	 */
	public static RsaEncryptor getInstance() {
		if(instance == null) {
			instance = new RsaEncryptor();
		}
		
		return instance;
	}
	
	public String encrypt(String key, byte[] plain) {
		byte[] crypt = null;
		try {
			KeyFactory key_fac = KeyFactory.getInstance(XorStringDecoder.decode(""));
		
			byte[] bKey = NFilterUtils.stringToBytes(key);
			// X509EncodedKeySpec expects the DER SubjectPublicKeyInfo form, and generatePublic
			// throws InvalidKeySpecException, which yields null, for any other byte layout.
			X509EncodedKeySpec key_spec = new X509EncodedKeySpec(bKey);
			PublicKey pubicKey = key_fac.generatePublic(key_spec);

			// encrypt with the public key
			Cipher encipher = Cipher.getInstance(XorStringDecoder.decode(""));
			encipher.init(Cipher.ENCRYPT_MODE, pubicKey);
			// doFinal encrypts the whole input in one block, so input longer than the key and
			// padding allow raises IllegalBlockSizeException and the method returns null.
			crypt = encipher.doFinal(plain);
		} catch (NoSuchAlgorithmException e) {
			System.out.println(XorStringDecoder.decode("") + XorStringDecoder.decode("") + e.getMessage());
			return null;
		} catch (NoSuchPaddingException e) {
			System.out.println(XorStringDecoder.decode("") + XorStringDecoder.decode("") + e.getMessage());
			return null;
		} catch (InvalidKeySpecException e) {
			System.out.println(XorStringDecoder.decode("") + XorStringDecoder.decode("") + e.getMessage());
			return null;
		} catch (InvalidKeyException e) {
			System.out.println(XorStringDecoder.decode("") + XorStringDecoder.decode("") + e.getMessage());
			return null;
		} catch (IllegalBlockSizeException e) {
			System.out.println(XorStringDecoder.decode("") + XorStringDecoder.decode("") + e.getMessage());
			return null;
		} catch (BadPaddingException e) {
	  		System.out.println(XorStringDecoder.decode("") + XorStringDecoder.decode("") + e.getMessage());
	  		return null;
	  	} 
		
		return new String(NFilterUtils.bytesToString(crypt));
	}
}
