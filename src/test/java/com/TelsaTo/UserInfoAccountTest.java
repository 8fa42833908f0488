package com.TelsaTo;

import static com.TelsaTo.TestScreens.await;
import static com.TelsaTo.TestScreens.awaitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.TelsaTo.utility.EmailChangeDialog;
import com.TelsaTo.utility.PhoneNumberChangeDialog;
import com.TelsaTo.utility.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The account screen: e-mail and phone number change with their codes, and no payment to cancel. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoAccountTest extends SettingsTestBase {

	private ViewUserInfo openAccount() throws Exception {
		logIn();
		ViewUserInfo screen = Robolectric.buildActivity(ViewUserInfo.class).setup().get();
		assertEquals(EMAIL, text(screen, R.id.tv_email));
		assertEquals("+82 " + PHONE, text(screen, R.id.tv_tel_num));
		return screen;
	}

	/** Opens the e-mail change, asks for a code for the new address and waits until it is mailed. */
	private EmailChangeDialog askEmailCode(ViewUserInfo screen, String email) throws Exception {
		screen.findViewById(R.id.rl_con2).performClick();
		final EmailChangeDialog dialog = screen.emailChangeDialog;
		dialog.setEmail(email);
		click(dialog, "Send");
		final EditText address = (EditText) withText(dialog, email).get(0);
		// the address is fixed once the code is on its way
		await("code mailed", new Callable<Boolean>() {
			public Boolean call() {
				return !address.isEnabled();
			}
		});
		return dialog;
	}

	@Test
	public void emailChangesWithTheMailedCode() throws Exception {
		final ViewUserInfo screen = openAccount();
		EmailChangeDialog dialog = askEmailCode(screen, "lee@example.com");

		dialog.setCertifyNumber(codeSentTo("lee@example.com"));
		click(dialog, "OK");
		awaitText(screen, R.id.tv_email, "lee@example.com");
		assertEquals("lee@example.com", user.email);
		assertEquals("lee@example.com", AppState.appInfoDb.getAll().get(0).getEmail());
		assertFalse(screen.findViewById(R.id.bt_email_certify_state).isEnabled());
	}

	@Test
	public void aWrongEmailCodeIsRefused() throws Exception {
		final ViewUserInfo screen = openAccount();
		EmailChangeDialog dialog = askEmailCode(screen, "lee@example.com");

		dialog.setCertifyNumber(wrongCode(codeSentTo("lee@example.com")));
		click(dialog, "OK");
		final String refusal = screen.getString(R.string.email_certify_diff, 2);
		await("refusal shown", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && !withText(ShadowDialog.getLatestDialog(), refusal).isEmpty();
			}
		});
		assertEquals(EMAIL, user.email);
		assertEquals(EMAIL, text(screen, R.id.tv_email));
		assertEquals(EMAIL, AppState.appInfoDb.getAll().get(0).getEmail());
	}

	@Test
	public void emailIsCertifiedWithTheMailedCode() throws Exception {
		final ViewUserInfo screen = openAccount();
		screen.findViewById(R.id.bt_email_certify_state).performClick();
		await("certify dialog", new Callable<Boolean>() {
			public Boolean call() {
				return screen.emailCertifyDialog != null && screen.emailCertifyDialog.isShowing();
			}
		});

		screen.emailCertifyDialog.setCertifyNumber(codeSentTo(EMAIL));
		click(screen.emailCertifyDialog, "OK");
		await("certified", new Callable<Boolean>() {
			public Boolean call() {
				return !screen.findViewById(R.id.bt_email_certify_state).isEnabled();
			}
		});
		assertEquals(screen.getString(R.string.text_ok_certifty), text(screen, R.id.bt_email_certify_state));
		assertTrue(user.emailCertified);
		assertEquals(EMAIL, user.email);
	}

	/** Opens the phone number change and asks for an SMS code for the new number. */
	private PhoneNumberChangeDialog askSmsCode(ViewUserInfo screen, String phone) throws Exception {
		screen.findViewById(R.id.rl_con4).performClick();
		final PhoneNumberChangeDialog dialog = screen.phoneDialog;
		assertEquals(PHONE, dialog.getPhoneNumber());
		dialog.setPhoneNumber(phone);
		dialog.findViewById(R.id.custom_dialog_b_popup_view).performClick();
		await("SMS sent", new Callable<Boolean>() {
			public Boolean call() {
				return dialog.findViewById(R.id.rl_phone_certify).getVisibility() == View.VISIBLE;
			}
		});
		return dialog;
	}

	@Test
	public void phoneNumberChangesWithTheSmsCode() throws Exception {
		final ViewUserInfo screen = openAccount();
		PhoneNumberChangeDialog dialog = askSmsCode(screen, "01099998888");

		dialog.setCertifyNumber(codeSentTo("+8201099998888"));
		dialog.findViewById(R.id.custom_dialog_b_popup_view).performClick();
		awaitText(screen, R.id.tv_tel_num, "+82 01099998888");
		assertEquals("01099998888", user.phone);
		assertEquals("01099998888", AppState.appInfoDb.getAll().get(0).getPhoneNum());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aWrongSmsCodeIsRefusedAndTheThirdEndsTheCode() throws Exception {
		final ViewUserInfo screen = openAccount();
		final PhoneNumberChangeDialog dialog = askSmsCode(screen, "01099998888");
		String wrong = wrongCode(codeSentTo("+8201099998888"));

		final String wrongText = screen.getString(R.string.err_certify_num);
		final String endedText = screen.getString(R.string.confirm_num_number_diff_3);
		for (int i = 0; i < 3; i++) {
			dialog.setCertifyNumber(wrong);
			dialog.findViewById(R.id.custom_dialog_b_popup_view).performClick();
			final String expected = i < 2 ? wrongText : endedText;
			await("refusal " + (i + 1), new Callable<Boolean>() {
				public Boolean call() {
					return dialog.getCertifyNumber().isEmpty() && ShadowDialog.getLatestDialog() != null
							&& ShadowDialog.getLatestDialog().isShowing()
							&& !withText(ShadowDialog.getLatestDialog(), expected).isEmpty();
				}
			});
			click(ShadowDialog.getLatestDialog(), screen.getString(R.string.ok));
		}
		assertEquals(PHONE, user.phone);
		assertEquals("+82 " + PHONE, text(screen, R.id.tv_tel_num));
		assertEquals(null, user.phoneCertification);
	}

	@Test
	public void paymentCancelIsRefusedWhileUnpaidAndEndsThePaidRenewal() throws Exception {
		ViewUserInfo account = openAccount();
		// unpaid (the billing stand-in's answer): the account screen offers no cancel
		assertEquals(View.GONE, account.findViewById(R.id.rl_con9).getVisibility());

		// the cancel screen's "yes" goes to the PIN check for the cancel...
		ViewTerminate cancel = Robolectric.buildActivity(ViewTerminate.class).setup().get();
		cancel.findViewById(R.id.tv_terminate_OK).performClick();
		click(ShadowDialog.getLatestDialog(), "\uC608");
		android.content.Intent pinCheck = org.robolectric.Shadows.shadowOf(cancel).getNextStartedActivity();
		assertEquals(ViewPinCheckLoadData.class.getName(), pinCheck.getComponent().getClassName());
		assertTrue(pinCheck.getBooleanExtra("terminate", false));

		// ...which, once the PIN is right, sends the cancel: the server refuses it, nothing is paid
		link = new TestServer.Link();
		com.TelsaTo.ui.net.PacketSender.terminateAccount(AppState.deviceKey, AppState.vendorId);
		link.await(179, 10602);
		assertEquals(null, user.paidUntil);
		assertTrue(server.state.users.contains(user));

		// paid in the store, renewing: the PIN screen hands the receipt over and its subscription check says so,
		// and the account screen offers the cancel
		server.state.receiptKey = com.android.billingclient.api.TestPurchases.storeKey();
		PinCheckTest.paid();
		PinCheckTest.openPinScreen(ViewPinCheck.class, new android.content.Intent(app, ViewPinCheck.class));
		await("the subscription check", () -> "1".equals(AppState.terminateStatus));
		account = Robolectric.buildActivity(ViewUserInfo.class).setup().get();
		assertEquals(View.VISIBLE, account.findViewById(R.id.rl_con9).getVisibility());
		account.findViewById(R.id.bt_terminate).performClick();
		cancel = Robolectric.buildActivity(ViewTerminate.class, org.robolectric.Shadows.shadowOf(account).getNextStartedActivity()).setup().get();
		String lastDay = user.paidUntil.replace('-', '.');
		assertEquals(lastDay, text(cancel, R.id.tv_terminate_5));
		cancel.findViewById(R.id.tv_terminate_OK).performClick();
		click(ShadowDialog.getLatestDialog(), "\uC608");
		ViewPinCheckLoadData pin = PinCheckTest.openPinScreen(ViewPinCheckLoadData.class,
				org.robolectric.Shadows.shadowOf(cancel).getNextStartedActivity()).get();
		PinCheckTest.typePin(pin.keypad, "1357");
		ViewTerminateSuccess done = Robolectric.buildActivity(ViewTerminateSuccess.class, PinCheckTest.awaitStart(pin)).setup().get();
		assertEquals(lastDay + " " + done.getString(R.string.terminate_13), text(done, R.id.tv_terminate_2));
		assertFalse(user.renewing);
		assertEquals("0", AppState.terminateStatus);
		// the account screen shows the expiry in place of the cancel: the last paid day
		account = Robolectric.buildActivity(ViewUserInfo.class).setup().get();
		assertEquals(View.VISIBLE, account.findViewById(R.id.rl_con10).getVisibility());
		assertEquals(user.paidUntil + " \uAE4C\uC9C0", text(account, R.id.tv_terminate_date));
	}
}
