package com.melvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.melvivio.nfilter.CryptoSession;
import com.melvivio.nfilter.util.NFilterUtils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The replacement of NSaferJNI's native library, through the keypad's CryptoSession and NFilterUtils. */
@RunWith(RobolectricTestRunner.class)
public class NSaferJNITest {

    // The keypad encrypts each press on its own and keeps byte [0] (KeypadView, NFilterKeypad), then
    // hands the app a label that the app decrypts with hashToBytes.
    @Test
    public void keypadInputRoundTripsToTheApp() {
        NFilterUtils utils = NFilterUtils.getInstance();
        String pin = "480213";
        byte[] pressed = new byte[pin.length()];
        for (int i = 0; i < pin.length(); i++) {
            pressed[i] = utils.decodeBytes(String.valueOf(pin.charAt(i)).getBytes())[0];
        }
        assertFalse(Arrays.equals(pin.getBytes(), pressed));
        String label = utils.decodeToString(utils.encodeBytes(pressed));
        assertEquals(pin, new String(utils.hashToBytes(label)));
    }
}
