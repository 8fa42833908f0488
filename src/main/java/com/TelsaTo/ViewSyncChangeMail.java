/*
 * Lets the user type a new backup address and send an email-change request with it. The address is
 * stripped of all whitespace, kept in sentEmail and passed to PacketSender. The handler registered
 * in onCreate receives the reply. On result 7700 it writes sentEmail to the database and opens
 * ViewSyncBackUp2, and on a failure code it shows an alert.
 */
package com.TelsaTo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

/** 메일 변경 콘트롤 */
public class ViewSyncChangeMail extends BaseActivity implements View.OnClickListener {
	EditText emailEdit; // 이메일
	Button confirmButton; // 확인 버튼
	/**
	 * Null until the first non-empty submit; the 7700 reply reads it.
	 */
	private String sentEmail; // 서버로 보낸 이메일

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login_manager:
		case R.id.btn_back:
			finishActivities(RESULT_OK);
			break;
		case R.id.btn_confirm_backup_exe:
			String email = emailEdit.getText().toString().replaceAll("\\p{Space}", "");
			if (email.equals(""))
				showAlert(10018, getString(R.string.popup_title_alert), getString(R.string.empty_email),
						getString(R.string.ok));
			else {
				// Whitespace is stripped before the empty check, and the address sent is kept
				// so that the same address is saved when the server confirms.
				sentEmail = email;
				PacketSender.requestEmailChange(email);
				return;
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_sync_change_email);
		
		// The handler field below is already set by the time onCreate runs, because field
		// initializers run during construction. Registration happens once here, not on every
		// resume.
		new MessageHelper(messageHandler);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tv_login_manager).setOnClickListener(this);

		TextView changeMailText1 = (TextView) findViewById(R.id.change_mail_text1);
		TextView changeMailText2 = (TextView) findViewById(R.id.change_mail_text2);
		emailEdit = (EditText) findViewById(R.id.et_backup_address);

		confirmButton = (Button) findViewById(R.id.btn_confirm_backup_exe);
		confirmButton.setOnClickListener(this);

		AppState.appInfoList = AppState.appInfoDb.getAll();
		// The same fallback as ViewSyncBackUp: the Google account name is used when there is no
		// list or the first record has no email.
		if (AppState.appInfoList == null || AppState.appInfoList.get(0).getEmail() == null) {
			emailEdit.setText(AppUtils.getGoogleAccountName(this));
		} else {
			emailEdit.setText(AppState.appInfoList.get(0).getEmail());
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
	}
	
	
	/** 핸들러 매시지 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (MessageHelper.handleMessage(msg)) {
				return;
			}
			
			// Only the email-change reply, what 146, is handled; every other value is ignored.
			switch (msg.what) {
					
			case 146:	// 이메일 변경 요청 결과
				switch (msg.arg1) {
					case 7700:	// 정상 완료
						DialogManager.dismissMessageDialog();
						// Saves the address that was sent to the server.
						AppState.appInfoDb.updateEmail(sentEmail);
						// This screen is not finished here, so it stays beneath ViewSyncBackUp2.
						startActivity(new Intent(AppState.currentContext, ViewSyncBackUp2.class));
						break;
						
					case 7701:
					case 7702:	// 이메일 변경 실패
						DialogManager.dismissMessageDialog();
						showAlert(10019, getString(R.string.popup_title_alert), getString(R.string.email_modify_fail), getString(R.string.ok));
						break;
						
					case 7703:	// 미등록 이메일
						DialogManager.dismissMessageDialog();
						showAlert(10000, getString(R.string.popup_title_alert), getString(R.string.exit_email_not_regist), getString(R.string.ok));
						break;
						
					// Unlisted codes do nothing and leave any message dialog in place.
					default:{
						break;
					}
				}
				break;
			}
		}
	};
}
