/*
 * Collects a credit card record in a form, either adding a new one or, when the launching intent
 * sets the "view" extra, showing a stored one for editing. On OK, the form's fields are packed
 * into one byte payload of length-prefixed UTF-8 texts and split by AppUtils.splitDecryptedHalves.
 * Part 0 goes out through PacketSender, either whole or, when larger than AppState.blockSize, as
 * chunks: the first is sent at once and the rest stay in shared AppState fields. Part 1 waits in
 * pendingData until handler4 gets the reply. On success it is stored through
 * AppState.secuHalfDataHelper and the cache is reloaded; on a failure code it is dropped. Managed
 * dialogs 1 to 3 supply the card type list and two year/month pickers, and focus changes swap the
 * underline drawable of each field.
 */
package com.TelsaTo;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.TelsaTo.database.SecuHalfDataHelper;
import com.TelsaTo.model.CardEntry;
import com.TelsaTo.ui.ByteUtils;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.KeyboardHelper;
import com.TelsaTo.utility.SelectionDialog;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as its own click and focus listener, so onClick and onFocusChange dispatch on view ids. One
 * layout serves both modes, and viewMode decides which top section is shown and which send call is
 * used.
 */
public class CreditCardSave extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    Button okButton;
    /**
     * Read once in onCreate from the "view" intent extra. False selects the add path
     * (saveNameEdit, sendNewRecord or sendNewChunked); true selects the edit path (viewNameEdit,
     * dataIndex, sendEditRecord or sendEditChunked).
     */
    boolean viewMode;
    ImageView cardImage;
    EditText nameEdit;
    RelativeLayout typeLayout;
    EditText typeEdit;
    EditText saveNameEdit;
    /**
     * Name field of view mode, with saveNameEdit as its add-mode counterpart. Whichever one
     * belongs to the current mode supplies the record name, falling back to the CreditCards string
     * when empty.
     */
    EditText viewNameEdit;
    EditText cardNumberEdit;

    EditText cardPasswordEdit;
    EditText expiryDateEdit;
    EditText validDateEdit;
    EditText bankEdit;
    EditText phoneEdit;
    EditText websiteEdit;
    EditText pinEdit;
    EditText creditLimitEdit;
    EditText cashLimitEdit;
    EditText interestEdit;
    EditText issueNumEdit;

    ImageView cardPasswordIcon;
    ImageView pinIcon;
    /**
     * Created on first use by onCreateDialog(1) and then kept, so after removeDialog(1) the next
     * showing reuses this same SelectionDialog object.
     */
    public SelectionDialog cardTypeDialog = null;
    /**
     * Position in AppState.cardEntryList of the record being viewed. -1, which is both the default
     * and the intent fallback, skips decoding so the form stays empty.
     */
    int viewIndex = -1;
    /**
     * Index of the record being edited, from the "data_index" extra. It is sent with edit
     * requests, copied to AppState.chunkDataIndex for chunked edits and passed to updateRecord on
     * success. It stays "" in add mode.
     */
    String dataIndex = "";
    /**
     * Guard for the date pickers. onPrepareDialog sets it to 0 before each showing, and the first
     * onDateSet writes a date and sets it to 1. Cancel, the negative button or Back also set it to
     * 1, so each showing writes at most one date and a later callback for a cancelled showing
     * writes nothing.
     */
    int dateSetFlag = 0;

    /**
     * Result of splitDecryptedHalves for the request in flight: element 0 is what gets sent, and
     * element 1 is stored locally once the reply reports success. It is set to null after every
     * 164 or 167 reply that gets past the null check, and in onDestroy, so a reply that arrives
     * while it is null stores nothing.
     */
    ArrayList<byte[]> pendingData;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the activity. onCreate links it to CertTranHandler, and messages are told apart by
     * msg.what and then msg.arg1.
     */
    public Handler handler4 = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Gives CertTranHandler the first chance at every message. When it returns true the
            // message is fully handled there and the switch below is skipped.
            if (CertTranHandler.handleMessage(msg)) {
                return;
            }

            CreditCardSave thisActivity = CreditCardSave.this;
            switch (msg.what) {
                // msg.what 140 closes the message dialog first. arg1 7100 then shows the itbackup
                // alert, 7101 to 7103 show the save_ok alert, and any other code shows nothing
                // more.
                case 140:
                    DialogManager.dismissMessageDialog();
                    switch (msg.arg1) {
                        case 7100:
                            thisActivity.showAlert(10022, getString(R.string.popup_title_alert),
                                    getString(R.string.itbackup), getString(R.string.ok));
                            break;
                        case 7101:
                        case 7102:
                        case 7103:
                            thisActivity.showAlert(10022, getString(R.string.popup_title_alert),
                                    getString(R.string.save_ok), getString(R.string.ok));
                            break;
                    }
                    break;
                // For msg.what 145, 7600 sends the last-restore packet and leaves the message
                // dialog open. 7601 to 7603 close it and show save_ok, and other codes are
                // ignored.
                case 145:
                    switch (msg.arg1) {
                        case 7600:
                            PacketSender.sendLastRestore();
                            break;
                        case 7601:
                        case 7602:
                        case 7603:
                            DialogManager.dismissMessageDialog();
                            thisActivity.showAlert(10022, getString(R.string.popup_title_alert),
                                    getString(R.string.save_ok), getString(R.string.ok));
                            break;
                    }
                    break;
                // result of saving a new card
                case 164:
                    // arg1 9400 is the accepted case. Every other code closes the dialog, shows
                    // the two-button dialog with id 10005 and discards pendingData.
                    switch (msg.arg1) {
                        case 9400: {
                            // msg.obj is turned into the record index string that insertRecord
                            // stores with the entry.
                            String recordIndex = msg.obj.toString();
                            // The helper is a shared static that may not exist yet, so it is
                            // created on demand with the application context before use.
                            if (AppState.secuHalfDataHelper == null) {
                                AppState.secuHalfDataHelper = new SecuHalfDataHelper(AppState.appContext);
                            }
                            // Recomputes the save name from saveNameEdit, with the same
                            // empty-to-CreditCards fallback that onClick used.
                            String saveName = thisActivity.saveNameEdit.getText().toString();
                            if (saveName.equals("")) {
                                saveName = getString(R.string.CreditCards);
                            }
                            // pendingData is null when no request from this screen is pending or
                            // after onDestroy. The branch then stores nothing and leaves without
                            // closing the message dialog.
                            if (thisActivity.pendingData == null) {
                                break;
                            }
                            // Stores element 1 of the split payload under the user key and record
                            // index, and passes the save name, card number and type as separate
                            // strings beside it.
                            AppState.secuHalfDataHelper
                                    .insertRecord(AppState.userKey, recordIndex, thisActivity.pendingData.get(1),
                                            saveName, thisActivity.cardNumberEdit.getText().toString(),
                                            thisActivity.typeEdit.getText().toString());
                            // Refreshes the helper's cache for AppState.userKey right after the
                            // write, so the cache matches the record just inserted.
                            AppState.secuHalfDataHelper.reloadCache(AppState.userKey);
                            // Clears the list and the reference, so a repeated 9400 reply finds
                            // null and stores nothing a second time.
                            if (thisActivity.pendingData != null) {
                                thisActivity.pendingData.clear();
                                thisActivity.pendingData = null;
                            }
                            // The dialog closes only after the local write, then alert id 10022
                            // reports success.
                            DialogManager.dismissMessageDialog();
                            thisActivity.showAlert(10022, getString(R.string.popup_title_alert),
                                    getString(R.string.save_ok), getString(R.string.ok));
                            break;
                        }
                        // 9401 and 9402 differ only in the message text (save_fail versus
                        // save_fail_overflow). Both show the two-button dialog with id 10005 and
                        // throw away the prepared data, so the next OK press rebuilds it from the
                        // fields.
                        case 9401:
                            DialogManager.dismissMessageDialog();
                            thisActivity.showConfirmDialog(10005, getString(R.string.popup_title_alert),
                                    getString(R.string.save_fail), getString(R.string.ok),
                                    getString(R.string.dialog_btn_exit));
                            if (thisActivity.pendingData != null) {
                                thisActivity.pendingData.clear();
                                thisActivity.pendingData = null;
                            }
                            break;
                        case 9402:
                            DialogManager.dismissMessageDialog();
                            thisActivity.showConfirmDialog(10005, getString(R.string.popup_title_alert),
                                    getString(R.string.save_fail_overflow), getString(R.string.ok),
                                    getString(R.string.dialog_btn_exit));
                            if (thisActivity.pendingData != null) {
                                thisActivity.pendingData.clear();
                                thisActivity.pendingData = null;
                            }
                            break;
                        // Any unlisted code is reported as unknown_error, with the same cleanup as
                        // the known failures.
                        default:
                            DialogManager.dismissMessageDialog();
                            thisActivity.showConfirmDialog(10005, getString(R.string.popup_title_alert),
                                    getString(R.string.unknown_error), getString(R.string.ok),
                                    getString(R.string.dialog_btn_exit));
                            if (thisActivity.pendingData != null) {
                                thisActivity.pendingData.clear();
                                thisActivity.pendingData = null;
                            }
                            break;
                    }
                    break;
                // result of editing an existing card
                case 167:
                    // Mirrors the new-record reply for edits: 9700 is success, 9701 and 9702 give
                    // save_fail, 9703 gives save_fail_overflow, and anything else gives
                    // unknown_error. Every failure drops pendingData.
                    switch (msg.arg1) {
                        case 9700: {
                            // Same conversion as for new records; here the index goes to
                            // updateRecord, placed after dataIndex.
                            String recordIndex = msg.obj.toString();
                            if (AppState.secuHalfDataHelper == null) {
                                AppState.secuHalfDataHelper = new SecuHalfDataHelper(AppState.appContext);
                            }
                            // Edit mode takes the name from viewNameEdit, the same field onClick
                            // used in view mode.
                            String saveName = thisActivity.viewNameEdit.getText().toString();
                            if (saveName.equals("")) {
                                saveName = getString(R.string.CreditCards);
                            }
                            if (thisActivity.pendingData == null) {
                                break;
                            }
                            // Updates the entry identified by dataIndex, passing recordIndex from
                            // the reply and element 1 of the split payload along with name, number
                            // and type.
                            AppState.secuHalfDataHelper.updateRecord(AppState.userKey, thisActivity.dataIndex, recordIndex,
                                    thisActivity.pendingData.get(1), saveName,
                                    thisActivity.cardNumberEdit.getText().toString(),
                                    thisActivity.typeEdit.getText().toString());
                            AppState.secuHalfDataHelper.reloadCache(AppState.userKey);
                            if (thisActivity.pendingData != null) {
                                thisActivity.pendingData.clear();
                                thisActivity.pendingData = null;
                            }
                            DialogManager.dismissMessageDialog();
                            thisActivity.showAlert(10022, getString(R.string.popup_title_alert),
                                    getString(R.string.save_ok), getString(R.string.ok));
                            break;
                        }
                        case 9701:
                        case 9702:
                            DialogManager.dismissMessageDialog();
                            thisActivity.showConfirmDialog(10005, getString(R.string.popup_title_alert),
                                    getString(R.string.save_fail), getString(R.string.ok),
                                    getString(R.string.dialog_btn_exit));
                            if (thisActivity.pendingData != null) {
                                thisActivity.pendingData.clear();
                                thisActivity.pendingData = null;
                            }
                            break;
                        case 9703:
                            DialogManager.dismissMessageDialog();
                            thisActivity.showConfirmDialog(10005, getString(R.string.popup_title_alert),
                                    getString(R.string.save_fail_overflow), getString(R.string.ok),
                                    getString(R.string.dialog_btn_exit));
                            if (thisActivity.pendingData != null) {
                                thisActivity.pendingData.clear();
                                thisActivity.pendingData = null;
                            }
                            break;
                        // Unknown result codes for an edit are handled like the known failures,
                        // with the unknown_error text.
                        default:
                            DialogManager.dismissMessageDialog();
                            thisActivity.showConfirmDialog(10005, getString(R.string.popup_title_alert),
                                    getString(R.string.unknown_error), getString(R.string.ok),
                                    getString(R.string.dialog_btn_exit));
                            if (thisActivity.pendingData != null) {
                                thisActivity.pendingData.clear();
                                thisActivity.pendingData = null;
                            }
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Dialog id 1 is the card type list, and ids 2 and 3 below are the expiry and valid date
     * pickers. All are built in onCreateDialog on first showing, or again after removeDialog, and
     * 2 and 3 are also reset in onPrepareDialog on each showing.
     */
    public void showCardTypeDialog() {
        showDialog(1);
    }

    public void showExpiryDateDialog() {
        showDialog(2);
    }

    public void showValidDateDialog() {
        showDialog(3);
    }

    /**
     * Handles every clickable control of the screen; ids not listed fall through without effect.
     */
    public void onClick(View v) {

        switch (v.getId()) {
            case com.TelsaTo.R.id.btn_ok:
                // When AppUtils.tryAcquireSlow returns false the click is dropped. The same gate
                // guards the type and date buttons, but not the masking toggles or back.
                if (!AppUtils.tryAcquireSlow()) {
                    return;
                }
                // Refuses to send only when all fourteen detail fields are empty. The save and
                // view name fields are not part of this test, so a record with just a name is
                // refused, while one filled field such as the bank is enough to proceed.
                if (nameEdit.getText().length() == 0 && typeEdit.getText().length() == 0 && cardNumberEdit.getText().length() == 0 && cardPasswordEdit.getText().length() == 0 && expiryDateEdit.getText().length() == 0 && validDateEdit.getText().length() == 0 && bankEdit.getText().length() == 0 && phoneEdit.getText().length() == 0 && websiteEdit.getText().length() == 0 && pinEdit.getText().length() == 0 && creditLimitEdit.getText().length() == 0 && cashLimitEdit.getText().length() == 0 && interestEdit.getText().length() == 0 && issueNumEdit.getText().length() == 0) {
                    Toast.makeText(AppState.appContext, getString(R.string.input_user_info_1), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // Shows the setInfoPw message dialog before building the payload. Every handler4
                // path for 164 and 167 closes it, except the early break when pendingData is null.
                DialogManager.showMessage(AppState.appContext, getString(R.string.setInfoPw), false);
                String saveName;
                // Picks the name field that belongs to the current mode, and replaces an empty
                // name with the CreditCards string.
                if (!viewMode) {
                    if (!saveNameEdit.getText().toString().equals("")) {
                        saveName = saveNameEdit.getText().toString();
                    } else {
                        saveName = getString(R.string.CreditCards);
                    }
                } else {
                    if (!viewNameEdit.getText().toString().equals("")) {
                        saveName = viewNameEdit.getText().toString();
                    } else {
                        saveName = getString(R.string.CreditCards);
                    }
                }
                // prefix at 0, user key at 4, then each field as a 6-char length followed by its text
                int totalLength = 12;
                // totalLength starts at 12: the first 6 bytes hold the prefix at 0 and the user
                // key at 4 (offset reaches 6 before the first length text), and 6 more hold the
                // save name's length text. Example: save name "Main" (4 bytes) with the other
                // fourteen fields empty gives 12 + 4 + 14 * 6 = 100 bytes.
                int offset = 4;
                // Sizes use UTF-8 byte counts, not character counts, so a non-ASCII character adds
                // two to four bytes. If encoding fails, that field's bytes are left out of the
                // size.
                try {
                    totalLength += saveName.getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each further field adds 6 bytes for its length text plus its own UTF-8 bytes.
                // The fields are summed here in a different order than they are written below,
                // which does not change the total.
                totalLength += 6;
                try {
                    totalLength += nameEdit.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                totalLength += 6;
                try {
                    totalLength += typeEdit.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                totalLength += 6;
                try {
                    totalLength += cardNumberEdit.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                totalLength += 6;
                try {
                    totalLength += cardPasswordEdit.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                totalLength += 6;
                try {
                    totalLength += expiryDateEdit.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                totalLength += 6;
                try {
                    totalLength += validDateEdit.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                totalLength += 6;
                try {
                    totalLength += bankEdit.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                totalLength += 6;
                try {
                    totalLength += phoneEdit.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                totalLength += 6;
                try {
                    totalLength += pinEdit.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                totalLength += 6;
                try {
                    totalLength += creditLimitEdit.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                totalLength += 6;
                try {
                    totalLength += cashLimitEdit.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                totalLength += 6;
                try {
                    totalLength += websiteEdit.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                totalLength += 6;
                try {
                    totalLength += interestEdit.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                totalLength += 6;
                try {
                    totalLength += issueNumEdit.getText().toString().getBytes("UTF-8").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Allocated at exactly the computed size, so the writes below must use the same
                // field set and byte counts as the sizing above.
                byte[] payload = new byte[totalLength];
                try {
                    // Writes AppState.appPrefix at 0 for its character length. If that write
                    // throws, offset drops to 0 and the user key is written at the start instead
                    // of at 4.
                    ByteUtils.putBytesUtf8(payload, 0, AppState.appPrefix.length(), AppState.appPrefix);
                } catch (Exception e) {
                    e.printStackTrace();
                    offset = 0;
                }
                try {
                    // Puts the user key at offset 4, then moves offset to 6, where the first
                    // length text begins, matching the 6 header bytes counted in the initial 12.
                    ByteUtils.putBytesUtf8(payload, offset, AppState.userKey.length(), AppState.userKey);
                    offset += 2;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Every field is written the same way: a 6-character length text from
                    // ByteUtils.padNumber, then the text itself, with offset advanced by 6 and
                    // then by the UTF-8 byte count. Example: save name "Main" puts its length text
                    // at 6 to 11 and the text at 12 to 15, so the next field's length text starts
                    // at 16.
                    int saveNameLen = saveName.getBytes("UTF-8").length;
                    String saveNameLenStr = ByteUtils.padNumber(saveNameLen, 6);
                    ByteUtils.putBytesUtf8(payload, offset, saveNameLenStr.length(), saveNameLenStr);
                    offset += 6;
                    ByteUtils.putBytesUtf8(payload, offset, saveName.length(), saveName);
                    offset += saveNameLen;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    // The name field follows the save name. An empty field still writes its length
                    // text, so the payload carries all fifteen length-prefixed entries in a fixed
                    // order.
                    int nameLen = nameEdit.getText().toString().getBytes("UTF-8").length;
                    String nameLenStr = ByteUtils.padNumber(nameLen, 6);
                    ByteUtils.putBytesUtf8(payload, offset, nameLenStr.length(), nameLenStr);
                    offset += 6;
                    ByteUtils.putBytesUtf8(payload, offset, nameEdit.getText().length(), nameEdit.getText().toString());
                    offset += nameLen;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    int typeLen = typeEdit.getText().toString().getBytes("UTF-8").length;
                    String typeLenStr = ByteUtils.padNumber(typeLen, 6);
                    ByteUtils.putBytesUtf8(payload, offset, typeLenStr.length(), typeLenStr);
                    offset += 6;
                    ByteUtils.putBytesUtf8(payload, offset, typeEdit.getText().length(), typeEdit.getText().toString());
                    offset += typeLen;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    // The card number and, next, the card password are packed the same way. The
                    // password text goes into the payload as typed, whether or not it is masked on
                    // screen.
                    int numberLen = cardNumberEdit.getText().toString().getBytes("UTF-8").length;
                    String numberLenStr = ByteUtils.padNumber(numberLen, 6);
                    ByteUtils.putBytesUtf8(payload, offset, numberLenStr.length(), numberLenStr);
                    offset += 6;
                    ByteUtils.putBytesUtf8(payload, offset, cardNumberEdit.getText().length(),
                            cardNumberEdit.getText().toString());
                    offset += numberLen;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    int pwLen = cardPasswordEdit.getText().toString().getBytes("UTF-8").length;
                    String pwLenStr = ByteUtils.padNumber(pwLen, 6);
                    ByteUtils.putBytesUtf8(payload, offset, pwLenStr.length(), pwLenStr);
                    offset += 6;
                    ByteUtils.putBytesUtf8(payload, offset, cardPasswordEdit.getText().length(),
                            cardPasswordEdit.getText().toString());
                    offset += pwLen;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    int expLen = expiryDateEdit.getText().toString().getBytes("UTF-8").length;
                    String expLenStr = ByteUtils.padNumber(expLen, 6);
                    ByteUtils.putBytesUtf8(payload, offset, expLenStr.length(), expLenStr);
                    offset += 6;
                    ByteUtils.putBytesUtf8(payload, offset, expiryDateEdit.getText().length(),
                            expiryDateEdit.getText().toString());
                    offset += expLen;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    int validLen = validDateEdit.getText().toString().getBytes("UTF-8").length;
                    String validLenStr = ByteUtils.padNumber(validLen, 6);
                    ByteUtils.putBytesUtf8(payload, offset, validLenStr.length(), validLenStr);
                    offset += 6;
                    ByteUtils.putBytesUtf8(payload, offset, validDateEdit.getText().length(),
                            validDateEdit.getText().toString());
                    offset += validLen;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    int bankLen = bankEdit.getText().toString().getBytes("UTF-8").length;
                    String bankLenStr = ByteUtils.padNumber(bankLen, 6);
                    ByteUtils.putBytesUtf8(payload, offset, bankLenStr.length(), bankLenStr);
                    offset += 6;
                    ByteUtils.putBytesUtf8(payload, offset, bankEdit.getText().length(),
                            bankEdit.getText().toString());
                    offset += bankLen;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    int phoneLen = phoneEdit.getText().toString().getBytes("UTF-8").length;
                    String phoneLenStr = ByteUtils.padNumber(phoneLen, 6);
                    ByteUtils.putBytesUtf8(payload, offset, phoneLenStr.length(), phoneLenStr);
                    offset += 6;
                    ByteUtils.putBytesUtf8(payload, offset, phoneEdit.getText().length(),
                            phoneEdit.getText().toString());
                    offset += phoneLen;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    // From here the write order is website, PIN, credit limit, cash limit,
                    // interest, issue number. A reader of the payload depends on this order, not
                    // on the sizing order above.
                    int webLen = websiteEdit.getText().toString().getBytes("UTF-8").length;
                    String webLenStr = ByteUtils.padNumber(webLen, 6);
                    ByteUtils.putBytesUtf8(payload, offset, webLenStr.length(), webLenStr);
                    offset += 6;
                    ByteUtils.putBytesUtf8(payload, offset, websiteEdit.getText().length(),
                            websiteEdit.getText().toString());
                    offset += webLen;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    int pinLen = pinEdit.getText().toString().getBytes("UTF-8").length;
                    String pinLenStr = ByteUtils.padNumber(pinLen, 6);
                    ByteUtils.putBytesUtf8(payload, offset, pinLenStr.length(), pinLenStr);
                    offset += 6;
                    ByteUtils.putBytesUtf8(payload, offset, pinEdit.getText().length(), pinEdit.getText().toString());
                    offset += pinLen;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    int creditLen = creditLimitEdit.getText().toString().getBytes("UTF-8").length;
                    String creditLenStr = ByteUtils.padNumber(creditLen, 6);
                    ByteUtils.putBytesUtf8(payload, offset, creditLenStr.length(), creditLenStr);
                    offset += 6;
                    ByteUtils.putBytesUtf8(payload, offset, creditLimitEdit.getText().length(),
                            creditLimitEdit.getText().toString());
                    offset += creditLen;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    int cashLen = cashLimitEdit.getText().toString().getBytes("UTF-8").length;
                    String cashLenStr = ByteUtils.padNumber(cashLen, 6);
                    ByteUtils.putBytesUtf8(payload, offset, cashLenStr.length(), cashLenStr);
                    offset += 6;
                    ByteUtils.putBytesUtf8(payload, offset, cashLimitEdit.getText().length(),
                            cashLimitEdit.getText().toString());
                    offset += cashLen;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    int interestLen = interestEdit.getText().toString().getBytes("UTF-8").length;
                    String interestLenStr = ByteUtils.padNumber(interestLen, 6);
                    ByteUtils.putBytesUtf8(payload, offset, interestLenStr.length(), interestLenStr);
                    offset += 6;
                    ByteUtils.putBytesUtf8(payload, offset, interestEdit.getText().length(),
                            interestEdit.getText().toString());
                    offset += interestLen;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    // The last field writes its length text and text but does not advance offset,
                    // since nothing follows it.
                    int issueLen = issueNumEdit.getText().toString().getBytes("UTF-8").length;
                    String issueLenStr = ByteUtils.padNumber(issueLen, 6);
                    ByteUtils.putBytesUtf8(payload, offset, issueLenStr.length(), issueLenStr);
                    offset += 6;
                    ByteUtils.putBytesUtf8(payload, offset, issueNumEdit.getText().length(),
                            issueNumEdit.getText().toString());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Splits the finished payload into two byte arrays. Element 0 is sent now, and
                // element 1 waits in pendingData for handler4 to store after a success reply.
                pendingData = AppUtils.splitDecryptedHalves(payload);

                // Only a payload strictly larger than AppState.blockSize goes out in chunks; one
                // exactly one block long still takes the single-packet path.
                if (pendingData.get(0).length > AppState.blockSize) {
                    int chunks;
                    // The chunk count is the length divided by the block size, rounded up.
                    // Example: 2500 bytes with a block size of 1000 gives 2 + 1 = 3 chunks of
                    // 1000, 1000 and 500 bytes, while 2000 bytes gives exactly 2.
                    if (pendingData.get(0).length % AppState.blockSize == 0) {
                        chunks = pendingData.get(0).length / AppState.blockSize;
                    } else {
                        chunks = pendingData.get(0).length / AppState.blockSize + 1;
                    }
                    // pendingChunks is shared static state, created on first use and cleared
                    // before refilling, so chunks left from an earlier transfer are discarded.
                    if (AppState.pendingChunks == null) {
                        AppState.pendingChunks = new ArrayList<>();
                    }
                    AppState.pendingChunks.clear();
                    // Records the full length of element 0, which the first chunked send below
                    // passes along with its chunk.
                    AppState.chunkedTotal = pendingData.get(0).length;
                    int offs = 0;
                    // i only counts chunks; offs walks through element 0 in block-size steps.
                    for (int i = 1; i <= chunks; i++) {
                        byte[] chunk;
                        // Only the final chunk can be short, and it copies just the bytes that
                        // remain (500 in the example above).
                        if (offs + AppState.blockSize > pendingData.get(0).length) {
                            int leftover = pendingData.get(0).length - offs;
                            chunk = new byte[leftover];
                            System.arraycopy(pendingData.get(0), offs, chunk, 0, leftover);
                        } else {
                            chunk = new byte[AppState.blockSize];
                            System.arraycopy(pendingData.get(0), offs, chunk, 0, AppState.blockSize);
                        }
                        offs += AppState.blockSize;
                        AppState.pendingChunks.add(chunk);
                    }

                    // Keeps the user key and dataIndex in AppState next to the queued chunks, so
                    // they remain available after this method returns.
                    AppState.chunkKey = AppState.userKey;
                    AppState.chunkDataIndex = dataIndex;
                    // Sends chunk 1 right away, removing it from the list, together with the total
                    // length; the remaining chunks stay queued in AppState.pendingChunks. The add
                    // path passes the user key, and the edit path passes the record index.
                    if (!viewMode) {
                        PacketSender.sendNewChunked("1", "2", AppState.chunkedTotal, AppState.chunkKey,
                                AppState.pendingChunks.remove(0));
                    } else {
                        PacketSender.sendEditChunked(AppState.chunkDataIndex, "1", "2",
                                AppState.chunkedTotal, AppState.pendingChunks.remove(0));
                    }
                } else if (!viewMode) {
                    // Payloads of at most one block go in one packet: add mode sends with the user
                    // key, edit mode with dataIndex.
                    PacketSender.sendNewRecord(AppState.userKey, pendingData.get(0));
                } else {
                    PacketSender.sendEditRecord(dataIndex, pendingData.get(0));
                }
                break;
            // Both the type row and its icon open the card type list. Focusing typeEdit first
            // moves the underline highlight to the type field through onFocusChange.
            case com.TelsaTo.R.id.rl_type:
            case com.TelsaTo.R.id.iv_type:
                if (!AppUtils.tryAcquireSlow()) {
                    return;
                }
                typeEdit.requestFocus();
                showCardTypeDialog();
                break;
            // Focus moves to the expiry field before the picker opens, so its underline is
            // highlighted while choosing.
            case com.TelsaTo.R.id.iv_expiry_date:
                if (!AppUtils.tryAcquireSlow()) {
                    return;
                }
                expiryDateEdit.requestFocus();
                showExpiryDateDialog();
                break;
            // Same pattern for the valid date field and dialog 3.
            case com.TelsaTo.R.id.iv_valid_date:
                if (!AppUtils.tryAcquireSlow()) {
                    return;
                }
                validDateEdit.requestFocus();
                showValidDateDialog();
                break;
            // Toggles masking of the card password on each tap, and sets the icon's content
            // description to the next action: hide while visible, show while masked.
            case com.TelsaTo.R.id.iv_card_password:
                // TYPE_CLASS_TEXT is 1, so subtracting 1 tests for exactly the text class plus the
                // password variation (1 | 128 = 129). Any other input type, including one with
                // extra flags, counts as visible and becomes masked.
                if ((cardPasswordEdit.getInputType() - 1) == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                    cardPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    cardPasswordIcon.setContentDescription(getString(R.string.text_hide_btn));

                } else {
                    cardPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    cardPasswordIcon.setContentDescription(getString(R.string.text_show_btn));
                }
                // Puts the caret back at the end of the text after the input type change.
                cardPasswordEdit.setSelection(cardPasswordEdit.length());

                break;
            // Same masking toggle and input type test as the card password, applied to the PIN
            // field.
            case com.TelsaTo.R.id.iv_pin:
                if ((pinEdit.getInputType() - 1) == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                    pinEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    pinIcon.setContentDescription(getString(R.string.text_hide_btn));
                } else {
                    pinEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pinIcon.setContentDescription(getString(R.string.text_show_btn));
                }
                pinEdit.setSelection(pinEdit.length());

                break;
            // Tapping the title text or the back button leaves through finishActivities(-1), the
            // same path as the hardware Back key in onKeyDown.
            case R.id.tv_login_manager:
            case com.TelsaTo.R.id.btn_back:
                finishActivities(-1);
                break;
        }
    }

    /**
     * Inflates the card form, wires listeners, then branches on the "view" extra. In view mode it
     * decodes the selected stored record and fills every field from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.white);
        setContentView(R.layout.activity_creditcard_info);
        AppUtils.setStatusBarColor(this, AppState.statusBarColor);
        // Links handler4 to CertTranHandler; handler4 in turn passes each message to
        // CertTranHandler.handleMessage before its own switch.
        new CertTranHandler(handler4);
        ScrollView scrollView = findViewById(R.id.sv_contents);
        cardImage = findViewById(R.id.iv_card);

        okButton = findViewById(R.id.btn_ok);

        // Click targets are the OK button, the type row and icon, the two date icons, both masking
        // icons, back and the title. The date fields themselves open no picker.
        okButton.setOnClickListener(this);
        findViewById(R.id.iv_expiry_date).setOnClickListener(this);
        findViewById(R.id.iv_valid_date).setOnClickListener(this);

        nameEdit = findViewById(R.id.et_name);
        typeLayout = findViewById(R.id.rl_type);
        typeEdit = findViewById(R.id.et_type);
        saveNameEdit = findViewById(R.id.et_credit_card_save);
        viewNameEdit = findViewById(R.id.et_credit_card_view);
        cardNumberEdit = findViewById(R.id.et_card_number);

        cardPasswordEdit = findViewById(R.id.et_card_password);
        expiryDateEdit = findViewById(R.id.et_expiry_date);
        validDateEdit = findViewById(R.id.et_valid_date);
        bankEdit = findViewById(R.id.et_make_bank);
        phoneEdit = findViewById(R.id.et_phone);
        websiteEdit = findViewById(R.id.et_website);
        pinEdit = findViewById(R.id.et_pin);
        creditLimitEdit = findViewById(R.id.et_credit_limit);
        cashLimitEdit = findViewById(R.id.et_cash_limit);
        interestEdit = findViewById(R.id.et_inter);
        issueNumEdit = findViewById(R.id.et_issue_num);

        cardPasswordIcon = findViewById(R.id.iv_card_password);
        pinIcon = findViewById(R.id.iv_pin);

        typeLayout.setOnClickListener(this);
        cardPasswordIcon.setOnClickListener(this);
        pinIcon.setOnClickListener(this);

        findViewById(R.id.iv_type).setOnClickListener(this);

        // Every field except saveNameEdit reports focus changes, which onFocusChange turns into
        // underline highlighting.
        viewNameEdit.setOnFocusChangeListener(this);
        nameEdit.setOnFocusChangeListener(this);
        typeEdit.setOnFocusChangeListener(this);
        cardNumberEdit.setOnFocusChangeListener(this);
        cardPasswordEdit.setOnFocusChangeListener(this);
        expiryDateEdit.setOnFocusChangeListener(this);
        validDateEdit.setOnFocusChangeListener(this);
        bankEdit.setOnFocusChangeListener(this);
        phoneEdit.setOnFocusChangeListener(this);
        websiteEdit.setOnFocusChangeListener(this);
        pinEdit.setOnFocusChangeListener(this);
        creditLimitEdit.setOnFocusChangeListener(this);
        cashLimitEdit.setOnFocusChangeListener(this);
        interestEdit.setOnFocusChangeListener(this);
        issueNumEdit.setOnFocusChangeListener(this);

        // Pressing Next on the keyboard in the name field hides the keyboard and also opens the
        // card type list.
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    KeyboardHelper.hideKeyboardAndDismiss(AppState.currentActivity, nameEdit, null);
                    showCardTypeDialog();
                }
                // Returning false keeps the default handling of the action as well.
                return false;
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(this);
        TextView title = findViewById(R.id.tv_login_manager);
        title.setOnClickListener(this);

        // Defaults to add mode when the extra is missing.
        viewMode = getIntent().getBooleanExtra("view", false);
        // Add mode hides the view title and top sections and shows the save section with its gap,
        // so saveNameEdit is the visible name field.
        if (!viewMode) {
            findViewById(com.TelsaTo.R.id.rl_view_title).setVisibility(View.GONE);
            findViewById(com.TelsaTo.R.id.rl_view_top).setVisibility(View.GONE);
            findViewById(com.TelsaTo.R.id.rl_save_top).setVisibility(View.VISIBLE);
            findViewById(com.TelsaTo.R.id.rl_gap).setVisibility(View.VISIBLE);
            title.setText(getString(R.string.add_credit_card2));
        } else {
            // View mode does the reverse and shows viewNameEdit for the record name.
            title.setText(getString(R.string.view_credit_card));
            findViewById(com.TelsaTo.R.id.rl_save_top).setVisibility(View.GONE);
            findViewById(com.TelsaTo.R.id.rl_gap).setVisibility(View.GONE);
            findViewById(com.TelsaTo.R.id.rl_view_title).setVisibility(View.VISIBLE);
            findViewById(com.TelsaTo.R.id.rl_view_top).setVisibility(View.VISIBLE);

            // The record bytes, its list position and its index come from the launching intent.
            // dataIndex is null if the "data_index" extra is absent.
            byte[] view_data = getIntent().getByteArrayExtra("view_data");
            viewIndex = getIntent().getIntExtra("view_index", -1);
            dataIndex = getIntent().getStringExtra("data_index");

            // Without a valid position there is nothing to decode, so the fields stay empty.
            if (viewIndex != -1) {
                if (AppState.secuHalfDataHelper == null) {
                    AppState.secuHalfDataHelper = new SecuHalfDataHelper(AppState.appContext);
                }
                // Decodes the passed bytes using the record id taken from AppState.cardEntryList
                // at viewIndex. A null result means the record could not be read.
                CardEntry CardEntry = AppState.secuHalfDataHelper.decodeMediumRecord(
                        AppState.cardEntryList.get(viewIndex).recordId, view_data);
                if (CardEntry == null) {
                    // Shows the getinfopass alert with id 10005 and leaves the fields empty.
                    showAlert(10005, getString(R.string.popup_title_alert),
                            getString(R.string.getinfopass), getString(R.string.ok));
                } else {
                    // Copies every decoded field into its input, including the card password and
                    // PIN, which appear in whatever masking state the layout starts with.
                    viewNameEdit.setText(CardEntry.title);
                    expiryDateEdit.setText(CardEntry.expiryDate);
                    validDateEdit.setText(CardEntry.validDate);
                    nameEdit.setText(CardEntry.name);
                    cardPasswordEdit.setText(CardEntry.cardPassword);
                    cardNumberEdit.setText(CardEntry.cardNumber);
                    bankEdit.setText(CardEntry.bank);
                    pinEdit.setText(CardEntry.pin);
                    creditLimitEdit.setText(CardEntry.creditLimit);
                    phoneEdit.setText(CardEntry.phone);
                    cashLimitEdit.setText(CardEntry.cashLimit);
                    interestEdit.setText(CardEntry.interest);
                    issueNumEdit.setText(CardEntry.issueNum);
                    websiteEdit.setText(CardEntry.website);
                    typeEdit.setText(CardEntry.type);
                    // Chooses the large card picture by comparing the stored type with the same
                    // localized strings the type list writes. A type that matches none of the ten
                    // keeps the layout's picture.
                    if (CardEntry.type.equals(getString(R.string.card_VISA))) {
                        cardImage.setBackgroundResource(R.drawable.visa_big);
                    } else if (CardEntry.type.equals(getString(R.string.card_MasterCard))) {
                        cardImage.setBackgroundResource(R.drawable.mastercard_big);
                    } else if (CardEntry.type.equals(getString(R.string.card_American_Express))) {
                        cardImage.setBackgroundResource(R.drawable.americanexpress_big);
                    } else if (CardEntry.type.equals(getString(R.string.card_Diners_Club))) {
                        cardImage.setBackgroundResource(R.drawable.dinersclub_big);
                    } else if (CardEntry.type.equals(getString(R.string.card_Discover))) {
                        cardImage.setBackgroundResource(R.drawable.discover_big);
                    } else if (CardEntry.type.equals(getString(R.string.card_JCB))) {
                        cardImage.setBackgroundResource(R.drawable.jcb_big);
                    } else if (CardEntry.type.equals(getString(R.string.card_Maestro))) {
                        cardImage.setBackgroundResource(R.drawable.maestro_big);
                    } else if (CardEntry.type.equals(getString(R.string.card_Solo))) {
                        cardImage.setBackgroundResource(R.drawable.solo_big);
                    } else if (CardEntry.type.equals(getString(R.string.card_Switch))) {
                        cardImage.setBackgroundResource(R.drawable.switch_big);
                    } else if (CardEntry.type.equals(getString(R.string.card_Visa_Electron))) {
                        cardImage.setBackgroundResource(R.drawable.visaelectron_big);
                    }
                }
            }
        }
    }

    /**
     * Builds managed dialogs on the first showing of an id, or again after removeDialog. Ids the
     * superclass already handles are returned from it unchanged.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);
        if (dialog != null) {
            return dialog;
        }
        // Today's year, month and day are formatted, then parsed back to ints, to give both
        // pickers their starting date.
        long date = System.currentTimeMillis();
        Date dateObj = new Date(date);

        SimpleDateFormat formatterYear = new SimpleDateFormat("yyyy");
        SimpleDateFormat formatterMonth = new SimpleDateFormat("MM");
        SimpleDateFormat formatterDay = new SimpleDateFormat("dd");
        String dateyear = formatterYear.format(dateObj);
        String datemonth = formatterMonth.format(dateObj);
        String dateday = formatterDay.format(dateObj);

        // 1: card type list, 2: expiry date picker, 3: valid date picker
        switch (id) {
            case 1:
                // The SelectionDialog is reused across showings; its title, item listener and
                // close button are set again each time this case runs.
                if (cardTypeDialog == null) {
                    cardTypeDialog = new SelectionDialog(this);
                }
                cardTypeDialog.setTitleText(getString(R.string.select_card_value));
                cardTypeDialog.setItemClickListener(cardTypeClickListener);
                // The close button calls removeDialog(1), so the next showDialog(1) runs this case
                // again and sets up the same object anew.
                cardTypeDialog.setCloseButton("", new View.OnClickListener() {
                    public void onClick(View v) {
                        removeDialog(1);

                    }
                });
                dialog = cardTypeDialog;
                break;
            case 2:
                // The month passed in is the formatted month minus 1, because DatePickerDialog
                // counts months from 0.
                DatePickerDialog expiryDateDialog = new DatePickerDialog(AppState.appContext,
                        AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // Acts only on the first set for this showing; see dateSetFlag.
                        if (dateSetFlag == 0) {
                            dateSetFlag = 1;
                            // Stores year and month with a slash, turning the 0-based month back
                            // into 1 to 12 without zero padding, then moves focus on to the valid
                            // date field.
                            expiryDateEdit.setText(year + "/" + (month + 1));
                            validDateEdit.requestFocus();
                        }
                    }
                }, Integer.parseInt(dateyear), Integer.parseInt(datemonth) - 1, Integer.parseInt(dateday));
                // Cancel, the negative button and Back each raise dateSetFlag, so a date callback
                // after them is ignored. Cancel and the negative button also remove the dialog, so
                // the next showing starts again from today.
                expiryDateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dateSetFlag = 1;
                        removeDialog(2);
                    }
                });
                expiryDateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dateSetFlag = 1;
                                removeDialog(2);
                            }
                        });

                // Returning false lets Back still cancel the dialog normally after the flag is
                // set.
                expiryDateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dateSetFlag = 1;
                        }
                        return false;
                    }
                });
                // The title is emptied, and setDayVisibility is called with View.GONE for the day,
                // to match the year/month text written on selection.
                expiryDateDialog.setTitle("");
                setDayVisibility(expiryDateDialog, View.GONE);
                dialog = expiryDateDialog;
                break;
            case 3:
                // Built the same way as the expiry picker; a chosen date goes to validDateEdit.
                DatePickerDialog validDateDateDialog = new DatePickerDialog(AppState.appContext,
                        AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        if (dateSetFlag == 0) {
                            dateSetFlag = 1;
                            validDateEdit.setText(year + "/" + (month + 1));
                            // After the valid date, focus and the keyboard move to the bank field,
                            // continuing the entry order expiry, valid date, bank.
                            bankEdit.requestFocus();
                            KeyboardHelper.showKeyboard(AppState.currentActivity, bankEdit);

                        }
                    }
                }, Integer.parseInt(dateyear), Integer.parseInt(datemonth) - 1, Integer.parseInt(dateday));
                // Same cancel, negative button and Back handling as dialog 2, here removing dialog
                // 3.
                validDateDateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dateSetFlag = 1;
                        removeDialog(3);
                    }
                });
                validDateDateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dateSetFlag = 1;
                                removeDialog(3);
                            }
                        });
                validDateDateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dateSetFlag = 1;
                        }
                        return false;
                    }
                });
                validDateDateDialog.setTitle("");
                setDayVisibility(validDateDateDialog, View.GONE);
                dialog = validDateDateDialog;
                break;
        }

        // For an id none of the cases match, the null from the superclass is returned.
        return dialog;
    }

    /**
     * Runs before every showing, including reuse of a cached dialog. Ids 2 and 3 get the positive
     * button relabelled and dateSetFlag reopened.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        switch (id) {
            case 2:
            case 3:
                DatePickerDialog dateTimePickerDialog = (DatePickerDialog) dialog;
                // The positive button may not exist before the first show, so the label is set
                // only when getButton returns it.
                if (dateTimePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                    dateTimePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(getString(R.string.ok));
                }
                dateSetFlag = 0;
                break;
        }

    }

    /**
     * Only defers to the superclass; nothing specific to this screen happens on pause or resume.
     */
    public void onPause() {
        super.onPause();
    }

    /**
     * Clears the prepared halves, so a save reply that arrives after the screen is gone finds
     * pendingData null and stores nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pendingData != null) {
            pendingData.clear();
            pendingData = null;
        }
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Back key down leaves through finishActivities(-1), as the back button does, and is consumed;
     * other keys go to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            finishActivities(-1);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Item listener for the card type list. It closes the list, moves focus and the keyboard to
     * the card number field, then writes the chosen type's localized name.
     */
    View.OnClickListener cardTypeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (cardTypeDialog != null) {
                cardTypeDialog.dismiss();
            }
            cardNumberEdit.requestFocus();
            KeyboardHelper.showKeyboard(AppState.currentActivity, cardNumberEdit);
            switch (v.getId()) {
                case R.id.ll_visa:
                    typeEdit.setText(getString(R.string.card_VISA));
                    break;
                case R.id.ll_master:
                    typeEdit.setText(getString(R.string.card_MasterCard));
                    break;
                case R.id.ll_visaelection:
                    typeEdit.setText(getString(R.string.card_Visa_Electron));
                    break;
                case R.id.ll_american:
                    typeEdit.setText(getString(R.string.card_American_Express));
                    break;
                case R.id.ll_diners:
                    typeEdit.setText(getString(R.string.card_Diners_Club));
                    break;
                case R.id.ll_discover:
                    typeEdit.setText(getString(R.string.card_Discover));
                    break;
                case R.id.ll_jcb:
                    typeEdit.setText(getString(R.string.card_JCB));
                    break;
                case R.id.ll_maestro:
                    typeEdit.setText(getString(R.string.card_Maestro));
                    break;
                case R.id.ll_solo:
                    typeEdit.setText(getString(R.string.card_Solo));
                    break;
                case R.id.ll_switch:
                    typeEdit.setText(getString(R.string.card_Switch));
                    break;

                // Clicks on views other than the ten type rows leave the type text unchanged.
                default:
                    break;
            }

        }
    };

    /**
     * Swaps the underline under each field between the selected and normal drawables as focus
     * arrives and leaves, matching fields by id.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            switch (v.getId()) {
                case com.TelsaTo.R.id.et_credit_card_view:
                    findViewById(com.TelsaTo.R.id.iv_line_credit_card_view)
                            .setBackgroundResource(R.drawable.line_inputbox_sel);
                    break;
                case com.TelsaTo.R.id.et_name:
                    findViewById(com.TelsaTo.R.id.iv_line_name).setBackgroundResource(R.drawable.line_inputbox_sel);
                    break;
                case com.TelsaTo.R.id.et_type:
                    findViewById(com.TelsaTo.R.id.iv_line_type).setBackgroundResource(R.drawable.line_inputbox_sel);
                    break;
                case com.TelsaTo.R.id.et_card_number:
                    findViewById(com.TelsaTo.R.id.iv_line_card_number)
                            .setBackgroundResource(R.drawable.line_inputbox_sel);
                    break;
                case com.TelsaTo.R.id.et_card_password:
                    findViewById(com.TelsaTo.R.id.iv_line_card_password)
                            .setBackgroundResource(R.drawable.line_inputbox_sel);
                    break;
                case com.TelsaTo.R.id.et_expiry_date:
                    findViewById(com.TelsaTo.R.id.iv_line_expiry_date)
                            .setBackgroundResource(R.drawable.line_inputbox_sel);
                    break;
                case com.TelsaTo.R.id.et_valid_date:
                    findViewById(com.TelsaTo.R.id.iv_line_valid_date)
                            .setBackgroundResource(R.drawable.line_inputbox_sel);
                    break;
                case com.TelsaTo.R.id.et_make_bank:
                    findViewById(com.TelsaTo.R.id.iv_line_make_bank)
                            .setBackgroundResource(R.drawable.line_inputbox_sel);
                    break;
                case com.TelsaTo.R.id.et_phone:
                    findViewById(com.TelsaTo.R.id.iv_line_phone).setBackgroundResource(R.drawable.line_inputbox_sel);
                    break;
                case com.TelsaTo.R.id.et_website:
                    findViewById(com.TelsaTo.R.id.iv_line_website).setBackgroundResource(R.drawable.line_inputbox_sel);
                    break;
                case com.TelsaTo.R.id.et_pin:
                    findViewById(com.TelsaTo.R.id.iv_line_pin).setBackgroundResource(R.drawable.line_inputbox_sel);
                    break;
                case com.TelsaTo.R.id.et_credit_limit:
                    findViewById(com.TelsaTo.R.id.iv_line_credit_limit)
                            .setBackgroundResource(R.drawable.line_inputbox_sel);
                    break;
                case com.TelsaTo.R.id.et_cash_limit:
                    findViewById(com.TelsaTo.R.id.iv_line_cash_limit)
                            .setBackgroundResource(R.drawable.line_inputbox_sel);
                    break;
                case com.TelsaTo.R.id.et_inter:
                    findViewById(com.TelsaTo.R.id.iv_line_inter).setBackgroundResource(R.drawable.line_inputbox_sel);
                    break;
                case com.TelsaTo.R.id.et_issue_num:
                    findViewById(com.TelsaTo.R.id.iv_line_issue_num)
                            .setBackgroundResource(R.drawable.line_inputbox_sel);
                    break;
            }
        } else {
            // Losing focus restores the normal drawable for the same set of fields, so each
            // underline is highlighted only while its field has focus.
            switch (v.getId()) {
                case com.TelsaTo.R.id.et_credit_card_view:
                    findViewById(com.TelsaTo.R.id.iv_line_credit_card_view)
                            .setBackgroundResource(R.drawable.line_inputbox_nor);
                    break;
                case com.TelsaTo.R.id.et_name:
                    findViewById(com.TelsaTo.R.id.iv_line_name).setBackgroundResource(R.drawable.line_inputbox_nor);
                    break;
                case com.TelsaTo.R.id.et_type:
                    findViewById(com.TelsaTo.R.id.iv_line_type).setBackgroundResource(R.drawable.line_inputbox_nor);
                    break;
                case com.TelsaTo.R.id.et_card_number:
                    findViewById(com.TelsaTo.R.id.iv_line_card_number)
                            .setBackgroundResource(R.drawable.line_inputbox_nor);
                    break;
                case com.TelsaTo.R.id.et_card_password:
                    findViewById(com.TelsaTo.R.id.iv_line_card_password)
                            .setBackgroundResource(R.drawable.line_inputbox_nor);
                    break;
                case com.TelsaTo.R.id.et_expiry_date:
                    findViewById(com.TelsaTo.R.id.iv_line_expiry_date)
                            .setBackgroundResource(R.drawable.line_inputbox_nor);
                    break;
                case com.TelsaTo.R.id.et_valid_date:
                    findViewById(com.TelsaTo.R.id.iv_line_valid_date)
                            .setBackgroundResource(R.drawable.line_inputbox_nor);
                    break;
                case com.TelsaTo.R.id.et_make_bank:
                    findViewById(com.TelsaTo.R.id.iv_line_make_bank)
                            .setBackgroundResource(R.drawable.line_inputbox_nor);
                    break;
                case com.TelsaTo.R.id.et_phone:
                    findViewById(com.TelsaTo.R.id.iv_line_phone).setBackgroundResource(R.drawable.line_inputbox_nor);
                    break;
                case com.TelsaTo.R.id.et_website:
                    findViewById(com.TelsaTo.R.id.iv_line_website).setBackgroundResource(R.drawable.line_inputbox_nor);
                    break;
                case com.TelsaTo.R.id.et_pin:
                    findViewById(com.TelsaTo.R.id.iv_line_pin).setBackgroundResource(R.drawable.line_inputbox_nor);
                    break;
                case com.TelsaTo.R.id.et_credit_limit:
                    findViewById(com.TelsaTo.R.id.iv_line_credit_limit)
                            .setBackgroundResource(R.drawable.line_inputbox_nor);
                    break;
                case com.TelsaTo.R.id.et_cash_limit:
                    findViewById(com.TelsaTo.R.id.iv_line_cash_limit)
                            .setBackgroundResource(R.drawable.line_inputbox_nor);
                    break;
                case com.TelsaTo.R.id.et_inter:
                    findViewById(com.TelsaTo.R.id.iv_line_inter).setBackgroundResource(R.drawable.line_inputbox_nor);
                    break;
                case com.TelsaTo.R.id.et_issue_num:
                    findViewById(com.TelsaTo.R.id.iv_line_issue_num)
                            .setBackgroundResource(R.drawable.line_inputbox_nor);
                    break;
            }
        }

    }
}
