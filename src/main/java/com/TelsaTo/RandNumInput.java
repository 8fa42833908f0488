/*
 * Collects a six-digit number on a shuffled secure keypad and runs the server exchange that
 * follows it. Keypad results reach onKeypadEvent, which redraws the six digit slots from a hash of
 * the keypad data and, once six digits are in, sends that hash with selectAccount. Server replies
 * arrive as Messages on messageHandler, with msg.what giving the reply type and msg.arg1 the
 * result code. Most success codes send the next request: 111/5800 sends the pin, 113/6000 the
 * account request, and 121 registers or commits. Data between replies lives in static AppState
 * fields such as sessionId, pinBlocks, serverBlocks, encryptedPin and verifyToken, and the 150
 * reply writes them into loginInfoDb.
 */
package com.TelsaTo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.observer.ActivityNavigator;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AlertPopup;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.Base64Codec;
import com.melvivio.nfilter.command.view.CommandData;
import com.melvivio.nfilter.util.NFilterUtils;

import java.util.ArrayList;

public class RandNumInput extends BaseActivity implements OnClickListener {

    /**
     * Built in onCreate around messageHandler. Replies are filtered through
     * MessageHelper.shouldIgnore. The dialog 34 buttons call release on it before opening the
     * intro screen.
     */
    public MessageHelper helper = null;
    RelativeLayout textContainer;
    TextView descText;
    /**
     * Starts as the "makePass" intent extra, which is null if the extra is absent. 113/6000 reads
     * it to build encryptedPin and pinBlocks, then sets it to null. The 121 registration branches
     * also read its bytes.
     */
    String pinText = "";
    /**
     * Slot i shows character i of the hashed keypad string, so the slot order must match the
     * substring offsets in onKeypadEvent.
     */
    ImageView digitImage0, digitImage1, digitImage2, digitImage3,
            digitImage4, digitImage5;
    /**
     * Created and configured in onCreate. showHint resets it with clickDefault, and onDestroy
     * stops its headset receiver.
     */
    public com.melvivio.nfilter.SecureKeypad secureInput = null;
    TextView subtitleView;
    // consecutive mismatches; after the third the user has to start over
    int failCount = 0;


    /**
     * Resets the keypad entry, then writes arg0 and then arg1 into the same descText view. When
     * both are given, arg1 is what stays on screen: the three-miss call shows restart_plz, not
     * rand_num_3limit. A null or empty argument leaves the current text unchanged. The second
     * title line is looked up again and hidden on every call.
     */
    private void showHint(String arg0, String arg1) {

        this.secureInput.clickDefault();
        if (arg0 != null && !arg0.equals("")) {
            descText.setText(arg0);
            descText.setVisibility(TextView.VISIBLE);
        }
        if (arg1 != null && !arg1.equals("")) {
            descText.setText(arg1);
            descText.setVisibility(TextView.VISIBLE);
        }
        subtitleView = (TextView) findViewById(R.id.nshc_input_pass_title2);
        subtitleView.setVisibility(TextView.GONE);

    }
    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that builds the activity, and its handling runs on that thread. Each outer case is a reply
     * type; each inner switch picks the action for a result code.
     */
    protected Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Flagged messages return here before any AppState field, dialog or counter is
            // touched.
            if (MessageHelper.shouldIgnore(msg)) {
                return;
            }

            switch (msg.what) {

                case 135:
                    DialogManager.dismissMessageDialog();
                    // pinCommitted is set by 121/6102. Once it is true, any 135 reply leaves the
                    // screen whatever its result code, and the token below is not stored.
                    if (AppState.pinCommitted) {
                        finishAndProceed();
                        return;
                    }

                    switch (msg.arg1) {
                        case 6700:
                            // The token is kept for the 150 save, where it becomes a column of the
                            // stored entry. The info request for defaultAlias is then sent.
                            AppState.verifyToken = msg.obj.toString();
                            PacketSender.sendInfoRequest(AppState.defaultAlias, -1, false,
                                    "RandNumInput");
                            break;
                        // 6701, 6702 and every other code show the same unknown-error dialog under
                        // id 10001.
                        case 6701:
                            showConfirmDialog(10001,
                                    getString(R.string.popup_title_alert),
                                    getString(R.string.unknown_error),
                                    getString(R.string.ok),
                                    getString(R.string.dialog_btn_exit));
                            break;
                        case 6702:
                            showConfirmDialog(10001,
                                    getString(R.string.popup_title_alert),
                                    getString(R.string.unknown_error),
                                    getString(R.string.ok),
                                    getString(R.string.dialog_btn_exit));
                            break;
                        default:

                            showConfirmDialog(10001,
                                    getString(R.string.popup_title_alert),
                                    getString(R.string.unknown_error),
                                    getString(R.string.ok),
                                    getString(R.string.dialog_btn_exit));

                            break;
                    }

                    break;
                case 137:

                    switch (msg.arg1) {
                        case 6900:

                            // Only shows a saving message and does not dismiss it here. The 150
                            // reply dismisses it first thing when the save result arrives.
                            DialogManager.showTitledMessage(
                                    AppState.appContext,
                                    getString(R.string.waiting),
                                    getString(R.string.saving_account), false);
                            break;
                        case 6901:
                            showConfirmDialog(10001,
                                    getString(R.string.popup_title_alert),
                                    getString(R.string.unknown_error),
                                    getString(R.string.ok),
                                    getString(R.string.dialog_btn_exit));
                            break;
                        default:

                            showConfirmDialog(10001,
                                    getString(R.string.popup_title_alert),
                                    getString(R.string.unknown_error),
                                    getString(R.string.ok),
                                    getString(R.string.dialog_btn_exit));

                            break;
                    }

                    break;
                case 113:

                    switch (msg.arg1) {
                        case 6000:
                            // The entry's strength level is kept for the later save, then it is
                            // split into blocks. Only block 0 goes out now, paired with server
                            // block 1. The save under 150 later pairs server block 0 with pin
                            // block 1.
                            AppState.encryptedPin = DialogManager.lock
                                    .checkPassWord(pinText
                                            .getBytes());

                            // Index 0 of this list is sent now and index 1 is stored under 150.
                            // The list must keep at least two elements.
                            AppState.pinBlocks = AppUtils
                                    .splitEncryptedHalves(pinText);
                            // Built from the user id. Index 1 goes out with the request and index
                            // 0 is stored under 150.
                            AppState.serverBlocks = AppUtils.splitAndEncrypt(AppState.userId);

                            PacketSender
                                    .sendAccountRequest(
                                            AppState.pinBlocks.get(0),
                                            AppState.serverBlocks.get(1),
                                            AppState.sessionId,
                                            "1");
                            // Nulled right after the request, so the plain entry is not kept in
                            // this field once its derived blocks exist.
                            pinText = null;
                            break;
                        // 6001, 6003 and 6004 close the waiting message and show the save-failed
                        // dialog 35. Any other code, 6002 included, is ignored and leaves the
                        // message up.
                        case 6001:
                            DialogManager.dismissMessageDialog();
                            showDialog(35);

                            break;
                        case 6003:
                            DialogManager.dismissMessageDialog();
                            showDialog(35);

                            break;
                        case 6004:
                            DialogManager.dismissMessageDialog();
                            showDialog(35);

                            break;
                        default:
                            break;
                    }
                    break;
                case 111:

                    switch (msg.arg1) {
                        case 5800:
                            // The returned string is stored as the session id that later requests
                            // and the saved entry use. Its byte length and bytes are sent as the
                            // pin packet.
                            String tempPin = AppState.sessionId = msg.obj.toString();
                            PacketSender.sendPin(tempPin.getBytes().length,
                                    tempPin.getBytes());
                            break;
                        // Any code other than 5800 or 5802 counts as a mismatch. The first and
                        // second raise failCount to 1 and 2 and show dialog 33. The third makes it
                        // 3, which is greater than 2, so it goes back to 0 and dialog 34 sends the
                        // user to the intro screen. The default label comes before 5802, but the
                        // order of labels does not change which one matches.
                        default:
                            DialogManager.dismissMessageDialog();
                            showHint(getString(R.string._6_secure_number_diff_reinput), null);
                            failCount++;
                            if (failCount > 2) {
                                failCount = 0;
                                showHint(getString(R.string.rand_num_3limit), getString(R.string.restart_plz));
                                showDialog(34);
                            } else {
                                showDialog(33);
                            }
                            break;
                        // Same mismatch counting as the default branch, plus a shake of the input
                        // box and a vibration.
                        case 5802:
                            DialogManager.dismissMessageDialog();
                            showHint(getString(R.string._6_secure_number_diff_reinput), null);
                            failCount++;
                            if (failCount > 2) {
                                failCount = 0;
                                showHint(getString(R.string.rand_num_3limit), getString(R.string.restart_plz));
                                showDialog(34);
                            } else {
                                showDialog(33);
                            }
                            Context context2 = AppState.appContext;
                            // The shake runs only when appContext is set. The counting and dialogs
                            // above happen either way.
                            if (context2 != null) {
                                Animation shake = AnimationUtils
                                        .loadAnimation(context2, R.anim.shake);
                                // Keeps the input box at the animation's final frame instead of
                                // snapping back when the shake ends.
                                shake.setFillAfter(true);
                                View peroidView = findViewById(R.id.nf_num_pin_inputbox_layout);
                                RelativeLayout peorid = (RelativeLayout) peroidView;

                                peorid.startAnimation(shake);
                                AppUtils.vibrate2();
                            }

                            break;
                    }
                    break;

                case 112:

                    switch (msg.arg1) {
                        // 5900 only closes the waiting message. Every other code goes through the
                        // same three-strike counting as the 111 reply.
                        case 5900:
                            DialogManager.dismissMessageDialog();
                            break;
                        default:
                            DialogManager.dismissMessageDialog();
                            showHint(getString(R.string._6_secure_number_diff_reinput), null);
                            failCount++;
                            if (failCount > 2) {
                                failCount = 0;
                                showHint(getString(R.string.rand_num_3limit), getString(R.string.restart_plz));
                                showDialog(34);
                            } else {
                                showDialog(33);
                            }
                            break;
                    }
                    break;
                case 140:
                    DialogManager.dismissMessageDialog();
                    // Clears the flag that the six-digit branch of onKeypadEvent set while the
                    // hash was being confirmed, then moves on.
                    AppState.confirmingData = false;
                    goToNextScreen();
                    break;
                case 145:

                    switch (msg.arg1) {
                        // On 7600 the completion packet is sent and the block lists are dropped,
                        // but the screen stays open. Any other code clears the confirming flag and
                        // leaves.
                        case 7600:
                            PacketSender.sendConfirmComplete();

                            clearSessionLists();
                            break;
                        default:

                            AppState.confirmingData = false;
                            clearSessionLists();
                            goToNextScreen();
                            break;
                    }
                    break;
                case 121:

                    switch (msg.arg1) {
                        case 6100:
                            // When a registration is pending, the flag is cleared first so a later
                            // 121 reply takes the other branch. The user id and entry are then
                            // encrypted with encryptAesCbc in mode 1 and sent as a registration
                            // with code "0000".
                            if (AppState.registrationPending) {
                                AppState.registrationPending = false;

                                String tempId;
                                try {
                                    tempId = AppState.digitCode.substring(0, 2);
                                    Integer.parseInt(tempId);
                                } catch (Exception e) {
                                }
                                try {
                                    tempId = AppState.digitCode.substring(2, 3);
                                    Integer.parseInt(tempId);
                                } catch (Exception e) {
                                }
                                try {
                                    tempId = AppState.digitCode.substring(3, 4);
                                    Integer.parseInt(tempId);
                                } catch (Exception e) {
                                }
                                try {
                                    tempId = AppState.digitCode.substring(4, 5);
                                    Integer.parseInt(tempId);
                                } catch (Exception e) {
                                }

                                byte[] bpId = DialogManager.lock.encryptAesCbc(1,
                                        AppState.userId.getBytes());
                                byte[] oPin = DialogManager.lock.encryptAesCbc(1,
                                        pinText.getBytes());

                                PacketSender.sendRegistration("0000", AppState.sessionId, bpId,
                                        bpId.length, oPin, oPin.length, false);
                            } else {
                                // Resends the account request with the same pairing as 113/6000:
                                // pin block 0 with server block 1. Both lists must still hold data
                                // from that step.
                                PacketSender.sendAccountRequest(AppState.pinBlocks.get(0),
                                        AppState.serverBlocks.get(1), AppState.sessionId, "1");
                            }

                            break;
                        case 6101:
                            // The save failed. The alert is shown, the screen moves on, and the
                            // held pin is cleared after navigating.
                            DialogManager.dismissMessageDialog();
                            showAlert(10001,
                                    getString(R.string.popup_title_alert),
                                    getString(R.string.save_fail),
                                    getString(R.string.ok));
                            goToNextScreen();
                            DialogManager.lock.clearPin();
                            break;
                        case 6102:
                            // Set before anything else, so a 135 reply that arrives later goes
                            // straight to finishAndProceed.
                            AppState.pinCommitted = true;
                            if (AppState.registrationPending) {
                                AppState.registrationPending = false;

                                String tempId;
                                try {
                                    tempId = AppState.digitCode.substring(0, 2);
                                    Integer.parseInt(tempId);
                                } catch (Exception e) {
                                }
                                try {
                                    tempId = AppState.digitCode.substring(2, 3);
                                    Integer.parseInt(tempId);
                                } catch (Exception e) {
                                }
                                try {
                                    tempId = AppState.digitCode.substring(3, 4);
                                    Integer.parseInt(tempId);
                                } catch (Exception e) {
                                }
                                try {
                                    tempId = AppState.digitCode.substring(4, 5);
                                    Integer.parseInt(tempId);
                                } catch (Exception e) {
                                }

                                byte[] bpId = DialogManager.lock.encryptAesCbc(1,
                                        AppState.userId.getBytes());
                                byte[] oPin = DialogManager.lock.encryptAesCbc(1,
                                        pinText.getBytes());

                                PacketSender.sendRegistration("0000", AppState.sessionId, bpId,
                                        bpId.length, oPin, oPin.length, false);
                            } else {
                                // With no registration pending, the commit is complete: close the
                                // waiting message and leave.
                                DialogManager.dismissMessageDialog();

                                finishAndProceed();
                            }
                            break;
                        case 6103:
                            DialogManager.dismissMessageDialog();
                            // Marks the pin step as skipped for the next screen. onResume resets
                            // the flag to false whenever this screen comes back.
                            AppState.pinSkipped = true;
                            goToNextScreen();
                            DialogManager.lock.clearPin();
                            break;
                        default:

                            break;
                    }
                    break;
                case 150:
                    // Dismissed before the result code is checked, which also closes the saving
                    // message that 137/6900 opened.
                    DialogManager.dismissMessageDialog();

                    switch (msg.arg1) {
                        // The four codes share one save path. msg.obj is stored as the result
                        // column.
                        case 8100:
                        case 8101:
                        case 8102:
                        case 8103:
                            String result = msg.obj.toString();
                            ArrayList<AccountInfo> list = AppState.storedAccounts;
                            int position;
                            // A single stored account with a null title is replaced. Its
                            // registDate becomes the new entry's position and it is deleted before
                            // the insert. For example, one untitled entry with registDate 3 gives
                            // position 3. Any other list, including null or empty, gives position
                            // 0.
                            if (list != null && list.size() == 1
                                    && AppState.storedAccounts.get(0).title == null) {
                                position = AppState.storedAccounts.get(0).registDate;
                                AppState.loginInfoDb.deleteEntry(AppState.storedAccounts.get(0).index,
                                        AppState.storedAccounts.get(0).mail);
                            } else {
                                position = 0;
                            }
                            String token = AppState.verifyToken;
                            // The display alias is customAlias when it is non-empty, otherwise
                            // defaultAlias. It is picked before the fallback below, so it does not
                            // see a defaultAlias derived there.
                            String alias = AppState.customAlias != null && !AppState.customAlias.equals("")
                                    ? AppState.customAlias : AppState.defaultAlias;
                            // An empty or null defaultAlias is derived from the session id before
                            // it is written to the entry.
                            if (AppState.defaultAlias == null || AppState.defaultAlias.equals("")) {
                                AppState.defaultAlias = ActivityNavigator.defaultAliasFor(AppState.sessionId);
                            }
                            // Set before the insert, so the flag is already true even if the
                            // insert call fails.
                            AppState.accountSaved = true;
                            // Only a hash of the user id is stored, Base64-encoded as the other
                            // id hashes are. The readable form goes through formatUserId.
                            byte[] hashed = DialogManager.lock.idToSha256(AppState.userId.getBytes());
                            // The user id column holds the maskSecondHalf form. The stored halves
                            // are server block 0 and pin block 1, the halves not sent under 6000.
                            // "web" and encryptedPin fill the last columns.
                            AppState.loginInfoDb.insertEntry("", position,
                                    AppUtils.maskSecondHalf(AppState.userId), Base64Codec.encode(hashed),
                                    AppState.serverBlocks.get(0), AppState.pinBlocks.get(1),
                                    AppState.defaultAlias, alias, AppState.sessionId, result,
                                    AppState.deviceInfo, token, "web", AppState.encryptedPin);
                            // The cached list is rebuilt from the database so it includes the new
                            // entry in sorted order.
                            AppState.storedAccounts = AppState.loginInfoDb.reloadSorted();
                            // The held pin is cleared before the completion packet goes out. The
                            // 145 reply that follows then clears the block lists.
                            DialogManager.lock.clearPin();
                            PacketSender.sendSaveComplete();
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
     * Clears and nulls both block lists. A list that is already null is skipped, so a second call
     * does nothing. After this call, anything that reads pinBlocks or serverBlocks needs them
     * rebuilt by 113/6000.
     */
    public void clearSessionLists() {
        if (AppState.pinBlocks != null) {
            AppState.pinBlocks.clear();
            AppState.pinBlocks = null;
        }

        if (AppState.serverBlocks != null) {
            AppState.serverBlocks.clear();
            AppState.serverBlocks = null;
        }
    }

    /**
     * The preference file and its key share one name. When the flag is true the next screen is
     * Sending; otherwise PartnerList opens with "oneRemain" set to true. finishActivities(1) runs
     * after startActivity.
     */
    public void goToNextScreen() {
        Intent intent = null;
        SharedPreferences prefs = getApplicationContext()
                .getSharedPreferences("tutorial_pc_use_20160419",
                        Context.MODE_PRIVATE);
        if (prefs.getBoolean("tutorial_pc_use_20160419", false)) {
            intent = new Intent(AppState.appContext, Sending.class);
        } else {
            intent = new Intent(AppState.appContext, PartnerList.class);
            intent.putExtra("oneRemain", true);
        }
        startActivity(intent);
        finishActivities(1);
    }

    /**
     * Three specific timestamp values match branches whose bodies are empty, so those events only
     * reach hideWithCode(8) at the end. Any other timestamp redraws the slots and returns before
     * that line. The redraw uses only status and data: data must equal "et3", the key data set in
     * onCreate, and status must be above zero.
     */
    public void onKeypadEvent(CommandData cmd) {
        if (cmd.getTimestamp() == 660169175562888022L) {
            if (new String(cmd.getData()).equals("et1")
                    || new String(cmd.getData()).equals("et2")
                    || new String(cmd.getData()).equals("et3")) {

            } else if (new String(cmd.getData()).equals("et4")) {

            }
        } else if (cmd.getTimestamp() == 7265331176354107495L) {
            if (new String(cmd.getData()).equals("et1")
                    || new String(cmd.getData()).equals("et2")
                    || new String(cmd.getData()).equals("et3")) {

            } else if (new String(cmd.getData()).equals("et4")) {

            }
        } else if (cmd.getTimestamp() == -5743565934200411539L) {
            if (new String(cmd.getData()).equals("et1")
                    || new String(cmd.getData()).equals("et2")
                    || new String(cmd.getData()).equals("et3")) {

            } else if (new String(cmd.getData()).equals("et4")) {

            }
        } else {

            // Every slot is blanked first so slots beyond the current count go back to empty. When
            // status drops from 3 to 2, slot 2 is reset and only slots 0 and 1 are redrawn.
            resetDigitImages();
            if (cmd.getStatus() > 0) {
                if (new String(cmd.getData()).equals("et3")) {

                    String pcid = null;

                    cmd.getStatus();

                    cmd.getFooter();

                    // The latest keypad label is kept in AppState. The six-digit branch hashes it
                    // again for selectAccount.
                    AppState.keypadData = cmd.getLabel();

                    int resID = 0;
                    // Slot i gets the drawable named "j_" plus character i of this string. A hash
                    // starting "47" puts j_4 in slot 0 and j_7 in slot 1. getIdentifier returns 0
                    // for a missing name, and setBackgroundResource(0) clears the slot. The string
                    // must have at least as many characters as the status count, or substring
                    // throws.
                    pcid = new String(NFilterUtils.getInstance().hashToBytes(
                            AppState.keypadData));
                    // Status picks how many slots are filled from the left: 1 through 5 fill that
                    // many, and 6 or more fill all six and start the confirmation.
                    if (cmd.getStatus() == 1) {
                        resID = getResources().getIdentifier(
                                "j_" + pcid,
                                "drawable",
                                getPackageName());
                        digitImage0.setBackgroundResource(resID);
                    } else if (cmd.getStatus() == 2) {
                        resID = getResources().getIdentifier(
                                "j_" + pcid.substring(0, 1), "drawable",
                                getPackageName());
                        digitImage0.setBackgroundResource(resID);

                        resID = getResources().getIdentifier(
                                "j_" + pcid.substring(1, 2), "drawable",
                                getPackageName());
                        digitImage1.setBackgroundResource(resID);
                    } else if (cmd.getStatus() == 3) {
                        resID = getResources().getIdentifier(
                                "j_" + pcid.substring(0, 1), "drawable",
                                getPackageName());
                        digitImage0.setBackgroundResource(resID);

                        resID = getResources().getIdentifier(
                                "j_" + pcid.substring(1, 2), "drawable",
                                getPackageName());
                        digitImage1.setBackgroundResource(resID);
                        resID = getResources().getIdentifier(
                                "j_" + pcid.substring(2, 3), "drawable",
                                getPackageName());
                        digitImage2.setBackgroundResource(resID);
                    } else if (cmd.getStatus() == 4) {
                        resID = getResources().getIdentifier(
                                "j_" + pcid.substring(0, 1), "drawable",
                                getPackageName());
                        digitImage0.setBackgroundResource(resID);

                        resID = getResources().getIdentifier(
                                "j_" + pcid.substring(1, 2), "drawable",
                                getPackageName());
                        digitImage1.setBackgroundResource(resID);
                        resID = getResources().getIdentifier(
                                "j_" + pcid.substring(2, 3), "drawable",
                                getPackageName());
                        digitImage2.setBackgroundResource(resID);
                        resID = getResources().getIdentifier(
                                "j_" + pcid.substring(3, 4), "drawable",
                                getPackageName());
                        digitImage3.setBackgroundResource(resID);
                    } else if (cmd.getStatus() == 5) {
                        resID = getResources().getIdentifier(
                                "j_" + pcid.substring(0, 1), "drawable",
                                getPackageName());
                        digitImage0.setBackgroundResource(resID);

                        resID = getResources().getIdentifier(
                                "j_" + pcid.substring(1, 2), "drawable",
                                getPackageName());
                        digitImage1.setBackgroundResource(resID);
                        resID = getResources().getIdentifier(
                                "j_" + pcid.substring(2, 3), "drawable",
                                getPackageName());
                        digitImage2.setBackgroundResource(resID);
                        resID = getResources().getIdentifier(
                                "j_" + pcid.substring(3, 4), "drawable",
                                getPackageName());
                        digitImage3.setBackgroundResource(resID);
                        resID = getResources().getIdentifier(
                                "j_" + pcid.substring(4, 5), "drawable",
                                getPackageName());
                        digitImage4.setBackgroundResource(resID);

                    } else if (cmd.getStatus() >= 6) {
                        resID = getResources().getIdentifier(
                                "j_" + pcid.substring(0, 1), "drawable",
                                getPackageName());
                        digitImage0.setBackgroundResource(resID);

                        resID = getResources().getIdentifier(
                                "j_" + pcid.substring(1, 2), "drawable",
                                getPackageName());
                        digitImage1.setBackgroundResource(resID);

                        resID = getResources().getIdentifier(
                                "j_" + pcid.substring(2, 3), "drawable",
                                getPackageName());
                        digitImage2.setBackgroundResource(resID);

                        resID = getResources().getIdentifier(
                                "j_" + pcid.substring(3, 4), "drawable",
                                getPackageName());
                        digitImage3.setBackgroundResource(resID);

                        resID = getResources().getIdentifier(
                                "j_" + pcid.substring(4, 5), "drawable",
                                getPackageName());
                        digitImage4.setBackgroundResource(resID);

                        resID = getResources().getIdentifier(
                                "j_" + pcid.substring(5, 6), "drawable",
                                getPackageName());
                        digitImage5.setBackgroundResource(resID);

                        // Shows a waiting message and sets confirmingData before sending. The flag
                        // is cleared by the 140 reply or by a 145 reply other than 7600.
                        DialogManager.showTitledMessage(
                                this,
                                getString(R.string.waiting),
                                getString(R.string.data_confirm_ing), false);
                        AppState.confirmingData = true;

                        PacketSender
                                .selectAccount(new String(
                                        NFilterUtils
                                                .getInstance().hashToBytes(
                                                AppState.keypadData)));
                    }
                }
            }
            return;
        }
        secureInput.hideWithCode(8);

    }

    /**
     * All six slots go back to the empty image. onCreate calls this, and so does every keypad
     * event before redrawing.
     */
    public void resetDigitImages() {
        digitImage0.setBackgroundResource(R.drawable.rand_number_nor);
        digitImage1.setBackgroundResource(R.drawable.rand_number_nor);
        digitImage2.setBackgroundResource(R.drawable.rand_number_nor);
        digitImage3.setBackgroundResource(R.drawable.rand_number_nor);
        digitImage4.setBackgroundResource(R.drawable.rand_number_nor);
        digitImage5.setBackgroundResource(R.drawable.rand_number_nor);
    }

    /**
     * Navigates first, then clears the held pin in DialogManager.lock.
     */
    public void finishAndProceed() {
        goToNextScreen();
        DialogManager.lock.clearPin();
    }

    @Override
    public void onBackPressed() {
        // Calls finishActivities(0) before the default back handling runs.
        finishActivities(0);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the tutorial overlay hides it together with its page indicator. onCreate
            // registers this listener only when the tutorial flag is set.
            case R.id.rl_tutorial:
                findViewById(R.id.rl_tutorial).setVisibility(View.GONE);
                findViewById(R.id.ll_page_position).setVisibility(View.GONE);

                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_secure_num);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        helper = new MessageHelper(messageHandler);

        // The entry used by 113/6000 comes from the starting intent. It is null when the extra is
        // missing.
        pinText = getIntent().getStringExtra("makePass");

        // secure keypad setup
        com.melvivio.nfilter.SecureKeypad sk = secureInput = new com.melvivio.nfilter.SecureKeypad(this);

        // Turns off the keypad library's debug logging before the keypad is configured.
        com.melvivio.nfilter.util.DebugLogger.enabled = false;

        sk.setDimBackground(true);

        sk.setSecureInput(true);

        // The keypad's secret key comes from AppState.keypadKey, so that value must be set before
        // this screen is created.
        sk.setSecretKey(AppState.keypadKey);

        sk.setShuffleKeys(true);

        // A keypad already showing is hidden before it is configured.
        if (sk.getKeypadVisibility() == View.VISIBLE) {
            sk.hideWithCode(8);
        }

        // onKeypadEvent acts only on data equal to this "et3" value. Changing one of them requires
        // changing the other.
        sk.setKeyData("et3");

        // Every keypad result is forwarded to onKeypadEvent.
        sk.setCallback(new com.melvivio.nfilter.command.view.ResultListener() {
            @Override
            public void onResult(CommandData cmd) {
                onKeypadEvent(cmd);
            }
        });

        sk.setInputMask(getString(R.string.password_word));
        sk.setLegacyKey(getString(R.string.pin_input));
        // The limit of 6 matches the six slots and the branch in onKeypadEvent that fires at six.
        sk.setInputLimit(6);
        sk.setVibrate(false);
        sk.setShowKeys(true);
        // The digit slots are found before the keypad attaches: it reports an empty entry at once.
        digitImage0 = (ImageView) findViewById(R.id.iv_input_view_6_0);
        digitImage1 = (ImageView) findViewById(R.id.iv_input_view_6_1);
        digitImage2 = (ImageView) findViewById(R.id.iv_input_view_6_2);
        digitImage3 = (ImageView) findViewById(R.id.iv_input_view_6_3);
        digitImage4 = (ImageView) findViewById(R.id.iv_input_view_6_4);
        digitImage5 = (ImageView) findViewById(R.id.iv_input_view_6_5);
        sk.createView(-5966904678378991858L, true);

        subtitleView = (TextView) findViewById(R.id.nshc_input_pass_title2);
        subtitleView.setVisibility(TextView.GONE);

        textContainer = (RelativeLayout) findViewById(R.id.rl_textcon);
        // The text container is 40dp tall with a 10dp bottom margin. applyDimension multiplies by
        // the screen density and the int cast truncates: at density 2.0 these become 80px and
        // 20px.
        LinearLayout.LayoutParams Patams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
                                .getDisplayMetrics()));

        final int px = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
                        .getDisplayMetrics());

        Patams.setMargins(0, 0, 0, px);

        textContainer.setLayoutParams(Patams);
        descText = (TextView) findViewById(R.id.nf_num_pin_desc_second);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(
                R.id.pin_toplayout).getLayoutParams();
        // Places the top layout 50dp below its parent's top, converted to pixels by
        // AppUtils.dpToPx.
        int pxx = (int) AppUtils.dpToPx(this, 50.0f);

        params.topMargin = pxx;
        findViewById(R.id.pin_toplayout).setLayoutParams(params);

        // Korean text gets spans 0–4 black, 5–12 blue and 12–20 black; other languages get 0–8,
        // 9–24 and 25–48. Characters outside the spans keep the default style. These offsets
        // depend on the string resource. A shorter string makes setSpan throw, and the catch then
        // shows the text without spans.
        String language = AppUtils.getLocaleLanguage(AppState.appContext);
        if (language != null && language.equals("ko")) {

            try {
                SpannableString strSpan = new SpannableString(getResources()
                        .getString(R.string.securenum_input_plz));
                strSpan.setSpan(
                        new ForegroundColorSpan(Color.rgb(0, 0, 0)), 0,
                        4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                strSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, 4,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                strSpan.setSpan(new ForegroundColorSpan(Color.rgb(0, 127,
                        199)), 5, 12,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                strSpan.setSpan(new StyleSpan(Typeface.NORMAL), 5, 12,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                strSpan.setSpan(
                        new ForegroundColorSpan(Color.rgb(0, 0, 0)),
                        12, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                strSpan.setSpan(new StyleSpan(Typeface.NORMAL), 12, 20,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                descText.setText(strSpan, BufferType.SPANNABLE);
            } catch (Exception e) {
                descText.setText(getResources().getString(
                        R.string.securenum_input_plz));
            }

        } else {
            try {
                SpannableString strSpan = new SpannableString(getResources()
                        .getString(R.string.securenum_input_plz));
                strSpan.setSpan(
                        new ForegroundColorSpan(Color.rgb(0, 0, 0)), 0,
                        8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                strSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, 8,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                strSpan.setSpan(new ForegroundColorSpan(Color.rgb(0, 127,
                        199)), 9, 24,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                strSpan.setSpan(new StyleSpan(Typeface.NORMAL), 9, 24,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                strSpan.setSpan(
                        new ForegroundColorSpan(Color.rgb(0, 0, 0)),
                        25, 48, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                strSpan.setSpan(new StyleSpan(Typeface.NORMAL), 25, 48,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                descText.setText(strSpan, BufferType.SPANNABLE);
            } catch (Exception e) {
                descText.setText(getResources().getString(
                        R.string.securenum_input_plz));
            }
        }

        // setTextSize with a plain float uses scaled pixels, so this is 15sp. The height below is
        // 50dp converted to pixels.
        descText.setTextSize(15);
        final int px1 = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
                        .getDisplayMetrics());
        descText.setHeight(px1);

        SharedPreferences prefs = getApplicationContext()
                .getSharedPreferences("tutorial_pc_use_20160419",
                        Context.MODE_PRIVATE);
        // The tutorial overlay and page indicator show only while the flag is true. Tapping the
        // overlay goes to onClick. The same flag picks Sending in goToNextScreen.
        if (prefs.getBoolean("tutorial_pc_use_20160419", false)) {
            findViewById(R.id.rl_tutorial).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_tutorial).setOnClickListener(this);
            findViewById(R.id.ll_page_position).setVisibility(View.VISIBLE);
        }

        // Hides the keypad's own input view and shows the six-slot view in its place.
        // resetDigitImages then draws all slots empty.
        findViewById(R.id.nf_pin_input_view).setVisibility(View.INVISIBLE);
        findViewById(R.id.ll_input_view).setVisibility(View.VISIBLE);


        resetDigitImages();
    }

    /**
     * Every id reconfigures one shared alertDialog, created only if it is still null. Each button
     * calls removeDialog with its id, so the next showDialog call runs this method again instead
     * of reusing stale state. Unknown ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        if (id == 2) {
            if (alertDialog == null) {
                alertDialog = new AlertPopup(this);
            }
            alertDialog.setTitleText(getString(R.string.popup_title_alert));
            alertDialog.setCheckBoxVisible(true);
            alertDialog.setMessageText(getString(R.string.mobile_tutorial_cancel));
            alertDialog.setYesButton(getString(R.string.yes),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeDialog(2);

                            // The tutorial_viewing flag is set to false only when the checkbox is
                            // ticked. The tutorial flag below is cleared every time Yes is
                            // pressed.
                            if (alertDialog.isCheckBoxChecked()) {
                                SharedPreferences prefs = getApplicationContext()
                                        .getSharedPreferences(
                                                "tutorial_viewing",
                                                Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("tutorial_viewing", false);
                                editor.commit();
                            }

                            SharedPreferences prefs = getApplicationContext()
                                    .getSharedPreferences(
                                            "tutorial_pc_use_20160419",
                                            Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("tutorial_pc_use_20160419", false);
                            editor.commit();

                            Intent intent = null;
                            // Opens the tutorial screen with "oneRemain" set to true, then calls
                            // finishActivities(-1).
                            intent = new Intent(AppState.appContext, ViewTutorial.class);
                            intent.putExtra("oneRemain", true);
                            startActivity(intent);

                            finishActivities(-1);

                        }
                    });
            alertDialog.setNoButton(getString(R.string.no),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeDialog(2);

                        }
                    });
            return alertDialog;

        }

        switch (id) {
            // Shown for the first and second mismatch. Both OK and close only remove the dialog,
            // so the user can try again.
            case 33:
                if (alertDialog == null) {
                    alertDialog = new AlertPopup(this);
                }
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                alertDialog.setMessageText(getString(R.string._6_secure_number_diff));
                alertDialog.setOkButton(getString(R.string.ok), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(33);
                    }
                });
                alertDialog.setCloseListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(33);
                    }
                });
                return alertDialog;

            // Shown on the third mismatch. OK and close both release helper, start Intro and call
            // finishActivities(1).
            case 34:
                if (alertDialog == null) {
                    alertDialog = new AlertPopup(this);
                }
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                alertDialog.setMessageText(getString(R.string._6_secure_number_diff_3));
                alertDialog.setOkButton(getString(R.string.ok), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(34);
                        helper.release();
                        Intent intent2 = new Intent(AppState.appContext,
                                Intro.class);
                        startActivity(intent2);
                        finishActivities(1);
                    }
                });
                alertDialog.setCloseListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(34);
                        helper.release();
                        Intent intent2 = new Intent(AppState.appContext,
                                Intro.class);
                        startActivity(intent2);
                        finishActivities(1);
                    }
                });
                return alertDialog;
            // Shown when the server rejects the save under 113. Both buttons only remove the
            // dialog.
            case 35:
                if (alertDialog == null) {
                    alertDialog = new AlertPopup(this);
                }
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                alertDialog.setMessageText(getString(R.string.save_fail));
                alertDialog.setOkButton(getString(R.string.ok),
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                removeDialog(35);
                            }
                        });
                alertDialog.setCloseListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(35);
                    }
                });
                return alertDialog;
            default:
                break;
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // The keypad's headset receiver is stopped before the activity's own teardown in
        // super.onDestroy.
        secureInput.stopHeadsetReceiver();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returns true for every key code, including back. Each key-down is reported as handled,
        // so the base Activity key handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {

            }
            return true;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the flag that 121/6103 sets, so a return to this screen starts with the pin step
        // not skipped.
        AppState.pinSkipped = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
