/*
 * Shows the user's stored account details: email, phone number with country code, device id, app
 * version and subscription status. It also lets the user change the email or phone number through
 * dialogs. Clicks reach onClick, which opens and configures dialogs whose listeners send requests
 * through PacketSender. Replies arrive as Messages on messageHandler; onResume wraps it in a fresh
 * MessageHelper. The handler switches on msg.what and then msg.arg1, and updates the dialogs, the
 * static AppState fields, the local database and the screen. A phone change moves through two
 * steps kept in certifyStep, and the two email flows share one reply branch told apart by
 * emailCertifying.
 */
package com.TelsaTo;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TelsaTo.database.AppInfoDbHelper;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AlertPopup;
import com.TelsaTo.utility.AppSignatureHelper;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.AreaCodeDialog;
import com.TelsaTo.utility.CertifyDialog;
import com.TelsaTo.utility.EmailChangeDialog;
import com.TelsaTo.utility.PhoneNumberChangeDialog;
import com.TelsaTo.observer.EmailValidator;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * onCreate registers the activity as the click listener for the back and login-manager views, two
 * row layouts and the three buttons, and onClick dispatches on the view id.
 */
public class ViewUserInfo extends BaseActivity implements OnClickListener
{
    /**
     * onCreate sets this field and onDestroy clears it only while it still points at the destroyed
     * object. An older instance destroyed after a newer one was created therefore leaves the newer
     * reference in place.
     */
    public static ViewUserInfo instance;

    TextView emailText, phoneText, modelText, versionText, terminateText,terminateDateText;
    Button emailCertifyButton, versionUpdateButton,terminateButton;
    RelativeLayout terminateLayout,terminateDateLayout;
    /**
     * Stays null until the first onResume; each onResume replaces it with a new helper around the
     * same messageHandler.
     */
    public MessageHelper messageHelper = null;
    protected Handler messageHandler;
    DateFormat dateFormatOld = new SimpleDateFormat("yyyy.MM.dd");
    /**
     * onResume uses this one pattern both to parse AppState.terminateDateRaw and to format the
     * shifted date, so input and output share the yyyy-MM-dd form.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Phone dialog step: at 0 the confirm button sends a certify request for the typed number, and
     * at 1 it sends the typed code. A 130 reply with 6200 sets it to 1. Opening the phone row and
     * resetPhoneInput set it back to 0.
     */
    int certifyStep = 0;
    /**
     * Set to true by the certify-state button and to false by the email row. A 159 reply with 8900
     * reads it to decide which dialog to dismiss and whether the shown email text changes.
     */
    public boolean emailCertifying = false;

    /**
     * Returns the Activity stored in onCreate. It is null until the first onCreate, points at the
     * last created instance afterwards, and is cleared when that instance is destroyed.
     */
    public static ViewUserInfo getInstance()
    {
        if (instance != null)
            return instance;
        return null;
    }

    /**
     * Each dialog is created on first use and then kept, so every later open reconfigures the same
     * object and its listeners are set again each time.
     */
    public PhoneNumberChangeDialog phoneDialog = null;
    public CertifyDialog emailCertifyDialog = null;
    public EmailChangeDialog emailChangeDialog = null;

    /**
     * The list listener and the handler are built here as inner classes. They read the dialog
     * fields only when they run, so they see whichever dialog objects exist at that moment.
     */
    public ViewUserInfo()
    {
        phoneDialog = null;
        emailCertifyDialog = null;
        emailChangeDialog = null;
        // Attached to the area-code list dialog in onCreateDialog case 120. It takes the chosen
        // item's text after the first "+", or the whole text when there is none, and passes it to
        // the phone dialog as the country code.
        nationCodeListener = new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The items are the strings that onCreateDialog case 120 passed in from
                // AppState.koCountryCodes or AppState.nationCodes, so the cast to String holds for
                // them.
                String cd = (String) listDialog.getItems().get(position);

                // keep only the digits after "+"
                int start = cd.indexOf("+");
                String code;
                if (start != -1)
                {
                    // Example: the item "Name +82" has "+" at index 5, so substring(6, 8) gives
                    // "82".
                    code = cd.substring(start + 1, cd.length());
                } else
                {
                    code = cd;
                }
                // phoneDialog is already set here, because list dialog 120 is shown only from the
                // phone dialog's country-click listeners.
                phoneDialog.setCountryCode(code);
                // removeDialog drops the managed dialog, so the next showDialog(120) runs
                // onCreateDialog again and reattaches the title and listeners.
                removeDialog(120);
            }
        };
        // The no-argument Handler binds to the looper of the thread that constructs the activity,
        // so handleMessage runs on that thread and can update views directly.
        messageHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                // MessageHelper gets the first chance at every message; when it reports the
                // message handled, none of the switches below run.
                if (MessageHelper.isHandled(msg))
                {
                    return;
                }
                // Inner cases that end in break leave their title and message here for the shared
                // popup after their switch. Cases that return show their own UI, or none.
                String title = "";
                String message = "";
                // msg.what picks the reply kind and msg.arg1 the result code within it; any other
                // what value is ignored.
                switch (msg.what)
                {
                // Every 130 reply first dismisses the waiting message. 6200 moves the phone dialog
                // to step 1 and starts SMS listening. 6201 and 6202 show alert 140, 6203 shows
                // alert 150, and any other code shows 140.
                case 130:
                    DialogManager.dismissMessageDialog();
                    switch (msg.arg1)
                    {
                    case 6200:
                        // From here the phone dialog's confirm click takes the step-1 path and
                        // sends the typed code instead of a new request.
                        certifyStep = 1;
                        AppState.phoneCertifyInProgress = true;
                        // The number inputs are locked and the code area shown, so the code is
                        // checked against the number that was just requested.
                        phoneDialog.setInputsEnabled(false);
                        phoneDialog.setCertifyLayoutVisible(true);
                        phoneDialog.setConfirmText(getString(R.string.ok));
                        title = getString(R.string.popup_title_alert);
                        message = getString(R.string.text_input_number_send);
                        showAlert(10018, title, message, getString(R.string.ok));
                        // Listening starts only after this success reply, so the retriever is
                        // running when the code message can be expected.
                        startSmsListener();
                        return;
                    case 6201:
                    case 6202:
                        DialogManager.dismissMessageDialog();
                        showDialog(140);
                        return;

                    case 6203:
                        DialogManager.dismissMessageDialog();
                        showDialog(150);
                        return;

                    default:
                        showDialog(140);
                        return;
                    }

                // 6300 and 6305 store the dialog's number as the new phone number. 6301/6304, 6302
                // and 6303 show alerts 180, 190 and 200 and clear the code field. 190 and 200 also
                // reset the dialog to step 0 when closed; anything else shows a generic error with
                // exit option.
                case 131:
                    DialogManager.dismissMessageDialog();
                    switch (msg.arg1)
                    {
                    case 6300:
                    case 6305:
                        // The helper is created from the app context when missing, because the
                        // lines below write to it.
                        if (AppState.appInfoDb == null)
                            AppState.appInfoDb = new AppInfoDbHelper(AppState.appContext);
                        // The number goes to three places: the AppState fields, the database row,
                        // and PacketSender's certified flag.
                        AppState.nationCode = phoneDialog.getCountryCode();
                        AppState.phoneNum = phoneDialog.getPhoneNumber();
                        AppState.appInfoDb.updateNation(phoneDialog.getCountryCode());
                        AppState.appInfoDb.updatePhoneNum(phoneDialog.getPhoneNumber());
                        // The saved list is read after the updates, so the text shows the new number.
                        AppState.userInfoList = AppState.appInfoDb.getAll();
                        PacketSender.setPhoneCertified(true);

                        // Example: nation "82" and number "1012345678" are shown as "+82
                        // 1012345678".
                        String number1 = "+" + AppState.userInfoList.get(0).getNation() + " " + AppState.userInfoList.get(0).getPhoneNum();
                        phoneText.setText(number1);
                        AppState.phoneCertifyInProgress = false;
                        phoneDialog.dismiss();

                        title = getString(R.string.popup_title_alert);
                        message = getString(R.string.text_telnum_change_suc);
                        showAlert(10018, title, message, getString(R.string.ok));
                        return;

                    case 6301:
                    case 6304:
                        // Each failure code first dismisses the wait indicator from the step-1
                        // confirm click, then clears the typed code so the user can enter a new
                        // one.
                        messageHelper.dismissWait();
                        showDialog(180);
                        phoneDialog.setCertifyNumber("");
                        return;

                    case 6302:
                        messageHelper.dismissWait();
                        showDialog(190);
                        phoneDialog.setCertifyNumber("");
                        return;

                    case 6303:
                        messageHelper.dismissWait();
                        showDialog(200);
                        phoneDialog.setCertifyNumber("");
                        return;

                    default:
                        messageHelper.dismissWait();
                        phoneDialog.setCertifyNumber("");
                        title = getString(R.string.popup_title_alert);
                        message = getString(R.string.unknown_error);
                        showConfirmDialog(10002, title,
                                message, getString(R.string.ok), getString(R.string.dialog_btn_exit));
                        return;
                    }

                // 7400 opens the email certify dialog with inputs disabled and the code cleared.
                // 7401/7403 and 7402 fall through to the shared alert, and other codes return with
                // nothing shown.
                case 144:
                    DialogManager.dismissMessageDialog();
                    switch (msg.arg1)
                    {
                    case 7400:
                        // When created here the dialog uses AppState.appContext rather than this
                        // activity.
                        if (emailCertifyDialog == null)
                            emailCertifyDialog = new CertifyDialog(AppState.appContext);
                        emailCertifyDialog.setTitleText(getString(R.string.text_email_change_certify));
                        emailCertifyDialog.setInputsEnabled(false);
                        // The dialog's phone-number field is reused to display the stored email
                        // address.
                        emailCertifyDialog.setPhoneNumber(AppState.userInfoList.get(0).getEmail());
                        emailCertifyDialog.resetFields();
                        emailCertifyDialog.setCertifyNumber("");
                        emailCertifyDialog.setInfoText(getString(R.string.text_email_change_certify_des));
                        // The confirm listener rejects an empty code with a popup; otherwise it
                        // shows the waiting message and sends the code through
                        // sendEmailCertifyCode.
                        emailCertifyDialog.setConfirmClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                if (emailCertifyDialog.getCertifyNumber().equals(""))
                                {
                                    showConfirmDialog(10018, getString(R.string.popup_title_alert),
                                            getString(R.string.empty_certify_num), getString(R.string.ok), getString(R.string.dialog_btn_exit));
                                } else
                                {
                                    DialogManager.showMessage(AppState.appContext, getString(R.string.waiting), false);
                                    PacketSender.sendEmailCertifyCode(emailCertifyDialog.getCertifyNumber());
                                }
                            }
                        });
                        emailCertifyDialog.setCloseClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                emailCertifyDialog.dismiss();
                            }
                        });
                        emailCertifyDialog.show();
                        return;
                    case 7401:
                    case 7403:

                        title = getString(R.string.popup_title_alert);
                        message = getString(R.string.certify_email_fail);
                        break;

                    case 7402:

                        title = getString(R.string.popup_title_alert);
                        message = getString(R.string.exit_email_certify);
                        break;

                    default:
                        return;
                    }
                    showAlert(10018, title, message, getString(R.string.ok));
                    return;

                // Unlike the other branches, the waiting message is not dismissed before this
                // switch. Each listed code dismisses it itself, and the default returns without
                // doing so.
                case 146:
                    switch (msg.arg1)
                    {
                    // Switches the change dialog to code input, setting its info text and a gray
                    // title. The dialog is created with the app context if it does not exist yet.
                    case 7700:
                        DialogManager.dismissMessageDialog();

                        if (emailChangeDialog == null)
                            emailChangeDialog = new EmailChangeDialog(AppState.appContext);
                        emailChangeDialog.setInfoText(getString(R.string.text_email_change_certify_des));
                        emailChangeDialog.showCodeInput();
                        emailChangeDialog.setTitleColor(getResources().getColor(R.color.color_gray2));
                        emailChangeDialog.setCodeLayoutVisible(false);
                        return;
                    case 7701:
                    case 7702:
                        DialogManager.dismissMessageDialog();

                        title = getString(R.string.popup_title_alert);
                        message = getString(R.string.email_modify_fail);
                        break;

                    case 7703:
                        DialogManager.dismissMessageDialog();

                        title = getString(R.string.popup_title_alert);
                        message = getString(R.string.exit_email_not_regist);
                        break;

                    default:
                        return;
                    }
                    showAlert(10018, title, message, getString(R.string.ok));
                    return;

                // A reply of this kind can follow a sendEmailCertifyCode call from either email
                // dialog. 8900 marks the email as certified, 8902 and 8904 give specific messages,
                // and any other code gives a generic failure. All four end in the shared alert.
                case 159:
                    DialogManager.dismissMessageDialog();
                    switch (msg.arg1)
                    {
                    case 8900:
                        // When the email row started the flow, the change dialog is closed and the
                        // shown email replaced; from the certify button only the certify dialog is
                        // closed.
                        if (!emailCertifying)
                        {
                            emailChangeDialog.dismiss();
                            // The shown email is the confirmed address of the reply, not the
                            // dialog's input.
                            emailText.setText(AppState.confirmedAccountInfo);

                            // "Y" is the value onCreate treats as certified, so the button also
                            // stays disabled when the screen is rebuilt.
                            AppState.emailCertifyState = "Y";
                            emailCertifyButton.setText(getString(R.string.text_ok_certifty));
                            emailCertifyButton.setBackgroundResource(R.drawable.btn_mint_bg_nor);
                            emailCertifyButton.setEnabled(false);

                            title = getString(R.string.popup_title_alert);
                            message = getString(R.string.text_telnum_change_suc);
                        } else
                        {
                            emailCertifyDialog.dismiss();

                            AppState.emailCertifyState = "Y";
                            emailCertifyButton.setText(getString(R.string.text_ok_certifty));
                            emailCertifyButton.setBackgroundResource(R.drawable.btn_mint_bg_nor);
                            emailCertifyButton.setEnabled(false);

                            title = getString(R.string.popup_title_alert);
                            message = getString(R.string.text_telnum_change_suc);
                        }
                        break;

                    case 8902:
                        // arg2 carries a number that getString(id, args) formats into the
                        // email_certify_diff resource.
                        int lengthDif = msg.arg2;
                        title = getString(R.string.popup_title_alert);

                        message = getResources().getString(R.string.email_certify_diff, lengthDif);

                        break;

                    case 8904:
                        title = getString(R.string.popup_title_alert);
                        message = getString(R.string.no_member);

                        break;

                    default:
                        title = getString(R.string.popup_title_alert);
                        message = getString(R.string.text_fail_email_certify);
                        break;
                    }
                    showAlert(10018, title, message, getString(R.string.ok));
                    return;

                // 9100 closes the phone dialog and saves its number as in the 131 success branch.
                // 9101 resends through sendPhoneNumberUpdate and shows nothing. 9102 closes with
                // an error, 9103 reports the number as taken, and other codes are ignored.
                case 161:
                    DialogManager.dismissMessageDialog();
                    switch (msg.arg1)
                    {
                    case 9100:
                        AppState.phoneCertifyInProgress = false;
                        phoneDialog.dismiss();

                        AppState.nationCode = phoneDialog.getCountryCode();
                        AppState.phoneNum = phoneDialog.getPhoneNumber();

                        // Unlike the 131 branch, the database helper is used here without being
                        // created first.
                        AppState.appInfoDb.updateNation(phoneDialog.getCountryCode());
                        AppState.appInfoDb.updatePhoneNum(phoneDialog.getPhoneNumber());
                        AppState.userInfoList = AppState.appInfoDb.getAll();

                        String number = "+" + AppState.userInfoList.get(0).getNation() + " " + AppState.userInfoList.get(0).getPhoneNum();
                        phoneText.setText(number);
                        PacketSender.setPhoneCertified(true);

                        title = getString(R.string.popup_title_alert);
                        message = getString(R.string.text_telnum_change_suc);
                        break;

                    case 9101:
                        PacketSender.sendPhoneNumberUpdate(phoneDialog.getCountryCode(), phoneDialog.getPhoneNumber());
                        return;

                    case 9102:
                        AppState.phoneCertifyInProgress = false;
                        phoneDialog.dismiss();
                        title = getString(R.string.popup_title_alert);
                        message = getString(R.string.unknown_error);
                        break;

                    case 9103:
                        title = getString(R.string.popup_title_alert);
                        // The message places the dialog's current number between two fixed string
                        // resources.
                        message = getString(R.string.text_phonenumber_another_use0)
                                + phoneDialog.getPhoneNumber()
                                + getString(R.string.text_phonenumber_another_use);
                        showAlert(10018, title, message, getString(R.string.ok));
                        return;

                    default:
                        return;
                    }

                    // The 9100 and 9102 results end here in a confirm popup with an exit option;
                    // 9103 returned earlier with a plain alert.
                    showConfirmDialog(10018, title, message, getString(R.string.ok),
                            getString(R.string.dialog_btn_exit));
                    return;

                default:
                    return;
                }

            }
        };
    }

    OnItemClickListener nationCodeListener;

    /**
     * Asks the Play Services SMS Retriever to start listening. Success needs no action, and
     * failure only prints the stack trace, so the user can still type the code by hand at step 1.
     */
    private void startSmsListener()
    {
        // The retriever does not call into this class; a code reaches the dialog only when
        // parseNumberFromText is called with the message text.
        SmsRetrieverClient client = SmsRetriever.getClient(this);
        Task<Void> task = client.startSmsRetriever();

        task.addOnSuccessListener(new OnSuccessListener<Void>()
        {
            @Override
            public void onSuccess(Void aVoid)
            {
            }
        });
        task.addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(Exception e)
            {
                e.printStackTrace();
            }
        });
    }

    /**
     * Puts the phone dialog back to step 0 with the number editable, the code area hidden and the
     * code cleared. Called by the dialog's close button at step 1 and by alerts 190 and 200, so
     * phoneDialog must already exist.
     */
    public void resetPhoneInput()
    {
        certifyStep = 0;
        phoneDialog.setInputsEnabled(true);
        phoneDialog.setCertifyLayoutVisible(false);
        phoneDialog.setConfirmText(getString(R.string.ok));
        phoneDialog.setCertifyNumber("");
    }

    /**
     * Returns true when the text contains the first signature hash from AppSignatureHelper and has
     * a non-empty part between the last "[" and the last "]". Example: a text ending "code [4821]"
     * yields "4821". That code is written into phoneDialog when it exists, and any other text
     * returns false.
     */
    public boolean parseNumberFromText(String message)
    {
        // A new helper is created on each call, and only the first hash in its list is looked for.
        AppSignatureHelper smsHelper = new AppSignatureHelper(this);

        if (message.indexOf((String) smsHelper.getAppSignatureHashes().get(0)) != -1)
        {
            if (!message.equals(""))
            {
                if (message != null)
                {
                    // the certify number is written between the last "[" and "]"
                    String certify_num = message.substring(message.lastIndexOf("[") + 1, message.lastIndexOf("]"));

                    if (!certify_num.equals(""))
                    {
                        if (certify_num != null)
                        {
                            // The phone dialog may never have been opened; the method still
                            // returns true in that case, having only parsed the code.
                            if (phoneDialog != null)
                            {
                                phoneDialog.setCertifyNumber(certify_num);
                            }
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        // Both views call finishActivities(-1), the same call the back key makes in onKeyDown.
        case R.id.btn_back:
        case R.id.tv_login_manager:
            finishActivities(-1);
            return;

        case R.id.rl_con2:
            // false marks the change flow, so a later 159/8900 reply dismisses this dialog and
            // shows the confirmed address.
            emailCertifying = false;

            if (emailChangeDialog == null)
                emailChangeDialog = new EmailChangeDialog(this);
            emailChangeDialog.setTitleColor(Color.BLACK);
            emailChangeDialog.setCodeLayoutVisible(true);
            emailChangeDialog.setTitleText(getString(R.string.text_email_change));
            emailChangeDialog.setEmailEditable(true);
            emailChangeDialog.setCurrentEmail(AppState.userInfoList.get(0).getEmail());
            emailChangeDialog.setCodeText("");
            emailChangeDialog.resetInputs();
            emailChangeDialog.setInfoText(getString(R.string.text_email_change_des));
            // Checks run in order: an empty email, then an empty code, then the email format. Only
            // the code is sent here; the email itself goes out earlier through the send button.
            emailChangeDialog.setConfirmClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (emailChangeDialog.getEmail().equals(""))
                    {
                        showConfirmDialog(10018, getString(R.string.popup_title_alert),
                                getString(R.string.confirm_email_input_text), getString(R.string.ok), getString(R.string.dialog_btn_exit));
                        return;
                    }
                    if (emailChangeDialog.getCode().equals(""))
                    {
                        showConfirmDialog(10018, getString(R.string.popup_title_alert),
                                getString(R.string.empty_certify_num), getString(R.string.ok), getString(R.string.dialog_btn_exit));
                        return;
                    }
                    if (!EmailValidator.isValid(emailChangeDialog.getEmail())
                            || emailChangeDialog.getEmail().equals(""))
                    {
                        showConfirmDialog(10018, getString(R.string.popup_title_alert),
                                getString(R.string.confirm_email_input_text), getString(R.string.ok), getString(R.string.dialog_btn_exit));
                        return;
                    }
                    DialogManager.showMessage(AppState.appContext, getString(R.string.waiting), false);
                    PacketSender.sendEmailCertifyCode(emailChangeDialog.getCode());
                }
            });

            emailChangeDialog.setCloseClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    emailChangeDialog.dismiss();
                }
            });

            // The send button sends the typed address through sendEmailChangeCode only when it is
            // non-empty and passes EmailValidator; otherwise it shows a popup.
            emailChangeDialog.setSendClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (EmailValidator.isValid(emailChangeDialog.getEmail())
                            && !emailChangeDialog.getEmail().equals(""))
                    {
                        DialogManager.showMessage(AppState.appContext, getString(R.string.waiting), false);
                        PacketSender.sendEmailChangeCode(emailChangeDialog.getEmail());
                    } else
                    {
                        showConfirmDialog(10018, getString(R.string.popup_title_alert),
                                getString(R.string.confirm_email_input_text), getString(R.string.ok), getString(R.string.dialog_btn_exit));
                    }
                }
            });

            emailChangeDialog.show();
            return;

        case R.id.rl_con4:
            // The dialog is reused across opens and reset each time: stored number and nation,
            // empty code, editable inputs, step 0.
            if (phoneDialog == null)
                phoneDialog = new PhoneNumberChangeDialog(this);
            certifyStep = 0;
            phoneDialog.setPhoneNumber(AppState.userInfoList.get(0).getPhoneNum());
            phoneDialog.setCountryCode(AppState.userInfoList.get(0).getNation());
            phoneDialog.setCertifyNumber("");
            phoneDialog.setInputsEnabled(true);
            phoneDialog.setCertifyLayoutVisible(false);
            phoneDialog.setConfirmText(getString(R.string.ok));

            phoneDialog.setConfirmClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // certifyStep chooses between requesting a code for the typed number and
                    // sending the code the user typed.
                    if (certifyStep == 0)
                    {
                        // Both the number and the country code must be non-null and non-empty
                        // before a request is sent; otherwise a popup with id 21017 is shown.
                        if (phoneDialog.getPhoneNumber() == null
                                || phoneDialog.getPhoneNumber().equals("")
                                || phoneDialog.getCountryCode() == null
                                || phoneDialog.getCountryCode().equals(""))
                        {
                            showConfirmDialog(21017, getString(R.string.popup_title_alert),
                                    getString(R.string.text_input_phonenumber_plz), getString(R.string.ok), getString(R.string.dialog_btn_exit));
                        } else
                        {
                            DialogManager.showMessage(AppState.appContext, getString(R.string.waiting), false);
                            // The last argument "0" differs from the "1" that dialog 100's not-use
                            // listener sends with the stored number.
                            PacketSender.sendPhoneCertifyRequest(phoneDialog.getCountryCode(), phoneDialog.getPhoneNumber(), "0");
                        }
                    } else
                    {
                        // Sends the typed code together with the stored device id; a wait
                        // indicator from messageHelper stays up until a handler branch dismisses
                        // it.
                        messageHelper.showProgress(getString(R.string.confirm_code));
                        PacketSender.sendConfirmCode(phoneDialog.getCertifyNumber(), AppState.userInfoList.get(0).getDeviceId());
                    }
                }
            });
            phoneDialog.setCloseClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // At step 1, closing returns the dialog to number entry without closing it; at
                    // step 0 it clears the in-progress flag and closes.
                    if (certifyStep != 0)
                    {
                        resetPhoneInput();
                    } else
                    {
                        AppState.phoneCertifyInProgress = false;
                        phoneDialog.dismiss();
                    }
                }
            });
            // The country field opens managed list dialog 120, whose item listener writes the
            // chosen code back into this dialog.
            phoneDialog.setCountryClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showDialog(120);
                }
            });

            phoneDialog.show();
            return;

        case R.id.bt_version_update:
            // Opens AppState.updateUrl with ACTION_VIEW and then calls finishActivities(-1);
            // nothing happens when the two version strings are equal.
            if (!AppState.currentVersion.equals(AppState.latestVersion))
            {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(AppState.updateUrl));
                startActivity(intent);
                finishActivities(-1);
            }
            return;

        case R.id.bt_email_certify_state:
            // true marks the certify flow before the request is sent, so a later 159/8900 reply
            // closes the certify dialog and leaves the shown email unchanged.
            emailCertifying = true;

            PacketSender.sendRequest("07");
            return;

        case R.id.bt_terminate:
            // Opens ViewTerminate on top of this screen, which stays in place.
            startActivity(new Intent(this, ViewTerminate.class));
            break;
        }
    }

    /**
     * Sets the static instance, binds the views and click listeners, and fills the screen from the
     * first entry of AppState.userInfoList. It also reads the installed version and sets the
     * update and email-certify buttons to match.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.view_userinfo);
        AppUtils.setStatusBarColor(this, AppState.statusBarColor);
        String lang = AppUtils.getLocaleLanguage(this);

        emailText = (TextView) findViewById(R.id.tv_email);
        phoneText = (TextView) findViewById(R.id.tv_tel_num);
        modelText = (TextView) findViewById(R.id.tv_model);
        versionText = (TextView) findViewById(R.id.tv_version);
        terminateText = (TextView) findViewById(R.id.tv_terminate);
        terminateDateText = (TextView) findViewById(R.id.tv_terminate_date);

        terminateLayout =(RelativeLayout)findViewById(R.id.rl_con9);
        terminateDateLayout = (RelativeLayout)findViewById(R.id.rl_con10);

        emailCertifyButton = (Button) findViewById(R.id.bt_email_certify_state);
        versionUpdateButton = (Button) findViewById(R.id.bt_version_update);
        terminateButton = (Button) findViewById(R.id.bt_terminate);
        emailCertifyButton.setOnClickListener(this);
        versionUpdateButton.setOnClickListener(this);
        terminateButton.setOnClickListener(this);

        findViewById(R.id.tv_login_manager).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.rl_con2).setOnClickListener(this);
        findViewById(R.id.rl_con4).setOnClickListener(this);

        // The list is loaded from the database only when no other code has filled it yet;
        // AppState.appInfoDb must exist at this point.
        if (AppState.userInfoList == null)
        {
            AppState.userInfoList = AppState.appInfoDb.getAll();
        }
        emailText.setText(AppState.userInfoList.get(0).getEmail());

        // An empty or null number shows an input prompt instead. A number with an empty nation is
        // shown alone; otherwise it shows as "+nation number".
        if (AppState.userInfoList.get(0).getPhoneNum() == null
                || AppState.userInfoList.get(0).getPhoneNum().equals(""))
        {
            phoneText.setText(getString(R.string.text_phonenumber_input_plz));
        } else
        {
            String number;
            if (AppState.userInfoList.get(0).getNation().equals(""))
            {
                number = AppState.userInfoList.get(0).getPhoneNum();
            } else
            {
                number = "+" + AppState.userInfoList.get(0).getNation() + " " + AppState.userInfoList.get(0).getPhoneNum();
            }
            phoneText.setText(number);
        }
        // The model row displays the stored device id.
        modelText.setText(AppState.userInfoList.get(0).getDeviceId());

        try
        {
            // Reads versionName of this app's own package; if the package lookup fails,
            // AppState.defaultVersion is shown instead.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            AppState.currentVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException e1)
        {
            e1.printStackTrace();
            AppState.currentVersion = AppState.defaultVersion;
        }

        versionText.setText(AppState.currentVersion);

        // The local copy is what onCreate compares with the installed version;
        // AppState.latestVersion itself is left unchanged.
        String latestVersion = AppState.latestVersion;

        // strip the 3-character prefix from the latest version
        try
        {
            // Example: latestVersion "XYZ1.2.3" with countryPrefix "XYZ" has the prefix at index
            // 0, so substring(3) gives "1.2.3". Any exception, such as a null value, keeps the
            // unstripped string.
            if (AppState.latestVersion.indexOf(AppState.countryPrefix) != -1
                    && AppState.latestVersion.indexOf(AppState.countryPrefix) == 0)
                latestVersion = AppState.latestVersion.substring(3, AppState.latestVersion.length());
        } catch (Exception e)
        {
            latestVersion = AppState.latestVersion;
        }

        // Equal versions show a disabled button in the mint style; otherwise the enabled red
        // update button is shown.
        if (AppState.currentVersion.equals(latestVersion))
        {
            versionUpdateButton.setText(getString(R.string.text_new_version));
            versionUpdateButton.setBackgroundResource(R.drawable.btn_mint_bg_nor);
            versionUpdateButton.setEnabled(false);
        } else
        {
            versionUpdateButton.setText(getString(R.string.text_update));
            versionUpdateButton.setBackgroundResource(R.drawable.btn_s_red_bg_nor);
            versionUpdateButton.setEnabled(true);
        }

        boolean certified_email;
        if (lang != null && lang.equals("ko"))
        {
            // certified_email is true when the state is "N", and that case shows the red, enabled
            // not-certified button that starts certification.
            certified_email = AppState.emailCertifyState.equals("N");
        } else
        {
            certified_email = AppState.emailCertifyState.equals("N");
        }
        if (certified_email)
        {
            emailCertifyButton.setText(getString(R.string.text_not_certifty));
            emailCertifyButton.setBackgroundResource(R.drawable.btn_s_red_bg_nor);
            emailCertifyButton.setEnabled(true);
        } else
        {
            emailCertifyButton.setText(getString(R.string.text_ok_certifty));
            emailCertifyButton.setBackgroundResource(R.drawable.btn_mint_bg_nor);
            emailCertifyButton.setEnabled(false);
        }

    }

    /**
     * Managed dialogs: showDialog calls this only when no cached dialog exists for the id, and the
     * listeners call removeDialog so the next show builds it again. Alerts 140 to 200 share one
     * AlertPopup object that is reconfigured on each build.
     */
    @Override
    protected Dialog onCreateDialog(int dlgid)
    {
        // Ids not handled below return whatever the base class builds.
        Dialog dialog = super.onCreateDialog(dlgid);
        switch (dlgid)
        {
        // Alerts 170 and 180 show the same certify-number error; both buttons only remove the
        // dialog.
        case 170:
            if (alertDialog == null)
            {
                alertDialog = new AlertPopup(this);
            }

            alertDialog.setTitle(getString(R.string.popup_title_alert));
            alertDialog.setMessage(getString(R.string.err_certify_num));
            alertDialog.setOkButton(getString(R.string.ok), new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    removeDialog(170);
                }
            });
            alertDialog.setCancelButton(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    removeDialog(170);
                }
            });
            dialog = alertDialog;

            break;
        case 180:
            if (alertDialog == null)
            {
                alertDialog = new AlertPopup(this);
            }
            alertDialog.setTitle(getString(R.string.popup_title_alert));
            alertDialog.setMessage(getString(R.string.err_certify_num));
            alertDialog.setOkButton(getString(R.string.ok), new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    removeDialog(180);
                }
            });
            alertDialog.setCancelButton(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    removeDialog(180);
                }
            });
            dialog = alertDialog;
            break;
        // After a 6302 or 6303 reply, closing this alert or alert 200 also returns the phone
        // dialog to step 0, so the user must request a new code.
        case 190:
            if (alertDialog == null)
            {
                alertDialog = new AlertPopup(this);
            }
            alertDialog.setTitle(getString(R.string.popup_title_alert));
            alertDialog.setMessage(getString(R.string.confirm_num_number_diff_3));
            alertDialog.setOkButton(getString(R.string.ok), new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    removeDialog(190);
                    resetPhoneInput();
                }
            });
            alertDialog.setCancelButton(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    removeDialog(190);
                    resetPhoneInput();
                }
            });
            dialog = alertDialog;
            break;
        case 200:
            if (alertDialog == null)
            {
                alertDialog = new AlertPopup(this);
            }
            alertDialog.setTitle(getString(R.string.popup_title_alert));
            alertDialog.setMessage(getString(R.string.confirm_num_number_diff_3));
            alertDialog.setOkButton(getString(R.string.ok), new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    removeDialog(200);
                    resetPhoneInput();
                }

            });
            alertDialog.setCancelButton(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    removeDialog(200);
                    resetPhoneInput();
                }

            });

            dialog = alertDialog;
            break;
        // Builds the phone dialog as a managed dialog. Confirm requests a code for the typed
        // number with "0", not-use sends the stored number with "1", and the country field swaps
        // to list dialog 120.
        case 100:
            if (phoneDialog == null)
            {
                phoneDialog = new PhoneNumberChangeDialog(this);
            }

            phoneDialog.setConfirmClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    removeDialog(100);
                    PacketSender.sendPhoneCertifyRequest(phoneDialog.getCountryCode(), phoneDialog.getPhoneNumber(), "0");
                }
            });
            phoneDialog.setCloseClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    removeDialog(100);
                }
            });
            phoneDialog.setNotUseClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    removeDialog(100);
                    PacketSender.sendPhoneCertifyRequest(AppState.userInfoList.get(0).getNation(), AppState.userInfoList.get(0).getPhoneNum(), "1");
                }
            });
            phoneDialog.setCountryClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    removeDialog(100);
                    showDialog(120);
                }
            });

            dialog = phoneDialog;
            break;
        // The list object is built once, from the Korean list when the locale language is "ko" and
        // from AppState.nationCodes otherwise. Later builds keep that list and only reset the
        // title and listeners.
        case 120:
            if (listDialog == null)
            {
                String lang = AppUtils.getLocaleLanguage(this);
                if (lang != null && lang.equals("ko"))
                {
                    listDialog = new AreaCodeDialog(this, Arrays.asList(AppState.koCountryCodes));
                } else
                {
                    listDialog = new AreaCodeDialog(this, Arrays.asList(AppState.nationCodes));
                }
            }
            listDialog.setTitleText(getString(R.string.select_nation_code));
            listDialog.setItemClickListener(nationCodeListener);
            listDialog.setCloseClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    removeDialog(120);
                }
            });
            dialog = listDialog;
            break;
        case 140:
            if (alertDialog == null)
            {
                alertDialog = new AlertPopup(this);
            }

            alertDialog.setTitle(getString(R.string.popup_title_alert));
            alertDialog.setMessage(getString(R.string.sms_fail));
            alertDialog.setOkButton(getString(R.string.ok), new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    removeDialog(140);
                }

            });
            alertDialog.setCancelButton(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    removeDialog(140);
                }

            });

            dialog = alertDialog;
            break;
        case 150:
            if (alertDialog == null)
            {
                alertDialog = new AlertPopup(this);
            }

            alertDialog.setTitle(getString(R.string.popup_title_alert));
            // AppState.requestVerifyCount is read when the dialog is built; because both buttons
            // remove the dialog, each new show rebuilds it with the current count.
            alertDialog.setMessage(getString(R.string.request_verify_ing)
                    + AppState.requestVerifyCount + getString(R.string.request_verify_wait));
            alertDialog.setOkButton(getString(R.string.ok), new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    removeDialog(150);
                }
            });
            alertDialog.setCancelButton(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    removeDialog(150);
                }
            });

            dialog = alertDialog;
            break;

        // Returns the shared progress dialog held by DialogManager instead of building one.
        case 990000:
            return DialogManager.progressDialog;
        }
        return dialog;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The identity check keeps a newer instance's reference when an older instance is
        // destroyed later.
        if (instance == this)
            instance = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
            // The back press is consumed on ACTION_DOWN and calls finishActivities(-1); other keys
            // and actions go to the default handling.
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                finishActivities(-1);
                return true;
            }
            break;
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Makes a new MessageHelper, computes the terminate display date, then sets the subscription
     * rows from AppState.terminateStatus and terminateDateRaw.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        messageHelper = new MessageHelper(messageHandler);

        // the displayed date is one day before the raw date
        String dateString = AppState.terminateDateRaw;
        // A missing or unparseable raw date, such as an empty string, throws inside the try. The
        // stack trace is printed and terminateDateDisplay keeps its previous value.
        try
        {
            Date date = dateFormat.parse(dateString);
            // One day is 1*24*60*60*1000 = 86,400,000 ms, which still fits in an int before being
            // subtracted from the long time.
            long time = date.getTime() - 1 * 24 * 60 * 60 * 1000;
            String dateDisplay = dateFormat.format(new Date(time));
            AppState.terminateDateDisplay = dateDisplay;
        } catch (Exception e)
        {
            e.printStackTrace();

        }
        // An empty status, or status "0" with no raw date, hides all subscription rows. Status "0"
        // with a date shows the rows with a red label and the date, and hides the button. Status
        // "1" shows the row and button with fixed labels and hides the date; any other status
        // leaves visibility as it was.
        if (AppState.terminateStatus.equals("")
                || (AppState.terminateStatus.equals("0") && AppState.terminateDateRaw.equals("")))
        {
            terminateLayout.setVisibility(View.GONE);
            terminateDateLayout.setVisibility(View.GONE);
            terminateDateText.setVisibility(View.GONE);
        } else if (AppState.terminateStatus.equals("0") && !AppState.terminateDateRaw.equals(""))
        {
            terminateLayout.setVisibility(View.VISIBLE);
            terminateDateLayout.setVisibility(View.VISIBLE);
            terminateDateText.setVisibility(View.VISIBLE);
            terminateButton.setVisibility(View.GONE);
            terminateText.setText("구독만료");
            // The color string is ARGB with alpha ff, so the label color is fully opaque.
            terminateText.setTextColor(Color.parseColor("#ffe65041"));
            // The shown date is the shifted display value followed by a fixed suffix, not the raw
            // date.
            terminateDateText.setText(AppState.terminateDateDisplay + " 까지");
        } else if (AppState.terminateStatus.equals("1"))
        {
            terminateLayout.setVisibility(View.VISIBLE);
            terminateDateLayout.setVisibility(View.VISIBLE);
            terminateDateText.setVisibility(View.GONE);
            terminateText.setText("정기결제 중");
            terminateButton.setText("해지하기");
        }

    }
}
