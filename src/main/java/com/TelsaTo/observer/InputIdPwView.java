/*
 * Collects a site title, URL, login ID and password through a secure on-screen keypad, can
 * generate a password, and saves the account in two steps. onCreate wires each field so that a tap
 * or focus posts a task that clears the field and opens the keypad; keypad results come back
 * through handleKeypadInput, which fills the field or moves to the next or previous one. The OK
 * button validates the fields and looks up an existing entry by hashed ID and account key, then
 * either asks to overwrite or calls savePassword. savePassword splits the password and ID into two
 * halves each and sends one half of each to the server. Replies reach messageHandler, which writes
 * the other halves into the local database and shows a result dialog whose end calls
 * completeInput. The password can come from three places: the keypad value in encryptedPw, the
 * real text held in plainPassword while the field shows a masked copy, or the field text.
 */
package com.TelsaTo.observer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.TelsaTo.BaseActivity;
import com.TelsaTo.CertTranHandler;
import com.TelsaTo.Intro;
import com.TelsaTo.R;
import com.TelsaTo.database.LoginInfoDbHelper;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AlertPopup;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.Base64Codec;
import com.TelsaTo.utility.KeyboardHelper;
import com.TelsaTo.utility.MonitoringEditText;
import com.TelsaTo.utility.PasswordMakerDialog;
import com.TelsaTo.utility.ToastDialog;
import com.melvivio.nfilter.SecureKeypad;
import com.melvivio.nfilter.command.view.ResultListener;
import com.melvivio.nfilter.command.view.CommandData;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class InputIdPwView extends BaseActivity implements View.OnClickListener, View.OnLongClickListener,
		SeekBar.OnSeekBarChangeListener {
	private MonitoringEditText idEdit;
	RelativeLayout levelLayout;
	TextView levelText;
	ProgressBar levelProgress;
	ImageView levelIcon;
	TextView lengthText;
	TextView generatedText;
	SeekBar lengthBar;
	CheckBox upperCheck;
	CheckBox numberCheck;
	CheckBox specialCheck;
	RelativeLayout makerLayout;

	ImageView titleLine;
	ImageView urlLine;
	ImageView idLine;
	ImageView pwLine;

	private EditText titleEdit = null;
	private EditText urlEdit = null;
	private MonitoringEditText pwEdit = null;
	/**
	 * Password resolved by the last save or overwrite; completeInput passes it to the
	 * accessibility service when autofill is on.
	 */
	String password = "";
	/**
	 * 1 means overwrite an existing entry and 2 means insert a new one. It is set by the 7200 and
	 * 6700 replies in messageHandler and read by the 150 reply when the entry is written.
	 */
	int mode = 0;
	/**
	 * Strength from DialogManager.lock.checkPassWord, stored with the database entry.
	 */
	int passwordLevel = 0;
	/**
	 * Real password kept while the field shows a masked copy from the show-password button. It is
	 * cleared by the length bar, by a long press and by regeneratePassword, so that the field text
	 * becomes the source again.
	 */
	String plainPassword = "";
	/**
	 * From the "autofill" extra; completeInput uses it to choose between filling credentials and
	 * restarting the IME flow.
	 */
	boolean autoFill = false;
	/**
	 * From the "ToToast" extra. When it is set and a service intent exists, a successful 150 reply
	 * restarts that service and finishes, instead of showing the saved dialog.
	 */
	boolean toToast = false;
	String tempId = "";
	String domain = "";
	String stateUrl = "";
	/**
	 * Length of generated passwords, kept in the "password_len" preference and driven by the
	 * length bar.
	 */
	int passwordLength = AppState.defaultPasswordLength;
	/**
	 * Generator options, each 0 or 1, kept in their own preference files and toggled by the check
	 * boxes.
	 */
	int numberEnabled = 0;
	int upperLowerEnabled = 0;
	int specialEnabled = 0;
	int updateCount = 0;
	/**
	 * Set by onLongClick so the ACTION_UP that ends a long press does not also open the keypad;
	 * every ACTION_UP resets it.
	 */
	boolean longClicked = false;
	private Button okButton = null;
	private ImageView makePassButton = null;
	private ImageView statePassButton = null; // 비밀번호 상태보기

	/**
	 * Two-element lists from AppUtils. Index 1 of idBytes and index 0 of pwBytes go to the server;
	 * index 0 of idBytes and index 1 of pwBytes are written to the local database.
	 */
	private ArrayList<byte[]> idBytes = null;
	private ArrayList<byte[]> pwBytes = null;

	/**
	 * Domain taken from the URL field when OK is pressed; it keys the duplicate lookup, the
	 * database rows and the server requests.
	 */
	String accountKey = "";
	RelativeLayout infoLayout = null;
	/**
	 * False while the show-password button displays the masked copy; handleKeypadInput checks it
	 * when a keypad password arrives.
	 */
	boolean pwHidden = true;
	private SecureKeypad secureKeypad = null;
	/**
	 * Encrypted keypad label, shared by the title, URL and ID fields; only the latest one is kept.
	 */
	String encryptedTitle = "";
	/**
	 * Keypad label for the password. When it is non-empty it takes priority over plainPassword and
	 * the field text in savePassword and in refreshPasswordStrength.
	 */
	String encryptedPw = "";

	byte[] decryptedBytes = null;

	public InputIdPwView() {
		// 생성만 되고 어디에도 연결되지 않는 핸들러
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (CertTranHandler.handleMessage(msg)) {
					return;
				}
				if (msg.what == 0) {
					urlEdit.setText(msg.obj.toString());
				} else if (msg.what == 1) {
					urlEdit.setText(stateUrl);
				}
			}
		};
	}

	/**
	 * Returns the form to its normal position before hiding the keypad, so no negative margin
	 * stays behind.
	 */
	public void hideKeypad() {
		setLayoutOffset(0);
		secureKeypad.hideWithCode(8);
	}

	/**
	 * Rebuilds the form's layout params with a negative top margin of inMode dp, so the form
	 * slides up while staying below the title. For example, 80 dp at a density of 2.0 gives a top
	 * margin of -160 px. The params take the form's current width and height, which are only known
	 * after layout.
	 */
	public void setLayoutOffset(int inMode) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				infoLayout.getWidth(), infoLayout.getHeight());
		lp.setMargins(
				0,
				-(int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, inMode, getResources()
								.getDisplayMetrics()), 0, 0);
		lp.addRule(RelativeLayout.BELOW, R.id.tv_title);
		infoLayout.setLayoutParams(lp);
	}

	/**
	 * Built in onCreate and posted at the front of handler9's queue by the focus and touch
	 * listeners, so the keypad opens before any other pending work.
	 */
	public Runnable idFocusTask = null;
	public Runnable urlFocusTask = null;
	public Runnable titleFocusTask = null;
	public Runnable pwFocusTask = null;

	/**
	 * Created on first use by whichever listener posts a focus task first.
	 */
	public Handler handler9 = null;
	/**
	 * One popup object shared by dialogs 1 to 5 and 11004; each onCreateDialog case resets its
	 * title, message and buttons.
	 */
	public AlertPopup alertDialog2 = null;
	/**
	 * Toast dialog shared by dialogs 6 and 7, each of which closes itself after 2000 ms.
	 */
	public ToastDialog progressDialog = null;
	private TimerTask dismissTask2 = null;
	private Timer dismissTimer2 = null;
	/**
	 * Text for the next shared dialog, set before showDialog. Each button calls removeDialog, so
	 * the next showDialog calls onCreateDialog again and picks up the new text instead of a cached
	 * dialog.
	 */
	public String dialogMessage = "";
	public String positiveText2 = "";
	public String negativeText2 = "";

	/**
	 * Registered through new CertTranHandler(messageHandler) in onResume and savePassword.
	 * msg.what picks the kind of reply, arg1 carries its result code and obj its payload.
	 * CertTranHandler gets the first chance to consume each message.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (CertTranHandler.handleMessage(msg)) {
				return;
			}

			switch (msg.what) {
			// 6700 stores the returned token, marks the save as a new entry and sends the
			// follow-up request; any other code shows dialog 5, whose OK ends the input.
			case 135:
				switch (msg.arg1) {
				case 6700:
					AppState.requestToken = msg.obj.toString();
					mode = 2;
					EmailValidator.activeSource = EmailValidator.pendingSource;
					PacketSender.sendRequest(accountKey, -1, false,
							"InputIdPwView");
					return;
				default:
					DialogManager.dismissMessageDialog();
					dialogMessage = getString(R.string.unknown_error);
					positiveText2 = getString(R.string.dialog_btn_exit);
					negativeText2 = getString(R.string.dialog_btn_exit);
					showDialog(5);
					return;
				}

			// 7100 and 7101 to 7103 each show their own text in the auto-closing dialog 6; any
			// other code is ignored once the progress message is closed.
			case 140:
				DialogManager.dismissMessageDialog();
				switch (msg.arg1) {
				case 7100:
					dialogMessage = getString(R.string.itbackup);
					break;
				case 7101:
				case 7102:
				case 7103:
					dialogMessage = getString(R.string.save_ok);
					break;
				default:
					return;
				}
				positiveText2 = getString(R.string.ok);
				negativeText2 = getString(R.string.ok);
				showDialog(6);
				return;

			case 141:
				switch (msg.arg1) {
				// 7200 marks the save as an overwrite and asks for partner info; 7201 and unknown
				// codes share dialog 5 with different messages.
				case 7200:
					mode = 1;
					// 파트너 정보 조회
					PacketSender.sendRequest(accountKey, -1, false,
							"PartnerInfo");
					return;
				case 7201:
					DialogManager.dismissMessageDialog();
					dialogMessage = getString(R.string.save_fail);
					break;
				default:
					DialogManager.dismissMessageDialog();
					dialogMessage = getString(R.string.unknown_error);
					break;
				}
				positiveText2 = getString(R.string.ok);
				negativeText2 = getString(R.string.dialog_btn_exit);
				showDialog(5);
				return;

			case 145:
				switch (msg.arg1) {
				// 7600 only starts a sync and waits for a later reply; 7601 to 7603 show the saved
				// message; other codes are ignored.
				case 7600:
					PacketSender.requestSync();
					return;
				case 7601:
				case 7602:
				case 7603:
					break;
				default:
					return;
				}
				dialogMessage = getString(R.string.save_ok);
				positiveText2 = getString(R.string.ok);
				negativeText2 = getString(R.string.ok);
				showDialog(6);
				return;

			case 150:
				DialogManager.dismissMessageDialog();
				switch (msg.arg1) {
				case 8100:
				case 8101:
				case 8102:
				case 8103:
					// The final write needs every field filled. If any is missing, the reply is
					// dropped without writing or showing anything.
					if (idEdit == null
							|| idEdit.getText().toString().equals("")
							|| titleEdit == null
							|| titleEdit.getText().toString().equals("")
							|| urlEdit == null
							|| urlEdit.getText().toString().equals("")
							|| pwEdit == null
							|| pwEdit.getText().toString().equals("")) {
						DialogManager.dismissMessageDialog();
						return;
					}
					// Server payload stored with the entry as its result value.
					String result = msg.obj.toString();
					if (mode == 1) {
						// 기존 계정 덮어쓰기
						String title = titleEdit.getText().toString().equals("") ? accountKey
								: titleEdit.getText().toString();
						// The entry is keyed by the Base64 form of the hash from idToSha256, while
						// the ID itself is stored only through AppUtils.maskSecondHalf.
						byte[] id = DialogManager.lock.idToSha256(idEdit
								.getText().toString().getBytes());
						// Finds the stored row by the domain and ID hash of the account found when
						// OK was pressed, and replaces its fields with the halves kept locally and
						// the URL without whitespace.
						AppState.loginInfoDb.updateEntry(
								AppState.currentAccount.domain,
								AppState.currentAccount.idHash,
								AppUtils.maskSecondHalf(idEdit.getText().toString()),
								Base64Codec.encode(id), accountKey, title,
								idBytes.get(0), pwBytes.get(1),
								urlEdit.getText().toString()
										.replaceAll("\\p{Space}", ""),
								AppState.currentDomain, AppState.cardSerial,
								result, passwordLevel);
					} else if (mode == 2) {
						// 신규 계정 저장
						String title = titleEdit.getText().toString().equals("") ? ActivityNavigator
								.getDisplayName(accountKey) : titleEdit
								.getText().toString();
						// Before inserting, every row for this domain with a null mail is deleted
						// and its registDate is reused as the order. If two such rows match, both
						// go and the later one's registDate wins; with none, order stays 0.
						ArrayList<AccountInfo> list = AppState.loginInfoDb
								.loadByNormalizedDomain(accountKey);
						int order = 0;
						if (list != null) {
							for (int i = 0; i < list.size(); i++) {
								if (accountKey != null
										&& list.get(i).domain != null
										&& list.get(i).domain.equals(accountKey)
										&& list.get(i).mail == null) {
									order = list.get(i).registDate;
									AppState.loginInfoDb.deleteEntry(
											list.get(i).index,
											list.get(i).domain);
								}
							}
						}
						String token = AppState.requestToken;
						byte[] id = DialogManager.lock.idToSha256(idEdit
								.getText().toString().getBytes());
						// The two inserts differ only in the last tag, "web" or "app", chosen by
						// ActivityNavigator.webMode.
						if (ActivityNavigator.webMode) {
							AppState.loginInfoDb.insertEntry("", order,
									AppUtils.maskSecondHalf(idEdit.getText().toString()),
									Base64Codec.encode(id), idBytes.get(0),
									pwBytes.get(1), accountKey, title,
									urlEdit.getText().toString()
											.replaceAll("\\p{Space}", ""),
									result, AppState.currentDomain, token,
									"web", passwordLevel);
						} else {
							AppState.loginInfoDb.insertEntry("", order,
									AppUtils.maskSecondHalf(idEdit.getText().toString()),
									Base64Codec.encode(id), idBytes.get(0),
									pwBytes.get(1), accountKey, title,
									urlEdit.getText().toString()
											.replaceAll("\\p{Space}", ""),
									result, AppState.currentDomain, token,
									"app", passwordLevel);
						}
						AppState.flowState = 2;
					}
					// The running flag and restart request are set before the service is stopped
					// and started again, so the restarted service can see them. The activity then
					// finishes without the saved dialog.
					if (EmailValidator.serviceIntent != null && toToast) {
						// 서비스를 재시작한 뒤 화면 종료
						EmailValidator.serviceRunning = false;
						EmailValidator.restartRequested = true;
						stopService(EmailValidator.serviceIntent);
						startService(EmailValidator.serviceIntent);
						finishActivities(1);
						return;
					}
					DialogManager.dismissMessageDialog();
					break;
				default:
					return;
				}
				// Reached only for 8100 to 8103; the saved message closes itself after two seconds
				// and then ends the input.
				dialogMessage = getString(R.string.save_ok);
				positiveText2 = getString(R.string.ok);
				negativeText2 = getString(R.string.ok);
				showDialog(6);
				return;

			case 156:
				DialogManager.dismissMessageDialog();
				switch (msg.arg1) {
				case 8600:
					// 8600 puts the URL returned by the server into the URL field; 8601 and other
					// codes change nothing.
					urlEdit.setText(msg.obj.toString());
					return;
				case 8601:
					msg.obj.toString();
					return;
				default:
					return;
				}

			default:
				return;
			}
		}
	};

	/**
	 * Does nothing unless the generator panel is open. It clears both stored password sources so
	 * the generated text in the field becomes the password used by savePassword. A null or empty
	 * result clears both the preview and the field.
	 */
	public void regeneratePassword() {
		if (makerLayout.getVisibility() == View.VISIBLE) {
			plainPassword = "";
			encryptedPw = "";
			String password = DialogManager.lock.makePassWord(passwordLength,
					numberEnabled, upperLowerEnabled, specialEnabled);
			if (password != null && !password.equals("")) {
				generatedText.setText(password);
				pwEdit.setText(password);
			} else {
				generatedText.setText("");
				pwEdit.setText("");
			}
			updateCount += 1;
		}
	}

	/**
	 * The keypad timestamp picks the action: the first constant moves forward, the second moves
	 * back, the third clears all, and any other value delivers input. getData carries the key set
	 * by setKeyData, which names the field. Forward order is title, URL, ID, password; forward
	 * from the password and back from the title match no branch and fall through to hideKeypad.
	 */
	public void handleKeypadInput(CommandData commandData) {
		if (commandData.getTimestamp() == 660169175562888022L) {
			// 키패드 조작 - 다음 필드로 이동
			if (new String(commandData.getData())
					.equals("et_partner_info_title")) {
				urlEdit.requestFocus();
				// The keypad is hidden before it is re-keyed and reopened, so each show starts for
				// the new field with a fresh callback.
				if (secureKeypad.getKeypadVisibility() == View.VISIBLE) {
					secureKeypad.hideWithCode(8);
				}

				secureKeypad.setKeyData("et_partner_info_title");
				secureKeypad.setCallback(new ResultListener() {
					@Override
					public void onResult(CommandData commandData) {
						handleKeypadInput(commandData);
					}
				});

				secureKeypad
						.showKeypad(6868156910171058480L);
				return;
			} else if (new String(commandData.getData())
					.equals("et_partner_info_url")) {
				idEdit.requestFocus();
				if (secureKeypad.getKeypadVisibility() == View.VISIBLE) {
					secureKeypad.hideWithCode(8);
				}

				secureKeypad.setKeyData("autoCompleteTextView");
				secureKeypad.setCallback(new ResultListener() {
					@Override
					public void onResult(CommandData commandData) {
						handleKeypadInput(commandData);
					}
				});

				secureKeypad
						.showKeypad(6868156910171058480L);
				return;
			} else if (new String(commandData.getData())
					.equals("autoCompleteTextView")) {
				pwEdit.requestFocus();
				if (secureKeypad.getKeypadVisibility() == View.VISIBLE) {
					secureKeypad.hideWithCode(8);
				}

				secureKeypad.setKeyData("et_partner_info_pw");
				secureKeypad.setCallback(new ResultListener() {
					@Override
					public void onResult(CommandData commandData) {
						handleKeypadInput(commandData);
					}
				});

				secureKeypad
						.showKeypad(6868156910171058480L);
				return;
			}
		} else if (commandData.getTimestamp() == 7265331176354107495L) {
			// 키패드 조작 - 이전 필드로 이동
			if (new String(commandData.getData())
					.equals("et_partner_info_title")) {
				secureKeypad.hideWithCode(8);
			} else if (new String(commandData.getData())
					.equals("et_partner_info_url")) {
				titleEdit.requestFocus();
				if (secureKeypad.getKeypadVisibility() == View.VISIBLE) {
					secureKeypad.hideWithCode(8);
				}

				secureKeypad.setKeyData("et_partner_info_title");
				secureKeypad.setCallback(new ResultListener() {
					@Override
					public void onResult(CommandData commandData) {
						handleKeypadInput(commandData);
					}
				});

				secureKeypad.showKeypad(6868156910171058480L);
				return;
			} else if (new String(commandData.getData())
					.equals("autoCompleteTextView")) {
				urlEdit.requestFocus();
				if (secureKeypad.getKeypadVisibility() == View.VISIBLE) {
					secureKeypad.hideWithCode(8);
				}

				secureKeypad.setKeyData("et_partner_info_url");
				secureKeypad.setCallback(new ResultListener() {
					@Override
					public void onResult(CommandData commandData) {
						handleKeypadInput(commandData);
					}
				});

				secureKeypad.showKeypad(6868156910171058480L);
				return;
			} else if (new String(commandData.getData())
					.equals("et_partner_info_pw")) {
				idEdit.requestFocus();
				if (secureKeypad.getKeypadVisibility() == View.VISIBLE) {
					secureKeypad.hideWithCode(8);
				}

				secureKeypad.setKeyData("autoCompleteTextView");
				secureKeypad.setCallback(new ResultListener() {
					@Override
					public void onResult(CommandData commandData) {
						handleKeypadInput(commandData);
					}
				});

				secureKeypad.showKeypad(6868156910171058480L);
				return;
			}
		} else if (commandData.getTimestamp() == -5743565934200411539L) {
			// 키패드 전체삭제
		} else {
			// 입력 필드 정보 수집 및 입력값 반영
			if (commandData.getStatus() >= 0) {
				com.melvivio.nfilter.util.DebugLogger.log("padding getFieldName", "getFieldName : "
						+ new String(commandData.getData()));
				if (new String(commandData.getData())
						.equals("et_partner_info_title")) {
					// 암호화된 데이타
					encryptedTitle = commandData.getLabel();

					// 보안키패드에서 넘어온(암호화된) 값을 복호화
					decryptedBytes = com.melvivio.nfilter.util.NFilterUtils.getInstance().hashToBytes(
							encryptedTitle);

					titleEdit.setText(new String(decryptedBytes));

					titleEdit.setSelection(titleEdit.length());
				} else if (new String(commandData.getData())
						.equals("et_partner_info_url")) {
					// 암호화된 데이타
					encryptedTitle = commandData.getLabel();

					// 보안키패드에서 넘어온(암호화된) 값을 복호화
					decryptedBytes = com.melvivio.nfilter.util.NFilterUtils.getInstance().hashToBytes(
							encryptedTitle);

					urlEdit.setText(new String(decryptedBytes));

					urlEdit.setSelection(urlEdit.length());
				} else if (new String(commandData.getData())
						.equals("autoCompleteTextView")) {
					// 암호화된 데이타
					encryptedTitle = commandData.getLabel();

					// 보안키패드에서 넘어온(암호화된) 값을 복호화
					decryptedBytes = com.melvivio.nfilter.util.NFilterUtils.getInstance().hashToBytes(
							encryptedTitle);

					idEdit.setText(new String(decryptedBytes));

					idEdit.setSelection(idEdit.length());
				} else if (new String(commandData.getData())
						.equals("et_partner_info_pw")) {

					// The password label is kept in encryptedPw so that later strength checks and
					// the save read it again, not the field text.
					encryptedPw = commandData.getLabel();

					// If the show-password mode is on, the field is switched back to password
					// input before the keypad value is shown, so the new value is never shown in
					// plain text; pwHidden stays false.
					if (pwHidden == false) {
						pwHidden = false;
						pwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						pwEdit.setText(new String(com.melvivio.nfilter.util.NFilterUtils.getInstance()
								.hashToBytes(encryptedPw)));
					} else {
						pwEdit.setText(new String(com.melvivio.nfilter.util.NFilterUtils.getInstance()
								.hashToBytes(encryptedPw)));
					}

					pwEdit.setSelection(pwEdit.length());

				}
			}
			return;
		}
		hideKeypad();
	}

	/**
	 * TYPE_CLASS_TEXT is 1, so the input type minus 1 equals TYPE_TEXT_VARIATION_PASSWORD only for
	 * the hidden type: 0x81 - 1 = 0x80. While hidden, the keypad value is tried first, then
	 * plainPassword, then the field text. While shown, the field holds a masked copy, so
	 * plainPassword is tried first and the field text last.
	 */
	public void refreshPasswordStrength() {
		// 비밀번호 강도 표시
		levelLayout.setVisibility(View.VISIBLE);
		if (pwEdit.getInputType() - 1 == (InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
			if (encryptedPw == null || encryptedPw.equals("")) {
				if (plainPassword == null || plainPassword.equals("")) {
					showPasswordLevel(pwEdit.getText().toString());
				} else {
					showPasswordLevel(plainPassword);
				}
			} else {
				showPasswordLevel(new String(com.melvivio.nfilter.util.NFilterUtils.getInstance()
						.hashToBytes(encryptedPw)));
			}
		} else {
			if (plainPassword == null || plainPassword.equals("")) {
				if (encryptedPw == null || encryptedPw.equals("")) {
					showPasswordLevel(pwEdit.getText().toString());
				} else {
					showPasswordLevel(new String(com.melvivio.nfilter.util.NFilterUtils.getInstance()
							.hashToBytes(encryptedPw)));
				}

			} else {
				showPasswordLevel(plainPassword);
			}
		}
	}

	/**
	 * Levels 2, 3 and 4 map to orange at 50, yellow at 75 and green at 100; any other value from
	 * checkPassWord, including 1, shows red at 25.
	 */
	public void showPasswordLevel(String password) {
		byte[] passwordByte = password.getBytes();
		int level = DialogManager.lock
				.checkPassWord(passwordByte);
		int imgId = R.drawable.icon_lock_red;
		if (level == 2) {
			levelText.setText(getString(R.string.password_level_2));
			levelText.setTextColor(Color.parseColor("#ff8c00"));
			levelProgress.setProgress(50);
			levelProgress.setProgressDrawable(getResources().getDrawable(
					R.drawable.scrubber_orange_progress));
			imgId = R.drawable.icon_lock_orange;
		} else if (level == 3) {
			levelText.setText(getString(R.string.password_level_3));
			levelText.setTextColor(Color.parseColor("#ffc400"));
			levelProgress.setProgress(75);
			levelProgress.setProgressDrawable(getResources().getDrawable(
					R.drawable.scrubber_yellow_progress));
			imgId = R.drawable.icon_lock_yellow;
		} else if (level == 4) {
			levelText.setText(getString(R.string.password_level_4));
			levelText.setTextColor(Color.parseColor("#22ba04"));
			levelProgress.setProgress(100);
			levelProgress.setProgressDrawable(getResources().getDrawable(
					R.drawable.scrubber_green_progress));
			imgId = R.drawable.icon_lock_green;
		} else {
			// 그 외 값은 1단계로 표시
			levelText.setText(getString(R.string.password_level_1));
			levelText.setTextColor(Color.parseColor("#eb1f00"));
			levelProgress.setProgress(25);
			levelProgress.setProgressDrawable(getResources().getDrawable(
					R.drawable.scrubber_red_progress));
			imgId = R.drawable.icon_lock_red;
		}

		levelIcon.setBackgroundResource(imgId);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		// The keypad is updated for the new configuration before the activity handles the change.
		secureKeypad.update();
		super.onConfigurationChanged(config);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_partner_info_join);

		Intent callerIntent = this.getIntent();

		// "temp_id", "domain" and "stateUrl" seed the ID, title and URL fields at the end of
		// onCreate.
		autoFill = callerIntent.getBooleanExtra("autofill", false);
		toToast = callerIntent.getBooleanExtra("ToToast", false);
		tempId = callerIntent.getStringExtra("temp_id");
		callerIntent.getStringExtra("temp_pw");
		domain = callerIntent.getStringExtra("domain");
		stateUrl = callerIntent.getStringExtra("stateUrl");

		// The IsOnStop flag is copied into wasStopped and reset to false when it was set, so it is
		// consumed once.
		if (wasStopped = getApplicationContext().getSharedPreferences("IsOnStop", 0)
				.getBoolean("IsOnStop", false)) {
			SharedPreferences.Editor e = getApplicationContext()
					.getSharedPreferences("IsOnStop", 0).edit();
			e.putBoolean("IsOnStop", false);
			e.commit();
		}
		// A fresh database helper is made for each creation, and the sorted entry list in AppState
		// is reloaded from it.
		AppState.loginInfoDb = new LoginInfoDbHelper(this);
		AppState.sortedEntries = AppState.loginInfoDb.reloadSorted();

		AppState.appInBackground = false;
		EmailValidator.visible = true;

		// 키패드 보안 설정
		secureKeypad = new SecureKeypad(InputIdPwView.this);
		com.melvivio.nfilter.util.DebugLogger.enabled = false;
		secureKeypad.setDimBackground(true);
		secureKeypad.setSecureInput(true);
		secureKeypad.setSecretKey(AppState.keypadKey);
		secureKeypad.setFullscreen(true);
		secureKeypad.setHideKeyboard(true);
		secureKeypad.setInputLimit(100);

		levelLayout = (RelativeLayout) findViewById(R.id.rl_password_level);
		// The strength bar stays hidden until the password field has text.
		levelLayout.setVisibility(View.GONE);
		levelProgress = (ProgressBar) findViewById(R.id.sb_password_level_progress);
		levelText = (TextView) findViewById(R.id.tv_password_level);
		levelIcon = (ImageView) findViewById(R.id.iv_password_level);

		infoLayout = (RelativeLayout) findViewById(R.id.ll_partner_info);

		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		titleLine = (ImageView) findViewById(R.id.iv_title_line);
		urlLine = (ImageView) findViewById(R.id.iv_url_line);
		idLine = (ImageView) findViewById(R.id.iv_id_line);
		pwLine = (ImageView) findViewById(R.id.iv_pw_line);

		TextView tv_http = (TextView) findViewById(R.id.tv_http);
		TextView userID = (TextView) findViewById(R.id.tv_ID);
		TextView Password = (TextView) findViewById(R.id.tv_Password);
		makePassButton = (ImageView) findViewById(R.id.btn_makePass);
		makePassButton.setOnClickListener(this);

		// 상태보기 버튼 설정
		statePassButton = (ImageView) findViewById(R.id.btn_statePass);
		statePassButton.setOnClickListener(this);

		titleEdit = (EditText) findViewById(R.id.et_partner_info_title);
		// Title and URL are disabled for the system keyboard and filled only through the keypad
		// tasks. This initial title is replaced at the end of onCreate whenever domain is not
		// null.
		titleEdit.setEnabled(false);
		titleEdit
				.setText(!ActivityNavigator.webMode
						&& AppState.partnerMap != null
						&& AppState.partnerMap.get(domain) != null
						&& AppState.partnerMap.get(domain).domain
								.equals(domain) ? EmailValidator.lastFilledText
						: ActivityNavigator.getDisplayName(domain));

		// Focus posts the keypad task and highlights the underline; losing focus restores the
		// normal underline.
		titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focused) {
				if (focused) {
					if (handler9 == null) {
						handler9 = new Handler();
					}
					handler9.postAtFrontOfQueue(titleFocusTask);
					titleLine
							.setBackgroundResource(R.drawable.line_inputbox_sel);
				} else {
					titleEdit.getText().length();
					titleLine
							.setBackgroundResource(R.drawable.line_inputbox_nor);
				}
			}
		});

		titleEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Action 1 is MotionEvent.ACTION_UP. Returning false lets the view still handle
				// the touch.
				if (1 == event.getAction()) {
					if (handler9 == null) {
						handler9 = new Handler();
					}
					handler9.postAtFrontOfQueue(titleFocusTask);
				}
				return false;
			}
		});

		// Hides any system keyboard, resets the offset, and clears the title so the keypad enters
		// the whole value again.
		titleFocusTask = new Runnable() {
			@Override
			public void run() {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(idEdit.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);

				setLayoutOffset(0);
				titleEdit.setText("");
				if (secureKeypad.getKeypadVisibility() == View.VISIBLE) {
					secureKeypad.hideWithCode(8);
				}

				secureKeypad.setKeyData("et_partner_info_title");
				secureKeypad.setCallback(new ResultListener() {
					@Override
					public void onResult(CommandData commandData) {
						handleKeypadInput(commandData);
					}
				});

				secureKeypad
						.showKeypad(6868156910171058480L);
			}
		};

		urlEdit = (EditText) findViewById(R.id.et_partner_info_url);
		urlEdit.setEnabled(false);
		urlEdit.setText(ActivityNavigator.webMode ? stateUrl : "www." + domain);
		urlEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focused) {
				if (focused) {
					if (handler9 == null) {
						handler9 = new Handler();
					}
					handler9.postAtFrontOfQueue(urlFocusTask);
					urlLine.setBackgroundResource(R.drawable.line_inputbox_sel);
				} else {
					urlLine.setBackgroundResource(R.drawable.line_inputbox_nor);
				}
			}
		});

		urlEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (1 == event.getAction()) {
					if (handler9 == null) {
						handler9 = new Handler();
					}
					handler9.postAtFrontOfQueue(urlFocusTask);
				}
				return false;
			}
		});

		urlFocusTask = new Runnable() {
			@Override
			public void run() {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(idEdit.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);

				setLayoutOffset(0);
				urlEdit.setText("");
				if (secureKeypad.getKeypadVisibility() == View.VISIBLE) {
					secureKeypad.hideWithCode(8);
				}

				secureKeypad.setKeyData("et_partner_info_url");
				secureKeypad.setCallback(new ResultListener() {
					@Override
					public void onResult(CommandData commandData) {
						handleKeypadInput(commandData);
					}
				});

				secureKeypad
						.showKeypad(6868156910171058480L);
			}
		};

		idEdit = (MonitoringEditText) findViewById(R.id.autoCompleteTextView);
		// A long press on the ID field runs onLongClick, which also clears the password.
		idEdit.setOnLongClickListener(this);
		idFocusTask = new Runnable() {
			@Override
			public void run() {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(idEdit.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);

				// ID and password shift the form up 80 dp so they stay visible above the keypad,
				// and they use AppState.inputLimit instead of 100.
				setLayoutOffset(80);
				idEdit.setText("");
				if (secureKeypad.getKeypadVisibility() == View.VISIBLE) {
					secureKeypad.hideWithCode(8);
				}

				secureKeypad.setKeyData("autoCompleteTextView");
				secureKeypad.setInputLimit(AppState.inputLimit);
				secureKeypad.setCallback(new ResultListener() {
					@Override
					public void onResult(CommandData commandData) {
						handleKeypadInput(commandData);
					}
				});
				secureKeypad
						.showKeypad(6868156910171058480L);
			}
		};

		idEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (handler9 == null) {
						handler9 = new Handler();
					}
					handler9.postAtFrontOfQueue(idFocusTask);
					idLine.setBackgroundResource(R.drawable.line_inputbox_sel);
				} else {
					idLine.setBackgroundResource(R.drawable.line_inputbox_nor);
				}
			}
		});

		idEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The keypad opens only for a plain tap; the UP that ends a long press is skipped,
				// and longClicked is reset on every UP.
				if (1 == event.getAction() && !longClicked) {
					if (handler9 == null) {
						handler9 = new Handler();
					}
					handler9.postAtFrontOfQueue(idFocusTask);
				}
				if (1 == event.getAction()) {
					longClicked = false;
				}
				return false;
			}
		});

		pwEdit = (MonitoringEditText) findViewById(R.id.et_partner_info_pw);
		pwEdit.setOnLongClickListener(this);

		pwFocusTask = new Runnable() {
			@Override
			public void run() {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(idEdit.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);

				setLayoutOffset(80);
				pwEdit.setText("");
				if (secureKeypad.getKeypadVisibility() == View.VISIBLE) {
					secureKeypad.hideWithCode(8);
				}

				secureKeypad.setKeyData("et_partner_info_pw");
				secureKeypad.setInputLimit(AppState.inputLimit);
				secureKeypad.setCallback(new ResultListener() {
					@Override
					public void onResult(CommandData commandData) {
						handleKeypadInput(commandData);
					}
				});
				secureKeypad
						.showKeypad(6868156910171058480L);
			}
		};

		// 상태보기 버튼 비활성화 처리
		if (pwEdit.getText().length() == 0)
			statePassButton.setEnabled(false);
		else
			statePassButton.setEnabled(true);

		// Runs for every change, including the masked copy set by the show-password button. An
		// empty field returns to password input and hides the strength bar; otherwise the strength
		// is recomputed through refreshPasswordStrength.
		pwEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (pwEdit.getText().length() == 0) {
					pwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					statePassButton.setEnabled(false);
					levelLayout.setVisibility(View.GONE);
				} else {
					statePassButton.setEnabled(true);
					refreshPasswordStrength();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		pwEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A tap drops the stored keypad value before reopening the keypad. It also
				// restores the cursor and text colour that the generator button greys out, and
				// closes the generator panel.
				if (1 == event.getAction() && !longClicked) {
					encryptedPw = null;
					if (handler9 == null) {
						handler9 = new Handler();
					}
					handler9.postAtFrontOfQueue(pwFocusTask);
					pwEdit.setCursorVisible(true);
					pwEdit.setTextColor(Color.parseColor("#484848"));

					makerLayout.setVisibility(View.GONE);
				}
				if (1 == event.getAction()) {
					longClicked = false;
				}

				return false;
			}
		});

		pwEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				pwLine.setBackgroundResource(hasFocus ? R.drawable.line_inputbox_sel
						: R.drawable.line_inputbox_nor);
			}
		});

		// 상태보기 기본 설정값
		pwEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		// The field starts in hidden password mode with the password transformation applied.
		pwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pwEdit.setTransformationMethod(PasswordTransformationMethod
				.getInstance());

		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);

		TextView inputPlz2 = (TextView) findViewById(R.id.tv_input_plz2);

		okButton.setText(getString(R.string.saveInfo));
		idEdit.setEnabled(true);
		pwEdit.setEnabled(true);

		makerLayout = (RelativeLayout) findViewById(R.id.rl_password_maker);
		makerLayout.setVisibility(View.GONE);
		upperCheck = (CheckBox) findViewById(R.id.cb_upper);
		numberCheck = (CheckBox) findViewById(R.id.cb_number);
		specialCheck = (CheckBox) findViewById(R.id.cb_special);

		upperCheck.setOnClickListener(this);
		numberCheck.setOnClickListener(this);
		specialCheck.setOnClickListener(this);

		// Each generator setting lives in its own preference file under a key of the same name.
		// The defaults are AppState.defaultPasswordLength and 1 for each flag.
		SharedPreferences pref = getSharedPreferences(
				"password_len", Activity.MODE_PRIVATE);
		passwordLength = pref
				.getInt("password_len", AppState.defaultPasswordLength);

		pref = getSharedPreferences(
				"password_num", Activity.MODE_PRIVATE);
		numberEnabled = pref.getInt("password_num", 1);

		pref = getSharedPreferences(
				"pass_upper_lower", Activity.MODE_PRIVATE);
		upperLowerEnabled = pref.getInt("pass_upper_lower", 1);

		pref = getSharedPreferences(
				"pass_special", Activity.MODE_PRIVATE);
		specialEnabled = pref.getInt("pass_special", 1);

		lengthBar = (SeekBar) findViewById(R.id.sb_passlength);
		lengthBar.setOnSeekBarChangeListener(this);
		lengthText = (TextView) findViewById(R.id.tv_state_length);
		generatedText = (TextView) findViewById(R.id.tv_make_password);
		SharedPreferences.Editor iEdit;

		// Each flag sets its check box, treating any non-zero value as checked, and writes back 0
		// or 1.
		if (numberEnabled == 0) {
			numberCheck.setChecked(false);
			iEdit = getSharedPreferences(
					"password_num", Activity.MODE_PRIVATE).edit();
			iEdit.putInt("password_num", 0);
		} else {
			numberCheck.setChecked(true);
			iEdit = getSharedPreferences(
					"password_num", Activity.MODE_PRIVATE).edit();
			iEdit.putInt("password_num", 1);
		}
		iEdit.commit();

		if (upperLowerEnabled == 0) {
			upperCheck.setChecked(false);
			iEdit = getSharedPreferences(
					"pass_upper_lower", Activity.MODE_PRIVATE).edit();
			iEdit.putInt("pass_upper_lower", 0);
		} else {
			upperCheck.setChecked(true);
			iEdit = getSharedPreferences(
					"pass_upper_lower", Activity.MODE_PRIVATE).edit();
			iEdit.putInt("pass_upper_lower", 1);
		}
		iEdit.commit();

		if (specialEnabled == 0) {
			specialCheck.setChecked(false);
			iEdit = getSharedPreferences(
					"pass_special", Activity.MODE_PRIVATE).edit();
			iEdit.putInt("pass_special", 0);
			iEdit.commit();
		} else {
			specialCheck.setChecked(true);
			iEdit = getSharedPreferences(
					"pass_special", Activity.MODE_PRIVATE).edit();
			iEdit.putInt("pass_special", 1);
			iEdit.commit();
		}

		pref = getSharedPreferences(
				"password_len", Activity.MODE_PRIVATE);
		int setLength = pref.getInt("password_len", 0);

		// A stored length of 0 or a missing length is replaced by the default before it is read
		// again.
		if (setLength == 0) {
			iEdit = getSharedPreferences("password_len",
					Context.MODE_PRIVATE).edit();
			iEdit.putInt("password_len",
					AppState.defaultPasswordLength);
			iEdit.commit();
		}
		pref = getSharedPreferences(
				"password_len", Activity.MODE_PRIVATE);
		passwordLength = pref
				.getInt("password_len", AppState.defaultPasswordLength);
		lengthText.setText(getString(R.string.state_password_len)
				+ Integer.toString(passwordLength));
		// Bar positions are lengths times 100 minus 600, so length 6 is position 0. For example,
		// with a default of 16 the bar runs from 0 to 1000, and length 10 sits at 400.
		lengthBar.setMax(AppState.defaultPasswordLength * 100 - 600);
		lengthBar.setProgress(passwordLength * 100 - 600);

		// The caller's ID, domain display name and state URL overwrite whatever the field setup
		// above wrote.
		idEdit.setText(tempId);
		if (domain != null) {
			titleEdit.setText(ActivityNavigator.getDisplayName(domain));
		}
		if (stateUrl != null) {
			urlEdit.setText(stateUrl);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialogs the base class builds are returned first; only unhandled ids reach this switch.
		Dialog dialog = super.onCreateDialog(id);
		if (dialog != null) {
			return dialog;
		}
		// An overwrite sends the same halves as a new save, pwBytes[0] and idBytes[1], together
		// with the title of the stored account and the URL without spaces. As in savePassword,
		// the keypad value comes first, then plainPassword, then the field text.
		Button.OnClickListener onOverwiteOK = new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				removeDialog(1);
				password = AppUtils.resolvePassword(encryptedPw, plainPassword, pwEdit.getText().toString());
				passwordLevel = DialogManager.lock.checkPassWord(password.getBytes());
				pwBytes = AppUtils.splitEncryptedHalves(password);
				idBytes = AppUtils.splitAndEncrypt(idEdit.getText().toString());

				PacketSender.sendUpdate(
						AppState.currentAccount.mail,
						pwBytes.get(0),
						idBytes.get(1),
						urlEdit.getText().toString()
								.replaceAll("\\p{Space}", ""));
			}
		};

		Button.OnClickListener onOverwiteCancel = new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				removeDialog(1);
			}
		};

		Button.OnClickListener onButtonOK = new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				removeDialog(2);
			}
		};

		Button.OnClickListener onButtonCancel = new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				removeDialog(2);
			}
		};

		// Opens the intro screen and then ends the input, which also finishes this activity.
		Button.OnClickListener onButtonClose = new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				removeDialog(3);
				Intent i = new Intent(AppState.appContext, Intro.class);
				startActivity(i);
				completeInput();
			}
		};

		Button.OnClickListener onCloseCancel = new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				removeDialog(3);
			}
		};

		Button.OnClickListener PassSelectOkButton = new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				removeDialog(4);
			}
		};

		Button.OnClickListener DialogDismissListener = new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				removeDialog(1);
			}
		};

		Button.OnClickListener OkButton = new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				removeDialog(5);
				completeInput();
			}
		};

		Button.OnClickListener DialogDismissListener2 = new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				removeDialog(5);
			}
		};

		Button.OnClickListener DialogDismissListener3 = new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				removeDialog(2);
			}
		};

		// 1 confirms an overwrite, 2 and 4 are plain alerts, 3 leads to the intro screen, 5 ends
		// the input on OK, 6 and 7 are toasts that close themselves, 8 is the password maker,
		// 11004 ends the session and 990000 is the shared progress dialog.
		switch (id) {
		case 1: {
			if (alertDialog2 == null) {
				alertDialog2 = new AlertPopup(this);
			}
			alertDialog2.setTitle(getString(R.string.popup_title_alert));
			alertDialog2.setMessage(getString(R.string.overwrite_data));
			alertDialog2.setPositiveButton(getString(R.string.overwrite),
					onOverwiteOK);
			alertDialog2.setNegativeButton(getString(R.string.cancel),
					onOverwiteCancel);
			alertDialog2.setDismissListener(DialogDismissListener);
			return alertDialog2;
		}

		case 2: {
			if (alertDialog2 == null) {
				alertDialog2 = new AlertPopup(this);
			}
			alertDialog2.setTitle(getString(R.string.popup_title_alert));
			alertDialog2.setMessage(dialogMessage);
			alertDialog2.setPositiveButton(positiveText2, onButtonOK);
			alertDialog2.setNegativeButton(negativeText2, onButtonCancel);
			alertDialog2.setDismissListener(DialogDismissListener3);
			return alertDialog2;
		}

		case 3: {
			if (alertDialog2 == null) {
				alertDialog2 = new AlertPopup(this);
			}
			alertDialog2.setTitle(getString(R.string.popup_title_alert));
			alertDialog2.setMessage(dialogMessage);
			alertDialog2.setPositiveButton(positiveText2, onButtonClose);
			alertDialog2.setNegativeButton(negativeText2, onCloseCancel);
			alertDialog2.setDismissListener(onCloseCancel);
			return alertDialog2;
		}

		case 4: {
			if (alertDialog2 == null) {
				alertDialog2 = new AlertPopup(this);
			}
			alertDialog2.setTitle(getString(R.string.popup_title_alert));
			alertDialog2.setMessage(dialogMessage);
			alertDialog2.setOkButton(positiveText2, PassSelectOkButton);
			alertDialog2.setDismissListener(DialogDismissListener3);
			return alertDialog2;
		}

		case 5: {
			if (alertDialog2 == null) {
				alertDialog2 = new AlertPopup(this);
			}
			alertDialog2.setTitle(getString(R.string.popup_title_alert));
			alertDialog2.setMessage(dialogMessage);
			alertDialog2.setOkButton(positiveText2, OkButton);
			alertDialog2.setDismissListener(DialogDismissListener2);
			return alertDialog2;
		}

		case 6: {
			if (progressDialog == null) {
				progressDialog = new ToastDialog(this);
			}
			progressDialog.setMessage(dialogMessage);
			// The timer runs on its own thread, so the removal and completeInput are moved onto
			// the UI thread.
			dismissTask2 = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							removeDialog(6);
							completeInput();
						}
					});
				}
			};

			// One timer is reused for every toast and cancelled in onDestroy.
			if (dismissTimer2 == null) {
				dismissTimer2 = new Timer();
			}
			dismissTimer2.schedule(dismissTask2, 2000);
			return progressDialog;
		}

		case 7: {
			if (progressDialog == null) {
				progressDialog = new ToastDialog(this);
			}
			progressDialog.setMessage(dialogMessage);
			dismissTask2 = new TimerTask() {
				@Override
				public void run() {
					removeDialog(7);
				}
			};

			if (dismissTimer2 == null) {
				dismissTimer2 = new Timer();
			}
			dismissTimer2.schedule(dismissTask2, 2000);
			return progressDialog;
		}

		case 8: {
			if (infoDialog == null) {
				infoDialog = new PasswordMakerDialog(this);

			}
			infoDialog.showConfirmButton(getString(R.string.cancel),
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							removeDialog(8);
						}
					});

			infoDialog.showCloseButton(getString(R.string.ok),
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							removeDialog(8);
							// A generated password replaces the field text. encryptedPw is cleared
							// so the save uses this text and not an older keypad value.
							if (infoDialog.getPassword() != null) {
								encryptedPw = "";
								pwEdit.setText(infoDialog.getPassword());
								pwEdit.setInputType(InputType.TYPE_CLASS_TEXT);
								pwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
							}
						}
					});

			return infoDialog;
		}
		case 11004: {
			// 세션 종료
			if (alertDialog2 == null) {
				alertDialog2 = new AlertPopup(this);
			}
			alertDialog2.setTitle(getString(R.string.password_err));
			alertDialog2.setMessage(getString(R.string.session_end));
			alertDialog2.setOkButton(getString(R.string.ok),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							removeDialog(11004);
							// The session token is cleared both on OK, which also returns to the
							// web intro and finishes, and on a plain dismiss.
							AppState.sessionToken = null;

							Intent i = new Intent(AppState.appContext,
									IntroWeb.class);
							startActivity(i);
							finishActivities(1);
						}
					});

			alertDialog2.setDismissListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppState.sessionToken = null;
					removeDialog(11004);
				}
			});
			return alertDialog2;
		}

		case 990000:
			return DialogManager.progressDialog;
		}
		return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Resets the shared visibility and flow flags, closes the keypad and timer, and drops the
		// byte halves and the matched account so nothing carries over to the next entry screen.
		EmailValidator.visible = false;

		AppState.appInBackground = true;
		EmailValidator.trackingInput = false;
		EmailValidator.pauseGuard = false;
		AppState.flowState = 2;
		if (secureKeypad.getKeypadVisibility() == View.VISIBLE) {
			secureKeypad.hideWithCode(8);
		}
		if (dismissTimer2 != null) {
			dismissTimer2.cancel();
			dismissTimer2 = null;
		}

		if (pwBytes != null) {
			pwBytes.clear();
			pwBytes = null;
		}

		if (idBytes != null) {
			idBytes.clear();
			idBytes = null;
		}

		if (AppState.currentAccount != null) {
			AppState.currentAccount = null;
		}

		// Any error while re-showing the input method window is ignored.
		if (ImeState.ime != null) {
			try {
				ImeState.ime.showWindow(true);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Shared by the ID and password fields. It clears every password source and closes the keypad.
	 * Returning false lets the platform's default long-press handling still run.
	 */
	@Override
	public boolean onLongClick(View v) {
		longClicked = true;
		if (secureKeypad.getKeypadVisibility() == View.VISIBLE) {
			secureKeypad.hideWithCode(8);
			hideKeypad();
		}
		plainPassword = "";
		encryptedPw = "";
		pwEdit.setText("");
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		EmailValidator.trackingInput = false;
		EmailValidator.pauseGuard = false;
		AppState.flowState = 2;
		// The keypad is hidden and its headset receiver stopped whenever the activity leaves the
		// foreground.
		if (secureKeypad.getKeypadVisibility() == View.VISIBLE) {
			secureKeypad.hideWithCode(8);
		}

		secureKeypad.stopHeadsetReceiver();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Integer division floors the position; for example, 349 gives 3 + 6 = 9 characters. A new
		// password is generated only when the length changes, and a generator failure blanks the
		// preview.
		passwordLength = (progress / 100) + 6;
		plainPassword = "";
		lengthText.setText(getString(R.string.state_password_len) + " "
				+ Integer.toString(passwordLength));
		if (lastLength != passwordLength) {
			lastLength = passwordLength;
			try {
				regeneratePassword();
			} catch (Exception e) {
				generatedText.setText("");
			}
		}

	}

	@Override
	public void onResume() {

		super.onResume();
		EmailValidator.visible = true;

		// The reply handler is registered again on every resume, so replies that arrive after
		// returning reach this screen.
		new CertTranHandler(messageHandler);

		// Text handed over through AppState.pendingInputText is applied once and then cleared.
		if (!AppState.pendingInputText.equals("")) {
			pwEdit.setText(AppState.pendingInputText);
			AppState.pendingInputText = "";
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStop() {
		super.onStop();

		// When AppState.activeState is 0 the screen finishes on stop, and any error from that is
		// ignored.
		if (AppState.activeState == 0) {
			try {
				finishActivities(1);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Starts at 0, below any real length, so the first length change always generates a password.
	 */
	int lastLength = 0;

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int tempLength = 0;
		// Snaps the bar to the nearest hundred; each test effectively checks the value plus 50.
		// For example, 230 snaps to 200, or 8 characters, and 260 snaps to 300, or 9 characters.
		if (seekBar.getProgress() <= 50) {
			seekBar.setProgress(0);
			tempLength = 0;
		} else if ((seekBar.getProgress() <= 100) || seekBar.getProgress() <= 150) {
			seekBar.setProgress(100);
			tempLength = 100;
		} else if ((seekBar.getProgress() <= 200) || seekBar.getProgress() <= 250) {
			seekBar.setProgress(200);
			tempLength = 200;
		} else if ((seekBar.getProgress() <= 300) || seekBar.getProgress() <= 350) {
			seekBar.setProgress(300);
			tempLength = 300;
		} else if ((seekBar.getProgress() <= 400) || seekBar.getProgress() <= 450) {
			seekBar.setProgress(400);
			tempLength = 400;
		} else if ((seekBar.getProgress() <= 500) || seekBar.getProgress() <= 550) {
			seekBar.setProgress(500);
			tempLength = 500;
		} else if ((seekBar.getProgress() <= 600) || seekBar.getProgress() <= 650) {
			seekBar.setProgress(600);
			tempLength = 600;
		} else if ((seekBar.getProgress() <= 700) || seekBar.getProgress() <= 750) {
			seekBar.setProgress(700);
			tempLength = 700;
		} else if ((seekBar.getProgress() <= 800) || seekBar.getProgress() <= 850) {
			seekBar.setProgress(800);
			tempLength = 800;
		} else if ((seekBar.getProgress() <= 900) || seekBar.getProgress() <= 950) {
			seekBar.setProgress(900);
			tempLength = 900;
		} else if (seekBar.getProgress() <= 1000) {
			seekBar.setProgress(1000);
			tempLength = 1000;
		}

		plainPassword = "";
		passwordLength = (tempLength / 100) + 6;
		lengthText.setText(getString(R.string.state_password_len) + " "
				+ Integer.toString(passwordLength));

		if (lastLength != passwordLength) {
			lastLength = passwordLength;
			try {
				regeneratePassword();
			} catch (Exception e) {
				generatedText.setText("");
			}
		}

		// Only a finished drag is saved; onProgressChanged changes the length for this screen
		// only.
		SharedPreferences.Editor iEdit = getSharedPreferences(
				"password_len", Activity.MODE_PRIVATE).edit();
		iEdit.putInt("password_len", passwordLength);
		iEdit.commit();
	}

	// Listener 로 처리할 때 clicked 와 checked 가 구분되므로 OnClick 으로 처리
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 비밀번호 입력 시 패스워드 상태보기 버튼 클릭 시
		case R.id.btn_statePass:
			// 비밀번호 상태보기
			if (pwEdit.getInputType() - 1 == (InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
				pwEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				pwHidden = false;

				if (encryptedPw == null || encryptedPw.equals("")) {
					if (pwEdit.getText().toString() != null
							&& !pwEdit.getText().toString().equals("")) {
						plainPassword = pwEdit.getText().toString();
						pwEdit.setText(AppUtils.maskAlternateChars(pwEdit.getText()
								.toString()));
					}
				} else {
					String decoded = new String(com.melvivio.nfilter.util.NFilterUtils
							.getInstance().hashToBytes(encryptedPw));
					pwEdit.setText(AppUtils.maskAlternateChars(decoded));
					plainPassword = "";
				}
			}
			// 비밀번호 상태가리기
			else {
				// Hiding puts back the real text only if it came from the field; a keypad value
				// stays masked in the field but is still read from encryptedPw.
				pwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				if (plainPassword != null && !plainPassword.equals("")) {
					pwEdit.setText(plainPassword);
				}
				pwHidden = true;
			}
			pwEdit.setSelection(pwEdit.length());

			// 키패드 등장 시 처리
			if (secureKeypad.getKeypadVisibility() == View.VISIBLE) {
				secureKeypad.hideWithCode(8);
				hideKeypad();
			}
			return;

		// Each check box saves its new state and updates its flag, then breaks to the
		// regeneratePassword call after the switch.
		case R.id.cb_upper:
			if (upperCheck.isChecked()) {
				upperCheck.setChecked(true);
				SharedPreferences.Editor uEdit;
				uEdit = getSharedPreferences(
						"pass_upper_lower", Activity.MODE_PRIVATE)
						.edit();
				uEdit.putInt("pass_upper_lower", 1);
				uEdit.commit();
				upperLowerEnabled = 1;
			} else {
				upperCheck.setChecked(false);
				SharedPreferences.Editor uEdit;
				uEdit = getSharedPreferences(
						"pass_upper_lower", Activity.MODE_PRIVATE)
						.edit();
				uEdit.putInt("pass_upper_lower", 0);
				uEdit.commit();
				upperLowerEnabled = 0;
			}
			break;

		case R.id.cb_number:
			if (numberCheck.isChecked()) {
				numberCheck.setChecked(true);
				SharedPreferences.Editor nEdit;
				nEdit = getSharedPreferences(
						"password_num", Activity.MODE_PRIVATE).edit();
				nEdit.putInt("password_num", 1);
				nEdit.commit();
				numberEnabled = 1;
			} else {
				numberCheck.setChecked(false);
				SharedPreferences.Editor nEdit;
				nEdit = getSharedPreferences(
						"password_num", Activity.MODE_PRIVATE).edit();
				nEdit.putInt("password_num", 0);
				nEdit.commit();
				numberEnabled = 0;
			}
			break;

		case R.id.cb_special:
			if (specialCheck.isChecked()) {
				specialCheck.setChecked(true);
				SharedPreferences.Editor sEdit;
				sEdit = getSharedPreferences(
						"pass_special", Activity.MODE_PRIVATE).edit();
				sEdit.putInt("pass_special", 1);
				sEdit.commit();
				specialEnabled = 1;
			} else {
				specialCheck.setChecked(false);
				SharedPreferences.Editor sEdit;
				sEdit = getSharedPreferences(
						"pass_special", Activity.MODE_PRIVATE).edit();
				sEdit.putInt("pass_special", 0);
				sEdit.commit();
				specialEnabled = 0;
			}
			break;
		// Closes both keypads, clears focus from the other fields and toggles the generator panel,
		// generating a password when it opens. The field is greyed and made visible-text, and the
		// method returns before the regeneratePassword call at the end.
		case R.id.btn_makePass:
			hideKeypad();
			setLayoutOffset(0);
			// dismiss the keypad
			KeyboardHelper.hideKeyboardAndDismiss(InputIdPwView.this, idEdit,
					null);

			titleEdit.clearFocus();
			urlEdit.clearFocus();
			idEdit.clearFocus();

			if (makerLayout.getVisibility() == View.GONE) {
				makerLayout.setVisibility(View.VISIBLE);
				regeneratePassword();
			} else {
				makerLayout.setVisibility(View.GONE);
			}

			pwEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			pwEdit.setCursorVisible(false);
			pwEdit.setTextColor(Color.parseColor("#c3c3c3"));
			return;
		case R.id.keyboardChange:
			// Switching keyboards only proceeds when an input method is present; it then ends this
			// input.
			if (ImeState.ime != null) {
				AppState.switchKeyboard = true;
				AppState.flowState = 0;
				this.completeInput();
			}
			return;
		case R.id.btn_ok: {
			// Checks run in order and only the first failure is reported, through the self-closing
			// dialog 7. IDs shorter than AppState.idMaxLength are rejected.
			String msgs = "";
			if (titleEdit.getText().toString().equals("")) {
				msgs = getString(R.string.titleInputPlz);
			} else if (urlEdit.getText().toString().equals("")) {
				msgs = getString(R.string.urlInputPlz);
			} else if (idEdit.getText().toString().equals("")) {
				msgs = getString(R.string.IDInputPlz);
			} else if (idEdit.getText().length() < AppState.idMaxLength) {
				msgs = getString(R.string.id_limit_message);
			} else if (pwEdit.getText().toString().equals("")) {
				msgs = getString(R.string.passwordInputPlz);
			}

			if (!msgs.equals("")) {
				dialogMessage = msgs;
				positiveText2 = getString(R.string.ok);
				negativeText2 = getString(R.string.cancel);
				showDialog(7);
				hideKeypad();
				return;
			}

			// The account key comes from the URL with all whitespace removed.
			accountKey = ActivityNavigator.extractDomain(urlEdit.getText()
					.toString().replaceAll("\\p{Space}", ""));

			// A match on the ID hash and account key means this account already exists, so the
			// user must confirm an overwrite in dialog 1 before anything is sent.
			byte[] id = DialogManager.lock
					.idToSha256(idEdit.getText().toString().getBytes());
			AppState.currentAccount = AppState.loginInfoDb.findEntry(
					Base64Codec.encode(id), accountKey);

			// 이미 저장된 계정이 있는 경우 덮어쓰기 확인
			if (AppState.currentAccount != null) {
				showDialog(1);
			} else {
				savePassword();
			}
			return;
		}
		default:
			return;
		}

		// 체크박스 변경 시 비밀번호 재생성
		regeneratePassword();
	}

	/**
	 * Shows progress, records the URL and domain, and resolves the password: the keypad value
	 * first, then plainPassword, then the field text. The halves not sent are kept in
	 * pendingIdBytes and pendingPwBytes. The reply arrives in messageHandler. Any exception clears
	 * the domain and shows the save-failed dialog 2.
	 */
	public void savePassword() {
		try {
			DialogManager.showMessage(this,
					getString(R.string.setInfoPw), false);

			AppState.currentDomain = null;
			AppState.savedUrl = urlEdit.getText().toString()
					.replaceAll("\\p{Space}", "");
			AppState.currentDomain = accountKey;
			passwordLevel = 0;

			// 계정(암호) 인코딩
			if (encryptedPw == null || encryptedPw.equals("")) {
				if (plainPassword == null || plainPassword.equals("")) {
					password = pwEdit.getText().toString();
					pwBytes = AppUtils.splitEncryptedHalves(pwEdit.getText()
							.toString());
					passwordLevel = DialogManager.lock.checkPassWord(pwEdit
							.getText().toString().getBytes());
				} else {
					password = plainPassword;
					pwBytes = AppUtils.splitEncryptedHalves(plainPassword);
					passwordLevel = DialogManager.lock.checkPassWord(plainPassword
							.getBytes());

				}
			} else {
				password = new String(com.melvivio.nfilter.util.NFilterUtils.getInstance()
						.hashToBytes(encryptedPw));
				pwBytes = AppUtils.splitEncryptedHalves(password);
				passwordLevel = DialogManager.lock.checkPassWord(password
						.getBytes());
			}

			idBytes = AppUtils.splitAndEncrypt(idEdit.getText().toString());

			DialogManager.showMessage(AppState.appContext,
					getString(R.string.setInfoPw), false);

			// 저장 요청 전 키값 보관
			AppState.pendingIdBytes = idBytes.get(1);
			AppState.pendingPwBytes = pwBytes.get(0);

			new CertTranHandler(messageHandler);

			DialogManager.showMessage(AppState.appContext,
					getString(R.string.setInfoPw), false);
			PacketSender
					.sendSave(
							pwBytes.get(0),
							idBytes.get(1),
							urlEdit.getText().toString()
									.replaceAll("\\p{Space}", ""), "2");
		} catch (Exception ex) {
			AppState.currentDomain = null;
			DialogManager.dismissMessageDialog();
			dialogMessage = getString(R.string.save_fail);
			positiveText2 = getString(R.string.ok);
			negativeText2 = getString(R.string.cancel);
			showDialog(2);
		}
	}

	/**
	 * With autofill on, the ID and the last resolved password are passed to the accessibility
	 * service with 1000 as the last argument, if the service exists, and the cert transfer is
	 * stopped. Otherwise the input method starts its cert step. Both paths then finish through
	 * finishActivities(1).
	 */
	public void completeInput() {
		if (autoFill) {
			SimpleLoginAccessibilityService s = ServiceState.accessibilityService;
			// 자동채움 서비스가 없는 경우 처리
			if (s != null) {
				s.fillCredentials(idEdit.getText().toString(), password, 1000);
			}

			CertTranHandler.getInstance().stopCertTran();
		} else {
			InputIME ime = ImeState.ime;
			if (ime != null) {
				ime.startCert();
			}
		}
		finishActivities(1);
	}
}
