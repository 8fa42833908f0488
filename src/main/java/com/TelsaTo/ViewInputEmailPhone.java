/*
 * Collects an email address and phone number, checks them, and sends a registration request
 * through PacketSender. Server replies come back as messages to messageHandler, which routes by
 * what and arg1 to phone verification, PIN registration, alert dialogs or the payment prompt. On
 * creation the activity also asks the Play billing service for active subscriptions and keeps the
 * three "inapp_purchase_json", "inapp_signature" and "inapp_orderId" preference keys in step with
 * the result. Those keys are read again when registering and when sending a receipt. State is
 * shared with the rest of the app through the static fields of AppState and the static instance,
 * which onCreate must set before any handler or dialog callback runs.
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
import android.provider.Settings.Secure;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TelsaTo.inapp.BillingHelper;
import com.TelsaTo.inapp.BillingState;
import com.TelsaTo.observer.EmailValidator;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AlertPopup;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.AreaCodeDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewInputEmailPhone extends BaseActivity implements OnClickListener {
	
	private LinearLayout emailNumberLayout;
	private EditText emailInput = null;
	private EditText phoneInput = null;
	private Button rightTitleButton;
	private TextView inputEmailHint = null;
	private Button phoneCodeButton = null;
	/**
	 * Built and connected in onCreate only to query existing subscriptions and to be handed to
	 * inAppHelper.launchBillingFlow; purchase flows themselves are started through inAppHelper.
	 */
	private BillingClient billingClient;
	
	/**
	 * Read once from the "login" intent extra; it flips the outcome of replies 8900 and 9002 in
	 * messageHandler.
	 */
	boolean fromLogin = false;
	
	/**
	 * Assigned in onCreate and never cleared here, so it keeps pointing at the last created
	 * instance even after that activity finishes.
	 */
	public static ViewInputEmailPhone instance;
	/**
	 * Dialling code without the leading "+", e.g. "82"; first taken from AppUtils.getCountryName
	 * and then replaced by picks from dialog 120.
	 */
	String countryCode = null;

	/**
	 * Returns null until onCreate has run once; the dialog and handler callbacks below use it to
	 * reach a ContentResolver.
	 */
	@SuppressLint("HandlerLeak")
	public static ViewInputEmailPhone getInstance() {
		return instance;
	}

	/**
	 * Saves the typed email, locks the phone field and, when a number is present, stores it with
	 * the chosen code in AppState before requesting verification. Dialogs 90 and 110 unlock the
	 * field again when dismissed.
	 */
	protected void startVerification() {
		AppState.email = emailInput.getText().toString().replaceAll("\\p{Space}", "");
		
		phoneInput.setEnabled(false);
		
		
		if(phoneInput.getText().toString() == null || phoneInput.getText().toString().equals("")){
			showDialog(72);
		}else{
			// Only the phone number is trimmed; inner spaces stay, unlike the email.
			AppState.phoneNumber = phoneInput.getText().toString().trim();
			AppState.countryCode = countryCode;
			PacketSender.requestPhoneVerify(AppState.countryCode, AppState.phoneNumber);
		}
	}

	/**
	 * dialogId stays 0 when nothing needs showing, and the final check skips showDialog in that
	 * case. An empty phone number returns straight away with dialog 72, so the phone is always
	 * checked before the email.
	 */
	@Override
	public void onClick(View v) {
		int dialogId = 0;
		switch (v.getId()) {
		case R.id.btn_title_right:
			if(phoneInput.getText().toString() == null){
				showDialog(72);
			}else{
				
				if(phoneInput.getText().toString().equals("")){
					showDialog(72);
					return;
				}
				
				// An empty email gives dialog 70 and one that EmailValidator rejects gives 71;
				// neither sends anything to the server.
				if(emailInput.getText().toString().equals("")){
					dialogId = 70;
				}else if(!EmailValidator.isValid(emailInput.getText().toString())){
					dialogId = 71;
				}else {
					// The waiting popup stays up until a reply handler in messageHandler calls
					// DialogManager.dismissPopup.
					DialogManager.showPopup(ViewInputEmailPhone.this, ViewInputEmailPhone.this.getString(R.string.waiting), false);
					
					String phoneNum = phoneInput.getText().toString();
					
					String emailStr = emailInput.getText().toString().replaceAll("\\p{Space}", "");
					if(AppState.appInfoList != null && !AppState.appInfoList.get(0).getEmail().equals("empty") && !AppState.appInfoList.get(0).getEmail().equals("") ) {
						emailStr = AppState.appInfoList.get(0).getEmail();
					}
					String country_code = countryCode;
					// The same override applies to the nation code: a stored "1" replaces a picked
					// "82", but a stored "empty" keeps "82".
					if(AppState.appInfoList != null && !AppState.appInfoList.get(0).getNation().equals("empty") && !AppState.appInfoList.get(0).getNation().equals("")) {
						country_code = AppState.appInfoList.get(0).getNation();
					}
					
					// The database receives the picker's code, not the possibly overridden
					// country_code sent below.
					AppState.appInfoDb.updateNation(countryCode);
					
					// A saved order id exists only after a subscription was stored; when present
					// the request carries "AG" as its fifth argument, otherwise an empty string.
					String orderId = PreferenceManager.getDefaultSharedPreferences(this).getString("inapp_orderId", "");
					String quiry = "";
					if(!orderId.equals("") ) {
						quiry = "AG";
					}
					
					PacketSender.requestRegister(country_code,
							phoneNum, 
							emailStr,
							"3",
							quiry,
							orderId);
				}
			}
			break;
		
		// The country code button opens the nation list dialog instead of validating anything.
		case R.id.et_phone_number_0:
			dialogId = 120;
			break;
		}
		
		if (dialogId != 0) {
			showDialog(dialogId);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_input_email_phone);
		instance = this;
    	prefs = PreferenceManager.getDefaultSharedPreferences(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		fromLogin = getIntent().getBooleanExtra("login", false);
		
		// The new MessageHelper is given messageHandler and is not kept in a field.
		new MessageHelper(messageHandler);
		inAppHelper = new BillingHelper(this);
		// The payment prompt exists before the subscription check below shows it.
		paymentDialog = new ExitConfirmDialog(this);
		paymentDialog.setSubmitListener(new ExitConfirmDialog.OnSubmitListener() {
			@Override
			public void onSubmit(View v) {
				inAppHelper.startConnection(purchaseUpdateListener, billingHandler);
			}
		});
		// Pending purchases are enabled and the shared purchaseUpdateListener is attached, so
		// purchases seen by this client and by inAppHelper end up in the same handler.
		BillingClient.Builder billingBuilder = BillingClient.newBuilder(this);
		billingBuilder.enablePendingPurchases();
		billingBuilder.setListener(purchaseUpdateListener);
		billingClient = billingBuilder.build();
		
		rightTitleButton = (Button)findViewById(R.id.btn_title_right);
		rightTitleButton.setOnClickListener(this);
		
		inputEmailHint = (TextView)findViewById(R.id.tv_input_email);
		emailNumberLayout = (LinearLayout) findViewById(R.id.ll_email_number);
		
		emailInput = (EditText)findViewById(R.id.et_email_1);
		phoneCodeButton = (Button)findViewById(R.id.et_phone_number_0);
		phoneCodeButton.setOnClickListener(this);
		phoneInput = (EditText)findViewById(R.id.et_phone_number_1);
		
		// The button shows the code with a "+" prefix, while countryCode itself stays bare, e.g.
		// "82" shows as "+82".
		countryCode = AppUtils.getCountryName(this);
		phoneCodeButton.setText("+"+countryCode);
		
		
		// Both fields are prefilled from the device; the user can still edit them before
		// submitting.
		phoneInput.setText(AppUtils.getPhoneNumber(this));
		emailInput.setText(AppUtils.getGoogleAccountName(this));
		
		emailInput.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only the email field's focus switches the shared layout between the selected and
				// normal input box backgrounds.
				emailNumberLayout.setBackgroundResource(hasFocus == true ? R.drawable.inputbox_sel : R.drawable.inputbox_nor);
				
			}
			
		});
		
		String lang = AppUtils.getLocaleLanguage(this);
		
		// The span offsets are fixed character positions in the localised empty_email text. If
		// that text is shorter than an end offset, setSpan throws and the catch falls back to the
		// plain string.
		try {
			SpannableString sp = null;
			int s = 0;
			int e = 0;
			// For Korean the first three characters are bold blue and characters 4 to 13 are
			// normal grey; character 3 gets no span.
			if(lang != null && lang.equals("ko")) {
				sp = new SpannableString(getResources().getString(R.string.empty_email));
				s = 0;
				e = 3;
			    sp.setSpan(new ForegroundColorSpan(Color.rgb(24,109,188)), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    sp.setSpan(new StyleSpan(Typeface.BOLD), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    
			    s = 4;
			    e = 13;
			    sp.setSpan(new ForegroundColorSpan(Color.rgb(55,55,55)), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    sp.setSpan(new StyleSpan(Typeface.NORMAL), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else
			{
				// For other languages characters 0–10 are grey, 11–16 bold blue and 16–24 grey
				// again, so the text needs at least 24 characters.
				sp = new SpannableString(getResources().getString(R.string.empty_email));
				s = 0;
				e = 10;
				sp.setSpan(new ForegroundColorSpan(Color.rgb(55,55,55)), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    sp.setSpan(new StyleSpan(Typeface.NORMAL), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    
			    s = 11;
			    e = 16;
			    sp.setSpan(new ForegroundColorSpan(Color.rgb(24,109,188)), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    sp.setSpan(new StyleSpan(Typeface.BOLD), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    
			    s = 16;
			    e = 24;
			    sp.setSpan(new ForegroundColorSpan(Color.rgb(55,55,55)), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    sp.setSpan(new StyleSpan(Typeface.NORMAL), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		    

			inputEmailHint.setText(sp, TextView.BufferType.SPANNABLE);
		}catch(Exception e) {
			inputEmailHint.setText(getResources().getString(R.string.empty_email));
		}
		
		// When the connection fails the user only sees a toast, and onBillingServiceDisconnected
		// does nothing, so no second attempt is made from here.
		billingClient.startConnection(new BillingClientStateListener(){
			@Override
			public void onBillingServiceDisconnected() {}

			@Override
			public void onBillingSetupFinished(BillingResult result) {
				if (result.getResponseCode() == BillingResponseCode.OK) {
					// Only subscription purchases are queried; a non-OK query result leaves the
					// preferences and the dialog untouched.
					billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
						
						@Override
						public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
							if (result.getResponseCode() == BillingResponseCode.OK) {
								boolean isPay = false;
								// Each purchase is judged on its own. With several purchases the
								// last one processed decides what is left in preferences, and the
								// payment dialog can be posted once for each purchase that does
								// not qualify.
								if(purchases.size() > 0) {
									for (Purchase purchase : purchases) {
										isPay = false;
										
										Gson gson = new Gson();
										BillingState state = new BillingState();
										try {
											// The JSON fields go into BillingState setters that do
											// not match their names. getSku returns packageName,
											// getToken returns productId, isReady returns
											// autoRenewing and isRenewing returns acknowledged;
											// the checks below rely on exactly this mapping.
											JSONObject jObj = new JSONObject(purchase.getOriginalJson());
								            state.setMessage(jObj.optString("orderId"));
								            state.setSku(jObj.optString("packageName"));
								            state.setToken(jObj.optString("productId"));
								            state.setTimeoutMillis(jObj.optLong("purchaseTime"));
								            state.setErrorMessage(jObj.optString("purchaseState"));
								            state.setTitle(jObj.optString("purchaseToken"));
								            state.setRetryCount(jObj.optInt("quantity"));
								            state.setReady(jObj.optBoolean("autoRenewing"));
								            state.setRenewing(jObj.optBoolean("acknowledged"));
								            
								            
								        } catch (JSONException e) {
								            e.printStackTrace();
								        }
										
								        // Only a "telsato_month" purchase that carries this
								        // app's own package name counts as paid.
								        if(getPackageName().equals(state.getSku()) && "telsato_month".equals(state.getToken())) {
								        	isPay = true;
								        }
								        
								        // A qualifying purchase that is still auto-renewing has
								        // its JSON, signature and order id saved for later
								        // registration and receipt sending.
								        if(isPay) {
								        	if(state.isReady() == true) {
												SharedPreferences.Editor editor = prefs.edit();
												editor.putString("inapp_purchase_json", purchase.getOriginalJson());
												editor.putString("inapp_signature", purchase.getSignature());
												editor.putString("inapp_orderId", purchase.getOrderId());
												editor.apply();
											}else {
												// Putting null into a SharedPreferences.Editor
												// removes the key, so later getString calls with
												// default "" return "" and registration goes out
												// without an order id.
												SharedPreferences.Editor editor = prefs.edit();
												editor.putString("inapp_purchase_json", null);
												editor.putString("inapp_signature", null);
												editor.putString("inapp_orderId", null);
												editor.apply();
												
												// A delay of 0 still posts the show to the looper
												// instead of calling it inside the billing callback.
												new Handler().postDelayed(new Runnable() {
										            @Override
										            public void run() {
										            	paymentDialog.show();
										            }
										        }, 0);
											}
								        }else {
								        	SharedPreferences.Editor editor = prefs.edit();
											editor.putString("inapp_purchase_json", null);
											editor.putString("inapp_signature", null);
											editor.putString("inapp_orderId", null);
											editor.apply();
											
											new Handler().postDelayed(new Runnable() {
									            @Override
									            public void run() {
									            	paymentDialog.show();
									            }
									        }, 0);
								        }
								        
									}
								}else {
									SharedPreferences.Editor editor = prefs.edit();
									editor.putString("inapp_purchase_json", null);
									editor.putString("inapp_signature", null);
									editor.putString("inapp_orderId", null);
									editor.apply();
									
									new Handler().postDelayed(new Runnable() {
							            @Override
							            public void run() {
							            	paymentDialog.show();
							            }
							        }, 0);
								}
								
								
							}
						}
					});
		
				} else {
					Toast.makeText(ViewInputEmailPhone.this, 
							"일시적인 오류가 발생 했습니다.\n잠시 후 다시 시도해주세요.", 
							Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}
	
	/**
	 * Every alert id reuses the single alertDialog AlertPopup and relabels it before returning it.
	 * Each button calls removeDialog so the next showDialog rebuilds the dialog through this
	 * method. Ids the switch does not handle fall through to the null from the base class.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = super.onCreateDialog(id);
		if (dialog != null) {
			return dialog;
		}
		switch (id) {
		case 70:
			if (alertDialog == null) {
				alertDialog = new AlertPopup(this);
			}
			alertDialog.setTitleText(getString(R.string.popup_title_alert));
			alertDialog.setMessageText(getString(R.string.empty_email));
			alertDialog.setOkButton(getString(R.string.ok), new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(70);
				}
			});
			alertDialog.setCloseListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(70);
				}
			});
			return alertDialog;
		case 71:
			if (alertDialog == null) {
				alertDialog = new AlertPopup(this);
			}
			alertDialog.setTitleText(getString(R.string.popup_title_alert));
			alertDialog.setMessageText(getString(R.string.err_input_email_invalid));
			alertDialog.setOkButton(getString(R.string.ok), new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(71);
				}
			});
			alertDialog.setCloseListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(71);
				}
			});
			return alertDialog;
		case 72:
			if (alertDialog == null) {
				alertDialog = new AlertPopup(this);
			}
			alertDialog.setTitleText(getString(R.string.popup_title_alert));
			alertDialog.setMessageText(getString(R.string.empty_phone_number));
			alertDialog.setOkButton(getString(R.string.ok), new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(72);
				}
			});
			alertDialog.setCloseListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(72);
				}
			});
			return alertDialog;
		case 80:
			if (alertDialog == null) {
				alertDialog = new AlertPopup(this);
			}
			alertDialog.setTitleText(getString(R.string.popup_title_alert));
			alertDialog.setMessageText(getString(R.string.err_input_email1));
			alertDialog.setOkButton(getString(R.string.ok), new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(80);
				}
			});
			alertDialog.setCloseListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(80);
				}
			});
			return alertDialog;
		case 81:
		{
			if (alertDialog == null) {
				alertDialog = new AlertPopup(this);
			}
			
			alertDialog.setTitleText(getString(R.string.popup_title_alert));
			
			String lang = AppUtils.getLocaleLanguage(this);
	    	// The message starts with the typed email followed by a space, so the first len
	    	// characters are exactly the email and get the blue colour. Both language branches
	    	// apply the same spans.
	    	String txt = emailInput.getText().toString() + " " + getString(R.string.text_email_confirm);
			
			try {
				SpannableString sp = null;
				int len = emailInput.getText().toString().length();
				
				if(lang != null && lang.equals("ko")) {
					sp = new SpannableString(txt);
					sp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				    sp.setSpan(new StyleSpan(Typeface.NORMAL), 0, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				    
				    sp.setSpan(new ForegroundColorSpan(Color.rgb(24,109,188)), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				    sp.setSpan(new StyleSpan(Typeface.NORMAL), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}else {
					sp = new SpannableString(txt);
					sp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				    sp.setSpan(new StyleSpan(Typeface.NORMAL), 0, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				    
				    sp.setSpan(new ForegroundColorSpan(Color.rgb(24,109,188)), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				    sp.setSpan(new StyleSpan(Typeface.NORMAL), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				alertDialog.setSpannableMessage(sp);
			} catch(Exception e) {
				alertDialog.setMessageText(txt);
			}
			
			// Re-entering clears the email field but leaves the phone number as typed.
			alertDialog.setLeftButton(getString(R.string.text_re_input), new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(81);
					
					emailInput.setText("");
				}
			});
			
			alertDialog.setRightButton(getString(R.string.text_use), new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(81);

                    // Choosing "use" commits the whitespace-stripped email and this device's
                    // ANDROID_ID before moving to phone_number_input and calling
                    // finishActivities(-1).
                    AppState.email = emailInput.getText().toString().replaceAll("\\p{Space}", "");
                    
                    
                	String androidId = Secure.getString(getInstance().getContentResolver(), Secure.ANDROID_ID);
                	AppState.appInfoDb.updateDeviceId(androidId);
                    
                    Intent intent = new Intent(AppState.appContext , phone_number_input.class);
    				startActivity(intent);
    				finishActivities(-1);
				}
			});
			
			alertDialog.setCloseListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(81);
				}
			});
			return alertDialog;
		}
		case 82:
			if (alertDialog == null) {
				alertDialog = new AlertPopup(this);
			}
			alertDialog.setTitleText(getString(R.string.popup_title_alert));
			alertDialog.setMessageText(getString(R.string.exit_phonenum_not_regist));
			alertDialog.setOkButton(getString(R.string.ok), new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(82);
				}
			});
			alertDialog.setCloseListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(82);
				}
			});
			return alertDialog;
		case 83:
		{
			if (alertDialog == null) {
				alertDialog = new AlertPopup(this);
			}
			
			alertDialog.setTitleText(getString(R.string.popup_title_alert));
			
			String lang = AppUtils.getLocaleLanguage(this);
	    	// Here the email sits between two localised strings, so its position depends on the
	    	// prefix length.
	    	String txt = getString(R.string.exit_email_not_regist0) + emailInput.getText().toString() + getString(R.string.exit_email_not_regist1);
			
			try {
				SpannableString sp = null;
				int len = emailInput.getText().toString().length();
				
				// The Korean branch colours characters 0 to len, which match the email only if the
				// prefix is empty.
				if(lang != null && lang.equals("ko")) {
					sp = new SpannableString(txt);
					sp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				    sp.setSpan(new StyleSpan(Typeface.NORMAL), 0, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				    
				    sp.setSpan(new ForegroundColorSpan(Color.rgb(24,109,188)), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				    sp.setSpan(new StyleSpan(Typeface.NORMAL), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}else {
					sp = new SpannableString(txt);
				    // For non-Korean text the spans assume the prefix is 29 characters long.
				    // Characters 29 to 29 + len are blue, e.g. 29 to 38 for a nine-letter email; a
				    // shorter text makes setSpan throw and the plain text is used.
				    sp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				    sp.setSpan(new StyleSpan(Typeface.NORMAL), 0, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				    
				    sp.setSpan(new ForegroundColorSpan(Color.rgb(24,109,188)), 29, 29 + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				    sp.setSpan(new StyleSpan(Typeface.NORMAL), 29, 29 + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				    
				    sp.setSpan(new ForegroundColorSpan(Color.BLACK), 29 + len, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				    sp.setSpan(new StyleSpan(Typeface.NORMAL), 29 + len, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
			    
				alertDialog.setSpannableMessage(sp);
			} catch(Exception e) {
				alertDialog.setMessageText(txt);
			}
			
			alertDialog.setLeftButton(getString(R.string.text_re_input), new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(83);
					
					emailInput.setText("");
				}
			});
			
			alertDialog.setRightButton(getString(R.string.text_login), new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(83);

                    // Logging in from here stores the trimmed phone number, the stripped email and
                    // the device id before opening PinReg.
                    AppState.phoneNumber = phoneInput.getText().toString().trim();
                    AppState.email = emailInput.getText().toString().replaceAll("\\p{Space}", "");
                    
                	String androidId = Secure.getString(getInstance().getContentResolver(), Secure.ANDROID_ID);
                	AppState.appInfoDb.updateDeviceId(androidId);
                    
                    
                    Intent intent = new Intent(AppState.appContext , PinReg.class);
    				startActivity(intent);
    				finishActivities(-1);
				}
			});
			
			alertDialog.setCloseListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(83);
				}
			});
			return alertDialog;
		}
		case 84:
			if (alertDialog == null) {
				alertDialog = new AlertPopup(this);
			}
			alertDialog.setTitleText(getString(R.string.popup_title_alert));
			alertDialog.setMessageText(getString(R.string.unknown_error));
			alertDialog.setOkButton(getString(R.string.ok), new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(84);
				}
			});
			alertDialog.setCloseListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(84);
				}
			});
			return alertDialog;
		case 85:
			if (alertDialog == null) {
				alertDialog = new AlertPopup(this);
			}
			alertDialog.setTitleText(getString(R.string.popup_title_alert));
			alertDialog.setMessageText(getString(R.string.no_member));
			alertDialog.setOkButton(getString(R.string.ok), new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(85);
					
	                // Dismissing the no-member alert with OK goes back to Intro with
	                // finishActivities(1), while the close button only removes the dialog.
	                Intent intent = new Intent(AppState.appContext , Intro.class);
					startActivity(intent);
					finishActivities(1);
					
				}
			});
			alertDialog.setCloseListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(85);
				}
			});
			return alertDialog;
		case 86:
		{
			if (alertDialog == null) {
				alertDialog = new AlertPopup(this);
			}
			alertDialog.setTitleText(getString(R.string.popup_title_alert));
			
			String lang = AppUtils.getLocaleLanguage(this);
	    	String txt = emailInput.getText().toString() + " " + getString(R.string.text_email_confirm_fail);
			
			try {
				SpannableString sp = null;
				int len = emailInput.getText().toString().length();
				
				if(lang != null && lang.equals("ko")) {
					sp = new SpannableString(txt);
					sp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				    sp.setSpan(new StyleSpan(Typeface.NORMAL), 0, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				    
				    sp.setSpan(new ForegroundColorSpan(Color.rgb(24,109,188)), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				    sp.setSpan(new StyleSpan(Typeface.NORMAL), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}else {
					sp = new SpannableString(txt);
					sp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				    sp.setSpan(new StyleSpan(Typeface.NORMAL), 0, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				    
				    sp.setSpan(new ForegroundColorSpan(Color.rgb(24,109,188)), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				    sp.setSpan(new StyleSpan(Typeface.NORMAL), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				alertDialog.setSpannableMessage(sp);
			} catch(Exception e) {
				alertDialog.setMessageText(txt);
			}
			
			
			alertDialog.setOkButton(getString(R.string.ok), new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(86);
				}
			});
			alertDialog.setCloseListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(86);
				}
			});
			return alertDialog;
		}
		case 90:
			if (alertDialog == null) {
				alertDialog = new AlertPopup(this);
			}
			alertDialog.setTitleText(getString(R.string.popup_title_alert));
			alertDialog.setMessageText(getString(R.string.sms_fail));
			alertDialog.setOkButton(getString(R.string.ok), new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(90);
					// Both buttons re-enable the phone field that startVerification locked.
					phoneInput.setEnabled(true);
				}
			});
			alertDialog.setCloseListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(90);
					phoneInput.setEnabled(true);
				}
			});
			return alertDialog;
		case 100:
			if (alertDialog == null) {
				alertDialog = new AlertPopup(this);
			}
			alertDialog.setTitleText(getString(R.string.popup_title_alert));
			alertDialog.setMessageText(getString(R.string.limit_req_phone_number_check));
			alertDialog.setOkButton(getString(R.string.ok), new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(100);
				}
			});
			alertDialog.setCloseListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(100);
				}
			});
			return alertDialog;
		case 110:
			if (alertDialog == null) {
				alertDialog = new AlertPopup(this);
			}
			alertDialog.setTitleText(getString(R.string.popup_title_alert));
			// The wait time is read from AppState when the dialog is built, and removeDialog on
			// dismissal makes the next display read it again.
			alertDialog.setMessageText(getString(R.string.request_verify_ing) + AppState.verifyWaitTime + getString(R.string.request_verify_wait));
			alertDialog.setOkButton(getString(R.string.ok), new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(110);
					phoneInput.setEnabled(true);
				}
			});
			alertDialog.setCloseListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(110);
					phoneInput.setEnabled(true);
				}
			});
	        return alertDialog;
		case 120:
        	// The list is chosen by locale only when listDialog is first created, so later calls
        	// reuse the same entries. The header and listeners are set again on every call.
        	if (listDialog == null) {
        		String lang = AppUtils.getLocaleLanguage(this);
        		List<String> list;

        		if(lang != null && lang.equals("ko")) {
        			list = Arrays.asList(AppState.nationCodesKo);
        			listDialog = new AreaCodeDialog(this, list);
        		}else {
        			list = Arrays.asList(AppState.nationCodes);
        			listDialog = new AreaCodeDialog(this, list);
        		}
        		
			}
			listDialog.setHeaderText(getString(R.string.select_nation_code));
			listDialog.setOnItemClickListener(countryCodeClickListener);
			listDialog.setCloseListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(120);
				}
			});
	        return listDialog;
		case 990000:
			// This id hands back the shared progress dialog kept by DialogManager rather than
			// building one.
			return DialogManager.progressDialog;
		}
		return dialog;
	}
	
	/**
	 * Takes everything after the first "+" in the chosen entry, so "Korea +82" gives "82". An
	 * entry without "+" leaves countryCode unchanged, though the button is still refreshed.
	 */
	AdapterView.OnItemClickListener countryCodeClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String bandCode = (String) listDialog.getItems().get(position);
			int idx = bandCode.indexOf("+");
			if(idx != -1)
			{
				countryCode = bandCode.substring(idx + 1, bandCode.length());
			}
			
			phoneCodeButton.setText("+"+countryCode);
			
			removeDialog(120);
		}
    };
    
    @Override
	public void onResume()
	{
		super.onResume();
	}
    
    @Override
	public void onPause()
	{
		// Both onPause and onStop set the flag; nothing in this class sets it back to false.
		AppState.isPaused = true;
		super.onPause();
	}
    
    @Override
    public void onStop()
    {
    	AppState.isPaused = true;
        super.onStop();
    }
    
    /**
     * Messages handled by MessageHelper.handleCommonMessage stop here. The rest are routed first
     * by what and then by arg1.
     */
    protected Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (MessageHelper.handleCommonMessage(msg)) {
                return;
            }
            switch (msg.what) {
            case 149:
                switch (msg.arg1) {
                // This branch resets "send_adid" and repeats the registration with the same email
                // and nation overrides as onClick. It always passes "AG", even when the saved
                // order id is "".
                case 8000:
                {
                	SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("send_adid", false);
					editor.apply();
                	String number = phoneInput.getText().toString();
                	String email = emailInput.getText().toString().replaceAll("\\p{Space}", "");
                	
                	if(AppState.appInfoList != null && !AppState.appInfoList.get(0).getEmail().equals("empty") && !AppState.appInfoList.get(0).getEmail().equals("")) {
    					email = AppState.appInfoList.get(0).getEmail();
    				}
    				String country_code = countryCode;
    				if(AppState.appInfoList != null && !AppState.appInfoList.get(0).getNation().equals("empty") && !AppState.appInfoList.get(0).getNation().equals("")) {
    					country_code = AppState.appInfoList.get(0).getNation();
    				}
                	
                	String orderId = PreferenceManager.getDefaultSharedPreferences(ViewInputEmailPhone.this).getString("inapp_orderId", "");
                	
                	PacketSender.requestRegister(country_code,
                			number, 
                			email,
                			"3",
                			"AG",
                			orderId);
					
					
				}
                break;
                case 8001:
                    DialogManager.dismissPopup();
                    
                    showAlert(10000, getString(R.string.inapp_title), getString(R.string.inapp_fail), getString(R.string.ok));
                   break;
                // Unknown arg1 values only close the waiting popup.
                default:
                    DialogManager.dismissPopup();
                    break;
                }
                break;
            // The popup is dismissed before the inner switch, so the repeated dismissPopup calls
            // in the cases below act on an already closed popup.
            case 130:
                DialogManager.dismissPopup();
                switch (msg.arg1) {
                case 6200:
                    DialogManager.dismissPopup();
                    {
                    	// A successful reply moves on to number confirmation and calls
                    	// finishActivities(-1).
                    	Intent intent = new Intent(AppState.appContext , Confirm_number_input.class);
        				startActivity(intent);
        				finishActivities(-1);
					}
                    break;
                case 6201:
                	
                    DialogManager.dismissPopup();
                    showDialog(90);
                    break;
                case 6202:
                    DialogManager.dismissPopup();
                    showDialog(90);
                    break;
                case 6203:
                    DialogManager.dismissPopup();
                    showDialog(110);
                    break;
                default:
                    // Any other verification result shows dialog 90, which also unlocks the phone
                    // field.
                    showDialog(90);
                    break;
                }
                break;
            case 160:
                DialogManager.dismissPopup();
                switch (msg.arg1) {
                case 8900:
                	// When coming from login, this reply shows dialog 86 and stops. Otherwise the
                	// email, device id, phone number and country code are stored in AppState and
                	// PinReg opens.
                	if(fromLogin) {
                		showDialog(86);
                		return;
                	}
                    AppState.email = emailInput.getText().toString().replaceAll("\\p{Space}", "");
                    
                    
                	String androidId = Secure.getString(getInstance().getContentResolver(), Secure.ANDROID_ID);
                	AppState.appInfoDb.updateDeviceId(androidId);
                    
                    AppState.phoneNumber = phoneInput.getText().toString().trim();
                    AppState.countryCode = countryCode;
                    
                    
                    Intent intent = new Intent(AppState.appContext , PinReg.class);
    				startActivity(intent);
    				finishActivities(-1);
                    break;
                    
                // This reply starts phone verification with the current field values.
                case 9001:
                	startVerification();
                	break;
  
                case 9002:
                	// The inverse of 8900: outside login the user gets the choice in dialog 83,
                	// while inside login the app goes straight to PinReg.
                	if(!fromLogin) {
                		showDialog(83);
                		return;
                	}
                	AppState.email = emailInput.getText().toString().replaceAll("\\p{Space}", "");
                    
                	String androidId1 = Secure.getString(getInstance().getContentResolver(), Secure.ANDROID_ID);
                	AppState.appInfoDb.updateDeviceId(androidId1);
                    
                    Intent intent1 = new Intent(AppState.appContext , PinReg.class);
    				startActivity(intent1);
    				finishActivities(-1);

                    
                    break;
                    
                case 9004:
                case 9005:
					
					// A stored receipt is resent through PacketSender instead of asking for
					// payment again; both the JSON and the signature must be non-empty.
					boolean send_adid = PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getBoolean("send_adid", false);
					String purchaseJson = PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString("inapp_purchase_json", "");
                	String signature = PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString("inapp_signature", "");
					
					if(purchaseJson != null && !purchaseJson.equals("") && signature != null && !signature.equals("")) {
						PacketSender.sendPurchaseReceipt(purchaseJson, signature);
						return;
					}
					
					
					
					// Without a stored receipt the payment dialog is shown, and it is created here
					// if onCreate has not built it. A failing show is silently ignored.
					try {
						if(paymentDialog == null) {
							paymentDialog = new ExitConfirmDialog(ViewInputEmailPhone.this);
							paymentDialog.setSubmitListener(new ExitConfirmDialog.OnSubmitListener() {
								@Override
								public void onSubmit(View v) {
									inAppHelper.startConnection(purchaseUpdateListener, billingHandler);
								}
							});
						}
						paymentDialog.show();
					}catch(Exception e) {
						return;
					}
                    
                    break;
                }
                break;
                
            // This branch mirrors 149/8000 and 8001: 80000 registers again with "AG", and 80010
            // shows the payment prompt instead of an alert.
            case 1490:
            	switch (msg.arg1) {
	                case 80000:
	                	SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("send_adid", false);
						editor.apply();
	                	String number = phoneInput.getText().toString();
	                	String email = emailInput.getText().toString().replaceAll("\\p{Space}", "");
	                	
	                	if(AppState.appInfoList != null && !AppState.appInfoList.get(0).getEmail().equals("empty") && !AppState.appInfoList.get(0).getEmail().equals("")) {
	    					email = AppState.appInfoList.get(0).getEmail();
	    				}
	    				String country_code = countryCode;
	    				if(AppState.appInfoList != null && !AppState.appInfoList.get(0).getNation().equals("empty") && !AppState.appInfoList.get(0).getNation().equals("")) {
	    					country_code = AppState.appInfoList.get(0).getNation();
	    				}
	                	
	                	String orderId = PreferenceManager.getDefaultSharedPreferences(ViewInputEmailPhone.this).getString("inapp_orderId", "");
	                	
	                	
	                	PacketSender.requestRegister(country_code,
	                			number, 
	                			email,
	                			"3",
	                			"AG",
	                			orderId);
						break;
	           
	                case 80010:
	                	DialogManager.dismissPopup();
	                	if(paymentDialog == null) {
	                		paymentDialog = new ExitConfirmDialog(ViewInputEmailPhone.this);
							paymentDialog.setSubmitListener(new ExitConfirmDialog.OnSubmitListener() {
								@Override
								public void onSubmit(View v) {
									inAppHelper.startConnection(purchaseUpdateListener, billingHandler);
								}
							});
						}
						paymentDialog.show();
						break;
	                default:
	                    DialogManager.dismissPopup();
	                    break;
                }
            	break;
            case 161:
                DialogManager.dismissPopup();
                switch (msg.arg1) {
                // Reply 9100 goes to PinReg without touching AppState, 9101 starts verification,
                // and 9102 offers the exit confirmation.
                case 9100:
                	Intent i = new Intent(AppState.appContext , PinReg.class);
    				startActivity(i);
    				finishActivities(-1);
                    break;
                case 9101:
                	startVerification();
                	break;
                case 9102:
                    showConfirmDialog(10000, getString(R.string.popup_title_alert), getString(R.string.unknown_error), getString(R.string.ok), getString(R.string.dialog_btn_exit));
                    break;
                }
                break;
                
            }
        }
    };
    
    /**
     * Steps the subscription flow through inAppHelper: what 1 (re)connects, 2 queries
     * subscriptions and 3 launches the flow with the purchaseParams field.
     */
    public Handler billingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what) {
			case 1:
				inAppHelper.startConnection(purchaseUpdateListener, billingHandler);
				break;
			
			case 2:
				inAppHelper.querySubscriptions();
				break;
			
			case 3:
				inAppHelper.launchSubscriptionFlow(purchaseParams);
				break;
			
			}
		}
		
	};
	
	/**
	 * Every successful purchase is saved to the same three preference keys, logged to analytics
	 * and sent as a receipt, then handed to launchBillingFlow with its token. If that last call
	 * throws, the payment dialog is closed so it does not stay on screen. A non-OK result or a
	 * null list does nothing.
	 */
	private PurchasesUpdatedListener purchaseUpdateListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
			if (result.getResponseCode() == BillingResponseCode.OK && purchases != null) {
				for (Purchase purchase : purchases) {
					
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("inapp_purchase_json", purchase.getOriginalJson());
					editor.putString("inapp_signature", purchase.getSignature());
					editor.putString("inapp_orderId", purchase.getOrderId());
					editor.apply();
	    			
					Bundle params = new Bundle();
	    			AppState.firebaseAnalytics.logEvent("결제완료", params);
					
				    PacketSender.sendPurchaseReceipt(purchase.getOriginalJson(), purchase.getSignature());
				    
				    try {
					    inAppHelper.launchBillingFlow(purchase.getPurchaseToken(), billingClient, new EmailPhoneDialogDismisser(ViewInputEmailPhone.this));
				    }catch(Exception e) {
				    	if(paymentDialog != null && paymentDialog.isShowing())
			        		paymentDialog.dismiss();
				    }
				}
				
				
			} else {
				result.getResponseCode();
			}
		}
	};
	
	private BillingHelper inAppHelper;
	private SkuDetails purchaseParams;
	ExitConfirmDialog paymentDialog;
	
	private SharedPreferences prefs;

	
	/**
	 * Only inAppHelper's connection is ended here, and the field is nulled so a second call skips
	 * it.
	 */
	@Override public void onDestroy(){
		super.onDestroy();
		
		if(inAppHelper != null) {
    		inAppHelper.endConnection();
    		inAppHelper = null;
    	}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to AgreeMain and calls finishActivities(-1) instead of doing the default
		// back handling; other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent(AppState.appContext , AgreeMain.class);
			startActivity(intent);
			finishActivities(-1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
}
