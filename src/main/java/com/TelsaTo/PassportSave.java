/*
 * Activity screen that gathers passport details in ten inputs plus a title, either to add a new
 * record or, when started with the "view" extra, to show an existing record decoded from intent
 * data and send it back as an update. Pressing OK packs the title and fields into one
 * length-prefixed byte buffer, splits it with AppUtils.splitDecryptedHalves, and sends the first
 * part through PacketSender, staging it in AppState.pendingChunks when it is longer than
 * AppState.chunkSize. Replies arrive at messageHandler, which on success writes the second part
 * into the SecuHalfDataHelper store and reloads its cache, and on the failure codes shows an alert
 * and drops the pending data. The date, gender and issuing-country pickers are managed dialogs
 * built in onCreateDialog, and most of them move focus to the next input once a value is chosen.
 */
package com.TelsaTo;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TelsaTo.database.SecuHalfDataHelper;
import com.TelsaTo.model.BasicRecord;
import com.TelsaTo.ui.ByteUtils;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.AreaCodeDialog;
import com.TelsaTo.utility.KeyboardHelper;
import com.TelsaTo.utility.SexSelectDialog;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * The activity is its own click and focus listener, so onClick and onFocusChange branch on the
 * view ids that onCreate registers.
 */
public class PassportSave extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    Button okButton;
    EditText passportViewField;
    EditText passportSaveField;
    TextView issuingCountryText;
    EditText numberField;
    EditText nameField;
    TextView sexText;
    EditText nationalityField;
    EditText authorityField;
    EditText birthDateField;
    EditText placeOfBirthField;
    EditText expiryDateField;
    EditText validDateField;
    /**
     * Built lazily in onCreateDialog case 2 and kept across removeDialog calls, so later gender
     * pickers reuse the same instance. genderClickListener checks it for null before dismissing.
     */
    public SexSelectDialog genderDialog = null;
    RelativeLayout issuingCountryLayout;
    RelativeLayout sexLayout;
    /**
     * Position in AppState.basicRecordList, read from the "view_index" extra. It stays -1 when the
     * extra is absent, and then onCreate decodes no record and leaves the fields empty.
     */
    int viewIndex = -1;
    /**
     * Id of the record being edited, read from "data_index" in view mode. It stays "" in add mode.
     * It is sent with view-mode payloads and passed to updateRecord when a 9700 reply arrives.
     */
    String dataIndex = "";
    /**
     * Read from the "view" extra in onCreate. It decides which layout rows are visible, which
     * title field supplies the title, and which PacketSender call sends the payload.
     */
    boolean viewMode;
    /**
     * Result of AppUtils.splitDecryptedHalves for the save in progress. Element 0 is what gets
     * sent and element 1 is held until a success reply stores it. Each reply branch and onDestroy
     * clear it to null, and onClick always replaces it, so a fresh list is built for each press of
     * OK.
     */
    ArrayList<byte[]> pendingData;
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the activity. what 164 answers a save-mode send (insert), 167 answers a
     * view-mode send (update), and 140 and 145 carry other results that mostly end in a save_ok
     * alert.
     */
    public Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that MessageHelper.isInvalid rejects are dropped before any dialog or field
            // is touched.
            if (MessageHelper.isInvalid(msg))
                return;
            switch (msg.what) {
                // Only result 9400 stores anything under 164. Every other result code shows an
                // alert and discards pendingData.
                case 164:
                    switch (msg.arg1) {
                        case 9400: {
                            // toString is called on msg.obj, so this branch needs a non-null obj.
                            // The resulting string is passed to insertRecord together with the
                            // held second half.
                            String sSourceString = msg.obj.toString();
                            // The store helper is created on first use with the application
                            // context. The 9700 branch and onCreate follow the same pattern, so
                            // whichever runs first creates the shared instance.
                            if (AppState.secuHalfDataHelper == null)
                                AppState.secuHalfDataHelper = new SecuHalfDataHelper(AppState.appContext);
                            // The title is recomputed by the same rule onClick used in save mode:
                            // the save-title text, or R.string.Passports when that text is empty.
                            String s = passportSaveField.getText().toString();
                            if (s.equals(""))
                                s = getString(R.string.Passports);
                            // When pendingData is already null (cleared by onDestroy or an earlier
                            // reply), the branch ends here without storing anything or changing
                            // any dialog.
                            if (pendingData == null)
                                break;
                            // insertRecord receives, in order, the record type, the reply string,
                            // the unsent second half, the title, the passport number text and an
                            // empty string.
                            AppState.secuHalfDataHelper.insertRecord(AppState.basicRecordType, sSourceString,
                                    pendingData.get(1),
                                    s,
                                    numberField.getText().toString(), "");
                            // The cache for this record type is reloaded right after the insert,
                            // so readers of the helper's cache see the new record.
                            AppState.secuHalfDataHelper.reloadCache(AppState.basicRecordType);
                            // pendingData is released before the alert is shown, so a repeated
                            // 9400 reply reaches the null check above and stores nothing twice.
                            if (pendingData != null) {
                                pendingData.clear();
                                pendingData = null;
                            }
                            DialogManager.dismissMessageDialog();
                            showAlert(
                                    10022,
                                    getString(R.string.popup_title_alert),
                                    getString(
                                            R.string.save_ok),
                                    getString(
                                            R.string.ok));
                        }
                        break;
                        // The save failed. The progress message is replaced by a confirm dialog
                        // with OK and exit buttons, and the pending halves are dropped. Pressing
                        // OK again rebuilds them from the current field text.
                        case 9401:
                            DialogManager.dismissMessageDialog();
                            showConfirmDialog(
                                    10005,
                                    getString(R.string.popup_title_alert),
                                    getString(
                                            R.string.save_fail),
                                    getString(
                                            R.string.ok),
                                    getString(R.string.dialog_btn_exit));
                            if (pendingData != null) {
                                pendingData.clear();
                                pendingData = null;
                            }
                            break;
                        // Same handling as 9401, except that the message shown is
                        // save_fail_overflow.
                        case 9402:
                            DialogManager.dismissMessageDialog();
                            showConfirmDialog(
                                    10005,
                                    getString(R.string.popup_title_alert),
                                    getString(
                                            R.string.save_fail_overflow),
                                    getString(
                                            R.string.ok),
                                    getString(R.string.dialog_btn_exit));
                            if (pendingData != null) {
                                pendingData.clear();
                                pendingData = null;
                            }
                            break;
                        // Any result code under 164 other than 9400 to 9402 shows unknown_error
                        // and discards the pending data.
                        default:
                            DialogManager.dismissMessageDialog();
                            showConfirmDialog(
                                    10005,
                                    getString(R.string.popup_title_alert),
                                    getString(R.string.unknown_error),
                                    getString(
                                            R.string.ok),
                                    getString(R.string.dialog_btn_exit));
                            if (pendingData != null) {
                                pendingData.clear();
                                pendingData = null;
                            }
                    }
                    break;
                // Reply to a view-mode send. Here 9700 is the only success code, and 9701 to 9703
                // and any other code are failures.
                case 167:
                    switch (msg.arg1) {
                        // 9701 and 9702 share one branch and both show save_fail.
                        case 9701:
                        case 9702:
                            DialogManager.dismissMessageDialog();
                            showConfirmDialog(
                                    10005,
                                    getString(R.string.popup_title_alert),
                                    getString(
                                            R.string.save_fail),
                                    getString(
                                            R.string.ok),
                                    getString(R.string.dialog_btn_exit));
                            if (pendingData != null) {
                                pendingData.clear();
                                pendingData = null;
                            }
                            break;
                        // 9703 shows save_fail_overflow, which matches the overflow text used for
                        // 9402.
                        case 9703:
                            DialogManager.dismissMessageDialog();
                            showConfirmDialog(
                                    10005,
                                    getString(R.string.popup_title_alert),
                                    getString(
                                            R.string.save_fail_overflow),
                                    getString(
                                            R.string.ok),
                                    getString(R.string.dialog_btn_exit));
                            if (pendingData != null) {
                                pendingData.clear();
                                pendingData = null;
                            }
                            break;
                        // Success for an update. It mirrors 9400, but calls updateRecord keyed by
                        // dataIndex instead of inserting.
                        case 9700: {
                            String sSourceString = msg.obj.toString();
                            if (AppState.secuHalfDataHelper == null)
                                AppState.secuHalfDataHelper = new SecuHalfDataHelper(AppState.appContext);
                            // The title comes from the view-mode title field here, because only
                            // view mode sends the requests this reply answers.
                            String s = passportViewField.getText().toString();
                            if (s.equals(""))
                                s = getString(R.string.Passports);
                            // A null pendingData ends the branch without updating the store or
                            // dismissing the progress message.
                            if (pendingData == null)
                                break;
                            // updateRecord takes the same arguments as insertRecord, with
                            // dataIndex inserted after the record type to pick the row to replace.
                            AppState.secuHalfDataHelper.updateRecord(AppState.basicRecordType, dataIndex, sSourceString,
                                    pendingData.get(1),
                                    s,
                                    numberField.getText().toString(), "");
                            // The cache is reloaded after the update so later reads of this record
                            // type see the edited values.
                            AppState.secuHalfDataHelper.reloadCache(AppState.basicRecordType);
                            if (pendingData != null) {
                                pendingData.clear();
                                pendingData = null;
                            }
                            DialogManager.dismissMessageDialog();
                            showAlert(
                                    10022,
                                    getString(R.string.popup_title_alert),
                                    getString(
                                            R.string.save_ok),
                                    getString(
                                            R.string.ok));
                        }
                        break;
                        // Unknown result codes under 167 show unknown_error and drop the pending
                        // data, like the default under 164.
                        default:
                            DialogManager.dismissMessageDialog();
                            showConfirmDialog(
                                    10005,
                                    getString(R.string.popup_title_alert),
                                    getString(R.string.unknown_error),
                                    getString(
                                            R.string.ok),
                                    getString(R.string.dialog_btn_exit));
                            if (pendingData != null) {
                                pendingData.clear();
                                pendingData = null;
                            }
                    }
                    break;
                // The progress message is dismissed for every result code here, before the switch,
                // so a code that matches no case leaves no dialog on screen.
                case 140:
                    DialogManager.dismissMessageDialog();
                    switch (msg.arg1) {
                        // 7100 shows the itbackup text instead of save_ok.
                        case 7100:
                            showAlert(
                                    10022,
                                    getString(R.string.popup_title_alert),
                                    getString(R.string.itbackup),
                                    getString(R.string.ok));
                            break;
                        // Results 7101, 7102 and 7103 are all treated as a successful save. Unlike
                        // 9400, nothing is written to the local store.
                        case 7101:
                        case 7102:
                        case 7103:
                            showAlert(
                                    10022,
                                    getString(R.string.popup_title_alert),
                                    getString(
                                            R.string.save_ok),
                                    getString(
                                            R.string.ok));
                            break;
                        default:
                            break;
                    }
                    break;
                // Unlike 140, the progress message is not dismissed up front, so it stays visible
                // while 7600 goes on to PacketSender.sendL1.
                case 145:
                    switch (msg.arg1) {
                        // 7600 starts another send and keeps the progress message, so a later
                        // reply has to dismiss it.
                        case 7600:
                            PacketSender.sendL1();
                            break;
                        // 7601 to 7603 end the exchange by dismissing the progress message and
                        // showing save_ok. Other codes under 145 change nothing.
                        case 7601:
                        case 7602:
                        case 7603:
                            DialogManager.dismissMessageDialog();
                            showAlert(
                                    10022,
                                    getString(R.string.popup_title_alert),
                                    getString(
                                            R.string.save_ok),
                                    getString(
                                            R.string.ok));
                            break;
                        default:
                            break;

                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * These wrappers open managed dialogs whose ids onCreateDialog and onPrepareDialog switch on:
     * 1 is the issuing-country list, 2 gender, 3 expiry date, 4 valid date and 5 birth date.
     */
    public void showIssuingCountryDialog() {
        showDialog(1);
    }

    public void showGenderDialog() {
        showDialog(2);
    }

    public void showBirthDateDialog() {
        showDialog(5);
    }

    public void showExpiryDateDialog() {
        showDialog(3);
    }

    public void showValidDateDialog() {
        showDialog(4);
    }

    /**
     * Guard shared by the three date pickers. onPrepareDialog sets it to 0 each time a date dialog
     * is about to be shown, and onDateSet writes a field only while it is 0 and then sets it to 1.
     * Cancel, the negative button and the back key also set it to 1, so any date-set callback
     * after those is ignored.
     */
    int dateDialogState = 0;

    /**
     * Handles the picker icons, the OK button that builds and sends the record, and the two
     * controls that leave the screen. Each action first moves focus to the matching input, so its
     * underline state follows in onFocusChange.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The type icon and the sex row both open the gender picker.
            case R.id.iv_type:
            case R.id.rl_sex:
                // Every action below is gated by AppUtils.tryAcquireSlow. When it returns false
                // the click is ignored with no feedback.
                if (!AppUtils.tryAcquireSlow()) {
                    return;
                }
                findViewById(R.id.et_sex).requestFocus();
                this.showGenderDialog();
                break;
            case R.id.rl_issuing_country:
                if (!AppUtils.tryAcquireSlow()) {
                    return;
                }
                findViewById(R.id.et_issuing_country).requestFocus();
                this.showIssuingCountryDialog();
                break;
            case R.id.iv_birth_date:
                if (!AppUtils.tryAcquireSlow()) {
                    return;
                }
                findViewById(R.id.et_birth_date).requestFocus();
                this.showBirthDateDialog();
                break;
            case R.id.iv_valid_date:
                if (!AppUtils.tryAcquireSlow()) {
                    return;
                }
                findViewById(R.id.et_valid_date).requestFocus();
                this.showValidDateDialog();
                break;
            case R.id.iv_expiry_date:
                if (!AppUtils.tryAcquireSlow()) {
                    return;
                }
                findViewById(R.id.et_expiry_date).requestFocus();
                this.showExpiryDateDialog();
                break;
            // Saving runs these steps in order: reject an all-empty form, show progress, choose
            // the title, size and fill the buffer, split it, then send it whole or in chunks.
            case R.id.btn_ok:
                if (!AppUtils.tryAcquireSlow()) {
                    return;
                }
                // The title is not part of this check, so a form with only a title filled in is
                // rejected. Lengths are counted in characters, so any single character in any of
                // the ten inputs lets the save go ahead.
                if (
                        issuingCountryText.getText().length() == 0
                                && numberField.getText().length() == 0
                                && nameField.getText().length() == 0
                                && sexText.getText().length() == 0
                                && nationalityField.getText().length() == 0
                                && authorityField.getText().length() == 0
                                && birthDateField.getText().length() == 0
                                && placeOfBirthField.getText().length() == 0
                                && expiryDateField.getText().length() == 0
                                && validDateField.getText().length() == 0
                ) {
                    // The toast uses the application context rather than this activity.
                    Context c = AppState.appContext;

                    Toast.makeText(
                            c,
                            getString(
                                    R.string.input_user_info_1),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // The progress message stays up until messageHandler dismisses it when a reply
                // arrives. Every path below this point sends a request.
                DialogManager.showMessage(AppState.appContext, getString(R.string.setInfoPw), false);

                String sTitle;
                // Add mode reads the save-title field and view mode the view-title field. In both
                // modes an empty text falls back to R.string.Passports, and the handler repeats
                // the same rule when it stores the record.
                if (!viewMode) {
                    if (!passportSaveField.getText().toString().equals(""))
                        sTitle = passportSaveField.getText().toString();
                    else {
                        sTitle = getString(R.string.Passports);
                    }
                } else {
                    if (!passportViewField.getText().toString().equals(""))
                        sTitle = passportViewField.getText().toString();
                    else {
                        sTitle = getString(R.string.Passports);
                    }
                }

                // Bytes 0 to 3 are reserved for AppState.appPackage, so the record type is written
                // starting at byte 4.
                int offset = 4;

                // 12 = header (app package and user id) + length prefix of the title;
                // every further field adds a 6-digit length prefix
                int total = 12;
                try {
                    // Sizes are UTF-8 byte counts, not character counts, so each multi-byte
                    // character reserves all of its bytes.
                    total = 12 + sTitle.getBytes("UTF-8").length;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Each of the ten fields adds 6 bytes for its length prefix plus its UTF-8 byte
                // count. Example: a 4-byte title with all ten fields empty gives 12 + 4 + 10 × 6 =
                // 76 bytes.
                total += 6;
                try {
                    total += issuingCountryText.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                total += 6;
                try {
                    total += numberField.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                total += 6;
                try {
                    total += nameField.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                total += 6;
                try {
                    total += sexText.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                total += 6;
                try {
                    total += nationalityField.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                total += 6;
                try {
                    total += authorityField.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                total += 6;
                try {
                    total += birthDateField.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                total += 6;
                try {
                    total += placeOfBirthField.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                total += 6;
                try {
                    total += expiryDateField.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                total += 6;
                try {
                    total += validDateField.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // The buffer is sized exactly from the sum above, and the writes below advance
                // offset by the same 6-plus-byte-count amounts in the same order, so the last
                // field ends at the final byte.
                byte[] data = new byte[total];

                try {
                    // AppState.appPackage is written at the start of the buffer.
                    String sSource = AppState.appPackage;
                    ByteUtils.putBytesUtf8(data, 0, sSource.length(), sSource);
                } catch (Exception e) {
                    e.printStackTrace();
                    offset = 0;
                }

                try {
                    // The record type goes right after the package bytes. Afterwards offset
                    // reaches 6, where the title's length prefix begins.
                    String sSource = AppState.basicRecordType;
                    ByteUtils.putBytesUtf8(data, offset, sSource.length(), sSource);
                    // The header holds 2 bytes for the record type before the first length prefix,
                    // which starts at byte 6.
                    offset += 2;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each entry is a 6-character length string from ByteUtils.padNumber, followed by
                // the text. With a 4-byte title, the prefix fills bytes 6 to 11, the title fills
                // 12 to 15, and the next prefix starts at 16.
                try {
                    int utf8L0 = sTitle.getBytes("UTF-8").length;
                    String sSourceLength = ByteUtils.padNumber(utf8L0, 6);
                    ByteUtils.putBytesUtf8(data, offset, sSourceLength.length(), sSourceLength);
                    offset += 6;
                    ByteUtils.putBytesUtf8(data, offset, sTitle.length(), sTitle);
                    offset += utf8L0;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The ten fields follow in a fixed order: issuing country, number, name, sex,
                // nationality, authority, birth date, place of birth, expiry date, valid date.
                // Reordering them here also requires the same change in the size sum above.
                try {
                    String sSource = issuingCountryText.getText().toString();
                    int utf8L1 = sSource.getBytes("UTF-8").length;
                    String sSourceLength = ByteUtils.padNumber(utf8L1, 6);
                    ByteUtils.putBytesUtf8(data, offset, sSourceLength.length(), sSourceLength);
                    offset += 6;
                    ByteUtils.putBytesUtf8(data, offset, sSource.length(), sSource);
                    offset += utf8L1;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    String sSource = numberField.getText().toString();
                    int utf8L2 = sSource.getBytes("UTF-8").length;
                    String sSourceLength = ByteUtils.padNumber(utf8L2, 6);
                    ByteUtils.putBytesUtf8(data, offset, sSourceLength.length(), sSourceLength);
                    offset += 6;
                    ByteUtils.putBytesUtf8(data, offset, sSource.length(), sSource);
                    offset += utf8L2;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    String sSource = nameField.getText().toString();
                    int utf8L3 = sSource.getBytes("UTF-8").length;
                    String sSourceLength = ByteUtils.padNumber(utf8L3, 6);
                    ByteUtils.putBytesUtf8(data, offset, sSourceLength.length(), sSourceLength);
                    offset += 6;
                    ByteUtils.putBytesUtf8(data, offset, sSource.length(), sSource);
                    offset += utf8L3;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The sex text is whatever genderClickListener set (the localized sex_male or
                // sex_female string) or what view mode loaded, so its byte count depends on the
                // locale.
                try {
                    String sSource = sexText.getText().toString();
                    int utf8L4 = sSource.getBytes("UTF-8").length;
                    String sSourceLength = ByteUtils.padNumber(utf8L4, 6);
                    ByteUtils.putBytesUtf8(data, offset, sSourceLength.length(), sSourceLength);
                    offset += 6;
                    ByteUtils.putBytesUtf8(data, offset, sSource.length(), sSource);
                    offset += utf8L4;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    String sSource = nationalityField.getText().toString();
                    int utf8L5 = sSource.getBytes("UTF-8").length;
                    String sSourceLength = ByteUtils.padNumber(utf8L5, 6);
                    ByteUtils.putBytesUtf8(data, offset, sSourceLength.length(), sSourceLength);
                    offset += 6;
                    ByteUtils.putBytesUtf8(data, offset, sSource.length(), sSource);
                    offset += utf8L5;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    String sSource = authorityField.getText().toString();
                    int utf8L6 = sSource.getBytes("UTF-8").length;
                    String sSourceLength = ByteUtils.padNumber(utf8L6, 6);
                    ByteUtils.putBytesUtf8(data, offset, sSourceLength.length(), sSourceLength);
                    offset += 6;
                    ByteUtils.putBytesUtf8(data, offset, sSource.length(), sSource);
                    offset += utf8L6;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The birth date is stored as displayed, which after a pick from the date dialog
                // is year/month/day with no zero padding.
                try {
                    String sSource = birthDateField.getText().toString();
                    int utf8L7 = sSource.getBytes("UTF-8").length;
                    String sSourceLength = ByteUtils.padNumber(utf8L7, 6);
                    ByteUtils.putBytesUtf8(data, offset, sSourceLength.length(), sSourceLength);
                    offset += 6;
                    ByteUtils.putBytesUtf8(data, offset, sSource.length(), sSource);
                    offset += utf8L7;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    String sSource = placeOfBirthField.getText().toString();
                    int utf8L8 = sSource.getBytes("UTF-8").length;
                    String sSourceLength = ByteUtils.padNumber(utf8L8, 6);
                    ByteUtils.putBytesUtf8(data, offset, sSourceLength.length(), sSourceLength);
                    offset += 6;
                    ByteUtils.putBytesUtf8(data, offset, sSource.length(), sSource);
                    offset += utf8L8;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    String sSource = expiryDateField.getText().toString();
                    int utf8L9 = sSource.getBytes("UTF-8").length;
                    String sSourceLength = ByteUtils.padNumber(utf8L9, 6);
                    ByteUtils.putBytesUtf8(data, offset, sSourceLength.length(), sSourceLength);
                    offset += 6;
                    ByteUtils.putBytesUtf8(data, offset, sSource.length(), sSource);
                    offset += utf8L9;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // As the last field, its text is written at offset + 6 and offset is not advanced,
                // since nothing follows it in the buffer.
                try {
                    String sSource = validDateField.getText().toString();
                    String sSourceLength = ByteUtils.padNumber(sSource.getBytes("UTF-8").length, 6);
                    ByteUtils.putBytesUtf8(data, offset, sSourceLength.length(), sSourceLength);
                    ByteUtils.putBytesUtf8(data, offset + 6, sSource.length(), sSource);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Only element 0 of the split is sent. Element 1 stays in pendingData until a
                // success reply writes it to the store.
                pendingData = AppUtils.splitDecryptedHalves(data);
                // The test is strictly greater, so a first part exactly chunkSize long goes out as
                // one payload in the else branch.
                if (pendingData.get(0).length > AppState.chunkSize) {
                    // Ceiling division. With a chunk size of 1000, a 2500-byte part gives 3 chunks
                    // and a 2000-byte part gives 2.
                    int packetN = pendingData.get(0).length % AppState.chunkSize == 0 ? pendingData.get(0).length
                            / AppState.chunkSize
                            : pendingData.get(0).length / AppState.chunkSize + 1;
                    if (AppState.pendingChunks == null)
                        AppState.pendingChunks = new ArrayList<>();
                    // AppState.pendingChunks is shared state. It is cleared so that chunks from an
                    // earlier save are never mixed into this one.
                    AppState.pendingChunks.clear();
                    // totalLength is the length of the whole first part, not of one chunk. It
                    // travels with the first chunk.
                    AppState.totalLength = pendingData.get(0).length;
                    int start = 0;
                    for (int i = 1; i <= packetN; i++) {
                        byte[] p = null;

                        // Only the final chunk can be shorter. With 2500 bytes and a chunk size of
                        // 1000, the third pass starts at 2000 and copies the remaining 500.
                        if (AppState.chunkSize + start > pendingData.get(0).length) {
                            int remain = pendingData.get(0).length - start;
                            p = new byte[remain];
                            System.arraycopy(pendingData.get(0), start, p, 0, remain);

                        } else {
                            p = new byte[AppState.chunkSize];
                            System.arraycopy(pendingData.get(0), start, p, 0, AppState.chunkSize);

                        }
                        // start advances by a full chunkSize even after the short last chunk, but
                        // the loop ends there because i reaches packetN.
                        start += AppState.chunkSize;
                        AppState.pendingChunks.add(p);
                    }
                    // The record type and data index are copied into AppState together with the
                    // chunks, so that the transfer state holds the values that belong to this
                    // upload.
                    AppState.chunkKey = AppState.basicRecordType;
                    AppState.dataIndexCopy = dataIndex;
                    // transfer data chunk
                    if (!viewMode) {
                        // Only the first chunk is sent here, together with the total length. It is
                        // then removed from the list, so AppState.pendingChunks holds just the chunks
                        // that have not been sent yet.
                        PacketSender.sendFirstPart("1", "2", AppState.totalLength, AppState.chunkKey, AppState.pendingChunks.remove(0));
                    } else {
                        // View mode sends the first chunk keyed by the copied data index and
                        // passes no record type. The unsent chunks remain in
                        // AppState.pendingChunks.
                        PacketSender.sendFirstPartWithId(AppState.dataIndexCopy, "1", "2",
                                AppState.totalLength, AppState.pendingChunks.remove(0));
                    }
                } else {
                    // A first part that fits in one chunk goes out whole: keyed by record type in
                    // add mode, or by dataIndex in view mode.
                    if (!viewMode)
                        PacketSender.sendPayload(AppState.basicRecordType, pendingData.get(0));
                    else
                        PacketSender.sendPayloadWithIndex(dataIndex, pendingData.get(0));
                }
                break;
            // The back button and the title text both leave through finishActivities(-1), the same
            // call the back key uses in onKeyDown.
            case R.id.btn_back:
            case R.id.tv_login_manager:
                finishActivities(-1);
                break;
            default:
                break;
        }
    }

    /**
     * Binds the views and listeners, then uses the intent extras to switch between the add and
     * view layouts. In view mode it also decodes the passed record into the fields.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The window background is set before setContentView inflates the layout.
        getWindow().setBackgroundDrawableResource(R.color.white);

        setContentView(R.layout.activity_passport_info);

        AppUtils.setStatusBarColor(this, AppState.statusBarColor);

        // A MessageHelper is constructed around messageHandler. The instance is not stored in this
        // activity.
        new MessageHelper(messageHandler);

        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

        passportViewField = (EditText) findViewById(R.id.et_passport_view);
        passportSaveField = (EditText) findViewById(R.id.et_passport_save);

        issuingCountryText = (TextView) findViewById(R.id.et_issuing_country);
        numberField = (EditText) findViewById(R.id.et_number);
        nameField = (EditText) findViewById(R.id.et_name);
        sexText = (TextView) findViewById(R.id.et_sex);
        nationalityField = (EditText) findViewById(R.id.et_nationality);
        authorityField = (EditText) findViewById(R.id.et_authority);
        birthDateField = (EditText) findViewById(R.id.et_birth_date);
        placeOfBirthField = (EditText) findViewById(R.id.et_place_of_birth);
        expiryDateField = (EditText) findViewById(R.id.et_expiry_date);
        validDateField = (EditText) findViewById(R.id.et_valid_date);

        // binding listeners;
        passportViewField.setOnFocusChangeListener(this);
        // Only the views registered here reach onFocusChange. The save-title field gets no focus
        // listener, and onFocusChange has no case for the issuing-country or sex views.
        issuingCountryText.setOnFocusChangeListener(this);
        numberField.setOnFocusChangeListener(this);
        nameField.setOnFocusChangeListener(this);
        sexText.setOnFocusChangeListener(this);
        nationalityField.setOnFocusChangeListener(this);
        authorityField.setOnFocusChangeListener(this);
        birthDateField.setOnFocusChangeListener(this);
        placeOfBirthField.setOnFocusChangeListener(this);
        expiryDateField.setOnFocusChangeListener(this);
        validDateField.setOnFocusChangeListener(this);


        // The type icon and the sex row both route to the gender picker in onClick. The three date
        // icons open their date dialogs.
        findViewById(R.id.iv_type).setOnClickListener(this);
        issuingCountryLayout = (RelativeLayout) findViewById(R.id.rl_issuing_country);
        sexLayout = (RelativeLayout) findViewById(R.id.rl_sex);
        issuingCountryLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        findViewById(R.id.iv_birth_date).setOnClickListener(this);
        findViewById(R.id.iv_expiry_date).setOnClickListener(this);
        findViewById(R.id.iv_valid_date).setOnClickListener(this);

        // for ime actions
        passportViewField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // The IME Next action on the view-mode title hides the keyboard and opens the country
            // list, the next input in the form order.
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    KeyboardHelper.hideKeyboardAndDismiss(AppState.currentActivity, passportViewField, null);
                    showIssuingCountryDialog();
                }
                return false; // pass on to other listeners.
            }
        });
        passportSaveField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // The same Next handling is used for the save-mode title field, so both modes continue
            // to the country list.
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    KeyboardHelper.hideKeyboardAndDismiss(AppState.currentActivity, passportSaveField, null);
                    showIssuingCountryDialog();
                }
                return false; // pass on to other listeners.
            }
        });
        // for ime actions
        nameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Next on the name field hides the keyboard and opens the gender picker. Choosing a
            // gender then moves focus to nationality.
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    KeyboardHelper.hideKeyboardAndDismiss(AppState.currentActivity, nameField, null);
                    showGenderDialog();
                }
                return false; // pass on to other listeners.
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(this);
        TextView tv = (TextView) findViewById(R.id.tv_login_manager);
        tv.setOnClickListener(this);

        // A missing "view" extra means add mode. Add mode shows the save header and gap rows and
        // hides the view title and top rows, and view mode does the opposite.
        viewMode = getIntent().getBooleanExtra("view", false);
        if (!viewMode) {
            findViewById(R.id.rl_view_title).setVisibility(View.GONE);
            findViewById(R.id.rl_view_top).setVisibility(View.GONE);
            findViewById(R.id.rl_save_top).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_gap).setVisibility(View.VISIBLE);
            tv.setText(getString(R.string.add_passport2));
        } else {
            tv.setText(getString(R.string.view_passport));
            findViewById(R.id.rl_save_top).setVisibility(View.GONE);
            findViewById(R.id.rl_gap).setVisibility(View.GONE);
            findViewById(R.id.rl_view_title).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_view_top).setVisibility(View.VISIBLE);

            // The three extras are read only in view mode. view_data holds the encoded record, and
            // data_index is kept in dataIndex for the later update.
            byte[] v = getIntent().getByteArrayExtra("view_data");
            viewIndex = getIntent().getIntExtra("view_index", -1);
            dataIndex = getIntent().getStringExtra("data_index");
            // The fields are filled only when a view_index was passed. That index picks the record
            // type from AppState.basicRecordList, which decodes view_data. If decoding returns null, an
            // alert is shown and the fields stay empty.
            if (viewIndex != -1) {
                if (AppState.secuHalfDataHelper == null)
                    AppState.secuHalfDataHelper = new SecuHalfDataHelper(AppState.appContext);
                // viewIndex must be a valid position in AppState.basicRecordList. The recordId at
                // that position is passed to the decoder with the raw bytes.
                BasicRecord br = AppState.secuHalfDataHelper.decodeBasicRecord(AppState.basicRecordList.get(viewIndex).recordId,
                        v);

                if (br == null) {

                    // The decode failure uses alert id 10005, the same id passed to the failure
                    // confirm dialogs in messageHandler.
                    showAlert(
                            10005,
                            getString(R.string.popup_title_alert),
                            getString(
                                    R.string.getinfopass),
                            getString(
                                    R.string.ok)
                    );
                } else {

                    // Each decoded BasicRecord field fills the matching input, and the title goes
                    // into the view-mode title field.
                    passportViewField.setText(br.title);
                    issuingCountryText.setText(br.issuingCountry);
                    numberField.setText(br.number);
                    nameField.setText(br.name);
                    sexText.setText(br.sex);
                    nationalityField.setText(br.nationality);
                    authorityField.setText(br.authority);
                    birthDateField.setText(br.birthDate);
                    placeOfBirthField.setText(br.placeOfBirth);
                    expiryDateField.setText(br.expiryDate);
                    validDateField.setText(br.validDate);
                }
            }
        }
    }

    /**
     * Builds the managed dialogs. BaseActivity gets the first chance at each id, and ids not
     * handled here return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // A non-null dialog from BaseActivity wins, so any id it handles never reaches the cases
        // below.
        Dialog dialog = super.onCreateDialog(id);
        if (dialog != null) {
            return dialog;
        }
        switch (id) {
            // The gender dialog instance is reused. Its title and listeners are set again each
            // time this case runs, which is after every removeDialog(2).
            case 2:
                if (genderDialog == null) {
                    genderDialog = new SexSelectDialog(this);
                }
                genderDialog.setTitleText(getString(R.string.select_gender));
                genderDialog.setAccountSiteClickListener(genderClickListener);
                genderDialog.setModifyClickListener(genderClickListener);
                // removeDialog discards the managed copy, so the next showDialog(2) comes back
                // through this method instead of reusing the cached dialog.
                genderDialog.setCloseClickListener("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(2);
                    }
                });

                dialog = genderDialog;
                break;
            // listDialog is built only once and then kept. Its list is AppState.countryCodesKo
            // when the locale language is "ko", and AppState.nationCodes otherwise.
            case 1: {
                if (listDialog == null) {
                    String sLang = AppUtils.getLocaleLanguage(this);
                    if (sLang != null && sLang.equals("ko")) {
                        listDialog = new AreaCodeDialog(this, Arrays.asList(AppState.countryCodesKo));
                    } else {
                        listDialog = new AreaCodeDialog(this, Arrays.asList(AppState.nationCodes));
                    }
                }
                listDialog.setTitleText(getString(R.string.select_area));
                listDialog.setItemClickListener(areaItemClickListener);

                // The list container is given half of the current display height in pixels. For
                // example, a 1920-pixel-tall display gives 960.
                int heightPixels = 0;
                DisplayMetrics dm = new DisplayMetrics();
                this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                heightPixels = dm.heightPixels;
                listDialog.setContainerHeight(heightPixels / 2);
                listDialog.setCloseClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(1);
                    }
                });
                dialog = listDialog;
                break;
            }
            // Birth-date picker, opened at today's date. The guard in onDateSet lets one pick
            // through per showing, then moves focus to place of birth and raises the keyboard.
            case 5: {
                long time = System.currentTimeMillis();
                Date d = new Date(time);
                SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
                SimpleDateFormat sdfMonth = new SimpleDateFormat("MM");
                SimpleDateFormat sdfDate = new SimpleDateFormat("dd");
                String yearString = sdfYear.format(d);
                String monthString = sdfMonth.format(d);
                String dateString = sdfDate.format(d);
                // DatePickerDialog months are zero-based, so the "MM" text is parsed and reduced
                // by one: "07" becomes index 6.
                dialog = new DatePickerDialog(AppState.appContext, DatePickerDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Only the first date-set after onPrepareDialog reset the guard is
                                // applied. A callback after cancel, back or an earlier set finds
                                // state 1 and does nothing.
                                if (dateDialogState == 0) {
                                    dateDialogState = 1;
                                    // The month is stored one-based with no padding, so month
                                    // index 2 and day 5 give year/3/5.
                                    birthDateField.setText(year + "/" + (monthOfYear + 1) + "/"
                                            + dayOfMonth);
                                    placeOfBirthField.requestFocus();
                                    KeyboardHelper.showKeyboard(AppState.currentActivity, placeOfBirthField);
                                }
                            }
                        }, Integer.parseInt(yearString), Integer.parseInt(monthString) - 1,
                        Integer.parseInt(dateString));

                // Cancelling marks the guard as used and removes the dialog, so the next open
                // builds a new picker at today's date.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dateDialogState = 1;
                        removeDialog(5);
                    }
                });
                ((DatePickerDialog) dialog).setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dateDialogState = 1;
                                removeDialog(5);
                            }
                        }
                );
                // The back key only marks the guard. Returning false lets the dialog's normal back
                // handling go on to cancel it.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dateDialogState = 1;
                        }

                        return false;
                    }
                });

                dialog.setTitle("");
                // All three date pickers pass the same setDayVisibility argument, 0.
                setDayVisibility((DatePickerDialog) dialog, 0);

                break;
            }
            // Expiry-date picker. A pick moves focus to the valid-date field but, unlike the
            // birth-date picker, does not raise the keyboard.
            case 3: {

                long time = System.currentTimeMillis();
                Date d = new Date(time);
                SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
                SimpleDateFormat sdfMonth = new SimpleDateFormat("MM");
                SimpleDateFormat sdfDate = new SimpleDateFormat("dd");
                String yearString = sdfYear.format(d);
                String monthString = sdfMonth.format(d);
                String dateString = sdfDate.format(d);
                dialog = new DatePickerDialog(AppState.appContext, DatePickerDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                if (dateDialogState == 0) {
                                    dateDialogState = 1;
                                    expiryDateField.setText(year + "/" + (monthOfYear + 1) + "/" + dayOfMonth);
                                    validDateField.requestFocus();
                                }
                            }
                        }, Integer.parseInt(yearString), Integer.parseInt(monthString) - 1,
                        Integer.parseInt(dateString));

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dateDialogState = 1;
                        removeDialog(3);
                    }
                });
                ((DatePickerDialog) dialog).setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dateDialogState = 1;
                                removeDialog(3);
                            }
                        }
                );
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dateDialogState = 1;
                        }

                        return false;
                    }
                });

                dialog.setTitle("");
                setDayVisibility((DatePickerDialog) dialog, 0);
                break;
            }
            // Valid-date picker. This is the last field in the form, so a pick sets the text and
            // moves focus nowhere.
            case 4: {

                long time = System.currentTimeMillis();
                Date d = new Date(time);
                SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
                SimpleDateFormat sdfMonth = new SimpleDateFormat("MM");
                SimpleDateFormat sdfDate = new SimpleDateFormat("dd");
                String yearString = sdfYear.format(d);
                String monthString = sdfMonth.format(d);
                String dateString = sdfDate.format(d);
                dialog = new DatePickerDialog(AppState.appContext, DatePickerDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                if (dateDialogState == 0) {
                                    dateDialogState = 1;
                                    validDateField.setText(year + "/" + (monthOfYear + 1) + "/" + dayOfMonth);
                                }
                            }
                        }, Integer.parseInt(yearString), Integer.parseInt(monthString) - 1,
                        Integer.parseInt(dateString));

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dateDialogState = 1;
                        removeDialog(4);
                    }
                });
                ((DatePickerDialog) dialog).setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dateDialogState = 1;
                                removeDialog(4);
                            }
                        }
                );
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dateDialogState = 1;
                        }

                        return false;
                    }
                });

                dialog.setTitle("");
                setDayVisibility((DatePickerDialog) dialog, 0);
                break;
            }
            default:
                break;
        }
        // Any id that is neither handled by BaseActivity nor listed above returns null.
        return dialog;
    }

    /**
     * Gender choice: ll_account_site sets sex_male, ll_modify sets sex_female, and any other view
     * only dismisses the dialog.
     */
    View.OnClickListener genderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Focus and keyboard move to nationality before the switch, so this happens for every
            // click the listener receives, including ones that pick nothing.
            nationalityField.requestFocus();
            KeyboardHelper.showKeyboard(AppState.currentActivity, nationalityField);
            switch (v.getId()) {
                case R.id.ll_account_site:
                    if (genderDialog != null) {
                        genderDialog.dismiss();
                    }
                    sexText.setText(getString(R.string.sex_male));
                    break;
                case R.id.ll_modify:
                    if (genderDialog != null) {
                        genderDialog.dismiss();
                    }
                    sexText.setText(getString(R.string.sex_female));
                    break;
                default:
                    if (genderDialog != null) {
                        genderDialog.dismiss();
                    }
                    break;
            }

        }
    };

    /**
     * Country-list pick: keeps the text before the first "+" as the issuing country, then moves on
     * to the number field and removes the list dialog.
     */
    AdapterView.OnItemClickListener areaItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The items are cast to String, so the list given to AreaCodeDialog has to hold
            // strings.
            String item = (String) listDialog.getItems().get(position);
            // keep only the part before the "+" calling code
            int plusIndex = item.indexOf("+");
            // An item such as "Name +12" becomes "Name ", with its trailing space kept. An item
            // with no "+" leaves the current text unchanged, but focus still moves and the dialog
            // still closes.
            if (plusIndex != -1) {
                issuingCountryText.setText(item.substring(0, plusIndex));
            }
            numberField.requestFocus();
            KeyboardHelper.showKeyboard(AppState.currentActivity, numberField);
            // Removing id 1 means the next showIssuingCountryDialog runs onCreateDialog again,
            // which reuses listDialog and sets its listeners and height again.
            removeDialog(1);
        }
    };

    /**
     * Clearing pendingData here means a reply that arrives after the screen is gone finds it null,
     * and the 9400 and 9700 branches then store nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pendingData != null) {
            pendingData.clear();
            pendingData = null;
        }

    }

    /**
     * Swaps the underline drawable under each input between the selected and normal states as
     * focus moves. Views with no case here, such as the issuing-country and sex views, keep their
     * line unchanged.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            switch (v.getId()) {
                case R.id.et_passport_view:
                    findViewById(R.id.iv_line_passport_view).setBackgroundResource(R.drawable.line_inputbox_sel);
                    break;
                case R.id.et_number:
                    findViewById(R.id.iv_line_number).setBackgroundResource(R.drawable.line_inputbox_sel);
                    break;
                case R.id.et_name:
                    findViewById(R.id.iv_line_name).setBackgroundResource(R.drawable.line_inputbox_sel);
                    break;
                case R.id.et_nationality:
                    findViewById(R.id.iv_line_nationality).setBackgroundResource(R.drawable.line_inputbox_sel);
                    break;
                case R.id.et_authority:
                    findViewById(R.id.iv_line_authority).setBackgroundResource(R.drawable.line_inputbox_sel);
                    break;
                case R.id.et_birth_date:
                    findViewById(R.id.iv_line_birth_date).setBackgroundResource(R.drawable.line_inputbox_sel);
                    break;
                case R.id.et_place_of_birth:
                    findViewById(R.id.iv_line_place_of_birth).setBackgroundResource(R.drawable.line_inputbox_sel);
                    break;
                case R.id.et_expiry_date:
                    findViewById(R.id.iv_line_expiry_date).setBackgroundResource(R.drawable.line_inputbox_sel);
                    break;
                case R.id.et_valid_date:
                    findViewById(R.id.iv_line_valid_date).setBackgroundResource(R.drawable.line_inputbox_sel);
                    break;

                default:
                    break;
            }
        } else {
            switch (v.getId()) {
                case R.id.et_passport_view:
                    findViewById(R.id.iv_line_passport_view).setBackgroundResource(R.drawable.line_inputbox_nor);
                    break;
                case R.id.et_number:
                    findViewById(R.id.iv_line_number).setBackgroundResource(R.drawable.line_inputbox_nor);
                    break;
                case R.id.et_name:
                    findViewById(R.id.iv_line_name).setBackgroundResource(R.drawable.line_inputbox_nor);
                    break;
                case R.id.et_nationality:
                    findViewById(R.id.iv_line_nationality).setBackgroundResource(R.drawable.line_inputbox_nor);
                    break;
                case R.id.et_authority:
                    findViewById(R.id.iv_line_authority).setBackgroundResource(R.drawable.line_inputbox_nor);
                    break;
                case R.id.et_birth_date:
                    findViewById(R.id.iv_line_birth_date).setBackgroundResource(R.drawable.line_inputbox_nor);
                    break;
                case R.id.et_place_of_birth:
                    findViewById(R.id.iv_line_place_of_birth).setBackgroundResource(R.drawable.line_inputbox_nor);
                    break;
                case R.id.et_expiry_date:
                    findViewById(R.id.iv_line_expiry_date).setBackgroundResource(R.drawable.line_inputbox_nor);
                    break;
                case R.id.et_valid_date:
                    findViewById(R.id.iv_line_valid_date).setBackgroundResource(R.drawable.line_inputbox_nor);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Back leaves through finishActivities(-1) and reports the key as handled. Every other key
     * goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // When the action is not ACTION_DOWN, the back case falls through to default and
                // the event is passed to super.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    finishActivities(-1);
                    return true;
                }
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Runs before each display of a managed dialog, including reuse of a cached one. For the three
     * date pickers it relabels the positive button and reopens the date guard.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        switch (id) {
            case 3:
            case 4:
            case 5:
                // getButton returns null when the button does not exist yet, so the relabel is
                // skipped in that case.
                if (((DatePickerDialog) dialog).getButton(DatePickerDialog.BUTTON_POSITIVE) != null) {
                    ((DatePickerDialog) dialog).getButton(DatePickerDialog.BUTTON_POSITIVE).setText(
                            getString(R.string.ok));
                }
                // The guard is reset here, not in onCreateDialog, so a cached date dialog shown
                // again accepts one new pick.
                dateDialogState = 0;
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
