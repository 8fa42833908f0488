/*
 * Shows a single static tutorial page. Each way out of it stores false under the tutorial flag
 * preference, opens ViewTutorial with the oneRemain extra set to true, and finishes with
 * RESULT_OK: either button, the hardware back key, or Yes in dialog 2. On each resume it wraps
 * handler8 in a new MessageHelper. handler8 lets MessageHelper handle a message first; otherwise
 * it reacts to two message codes, either clearing shared PC state in AppState or moving to
 * RandNumInput.
 */
package com.TelsaTo;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.utility.AlertPopup;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

public class ViewTutorialPc1 extends BaseActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
            // Both buttons leave the same way; the flag is committed synchronously before
            // ViewTutorial starts, so it is already false when the next screen opens.
            case R.id.tv_login_manager:

                SharedPreferences pref = getApplicationContext().getSharedPreferences("tutorial_pc_use_20160419", 0);
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean("tutorial_pc_use_20160419", false);
                edit.commit();
                // Built from the application context held in AppState rather than from this
                // activity; ViewTutorial receives oneRemain set to true.
                Intent intent = new Intent(AppState.appContext, ViewTutorial.class);
                intent.putExtra("oneRemain", true);
                startActivity(intent);
                finishActivities(RESULT_OK);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike ViewTutorialPc, this screen has no paging or image loading; it only binds the two
        // exit buttons.
        setContentView(R.layout.view_tutorial_pc3);
        AppUtils.setStatusBarColor(this, AppState.statusBarColor);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tv_login_manager).setOnClickListener(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // The base class builds any dialog it knows; this switch only sees ids it declines.
        Dialog d = super.onCreateDialog(id);
        if (d != null) return d;

        switch (id) {
            case 990000:
                return DialogManager.progressDialog;

            case 2:
                // Reuses the inherited alertDialog and sets all of its content again on each
                // build.
                if (alertDialog == null) alertDialog = new AlertPopup(this);
                alertDialog.setTitle(getString(R.string.popup_title_alert));
                alertDialog.setCheckBoxVisible(Boolean.TRUE);
                alertDialog.setMessage(getString(R.string.mobile_tutorial_cancel));
                alertDialog.setPositiveButton(getString(R.string.yes), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        removeDialog(2);

                        // When the checkbox is ticked, tutorial_viewing is also set to false
                        // before the usual exit.
                        if (alertDialog.isChecked()) {
                            SharedPreferences pref = getApplicationContext().getSharedPreferences("tutorial_viewing", 0);
                            SharedPreferences.Editor edit = pref.edit();
                            edit.putBoolean("tutorial_viewing", false);
                            edit.commit();
                        }

                        SharedPreferences pref = getApplicationContext().getSharedPreferences("tutorial_pc_use_20160419", 0);
                        SharedPreferences.Editor edit = pref.edit();
                        edit.putBoolean("tutorial_pc_use_20160419", false);
                        edit.commit();
                        Intent intent = new Intent(AppState.appContext, ViewTutorial.class);
                        intent.putExtra("oneRemain", true);
                        startActivity(intent);
                        finishActivities(RESULT_OK);
                    }
                });

                alertDialog.setNegativeButton(getString(R.string.no), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        removeDialog(2);
                    }
                });
                return alertDialog;

            default:
                break;
        }

        return null;
    }

    /**
     * Created when the activity is constructed, so it is bound to that thread's looper; any
     * message for which MessageHelper.handleMessage returns true stops there.
     */
    public Handler handler8 = new Handler() {
        // 当有消息发送出来的时候就执行Handler的这个方法
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (MessageHelper.handleMessage(msg)) return;
            switch (msg.what) {
                // Code 134 with arg1 6600 marks the PC as disconnected and clears the loaded flags
                // of the template and beneficiary lists; other arg1 values do nothing.
                case 134:
                    if (msg.arg1 == 6600) {
                        AppState.pcConnected = false;
                        AppState.templateListLoaded = false;
                        AppState.beneficiaryListLoaded = false;
                    }
                    break;

                // Code 148 always dismisses the popup first; only arg1 7900 moves on to
                // RandNumInput and closes this screen.
                case 148:
                    DialogManager.dismissPopup();
                    if (msg.arg1 == 7900) {
                        startActivity(new Intent(AppState.appContext, RandNumInput.class));
                        finishActivities(RESULT_OK);
                    }
                    break;
            }

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen the same way as the buttons; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            SharedPreferences pref = getApplicationContext().getSharedPreferences("tutorial_pc_use_20160419", 0);
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean("tutorial_pc_use_20160419", false);
            edit.commit();
            Intent intent = new Intent(AppState.appContext, ViewTutorial.class);
            intent.putExtra("oneRemain", true);
            startActivity(intent);
            finishActivities(RESULT_OK);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new MessageHelper around handler8 is constructed on every resume, not once in
        // onCreate.
        new MessageHelper(handler8);
    }

}
