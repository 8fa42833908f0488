/*
 * Runs the email step of sign-up or login. The user enters an email, the title-bar button
 * validates it and sends a registration packet, and server replies arriving on messageHandler
 * decide the next step: phone number entry, PIN registration, a purchase prompt or an alert. In
 * parallel, onCreate connects a Play Billing client and checks owned subscriptions; it either
 * stores and uploads a matching one, or clears the stored purchase and shows purchaseDialog.
 * Purchase data is shared through default SharedPreferences under inapp_purchase_json,
 * inapp_signature and inapp_orderId; the purchase listener and the subscription check write these
 * keys, and the registration and reply paths read them. Alerts are built on demand in
 * onCreateDialog from numeric ids and removed after each use, so the next show rebuilds them with
 * the current input.
 */
package com.TelsaTo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.TelsaTo.inapp.BillingHelper;
import com.TelsaTo.inapp.BillingState;
import com.TelsaTo.observer.EmailValidator;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AlertPopup;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Confirm_email_input extends BaseActivity implements OnClickListener
{
	/**
	 * Assigned only in onCreate and read through getInstance, which the dialog and reply handlers
	 * use to reach a content resolver when reading ANDROID_ID.
	 */
	public static Confirm_email_input instance;

	private EditText emailInput = null;
	private TextView emailHintText = null;
	/**
	 * Purchase prompt whose submit starts the billing connection. It is created in onCreate, and
	 * the reply handler recreates it only when it is null.
	 */
	ExitConfirmDialog purchaseDialog;
	LinearLayout emailLayout;
	private Button rightButton;
	private SharedPreferences prefs;
	private BillingHelper inappHelper;
	private com.android.billingclient.api.BillingClient billingClient;
	/**
	 * Product details handed to launchSubscriptionFlow when billingHandler receives what 3.
	 */
	private com.android.billingclient.api.SkuDetails pendingPurchase;
	/**
	 * Returns the activity most recently created; it is null until some instance has run onCreate.
	 */
	@SuppressLint("HandlerLeak")
	public static Confirm_email_input getInstance()
	{
		return instance;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
	}

	/**
	 * Passed to BillingHelper in startConnection so the helper can drive purchase steps by
	 * message: what 1 reconnects, 2 queries subscriptions, 3 launches the subscription flow for
	 * pendingPurchase. Any other value is ignored.
	 */
	public Handler billingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
				case 1:
					inappHelper.startConnection(purchaseListener, billingHandler);
					break;
				case 2:
					inappHelper.querySubscriptions();
					break;
				case 3:
					inappHelper.launchSubscriptionFlow(pendingPurchase);
					break;

			}
		}
	};

	/**
	 * Registered both on billingClient and through inappHelper.startConnection, so purchases from
	 * either path land here. Only response code 0 with a non-null list is handled.
	 */
	private com.android.billingclient.api.PurchasesUpdatedListener purchaseListener = (billingResult, purchases) -> {
		if (billingResult.getResponseCode() == 0 && purchases != null)
		{
			for (com.android.billingclient.api.Purchase purchase : purchases)
			{


				// Each purchase overwrites the same three keys. With several purchases, the last
				// one is what later registration reads as inapp_orderId.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("inapp_purchase_json", purchase.getOriginalJson());
				editor.putString("inapp_signature", purchase.getSignature());
				editor.putString("inapp_orderId", purchase.getOrderId());
				editor.apply();
				Bundle params = new Bundle();

				AppState.firebaseAnalytics.logEvent("결제완료", params);
				// Uploads the raw purchase JSON and signature to the server before the helper call
				// below.
				PacketSender.sendPurchase(purchase.getOriginalJson(), purchase.getSignature());
				try {
					// If this call throws, the prompt is closed so it does not stay on screen; the
					// keys stored and the upload sent above are kept.
					inappHelper.launchBillingFlow(purchase.getPurchaseToken(), billingClient, new BillingDismissListener(this));
				} catch (Exception e) {
					if (purchaseDialog != null && purchaseDialog.isShowing()) {
						purchaseDialog.dismiss();
					}
				}
			}
		}
		else
		{
			billingResult.getResponseCode();
		}
	};
	
	/**
	 * Read from the "login" intent extra, defaulting to false. In reply handling it swaps which of
	 * the 9002 and 8900 results moves on and which shows an alert.
	 */
	boolean isLoginFlow = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Published before anything else, so handlers that call getInstance find this activity.
		instance = this;
		// Loaded before the billing client is built, because the billing callbacks write purchase
		// keys through prefs.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_confirm_email_input);
		inappHelper = new BillingHelper(this);
		// The purchase prompt exists before the subscription check below shows it.
		purchaseDialog = new ExitConfirmDialog(this);
		purchaseDialog.setSubmitListener(new ExitConfirmDialog.OnSubmitListener() {
			@Override
			public void onSubmit(View v) {
				inappHelper.startConnection(purchaseListener, billingHandler);
			}
		});
		com.android.billingclient.api.BillingClient.Builder builder = com.android.billingclient.api.BillingClient.newBuilder(this);
		// The Play Billing library needs pending purchases enabled before build. The same listener
		// as the helper's is set, so both paths share purchase handling.
		builder.enablePendingPurchases();
		builder.setListener(purchaseListener);
		billingClient = builder.build();
		billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
				// Only a successful setup (response code 0) queries owned subscriptions; any other
				// code just shows a short retry toast.
				if (billingResult.getResponseCode() == 0) {

					// The query has three outcomes. An empty list clears the stored keys and shows
					// the prompt. A valid, auto-renewing subscription is stored and uploaded.
					// Anything else clears the keys and shows the prompt. A non-zero query
					// response does nothing.
					billingClient.queryPurchasesAsync("subs", (billingResult2, list) -> {
						if(billingResult2.getResponseCode() == 0) {
							if(list.size() > 0) {
								// Each owned subscription is judged on its own, so with two
								// entries the prompt can be posted once per failing entry.
								for (com.android.billingclient.api.Purchase purchase : list) {
									new com.google.gson.Gson();
									BillingState billingState = new BillingState();
									try {
										// Fields come from the raw purchase JSON through opt
										// getters, so a missing key yields an empty string, 0 or
										// false instead of throwing.
										final JSONObject jo = new JSONObject(purchase.getOriginalJson());
										billingState.setMessage(jo.optString("orderId"));
										billingState.setSku(jo.optString("packageName"));
										billingState.setToken(jo.optString("productId"));
										billingState.setTimeoutMillis(jo.optLong("purchaseTime"));
										billingState.setErrorMessage(jo.optString("purchaseState"));
										billingState.setTitle(jo.optString("purchaseToken"));
										billingState.setRetryCount(jo.optInt("quantity"));
										billingState.setReady(jo.optBoolean("autoRenewing"));
										billingState.setRenewing(jo.optBoolean("acknowledged"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// The product is valid only when the stored "packageName"
									// equals this app's package and the stored "productId" is
									// "telsato_month". The setter names do not match the JSON
									// keys, so read the key, not the getter name.
									boolean valid = getPackageName().equals(billingState.getSku()) && "telsato_month".equals(billingState.getToken());

									if(valid) {
										// 유효한 상품이다.
										if(billingState.isReady()) {
											SharedPreferences.Editor editor = prefs.edit();
											editor.putString("inapp_purchase_json", purchase.getOriginalJson());
											editor.putString("inapp_signature", purchase.getSignature());
											editor.putString("inapp_orderId", purchase.getOrderId());
											editor.apply();

											PacketSender.sendPurchase(purchase.getOriginalJson(), purchase.getSignature());
										} else {
											SharedPreferences.Editor editor = prefs.edit();
											// Putting null removes each key. The 9004/9005 reply
											// path then reads "" and shows the prompt instead of
											// resending a purchase.
											editor.putString("inapp_purchase_json", null);
											editor.putString("inapp_signature", null);
											editor.putString("inapp_orderId", null);
											editor.apply();

											// Posting with zero delay defers show() to the main
											// looper, because this callback may run off the UI
											// thread.
											final Handler h = new Handler();
											h.postDelayed(new Runnable() {
												@Override
												public void run() {
													purchaseDialog.show();
												}
											}, 0);
										}
									} else {
										SharedPreferences.Editor editor = prefs.edit();
										editor.putString("inapp_purchase_json", null);
										editor.putString("inapp_signature", null);
										editor.putString("inapp_orderId", null);
										editor.apply();

										final Handler h = new Handler();
										h.postDelayed(new Runnable() {
											@Override
											public void run() {
												purchaseDialog.show();
											}
										}, 0);
									}
								}
							} else {

								// An empty subscription list means nothing is owned, so the stored
								// purchase is cleared and the prompt is shown.
								SharedPreferences.Editor editor = prefs.edit();
								editor.putString("inapp_purchase_json", null);
								editor.putString("inapp_signature", null);
								editor.putString("inapp_orderId", null);
								editor.apply();

								final Handler h = new Handler();
								h.postDelayed(new Runnable() {
									@Override
									public void run() {
										purchaseDialog.show();
									}
								}, 0);
							}
						}
					});
				} else {
					// Billing setup failed: the user sees a short message and no purchase prompt
					// appears.
					Toast.makeText(Confirm_email_input.this, "일시적인 오류가 발생 했습니다.\n잠시 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onBillingServiceDisconnected() {
			}
		});
		Intent intent;
		intent = getIntent();

		isLoginFlow = intent.getBooleanExtra("login", false);


		new CertTranHandler(messageHandler);
		rightButton = (Button) findViewById(R.id.btn_title_right);
		rightButton.setOnClickListener(this);

		emailHintText = (TextView) findViewById(R.id.tv_input_email);

		emailLayout = (LinearLayout) findViewById(R.id.ll_email_number);
		emailInput = (EditText) findViewById(R.id.et_email_1);
		// Prefilled with the account name that AppUtils.getGoogleAccountName returns, so the user
		// can confirm it rather than type it.
		emailInput.setText(AppUtils.getGoogleAccountName(this));
		emailInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Swaps the input box background between the selected and normal drawables as
				// focus changes.
				emailLayout.setBackgroundResource( hasFocus ? R.drawable.inputbox_sel : R.drawable.inputbox_nor);
			}
		});

		String localeLanguage = AppUtils.getLocaleLanguage(this);
		SpannableString email_input_s;

		try
		{
			// The spans use fixed character ranges of R.string.empty_email for each locale. In
			// Korean, chars 0–3 are blue and bold and 4–13 gray. Otherwise, 0–10 are gray, 11–16
			// blue and bold, and 16–24 gray.
			if(localeLanguage != null && localeLanguage.equals("ko"))
			{
				email_input_s = new SpannableString(getResources().getString(R.string.empty_email));

				email_input_s.setSpan(new ForegroundColorSpan(Color.rgb(24, 109, 188)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				email_input_s.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				email_input_s.setSpan(new ForegroundColorSpan(Color.rgb(55, 55, 55)), 4, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				email_input_s.setSpan(new StyleSpan(Typeface.NORMAL), 4, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else
			{
				email_input_s = new SpannableString(getResources().getString(R.string.empty_email));

				email_input_s.setSpan(new ForegroundColorSpan(Color.rgb(55, 55, 55)), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				email_input_s.setSpan(new StyleSpan(Typeface.NORMAL), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				email_input_s.setSpan(new ForegroundColorSpan(Color.rgb(24, 109, 188)), 11, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				email_input_s.setSpan(new StyleSpan(Typeface.BOLD), 11, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				email_input_s.setSpan(new ForegroundColorSpan(Color.rgb(55, 55, 55)), 16, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				email_input_s.setSpan(new StyleSpan(Typeface.NORMAL), 16, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			emailHintText.setText(email_input_s, BufferType.SPANNABLE);
		}
		catch(Exception e)
		{
			// If the string is shorter than a range end (for example, under 24 characters in the
			// non-Korean branch), setSpan throws and the hint falls back to plain text.
			emailHintText.setText(getResources().getString(R.string.empty_email));
		}
	}

	/**
	 * Receives server replies: msg.what selects the request and msg.arg1 its result code.
	 * CertTranHandler gets the first look, and when it returns true the message goes no further.
	 */
	protected Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(CertTranHandler.handleMessage(msg)) return;

			String email = "";
			String nation = "";


			switch (msg.what) {
				case 160: {
					DialogManager.dismissMessageDialog();
					// Both results dismiss the waiting dialog first. Result 9002 leads to PIN
					// registration in the login flow and to alert 83 otherwise. Result 8900 is the
					// reverse: it leads to phone number entry outside the login flow and to alert
					// 86 inside it.
					if (msg.arg1 == 9002) {
						if(!isLoginFlow) {
							showDialog(83);
						} else {
							AppState.email = emailInput.getText().toString().replaceAll("\\p{Space}", "");

							// ANDROID_ID is read through the published instance and saved as the
							// device id before leaving the screen.
							String udid = Settings.Secure.getString(Confirm_email_input.getInstance()
									.getContentResolver(), Settings.Secure.ANDROID_ID);

							AppState.appInfoDb.updateDeviceId(udid);
							startActivity(new Intent(AppState.appContext, PinReg.class));
							finishActivities(RESULT_OK);
						}
					} else if (msg.arg1 == 8900) {
						if(!isLoginFlow) {
							AppState.email = emailInput.getText().toString().replaceAll("\\p{Space}", "");

							String udid = Settings.Secure.getString(Confirm_email_input.getInstance()
									.getContentResolver(), Settings.Secure.ANDROID_ID);

							AppState.appInfoDb.updateDeviceId(udid);

							Intent intent = new Intent(AppState.appContext, phone_number_input.class);
							startActivity(intent);
							finishActivities(RESULT_OK);
						} else {
							showDialog(86);
						}

					} else if(msg.arg1 == 9004 || msg.arg1 == 9005) {
						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppState.appContext);
						boolean isPass = pref.getBoolean("send_adid", false);

						// When both the stored purchase JSON and signature are non-empty, the
						// purchase is resent and the prompt is skipped. If either is empty or was
						// cleared, the prompt is shown.
						String json = PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString("inapp_purchase_json", "");
						String signature = PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString("inapp_signature", "");

						if (!(json == null || json.equals("")) && !(signature == null || signature.equals("")))
						{
							PacketSender.sendPurchase(json, signature);
							return;
						}

						// Recreated with the same submit listener as in onCreate when the field is
						// null, so the show call below always has a dialog.
						if(purchaseDialog == null) {
							purchaseDialog = new ExitConfirmDialog(Confirm_email_input.this);
							purchaseDialog.setSubmitListener(new ExitConfirmDialog.OnSubmitListener() {
								@Override
								public void onSubmit(View v) {
									inappHelper.startConnection(purchaseListener, billingHandler);
								}
							});
						}
						purchaseDialog.show();
					}
					break;
				}

				case 149 : {
					switch(msg.arg1) {
						case 8000 : {
							SharedPreferences.Editor editor  =	prefs.edit();

							// Result 8000 resets send_adid to false and sends the registration
							// again, this time with os type "AG" and the stored order id.
							editor.putBoolean("send_adid", false);
							editor.apply();

							String inputEmail = emailInput.getText().toString().replaceAll("\\p{Space}", "");

							// A stored email other than "empty" or "" wins over the typed one. The
							// nation is chosen the same way and stays "" otherwise.
							if(AppState.appInfoList != null && !AppState.appInfoList.get(0).getEmail().equals("empty") && !AppState.appInfoList.get(0).getEmail().equals("")) {
								email = AppState.appInfoList.get(0).getEmail();
							} else {
								email = inputEmail;
							}


							if(AppState.appInfoList != null && !AppState.appInfoList.get(0).getNation().equals("empty") && !AppState.appInfoList.get(0).getNation().equals("")) {
								nation = AppState.appInfoList.get(0).getNation();
							}

							// Read fresh from preferences so the id written by the purchase
							// listener or the subscription check is used; it is "" once cleared.
							String orderId = PreferenceManager.getDefaultSharedPreferences(Confirm_email_input.this).getString("inapp_orderId", "");

							PacketSender.sendRegistration(nation, "", email, "2", "AG", orderId);
							break;
						}
						case 8001 : {
							DialogManager.dismissMessageDialog();
							// Result 8001 shows a purchase failure alert under id 10000 through
							// showAlert.
							showAlert(10000, getString(R.string.inapp_title), getString(R.string.inapp_fail), getString(R.string.ok));
							break;
						}
						default: {
							DialogManager.dismissMessageDialog();
							break;
						}
					}
					break;
				}
				// Same handling as 149 with ten-times result codes. 80000 mirrors 8000, while
				// 80010 shows the purchase prompt instead of a failure alert.
				case 1490 : {
					switch(msg.arg1) {
						case 80000 : {
							SharedPreferences.Editor editor  =	prefs.edit();
							editor.putBoolean("send_adid", false);
							editor.apply();

							String inputEmail = emailInput.getText().toString().replaceAll("\\p{Space}", "");

							if(AppState.appInfoList != null && !AppState.appInfoList.get(0).getEmail().equals("empty") && !AppState.appInfoList.get(0).getEmail().equals("")) {
								email = AppState.appInfoList.get(0).getEmail();
							} else {
								email = inputEmail;
							}


							if(AppState.appInfoList != null && !AppState.appInfoList.get(0).getNation().equals("empty") && !AppState.appInfoList.get(0).getNation().equals("")) {
								nation = AppState.appInfoList.get(0).getNation();
							}

							String orderId = PreferenceManager.getDefaultSharedPreferences(Confirm_email_input.this).getString("inapp_orderId", "");

							PacketSender.sendRegistration(nation, "", email, "2", "AG", orderId);
							break;
						}
						case 80010 : {
							DialogManager.dismissMessageDialog();
							if(purchaseDialog == null) {
								purchaseDialog = new ExitConfirmDialog(Confirm_email_input.this);
								purchaseDialog.setSubmitListener(new ExitConfirmDialog.OnSubmitListener() {
									@Override
									public void onSubmit(View v) {
										inappHelper.startConnection(purchaseListener, billingHandler);
									}
								});
							}
							purchaseDialog.show();
							break;
						}
						default : {
							DialogManager.dismissMessageDialog();
							break;
						}
					}
					break;
				}

			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialogs the base activity builds are returned untouched; only ids it does not build fall
		// through to this switch.
		Dialog	dialogA	=	super.onCreateDialog(id);
		if(dialogA != null)		{
			return	dialogA;
		}

		SpannableString sb;
		String message;
		int start;
		int end;

		String localeLanguage;

		switch (id) {
			// 이메일을 입력하세요.
			case 70: {
				// Every case reuses one alertDialog and creates it only when it is null. Both OK
				// and dismiss call removeDialog with the same id, so the next showDialog rebuilds
				// the dialog instead of showing a cached instance with stale text.
				if (alertDialog == null) {
					alertDialog = new AlertPopup(this);
				}
				alertDialog.setTitle(getString(R.string.popup_title_alert));
				alertDialog.setMessage(getString(R.string.empty_email));
				alertDialog.setOkButton(getString(R.string.ok),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								Confirm_email_input.this.removeDialog(70);
							}
						});
				alertDialog
						.setDismissListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Confirm_email_input.this.removeDialog(70);
							}
						});
				return alertDialog;
			}
			// 이메일 형식이 맞지 않습니다.
			case 71: {
				if (alertDialog == null) {
					alertDialog = new AlertPopup(this);
				}
				alertDialog.setTitle(getString(R.string.popup_title_alert));
				alertDialog
						.setMessage(getString(R.string.err_input_email_invalid));
				alertDialog.setOkButton(getString(R.string.ok),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								Confirm_email_input.this.removeDialog(71);
							}
						});
				alertDialog
						.setDismissListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Confirm_email_input.this.removeDialog(71);
							}
						});
				return alertDialog;
			}
			// 입력 오류
			case 80: {
				if (alertDialog == null) {
					alertDialog = new AlertPopup(this);
				}
				alertDialog.setTitle(getString(R.string.popup_title_alert));
				alertDialog
						.setMessage(getString(R.string.err_input_email1));
				alertDialog.setOkButton(getString(R.string.ok),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								Confirm_email_input.this.removeDialog(80);
							}
						});
				alertDialog
						.setDismissListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Confirm_email_input.this.removeDialog(80);
							}
						});
				return alertDialog;
			}
			case 81: {
				if (alertDialog == null) {
					alertDialog = new AlertPopup(this);
				}
				alertDialog.setTitle(getString(R.string.popup_title_alert));

				localeLanguage = AppUtils.getLocaleLanguage(this);
				message = emailInput.getText().toString() +" "+ getString(R.string.text_email_confirm);

				try
				{
					start = 0;
					end = emailInput.getText().toString().length();

					if(localeLanguage != null && localeLanguage.equals("ko"))
					{
						sb = new SpannableString(message);

						sb.setSpan(new ForegroundColorSpan(Color.BLACK), start, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						sb.setSpan(new StyleSpan(Typeface.NORMAL), start, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						sb.setSpan(new ForegroundColorSpan(Color.rgb(24, 109, 188)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						sb.setSpan(new StyleSpan(Typeface.NORMAL), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					}
					else
					{
						sb = new SpannableString(message);

						sb.setSpan(new ForegroundColorSpan(Color.BLACK), start, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						sb.setSpan(new StyleSpan(Typeface.NORMAL), start, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						sb.setSpan(new ForegroundColorSpan(Color.rgb(24, 109, 188)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						sb.setSpan(new StyleSpan(Typeface.NORMAL), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					}
					alertDialog.setSpannableMessage(sb);
				}
				catch(Exception e)
				{
					// If setting a span throws, the unstyled message is shown.
					alertDialog.setMessage(message);
				}


				alertDialog.setLeftButton(
						getString(R.string.text_re_input),
						new OnClickListener() {
							@Override
							public void onClick(View v) {

								Confirm_email_input.this.removeDialog(81);

								// Re-enter closes the alert and clears the field so the user can
								// type a new address.
								emailInput.setText("");
							}
						});
				alertDialog.setRightButton(
						getString(R.string.text_use),
						new OnClickListener() {
							@Override
							public void onClick(View v) {

								Confirm_email_input.this.removeDialog(81);

								// Use stores the trimmed email and the device id, then moves on to
								// phone number entry.
								AppState.email = emailInput.getText().toString().replaceAll("\\p{Space}", "");

								String udid = Settings.Secure.getString(Confirm_email_input.getInstance()
										.getContentResolver(), Settings.Secure.ANDROID_ID);

								AppState.appInfoDb.updateDeviceId(udid);

								Intent intent = new Intent(AppState.appContext, phone_number_input.class);
								startActivity(intent);
								finishActivities(RESULT_OK);
							}
						});
				alertDialog
						.setDismissListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Confirm_email_input.this.removeDialog(81);
							}
						});
				return alertDialog;
			}
			// 가입자가 아닙니다.
			case 83: {
				if (alertDialog == null) {
					alertDialog = new AlertPopup(this);
				}
				alertDialog.setTitle(getString(R.string.popup_title_alert));

				localeLanguage = AppUtils.getLocaleLanguage(this);
				// The email sits between two string resources, so its position in the message
				// depends on the first resource's length.
				message = getString(R.string.exit_email_not_regist0)+emailInput.getText().toString() + getString(R.string.exit_email_not_regist1);

				try
				{
					start = 0;
					end = emailInput.getText().toString().length();

					if(localeLanguage != null && localeLanguage.equals("ko"))
					{
						sb = new SpannableString(message);

						sb.setSpan(new ForegroundColorSpan(Color.BLACK), start, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						sb.setSpan(new StyleSpan(Typeface.NORMAL), start, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						sb.setSpan(new ForegroundColorSpan(Color.rgb(24, 109, 188)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						sb.setSpan(new StyleSpan(Typeface.NORMAL), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					}
					else
					{
						sb = new SpannableString(message);

						sb.setSpan(new ForegroundColorSpan(Color.BLACK), start, start+29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						sb.setSpan(new StyleSpan(Typeface.NORMAL), start, start+29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						sb.setSpan(new ForegroundColorSpan(Color.rgb(24, 109, 188)), 29, 29+end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						sb.setSpan(new StyleSpan(Typeface.NORMAL), 29, 29+end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						sb.setSpan(new ForegroundColorSpan(Color.BLACK), 29+end, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						sb.setSpan(new StyleSpan(Typeface.NORMAL), 29+end, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					alertDialog.setSpannableMessage(sb);
				}
				catch(Exception e)
				{
					alertDialog.setMessage(message);
				}


				alertDialog.setLeftButton(
						getString(R.string.text_re_input),
						new OnClickListener() {
							@Override
							public void onClick(View v) {

								Confirm_email_input.this.removeDialog(83);

								emailInput.setText("");
							}
						});
				// Log in stores the trimmed email and the device id, then continues to PIN
				// registration.
				alertDialog.setRightButton(
						getString(R.string.text_login),
						new OnClickListener() {
							@Override
							public void onClick(View v) {

								Confirm_email_input.this.removeDialog(83);


								AppState.email = emailInput.getText().toString().replaceAll("\\p{Space}", "");

								String udid = Settings.Secure.getString(Confirm_email_input.getInstance()
										.getContentResolver(), Settings.Secure.ANDROID_ID);

								AppState.appInfoDb.updateDeviceId(udid);
								startActivity(new Intent(AppState.appContext, PinReg.class));
								finishActivities(RESULT_OK);
							}
						});
				alertDialog
						.setDismissListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Confirm_email_input.this.removeDialog(83);
							}
						});
				return alertDialog;
			}
			case 84: {
				if (alertDialog == null) {
					alertDialog = new AlertPopup(this);
				}
				alertDialog.setTitle(getString(R.string.popup_title_alert));
				alertDialog
						.setMessage(getString(R.string.unknown_error));
				alertDialog.setOkButton(getString(R.string.ok),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								Confirm_email_input.this.removeDialog(84);
							}
						});
				alertDialog
						.setDismissListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Confirm_email_input.this.removeDialog(84);
							}
						});
				return alertDialog;
			}
			// 가입자가 아닙니다.
			case 85: {
				if (alertDialog == null) {
					alertDialog = new AlertPopup(this);
				}
				alertDialog.setTitle(getString(R.string.popup_title_alert));
				alertDialog
						.setMessage(getString(R.string.no_member));
				alertDialog.setOkButton(getString(R.string.ok),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								Confirm_email_input.this.removeDialog(85);

								Intent intent;
								intent = new Intent(AppState.appContext, Intro.class);
								startActivity(intent);
								// Confirming sends the user back to Intro and finishes with
								// RESULT_FIRST_USER instead of RESULT_OK.
								finishActivities(RESULT_FIRST_USER);
							}
						});
				alertDialog
						.setDismissListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Confirm_email_input.this.removeDialog(85);
							}
						});
				return alertDialog;
			}

			case 86: {
				if (alertDialog == null) {
					alertDialog = new AlertPopup(this);
				}
				alertDialog.setTitle(getString(R.string.popup_title_alert));
				localeLanguage = AppUtils.getLocaleLanguage(this);
				// Built like alert 81 with the failure text: the email at the start of the message
				// is highlighted blue.
				message = emailInput.getText().toString() +" "+ getString(R.string.text_email_confirm_fail);

				try
				{
					start = 0;
					end = emailInput.getText().toString().length();
					if(localeLanguage != null && localeLanguage.equals("ko"))
					{
						sb = new SpannableString(message);

						sb.setSpan(new ForegroundColorSpan(Color.BLACK), start, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						sb.setSpan(new StyleSpan(Typeface.NORMAL), start, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						sb.setSpan(new ForegroundColorSpan(Color.rgb(24, 109, 188)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						sb.setSpan(new StyleSpan(Typeface.NORMAL), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					else
					{
						sb = new SpannableString(message);

						sb.setSpan(new ForegroundColorSpan(Color.BLACK), start, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						sb.setSpan(new StyleSpan(Typeface.NORMAL), start, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						sb.setSpan(new ForegroundColorSpan(Color.rgb(24, 109, 188)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						sb.setSpan(new StyleSpan(Typeface.NORMAL), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					alertDialog.setSpannableMessage(sb);
				}
				catch(Exception e)
				{
					alertDialog.setMessage(message);
				}

				alertDialog.setOkButton(getString(R.string.ok),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								Confirm_email_input.this.removeDialog(86);
							}
						});
				alertDialog
						.setDismissListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Confirm_email_input.this.removeDialog(86);
							}
						});
				return alertDialog;
			}
			case 990000 : {
				// Returns the shared progress dialog held by DialogManager for this id.
				return DialogManager.progressDialog;
			}
			default:
				break;
		}

		// Reached only for unknown ids, where dialogA is null, so nothing is shown.
		return dialogA;
	}

	@Override
	public void onClick(View v) {
		// Only the title-bar right button is handled.
		if(v.getId() == R.id.btn_title_right)
		{
			// The emptiness check looks at the raw text, so input of only spaces passes it and is
			// left to EmailValidator, which also sees the untrimmed text.
			if(emailInput.getText().toString().equals(""))
			{
				// 이메일을 입력하세요.
				showDialog(70);
			}
			else if(!EmailValidator.isValid(emailInput.getText().toString()))
			{
				// 이메일 형식이 올바르지 않습니다.
				showDialog(71);
			}
			else
			{
				// The waiting message shown here is dismissed in messageHandler when the reply
				// arrives.
				DialogManager.showMessage(
						Confirm_email_input.this,
						getString(R.string.waiting),
						false
				);

				String email = emailInput.getText().toString().replaceAll("\\p{Space}", "");

				// A stored email other than "empty" or "" replaces the typed one.
				if(AppState.appInfoList != null && !AppState.appInfoList.get(0).getEmail().equals("empty") && !AppState.appInfoList.get(0).getEmail().equals("")) {
					email = AppState.appInfoList.get(0).getEmail();
				}

				String nation = "";
				if(AppState.appInfoList != null && !AppState.appInfoList.get(0).getNation().equals("empty") && !AppState.appInfoList.get(0).getNation().equals("")) {
					nation = AppState.appInfoList.get(0).getNation();
				}

				String osType = "";

				String orderId = PreferenceManager.getDefaultSharedPreferences(Confirm_email_input.this).getString("inapp_orderId", "");

				// The os type is "AG" only when a purchase order id is stored. With a cleared id,
				// both the os type and the order id are sent as "".
				if(!orderId.equals("")) osType = "AG";
				else osType = "";

				PacketSender.sendRegistration(nation, "", email, "2", osType, orderId);

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back does not return to the previous screen: it opens AgreeMain and finishes, and
		// returning true stops the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			startActivity(new Intent(AppState.appContext, AgreeMain.class));
			finishActivities(RESULT_OK);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause()
	{
		// Marks the app as backgrounded on both pause and stop; no code in this activity clears
		// the flag.
		AppState.inBackground = true;
		super.onPause();
	}
	@Override
	public void onStop()
	{
		AppState.inBackground = true;
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the helper's billing connection and drops the reference once the activity is torn
		// down.
		if(inappHelper != null) {
			inappHelper.endConnection();
			inappHelper = null;
		}
	}
}
