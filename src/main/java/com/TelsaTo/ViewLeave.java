package com.TelsaTo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

/**
 * Leaving the service, opened from ViewHelp: the user writes the reason and confirms; the PIN
 * check (ViewPinCheckLoadData) then sends the withdrawal with that reason ("whitdraw_text").
 */
public class ViewLeave extends BaseActivity implements View.OnClickListener {

    EditText reasonEdit;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.tv_login_manager:
                finishActivities(Activity.RESULT_OK);
                break;
            case R.id.bt_leave:
                String reason = reasonEdit.getText().toString().trim();
                // The PIN check sends the withdrawal only with a reason.
                if (reason.equals("")) {
                    showAlert(10018, getString(R.string.popup_title_alert), getString(R.string.leave_reason_empty), getString(R.string.ok));
                    return;
                }
                Intent intent = new Intent(this, ViewPinCheckLoadData.class);
                intent.putExtra("whitdraw_text", reason);
                startActivity(intent);
                finishActivities(Activity.RESULT_OK);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_leave);
        AppUtils.setStatusBarColor(this, AppState.statusBarColor);
        reasonEdit = (EditText) findViewById(R.id.et_leave_reason);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tv_login_manager).setOnClickListener(this);
        findViewById(R.id.bt_leave).setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishActivities(Activity.RESULT_OK);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
