/*
 * An Android input method that, instead of a typing keyboard, shows the saved logins for the app
 * in front and types the chosen ID and password into that app's fields. On interface start it
 * identifies the calling app, builds its views and fill runnables, and starts a certificate
 * exchange. Replies to that exchange arrive as Messages at the handler from createHandler, and
 * they drive loading accounts, requesting a password and showing either the single-account fill
 * view or the multi-account list. Filling is a chain of main-thread runnables that clear the
 * target field through the InputConnection and commit text: ID first, then Tab, then the password.
 * Nearly all state is shared through static fields of ImeState and AppState. ImeState.ime points
 * at the live service and ImeState.mode selects how keys and replies are handled; when done, the
 * keyboard hides its window and switches back to the last input method after ImeState.exitDelay.
 */
package com.TelsaTo.observer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.TelsaTo.BaseActivity;
import com.TelsaTo.CertTranHandler;
import com.TelsaTo.R;
import com.TelsaTo.database.AccessAppDbHelper;
import com.TelsaTo.database.AppInfoDbHelper;
import com.TelsaTo.database.LoginInfoDbHelper;
import com.TelsaTo.list.EditableListAdapter;
import com.TelsaTo.list.PartnerListAdapter;
import com.TelsaTo.model.AccessAppInfo;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.net.ServerConnection;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.MessageCustomPopup;
import com.TelsaTo.utility.OverlayPopup;

import java.util.ArrayList;
import java.util.Locale;

import net.nshc.ap.AppProtect;

/**
 * Implementing OnKeyboardActionListener lets the custom QWERTY views deliver their key codes to
 * onKey. The press, release, text and swipe callbacks are left empty, so only onKey reacts to
 * those views.
 */
public class InputIME extends InputMethodService implements
		KeyboardView.OnKeyboardActionListener {

	/**
	 * Position in ImeState.accounts of the row the user last tapped, edited or deleted, or -1 for
	 * none. It is static, so it outlives a single service instance; onWindowShown resets it to -1
	 * when launchState is positive.
	 */
	static int selectedPosition = -1;

	/**
	 * Static byte-array lists that onDestroy empties and then sets to null.
	 */
	private static ArrayList<byte[]> keyByteCache;
	private static ArrayList<byte[]> valueByteCache;

	/**
	 * Holds the decrypted password that the 6800 password reply placed in the fill view while in
	 * search mode.
	 */
	String lastFilledPassword;

	private RelativeLayout fillView, multiView;
	private ImageView loadingView, faviconView;
	private TextView titleView;
	private Button keyboardChangeButton, fillIdButton;

	/* QWERTY 커스텀 키보드 */
	private KeyboardLayout upperKeyboard, lowerKeyboard, specialKeyboard;

	/**
	 * Display options shared by every ImageLoader call in loadIcon. onCreate builds them once,
	 * with memory and disk caching, EXIF handling and ARGB_8888 bitmaps.
	 */
	DisplayImageOptions imageOptions;

	/**
	 * switchKeyboard puts layouts on keyboardViewA in PIN mode and on keyboardViewB in the input
	 * and extra-input modes.
	 */
	private MyKeyboardView keyboardViewA, keyboardViewB;

	/**
	 * Chooses what the 140 and 145 replies do. 0 shows the deletion popup, 1 refreshes the account
	 * view, and 2 forces fill mode and then refreshes. A successful 142/7300 delete sets it back
	 * to 0.
	 */
	int actionState = 0;

	private EditText searchField;

	/**
	 * Adapter that onKey filters with the search buffer each time a character is typed in search
	 * mode.
	 */
	private PartnerListAdapter searchAdapter = null;

	/**
	 * Buffers edited by onKey. The first holds PIN text, the second, third and fourth hold the ID,
	 * password and extra fields chosen by focusIndex, and the fifth holds the search field.
	 * clearInput empties the first, fourth and fifth but keeps the second and third; onDestroy
	 * sets the second and third to null.
	 */
	private String firstFieldText;
	private String secondFieldText = "";
	private String thirdFieldText = "";
	private String fourthFieldText;
	private String fifthFieldText;

	ImageView placeholderIcon = null;

	/**
	 * The four PIN digits joined into one string when the fourth digit is entered; requestPinAuth
	 * sends it.
	 */
	String tempPin = "";

	AnimationDrawable loadingAnimation = null;

	/**
	 * The Enter key (code 10) in onKey moves this index from 2 to 0 and from 0 to 1.
	 */
	int focusIndex = 0; // idInputField = 0, pwInputField = 1, extraInput = 2

	private EditText idInputField = null;
	private EditText pwInputField = null;
	private EditText extraInputField = null;

	private EditText idFillEditText = null;
	private EditText pwFillEditText = null;

	private Display defaultDisplay;

	private ListView partnerListView = null;
	private EditableListAdapter partnerAdapter = null;

	/**
	 * Four dots that onPinKey lights as digits are entered and dims on the back key.
	 */
	ImageView pinIndicator1 = null;
	ImageView pinIndicator2 = null;
	ImageView pinIndicator3 = null;
	ImageView pinIndicator4 = null;

	/**
	 * Cursor for onPinKey. The branch for value n writes slot n-1, lights indicator n and then
	 * moves the cursor to n+1; values outside 1 to 4 make digit keys do nothing.
	 */
	int pinLength = 0;

	/**
	 * digitValues maps keypad keys 1 to 10: onPinKey reads the entry at key-1 and stores it minus
	 * one. pinDigits holds the four stored values, with -1 marking an empty slot.
	 */
	private int[] digitValues = {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
	private int[] pinDigits = {-1,-1,-1,-1};

	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, which for a service
	 * is the main thread. Every fill runnable and the delayed window show are posted here, so they
	 * run in posting order on the UI thread.
	 */
	private Handler mainHandler = new Handler();
	private Runnable showWindowRunnable = null;

	/**
	 * Values for keyboardMode. onKey updates keyboardMode before calling switchKeyboard, and
	 * onWindowShown resets it to normal.
	 */
	int keyboardNormal = 0;
	int keyboardShift = 1;
	int keyboardSymbol = 2;

	int keyboardMode = keyboardNormal;

	/**
	 * initViews rebuilds these runnables for the current orientation. Each one hands off to the
	 * next through mainHandler.postDelayed, so the fill order is fixed by those posts and not by
	 * the callers.
	 */
	private Runnable tabRepeatRunnable;
	private Runnable pwCommitRunnable;
	private Runnable idCommitContinueRunnable;
	private Runnable idCommitRunnable;
	private Runnable idDeleteRunnable;
	private Runnable pwDeleteRunnable;

	/**
	 * While this is true, tabRepeatRunnable reposts itself every 100 ms and sends one Tab on each
	 * run.
	 */
	boolean keyRepeating = false;

	/**
	 * Display rotation value that initViews treats as portrait; 0 is the natural orientation
	 * returned by Display.getRotation.
	 */
	private int portraitRotation = 0;

	// 이미지 로더 초기화
	public static void initImageLoader(Context context) {
		// Global image loader setup. 52428800 bytes is 50 × 1024 × 1024, a 50 MB disk cache with
		// MD5-hashed file names. LIFO ordering loads the most recently requested image first, and
		// denying multiple sizes keeps one cached bitmap size per URI in memory.
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		config.threadPriority(3);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(52428800);
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs();

		ImageLoaderConfiguration nn = config.build();
		// onCreate calls this each time the service is created, and onDestroy destroys the
		// singleton so the next init can configure it again.
		ImageLoader.getInstance().init(nn);
	}

	//키 이벤트 처리
	private void sendKey(int keyCode) {
		// A down event followed by an up event forms one complete key stroke for the target app.
		// Without a bound field the connection is null and nothing is sent.
		InputConnection ic = getCurrentInputConnection();

		if (ic != null) {
			ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		}
	}

	// 지연 후 이전 IME로 전환
	public void restorePreviousIme(boolean forceExit) {

		//재인증 타이머 정지
		ImeState.exitRequested = true;
		// Stopping the re-authentication timer and cancelling any exitRunnable still pending means
		// repeated calls leave only the newest switch queued. For example, when onWindowHidden
		// reaches this method twice, only one switch runs.
		BaseActivity.stopSyncTimer();
		if(ImeState.exitHandler != null)
			ImeState.exitHandler.removeCallbacks(ImeState.exitRunnable);
		// Deferred switch-back. It reads the soft-input window's token and, with a token, clears
		// the fill and selection flags, finishes the app's activities when forceExit is set and
		// asks the InputMethodManager for the previous keyboard. stopSelf and the inputStarted
		// reset run even without a token, and every exception is swallowed.
		ImeState.exitRunnable = new Runnable() {
			public void run() {

				try
				{
					if(ImeState.ime != null)
					{
						ImeState.inputMethodManager = (InputMethodManager) ImeState.ime.getSystemService(Context.INPUT_METHOD_SERVICE);
						// switchToLastInputMethod needs this window token; it is null when the
						// window was never attached, and then no switch is requested.
						IBinder token = ImeState.ime.getWindow().getWindow().getAttributes().token;
						ImeState.imeActive = false;

						if(token != null)
						{
							ImeState.fillPending = false;
							ImeState.accountSelected = false;
							ImeState.exiting = true;
							ImeState.pwFilled = false;

							if(forceExit)
							{
								if(AppState.mainActivity != null)
								{
									AppState.mainActivity.finishActivities(1);
								}
							}
							ImeState.inputMethodManager.switchToLastInputMethod(token);
						}
						ImeState.ime.stopSelf();
					}

					ImeState.inputStarted = false;

				} catch(Exception e) {}
			}
		};

		try
		{
			if(ImeState.exitHandler == null)
				ImeState.exitHandler = new Handler();

			// The window hides at once, and the switch waits ImeState.exitDelay ms on exitHandler.
			// If ImeState.ime is null, hideWindow throws, the catch swallows it and nothing is
			// posted.
			ImeState.ime.hideWindow();
			ImeState.exitHandler.postDelayed(ImeState.exitRunnable, ImeState.exitDelay);
		}
		catch(Exception ex)
		{}
	}

	/**
	 * Immediate version of restorePreviousIme, with no delay and no forceExit. It asks for the
	 * last keyboard only when the "defaultKeyboard" preference holds a non-empty string, and in
	 * every case it then stops the service.
	 */
	public void restoreDefaultIme() {

		ImeState.ime.hideWindow();

		//재인증 타이머 정지
		ImeState.exitRequested = true;
		BaseActivity.stopSyncTimer();

		if (ImeState.ime != null) {
			ImeState.inputMethodManager = (InputMethodManager) ImeState.ime.getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder token = ImeState.ime.getWindow().getWindow().getAttributes().token;

			if(token != null)
			{

				ImeState.fillPending = false;
				ImeState.accountSelected = false;
				ImeState.exiting = true;
				ImeState.pwFilled = false;

				SharedPreferences old_IME = getApplicationContext().getSharedPreferences("defaultKeyboard", MODE_PRIVATE);
				String data = old_IME.getString("defaultKeyboard", null);
				ImeState.imeActive = false;
				// A missing key gives null and an empty value fails equals(""), so in both cases
				// no switch is requested.
				if (data != null && !data.equals("")) {
					ImeState.inputMethodManager.switchToLastInputMethod(token);
				}
			}

			try
			{
				ImeState.ime.stopSelf();
			}catch(Exception ex) {}
		}

		ImeState.inputStarted = false;
	}

	/**
	 * Builds the main-looper Handler that each new CertTranHandler wraps.
	 * CertTranHandler.handleMessage sees every message first, and only messages it returns false
	 * for are dispatched here, by msg.what and then by msg.arg1. Codes that match no case are
	 * ignored.
	 */
	protected Handler createHandler() {
		return new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if(CertTranHandler.handleMessage(msg))
				{
					return;
				}
				else
				{
					switch (msg.what) {

						case 100: {
							// Only arg1 5001 under what 100 triggers the device report; any other
							// arg1 returns without action.
							if (msg.arg1 == 5001) {
								reportDeviceInfo();
							}
							return;
						}
						case 101: {
							switch (msg.arg1) {
								case 5100:
								{
									String version = "";
									try
									{
										// The version name is read for the current activity's
										// package. If that throws, version stays empty and is
										// still sent.
										version = AppState.currentActivity.getPackageManager().getPackageInfo(AppState.currentActivity.getPackageName(), 0).versionName;
									}
									catch(Exception ex)
									{
										ex.printStackTrace();
									}
									PacketSender.sendVersion(version);
									return;
								}
								case 5101:
								{
									// Type 10006 popups close the keyboard when either button
									// dismisses them.
									showPopup(10006,getString(R.string.popup_title_alert), getString(R.string.new_version), getString(R.string.ok), "");
									return;
								}
								case 5103:
								{
									showPopup(10006, getString(R.string.popup_title_alert), msg.obj.toString(), getString(R.string.ok), "");
									return;
								}
								default:
								{
									showPopup(10006, getString(R.string.popup_title_alert), getString(R.string.unknown_error), getString(R.string.dialog_btn_exit), "");
									return;
								}
							}
						}
						// Password reply. In search mode the selected account's password is
						// decrypted with AppState.pwKey, its level is recomputed and saved, and
						// the ID and password are placed in the fill view before that view is
						// installed. Outside search mode the reply goes to showAccountView, which
						// fills directly for a selected or single account.
						case 136: {
							DialogManager.dismissTitleDialog();
							switch (msg.arg1) {
								case 6800:
								{
									ImeState.passwordReceived = true;
									if (ImeState.mode == ImeState.modeSearch) {

										// selectedPosition must index the current list here; the
										// row click listener sets it.
										AccountInfo account = ImeState.accounts.get(selectedPosition);

										String getAddPw = AppUtils.decryptConcatenated(AppState.pwKey, account.pw);
										if (getAddPw == null) {
											showPopup(10003, getString(R.string.popup_title_alert), getString(R.string.getinfopass), getString(R.string.ok), null);
											return;
										}

										// checkPassWord scores the decrypted password bytes. The
										// score is stored on the account object and written to the
										// database by the account's index.
										int pinCode = DialogManager.lock.checkPassWord(getAddPw.getBytes());
										account.pwLv = pinCode;
										if(AppState.loginInfoDb == null)
											AppState.loginInfoDb = new LoginInfoDbHelper(AppState.currentActivity);
										AppState.loginInfoDb.updatePasswordLevel(account.index, pinCode);
										loadIcon(faviconView, loadingView,
												titleView, loadingAnimation);

										String getPw;
										// The assignment inside the condition runs only when
										// account.id is non-null. verifyConcatenated returns the
										// decoded ID checked against idHash, or null, which leads
										// to the popup branch.
										if(account.id != null && (getPw = AppUtils.verifyConcatenated(account.id, AppState.idKey, account.idHash)) != null) {

											idFillEditText.setText(getPw);
											lastFilledPassword = getAddPw;
											pwFillEditText.setText(getAddPw);
										}

										else {
											showPopup(10003, getString(R.string.popup_title_alert),
													getString(R.string.getinfopass),
													getString(R.string.ok), null);

										}

										// Fill mode is set and the fill view is installed whether
										// or not the ID decoded above.
										ImeState.mode = ImeState.modeFill;
										try {
											ImeState.ime.setInputView(fillView);
										} catch (Exception e) {
										}
									}
									else
										showAccountView(false, false);
									return;
								}
								case 6801:
								case 6802: {
									showPopup(10000,getString(R.string.popup_title_alert), getString(R.string.unknown_error), getString(R.string.ok), "");
									return;
								}
							}
							return;
						}
						// Replies 7100, 7101 and 7102 all lead to the action chosen by
						// actionState.
						case 140: {
							DialogManager.dismissTitleDialog();
							switch (msg.arg1) {
								case 7100:
								case 7101:
								case 7102: {
									if (actionState == 0) {
										showPopup(10000,getString(R.string.popup_title_alert), getString(R.string.del_ok), getString(R.string.ok), "");
									}
									else if (actionState == 1) {
										showAccountView(false, true);
									}
									else if (actionState == 2) {
										ImeState.mode = ImeState.modeFill;
										showAccountView(false, true);
									}
									return;
								}
							}
							return;
						}
						// Delete reply. 7300 removes the local row of the selected account, resets
						// the mode to -1 and reloads. If exactly one account remains, its password
						// is requested at once, and the 136 reply then fills it.
						case 142: {
							switch (msg.arg1) {
								case 7300: {
									// Index and domain are read before reloadAccounts replaces the
									// list; a result of 1 is treated as success below.
									int deleteResult = AppState.loginInfoDb.deleteEntry(ImeState.accounts.get(selectedPosition).index, ImeState.accounts.get(selectedPosition).domain);

									ImeState.mode = -1;

									reloadAccounts();

									if(ImeState.accounts != null && ImeState.accounts.size() != 0 && ImeState.accounts.size() == 1) {
										PacketSender.requestPassword(ImeState.accounts.get(0).mail);
									}

									if(deleteResult == 1)
									{
										actionState = 0;
										showPopup(10000,getString(R.string.popup_title_alert), getString(R.string.del_ok), getString(R.string.ok), "");
									}
									else
									{
										showPopup(10000,getString(R.string.popup_title_alert), getString(R.string.del_fail), getString(R.string.ok), "");

									}

									return;
								}
								case 7301:
								{
									DialogManager.dismissTitleDialog();
									showPopup(10000,getString(R.string.popup_title_alert),getString(R.string.unknown_error) + getString(R.string.exist_pw),getString(R.string.ok),"");
									return;
								}
								case 7302:
								default:
								{
									DialogManager.dismissTitleDialog();
									showPopup(10000,getString(R.string.popup_title_alert), getString(R.string.unknown_error), getString(R.string.ok), "");
									return;
								}
							}
						}
						// 7600 sends the L1 packet; 7601 to 7603 use the same actionState dispatch
						// as the 140 reply.
						case 145: {
							switch (msg.arg1) {
								case 7600:
								{
									PacketSender.sendL1();
									return;
								}
								case 7601:
								case 7602:
								case 7603:
								{
									if (actionState == 0) {
										showPopup(10000,getString(R.string.popup_title_alert), getString(R.string.del_ok), getString(R.string.ok), "");
									}
									else if (actionState == 1) {
										showAccountView(false, true);
									}
									else if (actionState == 2) {
										ImeState.mode = ImeState.modeFill;
										showAccountView(false, true);
									}
									return;
								}
							}
							return;
						}
						// 4904 sends certificate data from the first stored app record together
						// with the session token. 4905 shows a verification failure popup that
						// closes the keyboard.
						case 202: {
							switch (msg.arg1) {
								case 4904: {
									PacketSender.sendCertInfo(AppState.appInfoList.get(0).getGuid(), AppState.appInfoList.get(0).getPhoneNum(), AppState.appInfoList.get(0).getEmail(), AppState.appInfoList.get(0).getDeviceId(), AppState.sessionToken);
									return;
								}
								case 4905:
								{
									showPopup(10006,getString(R.string.popup_title_alert), getString(R.string.DIALOG_VERIFY_APP_FAIL_MESSAGE), getString(R.string.ok), "");
									return;
								}
							}
							return;
						}
						// App verification step. It acts only while DialogManager.message is
						// non-null: AppProtect derives SHA-256 verification data over it with the
						// "DEFAULT" label, and the result is sent. If getApVerifyData throws, an
						// empty string is sent; clearing the message afterwards makes a repeated
						// 4906 do nothing.
						case 203: {
							switch (msg.arg1) {
								case 4906:
									if(DialogManager.message != null)
									{
										String version = "";
										try
										{
											version = AppState.currentActivity.getPackageManager().getPackageInfo(AppState.currentActivity.getPackageName(), 0).versionName;
										}
										catch(PackageManager.NameNotFoundException e1)
										{
											e1.printStackTrace();
											// When the package cannot be found,
											// AppState.defaultVersion is used.
											version = AppState.defaultVersion;
										}
										AppProtect.setContext(AppState.currentActivity);
										String id = "test_id";
										String etc = "";
										String reserved = "";
										String apVerified = "";
										try {
											apVerified = AppProtect.getInstance().getApVerifyData(DialogManager.message,
													"DEFAULT",
													id,
													etc,
													reserved,
													AppProtect.HashAlgorithm.HASH_SHA256);
										}catch(Exception e1)
										{
											e1.printStackTrace();
										}
										PacketSender.sendAppVerifyData(apVerified);
										DialogManager.message = null;
									}
									return;
								case 4907:
								{
									showPopup(10006,getString(R.string.popup_title_alert) , getString(R.string.DIALOG_VERIFY_APP_FAIL_MESSAGE), getString(R.string.ok), "");
									return;
								}
							}
							return;
						}
						// Codes 5301 to 5313 send the user to IntroWeb to register again and stop
						// the observer service. 8100 marks the certificate exchange done, starts
						// the sync timer and loads the accounts.
						case 153: {
							switch (msg.arg1) {
								case 5301:
								case 5302:
								case 5310:
								case 5311:
								case 5312:
								case 5313:
								{
									Intent in;
									DialogManager.dismissMessageDialog();

									if(ImeState.ime != null)
									{
										AppState.launchState = 1;
										in = new Intent(ImeState.ime, IntroWeb.class);
										in.putExtra("stateUrl", AppUtils.resolveSamsungName(ImeState.pageUrl, ImeState.currentPackage, ImeState.currentTitle));
										in.putExtra("domain", ImeState.domain);
										in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
										in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										// After starting IntroWeb, closeActivities finishes the
										// app's older screens when more than one is tracked.
										startActivity(in);
										closeActivities();
									}

									try
									{
										ImeState.serviceRunning = false;
										stopService(ImeState.serviceIntent);
									}catch(Exception ex) {}

									return;
								}
								case 8100:
								{
									BaseActivity.startSyncTimer(ImeState.ime);

									if (AppState.loginInfoDb == null) {
										AppState.loginInfoDb = new LoginInfoDbHelper(ImeState.ime);
									}

									// certInProgress must be false before loadAccounts, which
									// returns early while it is true.
									ImeState.certInProgress = false;

									if (ImeState.ime != null) {
										ImeState.ime.loadAccounts();
									}

									try {
										ImeState.serviceRunning = false;
										stopService(ImeState.serviceIntent);
									} catch (Exception ex) {

									}

									return;
								}
							}
							return;
						}
						case 154: {
							return;
						}
						case 155: {
							switch (msg.arg1) {
								case 8500:
								{
									// 8500 starts the CertTranHandler's worker thread; other codes
									// under 155 are ignored.
									ImeState.certHandler.startTaskThread();
									return;
								}
							}
							return;
						}
						case 156: {
							DialogManager.dismissTitleDialog();
							switch (msg.arg1) {
								case 8600:
								{
									String failDialaogUrl;
									failDialaogUrl = msg.obj.toString();
									ActivityNavigator.openUrl(ImeState.ime, failDialaogUrl, null);
									return;
								}
								case 8601:
								{
									String failDialaogUrl;
									if(AppState.appInfoList == null) {
										AppState.appInfoDb = new AppInfoDbHelper(ImeState.ime);
										AppState.appInfoList = AppState.appInfoDb.getAll();
									}
									failDialaogUrl = "http://www." + AppUtils.stripPrefix(AppState.appInfoList.get(0).getEmail());

									ActivityNavigator.openUrl(ImeState.ime, failDialaogUrl, null);
									return;
								}
							}
							return;
						}
					}
				}
			}

		};
	}

	/**
	 * Entry point after the certificate exchange. Without a session token it opens the
	 * registration screen. Otherwise, unless the exchange is still running, it reloads accounts
	 * for the domain. A single account with mail leads to requestPassword, and its 136 reply
	 * fills; any other result goes to showAccountView.
	 */
	public void loadAccounts() {
		// Each call wraps a new handler in a fresh CertTranHandler and replaces the one stored in
		// ImeState.
		ImeState.certHandler = new CertTranHandler(createHandler());
		if(AppState.sessionToken == null) {
			// go to registration
			Intent in;
			AppState.launchState = 1;
			in = new Intent(ImeState.ime, IntroWeb.class);
			in.putExtra("stateUrl", AppUtils.resolveSamsungName(ImeState.pageUrl, ImeState.currentPackage, ImeState.currentTitle));
			in.putExtra("domain", ImeState.domain);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
			closeActivities();
		}
		else
		{
			if(ImeState.certInProgress)
				return;
			else
			{
				ImeState.mode = -1;
				ImeState.accountsLoaded = true;
				reloadAccounts();
				if(ImeState.accounts != null && ImeState.accounts.size() != 0 && ImeState.accounts.get(0).mail != null) {
					if (ImeState.accounts.size() == 1) {
						PacketSender.requestPassword(ImeState.accounts.get(0).mail);
					} else {
						showAccountView(false, false);
					}
				}
				else
				{
					showAccountView(false, false);
				}
			}
		}
	}

	/**
	 * Starts the password half of a fill. After 100 ms pwDeleteRunnable clears the field, and 100
	 * ms later pwCommitRunnable types the password. Callers are the portrait ID chain after its
	 * Tab, the password button, and fillId in pwOnlyMode.
	 */
	public void fillPassword() {
		mainHandler.postDelayed(pwDeleteRunnable, 100);
	}

	/**
	 * Draws the current app's or site's icon in the fill header, choosing the source from the
	 * getAccessAppInfo entry. iconType "appIcon" shows the installed app's icon (case 2). A
	 * non-empty faviconUrl loads the favicon (case 0) and falls back to iconBaseUrl + iconPath.
	 * Otherwise iconBaseUrl + iconPath is loaded (case 1). A null entry returns with the header
	 * untouched.
	 */
	public void loadIcon(ImageView favicon, ImageView loading, TextView title, AnimationDrawable anim) {
		AccessAppInfo appInfoAccess = getAccessAppInfo();
		if (appInfoAccess == null) return;

		int ledColorFlag = 0;
		if (appInfoAccess.iconType != null && appInfoAccess.iconType.equals("appIcon")) {
			ledColorFlag = 2;
		}
		else if ( (appInfoAccess.faviconUrl != null) && (!appInfoAccess.faviconUrl.equals("")) ) {
			ledColorFlag = 0;
		}
		else {
			ledColorFlag = 1;
		}
		switch (ledColorFlag) {
			case 2 : {
				favicon.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);

				if ( anim != null) anim.stop();
				// A 25 dp square is converted to pixels with the screen density. At density 3.0
				// that is 25 × 3.0 = 75 px; the cast truncates any fraction.
				int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0f, getResources().getDisplayMetrics());
				int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0f, getResources().getDisplayMetrics());
				android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(px, px2);
				lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

				favicon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				favicon.setLayoutParams(lp);

				title.setVisibility(View.VISIBLE);

				try {
					// Looks up the launcher icon by package name; an uninstalled package falls
					// back to the no_img placeholder.
					Drawable icoDrawable = getPackageManager().getApplicationIcon(appInfoAccess.packageName);
					favicon.setImageDrawable(icoDrawable);
				} catch (PackageManager.NameNotFoundException e1) {
					favicon.setImageResource(R.drawable.no_img);
					e1.printStackTrace();
				}
				break;
			}
			case 1 : {
				favicon.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);

				if ( anim != null) anim.stop();
				int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0f, getResources().getDisplayMetrics());
				int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,25.0f, getResources().getDisplayMetrics());
				RelativeLayout.LayoutParams lp2 = new android.widget.RelativeLayout.LayoutParams(px, px2);
				lp2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				favicon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				favicon.setLayoutParams(lp2);

				// The title stays hidden while the download runs and appears when it completes or
				// fails.
				title.setVisibility(View.INVISIBLE);

				// The listener shows and animates the spinner when loading starts, and hides and
				// stops it on completion or failure. On failure the no_img placeholder replaces
				// the image.
				ImageLoader.getInstance().displayImage(ImeState.iconBaseUrl + appInfoAccess.iconPath, favicon, imageOptions, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						loading.setVisibility(View.GONE);
						if ( anim != null) anim.stop();
						title.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						loading.setVisibility(View.VISIBLE);
						if ( anim != null) anim.start();

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						loading.setVisibility(View.GONE);
						if ( anim != null) anim.stop();
						title.setVisibility(View.VISIBLE);
						favicon.setImageResource(R.drawable.no_img);

					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {

					}
				});
				break;
			}
			case 0 : {

				favicon.setVisibility(View.VISIBLE);
				title.setVisibility(View.VISIBLE);

				if(defaultDisplay.getRotation() != ImeState.rotationLandscape)
				{
					if(defaultDisplay.getRotation() == ImeState.rotationReverseLandscape)
					{

					}
				}

				// The favicon gets a wider 60 × 40 dp box centred in its parent, for example 180 ×
				// 120 px at density 3.0, and the title is hidden.
				int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60.0f, getResources().getDisplayMetrics());
				int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f, getResources().getDisplayMetrics());
				RelativeLayout.LayoutParams lp3 = new android.widget.RelativeLayout.LayoutParams(px, px2);
				lp3.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				title.setVisibility(View.GONE);
				favicon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				favicon.setLayoutParams(lp3);

				ImageLoader.getInstance().displayImage(appInfoAccess.faviconUrl, favicon, imageOptions, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						loading.setVisibility(View.GONE);
						if ( anim != null) anim.stop();
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						loading.setVisibility(View.VISIBLE);
						if ( anim != null) anim.start();
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// When the favicon fails, the view goes back to the 25 dp box used by the
						// other cases and retries with iconBaseUrl + iconPath. If that also fails,
						// it shows no_img. Density here comes from AppState.currentActivity's
						// resources.
						loading.setVisibility(View.GONE);
						if ( anim != null) anim.stop();

						// 파비콘 실패 시 기본 아이콘 경로로 다시 로드
						int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,25.0f, AppState.currentActivity.getResources().getDisplayMetrics());
						int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,25.0f, AppState.currentActivity.getResources().getDisplayMetrics());
						android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(px, px2);
						lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
						favicon.setScaleType(ImageView.ScaleType.FIT_CENTER);
						favicon.setLayoutParams(lp);

						title.setVisibility(View.VISIBLE);


						ImageLoader.getInstance().displayImage(ImeState.iconBaseUrl + appInfoAccess.iconPath, favicon, imageOptions, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								loading.setVisibility(View.GONE);
								if ( anim != null) anim.stop();
							}

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								loading.setVisibility(View.VISIBLE);
								if ( anim != null) anim.start();
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								loading.setVisibility(View.GONE);
								if ( anim != null) anim.stop();
								favicon.setImageResource(R.drawable.no_img);
							}
						}, new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String imageUri, View view, int current, int total) {

							}
						});
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {

					}
				});
				break;
			}
			default:break;
		}
	}

	/**
	 * Exceptions are swallowed, for example when the header views have not been built yet.
	 */
	public void refreshIcon() {
		try {
			loadIcon(faviconView, loadingView, titleView, loadingAnimation);
		} catch (Exception e) {
		}
	}

	/**
	 * One shared popup slot: any popup already in ImeState.popup is closed and a new one is built.
	 * 10006 closes the keyboard on dismissal, 10005 requests email verification, 10004 opens
	 * Intro, 10000 only closes, and 10003's button also hides the keyboard window. 10002 confirms
	 * deleting the selected account, and 10001 shows the stored email, ignoring the message
	 * argument. Any other type is built but never displayed, and nothing happens while
	 * ImeState.ime is null.
	 */
	void showPopup(int actionType,String title,String message,String positiveBtn,String negativeBtn) {

		if(ImeState.ime != null)
		{
			if (ImeState.popup == null) ImeState.popup = new MessageCustomPopup(ImeState.ime);
			else {
				ImeState.popup.close();
				ImeState.popup = new MessageCustomPopup(ImeState.ime);
			}

			if (actionType == 10006) {
				ImeState.popup.setTitle(title);
				ImeState.popup.setMessage(message);
				ImeState.popup.setSingleButton(positiveBtn, new OnClickListener() {
					@Override
					public void onClick(View v) {
						ImeState.popup.close();
						if (ImeState.ime != null) {
							ImeState.ime.closeKeyboard(ImeState.exitDelay);
						}
					}
				});
				ImeState.popup.setXButton(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImeState.popup.close();
						if(ImeState.ime != null) {
							ImeState.ime.closeKeyboard(ImeState.exitDelay);
						}
					}
				});
				ImeState.popup.display();
			}

			if(actionType == 10005)
			{
				ImeState.popup.setTitle(title);
				ImeState.popup.setMessage(message);
				ImeState.popup.setPositiveButton(positiveBtn, new OnClickListener() {
					@Override
					public void onClick(View v) {
						ImeState.popup.close();
						if(AppState.appInfoList == null) {
							AppState.appInfoDb = new AppInfoDbHelper(ImeState.ime);
							AppState.appInfoList = AppState.appInfoDb.getAll();
						}
						// App records are loaded on demand, and verification is requested for the
						// normalised form of the first stored email.
						PacketSender.requestEmailVerify(AppUtils.normalizeEmail(AppState.appInfoList.get(0).getEmail()), 0);

					}
				});
				ImeState.popup.setNegativeButton(negativeBtn, new OnClickListener() {
					@Override
					public void onClick(View v) {
						ImeState.popup.close();
					}
				});
				ImeState.popup.setXButton(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImeState.popup.close();
					}
				});
				ImeState.popup.display();
			}

			if (actionType==10004)
			{

				ImeState.popup.setTitle(title);
				ImeState.popup.setMessage(message);
				ImeState.popup.setSingleButton(positiveBtn, new OnClickListener() {
					@Override
					public void onClick(View v) {
						ImeState.popup.close();

						Intent intent = new Intent(ImeState.ime, com.TelsaTo.Intro.class);


						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});
				ImeState.popup.setXButton(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImeState.popup.close();

						Intent intent = new Intent(ImeState.ime, com.TelsaTo.Intro.class);

						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});
				ImeState.popup.display();

			}

			if (actionType == 10000) {
				ImeState.popup.setTitle(title);
				ImeState.popup.setMessage(message);
				ImeState.popup.setSingleButton(positiveBtn, new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ImeState.popup.close();
					}
				});
				ImeState.popup.setXButton(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ImeState.popup.close();
					}
				});
				ImeState.popup.display();
			}

			// The earlier types each have their own if, while 10003, 10002 and 10001 form one
			// else-if chain. The values are distinct, so at most one block configures the popup.
			if (actionType == 10003) {
				ImeState.popup.setTitle(title);
				ImeState.popup.setMessage(message);
				ImeState.popup.setSingleButton(positiveBtn, new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ImeState.popup.close();
						if(ImeState.ime != null) {
							ImeState.ime.hideWindow();
						}
					}
				});
				ImeState.popup.setXButton(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImeState.popup.close();
					}
				});

				ImeState.popup.display();
			}
			else if (actionType == 10002) {
				ImeState.popup.setTitle(title);
				ImeState.popup.setMessage(message);
				ImeState.popup.setPositiveButton(positiveBtn, new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ImeState.popup.close();
						// Deletes the account at selectedPosition, which btn_del set; the server's
						// answer arrives as the 142 reply.
						PacketSender.requestDelete(ImeState.accounts.get(selectedPosition).mail);
					}
				});
				ImeState.popup.setNegativeButton(negativeBtn, new OnClickListener() {
					@Override
					public void onClick(View v) {
						ImeState.popup.close();
					}
				});
				ImeState.popup.setXButton(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImeState.popup.close();
					}
				});
				ImeState.popup.display();
			}
			else if (actionType == 10001) {
				// This type always rereads the app records through a new helper, and it returns
				// without displaying when the list is null.
				AppState.appInfoDb = new AppInfoDbHelper(this);
				AppState.appInfoList = AppState.appInfoDb.getAll();
				if (AppState.appInfoList == null) return;
				ImeState.popup.setTitle(title);
				ImeState.popup.setMessage(getString(R.string.password_err_email_verify1) + AppState.appInfoList.get(0).getEmail() + getString(R.string.password_err_email_verify2));
				ImeState.popup.setSingleButton(positiveBtn, new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ImeState.popup.close();
					}
				});
				ImeState.popup.setXButton(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImeState.popup.close();
					}
				});
				ImeState.popup.display();
			}
		}
	}

	/**
	 * Shows the keyboard window 500 ms later through mainHandler. The runnable is created once and
	 * reused, so two calls within the delay queue two shows.
	 */
	public void showWindowDelayed() {
		try {
			if (showWindowRunnable == null) {
				showWindowRunnable = new Runnable() {
					@Override
					public void run() {
						try {
							ImeState.ime.showWindow(true);
						} catch (Exception e) {

						}
					}
				};
			}
			mainHandler.postDelayed(showWindowRunnable, 500);
		} catch (Exception e) {

		}
	}

	/**
	 * Returns the PIN pad to its first step, unlocked and not shown; initViews calls this on every
	 * build.
	 */
	public void resetKeypad() {
		ImeState.keypadShown = false;
		ImeState.keypadLocked = false;
		ImeState.keypadStep = 1;
	}

	/**
	 * Closes the keyboard when the focused field's inputType is 17 (inputType - 1 == 16) or 65553.
	 * Type 17 closes it only in app mode; outside app mode it returns early and the keyboard
	 * stays. Type 65553 closes it in either mode.
	 */
	public void checkPasswordField() {
		InputIME ime = this;
		EditorInfo currentEditorInfo =
				ime.getCurrentInputEditorInfo();

		if(currentEditorInfo != null){
			// Example: inputType 17 with appMode false returns here; with appMode true it falls
			// through to the close below.
			if((currentEditorInfo.inputType-1) == 16
					&& !ImeUtils.appMode)
				return;

			if((currentEditorInfo.inputType-1) == 16 || currentEditorInfo.inputType == 65553)
			{

				closeKeyboard(ImeState.exitDelay);
			}
		}
	}

	/**
	 * Builds the keyboard layouts, the fill and multi views and the fill runnables for a rotation.
	 * portraitRotation gives portrait layouts with runnables based on InputConnection; both
	 * landscape rotations give landscape layouts with key-event runnables. Any other rotation only
	 * ensures the databases and leaves the view fields as they were. The show and fill methods use
	 * these fields, so this must run first.
	 */
	public void initViews(int orientation) {

		if(AppState.loginInfoDb == null)
			AppState.loginInfoDb = new LoginInfoDbHelper(this);

		if (AppState.appInfoDb == null) {
			AppState.appInfoDb = new AppInfoDbHelper(this);
			AppState.appInfoList = AppState.appInfoDb.getAll();
		}
		RelativeLayout inputNull = (RelativeLayout)getLayoutInflater().inflate(R.layout.input_view_null, null);
		if (orientation == portraitRotation) {

			lowerKeyboard =
					new KeyboardLayout(this, R.xml.keyboard_eng_lower);

			upperKeyboard =
					new KeyboardLayout(this, R.xml.keyboard_eng_upper);

			specialKeyboard =
					new KeyboardLayout(this, R.xml.keyboard_eng_special);

			fillView =
					(RelativeLayout) getLayoutInflater().inflate(R.layout.input_view_fill, null);

			// ADD INPUT VIEW WIDGETS
			faviconView =
					(ImageView) fillView.findViewById(R.id.favicon_fill);

			loadingView =
					(ImageView) fillView.findViewById(R.id.iv_fill_loading);

			loadingView.setBackgroundResource(R.drawable.loading_imgdownload_animation);
			loadingAnimation = (AnimationDrawable) loadingView.getBackground();

			titleView =
					(TextView) fillView.findViewById(R.id.titleName_fill);
			// The header starts with ImeState.domain, and showAccountView later sets it to the
			// domain or the site title.
			titleView.setText(ImeState.domain);

			idFillEditText =
					(EditText) fillView.findViewById(R.id.id_fill_edittext);

			pwFillEditText =
					(EditText) fillView.findViewById(R.id.pw_fill_edittext);

			keyboardChangeButton =
					(Button) fillView.findViewById(R.id.keyboardChange_fill);
			keyboardChangeButton.setOnClickListener(keyboardClickListener);

			fillIdButton =
					(Button) fillView.findViewById(R.id.btn_fill_id);
			fillIdButton.setOnClickListener(keyboardClickListener);

			resetKeypad();

			multiView =
					(RelativeLayout) getLayoutInflater().inflate(
							R.layout.input_view_fill_multi, null);

			partnerListView =
					(ListView) multiView.findViewById(
							R.id.lv_partner_info_list);

			partnerListView.setDivider(null);

			// The adapter starts on the ImeState.accounts list that exists now; showAccountView
			// later pushes the current list with setItems.
			partnerAdapter = new EditableListAdapter(
					this,
					R.layout.input_view_fill_multi_row,
					ImeState.accounts,
					partnerRowClickListener
			);

			partnerListView.setAdapter(partnerAdapter);

			// The field is reassigned to the multi view's button. Both buttons keep the listener,
			// but the field refers to the last one.
			keyboardChangeButton =
					(Button) multiView.findViewById(R.id.keyboardChange_multi);
			keyboardChangeButton
					.setOnClickListener(keyboardClickListener);

			tabRepeatRunnable = new Runnable()
			{
				public void run()
				{
					if(ImeState.ime != null) {
						sendKey(KeyEvent.KEYCODE_TAB);

						// Reposts itself only while keyRepeating is true, so clearing that flag
						// ends the Tab stream.
						if (keyRepeating) mainHandler.postDelayed(tabRepeatRunnable, 100);
					}
				}
			};

			// Portrait ID clearing. Thirty calls of deleteSurroundingText(1000, 1000) remove up to
			// 30,000 characters on each side of the cursor. Without a connection the chain stops;
			// otherwise idCommitRunnable runs 100 ms later.
			idDeleteRunnable = new Runnable() {
				@Override
				public void run() {
					InputConnection ic = getCurrentInputConnection();
					if(ic == null)
						return;
					for(int i = 0; i < 30; i++) {
						ic.deleteSurroundingText(1000, 1000);
					}
					mainHandler.postDelayed(idCommitRunnable, 100);
				}
			};
			pwDeleteRunnable = new Runnable() {
				@Override
				public void run() {
					// Each password fill starts by clearing fillCancelled.
					ImeState.fillCancelled = false;
					InputConnection ic = getCurrentInputConnection();
					if(ic == null)
						return;
					for(int i = 0; i < 30; i++) {
						ic.deleteSurroundingText(1000, 1000);
					}
					mainHandler.postDelayed(pwCommitRunnable, 100);
				}
			};

			// The Tab moves the app's focus from the ID field to the next field, and then
			// fillPassword starts the password half; this runs with 0 delay after the ID commit.
			idCommitContinueRunnable = new Runnable() {
				@Override
				public void run() {
					sendKey(KeyEvent.KEYCODE_TAB);
					fillPassword();
				}
			};
			// In multi mode with a selection, more than one account is required or the chain stops
			// here. Otherwise the fill view's ID text is committed and the continuation is posted,
			// so the portrait chain always goes on to the password.
			idCommitRunnable = new Runnable() {
				@Override
				public void run() {
					if(ImeState.ime != null) {
						InputConnection ic = null;
						if(ImeState.mode == ImeState.modeMulti && selectedPosition != -1) {
							if(ImeState.accounts == null || ImeState.accounts.size() <= 1) {
								return;
							}
							ic = getCurrentInputConnection();
							if(ic == null)
								return;

						} else {
							ic = getCurrentInputConnection();
							if(ic == null)
								return;
						}
						// A newCursorPosition of 1 leaves the cursor just after the committed
						// text.
						ic.commitText(idFillEditText.getText().toString(), 1);
						mainHandler.postDelayed(idCommitContinueRunnable, 0);
					}

				}
			};
			// In multi mode with a selection and more than one account, this decrypts the selected
			// account's password with pwKey and commits it, or shows the getinfopass popup when
			// decryption fails. With a selection but one account or none, nothing is committed.
			// Every other case commits the fill view's password text, and search mode then returns
			// to idle.
			pwCommitRunnable = new Runnable() {
				@Override
				public void run() {
					if(ImeState.ime != null) {
						InputConnection ic = null;
						if(ImeState.mode == ImeState.modeMulti && selectedPosition != -1) {
							if(ImeState.accounts != null && ImeState.accounts.size() > 1) {

								AccountInfo account = ImeState.accounts.get(selectedPosition);

								String testPw = AppUtils.decryptConcatenated(AppState.pwKey, account.pw);
								if(testPw == null)
								{
									showPopup(10003,
											getString(R.string.popup_title_alert),
											getString(R.string.getinfopass),
											getString(R.string.ok), null);
								}
								else
								{
									ic = getCurrentInputConnection();
									if(ic != null)
										ic.commitText(testPw, 1);
								}

							}

						} else {
							ic = getCurrentInputConnection();
							if(ic != null)
								ic.commitText(pwFillEditText.getText().toString(), 1);
						}

						if(ImeState.mode == ImeState.modeSearch)
						{
							ImeState.mode = ImeState.modeIdle;
						}
					}

				}
			};
		} else if (orientation == ImeState.rotationLandscape || orientation == ImeState.rotationReverseLandscape) {
			// Landscape variant: same views and listeners, but landscape keyboard layouts and
			// clearing by key events.
			lowerKeyboard =
					new KeyboardLayout(this, R.xml.keyboard_eng_lower_landscape);

			upperKeyboard =
					new KeyboardLayout(this, R.xml.keyboard_eng_upper_landscape);

			specialKeyboard =
					new KeyboardLayout(this, R.xml.keyboard_eng_special_landscape);

			fillView =
					(RelativeLayout) getLayoutInflater().inflate(R.layout.input_view_fill, null);

			// ADD INPUT VIEW WIDGETS
			faviconView =
					(ImageView) fillView.findViewById(R.id.favicon_fill);

			loadingView =
					(ImageView) fillView.findViewById(R.id.iv_fill_loading);

			loadingView.setBackgroundResource(R.drawable.loading_imgdownload_animation);
			loadingAnimation = (AnimationDrawable) loadingView.getBackground();


			resetKeypad();

			titleView =
					(TextView) fillView.findViewById(R.id.titleName_fill);
			titleView.setText(ImeState.domain);

			idFillEditText =
					(EditText) fillView.findViewById(R.id.id_fill_edittext);

			pwFillEditText =
					(EditText) fillView.findViewById(R.id.pw_fill_edittext);

			keyboardChangeButton =
					(Button) fillView.findViewById(R.id.keyboardChange_fill);
			keyboardChangeButton
					.setOnClickListener(keyboardClickListener);

			fillIdButton =
					(Button) fillView.findViewById(R.id.btn_fill_id);
			fillIdButton
					.setOnClickListener(keyboardClickListener);

			multiView =
					(RelativeLayout) getLayoutInflater().inflate(R.layout.input_view_fill_multi, null);

			partnerListView =
					(ListView) multiView.findViewById(R.id.lv_partner_info_list);
			partnerListView.setDivider(null);

			partnerAdapter = new EditableListAdapter(
					this,
					R.layout.input_view_fill_multi_row,
					ImeState.accounts,
					partnerRowClickListener
			);

			partnerListView.setAdapter(partnerAdapter);

			keyboardChangeButton =
					(Button) multiView.findViewById(R.id.keyboardChange_multi);
			keyboardChangeButton.setOnClickListener(keyboardClickListener);

			tabRepeatRunnable = new Runnable()
			{
				public void run()
				{
					if(ImeState.ime != null) {
						sendKey(KeyEvent.KEYCODE_TAB);

						if (keyRepeating) mainHandler.postDelayed(tabRepeatRunnable, 100);
					}
				}
			};

			// Sends thirty Delete key events, which clear at most 30 characters before the cursor,
			// then commits the ID 100 ms later.
			idDeleteRunnable = new Runnable() {
				@Override
				public void run() {
					for(int i = 0; i < 30; i++) {
						sendKey(KeyEvent.KEYCODE_DEL);
					}
					mainHandler.postDelayed(idCommitRunnable, 100);
				}
			};
			// Thirty forward-delete and delete pairs clear at most 30 characters after the cursor
			// and 30 before it.
			pwDeleteRunnable = new Runnable() {
				@Override
				public void run() {
					ImeState.fillCancelled = false;
					for(int i = 0; i < 30; i++) {
						sendKey(KeyEvent.KEYCODE_FORWARD_DEL);
						sendKey(KeyEvent.KEYCODE_DEL);
					}
					mainHandler.postDelayed(pwCommitRunnable, 100);
				}
			};

			// Landscape ID commit ends after committing: it posts no Tab and does not start the
			// password half, which needs a separate fillPassword call.
			idCommitRunnable = new Runnable() {
				@Override
				public void run() {
					if(ImeState.ime != null) {
						InputConnection ic = null;
						if(ImeState.mode == ImeState.modeMulti && selectedPosition != -1) {
							if(ImeState.accounts == null || ImeState.accounts.size() <= 1) {
								return;
							}
							ic = getCurrentInputConnection();
							if(ic == null) {
								return;
							}

						} else {
							ic = getCurrentInputConnection();
							if(ic == null) {
								return;
							}
						}
						ic.commitText(
								idFillEditText.getText().toString(),
								1);
					}

				}
			};
			pwCommitRunnable = new Runnable() {
				@Override
				public void run() {
					if(ImeState.ime != null) {
						InputConnection ic = null;
						if(ImeState.mode == ImeState.modeMulti && selectedPosition != -1) {
							if(ImeState.accounts != null && ImeState.accounts.size() > 1) {

								AccountInfo account = ImeState.accounts.get(selectedPosition);

								String testPw = AppUtils.decryptConcatenated(AppState.pwKey, account.pw);
								if(testPw == null)
								{
									showPopup(10003,
											getString(R.string.popup_title_alert),
											getString(R.string.getinfopass),
											getString(R.string.ok), null);
								}
								else
								{
									ic = getCurrentInputConnection();
									if(ic != null)
										ic.commitText(testPw, 1);
								}
							}

						} else {
							ic = getCurrentInputConnection();
							if(ic != null) {
								ic.commitText(
										pwFillEditText.getText().toString(),
										1);
							}
						}

						if(ImeState.mode == ImeState.modeSearch)
						{
							ImeState.mode = ImeState.modeIdle;
						}
					}

				}
			};
		}
	}

	/**
	 * Picks the target view from ImeState.mode: input and extra-input use keyboardViewB, and PIN
	 * uses keyboardViewA. Search or any other mode returns unchanged. It then sets the lower,
	 * upper or special layout for keyboardNormal, keyboardShift or keyboardSymbol, and an unknown
	 * value does nothing. The caller updates keyboardMode itself.
	 */
	public void switchKeyboard(int mode) {
		KeyboardView currentKeyboardView;
		KeyboardLayout currentKeyboard;
		if(mode == keyboardSymbol) {
			if(ImeState.mode == ImeState.modeSearch) return;
			if(ImeState.mode == ImeState.modeInput) {
				currentKeyboardView = keyboardViewB;
			} else if(ImeState.mode == ImeState.modePin) {
				currentKeyboardView = keyboardViewA;
			} else if(ImeState.mode == ImeState.modeInputExtra) {
				currentKeyboardView = keyboardViewB;
			} else return;
			currentKeyboard = specialKeyboard;
		} else if(mode == keyboardNormal) {
			if(ImeState.mode == ImeState.modeSearch) return;
			if(ImeState.mode == ImeState.modeInput) {
				currentKeyboardView = keyboardViewB;
			} else if(ImeState.mode == ImeState.modePin) {
				currentKeyboardView = keyboardViewA;
			} else if(ImeState.mode == ImeState.modeInputExtra) {
				currentKeyboardView = keyboardViewB;
			} else return;
			currentKeyboard = lowerKeyboard;
		} else if(mode == keyboardShift) {
			if(ImeState.mode == ImeState.modeSearch) return;
			if(ImeState.mode == ImeState.modeInput) {
				currentKeyboardView = keyboardViewB;
			} else if(ImeState.mode == ImeState.modePin) {
				currentKeyboardView = keyboardViewA;
			} else if(ImeState.mode == ImeState.modeInputExtra) {
				currentKeyboardView = keyboardViewB;
			} else return;
			currentKeyboard = upperKeyboard;
		} else return;

		currentKeyboardView.setKeyboard(currentKeyboard);
	}

	// 기기 정보 전송
	public void reportDeviceInfo() {
		// Reads the version name, falling back to AppState.defaultVersion, then rereads the app
		// records. From the first record it sends the phone number as device key, the GUID and the
		// email, plus model, OS version and the literal "2". At least one stored record is
		// required.
		try	{
			AppState.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch(PackageManager.NameNotFoundException e1)	{
			e1.printStackTrace();
			AppState.versionName = AppState.defaultVersion;
		}

		if(AppState.appInfoDb == null)
			AppState.appInfoDb = new AppInfoDbHelper(this);
		AppState.appInfoList = AppState.appInfoDb.getAll();
		AppState.deviceKey = AppState.appInfoList.get(0).getPhoneNum().toString();

		PacketSender.sendDeviceInfo(
				AppState.versionName,
				AppState.deviceKey,
				AppState.appInfoList.get(0).getGuid(),
				AppState.appInfoList.get(0).getEmail(),
				AppUtils.getDeviceModel(this),
				AppUtils.getOsVersion(this),
				"2");
	}

	@Override
	public void onBindInput() {
		super.onBindInput();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Image loading must be configured before any loadIcon call reaches
		// ImageLoader.getInstance().
		initImageLoader(getApplicationContext());

		// A helper is created when either the helper or its cached list is missing, and the cache
		// is reloaded in every case.
		if(AppState.accessAppDb == null || AppState.accessAppList == null)
			AppState.accessAppDb = new AccessAppDbHelper(this);
		AppState.accessAppList = AppState.accessAppDb.reloadCache();

		// Both caches are enabled, so an icon loaded once is served from memory or disk on later
		// shows.
		DisplayImageOptions.Builder localBuilder = new DisplayImageOptions.Builder();
		localBuilder.cacheInMemory(true);
		localBuilder.cacheOnDisk(true);
		localBuilder.considerExifParams(true);
		localBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);
		this.imageOptions = localBuilder.build();


		// Registers this instance as the live keyboard; most code reaches the service only through
		// ImeState.ime.
		ImeState.ime = this;
		ImeState.imeActive = true;

		ImeState.inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();
		defaultDisplay.getMetrics(metrics);

		ImeState.pinRequested = true;

		// Guarantees a non-null account list, which initViews hands to the list adapter.
		if (ImeState.accounts == null) {
			ImeState.accounts = new ArrayList<AccountInfo>();
		}
	}

	/**
	 * Returning null means no input view at first; showFillView and showAccountView install the
	 * fill or multi view later with setInputView.
	 */
	@Override
	public View onCreateInputView() {
		ImeState.ime = this;
		ImeState.imeActive = true;
		return null;
	}



	@Override
	public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype newSubtype) {
		super.onCurrentInputMethodSubtypeChanged(newSubtype);
	}

	/**
	 * Tears down the session. It destroys the image loader, stops the certificate exchange unless
	 * that is already stopped, clears key material and fill flags, and closes popups. It may
	 * restart the observer service, and finally clears ImeState.ime.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			ImageLoader.getInstance().destroy();
		} catch (Exception e) {
		}

		if(!AppState.certStopped)
		{
			// Skipped when AppState.certStopped shows the exchange has already stopped; the flag
			// is then reset for the next instance.
			ImeState.certHandler.stopCertTran();
		}

		ImeState.certHandler = null;
		AppState.certStopped = false;

		ImeState.idFilled = false;
		ImeState.pwFillClicked = false;
		ImeState.fillLogSent = false;
		secondFieldText = null;
		thirdFieldText = null;


		// With the keys gone, showFillView refuses to fill until new keys are set.
		AppState.idKey = null;
		AppState.pwKey = null;

		if (keyByteCache != null) {
			keyByteCache.clear();
			keyByteCache = null;
		}
		if (valueByteCache != null) {
			valueByteCache.clear();
			valueByteCache = null;
		}

		// Because exiting is set here, the exiting check below always passes inside this method.
		ImeState.exiting = true;

		if(ImeState.popup != null && !ImeState.keepPopup)
			ImeState.popup.close();

		if (ImeState.subPopup != null)
			ImeState.subPopup.close();

		BaseActivity.stopSyncTimer();
		if(!AppState.keepService) {
			// The observer service is restarted only when keepService is false, no restart has
			// been marked, an intent exists, the service is running, and watch or password-only
			// mode is on. When serviceRestarted is already true or there is no intent, the flag is
			// cleared for the next time.
			if ((!ImeState.serviceRestarted) && ImeState.exiting && ImeState.serviceIntent != null) {
				if (ImeUtils.isServiceRunning(ImeState.observer)) {
					if (ImeState.watchEnabled || ImeState.pwOnlyMode) {
						ImeUtils.stopRunningService(ImeState.observer);
						ImeState.serviceRestarted = true;
						stopService(ImeState.serviceIntent);
						startService(ImeState.serviceIntent);
					}
				}
			} else {
				ImeState.serviceRestarted = false;
			}
		}

		// The live-instance reference is cleared last, after every step above that still uses
		// ImeState.
		ImeState.imeActive = false;
		ImeState.ime = null;
	}

	@Override
	public void onExtractingInputChanged(EditorInfo ei) {
		super.onExtractingInputChanged(ei);
	}

	@Override
	public void onFinishInput() {
		super.onFinishInput();
	}

	@Override
	public void onFinishInputView(boolean finishingInput) {
		super.onFinishInputView(finishingInput);
	}

	/**
	 * Runs when the keyboard interface is built or rebuilt. It registers this instance, installs a
	 * fresh certificate handler, resets the one-shot fill-log flags, identifies the calling app,
	 * builds views for the current rotation and starts the certificate exchange. setAppInFront
	 * must come before initViews, which writes the domain into the title.
	 */
	@Override
	public void onInitializeInterface() {
		super.onInitializeInterface();

		ImeState.ime = this;
		ImeState.imeActive = true;
		ImeState.certHandler = new CertTranHandler(createHandler());


		AppState.certStopped = false;
		ImeState.idFilled = false;
		ImeState.pwFillClicked = false;
		ImeState.fillLogSent = false;

		// The interface starts while binding to the app, before onStartInput names it.
		if (getCurrentInputBinding() != null) {
			// Several packages can share one UID, and the first one listed is taken.
			String[] packages = getPackageManager().getPackagesForUid(getCurrentInputBinding().getUid());
			if (packages != null && packages.length > 0) setAppInFront(packages[0]);
		}

		initViews(defaultDisplay.getRotation());

		startCert();

	}

	// The app whose field the keyboard serves is the one whose saved logins are offered.
	private void setAppInFront(String packageName) {
		// Null and this keyboard's own package are ignored, so the app's own screens never replace
		// the target. Otherwise app mode is switched on and the package and derived domain are
		// recorded.
		if (packageName != null && !packageName.equals(getPackageName())) {
			ImeUtils.appMode = true;
			ImeState.currentPackage = packageName;
			// keyed as InputIdPwView saves an app's login ("www." + domain, reduced)
			ImeState.domain = ActivityNavigator.extractDomain(packageName);
		}
	}

	/**
	 * Translates the custom keyboard's codes. Letters use their ASCII value (113 is "q"), 10000 to
	 * 10009 give "0" to "9", 11001 to 11028 give symbols, and 46 and 44 are "." and ",". Control
	 * codes: -5 deletes, 7000 and 7001 switch between symbols and letters, -1 toggles shift and 10
	 * moves focus. A character goes to the buffer chosen by ImeState.mode, and an unknown code
	 * changes nothing.
	 */
	@Override
	public void onKey(int primaryCode, int[] keyCodes) {

		String ascii = ".";

		boolean alpahNumeric = false;

		// Delete always trims the last character of the PIN and search buffers, and of whichever
		// ID, password or extra buffer has focus. All four visible fields are then rewritten with
		// the cursor at the end. Empty buffers are left alone.
		if((primaryCode == -5))
		{
			if(firstFieldText.length() > 0)
			{
				firstFieldText = firstFieldText.substring(0, firstFieldText.length() - 1);
			}
			if(secondFieldText.length() > 0 && focusIndex == 0)
			{
				secondFieldText = secondFieldText.substring(0, secondFieldText.length() - 1);
			}
			if(thirdFieldText.length() > 0 && focusIndex == 1)
			{
				thirdFieldText = thirdFieldText.substring(0, thirdFieldText.length() - 1);
			}
			if(fourthFieldText.length() > 0 && focusIndex == 2)
			{
				fourthFieldText = fourthFieldText.substring(0, fourthFieldText.length() - 1);
			}
			if(fifthFieldText.length() > 0)
			{
				fifthFieldText = fifthFieldText.substring(0, fifthFieldText.length() - 1);
			}

			extraInputField.setText(fourthFieldText);
			extraInputField.setSelection(extraInputField.length());
			idInputField.setText(secondFieldText);
			idInputField.setSelection(idInputField.length());
			pwInputField.setText(thirdFieldText);
			pwInputField.setSelection(pwInputField.length());
			searchField.setText(fifthFieldText);
			searchField.setSelection(searchField.length());
			return;

		}
		else if(primaryCode == 113)
		{
			alpahNumeric = true;
			ascii = "q";
		}
		else if(primaryCode == 119)
		{
			alpahNumeric = true;
			ascii = "w";
		}
		else if(primaryCode == 101)
		{
			alpahNumeric = true;
			ascii = "e";
		}
		else if(primaryCode == 114)
		{
			alpahNumeric = true;
			ascii = "r";
		}
		else if(primaryCode == 116)
		{
			alpahNumeric = true;
			ascii = "t";
		}
		else if(primaryCode == 121)
		{
			alpahNumeric = true;
			ascii = "y";
		}
		else if(primaryCode == 117)
		{
			alpahNumeric = true;
			ascii = "u";
		}
		else if(primaryCode == 105)
		{
			alpahNumeric = true;
			ascii = "i";
		}
		else if(primaryCode == 111)
		{
			alpahNumeric = true;
			ascii = "o";
		}
		else if(primaryCode == 112)
		{
			alpahNumeric = true;
			ascii = "p";
		}
		else if(primaryCode == 97)
		{
			alpahNumeric = true;
			ascii = "a";
		}
		else if(primaryCode == 115)
		{
			alpahNumeric = true;
			ascii = "s";
		}
		else if(primaryCode == 100)
		{
			alpahNumeric = true;
			ascii = "d";
		}
		else if(primaryCode == 102)
		{
			alpahNumeric = true;
			ascii = "f";
		}
		else if(primaryCode == 103)
		{
			alpahNumeric = true;
			ascii = "g";
		}
		else if(primaryCode == 104)
		{
			alpahNumeric = true;
			ascii = "h";
		}
		else if(primaryCode == 106)
		{
			alpahNumeric = true;
			ascii = "j";
		}
		else if(primaryCode == 107)
		{
			alpahNumeric = true;
			ascii = "k";
		}
		else if(primaryCode == 108)
		{
			alpahNumeric = true;
			ascii = "l";
		}
		else if(primaryCode == 122)
		{
			alpahNumeric = true;
			ascii = "z";
		}
		else if(primaryCode == 120)
		{
			alpahNumeric = true;
			ascii = "x";
		}
		else if(primaryCode == 99)
		{
			alpahNumeric = true;
			ascii = "c";
		}
		else if(primaryCode == 118)
		{
			alpahNumeric = true;
			ascii = "v";
		}
		else if(primaryCode == 98)
		{
			alpahNumeric = true;
			ascii = "b";
		}
		else if(primaryCode == 110)
		{
			alpahNumeric = true;
			ascii = "n";
		}
		else if(primaryCode == 109)
		{
			alpahNumeric = true;
			ascii = "m";
		}
		else if(primaryCode == 10001)
		{
			alpahNumeric = true;
			ascii = "1";
		}
		else if(primaryCode == 10002)
		{
			alpahNumeric = true;
			ascii = "2";
		}
		else if(primaryCode == 10003)
		{
			alpahNumeric = true;
			ascii = "3";
		}
		else if(primaryCode == 10004)
		{
			alpahNumeric = true;
			ascii = "4";
		}
		else if(primaryCode == 10005)
		{
			alpahNumeric = true;
			ascii = "5";
		}
		else if(primaryCode == 10006)
		{
			alpahNumeric = true;
			ascii = "6";
		}
		else if(primaryCode == 10007)
		{
			alpahNumeric = true;
			ascii = "7";
		}
		else if(primaryCode == 10008)
		{
			alpahNumeric = true;
			ascii = "8";
		}
		else if(primaryCode == 10009)
		{
			alpahNumeric = true;
			ascii = "9";
		}
		else if(primaryCode == 10000)
		{
			alpahNumeric = true;
			ascii = "0";
		}
		else if((primaryCode == 46) || (primaryCode == 44))
		{
			alpahNumeric = true;
			ascii = String.valueOf((char) primaryCode);
		}
		else if(primaryCode == 32)
		{
			alpahNumeric = true;
			ascii = " ";
		}
		else if(primaryCode == 11001)
		{
			alpahNumeric = true;
			ascii = "+";
		}
		else if(primaryCode == 11002)
		{
			alpahNumeric = true;
			ascii = "{";
		}
		else if(primaryCode == 11003)
		{
			alpahNumeric = true;
			ascii = "}";
		}
		else if(primaryCode == 11004)
		{
			alpahNumeric = true;
			ascii = "=";
		}
		else if(primaryCode == 11005)
		{
			alpahNumeric = true;
			ascii = "%";
		}
		else if(primaryCode == 11006)
		{
			alpahNumeric = true;
			ascii = "|";
		}
		else if(primaryCode == 11007)
		{
			alpahNumeric = true;
			ascii = "[";
		}
		else if(primaryCode == 11008)
		{
			alpahNumeric = true;
			ascii = "]";
		}
		else if(primaryCode == 11009)
		{
			alpahNumeric = true;
			ascii = "(";
		}
		else if(primaryCode == 11010)
		{
			alpahNumeric = true;
			ascii = ")";
		}
		else if(primaryCode == 11011)
		{
			alpahNumeric = true;
			ascii = "~";
		}
		else if(primaryCode == 11012)
		{
			alpahNumeric = true;
			ascii = "!";
		}
		else if(primaryCode == 11013)
		{
			alpahNumeric = true;
			ascii = "@";
		}
		else if(primaryCode == 11014)
		{
			alpahNumeric = true;
			ascii = "#";
		}
		else if(primaryCode == 11015)
		{
			alpahNumeric = true;
			ascii = "$";
		}
		else if(primaryCode == 11016)
		{
			alpahNumeric = true;
			ascii = "^";
		}
		else if(primaryCode == 11017)
		{
			alpahNumeric = true;
			ascii = "&";
		}
		else if(primaryCode == 11018)
		{
			alpahNumeric = true;
			ascii = "*";
		}
		else if(primaryCode == 11019)
		{
			alpahNumeric = true;
			ascii = ":";
		}
		else if(primaryCode == 11020)
		{
			alpahNumeric = true;
			ascii = "-";
		}
		else if(primaryCode == 11021)
		{
			alpahNumeric = true;
			ascii = "<";
		}
		else if(primaryCode == 11022)
		{
			alpahNumeric = true;
			ascii = ">";
		}
		else if(primaryCode == 11023)
		{
			alpahNumeric = true;
			ascii = "'";
		}
		else if(primaryCode == 11024)
		{
			alpahNumeric = true;
			ascii = "\"";
		}
		else if(primaryCode == 11025)
		{
			alpahNumeric = true;
			ascii = ";";
		}
		else if(primaryCode == 11026)
		{
			alpahNumeric = true;
			ascii = "_";
		}
		else if(primaryCode == 11027)
		{
			alpahNumeric = true;
			ascii = "/";
		}
		else if(primaryCode == 11028)
		{
			alpahNumeric = true;
			ascii = "?";
		}
		else if(primaryCode == 7000)
		{
			keyboardMode = keyboardSymbol;
			switchKeyboard(keyboardMode);
			return;
		}
		else if(primaryCode == 7001)
		{
			keyboardMode = keyboardNormal;
			switchKeyboard(keyboardMode);
			return;
		}
		else if(primaryCode == -1)
		{
			// Shift toggles only between normal and shift, so in symbol mode -1 does nothing.
			// Shift stays on for the following letters until it is pressed again.
			if(keyboardMode == keyboardShift)
			{
				keyboardMode = keyboardNormal;
				switchKeyboard(keyboardMode);
			}
			else if(keyboardMode == keyboardNormal)
			{
				keyboardMode = keyboardShift;
				switchKeyboard(keyboardMode);
			}
			return;
		}
		else if(primaryCode == 10) {
			// Enter cycles focus from extra (2) to ID (0) to password (1). From password it stays
			// put, so focus never wraps from 1 back to 0 here.
			if(focusIndex == 2) {

				idInputField.requestFocus();
				focusIndex = 0;
			} else if (focusIndex == 0) {

				pwInputField.requestFocus();
				focusIndex = 1;
			} else if (pwInputField.isFocusable()) {

			}
			return;
		}


		if(alpahNumeric)
		{
			// Example: with shift on, code 97 becomes "A". Digits and symbols pass through
			// toUpperCase unchanged.
			if(keyboardMode == keyboardShift)
			{
				ascii = ascii.toUpperCase();
			}

			if(ImeState.mode == ImeState.modePin)
			{
				// The PIN buffer grows only while it is shorter than ImeState.maxPinLength;
				// further keys are dropped.
				if(ImeState.maxPinLength > firstFieldText.length()) {
					firstFieldText += ascii;
				}
			}
			else if(ImeState.mode == ImeState.modeSearch)
			{
				fifthFieldText += ascii;
				searchField.setText(fifthFieldText);
				searchField.setSelection(searchField.length());

				// The adapter receives the lowercased buffer, lowercased under the default locale.
				String filterText = searchField.getText().toString().toLowerCase(Locale.getDefault());
				searchAdapter.filter(filterText);
			}
			else if((ImeState.mode == ImeState.modeInput) || (ImeState.mode == ImeState.modeInputExtra))
			{
				if(focusIndex == 0)
				{
					secondFieldText += ascii;
					idInputField.setText(secondFieldText);
					idInputField.setSelection(idInputField.length());
				}
				else if(focusIndex == 1)
				{
					thirdFieldText += ascii;
					pwInputField.setText(thirdFieldText);
					pwInputField.setSelection(pwInputField.length());
				}
				else if(focusIndex == 2)
				{
					fourthFieldText += ascii;
					extraInputField.setText(fourthFieldText);
					extraInputField.setSelection(extraInputField.length());
				}
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// With the popup open, any key closes it and also an open sub-popup. Back only hides the
		// window when no sub-popup was open and the popup reports closed. The key then still goes
		// to super.
		if (ImeState.popup != null && ImeState.popup.isOpen) {

			if (ImeState.popup.isOpen)
				ImeState.popup.close();
			if ((ImeState.subPopup != null) && (ImeState.subPopup.isOpen)) {
				ImeState.subPopup.close();

			} else if (keyCode == KeyEvent.KEYCODE_BACK && !ImeState.popup.isOpen) {
				ImeState.ime.hideWindow();
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ImeState.popup != null) {
				ImeState.popup.close();
			}

			if (ImeState.subPopup != null)
				ImeState.subPopup.close();

			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPress(int primaryCode) {

	}

	@Override
	public boolean onShowInputRequested(int flags, boolean configChange) {
		// Records every show request before deciding.
		ImeState.showRequested = true;

		EditorInfo currentEditorInfo =
				getCurrentInputEditorInfo();

		if(currentEditorInfo != null) {
			// Same input-type rule as checkPasswordField, but here it refuses to show rather than
			// closing. Type 17 outside app mode gets the default answer, while type 17 in app mode
			// and type 65553 are refused.
			if ((currentEditorInfo.inputType - 1) == 16
					&& !ImeUtils.appMode)
				return super.onShowInputRequested(flags, configChange);

			if((currentEditorInfo.inputType-1) == 16 || currentEditorInfo.inputType == 65553)
			{
				return false;
			}
		}

		// Either block flag refuses the show.
		if(ImeState.blockShow || ImeState.blockShowSecure)
		{
			return false;
		}
		return super.onShowInputRequested(flags, configChange);
	}

	@Override
	public void onRelease(int primaryCode) {

	}

	@Override
	public void onStartCandidatesView(EditorInfo info, boolean restarting) {
		super.onStartCandidatesView(info, restarting);
	}

	@Override
	public void onStartInput(EditorInfo attribute, boolean restarting) {
		super.onStartInput(attribute, restarting);

		// Records the target app from the EditorInfo's package name on every input start.
		if (attribute != null) setAppInFront(attribute.packageName);

		// The password-field check runs only on fresh starts, and skipStartCheck suppresses it
		// once.
		if(!ImeState.skipStartCheck)
		{
			if( !restarting){
				checkPasswordField();
			}
		}

		// skipStartCheck is consumed here whether or not it suppressed a check.
		ImeState.skipStartCheck = false;

		// hideOnStart is a one-shot request: it hides the window, clears itself and closes the
		// keyboard.
		if(AppState.hideOnStart) {
			ImeState.ime.hideWindow();
			AppState.hideOnStart = false;
			closeKeyboard(ImeState.exitDelay);
		}

		// The input session is marked started, and the exit flags are cleared so a later hide does
		// not switch keyboards by leftover state.
		ImeState.inputStarted = true;
		ImeState.passwordReceived = false;
		ImeState.exiting = false;
		ImeState.exitRequested = false;

	}

	@Override
	public void onStartInputView(EditorInfo info, boolean restarting) {
		super.onStartInputView(info, restarting);
	}

	@Override
	public void onText(CharSequence text) {

	}

	@Override
	public void onUnbindInput() {
		super.onUnbindInput();
		// Popups are closed unless keepPopup asks to keep the main one.
		if(ImeState.popup != null && !ImeState.keepPopup)
			ImeState.popup.close();

		if(ImeState.subPopup != null)
			ImeState.subPopup.close();

		// bound is cleared only when a certificate handler exists.
		if(ImeState.certHandler != null)
			ImeState.bound = false;
	}

	@Override
	public void onUpdateExtractedText(int token, ExtractedText text) {
		super.onUpdateExtractedText(token, text);
	}

	@Override
	public void onUpdateExtractingViews(EditorInfo ei) {
		super.onUpdateExtractingViews(ei);
	}

	@Override
	public void onUpdateExtractingVisibility(EditorInfo ei) {
		super.onUpdateExtractingVisibility(ei);
	}

	@Override
	public void onUpdateSelection(int oldSelStart, int oldSelEnd,
								  int newSelStart, int newSelEnd, int candidatesStart,
								  int candidatesEnd) {
		super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
				candidatesStart, candidatesEnd);
	}

	@Override
	public void onWindowHidden() {
		super.onWindowHidden();
		ImeState.inputStarted = false;

		// The observer service is stopped on hide unless a restart is in progress.
		if(!ImeState.serviceRestarted)
		{
			if(ImeState.serviceIntent != null)
				stopService(ImeState.serviceIntent);
		}

		// Search mode ends when the window hides, and the PIN, extra and search buffers are
		// emptied.
		if (ImeState.mode == ImeState.modeSearch) {
			ImeState.mode = ImeState.modeIdle;
		}
		clearInput();

		// refreshOnHide is one-shot: it rebuilds the account view from idle mode with freshly
		// loaded accounts.
		if (ImeState.refreshOnHide) {
			ImeState.refreshOnHide = false;
			ImeState.mode = ImeState.modeIdle;
			showAccountView(false, true);
		}

		// Both this branch and the fill-mode check below may call restorePreviousIme. The second
		// call cancels the first one's pending runnable, so only one switch stays queued.
		if(ImeState.exitOnHide) {
			ImeState.exitOnHide = false;
			restorePreviousIme(false);
		}
		if(ImeState.mode == ImeState.modeMulti || ImeState.mode == ImeState.modeFill) {
			restorePreviousIme(false);
		}
	}

	@Override
	public void onWindowShown() {
		super.onWindowShown();

		// Each show installs a new certificate handler and re-registers this instance as live.
		ImeState.certHandler = new CertTranHandler(createHandler());
		ImeState.ime = this;

		ImeState.imeActive = true;

		ImeState.inputStarted = true;

		// When launchState is positive, showing resets the selection, the keyboard mode and the
		// input buffers. launchState itself is left unchanged here.
		if(AppState.launchState > 0)
		{
			ImeState.exitOnHide = false;
			ImeState.serviceRestarted = true;

			selectedPosition = -1;
			keyboardMode = keyboardNormal;

			ImeState.serviceRestarted = false;

			clearInput();

		}
	}

	@Override
	public void swipeDown() {

	}

	@Override
	public void swipeLeft() {

	}

	@Override
	public void swipeRight() {

	}

	@Override
	public void swipeUp() {

	}

	/* Click event */
	private OnClickListener partnerRowClickListener = new OnClickListener() {

		// Row views carry their list position as a string tag. A row tap selects that account and
		// requests its password, the edit button only records the position, and the delete button
		// records it and asks for confirmation with a 10002 popup.
		@Override
		public void onClick(View view) {

			String title = "";
			String msg = "";
			int actionType=0;

			switch (view.getId()) {
				case R.id.rl_row:
					selectedPosition = Integer.parseInt(view.getTag().toString());
					if ( ImeState.accounts != null ) {
						if ( (selectedPosition > -1) && ImeState.accounts.size() > selectedPosition) {
							// loadByIndex replaces ImeState.accounts with the rows for that
							// account's index, so the selected account is then read at position 0.
							ImeState.accounts = AppState.loginInfoDb.loadByIndex(ImeState.accounts.get(selectedPosition).index);
							loadIcon(faviconView, loadingView, titleView, loadingAnimation);
							if (ImeState.accounts.get(0).id != null) {
								ImeState.mode = ImeState.modeSelected;
								ImeState.accountSelected = true;

								// The 136/6800 reply to this request calls showAccountView, which
								// sees modeSelected and fills.
								PacketSender.requestPassword(ImeState.accounts.get(0).mail);

							} else {
								actionType = 10003;
								title = getString(R.string.popup_title_alert);
								msg = getString(R.string.getinfopass);
								showPopup(actionType,title,msg, getString(R.string.ok), null);
							}
							return;
						}
						return;
					}
					return;
				case R.id.btn_edit:
					selectedPosition = Integer.parseInt(view.getTag().toString());
					return;
				case R.id.btn_del:
					selectedPosition = Integer.parseInt(view.getTag().toString());
					actionType = 10002;
					title = getString(R.string.popup_title_alert);
					msg = getString(R.string.del_qa);
					showPopup(actionType,title,msg, getString(R.string.ok), getString(R.string.cancel));
					break;
			}
		}
	};

	/**
	 * Shared by the fill, multi and PIN pad views. The first switch closes the keyboard for any
	 * keyboard-change button; the second handles every other button. The two switches are
	 * independent, so a change button only closes.
	 */
	public View.OnClickListener keyboardClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.keyboardChange_choice:
				case R.id.keyboardChange_fill:
				case R.id.keyboardChange_multi:
				case R.id.keyboardChange_serach:
					closeKeyboard(ImeState.exitDelay);
					break;
				default:
					break;
			}

			switch (v.getId()) {
				// New login: finishes the app's screens, marks newAccount and launchState, hides
				// the keyboard and opens InputIdPwView with the page URL and domain.
				case R.id.btn_newMake: {
					try {
						if(AppState.currentActivity != null)
						{
							((BaseActivity)AppState.currentActivity).finishActivities(1);
						}
					}catch(Exception ex)
					{

					}
					ImeState.newAccount = true;
					AppState.launchState = 1;
					ImeState.ime.hideWindow();

					Intent in;
					in = new Intent(ImeState.ime, InputIdPwView.class);
					in.putExtra("stateUrl", AppUtils.resolveSamsungName(ImeState.pageUrl, ImeState.currentPackage, ImeState.currentTitle));
					in.putExtra("domain", ImeState.domain);
					in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(in);
					closeActivities();

					break;
				}
				case R.id.btn_existMake:
					// Shows a "no registered account" popup only when the item count is 0;
					// otherwise this button does nothing here.
					if (AppUtils.getItemCount(ImeState.ime) == 0) {
						ImeState.popup = new MessageCustomPopup(ImeState.ime);
						ImeState.popup
								.setTitle(getString(R.string.popup_title_alert));
						ImeState.popup.setMessage(getString(R.string.no_regist_account));
						ImeState.popup.setSingleButton(getString(R.string.ok),
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										ImeState.popup.close();
									}
								});
						ImeState.popup.setXButton(new OnClickListener() {
							@Override
							public void onClick(View v) {
								ImeState.popup.close();
							}
						});
						ImeState.popup.display();
					}
					break;

				case R.id.btn_fill_id:
					ImeState.idFilled = true;
					if (ImeState.idFilled && ImeState.pwFillClicked && !(ImeState.fillLogSent)) {
						ImeState.fillLogSent = true;
						String url = "www." + ImeState.domain;
						PacketSender.sendFillLog(url, "1");
					}
					fillId();
					break;

				case R.id.btn_fill_pw:
					ImeState.pwFilled = true;
					ImeState.pwFillClicked = true;
					if (ImeState.idFilled && ImeState.pwFillClicked && !(ImeState.fillLogSent)) {
						ImeState.fillLogSent = true;
						String url = "www." + ImeState.domain;
						PacketSender.sendFillLog(url, "1");
					}
					fillPassword();
					break;

				// Keypad keys pass their number from 1 to 10 to onPinKey, and the back key passes
				// -1.
				case R.id.key_pad_1:
					onPinKey(1);
					break;

				case R.id.key_pad_2:
					onPinKey(2);
					break;

				case R.id.key_pad_3:
					onPinKey(3);
					break;

				case R.id.key_pad_4:
					onPinKey(4);
					break;

				case R.id.key_pad_5:
					onPinKey(5);
					break;

				case R.id.key_pad_6:
					onPinKey(6);
					break;

				case R.id.key_pad_7:
					onPinKey(7);
					break;

				case R.id.key_pad_8:
					onPinKey(8);
					break;

				case R.id.key_pad_9:
					onPinKey(9);
					break;

				case R.id.key_pad_back:
					onPinKey(-1);
					break;

				case R.id.key_pad_10:
					onPinKey(10);
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Empties the PIN, extra and search buffers but keeps the ID and password buffers.
	 */
	public void clearInput() {
		firstFieldText = "";
		fourthFieldText = "";
		fifthFieldText = "";

	}

	public void reloadAccounts() {
		// In app mode the site name and title are blanked first, since the app's domain names it
		// instead.
		if (ImeUtils.appMode) {
			ImeState.siteName = "";
			ImeState.siteTitle = "";
		}
		// A new helper is opened on each reload, and accounts come from searchDomain in search
		// mode or from domain otherwise. With no live instance nothing is reloaded and the list
		// stays as it was.
		if ( ImeState.ime != null) {
			AppState.loginInfoDb = new LoginInfoDbHelper(ImeState.ime);
			if (ImeState.mode == ImeState.modeSearch) {
				ImeState.accounts = AppState.loginInfoDb.loadByNormalizedDomain(ImeState.searchDomain);
			}
			else {
				ImeState.accounts = AppState.loginInfoDb.loadByNormalizedDomain(ImeState.domain);

			}
		}
	}

	public void startCert() {
		// A non-empty page URL becomes the current URL, and its host is extracted.
		if ( ImeState.pageUrl != null && !ImeState.pageUrl.equals("")) {
			ImeState.currentUrl = ImeState.pageUrl;
			ImeState.currentHost = ActivityNavigator.extractDomain(ImeState.currentUrl);
		}
		ImeState.certInProgress = false;

		ImeState.certHandler = new CertTranHandler(createHandler());
		ImeState.windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		Intent in;
		// A missing session token, or dekIsNull reporting 1, stops the exchange and sends the user
		// to IntroWeb instead.
		if (AppState.sessionToken == null || DialogManager.lock.dekIsNull() == 1) {
			ImeState.certHandler.stopCertTran();
			AppState.launchState = 1;
			in = new Intent(this, IntroWeb.class);
			in.putExtra("stateUrl", AppUtils.resolveSamsungName(ImeState.pageUrl, ImeState.currentPackage, ImeState.currentTitle));
			in.putExtra("domain", ImeState.domain);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);

			closeActivities();
		} else {

			if(AppState.loginInfoDb == null)
				AppState.loginInfoDb = new LoginInfoDbHelper(this);

			if(AppState.appInfoDb == null) {
				AppState.appInfoDb = new AppInfoDbHelper(this);
				AppState.appInfoList = AppState.appInfoDb.getAll();
			}

			// Marks the exchange running; loadAccounts does nothing until the 153/8100 reply
			// clears this flag.
			ImeState.certInProgress = true;
			ImeState.certStarted = true;

			if (CertTranHandler.isModeTwo())
			{
				// Needs at least one stored app record, and appInfoList is loaded here only when
				// the helper was null.
				PacketSender.sendCertInfo(AppState.appInfoList.get(0).getGuid(), AppState.appInfoList.get(0).getPhoneNum(), AppState.appInfoList.get(0).getEmail(), AppState.appInfoList.get(0).getDeviceId(), AppState.sessionToken);
			}
			else {

				ServerConnection.resetReconnect();
			}
		}
	}

	/**
	 * Finishes the app's activities through the current one, but only when more than one is
	 * tracked. The result is always false.
	 */
	public boolean closeActivities() {
		if(AppState.activityList != null && AppState.activityList.size() > 1) {
			if(AppState.currentActivity != null)
				((BaseActivity)AppState.currentActivity).finishActivities(1);
		}

		return false;
	}

	public AccessAppInfo getAccessAppInfo() {
		// App mode builds an entry from the domain and site icon with no database lookup.
		if (ImeUtils.appMode) {
			return new AccessAppInfo(0, "", ImeState.domain, "", "", ImeState.siteIcon);
		}

		AccessAppInfo appInfoAccess = null;

		// Otherwise the access-app cache is reloaded and the current package is looked up in
		// accessAppsByPackage; an unknown package also gives null.
		if(AppState.accessAppDb == null || AppState.accessAppList == null)
			AppState.accessAppDb = new AccessAppDbHelper(this);
		AppState.accessAppList = AppState.accessAppDb.reloadCache();

		// An empty currentPackage or no map gives null, and loadIcon then draws nothing.
		if (AppState.accessAppsByPackage == null || ImeState.currentPackage.equals(""))
			return null;

		appInfoAccess = AppState.accessAppsByPackage.get(ImeState.currentPackage);

		return appInfoAccess;
	}

	/**
	 * ID half of a fill. In pwOnlyMode it goes straight to the password. Otherwise, unless the
	 * field's type is 17 or 65553, it posts idDeleteRunnable at once, starting delete, commit ID,
	 * then (in portrait) Tab and password. Without editor info nothing happens.
	 */
	public void fillId() {
		ImeState.fillCancelled = false;
		InputIME ime = this;
		EditorInfo currentEditorInfo =
				ime.getCurrentInputEditorInfo();

		if(currentEditorInfo != null){
			if(ImeState.pwOnlyMode)
			{
				fillPassword();
			}
			else
			{
				if(!((currentEditorInfo.inputType-1) == 16 || currentEditorInfo.inputType == 65553))
				{
					mainHandler.postDelayed(idDeleteRunnable, 0);
				}
			}
		}
	}


	public void closeKeyboard(int time) {
		// Re-arms observation of ID and password fields, clears the last observed text and stops
		// the observer service before hiding.
		ImeState.lastText = "";
		ImeState.observeEnabled = true;
		ImeState.observeId = true;
		ImeState.observePw = true;
		ImeState.serviceRestarted = false;

		if(ImeState.serviceIntent != null)
			stopService(ImeState.serviceIntent);

		ImeState.ime.hideWindow();
		// During an input session the exit waits for the hide: exitOnHide makes onWindowHidden
		// call restorePreviousIme. Otherwise restorePreviousIme is called now.
		if(ImeState.inputStarted) ImeState.exitOnHide = true;
		else restorePreviousIme(false);
	}

	/**
	 * Loads one account into the fill view and starts typing it into the app. It uses index 0 for
	 * a single account and selectedPosition when there are several. It needs idKey, a non-null id,
	 * a decodable ID and a decryptable password, and any failure shows the getinfopass popup and
	 * returns null. On success it sets fill mode, logs and calls fillId; forceExit returns the
	 * view for the caller to install, otherwise the view is installed here and null is returned.
	 */
	public RelativeLayout showFillView(boolean forceExit) {
		int index = 0;

		if(AppState.idKey == null) {
			showPopup(10003,
					getString(R.string.popup_title_alert),
					getString(R.string.getinfopass),
					getString(R.string.ok), null);
			return null;
		}

		if (ImeState.accounts.size() > 1) {
			index = selectedPosition;
		}
		loadIcon(faviconView, loadingView, titleView, loadingAnimation);

		if(ImeState.accounts.get(index).id == null) {
			showPopup(10003,
					getString(R.string.popup_title_alert),
					getString(R.string.getinfopass),
					getString(R.string.ok), null);
			return null;
		}

		String getPw = AppUtils.verifyConcatenated(ImeState.accounts.get(index).id, AppState.idKey, ImeState.accounts.get(index).idHash);
		if(getPw == null)
		{
			showPopup(10003,
					getString(R.string.popup_title_alert),
					getString(R.string.getinfopass),
					getString(R.string.ok), null);
			return null;
		}

		idFillEditText.setText(getPw);

		String pinPw = AppUtils.decryptConcatenated(AppState.pwKey, ImeState.accounts.get(index).pw);
		if(pinPw == null)
		{
			showPopup(10003,
					getString(R.string.popup_title_alert),
					getString(R.string.getinfopass),
					getString(R.string.ok), null);
			return null;
		}
		pwFillEditText.setText(pinPw);
		ImeState.mode = ImeState.modeFill;

		PacketSender.sendFillLog("www."+ImeState.domain, "1");

		fillId();

		if (forceExit) {
			// Both paths show the window 500 ms later through showWindowDelayed.
			showWindowDelayed();
			return fillView;
		}

		try {
			ImeState.ime.setInputView(fillView);
			showWindowDelayed();
		} catch (Exception e) {}

		return null;

	}

	/**
	 * Chooses what to show. The title is the domain in app mode and the site title otherwise, and
	 * refresh reloads the accounts first. A selected account goes to showFillView. When the first
	 * account has mail, one account fills and several open the multi list. A null list or a first
	 * account without mail opens InputIdPwView to add a login. It returns a view only with
	 * forceExit.
	 */
	public RelativeLayout showAccountView(boolean forceExit, boolean refresh) {
		if (ImeUtils.appMode) {
			titleView.setText(ImeState.domain);
		} else {
			titleView.setText(ImeState.siteTitle);

		}

		if (refresh) {
			reloadAccounts();
		}
		if (ImeState.mode == ImeState.modeSelected) {
			return showFillView(forceExit);
		}
		else if(ImeState.accounts != null && ImeState.accounts.get(0).mail != null)
		{
			if (ImeState.accounts.size() == 1) {

				return showFillView(forceExit);
			} else if (ImeState.accounts.size() > 1) {

				// The list adapter gets the current accounts before the multi view is shown, and
				// multi mode makes onWindowHidden switch keyboards on the next hide.
				partnerAdapter.setItems(ImeState.accounts);
				ImeState.mode = ImeState.modeMulti;

				if (forceExit) {
					showWindowDelayed();
					return multiView;
				}

				try {
					ImeState.ime.setInputView(multiView);
					showWindowDelayed();
				} catch (Exception e) {
				}
			}
		}
		else
		{
			try
			{
				if(AppState.currentActivity != null) {
					((BaseActivity) AppState.currentActivity).finishActivities(1);
				}
			}catch(Exception ex)
			{

			}

			ImeState.newAccount = true;
			AppState.launchState = 1;

			ImeState.ime.hideWindow();

			Intent in;
			in = new Intent(ImeState.ime, InputIdPwView.class);
			in.putExtra("stateUrl", AppUtils.resolveSamsungName(ImeState.pageUrl, ImeState.currentPackage, ImeState.currentTitle));
			in.putExtra("domain", ImeState.domain);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
			closeActivities();
		}
		return null;
	}

	// PIN 입력 처리
	private void onPinKey(int value) {
		// Back key. pinLength drops by one while above 1, then that slot is cleared and its dot
		// dimmed. After four digits pinLength is 5, becomes 4, and slot 3 and the fourth dot are
		// cleared. At 1 it stays 1 and slot 0 is cleared again.
		if(value == -1)
		{
			if(pinLength > 1)
			{
				pinLength--;
			}

			if(pinLength == 1)
			{
				pinDigits[0] = -1;
				pinIndicator1.setEnabled(false);
			}
			else if(pinLength == 2)
			{
				pinDigits[1] = -1;
				pinIndicator2.setEnabled(false);
			}
			else if(pinLength == 3)
			{
				pinDigits[2] = -1;
				pinIndicator3.setEnabled(false);
			}
			else if(pinLength == 4)
			{
				pinDigits[3] = -1;
				pinIndicator4.setEnabled(false);
			}
		}
		else {
			// Digit key. The branch for pinLength n stores digitValues[value - 1] minus one in
			// slot n-1, lights dot n and advances; key 10 reads digitValues[9]. Outside 1 to 4 the
			// key is ignored.
			if (pinLength == 1) {
				pinDigits[0] = (digitValues[value - 1] - 1);
				pinIndicator1.setEnabled(true);
				pinLength++;
			} else if (pinLength == 2) {
				pinDigits[1] = (digitValues[value - 1] - 1);
				pinIndicator2.setEnabled(true);
				pinLength++;
			} else if (pinLength == 3) {
				pinDigits[2] = (digitValues[value - 1] - 1);
				pinIndicator3.setEnabled(true);
				pinLength++;
			} else if (pinLength == 4) {
				pinDigits[3] = (digitValues[value - 1] - 1);
				pinIndicator4.setEnabled(true);
				pinLength++;
				tempPin = "";
                // Joins the four slots in order, so slots 1, 2, 3, 4 give "1234" and a -1 slot
                // contributes "-1".
                for (int i = 0; i < 4; i ++) tempPin += String.valueOf(pinDigits[i]);

            	ImeState.pinRequested = true;


            	// The string stored under "file_gcm_id", or "" when it is missing, is sent as one
            	// field of the PIN request.
            	SharedPreferences getInfo = getApplicationContext().getSharedPreferences("file_gcm_id", MODE_PRIVATE);
        		String data = getInfo.getString("file_gcm_id", "");

        		if(AppState.appInfoList == null)
                {
                	AppState.appInfoDb = new AppInfoDbHelper(this);
                	AppState.appInfoList = AppState.appInfoDb.getAll();
                }
                if (AppState.appInfoList != null) {
                	// While resources are downloading, the request is held: a message is shown,
                	// pinPending is set and the method returns, with pinLength already advanced to
                	// 5.
                	if ( ImeState.resourceDownloading ) {

                    	DialogManager.showHandlerMessage(ImeState.ime, ImeState.ime.getString(R.string.resouceDownloding));
                    	ImeState.pinPending = true;
                		return;
                	}
                	try {
			    		  AppState.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			    	  }
			    	  catch(PackageManager.NameNotFoundException e1) {
			    		  e1.printStackTrace();
			    		  AppState.versionName = AppState.defaultVersion;
			    	  }
                	DialogManager.showHandlerMessage(ImeState.ime,
                			ImeState.ime.getString(R.string.getInfoPw));


                	// Sends the PIN with the first app record's identifiers, the version, the
                	// stored string and the device information.
                	PacketSender.requestPinAuth(
    						AppState.appInfoList.get(0).getGuid(),
    						AppState.appInfoList.get(0).getPhoneNum(), AppState.appInfoList.get(0).getDeviceId(),
    						AppState.appInfoList.get(0).getEmail(),
    						tempPin,
    						AppState.versionName,
    						data,
    						AppUtils.getDeviceInfo(getApplicationContext())
    						);
                } else {

                	// With no stored app record the request is not sent, and a string_set_pin
                	// popup is shown instead.
                	ImeState.popup = new MessageCustomPopup(ImeState.ime);
            		ImeState.popup.setTitle(getString(R.string.popup_title_alert));
            		ImeState.popup.setMessage(getString(R.string.string_set_pin));
            		ImeState.popup.setSingleButton(getString(R.string.ok), new OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						ImeState.popup.close();

    					}
    				});
            		ImeState.popup.setXButton(new OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						ImeState.popup.close();

    					}
    				});
            		ImeState.popup.display();
                }


			}
		}
	}

}
