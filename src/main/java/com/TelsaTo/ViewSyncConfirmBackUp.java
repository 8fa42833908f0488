/*
 * Presents the backup confirmation screen: it shows the account email, starts a backup on request,
 * and runs an email-change flow in an EmailChangeDialog. Clicks go through onClick, which sends
 * requests via PacketSender. Server replies arrive as Messages in messageHandler, which first
 * offers them to CertTranHandler and then updates dialogs and alerts by msg.what and msg.arg1.
 * State is shared through AppState statics: the SecuHalfDataHelper, loginInfoDb, appInfoDb, the
 * cached data lists and emailStatus. Changing the email takes two round trips: a send request that
 * reveals the certify-number input, then a confirm that submits the number.
 */
package com.TelsaTo;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.TelsaTo.database.SecuHalfDataHelper;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.observer.EmailValidator;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.EmailChangeDialog;

import java.util.ArrayList;

public class ViewSyncConfirmBackUp extends BaseActivity implements View.OnClickListener {
	TextView emailText;
	TextView emailChangeText;
	Button backupExecButton;
	ArrayList<AccountInfo> backupList;
	/**
	 * Created lazily by the first email-change click or certification reply and reused afterwards,
	 * so each open reconfigures the same instance instead of building a new one.
	 */
	public EmailChangeDialog dialog = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
			case R.id.tv_login_manager:
				finishActivities(RESULT_OK);
				break;
			case R.id.btn_confrim_backup_exe:
				// The helper is created on first use; the count from reloadCache(null) and the
				// login-info rows together decide whether there is anything to back up.
				if (AppState.secuHalfDataHelper == null) {
					AppState.secuHalfDataHelper = new SecuHalfDataHelper(AppState.currentContext);
				}

				int loadNum = AppState.secuHalfDataHelper.reloadCache(null);
				backupList = AppState.loginInfoDb.loadAll();

				// The backup proceeds if either source has data; for example, no login-info rows
				// with a count of 3 still sends the request. Only when both are empty does the
				// alert with code 10000 appear.
				if ((backupList == null || (backupList != null && backupList.size() == 0)) && loadNum == 0) {
					showAlert(10000, getString(R.string.popup_title_alert), getString(R.string.not_regist_info), getString(R.string.ok));
				} else {
					// This progress message is dismissed in messageHandler when a 140 reply with
					// arg1 7100 to 7103 arrives.
					DialogManager.showMessage(AppState.currentContext, getString(R.string.backup_process_ing), false);
					PacketSender.requestBackup(true);
				}
				// Release the cached data lists
				if (AppState.appInfoList != null) {
					// These releases run in both branches, after the request is sent; because
					// appInfoList ends up null, a later email-change click falls back to the email
					// shown on screen.
					AppState.appInfoList.clear();
					AppState.appInfoList = null;
				}
				if (AppState.accountEntryList != null) {
					AppState.accountEntryList.clear();
					AppState.accountEntryList = null;
				}
				if (AppState.basicRecordList != null) {
					AppState.basicRecordList.clear();
					AppState.basicRecordList = null;
				}
				if (AppState.bankAccountDataList != null) {
					AppState.bankAccountDataList.clear();
					AppState.bankAccountDataList = null;
				}
				if (AppState.compactRecordList != null) {
					AppState.compactRecordList.clear();
					AppState.compactRecordList = null;
				}
				if (AppState.addressDataList != null) {
					AppState.addressDataList.clear();
					AppState.addressDataList = null;
				}
				if (AppState.cardEntryList != null) {
					AppState.cardEntryList.clear();
					AppState.cardEntryList = null;
				}
				break;
			case R.id.confirm_backup_text3:
				if (dialog == null)
					dialog = new EmailChangeDialog(this);
				// The dialog is reset on every open: the email is black and editable, and the
				// certify input is cleared and hidden, so a previous attempt does not carry over.
				dialog.setEmailTextColor(Color.BLACK);
				dialog.setEmailEditable(true);
				dialog.setTitleText(getString(R.string.text_email_change));
				// 이메일 변경
				dialog.setEmailChangeMode(true);
				// Uses the first appInfoList entry when the list is loaded (an empty list throws
				// here); otherwise the email shown on screen.
				dialog.setEmailText(AppState.appInfoList != null ? AppState.appInfoList.get(0).getEmail() : emailText.getText().toString());
				dialog.setCertifyNumberText("");
				dialog.hideCertifyInput();
				dialog.setDescription(getString(R.string.text_email_change_des));
				dialog.setConfirmListener(new View.OnClickListener() {
					@Override
					public void onClick(View oView) {
						// Checks run in order: empty email, then empty certify number, then email
						// format. Each failure shows confirm dialog 10018 with its own message,
						// and only input that passes all three sends the number.
						if (dialog.getEmailText().equals("")) {
							showConfirmDialog(10018, getString(R.string.popup_title_alert), getString(R.string.confirm_email_input_text), getString(R.string.ok), getString(R.string.dialog_btn_exit));
						} else {
							if (dialog.getCertifyNumberText().equals("")) {
								showConfirmDialog(10018, getString(R.string.popup_title_alert), getString(R.string.empty_certify_num), getString(R.string.ok),
										getString(R.string.dialog_btn_exit));
							} else {
								if (EmailValidator.isValidEmail(dialog.getEmailText()) && !dialog.getEmailText().equals("")) {
									PacketSender.sendCertifyNumber(dialog.getCertifyNumberText());
								} else {
									showConfirmDialog(10018, getString(R.string.popup_title_alert), getString(R.string.confirm_email_input_text), getString(R.string.ok),
											getString(R.string.dialog_btn_exit));
								}
							}
						}
					}

				});
				dialog.setCancelListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}

				});
				dialog.setSendListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Sending asks the server for a certify number; the 146/7700 reply then
						// reveals the number input and locks the email field.
						if (EmailValidator.isValidEmail(dialog.getEmailText()) && !dialog.getEmailText().equals("")) {
							PacketSender.requestEmailCertify(dialog.getEmailText());
						} else {
							showConfirmDialog(10018, getString(R.string.popup_title_alert), getString(R.string.confirm_email_input_text), getString(R.string.ok),
									getString(R.string.dialog_btn_exit));
						}
					}
				});

				dialog.show();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_sync_backup_confrim);
		AppUtils.setStatusBarColor(this, AppState.statusBarColor);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tv_login_manager).setOnClickListener(this);
		TextView tv = (TextView) findViewById(R.id.confirm_backup_text1);
		emailText = (TextView) findViewById(R.id.confirm_backup_text2);
		emailChangeText = (TextView) findViewById(R.id.confirm_backup_text3);
		emailChangeText.setOnClickListener(this);
		backupExecButton = (Button) findViewById(R.id.btn_confrim_backup_exe);
		backupExecButton.setOnClickListener(this);

		// The email shown is the first appInfoDb row's email when the list and that email are
		// non-null; otherwise it is what AppUtils.getGoogleAccountName returns.
		AppState.appInfoList = AppState.appInfoDb.getAll();
		if (AppState.appInfoList != null && AppState.appInfoList.get(0).getEmail() != null) {
			emailText.setText(AppState.appInfoList.get(0).getEmail());
		} else {
			emailText.setText(AppUtils.getGoogleAccountName(this));
		}
		// With the AutoBackup extra set, the button's emptiness test runs first. If there is data,
		// performClick routes through onClick, which reloads the cache again and sends the
		// request; if there is none, it returns silently without the alert the button shows.
		boolean autoBackup = getIntent().getBooleanExtra("AutoBackup", false);
		if (autoBackup) {
			if (AppState.secuHalfDataHelper == null) {
				AppState.secuHalfDataHelper = new SecuHalfDataHelper(AppState.currentContext);
			}
			int loadNum = AppState.secuHalfDataHelper.reloadCache(null);
			backupList = AppState.loginInfoDb.loadAll();
			if ((backupList == null || (backupList != null && backupList.size() == 0)) && loadNum == 0) {
				return;
			}
			backupExecButton.performClick();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finishActivities(RESULT_OK);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A CertTranHandler is constructed around messageHandler on every resume; the reference
		// itself is not kept.
		@SuppressWarnings("unused")
		CertTranHandler apkHandler = new CertTranHandler(messageHandler);
	}

	public Handler messageHandler = new Handler() {
		// 서버로부터 받은 패킷 처리
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Messages that CertTranHandler reports as handled stop here; the rest are dispatched
			// on msg.what, with a sub-code in msg.arg1.
			if (CertTranHandler.handleMessage(msg)) {
				return;
			}

			String msgContent = null;
			String msgTitle = getString(R.string.popup_title_alert);
			switch (msg.what) {
				// Each handled 140 sub-code dismisses the progress message and shows its own alert
				// with code 10019; any other arg1 returns with the progress message still shown.
				case 140:
					switch (msg.arg1) {
						case 7100:
							DialogManager.dismissMessageDialog();
							showAlert(10019, getString(R.string.popup_title_alert), getString(R.string.itbackup), getString(R.string.ok));
							break;
						case 7101:
							DialogManager.dismissMessageDialog();
							showAlert(10019, getString(R.string.popup_title_alert), getString(R.string.backup_fail), getString(R.string.ok));
							break;
						case 7102:
							DialogManager.dismissMessageDialog();
							showAlert(10019, getString(R.string.popup_title_alert), getString(R.string.unknown_error), getString(R.string.ok));
							break;
						case 7103:
							DialogManager.dismissMessageDialog();
							showAlert(10019, getString(R.string.popup_title_alert), getString(R.string.backup_not_verify), getString(R.string.ok));
							break;
					}
					return;
				case 146:
					switch (msg.arg1) {
						// The certify number was requested: the dialog switches to certify entry,
						// and the email is greyed out and made read-only until a fresh open from
						// the screen resets it.
						case 7700:
							DialogManager.dismissMessageDialog();
							if (dialog == null)
								dialog = new EmailChangeDialog(AppState.currentContext);
							dialog.setDescription(getString(R.string.text_email_change_certify_des));
							dialog.showCertifyInput();
							dialog.setEmailTextColor(getResources().getColor(R.color.color_gray2));
							dialog.setEmailEditable(false);
							return;
						case 7701:
						case 7702:
							DialogManager.dismissMessageDialog();
							showAlert(10018, getString(R.string.popup_title_alert), getString(R.string.email_modify_fail), getString(R.string.ok));
							return;
						case 7703:
							DialogManager.dismissMessageDialog();
							// Only 7703 under 146 sets a message and falls through to the shared
							// alert at the end; the other handled codes return directly.
							msgContent = getString(R.string.exit_email_not_regist);
							break;
						default:
							return;
					}
					break;
				case 159:
					// The progress message is dismissed before any 159 sub-code is examined.
					DialogManager.dismissMessageDialog();
					switch (msg.arg1) {
						case 8902:
							// arg2 is passed as the format argument of email_certify_diff, so the
							// alert text carries that number.
							int fee = msg.arg2;
							showAlert(10018, getString(R.string.popup_title_alert), getResources().getString(R.string.email_certify_diff, fee), getString(R.string.ok));
							return;
						case 8900:
							// On success the new email is marked as verified in AppState, written
							// through appInfoDb and shown on screen, and then the shared alert
							// reports it.
							dialog.dismiss();
							AppState.emailStatus = "Y";
							AppState.appInfoDb.updateEmail(dialog.getEmailText().toString());
							emailText.setText(dialog.getEmailText().toString());
							msgTitle = getString(R.string.popup_title_alert);
							msgContent = getString(R.string.text_telnum_change_suc);
							break;
						case 8901:
							msgTitle = getString(R.string.popup_title_alert);
							msgContent = getString(R.string.text_fail_email_certify);
							break;
						case 8904:
							msgTitle = getString(R.string.popup_title_alert);
							msgContent = getString(R.string.no_member);
							break;
						default:
							msgTitle = getString(R.string.popup_title_alert);
							msgContent = getString(R.string.unknown_error);
							break;
					}
					break;
				default:
					return;
			}
			// Reached only by the cases that set msgContent; all of them use alert code 10018.
			showAlert(10018, msgTitle, msgContent, getString(R.string.ok));
		}
	};
}
