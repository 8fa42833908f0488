/*
 * Java-side bridge to the native DaldatorJni library; most methods pass their arguments to the
 * native object and return its result unchanged. The native object sits in a static field that the
 * constructor fills. Until a wrapper is constructed, every call fails with a NullPointerException,
 * and each later construction swaps the object used by all wrappers. makeDek32Bytes and both
 * AES-CBC methods build their key material by hashing the first cached app info's device id
 * through idToSha256. The AES-CBC methods first reload that cache into AppState from an
 * AppInfoDbHelper when it is empty.
 */
package app.daldator;

import com.TelsaTo.database.AppInfoDbHelper;
import com.TelsaTo.observer.EmailValidator;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.daldator.jni.DaldatorJni;

/**
 * Thin Java front for the native DaldatorJni calls; every method forwards to the single shared
 * instance.
 */
public class DaldatorWrapper {
	/**
	 * Shared by all instances and null until the first constructor call, so it is not tied to the
	 * wrapper that created it.
	 */
	public static DaldatorJni mJniPtr;
	public DaldatorWrapper() {
		mJniPtr = new DaldatorJni();
	}

	public int clearPin() {
		return mJniPtr.jClearPin();
	}

	public void closeCertExchangeSession(){
	    mJniPtr.jCloseCertExchangeSession();
    }

    public void createCertExchangeSession(){
	    mJniPtr.jCreateCertExchangeSession();
    }

	public int dekIsNull(){
	    return mJniPtr.jDekIsNull();
    }

	public String getPin() {
	    return mJniPtr.jGetPin();
    }

	public byte[] hashPin(byte[] pin, int iterationCount) {
		return mJniPtr.jhashPin(pin, iterationCount);
	}

	public byte[] idToSha256(byte[] deviceId) {
	    return mJniPtr.jIDToSHA256(deviceId);
    }

	/**
	 * Unlike idToSha256, which returns the hash bytes, this returns only the native int result.
	 */
	public int pinToSha256(byte[] pin) {
	    return mJniPtr.jPinToSHA256(pin);
    }

	public byte[] sendDecryptedData(byte[] encryptedData, int type){
	    return mJniPtr.jSendDecryptedData(encryptedData, type);
    }

	public byte[] sendEncryptedData(byte[] dataToEncrypt, int type){
	    return mJniPtr.jSendEncryptedData(dataToEncrypt, type);
    }

	public byte[] sendIndKey() {
		return mJniPtr.jSendIndKey();
	}

	/**
	 * A null deviceId returns 0 without calling into native code.
	 */
	public int checkPassWord(byte[] deviceId) {
		int result = 0;
		if (deviceId != null) {
			result = mJniPtr.jcheckPassWord(deviceId);
		}
		return result;
	}

	@SuppressWarnings("static-access")
	public int makeDek32Bytes(byte[] decrypPassword) {
		// Keyed on the first stored app info's device id, so AppState.appInfoList must be loaded and
		// non-empty first.
		byte[] sDeviceId = idToSha256(AppState.appInfoList.get(0).getDeviceId()
				.getBytes());

		if (sDeviceId.length > 32) {
			AppUtils.copyBytes(sDeviceId, 0, sDeviceId, 0,
					32);
		}
		// The caller's password bytes and the hashed device id are passed together to the native
		// call.
		return mJniPtr.jmakeDEK32bytes(decrypPassword, sDeviceId);
	}

	public String makePassWord(int keyIndex, int userStatus, int pwdLength,
			int reserved) {
		return mJniPtr
				.jmakePassWord(keyIndex, userStatus, pwdLength, reserved);
	}

	public String makeSecurityKey(byte[] pwd) {
		return mJniPtr.jmakeSecurityKey(pwd);
	}

	public byte[] makeSessionKey256(byte[] passWord) {
		return mJniPtr.jmakeSessionKey256(passWord);
	}

	@SuppressWarnings({ "static-access" })
	public byte[] encryptAesCbc(int numBlocks, byte[] dataToEncrypt) {
		// When the cached app infos are missing, a helper is picked in the order primary,
		// secondary, appContext; for account type 0 with none of these set the method returns null
		// without encrypting.
		if (AppState.appInfoList == null || AppState.appInfoList.isEmpty() || AppState.appInfoList.get(0) == null) {
			AppInfoDbHelper helper = null;
			if (AppState.accountType == 0) {
				if (EmailValidator.primary != null) {
					helper = new AppInfoDbHelper(EmailValidator.primary);
				} else if (EmailValidator.secondary != null) {
					helper = new AppInfoDbHelper(EmailValidator.secondary);
				} else if (AppState.appContext != null) {
					helper = new AppInfoDbHelper(AppState.appContext);
				} else {
					return null;
				}
			} else {
				// Other account types use appContext without a null check.
				helper = new AppInfoDbHelper(AppState.appContext);
			}

			// The chosen helper replaces AppState.appInfoDb, and its getAll result replaces the
			// shared cached list, so later calls from any class see the reloaded data.
			AppState.appInfoDb = helper;
			AppState.appInfoList = AppState.appInfoDb.getAll();
			// An empty database returns null here rather than reaching get(0) below.
			if (AppState.appInfoList == null || AppState.appInfoList.isEmpty()) {
				return null;
			}
		}
		// The key material is the idToSha256 hash of the first entry's device id string, turned
		// into bytes with the platform default charset by getBytes().
		byte[] sDeviceId = idToSha256(AppState.appInfoList.get(0).getDeviceId()
				.getBytes());
		if (sDeviceId.length > 32) {
			AppUtils.copyBytes(sDeviceId,
					0, sDeviceId, 0, 32);
		}
		return mJniPtr.jmakeAESCBC(numBlocks, dataToEncrypt, sDeviceId);
	}
	
	/**
	 * Follows the same reload of AppState.appInfoList and the same device-id key derivation as
	 * encryptAesCbc, and ends in the same native jmakeAESCBC call.
	 */
	public byte[] encryptAesCbcWithName(int numBlocks, byte[] dataToEncrypt, String password) {
		if (AppState.appInfoList == null || AppState.appInfoList.isEmpty() || AppState.appInfoList.get(0) == null) {
			AppInfoDbHelper helper = null;
			if (AppState.accountType == 0) {
				if (EmailValidator.primary != null) {
					helper = new AppInfoDbHelper(EmailValidator.primary);
				} else if (EmailValidator.secondary != null) {
					helper = new AppInfoDbHelper(EmailValidator.secondary);
				} else if (AppState.appContext != null) {
					helper = new AppInfoDbHelper(AppState.appContext);
				} else {
					return null;
				}
			} else {
				helper = new AppInfoDbHelper(AppState.appContext);
			}

			AppState.appInfoDb = helper;
			AppState.appInfoList = AppState.appInfoDb.getAll();
			if (AppState.appInfoList == null || AppState.appInfoList.isEmpty()) {
				return null;
			}
		}
		byte[] sDeviceId = idToSha256(AppState.appInfoList.get(0).getDeviceId()
				.getBytes());
		if (sDeviceId.length > 32) {
			AppUtils.copyBytes(sDeviceId,
					0, sDeviceId, 0, 32);
		}
		return mJniPtr.jmakeAESCBC(numBlocks, dataToEncrypt, sDeviceId);
	}

	public byte[] makeSessionAes(int numBlocks, byte[] dataToEncryptOrDecrypt) {
		return mJniPtr.jmakeSessionAES(numBlocks, dataToEncryptOrDecrypt);
	}

	public int releaseDek32Bytes() {
		return mJniPtr.jreleaseDEK32bytes();
	}

	public int setPublicKey(byte[] deviceId) {
		return mJniPtr.jsetPublicKey(deviceId);
	}
}
