/*
 * Runs a three-step PIN change screen on a secure numeric keypad. The user first enters the
 * current PIN, which is sent through PacketSender.requestPinCheck, then a new PIN, then a
 * confirmation, after which PacketSender.requestPinChange is sent. Keypad results reach
 * onKeypadEvent, which reads the stage field to decide whether an entry fills oldPin, newPin or
 * confirmPin. Response messages reach handler5, keyed by what and arg1; they advance or reset the
 * stage, show text or dialogs, or close the screen. onCreate must build the keypad and
 * messageSender before any entry arrives, and onCreateDialog builds the numbered dialogs that
 * handler5 shows.
 */
package com.TelsaTo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TelsaTo.database.AppInfoDbHelper;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.utility.AlertPopup;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.melvivio.nfilter.SecureKeypad;
import com.melvivio.nfilter.command.view.ResultListener;
import com.melvivio.nfilter.command.view.CommandData;

public class PinChange extends BaseActivity implements View.OnClickListener {
    // 0: current PIN, 1: new PIN, 2: new PIN confirmation
    int stage;
    /**
     * Points to nf_num_pin_desc_second; showDesc and showStyledDesc look it up again on each call
     * instead of caching it once in onCreate.
     */
    TextView descView;
    TextView subtitleView;

    /**
     * Counts 5304 replies received under what 103 on this activity instance; the 5305 reply shows
     * dialog 11004 while it is still 0 and dialog 11001 after that.
     */
    int retryCount;

    /**
     * Built in onCreate around handler5 and null until then; stage 2 calls its showAlert just
     * before the change request is sent.
     */
    MessageHelper messageSender;

    /**
     * Created in onCreate and configured there and in setupKeypad; it is null before onCreate, so
     * setupKeypad, showDesc and the lifecycle methods that use it must run after onCreate.
     */
    private SecureKeypad keypad;
    /**
     * Holds the latest getLabel value from an et3 keypad result, including partial entries; the
     * stage logic copies it into oldPin, newPin or confirmPin.
     */
    String currentPin;
    /**
     * Starts at 5 and is overwritten with msg.arg2 by each 5304 reply; it fills the placeholder of
     * R.string.pin_retry.
     */
    int remainingRetries;

    /**
     * oldPin is set at stage 0 and survives a failed confirmation, so a mismatch only restarts the
     * new-PIN step. newPin and confirmPin are cleared whenever a new entry is rejected. All three
     * are cleared after the change request is built and on a 5304 reply.
     */
    private String oldPin, newPin, confirmPin;

    /**
     * Built in the constructor and handed to messageSender in onCreate; handles replies grouped by
     * msg.what 103 and 133 and told apart by msg.arg1.
     */
    protected Handler handler5;

    /**
     * Assigned to both btn_back and tv_login_manager in onCreate; either one closes the screen
     * with RESULT_OK.
     */
    public View.OnClickListener backClickListener;

    /**
     * Same steps as showDesc but keeps the spans of the text; the red 5304 retry message uses it.
     * Each call re-finds both views, resets the keypad with clickDefault and hides
     * nshc_input_pass_title2.
     */
    private void showStyledDesc(SpannableString msgSpannable) {
        descView = (TextView)findViewById(R.id.nf_num_pin_desc_second);
        descView.setText(msgSpannable, TextView.BufferType.SPANNABLE);
        keypad.clickDefault();
        subtitleView = (TextView)findViewById(R.id.nshc_input_pass_title2);
        subtitleView.setVisibility(View.GONE);

    }

    /**
     * Called after each rejected or accepted complete entry and from several handler5 cases, so
     * clickDefault runs every time the prompt changes. The second title view is hidden again on
     * each call, not only once.
     */
    private void showDesc(String msg) {
        descView = (TextView)findViewById(R.id.nf_num_pin_desc_second);
        descView.setText(msg);
        keypad.clickDefault();
        subtitleView = (TextView)findViewById(R.id.nshc_input_pass_title2);
        subtitleView.setVisibility(View.GONE);

    }

    /**
     * Called once from onCreate after the keypad is created. An already visible keypad is hidden
     * before it is reconfigured. Every result is routed to onKeypadEvent, tagged with the key data
     * et3 and limited to 4 digits of input.
     */
    public void setupKeypad() {
        if (keypad.getKeypadVisibility() == View.VISIBLE) {
            keypad.hideWithCode(View.GONE);
        }
        // onKeypadEvent acts on input only when the result data reads et3, so this value and that
        // check must be changed together.
        keypad.setKeyData("et3");

        keypad.setCallback(new ResultListener() {
            @Override
            public void onResult(CommandData result) {
                onKeypadEvent(result);
            }
        });

        keypad.setLegacyKey(getString(R.string.old_pin_text));

        // This limit pairs with the four nf_input_view_4_* dot views and the getStatus() >= 4
        // check in onKeypadEvent; a different PIN length needs all three changed.
        keypad.setInputLimit(4);

        keypad.showKeypad(-5966904678378991858L);

        subtitleView = (TextView)findViewById(R.id.nshc_input_pass_title2);
        subtitleView.setVisibility(View.GONE);
    }

    /**
     * The single entry point for keypad results. Results that are not one of the three timestamp
     * codes are treated as PIN input. The dot views follow the length of the entry, and once
     * getStatus() reaches 4 the entry is used according to stage.
     */
    public void onKeypadEvent(CommandData result) {
        String currentInputType;
        // Each of these three codes runs only string comparisons and does nothing else, then falls
        // through to keypad.hideWithCode(View.GONE) below. Any other code goes to the else branch, which
        // returns before that call.
        if (result.getTimestamp() == 660169175562888022L) {
            if (!new String(result.getData()).equals("et1")) {
                if (!new String(result.getData()).equals("et2")) {
                    if (!new String(result.getData()).equals("et3")) {
                        currentInputType = new String(result.getData());
                        if (!currentInputType.equals("et4")) {
                        }
                    }
                }
            }
        } else if (result.getTimestamp() == 7265331176354107495L) {
            if (!new String(result.getData()).equals("et1")) {
                if (!new String(result.getData()).equals("et2")) {
                    if (!new String(result.getData()).equals("et3")) {
                        currentInputType = new String(result.getData());
                        if (!currentInputType.equals("et4")) {
                        }
                    }
                }
            }
        } else if (result.getTimestamp() == -5743565934200411539L) {
            if (!new String(result.getData()).equals("et1")) {
                if (!new String(result.getData()).equals("et2")) {
                    if (!new String(result.getData()).equals("et3")) {
                        currentInputType = new String(result.getData());
                        if (!currentInputType.equals("et4")) {

                        }
                    }
                }
            }
        } else {
            // A negative status, or data other than et3, returns with nothing changed.
            if (result.getStatus() >= 0) {
                if (new String(result.getData()).equals("et3")) {

                    int tagLength;

                    result.getSummary();
                    result.getStatus();
                    result.getFooter();
                    result.getTag();
                    // currentPin is replaced on every et3 result, so only its value at the moment
                    // status reaches 4 is stored into oldPin, newPin or confirmPin.
                    currentPin = result.getLabel();
                    // The dots follow the length of the String built from r(currentPin), not
                    // result.getStatus(). Lengths above 4 match no branch and leave the dots as they were.
                    tagLength = new String(com.melvivio.nfilter.util.NFilterUtils.getInstance().hashToBytes(currentPin)).length();
                    // Example: three digits give length 3, which selects dots 0 to 2 and clears
                    // dot 3. Each branch sets all four dots, so a deleted digit also clears its
                    // dot.
                    if (tagLength == 0) {
                        findViewById(R.id.nf_input_view_4_0).setSelected(false);
                        findViewById(R.id.nf_input_view_4_1).setSelected(false);
                        findViewById(R.id.nf_input_view_4_2).setSelected(false);
                        findViewById(R.id.nf_input_view_4_3).setSelected(false);
                    } else if (tagLength == 1) {
                        findViewById(R.id.nf_input_view_4_0).setSelected(true);
                        findViewById(R.id.nf_input_view_4_1).setSelected(false);
                        findViewById(R.id.nf_input_view_4_2).setSelected(false);
                        findViewById(R.id.nf_input_view_4_3).setSelected(false);

                    } else if (tagLength == 2) {
                        findViewById(R.id.nf_input_view_4_0).setSelected(true);
                        findViewById(R.id.nf_input_view_4_1).setSelected(true);
                        findViewById(R.id.nf_input_view_4_2).setSelected(false);
                        findViewById(R.id.nf_input_view_4_3).setSelected(false);

                    } else if (tagLength == 3) {
                        findViewById(R.id.nf_input_view_4_0).setSelected(true);
                        findViewById(R.id.nf_input_view_4_1).setSelected(true);
                        findViewById(R.id.nf_input_view_4_2).setSelected(true);
                        findViewById(R.id.nf_input_view_4_3).setSelected(false);


                    } else if (tagLength == 4) {
                        findViewById(R.id.nf_input_view_4_0).setSelected(true);
                        findViewById(R.id.nf_input_view_4_1).setSelected(true);
                        findViewById(R.id.nf_input_view_4_2).setSelected(true);
                        findViewById(R.id.nf_input_view_4_3).setSelected(true);
                    }
                    // Below 4 only the dots change; from 4 on, the entry is handed to the branch
                    // for the current stage.
                    if (result.getStatus() >= 4) {

                        // Stage 0 sends the entry for checking but does not advance. Only a 5300
                        // reply under what 103 in handler5 increments stage, from 0 to 1.
                        if (stage == 0) {

                            // The message dialog stays up until a handler5 case calls
                            // DialogManager.dismissMessageDialog.
                            DialogManager.showMessage(this, AppState.appContext.getString(R.string.check_pin_text), false);

                            // Reads key file_gcm_id from the private preferences file of the same
                            // name; if the key is missing, an empty string is sent as is.
                            String gcm_id = this.getApplicationContext().getSharedPreferences("file_gcm_id", 0).getString("file_gcm_id", "");
                            // appInfoList is loaded from the database on first use. The request
                            // then reads index 0, so the list must hold at least one record.
                            if (AppState.appInfoList == null) {
                                AppState.appInfoDb = new AppInfoDbHelper(AppState.appContext);
                                AppState.appInfoList = AppState.appInfoDb.getAll();

                            }
                            // Stored as the raw label, not in the hashToBytes form, so that stage
                            // 1 can compare it with the new entry and stage 2 can convert it when
                            // sending.
                            oldPin = currentPin;
                            PacketSender.requestPinCheck(AppState.appInfoList.get(0).getGuid(), AppState.appInfoList.get(0).getPhoneNum(), AppState.appInfoList.get(0).getDeviceId(), AppState.appInfoList.get
                                    (0).getEmail(), new String(com.melvivio.nfilter.util.NFilterUtils.getInstance().hashToBytes(currentPin)),
                                    AppState.appVersion, gcm_id, AppUtils.getLogoutTime(this));
                        } else if (stage == 1) {
                            // A new PIN is accepted only if hasNoTripleRepeat passes. If it
                            // fails, the stage stays at 1 and an alert is shown.
                            if (AppUtils.hasNoTripleRepeat(new String(com.melvivio.nfilter.util.NFilterUtils.getInstance().hashToBytes(currentPin)))) {
                                newPin = currentPin;
                                // Compares raw labels. If the new entry equals oldPin it is
                                // rejected, stage stays 1, and the user must enter a different new
                                // PIN.
                                if (!oldPin.equals(newPin)) {
                                    stage = stage + 1;
                                    showDesc(AppState.appContext.getString(R.string.regist_retry));

                                } else {
                                    // the new PIN must differ from the current one
                                    newPin = "";
                                    confirmPin = "";
                                    showDesc(AppState.appContext.getString(R.string.re_password));
                                    if (AppState.appContext == null) return;
                                    // setFillAfter keeps the final frame of the shake on
                                    // nf_num_pin_inputbox_layout after the animation ends.
                                    Animation shakeAnim = AnimationUtils.loadAnimation(AppState.appContext, R.anim.shake);
                                    shakeAnim.setFillAfter(true);
                                    RelativeLayout v2 = (RelativeLayout) findViewById(R.id.nf_num_pin_inputbox_layout);
                                    v2.startAnimation(shakeAnim);
                                    AppUtils.vibrate2();
                                }
                            } else {
                                // Resets the keypad like showDesc does, but leaves the description
                                // text unchanged while the pin_check_fail alert is shown.
                                keypad.clickDefault();
                                showAlert(10000, getString(R.string.popup_title_alert), getString(R.string.pin_check_fail), getString(R.string.ok));
                            }

                        } else if (stage == 2) {
                            // Example: newPin 1357 with confirmation 1357 sends the change
                            // request. A confirmation of 1358 sends the user back to stage 1, with
                            // oldPin kept.
                            confirmPin = currentPin;
                            if (newPin.equals(confirmPin)) {
                                messageSender.showAlert(AppState.appContext.getString(R.string.change_pin_text));
                                // Both PINs are sent in their hashToBytes String form. confirmPin
                                // equals newPin here, so it stands for the new PIN. stage stays 2;
                                // under what 133, reply 6501 resets it to 0 and reply 6500 closes
                                // the screen.
                                PacketSender.requestPinChange(new String(com.melvivio.nfilter.util.NFilterUtils.getInstance().hashToBytes(oldPin)),
                                        new String(com.melvivio.nfilter.util.NFilterUtils.getInstance().hashToBytes(confirmPin)));
                                // After this clearing, another full entry at stage 2 is compared
                                // with an empty newPin. It fails and returns the user to stage 1.
                                oldPin = "";
                                newPin = "";
                                confirmPin = "";

                            } else {
                                // Only the new PIN is discarded. Because oldPin stays, the user
                                // re-enters the new PIN rather than the current one.
                                stage = 1;
                                newPin = "";
                                confirmPin = "";
                                showDesc(AppState.appContext.getString(R.string.re_password2));
                                if (AppState.appContext == null) return;
                                Animation shakeAnim = AnimationUtils.loadAnimation(AppState.appContext, R.anim.shake);
                                shakeAnim.setFillAfter(true);
                                RelativeLayout v2 = (RelativeLayout) findViewById(R.id.nf_num_pin_inputbox_layout);
                                v2.startAnimation(shakeAnim);
                                AppUtils.vibrate2();
                            }
                        }

                    }
                }
            }
            return;
        }
        keypad.hideWithCode(View.GONE);

    }

    /**
     * Runs before onCreate, so it sets only plain fields and builds the handler and the back
     * listener. The views and the keypad do not exist yet.
     */
    public PinChange() {
        stage = 0;
        retryCount = 0;
        messageSender = null;
        keypad = null;
        currentPin = null;
        remainingRetries = 5;
        oldPin = "";
        newPin = "";
        confirmPin = "";


        // The no-argument Handler binds to the Looper of the thread that creates it. Activities
        // are constructed on the main thread, so handleMessage may update views directly. Only the
        // 5304 case reads arg2.
        handler5 = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 133:
                        switch (msg.arg1) {
                            case 6500:
                                DialogManager.dismissMessageDialog();
                                SharedPreferences prefSP = PreferenceManager.getDefaultSharedPreferences
                                        (AppState.appContext);
                                SharedPreferences.Editor editor = prefSP.edit();

                                // Removes the fingerprint and accessibillty_skip keys from the
                                // default preferences. commit writes them synchronously, before
                                // finishActivities closes the screen.
                                editor.remove("fingerprint_use");
                                editor.remove("fingerprint_data");
                                editor.remove("fingerprint_idata");
                                editor.remove("accessibillty_skip");
                                editor.commit();
                                showDesc(AppState.appContext.getString(R.string.change_newpin_text));
                                finishActivities(Activity.RESULT_OK);

                                break;
                            case 6501:
                                // With stage back at 0, the next complete entry is again handled
                                // as the current PIN. It overwrites oldPin and goes through
                                // requestPinCheck.
                                stage = 0;
                                DialogManager.dismissMessageDialog();
                                showDesc(AppState.appContext.getString(R.string.pin_fail));
                                break;

                            case 6502:

                                DialogManager.dismissMessageDialog();
                                // Dialog 11002 shows unknown_error, and its button also closes the
                                // screen.
                                showDialog(11002);
                                showDesc("");
                                break;


                            default:
                                break;

                        }
                        break;
                    case 103:
                        // Runs for every arg1 under what 103, including values that match no case
                        // below.
                        DialogManager.dismissMessageDialog();
                        switch (msg.arg1) {
                            case 5300: {
                                DialogManager.dismissMessageDialog();
                                // Increments stage; from 0 this gives 1, so the next complete
                                // entry is read as the new PIN.
                                stage = stage + 1;
                                showDesc(AppState.appContext.getString(R.string.new_pin_text));

                                break;
                            }
                            case 5317: {
                                DialogManager.dismissMessageDialog();
                                // Dialog 11005 offers to open phone_number_input with the
                                // comPinReg extra.
                                showDialog(11005);
                                break;
                            }
                            case 5301: {
                                DialogManager.dismissMessageDialog();
                                // Cases 5301 and 5303 both open PinReg and close this screen with
                                // RESULT_OK.
                                startActivity(new Intent(AppState.appContext, PinReg.class));
                                finishActivities(Activity.RESULT_OK);
                                break;
                            }
                            case 5302: {
                                DialogManager.dismissMessageDialog();
                                showDialog(11002);
                                break;
                            }
                            case 5303: {
                                DialogManager.dismissMessageDialog();

                                startActivity(new Intent(AppState.appContext, PinReg.class));
                                finishActivities(Activity.RESULT_OK);
                                break;
                            }
                            case 5304: {
                                // All PIN fields are cleared and retryCount is incremented, while
                                // stage is not changed. The arg2 value replaces remainingRetries
                                // for the message text.
                                remainingRetries = msg.arg2;
                                oldPin = "";
                                newPin = "";
                                confirmPin = "";
                                retryCount = retryCount + 1;
                                DialogManager.dismissMessageDialog();
                                try {
                                    String locale = AppUtils.getLocaleLanguage(AppState.appContext);
                                    // A red, normal-style span covers characters 0 to 22 for
                                    // Korean and 0 to 31 otherwise; flag 33 is
                                    // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. If the formatted text is
                                    // shorter than the end index, setSpan throws
                                    // IndexOutOfBoundsException, and the catch shows the same text
                                    // without styling.
                                    SpannableString string = new SpannableString(getResources().getString(R.string.pin_retry, remainingRetries));

                                    // A null locale, or any language code other than ko, takes the
                                    // 31-character span.
                                    if (locale != null && locale.equals("ko")) {
                                        ForegroundColorSpan color = new ForegroundColorSpan(Color.rgb(0xff, 0, 0));
                                        string.setSpan(color, 0, 22, 33);

                                        StyleSpan b = new StyleSpan(android.graphics.Typeface.NORMAL);
                                        string.setSpan(b, 0, 22, 33);
                                    } else {
                                        ForegroundColorSpan color = new ForegroundColorSpan(Color.rgb(0xff, 0, 0));
                                        string.setSpan(color, 0, 31, 33);

                                        StyleSpan b = new StyleSpan(android.graphics.Typeface.NORMAL);
                                        string.setSpan(b, 0, 31, 33);
                                    }
                                    showStyledDesc(string);
                                } catch (Exception e) {
                                    showDesc(getResources().getString(R.string.pin_retry, remainingRetries));
                                }
                                if (AppState.appContext == null) return;
                                Animation shakeAnim = AnimationUtils.loadAnimation(AppState.appContext, R.anim.shake);
                                shakeAnim.setFillAfter(true);
                                RelativeLayout v2 = (RelativeLayout) findViewById(R.id.nf_num_pin_inputbox_layout);
                                v2.startAnimation(shakeAnim);
                                AppUtils.vibrate2();
                                break;
                            }
                            case 5305: {
                                DialogManager.dismissMessageDialog();
                                // retryCount is 0 only when no 5304 has arrived on this screen. In
                                // that case dialog 11004 is shown, whose buttons open Intro and
                                // finish with result 1. Otherwise dialog 11001 is shown, which
                                // only closes itself.
                                if (retryCount == 0) {
                                    showDesc(getString(R.string.pin_input));
                                    showDialog(11004);

                                } else {
                                    showDesc(getString(R.string.pin_input));
                                    showDialog(11001);
                                }

                                break;
                            }
                            case 5306: {
                                DialogManager.dismissMessageDialog();
                                showDesc("");
                                showAlert(10000, getString(R.string.popup_title_alert), getString(R.string.phonenumber_diff), getString(R.string.ok));
                                break;
                            }
                            case 5307: {
                                DialogManager.dismissMessageDialog();
                                showDialog(11001);
                                break;
                            }
                            case 5308: {
                                DialogManager.dismissMessageDialog();
                                showDesc("");
                                showAlert(10000, getString(R.string.popup_title_alert), getString(R.string.phonenumber_another_use), getString(R.string.ok));
                                break;
                            }
                            case 5309: {
                                DialogManager.dismissMessageDialog();
                                showDesc("");
                                showAlert(10000, getString(R.string.popup_title_alert), getString(R.string.chagne_device_alert), getString(R.string.ok));
                                break;
                            }
                            case 5310:

                            case 5311:
                            case 5312:
                            // 5310 to 5313 all show the session_end dialog 11003.
                            case 5313: {
                                showDialog(11003);
                                break;
                            }
                            default:

                                break;
                        }

                        break;

                }

            }
        };


        backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {

                    case R.id.btn_back:
                        finishActivities(Activity.RESULT_OK);
                        break;
                    case R.id.tv_login_manager:
                        finishActivities(Activity.RESULT_OK);
                        break;


                }
            }
        };

    }

    /**
     * stage is reset to 0 so that a recreated activity starts from the current-PIN step. The
     * keypad must exist before setupKeypad runs, and messageSender is built around handler5 before
     * any entry can reach stage 2.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stage = 0;
        setContentView(R.layout.view_change_pin);
        keypad = new SecureKeypad(this);
        com.melvivio.nfilter.util.DebugLogger.enabled = false;
        keypad.setDimBackground(true);
        keypad.setSecureInput(true);
        // Key, dim background, secure input and key shuffling are set before setupKeypad calls
        // showKeypad.
        keypad.setSecretKey(AppState.keypadKey);
        keypad.setShuffleKeys(true);

        AppUtils.setStatusBarColor(this, AppState.statusBarColor);

        messageSender = new MessageHelper(handler5);
        setupKeypad();

        // Registers this screen as AppState.currentActivity; onResume sets it again and also
        // clears AppState.inBackground.
        AppState.currentActivity = this;

        findViewById(R.id.tv_login_manager).setOnClickListener(backClickListener);
        findViewById(R.id.btn_back).setOnClickListener(backClickListener);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        keypad.update();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        keypad.stopHeadsetReceiver();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void finish() {
        super.finish();


    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        AppState.inBackground = false;
        AppState.currentActivity = this;
    }


    @Override
    public void onStop() {

        super.onStop();
    }

    /**
     * Dialogs from super take priority, and id 990000 maps to DialogManager.messageDialog. Ids
     * 11001 to 11005 all reuse one alertDialog, created on first need and refilled on each call.
     * Every button calls removeDialog, so the next showDialog with that id runs this method again
     * and rebuilds the content. Unknown ids return the null from super.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);
        if (dialog != null) {
            return dialog;
        }
        if (id == 990000) {
            return DialogManager.messageDialog;
        }
        switch (id) {
            case 11001:
                if (alertDialog == null) {
                    alertDialog = new AlertPopup(this);
                }
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                // If the stored email is "empty" or blank, AppState.email is shown instead.
                // This relies on appInfoList being loaded and non-empty.
                if (AppState.appInfoList.get(0).getEmail().equals("empty") || AppState.appInfoList.get(0).getEmail().equals("")){
                    alertDialog.setMessageText(getString(R.string.password_err_email_verify1) + AppState.email + getString(R.string.password_err_email_verify2));
                }else {
                    alertDialog.setMessageText(getString(R.string.password_err_email_verify1) + AppState.appInfoList.get(0).getEmail() + getString(R.string.password_err_email_verify2));

                }
                alertDialog.setOkButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both buttons of 11001 only remove the dialog, so the screen stays on its
                        // current stage.
                        removeDialog(11001);
                    }
                });
                alertDialog.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(11001);
                    }
                });
                return alertDialog;
            case 11002:
                if (alertDialog == null) {
                    alertDialog = new AlertPopup(this);
                }
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                alertDialog.setMessageText(getString(R.string.unknown_error));
                alertDialog.setOkButton(getString(R.string.popup_title_alert), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(11002);
                        finishActivities(RESULT_OK);
                    }
                });
                return alertDialog;
            case 11003:
                if (alertDialog == null) {
                    alertDialog = new AlertPopup(this);
                }
                alertDialog.setTitleText(getString(R.string.password_err));
                alertDialog.setMessageText(getString(R.string.session_end));
                alertDialog.setOkButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(11003);
                        startActivity(new Intent(AppState.appContext, Intro.class));
                        finishActivities(RESULT_OK);
                    }
                });
                alertDialog.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Close clears AppState.sessionToken but keeps the screen open. OK instead
                        // opens Intro and closes the screen, leaving the token as it was.
                        AppState.sessionToken = null;
                        removeDialog(11003);
                    }
                });
                return alertDialog;
            case 11004:
                if (alertDialog == null) {
                    alertDialog = new AlertPopup(this);
                }
                alertDialog.setTitleText(getString(R.string.popup_title_alert));

                if (AppState.appInfoList.get(0).getEmail().equals("empty") || AppState.appInfoList.get(0).getEmail().equals("")){
                    alertDialog.setMessageText(getString(R.string.password_err_email_defence1) + AppState.email + getString(R.string.password_err_email_defence2));
                }else {
                    alertDialog.setMessageText(getString(R.string.password_err_email_defence1) + AppState.appInfoList.get(0).getEmail() + getString(R.string.password_err_email_defence2));

                }
                alertDialog.setOkButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(11004);
                        startActivity(new Intent(AppState.appContext, Intro.class));
                        // Result code 1 is the value of Activity.RESULT_FIRST_USER, unlike the
                        // RESULT_OK used on most other exits. Both buttons of 11004 open Intro and
                        // finish the same way.
                        finishActivities(1);
                    }
                });
                alertDialog.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(11004);
                        startActivity(new Intent(AppState.appContext, Intro.class));
                        finishActivities(1);
                    }
                });
                return alertDialog;
            case 11005:
                if (alertDialog == null) {
                    alertDialog = new AlertPopup(this);
                }
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                alertDialog.setMessageText(getString(R.string.text_certify_phone_number));
                alertDialog.setOkButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(11005);
                        Intent intent = new Intent(AppState.appContext, phone_number_input.class);
                        // phone_number_input receives comPinReg set to true; this screen then
                        // finishes with result code 1.
                        intent.putExtra("comPinReg", true);

                        startActivity(intent);
                        finishActivities(1);

                    }
                });
                alertDialog.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(11005);
                    }
                });
                return alertDialog;

            default:
                break;
        }
        return dialog;
    }




    /**
     * Needed because the class implements View.OnClickListener. The clickable views are wired to
     * backClickListener, so their clicks never reach this method.
     */
    @Override
    public void onClick(View v) {
    }



    /**
     * On back key-down the screen finishes with RESULT_OK and the event is consumed. Other keys,
     * and back events with other actions, go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                finishActivities(Activity.RESULT_OK);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
