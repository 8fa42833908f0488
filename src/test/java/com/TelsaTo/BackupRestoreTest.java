package com.TelsaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.TelsaTo.database.AppInfoDbHelper;
import com.TelsaTo.database.LoginInfoDbHelper;
import com.TelsaTo.database.SecuHalfDataHelper;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.stubserver.CloudServer;
import com.TelsaTo.stubserver.ServerState;
import com.TelsaTo.stubserver.StubServer;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.Base64Codec;
import com.TelsaTo.utility.EmailChangeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Backup and restore from the backup screens, with the server replacement and the cloud
 * replacement on loopback ports: the restored logins and wallet records equal what was backed up.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

	private static final String EMAIL = "kim@example.com";
	private static long startsAt = 0;
	private StubServer server;
	private CloudServer cloud;
	private TestServer.Link link;
	private ServerState.User user;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// the clock starts again with each test, the screens' last-tap time does not: start after the last test's taps
		startsAt += 600000;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(startsAt));
		server = TestServer.startLinked();
		cloud = CloudServer.start(0);
		AppState.cloudUrl = "http://127.0.0.1:" + cloud.port() + "/";
		AppState.emailStatus = "N";

		// the user as the app holds it after sign-up and the PIN check: its row, the data key, its logins and wallet
		user = server.state.addUser("82", "01012345678", EMAIL);
		AppState.appInfoDb = new AppInfoDbHelper(app);
		AppState.appInfoDb.insert("82", "01012345678", "google", "guid-1", EMAIL, "device-0001");
		AppState.appInfoList = AppState.appInfoDb.getAll();
		DialogManager.lock.makeDek32Bytes(java.util.Base64.getDecoder().decode(user.dataKey));
		AppState.loginInfoDb = new LoginInfoDbHelper(app);
		AppState.loginInfoDb.insertEntry("", 0, "ki****", "aWRoYXNoMQ==".getBytes(), "idhalf-1".getBytes(), "pwhalf-1".getBytes(),
				"example.com", "Example", "https://example.com/login", "logo1.png", "", "101", null, 3);
		AppState.loginInfoDb.insertEntry("", 0, "le****", "aWRoYXNoMg==".getBytes(), "idhalf-2".getBytes(), "pwhalf-2".getBytes(),
				"shop.test", "Shop", "https://shop.test/", "logo2.png", "", "102", null, 2);
		SecuHalfDataHelper wallet = new SecuHalfDataHelper(app);
		wallet.insertRecord("C1", "card-1", "card half".getBytes(), "VISA", "**** 1234", "12/29");
		wallet.insertRecord("N1", "note-1", "note half".getBytes(), "Note", "", "");

		link = new TestServer.Link().logIn("82", "01012345678", EMAIL);
	}

	@After
	public void tearDown() {
		link.stopCertTran();
		server.stop();
		cloud.stop();
	}

	@Test
	public void googleDriveBackupRestoresIntoEmptiedApp() throws Exception {
		String logins = logins(), wallet = wallet();
		ViewBackUp backup = openBackUp(R.id.backup_btn);
		signInToGoogle(backup, R.id.rl_google);
		// signed in, the wait it showed is over
		assertFalse(DialogManager.messageDialog != null && DialogManager.messageDialog.isShowing());
		tap(backup, R.id.bt_google_restore);
		signInToGoogle(backup, -1);
		await(() -> shows(R.string.backup_COMPLETE));

		emptyApp();
		ViewBackUp restore = openBackUp(R.id.restore_btn);
		tap(restore, R.id.bt_google_restore);
		signInToGoogle(restore, -1);
		await(() -> shows(R.string.restore_COMPLETE));
		assertEquals(logins, logins());
		assertEquals(wallet, wallet());
	}

	@Test
	public void dropboxBackupRestoresIntoEmptiedApp() throws Exception {
		String logins = logins(), wallet = wallet();
		ActivityController<ViewBackUp> screen = Robolectric.buildActivity(ViewBackUp.class, started(R.id.backup_btn)).setup();
		tap(screen.get(), R.id.rl_dropbox);
		screen.pause().resume();	// back from the Dropbox sign-in
		await(() -> screen.get().findViewById(R.id.bt_dropbox_restore).getVisibility() == View.VISIBLE);
		tap(screen.get(), R.id.bt_dropbox_restore);
		await(() -> shows(R.string.backup_COMPLETE));

		emptyApp();
		ViewBackUp restore = openBackUp(R.id.restore_btn);
		tap(restore, R.id.bt_dropbox_restore);
		await(() -> shows(R.string.restore_COMPLETE));
		assertEquals(logins, logins());
		assertEquals(wallet, wallet());
	}

	@Test
	public void emailBackupAfterCertificationRestoresFromTheServer() throws Exception {
		String logins = logins(), wallet = wallet();
		ViewBackUp backup = openBackUp(R.id.backup_btn);
		tap(backup, R.id.bt_email_restore);
		await(() -> backup.certifyDialog != null && backup.certifyDialog.isShowing());
		backup.certifyDialog.setCertifyNumber(mailedCode(EMAIL));
		click(backup.certifyDialog, "OK");
		await(() -> shows(R.string.text_email_certify_suc));
		// on a later start the backup menu asks the server (as the browser's menu does) whether the address is certified
		AppState.emailStatus = "N";
		PacketSender.requestBackupInfo();
		await(() -> "Y".equals(AppState.emailStatus));
		tap(backup, R.id.bt_email_restore);
		await(() -> shows(R.string.itbackup));
		assertEquals(user.backup, server.state.outbox.get(server.state.outbox.size() - 1).text);

		// a new device of the same user: a fresh install signs in with the registered e-mail, and its login says restore (5403)
		emptyApp();
		AppState.appInfoDb.deleteAll();
		link.stopCertTran();
		AppState.goPinCheck = false;	// no lock of an earlier test's screens
		user.pin = "1357";
		SignUpTest.grantPermissions(app);
		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-0002");
		ViewInputEmailPhone signIn = SignUpTest.toEmailAndPhone(server);
		SignUpTest.type(signIn, R.id.et_phone_number_1, "01012345678");
		SignUpTest.type(signIn, R.id.et_email_1, EMAIL);
		signIn.findViewById(R.id.btn_title_right).performClick();
		await(() -> shows(R.string.text_login));
		click(ShadowDialog.getLatestDialog(), app.getString(R.string.text_login));
		PinReg pin = SignUpTest.next(signIn, PinReg.class);
		SignUpTest.enterPin(pin, "1357");
		ViewRestore restore = Robolectric.buildActivity(ViewRestore.class, SignUpTest.awaitStarted(pin, ViewRestore.class)).setup().get();
		await(() -> restore.findViewById(R.id.rl_check).getVisibility() == View.VISIBLE);
		assertEquals(logins, logins());
		assertEquals(wallet, wallet());
		// the device's record holds the user's number: the account screen shows it
		AppState.userInfoList = null;
		ViewUserInfo account = Robolectric.buildActivity(ViewUserInfo.class).setup().get();
		assertEquals("+82 01012345678", SignUpTest.text(account, R.id.tv_tel_num));
	}

	@Test
	public void wrongCertificationCodeIsRefused() throws Exception {
		ViewBackUp backup = openBackUp(R.id.backup_btn);
		tap(backup, R.id.bt_email_restore);
		await(() -> backup.certifyDialog != null && backup.certifyDialog.isShowing());
		String code = mailedCode(EMAIL);
		backup.certifyDialog.setCertifyNumber(code.equals("111111") ? "222222" : "111111");
		click(backup.certifyDialog, "OK");
		await(() -> shows(R.string.email_certify_diff, 2));
		assertEquals("N", AppState.emailStatus);
		assertFalse(user.emailCertified);

		// still unverified: the e-mail backup is refused and nothing is kept
		ViewSyncConfirmBackUp confirm = Robolectric.buildActivity(ViewSyncConfirmBackUp.class).setup().get();
		confirm.findViewById(R.id.btn_confrim_backup_exe).performClick();
		await(() -> shows(R.string.backup_not_verify));
		assertNull(user.backup);
		// the address can still be changed from there, after the backup let go of the cached records
		confirm.findViewById(R.id.confirm_backup_text3).performClick();
		await(() -> shows(R.string.text_email_change));
	}

	@Test
	public void restoreLogWithoutABackupIsRefused() throws Exception {
		PacketSender.sendRestoreLog("1", 2, "101;102;");
		link.await(138, 7002);
		assertNull(user.restoreLog);
	}

	@Test
	public void restoringWithNothingBackedUpSaysSo() throws Exception {
		ViewBackUp restore = openBackUp(R.id.restore_btn);
		signInToGoogle(restore, R.id.rl_google);
		tap(restore, R.id.bt_google_restore);
		signInToGoogle(restore, -1);
		await(() -> shows(R.string.restore_nodata));
		assertEquals(2, AppState.loginInfoDb.loadAll().size());
	}

	@Test
	public void backupEmailChangesAfterItsCode() throws Exception {
		ViewSyncBackUp screen = Robolectric.buildActivity(ViewSyncBackUp.class).setup().get();
		screen.findViewById(R.id.text4).performClick();
		EmailChangeDialog dialog = screen.emailChangeDialog;
		dialog.setEmail("lee@example.com");
		click(dialog, "Send");
		await(() -> server.state.outbox.size() > 0);
		dialog.setCertifyNumber(mailedCode("lee@example.com"));
		click(dialog, "OK");
		await(() -> "lee@example.com".equals(AppState.syncEmail));
		assertEquals("lee@example.com", user.email);
		assertEquals("lee@example.com", AppState.appInfoDb.getAll().get(0).getEmail());
		assertEquals("Y", AppState.syncFlag);
	}

	@Test
	public void backupEmailChangesOnTheChangeScreen() throws Exception {
		ViewSyncChangeMail screen = Robolectric.buildActivity(ViewSyncChangeMail.class).setup().get();
		EditText address = screen.findViewById(R.id.et_backup_address);
		assertEquals(EMAIL, address.getText().toString());
		address.setText("lee@example");	// no address: the server refuses it
		tap(screen, R.id.btn_confirm_backup_exe);
		await(() -> shows(R.string.email_modify_fail));
		assertEquals(EMAIL, AppState.appInfoDb.getAll().get(0).getEmail());

		address.setText(" lee@example.com");
		tap(screen, R.id.btn_confirm_backup_exe);
		await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(ViewSyncBackUp2.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("lee@example.com", AppState.appInfoDb.getAll().get(0).getEmail());
		mailedCode("lee@example.com");
	}

	@Test
	public void autoBackupIntervalIsSent() throws Exception {
		AppState.emailStatus = "Y";
		ViewAutoBackUpTimeSet screen = Robolectric.buildActivity(ViewAutoBackUpTimeSet.class).setup().get();
		screen.findViewById(R.id.rl_time_set_6).performClick();
		screen.findViewById(R.id.btn_back).performClick();
		await(screen::isFinishing);
		assertEquals(6, user.autoBackupTime);
		assertEquals(6, app.getSharedPreferences("auto_backup_time", 0).getInt("auto_backup_time", 0));

		// a stored value the screen doesn't offer shows as 3, which the server then gets too
		app.getSharedPreferences("auto_backup_time", 0).edit().putInt("auto_backup_time", 0).commit();
		ViewAutoBackUpTimeSet again = Robolectric.buildActivity(ViewAutoBackUpTimeSet.class).setup().get();
		tap(again, R.id.btn_back);
		await(again::isFinishing);
		assertEquals(3, user.autoBackupTime);
	}

	// ---- the screens as the app reaches them ----

	/** ViewBackupRestore's backup or restore button, and the ViewBackUp it starts. */
	private ViewBackUp openBackUp(int button) throws Exception {
		return Robolectric.buildActivity(ViewBackUp.class, started(button)).setup().get();
	}

	private Intent started(int button) throws Exception {
		ViewBackupRestore menu = Robolectric.buildActivity(ViewBackupRestore.class).setup().get();
		tap(menu, button);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}

	/** Optionally taps the sign-in row, then answers the account chooser with a Google account. */
	private void signInToGoogle(Activity screen, int row) throws Exception {
		if (row != -1)
			tap(screen, row);
		ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(3, chooser.requestCode);
		shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "kim@gmail.com"));
		idle();
	}

	/** A tap a second after the last one (the screens ignore faster repeats). */
	private void tap(Activity screen, int id) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue(screen.findViewById(id).performClick());
	}

	private void emptyApp() {
		AppState.loginInfoDb.deleteAll();
		SecuHalfDataHelper wallet = new SecuHalfDataHelper(app);
		wallet.deleteRecord("card-1");
		wallet.deleteRecord("note-1");
		assertNull(AppState.loginInfoDb.loadAll());
		assertNull(wallet.exportAll());
	}

	// ---- what the app holds and shows ----

	private static String logins() {
		StringBuilder all = new StringBuilder();
		for (AccountInfo a : AppState.loginInfoDb.loadAll())
			all.append(a.domain).append('|').append(a.title).append('|').append(a.url).append('|').append(a.logoUrl)
					.append('|').append(a.idDisplay).append('|').append(new String(a.idHash)).append('|')
					.append(new String(a.id)).append('|').append(new String(a.pw)).append('|').append(a.mail)
					.append('|').append(a.pwLv).append('|').append(a.visitCount).append('\n');
		return all.toString();
	}

	private String wallet() {
		return new String(Base64Codec.encode(new SecuHalfDataHelper(app).exportAll()));
	}

	private String mailedCode(String address) {
		for (int i = server.state.outbox.size() - 1; i >= 0; i--)
			if (server.state.outbox.get(i).to.equals(address)) {
				Matcher m = Pattern.compile("(\\d{4,})").matcher(server.state.outbox.get(i).text);
				assertTrue(m.find());
				return m.group(1);
			}
		throw new AssertionError("nothing mailed to " + address);
	}

	/** Whether a dialog on screen shows this text. */
	private boolean shows(int text, Object... args) {
		return shows(app.getString(text, args));
	}

	private static boolean shows(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && TestScreens.containsText(d.getWindow().getDecorView(), text))
				return true;
		return false;
	}

	private static void click(Dialog dialog, String label) {
		assertTrue(label, clickIn(dialog.getWindow().getDecorView(), label));
		idle();
	}

	private static boolean clickIn(View v, String label) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(label))
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (clickIn(((ViewGroup) v).getChildAt(i), label))
					return true;
		return false;
	}

	private static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper until the condition holds, for up to fifteen seconds. */
	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 750; i++) {
			idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
