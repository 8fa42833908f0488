package com.TelsaTo;

import static com.TelsaTo.TestScreens.await;
import static com.TelsaTo.TestScreens.next;
import static com.TelsaTo.TestScreens.tap;
import static com.TelsaTo.TestScreens.withText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.TelsaTo.database.EnKeywordDbHelper;
import com.TelsaTo.database.KeywordDbHelper;
import com.TelsaTo.database.LoginInfoDbHelper;
import com.TelsaTo.database.SiteInfoDatabase;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.stubserver.AccountsFlow;
import com.TelsaTo.stubserver.ServerState;
import com.TelsaTo.stubserver.StubServer;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The site logins from the main list as the PIN check opens it (linked and logged in, the data key
 * made, the login database open), with the server replacement on a loopback port: the list, adding
 * a login, viewing, editing and deleting one, several logins of one site, the keyword search, the
 * password generator and sending a login to the PC; then the rules the screens check.
 */
@RunWith(RobolectricTestRunner.class)
public class SiteAccountsTest {

	private StubServer server;
	private TestServer.Link link;
	private ServerState.User user;

	@Before
	public void setUp() throws Exception {
		server = TestServer.startLinked();
		AppState.accountList = null;
		AppState.partnerList = null;
		AppState.keywords = null;
		AppState.idKey = AppState.pwKey = null;
		AppState.itemClickConsumed = false;
		AppState.loginRequested = false;
		AppState.selectPartnerMode = false;
		AppState.sortOrder = AppState.sortName;
		TestScreens.clearTapGuard();
		// where the PIN check and data load leave the app: the databases open, linked, logged in, the data key made
		AppState.loginInfoDb = new LoginInfoDbHelper(AppState.appContext);
		AppState.loginInfoDb.deleteAll();
		AppState.keywordDb = new KeywordDbHelper(AppState.appContext);
		AppState.enKeywordDb = new EnKeywordDbHelper(AppState.appContext);
		BaseActivity.initImageLoader(AppState.appContext);
		new Intro().copyDatabaseFromAssets(AppState.appContext);
		AppState.siteInfoDb = new SiteInfoDatabase(AppState.appContext);
		link = TestServer.signedIn(server);
		user = link.user;
	}

	@After
	public void tearDown() {
		link.stopCertTran();
		server.stop();
	}

	private static ActivityController<PartnerList> mainList() {
		return Robolectric.buildActivity(PartnerList.class, new Intent(AppState.appContext, PartnerList.class)).setup();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** What the secure keypad reports to a screen for its field (tag) holding this text. */
	public static com.melvivio.nfilter.command.view.CommandData keypad(String tag, String text) {
		com.melvivio.nfilter.command.view.CommandData typed = new com.melvivio.nfilter.command.view.CommandData();
		typed.setData(tag.getBytes());
		typed.setStatus(text.length());
		typed.setLabel(com.melvivio.nfilter.util.NFilterUtils.bytesToString(
				com.melvivio.nfilter.util.NFilterUtils.getInstance().transformBytes(text.getBytes())));
		return typed;
	}

	/** The title a list row shows. */
	private static String rowTitle(ListView rows, int position) {
		View row = rows.getAdapter().getView(position, null, rows);
		return ((TextView) row.findViewById(R.id.tv_partner_info_title)).getText().toString();
	}

	private static void type(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	/** The shown message of the newest dialog that shows this text, or fails. */
	private static Dialog dialogWith(String text) throws Exception {
		Dialog[] found = new Dialog[1];
		await("a dialog with \"" + text + "\"", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && !withText(d.getWindow().getDecorView(), text).isEmpty())
					found[0] = d;
			return found[0] != null;
		});
		return found[0];
	}

	private static void click(Dialog dialog, String label) {
		tap(withText(dialog.getWindow().getDecorView(), label).get(0));
	}

	/** A login saved as the app saves one: its halves on the server, the other halves here. */
	private AccountInfo saveLogin(String url, String title, String id, String password) throws Exception {
		ArrayList<byte[]> pw = AppUtils.splitEncryptedHalves(password);
		ArrayList<byte[]> ids = AppUtils.splitAndEncrypt(id);
		String key;
		synchronized (user) {
			key = String.format("%012d", ++user.lastLoginKey);
			user.logins.put(key, new AccountsFlow.Login(ids.get(1), pw.get(0), url));
		}
		String domain = com.TelsaTo.observer.ActivityNavigator.getDomain(url);
		AppState.loginInfoDb.insertEntry("", 0, AppUtils.maskSecondHalf(id),
				com.TelsaTo.utility.Base64Codec.encode(DialogManager.lock.idToSha256(id.getBytes())),
				ids.get(0), pw.get(1), domain, title, url, "", domain, key, "web", 0);
		for (AccountInfo a : AppState.loginInfoDb.loadAll())
			if (key.equals(a.mail))
				return a;
		throw new AssertionError("not stored");
	}

	@Test
	public void listShowsTheSavedLogins() throws Exception {
		saveLogin("https://www.amazon.com", "Amazon", "kim", "secret-1");
		saveLogin("https://www.ebay.com/signin", "eBay", "kim2", "secret-2");
		PartnerList list = mainList().get();
		GridView grid = list.findViewById(R.id.lv_partner_info_grid);
		// the add tile, then one tile a site
		assertEquals(3, grid.getAdapter().getCount());
		tap(list.findViewById(R.id.btn_title_list_menu));
		ListView rows = list.findViewById(R.id.lv_partner_info_list);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("Amazon", rowTitle(rows, 0));
		assertEquals("eBay", rowTitle(rows, 1));
	}

	@Test
	public void addALoginFromTheMainList() throws Exception {
		ActivityController<PartnerList> main = mainList();
		PartnerList list = main.get();
		tap(list.findViewById(R.id.rl_move_plus));
		PartnerKeywordSerach search = next(list, PartnerKeywordSerach.class).get();
		type(search, R.id.et_serach_keyword, "My Shop");
		ListView results = search.findViewById(R.id.lv_keyword_list);
		// the first row saves what was typed
		shadowOf(results).performItemClick(0);
		PartnerSave save = next(search, PartnerSave.class).get();
		assertEquals("My Shop", text(save, R.id.et_partner_info_title));
		type(save, R.id.et_partner_info_url, "https://shop.example.com/login");
		type(save, R.id.autoCompleteTextView, "kim");
		// the password on the secure keypad
		save.onKeypadInput(keypad("et_partner_info_pw", "Pa55word!"));
		tap(save.findViewById(R.id.btn_ok));
		dialogWith(save.getString(R.string.save_ok));

		ArrayList<AccountInfo> stored = AppState.loginInfoDb.loadAll();
		assertEquals(1, stored.size());
		AccountInfo login = stored.get(0);
		assertEquals("shop.example.com", login.domain);
		assertEquals("My Shop", login.title);
		// the server keeps its halves under the record key the device stores
		AccountsFlow.Login kept = user.logins.get(login.mail);
		assertNotNull(kept);
		assertEquals("kim", AppUtils.verifyConcatenated(login.id, kept.idHalf, login.idHash));
		assertEquals("Pa55word!", AppUtils.decryptConcatenated(kept.pwHalf, login.pw));

		// back on the main list the new site shows
		main.pause().resume();
		GridView grid = list.findViewById(R.id.lv_partner_info_grid);
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void aLoginWithoutIdIsRefused() throws Exception {
		Intent open = new Intent(AppState.appContext, PartnerSave.class).putExtra("title", "Shop").putExtra("url", "https://shop.example.com");
		PartnerSave save = Robolectric.buildActivity(PartnerSave.class, open).setup().get();
		type(save, R.id.et_partner_info_pw, "Pa55word!");
		tap(save.findViewById(R.id.btn_ok));
		dialogWith(save.getString(R.string.IDInputPlz));
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(user.logins.isEmpty());
		assertNull(AppState.loginInfoDb.loadAll());
	}

	@Test
	public void theSameIdSavedAgainWithATypedPasswordOverwritesIt() throws Exception {
		AccountInfo old = saveLogin("https://shop.example.com/login", "Shop", "kim", "old-pass");
		Intent open = new Intent(AppState.appContext, PartnerSave.class).putExtra("title", "Shop").putExtra("url", "https://shop.example.com/login");
		PartnerSave save = Robolectric.buildActivity(PartnerSave.class, open).setup().get();
		type(save, R.id.autoCompleteTextView, "kim");
		type(save, R.id.et_partner_info_pw, "N3w-pass");
		tap(save.findViewById(R.id.btn_ok));
		click(dialogWith(save.getString(R.string.overwrite_data)), save.getString(R.string.overwrite));
		dialogWith(save.getString(R.string.save_ok));
		assertArrayEquals(AppUtils.splitEncryptedHalves("N3w-pass").get(0), user.logins.get(old.mail).pwHalf);
	}

	/** Taps a site's tile on the main list and chooses one of its actions (edit, site, delete). */
	private static void chooseOnList(PartnerList list, int position, int action) throws Exception {
		GridView grid = list.findViewById(R.id.lv_partner_info_grid);
		shadowOf(grid).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		tap(sheet.findViewById(action));
	}

	@Test
	public void viewALogin() throws Exception {
		saveLogin("https://www.amazon.com", "Amazon", "kim@example.com", "Amaz0n!pw");
		PartnerList list = mainList().get();
		chooseOnList(list, 1, R.id.ll_modify);
		PartnerInfo info = next(list, PartnerInfo.class).get();
		assertEquals("Amazon", text(info, R.id.et_partner_info_title));
		assertEquals("kim@example.com", text(info, R.id.autoCompleteTextView));
		assertEquals("Amaz0n!pw", text(info, R.id.et_partner_info_pw));
	}

	@Test
	public void editALogin() throws Exception {
		AccountInfo before = saveLogin("https://www.amazon.com", "Amazon", "kim", "old-password");
		PartnerList list = mainList().get();
		chooseOnList(list, 1, R.id.ll_modify);
		PartnerInfo info = next(list, PartnerInfo.class).get();
		type(info, R.id.et_partner_info_pw, "new-Passw0rd");
		tap(info.findViewById(R.id.btn_ok));
		dialogWith(info.getString(R.string.save_ok));
		AccountInfo after = AppState.loginInfoDb.loadAll().get(0);
		assertEquals(before.mail, after.mail);
		AccountsFlow.Login kept = user.logins.get(after.mail);
		assertEquals("new-Passw0rd", AppUtils.decryptConcatenated(kept.pwHalf, after.pw));
		assertEquals("kim", AppUtils.verifyConcatenated(after.id, kept.idHalf, after.idHash));
	}

	@Test
	public void deleteALogin() throws Exception {
		AccountInfo login = saveLogin("https://www.amazon.com", "Amazon", "kim", "secret");
		saveLogin("https://www.ebay.com", "eBay", "kim", "secret");
		PartnerList list = mainList().get();
		chooseOnList(list, 1, R.id.ll_account_del);
		click(dialogWith(list.getString(R.string.del_qa)), list.getString(R.string.yes));
		dialogWith(list.getString(R.string.del_ok));
		assertFalse(user.logins.containsKey(login.mail));
		assertEquals(1, user.logins.size());
		assertEquals(1, AppState.loginInfoDb.loadAll().size());
		assertEquals("eBay", AppState.loginInfoDb.loadAll().get(0).title);
		GridView grid = list.findViewById(R.id.lv_partner_info_grid);
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void severalLoginsOfOneSite() throws Exception {
		saveLogin("https://www.amazon.com", "Amazon", "kim", "first-pw");
		saveLogin("https://www.amazon.com/ap/signin", "Amazon", "lee", "second-pw");
		PartnerList list = mainList().get();
		GridView grid = list.findViewById(R.id.lv_partner_info_grid);
		// one tile for the site
		assertEquals(2, grid.getAdapter().getCount());
		chooseOnList(list, 1, R.id.ll_modify);
		PartnerListMulti multi = next(list, PartnerListMulti.class).get();
		ListView accounts = multi.findViewById(R.id.lv_popup_account_list);
		assertEquals(2, accounts.getAdapter().getCount());
		int lee = ((AccountInfo) accounts.getAdapter().getItem(0)).idDisplay.startsWith("l") ? 0 : 1;
		shadowOf(accounts).performItemClick(lee);
		PartnerInfo info = next(multi, PartnerInfo.class).get();
		assertEquals("lee", text(info, R.id.autoCompleteTextView));
		assertEquals("second-pw", text(info, R.id.et_partner_info_pw));
	}

	@Test
	public void searchASiteByKeywordAndAddIt() throws Exception {
		// the site list as the start of the app stores it, and the server's entry for the site
		AppState.keywordDb.insertKeyword("7", "Bookstore", "US", AppUtils.toInitialConsonants("Bookstore"));
		ServerState.Site site = new ServerState.Site("US", "2024-01-01 00:00:00", "7\tBookstore");
		site.url = "https://books.example.com/login";
		server.state.sites.add(site);
		PartnerList list = mainList().get();
		tap(list.findViewById(R.id.rl_move_plus));
		PartnerKeywordSerach search = next(list, PartnerKeywordSerach.class).get();
		type(search, R.id.et_serach_keyword, "book");
		ListView results = search.findViewById(R.id.lv_keyword_list);
		// the typed text, then the matching site
		assertEquals(2, results.getAdapter().getCount());
		shadowOf(results).performItemClick(1);
		PartnerSave save = next(search, PartnerSave.class).get();
		assertEquals("Bookstore", text(save, R.id.et_partner_info_title));
		assertEquals("https://books.example.com/login", text(save, R.id.et_partner_info_url));
	}

	@Test
	public void generateAPassword() throws Exception {
		ViewMakePass maker = Robolectric.buildActivity(ViewMakePass.class, new Intent(AppState.appContext, ViewMakePass.class)).setup().get();
		// digits and special characters off, ten characters
		tap(maker.findViewById(R.id.num_sb));
		tap(maker.findViewById(R.id.special_sb));
		android.widget.SeekBar length = maker.findViewById(R.id.sb_passlength);
		length.setProgress(400);
		String password = text(maker, R.id.tv_password);
		assertEquals(10, password.length());
		assertTrue(password, password.matches("[a-zA-Z]+") && !password.equals(password.toLowerCase()));
		tap(maker.findViewById(R.id.bt_makepassword_copy));
		android.content.ClipboardManager clip = (android.content.ClipboardManager) maker.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		assertEquals(password, clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void sendALoginToThePc() throws Exception {
		AccountInfo login = saveLogin("https://www.amazon.com", "Amazon", "kim", "Amaz0n!pw");
		AccountsFlow.Pc pc = AccountsFlow.addPc(server.state);
		// pairing: the number the PC shows, typed on the number screen
		RandNumInput number = Robolectric.buildActivity(RandNumInput.class, new Intent(AppState.appContext, RandNumInput.class)).setup().get();
		number.onKeypadEvent(keypad("et3", pc.number));
		await("paired", () -> pc.user == user);
		// the PC asks for the login: the sending screen as the PIN check opens it for one login
		AppState.accountList = AppState.loginInfoDb.reloadSorted();
		Sending sending = Robolectric.buildActivity(Sending.class, new Intent(AppState.appContext, Sending.class)).setup().get();
		await("sent", () -> !pc.received.isEmpty());
		byte[][] got = pc.received.get(0);
		assertEquals(login.mail, new String(got[0]));
		assertEquals("kim", new String(DialogManager.lock.encryptAesCbc(0, got[1])));
		assertEquals("Amaz0n!pw", new String(DialogManager.lock.encryptAesCbc(0, got[2])));
		await("visit counted", () -> AppState.loginInfoDb.loadAll().get(0).visitCount == 1);
		assertTrue(AppState.pcSendReady);

		// a site with two logins: the one picked from its list, as the PIN check opens the list for a paired PC
		saveLogin("https://shop.example.com", "Shop", "alice", "alice-pw");
		AccountInfo carol = saveLogin("https://shop.example.com/login", "Shop", "carol", "carol-pw");
		AppState.selectPartnerMode = true;
		PartnerList list = mainList().get();
		chooseOnList(list, 2, R.id.ll_modify);
		PartnerListMulti multi = next(list, PartnerListMulti.class).get();
		ListView rows = multi.findViewById(R.id.lv_popup_account_list);
		int row = ((AccountInfo) rows.getAdapter().getItem(0)).idDisplay.startsWith("c") ? 0 : 1;
		shadowOf(rows).performItemClick(row);
		next(multi, Sending.class);
		await("the picked login sent", () -> pc.received.size() == 2);
		assertEquals(carol.mail, new String(pc.received.get(1)[0]));
		assertEquals("carol", new String(DialogManager.lock.encryptAesCbc(0, pc.received.get(1)[1])));
	}

	@Test
	public void sendAGeneratedPasswordToThePc() throws Exception {
		// the login went to the password maker for a PC (state 4); the user's id as the PIN check sets it
		user.startState = 4;
		AppState.userId = "01012345678";
		AccountsFlow.Pc pc = AccountsFlow.addPc(server.state);
		ViewMakePassSending maker = Robolectric.buildActivity(ViewMakePassSending.class, new Intent(AppState.appContext, ViewMakePassSending.class)).setup().get();
		String password = text(maker, R.id.tv_password);
		tap(maker.findViewById(R.id.bt_makepassword_exe));
		RandNumInput number = next(maker, RandNumInput.class).get();
		number.onKeypadEvent(keypad("et3", pc.number));
		// paired: the PC gets the id and the password, the phone saves them as a login, then goes on
		next(number, PartnerList.class);
		byte[][] got = pc.received.get(0);
		assertEquals(pc.session, new String(got[0]));
		assertEquals("01012345678", new String(DialogManager.lock.encryptAesCbc(0, got[1])));
		assertEquals(password, new String(DialogManager.lock.encryptAesCbc(0, got[2])));
		AccountInfo saved = AppState.loginInfoDb.loadAll().get(0);
		AccountsFlow.Login kept = user.logins.get(saved.mail);
		assertEquals(password, AppUtils.decryptConcatenated(kept.pwHalf, saved.pw));
		assertEquals("01012345678", AppUtils.verifyConcatenated(saved.id, kept.idHalf, saved.idHash));
		assertEquals(0, user.startState);
	}

	@Test
	public void aWrongPcNumberIsRefused() throws Exception {
		AccountsFlow.Pc pc = AccountsFlow.addPc(server.state);
		RandNumInput number = Robolectric.buildActivity(RandNumInput.class, new Intent(AppState.appContext, RandNumInput.class)).setup().get();
		number.onKeypadEvent(keypad("et3", pc.number.equals("000000") ? "111111" : "000000"));
		dialogWith(number.getString(R.string._6_secure_number_diff));
		assertNull(pc.user);
	}

	@Test
	public void theServerConfirmsNoSaveAndDeliversNoLoginThatIsNotThere() throws Exception {
		// "save done" with no save before it
		PacketSender.sendSaveComplete();
		link.await(140, 7102);
		// a login for the paired PC under a record key the user has no login for
		AccountsFlow.Pc pc = AccountsFlow.addPc(server.state);
		pc.user = user;
		PacketSender.sendCredentials("0000", "000000000099", new byte[] { 1 }, 1, new byte[] { 2 }, 1, false);
		link.await(113, 6001);
		assertTrue(pc.received.isEmpty());
	}

	@Test
	public void reorderTheList() throws Exception {
		saveLogin("https://www.amazon.com", "Amazon", "kim", "secret");
		saveLogin("https://www.ebay.com", "eBay", "kim", "secret");
		PartnerList list = mainList().get();
		tap(list.findViewById(R.id.btn_title_list_menu));
		ListView rows = list.findViewById(R.id.lv_partner_info_list);
		assertEquals("Amazon", rowTitle(rows, 0));
		// the sort menu: by name again turns the order round
		tap(list.findViewById(R.id.btn_sort));
		tap(list.findViewById(R.id.rl_menu_version));
		assertEquals("eBay", rowTitle(rows, 0));
		assertEquals(list.getString(R.string.abc_order), text(list, R.id.tv_login_manager_sub));
		assertEquals(View.INVISIBLE, list.findViewById(R.id.lv_activity_main_nav_list).getVisibility());
	}

	@Test
	public void aPartnerSiteTakesItsAddressFromTheWebSearch() throws Exception {
		ServerState.Site site = new ServerState.Site("US", "2024-01-01 00:00:00", "1\tGoogle");
		site.url = "https://accounts.google.com/signin";
		server.state.sites.add(site);
		com.sun.net.httpserver.HttpServer web = AccountsFlow.startWeb(server, 0);
		String format = AppState.partnerUrlFormat;
		AppState.partnerUrlFormat = "http://127.0.0.1:" + web.getAddress().getPort() + "/search?q=%s&nation=%s";
		try {
			PartnerList list = mainList().get();
			tap(list.findViewById(R.id.rl_move_plus));
			PartnerKeywordSerach search = next(list, PartnerKeywordSerach.class).get();
			GridView partners = search.findViewById(R.id.lv_partner_info_grid);
			int google = -1;
			for (int i = 0; i < AppState.partnerNames.size(); i++)
				if (AppState.partnerNames.get(i).equals("google"))
					google = i;
			shadowOf(partners).performItemClick(google);
			PartnerSave save = next(search, PartnerSave.class).get();
			assertEquals("https://accounts.google.com/signin", text(save, R.id.et_partner_info_url));
		} finally {
			AppState.partnerUrlFormat = format;
			web.stop(0);
		}
	}
}
