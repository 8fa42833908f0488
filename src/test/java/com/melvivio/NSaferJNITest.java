package com.melvivio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvivio.nfilter.CryptoSession;
import com.melvivio.nfilter.util.NFilterUtils;

import java.util.Arrays;
import java.util.Base64;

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

    @Test
    public void base64MatchesTheStandardAndRejectsGarbage() {
        for (int n = 0; n <= 4; n++) {
            byte[] data = Arrays.copyOf(new byte[] {(byte) 0xfb, 0x10, (byte) 0xff, 0x7e}, n);
            String text = NFilterUtils.bytesToString(data);
            assertEquals(Base64.getEncoder().encodeToString(data), text);
            assertArrayEquals(data, NFilterUtils.stringToBytes(text));
        }
        NSaferJNI jni = new NSaferJNI();
        assertNull(jni.N_Base64Decode("ab*d"));
        assertNotEquals(0, jni.N_GetStatusCode());
        assertNull(jni.N_Encrypt(9, new byte[16], new byte[1]));
    }

    // Key layout (permutation), pad and blank keys follow from the session's key: same key, same values.
    @Test
    public void seededValuesFollowTheKeyAndKeepTheKeypadsBounds() {
        CryptoSession a = new CryptoSession();
        CryptoSession b = new CryptoSession();
        a.initialize("pw".getBytes(), "salt-1".getBytes());
        b.initialize("pw".getBytes(), "salt-1".getBytes());
        byte[] layout = a.genPermutation(10);
        assertArrayEquals(layout, b.genPermutation(10));
        byte[] sorted = layout.clone();
        Arrays.sort(sorted);
        assertArrayEquals(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, sorted);
        b.initialize("pw".getBytes(), "salt-2".getBytes());
        assertFalse(Arrays.equals(layout, b.genPermutation(10)));

        byte[] pad = a.genPadString(1, 10);
        assertTrue(pad[0] >= 1 && pad[0] <= 10 && pad[1] >= 0 && pad[1] < pad[0]);
        assertEquals(pad[0], a.genRandFromSeed(pad[0]).length);
        byte[] gaps = a.genKeyGapString(1, 11);
        assertEquals(2, gaps.length);
        assertTrue(gaps[0] != gaps[1] && Math.min(gaps[0], gaps[1]) >= 1 && Math.max(gaps[0], gaps[1]) <= 11);
    }
}
