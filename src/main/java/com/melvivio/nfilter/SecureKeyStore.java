/*
 * Wraps a CryptoSession and keeps a key, a token and the last generated two-element key array.
 * Most methods delegate to the session, encoding or decoding base64 at the edges. key is set by
 * setKey, by requestKey from a server reply, or by fetchKeys from the first element of a new key
 * array. loadKeys pairs key with the second element to initialize the session. release clears
 * everything, after which any delegating call throws NullPointerException.
 */
package com.melvivio.nfilter;

import android.app.Activity;

import com.melvivio.nfilter.util.DebugLogger;

public class SecureKeyStore {

    private CryptoSession cryptoPravus = null;

    private byte[] key = null;
    private byte[] token = null;
    private byte[][] keys;
    private Activity activity = null;

    public SecureKeyStore(Activity activity) {
        // 초기화
        this.activity = activity;
        this.cryptoPravus = new CryptoSession();
    }

    public void reset() {
        this.cryptoPravus.refreshSignature();
    }

    public String getKeyString() {
        return cryptoPravus.encodeBase64(key);
    }

    public byte[] getKeyBytes(int len) {
        return cryptoPravus.genPermutation(len);
    }

    /**
     * loadKeys runs first, so the session is re-initialized with a fresh key array before the
     * permutation is produced.
     */
    public byte[] fetchKeyBytes(int len) {
        loadKeys();
        return cryptoPravus.genPermutation(len);
    }

    public byte[] getSegment(int len) {
        return cryptoPravus.genRandFromSeed(len);
    }

    public byte[] getRange(int offset, int len) {
        return cryptoPravus.genPadString(offset, len);
    }

    public byte[] getSlice(int offset, int len) {
        return cryptoPravus.genKeyGapString(offset, len);
    }

    public void configure() {
        cryptoPravus.unbumpBuffer(17);
    }

    public void setKey(String hexKey) {
        this.key = this.cryptoPravus.decodeBase64(hexKey);
    }

    /**
     * Runs XmlParseTask for the host and polls every 100 ms while its result is null, blocking the
     * calling thread for as long as that lasts. An empty result returns false and leaves key
     * unchanged. A non-empty one is base64-decoded into key.
     */
    public boolean requestKey(String host) {
        XmlParseTask xmlParseTask = new XmlParseTask();
        xmlParseTask.execute(new String[]{host});
        try {
            while (xmlParseTask.getResult() == null) {
                Thread.sleep(100);
            }
            if (!xmlParseTask.getResult().equals("")) {
                this.key = cryptoPravus.decodeBase64(xmlParseTask.getResult());
                return true;
            }
        } catch (Exception e) {
            DebugLogger.log(KeyboardHelper.xorString(""), SecureInputLayout.xorDecode("")+e);
        }
        return false;
    }

    public void setToken(String token) {
        this.token = this.cryptoPravus.decodeBase64(token);
    }

    public String getTokenString() {
        return this.cryptoPravus.encodeBase64(this.token);
    }

    public String encodeBytes(byte[] data) {
        return cryptoPravus.encodeBase64(cryptoPravus.encryptWithKey(data));
    }

    public boolean fetchKeys() {

        keys = this.cryptoPravus.generateKeypair();

        // When generation gives no first element, the method returns false and key keeps its
        // previous value.
        if(keys[0]==null) {
            return false;
        } else {
            this.key = keys[0];

            return true;
        }
    }

    public void loadKeys() {
        DebugLogger.log(KeyboardHelper.xorString(""), SecureInputLayout.xorDecode(""));
        // Each call replaces keys with a new array, so getFirstKeyString afterwards reflects this
        // array and not the one that set key.
        keys = cryptoPravus.generateKeypair();

        cryptoPravus.initialize(key, keys[1]);
    }

    /**
     * Turns each random byte into a digit 0-9 using its unsigned value mod 10. For example, byte
     * -56 is 200 unsigned and gives 0, and 0x7F is 127 and gives 7.
     */
    public int[] toDigits(int len) {
        byte[] dump = getSegment(len);
        int [] data = new int[dump.length];
        for(int i=0; i<dump.length; i++) {
            data[i] = (dump[i]&0xff)%10;
        }
        return data;
    }

    public String getFirstKeyString() {
        return cryptoPravus.encodeBase64(keys[0]);
    }

    /**
     * keys must have been filled by fetchKeys or loadKeys first, or keys[0] throws
     * NullPointerException. The session is released before the references are dropped.
     */
    public void release() {
        cryptoPravus.release();
        keys[0] = null;
        keys[1] = null;
        keys = null;
        key = null;
        cryptoPravus = null;
    }
}
