/*
 * Shows a form of 22 contact fields plus an address-book title, either blank for adding an entry
 * or filled from a decoded record for viewing and changing one. When OK is pressed, onClick packs
 * the title and every field into one byte array of six-byte length texts and values. It then
 * splits the array with AppUtils.splitDecryptedHalves and sends the first half through
 * PacketSender, either whole or in chunks of AppState.maxPacketLength. Replies arrive in handler3,
 * which on success stores the second half through SecuHalfDataHelper, reloads its cache and shows
 * a result alert. The packets field carries the halves from onClick to handler3 and is cleared
 * after each reply to message 164 or 167 and in onDestroy. Gender and birthday are chosen in
 * managed dialogs 1 and 2, and dateHandled lets each showing of the birthday dialog apply at most
 * one date.
 */
package com.TelsaTo;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TelsaTo.database.SecuHalfDataHelper;
import com.TelsaTo.model.AddressData;
import com.TelsaTo.ui.ByteUtils;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.KeyboardHelper;
import com.TelsaTo.utility.SexSelectDialog;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Serves both form modes. The activity is its own click listener for the OK, back, title, gender
 * and birthday views and its own focus listener for the field underlines, so onClick and
 * onFocusChange both branch on view ids.
 */
public class AddressSave extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    Button btnOk;

    /**
     * Title field used in add mode. onClick reads it, and so does the reply to message 164 when it
     * stores the record; both replace an empty value with the AddressBooks string.
     */
    EditText addressBookTitleSave;
    /**
     * Title field used in view mode. onCreate fills it from the decoded record's title, and it is
     * read by onClick and by the reply to message 167.
     */
    EditText addressBookTitleView;
    EditText lastName;
    EditText initial;
    EditText firstName;
    /**
     * This is a TextView rather than an EditText. Its text is set only by genderClickListener or
     * from the decoded record, and it gets no focus listener, but it still counts in the all-empty
     * check and is packed like the other fields.
     */
    TextView sex;
    EditText birthday;
    EditText job;
    EditText company;
    EditText dept;
    EditText position;
    EditText address;
    EditText state;
    EditText city;
    EditText street;
    EditText phone;
    EditText homePhone;
    EditText mobilePhone;
    EditText workPhone;
    EditText username;
    EditText question;
    EditText answer;
    EditText email;
    EditText website;

    RelativeLayout sexLayout;

    /**
     * Holds the result of AppUtils.splitDecryptedHalves from the last OK press. Element 0 is sent,
     * and element 1 is kept until handler3 gets the reply and writes it to the database. Null
     * means no save is outstanding, and handler3 then skips the write.
     */
    ArrayList<byte[]> packets;

    /**
     * Set once in onCreate from the "view" extra. It decides which title field is read, which rows
     * are visible, and whether save or modify packets are sent.
     */
    boolean viewMode;

    /**
     * Created lazily in onCreateDialog for id 1. The field keeps the instance across
     * removeDialog(1), so the same object is configured again and reused.
     */
    public SexSelectDialog genderDialog = null;
    /**
     * Position in AppState.addressDataList of the shown record. Only view mode sets it, and it
     * stays -1 in add mode.
     */
    int viewIndex = -1;
    /**
     * Record key taken from the "data_index" extra. It is sent with modify packets, copied into
     * AppState.chunkDataIndex and passed to updateRecord, and it stays empty in add mode.
     */
    String dataIndex = "";

    /**
     * Dialog id 1 is built in onCreateDialog. Android keeps a managed dialog after its first
     * creation until removeDialog is called, so later calls just show it again.
     */
    public void showGenderDialog() {
        showDialog(1);
    }

    /**
     * Receives network replies for this screen: msg.what names the request and msg.arg1 carries
     * the result code. Each handled branch ends in a return or a break, so nothing runs after the
     * outer switch.
     */
    public Handler handler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // When MessageHelper handles the message itself, this handler does nothing more.
            if (MessageHelper.handleMessage(msg)) {
                return;
            }

            switch (msg.what) {
                // For reply 140 the progress dialog is dismissed before arg1 is checked. An
                // unlisted arg1 therefore leaves no spinner but shows no alert either.
                case 140:
                    DialogManager.dismissMessageDialog();
                    switch (msg.arg1) {
                        case 7100:
                            // Code 7100 shows the itbackup text instead of save_ok. Both alerts
                            // use dialog id 10022 and a single OK button.
                            showAlert(10022, getString(R.string.popup_title_alert), getString(R.string.itbackup), getString(R.string.ok));
                            break;
                        case 7101:
                        case 7102:
                        case 7103:
                            showAlert(10022, getString(R.string.popup_title_alert), getString(R.string.save_ok), getString(R.string.ok));
                            break;
                        default:
                            // Unlisted result codes exit quietly after the dismissal above.
                            return;
                    }
                    return;

                // Unlike reply 140, this branch dismisses the progress dialog only for 7601 to
                // 7603. For 7600 the dialog stays up and PacketSender.sendL1 sends a follow-up
                // request.
                case 145:
                    switch (msg.arg1) {
                        case 7600:
                            PacketSender.sendL1();
                            break;
                        case 7601:
                        case 7602:
                        case 7603:
                            DialogManager.dismissMessageDialog();
                            showAlert(10022, getString(R.string.popup_title_alert), getString(R.string.save_ok), getString(R.string.ok));
                            break;
                        default:
                            // Other codes leave the progress dialog showing and change nothing.
                            break;
                    }
                    return;

                // Reply to an add. Code 9400 stores the kept half, 9401 and 9402 report failure,
                // and any other code reports an unknown error. Every branch that shows a dialog
                // also drops packets.
                case 164:
                    switch (msg.arg1) {
                        case 9400:
                            // msg.obj is turned to text and stored with the record, so a null obj
                            // would throw a NullPointerException here.
                            String decrypted = msg.obj.toString();
                            // The helper lives in AppState and is created on first use; onCreate
                            // applies the same lazy check.
                            if (AppState.secuHalfDataHelper == null)
                                AppState.secuHalfDataHelper = new SecuHalfDataHelper(
                                        AppState.appContext);

                            // The add-mode title is read again here rather than carried over from
                            // onClick. If it is edited while the request is in flight, the edited
                            // text is what gets stored. An empty value falls back to the
                            // AddressBooks string, as it does in onClick.
                            String adbookname = addressBookTitleSave.getText().toString();

                            if (adbookname.equals("")) {
                                adbookname = getString(R.string.AddressBooks);
                            }

                            // When no half is kept, for example after onDestroy has cleared it,
                            // nothing is stored and the progress dialog stays up. The break then
                            // leads to the outer return.
                            if (packets == null) {
                                break;
                            }
                            // Stores under AppState.ssid the reply text, packets.get(1) (the
                            // second half from splitDecryptedHalves), the title and the last name.
                            // The last name is read from its field at reply time.
                            AppState.secuHalfDataHelper.insertRecord(
                                    AppState.ssid,
                                    decrypted,
                                    packets.get(1), adbookname, lastName.getText().toString(), "");
                            // The cache is reloaded after the write so that it includes the new
                            // entry.
                            AppState.secuHalfDataHelper
                                    .reloadCache(AppState.ssid);
                            DialogManager.dismissMessageDialog();
                            showAlert(10022, getString(R.string.popup_title_alert), getString(R.string.save_ok), getString(R.string.ok));
                            // packets is always non-null here because of the check above. Clearing
                            // it marks that no save is pending.
                            if (packets != null) {
                                packets.clear();
                                packets = null;
                            }
                            break;
                        // 9401 and 9402 differ only in their text, save_fail or
                        // save_fail_overflow. Both use confirm dialog 10005 with an OK button and
                        // an exit button.
                        case 9401:
                            DialogManager.dismissMessageDialog();
                            showConfirmDialog(10005, getString(R.string.popup_title_alert),getString(R.string.save_fail), getString(R.string.ok), getString(R.string.dialog_btn_exit));
                            if (packets != null) {
                                packets.clear();
                                packets = null;
                            }
                            break;
                        case 9402:
                            DialogManager.dismissMessageDialog();
                            showConfirmDialog(10005, getString(R.string.popup_title_alert),getString(R.string.save_fail_overflow), getString(R.string.ok), getString(R.string.dialog_btn_exit));

                            if (packets != null) {
                                packets.clear();
                                packets = null;
                            }
                            break;
                        // Any other code shows unknown_error through the same confirm dialog and
                        // still drops the kept half.
                        default:
                            DialogManager.dismissMessageDialog();
                            showConfirmDialog(10005, getString(R.string.popup_title_alert),getString(R.string.unknown_error), getString(R.string.ok), getString(R.string.dialog_btn_exit));
                            if (packets != null) {
                                packets.clear();
                                packets = null;
                            }
                            break;
                    }
                    return;

                // Reply to a modify. It mirrors reply 164 but calls updateRecord keyed by
                // dataIndex and uses the view-mode title. 9701 and 9702 share save_fail, and 9703
                // uses save_fail_overflow.
                case 167:
                    switch (msg.arg1) {
                        case 9700:
                            String decrypted = msg.obj.toString();
                            if (AppState.secuHalfDataHelper == null)
                                AppState.secuHalfDataHelper = new SecuHalfDataHelper(
                                        AppState.appContext);

                            // Reads the view-mode title, which matches the field onClick read when
                            // viewMode is true.
                            String adbookname = addressBookTitleView.getText().toString();

                            if (adbookname.equals("")) {
                                adbookname = getString(R.string.AddressBooks);
                            }

                            if (packets == null) {
                                break;
                            }
                            // Overwrites the record keyed by dataIndex, the same key sent in the
                            // modify packet, with the reply text, packets.get(1), the title and
                            // the current last name.
                            AppState.secuHalfDataHelper.updateRecord(
                                    AppState.ssid,
                                    dataIndex,
                                    decrypted,
                                    packets.get(1), adbookname, lastName.getText().toString(), "");
                            // Reloads the cache so it reflects the updated record before the
                            // success alert appears.
                            AppState.secuHalfDataHelper
                                    .reloadCache(AppState.ssid);
                            DialogManager.dismissMessageDialog();
                            showAlert(10022, getString(R.string.popup_title_alert), getString(R.string.save_ok), getString(R.string.ok));
                            if (packets != null) {
                                packets.clear();
                                packets = null;
                            }
                            break;
                        // Two failure codes share one message. Each failure branch dismisses the
                        // spinner, shows dialog 10005 and drops the kept half, so the next OK
                        // press starts from a fresh split.
                        case 9701:
                        case 9702:
                            DialogManager.dismissMessageDialog();
                            showConfirmDialog(10005, getString(R.string.popup_title_alert),getString(R.string.save_fail), getString(R.string.ok), getString(R.string.dialog_btn_exit));
                            if (packets != null) {
                                packets.clear();
                                packets = null;
                            }
                            break;
                        case 9703:
                            DialogManager.dismissMessageDialog();
                            showConfirmDialog(10005, getString(R.string.popup_title_alert),getString(R.string.save_fail_overflow), getString(R.string.ok), getString(R.string.dialog_btn_exit));

                            if (packets != null) {
                                packets.clear();
                                packets = null;
                            }
                            break;
                        // Any result code not listed is treated as an unknown error.
                        default:
                            DialogManager.dismissMessageDialog();
                            showConfirmDialog(10005, getString(R.string.popup_title_alert),getString(R.string.unknown_error), getString(R.string.ok), getString(R.string.dialog_btn_exit));
                            if (packets != null) {
                                packets.clear();
                                packets = null;
                            }
                            break;
                    }
                    return;
                // Other message types are ignored here.
                default:
                    break;
            }

        }
    };

    /**
     * Guard for the birthday dialog. onPrepareDialog sets it to 0 each time dialog 2 is shown. The
     * cancel listener, the negative button and the back key each set it to 1, so no date callback
     * is applied after any of them.
     */
    int dateHandled = 0;

    /**
     * Dialog id 2 is the date picker. It is built in onCreateDialog and rearmed in onPrepareDialog
     * every time it is shown.
     */
    public void showBirthdayDialog() {
        showDialog(2);
    }

    /**
     * Shared by both gender buttons in SexSelectDialog; the clicked view's id tells which button
     * was pressed.
     */
    View.OnClickListener genderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Focus and the keyboard move to birthday before the dialog closes, so input continues
            // in the next field whichever button was pressed, including on the default path.
            birthday.requestFocus();
            KeyboardHelper.showKeyboard(AppState.currentActivity, birthday);

            switch (arg0.getId()) {
                // ll_account_site sets the male string and ll_modify sets the female string. The
                // dialog's setter names are used as they stand.
                case R.id.ll_account_site:
                    if (genderDialog != null) {
                        genderDialog.dismiss();
                    }

                    // The dialog is dismissed rather than removed, so the cached instance is shown
                    // again on the next showDialog(1).
                    sex.setText(getString(R.string.sex_male));
                    break;
                case R.id.ll_modify:
                    if (genderDialog != null) {
                        genderDialog.dismiss();
                    }

                    sex.setText(getString(R.string.sex_female));
                    break;


            // Any other id closes the dialog without changing sex.
            default:
                if (genderDialog != null) {
                    genderDialog.dismiss();
                }
                break;
            }
        }
    };

    /**
     * Dispatches clicks by view id. Only the OK branch builds and sends data; the others open a
     * picker or leave the screen.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_ok:
                // The OK, gender and birthday branches each ask AppUtils.tryAcquireSlow first and
                // do nothing when it returns false.
                if (!AppUtils.tryAcquireSlow()) {
                    return;
                }

                // Refuses to send only when all 22 fields are empty; a single non-empty field is
                // enough to pass. The title fields are not checked, because an empty title is
                // later replaced by the AddressBooks string.
                if (lastName.getText().length() == 0
                        && initial.getText().length() == 0
                        && firstName.getText().length() == 0
                        && sex.getText().length() == 0
                        && birthday.getText().length() == 0
                        && job.getText().length() == 0
                        && company.getText().length() == 0
                        && dept.getText().length() == 0
                        && position.getText().length() == 0
                        && address.getText().length() == 0
                        && state.getText().length() == 0
                        && city.getText().length() == 0
                        && street.getText().length() == 0
                        && phone.getText().length() == 0
                        && homePhone.getText().length() == 0
                        && mobilePhone.getText().length() == 0
                        && workPhone.getText().length() == 0
                        && username.getText().length() == 0
                        && question.getText().length() == 0
                        && answer.getText().length() == 0
                        && email.getText().length() == 0
                        && website.getText().length() == 0) {
                    // The toast uses the application context, and the method returns before the
                    // progress dialog is shown, so nothing needs dismissing.
                    Toast.makeText(
                            AppState.appContext,
                            getString(R.string.input_user_info_1),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // This progress dialog stays up until handler3 dismisses it on a reply. No branch
                // in this method hides it again.
                DialogManager.showMessage(AppState.appContext, getString(R.string.setInfoPw), false);
                String adbookname = "";
                // The mode decides which title field supplies the name. An empty value becomes the
                // AddressBooks string, the same fallback handler3 uses when storing.
                if (!viewMode) {
                    if (!addressBookTitleSave.getText().toString().equals("")) {
                        adbookname = addressBookTitleSave.getText().toString();
                    } else {
                        adbookname = getString(R.string.AddressBooks);

                    }
                } else {
                    if (!addressBookTitleView.getText().toString().equals("")) {
                        adbookname = addressBookTitleView.getText().toString();
                    } else {
                        adbookname = getString(R.string.AddressBooks);
                    }

                }

                // The header is a 4-char prefix followed by a 2-char id
                int offset = 4;
                // Size pass. The 12 covers the prefix, the two-byte id and the title's six-byte
                // length text. Each later field adds 6 plus its UTF-8 byte count. Example with
                // title "Work" and only a last name of "Lee": 12 + 4 + 22×6 + 3 = 151 bytes.
                int len = 12;
                byte[] b;

                try {
                    // UTF-8 is a charset every Java platform must support, so these catch blocks
                    // are not expected to run. If one did run, that field's bytes would be missing
                    // from len.
                    len += adbookname.getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reserves the six bytes for the next field's length text; the same step repeats
                // before each of the 22 fields.
                len += 6;

                try {
                    len += lastName.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                len += 6;

                try {
                    len += initial.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                len += 6;

                try {
                    len += firstName.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                len += 6;

                try {
                    len += sex.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                len += 6;

                try {
                    len += birthday.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                len += 6;

                try {
                    len += job.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                len += 6;

                try {
                    len += company.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                len += 6;

                try {
                    len += dept.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                len += 6;

                try {
                    len += position.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                len += 6;

                try {
                    len += address.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                len += 6;

                try {
                    len += state.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                len += 6;

                try {
                    len += city.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                len += 6;

                try {
                    len += street.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                len += 6;

                try {
                    len += phone.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                len += 6;

                try {
                    len += homePhone.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                len += 6;

                try {
                    len += mobilePhone.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                len += 6;

                try {
                    len += workPhone.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                len += 6;

                try {
                    len += username.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                len += 6;

                try {
                    len += question.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                len += 6;

                try {
                    len += answer.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                len += 6;

                try {
                    len += email.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                len += 6;

                try {
                    len += website.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // The array is sized from the pass above, and the write pass below must advance
                // offset by exactly the same amounts. Adding, removing or reordering a field
                // therefore means changing both passes and the all-empty check.
                b = new byte[len];
                try {
                    // If writing the prefix throws, offset falls back to 0 and the id is written
                    // at the start of the array instead.
                    ByteUtils.putBytesUtf8(b, 0, AppState.pwNum.length(), AppState.pwNum);
                } catch (Exception e) {
                    e.printStackTrace();
                    offset = 0;
                }

                try {
                    // Offset moves by 2 whatever the length of AppState.ssid, matching the two
                    // bytes counted in len.
                    ByteUtils.putBytesUtf8(b, offset, AppState.ssid.length(), AppState.ssid);
                    offset += 2;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                byte[] bytes;

                try {
                    // Each field is written as a six-byte length text from ByteUtils.padNumber,
                    // followed by the value. Offset advances by the UTF-8 byte count, so a value
                    // of "Lee" fills offset through offset+8.
                    bytes = adbookname.getBytes("UTF-8");

                    len = bytes.length;
                    String temp = ByteUtils.padNumber(len, 6);
                    ByteUtils.putBytesUtf8(b, offset, temp.length(), temp);
                    offset += 6;
                    ByteUtils.putBytesUtf8(b, offset, adbookname.length(), adbookname);
                    offset += len;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // After the title the fields follow a fixed order: last name, initial, first name,
                // sex, birthday, job, company, dept, position, address, state, city, street,
                // phone, home, mobile and work phone, username, question, answer, email, website.
                // The size pass uses the same order.
                try {
                    String txt = lastName.getText().toString();

                    bytes = txt.getBytes("UTF-8");
                    len = bytes.length;
                    String temp = ByteUtils.padNumber(len, 6);
                    ByteUtils.putBytesUtf8(b, offset, temp.length(), temp);
                    offset += 6;
                    ByteUtils.putBytesUtf8(b, offset, txt.length(), txt);
                    offset += len;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    String txt = initial.getText().toString();

                    bytes = txt.getBytes("UTF-8");
                    len = bytes.length;
                    String temp = ByteUtils.padNumber(len, 6);
                    ByteUtils.putBytesUtf8(b, offset, temp.length(), temp);
                    offset += 6;
                    ByteUtils.putBytesUtf8(b, offset, txt.length(), txt);
                    offset += len;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    String txt = firstName.getText().toString();
                    bytes = txt.getBytes("UTF-8");
                    len = bytes.length;
                    String temp = ByteUtils.padNumber(len, 6);
                    ByteUtils.putBytesUtf8(b, offset, temp.length(), temp);
                    offset += 6;
                    ByteUtils.putBytesUtf8(b, offset, txt.length(), txt);
                    offset += len;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    String txt = sex.getText().toString();
                    bytes = txt.getBytes("UTF-8");
                    len = bytes.length;
                    String temp = ByteUtils.padNumber(len, 6);
                    ByteUtils.putBytesUtf8(b, offset, temp.length(), temp);
                    offset += 6;
                    ByteUtils.putBytesUtf8(b, offset, txt.length(), txt);
                    offset += len;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    String txt = birthday.getText().toString();
                    bytes = txt.getBytes("UTF-8");
                    len = bytes.length;
                    String temp = ByteUtils.padNumber(len, 6);
                    ByteUtils.putBytesUtf8(b, offset, temp.length(), temp);
                    offset += 6;
                    ByteUtils.putBytesUtf8(b, offset, txt.length(), txt);
                    offset += len;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    String txt = job.getText().toString();
                    bytes = txt.getBytes("UTF-8");
                    len = bytes.length;
                    String temp = ByteUtils.padNumber(len, 6);
                    ByteUtils.putBytesUtf8(b, offset, temp.length(), temp);
                    offset += 6;
                    ByteUtils.putBytesUtf8(b, offset, txt.length(), txt);
                    offset += len;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    String txt = company.getText().toString();
                    bytes = txt.getBytes("UTF-8");
                    len = bytes.length;
                    String temp = ByteUtils.padNumber(len, 6);
                    ByteUtils.putBytesUtf8(b, offset, temp.length(), temp);
                    offset += 6;
                    ByteUtils.putBytesUtf8(b, offset, txt.length(), txt);
                    offset += len;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    String txt = dept.getText().toString();
                    bytes = txt.getBytes("UTF-8");
                    len = bytes.length;
                    String temp = ByteUtils.padNumber(len, 6);
                    ByteUtils.putBytesUtf8(b, offset, temp.length(), temp);
                    offset += 6;
                    ByteUtils.putBytesUtf8(b, offset, txt.length(), txt);
                    offset += len;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    String txt = position.getText().toString();
                    bytes = txt.getBytes("UTF-8");
                    len = bytes.length;
                    String temp = ByteUtils.padNumber(len, 6);
                    ByteUtils.putBytesUtf8(b, offset, temp.length(), temp);
                    offset += 6;
                    ByteUtils.putBytesUtf8(b, offset, txt.length(), txt);
                    offset += len;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    String txt = address.getText().toString();
                    bytes = txt.getBytes("UTF-8");
                    len = bytes.length;
                    String temp = ByteUtils.padNumber(len, 6);
                    ByteUtils.putBytesUtf8(b, offset, temp.length(), temp);
                    offset += 6;
                    ByteUtils.putBytesUtf8(b, offset, txt.length(), txt);
                    offset += len;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    String txt = state.getText().toString();
                    bytes = txt.getBytes("UTF-8");
                    len = bytes.length;
                    String temp = ByteUtils.padNumber(len, 6);
                    ByteUtils.putBytesUtf8(b, offset, temp.length(), temp);
                    offset += 6;
                    ByteUtils.putBytesUtf8(b, offset, txt.length(), txt);
                    offset += len;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    String txt = city.getText().toString();
                    bytes = txt.getBytes("UTF-8");
                    len = bytes.length;
                    String temp = ByteUtils.padNumber(len, 6);
                    ByteUtils.putBytesUtf8(b, offset, temp.length(), temp);
                    offset += 6;
                    ByteUtils.putBytesUtf8(b, offset, txt.length(), txt);
                    offset += len;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    String txt = street.getText().toString();
                    bytes = txt.getBytes("UTF-8");
                    len = bytes.length;
                    String temp = ByteUtils.padNumber(len, 6);
                    ByteUtils.putBytesUtf8(b, offset, temp.length(), temp);
                    offset += 6;
                    ByteUtils.putBytesUtf8(b, offset, txt.length(), txt);
                    offset += len;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    String txt = phone.getText().toString();
                    bytes = txt.getBytes("UTF-8");
                    len = bytes.length;
                    String temp = ByteUtils.padNumber(len, 6);
                    ByteUtils.putBytesUtf8(b, offset, temp.length(), temp);
                    offset += 6;
                    ByteUtils.putBytesUtf8(b, offset, txt.length(), txt);
                    offset += len;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    String txt = homePhone.getText().toString();
                    bytes = txt.getBytes("UTF-8");
                    len = bytes.length;
                    String temp = ByteUtils.padNumber(len, 6);
                    ByteUtils.putBytesUtf8(b, offset, temp.length(), temp);
                    offset += 6;
                    ByteUtils.putBytesUtf8(b, offset, txt.length(), txt);
                    offset += len;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    String txt = mobilePhone.getText().toString();
                    bytes = txt.getBytes("UTF-8");
                    len = bytes.length;
                    String temp = ByteUtils.padNumber(len, 6);
                    ByteUtils.putBytesUtf8(b, offset, temp.length(), temp);
                    offset += 6;
                    ByteUtils.putBytesUtf8(b, offset, txt.length(), txt);
                    offset += len;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    String txt = workPhone.getText().toString();
                    bytes = txt.getBytes("UTF-8");
                    len = bytes.length;
                    String temp = ByteUtils.padNumber(len, 6);
                    ByteUtils.putBytesUtf8(b, offset, temp.length(), temp);
                    offset += 6;
                    ByteUtils.putBytesUtf8(b, offset, txt.length(), txt);
                    offset += len;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    String txt = username.getText().toString();
                    bytes = txt.getBytes("UTF-8");
                    len = bytes.length;
                    String temp = ByteUtils.padNumber(len, 6);
                    ByteUtils.putBytesUtf8(b, offset, temp.length(), temp);
                    offset += 6;
                    ByteUtils.putBytesUtf8(b, offset, txt.length(), txt);
                    offset += len;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    String txt = question.getText().toString();
                    bytes = txt.getBytes("UTF-8");
                    len = bytes.length;
                    String temp = ByteUtils.padNumber(len, 6);
                    ByteUtils.putBytesUtf8(b, offset, temp.length(), temp);
                    offset += 6;
                    ByteUtils.putBytesUtf8(b, offset, txt.length(), txt);
                    offset += len;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    String txt = answer.getText().toString();
                    bytes = txt.getBytes("UTF-8");
                    len = bytes.length;
                    String temp = ByteUtils.padNumber(len, 6);
                    ByteUtils.putBytesUtf8(b, offset, temp.length(), temp);
                    offset += 6;
                    ByteUtils.putBytesUtf8(b, offset, txt.length(), txt);
                    offset += len;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    String txt = email.getText().toString();
                    bytes = txt.getBytes("UTF-8");
                    len = bytes.length;
                    String temp = ByteUtils.padNumber(len, 6);
                    ByteUtils.putBytesUtf8(b, offset, temp.length(), temp);
                    offset += 6;
                    ByteUtils.putBytesUtf8(b, offset, txt.length(), txt);
                    offset += len;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    String txt = website.getText().toString();
                    bytes = txt.getBytes("UTF-8");
                    len = bytes.length;
                    String temp = ByteUtils.padNumber(len, 6);
                    ByteUtils.putBytesUtf8(b, offset, temp.length(), temp);
                    // The last value is written at offset + 6 without moving offset, because
                    // nothing follows it and its end is the end of b.
                    ByteUtils.putBytesUtf8(b, offset + 6, txt.length(), txt);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Element 0 is sent now and element 1 stays in packets until the reply arrives.
                // handler3 reads packets.get(1), so the list must hold at least two elements.
                packets = AppUtils.splitDecryptedHalves(b);
                // The first half goes whole when its length is at most AppState.maxPacketLength,
                // including exactly that length.
                if (packets.get(0).length <= AppState.maxPacketLength) {
                    // In add mode the record is saved under AppState.ssid; in view mode the record
                    // keyed by dataIndex is modified.
                    if (!viewMode) {
                        PacketSender.sendAddressSave(AppState.ssid, packets.get(0));
                    } else {
                        PacketSender.sendAddressModify(dataIndex, packets.get(0));
                    }
                } else {
                    // Too large for one packet: split into chunks, send the first, queue the rest
                    int sheet = 0;
                    // The chunk count is the length divided by maxPacketLength, rounded up. With a
                    // 1000-byte limit, 2500 bytes gives 3 chunks and 2000 bytes gives exactly 2.
                    if ((packets.get(0).length % AppState.maxPacketLength) == 0) {
                        sheet = (packets.get(0).length / AppState.maxPacketLength);
                    } else {
                        sheet = (packets.get(0).length / AppState.maxPacketLength) + 1;
                    }

                    // The shared queue is created once and cleared on every chunked send, so
                    // chunks left from an earlier unfinished send are dropped.
                    if (null == AppState.pendingChunks) {
                        AppState.pendingChunks = new ArrayList<byte[]>();
                    }

                    AppState.pendingChunks.clear();
                    // The length of the whole first half, sent with the first chunk.
                    AppState.chunkTotalLength = packets.get(0).length;
                    int pos = 0;
                    int j = 1;
                    // pos steps through 0, max, 2×max and so on, and only the final chunk can be
                    // shorter. With 2500 bytes and a 1000-byte limit the chunks are 1000, 1000 and
                    // 500 bytes, with pos at 0, 1000 and 2000.
                    while (j <= sheet) {
                        int sz = 0;
                        // The test uses > rather than >=, so a chunk ending exactly at the array's
                        // end takes the full-size branch; both branches copy the same bytes.
                        if ((pos + AppState.maxPacketLength) > packets.get(0).length) {
                            sz = packets.get(0).length - pos;
                            byte[] temp = new byte[sz];
                            System.arraycopy(packets.get(0),
                                    pos, temp, 0, sz);
                            AppState.pendingChunks.add(temp);
                        } else {
                            sz = AppState.maxPacketLength;
                            byte[] temp = new byte[sz];
                            System.arraycopy(packets.get(0),
                                    pos, temp, 0, sz);
                            AppState.pendingChunks.add(temp);
                        }
                        // pos moves by the full limit even after the short last chunk; the loop is
                        // bounded by j and sheet, not by pos.
                        pos += AppState.maxPacketLength;
                        j++;
                    }

                    // Key and index are stored in AppState beside the queue. This class sends only
                    // the first chunk and leaves the rest in AppState.pendingChunks.
                    AppState.chunkKey = AppState.ssid;
                    AppState.chunkDataIndex = dataIndex;

                    // remove(0) takes the first chunk off the queue, so pendingChunks then holds
                    // only unsent chunks. The "1" and "2" strings are passed as they stand.
                    if (!viewMode) {
                        PacketSender.sendAddressSaveChunk("1", "2", AppState.chunkTotalLength,
                                AppState.chunkKey, AppState.pendingChunks.remove(0));
                    } else {
                        PacketSender.sendAddressModifyChunk(dataIndex, "1", "2",
                                AppState.chunkTotalLength, AppState.pendingChunks.remove(0));
                    }
                }
                break;
            // Both the layout row and the icon open the gender dialog, with et_sex taking focus
            // first.
            case R.id.rl_sex:
            case R.id.iv_type:
                if (!AppUtils.tryAcquireSlow()) {
                    return;
                }
                findViewById(R.id.et_sex).requestFocus();
                showGenderDialog();
                break;
            // Birthday icon: focus goes to the birthday field before dialog 2 is shown.
            case R.id.iv_birty_day:
                if (!AppUtils.tryAcquireSlow()) {
                    return;
                }
                findViewById(R.id.et_birty_day).requestFocus();
                showBirthdayDialog();
                break;
            // The back button falls through to the title text, and both close the screen through
            // finishActivities(-1), as the hardware back key does in onKeyDown.
            case R.id.btn_back:

            case R.id.tv_login_manager:
                finishActivities(-1);
                break;
            default:
                break;
        }

    }

    /**
     * Builds the form, wires the listeners and then sets up the chosen mode. In view mode the
     * fields are filled from the decoded record before OK can be pressed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(R.color.white);
        setContentView(R.layout.activity_address_info);
        AppUtils.setStatusBarColor(AddressSave.this, AppState.statusBarColor);
        // handler3 is passed to MessageHelper here, before any send can happen; handler3 in turn
        // asks MessageHelper.handleMessage first.
        new MessageHelper(handler3);

        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);

        addressBookTitleSave = (EditText) findViewById(R.id.et_address_book_title_save);
        addressBookTitleView = (EditText) findViewById(R.id.et_address_book_title_view);
        lastName = (EditText) findViewById(R.id.et_last_name);
        initial = (EditText) findViewById(R.id.et_inital);
        firstName = (EditText) findViewById(R.id.et_first_name);
        sex = (TextView) findViewById(R.id.et_sex);
        birthday = (EditText) findViewById(R.id.et_birty_day);
        job = (EditText) findViewById(R.id.et_job);
        company = (EditText) findViewById(R.id.et_company);
        dept = (EditText) findViewById(R.id.et_dept);
        position = (EditText) findViewById(R.id.et_position);
        address = (EditText) findViewById(R.id.et_address);
        state = (EditText) findViewById(R.id.et_state);
        city = (EditText) findViewById(R.id.et_city);
        street = (EditText) findViewById(R.id.et_street);

        phone = (EditText) findViewById(R.id.et_phone);
        homePhone = (EditText) findViewById(R.id.et_home_phone);
        mobilePhone = (EditText) findViewById(R.id.et_mobile_phone);
        workPhone = (EditText) findViewById(R.id.et_work_phone);
        username = (EditText) findViewById(R.id.et_username);
        question = (EditText) findViewById(R.id.et_que);
        answer = (EditText) findViewById(R.id.et_ans);
        email = (EditText) findViewById(R.id.et_email);
        website = (EditText) findViewById(R.id.et_website);

        // These listeners drive the underlines in onFocusChange. addressBookTitleSave and sex get
        // none, so their underlines never switch.
        addressBookTitleView.setOnFocusChangeListener(this);
        lastName.setOnFocusChangeListener(this);
        initial.setOnFocusChangeListener(this);
        firstName.setOnFocusChangeListener(this);
        birthday.setOnFocusChangeListener(this);
        job.setOnFocusChangeListener(this);
        company.setOnFocusChangeListener(this);
        dept.setOnFocusChangeListener(this);
        position.setOnFocusChangeListener(this);
        address.setOnFocusChangeListener(this);
        state.setOnFocusChangeListener(this);
        city.setOnFocusChangeListener(this);
        street.setOnFocusChangeListener(this);
        phone.setOnFocusChangeListener(this);
        homePhone.setOnFocusChangeListener(this);
        mobilePhone.setOnFocusChangeListener(this);
        workPhone.setOnFocusChangeListener(this);
        username.setOnFocusChangeListener(this);
        question.setOnFocusChangeListener(this);
        answer.setOnFocusChangeListener(this);
        email.setOnFocusChangeListener(this);
        website.setOnFocusChangeListener(this);

        // The sex row, its icon and the birthday icon all route to onClick, where they open
        // dialogs 1 and 2.
        sexLayout = (RelativeLayout) findViewById(R.id.rl_sex);
        findViewById(R.id.iv_type).setOnClickListener(this);
        findViewById(R.id.iv_birty_day).setOnClickListener(this);
        sexLayout.setOnClickListener(this);

        // Pressing Next on the first name hides the keyboard and opens the gender dialog.
        // Returning false leaves the action unconsumed.
        firstName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    KeyboardHelper.hideKeyboardAndDismiss(AppState.currentActivity, firstName, null);
                    showGenderDialog();
                }
                return false;
            }
        });

        // The back button and the title text share onClick's closing branch.
        findViewById(R.id.btn_back).setOnClickListener(this);
        TextView tvTop = (TextView) findViewById(R.id.tv_login_manager);
        tvTop.setOnClickListener(this);

        // Without the "view" extra the screen opens in add mode. In view mode, view_index selects
        // the entry in AppState.addressDataList whose key is used to read view_data. A view_index
        // of -1 leaves every field empty.
        viewMode = getIntent().getBooleanExtra("view", false);

        // Add mode shows the save title row and gap and hides the view rows; view mode does the
        // reverse. Only view mode reads the record extras.
        if (!viewMode) {
            findViewById(R.id.rl_view_title).setVisibility(View.GONE);
            findViewById(R.id.rl_view_top).setVisibility(View.GONE);
            findViewById(R.id.rl_save_top).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_gap).setVisibility(View.VISIBLE);
            tvTop.setText(getString(R.string.add_address_book2));
        } else {
            tvTop.setText(getString(R.string.view_address_book));
            findViewById(R.id.rl_save_top).setVisibility(View.GONE);
            findViewById(R.id.rl_gap).setVisibility(View.GONE);
            findViewById(R.id.rl_view_title).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_view_top).setVisibility(View.VISIBLE);

            // view_data is the encoded record. decodeFullRecord pairs it with the recordId of the
            // list entry at view_index, so view_index must be a valid position in
            // AppState.addressDataList or get() throws.
            byte[] viewData = getIntent().getByteArrayExtra("view_data");
            viewIndex = getIntent().getIntExtra("view_index", -1);
            // When the data_index extra is absent, dataIndex becomes null and that null is what
            // the modify path sends.
            dataIndex = getIntent().getStringExtra("data_index");
            if (viewIndex != -1) {
                if (AppState.secuHalfDataHelper == null)
                    AppState.secuHalfDataHelper = new SecuHalfDataHelper(
                            AppState.appContext);
                AddressData adb = AppState.secuHalfDataHelper.decodeFullRecord(AppState.addressDataList.get(viewIndex).recordId,
                        viewData);
                // A null result means the record could not be decoded. Alert 10005 shows
                // getinfopass, the fields stay empty, and the screen stays in view mode.
                if (null == adb) {
                    showAlert(10005, getString(R.string.popup_title_alert), getString(R.string.getinfopass), getString(R.string.ok));
                } else {
                    // Every field, including the title, is copied from the decoded AddressData, so
                    // pressing OK without edits resends the same values.
                    addressBookTitleView.setText(adb.title);
                    lastName.setText(adb.lastName);
                    initial.setText(adb.initial);
                    firstName.setText(adb.firstName);
                    sex.setText(adb.sex);
                    birthday.setText(adb.birthday);
                    job.setText(adb.job);
                    company.setText(adb.company);
                    dept.setText(adb.dept);
                    position.setText(adb.position);
                    address.setText(adb.address);
                    state.setText(adb.state);
                    city.setText(adb.city);
                    street.setText(adb.street);
                    phone.setText(adb.phone);
                    homePhone.setText(adb.homePhone);
                    mobilePhone.setText(adb.mobilePhone);
                    workPhone.setText(adb.workPhone);
                    username.setText(adb.username);
                    question.setText(adb.question);
                    answer.setText(adb.answer);
                    email.setText(adb.email);
                    website.setText(adb.website);
                }
            }
        }
    }

    /**
     * Builds managed dialogs 1 and 2. The base class gets the first chance, and any id for which
     * it returns a dialog is not built here.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);
        if (dialog != null) {
            return dialog;
        }
        switch (id) {
            case 1:
                // The instance is reused across removeDialog(1); its title and listeners are set
                // again each time the dialog is rebuilt.
                if (null == genderDialog) {
                    genderDialog = new SexSelectDialog(AddressSave.this);
                }
                genderDialog.setTitleText(getString(R.string.select_gender));
                genderDialog.setAccountSiteClickListener(genderClickListener);
                genderDialog.setModifyClickListener(genderClickListener);
                // Closing removes dialog 1 instead of dismissing it, so the next showDialog(1)
                // comes back through this method.
                genderDialog.setCloseClickListener("", new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        removeDialog(1);
                    }
                });
                // Both gender buttons share genderClickListener, which tells them apart by view
                // id.
                return genderDialog;
            case 2:
                // Today's date is formatted into separate texts and parsed back to ints as the
                // picker's start date. SimpleDateFormat here uses the default time zone and
                // locale.
                long time = System.currentTimeMillis();
                final Date date = new Date(time);
                SimpleDateFormat yearformat = new SimpleDateFormat("yyyy");
                SimpleDateFormat monthformat = new SimpleDateFormat("MM");
                SimpleDateFormat dayformat = new SimpleDateFormat("dd");
                String year = yearformat.format(date);
                String month = monthformat.format(date);
                String day = dayformat.format(date);

                // The month is passed minus 1 because DatePicker months run from 0 to 11, so a
                // month text of "03" becomes 2. The dialog is built with AppState.appContext and
                // the style argument 3 as they stand.
                DatePickerDialog _datePickerDialog = new DatePickerDialog(
                        AppState.appContext, 3, new DatePickerDialog.OnDateSetListener() {
                    // Only the first date set after the dialog is prepared is applied
                    public void onDateSet(DatePicker view, int year,
                                          int month, int dayOfMonth) {
                        if (dateHandled == 0) {
                            dateHandled = 1;
                            // The month in onDateSet is zero-based again, so 1 is added back:
                            // month index 2 is written as 3, and nothing is zero-padded.
                            birthday.setText(year + "/"
                                    + (month + 1) + "/" + dayOfMonth);

                            // Once a date is set, focus and the keyboard move on to job.
                            job.requestFocus();
                            KeyboardHelper.showKeyboard(AppState.currentActivity, job);
                        }
                    }
                }, Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));

                // Cancel and the negative button also remove dialog 2, so the next showing
                // rebuilds it with the current date rather than reusing the old picker.
                _datePickerDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dateHandled = 1;
                                removeDialog(2);
                            }
                        });
                // The negative button replaces the default cancel text with the app's cancel
                // string and marks the guard before removing the dialog.
                _datePickerDialog.setButton(
                        DialogInterface.BUTTON_NEGATIVE,getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                dateHandled = 1;
                                removeDialog(2);
                            }
                        });
                // The back key only marks the guard. Returning false lets the dialog handle back
                // as usual, which cancels it and runs the cancel listener above.
                _datePickerDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog,
                                         int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dateHandled = 1;
                        }
                        return false;
                    }
                });

                // The title is cleared, then setDayVisibility is called on the picker with 0
                // before the dialog is returned.
                _datePickerDialog.setTitle("");
                setDayVisibility(_datePickerDialog, 0);
                return _datePickerDialog;
        }
        // Only reached for ids other than 1 and 2, returning whatever the base class gave, which
        // is null here.
        return dialog;
    }

    /**
     * Drops the kept half, so a reply that arrives after destruction finds packets null and
     * handler3 skips the database write.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (packets != null) {
            packets.clear();
            packets = null;
        }

    }

    /**
     * arg0 is the view whose focus changed and arg1 says whether it gained focus. Each registered
     * field's iv_line image gets line_inputbox_sel while focused and line_inputbox_nor otherwise.
     * Ids not listed fall through without effect.
     */
    @Override
    public void onFocusChange(View arg0, boolean arg1) {
        switch (arg0.getId()) {
            case R.id.et_address_book_title_view:
                if (arg1) {
                    findViewById(R.id.iv_line_address_book_title_view).setBackgroundResource(R.drawable.line_inputbox_sel);
                } else {
                    findViewById(R.id.iv_line_address_book_title_view).setBackgroundResource(R.drawable.line_inputbox_nor);
                }
                break;
            case R.id.et_last_name:
                if (arg1) {
                    findViewById(R.id.iv_line_last_name).setBackgroundResource(R.drawable.line_inputbox_sel);
                } else {
                    findViewById(R.id.iv_line_last_name).setBackgroundResource(R.drawable.line_inputbox_nor);
                }
                break;
            case R.id.et_inital:
                if (arg1) {
                    findViewById(R.id.iv_line_inital).setBackgroundResource(R.drawable.line_inputbox_sel);

                } else {
                    findViewById(R.id.iv_line_inital).setBackgroundResource(R.drawable.line_inputbox_nor);
                }
                break;
            case R.id.et_first_name:
                if (arg1) {
                    findViewById(R.id.iv_line_first_name).setBackgroundResource(R.drawable.line_inputbox_sel);
                } else {
                    findViewById(R.id.iv_line_first_name).setBackgroundResource(R.drawable.line_inputbox_nor);
                }
                break;
            case R.id.et_birty_day:
                if (arg1) {
                    findViewById(R.id.iv_line_birty_day).setBackgroundResource(R.drawable.line_inputbox_sel);
                } else {
                    findViewById(R.id.iv_line_birty_day).setBackgroundResource(R.drawable.line_inputbox_nor);
                }
                break;
            case R.id.et_job:
                if (arg1) {
                    findViewById(R.id.iv_line_job).setBackgroundResource(R.drawable.line_inputbox_sel);
                } else {
                    findViewById(R.id.iv_line_job).setBackgroundResource(R.drawable.line_inputbox_nor);
                }
                break;
            case R.id.et_company:
                if (arg1) {
                    findViewById(R.id.iv_line_company).setBackgroundResource(R.drawable.line_inputbox_sel);

                } else {
                    findViewById(R.id.iv_line_company).setBackgroundResource(R.drawable.line_inputbox_nor);
                }
                break;
            case R.id.et_dept:
                if (arg1) {
                    findViewById(R.id.iv_line_dept).setBackgroundResource(R.drawable.line_inputbox_sel);
                } else {
                    findViewById(R.id.iv_line_dept).setBackgroundResource(R.drawable.line_inputbox_nor);
                }
                break;
            case R.id.et_position:
                if (arg1) {
                    findViewById(R.id.iv_line_position).setBackgroundResource(R.drawable.line_inputbox_sel);

                } else {
                    findViewById(R.id.iv_line_position).setBackgroundResource(R.drawable.line_inputbox_nor);
                }
                break;
            case R.id.et_address:
                if (arg1) {
                    findViewById(R.id.iv_line_address).setBackgroundResource(R.drawable.line_inputbox_sel);

                } else {
                    findViewById(R.id.iv_line_address).setBackgroundResource(R.drawable.line_inputbox_nor);
                }
                break;
            case R.id.et_phone:
                if (arg1) {
                    findViewById(R.id.iv_line_phone).setBackgroundResource(R.drawable.line_inputbox_sel);
                } else {
                    findViewById(R.id.iv_line_phone).setBackgroundResource(R.drawable.line_inputbox_nor);
                }
                break;
            case R.id.et_state:
                if (arg1) {
                    findViewById(R.id.iv_line_state).setBackgroundResource(R.drawable.line_inputbox_sel);
                } else {
                    findViewById(R.id.iv_line_state).setBackgroundResource(R.drawable.line_inputbox_nor);
                }
                break;
            case R.id.et_city:
                if (arg1) {
                    findViewById(R.id.iv_line_city).setBackgroundResource(R.drawable.line_inputbox_sel);
                } else {
                    findViewById(R.id.iv_line_city).setBackgroundResource(R.drawable.line_inputbox_nor);
                }
                break;
            case R.id.et_street:
                if (arg1) {
                    findViewById(R.id.iv_line_street).setBackgroundResource(R.drawable.line_inputbox_sel);
                } else {
                    findViewById(R.id.iv_line_street).setBackgroundResource(R.drawable.line_inputbox_nor);
                }
                break;
            case R.id.et_home_phone:
                if (arg1) {
                    findViewById(R.id.iv_line_home_phone).setBackgroundResource(R.drawable.line_inputbox_sel);
                } else {
                    findViewById(R.id.iv_line_home_phone).setBackgroundResource(R.drawable.line_inputbox_nor);
                }
                break;
            case R.id.et_mobile_phone:
                if (arg1) {
                    findViewById(R.id.iv_line_mobile_phone).setBackgroundResource(R.drawable.line_inputbox_sel);

                } else {
                    findViewById(R.id.iv_line_mobile_phone).setBackgroundResource(R.drawable.line_inputbox_nor);
                }
                break;
            case R.id.et_work_phone:
                if (arg1) {
                    findViewById(R.id.iv_line_work_phone).setBackgroundResource(R.drawable.line_inputbox_sel);

                } else {
                    findViewById(R.id.iv_line_work_phone).setBackgroundResource(R.drawable.line_inputbox_nor);
                }
                break;
            case R.id.et_username:
                if (arg1) {
                    findViewById(R.id.iv_line_username).setBackgroundResource(R.drawable.line_inputbox_sel);

                } else {
                    findViewById(R.id.iv_line_username).setBackgroundResource(R.drawable.line_inputbox_nor);
                }
                break;
            case R.id.et_que:
                if (arg1) {
                    findViewById(R.id.iv_line_que).setBackgroundResource(R.drawable.line_inputbox_sel);

                } else {
                    findViewById(R.id.iv_line_que).setBackgroundResource(R.drawable.line_inputbox_nor);
                }
                break;
            case R.id.et_ans:
                if (arg1) {
                    findViewById(R.id.iv_line_ans).setBackgroundResource(R.drawable.line_inputbox_sel);

                } else {
                    findViewById(R.id.iv_line_ans).setBackgroundResource(R.drawable.line_inputbox_nor);
                }
                break;
            case R.id.et_email:
                if (arg1) {
                    findViewById(R.id.iv_line_email).setBackgroundResource(R.drawable.line_inputbox_sel);

                } else {
                    findViewById(R.id.iv_line_email).setBackgroundResource(R.drawable.line_inputbox_nor);
                }
                break;
            case R.id.et_website:
                if (arg1) {
                    findViewById(R.id.iv_line_website).setBackgroundResource(R.drawable.line_inputbox_sel);

                } else {
                    findViewById(R.id.iv_line_website).setBackgroundResource(R.drawable.line_inputbox_nor);
                }
                break;
        }
    }

    /**
     * A back key-down closes through finishActivities(-1), the same path as the on-screen back
     * button, and returns true so the default back handling does not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            finishActivities(-1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only calls through to the base class; no form state is saved or released here.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Runs each time a managed dialog is shown, not only when it is created. Only the date picker
     * is touched.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        switch (id) {
            case 2:
                DatePickerDialog dpdialog = (DatePickerDialog) dialog;

                // The positive button is null-checked before use; when present, its text is set to
                // the app's ok string.
                if (dpdialog.getButton(DatePickerDialog.BUTTON_POSITIVE) != null) {
                    dpdialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setText(getString(R.string.ok));
                }

                // Resets the guard for this showing, so the first date set afterwards is applied
                // even if an earlier showing was cancelled.
                dateHandled = 0;
                break;
        }
    }

    /**
     * Only calls through to the base class; the fields keep their contents across pause and
     * resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

}
