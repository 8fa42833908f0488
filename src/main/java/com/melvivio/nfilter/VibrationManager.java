/*
 * Wraps the system Vibrator behind a shared instance. init must run with a Context before vibrate
 * or vibrateOneShot, because both call the vibrator field, which stays null until init sets it. A
 * static helper turns an XOR-encoded string back into text.
 */
package com.melvivio.nfilter;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibrationManager {
    private Vibrator vibrator;

    /**
     * The token argument is not used, so this builds the same object as the private no-argument
     * constructor.
     */
    public VibrationManager(VibrationToken vibrationToken) {
        this();
    }

    private VibrationManager() {
    }

    // Walks from the end, XOR-ing characters alternately with 0x7d and 0x40.
    public static String xorDecode(String data) {
        // Keys alternate from the last character backwards: 0x7d, 0x40, 0x7d and so on. For a
        // length of 3, indexes 2 and 0 use 0x7d and index 1 uses 0x40. An empty input returns an
        // empty string.
        int len = data.length();
        char[] result = new char[len];
        int i = len - 1;
        while (true) {
            if (i < 0) {
                break;
            }
            int i2 = i - 1;
            result[i] = (char) (data.charAt(i) ^ 125);
            if (i2 >= 0) {
                i = i2 - 1;
                result[i2] = (char) (data.charAt(i2) ^ '@');
            } else {
                i = i2;
                break;
            }
        }
        return new String(result);
    }

    public static VibrationManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public void init(Context context) {
        this.vibrator = (Vibrator) context.getSystemService(XorStringDecoder.decode(""));
    }

    public void vibrate(long millisec) {
        this.vibrator.vibrate(millisec);
    }

    /**
     * createOneShot needs API level 26, and amplitude must be 1 to 255 or
     * VibrationEffect.DEFAULT_AMPLITUDE.
     */
    public void vibrateOneShot(long millisec, int amplitude) {
        this.vibrator.vibrate(VibrationEffect.createOneShot(millisec, amplitude));
    }
}
