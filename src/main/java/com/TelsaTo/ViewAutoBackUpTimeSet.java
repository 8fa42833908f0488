/*
 * Lets the user pick an automatic backup interval of 1, 3 or 6 and stores it both in the
 * auto_backup_time preference and on the server. onCreate reads the stored value into
 * nSavedBackupTime and nSelectBackupTime and marks the matching radio icon. Radio taps only change
 * nSelectBackupTime and the icons. Leaving through the back button, the title text or the back key
 * goes through saveBackupTime, which finishes at once when nothing changed and otherwise sends the
 * new value and leaves closing to messageHandler. messageHandler also drives the email
 * certification dialog that onCreate may start when the email status is unconfirmed.
 */
package com.TelsaTo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.CertifyDialog;

public class ViewAutoBackUpTimeSet extends BaseActivity implements View.OnClickListener{


    ImageView timeSet1Icon;
    ImageView timeSet3Icon;
    ImageView timeSet6Icon;


    /**
     * Value read from preferences in onCreate; saveBackupTime compares against it to decide
     * whether anything must be stored and sent. It is not updated after a save.
     */
    int nSavedBackupTime = 0;
    /**
     * Interval currently chosen on screen, one of 1, 3 or 6 once onCreate has run.
     */
    int nSelectBackupTime = 3;

    /**
     * Created on the first certification mail result with arg1 7400 and reused afterwards; the
     * 8900 branch of message 159 dismisses it.
     */
    public CertifyDialog certifyDialog = null;

    /**
     * Resets all three icons to the unselected drawable; each radio case calls it before marking
     * its own icon, so exactly one icon shows as selected.
     */
    public void clearRadioSelection(){
        timeSet1Icon.setBackgroundResource(R.drawable.btn_radio_nor);
        timeSet3Icon.setBackgroundResource(R.drawable.btn_radio_nor);
        timeSet6Icon.setBackgroundResource(R.drawable.btn_radio_nor);
    }


    @Override
    public void onClick(View v) {
        // The back button and the title text share the save path; the three row taps only record
        // the choice and repaint the icons, and nothing is stored until the screen is left.
        switch(v.getId()){
            case R.id.btn_back:
            case R.id.tv_login_manager: {
                saveBackupTime();
            }
            break;

            case R.id.rl_time_set_1: {
                nSelectBackupTime = 1;
                clearRadioSelection();
                timeSet1Icon.setBackgroundResource(R.drawable.btn_radio_sel);
            }
            break;

            case R.id.rl_time_set_3: {
                nSelectBackupTime = 3;
                clearRadioSelection();
                timeSet3Icon.setBackgroundResource(R.drawable.btn_radio_sel);
            }
            break;
            case R.id.rl_time_set_6: {
                nSelectBackupTime = 6;
                clearRadioSelection();
                timeSet6Icon.setBackgroundResource(R.drawable.btn_radio_sel);
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_autobackup_set);
        AppUtils.setStatusBarColor(this, AppState.statusBarColor);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tv_login_manager).setOnClickListener(this);
        findViewById(R.id.rl_time_set_1).setOnClickListener(this);
        findViewById(R.id.rl_time_set_3).setOnClickListener(this);
        findViewById(R.id.rl_time_set_6).setOnClickListener(this);

        timeSet1Icon = (ImageView)findViewById(R.id.iv_time_set_1);
        timeSet3Icon = (ImageView)findViewById(R.id.iv_time_set_3);
        timeSet6Icon = (ImageView)findViewById(R.id.iv_time_set_6);


        // A missing key defaults to 3. Both fields start equal, so leaving without touching a row
        // finishes immediately.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("auto_backup_time", Activity.MODE_PRIVATE);
        nSelectBackupTime = prefs.getInt("auto_backup_time", 3);
        nSavedBackupTime = nSelectBackupTime;

        clearRadioSelection();

        if(nSelectBackupTime == 1){
            timeSet1Icon.setBackgroundResource(R.drawable.btn_radio_sel);
        }else if(nSelectBackupTime == 3){
            timeSet3Icon.setBackgroundResource(R.drawable.btn_radio_sel);
        }else if(nSelectBackupTime == 6){
            timeSet6Icon.setBackgroundResource(R.drawable.btn_radio_sel);
        }else{
            // unsupported stored value: fall back to 3
            nSelectBackupTime = 3;
            timeSet3Icon.setBackgroundResource(R.drawable.btn_radio_sel);
            // The corrected 3 is written back, but nSavedBackupTime keeps the unsupported value: a
            // stored 4 gives nSavedBackupTime 4 and nSelectBackupTime 3, so leaving without a tap
            // still sends "3" to the server.
            SharedPreferences prefs2 = getApplicationContext().getSharedPreferences("auto_backup_time", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs2.edit();
            editor.putInt("auto_backup_time", 3);
            editor.commit();
        }


        // Null, empty or N all count as unconfirmed and start a certification mail request, whose
        // reply arrives as message 144 in messageHandler. Once a 8900 result sets the status to Y,
        // later visits skip the request.
        if(AppState.emailStatus == null || AppState.emailStatus.equals("") || AppState.emailStatus.equals("N")) {
            PacketSender.requestEmailCertify("07");
        }
}

    /**
     * Only a changed selection is written and sent. The preference is committed before the server
     * answers, and the screen stays open until message 170 with arg1 9900 closes it. Example:
     * stored 6, user taps the 1 row and presses back, so 1 is written and "1" is sent.
     */
    public void saveBackupTime(){
        if(nSavedBackupTime != nSelectBackupTime){
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("auto_backup_time", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("auto_backup_time", nSelectBackupTime);
            editor.commit();
            
            PacketSender.sendAutoBackupTime(String.valueOf(nSelectBackupTime));
        }else{
            finishActivities(Activity.RESULT_OK);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Consumes the back key press so the default finish does not run and the selection is
        // saved through the same path as the back button.
        if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getAction() == KeyEvent.ACTION_DOWN))
        {
            saveBackupTime();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        new CertTranHandler(messageHandler);


    }


    /**
     * Created during construction on the main thread, so it runs on the main looper and can touch
     * views and dialogs.
     */
    public Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // CertTranHandler.handleMessage sees each message first; a true result means the
            // message was consumed and none of the cases below run.
            boolean result = CertTranHandler.handleMessage(msg);
            if (result) return;

            // Branches that fall through to the shared alert fill these; branches that show their
            // own dialog return early.
            String title = "";
            String contents = "";

            switch (msg.what) {
                case 159: // email certification result
                    DialogManager.dismissMessageDialog();
                    switch (msg.arg1) {
                        case 8900:
                            title = getString(R.string.popup_title_alert);
                            contents = getString(R.string.text_email_certify_suc);
                            // certifyDialog is only assigned in the 7400 branch of message 144, so
                            // this result is expected after that dialog was shown.
                            certifyDialog.dismiss();
                            AppState.emailStatus = "Y";
                            break;
                        case 8901:
                            title = getString(R.string.popup_title_alert);
                            contents = getString(R.string.text_fail_email_certify);
                            break;
                        case 8902:

                            // arg2 carries a count that is formatted into the message text; the
                            // early return keeps the shared alert below from showing a second
                            // dialog.
                            int nCount = msg.arg2;
                            showAlert(10018, getString(R.string.popup_title_alert),
                                    getResources().getString(R.string.email_certify_diff, nCount), getString(R.string.ok));
                            return;

                        case 8904:
                            title = getString(R.string.popup_title_alert);
                            contents = getString(R.string.no_member);
                            break;
                        default:
                            title = getString(R.string.popup_title_alert);
                            contents = getString(R.string.unknown_error);
                            break;
                    }
                    showAlert(10018, title, contents, getString(R.string.ok));
                    break;
                case 144: // certification mail request result
                    DialogManager.dismissMessageDialog();
                    switch (msg.arg1) {
                        case 7400:

                            if(certifyDialog == null){
                                certifyDialog = new CertifyDialog(AppState.currentContext);
                            }


                            certifyDialog.setTitleText(getString(R.string.text_email_change_certify));
                            // Not closable, so the only ways out are confirming a number or the
                            // close button, which also finishes this screen.
                            certifyDialog.setClosable(false);
                            // Expects appInfoList to hold at least one entry; the email of its
                            // first entry is shown in the dialog.
                            certifyDialog.setEmail(AppState.appInfoList.get(0).getEmail());
                            certifyDialog.showInputField();
                            certifyDialog.setInputText("");
                            certifyDialog.setDescription(getString(R.string.text_email_change_certify_des));

                            certifyDialog.setOnConfirmClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // An empty entry only shows a warning and sends nothing;
                                    // otherwise a waiting message stays up until message 159
                                    // dismisses it.
                                    if(certifyDialog.getInputText().equals("")){
                                        showConfirmDialog(10018, getString(R.string.popup_title_alert), getString(R.string.empty_certify_num), getString(R.string.ok), getString(R.string.dialog_btn_exit));
                                    }else{
                                        DialogManager.showMessage(AppState.currentContext, getString(R.string.waiting), false);
                                        PacketSender.sendCertifyNumber(certifyDialog.getInputText());
                                    }


                                }
                            });

                            certifyDialog.setOnCloseClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    certifyDialog.dismiss();
                                    finishActivities(Activity.RESULT_OK);
                                }
                            });

                            certifyDialog.show();

                            return;
                        case 7402:
                            title = getString(R.string.popup_title_alert);
                            contents = getString(R.string.exit_email_certify);
                            break;
                        case 7401:
                        case 7403:
                            title = getString(R.string.popup_title_alert);
                            contents = getString(R.string.certify_email_fail);
                            break;
                        // Any other arg1 returns without showing an alert.
                        default:
                            return;
                    }
                    showAlert(10018, title, contents, getString(R.string.ok));
                    break;
                case 170: // auto backup time save result
                    DialogManager.dismissMessageDialog();

                    // Only 9900 closes the screen. Any other result shows an alert and keeps the
                    // user here, and because nSavedBackupTime still differs, leaving again stores
                    // and sends the value again.
                    switch (msg.arg1) {
                        case 9900:
                            finishActivities(Activity.RESULT_OK);
                            return;

                        case 9901:
                            title = getString(R.string.popup_title_alert);
                            contents = getString(R.string.no_member);
                            break;
                        default:
                            title = getString(R.string.popup_title_alert);
                            contents = getString(R.string.unknown_error);
                            break;
                    }

                    showAlert(10022, title, contents, getString(R.string.ok));
                    break;
                default:
                    break;
            }
        }
    };

}
