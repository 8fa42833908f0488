package com.TelsaTo;

import static com.TelsaTo.TestScreens.await;
import static com.TelsaTo.TestScreens.awaitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.melvivio.nfilter.command.view.CommandData;
import com.melvivio.nfilter.util.NFilterUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The PIN change: the old PIN (checked by the server), then the new PIN twice. The PINs reach the
 * screen as the keypad hands them over: one result a digit, tagged with the screen's field, the
 * digits so far encoded as the screen decodes them.
 */
@RunWith(RobolectricTestRunner.class)
public class PinChangeTest extends SettingsTestBase {

	private static void type(PinChange screen, String pin) {
		for (int n = 1; n <= pin.length(); n++) {
			CommandData key = new CommandData();
			key.setData("et3".getBytes());
			key.setStatus(n);
			key.setLabel(NFilterUtils.bytesToString(NFilterUtils.getInstance().transformBytes(pin.substring(0, n).getBytes())));
			screen.onKeypadEvent(key);
		}
	}

	private PinChange openWithOldPin(String oldPin) throws Exception {
		logIn();
		PinChange screen = Robolectric.buildActivity(PinChange.class).setup().get();
		type(screen, oldPin);
		return screen;
	}

	@Test
	public void pinChangesAfterTheOldPinAndTheNewOneTwice() throws Exception {
		final PinChange screen = openWithOldPin("1357");
		awaitText(screen, R.id.nf_num_pin_desc_second, screen.getString(R.string.new_pin_text));
		type(screen, "2468");
		awaitText(screen, R.id.nf_num_pin_desc_second, screen.getString(R.string.regist_retry));
		type(screen, "2468");
		await("PIN changed", new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		assertEquals("2468", user.pin);
	}

	@Test
	public void aWrongOldPinIsRefused() throws Exception {
		final PinChange screen = openWithOldPin("9999");
		// the refusal tells how many tries are left, and the screen stays on the old PIN
		final String refusal = screen.getString(R.string.pin_retry, 0).replaceAll("[0-9].*", "");
		await("refusal", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) screen.findViewById(R.id.nf_num_pin_desc_second)).getText().toString().startsWith(refusal);
			}
		});
		assertEquals("1357", user.pin);
		assertFalse(screen.isFinishing());
	}

	@Test
	public void aMismatchedNewPinIsRefused() throws Exception {
		final PinChange screen = openWithOldPin("1357");
		awaitText(screen, R.id.nf_num_pin_desc_second, screen.getString(R.string.new_pin_text));
		type(screen, "2468");
		type(screen, "2469");
		awaitText(screen, R.id.nf_num_pin_desc_second, screen.getString(R.string.re_password2));
		assertFalse(screen.isFinishing());
		assertEquals("1357", user.pin);

		// the new PIN is asked again; the old one needs no second check
		type(screen, "2468");
		awaitText(screen, R.id.nf_num_pin_desc_second, screen.getString(R.string.regist_retry));
	}
}
