/*
 * Help menu that sends each row tap to a destination: AgreeSub with mode 1 or 4, ViewFAQ,
 * ViewLeave, or an email composer addressed to AppState.supportEmail. Every row except rl_facebook
 * first calls AppUtils.tryAcquireSlow() and returns when it is false. The rl_facebook row opens
 * nothing itself; it stores a language-dependent web address in preferences and closes the screen.
 */
package com.TelsaTo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

public class ViewHelp extends BaseActivity implements View.OnClickListener{


    @Override
    public void onClick(View v) {
        Intent i = null;
        switch(v.getId()){
            case R.id.btn_back:
            case R.id.tv_login_manager: {

                // Returning here skips the finish, so a tap refused by tryAcquireSlow() leaves the
                // screen open.
                if(!AppUtils.tryAcquireSlow()){
                    return;
                }

                finishActivities(Activity.RESULT_OK);
            }
            break;

            case R.id.rl_use:
            {

                if(!AppUtils.tryAcquireSlow()){
                    return;
                }


                i = new Intent(AppState.currentContext, AgreeSub.class);
                // Only the mode extra differs between this row and rl_defence, which passes 4.
                i.putExtra("mode",1);
                this.startActivity(i);
            }
            break;
            case R.id.rl_defence: {
                if(!AppUtils.tryAcquireSlow()){
                    return;
                }

                i = new Intent(AppState.currentContext, AgreeSub.class);
                i.putExtra("mode",4);
                this.startActivity(i);
            }
            break;
            case R.id.rl_faq: {

                if(!AppUtils.tryAcquireSlow()){
                    return;
                }


                i = new Intent(AppState.currentContext, ViewFAQ.class);
                this.startActivity(i);
            }
            break;

            case R.id.rl_facebook: {
                // This row has no tryAcquireSlow() gate. Only the language code ko selects the
                // first address; a null or any other language selects the second.
                String languageName = AppUtils.getLocaleLanguage(this);

                if (languageName != null && languageName.equals("ko")) {
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("go_web_url",
                            Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // Written under the go_web_url key of the go_web_url preference file; commit
                    // writes it synchronously before the finish below runs.
                    editor.putString("go_web_url", "http://m.facebook.com/passhelper");
                    editor.commit();
                } else {
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("go_web_url",
                            Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("go_web_url", "http://m.facebook.com/passhelperEnglish");
                    editor.commit();
                }

                // Closes this screen after saving the address instead of opening a browser here.
                finishActivities(Activity.RESULT_OK);
            }
            break;

            case R.id.rl_qua:
            {

                if(!AppUtils.tryAcquireSlow()){
                    return;
                }


                // EXTRA_EMAIL takes a String array, so the single support address is wrapped in
                // one.
                String[] strMails = {AppState.supportEmail};


                i = new Intent(Intent.ACTION_SEND);

                i.setType("text/plain");

                i.putExtra(Intent.EXTRA_EMAIL, strMails);

                i.putExtra(Intent.EXTRA_SUBJECT, "");

                i.putExtra(Intent.EXTRA_TEXT, "");

                // The chosen mail app starts in a new task.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(i);
            }
            break;
            case R.id.rl_leave:{

                if(!AppUtils.tryAcquireSlow()){
                    return;
                }


                i = new Intent(AppState.currentContext, ViewLeave.class);
                this.startActivity(i);
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_help);
        AppUtils.setStatusBarColor(this, AppState.statusBarColor);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tv_login_manager).setOnClickListener(this);
        findViewById(R.id.rl_use).setOnClickListener(this);
        findViewById(R.id.rl_defence).setOnClickListener(this);
        findViewById(R.id.rl_faq).setOnClickListener(this);
        findViewById(R.id.rl_qua).setOnClickListener(this);
        findViewById(R.id.rl_facebook).setOnClickListener(this);
        findViewById(R.id.rl_leave).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The hardware back key finishes without the tryAcquireSlow() gate.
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
