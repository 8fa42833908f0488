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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Test code only: the device's "AndroidKeyStore", which the JVM lacks, as a JCA provider that keeps
 * the AES keys it generates in memory under their alias (the fingerprint's user authentication is
 * what ShadowFingerprintManager grants).
 */
public final class FakeAndroidKeyStore extends Provider {
	static final Map<String, Key> KEYS = new ConcurrentHashMap<String, Key>();

	private FakeAndroidKeyStore() {
		super("AndroidKeyStore", "1.0", "in-memory AndroidKeyStore for tests");
		put("KeyStore.AndroidKeyStore", Store.class.getName());
		put("KeyGenerator.AES", Generator.class.getName());
	}

	static void install() {
		if (Security.getProvider("AndroidKeyStore") == null)
			Security.addProvider(new FakeAndroidKeyStore());
	}

	public static class Generator extends KeyGeneratorSpi {
		private String alias;

		protected void engineInit(SecureRandom random) {
		}

		protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
			alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
		}

		protected void engineInit(int keySize, SecureRandom random) {
		}

		protected SecretKey engineGenerateKey() {
			byte[] raw = new byte[32];
			new SecureRandom().nextBytes(raw);
			SecretKey key = new SecretKeySpec(raw, "AES");
			KEYS.put(alias, key);
			return key;
		}
	}

	public static class Store extends KeyStoreSpi {
		public Key engineGetKey(String alias, char[] password) {
			return KEYS.get(alias);
		}

		public Certificate[] engineGetCertificateChain(String alias) {
			return null;
		}

		public Certificate engineGetCertificate(String alias) {
			return null;
		}

		public Date engineGetCreationDate(String alias) {
			return KEYS.containsKey(alias) ? new Date() : null;
		}

		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
			KEYS.put(alias, key);
		}

		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
			throw new UnsupportedOperationException();
		}

		public void engineSetCertificateEntry(String alias, Certificate cert) {
			throw new UnsupportedOperationException();
		}

		public void engineDeleteEntry(String alias) {
			KEYS.remove(alias);
		}

		public Enumeration<String> engineAliases() {
			return Collections.enumeration(KEYS.keySet());
		}

		public boolean engineContainsAlias(String alias) {
			return KEYS.containsKey(alias);
		}

		public int engineSize() {
			return KEYS.size();
		}

		public boolean engineIsKeyEntry(String alias) {
			return KEYS.containsKey(alias);
		}

		public boolean engineIsCertificateEntry(String alias) {
			return false;
		}

		public String engineGetCertificateAlias(Certificate cert) {
			return null;
		}

		public void engineStore(OutputStream stream, char[] password) {
		}

		public void engineLoad(InputStream stream, char[] password) {
		}
	}
}
