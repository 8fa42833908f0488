/*
 * Runs the PIN login screen. It shows a four-digit secure keypad and can also unlock with a
 * fingerprint that decrypts a stored PIN, then picks the next screen from the server's replies.
 * Keypad input goes through onKeypadInput to onPinEntered, which sends a login request through
 * PacketSender. Every server reply comes back as a Message on messageHandler, keyed by msg.what,
 * with a result code in msg.arg1. A 5300 login result calls loadUserData, and its logo and
 * user-data replies lead to the 104 branch, which starts the next activity. At the same time,
 * onCreate connects a BillingClient and checks for a monthly subscription, storing purchase fields
 * in the default SharedPreferences and showing popupDialog when none qualifies.
 */
package com.TelsaTo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TelsaTo.database.LoginInfoDbHelper;
import com.TelsaTo.inapp.BillingHelper;
import com.TelsaTo.inapp.BillingState;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.model.AppInfo;
import com.TelsaTo.model.NameValuePair;
import com.TelsaTo.observer.ActivityNavigator;
import com.TelsaTo.fingerprint.FingerprintAuthHelper;
import com.TelsaTo.fingerprint.FingerprintDialog;
import com.TelsaTo.fingerprint.FingerprintKeyStore;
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

/**
 * Acts as click listener for the tutorial overlay and the join button, and as the fingerprint
 * callback target. onAuthSuccess hands the authenticated cipher to either the save path or the
 * login path, chosen by enrollMode.
 */
public class ViewPinCheck extends BaseActivity implements View.OnClickListener, FingerprintAuthHelper.FingerprintAuthListener {
    TextView titleSecond, pinDescSecond;
    ImageView fingerImage;
    ExitConfirmDialog popupDialog;
    boolean subscriptionActive;
    String fingerprintUse;
    private SharedPreferences prefs;

    /**
     * firstPin keeps the first entry so that a later entry can be compared against it when pinStep
     * is not 0.
     */
    String firstPin = "";
    /**
     * pinStep picks the branch in onPinEntered. At 0 the entry is sent as a login request. Any
     * other value treats the entry as a confirmation that must equal firstPin before a PIN
     * registration request is sent.
     */
    int pinStep = 0;
    public CertTranHandler networkTask = null;
    /**
     * Counts the wrong-PIN replies (5304) received by this activity instance. The 5305 branch
     * shows dialog 71003 when this is still 0 and dialog 71001 otherwise.
     */
    int pinRetryCount = 0;
    public com.melvivio.nfilter.SecureKeypad secureKeypad = null;
    String enteredPin = null;
    /**
     * Starts at 5 but is overwritten by the server's msg.arg2 on every 5304 reply. It is then
     * formatted into the pin_retry string, so the displayed count always comes from the server
     * once a wrong PIN has been reported.
     */
    int remainingPinTries = 5;
    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;
    private FingerprintKeyStore fingerprintKeyStore = null;
    private Cipher fingerprintCipher;
    /**
     * Set to true only by the OK button of dialog 100, after the stored fingerprint key proved
     * unusable. While true, a successful fingerprint authentication encrypts and stores the PIN
     * instead of decrypting it and logging in.
     */
    private boolean enrollMode = false;
    /**
     * Becomes true once a decrypt cipher has been created and listening has started. onResume then
     * restarts listening with the same cryptoObject, so the sensor is re-armed after the activity
     * returns to the foreground.
     */
    boolean fingerprintReady = false;
    FingerprintManager.CryptoObject cryptoObject;
    FingerprintAuthHelper fingerprintHandler;
    private FingerprintDialog loadingDialog2;

    /**
     * Forwards billing commands, keyed by msg.what, to purchaseManager. 1 reconnects with
     * purchaseListener and this handler, 2 queries subscriptions, and 3 launches the subscription
     * flow for pendingPurchase. Any other code is ignored.
     */
    public Handler billingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    purchaseManager.startConnection(purchaseListener, billingHandler);
                    break;
                case 2:
                    purchaseManager.querySubscriptions();
                    break;
                case 3:
                    purchaseManager.launchSubscriptionFlow(pendingPurchase);
                    break;
            }
        }
    };

    private com.android.billingclient.api.SkuDetails pendingPurchase;
    private BillingClient billingClient;
    private BillingHelper purchaseManager;
    /**
     * Receives purchase updates from the BillingClient; response code 0 is the billing library's
     * OK. For each purchase it stores the raw JSON, the signature and the order id, logs an
     * analytics event, reports the purchase to the server, and then passes the purchase token to
     * purchaseManager together with a dialog dismisser. Inside this lambda, this refers to the
     * enclosing ViewPinCheck.
     */
    private PurchasesUpdatedListener purchaseListener = (billingResult, purchases) -> {
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                // Every purchase writes the same three keys, so when several purchases arrive
                // together the values of the last one remain. apply() writes asynchronously; a
                // read in the same process still sees the new values at once.
                SharedPreferences.Editor ed = prefs.edit();
                ed.putString("inapp_purchase_json", purchase.getOriginalJson());
                ed.putString("inapp_signature", purchase.getSignature());
                ed.putString("inapp_orderId", purchase.getOrderId());
                ed.apply();
                Bundle params2 = new Bundle();
                AppState.firebaseAnalytics.logEvent("결제완료", params2);
                PacketSender.sendPurchase(purchase.getOriginalJson(), purchase.getSignature());

                try {
                    purchaseManager.launchBillingFlow(purchase.getPurchaseToken(), billingClient, new PinCheckDialogDismisser(this));
                } catch (Exception e) {
                    // If handing the token on fails, the subscription prompt is closed so that it
                    // does not stay on screen over the PIN keypad.
                    if (popupDialog != null && popupDialog.isShowing()) {
                        popupDialog.dismiss();
                    }
                }
            }
        }
    };

    /**
     * Central reply dispatcher for this screen. CertTranHandler gets the first chance at every
     * message, and a true return means it consumed the message, so none of the branches below run
     * for it.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (CertTranHandler.handleMessage(msg)) {
                return;
            }
            switch (msg.what) {
                case 101:
                    // app version check
                    switch (msg.arg1) {
                        // Version reply. msg.obj carries the latest version, which is stored in
                        // AppState. The installed versionName is then read from the package
                        // manager, falling back to AppState.defaultVersion if the package cannot
                        // be found, and sent back in a version check request.
                        case 5100:
                            String appVersion = msg.obj.toString();
                            if (appVersion != null)
                                AppState.latestVersion = appVersion;
                            try {
                                AppState.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                AppState.appVersion = AppState.defaultVersion;
                            }

                            PacketSender.requestVersionCheck(AppState.appVersion);
                            break;
                        // A required update shows dialog 10007. Both of its buttons open
                        // AppState.marketUrl and finish. An exception thrown while showing the
                        // dialog is swallowed, so the keypad stays usable.
                        case 5101:
                            try {
                                showDialog(10007);
                            } catch (Exception e) {

                            }
                            break;
                        // The server supplies the alert text in msg.obj. Dialog id 10001 is used
                        // with an exit button label.
                        case 5103:
                            String msg5103 = msg.obj.toString();
                            showAlert(10001, getString(R.string.popup_title_alert),
                                    msg5103, getString(R.string.dialog_btn_exit));
                            break;
                        default:
                            showAlert(10001, getString(R.string.popup_title_alert),
                                    getString(R.string.unknown_error), getString(R.string.dialog_btn_exit));
                            break;
                    }
                    break;
                case 157:
                    // logo image download results
                    DialogManager.dismissMessageDialog();
                    switch (msg.arg1) {
                        case 8700:
                        case 8701: {
                            // Each logo reply carries a NameValuePair. Its value and name, plus
                            // msg.arg2, are passed to onLogoLoaded for that one logo.
                            NameValuePair logo = (NameValuePair) msg.obj;
                            onLogoLoaded(logo.value, msg.arg2, logo.name);
                            // One reply arrives per logo. User data is requested only after the
                            // last of tempeteCount logos has been handled, so that accountList is
                            // reloaded with every logo in place.
                            if (++counter < tempeteCount) {
                                return;
                            }
                            DialogManager.dismissMessageDialog();
                            // Runs once, after the final logo. The sorted account list is reloaded
                            // so the logos just stored are included. A fresh CertTranHandler is
                            // bound to this handler before user data is requested with the first
                            // AppInfo's guid, phone number and e-mail, and the sync timer is
                            // started.
                            AppState.accountList = AppState.loginInfoDb.reloadSorted();
                            networkTask = new CertTranHandler(messageHandler);
                            PacketSender.requestUserData(AppState.appInfoList.get(0).getGuid(),
                                    AppState.appInfoList.get(0).getPhoneNum(),
                                    AppState.appInfoList.get(0).getEmail());
                            BaseActivity.startSyncTimer(AppState.appContext);
                            break;
                        }
                    }
                    break;
                case 160:
                    DialogManager.dismissMessageDialog();
                    switch (msg.arg1) {
                        case 8900:
                        case 9001:
                        case 9002:
                            // Fingerprint login is attempted only on API 23 or later, when the
                            // "fingerprint_use" preference is exactly "YES" and sensor hardware is
                            // detected. The key store is obtained once and kept, which
                            // startFingerprintAuth needs before it can create a cipher.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                    && prefs.getString("fingerprint_use", "").equals("YES")
                                    && isFingerprintHardwareAvailable()) {
                                if (fingerprintKeyStore == null) {
                                    fingerprintKeyStore = FingerprintKeyStore.getInstance(AppState.appContext);
                                }
                                startFingerprintAuth();
                            }
                            break;
                        case 9004:
                        case 9005:
                            // Subscription is not active. Posting with a 0 ms delay queues
                            // popupDialog.show() behind the current message, so the prompt appears
                            // after this handler call returns.
                            subscriptionActive = false;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    popupDialog.show();
                                }
                            }, 0);
                            break;
                    }
                    break;
                case 202:
                    // 4904 re-checks registration and may send the user to PinReg. 4905 shows
                    // dialog 21006, an id this class's onCreateDialog does not handle, so it is
                    // built by the base class.
                    if (msg.arg1 == 4904) {
                        redirectIfNotRegistered(null);
                    } else if (msg.arg1 == 4905) {
                        showDialog(21006);
                    }
                    break;
                case 103:
                    // login evaluation result
                    AppState.loginInProgress = false;
                    switch (msg.arg1) {
                        case 5300:
                            loadUserData();
                            break;
                        case 5301: {
                            DialogManager.dismissMessageDialog();
                            // Chooses between two alerts by whether any account is stored locally.
                            // With one or more accounts the user is asked to call the service
                            // center (21005). With none, the no-member alert (10001) is shown.
                            ArrayList<AccountInfo> infos = AppState.loginInfoDb.loadAll();

                            if (infos != null && infos.size() > 0) {
                                showAlert(21005, getString(R.string.popup_title_alert), getString(R.string.service_center_call_plz), getString(R.string.service_center_call_button));
                            } else {
                                showAlert(10001, getString(R.string.popup_title_alert), getString(R.string.no_member), getString(R.string.ok));
                            }
                            break;
                        }
                        case 5302:
                            DialogManager.dismissMessageDialog();
                            showDialog(71002);
                            break;
                        case 5303:
                            DialogManager.dismissMessageDialog();
                            showAlert(21008, getString(R.string.popup_title_alert), getString(R.string.chagne_device_alert_and_phone_confirm), getString(R.string.ok));
                            break;
                        case 5304:
                            // Wrong PIN. For example, an arg2 of 3 puts 3 into pin_retry and
                            // raises pinRetryCount from 0 to 1. A later 5305 therefore shows
                            // dialog 71001 rather than 71003.
                            remainingPinTries = msg.arg2;
                            ++pinRetryCount;
                            DialogManager.dismissMessageDialog();
                            try {
                                String language = AppUtils.getLocaleLanguage(AppState.appContext);
                                if (language != null && language.equals("ko")) {
                                    SpannableString ss = new SpannableString(getResources().getString(R.string.pin_retry, remainingPinTries));
                                    // For a Korean locale the first 22 characters are colored red
                                    // and given normal style; other locales use the first 31. Flag
                                    // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. If the formatted
                                    // text is shorter than the range, setSpan throws, and the
                                    // catch shows the same text without styling.
                                    ss.setSpan(new ForegroundColorSpan(Color.rgb(255, 0, 0)), 0, 22, 33);
                                    ss.setSpan(new StyleSpan(Typeface.NORMAL), 0, 22, 33);
                                    showStyledRetryMessage(ss);
                                } else {
                                    SpannableString ss = new SpannableString(getResources().getString(R.string.pin_retry, remainingPinTries));
                                    ss.setSpan(new ForegroundColorSpan(Color.rgb(255, 0, 0)), 0, 31, 33);
                                    ss.setSpan(new StyleSpan(Typeface.NORMAL), 0, 31, 33);
                                    showStyledRetryMessage(ss);
                                }
                            } catch (Exception e) {
                                showRetryMessage(getResources().getString(R.string.pin_retry, remainingPinTries));
                            }

                            if (AppState.appContext != null) {
                                // The shake animation needs a non-null app context. fillAfter
                                // keeps the input box at the animation's end state, and a
                                // vibration follows the shake.
                                Animation shake = AnimationUtils
                                        .loadAnimation(AppState.appContext, R.anim.shake); // 애니메이션 설정
                                shake.setFillAfter(true); // 애니메이션 후 상태 유지
                                RelativeLayout pinInputBox = (RelativeLayout) findViewById(R.id.nf_num_pin_inputbox_layout);
                                pinInputBox.startAnimation(shake);

                                AppUtils.vibrate2();
                            }
                            break;
                        case 5305:
                            DialogManager.dismissMessageDialog();
                            // Every branch below first resets the keypad prompt, choosing the
                            // fingerprint-aware text (pin_input2) with the finger icon when
                            // "fingerprint_use" was "YES" at creation, and the plain text
                            // otherwise. Here, if no wrong-PIN reply came earlier, dialog 71003 is
                            // shown; otherwise dialog 71001. Both insert the stored e-mail, or
                            // AppState.email when none is stored.
                            if (pinRetryCount == 0) {
                                if(fingerprintUse.equals("YES")){
                                    fingerImage.setVisibility(View.VISIBLE);
                                    showRetryMessage(getString(R.string.pin_input2));
                                } else {
                                    fingerImage.setVisibility(View.GONE);
                                    showRetryMessage(getString(R.string.pin_input));
                                }
                                showDialog(71003);
                            } else {
                                if(fingerprintUse.equals("YES")){
                                    fingerImage.setVisibility(View.VISIBLE);
                                    showRetryMessage(getString(R.string.pin_input2));
                                } else {
                                    fingerImage.setVisibility(View.GONE);
                                    showRetryMessage(getString(R.string.pin_input));
                                }
                                showDialog(71001);
                            }
                            break;
                        case 5306:
                            DialogManager.dismissMessageDialog();
                            if(fingerprintUse.equals("YES")){
                                fingerImage.setVisibility(View.VISIBLE);
                                showRetryMessage(getString(R.string.pin_input2));
                            } else {
                                fingerImage.setVisibility(View.GONE);
                                showRetryMessage(getString(R.string.pin_input));
                            }
                            // The message is built from two string halves with the registered
                            // e-mail placed between them.
                            showAlert(10000, getString(R.string.popup_title_alert), getString(R.string.phonenumber_diff_email_confirm1) + registeredPhoneNumber() + getString(R.string.phonenumber_diff_email_confirm2), getString(R.string.ok));
                            break;
                        case 5308:
                            DialogManager.dismissMessageDialog();
                            if(fingerprintUse.equals("YES")){
                                fingerImage.setVisibility(View.VISIBLE);
                                showRetryMessage(getString(R.string.pin_input2));
                            } else {
                                fingerImage.setVisibility(View.GONE);
                                showRetryMessage(getString(R.string.pin_input));
                            }
                            showAlert(10000, getString(R.string.popup_title_alert), getString(R.string.phonenumber_diff_use_email_confirm1) + registeredPhoneNumber() + getString(R.string.phonenumber_diff_use_email_confirm2), getString(R.string.ok));
                            break;
                        case 5309:
                            DialogManager.dismissMessageDialog();
                            if(fingerprintUse.equals("YES")){
                                fingerImage.setVisibility(View.VISIBLE);
                                showRetryMessage(getString(R.string.pin_input2));
                            } else {
                                fingerImage.setVisibility(View.GONE);
                                showRetryMessage(getString(R.string.pin_input));
                            }
                            showAlert(10000, getString(R.string.popup_title_alert), getString(R.string.chagne_device_alert_email_confirm1) + registeredPhoneNumber() + getString(R.string.chagne_device_alert_email_confirm2), getString(R.string.ok));
                            break;
                        case 5310:
                        // These four codes all show dialog 71004. Its OK button clears the session
                        // token and restarts this activity, which makes onCreate run the init
                        // handshake again.
                        case 5311:
                        case 5312:
                        case 5313:
                            DialogManager.dismissMessageDialog();
                            showDialog(71004);
                            break;
                        case 5314:
                            DialogManager.dismissMessageDialog();
                            if(fingerprintUse.equals("YES")){
                                fingerImage.setVisibility(View.VISIBLE);
                                showRetryMessage(getString(R.string.pin_input2));
                            } else {
                                fingerImage.setVisibility(View.GONE);
                                showRetryMessage(getString(R.string.pin_input));
                            }
                            // 5314 and 5315 reset the prompt, then use alert id 21008 with
                            // different messages. 5303 above uses the same id.
                            showAlert(21008, getString(R.string.popup_title_alert), getString(R.string.phonenumber_diff_and_phone_confirm), getString(R.string.ok));
                            break;
                        case 5315:
                            DialogManager.dismissMessageDialog();
                            if(fingerprintUse.equals("YES")){
                                fingerImage.setVisibility(View.VISIBLE);
                                showRetryMessage(getString(R.string.pin_input2));
                            } else {
                                fingerImage.setVisibility(View.GONE);
                                showRetryMessage(getString(R.string.pin_input));
                            }
                            showAlert(21008, getString(R.string.popup_title_alert), getString(R.string.phonenumber_another_use_and_phone_confirm), getString(R.string.ok));
                            break;
                        case 5316:
                            DialogManager.dismissMessageDialog();
                            // Dialog 71005 resets the keypad from either of its buttons. Dialog
                            // 71006 (5317) sends the user to phone number input with "comPinReg"
                            // set.
                            showDialog(71005);
                            break;
                        case 5317:
                            DialogManager.dismissMessageDialog();
                            showDialog(71006);
                            break;
                        default:
                            break;
                    }
                    break;
                case 104:
                    // user data loaded: move to the next screen
                    switch (msg.arg1) {
                        // Login completed. With partners, selectPartnerMode becomes false; if the
                        // PC tutorial flag is set, it is cleared and the sending tutorial flag is
                        // set. The user then goes to Sending when there is exactly one partner and
                        // to PartnerList when there are more. With no partners but a PC connected,
                        // selectPartnerMode becomes true and the PC tutorial or PartnerList opens.
                        // Otherwise a random number is requested and RandNumInput opens.
                        // finishActivities(-1) passes Activity.RESULT_OK's value.
                        case 5400: {
                            DialogManager.dismissMessageDialog();
                            SharedPreferences tutorialPc = getApplicationContext().getSharedPreferences("tutorial_pc_use_20160419", 0);
                            if (AppState.partnerCount > 0) {
                                AppState.selectPartnerMode = false;
                                if (tutorialPc.getBoolean("tutorial_pc_use_20160419", false)) {
                                    SharedPreferences.Editor editorPc = tutorialPc.edit();
                                    editorPc.putBoolean("tutorial_pc_use_20160419", false);
                                    editorPc.commit();
                                    SharedPreferences.Editor editorSending = getApplicationContext().getSharedPreferences("tutorial_pc_use_sending_20160419", 0).edit();
                                    editorSending.putBoolean("tutorial_pc_use_sending_20160419", true);
                                    editorSending.commit();
                                }
                                if (AppState.partnerCount == 1) {
                                    startActivity(new Intent(AppState.appContext, Sending.class));
                                } else {
                                    startActivity(new Intent(AppState.appContext, PartnerList.class));
                                }
                            } else if (AppState.pcConnected) {
                                AppState.selectPartnerMode = true;
                                if (tutorialPc.getBoolean("tutorial_pc_use_20160419", false)) {
                                    startActivity(new Intent(AppState.appContext, ViewTutorialPc1.class));
                                } else {
                                    startActivity(new Intent(AppState.appContext, PartnerList.class));
                                }
                            } else {
                                PacketSender.requestRandomNumber();
                                startActivity(new Intent(AppState.appContext, RandNumInput.class));
                            }
                            finishActivities(-1);
                            break;
                        }
                        case 5401: {
                            DialogManager.dismissMessageDialog();
                            // Uses the stored "LoginWebViewUrl" when present, otherwise the app's
                            // home URL, and navigates there tagged "ViewMain".
                            String loginUrl = getApplicationContext().getSharedPreferences("LoginWebViewUrl", 0).getString("LoginWebViewUrl", null);
                            if (loginUrl == null) {
                                loginUrl = AppUtils.getHomeUrl(AppState.appContext);
                            }
                            ActivityNavigator.navigate(AppState.appContext, loginUrl, "ViewMain");
                            finishActivities(-1);
                            break;
                        }
                        // 5403 and 5404 leave the progress dialog to the next screen, since
                        // neither dismisses it before starting the new activity.
                        case 5403:
                            startActivity(new Intent(AppState.appContext, ViewRestore.class));
                            finishActivities(-1);
                            break;
                        case 5404:
                            startActivity(new Intent(AppState.appContext, ViewMakePassSending.class));
                            finishActivities(-1);
                            break;
                        default:
                            // Any unlisted user-data code shows dialog 71002, whose buttons either
                            // close it or exit.
                            DialogManager.dismissMessageDialog();
                            showDialog(71002);
                            break;
                    }
                    break;
                case 139:
                    switch (msg.arg1) {
                        // 7100 does nothing, leaving any progress dialog open. Every other code
                        // closes it, and 7101 to 7103 also show an alert.
                        case 7100:
                            break;
                        case 7101:
                            DialogManager.dismissMessageDialog();
                            showAlert(10001, getString(R.string.popup_title_alert), getString(R.string.no_member), getString(R.string.ok));
                            break;
                        case 7102:
                        case 7103:
                            DialogManager.dismissMessageDialog();
                            showAlert(10001, getString(R.string.popup_title_alert), getString(R.string.unknown_error), getString(R.string.ok));
                            break;
                        default:
                            DialogManager.dismissMessageDialog();
                            break;
                    }
                    break;
                case 140:
                    DialogManager.dismissMessageDialog();
                    // On 7100 the backup alert appears first, and user data is loaded 2000 ms
                    // later. Any other code loads user data at once.
                    if (msg.arg1 == 7100) {
                        showAlert(10018, getString(R.string.popup_title_alert), getString(R.string.itbackup), getString(R.string.ok));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadUserData();
                            }
                        }, 2000);
                    } else {
                        loadUserData();
                    }
                    break;
                case 149:
                    // in-app purchase check result
                    if (msg.arg1 == 8000) {
                        ArrayList<AppInfo> infos = AppState.appInfoList;
                        String phoneNum = infos != null && !infos.get(0).getEmail().equals("empty") && !infos.get(0).getEmail().equals("")
                                ? infos.get(0).getEmail() : "";
                        String token = infos != null && !infos.get(0).getGuid().equals("empty") && !infos.get(0).getGuid().equals("")
                                ? infos.get(0).getGuid() : "";
                        PacketSender.requestInAppCheck(token, "", phoneNum, "2", "AG",
                                PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString("inapp_orderId", ""));
                    } else if (msg.arg1 == 8001) {
                        DialogManager.dismissMessageDialog();
                        showAlert(10000, getString(R.string.inapp_title), getString(R.string.inapp_fail), getString(R.string.ok));
                    } else {
                        DialogManager.dismissMessageDialog();
                    }
                    break;
                case 150:
                    // Only 8102 and 8103 are forwarded; the text and arg2 go to
                    // handleServerMessage. Other 150 codes are ignored.
                    if (msg.arg1 == 8102 || msg.arg1 == 8103) {
                        handleServerMessage(msg.obj.toString(), msg.arg2);
                    }
                    break;
            }
        }
    };

    // the registered e-mail, or the one certified at sign-up when none is stored
    private String registeredPhoneNumber() {
        // "empty" and "" both mean no e-mail is stored. appInfoList must be non-null and non-empty
        // here.
        if (AppState.appInfoList.get(0).getEmail().equals("empty") || AppState.appInfoList.get(0).getEmail().equals("")) {
            return AppState.email;
        }
        return AppState.appInfoList.get(0).getEmail().toString();
    }

    /**
     * Resets the keypad prompt and shows a styled message in the second description line.
     * secureKeypad.clickDefault() is called after the text is set, and the second title stays hidden.
     */
    private void showStyledRetryMessage(SpannableString ss) {
        pinDescSecond = (TextView) findViewById(R.id.nf_num_pin_desc_second);
        secureKeypad.setInputMask(getString(R.string.password_word));
        pinDescSecond.setText(ss, TextView.BufferType.SPANNABLE);
        secureKeypad.clickDefault();
        titleSecond = (TextView) findViewById(R.id.nshc_input_pass_title2);
        titleSecond.setVisibility(View.GONE);
    }

    /**
     * The plain-text twin of showStyledRetryMessage. It is used to reset the prompt after server
     * replies and after a confirmation PIN mismatch.
     */
    private void showRetryMessage(String retryMessage) {
        pinDescSecond = (TextView) findViewById(R.id.nf_num_pin_desc_second);
        secureKeypad.setInputMask(getString(R.string.password_word));
        pinDescSecond.setText(retryMessage);
        secureKeypad.clickDefault();
        titleSecond = (TextView) findViewById(R.id.nshc_input_pass_title2);
        titleSecond.setVisibility(View.GONE);
    }

    /**
     * Requires both "fingerprint_data" and "fingerprint_idata" to be non-empty, plus the checks in
     * checkFingerprintRequirements. It also requires fingerprintKeyStore to be non-null, which the
     * 160 branch guarantees. A null decrypt cipher means the stored login cannot be used, so four
     * preference keys are removed and dialog 100 offers to register the fingerprint again.
     * Otherwise the cipher is wrapped in a CryptoObject and the helper starts listening, with
     * finger_img as its feedback view.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void startFingerprintAuth() {
        String fingerData = prefs.getString("fingerprint_data", "");
        String fingerIData = prefs.getString("fingerprint_idata", "");
        if (!fingerData.equals("") && !fingerData.equals(null) && !fingerIData.equals("") && !fingerIData.equals(null)) {
            if (checkFingerprintRequirements()) {
                fingerprintCipher = fingerprintKeyStore.createDecryptCipher();
                if (fingerprintCipher == null) {
                    // the key is no longer usable: drop the stored fingerprint login
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    editor.remove("fingerprint_use");
                    editor.remove("fingerprint_data");
                    editor.remove("fingerprint_idata");
                    editor.remove("accessibillty_skip");
                    // commit() writes synchronously, so the keys are gone before dialog 100
                    // appears and before any later read of "fingerprint_use".
                    editor.commit();
                    showDialog(100);
                } else {
                    fingerprintReady = true;
                    cryptoObject = new FingerprintManager.CryptoObject(fingerprintCipher);
                    fingerprintHandler = new FingerprintAuthHelper(getSystemService(FingerprintManager.class), (ImageView) findViewById(R.id.finger_img), this);
                    fingerprintHandler.startListening(cryptoObject);
                }
            }
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. A user-recoverable error also shows the
     * platform's error dialog with request code 9000. Any other failure returns false silently.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(ViewPinCheck.this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, ViewPinCheck.this,
                        9000).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Also caches fingerprintManager for checkFingerprintRequirements. A missing service makes
     * isHardwareDetected throw a NullPointerException, which the catch turns into false, the same
     * as absent hardware.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean isFingerprintHardwareAvailable() {
        boolean isFinger = true;
        try {
            this.fingerprintManager = (FingerprintManager) getSystemService(FingerprintManager.class);
            if (!this.fingerprintManager.isHardwareDetected()) {
                isFinger = false;
            }
        } catch (Exception e) {
            isFinger = false;
        }
        return isFinger;
    }

    /**
     * Decodes the Base64 text stored under "fingerprint_data" and decrypts it with the cipher the
     * sensor just authorised. The UTF-8 result is sent as the PIN field of the same login request
     * onPinEntered builds, so the reply arrives on messageHandler as a 103 message. A null cipher,
     * bad padding, a wrong block size or an encoding failure only closes the loading dialog.
     */
    private void loginWithFingerprint(Cipher cipher){
        try {
            if (cipher != null) {
                String fingerEncrypted = prefs.getString("fingerprint_data","");
                byte[] fingerEncryptedByte = Base64.decode(fingerEncrypted, Base64.DEFAULT);
                byte[] fingerPlain = cipher.doFinal(fingerEncryptedByte);
                // The decrypted text goes into the request as it is, whereas onPinEntered sends
                // the string built from hashToBytes(enteredPin).
                String fingerDecrypted = new String(fingerPlain, "UTF-8");

                DialogManager.showMessage(this, getString(R.string.loading_login), false);
                String GCMid = getApplicationContext().getSharedPreferences("file_gcm_id", 0).getString("file_gcm_id", "");
                String phoneNumber = AppState.appInfoList.get(0).getEmail();
                // The same e-mail fallback as the typed-PIN login in onPinEntered.
                if(phoneNumber == null || phoneNumber.equals("") || phoneNumber.equals("empty")){
                    phoneNumber = AppState.email;
                }
                PacketSender.requestLogin(AppState.appInfoList.get(0).getGuid(), AppState.appInfoList.get(0).getPhoneNum(), AppState.appInfoList.get(0).getDeviceId(), phoneNumber, fingerDecrypted, AppState.appVersion, GCMid, AppUtils.getDeviceInfo(this));
            } else {
                dismissLoadingDialog();
            }
        } catch (BadPaddingException | IllegalBlockSizeException | UnsupportedEncodingException e) {
            dismissLoadingDialog();
        }
    }

    /**
     * Enrollment path: encrypts the PIN held by DialogManager.lock, stores it Base64-encoded,
     * marks fingerprint use as "YES", then clears the held PIN. An empty or null PIN saves
     * nothing. Any failure only closes the loading dialog.
     */
    private void saveFingerprintData(Cipher cipher){
        try {
            if (cipher != null) {
                String pincode = DialogManager.lock.getPin();
                if(pincode != null && !pincode.equals("")) {
                    // getBytes() uses the platform default charset, which is UTF-8 on Android.
                    // This matches the UTF-8 decoding in loginWithFingerprint. Each preference is
                    // written with its own apply().
                    byte[] ciphertext = cipher.doFinal(pincode.getBytes());
                    SharedPreferences.Editor editor_fi = prefs.edit();
                    editor_fi.putString("fingerprint_data", Base64.encodeToString(ciphertext, Base64.DEFAULT));
                    editor_fi.apply();
                    SharedPreferences.Editor editor_yes = prefs.edit();
                    editor_yes.putString("fingerprint_use", "YES");
                    editor_yes.apply();
                    DialogManager.lock.clearPin();
                }
            } else {
                dismissLoadingDialog();
            }
        } catch (Exception e){
            dismissLoadingDialog();
        }
    }

    /**
     * Acts only when the first AppInfo has a real e-mail. It then reloads appInfoList from
     * appInfoDb and refreshes userId from the phone number, userName from the guid and userGrade
     * from the vendor. If the reloaded list is null or its e-mail is now "empty" or blank, the
     * user is sent to PinReg and the activities are finished.
     */
    public void redirectIfNotRegistered(String id) {
        if (AppState.appInfoList != null && !AppState.appInfoList.get(0).getEmail().equals("empty") && !AppState.appInfoList.get(0).getEmail().equals("")) {
            AppState.appInfoList = AppState.appInfoDb.getAll();
            AppState.userId = AppState.appInfoList.get(0).getPhoneNum().toString();
            AppState.userName = AppState.appInfoList.get(0).getGuid();
            AppState.userGrade = AppState.appInfoList.get(0).getVender();
            if (AppState.appInfoList == null || AppState.appInfoList.get(0).getEmail().equals("empty") || AppState.appInfoList.get(0).getEmail().equals("")) {
                DialogManager.dismissMessageDialog();
                Intent intent1 = new Intent(AppState.appContext, PinReg.class);
                startActivity(intent1);
                finishActivities(-1);
            }
        }
    }

    /**
     * Checks run in a fixed order: secure lock screen, then at least one enrolled fingerprint,
     * then the USE_FINGERPRINT permission. The first one that fails shows its own alert and
     * returns false. fingerprintManager is expected to have been set by
     * isFingerprintHardwareAvailable before this call.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkFingerprintRequirements() {
        if (keyguardManager == null) {
            keyguardManager = getSystemService(KeyguardManager.class);
        }
        if (keyguardManager == null){
            fingerprintManager = getSystemService(FingerprintManager.class);
        }
        if (!keyguardManager.isKeyguardSecure()) {
            showAlert(10000, getString(R.string.finger), getString(R.string.iskeyguardsecure), getString(R.string.ok));
            return false;
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            showAlert(10000, getString(R.string.finger), getString(R.string.hasenrolledfingerprints), getString(R.string.ok));
            return false;
        }
        if (!hasFingerprintPermission()) {
            showAlert(10000, getString(R.string.finger), getString(R.string.checkpermission), getString(R.string.ok));
            return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasFingerprintPermission() {
        return checkSelfPermission("android.permission.USE_FINGERPRINT") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Dismisses only a dialog that is showing, and clears the field afterwards so a second call
     * does nothing. Exceptions from dismiss are ignored.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog2 != null && loadingDialog2.isShowing()) {
            try {
                loadingDialog2.dismiss();
                loadingDialog2 = null;
            }
            catch (final Exception ignored) {
            }
        }
    }

    @Override
    protected void resetData() {
        super.resetData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * By the time this callback runs, the cipher inside the stored cryptoObject has been
     * authorised by the sensor. Listening is stopped even when the app context is null and nothing
     * else happens.
     */
    @Override
    public void onAuthSuccess() {
        if (AppState.appContext != null) {
            onFingerprintAuthenticated(this.cryptoObject);
        }
        fingerprintHandler.stopListening();
    }

    @Override
    public void onAuthFailureDismiss() {
    }

    /**
     * Reads enrollMode once into a local before branching. true encrypts and saves the held PIN;
     * false decrypts the stored value and logs in. A null crypto object only closes the loading
     * dialog.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void onFingerprintAuthenticated(FingerprintManager.CryptoObject cryptoObject) {
        if (cryptoObject != null) {
            boolean enrollMode = this.enrollMode;
            Cipher cipher = cryptoObject.getCipher();
            if (enrollMode) {
                saveFingerprintData(cipher);
            } else {
                loginWithFingerprint(cipher);
            }
        } else {
            dismissLoadingDialog();
        }
    }

    /**
     * Runs once four digits are in. At step 0 it shows the loading message and sends the login
     * request with the first AppInfo's guid, phone number and device id, the e-mail (falling back
     * to AppState.email when missing), the app version, the stored push id ("" if none) and device
     * info. The result arrives as a 103 message.
     */
    public void onPinEntered(){
        if (pinStep == 0) {
            firstPin = enteredPin;
            DialogManager.showMessage(this, getString(R.string.loading_login), false);
            String GCMid = getApplicationContext().getSharedPreferences("file_gcm_id", 0).getString("file_gcm_id", "");
            String phoneNumber = AppState.appInfoList.get(0).getEmail();
            if(phoneNumber == null || phoneNumber.equals("") || phoneNumber.equals("empty")){
                phoneNumber = AppState.email;
            }

            // The PIN is sent as the string built from the bytes returned by
            // NFilterUtils.getInstance().hashToBytes(enteredPin).
            PacketSender.requestLogin(AppState.appInfoList.get(0).getGuid(), AppState.appInfoList.get(0).getPhoneNum(), AppState.appInfoList.get(0).getDeviceId(), phoneNumber, new String(com.melvivio.nfilter.util.NFilterUtils.getInstance().hashToBytes(enteredPin)), AppState.appVersion, GCMid, AppUtils.getDeviceInfo(this));
        } else {
            // Confirmation step. On a match, a progress alert is shown, a PIN registration request
            // is sent with the hashed PIN and the "NotUseTelNum" preference (default "0"), and
            // both fields are reset. On a mismatch, only the step is reset and the user is asked
            // to enter the PIN again.
            if (firstPin.equals(enteredPin)) {
                networkTask.showAlert(getString(R.string.regist_ing_password));
                String GCMid = getApplicationContext().getSharedPreferences("file_gcm_id", 0).getString("file_gcm_id", "");
                String NotUseTelNum = getApplicationContext().getSharedPreferences("NotUseTelNum", 0).getString("NotUseTelNum", "0");

                PacketSender.requestPinRegister(AppState.appInfoList.get(0).getGuid(), AppState.appInfoList.get(0).getPhoneNum(), AppState.appInfoList.get(0).getEmail(),
                        AppState.appVersion, GCMid, AppState.appInfoList.get(0).getDeviceId(), new String(com.melvivio.nfilter.util.NFilterUtils.getInstance().hashToBytes(enteredPin)), NotUseTelNum);

                firstPin = "";
                pinStep = 0;
            } else {
                pinStep = 0;
                showRetryMessage(getResources().getString(R.string.re_password2));
            }
        }
    }

    /**
     * The tutorial overlay hides itself and the page indicator when tapped. The join button opens
     * AgreeMain and finishes with RESULT_OK.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_tutorial: {
                findViewById(R.id.rl_tutorial).setVisibility(View.GONE);
                findViewById(R.id.ll_page_position).setVisibility(View.GONE);
                break;
            }
            case R.id.btn_join:
                DialogManager.dismissMessageDialog();
                Intent intent1 = new Intent(AppState.appContext, AgreeMain.class);
                startActivity(intent1);
                finishActivities(Activity.RESULT_OK);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // The keypad updates its layout for the new configuration before the default handling
        // runs.
        this.secureKeypad.update();
        super.onConfigurationChanged(config);
    }

    /**
     * The order matters. networkTask is bound before any handshake starts so replies reach
     * messageHandler, and the layout is set before views are looked up. prefs, fingerImage and
     * fingerprintUse must be read before setupSecureKeypad, which uses them to choose the prompt
     * and icon.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        networkTask = new CertTranHandler(messageHandler);
        overridePendingTransition(0, 0);
        setContentView(R.layout.view_pin);

        // Submitting the subscription prompt reconnects billing through purchaseManager, using
        // purchaseListener and billingHandler.
        popupDialog = new ExitConfirmDialog(this);
        popupDialog.setSubmitListener(new ExitConfirmDialog.OnSubmitListener() {
            @Override
            public void onSubmit(View v) {
                purchaseManager.startConnection(purchaseListener, billingHandler);
            }
        });

        // The keypad dims the background, masks input, shuffles its keys and is keyed with
        // AppState.keypadKey. Its debug logging is switched off before use.
        secureKeypad = new com.melvivio.nfilter.SecureKeypad(this);
        com.melvivio.nfilter.util.DebugLogger.enabled = false;
        secureKeypad.setDimBackground(true);
        secureKeypad.setSecureInput(true);
        secureKeypad.setSecretKey(AppState.keypadKey);
        secureKeypad.setShuffleKeys(true);

        TextView title = (TextView) findViewById(R.id.nf_num_pin_desc);
        prefs = PreferenceManager.getDefaultSharedPreferences(ViewPinCheck.this);
        pinDescSecond = (TextView) findViewById(R.id.nf_num_pin_desc_second);
        fingerImage = (ImageView) findViewById(R.id.finger_img);
        fingerprintUse = prefs.getString("fingerprint_use","");

        // Cleared each time the screen is created, so the PIN counts as unchecked until a new
        // login completes.
        AppState.pinChecked = false;
        setupSecureKeypad();

        // In this mode the screen starts with an in-app check instead of the handshake. The e-mail
        // and guid are used only when they are neither "empty" nor blank. "AG" is sent only
        // alongside a stored order id, so with no stored order both fields are "".
        if (CertTranHandler.isModeTwo()) { // 인앱을 통한 유저인지 아닌지 검사하는 로직
            String gpaOrderId = "";
            String INAPPgpaOrderId = "";
            String PhoneNum = "";
            String Token = "";
            ArrayList<AppInfo> infos13 = AppState.appInfoList;
            if(infos13 != null) {
                if (!infos13.get(0).getEmail().equals(("empty"))) {
                    if (!infos13.get(0).getEmail().equals(("")))
                        PhoneNum = infos13.get(0).getEmail();
                }
                if (!infos13.get(0).getGuid().equals(("empty"))) {
                    if (!infos13.get(0).getGuid().equals(("")))
                        Token = infos13.get(0).getGuid();
                }
            }
            SharedPreferences sp2 = PreferenceManager.getDefaultSharedPreferences(AppState.appContext);
            INAPPgpaOrderId = sp2.getString("inapp_orderId", "");
            if (!INAPPgpaOrderId.equals("")) {
                gpaOrderId = "AG";
            }
            PacketSender.requestInAppCheck(Token, "", PhoneNum, "2", gpaOrderId, INAPPgpaOrderId);
        } else {
            String pinConfirmCheck = AppState.sessionToken;
            // The init handshake runs when there is no session token or when DialogManager.lock holds no
            // data key (dekIsNull() == 1). An existing server key selects the keyed variant.
            if (pinConfirmCheck == null || pinConfirmCheck.equals("") || DialogManager.lock.dekIsNull() == 1) {
                if (AppState.serverKey == null) {
                    networkTask.startTaskThread2();
                } else {
                    networkTask.startTaskThread();
                }
            }
        }

        // The PC tutorial overlay is shown, and made dismissible by tap, only while its flag is
        // set.
        SharedPreferences tutorial_pc = getApplicationContext().getSharedPreferences("tutorial_pc_use_20160419", 0);
        if (tutorial_pc.getBoolean("tutorial_pc_use_20160419", false)) {
            findViewById(R.id.rl_tutorial).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_tutorial).setOnClickListener(this);
        }

        // The BillingClient accepts pending purchases and reports updates to purchaseListener.
        // Only a setup result of 0 (OK) leads to the query of "subs" purchases.
        purchaseManager = new BillingHelper(this);
        BillingClient.Builder builder = BillingClient.newBuilder(ViewPinCheck.this);
        builder.enablePendingPurchases();
        builder.setListener(purchaseListener);
        billingClient = builder.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    billingClient.queryPurchasesAsync("subs", new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            if (billingResult.getResponseCode() == 0) {
                                if (list.size() > 0) {
                                    for(Purchase purchase : list) {
                                        // The setter names do not match the JSON keys. getSku
                                        // holds packageName, getToken holds productId and isReady
                                        // holds autoRenewing, and the checks below read those
                                        // three.
                                        BillingState billingInfo = new BillingState();
                                        try {
                                            JSONObject jo = new JSONObject(purchase.getOriginalJson());
                                            billingInfo.setMessage(jo.optString("orderId"));
                                            billingInfo.setSku(jo.optString("packageName"));
                                            billingInfo.setToken(jo.optString("productId"));
                                            billingInfo.setTimeoutMillis(jo.optLong("purchaseTime"));
                                            billingInfo.setErrorMessage(jo.optString("purchaseState"));
                                            billingInfo.setTitle(jo.optString("purchaseToken"));
                                            billingInfo.setRetryCount(jo.optInt("quantity"));
                                            billingInfo.setReady(jo.optBoolean("autoRenewing"));
                                            billingInfo.setRenewing(jo.optBoolean("acknowledged"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // A purchase counts only if it belongs to this package and
                                        // to product "telsato_month". If the JSON fails to
                                        // parse, these checks fail and the subscription prompt is
                                        // shown.
                                        boolean packageNameCheck = getPackageName().equals(billingInfo.getSku());
                                        boolean productCheck = "telsato_month".equals(billingInfo.getToken());
                                        if (packageNameCheck && productCheck) {
                                            // An auto-renewing matching purchase is stored and
                                            // reported to the server. A matching one that does not
                                            // renew has its keys cleared and the subscription
                                            // prompt shown. putString with null removes a key.
                                            if (billingInfo.isReady()) {
                                                SharedPreferences.Editor ed = prefs.edit();
                                                ed.putString("inapp_purchase_json", purchase.getOriginalJson());
                                                ed.putString("inapp_signature", purchase.getSignature());
                                                ed.putString("inapp_orderId", purchase.getOrderId());
                                                ed.apply();
                                                PacketSender.sendPurchase(purchase.getOriginalJson(), purchase.getSignature());
                                            } else {
                                                SharedPreferences.Editor ed = prefs.edit();
                                                ed.putString("inapp_purchase_json", null);
                                                ed.putString("inapp_signature", null);
                                                ed.putString("inapp_orderId", null);
                                                ed.apply();
                                                // The show is posted once for every non-qualifying
                                                // purchase in the list, so with several such
                                                // purchases show() is posted more than once.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        popupDialog.show();
                                                    }
                                                }, 0);
                                            }
                                        } else {
                                            SharedPreferences.Editor ed = prefs.edit();
                                            ed.putString("inapp_purchase_json", null);
                                            ed.putString("inapp_signature", null);
                                            ed.putString("inapp_orderId", null);
                                            ed.apply();
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    popupDialog.show();
                                                }
                                            }, 0);
                                        }
                                    }
                                } else{
                                    // With no subscription purchases at all, the stored purchase
                                    // keys are cleared and the subscription prompt is queued.
                                    SharedPreferences.Editor ed = prefs.edit();
                                    ed.putString("inapp_purchase_json", null);
                                    ed.putString("inapp_signature", null);
                                    ed.putString("inapp_orderId", null);
                                    ed.apply();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            popupDialog.show();
                                        }
                                    }, 0);
                                }
                            }
                        }
                    });
                } else {
                    // On a failed setup the subscription state is left unchecked, and a short
                    // toast asks the user to try again later.
                    Log.e("Asdfgg", "연결 실패");
                    Toast.makeText(ViewPinCheck.this, "일시적인 오류가 발생 했습니다.\n잠시 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged. No reconnect happens from this listener.
                Log.e("Asdfgg", "연결 실패");
            }
        });
    }

    /**
     * Each case reconfigures the single shared alertDialog, which is created on first use.
     * Handlers call removeDialog(id), so the next showDialog(id) builds it again with fresh text.
     * Unhandled ids return whatever the base class created.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);
        switch (id) {
            // If the checkbox is ticked, "tutorial_viewing" is cleared. The PC tutorial flag is
            // always cleared. ViewTutorial then opens with "oneRemain" set to true.
            case 2:
                if (alertDialog == null) {
                    alertDialog = new AlertPopup(this);
                }
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                alertDialog.setCheckBoxVisible(Boolean.TRUE);
                alertDialog.setMessage(getString(R.string.mobile_tutorial_cancel));
                alertDialog.setLeftButton(getString(R.string.yes), new View.OnClickListener() {
                    public void onClick(View v) {
                        removeDialog(2);
                        if (alertDialog.isChecked()) {
                            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("tutorial_viewing", 0);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("tutorial_viewing", false);
                            editor.commit();
                        }
                        SharedPreferences tutorial_pc = getApplicationContext().getSharedPreferences("tutorial_pc_use_20160419", 0);
                        SharedPreferences.Editor editor_pc = tutorial_pc.edit();
                        editor_pc.putBoolean("tutorial_pc_use_20160419", false);
                        editor_pc.commit();
                        Intent intentDots = new Intent(AppState.appContext, ViewTutorial.class);
                        intentDots.putExtra("oneRemain", true);
                        startActivity(intentDots);
                        finishActivities(RESULT_OK);
                    }
                });
                alertDialog.setRightButton(getString(R.string.no), new View.OnClickListener() {
                    public void onClick(View v) {
                        removeDialog(2);
                    }
                });
                return alertDialog;
            // OK only sets enrollMode. The next successful fingerprint authentication then stores
            // the PIN instead of trying to decrypt it.
            case 100:
                if(alertDialog == null){
                    alertDialog = new AlertPopup(this);
                }
                alertDialog.setTitleText(getString(R.string.finger));
                alertDialog.setMessage(getString(R.string.addfinger));
                alertDialog.setOkButton("확 인", new View.OnClickListener() {
                    public void onClick(View v) {
                        enrollMode = true;
                        removeDialog(100);
                    }
                });
                return alertDialog;
            // Both the OK and close buttons open the market URL and finish with RESULT_CANCELED,
            // so this dialog offers no way to continue on the current version.
            case 10007:
                if (alertDialog == null) {
                    alertDialog = new AlertPopup(this);
                }
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                alertDialog.setMessage(getString(R.string.new_version));
                alertDialog.setOkButton(getString(R.string.ok), new View.OnClickListener() {
                    public void onClick(View v) {
                        removeDialog(10007);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppState.marketUrl));
                        startActivity(intent);
                        finishActivities(RESULT_CANCELED);
                    }
                });
                alertDialog.setCloseListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        removeDialog(10007);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppState.marketUrl));
                        startActivity(intent);
                        finishActivities(RESULT_CANCELED);
                    }
                });
                return alertDialog;
            // Returns the shared progress dialog as it is; DialogManager owns its setup.
            case 990000:
                return DialogManager.progressDialog;
            case 71001:
                if (alertDialog == null) {
                    alertDialog = new AlertPopup(this);
                }
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                // Uses AppState.email when the first AppInfo's e-mail is "empty" or blank. Dialog
                // 71003 below applies the same rule.
                if (AppState.appInfoList.get(0).getEmail().equals(("empty")) || AppState.appInfoList.get(0).getEmail().equals((""))) {
                    alertDialog.setMessage(getString(R.string.password_err_email_verify1) + AppState.email + getString(R.string.password_err_email_verify2));
                } else {
                    alertDialog.setMessage(getString(R.string.password_err_email_verify1) + AppState.appInfoList.get(0).getEmail() + getString(R.string.password_err_email_verify2));
                }
                alertDialog.setOkButton(getString(R.string.ok), new View.OnClickListener() {
                    public void onClick(View v) {
                        removeDialog(71001);
                    }
                });
                alertDialog.setCloseListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        removeDialog(71001);
                    }
                });
                return alertDialog;
            case 71002:
                if (alertDialog == null) {
                    alertDialog = new AlertPopup(this);
                }
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                alertDialog.setMessage(getString(R.string.unknown_error));
                alertDialog.setLeftButton(getString(R.string.ok), new View.OnClickListener() {
                    public void onClick(View v) {
                        removeDialog(71002);
                    }
                });
                // The left button only closes the dialog. The right button also finishes the
                // activities with RESULT_CANCELED.
                alertDialog.setRightButton(getString(R.string.dialog_btn_exit), new View.OnClickListener() {
                    public void onClick(View v) {
                        removeDialog(71002);
                        finishActivities(RESULT_CANCELED);
                    }
                });
                return alertDialog;
            case 71003:
                if (alertDialog == null) {
                    alertDialog = new AlertPopup(this);
                }
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                if (AppState.appInfoList.get(0).getEmail().equals(("empty")) || AppState.appInfoList.get(0).getEmail().equals((""))) {
                    alertDialog.setMessage(getString(R.string.password_err_email_defence1) + AppState.email + getString(R.string.password_err_email_defence2));
                } else {
                    alertDialog.setMessage(getString(R.string.password_err_email_defence1) + AppState.appInfoList.get(0).getEmail() + getString(R.string.password_err_email_defence2));
                }
                alertDialog.setOkButton(getString(R.string.ok), new View.OnClickListener() {
                    public void onClick(View v) {
                        removeDialog(71003);
                    }
                });
                return alertDialog;
            case 71004:
                if (alertDialog == null) {
                    alertDialog = new AlertPopup(this);
                }
                alertDialog.setTitleText(getString(R.string.password_err));
                alertDialog.setMessage(getString(R.string.session_end));
                // OK clears the session token and restarts this activity, so onCreate runs the
                // handshake again. Close clears the token but stays on this screen.
                alertDialog.setOkButton(getString(R.string.ok), new View.OnClickListener() {
                    public void onClick(View v) {
                        removeDialog(71004);
                        AppState.sessionToken = null;
                        Intent intent = new Intent(AppState.appContext, ViewPinCheck.class);
                        startActivity(intent);
                        finishActivities(-1);
                    }
                });
                alertDialog.setCloseListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        AppState.sessionToken = null;
                        removeDialog(71004);
                    }
                });
                return alertDialog;
            case 71005:
                if (alertDialog == null) {
                    alertDialog = new AlertPopup(this);
                }
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                alertDialog.setMessage(getString(R.string.app_pause));
                alertDialog.setOkButton(getString(R.string.ok), new View.OnClickListener() {
                    public void onClick(View v) {
                        removeDialog(71005);
                        // Read into a local so a null keypad is skipped instead of dereferenced.
                        // The close listener below does the same.
                        com.melvivio.nfilter.SecureKeypad localSecureKeypad = secureKeypad;
                        if (localSecureKeypad != null) {
                            localSecureKeypad.clickDefault();
                        }
                    }
                });
                alertDialog.setCloseListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        removeDialog(71005);
                        com.melvivio.nfilter.SecureKeypad localSecureKeypad = secureKeypad;
                        if (localSecureKeypad != null) {
                            localSecureKeypad.clickDefault();
                        }
                    }
                });
                return alertDialog;
            case 71006:
                if (alertDialog == null) {
                    alertDialog = new AlertPopup(this);
                }
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                alertDialog.setMessage(getString(R.string.text_certify_phone_number));
                alertDialog.setOkButton(getString(R.string.ok), new View.OnClickListener() {
                    public void onClick(View v) {
                        removeDialog(71006);
                        // Opens phone number input with "comPinReg" set and finishes with
                        // RESULT_FIRST_USER. Close only removes the dialog.
                        Intent intent = new Intent(AppState.appContext, phone_number_input.class);
                        intent.putExtra("comPinReg", true);
                        startActivity(intent);
                        finishActivities(Activity.RESULT_FIRST_USER);
                    }
                });
                alertDialog.setCloseListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        removeDialog(71006);
                    }
                });
                return alertDialog;
        }
        return dialog;
    }

    /**
     * Also stops the keypad's headset receiver. onDestroy relies on this.
     */
    public void hideKeypad() {
        if (this.secureKeypad.getKeypadVisibility() == View.VISIBLE) {
            this.secureKeypad.hideWithCode(View.GONE);
        }
        this.secureKeypad.stopHeadsetReceiver();
    }

    /**
     * Hides any visible keypad before reconfiguring it. "et3" is the key data that onKeypadInput
     * checks, so the two must stay equal. Input is limited to 4, and the prompt text follows
     * "fingerprint_use".
     */
    public void setupSecureKeypad() {
        if (this.secureKeypad.getKeypadVisibility() == View.VISIBLE) {
            this.secureKeypad.hideWithCode(View.GONE);
        }
        this.secureKeypad.setKeyData("et3");
        this.secureKeypad.setCallback(new com.melvivio.nfilter.command.view.ResultListener() {
            @Override
            public void onResult(com.melvivio.nfilter.command.view.CommandData cmdData) {
                ViewPinCheck.this.onKeypadInput(cmdData);
            }
        });
        this.secureKeypad.setInputMask(getString(R.string.password_word));
        if (fingerprintUse.equals("YES")) {
            fingerImage.setVisibility(View.VISIBLE);
            this.secureKeypad.setLegacyKey(getString(R.string.pin_input2));
        } else {
            fingerImage.setVisibility(View.GONE);
            this.secureKeypad.setLegacyKey(getString(R.string.pin_input));
        }
        this.secureKeypad.setInputLimit(4);
        this.secureKeypad.showKeypad(-5966904678378991858L);
        titleSecond = (TextView) findViewById(R.id.nshc_input_pass_title2);
        titleSecond.setVisibility(View.GONE);
    }

    /**
     * getTimestamp serves as a command id. Three listed ids hide the keypad, and every other id
     * counts as key input. Input is handled only with a non-negative status and data equal to
     * "et3", and the four indicators light up by the length of the hashToBytes string. For
     * example, a length of 2 selects the first two. Lengths above 4 leave the indicators
     * unchanged.
     */
    public void onKeypadInput(com.melvivio.nfilter.command.view.CommandData cmdData) {
        long commandId = cmdData.getTimestamp();
        if (commandId != 660169175562888022L && commandId != 7265331176354107495L && commandId != -5743565934200411539L) {
            // key input: update the PIN indicators and submit once four digits are entered
            if (cmdData.getStatus() >= 0 && new String(cmdData.getData()).equals("et3")) {
                String count = cmdData.getSummary();
                int max = cmdData.getStatus();
                String correct = cmdData.getFooter();
                String complete = cmdData.getTag();
                this.enteredPin = cmdData.getLabel();

                switch (new String(com.melvivio.nfilter.util.NFilterUtils.getInstance().hashToBytes(this.enteredPin)).length()) {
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

                // Status 4 or more submits through onPinEntered. The return skips the final line,
                // so the keypad is not hidden on submit.
                if (cmdData.getStatus() >= 4) {
                    onPinEntered();
                    return;
                }
            }
            return;
        }
        this.secureKeypad.hideWithCode(View.GONE);
    }

    /**
     * The login helper is created lazily if AppState does not hold one. A null sorted list hands
     * off to saveLanguage. Otherwise the progress dialog closes, a new CertTranHandler is bound,
     * logo downloads and the user-data request are sent, and the sync timer starts. Replies come
     * back as 157 and 104 messages.
     */
    public void loadUserData() {
        if (AppState.loginInfoDb == null) {
            AppState.loginInfoDb = new LoginInfoDbHelper(this);
        }
        AppState.accountList = AppState.loginInfoDb.reloadSorted();
        if (AppState.accountList == null) {
            saveLanguage("ViewPinCheck");
        } else {
            DialogManager.dismissMessageDialog();
            networkTask = new CertTranHandler(messageHandler);
            loadLogoImages();
            PacketSender.requestUserData(AppState.appInfoList.get(0).getGuid(), AppState.appInfoList.get(0).getPhoneNum(), AppState.appInfoList.get(0).getEmail());
            BaseActivity.startSyncTimer(AppState.appContext);
        }
    }

    @Override
    public void onDestroy() {
        // After the base teardown, the keypad is hidden and its receiver stopped, the login flag
        // is cleared, the fingerprint dialog is closed, and the billing helper's connection is
        // ended and released.
        super.onDestroy();

        hideKeypad();
        AppState.loginInProgress = false;
        dismissLoadingDialog();
        if(purchaseManager != null) {
            purchaseManager.endConnection();
            purchaseManager = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        boolean local1 = false;
        // The "IsOnStop" flag is read and cleared before super.onResume. If it was set,
        // resumedFromStop is raised and startCertTran runs on the new handler.
        SharedPreferences isOnStopShared = getApplicationContext().getSharedPreferences("IsOnStop", 0);
        if (isOnStopShared.getBoolean("IsOnStop", false)) {
            local1 = true;
            AppState.resumedFromStop = true;
            SharedPreferences.Editor isOnStopEdit = getApplicationContext().getSharedPreferences("IsOnStop", 0).edit();
            isOnStopEdit.putBoolean("IsOnStop", false);
            isOnStopEdit.commit();
        }
        super.onResume();
        // A fresh CertTranHandler bound to messageHandler is made on every resume, replacing the
        // one from onCreate.
        this.networkTask = new CertTranHandler(this.messageHandler);
        if (local1) {
            this.networkTask.startCertTran();
        }
        AppState.inBackground = false;
        checkPlayServices();
        // Re-arms the sensor with the existing cryptoObject only after startFingerprintAuth has
        // succeeded once.
        if (fingerprintReady) {
            fingerprintHandler.startListening(cryptoObject);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the login flag whenever the screen stops, so a new login can start when it is
        // shown again.
        AppState.loginInProgress = false;
    }
}
