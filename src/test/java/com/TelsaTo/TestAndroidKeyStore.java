package com.TelsaTo;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Test code only: the device's key store ("AndroidKeyStore"), which a plain JVM lacks and
 * Robolectric does not shadow. It keeps secret keys in memory by alias; its AES key generator
 * takes the KeyGenParameterSpec the app builds and stores the key under the spec's alias. (That
 * the key needs a fingerprint first is the device's part; here ShadowFingerprintManager decides.)
 */
public final class TestAndroidKeyStore extends Provider {

	static final Map<String, SecretKey> KEYS = new HashMap<String, SecretKey>();

	private TestAndroidKeyStore() {
		super("AndroidKeyStore", "1.0", "in-memory stand-in of the device key store");
		put("KeyStore.AndroidKeyStore", Store.class.getName());
		put("KeyGenerator.AES", Generator.class.getName());
	}

	static void install() {
		KEYS.clear();
		Security.removeProvider("AndroidKeyStore");
		Security.addProvider(new TestAndroidKeyStore());
	}

	public static final class Generator extends KeyGeneratorSpi {
		private String alias;

		@Override
		protected void engineInit(SecureRandom random) {
		}

		@Override
		protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
			alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
		}

		@Override
		protected void engineInit(int keysize, SecureRandom random) {
		}

		@Override
		protected SecretKey engineGenerateKey() {
			byte[] key = new byte[32];
			new SecureRandom().nextBytes(key);
			SecretKey secret = new SecretKeySpec(key, "AES");
			KEYS.put(alias, secret);
			return secret;
		}
	}

	public static final class Store extends KeyStoreSpi {
		@Override
		public Key engineGetKey(String alias, char[] password) {
			return KEYS.get(alias);
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			return null;
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			return null;
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			return null;
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
			KEYS.put(alias, (SecretKey) key);
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) {
		}

		@Override
		public void engineDeleteEntry(String alias) {
			KEYS.remove(alias);
		}

		@Override
		public Enumeration<String> engineAliases() {
			return Collections.enumeration(KEYS.keySet());
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			return KEYS.containsKey(alias);
		}

		@Override
		public int engineSize() {
			return KEYS.size();
		}

		@Override
		public boolean engineIsKeyEntry(String alias) {
			return KEYS.containsKey(alias);
		}

		@Override
		public boolean engineIsCertificateEntry(String cert) {
			return false;
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			return null;
		}

		@Override
		public void engineStore(OutputStream stream, char[] password) {
		}

		@Override
		public void engineLoad(InputStream stream, char[] password) {
		}
	}
}
