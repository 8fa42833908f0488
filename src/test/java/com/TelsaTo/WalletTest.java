package com.TelsaTo;

import static com.TelsaTo.TestScreens.await;
import static com.TelsaTo.TestScreens.dialogText;
import static com.TelsaTo.TestScreens.next;
import static com.TelsaTo.TestScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.TelsaTo.database.SecuHalfDataHelper;
import com.TelsaTo.stubserver.ServerState;
import com.TelsaTo.stubserver.StubServer;
import com.TelsaTo.utility.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The wallet from its menu, with the server replacement on a loopback port: for each kind a record
 * is added on its Save screen, listed, viewed, edited and deleted, and the menu's count follows;
 * then the rules the screens rest on (an empty record, lengths, dates, card numbers).
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	private StubServer server;
	private TestServer.Link link;
	private ServerState.User user;

	@Before
	public void setUp() throws Exception {
		server = TestServer.startLinked();
		AppState.secuHalfDataHelper = AppState.secuHalfDataHelper = AppState.secuHalfDataHelper = AppState.secuHalfDataHelper = null;
		AppState.cardEntryList = null;
		AppState.basicRecordList = null;
		AppState.compactRecordList = null;
		AppState.addressDataList = null;
		AppState.accountEntryList = null;
		AppState.bankAccountDataList = null;
		AppState.memberEntryList = null;
		AppState.pendingChunks = null;
		AppState.suppressItemClick = false;
		// the clock starts again in each test, the last tap time the screens keep does not
		TestScreens.clearTapGuard();
		// where the PIN check and data load leave the app: linked, logged in, the data key made
		link = TestServer.signedIn(server);
		user = link.user;
	}

	@After
	public void tearDown() {
		link.stopCertTran();
		server.stop();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * One kind's jobs from the wallet menu: add a record (fields: id, text pairs; the first pair is
	 * the title, shown under viewTitle when viewing), list it (its row shows the title and
	 * secondLine), view it, edit editField to edited, view it again, delete it.
	 */
	private void walletJobs(int button, int count, Class<? extends Activity> saveScreen, Callable<List<?>> records,
			int viewTitle, String secondLine, int editField, String edited, Object... fields) throws Exception {
		ActivityController<ViewWallet> wallet = Robolectric.buildActivity(ViewWallet.class,
				new Intent(AppState.appContext, ViewWallet.class)).setup();
		assertEquals(View.GONE, ((View) wallet.get().findViewById(count).getParent()).getVisibility());

		// add: with no record of the kind the menu opens its Save screen
		tap(wallet.get().findViewById(button));
		wallet.pause();
		Activity save = next(wallet.get(), saveScreen).get();
		for (int i = 0; i < fields.length; i += 2)
			((TextView) save.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		tap(save.findViewById(R.id.btn_ok));
		await("saved", () -> records.call() != null && records.call().size() == 1);
		assertEquals(1, user.wallet.size());
		tap(save.findViewById(R.id.btn_back));
		assertTrue(save.isFinishing());
		wallet.resume();
		assertEquals("1", text(wallet.get(), count));

		// list: now the menu opens the list of the kind
		tap(wallet.get().findViewById(button));
		wallet.pause();
		ActivityController<AddressList> listScreen = next(wallet.get(), AddressList.class);
		ListView list = listScreen.get().findViewById(R.id.lv_address_list);
		assertEquals(1, list.getAdapter().getCount());
		View row = row(list, 0);
		assertEquals(fields[1], ((TextView) row.findViewById(R.id.tv_partner_info_title)).getText().toString());
		assertEquals(secondLine, ((TextView) row.findViewById(R.id.tv_partner_info_id)).getText().toString());

		// view: the server's half and the local half make the record again
		list.performItemClick(row, 0, 0);
		listScreen.pause();
		Activity view = next(listScreen.get(), saveScreen).get();
		assertEquals(fields[1], text(view, viewTitle));
		for (int i = 2; i < fields.length; i += 2)
			assertEquals(fields[i + 1], text(view, (Integer) fields[i]));

		// edit, then view the record again
		Object before = records.call().get(0);
		((TextView) view.findViewById(editField)).setText(edited);
		tap(view.findViewById(R.id.btn_ok));
		await("edited", () -> records.call().get(0) != before);
		tap(view.findViewById(R.id.btn_back));
		listScreen.resume();
		list.performItemClick(row(list, 0), 0, 0);
		listScreen.pause();
		Activity again = next(listScreen.get(), saveScreen).get();
		assertEquals(edited, text(again, editField));
		tap(again.findViewById(R.id.btn_back));
		listScreen.resume();

		// delete, from the row's long-press options
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_account_del));
		await("deleted", () -> records.call().isEmpty());
		assertTrue(user.wallet.isEmpty());
		assertEquals(0, list.getAdapter().getCount());
		tap(listScreen.get().findViewById(R.id.btn_back));
		wallet.resume();
		assertEquals("", text(wallet.get(), count));
	}

	@Test
	public void creditCard() throws Exception {
		walletJobs(R.id.btn_creditcard, R.id.tv_creditcard_count, CreditCardSave.class, () -> AppState.cardEntryList,
				R.id.et_credit_card_view, "4111 **** 4444", R.id.et_pin, "9876",
				R.id.et_credit_card_save, "Travel card", R.id.et_card_number, "4111222233334444", R.id.et_website,
				"http://bank.example", R.id.et_pin, "1234", R.id.et_credit_limit, "5000", R.id.et_issue_num, "7");
	}

	@Test
	public void bankAccount() throws Exception {
		walletJobs(R.id.btn_bank, R.id.tv_bank_count, BankAccountSave.class, () -> AppState.bankAccountDataList,
				R.id.et_bank_view, "First Bank", R.id.et_account_number, "222-333",
				R.id.et_bank_save, "Salary", R.id.et_bank_name, "First Bank", R.id.et_account_number, "111-222",
				R.id.et_iban, "DE00 1234", R.id.et_address, "Main St 1");
	}

	@Test
	public void address() throws Exception {
		// multi-byte text: every field is prefixed with its length in UTF-8 bytes
		walletJobs(R.id.btn_address, R.id.tv_address_count, AddressSave.class, () -> AppState.addressDataList,
				R.id.et_address_book_title_view, "김", R.id.et_city, "부산",
				R.id.et_address_book_title_save, "친구", R.id.et_last_name, "김", R.id.et_first_name, "민수",
				R.id.et_city, "서울", R.id.et_email, "kim@example.com", R.id.et_website, "http://example.com");
	}

	@Test
	public void passport() throws Exception {
		walletJobs(R.id.btn_passport, R.id.tv_passport_count, PassportSave.class, () -> AppState.basicRecordList,
				R.id.et_passport_view, "M1234567", R.id.et_authority, "Embassy",
				R.id.et_passport_save, "My passport", R.id.et_number, "M1234567", R.id.et_name, "KIM MINSU",
				R.id.et_nationality, "KOR", R.id.et_authority, "MOFA", R.id.et_place_of_birth, "Seoul");
	}

	@Test
	public void driverLicence() throws Exception {
		walletJobs(R.id.btn_driver, R.id.tv_driver_count, DriverLicenseSave.class, () -> AppState.compactRecordList,
				R.id.et_driver_view, "11-22-333", R.id.et_height, "181",
				R.id.et_driver_save, "Licence", R.id.et_name, "Kim", R.id.et_number, "11-22-333",
				R.id.et_height, "180", R.id.et_type, "B", R.id.et_state, "Seoul");
	}

	@Test
	public void socialSecurityNumber() throws Exception {
		walletJobs(R.id.btn_social, R.id.tv_social_count, SocialSecuNumberSave.class, () -> AppState.accountEntryList,
				R.id.et_social_view, "Kim", R.id.et_number, "987-65-4321",
				R.id.et_social_save, "SSN", R.id.et_name, "Kim", R.id.et_number, "123-45-6789");
	}

	@Test
	public void safetyNote() throws Exception {
		walletJobs(R.id.btn_memo, R.id.tv_memo_count, SafetyNoteSave.class, () -> AppState.memberEntryList,
				R.id.et_safety_view, "Door", R.id.et_contents, "new code 9999",
				R.id.et_safety_save, "Codes", R.id.et_subject, "Door", R.id.et_contents, "code 1234");
	}

	/** A Save screen opened from the menu for a new record, as ViewWallet opens it. */
	private static Activity addScreen(Class<? extends Activity> screen) {
		return Robolectric.buildActivity(screen, new Intent(AppState.appContext, screen).putExtra("view", false)).setup().get();
	}

	/** The list of one kind, as the menu opens it once the kind has records. */
	private static ActivityController<AddressList> listOf(String category) {
		return Robolectric.buildActivity(AddressList.class,
				new Intent(AppState.appContext, AddressList.class).putExtra("category", category)).setup();
	}

	private static String repeat(String text, int times) {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < times; i++)
			all.append(text);
		return all.toString();
	}

	@Test
	public void aRecordWithNothingButItsTitleIsRefused() throws Exception {
		int[] titles = { R.id.et_credit_card_save, R.id.et_bank_save, R.id.et_address_book_title_save, R.id.et_passport_save,
				R.id.et_driver_save, R.id.et_safety_save };
		List<Class<? extends Activity>> screens = java.util.Arrays.asList(CreditCardSave.class, BankAccountSave.class,
				AddressSave.class, PassportSave.class, DriverLicenseSave.class, SafetyNoteSave.class);
		for (int i = 0; i < titles.length; i++) {
			ShadowToast.reset();
			Activity save = addScreen(screens.get(i));
			((TextView) save.findViewById(titles[i])).setText("Only a title");
			tap(save.findViewById(R.id.btn_ok));
			assertEquals(screens.get(i).getSimpleName(), str(R.string.input_user_info_1), ShadowToast.getTextOfLatestToast());
		}
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(user.wallet.isEmpty());
		assertNull(AppState.memberEntryList);
	}

	@Test
	public void aLongNoteGoesInPartsAndATooLongOneIsRefused() throws Exception {
		String contents = repeat("0123456789", 300), edited = repeat("abcdefghij", 500);
		Activity save = addScreen(SafetyNoteSave.class);
		((TextView) save.findViewById(R.id.et_subject)).setText("Long");
		((TextView) save.findViewById(R.id.et_contents)).setText(contents);
		tap(save.findViewById(R.id.btn_ok));
		await("saved in parts", () -> AppState.memberEntryList != null && AppState.memberEntryList.size() == 1);
		assertEquals(1, user.wallet.size());

		ActivityController<AddressList> listScreen = listOf(AppState.safetyNoteCategory);
		ListView list = listScreen.get().findViewById(R.id.lv_address_list);
		list.performItemClick(row(list, 0), 0, 0);
		listScreen.pause();
		Activity view = next(listScreen.get(), SafetyNoteSave.class).get();
		assertEquals(contents, text(view, R.id.et_contents));

		// an edit in parts
		Object before = AppState.memberEntryList.get(0);
		((TextView) view.findViewById(R.id.et_contents)).setText(edited);
		tap(view.findViewById(R.id.btn_ok));
		await("edited in parts", () -> AppState.memberEntryList.get(0) != before);
		listScreen.resume();
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals(edited, text(next(listScreen.get(), SafetyNoteSave.class).get(), R.id.et_contents));

		// longer than the server keeps: refused, nothing is stored
		Activity tooLong = addScreen(SafetyNoteSave.class);
		((TextView) tooLong.findViewById(R.id.et_subject)).setText("Too long");
		((TextView) tooLong.findViewById(R.id.et_contents)).setText(repeat("0123456789", 3000));
		tap(tooLong.findViewById(R.id.btn_ok));
		await("refused", () -> dialogText().contains(str(R.string.save_fail_overflow)));
		assertEquals(1, user.wallet.size());
		assertEquals(1, AppState.memberEntryList.size());
	}

	@Test
	public void aRecordTheServerNoLongerHasIsNeitherShownNorDeleted() throws Exception {
		AppState.secuHalfDataHelper = new SecuHalfDataHelper(AppState.appContext);
		AppState.secuHalfDataHelper.insertRecord(AppState.memberEntryType, "5", "half kept here".getBytes(), "Codes", "Door", "");
		ActivityController<AddressList> listScreen = listOf(AppState.safetyNoteCategory);
		ListView list = listScreen.get().findViewById(R.id.lv_address_list);
		assertEquals(1, list.getAdapter().getCount());

		list.performItemClick(row(list, 0), 0, 0);
		await("view refused", () -> dialogText().contains(str(R.string.getinfopass)));
		assertNull(shadowOf(listScreen.get()).getNextStartedActivity());

		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_account_del));
		await("delete refused", () -> dialogText().contains(str(R.string.del_fail)));
		assertEquals(1, AppState.memberEntryList.size());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void datePickersWriteTheFirstDateSetOnly() throws Exception {
		Activity card = addScreen(CreditCardSave.class);
		tap(card.findViewById(R.id.iv_expiry_date));
		DatePickerDialog expiry = (DatePickerDialog) ShadowDialog.getLatestDialog();
		expiry.updateDate(2031, 0, 15);
		expiry.onClick(expiry, DialogInterface.BUTTON_POSITIVE);
		// a second date set in the same showing changes nothing
		expiry.updateDate(2032, 5, 1);
		expiry.onClick(expiry, DialogInterface.BUTTON_POSITIVE);
		assertEquals("2031/1", text(card, R.id.et_expiry_date));

		Activity address = addScreen(AddressSave.class);
		tap(address.findViewById(R.id.iv_birty_day));
		DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
		birthday.updateDate(1990, 11, 24);
		birthday.onClick(birthday, DialogInterface.BUTTON_POSITIVE);
		assertEquals("1990/12/24", text(address, R.id.et_birty_day));
	}

	@Test
	public void cardNumbersAreMaskedInTheList() throws Exception {
		AppState.secuHalfDataHelper = new SecuHalfDataHelper(AppState.appContext);
		AppState.secuHalfDataHelper.insertRecord(AppState.cardEntryType, "1", "a".getBytes(), "Long", "4111222233331111", "VISA");
		AppState.secuHalfDataHelper.insertRecord(AppState.cardEntryType, "2", "b".getBytes(), "Short", "123456", "");
		AppState.secuHalfDataHelper.insertRecord(AppState.cardEntryType, "3", "c".getBytes(), "One", "7", "");
		ListView list = listOf(AppState.creditCardCategory).get().findViewById(R.id.lv_address_list);
		String[] shown = new String[3];
		for (int i = 0; i < 3; i++)
			shown[i] = ((TextView) row(list, i).findViewById(R.id.tv_partner_info_id)).getText().toString();
		assertEquals("4111 **** 1111", shown[0]);
		assertEquals("123***", shown[1]);
		assertEquals("7", shown[2]);
	}

	@Test
	public void theWalletTipEndsWithItsBox() throws Exception {
		Robolectric.buildActivity(ViewWallet.class, new Intent(AppState.appContext, ViewWallet.class)).setup();
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip.isShowing());
		((android.widget.CheckBox) tip.findViewById(R.id.cb_dont_que)).setChecked(true);
		tap(tip.findViewById(R.id.custom_dialog_b_popup_center));
		assertFalse(tip.isShowing());

		Robolectric.buildActivity(ViewWallet.class, new Intent(AppState.appContext, ViewWallet.class)).setup();
		assertEquals(tip, ShadowDialog.getLatestDialog());
	}

	@Test
	public void theByteLengthFilterCutsTextAtItsLimitInBytes() {
		android.widget.EditText field = new android.widget.EditText(RuntimeEnvironment.getApplication());
		field.setFilters(new android.text.InputFilter[] { new com.TelsaTo.utility.ByteLengthInputFilter(30, "UTF-8") });
		field.setText(repeat("abcde", 8));
		assertEquals(repeat("abcde", 6), field.getText().toString());
		// three bytes a character in UTF-8: ten fit
		field.setText(repeat("가나", 7));
		assertEquals(repeat("가나", 5), field.getText().toString());
		field.getText().append("다");
		assertEquals(30, field.getText().toString().getBytes(java.nio.charset.StandardCharsets.UTF_8).length);
		field.setText("abc");
		field.getText().append(repeat("가", 10));
		assertEquals("abc" + repeat("가", 9), field.getText().toString());
	}
}
