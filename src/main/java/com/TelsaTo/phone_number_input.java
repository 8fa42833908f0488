/*
 * Collects a phone number and country code from the user and sends a server request with them. The
 * title-right button saves the trimmed number and the chosen code into AppState and writes the
 * Android ID to AppState.appInfoDb. It then sends an SMS code request when the screen was opened
 * with the comPinReg extra, or a certify code request otherwise; the jump button instead clears
 * the stored number and nation and moves to PinReg. Replies reach messageHandler, which onResume
 * passes to a new CertTranHandler, and are routed by msg.what and msg.arg1 to another screen, to
 * submitPhoneNumber, or to a popup built in onCreateDialog. The popups reuse the inherited
 * alertDialog and listDialog fields, and countryCode is shared by the list dialog, the click
 * handler and submitPhoneNumber.
 */
package com.TelsaTo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TelsaTo.database.AppInfoDbHelper;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AlertPopup;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.AreaCodeDialog;
import com.TelsaTo.utility.KeyboardHelper;

import java.util.Arrays;

public class phone_number_input extends BaseActivity implements View.OnClickListener{
	/**
	 * Filled in onCreate from AppUtils.getPhoneNumber; when non-empty it is put into the edit box,
	 * and focus and the keyboard are left alone.
	 */
	private String prefilledNumber = "";
	/**
	 * Holds the digits after the "+" shown on countryCodeButton: it starts from
	 * AppUtils.getCountryName and is replaced by a list selection. On submit it is copied into
	 * both AppState.countryCode and AppState.nationCode.
	 */
	String countryCode = null;
	Button titleRightButton = null;
	Button jumpButton = null;
	Button countryCodeButton = null;
	EditText phoneNumberEdit = null;
	ImageView dropDownImage = null;
	TextView titleText = null;
	TextView smsGuideText = null;
	LinearLayout phoneNumberLayout;
	/**
	 * Read from the comPinReg extra. When true, submit sends an SMS code request instead of a
	 * certify code request, and the back key falls through to default handling.
	 */
	boolean fromPinReg = false;
	
	@Override
	public void onClick(View vw) {
		switch(vw.getId()) {
		// The country code button and the drop-down arrow both open dialog 120, the country code
		// list.
		case R.id.et_phone_number_0: 
		case R.id.iv_inputbox_down:
			showDialog(120);
			break;
		case R.id.btn_title_right:
			// The empty check runs on the trimmed text, the same value that is stored below.
			if(phoneNumberEdit.getText().toString() == null || phoneNumberEdit.getText().toString().trim().equals("")) {
				//If the phone number is empty, display empty warning popup.
				showDialog(70);
				break;
			}
			// The waiting popup stays up until messageHandler dismisses it on a reply with what
			// 130, 160 or 161.
			DialogManager.showMessage(phone_number_input.this, getString(R.string.waiting), false);
			
			// The Android ID is written to the database on every non-empty submit, before any
			// request is sent.
			String androidId = Settings.Secure.getString(AppState.appContext.getContentResolver(),
		            Settings.Secure.ANDROID_ID);
			AppState.appInfoDb.updateDeviceId(androidId);
			
			AppState.phoneNumber = phoneNumberEdit.getText().toString().trim();
			// Both AppState fields get the same value; the requests below read nationCode.
			AppState.countryCode = AppState.nationCode = countryCode;
			
			// From PinReg only the SMS code request is sent, with "0" as its last argument, and
			// the stored order id is not read.
			if(fromPinReg) {
				PacketSender.requestSmsCode(AppState.nationCode, AppState.phoneNumber, "0");
				break;
			}
			
			// The order id comes from the default shared preferences under inapp_orderId; when
			// none is stored, an empty string is sent.
			String orderId = PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString("inapp_orderId", ""); 
			PacketSender.requestCertifyCode(AppState.nationCode, AppState.phoneNumber,
							AppState.storedDeviceKey, "1", "AG", orderId);
			break;
		// androidId reuses the variable declared in the previous case, which the whole switch
		// block shares.
		case R.id.btn_jump:
			androidId = Settings.Secure.getString(AppState.appContext.getContentResolver(),
		            Settings.Secure.ANDROID_ID);
			AppState.appInfoDb.updateDeviceId(androidId);
			AppState.appInfoDb.updatePhoneNum("");
			AppState.appInfoDb.updateNation("");
			AppState.phoneNumber = "";
			AppState.countryCode = AppState.nationCode = "";
			// The cached list is reloaded after the database updates so that AppState.appInfoList
			// matches the cleared phone and nation values.
			AppState.appInfoList = AppState.appInfoDb.getAll();
			
			startActivity(new Intent(AppState.appContext, PinReg.class));
			finishActivities(-1);
			
			break;
		}
	}

	protected Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Each message is first offered to CertTranHandler.handleMessage; the switch below
			// runs only when that call returns false.
			if (CertTranHandler.handleMessage(msg) == true)
				return;

			switch (msg.what) {
			// Reply 130 branches on arg1. 6200 moves to Confirm_number_input, 6203 shows popup 110
			// with the AppState.verifyLimit text, and every other value, 6201 and 6202 included,
			// shows popup 90.
			case 130:
				DialogManager.dismissMessageDialog();
				
				switch (msg.arg1) {
				case 6200:
					DialogManager.dismissMessageDialog();
					startActivity(new Intent(AppState.appContext, Confirm_number_input.class));
					phone_number_input.this.finishActivities(-1);
					break;
				case 6203:
					DialogManager.dismissMessageDialog();
					showDialog(110);
					break;
				case 6201:
				case 6202:
					DialogManager.dismissMessageDialog();
					// falls through to the SMS failure popup
				default:
					showDialog(90);
					break;
				}
				break;
				
			// Reply 160: arg1 8900 moves to PinReg, 9001 submits the number through
			// submitPhoneNumber, and any other value only dismisses the waiting popup.
			case 160:
				DialogManager.dismissMessageDialog();
				switch (msg.arg1) {
				case 8900:
					startActivity(new Intent(AppState.appContext, PinReg.class));
					phone_number_input.this.finishActivities(-1);
					break;
				case 9001:
					submitPhoneNumber();
					break;
				}
				break;
				
			// Reply 161 follows the same pattern with 9100 and 9101; 9102 opens confirm dialog
			// 10000 with the unknown error text, and other values do nothing further.
			case 161:
				DialogManager.dismissMessageDialog();
				switch (msg.arg1) {
				case 9100:
					startActivity(new Intent(AppState.appContext, PinReg.class));
					phone_number_input.this.finishActivities(-1);
					break;
				case 9101:
					submitPhoneNumber();
					break;
				case 9102:
					showConfirmDialog(10000, getString(R.string.popup_title_alert), 
							getString(R.string.unknown_error), getString(R.string.ok), getString(R.string.dialog_btn_exit));
					break;
				}
				break;

			}
		}

	};

	/**
	 * Keeps whatever follows the first "+" in the chosen list entry. For example, an entry "Korea
	 * +82" sets countryCode to "82" and the button to "+82". An entry without "+" leaves
	 * countryCode unchanged, and the button shows the previous code again.
	 */
	AdapterView.OnItemClickListener countryCodeItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
			String nationCode = (String) listDialog.getItems().get(position);
			
			int flag = nationCode.indexOf("+");
			if (flag != -1) {
				countryCode = nationCode.substring(flag + 1, nationCode.length());
			}
			countryCodeButton.setText("+" + countryCode);
			// The dialog is removed rather than dismissed, so the next showDialog(120) runs
			// onCreateDialog again.
			removeDialog(120);
		}
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_number_input);
		
		Intent intent = getIntent();
		// The extra defaults to false when the intent does not carry it.
		fromPinReg = intent.getBooleanExtra("comPinReg", false);
		
		// The database helper and its cached rows are created lazily and kept in AppState, so a
		// screen that already set them is reused.
		if(AppState.appInfoDb == null)
			AppState.appInfoDb = new AppInfoDbHelper(phone_number_input.this);
		if(AppState.appInfoList == null)
			AppState.appInfoList = AppState.appInfoDb.getAll();
		
		// Use the stored device key when one is saved.
		if(AppState.appInfoList.get(0).getDeviceId() != null && !AppState.appInfoList.get(0).getDeviceId().toString().equals("") && !AppState.appInfoList.get(0).getDeviceId().toString().equals("empty")) 
			AppState.storedDeviceKey = AppState.appInfoList.get(0).getDeviceId().toString();
		
		titleRightButton = (Button)findViewById(R.id.btn_title_right);
		titleRightButton.setOnClickListener(this);
		jumpButton = (Button)findViewById(R.id.btn_jump);
		jumpButton.setOnClickListener(this);
		countryCodeButton = (Button)findViewById(R.id.et_phone_number_0);
		countryCodeButton.setOnClickListener(this);
		dropDownImage = (ImageView)findViewById(R.id.iv_inputbox_down);
		dropDownImage.setOnClickListener(this);
		
		countryCode = AppUtils.getCountryName(phone_number_input.this);
		countryCodeButton.setText("+" + countryCode);
		phoneNumberEdit = (EditText)findViewById(R.id.et_phone_number_1);
		smsGuideText = (TextView)findViewById(R.id.tv_guide_sms);
		
		titleText = (TextView)findViewById(R.id.tv_input_phone_number);
		phoneNumberLayout = (LinearLayout)findViewById(R.id.ll_phone_number);
		
		prefilledNumber = AppUtils.getPhoneNumber(phone_number_input.this);
		String language = AppUtils.getLocaleLanguage(phone_number_input.this);
		// The span ranges are fixed character offsets per language, end exclusive. For Korean, 0–2
		// is gray, 3–10 blue bold and 11–18 gray. If the string is shorter than a range, setSpan
		// throws and the catch shows the plain text.
		try {
			SpannableString str;
			if (language != null && language.equals("ko")) {
				str = new SpannableString(getResources().getString(R.string.phone_number_input_text));
				str.setSpan(new ForegroundColorSpan(Color.rgb(55, 55, 55)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				str.setSpan(new StyleSpan(Typeface.NORMAL), 0, 2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				str.setSpan(new ForegroundColorSpan(Color.rgb(24, 109, 188)), 3, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				str.setSpan(new StyleSpan(Typeface.BOLD), 3, 10,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				str.setSpan(new ForegroundColorSpan(Color.rgb(55, 55, 55)), 11, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				str.setSpan(new StyleSpan(Typeface.NORMAL), 11, 18,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);				
			} else {
				str= new SpannableString(getResources().getString(R.string.phone_number_input_text));
				str.setSpan(new ForegroundColorSpan(Color.rgb(55, 55, 55)), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				str.setSpan(new StyleSpan(Typeface.NORMAL), 0, 10,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				str.setSpan(new ForegroundColorSpan(Color.rgb(24, 109, 188)), 11, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				str.setSpan(new StyleSpan(Typeface.BOLD), 11, 25,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
	        titleText.setText(str, TextView.BufferType.SPANNABLE);
		} catch (Exception e) {
			titleText.setText(getResources().getString(R.string.phone_number_input_text));
		}
		
		// The same fixed-offset styling is applied to the SMS guide. Non-Korean text gets gray for
		// 0–3 and blue bold for 4–23; any failure falls back to the unstyled string.
		try {
			SpannableString str;
			if (language != null && language.equals("ko")) {
				str = new SpannableString(getResources().getString(R.string.phone_number_input_text_guide));
				str.setSpan(new ForegroundColorSpan(Color.rgb(55, 55, 55)), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				str.setSpan(new StyleSpan(Typeface.NORMAL), 0, 11,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				str.setSpan(new ForegroundColorSpan(Color.rgb(24, 109, 188)), 11, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				str.setSpan(new StyleSpan(Typeface.BOLD), 11, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				str.setSpan(new ForegroundColorSpan(Color.rgb(55, 55, 55)), 16, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				str.setSpan(new StyleSpan(Typeface.NORMAL), 16, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				str = new SpannableString(getResources().getString(R.string.phone_number_input_text_guide));
				str.setSpan(new ForegroundColorSpan(Color.rgb(55, 55, 55)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				str.setSpan(new StyleSpan(Typeface.NORMAL), 0, 3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				str.setSpan(new ForegroundColorSpan(Color.rgb(24, 109, 188)), 4, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				str.setSpan(new StyleSpan(Typeface.BOLD), 4, 23,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
	        smsGuideText.setText(str, TextView.BufferType.SPANNABLE);
		} catch (Exception e) {
			smsGuideText.setText(getResources().getString(R.string.phone_number_input_text_guide));
		}
		
		// Focus and the soft keyboard go to the edit box only when there is no prefilled number to
		// show.
		if(prefilledNumber == null || prefilledNumber.equals("")) {
			phoneNumberEdit.requestFocus();
			KeyboardHelper.showKeyboard(phone_number_input.this, phoneNumberEdit);
		} else {
			phoneNumberEdit.setText(prefilledNumber);
		}
		
		// The enclosing layout, not the edit box, changes background to show focus.
		phoneNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
					phoneNumberLayout.setBackgroundResource(R.drawable.inputbox_sel);
				else 
					phoneNumberLayout.setBackgroundResource(R.drawable.inputbox_nor);
			}
        });
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialogs that the base class builds take precedence, so their ids never reach the switch
		// below.
		Dialog dlgId = super.onCreateDialog(id);
		
		if (dlgId != null) {
			return dlgId;
		}
		switch (id) {
		case 990000:
			// Hand back the current alert popup as it is.
			return alertDialog;
		// Popups 70, 80, 90 and 110 share one pattern: both buttons remove the dialog and
		// re-enable the edit box, which submitPhoneNumber disables. Removing the dialog forces a
		// rebuild with fresh text the next time showDialog is called.
		case 70:
			if (alertDialog == null) {
				alertDialog = new AlertPopup(this);
			}
			alertDialog.setTitle(getString(R.string.popup_title_alert));
			alertDialog.setMessage(getString(R.string.empty_phone_number));
			alertDialog.setPositiveButton(getString(R.string.ok),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							removeDialog(70);
							phoneNumberEdit.setEnabled(true);
						}
					});
			alertDialog.setCancelButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(70);
					phoneNumberEdit.setEnabled(true);
				}
			});
			return alertDialog;
		case 80:
			if (alertDialog == null) {
				alertDialog = new AlertPopup(this);
			}
			alertDialog.setTitle(getString(R.string.popup_title_alert));
			alertDialog.setMessage(getString(R.string.err_phone_number));
			alertDialog.setPositiveButton(getString(R.string.ok),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							removeDialog(80);
							phoneNumberEdit.setEnabled(true);
						}
					});
			alertDialog.setCancelButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(80);
					phoneNumberEdit.setEnabled(true);
				}
			});
			return alertDialog;
			
		case 81:
			if (alertDialog == null) {
				alertDialog = new AlertPopup(this);
			}
			alertDialog.setTitle(getString(R.string.popup_title_alert));

			// The message order depends on locale: Korean puts the number first, while other
			// languages wrap it between the two confirm strings.
			String language = AppUtils.getLocaleLanguage(AppState.appContext);
			
			String str;
			if (language != null && language.equals("ko")) {
				str = countryCodeButton.getText().toString() + " " + phoneNumberEdit.getText().toString() + 
						" " + getString(R.string.text_phonenum_confirm);
			} else {
				str = getString(R.string.text_phonenum_confirm) + countryCodeButton.getText().toString() + " " +
						phoneNumberEdit.getText().toString() + getString(R.string.text_phonenum_confirm1);
			}
			
			try {
			if (language != null && language.equals("ko")) {
				// head spans the button text, one space and the number. For example, "+82" (3) and
				// "1012345678" (10) give 14, so "+82 1012345678" is blue and the rest is black.
				int head = countryCodeButton.getText().toString().length() + phoneNumberEdit.getText().toString().length() + 1;
				SpannableString wordtoSpan = new SpannableString(str);
				wordtoSpan.setSpan(new ForegroundColorSpan(Color.BLACK), head, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				wordtoSpan.setSpan(new StyleSpan(Typeface.NORMAL), head, str.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);				
			
				wordtoSpan.setSpan(new ForegroundColorSpan(Color.rgb(24, 109, 188)), 0, head, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				wordtoSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, head,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				alertDialog.setMessageSpannable(wordtoSpan);
			} else {
				int head = countryCodeButton.getText().toString().length() + phoneNumberEdit.getText().toString().length() + 1;
				SpannableString wordtoSpan = new SpannableString(str);
				// The non-Korean layout keeps the first 45 characters black, the next head
				// characters blue and from 46+head black. Any index beyond the string length
				// throws, and the catch shows the plain message.
				wordtoSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				wordtoSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, 45,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
				
				wordtoSpan.setSpan(new ForegroundColorSpan(Color.rgb(24, 109, 188)), 45, 45 + head, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				wordtoSpan.setSpan(new StyleSpan(Typeface.NORMAL), 45, 45 + head ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);				
			
				wordtoSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 46 + head, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				wordtoSpan.setSpan(new StyleSpan(Typeface.NORMAL), 46 + head, str.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);				
				alertDialog.setMessageSpannable(wordtoSpan);
			}
			} catch(Exception e) {
				alertDialog.setMessage(str);
			}
			
			// "Re-input" clears the edit box and stays here, "use" moves on to PinReg, and cancel
			// only removes the popup.
			alertDialog.setNeutralButton(getString(R.string.text_re_input),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							removeDialog(81);
							phoneNumberEdit.setText("");
						}
					});
			alertDialog.setSecondaryButton(getString(R.string.text_use),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							removeDialog(81);
							startActivity(new Intent(AppState.appContext, PinReg.class));
							phone_number_input.this.finishActivities(-1);
						}
					});
			alertDialog.setCancelButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(81);
				}
			});
			return alertDialog;
		case 90:
			if (alertDialog == null) {
				alertDialog = new AlertPopup(this);
			}
			alertDialog.setTitle(getString(R.string.popup_title_alert));
			alertDialog.setMessage(getString(R.string.sms_fail));
			alertDialog.setPositiveButton(getString(R.string.ok),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							removeDialog(90);
							phoneNumberEdit.setEnabled(true);
						}
					});
			alertDialog.setCancelButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(90);
					phoneNumberEdit.setEnabled(true);
				}
			});
			return alertDialog;
		case 82:
			if (alertDialog == null) {
				alertDialog = new AlertPopup(this);
			}
			alertDialog.setTitle(getString(R.string.popup_title_alert));
			alertDialog.setMessage(getString(R.string.exit_phonenum_not_regist));
			alertDialog.setPositiveButton(getString(R.string.ok),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							removeDialog(82);
						}
					});
			alertDialog.setCancelButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(82);
				}
			});
			return alertDialog;
		case 84:
			if (alertDialog == null) {
				alertDialog = new AlertPopup(this);
			}
			alertDialog.setTitle(getString(R.string.popup_title_alert));
			alertDialog.setMessage(getString(R.string.unknown_error));
			alertDialog.setPositiveButton(getString(R.string.ok),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							removeDialog(84);
						}
					});
			alertDialog.setCancelButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(84);
				}
			});
			return alertDialog;
		// listDialog is built only once, and its list is chosen by locale at that moment. Later
		// showings reuse the same object, because removeDialog does not clear the field.
		case 120:
			if (listDialog == null) {
				String language1 = AppUtils.getLocaleLanguage(phone_number_input.this);
				if (language1 != null && language1.equals("ko"))
					listDialog = new AreaCodeDialog(this, Arrays.asList(AppState.koreanNationCodes));
				else 
					listDialog = new AreaCodeDialog(this, Arrays.asList(AppState.defaultNationCodes));
			}
			listDialog.setTitleText(getString(R.string.select_nation_code));
			listDialog.setItemClickListener(countryCodeItemListener);
			listDialog.setCloseClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(120);
				}
			});
			return listDialog;
			
		case 110:
			if (alertDialog == null) {
				alertDialog = new AlertPopup(this);
			}
			alertDialog.setTitle(getString(R.string.popup_title_alert));
			// The limit text is built from AppState.verifyLimit at creation time, which
			// removeDialog(110) forces again on each showing.
			alertDialog.setMessage(getString(R.string.request_verify_ing) + AppState.verifyLimit 
					+ getString(R.string.request_verify_wait));
			alertDialog.setPositiveButton(getString(R.string.ok),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							removeDialog(110);
							phoneNumberEdit.setEnabled(true);
						}
					});
			alertDialog.setCancelButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(110);
					phoneNumberEdit.setEnabled(true);
				}
			});
			return alertDialog;
		case 100:
			if (alertDialog == null) {
				alertDialog = new AlertPopup(this);
			}
			alertDialog.setTitle(getString(R.string.popup_title_alert));
			alertDialog.setMessage(getString(R.string.limit_req_phone_number_check));
			alertDialog.setPositiveButton(getString(R.string.ok),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							removeDialog(100);
						}
					});
			alertDialog.setCancelButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(100);
				}
			});
			return alertDialog;
		}
		// dlgId is null here, so an unknown id yields no dialog.
		return dlgId;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When not opened from PinReg, back moves to Confirm_email_input and consumes the key.
		// Otherwise the default handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!fromPinReg) {
				Intent intent = new Intent(AppState.appContext, Confirm_email_input.class);
				startActivity(intent);
		
				finishActivities(-1);
				
				return true;
			}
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

		// The edit box is re-enabled on resume, since submitPhoneNumber may have left it disabled.
		phoneNumberEdit.setEnabled(true);

		// A new CertTranHandler is built around messageHandler on every resume, and the object is
		// not kept in a field.
		new CertTranHandler(messageHandler);
	}
	
	@Override
	public void onStop() {
		// The flag is set before the superclass call, and nothing in this class clears it.
		AppState.appStopped = true;
		super.onStop();
	}

	/**
	 * Called from replies 9001 and 9101 to send the nation check with the current number and code.
	 * The edit box is disabled first and re-enabled by the empty-number popup's buttons or by
	 * onResume.
	 */
	protected void submitPhoneNumber() {
		phoneNumberEdit.setEnabled(false);
		if(phoneNumberEdit.getText().toString() == null || phoneNumberEdit.getText().toString().equals("")) {
			//If the phone number is empty, display empty warning popup.
			showDialog(70);
			return;
		}
		
		// The trimmed number and the current countryCode overwrite the AppState values before the
		// request reads them.
		AppState.phoneNumber = phoneNumberEdit.getText().toString().trim();
		AppState.countryCode = AppState.nationCode = countryCode;
		
		PacketSender.requestNationCheck(AppState.nationCode, AppState.phoneNumber);
	}
	
}
