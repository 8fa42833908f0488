package com.TelsaTo;

import static com.TelsaTo.TestScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.TelsaTo.Browser.LoginWebView;
import com.TelsaTo.database.AppInfoDbHelper;
import com.TelsaTo.database.LoginInfoDbHelper;
import com.TelsaTo.fingerprint.FingerprintKeyStore;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.stubserver.AccountsFlow;
import com.TelsaTo.stubserver.ServerState;
import com.TelsaTo.stubserver.StubServer;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestPurchases;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melvivio.nfilter.SecureKeypad;
import com.melvivio.nfilter.command.view.CommandData;
import com.melvivio.nfilter.util.NFilterUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

/**
 * A returning user unlocks the app: from the app's start (Intro) for a user the server and this
 * device know, with the server replacement on a loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class PinCheckTest {

	static final String NATION = "82", PHONE = "01012345678", EMAIL = "kim@example.com", PIN = "1357";

	Application app;
	StubServer server;
	ServerState.User user;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = TestServer.startLinked();
		AppState.sessionToken = null;
		AppState.accountList = null;
		AppState.goPinCheck = false;
		AppState.selectPartnerMode = false;
		AppState.firebaseAnalytics = FirebaseAnalytics.getInstance(app);
		DialogManager.lock = new app.daldator.DaldatorWrapper();
		user = server.state.addUser(NATION, PHONE, EMAIL);
		user.pin = PIN;
		server.state.receiptKey = TestPurchases.storeKey();
		// this device's record of the registered user, and the start's permissions already given
		AppState.appInfoDb = new AppInfoDbHelper(app);
		AppState.appInfoDb.deleteAll();
		AppState.appInfoDb.insert(NATION, PHONE, "vendor", "guid-1", EMAIL, "device-1");
		AppState.appInfoList = AppState.appInfoDb.getAll();
		app.getSharedPreferences("permission_popup", 0).edit().putBoolean("permission_popup", false).commit();
		shadowOf(app).grantPermissions(android.Manifest.permission.GET_ACCOUNTS, android.Manifest.permission.READ_CONTACTS,
				android.Manifest.permission.READ_PHONE_NUMBERS, android.Manifest.permission.CALL_PHONE);
	}

	@After
	public void tearDown() {
		TestPurchases.unpaid();
		BaseActivity.stopSyncTimer();
		if (CertTranHandler.getInstance() != null)
			CertTranHandler.getInstance().stopCertTran();
		server.stop();
	}

	static Intent awaitStart(final Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		await("a screen after " + from.getClass().getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	static String screenOf(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** The monthly subscription, as the store reports it to a paying user (tests only). */
	public static Purchase paid() throws Exception {
		Purchase purchase = TestPurchases.signed("{\"orderId\":\"GPA.3301-0001\",\"packageName\":\"com.TelsaTo\",\"productId\":\"telsato_month\","
				+ "\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":0,\"purchaseToken\":\"tok-1\",\"autoRenewing\":true}");
		TestPurchases.own(purchase);
		return purchase;
	}

	/** A site login this device saved in an earlier session, under the user's data key. */
	void storedLogin() {
		DialogManager.lock.makeDek32Bytes(Base64.getDecoder().decode(user.dataKey));
		AppState.loginInfoDb = new LoginInfoDbHelper(app);
		AppState.loginInfoDb.insertEntry("0", 0, "kim.user", "id-hash".getBytes(), "kim.user".getBytes(), "secret".getBytes(),
				"example.com", "Example", "https://example.com", "", "", "", "", 1);
		// the app ends: the data key is gone with it
		DialogManager.lock = new app.daldator.DaldatorWrapper();
		AppState.accountList = null;
	}

	/** The app's start up to the PIN screen it opens for the registered user. */
	<T extends Activity> ActivityController<T> startApp(Class<T> pinScreen) throws Exception {
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
		Intent next = awaitStart(intro);
		// a main screen that an earlier unlock in the same test opens late is not Intro's
		while (screenOf(next).equals(PartnerList.class.getName()) || screenOf(next).equals(LoginWebView.class.getName()))
			next = awaitStart(intro);
		assertEquals(pinScreen.getName(), screenOf(next));
		return openPinScreen(pinScreen, next);
	}

	/** A PIN screen started with this intent, once its own link is up. */
	static <T extends Activity> ActivityController<T> openPinScreen(Class<T> pinScreen, Intent next) throws Exception {
		// the PIN screen makes its own link; the store's answer and the user come once it is up
		ActivityController<T> pin = Robolectric.buildActivity(pinScreen, next).create().start().postCreate(null).resume();
		android.os.Handler link = pin.get() instanceof ViewPinCheck ? ((ViewPinCheck) pin.get()).messageHandler
				: ((ViewPinCheckLoadData) pin.get()).messageHandler;
		for (int i = 0; i < 500 && !link.hasMessages(101); i++)
			Thread.sleep(20);
		pin.visible();
		ShadowLooper.idleMainLooper();
		return pin;
	}

	/** The digits as the secure keypad reports them to the screen, one report a key press. */
	public static void typePin(SecureKeypad keypad, String pin) {
		NFilterUtils utils = NFilterUtils.getInstance();
		byte[] pressed = new byte[pin.length()];
		for (int i = 0; i < pin.length(); i++) {
			pressed[i] = utils.decodeBytes(String.valueOf(pin.charAt(i)).getBytes())[0];
			CommandData data = new CommandData();
			data.setData("et3".getBytes());
			data.setLabel(utils.decodeToString(utils.encodeBytes(Arrays.copyOf(pressed, i + 1))));
			data.setStatus(i + 1);
			keypad.callback.onResult(data);
		}
	}

	/** The user's PIN screen passed, up to the screen the app goes on to. */
	Intent unlockWithPin(ViewPinCheck screen) throws Exception {
		typePin(screen.secureKeypad, PIN);
		return awaitStart(screen);
	}

	@Test
	public void rightPinOpensTheMainScreenWithTheStoredData() throws Exception {
		paid();
		storedLogin();
		user.autoBackupTime = 6;
		ViewPinCheck screen = startApp(ViewPinCheck.class).get();
		assertFalse("a paying user sees no subscription prompt", screen.popupDialog.isShowing());
		assertNull("the data is locked until the PIN is checked", AppState.loginInfoDb.reloadSorted());

		Intent next = unlockWithPin(screen);

		// no PC paired: the PC's number is asked for, with the stored logins readable again
		assertEquals(RandNumInput.class.getName(), screenOf(next));
		assertTrue(screen.isFinishing());
		assertEquals(1, AppState.accountList.size());
		AccountInfo login = AppState.accountList.get(0);
		assertEquals("example.com", login.domain);
		assertEquals("kim.user", login.idDisplay);
		assertEquals("secret", new String(login.pw));
		// with the user's settings the server keeps
		assertEquals(6, app.getSharedPreferences("auto_backup_time", 0).getInt("auto_backup_time", 0));
	}

	@Test
	public void aPairedPcOpensTheListToChooseTheLoginToSend() throws Exception {
		paid();
		AccountsFlow.addPc(server.state).user = user;
		Intent next = unlockWithPin(startApp(ViewPinCheck.class).get());
		assertEquals(PartnerList.class.getName(), screenOf(next));
		assertTrue(AppState.selectPartnerMode);
	}

	@Test
	public void wrongPinsAreRefusedCountedAndLockTheUser() throws Exception {
		paid();
		ViewPinCheck screen = startApp(ViewPinCheck.class).get();
		TextView message = (TextView) screen.findViewById(R.id.nf_num_pin_desc_second);
		for (int left = 4; left >= 1; left--) {
			final String expected = app.getString(R.string.pin_retry, left);
			typePin(screen.secureKeypad, "2468");
			await(left + " tries left", () -> expected.equals(message.getText().toString()));
		}
		assertNull(shadowOf(screen).getNextStartedActivity());

		// the fifth wrong PIN locks the user; after wrong tries here, the screen asks to verify the mail
		typePin(screen.secureKeypad, "2468");
		String verify = app.getString(R.string.password_err_email_verify1) + EMAIL + app.getString(R.string.password_err_email_verify2);
		await("the lock", () -> shows(screen.alertDialog, verify));
		assertEquals(5, user.wrongPins);
		assertEquals(app.getString(R.string.pin_input), message.getText().toString());

		// locked: the right PIN is refused as well, and a new PIN screen says so at its first try
		screen.alertDialog.dismiss();
		ViewPinCheck again = startApp(ViewPinCheck.class).get();
		typePin(again.secureKeypad, PIN);
		String unlockMail = app.getString(R.string.password_err_email_defence1) + EMAIL + app.getString(R.string.password_err_email_defence2);
		await("the lock at the first try", () -> shows(again.alertDialog, unlockMail));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** The dialog is up and shows this text. */
	static boolean shows(android.app.Dialog dialog, String text) {
		return dialog != null && dialog.isShowing() && !TestScreens.withText(dialog.getWindow().getDecorView(), text).isEmpty();
	}

	@Test
	public void subscriptionPromptCoversThePinScreenUntilPaidFromIt() throws Exception {
		registerFingerprint();
		ViewPinCheck screen = startApp(ViewPinCheck.class).get();

		// unpaid, as the store answers by default: the prompt covers the PIN screen, no fingerprint
		assertTrue(screen.popupDialog.isShowing());
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertNull(pendingFingerprint());
		pressBuy(screen);
		assertTrue("the store refused: the prompt stays", screen.popupDialog.isShowing());

		// the store takes the payment (tests only): the receipt reaches the server and the prompt goes
		paid();
		pressBuy(screen);
		await("the receipt", () -> server.state.receipts.containsKey("GPA.3301-0001"));
		await("the prompt closed", () -> !screen.popupDialog.isShowing());
	}

	private static void pressBuy(ViewPinCheck screen) throws Exception {
		// the button drops a tap within a second of the last one (of an earlier test too)
		TestScreens.clearTapGuard();
		screen.popupDialog.findViewById(R.id.submit_bt).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void fingerprintUnlocksTheLockedAppWhereRegistered() throws Exception {
		paid();
		app.getSharedPreferences("logout_time", 0).edit().putString("logout_time", "60").commit();
		ActivityController<ViewPinCheck> first = startApp(ViewPinCheck.class);
		Intent main = unlockWithPin(first.get());
		first.pause().stop().destroy();
		// any screen of the app in front
		ActivityController<?> front = Robolectric.buildActivity(ViewHelp.class).setup();
		registerFingerprint();

		// idle for the lock time: the app locks and opens the PIN check on the same link
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		Intent lock = shadowOf(front.get()).getNextStartedActivity();
		assertEquals(ViewPinCheck.class.getName(), screenOf(lock));
		ViewPinCheck screen = Robolectric.buildActivity(ViewPinCheck.class, lock).setup().get();
		await("the paid check and the sensor", () -> pendingFingerprint() != null);

		fingerprintShadow(screen.getSystemService(FingerprintManager.class)).authenticationSucceeds();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		Intent next = awaitStart(screen);
		assertEquals(screenOf(main), screenOf(next));
		assertEquals(0, user.wrongPins);
	}

	@Test
	public void lockComesBackAfterTheSetIdleTime() throws Exception {
		paid();
		app.getSharedPreferences("logout_time", 0).edit().putString("logout_time", "300").commit();
		ActivityController<ViewPinCheck> pin = startApp(ViewPinCheck.class);
		unlockWithPin(pin.get());
		// once: the data load is asked for after the last partner template has come
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedActivity());
		pin.pause().stop().destroy();
		ActivityController<ViewHelp> front = Robolectric.buildActivity(ViewHelp.class).setup();

		// a touch starts the idle time again
		ShadowLooper.idleMainLooper(200, TimeUnit.SECONDS);
		front.get().onUserInteraction();
		ShadowLooper.idleMainLooper(299, TimeUnit.SECONDS);
		assertNull(shadowOf(front.get()).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(ViewPinCheck.class.getName(), screenOf(shadowOf(front.get()).getNextStartedActivity()));
		assertTrue(front.get().isFinishing());
	}

	@Test
	public void loadScreenOpensThePartnerListOrTheBrowserAsTheUserChose() throws Exception {
		paid();
		storedLogin();
		user.startState = 1;
		app.getSharedPreferences("tutorial_viewing", 0).edit().putBoolean("tutorial_viewing", true).commit();
		ViewPinCheckLoadData screen = startApp(ViewPinCheckLoadData.class).get();
		typePin(screen.keypad, PIN);
		Intent next = awaitStart(screen);
		assertEquals(PartnerList.class.getName(), screenOf(next));
		assertEquals("kim.user", AppState.accountList.get(0).idDisplay);

		// the user who has not chosen the list gets the login browser on the home page
		app.getSharedPreferences("tutorial_viewing", 0).edit().putBoolean("tutorial_viewing", false).commit();
		DialogManager.lock = new app.daldator.DaldatorWrapper();
		AppState.sessionToken = null;
		ViewPinCheckLoadData browser = startApp(ViewPinCheckLoadData.class).get();
		typePin(browser.keypad, PIN);
		Intent web = awaitStart(browser);
		assertEquals(LoginWebView.class.getName(), screenOf(web));
		assertEquals(AppUtils.getHomeUrl(app), web.getStringExtra("url"));
	}

	/** Fingerprint login as the registration leaves it: the PIN under a key that needs the finger. */
	void registerFingerprint() throws Exception {
		TestAndroidKeyStore.install();
		shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
		FingerprintManager fingerprints = app.getSystemService(FingerprintManager.class);
		fingerprintShadow(fingerprints).setIsHardwareDetected(true);
		fingerprintShadow(fingerprints).setDefaultFingerprints(1);
		shadowOf(app).grantPermissions(android.Manifest.permission.USE_FINGERPRINT);
		// the key store's one instance keeps the first context it was given (of an earlier test too)
		java.lang.reflect.Field instance = FingerprintKeyStore.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		FingerprintKeyStore keys = new FingerprintKeyStore(app);
		keys.createKey();
		Cipher cipher = keys.createEncryptCipher();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putString("fingerprint_data", android.util.Base64.encodeToString(cipher.doFinal(PIN.getBytes()), android.util.Base64.DEFAULT))
				.putString("fingerprint_use", "YES").commit();
	}

	static ShadowFingerprintManager fingerprintShadow(FingerprintManager manager) {
		return (ShadowFingerprintManager) Shadow.extract(manager);
	}

	static Object pendingFingerprint() throws Exception {
		java.lang.reflect.Field pending = ShadowFingerprintManager.class.getDeclaredField("pendingCryptoObject");
		pending.setAccessible(true);
		return pending.get(null);
	}
}
