/*
 * Edits one saved site entry (title, URL, ID and password) for the account at
 * AppState.selectedIndex, sends it to the server and then writes the local database from the
 * server's replies. onCreate fills the form from AppState.accountList and decrypts any stored
 * password and ID. The password can come from a secure on-screen keypad, from a generator panel
 * driven by check boxes and a length slider, or from typed text. validateAndSave checks the fields
 * and looks for a duplicate ID on the same domain, then calls sendSaveRequest, which splits the
 * encrypted ID and password into two parts each and sends one part of each. messageHandler then
 * routes result codes: some set saveMode and call requestSiteInfo, and a later message with what
 * 150 writes the other parts to the local database, so the fields passwordData, idData, siteDomain
 * and saveMode must be set by the save request before that write runs.
 */
package com.TelsaTo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.TelsaTo.Browser.CustomEditText;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.database.LoginInfoDbHelper;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.observer.ActivityNavigator;
import com.TelsaTo.observer.ConstantValue;
import com.TelsaTo.utility.AlertPopup;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.Base64Codec;
import com.TelsaTo.utility.ByteLengthInputFilter;
import com.TelsaTo.utility.KeyboardHelper;
import com.TelsaTo.utility.MonitoringEditText;
import com.TelsaTo.utility.PasswordMakerDialog;
import com.melvivio.nfilter.util.NFilterUtils;

import java.util.ArrayList;

public class PartnerInfo extends BaseActivity implements OnClickListener, OnLongClickListener, OnSeekBarChangeListener {
    /**
     * keypadRunnable opens the secure keypad for the password field. keypadHandler is created
     * lazily by the password field's touch and focus listeners, which post the runnable at the
     * front of its queue so the keypad opens ahead of other pending UI work.
     */
    public Runnable keypadRunnable = null;
    public Handler keypadHandler = null;
    DisplayImageOptions displayOptions;
    private InputMethodManager inputMethodManager;
    String siteDomain;
    private ImageView showPasswordButton = null;
    private ImageView makePasswordButton = null;
    private ImageView logoImage = null;
    ImageView titleLine;
    ImageView urlLine;
    ImageView idLine;
    ImageView passwordLine;
    RelativeLayout partnerInfoLayout = null;
    private TextView siteNameText = null;
    private Button okButton = null;
    /**
     * Selects what the reply handlers do. It is 1 after result 7200 (the local row is updated), 2
     * after result 6700 (a new local row is inserted) and 0 after a successful local delete.
     * getMd5Result writes the database only in modes 1 and 2, and deleteId and getUuid show the
     * del_ok message only when it is 0.
     */
    int saveMode = 0;
    /**
     * Last length for which a password was generated. The slider handlers regenerate only when the
     * computed length differs from it, so slider ticks within the same step of 100 do not produce
     * a new password each time.
     */
    int lastPasswordLength = 0;
    /**
     * Tracks the show/hide toggle of the password field. The toggle sets it to false when the text
     * is shown and back to true when it is hidden again.
     */
    boolean isPasswordHidden = true;
    TextView passwordLevelText;
    ProgressBar passwordLevelProgress;
    ImageView passwordLevelIcon;
    /**
     * Strength level from checkPassWord. sendSaveRequest resets it to 0 and recomputes it on each
     * save, and getMd5Result stores it with the local row.
     */
    int passwordStrength = 0;
    String passwordLengthLabel = "";
    /**
     * Generator length, computed as 6 plus slider progress divided by 100, and kept in the
     * "password_len" preferences file under the same key.
     */
    int passwordLength = AppState.maxPasswordLength;
    /**
     * Generator options held as 0 or 1 and passed straight to makePassWord. Each one mirrors a
     * check box and is saved in a preferences file whose name matches its key.
     */
    int useNumber = 0;
    int useUpperLower = 0;
    int useSpecial = 0;
    RelativeLayout passwordMakerLayout;
    RelativeLayout passwordLevelLayout;
    CheckBox upperCheckBox;
    CheckBox numberCheckBox;
    CheckBox specialCheckBox;
    TextView passwordLengthText;
    TextView generatedPasswordText;
    SeekBar passwordLengthSeekBar;
    private MonitoringEditText passwordEdit = null;
    private CustomEditText titleEdit = null;
    private CustomEditText urlEdit = null;
    private CustomEditText idEdit = null;
    AccountInfo accountInfo;
    /**
     * Label returned by the secure keypad for the last accepted input. The readable password is
     * recovered with NFilterUtils.hashToBytes. Null or empty means the keypad is not the current
     * source of the password.
     */
    String keypadCipherText = "";
    /**
     * Unmasked copy of a typed or generated password, kept while the field shows the masked form.
     * It is cleared whenever the generator, the slider or a long press replaces the password.
     */
    String savedPassword = "";
    private com.melvivio.nfilter.SecureKeypad secureKeypad = null;
    /**
     * Two-element list from AppUtils.splitEncryptedHalves. Index 0 goes to the server request and
     * index 1 goes into the local row in getMd5Result, so this list must be filled before that
     * reply arrives.
     */
    private ArrayList<byte[]> passwordData = null;
    /**
     * Two-element list from AppUtils.splitAndEncrypt, used the opposite way round from
     * passwordData: index 1 goes to the server and index 0 goes into the local row.
     */
    private ArrayList<byte[]> idData = null;
    private int deleteResult = 0;
    /**
     * Set by onLongClick so that the ACTION_UP that ends the long press does not open the keypad.
     * The touch listener clears it again on that ACTION_UP.
     */
    boolean isLongClicked = false;
    private ImageView loadingImage;
    AnimationDrawable loadingAnimation = null;

    /**
     * Receives server results on the main thread. message.what picks the handler, arg1 carries the
     * result code, and obj carries any returned text.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // CertTranHandler gets the first look at every message. If it reports the message as
            // handled, none of the cases below run.
            if (CertTranHandler.handleMessage(message)) {
                return;
            }
            // Values of what that have no case here are dropped silently. Each handler below reads
            // only arg1 and, where listed, obj.
            switch (message.what) {
                case 135:
                    getPasswordState(message.arg1, message.obj);
                    return;
                case 140:
                    deleteId(message.arg1);
                    return;
                case 141:
                    saveId(message.arg1);
                    return;
                case 142:
                    deleteSite(message.arg1);
                    return;
                case 143:
                    getFileInputResult(message.arg1);
                    return;
                case 145:
                    getUuid(message.arg1);
                    return;
                case 150:
                    getMd5Result(message.arg1, message.obj);
                    return;
                case 156:
                    getSite(message.arg1, message.obj);
                    return;
                default:
                    return;
            }
        }

        // Only code 7500 does anything here: it shows the getInfoPw popup through the application
        // context. Every other code is ignored and leaves any current popup as it is.
        private void getFileInputResult(int i) {
            if (i != 7500) {
                return;
            }
            Context context = AppState.appContext;
            DialogManager.showPopup(context, context.getString(R.string.getInfoPw), false);
        }

        // The progress popup is dismissed first for every code. 7300 goes on to remove the row
        // locally, 7301 reports del_fail, and any other code reports unknown_error, all under
        // dialog id 10001.
        private void deleteSite(int i) {
            DialogManager.dismissPopup();
            switch (i) {
                case 7300:
                    PartnerInfo.this.deleteLocalAccount();
                    return;
                case 7301:
                    PartnerInfo partnerInfo = PartnerInfo.this;
                    partnerInfo.showConfirmDialog(10001, partnerInfo.getString(R.string.popup_title_alert), PartnerInfo.this.getString(R.string.del_fail), PartnerInfo.this.getString(R.string.ok), PartnerInfo.this.getString(R.string.dialog_btn_exit));
                    return;
                default:
                    PartnerInfo partnerInfo2 = PartnerInfo.this;
                    partnerInfo2.showConfirmDialog(10001, partnerInfo2.getString(R.string.popup_title_alert), PartnerInfo.this.getString(R.string.unknown_error), PartnerInfo.this.getString(R.string.ok), PartnerInfo.this.getString(R.string.dialog_btn_exit));
                    return;
            }
        }

        // Codes 7100 to 7103 all pick their message from saveMode: 0 gives del_ok. Otherwise 7100
        // shows itbackup and the other three show save_ok. Other codes return once the popup is
        // dismissed.
        private void deleteId(int i) {
            DialogManager.dismissPopup();
            switch (i) {
                case 7100:
                    if (PartnerInfo.this.saveMode == 0) {
                        showAlert(10022, PartnerInfo.this.getString(R.string.popup_title_alert), PartnerInfo.this.getString(R.string.del_ok), PartnerInfo.this.getString(R.string.ok));
                        return;
                    }
                    showAlert(10022, PartnerInfo.this.getString(R.string.popup_title_alert), PartnerInfo.this.getString(R.string.itbackup), PartnerInfo.this.getString(R.string.ok));
                    return;
                case 7101:
                case 7102:
                case 7103:
                    if (PartnerInfo.this.saveMode == 0) {
                        showAlert(10022, PartnerInfo.this.getString(R.string.popup_title_alert), PartnerInfo.this.getString(R.string.del_ok), PartnerInfo.this.getString(R.string.ok));
                        return;
                    } else {
                        showAlert(10022, PartnerInfo.this.getString(R.string.popup_title_alert), PartnerInfo.this.getString(R.string.save_ok), PartnerInfo.this.getString(R.string.ok));
                        return;
                    }
                default:
                    return;
            }
        }

        // On 7200 the progress popup is left open on purpose. saveMode becomes 1, siteDomain is
        // taken again from the whitespace-free URL, and the next site-info request continues the
        // save, with getMd5Result dismissing the popup later. Any other code dismisses it and
        // reports a failure.
        private void saveId(int i) {
            switch (i) {
                case 7200:
                    PartnerInfo.this.saveMode = 1;
                    PartnerInfo partnerInfo = PartnerInfo.this;
                    partnerInfo.siteDomain = ActivityNavigator.getDomain(partnerInfo.urlEdit.getText().toString().replaceAll("\\p{Space}", ""));
                    PacketSender.requestSiteInfo(PartnerInfo.this.siteDomain, AppState.selectedIndex, false, "PartnerInfo");
                    return;
                case 7201:
                    DialogManager.dismissPopup();
                    PartnerInfo partnerInfo3 = PartnerInfo.this;
                    partnerInfo3.showConfirmDialog(10001, partnerInfo3.getString(R.string.popup_title_alert), PartnerInfo.this.getString(R.string.save_fail), PartnerInfo.this.getString(R.string.ok), PartnerInfo.this.getString(R.string.dialog_btn_exit));
                    return;
                case 7202:
                default:
                    DialogManager.dismissPopup();
                    PartnerInfo partnerInfo5 = PartnerInfo.this;
                    partnerInfo5.showConfirmDialog(10001, partnerInfo5.getString(R.string.popup_title_alert), PartnerInfo.this.getString(R.string.unknown_error), PartnerInfo.this.getString(R.string.ok), PartnerInfo.this.getString(R.string.dialog_btn_exit));
                    return;
            }
        }

        // Code 6700 stores obj as AppState.serverToken and switches to insert mode (saveMode 2)
        // before requesting site info for the selected account's domain, again keeping the popup
        // open. Every other code closes the popup with unknown_error.
        private void getPasswordState(int i, Object obj) {
            switch (i) {
                case 6700:
                    AppState.serverToken = (String) obj;
                    AccountInfo selectedAccount = AppState.accountList.get(AppState.selectedIndex);
                    PartnerInfo.this.saveMode = 2;
                    PacketSender.requestSiteInfo(selectedAccount.domain, AppState.selectedIndex, false, "PartnerInfo");
                    return;
                case 6701:
                case 6702:
                default:
                    DialogManager.dismissPopup();
                    PartnerInfo partnerInfo = PartnerInfo.this;
                    partnerInfo.showConfirmDialog(10001, partnerInfo.getString(R.string.popup_title_alert), PartnerInfo.this.getString(R.string.unknown_error), PartnerInfo.this.getString(R.string.ok), PartnerInfo.this.getString(R.string.dialog_btn_exit));
                    return;
            }
        }

        // Code 7600 replays the queued request through sendPendingRequest and keeps the popup
        // open. Codes 7601 to 7603 close it and report del_ok or save_ok depending on whether
        // saveMode is 0.
        private void getUuid(int i) {
            switch (i) {
                case 7600:
                    PacketSender.sendPendingRequest();
                    return;
                case 7601:
                case 7602:
                case 7603:
                    DialogManager.dismissPopup();
                    if (PartnerInfo.this.saveMode == 0) {
                        showAlert(10022, PartnerInfo.this.getString(R.string.popup_title_alert), PartnerInfo.this.getString(R.string.del_ok), PartnerInfo.this.getString(R.string.ok));
                        return;
                    }
                    showAlert(10022, PartnerInfo.this.getString(R.string.popup_title_alert), PartnerInfo.this.getString(R.string.save_ok), PartnerInfo.this.getString(R.string.ok));
                    return;
                default:
                    return;
            }
        }

        // Writes the local half of a save once the server has answered. Codes 8100 to 8103 are
        // handled alike, and obj becomes the result column. It depends on idData and passwordData
        // having been filled by sendSaveRequest or the overwrite dialog.
        private void getMd5Result(int i, Object obj) {
            switch (i) {
                case 8100:
                case 8101:
                case 8102:
                case 8103:
                    // The database is touched only if all four fields still hold text. Otherwise
                    // the popup is simply closed with no message.
                    if (PartnerInfo.this.idEdit != null
                            && !PartnerInfo.this.idEdit.getText().toString().equals("")
                            && PartnerInfo.this.titleEdit != null
                            && !PartnerInfo.this.titleEdit.getText().toString().equals("")
                            && PartnerInfo.this.urlEdit != null
                            && !PartnerInfo.this.urlEdit.getText().toString().equals("")
                            && PartnerInfo.this.passwordEdit != null
                            && !PartnerInfo.this.passwordEdit.getText().toString().equals("")) {
                        String result = obj.toString();
                        PartnerInfo partnerInfo = PartnerInfo.this;
                        int mode = partnerInfo.saveMode;
                        // Mode 1 updates the existing row, keyed by the selected account's domain
                        // and idHash. The stored ID is saved three ways: masked by maskSecondHalf,
                        // as Base64 of idToSha256, and as idData part 0.
                        if (mode == 1) {
                            String title = partnerInfo.titleEdit.getText().toString();
                            obj.toString();
                            AccountInfo selectedAccount = AppState.accountList.get(AppState.selectedIndex);
                            partnerInfo.siteDomain = ActivityNavigator.getDomain(partnerInfo.urlEdit.getText().toString().replaceAll("\\p{Space}", ""));
                            byte[] encodedId = DialogManager.lock.idToSha256(partnerInfo.idEdit.getText().toString().getBytes());
                            LoginInfoDbHelper dbHelper = AppState.loginInfoDb;
                            String siteCode = selectedAccount.domain;
                            byte[] idIv = selectedAccount.idHash;
                            String hashedId = AppUtils.maskSecondHalf(partnerInfo.idEdit.getText().toString());
                            byte[] encodedIdBase64 = Base64Codec.encode(encodedId);
                            // The local row keeps the parts that were not sent: idData index 0 and
                            // passwordData index 1. The request sent idData index 1 and
                            // passwordData index 0.
                            dbHelper.updateEntry(siteCode, idIv, hashedId, encodedIdBase64, partnerInfo.siteDomain, title,
                                    partnerInfo.idData.get(0), partnerInfo.passwordData.get(1),
                                    partnerInfo.urlEdit.getText().toString().replaceAll("\\p{Space}", ""),
                                    AppState.currentDomain, AppState.cardSerial, result, partnerInfo.passwordStrength);
                            // The in-memory list is rebuilt from the database so
                            // AppState.selectedIndex and later screens see the updated, re-sorted
                            // entries.
                            AppState.accountList = AppState.loginInfoDb.reloadSorted();
                        } else {
                            // Any saveMode other than 1 or 2 leaves without dismissing the popup
                            // or showing a message.
                            if (mode != 2) {
                                return;
                            }
                            AccountInfo selectedAccount = AppState.accountList.get(AppState.selectedIndex);
                            // Mode 2 reuses the selected account's registDate as the new row's
                            // sequence. If that account has no mail, its row is deleted first so
                            // the insert replaces it.
                            int sequence = selectedAccount.registDate;
                            if (selectedAccount != null && selectedAccount.mail == null) {
                                AppState.loginInfoDb.deleteEntry(selectedAccount.index, selectedAccount.domain);
                            }
                            String title = partnerInfo.titleEdit.getText().toString();
                            String serverToken = AppState.serverToken;
                            byte[] encodedId = DialogManager.lock.idToSha256(partnerInfo.idEdit.getText().toString().getBytes());
                            LoginInfoDbHelper dbHelper = AppState.loginInfoDb;
                            String hashedId = AppUtils.maskSecondHalf(partnerInfo.idEdit.getText().toString());
                            byte[] encodedIdBase64 = Base64Codec.encode(encodedId);
                            byte[] idPart = partnerInfo.idData.get(0);
                            byte[] passwordPart = partnerInfo.passwordData.get(1);
                            // The new row has an empty first column and "web" before the strength,
                            // and it stores AppState.serverToken saved by getPasswordState. Its
                            // siteDomain is the value last computed from the URL field.
                            dbHelper.insertEntry("", sequence, hashedId, encodedIdBase64, idPart, passwordPart,
                                    partnerInfo.siteDomain, title,
                                    partnerInfo.urlEdit.getText().toString().replaceAll("\\p{Space}", ""),
                                    result, AppState.currentDomain, serverToken, "web", partnerInfo.passwordStrength);
                        }
                        // Both write paths end the same way: the popup is closed and save_ok is
                        // shown under id 10022.
                        DialogManager.dismissPopup();
                        showAlert(10022, PartnerInfo.this.getString(R.string.popup_title_alert), PartnerInfo.this.getString(R.string.save_ok), PartnerInfo.this.getString(R.string.ok));
                        return;
                    }
                    DialogManager.dismissPopup();
                    return;
                default:
                    return;
            }
        }

        // Code 8600 puts the returned text into the URL field. Code 8601 and every other code only
        // close the popup.
        private void getSite(int i, Object obj) {
            DialogManager.dismissPopup();
            if (i == 8600) {
                PartnerInfo.this.urlEdit.setText(obj.toString());
            } else if (i == 8601) {
                obj.toString();
            }
        }
    };

    /**
     * Returns the form to its unshifted position, then hides the secure keypad with the same code
     * 8 used wherever the keypad is hidden.
     */
    public void hideKeypad() {
        setLayoutOffset(0);
        secureKeypad.hideWithCode(8);
    }

    /**
     * Reached from the Yes button of dialog 6. It runs the same checks in the same order as
     * validateAndSave and then takes the same save path.
     */
    public void checkAndSave() {
        int i;
        // The first empty or too-short field picks the message. For example, a filled title and
        // URL with an empty ID give IDInputPlz, and the password is not checked.
        if (titleEdit.getText().toString().equals("")) {
            i = R.string.titleInputPlz;
        } else if (urlEdit.getText().toString().equals("")) {
            i = R.string.urlInputPlz;
        } else if (idEdit.getText().toString().equals("")) {
            i = R.string.IDInputPlz;
        } else if (idEdit.getText().toString().length() < AppState.minIdLength) {
            i = R.string.id_limit_message;
        } else if (passwordEdit.getText().toString().equals("")) {
            i = R.string.passwordInputPlz;
        } else {
            // A negative selection ends the method with no message and no request.
            if (AppState.selectedIndex < 0) {
                return;
            }
            siteDomain = ActivityNavigator.getDomain(urlEdit.getText().toString().replaceAll("\\p{Space}", ""));
            // A duplicate is a local row whose Base64 idToSha256 ID and domain both match. The
            // result is kept in AppState.duplicateAccount for the overwrite dialog, which reads
            // its mail.
            AppState.duplicateAccount = AppState.loginInfoDb.findEntry(Base64Codec.encode(DialogManager.lock.idToSha256(idEdit.getText().toString().getBytes())), siteDomain);
            // Only a new entry that matches an existing row opens dialog 3 to confirm the
            // overwrite. Editing an existing entry always sends directly.
            if (AppState.duplicateAccount == null || !AppState.isNewAccount) {
                sendSaveRequest();
            } else {
                showDialog(3);
            }
            return;
        }
        // Validation failures use alert 10018 with an empty title and button, and also close the
        // keypad and reset the layout offset.
        showAlert(10018, "", getString(i), "");
        hideKeypad();
    }

    /**
     * Deletes the selected row locally and reloads the sorted list. Only a delete result of
     * exactly 1 counts as success, and it resets saveMode to 0.
     */
    public void deleteLocalAccount() {
        AccountInfo selectedAccount = AppState.accountList.get(AppState.selectedIndex);
        deleteResult = AppState.loginInfoDb.deleteEntry(selectedAccount.index, selectedAccount.domain);
        AppState.accountList = AppState.loginInfoDb.reloadSorted();
        if (deleteResult == 1) {
            saveMode = 0;
            showAlert(10018, getString(R.string.popup_title_alert), getString(R.string.del_ok), getString(R.string.ok));
            return;
        }
        showAlert(10018, getString(R.string.popup_title_alert), getString(R.string.del_fail), getString(R.string.ok));
    }

    /**
     * Shifts the form up by the given number of dp through a negative top margin. For example, 80
     * at a density of 2.0 gives a margin of -160 px. The new params use the layout's current pixel
     * size.
     */
    public void setLayoutOffset(int i) {
        LayoutParams layoutParams = new LayoutParams(partnerInfoLayout.getWidth(), partnerInfoLayout.getHeight());
        layoutParams.setMargins(0, -((int) TypedValue.applyDimension(1, (float) i, getResources().getDisplayMetrics())), 0, 0);
        // The fresh LayoutParams replace the old ones, so the rule placing the form below tv_title
        // (RelativeLayout.BELOW is 3) has to be added again each time.
        layoutParams.addRule(3, R.id.tv_title);
        partnerInfoLayout.setLayoutParams(layoutParams);
    }

    /**
     * Runs only while the generator panel is visible (0 is View.VISIBLE). The keypad and saved
     * sources are cleared first, so the field's text is the password that sendSaveRequest and
     * refreshPasswordLevel pick up.
     */
    public void generatePassword() {
        if (passwordMakerLayout.getVisibility() == 0) {
            String str = "";
            savedPassword = str;
            keypadCipherText = str;
            String password = DialogManager.lock.makePassWord(passwordLength, useNumber, useUpperLower, useSpecial);
            // A null or empty result from makePassWord clears both the preview and the field
            // instead of leaving an older password shown.
            if (password == null || password.equals("")) {
                generatedPasswordText.setText("");
                passwordEdit.setText("");
                return;
            }
            generatedPasswordText.setText(password);
            passwordEdit.setText(password);
        }
    }

    /**
     * Handles keypad callbacks, told apart by their timestamp values. One value tagged with the
     * password field's key moves focus to the ID field and shows the soft keyboard. Two other
     * values close the keypad. Any other value with a non-negative status copies the entered text
     * into the field.
     */
    public void onKeypadResult(com.melvivio.nfilter.command.view.CommandData commandData) {
        EditText editText;
        String str;
        if (commandData.getTimestamp() == 660169175562888022L) {
            new String(commandData.getData()).equals("et_partner_info_pw");
        } else if (commandData.getTimestamp() == 7265331176354107495L) {
            if (new String(commandData.getData()).equals("et_partner_info_pw")) {
                idEdit.requestFocus();
                secureKeypad.hideWithCode(8);
                idEdit.requestFocus();
                setLayoutOffset(80);
                inputMethodManager.showSoftInput(idEdit, 0);
                return;
            }
        } else if (commandData.getTimestamp() != -5743565934200411539L) {
            // Callbacks with a negative status, or tagged with a different key, change nothing and
            // do not close the keypad.
            if (commandData.getStatus() >= 0) {
                if (new String(commandData.getData()).equals("et_partner_info_pw")) {
                    // The keypad's label becomes the password source, and its decoded text is put
                    // in the field in both branches. Input type 129 is text with the password
                    // variation (1 | 128).
                    keypadCipherText = commandData.getLabel();
                    if (!isPasswordHidden) {
                        isPasswordHidden = false;
                        passwordEdit.setInputType(129);
                        editText = passwordEdit;
                        str = new String(NFilterUtils.getInstance().hashToBytes(keypadCipherText));
                    } else {
                        editText = passwordEdit;
                        str = new String(NFilterUtils.getInstance().hashToBytes(keypadCipherText));
                    }
                    editText.setText(str);
                    // The cursor is moved to the end because setText leaves the selection at the
                    // start.
                    passwordEdit.setSelection(passwordEdit.length());
                }
            }
            return;
        } else {
            new String(commandData.getData()).equals("et_partner_info_pw");
        }
        hideKeypad();
    }

    /**
     * Shows the strength panel and scores whichever source currently holds the real password. When
     * the field is in password mode, keypad text comes first, then savedPassword, then the field.
     * In visible mode savedPassword comes first, because the field then shows the masked form.
     */
    public void refreshPasswordLevel() {
        this.passwordLevelLayout.setVisibility(View.VISIBLE);
        String str2;
        // The input type minus 1 equals 128 only for 129, the masked password type that the field
        // is switched to when hidden.
        if (passwordEdit.getInputType() - 1 == 128) {
            String n = this.keypadCipherText;
            if (n != null && !n.equals("")) {
                str2 = new String(NFilterUtils.getInstance().hashToBytes(this.keypadCipherText));
            } else {
                String o = this.savedPassword;
                if (o == null || o.equals("")) {
                    str2 = passwordEdit.getText().toString();
                } else {
                    str2 = this.savedPassword;
                }
            }
        } else {
            String o = this.savedPassword;
            if (o == null || o.equals("")) {
                String n = this.keypadCipherText;
                if (n != null && !n.equals("")) {
                    str2 = new String(NFilterUtils.getInstance().hashToBytes(this.keypadCipherText));
                } else {
                    str2 = passwordEdit.getText().toString();
                }
            } else {
                str2 = this.savedPassword;
            }
        }
        showPasswordLevel(str2);
    }

    /**
     * Level 2 maps to orange at 50, level 3 to yellow at 75 and level 4 to green at 100.
     */
    public void showPasswordLevel(String str) {
        int level = DialogManager.lock.checkPassWord(str.getBytes());
        // Level 1 and any value outside 2 to 4 fall through to the red style at 25, so an
        // unexpected level is shown as the weakest.
        if (level != 1) {
            if (level == 2) {
                this.passwordLevelText.setText(getString(R.string.password_level_2));
                this.passwordLevelText.setTextColor(Color.parseColor("#ff8c00"));
                this.passwordLevelProgress.setProgress(50);
                this.passwordLevelProgress.setProgressDrawable(getResources().getDrawable(R.drawable.scrubber_orange_progress));
                this.passwordLevelIcon.setBackgroundResource(R.drawable.icon_lock_orange);
                return;
            } else if (level == 3) {
                this.passwordLevelText.setText(getString(R.string.password_level_3));
                this.passwordLevelText.setTextColor(Color.parseColor("#ffc400"));
                this.passwordLevelProgress.setProgress(75);
                this.passwordLevelProgress.setProgressDrawable(getResources().getDrawable(R.drawable.scrubber_yellow_progress));
                this.passwordLevelIcon.setBackgroundResource(R.drawable.icon_lock_yellow);
                return;
            } else if (level == 4) {
                this.passwordLevelText.setText(getString(R.string.password_level_4));
                this.passwordLevelText.setTextColor(Color.parseColor("#22ba04"));
                this.passwordLevelProgress.setProgress(100);
                this.passwordLevelProgress.setProgressDrawable(getResources().getDrawable(R.drawable.scrubber_green_progress));
                this.passwordLevelIcon.setBackgroundResource(R.drawable.icon_lock_green);
                return;
            }
        }
        this.passwordLevelText.setText(getString(R.string.password_level_1));
        this.passwordLevelText.setTextColor(Color.parseColor("#eb1f00"));
        this.passwordLevelProgress.setProgress(25);
        this.passwordLevelProgress.setProgressDrawable(getResources().getDrawable(R.drawable.scrubber_red_progress));
        this.passwordLevelIcon.setBackgroundResource(R.drawable.icon_lock_red);
    }

    /**
     * Called by the OK button. It shows a message for the first empty or too-short field, or else
     * stores the duplicate lookup in AppState and either sends the save or asks to overwrite.
     */
    public void validateAndSave() {
        int i;
        if (titleEdit.getText().toString().equals("")) {
            i = R.string.titleInputPlz;
        } else if (urlEdit.getText().toString().equals("")) {
            i = R.string.urlInputPlz;
        } else if (idEdit.getText().toString().equals("")) {
            i = R.string.IDInputPlz;
        } else if (idEdit.getText().toString().length() < AppState.minIdLength) {
            i = R.string.id_limit_message;
        } else if (passwordEdit.getText().toString().equals("")) {
            i = R.string.passwordInputPlz;
        } else {
            if (AppState.selectedIndex < 0) {
                return;
            }
            siteDomain = ActivityNavigator.getDomain(urlEdit.getText().toString().replaceAll("\\p{Space}", ""));
            AppState.duplicateAccount = AppState.loginInfoDb.findEntry(Base64Codec.encode(DialogManager.lock.idToSha256(idEdit.getText().toString().getBytes())), siteDomain);
            // For a new entry that matches an existing ID and domain, the save waits for the user
            // to confirm in dialog 3, which sends an update to the existing server record instead.
            if (AppState.duplicateAccount == null || !AppState.isNewAccount) {
                sendSaveRequest();
            } else {
                showDialog(3);
            }
            return;
        }
        showAlert(10018, "", getString(i), "");
        hideKeypad();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back with the keypad visible only closes the keypad. Otherwise the screen is closed. Only
        // back is consumed here; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (secureKeypad.getKeypadVisibility() == View.VISIBLE) {
                hideKeypad();
            } else {
                this.finishActivities(-1);
            }
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * The keypad is refreshed before the framework applies the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        secureKeypad.update();
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onClick(View view) {
        // The back and title buttons close the screen. The three option check boxes break out of
        // the switch so that generatePassword runs after their flag is stored, while every other
        // case returns.
        switch (view.getId()) {
            case R.id.btn_back:
                this.finishActivities(-1);
                return;
            // Closes both the secure keypad and the soft keyboard and clears focus from the text
            // fields, then toggles the generator panel (8 is View.GONE). Opening the panel
            // generates a password straight away.
            case R.id.btn_makePass:
                hideKeypad();
                setLayoutOffset(0);
                KeyboardHelper.hideKeyboardAndDismiss(this, idEdit, null);
                titleEdit.clearFocus();
                urlEdit.clearFocus();
                idEdit.clearFocus();
                if (passwordMakerLayout.getVisibility() == 8) {
                    passwordMakerLayout.setVisibility(View.VISIBLE);
                    generatePassword();
                } else {
                    passwordMakerLayout.setVisibility(View.GONE);
                }
                // Input type 1 is plain text, so a generated password is readable in the field.
                // The cursor is hidden while the panel is in use.
                passwordEdit.setInputType(1);
                passwordEdit.setCursorVisible(false);
                return;
            case R.id.btn_ok:
                validateAndSave();
                return;
            // Toggles between masked input (129) and readable text. In readable mode the field
            // shows only maskAlternateChars of the password, and the real text is kept aside.
            case R.id.btn_statePass:
                if (passwordEdit.getInputType() - 1 == 128) {
                    passwordEdit.setInputType(1);
                    this.showPasswordButton.setContentDescription(getString(R.string.text_show_btn));
                    isPasswordHidden = false;
                    String str2 = "";
                    String str = this.keypadCipherText;
                    // Without keypad text, a non-empty field is copied to savedPassword before its
                    // masked form replaces it. With keypad text, the masked form is built from the
                    // decoded keypad text and savedPassword is cleared.
                    if (str == null || str.equals(str2)) {
                        if (!(passwordEdit.getText().toString() == null || passwordEdit.getText().toString().equals(str2))) {
                            savedPassword = passwordEdit.getText().toString();
                            MonitoringEditText editText = passwordEdit;
                            editText.setText(AppUtils.maskAlternateChars(editText.getText().toString()));
                        }
                    } else {
                        String str3 = new String(NFilterUtils.getInstance().hashToBytes(keypadCipherText));
                        passwordEdit.setText(AppUtils.maskAlternateChars(str3));
                        savedPassword = str2;
                    }
                } else {
                    // Switching back to masked input puts savedPassword back into the field when
                    // it holds text. Keypad text stays in keypadCipherText either way.
                    passwordEdit.setInputType(129);
                    this.showPasswordButton.setContentDescription(getString(R.string.text_hide_btn));
                    String str4 = savedPassword;
                    if (str4 != null && !str4.equals("")) {
                        passwordEdit.setText(savedPassword);
                    }
                    isPasswordHidden = true;
                }
                passwordEdit.setSelection(passwordEdit.length());
                // Any open keypad is closed after a toggle so that the field's new text is not
                // mixed with keypad input.
                if (secureKeypad.getKeypadVisibility() == View.VISIBLE) {
                    secureKeypad.hideWithCode(8);
                    hideKeypad();
                }
                return;
            // Each option box stores its new state as 0 or 1 in its own preferences file under the
            // same key, updates the matching flag and then regenerates. For example, unticking the
            // numbers box writes 0 to "password_num" and sets useNumber to 0.
            case R.id.cb_number:
                if (numberCheckBox.isChecked()) {
                    numberCheckBox.setChecked(true);
                    SharedPreferences.Editor edit = getSharedPreferences("password_num", 0).edit();
                    edit.putInt("password_num", 1);
                    edit.commit();
                    this.useNumber = 1;
                    break;
                } else {
                    numberCheckBox.setChecked(false);
                    SharedPreferences.Editor edit2 = getSharedPreferences("password_num", 0).edit();
                    edit2.putInt("password_num", 0);
                    edit2.commit();
                    this.useNumber = 0;
                    break;
                }
            case R.id.cb_special:
                if (specialCheckBox.isChecked()) {
                    specialCheckBox.setChecked(true);
                    SharedPreferences.Editor edit3 = getSharedPreferences("pass_special", 0).edit();
                    edit3.putInt("pass_special", 1);
                    edit3.commit();
                    this.useSpecial = 1;
                    break;
                } else {
                    specialCheckBox.setChecked(false);
                    SharedPreferences.Editor edit4 = getSharedPreferences("pass_special", 0).edit();
                    edit4.putInt("pass_special", 0);
                    edit4.commit();
                    useSpecial = 0;
                    break;
                }
            case R.id.cb_upper:
                if (upperCheckBox.isChecked()) {
                    upperCheckBox.setChecked(true);
                    SharedPreferences.Editor edit5 = getSharedPreferences("pass_upper_lower", 0).edit();
                    edit5.putInt("pass_upper_lower", 1);
                    edit5.commit();
                    useUpperLower = 1;
                    break;
                } else {
                    upperCheckBox.setChecked(false);
                    SharedPreferences.Editor edit6 = getSharedPreferences("pass_upper_lower", 0).edit();
                    edit6.putInt("pass_upper_lower", 0);
                    edit6.commit();
                    useUpperLower = 0;
                    break;
                }
            case R.id.tv_login_manager:
                this.finishActivities(-1);
                return;
            default:
                return;
        }
        generatePassword();
    }

    /**
     * Builds the form. It registers the activity in AppState.activityList, configures the keypad,
     * restores generator options from preferences, wires listeners for each field, loads the
     * selected account's data and starts loading the site logo.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_partner_info);
        AppState.activityList.add(this);
        this.passwordLengthLabel = getString(R.string.state_password_len);
        // The keypad is configured once here. Its input limit of 100 is replaced with
        // AppState.keypadMode each time keypadRunnable opens it.
        this.secureKeypad = new com.melvivio.nfilter.SecureKeypad(this);
        com.melvivio.nfilter.util.DebugLogger.enabled = false;
        this.secureKeypad.setDimBackground(true);
        com.melvivio.nfilter.SecureKeypad keypad = this.secureKeypad;
        keypad.setSecureInput(true);
        keypad.setSecretKey(AppState.keypadKey);
        keypad.setFullscreen(true);
        keypad.setHideKeyboard(true);
        keypad.setInputLimit(100);
        ((TextView) findViewById(R.id.tv_login_manager)).setText(getString(R.string.site_modify));
        this.passwordLevelLayout = (RelativeLayout) findViewById(R.id.rl_password_level);
        this.passwordLevelLayout.setVisibility(View.GONE);
        this.passwordLevelProgress = (ProgressBar) findViewById(R.id.sb_password_level_progress);
        this.passwordLevelProgress.setEnabled(false);
        this.passwordLevelText = (TextView) findViewById(R.id.tv_password_level);
        this.passwordLevelIcon = (ImageView) findViewById(R.id.iv_password_level);
        this.passwordMakerLayout = (RelativeLayout) findViewById(R.id.rl_password_maker);
        this.passwordMakerLayout.setVisibility(View.GONE);
        this.upperCheckBox = (CheckBox) findViewById(R.id.cb_upper);
        this.numberCheckBox = (CheckBox) findViewById(R.id.cb_number);
        this.specialCheckBox = (CheckBox) findViewById(R.id.cb_special);
        this.upperCheckBox.setOnClickListener(this);
        this.numberCheckBox.setOnClickListener(this);
        this.specialCheckBox.setOnClickListener(this);
        // Options that were never stored default to 1 (enabled), and the length defaults to
        // AppState.maxPasswordLength.
        this.passwordLength = getSharedPreferences("password_len", 0).getInt("password_len", AppState.maxPasswordLength);
        this.useNumber = getSharedPreferences("password_num", 0).getInt("password_num", 1);
        this.useUpperLower = getSharedPreferences("pass_upper_lower", 0).getInt("pass_upper_lower", 1);
        this.useSpecial = getSharedPreferences("pass_special", 0).getInt("pass_special", 1);
        SharedPreferences.Editor edit;
        this.passwordLengthSeekBar = (SeekBar) findViewById(R.id.sb_passlength);
        this.passwordLengthSeekBar.setOnSeekBarChangeListener(this);
        this.passwordLengthText = (TextView) findViewById(R.id.tv_state_length);
        this.generatedPasswordText = (TextView) findViewById(R.id.tv_make_password);
        // The loaded values are written back, so each preferences file ends up holding an explicit
        // 0 or 1 that matches its check box.
        if (this.useNumber == 0) {
            this.numberCheckBox.setChecked(false);
            edit = getSharedPreferences("password_num", 0).edit();
            edit.putInt("password_num", 0);
        } else {
            this.numberCheckBox.setChecked(true);
            edit = getSharedPreferences("password_num", 0).edit();
            edit.putInt("password_num", 1);
        }
        edit.commit();
        SharedPreferences.Editor edit2;
        if (this.useUpperLower == 0) {
            this.upperCheckBox.setChecked(false);
            edit2 = getSharedPreferences("pass_upper_lower", 0).edit();
            edit2.putInt("pass_upper_lower", 0);
        } else {
            this.upperCheckBox.setChecked(true);
            edit2 = getSharedPreferences("pass_upper_lower", 0).edit();
            edit2.putInt("pass_upper_lower", 1);
        }
        edit2.commit();
        SharedPreferences.Editor edit3;
        if (this.useSpecial == 0) {
            this.specialCheckBox.setChecked(false);
            edit3 = getSharedPreferences("pass_special", 0).edit();
            edit3.putInt("pass_special", 0);
        } else {
            this.specialCheckBox.setChecked(true);
            edit3 = getSharedPreferences("pass_special", 0).edit();
            edit3.putInt("pass_special", 1);
        }
        edit3.commit();
        // A stored length of 0, or none at all, is replaced with the maximum before the value is
        // read again.
        if (getSharedPreferences("password_len", 0).getInt("password_len", 0) == 0) {
            SharedPreferences.Editor edit4 = getSharedPreferences("password_len", Context.MODE_PRIVATE).edit();
            edit4.putInt("password_len", AppState.maxPasswordLength);
            edit4.commit();
        }
        this.passwordLength = getSharedPreferences("password_len", 0).getInt("password_len", AppState.maxPasswordLength);
        this.passwordLengthText.setText(getString(R.string.state_password_len) + Integer.toString(passwordLength));
        // The slider runs in steps of 100 per character, starting at 6. For example, if
        // maxPasswordLength were 16, the maximum would be 1000, and a stored length of 12 would
        // set progress 600.
        this.passwordLengthSeekBar.setMax((AppState.maxPasswordLength * 100) - 600);
        this.passwordLengthSeekBar.setProgress((this.passwordLength * 100) - 600);
        this.titleLine = (ImageView) findViewById(R.id.iv_title_line);
        this.urlLine = (ImageView) findViewById(R.id.iv_url_line);
        this.idLine = (ImageView) findViewById(R.id.iv_id_line);
        this.passwordLine = (ImageView) findViewById(R.id.iv_pw_line);
        findViewById(R.id.tv_title2);
        findViewById(R.id.tv_http);
        findViewById(R.id.tv_ID);
        findViewById(R.id.tv_Password);
        this.makePasswordButton = (ImageView) findViewById(R.id.btn_makePass);
        this.showPasswordButton = (ImageView) findViewById(R.id.btn_statePass);
        ImageView backButton = (ImageView) findViewById(R.id.btn_back);
        this.siteNameText = (TextView) findViewById(R.id.tv_input_plz2);
        this.siteNameText.setVisibility(View.GONE);
        this.logoImage = (ImageView) findViewById(R.id.iv_partner_info_logo);
        this.loadingImage = (ImageView) findViewById(R.id.iv_loading);
        // The loading indicator is an AnimationDrawable background. The image loader callbacks
        // start and stop it around each logo request.
        this.loadingImage.setBackgroundResource(R.drawable.loading_imgdownload_animation);
        this.loadingAnimation = (AnimationDrawable) this.loadingImage.getBackground();
        this.partnerInfoLayout = (RelativeLayout) findViewById(R.id.ll_partner_info);
        this.inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        this.titleEdit = (CustomEditText) findViewById(R.id.et_partner_info_title);
        // On ACTION_UP (1) the title field closes the secure keypad and resets the offset. It
        // returns false so the normal touch handling, including focus and the soft keyboard, still
        // runs.
        this.titleEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (1 == motionEvent.getAction()) {
                    hideKeypad();
                    setLayoutOffset(0);
                }
                return false;
            }
        });
        this.titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        this.titleEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                titleLine.setBackgroundResource(!hasFocus ? R.drawable.line_inputbox_nor : R.drawable.line_inputbox_sel);
            }
        });
        // Any key reported by the IME listener closes the secure keypad, so it never stays open
        // over a text field.
        this.titleEdit.setKeyImeChangeListener(new CustomEditText.KeyImeChangeListener() {
            @Override
            public void onKey(int i, KeyEvent keyEvent) {
                hideKeypad();
            }
        });

        this.urlEdit = (CustomEditText) findViewById(R.id.et_partner_info_url);
        this.urlEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (1 == motionEvent.getAction()) {
                    hideKeypad();
                    setLayoutOffset(0);
                }
                return false;
            }
        });
        this.urlEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                urlLine.setBackgroundResource(!hasFocus ? R.drawable.line_inputbox_nor : R.drawable.line_inputbox_sel);
            }
        });
        this.urlEdit.setKeyImeChangeListener(new CustomEditText.KeyImeChangeListener() {
            @Override
            public void onKey(int i, KeyEvent keyEvent) {
                hideKeypad();
            }
        });
        this.idEdit = (CustomEditText) findViewById(R.id.autoCompleteTextView);
        // The ID field gets a single ByteLengthInputFilter built with 30 and "UTF-8". This
        // replaces any filters defined in the layout.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new ByteLengthInputFilter(30, "UTF-8");
        this.idEdit.setFilters(filterArray);
        // Touching the ID field shifts the form up 80 dp so the field stays above the soft
        // keyboard, and closes the secure keypad if it is showing.
        this.idEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (1 == motionEvent.getAction()) {
                    setLayoutOffset(80);
                    if (secureKeypad != null) {
                        secureKeypad.hideWithCode(8);
                    }
                }
                return false;
            }
        });
        this.idEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus restores the normal underline, closes the keypad and removes the
                // shift. Gaining focus repeats the 80 dp shift.
                if (!hasFocus) {
                    idLine.setBackgroundResource(R.drawable.line_inputbox_nor);
                    hideKeypad();
                    setLayoutOffset(0);
                    return;
                }
                idLine.setBackgroundResource(R.drawable.line_inputbox_sel);
                setLayoutOffset(80);
            }
        });
        this.idEdit.setKeyImeChangeListener(new CustomEditText.KeyImeChangeListener() {
            @Override
            public void onKey(int i, KeyEvent keyEvent) {
                hideKeypad();
            }
        });
        this.makePasswordButton.setOnClickListener(this);
        this.showPasswordButton.setOnClickListener(this);
        this.passwordEdit = (MonitoringEditText) findViewById(R.id.et_partner_info_pw);
        // A long press on the password field clears all password sources (see onLongClick).
        this.passwordEdit.setOnLongClickListener(this);
        // Opens the secure keypad for the password field. It hides the soft keyboard (2 is
        // HIDE_NOT_ALWAYS), shifts the form up 140 dp and clears the field so keypad input
        // replaces any old text, then tags the keypad with the field's key and routes its results
        // to onKeypadResult.
        this.keypadRunnable = new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) PartnerInfo.this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(PartnerInfo.this.idEdit.getWindowToken(), 2);
                setLayoutOffset(140);
                PartnerInfo.this.passwordEdit.setText("");
                if (secureKeypad.getKeypadVisibility() == View.VISIBLE) {
                    secureKeypad.hideWithCode(8);
                }
                secureKeypad.setKeyData("et_partner_info_pw");
                secureKeypad.setInputLimit(AppState.keypadMode);

                secureKeypad.setCallback(new com.melvivio.nfilter.command.view.ResultListener() {
                    @Override
                    public void onResult(com.melvivio.nfilter.command.view.CommandData commandData) {
                        onKeypadResult(commandData);
                    }
                });
                secureKeypad.showKeypad(6868156910171058480L);
            }
        };
        this.passwordEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // An ACTION_UP that is not the end of a long press clears keypadCipherText, posts
                // the keypad opener, restores the cursor and the text colour and closes the
                // generator panel.
                if (1 == motionEvent.getAction() && !isLongClicked) {
                    keypadCipherText = null;
                    if (keypadHandler == null) {
                        keypadHandler = new Handler();
                    }
                    keypadHandler.postAtFrontOfQueue(keypadRunnable);
                    passwordEdit.setCursorVisible(true);
                    passwordEdit.setTextColor(Color.parseColor("#484848"));
                    passwordMakerLayout.setVisibility(View.GONE);
                    return false;
                } else if (1 != motionEvent.getAction()) {
                    return false;
                } else {
                    isLongClicked = false;
                    return false;
                }
            }
        });
        // The field is empty at this point, so the show/hide button starts disabled. It is enabled
        // again below and by the text watcher.
        if (this.passwordEdit.getText().length() == 0) {
            this.showPasswordButton.setEnabled(false);
        } else {
            this.showPasswordButton.setEnabled(true);
        }
        // Emptying the field returns it to masked input, disables the toggle and hides the
        // strength panel. Any other text change re-scores the password through
        // refreshPasswordLevel.
        this.passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if (passwordEdit.getText().length() == 0) {
                    passwordEdit.setInputType(129);
                    showPasswordButton.setEnabled(false);
                    passwordLevelLayout.setVisibility(View.GONE);
                    return;
                }
                showPasswordButton.setEnabled(true);
                refreshPasswordLevel();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Gaining focus also opens the keypad, the same way as a touch does. This covers focus
        // arriving from other views.
        this.passwordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    keypadCipherText = null;
                    if (keypadHandler == null) {
                        keypadHandler = new Handler();
                    }
                    keypadHandler.postAtFrontOfQueue(keypadRunnable);
                    passwordLine.setBackgroundResource(R.drawable.line_inputbox_sel);
                } else {
                    passwordLine.setBackgroundResource(R.drawable.line_inputbox_nor);
                }
            }
        });
        // The field is set to plain text and then to masked input with the password
        // transformation, so it starts masked.
        this.passwordEdit.setInputType(1);
        this.passwordEdit.setInputType(129);
        this.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tv_login_manager).setOnClickListener(this);
        this.okButton = (Button) findViewById(R.id.btn_ok);
        this.okButton.setOnClickListener(this);
        // AppState.selectedIndex must point into accountList here. The selected AccountInfo
        // supplies the prefilled title, URL, logo and stored credentials.
        this.accountInfo = AppState.accountList.get(AppState.selectedIndex);
        if (AppState.isNewAccount) {
            this.urlEdit.setEnabled(false);
        } else {
            this.urlEdit.setEnabled(true);
        }
        this.showPasswordButton.setEnabled(true);
        this.makePasswordButton.setEnabled(true);
        this.idEdit.setEnabled(true);
        this.passwordEdit.setEnabled(true);
        this.makePasswordButton.setVisibility(View.VISIBLE);
        this.titleEdit.setEnabled(true);
        this.urlEdit.setEnabled(!AppState.isNewAccount);
        this.idEdit.setEnabled(true);
        this.passwordEdit.setEnabled(true);
        this.okButton.setText(getString(R.string.saveInfo));
        this.titleEdit.setText(this.accountInfo.title);
        this.urlEdit.setText(this.accountInfo.url);
        String serverId;
        // Stored credentials are decrypted only for an existing entry that has a non-empty mail.
        // New entries keep the ID and password fields empty.
        if (!(AppState.isNewAccount || (serverId = this.accountInfo.mail) == null || serverId.equals(""))) {
            String password = AppUtils.decryptConcatenated(AppState.pwKey, this.accountInfo.pw);
            if (password != null) {
                // The strength of the decrypted password is recomputed and written back to the
                // row. The database helper is created first if AppState does not hold one yet.
                this.accountInfo.pwLv = DialogManager.lock.checkPassWord(password.getBytes());
                if (AppState.loginInfoDb == null) {
                    AppState.loginInfoDb = new LoginInfoDbHelper(this);
                }
                AppState.loginInfoDb.updatePasswordLevel(this.accountInfo.index, this.accountInfo.pwLv);
            }
            // A password that cannot be decrypted shows getinfopass under id 10005, and the field
            // stays empty.
            if (password == null) {
                showAlert(10005, getString(R.string.popup_title_alert), getString(R.string.getinfopass), getString(R.string.ok));
            } else {
                this.passwordEdit.setText(password);
                showPasswordLevel(password);
            }
            // The ID is recovered with verifyConcatenated against idHash. A missing or
            // unverifiable ID shows the same getinfopass alert.
            if (this.accountInfo.id != null) {
                String id = AppUtils.verifyConcatenated(this.accountInfo.id, AppState.idKey, this.accountInfo.idHash);
                if (id != null) {
                    this.idEdit.setText(id);
                } else {
                    showAlert(10005, getString(R.string.popup_title_alert), getString(R.string.getinfopass), getString(R.string.ok));
                }
            } else {
                showAlert(10005, getString(R.string.popup_title_alert), getString(R.string.getinfopass), getString(R.string.ok));
            }
        }
        // The options cache logos in memory and on disk, respect EXIF orientation and decode to
        // RGB_565.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        this.displayOptions = builder.build();
        // siteDomain starts from the prefilled URL and is taken again from the URL field before
        // the duplicate check.
        this.siteDomain = ActivityNavigator.getDomain(this.urlEdit.getText().toString().replaceAll("\\p{Space}", ""));
        // With no stored logo URL, the logo is requested from logoBaseUrl plus the account's
        // domain. The site name text appears only when that load succeeds, and a failed load shows
        // no_img.
        if (this.accountInfo.logoUrl == null || this.accountInfo.logoUrl.equals("")) {
            String logoUrl = ConstantValue.logoBaseUrl + this.accountInfo.domain;
            ImageLoader imageLoader = ImageLoader.getInstance();
            ImageView logo = this.logoImage;
            DisplayImageOptions options = this.displayOptions;
            SimpleImageLoadingListener loadingListener = new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String str, View view, FailReason failReason) {
                    loadingImage.setVisibility(View.GONE);
                    loadingAnimation.stop();
                    logoImage.setImageResource(R.drawable.no_img);
                }

                @Override
                public void onLoadingComplete(String str, View view, Bitmap bitmap) {
                    loadingImage.setVisibility(View.GONE);
                    loadingAnimation.stop();
                    siteNameText.setVisibility(View.VISIBLE);
                    siteNameText.setText(accountInfo.domain);
                }

                @Override
                public void onLoadingStarted(String str, View view) {
                    loadingImage.setVisibility(View.VISIBLE);
                    loadingAnimation.start();
                }
            };
            imageLoader.displayImage(logoUrl, logo, options, loadingListener, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String str, View view, int i, int i2) {
                }
            });
            // This path also resizes the logo to a 20 dp square with a 3 dp top margin, centred
            // horizontally (14 is CENTER_HORIZONTAL, -1 is true).
            int applyDimension = (int) TypedValue.applyDimension(1, 20.0f, AppState.appContext.getResources().getDisplayMetrics());
            int applyDimension2 = (int) TypedValue.applyDimension(1, 20.0f, AppState.appContext.getResources().getDisplayMetrics());
            LayoutParams layoutParams = new LayoutParams(applyDimension, applyDimension2);
            layoutParams.setMargins(0, (int) TypedValue.applyDimension(1, 3.0f, AppState.appContext.getResources().getDisplayMetrics()), 0, 0);
            layoutParams.addRule(14, -1);
            this.logoImage.setScaleType(ScaleType.FIT_CENTER);
            this.logoImage.setLayoutParams(layoutParams);
            // The loading indicator is hidden right after the request is issued. The loader's
            // callbacks can still show and hide it again as the load proceeds.
            this.loadingImage.setVisibility(View.GONE);
            this.loadingAnimation.stop();
            return;
        }
        // With a stored logo URL, that address is tried first. On failure the listener tries the
        // domain-based address, and only a second failure shows no_img.
        ImageLoader.getInstance().displayImage(this.accountInfo.logoUrl, this.logoImage, this.displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String str, View view, Bitmap bitmap) {
                PartnerInfo.this.loadingImage.setVisibility(View.GONE);
                PartnerInfo.this.loadingAnimation.stop();
            }

            @Override
            public void onLoadingStarted(String str, View view) {
                PartnerInfo.this.loadingImage.setVisibility(View.VISIBLE);
                PartnerInfo.this.loadingAnimation.start();
            }

            @Override
            public void onLoadingFailed(String str, View view, FailReason failReason) {
                PartnerInfo.this.loadingImage.setVisibility(View.GONE);
                PartnerInfo.this.loadingAnimation.stop();
                // Fall back to the default logo address for this site
                ImageLoader.getInstance().displayImage(ConstantValue.logoBaseUrl + accountInfo.domain, logoImage, displayOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String str, View view, Bitmap bitmap) {
                        loadingImage.setVisibility(View.GONE);
                        loadingAnimation.stop();
                    }

                    @Override
                    public void onLoadingStarted(String str, View view) {
                        loadingImage.setVisibility(View.VISIBLE);
                        loadingAnimation.start();
                    }

                    @Override
                    public void onLoadingFailed(String str, View view, FailReason failReason) {
                        loadingImage.setVisibility(View.GONE);
                        loadingAnimation.stop();
                        logoImage.setImageResource(R.drawable.no_img);
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String str, View view, int i, int i2) {
                    }
                });
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String str, View view, int i, int i2) {
            }
        });
    }

    /**
     * Dialogs from the base class take priority. Otherwise id 1 confirms a delete, 3 confirms an
     * overwrite, 4 is the password maker, 5 leaves the tutorial, 6 confirms a save and 990000
     * returns the shared progress dialog. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int i) {
        Dialog onCreateDialog = super.onCreateDialog(i);
        if (onCreateDialog != null) {
            return onCreateDialog;
        }
        // The alertPopup is shared by dialogs 1, 3, 5 and 6 and is given new texts and buttons
        // each time. Every button removes its dialog so that it is rebuilt the next time it is
        // shown.
        if (i == 1) {
            if (alertPopup == null) {
                alertPopup = new AlertPopup(this);
            }
            alertPopup.setTitleText(getString(R.string.popup_title_alert));
            alertPopup.setMessageText(getString(R.string.del_qa));
            alertPopup.setYesButton(getString(R.string.yes), new OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeDialog(1);
                    AccountInfo selectedAccount = AppState.accountList.get(AppState.selectedIndex);
                    // An entry with no mail is deleted locally at once. Otherwise a delete request
                    // is sent for that mail and the reply, what 142, is handled by deleteSite.
                    if (selectedAccount.mail == null || selectedAccount.mail.equals("")) {
                        deleteLocalAccount();
                        return;
                    }
                    Context context = AppState.appContext;
                    DialogManager.showPopup(context, context.getString(R.string.delInfoPw), false);
                    PacketSender.requestDelete(selectedAccount.mail);
                }
            });
            alertPopup.setNoButton(getString(R.string.no), new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PartnerInfo.this.removeDialog(1);
                }
            });
            return alertPopup;
        } else if (i != 990000) {
            if (i != 3) {
                if (i != 4) {
                    if (i != 5) {
                        if (i != 6) {
                            return onCreateDialog;
                        }
                        // Dialog 6 quotes the current title in its question. Yes runs
                        // checkAndSave.
                        if (alertPopup == null) {
                            alertPopup = new AlertPopup(this);
                        }
                        alertPopup.setTitleText(getString(R.string.popup_title_alert));
                        alertPopup.setMessageText("\"" + ((Object) this.titleEdit.getText()) + "\"" + getString(R.string.qua_save));
                        alertPopup.setYesButton(getString(R.string.yes), new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PartnerInfo.this.removeDialog(6);
                                checkAndSave();
                            }
                        });
                        alertPopup.setNoButton(getString(R.string.no), new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PartnerInfo.this.removeDialog(6);
                            }
                        });
                        return alertPopup;
                    }
                    if (alertPopup == null) {
                        alertPopup = new AlertPopup(this);
                    }
                    alertPopup.setTitleText(getString(R.string.popup_title_alert));
                    alertPopup.setMessageText(getString(R.string.mobile_tutorial_cancel));
                    alertPopup.setCheckVisible(Boolean.valueOf(true));
                    alertPopup.setYesButton(getString(R.string.yes), new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            removeDialog(5);
                            // The "tutorial_viewing" flag is turned off only when the box is
                            // ticked. Yes then opens PartnerList and closes this screen either
                            // way.
                            if (alertPopup.isCheckChecked()) {
                                SharedPreferences.Editor edit = getApplicationContext().getSharedPreferences("tutorial_viewing", 0).edit();
                                edit.putBoolean("tutorial_viewing", false);
                                edit.commit();
                            }
                            PartnerInfo.this.startActivity(new Intent(AppState.appContext, PartnerList.class));
                            PartnerInfo.this.finishActivities(-1);
                        }
                    });
                    alertPopup.setNoButton(getString(R.string.no), new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PartnerInfo.this.removeDialog(5);
                        }
                    });
                    return alertPopup;
                }
                // The password maker dialog reuses one instance. OK copies a non-null password
                // into the field, clears keypadCipherText so the field becomes the source, and
                // switches the field to plain and then masked input.
                if (passwordMakerDialog == null) {
                    passwordMakerDialog = new PasswordMakerDialog(this);
                }
                passwordMakerDialog.setCancelButton(getString(R.string.cancel), new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PartnerInfo.this.removeDialog(4);
                    }
                });
                passwordMakerDialog.setOkButton(getString(R.string.ok), new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PartnerInfo.this.removeDialog(4);
                        if (passwordMakerDialog.getPassword() != null) {
                            PartnerInfo partnerInfo = PartnerInfo.this;
                            partnerInfo.keypadCipherText = "";
                            partnerInfo.passwordEdit.setText(passwordMakerDialog.getPassword());
                            passwordEdit.setInputType(1);
                            passwordEdit.setInputType(129);
                        }
                    }
                });
                return passwordMakerDialog;
            }
            // Dialog 3 runs when validateAndSave or checkAndSave found a duplicate for a new
            // entry. Confirming it sends an update to the duplicate's server record instead of
            // registering a new one.
            if (alertPopup == null) {
                alertPopup = new AlertPopup(this);
            }
            alertPopup.setTitleText(getString(R.string.popup_title_alert));
            alertPopup.setMessageText(getString(R.string.overwrite_data));
            alertPopup.setYesButton(getString(R.string.overwrite), new OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeDialog(3);
                    PartnerInfo partnerInfo = PartnerInfo.this;
                    // resolvePassword receives the keypad text, savedPassword and the field text,
                    // and its result is split into two parts the same way sendSaveRequest does.
                    // Part 0 of the password and part 1 of the ID go into the update.
                    partnerInfo.passwordData = AppUtils.splitEncryptedHalves(AppUtils.resolvePassword(partnerInfo.keypadCipherText,
                            partnerInfo.savedPassword, partnerInfo.passwordEdit.getText().toString()));
                    PartnerInfo partnerInfo2 = PartnerInfo.this;
                    partnerInfo2.idData = AppUtils.splitAndEncrypt(partnerInfo2.idEdit.getText().toString());
                    PartnerInfo partnerInfo3 = PartnerInfo.this;
                    PacketSender.requestUpdate(AppState.duplicateAccount.mail, partnerInfo3.passwordData.get(0), partnerInfo3.idData.get(1), partnerInfo3.urlEdit.getText().toString().replaceAll("\\p{Space}", ""));
                }
            });
            alertPopup.setNoButton(getString(R.string.cancel), new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PartnerInfo.this.removeDialog(3);
                }
            });
            return alertPopup;
        } else {
            return DialogManager.progressDialog;
        }
    }

    /**
     * Hides the keypad, stops its headset receiver and drops state held for this screen: the
     * duplicate lookup, AppState.pwKey and both split credential lists, which are emptied before
     * being released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (secureKeypad.getKeypadVisibility() == View.VISIBLE) {
            secureKeypad.hideWithCode(8);
        }
        secureKeypad.stopHeadsetReceiver();
        if (AppState.duplicateAccount != null) {
            AppState.duplicateAccount = null;
        }
        AppState.pwKey = null;
        ArrayList<byte[]> arrayList = this.passwordData;
        if (arrayList != null) {
            arrayList.clear();
            this.passwordData = null;
        }
        ArrayList<byte[]> arrayList2 = this.idData;
        if (arrayList2 != null) {
            arrayList2.clear();
            this.idData = null;
        }
    }

    /**
     * Returns false so the long press is not consumed. The touch listener then sees isLongClicked
     * on the matching ACTION_UP and skips opening the keypad.
     */
    @Override
    public boolean onLongClick(View view) {
        this.isLongClicked = true;
        if (this.secureKeypad.getKeypadVisibility() == View.VISIBLE) {
            this.secureKeypad.hideWithCode(8);
            hideKeypad();
        }
        String str = "";
        this.savedPassword = str;
        this.keypadCipherText = str;
        this.passwordEdit.setText(str);
        return false;
    }

    /**
     * Closes the keypad and the soft keyboard whenever the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideKeypad();
        KeyboardHelper.hideKeyboardAndDismiss(this, this.idEdit, null);
    }

    /**
     * Updates the length while the slider moves. For example, progress 649 gives 649 / 100 + 6 =
     * 12. The label and the password change only when that result differs from lastPasswordLength.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        this.savedPassword = "";
        this.passwordLength = (i / 100) + 6;
        if (this.lastPasswordLength != this.passwordLength) {
            this.passwordLengthText.setText(this.passwordLengthLabel + " " + this.passwordLength);
            this.lastPasswordLength = this.passwordLength;
            // Any exception from generatePassword only blanks the preview text and does not stop
            // the slider.
            try {
                generatePassword();
            } catch (Exception unused) {
                this.generatedPasswordText.setText("");
            }
        }
    }

    /**
     * A new CertTranHandler is built with messageHandler on every resume. A non-empty
     * AppState.pendingPassword is copied into the field once and then cleared. pendingPassword
     * must not be null, because equals is called on it.
     */
    @Override
    public void onResume() {
        super.onResume();
        new CertTranHandler(this.messageHandler);
        if (!AppState.pendingPassword.equals("")) {
            this.passwordEdit.setText(AppState.pendingPassword);
            AppState.pendingPassword = "";
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Snaps the released slider to a multiple of 100, sets the length, regenerates if the length
     * changed and saves it. For example, 130 snaps to 100 (length 7), 151 to 200 (length 8), and
     * any value above 950 up to 1000 stays at i = 1000 (length 16).
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        int i = 1000;
        // Snap the slider to the nearest step of 100
        if (progress <= 50) {
            seekBar.setProgress(0);
            i = 0;
        } else if (seekBar.getProgress() <= 100 || seekBar.getProgress() <= 150) {
            seekBar.setProgress(100);
            i = 100;
        } else if (seekBar.getProgress() <= 200 || seekBar.getProgress() <= 250) {
            seekBar.setProgress(200);
            i = 200;
        } else if (seekBar.getProgress() <= 300 || seekBar.getProgress() <= 350) {
            seekBar.setProgress(300);
            i = 300;
        } else if (seekBar.getProgress() <= 400 || seekBar.getProgress() <= 450) {
            seekBar.setProgress(400);
            i = 400;
        } else if (seekBar.getProgress() <= 500 || seekBar.getProgress() <= 550) {
            seekBar.setProgress(500);
            i = 500;
        } else if (seekBar.getProgress() <= 600 || seekBar.getProgress() <= 650) {
            seekBar.setProgress(600);
            i = 600;
        } else if (seekBar.getProgress() <= 700 || seekBar.getProgress() <= 750) {
            seekBar.setProgress(700);
            i = 700;
        } else if (seekBar.getProgress() <= 800 || seekBar.getProgress() <= 850) {
            seekBar.setProgress(800);
            i = 800;
        } else if (seekBar.getProgress() <= 900 || seekBar.getProgress() <= 950) {
            seekBar.setProgress(900);
            i = 900;
        } else if (seekBar.getProgress() <= 1000) {
            seekBar.setProgress(1000);
        } else {
            i = 0;
        }
        this.savedPassword = "";
        this.passwordLength = (i / 100) + 6;
        this.passwordLengthText.setText(getString(R.string.state_password_len) + " " + Integer.toString(this.passwordLength));
        if (this.lastPasswordLength != this.passwordLength) {
            this.lastPasswordLength = this.passwordLength;
            try {
                generatePassword();
            } catch (Exception unused) {
                this.generatedPasswordText.setText("");
            }
        }
        // The snapped length is saved on every release, even when it did not change.
        SharedPreferences.Editor edit = getSharedPreferences("password_len", 0).edit();
        edit.putInt("password_len", this.passwordLength);
        edit.commit();
    }

    /**
     * Starts a save. It records the current URL and domain in AppState, picks the password source,
     * splits the password and ID into encrypted parts, and sends one part of each to the server
     * with a progress popup open. The popup is closed by whichever messageHandler case ends the
     * flow.
     */
    public void sendSaveRequest() {
        // The domain is reset and then reassigned from siteDomain, which both callers have just
        // taken again from the URL field. The server response handlers read AppState.currentDomain
        // when they write the local row.
        AppState.currentDomain = null;
        AppState.currentUrl = this.urlEdit.getText().toString().replaceAll("\\p{Space}", "");
        AppState.currentDomain = this.siteDomain;
        this.passwordStrength = 0;
        String str = this.keypadCipherText;
        String str2 = "";
        // Keypad text takes priority, then savedPassword, then the field. For example, with no
        // keypad text and savedPassword set while the field shows a masked form, the saved copy is
        // both split and scored.
        if (str == null || str.equals(str2)) {
            String str3 = this.savedPassword;
            if (str3 == null || str3.equals(str2)) {
                this.passwordData = AppUtils.splitEncryptedHalves(this.passwordEdit.getText().toString());
                this.passwordStrength = DialogManager.lock.checkPassWord(this.passwordEdit.getText().toString().getBytes());
            } else {
                this.passwordData = AppUtils.splitEncryptedHalves(this.savedPassword);
                this.passwordStrength = DialogManager.lock.checkPassWord(this.savedPassword.getBytes());
            }
        } else {
            String str4 = new String(NFilterUtils.getInstance().hashToBytes(this.keypadCipherText));
            this.passwordData = AppUtils.splitEncryptedHalves(str4);
            this.passwordStrength = DialogManager.lock.checkPassWord(str4.getBytes());
        }
        this.idData = AppUtils.splitAndEncrypt(this.idEdit.getText().toString());
        DialogManager.showPopup(AppState.appContext, getString(R.string.setInfoPw), false);
        // A new entry is always registered. An existing entry is updated through its mail when it
        // has one, and otherwise registered like a new one.
        if (AppState.isNewAccount) {
            PacketSender.requestRegister(this.passwordData.get(0), this.idData.get(1), this.urlEdit.getText().toString().replaceAll("\\p{Space}", ""), "2");
        } else {
            AccountInfo selectedAccount = AppState.accountList.get(AppState.selectedIndex);
            String serverId;
            if (selectedAccount != null && (serverId = selectedAccount.mail) != null) {
                PacketSender.requestUpdate(serverId, this.passwordData.get(0), this.idData.get(1), this.urlEdit.getText().toString().replaceAll("\\p{Space}", ""));
            } else {
                PacketSender.requestRegister(this.passwordData.get(0), this.idData.get(1), this.urlEdit.getText().toString().replaceAll("\\p{Space}", ""), "2");
            }
        }
        // The keyboard is closed last, after the request is on its way, using the title field's
        // window.
        KeyboardHelper.hideKeyboardAndDismiss(this, this.titleEdit, null);
    }
}
