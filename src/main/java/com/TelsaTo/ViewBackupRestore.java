/*
 * Menu screen with two buttons that open ViewBackUp, passing an int extra type of 1 for the backup
 * button and 2 for the restore button, plus back controls that close it. Each click action runs
 * only when AppUtils.tryAcquireSlow() returns true; otherwise the tap is dropped.
 */
package com.TelsaTo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

public class ViewBackupRestore extends BaseActivity implements View.OnClickListener{

    @Override
    public void onClick(View v) {
        Intent i = null;
        switch(v.getId()){
            case R.id.btn_back:
            case R.id.tv_login_manager: {
                if(AppUtils.tryAcquireSlow()) {
                    finishActivities(Activity.RESULT_OK);
                }
            }
            break;

            case R.id.backup_btn:
            {
                if(AppUtils.tryAcquireSlow()) {


                    // This screen is not finished here, so returning from ViewBackUp lands back on
                    // it.
                    i = new Intent(AppState.currentContext, ViewBackUp.class);
                    i.putExtra("type", 1);
                    this.startActivity(i);
                }
            }
            break;
            case R.id.restore_btn:
            {
                if(AppUtils.tryAcquireSlow()) {


                    i = new Intent(AppState.currentContext, ViewBackUp.class);
                    // Same target as the backup button; only the type extra differs.
                    i.putExtra("type", 2);
                    this.startActivity(i);
                }
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_back_restore);
        AppUtils.setStatusBarColor(this, AppState.statusBarColor);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tv_login_manager).setOnClickListener(this);
        findViewById(R.id.backup_btn).setOnClickListener(this);
        findViewById(R.id.restore_btn).setOnClickListener(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The hardware back key finishes directly, without the tryAcquireSlow() check that the
        // on-screen back controls use.
        if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getAction() == KeyEvent.ACTION_DOWN))
        {
            finishActivities(Activity.RESULT_OK);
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
    }

}
