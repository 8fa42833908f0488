package com.TelsaTo.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static com.TelsaTo.TestScreens.withText;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.TelsaTo.BaseActivity;
import com.TelsaTo.CertTranHandler;
import com.TelsaTo.PinCheckTest;
import com.TelsaTo.R;
import com.TelsaTo.SiteAccountsTest;
import com.TelsaTo.ViewAccAndKeyboardSetting;
import com.TelsaTo.ViewTimeSet;
import com.TelsaTo.database.AppInfoDbHelper;
import com.TelsaTo.database.LoginInfoDbHelper;
import com.TelsaTo.stubserver.AccountsFlow;
import com.TelsaTo.stubserver.ServerState;
import com.TelsaTo.TestServer;
import com.TelsaTo.stubserver.StubServer;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.Base64Codec;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestPurchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The keyboard in another app's field, created and bound as the system does, with the server
 * replacement on a loopback port: it asks for the PIN, then types that app's saved login into the
 * field; a login added from it is typed and offered again; it locks after the lock time set in the
 * settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputImeTest {

	private static final int APP_UID = 10123;
	private static final String APP = "com.example.shop", PIN = "1357";

	private Application app;
	private StubServer server;
	private ServerState.User user;
	/** The text the keyboard committed into the app's fields. */
	private final List<String> committed = new ArrayList<String>();
	private ServiceController<InputIME> keyboard;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = TestServer.startLinked();
		AppState.sessionToken = null;
		AppState.goPinCheck = false;
		DialogManager.lock = new app.daldator.DaldatorWrapper();
		user = server.state.addUser("82", "01012345678", "kim@example.com");
		user.pin = PIN;
		AppState.appInfoDb = new AppInfoDbHelper(app);
		AppState.appInfoDb.deleteAll();
		AppState.appInfoDb.insert("82", "01012345678", "vendor", "guid-1", "kim@example.com", "device-1");
		AppState.appInfoList = AppState.appInfoDb.getAll();
		AppState.loginInfoDb = new LoginInfoDbHelper(app);
		AppState.loginInfoDb.deleteAll();
		// the subscription was bought in the app earlier: its receipt reached the server then
		Purchase bought = PinCheckTest.paid();
		server.state.receiptKey = TestPurchases.storeKey();
		TestServer.Link link = new TestServer.Link().connect();
		PacketSender.sendPurchase(bought.getOriginalJson(), bought.getSignature());
		await("the receipt", () -> !server.state.receipts.isEmpty());
		link.stopCertTran();
		// the app ended since: its link keys are gone
		DialogManager.lock = new app.daldator.DaldatorWrapper();
	}

	@After
	public void tearDown() {
		if (keyboard != null)
			keyboard.destroy();
		TestPurchases.unpaid();
		BaseActivity.stopSyncTimer();
		if (CertTranHandler.getInstance() != null)
			CertTranHandler.getInstance().stopCertTran();
		server.stop();
	}

	/** Runs the main looper, its clock 100 ms on a turn, until the condition holds (ten seconds at most). */
	private static void await(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (condition.call())
				return;
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	/** Ends the keyboard there was, creates it, binds it to a field of the app and starts input there, as the system does. */
	private void startKeyboardIn(String packageName) {
		if (keyboard != null)
			keyboard.destroy();
		shadowOf(app.getPackageManager()).setPackagesForUid(APP_UID, packageName);
		keyboard = Robolectric.buildService(InputIME.class).create();
		InputIME ime = keyboard.get();
		EditorInfo info = new EditorInfo();
		info.packageName = packageName;
		info.inputType = InputType.TYPE_CLASS_TEXT;
		InputConnection ic = new InputConnectionWrapper(new EditText(app).onCreateInputConnection(info), false) {
			@Override
			public boolean commitText(CharSequence text, int newCursorPosition) {
				committed.add(text.toString());
				return super.commitText(text, newCursorPosition);
			}
		};
		InputMethod im = (InputMethod) ime.onCreateInputMethodInterface();
		im.bindInput(new InputBinding(ic, null, APP_UID, 0));
		im.startInput(ic, info);
	}

	/** The PIN check the keyboard opened for the app, on the screen. */
	private ActivityController<IntroWeb> pinCheck() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(IntroWeb.class.getName(), intent.getComponent().getClassName());
		assertEquals(APP, intent.getStringExtra("domain"));
		return Robolectric.buildActivity(IntroWeb.class, intent).setup();
	}

	/** A login of the app saved as the app saves one: its halves on the server, the others here. */
	private void storedLogin(String id, String password) {
		DialogManager.lock.makeDek32Bytes(Base64.getDecoder().decode(user.dataKey));
		ArrayList<byte[]> ids = AppUtils.splitAndEncrypt(id), pws = AppUtils.splitEncryptedHalves(password);
		String key = String.format("%012d", ++user.lastLoginKey);
		user.logins.put(key, new AccountsFlow.Login(ids.get(1), pws.get(0), "www." + APP));
		AppState.loginInfoDb.insertEntry("", 0, AppUtils.maskSecondHalf(id),
				Base64Codec.encode(DialogManager.lock.idToSha256(id.getBytes())), ids.get(0), pws.get(1),
				APP, "shop", "www." + APP, "", APP, key, "app", 0);
		// the app ends: the data key is gone with it
		DialogManager.lock = new app.daldator.DaldatorWrapper();
	}

	@Test
	public void theAppsSavedLoginIsTypedInAfterThePinCheck() throws Exception {
		storedLogin("kim.shop", "s3cret!");
		startKeyboardIn(APP);
		IntroWeb pin = pinCheck().get();
		PinCheckTest.typePin(pin.keypad, PIN);

		await("the fill", () -> committed.size() == 2);
		assertEquals(Arrays.asList("kim.shop", "s3cret!"), committed);
	}

	@Test
	public void aWrongPinFillsNothing() throws Exception {
		storedLogin("kim.shop", "s3cret!");
		startKeyboardIn(APP);
		IntroWeb pin = pinCheck().get();
		PinCheckTest.typePin(pin.keypad, "2468");

		String retry = app.getString(R.string.pin_retry, 4);
		TextView message = (TextView) pin.findViewById(R.id.nf_num_pin_desc_second);
		await("the refusal", () -> retry.equals(message.getText().toString()));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertFalse(pin.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(0, committed.size());
	}

	@Test
	public void aLoginAddedFromTheKeyboardIsTypedInAndOfferedNextTime() throws Exception {
		startKeyboardIn(APP);
		IntroWeb pin = pinCheck().get();
		PinCheckTest.typePin(pin.keypad, PIN);

		// none saved for the app yet: the PIN check opens the form for its login
		Intent[] next = new Intent[1];
		await("the form", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(InputIdPwView.class.getName(), next[0].getComponent().getClassName());
		InputIdPwView form = Robolectric.buildActivity(InputIdPwView.class, next[0]).setup().get();
		form.handleKeypadInput(SiteAccountsTest.keypad("autoCompleteTextView", "kim.shop"));
		form.handleKeypadInput(SiteAccountsTest.keypad("et_partner_info_pw", "Pa55word!"));
		form.findViewById(R.id.btn_ok).performClick();

		await("the fill", () -> committed.size() == 2);
		assertEquals(Arrays.asList("kim.shop", "Pa55word!"), committed);
		assertEquals(1, user.logins.size());

		// the next field of the app: the same login, without the PIN
		committed.clear();
		startKeyboardIn(APP);
		await("the second fill", () -> committed.size() == 2);
		assertEquals(Arrays.asList("kim.shop", "Pa55word!"), committed);

		// the form again, the same ID and a new password from the keypad, shown: the login is overwritten
		committed.clear();
		form = Robolectric.buildActivity(InputIdPwView.class, next[0]).setup().get();
		form.handleKeypadInput(SiteAccountsTest.keypad("autoCompleteTextView", "kim.shop"));
		form.handleKeypadInput(SiteAccountsTest.keypad("et_partner_info_pw", "N3wPass!"));
		form.findViewById(R.id.btn_statePass).performClick();
		form.findViewById(R.id.btn_ok).performClick();
		ShadowLooper.idleMainLooper();
		withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.overwrite)).get(0).performClick();
		await("the fill after the overwrite", () -> committed.size() == 2);
		assertEquals(Arrays.asList("kim.shop", "N3wPass!"), committed);
		assertEquals(1, user.logins.size());
	}

	@Test
	public void theKeyboardLocksAfterTheLockTimeChosenInTheSettings() throws Exception {
		storedLogin("kim.shop", "s3cret!");
		ActivityController<ViewAccAndKeyboardSetting> settings = Robolectric.buildActivity(ViewAccAndKeyboardSetting.class).setup();
		settings.get().findViewById(R.id.btn_time_lock).performClick();
		ActivityController<ViewTimeSet> times = Robolectric.buildActivity(ViewTimeSet.class, shadowOf(app).getNextStartedActivity()).setup();
		times.get().findViewById(R.id.rl_time_set_5).performClick();
		times.get().findViewById(R.id.btn_back).performClick();
		// the settings screen comes back with the chosen time
		ActivityController<ViewAccAndKeyboardSetting> back = Robolectric.buildActivity(ViewAccAndKeyboardSetting.class, shadowOf(app).getNextStartedActivity()).setup();
		assertEquals(app.getString(R.string.time_set_5), ((TextView) back.get().findViewById(R.id.tv_time_lock_state)).getText().toString());
		settings.pause().stop().destroy();
		times.pause().stop().destroy();
		back.pause().stop().destroy();

		startKeyboardIn(APP);
		ActivityController<IntroWeb> pin = pinCheck();
		PinCheckTest.typePin(pin.get().keypad, PIN);
		await("the fill", () -> committed.size() == 2);
		pin.pause().stop().destroy();

		// five idle minutes later the keyboard locks: the next field of the app asks for the PIN again
		ShadowLooper.idleMainLooper(299, TimeUnit.SECONDS);
		assertFalse(AppState.goPinCheck);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		startKeyboardIn(APP);
		pinCheck();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(2, committed.size());
	}
}
