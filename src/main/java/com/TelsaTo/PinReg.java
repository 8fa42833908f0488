/*
 * Runs the PIN setup screen of the join flow. A shuffled secure keypad takes a four-character PIN,
 * and that PIN is entered twice and passed to PacketSender. handleKeyInput lights one dot per
 * typed character. At four characters it either sends a join request for the first entry, or
 * compares the new entry with the first one and sends the final registration. Server replies reach
 * handler6, keyed by what and then arg1. They move the shared state (confirmStep, pinStage,
 * verified and the AppState statics) and pick the next screen. A side flow through
 * PhoneNumberChangeDialog verifies another phone number by SMS code and then registers again under
 * it.
 */
package com.TelsaTo;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TelsaTo.database.AppInfoDbHelper;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.model.NameValuePair;
import com.TelsaTo.observer.EmailValidator;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AlertPopup;
import com.TelsaTo.utility.AppSignatureHelper;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.AreaCodeDialog;
import com.TelsaTo.utility.PhoneNumberChangeDialog;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.melvivio.nfilter.command.view.CommandData;

import java.util.ArrayList;
import java.util.Arrays;

public class PinReg extends BaseActivity {

	public static PinReg getInstance() {
		return instance;
	}

	/**
	 * Set in onCreate and cleared in onDestroy only when it still points at this activity, so
	 * getInstance returns null before creation and after destruction.
	 */
	public static PinReg instance;

	/**
	 * Looked up again on every call of showSpannableDesc or showDescMessage, so it always refers
	 * to the current layout's view.
	 */
	TextView descSecond;

	/**
	 * Only ever cleared, in the 5700/5701 replies of handler6.
	 */
	String statusText;

	/**
	 * Shows a styled error line under the fixed re-entry prompt and hides the second title.
	 * handleKeyInput uses it after a mismatch, and handler6 uses it after a 5304 reply. It also
	 * calls the keypad's clickDefault.
	 */
	private void showSpannableDesc(final SpannableString ss) {
		descSecond = (TextView) this
				.findViewById(R.id.nf_num_pin_desc_second);
		String pinShuffleString = this
				.getString(R.string.password_word_input_re);
		((TextView) this.findViewById(R.id.nf_num_pin_desc_real))
				.setText(pinShuffleString);
		descSecond.setText(ss, TextView.BufferType.SPANNABLE);
		secureKeypad.clickDefault();
		titleView2 = (TextView) findViewById(R.id.nshc_input_pass_title2);
		titleView2.setVisibility(View.GONE);
	}

	/**
	 * Plain-text counterpart of showSpannableDesc. It is also the fallback when span styling
	 * throws. Unlike showSpannableDesc it makes the second title visible again and fills it with
	 * the add-member tip.
	 */
	private void showDescMessage(final String msg) {
		descSecond = (TextView) this
				.findViewById(R.id.nf_num_pin_desc_second);
		String pinShuffleString = this
				.getString(R.string.password_word_input_re);
		((TextView) this.findViewById(R.id.nf_num_pin_desc_real))
				.setText(pinShuffleString);
		descSecond.setText(msg);
		secureKeypad.clickDefault();

		titleView2 = (TextView) findViewById(R.id.nshc_input_pass_title2);
		titleView2.setVisibility(View.VISIBLE);
		titleView2.setText(getString(R.string.pin_add_member_tip));
	}

	TextView titleView2;

	/**
	 * 0 while the next four-character entry counts as the first PIN, which triggers a join
	 * request. A 5301 reply raises it so the next entry is checked as the confirmation. Both a
	 * successful confirmation and a mismatch put it back to 0.
	 */
	int confirmStep;
	/**
	 * Stage of the phone-number change dialog. It is 0 while a number is being typed and set to 1
	 * by reply 6200, after which the dialog's confirm button submits the SMS certify number
	 * instead of requesting a code.
	 */
	int pinStage = 0;

	/**
	 * Prepares the keypad for PIN entry. If it is showing it is hidden first, then it is re-keyed
	 * and shown again. The "et3" key data matches the only event data that handleKeyInput
	 * processes. The input limit of 4 matches the four dot views and the status >= 4 threshold for
	 * a complete entry.
	 */
	public void setupInputView() {
		if (secureKeypad.getKeypadVisibility() == View.VISIBLE) {
			secureKeypad.hideWithCode(8);

		}
		secureKeypad.setKeyData("et3");
		// Every keypad result is routed into handleKeyInput on this activity.
		secureKeypad.setCallback(new com.melvivio.nfilter.command.view.ResultListener() {

			@Override
			public void onResult(CommandData c) {
				handleKeyInput(c);
			}
		});

		String pinShuffleString = this.getString(R.string.password_word_input);
		((TextView) this.findViewById(R.id.nf_num_pin_desc_real))
				.setText(pinShuffleString);
		secureKeypad.setLegacyKey(this.getString(R.string.pin_input));
		secureKeypad.setInputLimit(4);
		secureKeypad.showKeypad(-5966904678378991858L);
		titleView2 = (TextView) findViewById(R.id.nshc_input_pass_title2);
		titleView2.setVisibility(View.VISIBLE);
		titleView2.setText(getString(R.string.pin_add_member_tip));
	}

	/**
	 * First of the two PIN entries, held as the keypad label. It is compared with string equality
	 * against the confirmation entry and cleared after a successful final send or a mismatch.
	 */
	String firstPinValue = "";

	/**
	 * Created and configured in onCreate before setContentView and setupInputView, which both rely
	 * on it being non-null.
	 */
	public com.melvivio.nfilter.SecureKeypad secureKeypad = null;

	/**
	 * Returns the phone change dialog to its number-entry stage: pinStage back to 0, inputs
	 * enabled, certify row hidden and the typed certify number emptied. It assumes inputDialog2
	 * already exists.
	 */
	public void resetInputState() {
		pinStage = 0;
		inputDialog2.setInputsEnabled(true);
		inputDialog2.setCertifyLayoutVisible(false);
		inputDialog2.setConfirmText(getString(R.string.ok));
		inputDialog2.setCertifyNumber("");
	}

	/**
	 * Becomes true on any what=110 reply, whatever its arg1. Together with fingerprintAvailable it
	 * decides whether the 104 replies route to RegistFingerPrint or straight to the next screen.
	 */
	boolean verified = false;

	/**
	 * Handles one keypad event. Events carrying one of three fixed timestamps do no PIN work and
	 * end at the keypad hide at the bottom. Every other event either returns early or goes through
	 * the dot update and, once four characters are in, the two-entry PIN logic.
	 */
	public void handleKeyInput(CommandData c) {
		String data;

		// For these three timestamps the PIN state and the dots are left untouched, and control
		// falls through to hideWithCode(8) below.
		if (c.getTimestamp() == 660169175562888022L) {
			if (!new String(c.getData()).equals("et1") && !new String(c.getData()).equals("et2")
					&& !new String(c.getData()).equals("et3")) {
				data = new String(c.getData());
				data.equals("et4");
			}
		} else if (c.getTimestamp() == 7265331176354107495L) {
			if (!new String(c.getData()).equals("et1") && !new String(c.getData()).equals("et2")
					&& !new String(c.getData()).equals("et3")) {
				data = new String(c.getData());
				data.equals("et4");
			}
		} else if (c.getTimestamp() == -5743565934200411539L) {
			if (!new String(c.getData()).equals("et1") && !new String(c.getData()).equals("et2")
					&& !new String(c.getData()).equals("et3")) {
				data = new String(c.getData());
				data.equals("et4");
			}
		} else {
			// Events from other fields, and events with a negative c.getStatus(), stop here and do not
			// touch the dots or the PIN state.
			if (c.getStatus() < 0 || !(new String(c.getData()))
					.equals("et3")) {
				return;
			}

			c.getSummary();
			c.getStatus();
			c.getFooter();
			c.getTag();

			// The keypad label is kept as the current PIN. Every later use converts it through
			// hashToBytes into the text that is sent, checked and hashed.
			pinValue = c.getLabel();
			// The dot count comes from the decoded PIN text, not from c.getStatus(). A length of 0 to 4
			// sets exactly that many leading dots. Any other length leaves the dots as they were.
			int valueLenth = new String(com.melvivio.nfilter.util.NFilterUtils.getInstance().hashToBytes(pinValue))
					.length();
			switch (valueLenth) {
			case 0:
				findViewById(R.id.nf_input_view_4_0).setSelected(false);
				findViewById(R.id.nf_input_view_4_1).setSelected(false);
				findViewById(R.id.nf_input_view_4_2).setSelected(false);
				findViewById(R.id.nf_input_view_4_3).setSelected(false);
				break;
			case 1:
				findViewById(R.id.nf_input_view_4_0).setSelected(true);
				findViewById(R.id.nf_input_view_4_1).setSelected(false);
				findViewById(R.id.nf_input_view_4_2).setSelected(false);
				findViewById(R.id.nf_input_view_4_3).setSelected(false);
				break;
			case 2:
				findViewById(R.id.nf_input_view_4_0).setSelected(true);
				findViewById(R.id.nf_input_view_4_1).setSelected(true);
				findViewById(R.id.nf_input_view_4_2).setSelected(false);
				findViewById(R.id.nf_input_view_4_3).setSelected(false);
				break;
			case 3:
				findViewById(R.id.nf_input_view_4_0).setSelected(true);
				findViewById(R.id.nf_input_view_4_1).setSelected(true);
				findViewById(R.id.nf_input_view_4_2).setSelected(true);
				findViewById(R.id.nf_input_view_4_3).setSelected(false);
				break;
			case 4:
				findViewById(R.id.nf_input_view_4_0).setSelected(true);
				findViewById(R.id.nf_input_view_4_1).setSelected(true);
				findViewById(R.id.nf_input_view_4_2).setSelected(true);
				findViewById(R.id.nf_input_view_4_3).setSelected(true);
				break;
			}

			// A complete entry. With confirmStep 0 the join request is sent. Otherwise the entry
			// is compared with firstPinValue, and an equal and accepted PIN is finally registered,
			// while a different one restarts the two-step flow.
			if (c.getStatus() >= 4) {
				if (confirmStep == 0) {
					// Saved before the request so the confirmation entry, which arrives after the
					// 5301 reply, has something to compare against.
					firstPinValue = pinValue;
					String reg_id = getApplicationContext().getSharedPreferences(
							"file_gcm_id", 0).getString("file_gcm_id", ""); //gcm id가 없으면 "" 반환함

					new CertTranHandler(handler6);
					// The database helper is created lazily here, because getAll below needs it.
					if(AppState.appInfoDb==null){
						AppState.appInfoDb = new AppInfoDbHelper(AppState.appContext);
					}
					AppState.appInfoList = AppState.appInfoDb.getAll();

					// An empty email or country code falls back to the first stored app-info
					// record. This requires appInfoList to hold at least one record, or get(0)
					// throws.
					if(AppState.email == null || AppState.email.equals(""))
						AppState.email = AppState.appInfoList.get(0).getEmail();

					if(AppState.countryCode == null || AppState.countryCode.equals(""))
						AppState.countryCode = AppState.appInfoList.get(0).getNation();

					// The decoded PIN text travels with the phone, device id, email, join key,
					// push registration id and logout time. The reply arrives on handler6 as
					// what=103.
					PacketSender.sendJoinRequest(AppState.countryCode, AppState.phoneNumber, AppState.appInfoList.get(0).getDeviceId(), AppState.email, new String (com.melvivio.nfilter.util.NFilterUtils.getInstance().hashToBytes(pinValue)), AppState.joinKey, reg_id, AppUtils.getLogoutTime(this));
					DialogManager.showMessage(this, getString(R.string.regist_confirm), false);
					return;
				}

				// Both entries are compared as the raw labels returned by the keypad.
				if (firstPinValue.equals(pinValue)) {
					// Only a PIN that AppUtils.hasNoTripleRepeat accepts goes to the final
					// registration. Any other PIN gets the pin_check_fail alert.
					if(AppUtils.hasNoTripleRepeat(new String (com.melvivio.nfilter.util.NFilterUtils.getInstance().hashToBytes(pinValue)))){
						DialogManager.showMessage(this, getString(R.string.regist_ing_password), false);
						String reg_id = getApplicationContext().getSharedPreferences(
								"file_gcm_id", 0).getString("file_gcm_id", "");
						// The "NotUseTelNum" preference is read with "0" as the default when
						// nothing is stored.
						String NotUseTelNum = getApplicationContext().getSharedPreferences(
								"NotUseTelNum", 0).getString("NotUseTelNum", "0");

						// The confirmed PIN is held for the fingerprint registration that follows.
						DialogManager.lock.pinToSha256(com.melvivio.nfilter.util.NFilterUtils.getInstance().hashToBytes(pinValue));
						// The final registration request; its outcome comes back on handler6 as
						// what=104.
						PacketSender.sendRegisterFinal(AppState.countryCode,
								AppState.phoneNumber, AppState.email, AppState.joinKey, reg_id,
								AppState.appInfoList.get(0).getDeviceId(),
								new String (com.melvivio.nfilter.util.NFilterUtils.getInstance().hashToBytes(pinValue)),NotUseTelNum);
						// Cleared so any later complete entry starts again as a first entry.
						firstPinValue="";
						confirmStep=0;
						return;
					}
					// A rejected PIN keeps firstPinValue and confirmStep unchanged, so the next
					// four-character entry is compared with the same first PIN again.
					secureKeypad.clickDefault();
					showAlert(10000, getString(R.string.popup_title_alert),
							getString(R.string.pin_check_fail),
							getString(R.string.ok));
					return;
				}

				// A mismatch throws away the first entry. The next complete input is treated as a
				// brand-new first PIN and sends a new join request.
				firstPinValue = "";
				confirmStep = 0;
				try {
					String strLanguage = AppUtils.getLocaleLanguage(AppState.appContext);
					// The red span covers characters 0 to 30 for Korean and 0 to 67 for other
					// languages. If re_password2 is shorter than that end, setSpan throws
					// IndexOutOfBoundsException, and the catch below shows the same text unstyled.
					if(strLanguage!=null&&strLanguage.equals("ko")){
						SpannableString spannableString = new SpannableString(getResources().
								getString(R.string.re_password2));

						spannableString.setSpan(
								new ForegroundColorSpan(Color
										.rgb(255, 0, 0)), 0, 30,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						spannableString.setSpan(
								new StyleSpan(Typeface.NORMAL), 0, 30,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						showSpannableDesc(spannableString);
					}else{
						SpannableString spannableString = new SpannableString(getResources().
								getString(R.string.re_password2));

						spannableString.setSpan(
								new ForegroundColorSpan(Color
										.rgb(255, 0, 0)), 0, 67,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						spannableString.setSpan(
								new StyleSpan(Typeface.NORMAL), 0, 67,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						showSpannableDesc(spannableString);
					}

				} catch (Exception e) {
					showDescMessage(getResources().
							getString(R.string.re_password2));
				}

				// Shakes the dot row and vibrates only when an application context is present.
				// setFillAfter keeps the view at the animation's final frame.
				if (AppState.appContext != null) {
					Animation shakeAnim = AnimationUtils
							.loadAnimation(AppState.appContext, R.anim.shake);
					shakeAnim.setFillAfter(true);
					RelativeLayout shakeLayout = (RelativeLayout) findViewById(R.id.nf_num_pin_inputbox_layout);
					shakeLayout.startAnimation(shakeAnim);
					AppUtils.vibrate2();
				}
			}
			return;
		}

		// Reached only from the three fixed-timestamp branches above, because the other branch
		// always returns.
		secureKeypad.hideWithCode(8);
	}


	/**
	 * Latest keypad label. Reply 5301 reads it again, so it must still hold the entry that sent
	 * the join request.
	 */
	String pinValue = null;

	/**
	 * Starts at 5 and is overwritten with arg2 of each 5304 reply before being formatted into the
	 * pin_retry text.
	 */
	int retryCount = 5;

	/**
	 * Receives every server reply for this screen. Each message is first offered to
	 * CertTranHandler.handleMessage, and a true result means it is already handled. Otherwise
	 * msg.what picks the request family and msg.arg1 the result, and codes that are not listed
	 * fall through without action unless a default case says otherwise.
	 */
	protected Handler handler6 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (CertTranHandler.handleMessage(msg)) {
				return;
			}
			switch (msg.what) {
				// Replies to the join request sent from handleKeyInput on the first PIN entry.
				case 103: {
					switch (msg.arg1) {
						case 5300: {
							AppUtils.getPhoneNumber(AppState.appContext);
							AppUtils.getHomeUrl(AppState.appContext);
							restartPinInput();
						}
						break;
						case 5301: {
							DialogManager.dismissMessageDialog();

							ArrayList<AccountInfo> infoa = AppState.loginInfoDb.loadAll();
							// A device that already has stored accounts is sent to the
							// service-center alert. Only without accounts does an accepted PIN
							// raise confirmStep, so that the next entry is treated as the
							// confirmation.
							if (infoa!=null&&infoa.size()>0) {
								showAlert(21005, getString(R.string.popup_title_alert),
										getString(R.string.service_center_call_plz), getString(R.string.service_center_call_button));
							} else if (AppUtils.hasNoTripleRepeat(new String(com.melvivio.nfilter.util.NFilterUtils.getInstance().hashToBytes(pinValue)))) {
								confirmStep++;
								showDescMessage(getResources().getString(R.string.regist_retry));
								titleView2.setVisibility(View.INVISIBLE);
							} else {
								secureKeypad.clickDefault();
								showAlert(10000, getString(R.string.popup_title_alert),
										getString(R.string.pin_check_fail),
										getString(R.string.ok));
							}
						}
						break;
						case 5302:
						case 5318:
						case 5319:
							DialogManager.dismissMessageDialog();
							break;
						case 5303:
							DialogManager.dismissMessageDialog();
							showAlert(10001, getString(R.string.popup_title_alert),
									getString(R.string.chagne_device_alert_and_phone_confirm),
									getString(R.string.ok));
							break;
						case 5304: {
							// Worked example: arg2 = 3 makes retryCount 3, which pin_retry formats
							// into the message. The red span then covers characters 0 to 22 in
							// Korean or 0 to 31 otherwise, with the same exception fallback as in
							// handleKeyInput.
							retryCount = msg.arg2;
							DialogManager.dismissMessageDialog();

							retryCount = msg.arg2;
							try {

								String strLanguage = AppUtils.getLocaleLanguage(AppState.appContext);
								if(strLanguage!=null&&strLanguage.equals("ko")){
									SpannableString ss = new SpannableString(
											getResources().getString(
													R.string.pin_retry, retryCount));

									ss.setSpan(new ForegroundColorSpan(Color
											.rgb(255, 0, 0)), 0, 22,
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									ss.setSpan(new StyleSpan(Typeface.NORMAL), 0,
											22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									showSpannableDesc(ss);
								}else {
									SpannableString ss = new SpannableString(
											getResources().getString(
													R.string.pin_retry, retryCount));

									ss.setSpan(new ForegroundColorSpan(Color
											.rgb(255, 0, 0)), 0, 31,
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									ss.setSpan(new StyleSpan(Typeface.NORMAL), 0,
											31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									showSpannableDesc(ss);
								}
							}catch (Exception e){
								showDescMessage(getResources().getString(
										R.string.pin_retry, retryCount));
							}

							if (AppState.appContext != null) {
								Animation shakeAnim = AnimationUtils
										.loadAnimation(AppState.appContext, R.anim.shake);
								shakeAnim.setFillAfter(true);
								RelativeLayout shakeLayout = (RelativeLayout) findViewById(R.id.nf_num_pin_inputbox_layout);
								shakeLayout.startAnimation(shakeAnim);
								AppUtils.vibrate2();
							}
						}
						break;
						case 5305: {
							DialogManager.dismissMessageDialog();
							showDescMessage(getString(R.string.pin_input));
							showDialog(11001);
						}
						break;
						case 5306: {
							DialogManager.dismissMessageDialog();
							showDescMessage(getString(R.string.pin_input));
							StringBuilder sb = new StringBuilder();
							// The stored email is shown unless it is the literal "empty" or blank.
							// In that case the in-memory AppState.email is used. The same choice
							// is made in 5308, 5309 and dialog 11001.
							if (!AppState.appInfoList.get(0).getEmail().equals("empty") && !AppState.appInfoList.get(0).getEmail().equals("")) {
								sb.append(getString(R.string.phonenumber_diff_email_confirm1));
								sb.append(AppState.appInfoList.get(0).getEmail().toString());
							} else {
								sb.append(getString(R.string.phonenumber_diff_email_confirm1));
								sb.append(AppState.email);
							}
							sb.append(getString(R.string.phonenumber_diff_email_confirm2));
							showAlert(10000, getString(R.string.popup_title_alert), sb.toString(), getString(R.string.ok));
						}
						break;
						case 5308: {
							DialogManager.dismissMessageDialog();
							showDescMessage(getString(R.string.pin_input));
							StringBuilder sb2 = new StringBuilder();
							if (!AppState.appInfoList.get(0).getEmail().equals("empty") && !AppState.appInfoList.get(0).getEmail().equals("")) {
								sb2.append(getString(R.string.phonenumber_diff_use_email_confirm1));
								sb2.append(AppState.appInfoList.get(0).getEmail().toString());
							} else {
								sb2.append(getString(R.string.phonenumber_diff_use_email_confirm1));
								sb2.append(AppState.email);
							}
							sb2.append(getString(R.string.phonenumber_diff_use_email_confirm2));
							showAlert(10000, getString(R.string.popup_title_alert),
									sb2.toString(), getString(R.string.ok));
						}
						break;
						case 5309: {
							DialogManager.dismissMessageDialog();
							showDescMessage(getString(R.string.pin_input));
							StringBuilder sb2 = new StringBuilder();
							if (!AppState.appInfoList.get(0).getEmail().equals("empty") && !AppState.appInfoList.get(0).getEmail().equals("")) {
								sb2.append(getString(R.string.chagne_device_alert_email_confirm1));
								sb2.append(AppState.appInfoList.get(0).getEmail().toString());
							} else {
								sb2.append(getString(R.string.chagne_device_alert_email_confirm1));
								sb2.append(AppState.email);
							}
							sb2.append(getString(R.string.chagne_device_alert_email_confirm2));
							showAlert(10000, getString(R.string.popup_title_alert), sb2.toString(), getString(R.string.ok));
						}
						break;
						case 5310:
						case 5311:
						case 5312:
						case 5313:
							showDialog(11003);
							break;
						case 5316:
							DialogManager.dismissMessageDialog();
							showDialog(11005);
							break;
						case 5317:
							DialogManager.dismissMessageDialog();
							showDialog(11006);
							break;
						default:
							break;
					}
				}
				break;
				// Replies to the final registration. When no account is stored locally, both
				// tutorial flags are set to true before any routing.
				case 104: {
					ArrayList<AccountInfo> infos = AppState.loginInfoDb.loadAll();
					if (infos == null || infos.size() == 0) {
						SharedPreferences pref = getApplicationContext().getSharedPreferences("tutorial_1_20160406", 0);
						SharedPreferences.Editor editor = pref.edit();
						editor.putBoolean("tutorial_1_20160406", true);
						editor.commit();
						SharedPreferences pref2 = getApplicationContext().getSharedPreferences("tutorial_viewing", 0);
						SharedPreferences.Editor editor2 = pref2.edit();
						editor2.putBoolean("tutorial_viewing", true);
						editor2.commit();
					}

					switch (msg.arg1) {
						case 5400: {
							DialogManager.dismissMessageDialog();
							PacketSender.sendJoinComplete();

							// Routing by member level. Level 1 goes to Sending with intent_type 1.
							// Any higher level goes to PartnerList with type 2. Level 0 or below
							// goes to RandNumInput with type 3 unless AppState.isAdmin is set,
							// which sets adminJoin and goes to PartnerList with type 2. Each
							// target is swapped for RegistFingerPrint with that type when
							// fingerprint hardware exists and a 110 reply has set verified.
							if (AppState.memberLevel > 0) {
								AppState.adminJoin = false;

								if (AppState.memberLevel == 1) {
									if (fingerprintAvailable&&verified) {
										Intent _intent = new Intent(AppState.appContext, RegistFingerPrint.class);
										_intent.putExtra("check_join", true);
										_intent.putExtra("intent_type", 1);
										startActivity(_intent);
										finishActivities(1);

									} else {
										Intent _intent = new Intent(AppState.appContext, Sending.class);
										startActivity(_intent);
										finishActivities(1);
									}
								} else {
									if (fingerprintAvailable&&verified) {
										Intent _intent = new Intent(AppState.appContext, RegistFingerPrint.class);
										_intent.putExtra("check_join", true);
										_intent.putExtra("intent_type", 2);
										startActivity(_intent);
										finishActivities(1);

									} else {
										Intent _intent = new Intent(AppState.appContext, PartnerList.class);
										startActivity(_intent);
										finishActivities(1);
									}
								}
							} else {
								if (!AppState.isAdmin) {
									if (fingerprintAvailable&&verified) {
										Intent _intent = new Intent(AppState.appContext, RegistFingerPrint.class);
										_intent.putExtra("check_join", true);
										_intent.putExtra("intent_type", 3);
										startActivity(_intent);
										finishActivities(1);

									} else {
										Intent _intent = new Intent(AppState.appContext, RandNumInput.class);
										startActivity(_intent);
										finishActivities(1);
									}
								} else {
									AppState.adminJoin = true;

									if (fingerprintAvailable&&verified) {
										Intent _intent = new Intent(AppState.appContext, RegistFingerPrint.class);
										_intent.putExtra("check_join", true);
										_intent.putExtra("intent_type", 2);
										startActivity(_intent);
										finishActivities(1);

									} else {
										Intent _intent = new Intent(AppState.appContext, PartnerList.class);
										startActivity(_intent);
										finishActivities(1);
									}
								}
							}
						}
						break;
						// Same fingerprint choice with intent_type 2 and PartnerList, but
						// finishActivities gets -1 instead of 1.
						case 5401: {
							DialogManager.dismissMessageDialog();
							PacketSender.sendJoinComplete();
							if (fingerprintAvailable&&verified) {
								Intent _intent = new Intent(AppState.appContext, RegistFingerPrint.class);
								_intent.putExtra("check_join", true);
								_intent.putExtra("intent_type", 2);
								startActivity(_intent);
								finishActivities(-1);

							} else {
								Intent _intent = new Intent(AppState.appContext, PartnerList.class);
								startActivity(_intent);
								finishActivities(-1);
							}
						}
						break;
						// Routes to ViewRestore, or RegistFingerPrint with intent_type 5. It does
						// not dismiss the waiting dialog or call sendJoinComplete as 5400 and 5401
						// do.
						case 5403: {
							if (fingerprintAvailable&&verified) {
								Intent _intent = new Intent(AppState.appContext, RegistFingerPrint.class);
								_intent.putExtra("check_join", true);
								_intent.putExtra("intent_type", 5);
								startActivity(_intent);
								finishActivities(-1);

							} else {
								Intent _intent = new Intent(AppState.appContext, ViewRestore.class);
								startActivity(_intent);
								finishActivities(-1);
							}
						}
						break;
						// Routes to ViewMakePassSending, or RegistFingerPrint with intent_type 4,
						// again without dismissing the waiting dialog or sending join completion.
						case 5404: {
							if (fingerprintAvailable&&verified) {
								Intent _intent = new Intent(AppState.appContext, RegistFingerPrint.class);
								_intent.putExtra("check_join", true);
								_intent.putExtra("intent_type", 4);
								startActivity(_intent);
								finishActivities(1);

							} else {
								Intent _intent = new Intent(AppState.appContext, ViewMakePassSending.class);
								startActivity(_intent);
								finishActivities(1);
							}
						}
						break;
						default: {
							DialogManager.dismissMessageDialog();
							showDialog(11002);
						}
						break;
					}
				}
				break;
				case 110: {
					// Set before the switch, so even failure codes below leave verified true.
					verified = true;
					switch (msg.arg1) {
						case 5700:
						case 5701: {
							if (msg.arg1 == 5701) {
								DialogManager.dismissMessageDialog();
							}
							statusText = "";
							// On success the in-memory email, phone and country are written to the
							// app-info database and the lists are reloaded. A null account list
							// leads to saveLanguage. Otherwise a registration is sent with the
							// first stored record's nation, phone and email.
							if(AppState.appInfoDb==null){
								AppState.appInfoDb = new AppInfoDbHelper(AppState.appContext);
							}
							AppState.appInfoDb.updateEmail(AppState.email);
							AppState.appInfoDb.updatePhoneNum(AppState.phoneNumber);
							AppState.appInfoDb.updateNation(AppState.countryCode);

							AppState.appInfoList = AppState.appInfoDb.getAll();
							AppState.accountList = AppState.loginInfoDb.reloadSorted();
							if(AppState.accountList==null){
								saveLanguage("PinReg");
							} else {
								pinHelper = new CertTranHandler(handler6);
								loadLogoImages();
								PacketSender.sendRegistration(
										AppState.appInfoList.get(0).getNation(),
										AppState.appInfoList.get(0).getPhoneNum(),
										AppState.appInfoList.get(0).getEmail());
							}
						}
						break;
						case 5702:
							DialogManager.dismissMessageDialog();
							showAlert(10009, getString(R.string.popup_title_alert), getString(R.string.resit_email_err_exit_email), getString(R.string.ok));
							break;
						case 5703:
							DialogManager.dismissMessageDialog();
							showAlert(10010, getString(R.string.popup_title_alert), getString(R.string.phonenumber_not_verify), getString(R.string.ok));
							break;
						default:
							DialogManager.dismissMessageDialog();
							showAlert(10000, getString(R.string.popup_title_alert),
									getString(R.string.add_member_fail),
									getString(R.string.ok));
							showDescMessage(getString(R.string.pin_input));
							break;
					}
				}
				break;
				// msg.obj must be non-null here because toString is called on it unchecked.
				case 150: {
					if (msg.arg1 == 8102 || msg.arg1 == 8103) {
						int result = msg.arg2;
						saveSiteResult(msg.obj.toString(), result);
					}
				}
				break;
				case 157: {
					switch (msg.arg1) {
						case 8700:
						// Each reply saves one site entry and counts it. Only the reply that
						// brings counter up to tempeteCount dismisses the waiting dialog, reloads
						// accounts, sends the registration and starts the sync timer. Earlier
						// replies return right after saving.
						case 8701: {
							int result = msg.arg2;
							NameValuePair params = (NameValuePair) msg.obj;
							saveSiteEntry(params.value, result, params.name);
							counter++;
							if (counter < tempeteCount) {
								return;
							}
							DialogManager.dismissMessageDialog();
							AppState.accountList = AppState.loginInfoDb.reloadSorted();
							pinHelper = new CertTranHandler(handler6);
							PacketSender
							.sendRegistration(
									AppState.appInfoList.get(0)
									.getNation(),
									AppState.appInfoList.get(0)
									.getPhoneNum(),
									AppState.appInfoList.get(0)
									.getEmail());
							BaseActivity.startSyncTimer(AppState.currentActivity);
						}
						break;
					}
				}
				break;
				// Results of the phone-number change flow. 9100 registers under the number typed
				// in the dialog. 9101 asks for a certificate for that number. 9102 falls back to
				// the stored number and shows an unknown-error prompt. 9103 reports the number as
				// used elsewhere.
				case 161: {
					switch (msg.arg1) {
						case 9100:
							AppState.isInBackground = false;
							// Dismissed before registerWithNewNumber. That method still reads the
							// country code and phone number from this dialog object.
							inputDialog2.dismiss();
							registerWithNewNumber();
							break;
						case 9101:
							PacketSender.sendCertRequest(inputDialog2.getCountryCode(), inputDialog2.getPhoneNumber());
							break;
						case 9102:
							DialogManager.dismissMessageDialog();
							AppState.isInBackground = false;
							inputDialog2.dismiss();
							restartPinInput();
							showConfirmDialog(10018, getString(R.string.popup_title_alert), getString(R.string.unknown_error), getString(R.string.ok), getString(R.string.dialog_btn_exit));
							break;
						case 9103: {
							StringBuilder sb2 = new StringBuilder();
							sb2.append(getString(R.string.text_phonenumber_another_use0));
							sb2.append(inputDialog2.getPhoneNumber());
							sb2.append(getString(R.string.text_phonenumber_another_use));
							showAlert(10018, getString(R.string.popup_title_alert),
									sb2.toString(), getString(R.string.ok));
						}
						break;
						default:
							break;
					}
				}
				break;
				// Results of requestSmsCode. 6200 moves the phone dialog to its certify-number
				// stage and starts listening for the SMS. The other codes show dialog 90 or 110.
				case 130: {
					DialogManager.dismissMessageDialog();
					switch (msg.arg1) {
						case 6200:
							pinStage = 1;
							AppState.isInBackground = true;
							inputDialog2.setInputsEnabled(false);
							inputDialog2.setCertifyLayoutVisible(true);
							inputDialog2.setConfirmText(getString(R.string.ok));
							requestSmsRetriever();
							break;
						case 6201:
						case 6202:
							DialogManager.dismissMessageDialog();
							showDialog(90);
							break;
						case 6203:
							DialogManager.dismissMessageDialog();
							showDialog(110);
							break;
						default:
							showDialog(90);
							break;
					}
				}
				break;
				// Results of the certify-number check. 6300 and 6305 register under the new
				// number. Every failure empties the typed certify number so it can be entered
				// again.
				case 131: {
					switch (msg.arg1) {
						case 6300:
						case 6305:
							if(AppState.appInfoDb==null){
								AppState.appInfoDb = new AppInfoDbHelper(AppState.appContext);
							}
							AppState.appInfoList = AppState.appInfoDb.getAll();
							PacketSender.setVerifyState(true);
							// Called before inputDialog2.dismiss, so the number is read while the
							// dialog is still showing.
							registerWithNewNumber();
							AppState.isInBackground = false;
							inputDialog2.dismiss();
							break;
						case 6301:
						case 6304:
							DialogManager.dismissMessageDialog();
							showDialog(180);
							inputDialog2.setCertifyNumber("");
							break;
						case 6302:
							DialogManager.dismissMessageDialog();
							showDialog(190);
							inputDialog2.setCertifyNumber("");
							break;
						case 6303:
							DialogManager.dismissMessageDialog();
							showDialog(1100);
							inputDialog2.setCertifyNumber("");
							break;
						default:
							DialogManager.dismissMessageDialog();
							inputDialog2.setCertifyNumber("");
							showConfirmDialog(10002, getString(R.string.popup_title_alert),
									getString(R.string.unknown_error), getString(R.string.ok), getString(R.string.dialog_btn_exit));
							break;
					}
				}
				break;
			}
		}
	};

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Holds the CertTranHandler built in the 5700/5701 and 157 paths. Other paths construct one
	 * without keeping it.
	 */
	CertTranHandler pinHelper;

	/**
	 * The keypad is created and configured before setContentView, because setupInputView uses it
	 * right away. The init request and the popup fetch thread start only after handler6 has been
	 * handed to a CertTranHandler. The final getAll expects AppState.appInfoDb to exist already,
	 * since it is not created here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		confirmStep = 0;
		secureKeypad = new com.melvivio.nfilter.SecureKeypad(this);
		com.melvivio.nfilter.util.DebugLogger.enabled = false;
		secureKeypad.setDimBackground(true);
		secureKeypad.setSecureInput(true);
		secureKeypad.setSecretKey(AppState.keypadKey);
		secureKeypad.setShowKeys(true);
		secureKeypad.setShuffleKeys(true);

		setContentView(R.layout.view_set_pin);
		findViewById(R.id.nf_np_pin_fun_key_delete).setVisibility(View.VISIBLE);
		setupInputView();

		new CertTranHandler(handler6);
		PopupInfo.getInstance(getApplicationContext());
		PopupInfo.startFetchThread();
		PacketSender.sendInitRequest();

		AppState.homeActivity = this;
		AppState.currentActivity = this;

		// Below API 23 the check is skipped and fingerprintAvailable stays false, so the 104
		// replies never route to RegistFingerPrint.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			fingerprintAvailable = isFingerprintAvailable();
		}

		AppState.appInfoList = AppState.appInfoDb.getAll();
	}

	/**
	 * Reflects only whether fingerprint hardware was detected, not whether any fingerprint is
	 * enrolled.
	 */
	private boolean fingerprintAvailable = false; //기기 지원시
	private FingerprintManager fingerprintManager;

	@TargetApi(Build.VERSION_CODES.M)
	private boolean isFingerprintAvailable() {
		boolean available = false;
		try {
			fingerprintManager = getSystemService(FingerprintManager.class);
			if (fingerprintManager.isHardwareDetected()) {
				available = true;//지문 리더 있음.
			}
		} catch (Exception e) {

		}
		return available;
	}

	/**
	 * Registers again under the saved number. It copies nationCode and phoneNum into the working
	 * countryCode and phoneNumber, persists them with the email, sets the verify state, and
	 * reloads accounts. It then either calls saveLanguage when the account list is null, or sends
	 * a registration built from the first stored record.
	 */
	public void restartPinInput() {
		AppState.countryCode = AppState.nationCode;
		AppState.phoneNumber = AppState.phoneNum;
		AppState.appInfoDb.updateNation(AppState.nationCode);
		AppState.appInfoDb.updatePhoneNum(AppState.phoneNum);
		if(AppState.appInfoDb==null){
			AppState.appInfoDb = new AppInfoDbHelper(AppState.appContext);
		}
		AppState.appInfoDb.updateEmail(AppState.email);
		AppState.appInfoList = AppState.appInfoDb.getAll();
		PacketSender.setVerifyState(true);
		AppState.accountList = AppState.loginInfoDb.reloadSorted();
		if(AppState.accountList==null){
			saveLanguage("PinReg");
		} else {
			new CertTranHandler(handler6);
			loadLogoImages();
			PacketSender.sendRegistration(
					AppState.appInfoList.get(0).getNation(),
					AppState.appInfoList.get(0).getPhoneNum(),
					AppState.appInfoList.get(0).getEmail());
		}
	}

	// 입력한 번호(없으면 저장된 번호)로 다시 등록을 요청한다
	public void registerWithNewNumber() {
		// Without an open change dialog only the database is updated; AppState.countryCode and
		// phoneNumber keep their current values.
		if (inputDialog2 != null) {
			AppState.countryCode = inputDialog2.getCountryCode();
			AppState.phoneNumber = inputDialog2.getPhoneNumber();
			AppState.appInfoDb.updateNation(inputDialog2.getCountryCode());
			AppState.appInfoDb.updatePhoneNum(inputDialog2.getPhoneNumber());
		} else {
			AppState.appInfoDb.updateNation(AppState.nationCode);
			AppState.appInfoDb.updatePhoneNum(AppState.phoneNum);
		}
		// The rest matches restartPinInput, except that PacketSender.setVerifyState is not called
		// here. The 6300/6305 reply path calls it before arriving.
		if(AppState.appInfoDb==null){
			AppState.appInfoDb = new AppInfoDbHelper(AppState.appContext);
		}
		AppState.appInfoDb.updateEmail(AppState.email);
		AppState.appInfoList = AppState.appInfoDb.getAll();
		AppState.accountList = AppState.loginInfoDb.reloadSorted();
		if(AppState.accountList==null){
			saveLanguage("PinReg");
		} else {
			new CertTranHandler(handler6);
			loadLogoImages();
			PacketSender.sendRegistration(
					AppState.appInfoList.get(0).getNation(),
					AppState.appInfoList.get(0).getPhoneNum(),
					AppState.appInfoList.get(0).getEmail());
		}
	}

	/**
	 * Created lazily by the confirm button of dialog 11007 and reused afterwards. Most handler6
	 * cases from 130 onward and resetInputState use it without a null check.
	 */
	public PhoneNumberChangeDialog inputDialog2 = null;

	/**
	 * Builds the numbered dialogs for showDialog, after first letting the base class build one.
	 * Every AlertPopup case reuses the single alertDialog and overwrites its title, message and
	 * buttons. Each button calls removeDialog so that the next showDialog with the same id builds
	 * fresh content.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = super.onCreateDialog(id);
		if (dialog != null)
			return dialog;

		switch (id) {
			case 90: {
				if (this.alertDialog == null) {
					this.alertDialog = new AlertPopup(this);
				}
				this.alertDialog.setTitle(getString(R.string.popup_title_alert));
				this.alertDialog.setMessage(getString(R.string.sms_fail));
				this.alertDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						removeDialog(90);
					}
				});
				this.alertDialog
						.setCancelListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								removeDialog(90);
							}
						});
				return this.alertDialog;
			}
			case 110: {
				if (this.alertDialog == null) {
					this.alertDialog = new AlertPopup(this);
				}
				this.alertDialog.setTitle(getString(R.string.popup_title_alert));
				this.alertDialog.setMessage(getString(R.string.request_verify_ing) + AppState.verifyWaitTime
						+ getString(R.string.request_verify_wait));
				this.alertDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						removeDialog(110);
					}
				});
				this.alertDialog
						.setCancelListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								removeDialog(110);
							}
						});
				return this.alertDialog;
			}
			case 120: {

				// The country-code list is built only once, in the language active at that time.
				// Later locale changes do not rebuild it.
				if (this.listDialog == null) {
					String strLanguage = AppUtils.getLocaleLanguage(this);
					if(strLanguage!=null&&strLanguage.equals("ko"))
						this.listDialog = new AreaCodeDialog(this, Arrays
								.asList(AppState.nationCodesKo));
					else
						this.listDialog = new AreaCodeDialog(this, Arrays
								.asList(AppState.nationCodesEn));
				}
				this.listDialog.setTitleText(getString(R.string.select_nation_code));
				this.listDialog.setItemClickListener(nationCodeClickListener);
				this.listDialog.setCloseClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PinReg.this.removeDialog(120);
					}
				});
				return this.listDialog;
			}
			case 170: {
				if (this.alertDialog == null) {
					this.alertDialog = new AlertPopup(this);
				}
				this.alertDialog.setTitle(getString(R.string.popup_title_alert));
				this.alertDialog.setMessage(getString(R.string.err_certify_num));
				this.alertDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						removeDialog(170);
					}
				});
				this.alertDialog.setCancelListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						removeDialog(170);
					}
				});
				return this.alertDialog;
			}
			case 180: {
				if (this.alertDialog == null) {
					this.alertDialog = new AlertPopup(this);
				}
				this.alertDialog.setTitle(getString(R.string.popup_title_alert));
				this.alertDialog.setMessage(getString(R.string.err_certify_num));
				this.alertDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						removeDialog(180);
					}
				});
				this.alertDialog.setCancelListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						removeDialog(180);
					}
				});
				return this.alertDialog;
			}
			case 190: {
				if (this.alertDialog == null) {
					this.alertDialog = new AlertPopup(this);
				}
				this.alertDialog.setTitle(getString(R.string.popup_title_alert));
				this.alertDialog
						.setMessage(getString(R.string.confirm_num_number_diff_3));
				this.alertDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						removeDialog(190);
						// After a failed certify number, the phone dialog goes back to number
						// entry so a new code can be requested.
						resetInputState();
					}
				});
				this.alertDialog
						.setCancelListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								removeDialog(190);
								resetInputState();
							}
						});
				return this.alertDialog;
			}
			case 1100: {
				if (this.alertDialog == null) {
					this.alertDialog = new AlertPopup(this);
				}
				this.alertDialog.setTitle(getString(R.string.popup_title_alert));
				this.alertDialog
						.setMessage(getString(R.string.confirm_num_number_diff_3));
				this.alertDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						removeDialog(1100);
						resetInputState();
					}
				});
				this.alertDialog
						.setCancelListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								removeDialog(1100);
								resetInputState();
							}
						});
				return this.alertDialog;
			}
			// Returns the shared popup exactly as last configured, or null if no popup has been
			// built yet.
			case 990000:
				return this.alertDialog;
			case 11001: {
				if (this.alertDialog == null) {
					this.alertDialog = new AlertPopup(this);
				}
				this.alertDialog.setTitle(getString(R.string.popup_title_alert));
				if (!AppState.appInfoList.get(0).getEmail().equals("empty")
						&& !AppState.appInfoList.get(0).getEmail().equals("")) {
					this.alertDialog.setMessage(getString(R.string.password_err_email_verify1)
							+ AppState.appInfoList.get(0).getEmail()
							+ getString(R.string.password_err_email_verify2));
				} else {
					this.alertDialog.setMessage(getString(R.string.password_err_email_verify1)
							+ AppState.email
							+ getString(R.string.password_err_email_verify2));
				}
				this.alertDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeDialog(11001);
					}
				});
				return this.alertDialog;
			}
			case 11002: {
				if (this.alertDialog == null) {
					this.alertDialog = new AlertPopup(this);
				}
				this.alertDialog.setTitle(getString(R.string.popup_title_alert));
				this.alertDialog.setMessage(getString(R.string.unknown_error));
				this.alertDialog.setConfirmButton(getString(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeDialog(11002);
					}
				});
				this.alertDialog.setNegativeButton(getString(R.string.dialog_btn_exit), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeDialog(11002);
						// The exit button closes the whole activity group through
						// finishActivities(0).
						finishActivities(0);
					}
				});
				return this.alertDialog;
			}
			case 11003: {
				if (this.alertDialog == null) {
					this.alertDialog = new AlertPopup(this);
				}
				this.alertDialog.setTitle(getString(R.string.password_err));
				this.alertDialog.setMessage(getString(R.string.session_end));
				this.alertDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeDialog(11003);
						// Both ways of closing clear the session token. Only the OK button also
						// restarts at Intro and finishes the activities.
						AppState.sessionToken = null;
						startActivity(new Intent(AppState.appContext, Intro.class));
						finishActivities(1);
					}
				});
				this.alertDialog.setCancelListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppState.sessionToken = null;
						removeDialog(11003);
					}
				});
				return this.alertDialog;
			}
			case 11005: {
				if (this.alertDialog == null) {
					this.alertDialog = new AlertPopup(this);
				}
				this.alertDialog.setTitle(getString(R.string.popup_title_alert));
				this.alertDialog.setMessage(getString(R.string.app_pause));
				this.alertDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeDialog(11005);
						// The field is copied and null-checked because this listener may run when
						// no keypad has been created.
						com.melvivio.nfilter.SecureKeypad keypad = secureKeypad;
						if (keypad != null) {
							keypad.clickDefault();
						}
					}
				});
				this.alertDialog.setCancelListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeDialog(11005);
						com.melvivio.nfilter.SecureKeypad keypad = secureKeypad;
						if (keypad != null) {
							keypad.clickDefault();
						}
					}
				});
				return this.alertDialog;
			}
			case 11006: {
				if (this.alertDialog == null) {
					this.alertDialog = new AlertPopup(this);
				}
				this.alertDialog.setTitle(getString(R.string.popup_title_alert));
				this.alertDialog.setMessage(getString(R.string.text_certify_phone_number));
				this.alertDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						removeDialog(11006);
						// Sends the user back to phone-number entry. The comPinReg extra marks
						// this screen as the caller.
						Intent intent =
								new Intent(AppState.appContext, phone_number_input.class);
						intent.putExtra("comPinReg", true);
						startActivity(intent);
						finishActivities(1);
					}
				});
				this.alertDialog
						.setCancelListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								removeDialog(11006);
							}
						});
				return this.alertDialog;
			}
			case 11007: {
				if (this.alertDialog == null) {
					this.alertDialog = new AlertPopup(this);
				}
				// Building this dialog always puts the phone change flow back to its first stage.
				pinStage = 0;

				this.alertDialog.setTitle(getString(R.string.popup_title_alert));
				String strLanguage = AppUtils.getLocaleLanguage(AppState.appContext);
				if(strLanguage!=null&&strLanguage.equals("ko"))
					this.alertDialog.setMessage("+" + AppState.nationCode + " "
							+ AppState.phoneNum + " " + getString(R.string.change_pin_req));
				else
					this.alertDialog.setMessage("+" + AppState.nationCode + " "
							+ AppState.phoneNum + " " + getString(R.string.change_pin_req));
				this.alertDialog.setConfirmButton(getString(R.string.text_change),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								removeDialog(11007);
								// The phone dialog is created once with the application context.
								// Its three listeners are reassigned each time this button is
								// pressed.
								if (inputDialog2 == null) {
									inputDialog2 = new PhoneNumberChangeDialog(
											AppState.appContext);
								}

								inputDialog2
										.setConfirmClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {

												// Stage 0 requests an SMS code for the typed number,
												// and the reply is handled in case 130. It requires
												// both the country code and the phone number to be
												// non-empty, otherwise confirm dialog 21017 asks for
												// the number.
												if (pinStage == 0) {

													if (inputDialog2.getPhoneNumber() !=null
															&&!inputDialog2.getPhoneNumber().equals("")
															&&inputDialog2.getCountryCode() !=null
															&&!inputDialog2.getCountryCode().equals(""))
														{
															DialogManager
															.showMessage(
																	AppState.appContext,
																	getString(R.string.waiting),
																	false);
															PacketSender
															.requestSmsCode(
																	inputDialog2
																	.getCountryCode(),
																	inputDialog2
																	.getPhoneNumber(),"0");
														} else{
															showConfirmDialog(21017,
																	getString(R.string.popup_title_alert),
																	getString(R.string.text_input_phonenumber_plz),
																	getString(R.string.ok),
																	getString(R.string.dialog_btn_exit));
														}

												} else {

													// At stage 1 the device's ANDROID_ID is stored as
													// the device id and sent with the typed certify
													// number. Both reply families 130 and 131 are
													// handled in handler6.
													String deviceID = Settings.Secure.getString(PinReg.getInstance().getContentResolver(),Settings.Secure.ANDROID_ID);

													AppState.appInfoDb.updateDeviceId(deviceID);
													DialogManager
															.showMessage(
																	AppState.appContext,
																	getString(R.string.waiting),
																	false);
													PacketSender.sendDeviceCheck(
																	inputDialog2
																			.getCertifyNumber(),
																	deviceID);
												}
											}
										});

								inputDialog2
										.setCloseClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {

												// Closing at the code stage only returns to number
												// entry. Closing at number entry drops the change
												// and registers under the saved number.
												if (pinStage != 0) {
													resetInputState();

												} else {
													AppState.isInBackground = false;
													inputDialog2.dismiss();
													restartPinInput();
												}
											}
										});

								inputDialog2
										.setCountryClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												showDialog(120);
											}
										});
								inputDialog2.show();
							}
						});

				// The second button, labelled OK, declines the change and registers under the
				// saved number.
				this.alertDialog.setNegativeButton(getString(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeDialog(11007);
						restartPinInput();
					}
				});
				return this.alertDialog;
			}
		}
		return dialog;
	}

	/**
	 * Strips everything up to and including the first "+" from the chosen list entry before
	 * handing it to the phone dialog. For example, "Name +82" gives spos 5, then 6, so the code is
	 * "82". An entry without "+" is passed through whole.
	 */
	AdapterView.OnItemClickListener nationCodeClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			String countryCode = (String) listDialog.getItems().get(position);
			int spos = countryCode.indexOf("+");
			if (spos != -1) {
				spos = spos + 1;
				countryCode = countryCode.substring(spos, countryCode.length());
			}
			inputDialog2.setCountryCode(countryCode);
			removeDialog(120);
		}
	};

	/**
	 * Starts the Play services SMS Retriever so a matching SMS can be delivered to the app.
	 * Success needs no action, and a failure is only logged.
	 */
	private void requestSmsRetriever() {
		// 인증 문자 수신 대기 시작
		Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();

		task.addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
			}
		});

		task.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				e.printStackTrace();
			}
		});
	}

	/**
	 * Pulls the certify number out of an SMS text. The text must contain the app's first signature
	 * hash, and the number is whatever lies between the last "[" and the last "]". For "...
	 * [123456]" that is "123456", which is put into the phone dialog when it exists. "[]" gives an
	 * empty string and returns false. Text with no "]" or with "]" before the last "[" also
	 * returns false.
	 */
	public boolean extractBracketText(String text){
		// Throws if getAppSignatureHashes returns an empty list, because get(0) is called
		// unchecked.
		String aaa = (String) new AppSignatureHelper(this).getAppSignatureHashes().get(0);

		if(text != null && !text.equals("") && text.indexOf(aaa) != -1){
			int bracketStrIndex = text.lastIndexOf("[") + 1;
			int bracketEndIndex = text.lastIndexOf("]");
			if (bracketEndIndex < bracketStrIndex) {
				return false;
			}
			String certNum = text.substring(bracketStrIndex, bracketEndIndex);
			// 인증번호가 들어온 문자열이 비어있지 않다면,
			if(!certNum.equals("") && certNum != null){
				if(inputDialog2 != null) {
					inputDialog2.setCertifyNumber(certNum);
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The keypad's headset receiver is stopped here. It assumes onCreate ran far enough to
		// create the keypad.
		secureKeypad.stopHeadsetReceiver();
		if (instance == this)
			instance = null;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * On each return to the screen, the EmailValidator flags are cleared and its service is
	 * stopped if one was recorded. This activity is then marked as the current, foreground one.
	 */
	@Override
	public void onResume() {
		super.onResume();
		EmailValidator.serviceStarted = false;
		EmailValidator.serviceActive = false;
		Intent serviceIntent = EmailValidator.serviceIntent;
		if (serviceIntent != null) {
			stopService(serviceIntent);
		}
		AppState.isInBackground = false;
		AppState.currentActivity = this;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * The background flag is set before the base class stops the activity.
	 */
	@Override
	public void onStop() {
		AppState.isInBackground = true;
		super.onStop();
	}

}
