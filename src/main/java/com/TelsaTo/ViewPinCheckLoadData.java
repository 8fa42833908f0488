/*
 * Activity that checks the user's PIN, typed on a secure keypad or recovered by fingerprint, and
 * then routes to the screen chosen by its intent extras. onCreate reads the destination flags,
 * sets up the keypad, starts either the key tasks or a subscription check, and asks Play Billing
 * for active subscriptions. Keypad events fill four indicator dots and then hand the entered value
 * to confirmPinEntry, which sends it through PacketSender. Results come back as Messages on
 * messageHandler, keyed by what and arg1. goToNextScreen and the 157 reply then walk the same flag
 * chain to choose the next activity.
 */
package com.TelsaTo;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TelsaTo.Browser.LoginWebView;
import com.TelsaTo.database.LoginInfoDbHelper;
import com.TelsaTo.fingerprint.FingerprintAuthHelper;
import com.TelsaTo.fingerprint.FingerprintDialog;
import com.TelsaTo.fingerprint.FingerprintKeyStore;
import com.TelsaTo.inapp.BillingHelper;
import com.TelsaTo.inapp.BillingState;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.model.AppInfo;
import com.TelsaTo.model.NameValuePair;
import com.TelsaTo.observer.ActivityNavigator;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AlertPopup;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewPinCheckLoadData extends BaseActivity implements View.OnClickListener, FingerprintAuthHelper.FingerprintAuthListener {
	/**
	 * Destination flags read from intent extras in onCreate. goToNextScreen and the 157 reply test
	 * them in a fixed order: main, user info, wallet, login web view, second login web view,
	 * partner list, confirm backup, backup, account setting. When several are set, the earliest
	 * one in that order wins.
	 */
	boolean walletFlag = false;
	boolean userInfoFlag = false;
	boolean mainFlag = false;
	/**
	 * Besides choosing the terminate request, this flag keeps loadingHandler from being shown and
	 * makes the back key finish the activity.
	 */
	boolean terminateFlag = false;
	boolean loginWebViewFlag = false;
	boolean loginWebView2Flag = false;
	/**
	 * Taken from the "url" extra, so it is null when the caller did not pass one; the second login
	 * web view branch then falls back to the stored LoginWebViewUrl.
	 */
	String loginUrl = "";
	/**
	 * A non-empty value makes sendAccountRequest send a withdraw request when no earlier
	 * destination flag matched; it is null when the extra is absent.
	 */
	String whitdrawText = "";
	/**
	 * Passed through unchanged to LoginWebView as the "sp_click" extra.
	 */
	boolean spClickFlag = false;
	boolean syncBackUpFlag = false;
	boolean syncConfirmBackUpFlag = false;
	boolean partnerListFlag = false;
	boolean accountSettingFlag = false;
	boolean fingerprintFlag = false;
	/**
	 * Used by confirmPinEntry: with pinAttempt at 0 the entry is sent for verification and
	 * remembered here; otherwise the new entry is compared with it before registering.
	 */
	String firstPin ="";
	int pinAttempt =0;
	/**
	 * Recreated in onCreate, onResume, createKeypadController and after the last 157 site reply,
	 * each time bound to messageHandler.
	 */
	public CertTranHandler keypadController = null;
	SharedPreferences prefs;
	TextView descSecondText;
	TextView passTitle2;
	/**
	 * Counts 5304 (wrong PIN) replies; the 5305 reply uses a count of zero to pick dialog 71003
	 * instead of 71001.
	 */
	int pinFailCount = 0;
	public com.melvivio.nfilter.SecureKeypad keypad = null;

	/**
	 * Snapshot of the "fingerprint_use" preference taken in onCreate with default "", so it is
	 * never null; "YES" shows the finger image and the fingerprint prompt text. A later write of
	 * the preference is not seen until the activity is created again.
	 */
	String fingerprintUseFlag;

	//fingerprint ------------------
	private FingerprintManager.CryptoObject cryptoObject;
	private KeyguardManager keyguardManager;
	private FingerprintManager fingerprintManager;
	private FingerprintAuthHelper fingerprintHelper;
	private Cipher cipher;
	private FingerprintDialog progressDialog;

	/**
	 * Last label returned by the keypad, overwritten on every keypad event that passes the filters
	 * in onKeypadEvent.
	 */
	String pinInput = null;
	/**
	 * Overwritten from arg2 of a 5304 reply and formatted into the pin_retry message; the initial
	 * 5 is only a starting value.
	 */
	int pinRetryLimit = 5;
	private FingerprintKeyStore fingerprintKeyStore = null;
	/**
	 * While false, onFingerprintAuthenticated takes the decrypt-and-verify path rather than the
	 * encrypt-and-store path.
	 */
	private boolean fingerprintRegistering = false;
	/**
	 * Confirm dialog whose submit button reconnects billing; it is shown when no matching
	 * subscription is found or on a 9004/9005 reply, unless terminateFlag is set.
	 */
	ExitConfirmDialog loadingHandler;
	boolean finishedFlag;
	ImageView fingerImage;
	/**
	 * Set once startFingerprintAuth has a cipher and has started listening, so onResume can
	 * restart listening with the same cryptoObject.
	 */
	boolean fingerprintReady = false;
	private BillingHelper inAppBilling;
	/**
	 * Product details handed to launchSubscriptionFlow by billingHandler message 3.
	 */
	private com.android.billingclient.api.SkuDetails purchaseInfo;
	private BillingClient billingClient;

	/**
	 * Runtime check of the USE_FINGERPRINT permission; checkSelfPermission exists only from API
	 * 23, hence the TargetApi mark.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private boolean hasFingerprintPermission() {
		return (
			checkSelfPermission(Manifest.permission.USE_FINGERPRINT)
			== PackageManager.PERMISSION_GRANTED
		);
	}

	/**
	 * Returns true only when Play services report SUCCESS. For a user-recoverable error it also
	 * shows the platform's fix-up dialog with request code 9000; onResume ignores the returned
	 * value.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
			}
			return false;
		}
		return true;
	}

	/**
	 * Dismisses only a dialog that is currently showing. The field is cleared only after a
	 * successful dismiss, so a dialog that is not showing keeps its reference; exceptions from
	 * dismiss are swallowed.
	 */
	public void dismissProgressDialog(){
		if (progressDialog!=null) {
			if (progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
					progressDialog = null;
				} catch(Exception e) {

				}
			}
		}
	}

	/**
	 * Runs BillingHelper steps on the main thread: 1 starts the connection (passing this handler
	 * along), 2 queries subscriptions, 3 launches the subscription flow for purchaseInfo. It needs
	 * inAppBilling to be non-null, which holds from onCreate or onResume until onDestroy.
	 */
	public Handler billingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
				case 1:
					inAppBilling.startConnection(purchasesUpdatedListener, billingHandler);
					break;
				case 2:
					inAppBilling.querySubscriptions();
					break;
				case 3:
					inAppBilling.launchSubscriptionFlow(purchaseInfo);
					break;
			}
		}
	};
	/**
	 * Play Billing callback for purchase updates. Response code 0 is the library's OK code; each
	 * purchase is stored, logged to analytics, reported to the server, and then passed to
	 * launchBillingFlow with its token.
	 */
	private PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
		if (billingResult.getResponseCode() == 0 && purchases != null) {
			for (Purchase purchase : purchases) {
				if (inAppBilling == null) {
					inAppBilling = new BillingHelper(this);
				}

				// These three default-preference keys are read back later: the orderId by the
				// 149/8000 reply and by onCreate's subscription check.
				SharedPreferences.Editor e = prefs.edit();
				e.putString("inapp_purchase_json", purchase.getOriginalJson());
				e.putString("inapp_signature", purchase.getSignature());
				e.putString("inapp_orderId", purchase.getOrderId());
				e.apply();

				Bundle params = new Bundle();
				AppState.firebaseAnalytics.logEvent("결제완료", params);

				PacketSender.sendPurchaseReceipt(
					purchase.getOriginalJson(),
					purchase.getSignature()
				);

				try {
					// If launchBillingFlow throws, the confirm dialog is closed when it is
					// showing, so the screen is not left waiting on it.
					inAppBilling.launchBillingFlow(purchase.getPurchaseToken(), billingClient, new PinCheckLoadDataDismisser(this));
				} catch (Exception e1) {
					if (loadingHandler != null) {
						if (loadingHandler.isShowing()) {
							loadingHandler.dismiss();
						}
					}
				}
			}
		} else {
		    billingResult.getResponseCode();
		}
	};
	/**
	 * Handler created as a field of the activity, so it is bound to the main thread's Looper and
	 * every UI call below runs there. Replies are switched on what (request kind) and then on arg1
	 * (result code).
	 */
	protected Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// When CertTranHandler's static handleMessage reports true, the message is consumed
			// and none of the cases below run.
			if (CertTranHandler.handleMessage(msg)) {
				return;
			}

			switch (msg.what) {
				// Startup reply. 5100 stores the server URL carried in obj and sends the installed
				// versionName for a version check. 5101 shows update dialog 10007. 5103 shows the
				// text in obj with an exit button. Any other code shows a generic error.
				case 101: {
					if (msg.arg1 == 5100) {
						String urlString = msg.obj.toString();
						if (urlString != null) {
							AppState.serverUrl = urlString;
						}

						try {
							// If the package lookup fails, AppState.defaultVersion is sent
							// instead.
							AppState.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
							AppState.appVersion = AppState.defaultVersion;
						}

						PacketSender.checkAppVersion(AppState.appVersion);
					} else if (msg.arg1 == 5101) {
						try {
							// Any exception from showDialog here is swallowed, leaving no dialog.
							showDialog(10007);
						} catch (Exception e) {

						}
					} else if (msg.arg1 == 5103) {
						String content_str = msg.obj.toString();
						String title = getString(R.string.popup_title_alert);
						String btn = getString(R.string.dialog_btn_exit);

						showAlert(10001, title, content_str, btn);
					} else {
						String title = getString(R.string.popup_title_alert);
						String text = getString(R.string.unknown_error);
						String btn = getString(R.string.dialog_btn_exit);

						showAlert(10001, title, text, btn);
					}
					return;
				}

				// Per-site result. Only arg1 8700/8701 saves the entry, with merchantId in arg2
				// and a name/value pair in obj. Routing starts only once counter, inherited from
				// the base class along with tempeteCount, reaches tempeteCount.
				case 157: {
					DialogManager.dismissMessageDialog();

					// Other result codes only close the progress message, without counting.
					if (msg.arg1 != 8700 && msg.arg1 != 8701) {
						return;
					}

					int merchantId = msg.arg2;
					NameValuePair item = (NameValuePair) msg.obj;
					saveSiteEntry(item.value, merchantId, item.name);

					// counter is incremented before the test. If it was 2 and tempeteCount is 3,
					// this reply makes it 3 and continues; if it was 1, the method returns and
					// waits for the next reply.
					if (++counter < tempeteCount) {
						return;
					}
					DialogManager.dismissMessageDialog();

					// The login DB helper is created lazily so reloadSorted has an instance even
					// when no earlier screen set one.
					if (AppState.loginInfoDb == null) {
						AppState.loginInfoDb = new LoginInfoDbHelper(AppState.appContext);
					}

					AppState.accountList = AppState.loginInfoDb.reloadSorted();

					keypadController = new CertTranHandler(messageHandler);
					BaseActivity.startSyncTimer(AppState.appContext);

					Intent intent;

					// Same chain as goToNextScreen, except that fingerprintFlag is not tested and
					// the first login web view branch has no home-URL fallback, so the url extra
					// can be null here.
					if (mainFlag) {
						intent = new Intent(AppState.appContext, PartnerList.class);
					} else if (userInfoFlag) {
						intent = new Intent(AppState.appContext, ViewUserInfo.class);
					} else if (walletFlag) {
						intent = new Intent(AppState.appContext, ViewWallet.class);
					} else if (loginWebViewFlag) {
						String url = getApplicationContext().getSharedPreferences("LoginWebViewUrl", Context.MODE_PRIVATE).getString("LoginWebViewUrl", null);
						intent = new Intent(AppState.appContext, LoginWebView.class);
						intent.putExtra("sp_click", spClickFlag);
						intent.putExtra("url", url);
						intent.putExtra("activity_name", "");
					} else if (loginWebView2Flag) {
						// A non-empty loginUrl extra takes precedence; otherwise the stored
						// LoginWebViewUrl is used, which may be null.
						String url = (loginUrl!=null) && (!loginUrl.equals("")) ? loginUrl : getApplicationContext().getSharedPreferences("LoginWebViewUrl", Context.MODE_PRIVATE).getString("LoginWebViewUrl", null);
						intent = new Intent(AppState.appContext, LoginWebView.class);
						intent.putExtra("sp_click", spClickFlag);
						intent.putExtra("url", url);
						intent.putExtra("activity_name", "");
					} else if (partnerListFlag) {
						intent = new Intent(AppState.appContext, PartnerList.class);
					} else if (syncConfirmBackUpFlag) {
						intent = new Intent(AppState.appContext, ViewBackUp.class);
						intent.putExtra("confirm", true);
					} else if (syncBackUpFlag) {
						intent = new Intent(AppState.appContext, ViewBackUp.class);
						intent.putExtra("confirm", false);
					} else if (accountSettingFlag) {
						intent = new Intent(AppState.appContext, ViewAccAndKeyboardSetting.class);
					} else if (sendAccountRequest()) {
						return;
					} else {
						finishActivities(RESULT_OK);
						return;
					}

					startActivity(intent);
					finishActivities(RESULT_OK);
					return;
				}

				// 8900, 9001 and 9002 start fingerprint unlock when the device allows it; 9004 and
				// 9005 show the confirm dialog. Other codes only close the progress message.
				case 160: {
					DialogManager.dismissMessageDialog();

					int arg1 = msg.arg1;
					if (arg1 == 8900 || arg1 == 9001 || arg1 == 9002) {
						// The SDK check comes first, so the API 23 fingerprint calls are never
						// reached on older devices. isFingerprintHardwareDetected also fills
						// fingerprintManager, which checkFingerprintEnrolled needs later.
						if (Build.VERSION.SDK_INT >= 23
								&& prefs.getString("fingerprint_use", "").equals("YES")
								&& isFingerprintHardwareDetected()) {
							// startFingerprintAuth calls createDecryptCipher on this store, so it
							// must exist before that call.
							if (fingerprintKeyStore == null) {
								fingerprintKeyStore = FingerprintKeyStore.getInstance(ViewPinCheckLoadData.this);
							}
							startFingerprintAuth();
						}
					} else if (arg1 == 9004 || arg1 == 9005) {
						finishedFlag = false;

						Handler handler = new Handler();
						// A zero delay still queues the show behind the message being handled now,
						// and terminateFlag is checked when it runs.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (!terminateFlag) {
									loadingHandler.show();
								}
							}
						}, 0);
					}
					return;
				}

				// 4904 reloads the account info; 4905 shows dialog 21006, which onCreateDialog
				// does not list and so leaves to the base class.
				case 202: {
					if (msg.arg1 == 4904) {
						refreshAccountInfo(null);
					} else if (msg.arg1 == 4905) {
						showDialog(21006);
					}
					return;
				}

				// Any PIN-check reply clears the PIN screen flag first, so every branch below,
				// including unknown codes, releases it.
				case 103: {
					AppState.isPinCheckShowing = false;

					switch (msg.arg1) {
						// PIN accepted: continue to the destination chosen by the flags.
						case 5300: {
							goToNextScreen();
							return;
						}

						// Rejection whose message depends on the local login DB: at least one
						// stored account gives the free-use notice with a service-center button; a
						// null or empty list gives the no-member alert.
						case 5301: {
							DialogManager.dismissMessageDialog();

							ArrayList<AccountInfo> items = AppState.loginInfoDb.loadAll();

							if (items!=null) {
								if (items.size() > 0) {
									String title = getString(R.string.popup_title_alert);
									String text = getString(R.string.main_free_use);
									String btn = getString(R.string.service_center_call_button);

									showAlert(21005, title, text, btn);
									return;
								}
							}

							String title = getString(R.string.popup_title_alert);
							String text = getString(R.string.no_member);
							String btn = getString(R.string.ok);

							showAlert(10001, title, text, btn);
							return;
						}

						// 71002 is the unknown-error dialog with an exit button.
						case 5302: {
							DialogManager.dismissMessageDialog();

							showDialog(71002);
							return;
						}

						// Dialog 21008 is left to the base class's onCreateDialog.
						case 5303: {
							DialogManager.dismissMessageDialog();

							String title = getString(R.string.popup_title_alert);
							String text = getString(R.string.chagne_device_alert_and_phone_confirm);
							String btn = getString(R.string.ok);

							showAlert(21008, title, text, btn);
							return;
						}

						// Wrong PIN. arg2 carries the value shown in the retry message, and the
						// keypad is reset through showStyledPinRetry before the input box shakes.
						case 5304: {
							pinRetryLimit = msg.arg2;

							pinFailCount++;

							DialogManager.dismissMessageDialog();

							try {
								String language = AppUtils.getLocaleLanguage(AppState.appContext);

								// The count is formatted into the pin_retry resource; for example,
								// arg2 = 3 gives the message with 3 in place of its placeholder.
								SpannableString spanString = new SpannableString(getResources().getString(R.string.pin_retry, pinRetryLimit));

								// The first 22 characters are colored red for Korean and the first
								// 31 otherwise, and StyleSpan(0) applies the normal typeface. If
								// the formatted text is shorter than that end index, setSpan
								// throws and the catch shows the plain text instead.
								if (language!=null && language.equals("ko")) {
									spanString.setSpan(new ForegroundColorSpan(Color.rgb(255, 0, 0)), 0, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									spanString.setSpan(new StyleSpan(0), 0, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								} else {
									spanString.setSpan(new ForegroundColorSpan(Color.rgb(255, 0, 0)), 0, 31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									spanString.setSpan(new StyleSpan(0), 0, 31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								}

								showStyledPinRetry(spanString);
							} catch(Exception e) {
								showPinDescription(getResources().getString(R.string.pin_retry, pinRetryLimit));
							}

							if (AppState.appContext!=null) {
								// fillAfter keeps the input box at the animation's final frame;
								// shaking and vibration happen only while appContext is set.
								Animation shake = AnimationUtils.loadAnimation(AppState.appContext, R.anim.shake);
								shake.setFillAfter(true);

								RelativeLayout inPutbox = (RelativeLayout) findViewById(R.id.nf_num_pin_inputbox_layout);
								inPutbox.startAnimation(shake);
								AppUtils.vibrate2();
							}
							return;
						}

						// The keypad prompt is reset the same way in both branches. With no prior
						// 5304 reply, pinFailCount is 0 and dialog 71003 is shown; after any wrong
						// PIN, 71001 is shown.
						case 5305: {
							DialogManager.dismissMessageDialog();

							boolean firstFailure = pinFailCount==0;
							boolean fingerflag = fingerprintUseFlag.equals("YES");

							if (firstFailure) {
								if (fingerflag) {
									fingerImage.setVisibility(View.VISIBLE);
									showPinDescription(getString(R.string.pin_input2));
								} else {
									fingerImage.setVisibility(View.GONE);
									showPinDescription(getString(R.string.pin_input));
								}

								showDialog(71003);
							} else {
								if (fingerflag) {
									fingerImage.setVisibility(View.VISIBLE);
									showPinDescription(getString(R.string.pin_input2));
								} else {
									fingerImage.setVisibility(View.GONE);
									showPinDescription(getString(R.string.pin_input));
								}

								showDialog(71001);
							}
							return;
						}

						case 5306: {
							DialogManager.dismissMessageDialog();

							if (fingerprintUseFlag.equals("YES")) {
								fingerImage.setVisibility(View.VISIBLE);
								showPinDescription(getString(R.string.pin_input2));
							} else {
								fingerImage.setVisibility(View.GONE);
								showPinDescription(getString(R.string.pin_input));
							}

							// The email shown is the stored app-info email unless it is "empty" or
							// blank, in which case AppState.email is used. The first entry of
							// appInfoList must exist.
							String email = "";

							if (AppState.appInfoList.get(0).getEmail().equals("empty") || AppState.appInfoList.get(0).getEmail().equals("")) {
								email = AppState.email;
							} else {
								email = AppState.appInfoList.get(0).getEmail().toString();
							}

							String title = getString(R.string.popup_title_alert);
							String text = new StringBuilder()
									.append(getString(R.string.phonenumber_diff_email_confirm1))
									.append(email)
									.append(getString(R.string.phonenumber_diff_email_confirm2))
									.toString();

							String btn = getString(R.string.ok);

							showAlert(10000, title, text, btn);
							return;
						}

						// Same steps as 5306, built from the phonenumber_diff_use_email_confirm
						// message pair.
						case 5308: {
							DialogManager.dismissMessageDialog();

							if (fingerprintUseFlag.equals("YES")) {
								fingerImage.setVisibility(View.VISIBLE);
								showPinDescription(getString(R.string.pin_input2));
							} else {
								fingerImage.setVisibility(View.GONE);
								showPinDescription(getString(R.string.pin_input));
							}

							String email = "";

							if (AppState.appInfoList.get(0).getEmail().equals("empty") || AppState.appInfoList.get(0).getEmail().equals("")) {
								email = AppState.email;
							} else {
								email = AppState.appInfoList.get(0).getEmail().toString();
							}

							String title = getString(R.string.popup_title_alert);
							String text = new StringBuilder()
									.append(getString(R.string.phonenumber_diff_use_email_confirm1))
									.append(email)
									.append(getString(R.string.phonenumber_diff_use_email_confirm2))
									.toString();

							String btn = getString(R.string.ok);

							showAlert(10000, title, text, btn);
							return;
						}

						// Same steps as 5306, built from the chagne_device_alert_email_confirm
						// message pair.
						case 5309: {
							DialogManager.dismissMessageDialog();

							if (fingerprintUseFlag.equals("YES")) {
								fingerImage.setVisibility(View.VISIBLE);
								showPinDescription(getString(R.string.pin_input2));
							} else {
								fingerImage.setVisibility(View.GONE);
								showPinDescription(getString(R.string.pin_input));
							}

							String email = "";

							if (AppState.appInfoList.get(0).getEmail().equals("empty") || AppState.appInfoList.get(0).getEmail().equals("")) {
								email = AppState.email;
							} else {
								email = AppState.appInfoList.get(0).getEmail().toString();
							}

							String title = getString(R.string.popup_title_alert);
							String text = new StringBuilder()
									.append(getString(R.string.chagne_device_alert_email_confirm1))
									.append(email)
									.append(getString(R.string.chagne_device_alert_email_confirm2))
									.toString();

							String btn = getString(R.string.ok);

							showAlert(10000, title, text, btn);
							return;
						}

						// These four codes share dialog 71004, which clears the session token and
						// can restart this activity.
						case 5310:
						case 5311:
						case 5312:
						case 5313: {
							DialogManager.dismissMessageDialog();

							showDialog(71004);
							return;
						}

						// The alert id 21008 is handled by the base class; the prompt reset
						// matches 5306.
						case 5314: {
							DialogManager.dismissMessageDialog();

							if (fingerprintUseFlag.equals("YES")) {
								fingerImage.setVisibility(View.VISIBLE);
								showPinDescription(getString(R.string.pin_input2));
							} else {
								fingerImage.setVisibility(View.GONE);
								showPinDescription(getString(R.string.pin_input));
							}

							String title = getString(R.string.popup_title_alert);
							String text = getString(R.string.phonenumber_diff_and_phone_confirm);
							String btn = getString(R.string.ok);

							showAlert(21008, title, text, btn);
							return;
						}

						// Same as 5314 with the phonenumber_another_use_and_phone_confirm message.
						case 5315: {
							DialogManager.dismissMessageDialog();

							if (fingerprintUseFlag.equals("YES")) {
								fingerImage.setVisibility(View.VISIBLE);
								showPinDescription(getString(R.string.pin_input2));
							} else {
								fingerImage.setVisibility(View.GONE);
								showPinDescription(getString(R.string.pin_input));
							}

							String title = getString(R.string.popup_title_alert);
							String text = getString(R.string.phonenumber_another_use_and_phone_confirm);
							String btn = getString(R.string.ok);

							showAlert(21008, title, text, btn);
							return;
						}

						// 71005 reports that the app is paused and resets the keypad when closed.
						case 5316: {
							DialogManager.dismissMessageDialog();

							showDialog(71005);
							return;
						}

						// 71006 leads to the phone number input screen.
						case 5317: {
							DialogManager.dismissMessageDialog();

							showDialog(71006);
							return;
						}

						default:
							return;
					}
				}

				// Reply to the post-login request; 5400 through 5404 pick the next screen, and any
				// other code shows the unknown-error dialog.
				case 104: {
					switch (msg.arg1) {
						case 5400: {
							DialogManager.dismissMessageDialog();

							Intent intent;
							// Routing by partner count: 1 goes to Sending, 2 or more go to
							// PartnerList, and 0 goes to PartnerList in select mode when a PC is
							// connected, otherwise to RandNumInput.
							if (AppState.partnerCount > 0) {
								AppState.selectPartnerMode = false;
								if (AppState.partnerCount == 1) {
									intent = new Intent(AppState.appContext, Sending.class);
								} else {
									intent = new Intent(AppState.appContext, PartnerList.class);
								}
							} else if (AppState.pcConnected) {
								AppState.selectPartnerMode = true;
								intent = new Intent(AppState.appContext, PartnerList.class);
							} else {
								intent = new Intent(AppState.appContext, RandNumInput.class);
							}

							startActivity(intent);
							finishActivities(RESULT_OK);
							return;
						}

						case 5401: {
							DialogManager.dismissMessageDialog();

							// Whatever user_exit_click holds, the stored LoginWebViewUrl is opened
							// with "ViewMain" when it exists; otherwise control falls through to
							// the home URL below.
							String exitClick = getApplicationContext().getSharedPreferences("user_exit_click", Context.MODE_PRIVATE).getString("user_exit_click", "true");
							String url;
							if (exitClick.equals("false")) {
								url = getApplicationContext().getSharedPreferences("LoginWebViewUrl", Context.MODE_PRIVATE).getString("LoginWebViewUrl", null);
								if (url != null) {
									ActivityNavigator.openUrl(AppState.appContext, url, "ViewMain");
									finishActivities(RESULT_OK);
									return;
								}
							} else if (exitClick.equals("true")) {
								url = getApplicationContext().getSharedPreferences("LoginWebViewUrl", Context.MODE_PRIVATE).getString("LoginWebViewUrl", null);
								if (url != null) {
									ActivityNavigator.openUrl(AppState.appContext, url, "ViewMain");
									finishActivities(RESULT_OK);
									return;
								}
							} else {
								url = getApplicationContext().getSharedPreferences("LoginWebViewUrl", Context.MODE_PRIVATE).getString("LoginWebViewUrl", null);
								if (url != null) {
									ActivityNavigator.openUrl(AppState.appContext, url, "ViewMain");
									finishActivities(RESULT_OK);
									return;
								}
							}

							Context context = AppState.appContext;
							ActivityNavigator.openUrl(context, AppUtils.getHomeUrl(context), "ViewMain");
							finishActivities(RESULT_OK);
							return;
						}

						// 5403 and 5404 switch screens without closing the progress message first.
						case 5403: {
							startActivity(new Intent(AppState.appContext, ViewRestore.class));
							finishActivities(RESULT_OK);
							return;
						}

						case 5404: {
							startActivity(new Intent(AppState.appContext, ViewMakePassSending.class));
							finishActivities(RESULT_OK);
							return;
						}

						// Unknown result codes show 71002, whose exit button finishes with
						// RESULT_CANCELED.
						default: {
							DialogManager.dismissMessageDialog();

							showDialog(71002);
							return;
						}
					}
				}

				// 7100 returns without closing the progress message; 7101 reports no member; 7102
				// and 7103 report an unknown error.
				case 139: {
					switch (msg.arg1) {
						case 7100:
							return;

						case 7101: {
							DialogManager.dismissMessageDialog();

							String title = getString(R.string.popup_title_alert);
							String text = getString(R.string.no_member);
							String btn = getString(R.string.ok);

							showAlert(10001, title, text, btn);
							return;
						}

						case 7102:
						case 7103: {
							DialogManager.dismissMessageDialog();

							String title = getString(R.string.popup_title_alert);
							String text = getString(R.string.unknown_error);
							String btn = getString(R.string.ok);

							showAlert(10001, title, text, btn);
							return;
						}

						default: {
							DialogManager.dismissMessageDialog();
							return;
						}
					}
				}

				// On 7100 the backup notice is shown and goToNextScreen runs 2000 ms later; any
				// other code continues at once.
				case 140: {
					DialogManager.dismissMessageDialog();

					if (msg.arg1 == 7100) {
						String title = getString(R.string.popup_title_alert);
						String text = getString(R.string.itbackup);
						String btn = getString(R.string.ok);

						showAlert(10018, title, text, btn);

						// This Handler is bound to the main thread, so the delayed goToNextScreen
						// runs there too.
						final Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								goToNextScreen();
							}
						}, 2000);
					} else {
						goToNextScreen();
					}
					return;
				}

				// 8000 asks the server to check the subscription, with type "2", order type "AG"
				// and the stored orderId; 8001 shows the purchase failure alert.
				case 149: {
					if (msg.arg1 == 8000) {
						String email = "";

						// When appInfoList is non-null its first entry must exist; an "empty" or
						// blank email or guid is sent as "".
						if (AppState.appInfoList != null) {
							if (!AppState.appInfoList.get(0).getEmail().equals("empty") &&
									!AppState.appInfoList.get(0).getEmail().equals("")) {
								email = AppState.appInfoList.get(0).getEmail();
							}
						}

						String guid = "";

						if (AppState.appInfoList != null) {
							if (!AppState.appInfoList.get(0).getGuid().equals("empty") &&
									!AppState.appInfoList.get(0).getGuid().equals("")) {
								guid = AppState.appInfoList.get(0).getGuid();
							}
						}

						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppState.appContext);
						String orderId = sp.getString("inapp_orderId", "");

						PacketSender.checkSubscription(
							guid,
							"",
							email,
							"2",
							"AG",
							orderId
						);
					} else if (msg.arg1 == 8001) {
						// Codes other than 8000 close the progress message; only 8001 adds an
						// alert.
						DialogManager.dismissMessageDialog();

						String title = getString(R.string.inapp_title);
						String text = getString(R.string.inapp_fail);
						String btn = getString(R.string.ok);

						showAlert(10000, title, text, btn);
					} else {
						DialogManager.dismissMessageDialog();
					}
					return;
				}

				// Site request. The message is acted on only when the top task's activity class
				// equals AppState.topClassName; if the lookup throws, the check is skipped and
				// processing continues.
				case 150: {
					try {
						// getRunningTasks(1) returns at most one task, and get(0) throws on an
						// empty list, which the catch absorbs.
						ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
						String className = am.getRunningTasks(1).get(0).topActivity.getClassName();

						if (!AppState.topClassName.equals(className)) {
							return;
						}
					} catch (Exception e) {
					}

					// Only 8102 and 8103 carry a request: obj holds the parameters and arg2 the
					// merchant id.
					if (msg.arg1 != 8102 && msg.arg1 != 8103) {
						return;
					}

					int merchantId = msg.arg2;
					String params = msg.obj.toString();

					sendSiteRequest(params, merchantId);
					return;
				}

				// Withdraw reply; only 10600 clears the app cache and shows the withdrawal
				// message.
				case 178: {
					if (msg.arg1 != 10600) {
						return;
					}

					AppUtils.clearAppCache(ViewPinCheckLoadData.this);

					String title = getString(R.string.popup_title_alert);
					String text = getString(R.string.whitdraw_message);
					String btn = getString(R.string.ok);

					showAlert(10001, title, text, btn);
					return;
				}

				// Terminate reply; 10600 resets terminateStatus to "0" and moves to the success
				// screen.
				case 179: {
					if (msg.arg1 == 10600) {
						AppState.terminateStatus = "0";

						Intent intent = new Intent(ViewPinCheckLoadData.this, ViewTerminateSuccess.class);
						setResult(RESULT_OK);
						startActivity(intent);
						finishActivities(RESULT_OK);
					}
					return;
				}

				default:
					return;
			}
		}
	};

	/**
	 * No action is taken when the fingerprint failure prompt is dismissed.
	 */
	@Override
	public void onAuthFailureDismiss() {
	}

	/**
	 * Uses the cryptoObject field that was given to startListening rather than anything passed by
	 * the helper. Listening is stopped even when appContext is null and the unlock is skipped.
	 */
	@Override
	public void onAuthSuccess() {
		if (AppState.appContext != null) {
			onFingerprintAuthenticated(cryptoObject);
		}
		fingerprintHelper.stopListening();
	}

	/**
	 * Resets the keypad mask and clears the input through clickDefault, then shows the styled
	 * retry text. The views are looked up again on each call.
	 */
	private void showStyledPinRetry(SpannableString spanString) {
		String pin_title2 = getString(R.string.password_word);
		descSecondText = (TextView) findViewById(R.id.nf_num_pin_desc_second);

		keypad.setInputMask(pin_title2);
		descSecondText.setText(spanString, TextView.BufferType.SPANNABLE);
		keypad.clickDefault();

		passTitle2 = (TextView) findViewById(R.id.nshc_input_pass_title2);
		passTitle2.setVisibility(View.GONE);
	}

	/**
	 * Plain-text twin of showStyledPinRetry: same keypad reset and the same hidden second title.
	 */
	private void showPinDescription(String desc) {
		String pin_title2 = getString(R.string.password_word);
		descSecondText = (TextView) findViewById(R.id.nf_num_pin_desc_second);

		keypad.setInputMask(pin_title2);
		descSecondText.setText(desc);
		keypad.clickDefault();

		passTitle2 = (TextView) findViewById(R.id.nshc_input_pass_title2);
		passTitle2.setVisibility(View.GONE);
	}

	/**
	 * Adds nothing to the base class reset.
	 */
	@Override
	protected void resetData() {
		super.resetData();
	}

	/**
	 * Starts fingerprint unlock only when both stored fingerprint values are non-empty and
	 * checkFingerprintEnrolled passes; that check shows its own alert on failure.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void startFingerprintAuth() {
		String pinValue = prefs.getString("fingerprint_data", "");
		String ivValue = prefs.getString("fingerprint_idata", "");

		// The "" defaults mean that a missing key fails this test.
		if (!pinValue.equals("") && !pinValue.equals(null) && !ivValue.equals("") && !ivValue.equals(null)) {
			if (checkFingerprintEnrolled()) {
				cipher = fingerprintKeyStore.createDecryptCipher();

				// A null decrypt cipher removes every fingerprint setting, plus the accessibility
				// skip key, and shows dialog 100 asking the user to register again.
				if (cipher==null) {

					// commit writes synchronously, so the keys are gone before the dialog appears.
					SharedPreferences sp2 = PreferenceManager.getDefaultSharedPreferences(this);
					SharedPreferences.Editor e2 = sp2.edit();
					e2.remove("fingerprint_use");
					e2.remove("fingerprint_data");
					e2.remove("fingerprint_idata");
					e2.remove("accessibillty_skip");
					e2.commit();

					showDialog(100);
				} else {
					// The ready flag and cryptoObject outlive this call so that onResume can call
					// startListening again.
					fingerprintReady = true;
					cryptoObject = new FingerprintManager.CryptoObject(cipher);
					fingerprintHelper = new FingerprintAuthHelper(getSystemService(FingerprintManager.class), (ImageView) findViewById(R.id.finger_img), this);
					fingerprintHelper.startListening(cryptoObject);
				}
			}
		}
	}

	/**
	 * Any exception, including a null manager, yields false. On success, fingerprintManager is
	 * left set for checkFingerprintEnrolled.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private boolean isFingerprintHardwareDetected() {
		try {
			fingerprintManager = getSystemService(FingerprintManager.class);
			return fingerprintManager.isHardwareDetected();
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Checks, in order, a secure lock screen, enrolled fingerprints and the runtime permission.
	 * The first failure shows an alert naming it and returns false.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public boolean checkFingerprintEnrolled() {
		if (keyguardManager == null) {
			keyguardManager = getSystemService(KeyguardManager.class);
		}
		if (keyguardManager == null) {
			fingerprintManager = getSystemService(FingerprintManager.class);
		}

		String title;
		int messageId;
		// fingerprintManager is not looked up here when keyguardManager is found, so the caller
		// must run isFingerprintHardwareDetected first, as the 160 reply does.
		if (!keyguardManager.isKeyguardSecure()) {
			title = getString(R.string.finger);
			messageId = R.string.iskeyguardsecure;
		} else if (!fingerprintManager.hasEnrolledFingerprints()) {
			title = getString(R.string.finger);
			messageId = R.string.hasenrolledfingerprints;
		} else {
			if (hasFingerprintPermission()) {
				return true;
			}
			title = getString(R.string.finger);
			messageId = R.string.checkpermission;
		}

		showAlert(10000, title, getString(messageId), getString(R.string.ok));
		return false;
	}

	/**
	 * A null result only closes the progress dialog. Otherwise the authenticated cipher either
	 * encrypts a new PIN or decrypts the stored one, depending on fingerprintRegistering.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void onFingerprintAuthenticated(FingerprintManager.CryptoObject authResult) {
		if (authResult != null) {
			Cipher cipherx = authResult.getCipher();
			if (fingerprintRegistering) {
				handleFingerprintEncrypt(cipherx);
			} else {
				handleFingerprintDecrypt(cipherx);
			}
		} else {
			dismissProgressDialog();
		}
	}

	/**
	 * Encrypts the PIN held by DialogManager.lock and stores it Base64-encoded under
	 * fingerprint_data. A null or empty PIN stores nothing; any exception closes the progress
	 * dialog.
	 */
	private void handleFingerprintEncrypt(Cipher cipherInit) {
		try {

			if (cipherInit!=null) {
				String source = DialogManager.lock.getPin();
				if (source!=null && !source.equals("")) {
					// getBytes uses the platform default charset, while the decrypt path reads the
					// result back as UTF-8.
					byte[] bytes = cipherInit.doFinal(source.getBytes());
					SharedPreferences.Editor e = prefs.edit();
					e.putString("fingerprint_data", Base64.encodeToString(bytes, Base64.DEFAULT));
					e.apply();

					// Fingerprint use is marked YES only after the encrypted data has been
					// written, and the held PIN is cleared afterwards.
					SharedPreferences.Editor e2 = prefs.edit();
					e2.putString("fingerprint_use", "YES");
					e2.apply();

					DialogManager.lock.clearPin();
				}
			} else {
				dismissProgressDialog();
			}
		} catch (Exception e) {
			dismissProgressDialog();
		}
	}

	/**
	 * Reverses handleFingerprintEncrypt: Base64-decodes fingerprint_data, decrypts it with the
	 * authenticated cipher, and sends the result to verifyPin like a typed PIN. Its reply arrives
	 * as a 103 message.
	 */
	private void handleFingerprintDecrypt(Cipher cipherInit) {
		try {
			if (cipherInit!=null) {
				// An absent key decodes to an empty array, and doFinal on that can throw one of
				// the caught exceptions.
				byte[] encryped = prefs.getString("fingerprint_data", "").getBytes();
				byte[] decode = Base64.decode(encryped, Base64.DEFAULT);

				byte[] decrypted = cipherInit.doFinal(decode);
				// Only padding, block-size and encoding errors are caught here; other exceptions
				// propagate to the caller.
				String decryptedString = new String(decrypted, "UTF-8");


				String title = getString(R.string.loading_login);
				DialogManager.showMessage(this, title, false);

				SharedPreferences pref = getApplicationContext().getSharedPreferences("file_gcm_id", Context.MODE_PRIVATE);
				String rid = pref.getString("file_gcm_id", "");

				String email = AppState.appInfoList.get(0).getEmail();
				// Unlike confirmPinEntry, this path replaces a null, blank or "empty" stored email
				// with AppState.email.
				if ((email == null) || email.equals("") || email .equals("empty"))
					email = AppState.email;

				PacketSender.verifyPin(
						AppState.appInfoList.get(0).getGuid(),
						AppState.appInfoList.get(0).getPhoneNum(),
						AppState.appInfoList.get(0).getDeviceId(),
						email,
						decryptedString,
						AppState.appVersion,
						rid,
						AppUtils.getLogoutTime(this)
				);

			} else {
				dismissProgressDialog();
			}
		} catch (BadPaddingException|IllegalBlockSizeException|UnsupportedEncodingException e) {
			dismissProgressDialog();
		}
	}

	/**
	 * Runs only when the current first entry has a real email. It reloads app info from the DB and
	 * copies phone number, guid and vender into AppState; if the reloaded data lacks an email, the
	 * user is sent to PinReg.
	 */
	public void refreshAccountInfo(String message) {
		ArrayList<AppInfo> accounts = AppState.appInfoList;
		if (accounts != null && !accounts.get(0).getEmail().equals("empty") && !AppState.appInfoList.get(0).getEmail().equals("")) {
			AppState.appInfoList = AppState.appInfoDb.getAll();
			AppState.vendorId = AppState.appInfoList.get(0).getPhoneNum().toString();
			AppState.loginId = AppState.appInfoList.get(0).getGuid();
			AppState.subsId = AppState.appInfoList.get(0).getVender();

			ArrayList<AppInfo> reloaded = AppState.appInfoList;
			// The reloaded list must have at least one entry whenever it is non-null.
			if (reloaded == null || reloaded.get(0).getEmail().equals("empty") || AppState.appInfoList.get(0).getEmail().equals("")) {
				DialogManager.dismissMessageDialog();
				startActivity(new Intent(AppState.appContext, PinReg.class));
				finishActivities(RESULT_OK);
			}
		}
	}

	/**
	 * Hides the keypad with code 8 when it is visible and always stops its headset receiver.
	 */
	public void releaseKeypad() {
		if (keypad.getKeypadVisibility() == View.VISIBLE) {
			keypad.hideWithCode(8);
		}
		keypad.stopHeadsetReceiver();
	}

	/**
	 * Builds the PIN keypad: tag "et3", four-character limit, and a prompt that depends on
	 * fingerprintUseFlag. It needs keypad, fingerImage and fingerprintUseFlag to be set first.
	 */
	public void setupKeypad() {
		if (keypad.getKeypadVisibility() == View.VISIBLE) {
			keypad.hideWithCode(8);
		}

		// This tag must match the one onKeypadEvent compares at its data check; otherwise every
		// keypad event is ignored.
		keypad.setKeyData("et3");
		keypad.setCallback(new com.melvivio.nfilter.command.view.ResultListener() {
			@Override
			public void onResult(com.melvivio.nfilter.command.view.CommandData commandData) {
				onKeypadEvent(commandData);
			}
		});

		// The mask text is the same password_word string that showPinDescription restores after
		// each reset.
		keypad.setInputMask(getString(R.string.password_word));
		if (fingerprintUseFlag.equals("YES")) {
			fingerImage.setVisibility(View.VISIBLE);
			keypad.setLegacyKey(getString(R.string.pin_input2));
		} else {
			fingerImage.setVisibility(View.GONE);
			keypad.setLegacyKey(getString(R.string.pin_input));
		}
		// The limit of 4 matches the four indicator views updated in onKeypadEvent.
		keypad.setInputLimit(4);
		keypad.showKeypad(-5966904678378991858L);

		// The optional sixth input view is hidden so that only the four-dot row shows.
		LinearLayout layout = (LinearLayout) findViewById(R.id.nf_input_view_6);
		layout.setVisibility(View.GONE);

		passTitle2 = (TextView) findViewById(R.id.nshc_input_pass_title2);
		passTitle2.setVisibility(View.GONE);
	}

	/**
	 * Handles keypad results. Any of the three listed timestamps hides the keypad; other events
	 * update the dots and, at status 4 or more, submit the PIN.
	 */
	public void onKeypadEvent(com.melvivio.nfilter.command.view.CommandData commandData) {
		// these three event types only close the keypad
		if (commandData.getTimestamp() != 660169175562888022L
				&& commandData.getTimestamp() != 7265331176354107495L
				&& commandData.getTimestamp() != -5743565934200411539L) {
			// Negative status values are dropped without touching the dots.
			if (commandData.getStatus()>=0) {
				// Events carrying data other than "et3" are ignored.
				if (new String(commandData.getData()).equals("et3")) {

					commandData.getSummary();
					commandData.getStatus();
					commandData.getFooter();
					commandData.getTag();
					// The label is kept in pinInput for confirmPinEntry and firstPin.
					pinInput = commandData.getLabel();

					// Dots follow the length of the converted input: a length of 3 selects dots 0
					// to 2 and clears dot 3. Any length outside 0 to 4 leaves the dots unchanged.
					int encryptedInputLength = new String(com.melvivio.nfilter.util.NFilterUtils.getInstance().hashToBytes(pinInput)).length();

					switch (encryptedInputLength) {
						case 0: {
							findViewById(R.id.nf_input_view_4_0).setSelected(false);
							findViewById(R.id.nf_input_view_4_1).setSelected(false);
							findViewById(R.id.nf_input_view_4_2).setSelected(false);
							findViewById(R.id.nf_input_view_4_3).setSelected(false);

							break;
						}

						case 1: {
							findViewById(R.id.nf_input_view_4_0).setSelected(true);
							findViewById(R.id.nf_input_view_4_1).setSelected(false);
							findViewById(R.id.nf_input_view_4_2).setSelected(false);
							findViewById(R.id.nf_input_view_4_3).setSelected(false);

							break;
						}

						case 2: {
							findViewById(R.id.nf_input_view_4_0).setSelected(true);
							findViewById(R.id.nf_input_view_4_1).setSelected(true);
							findViewById(R.id.nf_input_view_4_2).setSelected(false);
							findViewById(R.id.nf_input_view_4_3).setSelected(false);

							break;
						}

						case 3: {
							findViewById(R.id.nf_input_view_4_0).setSelected(true);
							findViewById(R.id.nf_input_view_4_1).setSelected(true);
							findViewById(R.id.nf_input_view_4_2).setSelected(true);
							findViewById(R.id.nf_input_view_4_3).setSelected(false);

							break;
						}

						case 4: {
							findViewById(R.id.nf_input_view_4_0).setSelected(true);
							findViewById(R.id.nf_input_view_4_1).setSelected(true);
							findViewById(R.id.nf_input_view_4_2).setSelected(true);
							findViewById(R.id.nf_input_view_4_3).setSelected(true);

							break;
						}
					}

					// Submission happens only at status 4 or more, independent of the dot count
					// shown above.
					if (commandData.getStatus()>=4) {
						confirmPinEntry();
					}
				}
			}
			return;
		}

		keypad.hideWithCode(8);
	}

	/**
	 * With pinAttempt at 0, the PIN is remembered, held in DialogManager.lock and sent for
	 * verification; the 103 reply then drives the screen. Otherwise a matching second entry
	 * registers the PIN, and a mismatch resets the counter and asks again.
	 */
	public void confirmPinEntry() {
		// pinAttempt is reset to 0 on both outcomes of the second entry.
		if (pinAttempt==0) {
			firstPin = pinInput;

			String title = getString(R.string.loading_login);
			DialogManager.showMessage(this, title, false);

			// rid is the stored "file_gcm_id" value, or "" when none is saved.
			SharedPreferences pref = getApplicationContext().getSharedPreferences("file_gcm_id", Context.MODE_PRIVATE);
			String rid = "";
			rid = pref.getString("file_gcm_id", "");

			// The PIN is held for the fingerprint registration that may follow (RegistFingerPrint).
			DialogManager.lock.pinToSha256(com.melvivio.nfilter.util.NFilterUtils.getInstance().hashToBytes(pinInput));
			PacketSender.verifyPin(
					AppState.appInfoList.get(0).getGuid(),
					AppState.appInfoList.get(0).getPhoneNum(),
					AppState.appInfoList.get(0).getDeviceId(),
					AppState.appInfoList.get(0).getEmail(),
					new String(com.melvivio.nfilter.util.NFilterUtils.getInstance().hashToBytes(pinInput)),
					AppState.appVersion,
					rid,
					AppUtils.getLogoutTime(this)
			);

		} else {
			// A mismatch prompts with re_password2 without clearing firstPin.
			if (firstPin.equals(pinInput)) {
				keypadController.showAlert(getString(R.string.regist_ing_password));

				SharedPreferences pref = getApplicationContext().getSharedPreferences("file_gcm_id", Context.MODE_PRIVATE);
				String rid = "";
				rid = pref.getString("file_gcm_id", "");

				// number entered manually by the user
				pref = getApplicationContext().getSharedPreferences("NotUseTelNum", Context.MODE_PRIVATE);
				String tel = "";
				tel = pref.getString("NotUseTelNum", "0");

				// tel comes from "NotUseTelNum" and defaults to "0" when nothing was stored.
				PacketSender.registerPin(
					AppState.appInfoList.get(0).getGuid(),
					AppState.appInfoList.get(0).getPhoneNum(),
					AppState.appInfoList.get(0).getEmail(),
					AppState.appVersion,
					rid,
					AppState.appInfoList.get(0).getDeviceId(),
					new String(com.melvivio.nfilter.util.NFilterUtils.getInstance().hashToBytes(pinInput)),
					tel
				);

				// Both fields are cleared so that the next entry starts a fresh verification.
				firstPin = "";
				pinAttempt = 0;
			} else {
				pinAttempt = 0;
				showPinDescription(getResources().getString(R.string.re_password2));
			}
		}
	}

	/**
	 * Replaces the controller so that later results are posted to messageHandler.
	 */
	public void createKeypadController() {
		keypadController = new CertTranHandler(messageHandler);
	}

	/**
	 * The keypad is updated before the base class processes the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		keypad.update();

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Routes after a successful PIN check. With no stored account list, only saveLanguage runs;
	 * otherwise logos load, the progress message closes, and the first set flag picks the next
	 * activity.
	 */
	public void goToNextScreen() {
		if (AppState.loginInfoDb == null) {
			AppState.loginInfoDb = new LoginInfoDbHelper(AppState.appContext);
		}

		AppState.accountList = AppState.loginInfoDb.reloadSorted();

		// This class's name is passed so that saveLanguage can refer back to this screen.
		if (AppState.accountList==null) {
			String arg = "com.TelsaTo.ViewPinCheckLoadData";
			saveLanguage (arg);
		} else {
			loadLogoImages();

			DialogManager.dismissMessageDialog();

			Intent intent = null;

			if (mainFlag) {
				intent = new Intent(AppState.appContext, PartnerList.class);
			} else if (userInfoFlag) {
				intent = new Intent(AppState.appContext, ViewUserInfo.class);
			} else if (walletFlag) {
				intent = new Intent(AppState.appContext, ViewWallet.class);
			} else if (loginWebViewFlag) {
				// A missing stored URL falls back to the home URL, so LoginWebView gets a non-null
				// url here.
				String url = getApplicationContext().getSharedPreferences("LoginWebViewUrl", Context.MODE_PRIVATE).getString("LoginWebViewUrl", null);
				if (url==null) {
					url = AppUtils.getHomeUrl(AppState.appContext);
				}
				intent = new Intent(AppState.appContext, LoginWebView.class);
				intent.putExtra("sp_click", spClickFlag);
				intent.putExtra("url", url);
				intent.putExtra("activity_name", "");
				startActivity(intent);
				finishActivities(RESULT_OK);
				return;
			} else if (loginWebView2Flag) {
				// An empty loginUrl is treated the same as a missing one.
				String url = (loginUrl!=null) && (!loginUrl.equals("")) ? loginUrl : getApplicationContext().getSharedPreferences("LoginWebViewUrl", Context.MODE_PRIVATE).getString("LoginWebViewUrl", null);
				intent = new Intent(AppState.appContext, LoginWebView.class);
				intent.putExtra("sp_click", spClickFlag);
				intent.putExtra("url", url);
				intent.putExtra("activity_name", "");
				startActivity(intent);
				finishActivities(RESULT_OK);
				return;
			} else if (partnerListFlag) {
				intent = new Intent(AppState.appContext, PartnerList.class);
			} else if (syncConfirmBackUpFlag) {
				intent = new Intent(AppState.appContext, ViewBackUp.class);
				intent.putExtra("confirm", true);
			} else if (syncBackUpFlag) {
				intent = new Intent(AppState.appContext, ViewBackUp.class);
				intent.putExtra("confirm", false);
			} else if (accountSettingFlag) {
				intent = new Intent(AppState.appContext, ViewAccAndKeyboardSetting.class);
			} else if (fingerprintFlag) {
				intent = new Intent(AppState.appContext, RegistFingerPrint.class);
			} else if (sendAccountRequest()) {
				return;
			} else {
				finishActivities(RESULT_OK);
				return;
			}

			startActivity(intent);
			finishActivities(RESULT_OK);
		}
	}

	/**
	 * Terminate and withdraw only send their request and wait for the reply (179, 178); false when
	 * neither was asked for.
	 */
	private boolean sendAccountRequest() {
		// Terminate is chosen before withdraw when both are requested.
		if (terminateFlag) {
			PacketSender.terminateAccount(
				AppState.deviceKey,
				AppState.vendorId
			);
		} else if (whitdrawText!=null && !whitdrawText.equals("")) {
			PacketSender.withdraw(whitdrawText);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Results from launched activities are left to the base class.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only the join button is handled; it opens the agreement screen and finishes.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.btn_join) {
			DialogManager.dismissMessageDialog();
			startActivity(new Intent(AppState.appContext, AgreeMain.class));
			finishActivities(RESULT_OK);
		}
	}

	/**
	 * Order matters: the layout must be set before any findViewById, prefs before
	 * fingerprintUseFlag, and both before setupKeypad reads them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Zero animation resources suppress the transition into this screen.
		overridePendingTransition(0, 0);

		setContentView(R.layout.view_pin);

		// Each flag defaults to false when its extra is missing.
		walletFlag = getIntent().getBooleanExtra("wallet", false);
		userInfoFlag = getIntent().getBooleanExtra("user_info", false);
		mainFlag = getIntent().getBooleanExtra("GotoViewMain", false);
		terminateFlag = getIntent().getBooleanExtra("terminate", false);
		loginWebViewFlag = getIntent().getBooleanExtra("login_web_view", false);
		loginWebView2Flag = getIntent().getBooleanExtra("login_web_view2", false);
		syncBackUpFlag = getIntent().getBooleanExtra("ViewSyncBackUp", false);
		syncConfirmBackUpFlag = getIntent().getBooleanExtra("ViewSyncConfirmBackUp", false);
		partnerListFlag = getIntent().getBooleanExtra("PartnerList", false);
		accountSettingFlag = getIntent().getBooleanExtra("ViewAccAndKeyboardSetting", false);
		spClickFlag = getIntent().getBooleanExtra("sp_click", false);
		// Both string extras may be null here.
		loginUrl = getIntent().getStringExtra("url");
		fingerprintFlag = getIntent().getBooleanExtra("fingerprint", false);
		whitdrawText = getIntent().getStringExtra("whitdraw_text");

		// Default preferences hold the fingerprint and in-app purchase keys used throughout the
		// class.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		descSecondText = (TextView) findViewById(R.id.nf_num_pin_desc_second);
		fingerImage = (ImageView) findViewById(R.id.finger_img);
		fingerprintUseFlag = prefs.getString("fingerprint_use", "");

		// The keypad is created and configured before setupKeypad shows it.
		keypad = new com.melvivio.nfilter.SecureKeypad(this);
		com.melvivio.nfilter.util.DebugLogger.enabled = false;
		keypad.setDimBackground(true);
		keypad.setSecureInput(true);
		keypad.setSecretKey(AppState.keypadKey);
		keypad.setShuffleKeys(true);

		TextView descView;
		descView = (TextView) findViewById(R.id.nf_num_pin_desc);

		// Pressing submit on this dialog retries the billing connection through BillingHelper.
		loadingHandler = new ExitConfirmDialog(this);
		loadingHandler.setSubmitListener(new ExitConfirmDialog.OnSubmitListener() {
			@Override
			public void onSubmit(View v) {
				inAppBilling.startConnection(purchasesUpdatedListener, billingHandler);
			}
		});

		// skipLock is reset each time this screen is created.
		AppState.skipLock = false;

		setupKeypad();

		// A controller must exist before the start tasks below are called on it.
		keypadController = new CertTranHandler(messageHandler);


		// Outside mode two, the start tasks run only when there is no session token or the lock's
		// DEK is null. startTaskThread2 is used when no saved key data exists, and startTaskThread
		// otherwise.
		if (!CertTranHandler.isModeTwo()) {


			if ((AppState.sessionToken==null) || AppState.sessionToken.equals("") || DialogManager.lock.dekIsNull()==1) {
				if (AppState.savedKeyData==null) {
					keypadController.startTaskThread2();
				} else {
					keypadController.startTaskThread();
				}
			}
		} else {
			// In mode two, the subscription check is sent with type "3" instead of starting the
			// tasks.
			String internalCode = AppState.vendorId;
			String guid = "";
			String email = "";

			email = AppState.appInfoList !=null && !AppState.appInfoList.get(0).getEmail().equals("empty") &&
					!AppState.appInfoList.get(0).getEmail().equals("") ? AppState.appInfoList.get(0).getEmail() : "";

			guid = AppState.appInfoList !=null && !AppState.appInfoList.get(0).getGuid().equals("empty") &&
					!AppState.appInfoList.get(0).getGuid().equals("") ? AppState.appInfoList.get(0).getGuid() : "";

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppState.appContext);
			String orderId = sp.getString("inapp_orderId", "");
			String orderType = "AG";

			// With no stored orderId, the order type is sent as "" instead of "AG"; for example,
			// "" and "" rather than "AG" and "".
			if (orderId.equals("")) {
				orderType = "";
			}

			PacketSender.checkSubscription(
					guid,
					internalCode,
					email,
					"3",
					orderType,
					orderId
			);


		}

		// BillingHelper serves the billingHandler steps and the confirm dialog; billingClient
		// below is a separate client used only for the purchase query.
		inAppBilling = new BillingHelper(this);

		BillingClient.Builder clientBuilder = BillingClient.newBuilder(this);

		// The same purchasesUpdatedListener serves both this client and BillingHelper's
		// connection.
		clientBuilder.enablePendingPurchases();
		clientBuilder.setListener(purchasesUpdatedListener);

		billingClient = clientBuilder.build();
		// Setup is asynchronous, so the query below runs after onCreate has returned.
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				// 0 is the library's OK response code; any other result only shows a short error
				// toast.
				if (billingResult.getResponseCode() == 0) {
					billingClient.queryPurchasesAsync("subs", new PurchasesResponseListener() {
						@Override
						public void onQueryPurchasesResponse(BillingResult queryResult, List<Purchase> billingPurchases) {

							if (queryResult.getResponseCode() == 0) {
								// Each owned subscription is checked in list order, so a later
								// non-matching purchase clears keys that an earlier match stored.
								if (billingPurchases.size() > 0) {
									for (Purchase purchase : billingPurchases) {
										final BillingState item = new BillingState();
										try {
											// The JSON fields go into BillingState setters with
											// different names: packageName into sku, productId
											// into token, autoRenewing into ready. The match test
											// below reads them back through those getters.
											JSONObject object = new JSONObject(purchase.getOriginalJson());
											item.setMessage(object.optString("orderId"));
											item.setSku(object.optString("packageName"));
											item.setToken(object.optString("productId"));
											item.setTimeoutMillis(object.optLong("purchaseTime"));
											item.setErrorMessage(object.optString("purchaseState"));
											item.setTitle(object.optString("purchaseToken"));
											item.setRetryCount(object.optInt("quantity"));
											item.setReady(object.optBoolean("autoRenewing"));
											item.setRenewing(object.optBoolean("acknowledged"));
										} catch (JSONException e) {
											e.printStackTrace();
										}

										String packageName = getPackageName();

										// A match needs this app's package name, the expected
										// product id and auto-renewal.
										if (packageName.equals(item.getSku()) &&
												"telsato_month".equals(item.getToken()) &&
												item.isReady()) {
											SharedPreferences.Editor e = prefs.edit();
											e.putString("inapp_purchase_json", purchase.getOriginalJson());
											e.putString("inapp_signature", purchase.getSignature());
											e.putString("inapp_orderId", purchase.getOrderId());
											e.apply();

											PacketSender.sendPurchaseReceipt(
													purchase.getOriginalJson(),
													purchase.getSignature()
											);
										} else {
											// putString with null removes the key, so the check at
											// 1439 later sees "" for orderId.
											SharedPreferences.Editor e = prefs.edit();
											e.putString("inapp_purchase_json", null);
											e.putString("inapp_signature", null);
											e.putString("inapp_orderId", null);
											e.apply();

											// The dialog is queued rather than shown inside the
											// billing callback, and terminateFlag is checked when
											// it runs.
											Handler handler = new Handler();
											handler.postDelayed(new Runnable() {
												@Override
												public void run() {
													if (!terminateFlag) {
														loadingHandler.show();
													}
												}
											}, 0);
										}
									}
								} else {
									// An empty purchase list is handled like a non-matching
									// purchase.
									SharedPreferences.Editor e = prefs.edit();
									e.putString("inapp_purchase_json", null);
									e.putString("inapp_signature", null);
									e.putString("inapp_orderId", null);
									e.apply();

									Handler handler = new Handler();
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (!terminateFlag) {
												loadingHandler.show();
											}
										}
									}, 0);
								}
							}
						}
					});
				} else {
					Toast.makeText(ViewPinCheckLoadData.this, "일시적인 오류가 발생 했습니다.\n잠시 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
				}
			}

			// No reconnection is attempted here; the confirm dialog's submit is the retry path.
			@Override
			public void onBillingServiceDisconnected() {

			}
		});
	}

	/**
	 * One shared alertDialog is reused and reconfigured for each id; ids not listed fall back to
	 * the base class. 990000 returns DialogManager's progress dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// The base result is returned only for unlisted ids.
		Dialog dialog = super.onCreateDialog(id);

		switch (id) {
			// Shown when startFingerprintAuth had to wipe the fingerprint settings.
			case 100:
				if (alertDialog == null) {
					alertDialog = new AlertPopup(this);
				}

				alertDialog.setTitleText(getString(R.string.finger));
				alertDialog.setMessageText(getString(R.string.addfinger));
				alertDialog.setButton("확 인", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						removeDialog(100);
					}
				});
				break;
			// Both the button and the close control open AppState.updateUrl and finish with
			// RESULT_CANCELED.
			case 10007:
				if (alertDialog == null) {
					alertDialog = new AlertPopup(this);
				}

				alertDialog.setTitleText(getString(R.string.popup_title_alert));
				alertDialog.setMessageText(getString(R.string.new_version));
				alertDialog.setButton(getString(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						removeDialog(10007);
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppState.updateUrl));
						startActivity(intent);
						finishActivities(RESULT_CANCELED);
					}
				});
				alertDialog.setCloseListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						removeDialog(10007);
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppState.updateUrl));
						startActivity(intent);
						finishActivities(RESULT_CANCELED);
					}
				});

				break;
			// Returns the shared progress dialog, not the alert.
			case 990000:
				return DialogManager.progressDialog;
			// The email uses the same fallback as the 5306 reply; the first app-info entry must
			// exist.
			case 71001:
				if (alertDialog == null) {
					alertDialog = new AlertPopup(this);
				}

				alertDialog.setTitleText(getString(R.string.popup_title_alert));

				if (AppState.appInfoList.get(0).getEmail().equals("empty") || AppState.appInfoList.get(0).getEmail().equals("")) {
					String text = new StringBuilder()
							.append(getString(R.string.password_err_email_verify1))
							.append(AppState.email)
							.append(getString(R.string.password_err_email_verify2))
							.toString();
					alertDialog.setMessageText(text);
				} else {
					String text = new StringBuilder()
							.append(getString(R.string.password_err_email_verify1))
							.append(AppState.appInfoList.get(0).getEmail())
							.append(getString(R.string.password_err_email_verify2))
							.toString();
					alertDialog.setMessageText(text);
				}

				alertDialog.setButton(getString(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						removeDialog(71001);
					}
				});
				alertDialog.setCloseListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						removeDialog(71001);
					}
				});

				break;
			case 71002:
				if (alertDialog == null) {
					alertDialog = new AlertPopup(this);
				}

				alertDialog.setTitleText(getString(R.string.popup_title_alert));
				alertDialog.setMessageText(getString(R.string.unknown_error));
				// OK only closes the dialog; exit also finishes with RESULT_CANCELED.
				alertDialog.setOkButton(getString(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						removeDialog(71002);
					}
				});
				alertDialog.setCancelButton(getString(R.string.dialog_btn_exit), new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						removeDialog(71002);
						finishActivities(RESULT_CANCELED);
					}
				});
				break;
			// Shown on the first 5305 failure; it builds its text the same way as 71001, from the
			// defence message pair.
			case 71003:
				if (alertDialog == null) {
					alertDialog = new AlertPopup(this);
				}

				alertDialog.setTitleText(getString(R.string.popup_title_alert));

				if (AppState.appInfoList.get(0).getEmail().equals("empty") || AppState.appInfoList.get(0).getEmail().equals("")) {
					String text = new StringBuilder()
							.append(getString(R.string.password_err_email_defence1))
							.append(AppState.email)
							.append(getString(R.string.password_err_email_defence2))
							.toString();
					alertDialog.setMessageText(text);
				} else {
					String text = new StringBuilder()
							.append(getString(R.string.password_err_email_defence1))
							.append(AppState.appInfoList.get(0).getEmail())
							.append(getString(R.string.password_err_email_defence2))
							.toString();
					alertDialog.setMessageText(text);
				}

				alertDialog.setButton(getString(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						removeDialog(71003);
					}
				});

				break;
			// Session ended. OK clears the token and opens a new instance of this activity, so it
			// starts the tasks again; close only clears the token.
			case 71004:
				if (alertDialog == null) {
					alertDialog = new AlertPopup(this);
				}

				alertDialog.setTitleText(getString(R.string.password_err));
				alertDialog.setMessageText(getString(R.string.session_end));
				alertDialog.setButton(getString(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						removeDialog(71004);
						AppState.sessionToken = null;
						startActivity(new Intent(AppState.appContext, ViewPinCheckLoadData.class));
						finishActivities(RESULT_OK);
					}
				});
				alertDialog.setCloseListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						AppState.sessionToken = null;
						removeDialog(71004);
					}
				});
				break;
			// Either control closes the dialog and clears the keypad input.
			case 71005:
				if (alertDialog == null) {
					alertDialog = new AlertPopup(this);
				}

				alertDialog.setTitleText(getString(R.string.popup_title_alert));
				alertDialog.setMessageText(getString(R.string.app_pause));
				alertDialog.setButton(getString(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						removeDialog(71005);
						// A local copy is used so that a null keypad skips the reset.
						com.melvivio.nfilter.SecureKeypad currentKeypad = keypad;
						if (currentKeypad != null) {
							currentKeypad.clickDefault();
						}
					}
				});
				alertDialog.setCloseListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						removeDialog(71005);
						com.melvivio.nfilter.SecureKeypad currentKeypad = keypad;
						if (currentKeypad != null) {
							currentKeypad.clickDefault();
						}
					}
				});
				break;
			// OK opens phone number input with comPinReg set and finishes with result code 1.
			case 71006:
				if (alertDialog == null) {
					alertDialog = new AlertPopup(this);
				}

				alertDialog.setTitleText(getString(R.string.popup_title_alert));
				alertDialog.setMessageText(getString(R.string.text_certify_phone_number));
				alertDialog.setButton(getString(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						removeDialog(71006);
						Intent intent = new Intent(AppState.appContext, phone_number_input.class);
						intent.putExtra("comPinReg", true);
						startActivity(intent);
						finishActivities(1);
					}
				});
				alertDialog.setCloseListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						removeDialog(71006);
					}
				});
				break;
			default:
				return dialog;
		}

		return alertDialog;
	}

	/**
	 * Teardown releases the keypad, clears the PIN-screen flag, closes any progress dialog, and
	 * ends BillingHelper's connection; inAppBilling is then null until onResume recreates it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		AppState.activeFlag = false;

		releaseKeypad();

		AppState.isPinCheckShowing = false;

		dismissProgressDialog();

		if (inAppBilling != null) {
			inAppBilling.endConnection();
			inAppBilling = null;
		}
	}

	/**
	 * Returns true for every key, so no key event reaches other handlers after this.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			if (event.getAction()==KeyEvent.ACTION_DOWN) {
				// On back, terminate or fingerprint flows finish with RESULT_OK; otherwise the
				// base class handles back.
				if (terminateFlag) {
					finishActivities(RESULT_OK);
				} else if (fingerprintFlag) {
					finishActivities(RESULT_OK);
					return true;
				} else {
					super.onKeyDown(keyCode, event);
				}
			}
		}

		return true;
	}

	/**
	 * activeFlag is also cleared in onDestroy.
	 */
	@Override
	public void onPause() {
		super.onPause();

		AppState.activeFlag = false;
	}

	/**
	 * Reads the IsOnStop marker before super.onResume. When it is set, the marker is cleared and
	 * startCertTran runs on the fresh controller; fingerprint listening restarts if it was ready.
	 */
	@Override
	public void onResume() {
		boolean activateLoading = false;

		// This local prefs shadows the field and reads the "IsOnStop" file, not default
		// preferences.
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("IsOnStop", Context.MODE_PRIVATE);
		boolean isOnStop = prefs.getBoolean("IsOnStop", false);

		if (isOnStop) {
			AppState.stopResumeFlag = true;

			// commit stores the cleared marker synchronously before the start below.
			SharedPreferences.Editor prefs2 = getApplicationContext().getSharedPreferences("IsOnStop", Context.MODE_PRIVATE).edit();
			prefs2.putBoolean("IsOnStop", false);
			prefs2.commit();

			activateLoading = true;
		}

		super.onResume();

		// A new controller is bound to messageHandler on every resume.
		keypadController = new CertTranHandler(messageHandler);

		if (activateLoading) {
			keypadController.startCertTran();
		}

		AppState.pendingResume = false;

		checkPlayServices();

		if (fingerprintReady) {
			fingerprintHelper.startListening(cryptoObject);
		}

		// Recreated here because onDestroy sets it to null, and billingHandler and the confirm
		// dialog both use it.
		if(inAppBilling == null) {
			inAppBilling = new BillingHelper(this);
		}
	}

	/**
	 * Nothing beyond the base class runs on stop.
	 */
	@Override
	public void onStop() {
		super.onStop();
	}
}
