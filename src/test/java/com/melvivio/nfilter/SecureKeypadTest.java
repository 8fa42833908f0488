package com.melvivio.nfilter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.TelsaTo.utility.AppState;
import com.melvivio.nfilter.command.view.CommandData;
import com.melvivio.nfilter.util.NFilterUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The secure keypad as the PIN and field screens configure it (PinReg, InputIdPwView), on a plain activity.
 * Its key buttons are found by hidden names, so none is bound: a key press goes in where the keys' click
 * listeners call the keypad (SecureKeypad2.onKeyPressed with the key's view, refreshKeys, deleteLast).
 * The press's report to the screen stops at its footer, whose digest algorithm is a hidden name, and the
 * second digit's byte is read behind a filler that is a hidden string (README): these tests follow a press
 * as far as the keypad's own code takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureKeypadTest {
    private static final long PIN_STYLE = -5966904678378991858L;
    private static final long TEXT_STYLE = 6868156910171058480L;

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<CommandData> reports = new ArrayList<>();
    private AnimationPresenter pad;
    private int[] keys;

    /** A keypad set up as the screens set it up, opened in the given style for the screen's field. */
    private void open(long style, String field, int limit) throws Exception {
        SecureKeypad keypad = new SecureKeypad(activity);
        keypad.setDimBackground(true);
        keypad.setSecureInput(true);
        keypad.setSecretKey(AppState.keypadKey);
        keypad.setKeyData(field);
        keypad.setCallback(reports::add);
        keypad.setInputLimit(limit);
        keypad.showKeypad(style);
        Field renderer = SecureKeypad.class.getDeclaredField("legacyRenderer");
        renderer.setAccessible(true);
        pad = ((NFilterViewBuilder) renderer.get(keypad)).presenter;
        if (pad instanceof SecureKeypad2) {
            keys = (int[]) call("readKeyOrder");
            call("refreshKeys", keys, true); // the layout's refresh key: this layout, input cleared
        }
    }

    private Object call(String name, Object... args) throws Exception {
        for (Method m : pad.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(pad, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Presses a digit key as its click listener does: its view carries its place in the layout. */
    private void press(int digit) throws Exception {
        View key = new View(activity);
        int place = 0;
        while (keys[place] != digit) {
            place++;
        }
        key.setTag(place);
        try {
            call("onKeyPressed", key, keys);
        } catch (InvocationTargetException e) {
            // the report's footer: digestHex(...) is null for the hidden algorithm name
            if (!(e.getCause() instanceof NullPointerException)
                    || !e.getCause().getStackTrace()[0].getMethodName().equals("collectChars")) {
                throw e;
            }
        }
    }

    /** What the app decrypts from the label the keypad builds of its input. */
    private String typed() {
        SecureKeypad2 pin = (SecureKeypad2) pad;
        String label = NFilterUtils.bytesToString(Arrays.copyOf(pin.encodedBytes, pin.count));
        return new String(NFilterUtils.getInstance().hashToBytes(label));
    }

    private CommandData last() {
        return reports.get(reports.size() - 1);
    }

    private void assertEmptyReport(String field) {
        assertArrayEquals(field.getBytes(), last().getData());
        assertEquals(0, last().getStatus());
        assertNull(last().getLabel());
    }

    @Test
    public void aPinDigitIsKeptEncryptedForTheScreenToDecrypt() throws Exception {
        open(PIN_STYLE, "et3", 4);
        assertTrue(pad instanceof SecureKeypad2);
        assertEmptyReport("et3");
        assertEquals(4, ((SecureKeypad2) pad).maxLength);

        press(7);
        SecureKeypad2 pin = (SecureKeypad2) pad;
        assertEquals(1, pin.count);
        assertEquals("7", typed());
    }

    @Test
    public void deleteAndClearEmptyThePinAndTellTheScreen() throws Exception {
        open(PIN_STYLE, "et3", 4);
        int shown = reports.size();
        pad.deleteLast(); // nothing typed: nothing to tell
        assertEquals(shown, reports.size());

        press(3);
        shown = reports.size();
        pad.deleteLast();
        assertEquals("", typed());
        assertEquals(shown + 1, reports.size());
        assertEmptyReport("et3");

        press(9);
        shown = reports.size();
        call("refreshKeys", call("readKeyOrder"), true);
        assertEquals("", typed());
        assertEquals(shown + 1, reports.size());
        assertEmptyReport("et3");
    }

    @Test
    public void aKeyPastTheInputLimitIsRefused() throws Exception {
        open(PIN_STYLE, "et3", 1);
        press(5);
        press(6);
        assertEquals(1, ((SecureKeypad2) pad).count);
        assertEquals("5", typed());

        open(PIN_STYLE, "et3", 100); // the keypad holds 64 at most
        assertEquals(64, ((SecureKeypad2) pad).maxLength);
    }

    @Test
    public void theTextKeypadOpensForTheFieldAndDeletesNothingWhenEmpty() throws Exception {
        open(TEXT_STYLE, "et_partner_info_pw", 100);
        assertTrue(pad instanceof KeypadLauncher);
        assertEmptyReport("et_partner_info_pw");
        int shown = reports.size();
        pad.deleteLast();
        assertEquals(shown + 1, reports.size());
        assertEmptyReport("et_partner_info_pw");
        pad.releaseListeners(); // as closing it does (NFilterViewBuilder.pause), with none of its keys found
    }
}
