/*
 * Shows a four-box PIN pad, with optional fingerprint unlock, in front of stored website
 * credentials, and then runs the login, save and autofill steps based on the server's replies.
 * Input comes either from the secure keypad callback or from a fingerprint authentication. Either
 * path puts the PIN in pinValue and starts CertTranHandler's task thread. Results return to
 * messageHandler as Messages, where what names the request group and arg1 the result code. From
 * there the code fills credentials through the accessibility service, sends encrypted id and
 * password halves, updates or inserts rows in the local login database, or shows one of the
 * numbered dialogs built in onCreateDialog. Static state in AppState, ServiceState and ImeState is
 * read and written throughout, and onCreate also checks Play Billing subscriptions and keeps the
 * current purchase in default preferences.
 */
package com.TelsaTo.observer;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.KeyguardManager;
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
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TelsaTo.BaseActivity;
import com.TelsaTo.CertTranHandler;
import com.TelsaTo.ExitConfirmDialog;
import com.TelsaTo.R;
import com.TelsaTo.database.AccessAppDbHelper;
import com.TelsaTo.database.AppInfoDbHelper;
import com.TelsaTo.database.LoginInfoDbHelper;
import com.TelsaTo.fingerprint.FingerprintAuthHelper;
import com.TelsaTo.fingerprint.FingerprintDialog;
import com.TelsaTo.fingerprint.FingerprintKeyStore;
import com.TelsaTo.inapp.BillingHelper;
import com.TelsaTo.inapp.BillingState;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AlertPopup;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.Base64Codec;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import net.nshc.ap.AppProtect;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroWeb extends BaseActivity implements FingerprintAuthHelper.FingerprintAuthListener {
    /**
     * Set true only on the 5300 path that has no typed id or password. While it is false, onPause
     * and onDestroy put AppState.inputMode back to 2.
     */
    boolean loginSucceeded;
    /**
     * Set after a successful 160 reply (8900 or 9002), before the PIN-based login request is sent.
     */
    boolean loginDone;
    private boolean useAltKey;
    /**
     * Two-element result of AppUtils.splitAndEncrypt on the typed id. Element 1 goes to the server
     * and into AppState.idKey; element 0 is written to the local login database on a 150 reply. It
     * is null until sendSavedLogin or the 5300 id match runs, and onDestroy clears it again.
     */
    private ArrayList<byte[]> keyParts = null;
    /**
     * Two-element result of AppUtils.splitEncryptedHalves on the typed password, used the opposite
     * way round from keyParts. Element 0 is sent and kept as AppState.pwKey; element 1 is stored
     * locally. Its lifetime matches keyParts.
     */
    private ArrayList<byte[]> pwParts = null;
    /**
     * Chooses what a 150 reply writes. 1, set by a 141/7200 reply, rewrites the selected stored
     * entry; 2, set by a 135/6700 reply, inserts a new one; 0 writes nothing.
     */
    int flowType;

    /**
     * Index into ServiceState.accountList of the account in use. It stays 0 unless the 5300 loop
     * finds a stored id hash equal to the typed id's hash.
     */
    int selectedIndex;
    /**
     * Typed id and password passed in as extras. onCreate replaces the empty defaults with what
     * getStringExtra returns, which is null when an extra is missing, so the 5300 check tests for
     * both null and empty.
     */
    String tempId;
    String tempPw;
    /**
     * Site the credentials belong to. On the 5300 path a null value falls back to
     * ServiceState.currentDomain.
     */
    String domain;
    String stateUrl;
    /**
     * When set, and no credentials were passed, a 5300 reply forwards to InputIdPwView with the
     * same extras instead of continuing the login.
     */
    boolean toToast;
    boolean autofill;
    /**
     * Sets the direction of a successful fingerprint: true encrypts and stores the PIN, false
     * decrypts the stored PIN and logs in.
     */
    private boolean enrollMode;
    private Cipher fingerprintCipher;
    private KeyguardManager keyguardManager;
    private SharedPreferences prefs;
    /**
     * Closed through dismissProgress, which also handles null.
     */
    private FingerprintDialog progressDialog;
    public com.melvivio.nfilter.SecureKeypad keypad;
    private CertTranHandler certTranHandler;
    /**
     * Status reported by the keypad, or 4 after a fingerprint decrypt. A 160 success reply sends
     * the PIN login only when this equals 4.
     */
    int pinMode;
    /**
     * PIN text used by the login request. It is cleared in onCreate, onResume, onPause and
     * onDestroy, and right after the login is sent, so it only holds a value between entry and
     * send.
     */
    String pinValue;
    /**
     * Attempts left, as reported by the server in arg2 of a 5304 reply; shown inside the retry
     * message.
     */
    int remainingTries;
    /**
     * Counts the 5304 replies seen by this activity. A 5305 reply shows dialog 11003 when the
     * count is zero and dialog 11001 otherwise.
     */
    int pinErrorCount;
    TextView pinDescText;
    TextView pinTitleText;
    private Button keyboardChangeButton;
    ImageView fingerImage;
    /**
     * Copy of the fingerprint_use preference. The value "YES" shows the finger image and the
     * pin_input2 prompt; any other value hides the image and uses pin_input.
     */
    String fingerprintUse;
    /**
     * One AlertPopup shared by every numbered dialog in onCreateDialog. It is created once, and
     * each case then resets the title, message and buttons on the same instance.
     */
    public AlertPopup alertDialog3;
    FingerprintManager.CryptoObject cryptoObject;
    FingerprintAuthHelper fingerprintHelper;
    /**
     * Message text shown by dialogs 11011 and 11013.
     */
    String errorMessage;
    private FingerprintKeyStore fingerprintKeyStore;
    private FingerprintManager fingerprintManager;
    private BillingHelper inAppManager;
    private SkuDetails flowParams;
    private BillingClient billingClient;
    ExitConfirmDialog exitConfirmDialog;
    /**
     * Cleared on 9004/9005 replies, just before the exit dialog is posted.
     */
    boolean dialogPending;
    /**
     * When resendPurchase is true, a 202/4904 reply sends this stored purchase JSON and signature
     * once, in place of the subscription report, and then clears the flag.
     */
    private String pendingPurchaseJson;
    private String pendingPurchaseSignature;
    private boolean resendPurchase;
    private PurchasesUpdatedListener purchasesUpdatedListener;
    /**
     * Runs billing work chosen by message.what: 1 connects the BillingHelper with
     * purchasesUpdatedListener, 2 queries subscriptions, and 3 starts the subscription flow with
     * flowParams. Other values are ignored.
     */
    public Handler inAppHandler;
    /**
     * Receives each server reply as a Message; the constructor sets up the routing by what and
     * arg1.
     */
    protected Handler messageHandler;
    /**
     * Attached to the keyboardChange button in onCreate.
     */
    public View.OnClickListener keypadClickListener;

    /**
     * Sets defaults and builds both handlers, the purchase listener and the click listener. These
     * read fields through IntroWeb.this when they run, so they see values assigned later in
     * onCreate, such as prefs and inAppManager.
     */
    public IntroWeb() {
        this.keyParts = null;
        this.pwParts = null;
        this.flowType = 0;
        this.selectedIndex = 0;
        this.tempId = "";
        this.tempPw = "";
        this.domain = "";
        this.stateUrl = "";
        this.toToast = false;
        this.autofill = false;
        this.loginSucceeded = false;
        this.keypad = null;
        this.pinMode = 0;
        this.pinValue = null;
        this.remainingTries = 5;
        this.pinErrorCount = 0;
        this.alertDialog3 = null;
        this.errorMessage = "";
        this.fingerprintKeyStore = null;
        this.enrollMode = false;
        this.useAltKey = false;
        this.resendPurchase = false;
        // The no-argument Handler binds to the looper of the thread that constructs the activity,
        // which is the main thread where the framework creates activities, so billing messages run
        // there.
        this.inAppHandler = new Handler() {
            @Override
            public void handleMessage(final Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    case 1: {
                        IntroWeb.this.inAppManager.startConnection(IntroWeb.this.purchasesUpdatedListener, IntroWeb.this.inAppHandler);
                        break;
                    }
                    case 2: {
                        IntroWeb.this.inAppManager.querySubscriptions();
                        break;
                    }
                    case 3: {
                        IntroWeb.this.inAppManager.launchSubscriptionFlow(IntroWeb.this.flowParams);
                        break;
                    }
                }
            }
        };
        // Response code 0 is the Billing library's OK. Each purchase overwrites the three inapp_
        // preference keys, so with several purchases the last one wins. The purchase is then
        // logged to Firebase Analytics, sent to the server, and passed by token to
        // launchBillingFlow with a PurchaseAcknowledgeListener. Depends on prefs, which onCreate
        // assigns.
        this.purchasesUpdatedListener = ((billingResult, list) -> {
            if (billingResult.getResponseCode() == 0 && list != null) {
                for (final Purchase purchase : list) {
                    final SharedPreferences.Editor edit = this.prefs.edit();
                    edit.putString("inapp_purchase_json", purchase.getOriginalJson());
                    edit.putString("inapp_signature", purchase.getSignature());
                    edit.putString("inapp_orderId", purchase.getOrderId());
                    edit.apply();
                    final Bundle bundle = new Bundle();
                    // The event is logged with an empty Bundle.
                    AppState.firebaseAnalytics.logEvent("\uacb0\uc81c\uc644\ub8cc", bundle);
                    PacketSender.sendPurchase(purchase.getOriginalJson(), purchase.getSignature());
                    try {
                        IntroWeb.this.inAppManager.launchBillingFlow(purchase.getPurchaseToken(), IntroWeb.this.billingClient, new PurchaseAcknowledgeListener(this));
                    } catch (Exception ex2) {
                        if (IntroWeb.this.exitConfirmDialog != null && IntroWeb.this.exitConfirmDialog.isShowing()) {
                            IntroWeb.this.exitConfirmDialog.dismiss();
                        }
                    }
                }
            } else {
                billingResult.getResponseCode();
            }
        });
        this.keypadClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Acts only for the keyboardChange view and only while an IME instance exists;
                // otherwise the click does nothing. It switches back to
                // ServiceState.previousKeyboard, resets inputMode to 0 and finishes with code 1.
                if (view.getId() == R.id.keyboardChange && ImeState.ime != null) {
                    ImeState.ime.closeKeyboard(ServiceState.previousKeyboard);
                    AppState.inputMode = 0;
                    IntroWeb.this.finishActivities(1);
                }
            }
        };
        this.messageHandler = new Handler() {
            @Override
            public void handleMessage(final Message message) {
                super.handleMessage(message);
                // CertTranHandler sees each message first. When it returns true the message counts
                // as handled and the switch below is skipped.
                if (CertTranHandler.handleMessage(message)) {
                    return;
                }
                switch (message.what) {
                    default: {
                        return;
                    }
                    case 100: {
                        // Only result 5001 reacts, by sending the app details to the server
                        // through sendAppInfo.
                        if (message.arg1 == 5001) {
                            IntroWeb.this.sendAppInfo();
                            return;
                        }
                        return;
                    }
                    case 101: {
                        switch (message.arg1) {
                            case 5100: {
                                String v = "";
                                try {
                                    // If the version lookup fails, the error is printed and an
                                    // empty version string is still sent.
                                    v = AppState.appContext.getPackageManager().getPackageInfo(AppState.appContext.getPackageName(), 0).versionName;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                PacketSender.sendVersion(v);
                                return;
                            }
                            case 5101: {
                                try {
                                    // Dialog 11005 offers the store update. Any exception from
                                    // showDialog is swallowed.
                                    IntroWeb.this.showDialog(11005);
                                    return;
                                } catch (Exception ex2) {
                                    return;
                                }
                            }
                            case 5103: {
                                message.obj.toString();
                                IntroWeb.this.showDialog(11011);
                                return;
                            }
                            default: {
                                // Any other 101 result shows the generic error alert with an exit
                                // button.
                                IntroWeb.this.showAlert(10001, IntroWeb.this.getString(R.string.popup_title_alert), IntroWeb.this.getString(R.string.unknown_error), IntroWeb.this.getString(R.string.dialog_btn_exit));
                                return;
                            }
                        }
                    }
                    case 150: {
                        switch (message.arg1) {
                            case 8100:
                            case 8101:
                            case 8102:
                            case 8103: {
                                // arg2 is read as the reply's result code and obj as the PIN
                                // string. The local pinValue shadows the field and is the value
                                // stored; obj must be non-null, otherwise toString throws.
                                final int resultCode = message.arg2;
                                final String pinValue = message.obj.toString();
                                // Both write paths need keyParts and pwParts, which only
                                // sendSavedLogin and the 5300 id match assign. Id element 0 and
                                // password element 1 are the halves kept locally; the other halves
                                // were sent to the server earlier.
                                if (IntroWeb.this.flowType == 1) {
                                    final String domainName = IntroWeb.this.domain;
                                    // The id is hashed with SHA-256 through DialogManager.lock and
                                    // Base64-encoded for storage next to a half-masked copy from
                                    // AppUtils.maskSecondHalf. checkPassWord supplies the stored
                                    // pwLength value.
                                    final byte[] idDigest = DialogManager.lock.idToSha256(IntroWeb.this.tempId.getBytes());
                                    final int pwLength = DialogManager.lock.checkPassWord(IntroWeb.this.tempPw.getBytes());
                                    // The existing row is found by the selected account's current
                                    // domain and id hash. It is rewritten with the new domain, the
                                    // halves, the state URL, the save option, the card serial and
                                    // the PIN.
                                    AppState.loginInfoDb.updateEntry(ServiceState.accountList.get(IntroWeb.this.selectedIndex).domain, ServiceState.accountList.get(IntroWeb.this.selectedIndex).idHash, AppUtils.maskSecondHalf(IntroWeb.this.tempId), Base64Codec.encode(idDigest), IntroWeb.this.domain, domainName, IntroWeb.this.keyParts.get(0), IntroWeb.this.pwParts.get(1), IntroWeb.this.stateUrl, AppState.accountSaveOption, AppState.cardSerial, pinValue, pwLength);
                                    DialogManager.dismissMessageDialog();
                                } else if (IntroWeb.this.flowType == 2) {
                                    // Deletes each stored entry whose domain equals this domain
                                    // exactly and has no mail. The registDate of the last deleted
                                    // entry becomes the new entry's sequence. Example: two such
                                    // entries with registDate 3 and then 7 are both removed and
                                    // the new row gets 7; with no such entries it gets 0.
                                    final ArrayList<AccountInfo> accounts = AppState.loginInfoDb.loadByNormalizedDomain(IntroWeb.this.domain);
                                    int sequence = 0;
                                    if (accounts != null) {
                                        for (int index = 0; index < accounts.size(); ++index) {
                                            if (IntroWeb.this.domain != null && accounts.get(index).domain != null && accounts.get(index).domain.equals(IntroWeb.this.domain) && accounts.get(index).mail == null) {
                                                sequence = accounts.get(index).registDate;
                                                AppState.loginInfoDb.deleteEntry(accounts.get(index).index, accounts.get(index).domain);
                                            }
                                        }
                                    }
                                    // The new row also records the app name looked up for the
                                    // domain, the partner data kept from the 135 reply, and the
                                    // source tag "web".
                                    final String appName = ActivityNavigator.getAppName(IntroWeb.this.domain);
                                    final String partnerData = AppState.partnerData;
                                    final byte[] idDigest = DialogManager.lock.idToSha256(IntroWeb.this.tempId.getBytes());
                                    final int pwLength = DialogManager.lock.checkPassWord(IntroWeb.this.tempPw.getBytes());
                                    AppState.loginInfoDb.insertEntry("", sequence, AppUtils.maskSecondHalf(IntroWeb.this.tempId), Base64Codec.encode(idDigest), IntroWeb.this.keyParts.get(0), IntroWeb.this.pwParts.get(1), IntroWeb.this.domain, appName, IntroWeb.this.stateUrl, pinValue, AppState.accountSaveOption, partnerData, "web", pwLength);
                                    DialogManager.dismissMessageDialog();
                                }
                                // If an overlay service intent exists, the activity finishes with
                                // code 2, the save flags are set to done, and the service is
                                // stopped and started so it runs again with the new state.
                                // Otherwise a save confirmation alert is shown and the screen
                                // stays open.
                                if (ServiceState.overlayServiceIntent != null) {
                                    IntroWeb.this.finishActivities(2);
                                    ServiceState.savePending = false;
                                    ServiceState.saveDone = true;
                                    IntroWeb.this.stopService(ServiceState.overlayServiceIntent);
                                    IntroWeb.this.startService(ServiceState.overlayServiceIntent);
                                    return;
                                }
                                IntroWeb.this.showAlert(10022, IntroWeb.this.getString(R.string.popup_title_alert), IntroWeb.this.getString(R.string.save_ok), IntroWeb.this.getString(R.string.ok));
                                return;
                            }
                            default: {
                                return;
                            }
                        }
                    }
                    case 155: {
                        // 8500 starts the CertTranHandler task thread; other 155 results are
                        // ignored.
                        if (message.arg1 == 8500) {
                            IntroWeb.this.certTranHandler.startTaskThread();
                            return;
                        }
                        return;
                    }
                    case 135: {
                        // Only 6700 reaches the partner info request below, after keeping obj as
                        // AppState.partnerData and choosing the insert flow. Every other result
                        // closes the message dialog and shows the generic error with OK and exit
                        // buttons.
                        switch (message.arg1) {
                            case 6700: {
                                AppState.partnerData = (String) message.obj;
                                IntroWeb.this.flowType = 2;
                                break;
                            }
                            case 6701: {
                                DialogManager.dismissMessageDialog();
                                IntroWeb.this.showConfirmDialog(10001, IntroWeb.this.getString(R.string.popup_title_alert), IntroWeb.this.getString(R.string.unknown_error), IntroWeb.this.getString(R.string.ok), IntroWeb.this.getString(R.string.dialog_btn_exit));
                                return;
                            }
                            case 6702: {
                                DialogManager.dismissMessageDialog();
                                IntroWeb.this.showConfirmDialog(10001, IntroWeb.this.getString(R.string.popup_title_alert), IntroWeb.this.getString(R.string.unknown_error), IntroWeb.this.getString(R.string.ok), IntroWeb.this.getString(R.string.dialog_btn_exit));
                                return;
                            }
                            default: {
                                DialogManager.dismissMessageDialog();
                                IntroWeb.this.showConfirmDialog(10001, IntroWeb.this.getString(R.string.popup_title_alert), IntroWeb.this.getString(R.string.unknown_error), IntroWeb.this.getString(R.string.ok), IntroWeb.this.getString(R.string.dialog_btn_exit));
                                return;
                            }
                        }
                        PacketSender.requestPartnerInfo(IntroWeb.this.domain, -1, false, "PartnerInfo");
                        return;
                    }
                    case 136: {
                        // The title dialog is closed before any 136 result is handled, including
                        // the ignored ones.
                        DialogManager.dismissTitleDialog();
                        switch (message.arg1) {
                            case 6800: {
                                // Decrypts the selected account's stored password with
                                // AppState.pwKey and checks its id against the stored hash with
                                // AppState.idKey. Both keys were set when the account login was
                                // sent on the 5300 path. A null from either step falls through to
                                // the getinfopass dialog, and the screen stays open.
                                final String verifyConcatenated = AppUtils.decryptConcatenated(AppState.pwKey, ServiceState.accountList.get(IntroWeb.this.selectedIndex).pw);
                                if (verifyConcatenated != null) {
                                    final String verifyConcatenated2 = AppUtils.verifyConcatenated(ServiceState.accountList.get(IntroWeb.this.selectedIndex).id, AppState.idKey, ServiceState.accountList.get(IntroWeb.this.selectedIndex).idHash);
                                    if (verifyConcatenated2 != null) {
                                        final SimpleLoginAccessibilityService service = ServiceState.accessibilityService;
                                        if (service != null) {
                                            // A running accessibility service fills the recovered
                                            // id and password, with 1000 as the third argument.
                                            // CertTranHandler's transfer and the accessibility
                                            // service are then stopped, and the break leads to
                                            // finishActivities(1).
                                            service.fillCredentials(verifyConcatenated2, verifyConcatenated, 1000);
                                        }
                                        CertTranHandler.getInstance().stopCertTran();
                                        IntroWeb.this.stopService(ServiceState.accessibilityIntent);
                                        break;
                                    }
                                }
                                IntroWeb.this.showConfirmDialog(10001, IntroWeb.this.getString(R.string.popup_title_alert), IntroWeb.this.getString(R.string.getinfopass), IntroWeb.this.getString(R.string.ok), null);
                                return;
                            }
                            case 6801: {
                                // 6801 and 6802 show the same generic error, with an empty label
                                // for the second button.
                                IntroWeb.this.showConfirmDialog(10001, IntroWeb.this.getString(R.string.popup_title_alert), IntroWeb.this.getString(R.string.unknown_error), IntroWeb.this.getString(R.string.ok), "");
                                return;
                            }
                            case 6802: {
                                IntroWeb.this.showConfirmDialog(10001, IntroWeb.this.getString(R.string.popup_title_alert), IntroWeb.this.getString(R.string.unknown_error), IntroWeb.this.getString(R.string.ok), "");
                                return;
                            }
                            default: {
                                return;
                            }
                        }
                        IntroWeb.this.finishActivities(1);
                        return;
                    }
                    case 141: {
                        // 7200 selects the update flow and then requests partner info. 7201
                        // reports a save failure and any other result a generic error; both close
                        // the message dialog first.
                        switch (message.arg1) {
                            case 7200: {
                                IntroWeb.this.flowType = 1;
                                break;
                            }
                            case 7201: {
                                DialogManager.dismissMessageDialog();
                                IntroWeb.this.showConfirmDialog(10001, IntroWeb.this.getString(R.string.popup_title_alert), IntroWeb.this.getString(R.string.save_fail), IntroWeb.this.getString(R.string.ok), IntroWeb.this.getString(R.string.dialog_btn_exit));
                                return;
                            }
                            case 7202: {
                                DialogManager.dismissMessageDialog();
                                IntroWeb.this.showConfirmDialog(10001, IntroWeb.this.getString(R.string.popup_title_alert), IntroWeb.this.getString(R.string.unknown_error), IntroWeb.this.getString(R.string.ok), IntroWeb.this.getString(R.string.dialog_btn_exit));
                                return;
                            }
                            default: {
                                DialogManager.dismissMessageDialog();
                                IntroWeb.this.showConfirmDialog(10001, IntroWeb.this.getString(R.string.popup_title_alert), IntroWeb.this.getString(R.string.unknown_error), IntroWeb.this.getString(R.string.ok), IntroWeb.this.getString(R.string.dialog_btn_exit));
                                return;
                            }
                        }
                        PacketSender.requestPartnerInfo(IntroWeb.this.domain, -1, false, "PartnerInfo");
                        return;
                    }
                    case 149: {
                        switch (message.arg1) {
                            case 8000: {
                                // Email and guid come from the first app info row. The placeholder
                                // "empty" and an empty string both count as absent and are sent as
                                // "". get(0) relies on the row that onCreate seeds.
                                String s3 = "";
                                String s2;
                                if (AppState.appInfoList != null && !AppState.appInfoList.get(0).getEmail().equals("empty") && !AppState.appInfoList.get(0).getEmail().equals("")) {
                                    s2 = AppState.appInfoList.get(0).getEmail();
                                } else {
                                    s2 = "";
                                }
                                if (AppState.appInfoList != null && !AppState.appInfoList.get(0).getGuid().equals("empty") && !AppState.appInfoList.get(0).getGuid().equals("")) {
                                    s3 = AppState.appInfoList.get(0).getGuid();
                                }
                                // Order id saved by the purchase handlers, or "" when the key is
                                // missing or was removed.
                                final String string = PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString("inapp_orderId", "");
                                // This path sends "AG" even when the order id is empty, unlike the
                                // 202/4904 path.
                                PacketSender.sendSubscription(s3, "", s2, "2", "AG", string);
                                return;
                            }
                            case 8001: {
                                // 8001 closes the message dialog and shows the in-app failure
                                // alert. Other 149 results only close the message dialog.
                                DialogManager.dismissMessageDialog();
                                IntroWeb.this.showAlert(10000, IntroWeb.this.getString(R.string.inapp_title), IntroWeb.this.getString(R.string.inapp_fail), IntroWeb.this.getString(R.string.ok));
                                return;
                            }
                            default: {
                                DialogManager.dismissMessageDialog();
                                return;
                            }
                        }
                    }
                    case 154: {
                        // 154 replies are ignored.
                        return;
                    }
                    case 160: {
                        // The message dialog is closed for every 160 result before the switch.
                        DialogManager.dismissMessageDialog();
                        switch (message.arg1) {
                            case 8900:
                            case 9002: {
                                // On success the account fields are refreshed from the app info
                                // database. The login is sent only when pinMode equals 4, which a
                                // keypad entry with status 4 or a fingerprint decrypt sets. The
                                // push token comes from the file_gcm_id preferences filled in
                                // onCreate, or is "" if none was saved.
                                IntroWeb.this.loadAccountInfo(null);
                                IntroWeb.this.loginDone = true;
                                if (IntroWeb.this.pinMode == 4) {
                                    final String string2 = IntroWeb.this.getApplicationContext().getSharedPreferences("file_gcm_id", 0).getString("file_gcm_id", "");
                                    DialogManager.showMessage(AppState.appContext, IntroWeb.this.getString(R.string.loading_login), false);
                                    // A new CertTranHandler bound to messageHandler is created
                                    // before sending, so its replies come back through this same
                                    // switch.
                                    IntroWeb.this.certTranHandler = new CertTranHandler(IntroWeb.this.messageHandler);
                                    if (IntroWeb.this.useAltKey) {
                                        // The PIN goes out as the string form of what
                                        // NFilterUtils.hashToBytes returns for pinValue, together
                                        // with the first app info row's guid, phone number, device
                                        // id and email.
                                        PacketSender.sendLogin(AppState.appInfoList.get(0).getGuid(), AppState.appInfoList.get(0).getPhoneNum(), AppState.appInfoList.get(0).getDeviceId(), AppState.appInfoList.get(0).getEmail(), new String(com.melvivio.nfilter.util.NFilterUtils.getInstance().hashToBytes(IntroWeb.this.pinValue)), AppState.versionName, string2, AppUtils.getLogoutTime(IntroWeb.this.getApplicationContext()));
                                    } else {
                                        PacketSender.sendLogin(AppState.appInfoList.get(0).getGuid(), AppState.appInfoList.get(0).getPhoneNum(), AppState.appInfoList.get(0).getDeviceId(), AppState.appInfoList.get(0).getEmail(), new String(com.melvivio.nfilter.util.NFilterUtils.getInstance().hashToBytes(IntroWeb.this.pinValue)), AppState.versionName, string2, AppUtils.getLogoutTime(IntroWeb.this.getApplicationContext()));
                                    }
                                    // Clearing the field right after the send means a later reply
                                    // cannot reuse this PIN.
                                    IntroWeb.this.pinValue = null;
                                    return;
                                }
                                return;
                            }
                            case 9004:
                            case 9005: {
                                // Posting with zero delay runs the exit dialog's show after this
                                // message has been handled.
                                IntroWeb.this.dialogPending = false;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        IntroWeb.this.exitConfirmDialog.show();
                                    }
                                }, 0L);
                                return;
                            }
                            default: {
                                return;
                            }
                        }
                    }
                    case 202: {
                        switch (message.arg1) {
                            case 4904: {
                                String s7 = "";
                                String s8;
                                if (AppState.appInfoList != null && !AppState.appInfoList.get(0).getEmail().equals("empty") && !AppState.appInfoList.get(0).getEmail().equals("")) {
                                    s8 = AppState.appInfoList.get(0).getEmail();
                                } else {
                                    s8 = "";
                                }
                                if (AppState.appInfoList != null && !AppState.appInfoList.get(0).getGuid().equals("empty") && !AppState.appInfoList.get(0).getGuid().equals("")) {
                                    s7 = AppState.appInfoList.get(0).getGuid();
                                }
                                // A pending purchase resend takes priority over the subscription
                                // report. It is sent once and the flag is then cleared.
                                if (IntroWeb.this.resendPurchase) {
                                    PacketSender.sendPurchase(IntroWeb.this.pendingPurchaseJson, IntroWeb.this.pendingPurchaseSignature);
                                    IntroWeb.this.resendPurchase = false;
                                    return;
                                }
                                final String string3 = PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString("inapp_orderId", "");
                                String s9;
                                // "AG" is sent only with a non-empty order id. Example: after the
                                // purchase keys are removed, getString returns "", so both the
                                // type and order id arguments are "".
                                if (string3.equals("")) {
                                    s9 = "";
                                } else {
                                    s9 = "AG";
                                }
                                PacketSender.sendSubscription(s7, "", s8, "2", s9, string3);
                                return;
                            }
                            case 4905: {
                                // 4905 and 4907 show dialog 11012, whose buttons close the
                                // keyboard and finish the activity.
                                IntroWeb.this.showDialog(11012);
                                return;
                            }
                            default: {
                                return;
                            }
                        }
                    }
                    case 203: {
                        switch (message.arg1) {
                            case 4906: {
                                // Runs only when DialogManager.message holds data. AppProtect
                                // builds verify data from it with SHA-256; if that throws, the
                                // empty string is still sent. The message is then cleared so the
                                // same data is not processed twice.
                                if (DialogManager.message != null) {
                                    String defaultVersion = "";
                                    try {
                                        defaultVersion = AppState.appContext.getPackageManager().getPackageInfo(AppState.appContext.getPackageName(), 0).versionName;
                                    } catch (PackageManager.NameNotFoundException e3) {
                                        e3.printStackTrace();
                                        defaultVersion = AppState.defaultVersion;
                                    }
                                    AppProtect.setContext(IntroWeb.this);
                                    String apVerifyData = "";
                                    try {
                                        apVerifyData = AppProtect.getInstance().getApVerifyData(DialogManager.message, "DEFAULT", "test_id", "", "", AppProtect.HashAlgorithm.HASH_SHA256);
                                    } catch (Exception e4) {
                                        e4.printStackTrace();
                                    }
                                    PacketSender.sendVerifyData(apVerifyData);
                                    DialogManager.message = null;
                                }
                                return;
                            }
                            case 4907: {
                                IntroWeb.this.showDialog(11012);
                                return;
                            }
                            default: {
                                return;
                            }
                        }
                    }
                    case 103: {
                        switch (message.arg1) {
                            case 5300: {
                                DialogManager.dismissMessageDialog();
                                // The branch depends on whether both a typed id and a typed
                                // password were passed in. Without them, the stored accounts for
                                // the domain drive login or autofill. With them, the typed id is
                                // matched against the stored ids or registered as a new account.
                                if (IntroWeb.this.tempId == null || IntroWeb.this.tempId.equals("") || IntroWeb.this.tempPw == null || IntroWeb.this.tempPw.equals("")) {
                                    if (IntroWeb.this.toToast) {
                                        // Forwards every extra, including a null or empty id or
                                        // password, and finishes with code -1.
                                        final Intent intent = new Intent(AppState.appContext, InputIdPwView.class);
                                        intent.putExtra("ToToast", true);
                                        intent.putExtra("stateUrl", IntroWeb.this.stateUrl);
                                        intent.putExtra("domain", IntroWeb.this.domain);
                                        intent.putExtra("temp_id", IntroWeb.this.tempId);
                                        intent.putExtra("temp_pw", IntroWeb.this.tempPw);
                                        IntroWeb.this.startActivity(intent);
                                        IntroWeb.this.finishActivities(-1);
                                        return;
                                    }
                                    // Creates the login database helper when AppState holds none.
                                    if (AppState.loginInfoDb == null) {
                                        AppState.loginInfoDb = new LoginInfoDbHelper(AppState.appContext);
                                    }
                                    // Setting loginSucceeded here stops onPause and onDestroy from
                                    // resetting inputMode later.
                                    ServiceState.loginRequested = false;
                                    IntroWeb.this.loginSucceeded = true;
                                    AppState.inputMode = 2;
                                    if (IntroWeb.this.domain == null) {
                                        IntroWeb.this.domain = ServiceState.currentDomain;
                                    }
                                    ServiceState.accountList = AppState.loginInfoDb.loadByNormalizedDomain(IntroWeb.this.domain);
                                    // With no stored account for the domain, InputIdPwView opens
                                    // with the autofill flag, state URL and domain.
                                    if (ServiceState.accountList == null || ServiceState.accountList.size() == 0) {
                                        final Intent intent2 = new Intent(IntroWeb.this.getApplicationContext(), InputIdPwView.class);
                                        intent2.putExtra("autofill", IntroWeb.this.autofill);
                                        intent2.putExtra("stateUrl", IntroWeb.this.stateUrl);
                                        intent2.putExtra("domain", IntroWeb.this.domain);
                                        IntroWeb.this.startActivity(intent2);
                                        IntroWeb.this.finishActivities(-1);
                                        return;
                                    }
                                    // Only the first stored account's mail is checked. A null mail
                                    // switches on new-account mode with inputMode 1 before the
                                    // same input screen opens.
                                    if (ServiceState.accountList.get(0).mail == null) {
                                        ServiceState.newAccountMode = true;
                                        AppState.inputMode = 1;
                                        final Intent intent3 = new Intent(IntroWeb.this.getApplicationContext(), InputIdPwView.class);
                                        intent3.putExtra("autofill", IntroWeb.this.autofill);
                                        intent3.putExtra("stateUrl", IntroWeb.this.stateUrl);
                                        intent3.putExtra("domain", IntroWeb.this.domain);
                                        IntroWeb.this.startActivity(intent3);
                                        IntroWeb.this.finishActivities(-1);
                                        return;
                                    }
                                    if (IntroWeb.this.autofill) {
                                        // With several accounts, multiAccount and currentDomain
                                        // are set, the activity finishes with code 1, and the
                                        // accessibility service is stopped and started. With
                                        // exactly one account, autofill is requested for the
                                        // selected account's mail, and the activity stays open for
                                        // the reply.
                                        if (ServiceState.accountList.size() > 1) {
                                            ServiceState.multiAccount = true;
                                            ServiceState.currentDomain = IntroWeb.this.domain;
                                            IntroWeb.this.finishActivities(1);
                                            ServiceState.accessibilityService.stopService(ServiceState.accessibilityIntent);
                                            ServiceState.accessibilityService.startService(ServiceState.accessibilityIntent);
                                            return;
                                        }
                                        PacketSender.requestAutofill(ServiceState.accountList.get(IntroWeb.this.selectedIndex).mail);
                                        return;
                                    } else {
                                        // Without autofill, the IME, if present, is told to
                                        // startCert, and the activity finishes with code 1.
                                        if (ImeState.ime != null) {
                                            ImeState.ime.startCert();
                                        }
                                        IntroWeb.this.finishActivities(1);
                                        return;
                                    }
                                } else {
                                    if (AppState.loginInfoDb == null) {
                                        AppState.loginInfoDb = new LoginInfoDbHelper(AppState.appContext);
                                    }
                                    ServiceState.accountList = AppState.loginInfoDb.loadByNormalizedDomain(IntroWeb.this.domain);
                                    // Only a non-empty list whose first account has mail is
                                    // searched. Otherwise, or when no id matches, the typed
                                    // credentials go to sendSavedLogin.
                                    if (ServiceState.accountList != null && ServiceState.accountList.size() != 0 && ServiceState.accountList.get(0).mail != null) {
                                        // Base64Codec.encode returns bytes, which Arrays.equals
                                        // compares by content against each stored idHash. The
                                        // first equal hash sets selectedIndex and ends the loop.
                                        final byte[] idHash = Base64Codec.encode(DialogManager.lock.idToSha256(IntroWeb.this.tempId.getBytes()));
                                        boolean found = false;
                                        for (int i = 0; i < ServiceState.accountList.size(); ++i) {
                                            if (Arrays.equals(idHash, ServiceState.accountList.get(i).idHash)) {
                                                IntroWeb.this.selectedIndex = i;
                                                // On a match, the id and password are split, the
                                                // halves sent to the server become AppState.idKey
                                                // and pwKey, and sendAccountLogin uses the stored
                                                // mail. The local halves stay in keyParts and
                                                // pwParts for a later 150 reply.
                                                IntroWeb.this.keyParts = AppUtils.splitAndEncrypt(IntroWeb.this.tempId);
                                                IntroWeb.this.pwParts = AppUtils.splitEncryptedHalves(IntroWeb.this.tempPw);
                                                DialogManager.showMessage(AppState.appContext, IntroWeb.this.getString(R.string.setInfoPw), false);
                                                AppState.idKey = IntroWeb.this.keyParts.get(1);
                                                AppState.pwKey = IntroWeb.this.pwParts.get(0);
                                                PacketSender.sendAccountLogin(ServiceState.accountList.get(IntroWeb.this.selectedIndex).mail, IntroWeb.this.pwParts.get(0), IntroWeb.this.keyParts.get(1), IntroWeb.this.stateUrl);
                                                found = true;
                                                break;
                                            }
                                        }
                                        if (found) {
                                            return;
                                        }
                                    }
                                    // no stored account matches the given id: register it
                                    IntroWeb.this.sendSavedLogin();
                                    return;
                                }
                            }
                            case 5301: {
                                // 5301 shows the no-member dialog 11015 and 5302 the generic error
                                // 11002. Their buttons restore the previous IME when one exists.
                                DialogManager.dismissMessageDialog();
                                IntroWeb.this.showDialog(11015);
                                return;
                            }
                            case 5302: {
                                DialogManager.dismissMessageDialog();
                                IntroWeb.this.showDialog(11002);
                                return;
                            }
                            case 5303: {
                                // The fingerprintUse check puts back the normal prompt, with the
                                // finger image only when fingerprint use is "YES". 5305,
                                // 5306/5314, 5308/5315 and 5309 repeat the same pattern before
                                // their own dialogs.
                                if (IntroWeb.this.fingerprintUse.equals("YES")) {
                                    IntroWeb.this.fingerImage.setVisibility(View.VISIBLE);
                                    IntroWeb.this.showPinMessage(IntroWeb.this.getString(R.string.pin_input2));
                                } else {
                                    IntroWeb.this.fingerImage.setVisibility(View.GONE);
                                    IntroWeb.this.showPinMessage(IntroWeb.this.getString(R.string.pin_input));
                                }
                                DialogManager.dismissMessageDialog();
                                IntroWeb.this.showDialog(11010);
                                return;
                            }
                            case 5304: {
                                // Wrong PIN: the server's remaining count replaces the local one
                                // and the error count goes up. The keypad input is reset through
                                // showStyledPinError.
                                IntroWeb.this.remainingTries = message.arg2;
                                ++IntroWeb.this.pinErrorCount;
                                DialogManager.dismissMessageDialog();
                                try {
                                    String language = AppUtils.getLocaleLanguage(AppState.appContext);
                                    // Red colour and normal style cover the first 22 characters
                                    // for the Korean locale and the first 31 otherwise. Flag 33 is
                                    // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE and StyleSpan(0) is
                                    // Typeface.NORMAL. Example: with 3 tries left, pin_retry is
                                    // formatted with 3. If the text is shorter than the span end,
                                    // setSpan throws and the catch shows the same text without
                                    // styling.
                                    final int n = 22;
                                    final SpannableString spannableString = new SpannableString(IntroWeb.this.getResources().getString(R.string.pin_retry, IntroWeb.this.remainingTries));
                                    if (language != null && language.equals("ko")) {
                                        spannableString.setSpan(new ForegroundColorSpan(Color.rgb(255, 0, 0)), 0, n, 33);
                                        spannableString.setSpan(new StyleSpan(0), 0, n, 33);
                                    } else {
                                        final ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.rgb(255, 0, 0));
                                        final int n2 = 31;
                                        spannableString.setSpan(foregroundColorSpan, 0, n2, 33);
                                        spannableString.setSpan(new StyleSpan(0), 0, n2, 33);
                                    }
                                    IntroWeb.this.showStyledPinError(spannableString);
                                } catch (Exception ex3) {
                                    IntroWeb.this.showPinMessage(IntroWeb.this.getResources().getString(R.string.pin_retry, IntroWeb.this.remainingTries));
                                }
                                if (AppState.appContext != null) {
                                    // Shakes the PIN box and vibrates, but only while the app
                                    // context is set. setFillAfter keeps the animation's end state
                                    // on the view.
                                    final Animation loadAnimation = AnimationUtils.loadAnimation(AppState.appContext, R.anim.shake);
                                    loadAnimation.setFillAfter(true);
                                    ((RelativeLayout) IntroWeb.this.findViewById(R.id.nf_num_pin_inputbox_layout)).startAnimation(loadAnimation);
                                    AppUtils.vibrate2();
                                    return;
                                }
                                return;
                            }
                            case 5305: {
                                DialogManager.dismissMessageDialog();
                                // With no earlier wrong PIN in this activity, the normal prompt
                                // returns and dialog 11003 follows. Otherwise the retry message is
                                // shown with a fixed count of 1, followed by dialog 11001.
                                if (IntroWeb.this.pinErrorCount == 0) {
                                    if (IntroWeb.this.fingerprintUse.equals("YES")) {
                                        IntroWeb.this.fingerImage.setVisibility(View.VISIBLE);
                                        IntroWeb.this.showPinMessage(IntroWeb.this.getString(R.string.pin_input2));
                                    } else {
                                        IntroWeb.this.fingerImage.setVisibility(View.GONE);
                                        IntroWeb.this.showPinMessage(IntroWeb.this.getString(R.string.pin_input));
                                    }
                                    IntroWeb.this.showDialog(11003);
                                    return;
                                }
                                try {
                                    String language = AppUtils.getLocaleLanguage(AppState.appContext);
                                    final int n3 = 22;
                                    final SpannableString spannableString2 = new SpannableString(IntroWeb.this.getResources().getString(R.string.pin_retry, 1));
                                    if (language != null && language.equals("ko")) {
                                        spannableString2.setSpan(new ForegroundColorSpan(Color.rgb(255, 0, 0)), 0, n3, 33);
                                        spannableString2.setSpan(new StyleSpan(0), 0, n3, 33);
                                    } else {
                                        final ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.rgb(255, 0, 0));
                                        final int n4 = 31;
                                        spannableString2.setSpan(foregroundColorSpan2, 0, n4, 33);
                                        spannableString2.setSpan(new StyleSpan(0), 0, n4, 33);
                                    }
                                    IntroWeb.this.showStyledPinError(spannableString2);
                                } catch (Exception ex4) {
                                    IntroWeb.this.showPinMessage(IntroWeb.this.getResources().getString(R.string.pin_retry, 1));
                                }
                                IntroWeb.this.showDialog(11001);
                                return;
                            }
                            case 5306:
                            case 5314: {
                                DialogManager.dismissMessageDialog();
                                if (IntroWeb.this.fingerprintUse.equals("YES")) {
                                    IntroWeb.this.fingerImage.setVisibility(View.VISIBLE);
                                    IntroWeb.this.showPinMessage(IntroWeb.this.getString(R.string.pin_input2));
                                } else {
                                    IntroWeb.this.fingerImage.setVisibility(View.GONE);
                                    IntroWeb.this.showPinMessage(IntroWeb.this.getString(R.string.pin_input));
                                }
                                // 5306 and 5314 end in dialog 11009, which only closes itself.
                                IntroWeb.this.showDialog(11009);
                                return;
                            }
                            case 5310:
                            case 5311:
                            case 5312:
                            case 5313: {
                                DialogManager.dismissMessageDialog();
                                // 5310 to 5313 show dialog 11004, which clears the session token
                                // and restarts this screen.
                                IntroWeb.this.showDialog(11004);
                                return;
                            }
                            case 5308:
                            case 5315: {
                                DialogManager.dismissMessageDialog();
                                if (IntroWeb.this.fingerprintUse.equals("YES")) {
                                    IntroWeb.this.fingerImage.setVisibility(View.VISIBLE);
                                    IntroWeb.this.showPinMessage(IntroWeb.this.getString(R.string.pin_input2));
                                } else {
                                    IntroWeb.this.fingerImage.setVisibility(View.GONE);
                                    IntroWeb.this.showPinMessage(IntroWeb.this.getString(R.string.pin_input));
                                }
                                // 5308 and 5315 show dialog 11008, whose text includes the stored
                                // email when there is one.
                                IntroWeb.this.showDialog(11008);
                                return;
                            }
                            case 5309: {
                                DialogManager.dismissMessageDialog();
                                if (IntroWeb.this.fingerprintUse.equals("YES")) {
                                    IntroWeb.this.fingerImage.setVisibility(View.VISIBLE);
                                    IntroWeb.this.showPinMessage(IntroWeb.this.getString(R.string.pin_input2));
                                } else {
                                    IntroWeb.this.fingerImage.setVisibility(View.GONE);
                                    IntroWeb.this.showPinMessage(IntroWeb.this.getString(R.string.pin_input));
                                }
                                // 5309 shows dialog 11007, which is built with the same email rule
                                // as 11008.
                                IntroWeb.this.showDialog(11007);
                                return;
                            }
                            case 5316: {
                                DialogManager.dismissMessageDialog();
                                // 5316 shows dialog 11014, which resets the keypad and keeps the
                                // screen. 5317 shows dialog 11016, which restores the previous
                                // IME.
                                IntroWeb.this.showDialog(11014);
                                return;
                            }
                            case 5317: {
                                DialogManager.dismissMessageDialog();
                                IntroWeb.this.showDialog(11016);
                                return;
                            }
                            default: {
                                return;
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Returns true only when USE_FINGERPRINT is granted, since 0 is
     * PackageManager.PERMISSION_GRANTED; Context.checkSelfPermission needs API 23.
     */
    @TargetApi(23)
    private boolean hasFingerprintPermission() {
        return this.checkSelfPermission("android.permission.USE_FINGERPRINT") == 0;
    }

    /**
     * Shows spannable error text under the PIN boxes after resetting the keypad's mask and calling
     * clickDefault. The views are looked up again on each call, and the title view is hidden.
     */
    private void showStyledPinError(SpannableString spannableString) {
        pinDescText = (TextView) IntroWeb.this.findViewById(R.id.nf_num_pin_desc_second);
        keypad.setInputMask(IntroWeb.this.getString(R.string.password_word));
        pinDescText.setText(spannableString, TextView.BufferType.SPANNABLE);
        keypad.clickDefault();
        pinTitleText = (TextView) findViewById(R.id.nshc_input_pass_title2);
        pinTitleText.setVisibility(View.GONE);
    }
    /**
     * Plain-string counterpart of showStyledPinError, with the same keypad reset and hidden title.
     */
    private void showPinMessage(String str) {
        pinDescText = (TextView) IntroWeb.this.findViewById(R.id.nf_num_pin_desc_second);
        keypad.setInputMask(IntroWeb.this.getString(R.string.password_word));
        pinDescText.setText(str);
        keypad.clickDefault();
        pinTitleText = (TextView) findViewById(R.id.nshc_input_pass_title2);
        pinTitleText.setVisibility(View.GONE);
    }


    /**
     * Returns without a message unless both fingerprint_data and fingerprint_idata are stored.
     * checkFingerprintAvailable shows its own alert when a check fails.
     */
    @TargetApi(23)
    private void startFingerprintAuth() {
        final String string = this.prefs.getString("fingerprint_data", "");
        final String string2 = this.prefs.getString("fingerprint_idata", "");
        if (string.equals("") || string.equals(null) || string2.equals("") || string2.equals(null)) {
            return;
        }
        if (this.checkFingerprintAvailable()) {
            // fingerprintKeyStore must already be set; onCreate assigns it just before calling
            // this.
            this.fingerprintCipher = this.fingerprintKeyStore.createDecryptCipher();
            // A null cipher removes every fingerprint preference with a synchronous commit, so the
            // next onCreate no longer sees fingerprint_use "YES" and uses the PIN only. Dialog 100
            // is then shown.
            if (this.fingerprintCipher == null) {
                final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
                edit.remove("fingerprint_use");
                edit.remove("fingerprint_data");
                edit.remove("fingerprint_idata");
                edit.remove("accessibillty_skip");
                edit.commit();
                this.showDialog(100);
            }
            else {
                // The same cryptoObject kept here is the one onAuthSuccess later passes to
                // handleFingerprintResult. This activity is passed to the helper as its listener.
                this.cryptoObject = new FingerprintManager.CryptoObject(this.fingerprintCipher);
                this.fingerprintHelper = new FingerprintAuthHelper(this.getSystemService(FingerprintManager.class), (ImageView)this.findViewById(R.id.finger_img), this);
                this.fingerprintHelper.startListening(this.cryptoObject);
            }
        }
    }

    @TargetApi(23)
    private boolean isFingerprintHardwarePresent() {
        // The result reflects only isHardwareDetected; any exception gives false. The manager
        // cached here is the one checkFingerprintAvailable reads afterwards.
        boolean hasEnrolledFingerprints = false;
        try {
            this.fingerprintManager = this.getSystemService(FingerprintManager.class);
            if (this.fingerprintManager.isHardwareDetected()) {
                hasEnrolledFingerprints = true;
            }
        }
        catch (Exception ex) {}
        return hasEnrolledFingerprints;
    }

    private void decryptFingerprintPin(final Cipher cipher) {
        try {
            if (cipher != null) {
                // The stored Base64 data is decrypted with the authenticated cipher, read as UTF-8
                // and decoded by NFilterUtils into pinValue. pinMode 4 then makes the following
                // 160 reply send the PIN login.
                final String s = new String(cipher.doFinal(Base64.decode(this.prefs.getString("fingerprint_data", ""), 0)), "UTF-8");
                this.pinValue = new String(com.melvivio.nfilter.util.NFilterUtils.getInstance().decodeToString(s.getBytes()));
                this.pinMode = 4;
                this.getApplicationContext().getSharedPreferences("file_gcm_id", 0).getString("file_gcm_id", "");
                // Starts the same login task as a full keypad entry: a new CertTranHandler on
                // messageHandler, the loading message, the pin screen flag, and startTaskThread2.
                this.certTranHandler = new CertTranHandler(this.messageHandler);
                DialogManager.showMessage(this, this.getString(R.string.loading_login), false);
                ServiceState.pinScreenActive = true;
                this.certTranHandler.startTaskThread2();
            }
            else {
                this.dismissProgress();
            }
        }
        catch (BadPaddingException | IllegalBlockSizeException | UnsupportedEncodingException ex2) {
            this.dismissProgress();
        }
    }

    /**
     * Encrypts the PIN held by DialogManager.lock with the fingerprint cipher and stores it with
     * fingerprint_use "YES". The codec is cleared afterwards. A null or empty PIN stores nothing.
     */
    private void encryptFingerprintPin(final Cipher cipher) {
        try {
            if (cipher != null) {
                final String s = DialogManager.lock.getPin();
                if (s != null && !s.equals("")) {
                    final byte[] doFinal = cipher.doFinal(s.getBytes());
                    final SharedPreferences.Editor edit = this.prefs.edit();
                    // Base64 flag 0 is DEFAULT, which matches the decode in decryptFingerprintPin.
                    edit.putString("fingerprint_data", Base64.encodeToString(doFinal, 0));
                    edit.apply();
                    final SharedPreferences.Editor edit2 = this.prefs.edit();
                    edit2.putString("fingerprint_use", "YES");
                    edit2.apply();
                    DialogManager.lock.clearPin();
                }
            }
            else {
                this.dismissProgress();
            }
        }
        catch (Exception ex) {
            this.dismissProgress();
        }
    }

    /**
     * Acts only when the first app info row holds a real email. The list is reloaded from the
     * database, and its first row's phone number, guid and vender are copied into AppState; dialog
     * 11006 appears if the reloaded row has no email. Example: with the email "empty", AppState is
     * left untouched.
     */
    public void loadAccountInfo(final String s) {
        if (AppState.appInfoList != null && !AppState.appInfoList.get(0).getEmail().equals("empty") && !AppState.appInfoList.get(0).getEmail().equals("")) {
            AppState.appInfoList = AppState.appInfoDb.getAll();
            AppState.deviceUuid = AppState.appInfoList.get(0).getPhoneNum().toString();
            AppState.memberStatus = AppState.appInfoList.get(0).getGuid();
            AppState.memberGrade = AppState.appInfoList.get(0).getVender();
            if (AppState.appInfoList == null || AppState.appInfoList.get(0).getEmail().equals("empty") || AppState.appInfoList.get(0).getEmail().equals("")) {
                this.showDialog(11006);
            }
        }
    }

    /**
     * The checks run in order: secure lock screen, enrolled fingerprints, then permission. The
     * first failure's message appears in alert 10000 and the method returns false.
     * fingerprintManager must already be set, as isFingerprintHardwarePresent does in onCreate.
     */
    @TargetApi(23)
    public boolean checkFingerprintAvailable() {
        String s = null;
        if (this.keyguardManager == null) {
            this.keyguardManager = this.getSystemService(KeyguardManager.class);
        }
        if (this.keyguardManager == null) {
            this.fingerprintManager = this.getSystemService(FingerprintManager.class);
        }
        if (!this.keyguardManager.isKeyguardSecure()) {
            s = this.getString(R.string.iskeyguardsecure);
        }
        else if (!this.fingerprintManager.hasEnrolledFingerprints()) {
            s = this.getString(R.string.hasenrolledfingerprints);
        }
        else {
            if (this.hasFingerprintPermission()) {
                return true;
            }
            s = this.getString(R.string.checkpermission);
        }
        this.showAlert(10000, this.getString(R.string.finger), s, this.getString(R.string.ok));
        return false;
    }

    /**
     * Does nothing unless a progress dialog is showing. If dismiss throws, the exception is
     * swallowed and the field keeps its value.
     */
    public void dismissProgress() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            try {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Registers the typed credentials as a new account. Both are split, the sent halves become the
     * AppState keys, the setInfoPw message is shown, and the new-account request goes out with the
     * state URL and "2". tempId and tempPw must be non-null, and the kept halves wait for a 150
     * reply.
     */
    public void sendSavedLogin() {
        this.keyParts = AppUtils.splitAndEncrypt(this.tempId);
        this.pwParts = AppUtils.splitEncryptedHalves(this.tempPw);
        DialogManager.showMessage(AppState.appContext, this.getString(R.string.setInfoPw), false);
        AppState.idKey = this.keyParts.get(1);
        AppState.pwKey = this.pwParts.get(0);
        PacketSender.sendNewAccount(this.pwParts.get(0), this.keyParts.get(1), this.stateUrl, "2");
    }

    /**
     * Hides the keypad only when it is visible.
     */
    public void hideKeypad() {
        if (this.keypad.getKeypadVisibility() == View.VISIBLE) {
            this.keypad.hideWithCode(8);
        }
    }

    /**
     * Must run after fingerImage and fingerprintUse are set, as onCreate arranges. Hides any
     * visible keypad, binds key data "et3" and routes results to onKeypadEvent, limits input to 4,
     * picks the prompt by fingerprint use and shows the keypad.
     */
    public void setupKeypad() {
        if (this.keypad.getKeypadVisibility() == View.VISIBLE) {
            this.keypad.hideWithCode(8);
        }
        this.keypad.setKeyData("et3");
        this.keypad.setCallback(new com.melvivio.nfilter.command.view.ResultListener() {
            @Override
            public void onResult(final com.melvivio.nfilter.command.view.CommandData commandData) {
                IntroWeb.this.onKeypadEvent(commandData);
            }
        });
        this.keypad.setInputMask(this.getString(R.string.password_word));
        if (this.fingerprintUse.equals("YES")) {
            this.fingerImage.setVisibility(View.VISIBLE);
            this.keypad.setLegacyKey(this.getString(R.string.pin_input2));
        }
        else {
            this.fingerImage.setVisibility(View.GONE);
            this.keypad.setLegacyKey(this.getString(R.string.pin_input));
        }
        this.keypad.setInputLimit(4);
        this.keypad.showKeypad(-5966904678378991858L);
        pinTitleText = (TextView) findViewById(R.id.nshc_input_pass_title2);
        pinTitleText.setVisibility(View.GONE);
    }

    public void onKeypadEvent(final com.melvivio.nfilter.command.view.CommandData commandData) {
        // For the three fixed timestamp values, control ends at the hideWithCode call at the
        // bottom. Any other timestamp is treated as an input event.
        if (commandData.getTimestamp() == 660169175562888022L) {
            if (!new String(commandData.getData()).equals("et1") && !new String(commandData.getData()).equals("et2") && !new String(commandData.getData()).equals("et3")) {
                new String(commandData.getData()).equals("et4");
            }
        }
        else if (commandData.getTimestamp() == 7265331176354107495L) {
            if (!new String(commandData.getData()).equals("et1") && !new String(commandData.getData()).equals("et2") && !new String(commandData.getData()).equals("et3")) {
                new String(commandData.getData()).equals("et4");
            }
        }
        else {
            if (commandData.getTimestamp() != -5743565934200411539L) {
                // A negative status or key data other than "et3" returns at once and leaves the
                // keypad shown. Otherwise the status becomes pinMode and the label becomes
                // pinValue.
                if (commandData.getStatus() < 0 || !new String(commandData.getData()).equals("et3")) {
                    return;
                }
                commandData.getSummary();
                this.pinMode = commandData.getStatus();
                commandData.getFooter();
                commandData.getTag();
                this.pinValue = commandData.getLabel();
                // mark one box per entered digit
                switch (new String(com.melvivio.nfilter.util.NFilterUtils.getInstance().hashToBytes(this.pinValue)).length()) {
                    case 0: {
                        this.findViewById(R.id.nf_input_view_4_0).setSelected(false);
                        this.findViewById(R.id.nf_input_view_4_1).setSelected(false);
                        this.findViewById(R.id.nf_input_view_4_2).setSelected(false);
                        this.findViewById(R.id.nf_input_view_4_3).setSelected(false);
                        break;
                    }
                    case 1: {
                        this.findViewById(R.id.nf_input_view_4_0).setSelected(true);
                        this.findViewById(R.id.nf_input_view_4_1).setSelected(false);
                        this.findViewById(R.id.nf_input_view_4_2).setSelected(false);
                        this.findViewById(R.id.nf_input_view_4_3).setSelected(false);
                        break;
                    }
                    case 2: {
                        this.findViewById(R.id.nf_input_view_4_0).setSelected(true);
                        this.findViewById(R.id.nf_input_view_4_1).setSelected(true);
                        this.findViewById(R.id.nf_input_view_4_2).setSelected(false);
                        this.findViewById(R.id.nf_input_view_4_3).setSelected(false);
                        break;
                    }
                    case 3: {
                        this.findViewById(R.id.nf_input_view_4_0).setSelected(true);
                        this.findViewById(R.id.nf_input_view_4_1).setSelected(true);
                        this.findViewById(R.id.nf_input_view_4_2).setSelected(true);
                        this.findViewById(R.id.nf_input_view_4_3).setSelected(false);
                        break;
                    }
                    case 4: {
                        this.findViewById(R.id.nf_input_view_4_0).setSelected(true);
                        this.findViewById(R.id.nf_input_view_4_1).setSelected(true);
                        this.findViewById(R.id.nf_input_view_4_2).setSelected(true);
                        this.findViewById(R.id.nf_input_view_4_3).setSelected(true);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // A status of 4 or more starts the login task and returns with the keypad still
                // shown. A smaller status just returns.
                if (commandData.getStatus() >= 4) {
                    this.getApplicationContext().getSharedPreferences("file_gcm_id", 0).getString("file_gcm_id", "");
                    this.certTranHandler = new CertTranHandler(this.messageHandler);
                    DialogManager.showMessage(this, this.getString(R.string.loading_login), false);
                    ServiceState.pinScreenActive = true;
                    this.certTranHandler.startTaskThread2();
                    return;
                }
                return;
            }
            else {
                if (!new String(commandData.getData()).equals("et1") && !new String(commandData.getData()).equals("et2") && !new String(commandData.getData()).equals("et3")) {
                    new String(commandData.getData()).equals("et4");
                }
            }
        }
        this.keypad.hideWithCode(8);
    }

    /**
     * Failed fingerprint attempts need no handling here.
     */
    @Override
    public void onAuthFailureDismiss() {}

    /**
     * A null CryptoObject only closes the progress dialog. Otherwise enrollMode chooses between
     * storing the PIN and using it, both with the authenticated cipher.
     */
    @TargetApi(23)
    public void handleFingerprintResult(final FingerprintManager.CryptoObject cryptoObject) {
        if (cryptoObject != null) {
            final boolean enrollMode = this.enrollMode;
            final Cipher cipher = cryptoObject.getCipher();
            if (enrollMode) {
                this.encryptFingerprintPin(cipher);
            }
            else {
                this.decryptFingerprintPin(cipher);
            }
        }
        else {
            this.dismissProgress();
        }
    }

    @Override
    public void onAuthSuccess() {
        // The result is processed only while the app context is set. Listening is stopped in
        // every case.
        if (AppState.appContext != null) {
            this.handleFingerprintResult(this.cryptoObject);
        }
        this.fingerprintHelper.stopListening();
    }

    /**
     * Called for a 100/5001 reply. Refreshes the version name (falling back to
     * AppState.defaultVersion), makes sure the database helper exists and reloads app info. It
     * then reports the version, device id, guid, email, language and upper-case country with "2",
     * which needs at least one app info row.
     */
    @Override
    public void sendAppInfo() {
        try {
            AppState.versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            AppState.versionName = AppState.defaultVersion;
        }
        if (AppState.appInfoDb == null) {
            AppState.appInfoDb = new AppInfoDbHelper(this);
        }
        AppState.appInfoList = AppState.appInfoDb.getAll();
        AppState.deviceUuid = AppState.appInfoList.get(0).getPhoneNum().toString();
        PacketSender.sendAppInfo(AppState.versionName, AppState.deviceUuid, AppState.appInfoList.get(0).getGuid(), AppState.appInfoList.get(0).getEmail(), AppUtils.getLocaleLanguage(this), AppUtils.getCountryUpper(this), "2");
    }

    @Override
    protected void onActivityResult(final int n, final int n2, final Intent intent) {
        // Results go to the superclass unchanged.
        super.onActivityResult(n, n2, intent);
    }

    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        // The keypad is updated before the superclass handles the configuration change.
        this.keypad.update();
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before any of the findViewById calls below.
        this.setContentView(R.layout.input_view_pin);
        this.exitConfirmDialog = new ExitConfirmDialog(this);
        final Intent intent = this.getIntent();
        // Missing extras give null strings and false flags.
        this.tempId = intent.getStringExtra("temp_id");
        this.tempPw = intent.getStringExtra("temp_pw");
        this.domain = intent.getStringExtra("domain");
        this.stateUrl = intent.getStringExtra("stateUrl");
        this.toToast = intent.getBooleanExtra("ToToast", false);
        this.autofill = intent.getBooleanExtra("autofill", false);
        this.pinValue = null;
        // prefs must be ready before fingerprintUse is read and setupKeypad uses it.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.pinDescText = (TextView)this.findViewById(R.id.nf_num_pin_desc_second);
        this.fingerImage = (ImageView)this.findViewById(R.id.finger_img);
        this.fingerprintUse = this.prefs.getString("fingerprint_use", "");
        // IsOnStop is read and then reset to false with commit, so a later launch does not see the
        // same value.
        this.wasStopped = this.getApplicationContext().getSharedPreferences("IsOnStop", 0).getBoolean("IsOnStop", false);
        if (this.wasStopped) {
            final SharedPreferences.Editor edit = this.getApplicationContext().getSharedPreferences("IsOnStop", 0).edit();
            edit.putBoolean("IsOnStop", false);
            edit.commit();
        }
        // These shared flags mark the PIN screen as open for the services and the IME.
        AppState.inputMode = 1;
        AppState.pinScreenClosed = false;
        ServiceState.pinScreenActive = true;
        ServiceState.autofillRunning = false;
        ServiceState.keyboardVisible = true;
        ServiceState.keyboardVisible = false;
        ServiceState.pinRequested = true;
        // The handler created here is replaced in onResume and before each login task.
        this.certTranHandler = new CertTranHandler(this.messageHandler);
        if (AppState.restartPending) {
            AppState.restartPending = false;
        }
        this.keyboardChangeButton = (Button) this.findViewById(R.id.keyboardChange);
        this.keyboardChangeButton.setOnClickListener(this.keypadClickListener);

        // The keypad is configured (dimmed background, secure input, AppState.keypadKey, shuffled
        // keys) before setupKeypad shows it.
        this.keypad = new com.melvivio.nfilter.SecureKeypad(this);
        com.melvivio.nfilter.util.DebugLogger.enabled = false;
        this.keypad.setDimBackground(true);
        this.keypad.setSecureInput(true);
        this.keypad.setSecretKey(AppState.keypadKey);
        this.keypad.setShuffleKeys(true);
        this.setupKeypad();
        final TextView textView = (TextView)this.findViewById(R.id.nf_num_pin_desc);
        AppState.pinScreenOpened = true;
        // Fetches the push token asynchronously and stores it under file_gcm_id when it is
        // non-empty. A failed task keeps any earlier value, which the login request reads.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(final Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                final String token = task.getResult().getToken();
                if (token != null && !token.equals("")) {
                    final SharedPreferences.Editor edit = IntroWeb.this.getApplicationContext().getSharedPreferences("file_gcm_id", 0).edit();
                    edit.putString("file_gcm_id", token);
                    edit.commit();
                }
            }
        });
        // New helpers replace any already in AppState. A null result from getAll gets a
        // placeholder row of "empty" values, so later get(0) calls find a row and "empty" reads as
        // absent.
        AppState.loginInfoDb = new LoginInfoDbHelper(this);
        AppState.appInfoDb = new AppInfoDbHelper(this);
        AppState.appInfoList = AppState.appInfoDb.getAll();
        if (AppState.appInfoList == null) {
            AppState.appInfoDb.insert("empty", "empty", "empty", "empty", "empty", "empty");
            AppState.appInfoList = AppState.appInfoDb.getAll();
        }
        // Reloads the cache of access apps kept in AppState.
        AppState.accessAppDb = new AccessAppDbHelper(this);
        AppState.accessAppList = AppState.accessAppDb.reloadCache();
        // Stops the accessibility service each time this screen opens; exceptions are ignored.
        try {
            ServiceState.serviceRunning = false;
            this.stopService(ServiceState.accessibilityIntent);
        }
        catch (Exception ex2) {}
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Fingerprint unlock starts only on API 23 or later, with fingerprint_use "YES" and
        // hardware detected. The && order runs isFingerprintHardwarePresent last, and that call
        // caches the manager the later checks use.
        if (Build.VERSION.SDK_INT >= 23 && this.prefs.getString("fingerprint_use", "").equals("YES") && this.isFingerprintHardwarePresent()) {
            if (this.fingerprintKeyStore == null) {
                this.fingerprintKeyStore = FingerprintKeyStore.getInstance(this);
            }
            this.startFingerprintAuth();
        }
        this.inAppManager = new BillingHelper(this);
        // A separate BillingClient, with pending purchases enabled and purchasesUpdatedListener,
        // checks existing subscriptions once setup succeeds.
        BillingClient.Builder clientBuilder = BillingClient.newBuilder(this);
        clientBuilder.enablePendingPurchases();
        clientBuilder.setListener(this.purchasesUpdatedListener);
        this.billingClient = clientBuilder.build();
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    IntroWeb.this.billingClient.queryPurchasesAsync("subs", new PurchasesResponseListener() {

                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                            // A failed query leaves the stored purchase keys unchanged.
                            if (billingResult.getResponseCode() != 0) {
                                return;
                            }
                            if (purchases.size() > 0) {
                                for (final Purchase purchase : purchases) {
                                    // The JSON fields go into BillingState under its own setter
                                    // names: sku holds packageName, token holds productId, ready
                                    // holds autoRenewing and renewing holds acknowledged. If
                                    // parsing throws, the checks below run on whatever the
                                    // BillingState holds by default.
                                    BillingState purchaseInfo = new BillingState();

                                    try {
                                        JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());

                                        purchaseInfo.setMessage(jsonObject.optString("orderId"));
                                        purchaseInfo.setSku(jsonObject.optString("packageName"));
                                        purchaseInfo.setToken(jsonObject.optString("productId"));
                                        purchaseInfo.setTimeoutMillis(jsonObject.optLong("purchaseTime"));
                                        purchaseInfo.setErrorMessage(jsonObject.optString("purchaseState"));
                                        purchaseInfo.setTitle(jsonObject.optString("purchaseToken"));
                                        purchaseInfo.setRetryCount(jsonObject.optInt("quantity"));
                                        purchaseInfo.setReady(jsonObject.optBoolean("autoRenewing"));
                                        purchaseInfo.setRenewing(jsonObject.optBoolean("acknowledged"));
                                    } catch (JSONException jsonException) {
                                        jsonException.printStackTrace();
                                    }
                                    // A purchase counts only if it is for this package and the
                                    // "telsato_month" product, and is still auto-renewing. It is
                                    // then stored and sent to the server.
                                    boolean z = IntroWeb.this.getPackageName().equals(purchaseInfo.getSku()) && "telsato_month".equals(purchaseInfo.getToken());

                                        if (z) {
                                            if (purchaseInfo.isReady()) {
                                                final SharedPreferences.Editor editor2 = IntroWeb.this.prefs.edit();
                                                editor2.putString("inapp_purchase_json", purchase.getOriginalJson());
                                                editor2.putString("inapp_signature", purchase.getSignature());
                                                editor2.putString("inapp_orderId", purchase.getOrderId());
                                                editor2.apply();
                                                PacketSender.sendPurchase(purchase.getOriginalJson(), purchase.getSignature());
                                                continue;
                                            }
                                            // A purchase that is not renewing, like any purchase
                                            // that fails the match, removes the three keys,
                                            // because putString with null acts as a remove and
                                            // later reads return "". The exit dialog is then
                                            // posted, once for each such purchase.
                                            final SharedPreferences.Editor editor3 = IntroWeb.this.prefs.edit();
                                            editor3.putString("inapp_purchase_json",null);
                                            editor3.putString("inapp_signature", null);
                                            editor3.putString("inapp_orderId",  null);
                                            editor3.apply();
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    IntroWeb.this.exitConfirmDialog.show();
                                                }
                                            }, 0L);
                                        } else {
                                            final SharedPreferences.Editor editor3 = IntroWeb.this.prefs.edit();
                                            editor3.putString("inapp_purchase_json",null);
                                            editor3.putString("inapp_signature", null);
                                            editor3.putString("inapp_orderId",  null);
                                            editor3.apply();
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    IntroWeb.this.exitConfirmDialog.show();
                                                }
                                            }, 0L);
                                        }

                                }
                                return;
                            }
                            // An empty purchase list also removes the keys and posts the exit
                            // dialog.
                            final SharedPreferences.Editor editor = IntroWeb.this.prefs.edit();
                            editor.putString("inapp_purchase_json",null);
                            editor.putString("inapp_signature", null);
                            editor.putString("inapp_orderId",  null);
                            editor.apply();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    IntroWeb.this.exitConfirmDialog.show();
                                }
                            }, 0L);
                        }
                    });

                    return;
                }

                // If billing setup fails, a short toast is shown and the preferences are left
                // unchanged.
                Toast.makeText(IntroWeb.this, "일시적인 오류가 발생 했습니다.\n잠시 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();

            }

            // Disconnects are not handled, and no reconnect is attempted.
            @Override
            public void onBillingServiceDisconnected() {}
        });



    }

    @Override
    protected Dialog onCreateDialog(final int n) {
        // Dialogs from the superclass take precedence. When it returns null, the ids below apply;
        // unknown ids return null, and 990000 returns DialogManager.progressDialog.
        final Dialog onCreateDialog = super.onCreateDialog(n);
        if (onCreateDialog != null) {
            return onCreateDialog;
        }
        switch (n) {
            default: {
                switch (n) {
                    default: {
                        return onCreateDialog;
                    }
                    // 11013 and 11011 show errorMessage and only close themselves.
                    case 11013: {
                        if (this.alertDialog3 == null) {
                            this.alertDialog3 = new AlertPopup(this);
                        }
                        this.alertDialog3.setTitle(this.getString(R.string.popup_title_alert));
                        this.alertDialog3.setMessage(this.errorMessage);
                        this.alertDialog3.setLeftButton(this.getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                IntroWeb.this.removeDialog(11013);
                            }
                        });
                        this.alertDialog3.setCloseListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                IntroWeb.this.removeDialog(11013);
                            }
                        });
                        return this.alertDialog3;
                    }
                    // Both buttons of 11012 close the keyboard with 0 and finish with code 1.
                    case 11012: {
                        if (this.alertDialog3 == null) {
                            this.alertDialog3 = new AlertPopup(this);
                        }
                        this.alertDialog3.setTitle(this.getString(R.string.popup_title_alert));
                        this.alertDialog3.setMessage(this.getString(R.string.DIALOG_VERIFY_APP_FAIL_MESSAGE));
                        this.alertDialog3.setLeftButton(this.getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                IntroWeb.this.removeDialog(11012);
                                if (ImeState.ime != null) {
                                    ImeState.ime.closeKeyboard(0);
                                }
                                IntroWeb.this.finishActivities(1);
                            }
                        });
                        this.alertDialog3.setCloseListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                IntroWeb.this.removeDialog(11012);
                                if (ImeState.ime != null) {
                                    ImeState.ime.closeKeyboard(0);
                                }
                                IntroWeb.this.finishActivities(1);
                            }
                        });
                        return this.alertDialog3;
                    }
                    case 11011: {
                        if (this.alertDialog3 == null) {
                            this.alertDialog3 = new AlertPopup(this);
                        }
                        this.alertDialog3.setTitle(this.getString(R.string.popup_title_alert));
                        this.alertDialog3.setMessage(this.errorMessage);
                        this.alertDialog3.setLeftButton(this.getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                IntroWeb.this.removeDialog(11011);
                            }
                        });
                        this.alertDialog3.setCloseListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                IntroWeb.this.removeDialog(11011);
                            }
                        });
                        return this.alertDialog3;
                    }
                    // 11010 and 11009 show fixed messages and only close themselves.
                    case 11010: {
                        if (this.alertDialog3 == null) {
                            this.alertDialog3 = new AlertPopup(this);
                        }
                        this.alertDialog3.setTitle(this.getString(R.string.popup_title_alert));
                        this.alertDialog3.setMessage(this.getString(R.string.chagne_device_alert_and_phone_confirm));
                        this.alertDialog3.setLeftButton(this.getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                IntroWeb.this.removeDialog(11010);
                            }
                        });
                        this.alertDialog3.setCloseListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                IntroWeb.this.removeDialog(11010);
                            }
                        });
                        return this.alertDialog3;
                    }
                    case 11009: {
                        if (this.alertDialog3 == null) {
                            this.alertDialog3 = new AlertPopup(this);
                        }
                        this.alertDialog3.setTitle(this.getString(R.string.popup_title_alert));
                        this.alertDialog3.setMessage(this.getString(R.string.phonenumber_diff_and_phone_confirm));
                        this.alertDialog3.setLeftButton(this.getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                IntroWeb.this.removeDialog(11009);
                            }
                        });
                        this.alertDialog3.setCloseListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                IntroWeb.this.removeDialog(11009);
                            }
                        });
                        return this.alertDialog3;
                    }
                    // The message includes the first row's email when it holds a real one;
                    // otherwise it falls back to phonenumber_another_use.
                    case 11008: {
                        if (this.alertDialog3 == null) {
                            this.alertDialog3 = new AlertPopup(this);
                        }
                        this.alertDialog3.setTitle(this.getString(R.string.popup_title_alert));
                        String s;
                        if (!AppState.appInfoList.get(0).getEmail().equals("empty") && !AppState.appInfoList.get(0).getEmail().equals("")) {
                            s = this.getString(R.string.phonenumber_diff_use_email_confirm1) + AppState.appInfoList.get(0).getEmail().toString() + this.getString(R.string.phonenumber_diff_use_email_confirm2);
                        }
                        else {
                            s = this.getString(R.string.phonenumber_another_use);
                        }
                        this.alertDialog3.setMessage(s);
                        this.alertDialog3.setLeftButton(this.getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                IntroWeb.this.removeDialog(11008);
                            }
                        });
                        this.alertDialog3.setCloseListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                IntroWeb.this.removeDialog(11008);
                            }
                        });
                        return this.alertDialog3;
                    }
                    // Same email rule as 11008, falling back to chagne_device_alert.
                    case 11007: {
                        if (this.alertDialog3 == null) {
                            this.alertDialog3 = new AlertPopup(this);
                        }
                        this.alertDialog3.setTitle(this.getString(R.string.popup_title_alert));
                        String s2;
                        if (!AppState.appInfoList.get(0).getEmail().equals("empty") && !AppState.appInfoList.get(0).getEmail().equals("")) {
                            s2 = this.getString(R.string.chagne_device_alert_email_confirm1) + AppState.appInfoList.get(0).getEmail().toString() + this.getString(R.string.chagne_device_alert_email_confirm2);
                        }
                        else {
                            s2 = this.getString(R.string.chagne_device_alert);
                        }
                        this.alertDialog3.setMessage(s2);
                        this.alertDialog3.setLeftButton(this.getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                IntroWeb.this.removeDialog(11007);
                            }
                        });
                        this.alertDialog3.setCloseListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                IntroWeb.this.removeDialog(11007);
                            }
                        });
                        return this.alertDialog3;
                    }
                    // Despite its exit label, the button only closes the dialog.
                    case 11006: {
                        if (this.alertDialog3 == null) {
                            this.alertDialog3 = new AlertPopup(this);
                        }
                        this.alertDialog3.setTitle(this.getString(R.string.popup_title_alert));
                        this.alertDialog3.setMessage(this.getString(R.string.no_member));
                        this.alertDialog3.setLeftButton(this.getString(R.string.dialog_btn_exit), new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                IntroWeb.this.removeDialog(11006);
                            }
                        });
                        this.alertDialog3.setCloseListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                IntroWeb.this.removeDialog(11006);
                            }
                        });
                        return this.alertDialog3;
                    }
                    // OK opens AppState.storeUrl and finishes with code 1; the close button
                    // reloads account info instead.
                    case 11005: {
                        if (this.alertDialog3 == null) {
                            this.alertDialog3 = new AlertPopup(this);
                        }
                        this.alertDialog3.setTitle(this.getString(R.string.popup_title_alert));
                        this.alertDialog3.setMessage(this.getString(R.string.new_version));
                        this.alertDialog3.setLeftButton(this.getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                IntroWeb.this.removeDialog(11005);
                                final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(AppState.storeUrl));
                                IntroWeb.this.startActivity(intent);
                                IntroWeb.this.finishActivities(1);
                            }
                        });
                        this.alertDialog3.setCloseListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                IntroWeb.this.removeDialog(11005);
                                IntroWeb.this.loadAccountInfo(null);
                            }
                        });
                        return this.alertDialog3;
                    }
                    // Both buttons clear the session token and start a new IntroWeb before
                    // finishing, so PIN entry starts over.
                    case 11004: {
                        if (this.alertDialog3 == null) {
                            this.alertDialog3 = new AlertPopup(this);
                        }
                        this.alertDialog3.setTitle(this.getString(R.string.password_err));
                        this.alertDialog3.setMessage(this.getString(R.string.session_end));
                        this.alertDialog3.setLeftButton(this.getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                IntroWeb.this.removeDialog(11004);
                                AppState.sessionToken = null;
                                IntroWeb.this.startActivity(new Intent(AppState.appContext, IntroWeb.class));
                                IntroWeb.this.finishActivities(1);
                            }
                        });
                        this.alertDialog3.setCloseListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                IntroWeb.this.removeDialog(11004);
                                AppState.sessionToken = null;
                                IntroWeb.this.startActivity(new Intent(AppState.appContext, IntroWeb.class));
                                IntroWeb.this.finishActivities(1);
                            }
                        });
                        return this.alertDialog3;
                    }
                    // When the first row has no real email, AppState.email fills the message.
                    // Finishing depends on an IME being present.
                    case 11003: {
                        if (this.alertDialog3 == null) {
                            this.alertDialog3 = new AlertPopup(this);
                        }
                        this.alertDialog3.setTitle(this.getString(R.string.popup_title_alert));
                        String s3;
                        if (!AppState.appInfoList.get(0).getEmail().equals("empty") && !AppState.appInfoList.get(0).getEmail().equals("")) {
                            s3 = this.getString(R.string.password_err_email_defence1) + AppState.appInfoList.get(0).getEmail() + this.getString(R.string.password_err_email_defence2);
                        }
                        else {
                            s3 = this.getString(R.string.password_err_email_defence1) + AppState.email + this.getString(R.string.password_err_email_defence2);
                        }
                        this.alertDialog3.setMessage(s3);
                        this.alertDialog3.setLeftButton(this.getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                IntroWeb.this.removeDialog(11003);
                                if (ImeState.ime != null) {
                                    ImeState.ime.restorePreviousIme(false);
                                    AppState.inputMode = 0;
                                    IntroWeb.this.finishActivities(0);
                                }
                            }
                        });
                        this.alertDialog3.setCloseListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                IntroWeb.this.removeDialog(11003);
                                if (ImeState.ime != null) {
                                    ImeState.ime.restorePreviousIme(false);
                                    AppState.inputMode = 0;
                                    IntroWeb.this.finishActivities(0);
                                }
                            }
                        });
                        return this.alertDialog3;
                    }
                    // Only the left button is set here.
                    case 11002: {
                        if (this.alertDialog3 == null) {
                            this.alertDialog3 = new AlertPopup(this);
                        }
                        this.alertDialog3.setTitle(this.getString(R.string.popup_title_alert));
                        this.alertDialog3.setMessage(this.getString(R.string.unknown_error));
                        this.alertDialog3.setLeftButton(this.getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                IntroWeb.this.removeDialog(11002);
                                if (ImeState.ime != null) {
                                    ImeState.ime.restorePreviousIme(false);
                                    AppState.inputMode = 0;
                                    IntroWeb.this.finishActivities(0);
                                }
                            }
                        });
                        return this.alertDialog3;
                    }
                    // Same email fallback as 11003, with the verify texts.
                    case 11001: {
                        if (this.alertDialog3 == null) {
                            this.alertDialog3 = new AlertPopup(this);
                        }
                        this.alertDialog3.setTitle(this.getString(R.string.popup_title_alert));
                        String s4;
                        if (!AppState.appInfoList.get(0).getEmail().equals("empty") && !AppState.appInfoList.get(0).getEmail().equals("")) {
                            s4 = this.getString(R.string.password_err_email_verify1) + AppState.appInfoList.get(0).getEmail() + this.getString(R.string.password_err_email_verify2);
                        }
                        else {
                            s4 = this.getString(R.string.password_err_email_verify1) + AppState.email + this.getString(R.string.password_err_email_verify2);
                        }
                        this.alertDialog3.setMessage(s4);
                        this.alertDialog3.setLeftButton(this.getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                IntroWeb.this.removeDialog(11001);
                                if (ImeState.ime != null) {
                                    ImeState.ime.restorePreviousIme(false);
                                    AppState.inputMode = 0;
                                    IntroWeb.this.finishActivities(0);
                                }
                            }
                        });
                        this.alertDialog3.setCloseListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                IntroWeb.this.removeDialog(11001);
                                if (ImeState.ime != null) {
                                    ImeState.ime.restorePreviousIme(false);
                                    AppState.inputMode = 0;
                                    IntroWeb.this.finishActivities(0);
                                }
                            }
                        });
                        return this.alertDialog3;
                    }
                    // Both buttons reset the keypad input through clickDefault and keep the screen
                    // open.
                    case 11014: {
                        if (this.alertDialog3 == null) {
                            this.alertDialog3 = new AlertPopup(this);
                        }
                        this.alertDialog3.setTitle(this.getString(R.string.popup_title_alert));
                        this.alertDialog3.setMessage(this.getString(R.string.app_pause));
                        this.alertDialog3.setLeftButton(this.getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                IntroWeb.this.removeDialog(11014);
                                if (IntroWeb.this.keypad != null) {
                                    IntroWeb.this.keypad.clickDefault();
                                }
                            }
                        });
                        this.alertDialog3.setCloseListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                IntroWeb.this.removeDialog(11014);
                                if (IntroWeb.this.keypad != null) {
                                    IntroWeb.this.keypad.clickDefault();
                                }
                            }
                        });
                        return this.alertDialog3;
                    }
                    // 11016 and 11015 restore the previous IME and finish only when an IME exists.
                    case 11016: {
                        if (this.alertDialog3 == null) {
                            this.alertDialog3 = new AlertPopup(this);
                        }
                        this.alertDialog3.setTitle(this.getString(R.string.popup_title_alert));
                        this.alertDialog3.setMessage(this.getString(R.string.text_certify_phone_number));
                        this.alertDialog3.setLeftButton(this.getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                IntroWeb.this.removeDialog(11016);
                                if (ImeState.ime != null) {
                                    ImeState.ime.restorePreviousIme(false);
                                    AppState.inputMode = 0;
                                    IntroWeb.this.finishActivities(0);
                                }
                            }
                        });
                        this.alertDialog3.setCloseListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                IntroWeb.this.removeDialog(11016);
                                if (ImeState.ime != null) {
                                    ImeState.ime.restorePreviousIme(false);
                                    AppState.inputMode = 0;
                                    IntroWeb.this.finishActivities(0);
                                }
                            }
                        });
                        return this.alertDialog3;
                    }
                    case 11015: {
                        if (this.alertDialog3 == null) {
                            this.alertDialog3 = new AlertPopup(this);
                        }
                        this.alertDialog3.setTitle(this.getString(R.string.popup_title_alert));
                        this.alertDialog3.setMessage(this.getString(R.string.no_member));
                        this.alertDialog3.setLeftButton(this.getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                IntroWeb.this.removeDialog(11015);
                                if (ImeState.ime != null) {
                                    ImeState.ime.restorePreviousIme(false);
                                    AppState.inputMode = 0;
                                    IntroWeb.this.finishActivities(0);
                                }
                            }
                        });
                        this.alertDialog3.setCloseListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                IntroWeb.this.removeDialog(11015);
                                if (ImeState.ime != null) {
                                    ImeState.ime.restorePreviousIme(false);
                                    AppState.inputMode = 0;
                                    IntroWeb.this.finishActivities(0);
                                }
                            }
                        });
                        return this.alertDialog3;
                    }
                }
            }
            case 990000: {
                // Shares the progress dialog held by DialogManager.
                return DialogManager.progressDialog;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the PIN and empties the split credential lists before releasing them.
        this.pinValue = null;
        if (this.pwParts != null) {
            this.pwParts.clear();
            this.pwParts = null;
        }
        if (this.keyParts != null) {
            this.keyParts.clear();
            this.keyParts = null;
        }
        // Without a successful login, inputMode goes back to 2.
        if (!this.loginSucceeded) {
            AppState.inputMode = 2;
        }
        AppState.pinScreenClosed = true;
        ServiceState.pinScreenActive = false;
        // The service state moves from pin to idle only if it is still on pin.
        if (ServiceState.currentState == ServiceState.statePin) {
            ServiceState.currentState = ServiceState.stateIdle;
        }
        if (ImeState.ime != null) {
            ImeState.ime.clearInput();
        }
        // Ends the billing helper connection once and clears the reference.
        if (this.inAppManager != null) {
            this.inAppManager.endConnection();
            this.inAppManager = null;
        }
        // keypad is assigned in onCreate and must still be set when this runs.
        this.hideKeypad();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Discards any PIN not yet sent when the screen goes to the background.
        this.pinValue = null;
        if (!this.loginSucceeded) {
            AppState.inputMode = 2;
        }
        ServiceState.pinScreenActive = false;
        if (ServiceState.currentState == ServiceState.statePin) {
            ServiceState.currentState = ServiceState.stateIdle;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.pinValue = null;
        ServiceState.pinScreenActive = true;
        // A new CertTranHandler on messageHandler is created at each resume.
        this.certTranHandler = new CertTranHandler(this.messageHandler);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishes with code 1 when AppState.foregroundCount is 0; exceptions are ignored.
        if (AppState.foregroundCount == 0) {
            try {
                this.finishActivities(1);
            }
            catch (Exception ex) {}
        }
    }


}
