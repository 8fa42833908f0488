/*
 * Runs the step where the user enters a 4-character verification code, with a 60-second countdown
 * and an SMS Retriever whose messages fillCodeFromSms can use to fill the field. onCreate starts a
 * CountDownTimer whose ticks post the remaining seconds to CountdownHandler, which rewrites the
 * guide text; when time runs out the guide switches to a resend prompt. submitCertifyCode
 * validates the field, stores the device's ANDROID_ID and sends it with the code through
 * PacketSender. The server's reply arrives in messageHandler as message 131, whose arg1 code picks
 * the next screen or an alert dialog. The static instance is set in onCreate and cleared in
 * onDestroy.
 */
package com.TelsaTo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TelsaTo.database.AppInfoDbHelper;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AlertPopup;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.AppSignatureHelper;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class Confirm_number_input extends BaseActivity implements View.OnClickListener{
	/**
	 * Lets other code reach the live activity, for example to call fillCodeFromSms; onDestroy
	 * clears it only while it still points at this object, so a newer activity's reference
	 * survives an older one being destroyed.
	 */
	public static Confirm_number_input instance;
	/**
	 * Seconds left on the countdown; each timer tick lowers it by one, never below 0, and onCreate
	 * resets it to 60.
	 */
	private int n_remain_second = 60;
	private TextView tv_guide,tv_guide2,tv_resend,tv_input_phone_number;
	private EditText et_code = null;
	private CountDownTimer CountTimer = null;
	private CountdownHandler mhandler = null;	
	private Button btn_ok = null;
	MessageHelper mMessageHelper = null;
	LinearLayout ll_phone_number;
	TextView tv_guide_sms_left, tv_guide_sms_right;

	public static Confirm_number_input getInstance() {
		return instance;
	}

	/**
	 * Runs on the main thread and turns a what 0x00 message into the guide text, formatting arg1
	 * as the remaining seconds into confirm_number_input_text_guide.
	 */
	@SuppressLint("HandlerLeak")
	class CountdownHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0x00) {
				String strGuide = getResources().getString(R.string.confirm_number_input_text_guide, msg.arg1);
				tv_guide.setText(strGuide);
			}
		}
	}
	
	/**
	 * Asks Google Play services to start listening for a verification SMS; a start failure is only
	 * printed, and manual entry still works.
	 */
	private void registerSmsRetriever() {
		SmsRetrieverClient client = SmsRetriever.getClient(this);
		Task<Void> task = client.startSmsRetriever();
		task.addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
				// Successfully started retriever, expect broadcast intent
			}
		});

		task.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				// Failed to start retriever, inspect Exception for more details
				e.printStackTrace();
			}
		});
	}
	
	/**
	 * Posts the count to mhandler instead of touching the view directly, so the text update runs
	 * in CountdownHandler; mhandler must already exist, which onCreate ensures before starting the
	 * timer.
	 */
	private void sendTimerHandlerMsg(int cnt){
		Message myMessage = mhandler.obtainMessage();
		myMessage.what = 0x00;
		myMessage.arg1 = cnt;
		myMessage.arg2 = 0;
		myMessage.obj = null;
		mhandler.sendMessage(myMessage);
	}
	
	/**
	 * An empty field shows dialog 70 plus an alert, and fewer than 4 characters shows an alert.
	 * Otherwise the ANDROID_ID is saved to AppState.appInfoDb and sent with the code while a
	 * progress indicator waits for the reply in messageHandler. The text watcher caps input at 4,
	 * so a code that passes is exactly 4 characters. Any exception is only printed.
	 */
	protected void submitCertifyCode() {
		try {
			String strCode = et_code.getText().toString();
			if (strCode == null || strCode.equals("")) {
				showDialog(70);
				showAlert(10000, getString(R.string.popup_title_alert), getString(R.string.empty_certify_num), getString(R.string.ok));
				return;
			}else if (strCode.length() < 4) {
				showAlert(10000, getString(R.string.popup_title_alert), getString(R.string.err_certify_num), getString(R.string.ok));
				return;
			}

			String deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			
			AppState.appInfoDb.updateDeviceId(deviceid);
			mMessageHelper.showProgress(getString(R.string.confirm_code));
			PacketSender.sendCertifyCode(strCode, deviceid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// SMS서비스를 이용하여  받은 인증번호 자동입력 -->
	public boolean fillCodeFromSms(String msg) {
		// Accepts only a message containing the app's first signature hash. Otherwise it
		// returns false and the field is left untouched.
		if(!((msg.indexOf((String) new AppSignatureHelper(this).getAppSignatureHashes().get(0))) != -1  && 
				!msg.equals("") &&
				msg != null))
			return false;
		// The code is the text between the last '[' and the last ']', so "... [1234] ..." yields
		// "1234"; the message must hold both brackets in that order, or substring throws.
		String str = msg.substring(msg.lastIndexOf("[") + 1, msg.lastIndexOf("]"));
		if (!str.equals("") && str != null) {
			// Setting the text fires the watcher added in onCreate, which trims anything past 4
			// characters.
			et_code.setText(str);
			return true;
		}
		return false;
	}

	/**
	 * The confirm button submits the code; the resend link marks the app as leaving, opens
	 * phone_number_input and calls finishActivities(-1) so the number can be entered again.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.btn_title_right:
			submitCertifyCode();
			break;
			
		case R.id.tv_guide_sms2:
			AppState.isLeaving = true;
			startActivity(new Intent(AppState.appContext, phone_number_input.class));
			finishActivities(-1);
			break;
		}

	}

	/**
	 * Builds the managed dialogs by id after BaseActivity's onCreateDialog gets the first chance.
	 * Ids 70 and 80 show the certify-number error, 90 and 100 show the repeated-failure message
	 * and send the user back to phone_number_input, and 990000 reuses
	 * DialogManager.progressDialog. Every alert id reconfigures the same alertDialog object. Each
	 * button calls removeDialog, so the next showDialog with that id builds it again instead of
	 * reusing the cached one.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = super.onCreateDialog(id);
		if (dialog != null)
			return dialog;

		switch (id) {
		case 70: // 인증번호 빈값
			if (alertDialog == null) {
				alertDialog = new AlertPopup(Confirm_number_input.this);
			}
			alertDialog.setTitleText(getString(R.string.popup_title_alert));
			alertDialog.setMessageText(getString(R.string.err_certify_num));
			alertDialog.setOkButton(getString(R.string.ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(70);
				}
			});
			alertDialog.setCloseButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(70);
				}
			});
			dialog = alertDialog;
			break;

		case 80: // 인증번호 불일치
			if (alertDialog == null) {
				alertDialog = new AlertPopup(Confirm_number_input.this);
			}
			alertDialog.setTitleText(getString(R.string.popup_title_alert));
			alertDialog.setMessageText(getString(R.string.err_certify_num));
			alertDialog.setOkButton(getString(R.string.ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(80);
				}
			});
			alertDialog.setCloseButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(80);
				}
			});
			dialog = alertDialog;

			break;
		case 90: // 3회이상 입력 실패
			if (alertDialog == null) {
				alertDialog = new AlertPopup(Confirm_number_input.this);
			}
			alertDialog.setTitleText(getString(R.string.popup_title_alert));
			alertDialog.setMessageText(getString(R.string.confirm_num_number_diff_3));
			alertDialog.setOkButton(getString(R.string.ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(90);
					startActivity(new Intent(AppState.appContext, phone_number_input.class));
					finishActivities(-1);
				}
			});
			alertDialog.setCloseButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(90);
					startActivity(new Intent(AppState.appContext, phone_number_input.class));
					finishActivities(-1);
				}
			});

			dialog = alertDialog;
			break;
		case 100:
			if (alertDialog == null) {
				alertDialog = new AlertPopup(Confirm_number_input.this);
			}
			alertDialog.setTitleText(getString(R.string.popup_title_alert));
			alertDialog.setMessageText(getString(R.string.confirm_num_number_diff_3));
			alertDialog.setOkButton(getString(R.string.ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(100);
					startActivity(new Intent(AppState.appContext, phone_number_input.class));
					finishActivities(-1);
				}
			});
			alertDialog.setCloseButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(100);
					startActivity(new Intent(AppState.appContext, phone_number_input.class));
					finishActivities(-1);
				}
			});

			dialog = alertDialog;
			break;

		case 990000:
			dialog = DialogManager.progressDialog;
			break;
		}

		return dialog;
	}

	/**
	 * Swallows the back key so this step cannot be left by going back; leaving goes through the
	 * resend link or the failure dialogs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_number_input);
		instance = this;
		// messageHandler is a field initializer, so it already exists when MessageHelper is built
		// here.
		mMessageHelper = new MessageHelper(messageHandler);
		n_remain_second = 60;

		mhandler = new CountdownHandler();

		// Runs for 60 seconds with a tick each second; onFinish shows the not-received text and an
		// underlined request link in place of the countdown.
		CountTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (n_remain_second > 0)
					n_remain_second--;
				sendTimerHandlerMsg(n_remain_second);
			}

			@Override
			public void onFinish() {
				CountTimer.cancel();
				// tv_guide2 and tv_guide are the same view (tv_guide_sms), so this replaces the
				// countdown text; these views are looked up later in onCreate, but the timer
				// finishes long after that.
				tv_guide2.setTextColor(Color.parseColor("#373737"));
				tv_guide2.setText(getString(R.string.confirm_not_add));
				
				tv_resend.setText(Html.fromHtml("<u>"+ getString(R.string.confirm_number_input_text_request) + "</u>"));
				
				tv_guide_sms_left.setVisibility(View.GONE);
				tv_guide_sms_right.setVisibility(View.GONE);
			}
		}.start();

		findViewById(R.id.btn_title_right).setOnClickListener(this);
		findViewById(R.id.tv_guide_sms2).setOnClickListener(this);
		ll_phone_number = (LinearLayout) findViewById(R.id.ll_phone_number);
		et_code = (EditText) findViewById(R.id.et_phone_number_1);
		et_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					ll_phone_number.setBackgroundResource(R.drawable.inputbox_sel);
				else
					ll_phone_number.setBackgroundResource(R.drawable.inputbox_nor);
			}
		});

		tv_guide = (TextView) findViewById(R.id.tv_guide_sms);
		tv_input_phone_number = (TextView) findViewById(R.id.tv_input_phone_number);
		tv_guide_sms_left = (TextView) findViewById(R.id.tv_guide_sms_left);
		tv_guide_sms_right = (TextView) findViewById(R.id.tv_guide_sms_right);
		String strLang = AppUtils.getLocaleLanguage(this);
		try {
			// Korean text gets three styled ranges of confirm_num_text: characters 0 to 5 and 15
			// to 23 in dark gray, and 6 to 14 in bold blue. If the string is shorter than 23
			// characters setSpan throws, and the catch falls back to plain text.
			if (strLang != null &&  strLang.equals("ko")) {
				String guideStr = getResources().getString(R.string.confirm_num_text);
				SpannableString ss1 = new SpannableString(guideStr);
				ss1.setSpan(new ForegroundColorSpan(Color.rgb(55, 55, 55)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss1.setSpan(new StyleSpan(Typeface.NORMAL), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // word

				ss1.setSpan(new ForegroundColorSpan(Color.rgb(24, 109, 188)), 6, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss1.setSpan(new StyleSpan(Typeface.BOLD), 6, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				ss1.setSpan(new ForegroundColorSpan(Color.rgb(55, 55, 55)), 15, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss1.setSpan(new StyleSpan(Typeface.NORMAL), 15, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // word

				tv_input_phone_number.setText(ss1, TextView.BufferType.SPANNABLE);
			} else {
				tv_input_phone_number.setText(getResources().getString(R.string.confirm_num_text));
			}

		} catch (Exception e) {
			tv_input_phone_number.setText(getResources().getString(R.string.confirm_num_text));
		}

		tv_guide2 = (TextView) findViewById(R.id.tv_guide_sms);
		tv_resend = (TextView) findViewById(R.id.tv_guide_sms2);
		btn_ok = (Button) findViewById(R.id.btn_title_right);
		btn_ok.setOnClickListener(this);
		tv_resend.setOnClickListener(this);
		et_code.requestFocus();

		et_code.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 4자리를 넘는 입력은 잘라낸다
				if (et_code.length() > 4) {
					String str = et_code.getText().toString();
					// Example: pasting "123456" leaves "1234" with the caret after the fourth
					// digit; the nested onTextChanged caused by setText sees length 4 and does
					// nothing.
					et_code.setText(str.substring(0, 4));
					et_code.setSelection(4);
				}
			}
		});

		registerSmsRetriever();
    }
	
	/**
	 * Handles server replies that arrive as what 131, with the result code in arg1. 6300 and 6305
	 * accept the code, and 6301 and 6304 show the mismatch dialog 80. 6302 and 6303 show dialogs
	 * 90 and 100, which return to number entry, and any other code shows the unknown-error dialog
	 * 10002. Messages that MessageHelper.isConsumed reports are skipped.
	 */
	protected Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			if(MessageHelper.isConsumed(msg))
				return;

			switch (msg.what)
			{
				case 131:
				{
					switch (msg.arg1) {
					    case 6300:
					    case 6305:
						{
							// On success the app info rows are reloaded into AppState.appInfoList,
							// creating the helper first if it is missing, before PacketSender
							// waiting is cleared and PinReg opens.
							if(AppState.appInfoDb == null)
							{
								AppState.appInfoDb = new AppInfoDbHelper(AppState.appContext);
							}
							AppState.appInfoList = AppState.appInfoDb.getAll();
							PacketSender.setWaiting(false);
							startActivity(new Intent(AppState.appContext, PinReg.class));
							finishActivities(-1);
						}
						break;
						case 6301:
						case 6304:
				    	{
							// 인증번호 미일치
				    		mMessageHelper.hideProgress();
				    		showDialog(80);
				    	}
				    	break;
						case 6302:
						{
							mMessageHelper.hideProgress();
							showDialog(90);// 3회 이상 불일치
						}
						break;
						case 6303:
						{
							mMessageHelper.hideProgress();
							showDialog(100);// 3회 이상 불일치
						}
						break;

						default:
						{
							mMessageHelper.hideProgress();
							showConfirmDialog(10002, getString(R.string.popup_title_alert), getString(R.string.unknown_error),
									getString(R.string.ok), getString(R.string.dialog_btn_exit));
						}
						break;
					}
				}
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		AppState.isLeaving = true;
		super.onPause();
	}

	@Override
	public void onStop() {
		AppState.isLeaving = true;
		super.onStop();
	}
	@Override
	public void onDestroy() {
		// Cancelling the timer stops further ticks and the onFinish text changes once the activity
		// is gone.
		if (CountTimer != null)
			CountTimer.cancel();
		if (instance == this)
			instance = null;
		super.onDestroy();
	}
	
}
