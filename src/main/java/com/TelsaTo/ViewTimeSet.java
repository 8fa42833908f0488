/*
 * Lets the user pick an automatic logout interval from six radio-style rows and saves it. onCreate
 * marks the timelock_click_check preference, restores the stored choice from the logout_time
 * preference and highlights its row; each row click updates the logoutTime field and moves the
 * highlight. Back, the header link and the back key all go through saveAndExit, which stores the
 * field, sends the time to the server, opens ViewAccAndKeyboardSetting and closes this screen.
 * Each timed row stores its minute label times 60; for example, rl_time_set_15 stores 900.
 */
package com.TelsaTo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

public class ViewTimeSet extends BaseActivity implements View.OnClickListener {
    /**
     * This default matches the no-time row; onCreate overwrites it from preferences before any
     * click can happen.
     */
    String logoutTime = "999999999";

    ImageView noTimeImage;
    ImageView time5Image;
    ImageView time10Image;
    ImageView time15Image;
    ImageView time30Image;
    ImageView time60Image;

    /**
     * Resets all six indicators to unselected; every selection path calls this before marking one
     * row, so exactly one row shows as selected.
     */
    public void clearSelection() {
        noTimeImage.setBackgroundResource(R.drawable.btn_radio_nor);
        time5Image.setBackgroundResource(R.drawable.btn_radio_nor);
        time10Image.setBackgroundResource(R.drawable.btn_radio_nor);
        time15Image.setBackgroundResource(R.drawable.btn_radio_nor);
        time30Image.setBackgroundResource(R.drawable.btn_radio_nor);
        time60Image.setBackgroundResource(R.drawable.btn_radio_nor);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.tv_login_manager:
                // 콜백 시간 저장
                saveAndExit();
                break;
            case R.id.rl_no_time_set:
                // Clicks only change the field and the highlight; nothing is stored until
                // saveAndExit runs.
                logoutTime = "999999999";
                clearSelection();
                noTimeImage.setBackgroundResource(R.drawable.btn_radio_sel);
                break;
            case R.id.rl_time_set_5:
                logoutTime = "300";
                clearSelection();
                time5Image.setBackgroundResource(R.drawable.btn_radio_sel);
                break;
            case R.id.rl_time_set_10:
                logoutTime = "600";
                clearSelection();
                time10Image.setBackgroundResource(R.drawable.btn_radio_sel);
                break;
            case R.id.rl_time_set_15:
                logoutTime = "900";
                clearSelection();
                time15Image.setBackgroundResource(R.drawable.btn_radio_sel);
                break;
            case R.id.rl_time_set_30:
                logoutTime = "1800";
                clearSelection();
                time30Image.setBackgroundResource(R.drawable.btn_radio_sel);
                break;
            case R.id.rl_time_set_60:
                logoutTime = "3600";
                clearSelection();
                time60Image.setBackgroundResource(R.drawable.btn_radio_sel);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_time_set);
        AppUtils.setStatusBarColor(this, AppState.statusBarColor);
        // timelock_click_check is written as true each time the screen opens, and commit stores it
        // synchronously.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("timelock_click_check", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("timelock_click_check", "true");
        editor.commit();

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tv_login_manager).setOnClickListener(this);
        findViewById(R.id.rl_no_time_set).setOnClickListener(this);
        findViewById(R.id.rl_time_set_5).setOnClickListener(this);
        findViewById(R.id.rl_time_set_10).setOnClickListener(this);
        findViewById(R.id.rl_time_set_15).setOnClickListener(this);
        findViewById(R.id.rl_time_set_30).setOnClickListener(this);
        findViewById(R.id.rl_time_set_60).setOnClickListener(this);

        noTimeImage = (ImageView) findViewById(R.id.iv_no_time_set);
        time5Image = (ImageView) findViewById(R.id.iv_time_set_5);
        time10Image = (ImageView) findViewById(R.id.iv_time_set_10);
        time15Image = (ImageView) findViewById(R.id.iv_time_set_15);
        time30Image = (ImageView) findViewById(R.id.iv_time_set_30);
        time60Image = (ImageView) findViewById(R.id.iv_time_set_60);

        SharedPreferences logoutTimePref = getApplicationContext().getSharedPreferences("logout_time", Activity.MODE_PRIVATE);
        // A missing or unrecognized stored value falls to the last branch, which writes 999999999
        // and selects the no-time row.
        logoutTime = logoutTimePref.getString("logout_time", null);

        ImageView image;
        clearSelection();
        if (logoutTime != null && logoutTime.equals("999999999")) {
            image = noTimeImage;
        } else if (logoutTime != null && logoutTime.equals("300")) {
            image = time5Image;
        } else if (logoutTime != null && logoutTime.equals("600")) {
            image = time10Image;
        } else if (logoutTime != null && logoutTime.equals("900")) {
            image = time15Image;
        } else if (logoutTime != null && logoutTime.equals("1800")) {
            image = time30Image;
        } else if (logoutTime != null && logoutTime.equals("3600")) {
            image = time60Image;
        } else {
            logoutTimePref = getApplicationContext().getSharedPreferences("logout_time", Activity.MODE_PRIVATE);
            editor = logoutTimePref.edit();
            editor.putString("logout_time", "999999999");
            editor.commit();

            image = noTimeImage;
        }
        image.setBackgroundResource(R.drawable.btn_radio_sel);
        // Re-reading after the default may have been written keeps the field equal to the stored
        // value; for example, a null read becomes 999999999.
        logoutTimePref = getApplicationContext().getSharedPreferences("logout_time", Activity.MODE_PRIVATE);
        logoutTime = logoutTimePref.getString("logout_time", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key-down saves and exits like the back button, and returning true stops the base
        // class from also handling it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 콜백 시간 저장
                    saveAndExit();
                    return true;
                }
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
    }

    public void saveAndExit() {
        SharedPreferences logoutTimePref = getApplicationContext().getSharedPreferences("logout_time", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = logoutTimePref.edit();
        editor.putString("logout_time", logoutTime);
        editor.commit();
        // commit finishes before sendLogoutTime runs, so the value is saved before the request;
        // the packet uses AppUtils.getLogoutTime rather than the field directly.
        PacketSender.sendLogoutTime(AppState.userId, AppUtils.getLogoutTime(this));
        // Exiting always opens ViewAccAndKeyboardSetting before finishing, whichever screen opened
        // this one.
        Intent returnIntent = new Intent(ViewTimeSet.this, ViewAccAndKeyboardSetting.class);
        startActivity(returnIntent);
        finishActivities(RESULT_OK);
    }
}
