/*
 * Shows the stored backup email and runs two request-and-reply flows with the server: a backup
 * request that opens a certification-number dialog, and an email change that first requests a code
 * for a new address and then submits that code. Clicks send requests through PacketSender, and the
 * replies come back as Messages on messageHandler, which onResume registers through MessageHelper.
 * The flag isBackupRequested is set by whichever button was clicked last. When a certification
 * succeeds, the flag decides which dialog to dismiss and which success text to show. Both dialogs
 * are created on first use and then reused, and they read and write the shared AppState fields
 * appInfoList, syncEmail and syncFlag.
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

import com.TelsaTo.observer.EmailValidator;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.CertifyDialog;
import com.TelsaTo.utility.EmailChangeDialog;

/** 백업 콘트롤 */
public class ViewSyncBackUp extends BaseActivity implements View.OnClickListener {
	Button backupButton;						// 백업하는 버튼
	TextView emailText;						// 이메일
	TextView changeEmailButton;				// 이메일 변경 버튼
	/**
	 * Set to true by the backup button and to false by the change-email button. It is read only
	 * when a certification reply reports success.
	 */
	boolean isBackupRequested = false; 			// 이메일로 백업 하길 원하는지
	/**
	 * Created when the first backup reply with code 7400 arrives, then reused. The same instance
	 * must survive until the certification reply so that it can be dismissed.
	 */
	public CertifyDialog certifyDialog = null;
	/**
	 * Created on the first change-email click, or on a 7700 reply if still null, then reused. Its
	 * state carries over between openings, so the click handler resets it each time.
	 */
	public EmailChangeDialog emailChangeDialog = null;

  	/** 핸들러 매시지 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			
			// MessageHelper sees every message first; when it returns true the message is consumed
			// and none of the cases below run.
			if (MessageHelper.handleMessage(msg)) {
				return;
			}
			
			// Each case tests what for one kind of server reply, and arg1 holds its result code.
			// Any other what value falls through with no effect.
			switch (msg.what) {
				// 인증 결과
				case 159: {
					// Only failure codes that break out of the inner switch fill this text for the
					// shared alert after it. The 8900 and 8902 codes return before that alert.
					String message = "";
					// The waiting message shown before the code was sent is dismissed for every
					// result code.
					DialogManager.dismissMessageDialog();
					
					switch (msg.arg1) {
						case 8900: {		// 성공

							// A false flag means the last click was the change-email button, so
							// emailChangeDialog already exists from that click.
							if (isBackupRequested == false) {		// 이메일지정 상태
								emailChangeDialog.dismiss();
								// The new address is taken from AppState.confirmedAccountInfo, not from
								// the dialog's text field, and is both kept in memory and saved to
								// the database.
								AppState.syncEmail = AppState.confirmedAccountInfo;
								AppState.appInfoDb.updateEmail(AppState.confirmedAccountInfo);
								// Both success paths set the flag to "Y"; ViewSyncBackUp2 resets
								// it to "N" when it opens.
								AppState.syncFlag = "Y";
								showAlert(21018, getString(R.string.popup_title_alert),
										  getString(R.string.text_telnum_change_suc), getString(R.string.ok));
							
							} else {	// 이메일로 백업하기 버튼으로
								certifyDialog.dismiss();
								AppState.syncFlag = "Y";
								showAlert(21018, getString(R.string.popup_title_alert),
										  getString(R.string.text_email_certify_suc), getString(R.string.ok));
							}
							return;
	
						} case 8901: {	// 메일 인증 실패
							message = getString(R.string.text_fail_email_certify);
							break;

						} case 8902: {	// 인증 불일치
							// arg2 is formatted into email_certify_diff; for example, an arg2 of 2
							// puts 2 into that string.
							int leftcount = msg.arg2;
							showAlert(
								10018,
								getString(R.string.popup_title_alert),
								getResources().getString(R.string.email_certify_diff, leftcount),
								getString(R.string.ok));
							return;

						} case 8904: {	// 비 가입회원
							message = getString(R.string.no_member);
							break;

						} default: {	// 알 수 없는 오류
							message = getString(R.string.unknown_error);
							break;
						}
					}

					showAlert(10018, getString(R.string.popup_title_alert), message,
							  getString(R.string.ok));
					break;

				} case 146: {	// 이메일 변경 요청 결과
					
					// Code 7700 moves the dialog into code entry; 7701, 7702 and 7703 show alerts.
					// Any other code is ignored.
					switch (msg.arg1) {
	
						case 7700:	// 정상 완료
							DialogManager.dismissMessageDialog();
							// The dialog normally exists from the click that sent the request. If
							// it is null, it is built here on AppState.currentContext.
							if (emailChangeDialog == null)
								emailChangeDialog = new EmailChangeDialog(AppState.currentContext);
							emailChangeDialog.setDescription(getString(R.string.text_email_change_certify_des));
							
							// Switches to the code-entry state: the code field is shown, the
							// description is greyed and the email field is locked. After this the
							// address cannot be edited once a code has been requested for it.
							emailChangeDialog.showCertifyInput();
							emailChangeDialog.setDescriptionColor(getResources().getColor(R.color.color_gray2));
							emailChangeDialog.setEmailEditable(false);
							break;
							
						case 7701:
						case 7702:	// 이메일 변경 실패
							DialogManager.dismissMessageDialog();
							showAlert(10018, getString(R.string.popup_title_alert), getString(R.string.email_modify_fail), getString(R.string.ok));
							break;
							
						case 7703:	// 미등록 이메일
							DialogManager.dismissMessageDialog();
							showAlert(10018, getString(R.string.popup_title_alert), getString(R.string.exit_email_not_regist), getString(R.string.ok));
							break;
							
						default:{
							break;
						}		
					}
					break;
					
				} case 144: {	// 백업 요청 결과

					// Dismissed up front, so it also happens for the codes that return early.
					DialogManager.dismissMessageDialog();
					String message = null;
					
					// Codes 7401 and 7403 set the text for the shared alert at the end. Code 7402
					// shows its own alert, 7400 opens the code dialog, and any other code returns
					// silently.
					switch (msg.arg1) {
					
						case 7401:
						case 7403:
							message = getString(R.string.certify_email_fail);
							break;
							
						case 7402:
							showAlert(10018, getString(R.string.popup_title_alert), getString(R.string.exit_email_certify), getString(R.string.ok));
							return;
					
						case 7400:	// 인증번호 입력 팝업 표시
							if (certifyDialog == null)
								certifyDialog = new CertifyDialog(AppState.currentContext);
							certifyDialog.setTitleText(getString(R.string.text_email_change_certify));
							certifyDialog.setEmailEditable(false);
							// The address comes from the first record that onCreate loaded into
							// appInfoList, so at least one record is assumed.
							certifyDialog.setEmail(AppState.appInfoList.get(0).getEmail());
							certifyDialog.showCertifyInput();
							// Cleared on every opening because the dialog instance is reused and
							// may still hold an earlier code.
							certifyDialog.setCertifyNumber("");
							certifyDialog.setDescription(getString(R.string.text_email_change_certify_des));
							// 확인 버튼 및 취소 버튼 리스너 설정
							certifyDialog.setConfirmListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// An empty code only raises a prompt and sends nothing.
									// Otherwise a waiting message is shown and the code is sent,
									// and its reply is handled under case 159. The listeners are
									// set again on every 7400 reply.
									if (certifyDialog.getCertifyNumber().equals("")) {
										showConfirmDialog(
												10018,
												getString(R.string.popup_title_alert),
												getString(R.string.empty_certify_num),
												getString(R.string.ok),
												getString(R.string.dialog_btn_exit)
									    );
									} else {
										DialogManager.showMessage(AppState.currentContext, getString(R.string.waiting), false);
										PacketSender.sendCertifyNumber(certifyDialog.getCertifyNumber());
									}
								}
							});
							certifyDialog.setCancelListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									certifyDialog.dismiss();
								}
							});
							certifyDialog.show();
							return;
							
						default: {
							return;
						}
				
					}
					// Reached only from 7401 or 7403, the codes that set message.
					showAlert(10018, getString(R.string.popup_title_alert), message, getString(R.string.ok));
				}
			} // end switch
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_back:
		case R.id.tv_login_manager:
			finishActivities(RESULT_OK);
			break;
		
		case R.id.btn_backup_exe:	// 백업하기 버튼 클릭
			// The flag is set before the request so that a later certification success takes the
			// backup branch. The reply arrives as case 144.
			isBackupRequested = true;
			PacketSender.requestBackup("07");
			break;

		case R.id.text4:	// 메일 변경 버튼 클릭
			// Cleared so that a later certification success is treated as an email change.
			isBackupRequested = false;
			if (emailChangeDialog == null)
				emailChangeDialog = new EmailChangeDialog(this);
			// Each step undoes what a previous 7700 reply left behind: a grey description, a
			// locked email field, a shown code field and an old code. It also refills the stored
			// address.
			emailChangeDialog.setDescriptionColor(Color.BLACK);
			emailChangeDialog.setEmailEditable(true);
			emailChangeDialog.setTitleText(getString(R.string.text_email_change));
			emailChangeDialog.setSendButtonEnabled(true);
			emailChangeDialog.setEmail(AppState.appInfoList.get(0).getEmail());
			emailChangeDialog.setCertifyNumber("");
			emailChangeDialog.hideCertifyInput();
			emailChangeDialog.setDescription(getString(R.string.text_email_change_des));
			// 확인 버튼 리스너 설정
			emailChangeDialog.setConfirmListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The checks run in order: empty email, then empty code, then email format.
					// The code is sent only when all three pass.
					if (emailChangeDialog.getEmail().equals("")) {
						
						showConfirmDialog(
								10018, getString(R.string.popup_title_alert), getString(R.string.confirm_email_input_text), getString(R.string.ok),
								getString(R.string.dialog_btn_exit)
						);
						
					} else if (emailChangeDialog.getCertifyNumber().equals("")) {
						
						showConfirmDialog(
								10018, getString(R.string.popup_title_alert), getString(R.string.empty_certify_num), getString(R.string.ok),
								getString(R.string.dialog_btn_exit)
						);
						
					} else if (!EmailValidator.isValid(emailChangeDialog.getEmail()) || emailChangeDialog.getEmail().equals("")) {
						
						showConfirmDialog(
								10018, getString(R.string.popup_title_alert), getString(R.string.confirm_email_input_text), getString(R.string.ok),
								getString(R.string.dialog_btn_exit)
						);
					} else {
						DialogManager.showMessage(AppState.currentContext, getString(R.string.waiting), false);
						// Only the code is sent here; the address went with the earlier
						// requestEmailChange from the send button.
						PacketSender.sendCertifyNumber(emailChangeDialog.getCertifyNumber());
						return;
					}
				}
			});
			// 취소 버튼 리스너 설정
			emailChangeDialog.setCancelListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					emailChangeDialog.dismiss();
				}
			});
			// 인증번호 요청 버튼 리스너 설정
			emailChangeDialog.setSendListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The address is checked with EmailValidator before requesting a code. The
					// reply comes back as case 146, and on 7700 the dialog switches to code entry.
					if (!EmailValidator.isValid(emailChangeDialog.getEmail()) || emailChangeDialog.getEmail().equals("")) {
						
						showConfirmDialog(
								10018, getString(R.string.popup_title_alert), getString(R.string.confirm_email_input_text), getString(R.string.ok),
								getString(R.string.dialog_btn_exit)
						);
					} else {
						DialogManager.showMessage(AppState.currentContext, getString(R.string.waiting), false);
						PacketSender.requestEmailChange(emailChangeDialog.getEmail());
						return;
					}
				}
			});
			emailChangeDialog.show();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_sync_backup);

		AppUtils.setStatusBarColor(this, AppState.statusBarColor);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tv_login_manager).setOnClickListener(this);

		TextView text1 = (TextView) findViewById(R.id.text1);
		emailText = (TextView) findViewById(R.id.text2);
		TextView text3 = (TextView) findViewById(R.id.text3);
		changeEmailButton = (TextView) findViewById(R.id.text4);
		changeEmailButton.setOnClickListener(this);

		backupButton = (Button) findViewById(R.id.btn_backup_exe);
		backupButton.setOnClickListener(this);

		// The record list is reloaded from the database on every creation. The handlers above
		// later read the first entry of this list.
		AppState.appInfoList = AppState.appInfoDb.getAll();
		// The Google account name is shown when there is no list, or when the first record has no
		// email.
		if (AppState.appInfoList == null || AppState.appInfoList.get(0).getEmail() == null) {
			emailText.setText(AppUtils.getGoogleAccountName(this));
		} else {
			emailText.setText(AppState.appInfoList.get(0).getEmail());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key finishes with RESULT_OK, the same as the on-screen back button.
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
		// A new MessageHelper is built with this screen's handler on every resume and is not
		// stored. ViewSyncChangeMail does the same in onCreate instead.
		new MessageHelper(messageHandler);
	}
}
