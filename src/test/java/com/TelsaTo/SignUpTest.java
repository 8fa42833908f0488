package com.TelsaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.TelsaTo.database.AppInfoDbHelper;
import com.TelsaTo.net.ServerConnection;
import com.TelsaTo.stubserver.ServerState;
import com.TelsaTo.stubserver.StubServer;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.utility.AppSignatureHelper;
import com.TelsaTo.utility.AppState;
import com.android.billingclient.api.TestPurchases;
import com.melvivio.nfilter.command.view.CommandData;
import com.melvivio.nfilter.util.NFilterUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The app's start and the sign-up, from the launcher (Intro, with LoginApplication) through the
 * screens' own intents, with the server replacement on a loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	static final String NATION = "82", PHONE = "01012345678", EMAIL = "new@example.com";

	Application app;
	StubServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = TestServer.startLinked();
		AppState.goPinCheck = false;
		grantPermissions(app);
		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-0001");
		// the package's signing certificate, which the SMS retriever hash is made from
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.signatures = new Signature[] { new Signature(new byte[] { 0x30, 0x01, 0x02, 0x03 }) };
		server.state.appHash = new AppSignatureHelper(app).getAppSignatureHashes().get(0);
	}

	/** What the app asks for at its first start, given. */
	static void grantPermissions(Application app) {
		shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS,
				Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.CALL_PHONE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void tearDown() {
		TestPurchases.unpaid();
		if (CertTranHandler.getInstance() != null)
			CertTranHandler.getInstance().stopCertTran();
		server.stop();
	}

	// ---- the jobs ----

	@Test
	public void firstStartShowsTheIntroPages() throws Exception {
		// a site keyword changed since the app's baseline date reaches the keyword store (LoadTask)
		server.state.sites.add(new ServerState.Site("US", "2020-01-02 03:04:05", "7\tgoogle"));
		ViewIntroInfo pages = next(startAsNewUser(), ViewIntroInfo.class);
		await("keyword", new Callable<Boolean>() {
			public Boolean call() {
				java.util.List<com.TelsaTo.model.KeywordInfo> keywords = AppState.keywordDb.getAllKeywords();
				return keywords != null && keywords.size() == 1 && keywords.get(0).keyword.equals("google");
			}
		});
		// the bundled site list was copied out of the assets into the app's databases
		assertTrue(app.getDatabasePath("site_information.db").exists());
		assertEquals(6, AppState.sites.size());
		assertEquals("2020-01-02 03:04:05", app.getSharedPreferences("last_update_date_location_US", 0)
				.getString("last_update_date_location_US", ""));
		ViewFlipper flipper = pages.findViewById(R.id.viewFlipper);
		assertEquals(0, flipper.getDisplayedChild());
		pages.findViewById(R.id.intro_next).performClick();
		assertEquals(1, flipper.getDisplayedChild());
		pages.findViewById(R.id.intro_end).performClick();
		next(pages, AgreeMain.class);
	}

	@Test
	public void termsAreRefusedWithoutTheRequiredOnes() throws Exception {
		AgreeMain terms = toTerms();
		terms.findViewById(R.id.cb_agree1).performClick();
		terms.findViewById(R.id.bt_next).performClick();
		assertShown(terms.getString(R.string.all_agree_check_plz));
		assertNull(shadowOf(app).getNextStartedActivity());

		// "agree all" ticks both required boxes and the optional push one
		terms.findViewById(R.id.cb_agree3).performClick();
		assertTrue(((CheckBox) terms.findViewById(R.id.cb_agree2)).isChecked());
		assertTrue(((CheckBox) terms.findViewById(R.id.cb_push)).isChecked());
		terms.findViewById(R.id.bt_next).performClick();
		next(terms, ViewInputEmailPhone.class);
	}

	@Test
	public void malformedEmailIsRefusedAndAGoodOneAsksForThePhoneCode() throws Exception {
		ViewInputEmailPhone screen = toEmailAndPhone();
		type(screen, R.id.et_phone_number_1, PHONE);
		type(screen, R.id.et_email_1, "new.example.com");
		screen.findViewById(R.id.btn_title_right).performClick();
		assertShown(screen.getString(R.string.err_input_email_invalid));
		assertTrue(server.state.outbox.isEmpty());

		type(screen, R.id.et_email_1, EMAIL);
		screen.findViewById(R.id.btn_title_right).performClick();
		awaitNext(screen, Confirm_number_input.class);
		assertTrue(codeSentTo("+" + NATION + PHONE).matches("[0-9]{4}"));
		assertEquals(EMAIL, AppState.email);
	}

	@Test
	public void unpaidUserMeetsThePurchasePromptAndGoesNoFurther() throws Exception {
		AgreeMain terms = toTerms();
		terms.findViewById(R.id.cb_agree3).performClick();
		terms.findViewById(R.id.bt_next).performClick();
		final ViewInputEmailPhone screen = next(terms, ViewInputEmailPhone.class);
		idle();
		assertTrue("no purchase prompt", screen.paymentDialog.isShowing());

		screen.paymentDialog.dismiss();
		type(screen, R.id.et_phone_number_1, PHONE);
		type(screen, R.id.et_email_1, EMAIL);
		screen.findViewById(R.id.btn_title_right).performClick();
		await("purchase prompt", new Callable<Boolean>() {
			public Boolean call() {
				return screen.paymentDialog.isShowing();
			}
		});
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(server.state.outbox.isEmpty());
	}

	@Test
	public void wrongSmsCodeIsRefusedAndTheCodeBySmsGoesOnToThePin() throws Exception {
		Confirm_number_input screen = toSmsCode();
		String code = codeSentTo("+" + NATION + PHONE);
		// too short: refused here, no try of the code used up
		type(screen, R.id.et_phone_number_1, "12");
		for (int i = 0; i < 2; i++) {
			TestScreens.clearTapGuard();
			screen.findViewById(R.id.btn_title_right).performClick();
			awaitShown(screen.getString(R.string.err_certify_num));
		}
		TestScreens.clearTapGuard();
		type(screen, R.id.et_phone_number_1, code.equals("0000") ? "1111" : "0000");
		screen.findViewById(R.id.btn_title_right).performClick();
		awaitShown(screen.getString(R.string.err_certify_num));
		assertNull(shadowOf(app).getNextStartedActivity());

		type(screen, R.id.et_phone_number_1, "");
		receiveSms(lastTextTo("+" + NATION + PHONE));
		assertEquals(code, text(screen, R.id.et_phone_number_1));
		screen.findViewById(R.id.btn_title_right).performClick();
		awaitStarted(screen, PinReg.class);
		assertTrue(server.state.users.isEmpty());	// registered only with the PIN
	}

	@Test
	public void emptyPhoneNumberIsRefusedAndTheChosenCountryGetsTheCode() throws Exception {
		Confirm_number_input codeScreen = toSmsCode();
		// "send the code again" leads to the phone number screen
		codeScreen.findViewById(R.id.tv_guide_sms2).performClick();
		phone_number_input screen = next(codeScreen, phone_number_input.class);
		type(screen, R.id.et_phone_number_1, "");
		screen.findViewById(R.id.btn_title_right).performClick();
		assertShown(screen.getString(R.string.empty_phone_number));
		int sent = server.state.outbox.size();

		screen.findViewById(R.id.et_phone_number_0).performClick();
		ListView countries = ShadowDialog.getLatestDialog().findViewById(R.id.lv_popup_account_list);
		countries.performItemClick(null, 2, 0);	// "Japan +81"
		assertEquals("+81", text(screen, R.id.et_phone_number_0));
		type(screen, R.id.et_phone_number_1, "9012345678");
		screen.findViewById(R.id.btn_title_right).performClick();
		awaitNext(screen, Confirm_number_input.class);
		assertEquals(sent + 1, server.state.outbox.size());
		assertTrue(codeSentTo("+819012345678").matches("[0-9]{4}"));
	}

	@Test
	public void malformedEmailIsRefusedAndTheEmailScreenLeadsThroughTheChosenCountrysCodeToThePin() throws Exception {
		// the e-mail screen is where the phone number screen's back key leads
		Confirm_number_input codeScreen = toSmsCode();
		codeScreen.findViewById(R.id.tv_guide_sms2).performClick();
		phone_number_input phone = next(codeScreen, phone_number_input.class);
		phone.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// it sends the paid user's receipt again; the answer resets "send_adid" and sends the (empty) e-mail field
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putBoolean("send_adid", true).commit();
		Confirm_email_input screen = next(phone, Confirm_email_input.class);
		await("the receipt's answer", () -> !prefs.getBoolean("send_adid", true));
		type(screen, R.id.et_email_1, "other.example.com");
		screen.findViewById(R.id.btn_title_right).performClick();
		assertShown(screen.getString(R.string.err_input_email_invalid));
		assertNull(shadowOf(app).getNextStartedActivity());

		type(screen, R.id.et_email_1, "other@example.com");
		screen.findViewById(R.id.btn_title_right).performClick();
		phone = awaitNext(screen, phone_number_input.class);
		assertEquals("other@example.com", AppState.email);
		phone.findViewById(R.id.et_phone_number_0).performClick();
		ShadowDialog.getLatestDialog().<ListView>findViewById(R.id.lv_popup_account_list).performItemClick(null, 2, 0);	// "Japan +81"
		type(phone, R.id.et_phone_number_1, "9012345678");
		phone.findViewById(R.id.btn_title_right).performClick();
		Confirm_number_input codeInput = awaitNext(phone, Confirm_number_input.class);
		String code = codeSentTo("+819012345678");
		type(codeInput, R.id.et_phone_number_1, code.equals("0000") ? "1111" : "0000");
		codeInput.findViewById(R.id.btn_title_right).performClick();
		awaitShown(codeInput.getString(R.string.err_certify_num));
		type(codeInput, R.id.et_phone_number_1, code);
		codeInput.findViewById(R.id.btn_title_right).performClick();
		PinReg pin = awaitNext(codeInput, PinReg.class);
		enterPin(pin, "1357");
		awaitText(pin, R.id.nf_num_pin_desc_second, pin.getString(R.string.regist_retry));
		enterPin(pin, "1357");
		awaitStarted(pin, RandNumInput.class);
		assertEquals("81", server.state.findUser("9012345678", "other@example.com").nation);
	}

	@Test
	public void serverTestScreenConnectsToTheTypedAddressAndPort() throws Exception {
		AppState.primaryPort = 1;
		IntroIpPortTest screen = Robolectric.buildActivity(IntroIpPortTest.class).setup().get();
		assertEquals("1", text(screen, R.id.et_port2));
		type(screen, R.id.et_port2, "port");	// not a number: nothing is tried
		screen.findViewById(R.id.bt_start).performClick();
		assertEquals(1, AppState.primaryPort);
		assertFalse(text(screen, R.id.tv_log).equals("Connecting.."));

		type(screen, R.id.et_port2, String.valueOf(server.port()));
		screen.findViewById(R.id.bt_start).performClick();
		awaitText(screen, R.id.tv_log, "CONNECT_SUC");
		assertEquals(server.port(), AppState.primaryPort);
		ServerConnection.close();
	}

	@Test
	public void mismatchedSecondPinIsRefusedAndTheSamePinTwiceRegisters() throws Exception {
		DialogManager.lock = new app.daldator.DaldatorWrapper();	// no data key from an earlier test
		PinReg screen = toPin();
		enterPin(screen, "1357");
		awaitText(screen, R.id.nf_num_pin_desc_second, screen.getString(R.string.regist_retry));
		enterPin(screen, "2468");
		assertEquals(screen.getString(R.string.re_password2), text(screen, R.id.nf_num_pin_desc_second));
		assertNull(server.state.findUser(PHONE, EMAIL));

		enterPin(screen, "1357");
		awaitText(screen, R.id.nf_num_pin_desc_second, screen.getString(R.string.regist_retry));
		enterPin(screen, "1357");
		awaitStarted(screen, RandNumInput.class);
		ServerState.User user = server.state.findUser(PHONE, EMAIL);
		assertEquals("1357", user.pin);
		assertEquals(NATION, user.nation);
		assertEquals(EMAIL, new AppInfoDbHelper(app).getAll().get(0).getEmail());

		// the new user's first login, saved straight after the sign-up, reaches the server
		Intent open = new Intent(app, PartnerSave.class).putExtra("title", "Shop").putExtra("url", "https://shop.example.com");
		PartnerSave save = Robolectric.buildActivity(PartnerSave.class, open).setup().get();
		type(save, R.id.autoCompleteTextView, "kim");
		save.onKeypadInput(SiteAccountsTest.keypad("et_partner_info_pw", "Pa55word!"));
		TestScreens.tap(save.findViewById(R.id.btn_ok));
		await("the login on the server", () -> user.logins.size() == 1);
	}

	@Test
	public void fingerprintIsRegisteredAfterThePin() throws Exception {
		ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
		fingerprints.setIsHardwareDetected(true);
		fingerprints.setDefaultFingerprints(1);
		shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
		shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
		TestAndroidKeyStore.install();
		PinReg pin = toPin();
		enterPin(pin, "1357");
		awaitText(pin, R.id.nf_num_pin_desc_second, pin.getString(R.string.regist_retry));
		enterPin(pin, "1357");
		Intent intent = awaitStarted(pin, RegistFingerPrint.class);
		assertEquals(3, intent.getIntExtra("intent_type", 0));

		RegistFingerPrint screen = next(pin, RegistFingerPrint.class);
		screen.findViewById(R.id.bt_finger_print_next2).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		fingerprints.authenticationSucceeds();
		awaitStarted(screen, RandNumInput.class);
		android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals("YES", prefs.getString("fingerprint_use", ""));
		assertFalse(prefs.getString("fingerprint_data", "").isEmpty());
	}

	@Test
	public void returningUserStartGoesToThePinCheck() throws Exception {
		server.state.addUser(NATION, PHONE, EMAIL).pin = "1357";
		AppInfoDbHelper db = new AppInfoDbHelper(app);
		db.insert(NATION, PHONE, "vendor", "guid-1", EMAIL, "device-1");
		app.getSharedPreferences("permission_popup", 0).edit().putBoolean("permission_popup", false).commit();

		Intro intro = launch();
		awaitStarted(intro, ViewPinCheck.class);
		assertEquals(View.INVISIBLE, intro.findViewById(R.id.ll_join).getVisibility());
	}

	// ---- the way there, through the screens' own intents ----

	static Intro launch() {
		return Robolectric.buildActivity(Intro.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.TelsaTo")).setup().get();
	}

	/** The first start: the permission notice, then the join button once the start's requests are answered. */
	static Intro startAsNewUser() throws Exception {
		final Intro intro = launch();
		intro.permissionDialog.findViewById(R.id.custom_permission_dialog_btn).performClick();
		await("join button", new Callable<Boolean>() {
			public Boolean call() {
				return intro.findViewById(R.id.ll_join).getVisibility() == View.VISIBLE;
			}
		});
		intro.findViewById(R.id.btn_join).performClick();
		return intro;
	}

	static AgreeMain toTerms() throws Exception {
		ViewIntroInfo pages = next(startAsNewUser(), ViewIntroInfo.class);
		pages.findViewById(R.id.intro_end).performClick();
		return next(pages, AgreeMain.class);
	}

	ViewInputEmailPhone toEmailAndPhone() throws Exception {
		return toEmailAndPhone(server);
	}

	/** The e-mail and phone screen of a user who has bought the subscription. */
	static ViewInputEmailPhone toEmailAndPhone(StubServer server) throws Exception {
		server.state.receiptKey = TestPurchases.storeKey();
		TestPurchases.own(TestPurchases.signed("{\"orderId\":\"GPA.1100-0001\",\"packageName\":\"com.TelsaTo\","
				+ "\"productId\":\"telsato_month\",\"purchaseTime\":" + System.currentTimeMillis()
				+ ",\"purchaseState\":0,\"purchaseToken\":\"tok-1\",\"autoRenewing\":true}"));
		AgreeMain terms = toTerms();
		terms.findViewById(R.id.cb_agree1).performClick();
		terms.findViewById(R.id.cb_agree2).performClick();
		terms.findViewById(R.id.bt_next).performClick();
		ViewInputEmailPhone screen = next(terms, ViewInputEmailPhone.class);
		idle();
		assertFalse("purchase prompt for a paid user", screen.paymentDialog.isShowing());
		screen.findViewById(R.id.et_phone_number_0).performClick();
		ShadowDialog.getLatestDialog().<ListView>findViewById(R.id.lv_popup_account_list).performItemClick(null, 0, 0);
		return screen;
	}

	Confirm_number_input toSmsCode() throws Exception {
		ViewInputEmailPhone screen = toEmailAndPhone();
		type(screen, R.id.et_phone_number_1, PHONE);
		type(screen, R.id.et_email_1, EMAIL);
		screen.findViewById(R.id.btn_title_right).performClick();
		return awaitNext(screen, Confirm_number_input.class);
	}

	PinReg toPin() throws Exception {
		Confirm_number_input screen = toSmsCode();
		type(screen, R.id.et_phone_number_1, codeSentTo("+" + NATION + PHONE));
		screen.findViewById(R.id.btn_title_right).performClick();
		return awaitNext(screen, PinReg.class);
	}

	/** A PIN typed on the keypad: the keypad hands the screen its input encrypted, as its callback's label. */
	static void enterPin(PinReg screen, String pin) {
		NFilterUtils keypad = NFilterUtils.getInstance();
		byte[] pressed = new byte[pin.length()];
		for (int i = 0; i < pin.length(); i++)
			pressed[i] = keypad.decodeBytes(String.valueOf(pin.charAt(i)).getBytes())[0];
		CommandData input = new CommandData();
		input.setData("et3".getBytes());
		input.setStatus(pin.length());
		input.setLabel(keypad.decodeToString(keypad.encodeBytes(pressed)));
		screen.secureKeypad.callback.onResult(input);
		idle();
	}

	static void awaitText(final Activity screen, final int id, final String value) throws Exception {
		await(value, new Callable<Boolean>() {
			public Boolean call() {
				return text(screen, id).equals(value);
			}
		});
	}

	// ---- helpers ----

	/** The screen that the given one started, created as Android creates it from the intent. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static <T extends Activity> T awaitNext(Activity from, Class<T> type) throws Exception {
		awaitStarted(from, type);
		return next(from, type);
	}

	/** Waits until the screen has started the next one, and checks which. */
	static Intent awaitStarted(final Activity from, Class<?> type) throws Exception {
		await(type.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadowOf(from).peekNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Runs the main looper until the condition holds, for up to ten seconds. */
	static void await(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call())
				return;
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void assertShown(String message) throws Exception {
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		assertTrue("dialog closed", dialog.isShowing());
		assertTrue("not shown: " + message, TestScreens.containsText(dialog.getWindow().getDecorView(), message));
	}

	static void awaitShown(final String message) throws Exception {
		await(message, new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing() && TestScreens.containsText(dialog.getWindow().getDecorView(), message);
			}
		});
	}

	String lastTextTo(String to) {
		synchronized (server.state) {
			for (int i = server.state.outbox.size() - 1; i >= 0; i--) {
				ServerState.Sent sent = server.state.outbox.get(i);
				if (sent.to.equals(to))
					return sent.text;
			}
		}
		throw new AssertionError("nothing sent to " + to);
	}

	/** The code in the last square brackets of the last text sent to this address. */
	String codeSentTo(String to) {
		String text = lastTextTo(to);
		return text.substring(text.lastIndexOf('[') + 1, text.lastIndexOf(']'));
	}

	/** Delivers a text as the platform delivers an SMS: an SMS_RECEIVED broadcast with a GSM deliver PDU (UCS-2). */
	void receiveSms(String text) {
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		byte[] head = { 0x00, 0x04, 0x04, (byte) 0x81, 0x21, 0x43, 0x00, 0x08,
				0x42, 0x20, 0x11, 0x01, 0x00, 0x00, 0x00, (byte) body.length };
		byte[] pdu = new byte[head.length + body.length];
		System.arraycopy(head, 0, pdu, 0, head.length);
		System.arraycopy(body, 0, pdu, head.length, body.length);
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu }));
		idle();
	}
}
