/*
 * Runs the send screen: while a PC login is pending it shows a transfer layout with a looping wifi
 * animation, and once a login succeeds it swaps to a check layout with a one-shot completion
 * animation. Results arrive as messages on messageHandler. An account-selection code picks an
 * account and sends its mail. A credential-request code verifies and decrypts that account's
 * stored secrets, encrypts them and sends them. A success code records the login and schedules the
 * swap to the completed view. The OK button then leads to a tutorial, an invite or review prompt,
 * or the main page, depending on stored preference flags.
 */
package com.TelsaTo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.TelsaTo.database.LoginInfoDbHelper;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.observer.ActivityNavigator;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.utility.AlertPopup;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

public class Sending extends BaseActivity implements View.OnClickListener
{
    WebView webView;

    Button valueButton;
    RelativeLayout transLayout;
    RelativeLayout checkLayout;
    Handler delayHandler;
    Runnable completeRunnable;
    /**
     * Replaced when the completion animation is installed, so pause, resume and destroy always act
     * on whichever drawable is currently on wifiImage.
     */
    AnimationDrawable wifiAnimation = null;
    ImageView wifiImage = null;
    AccountInfo selectedPc = null;
    boolean loginSuccess;

    @SuppressLint("ResourceType")
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.view_send);
        AppUtils.setStatusBarColor(this, AppState.statusBarColor);
        // messageHandler is already assigned here because field initializers run before onCreate;
        // CertTranHandler also gets first look at every message in handleMessage.
        new CertTranHandler(messageHandler);

        // When this tutorial flag is set, the screen opens straight in its finished state and
        // pcSendReady is true at once; otherwise it shows the transfer state, leaves pcSendReady
        // false until result 6000 arrives, and reports an event through PacketSender.
        if (getApplicationContext().getSharedPreferences("tutorial_pc_use_20160419", 0).getBoolean("tutorial_pc_use_20160419", false)) {

            webView = (WebView)findViewById(R.id.wv_webview);

            // 전송 화면 팝업 웹뷰 처리
            String locale = AppUtils.getLocaleLanguage(AppState.appContext);
            // The popup page is shown only for the Korean locale while PopupInfo marks the popup
            // open and inside its display window; a null locale takes the GONE branch.
            if(locale != null && locale.equals("ko") && PopupInfo.getInstance(Sending.this.getApplicationContext()).certSendPopupOpen && PopupInfo.getInstance(Sending.this.getApplicationContext()).isCertSendPopupTime() ){
                // Color 0 is fully transparent, so the loaded page is drawn over the send layout
                // instead of on a white box.
                webView.setBackgroundColor(0);
                webView.setVisibility(View.VISIBLE);

                webView.loadUrl(PopupInfo.getInstance(Sending.this.getApplicationContext()).certSendPopupDisplayUrl);
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // Only the first touch-down acts: it opens the popup's download URL and
                        // exits the app. Returning false leaves the event to the WebView as well.
                        if(event.getAction() == MotionEvent.ACTION_DOWN){
                            String cureDownloadUrl = PopupInfo.getInstance(Sending.this.getApplicationContext()).certSendPopupDownloadUrl;
                            ActivityNavigator.navigateTo(AppState.appContext, cureDownloadUrl, null);
                            Sending.this.exitApp();
                        }
                        return false;
                    }
                });
            }else {
                webView.setVisibility(View.GONE);
            }

            transLayout = (RelativeLayout)findViewById(R.id.rl_trans);
            checkLayout = (RelativeLayout)findViewById(R.id.rl_check);
            valueButton = (Button)findViewById(R.id.rl_value);
            valueButton.setOnClickListener(this);
            valueButton.setText(getString(R.string.ok));
            transLayout.setVisibility(View.INVISIBLE);
            checkLayout.setVisibility(View.VISIBLE);
            wifiImage = (ImageView)findViewById(R.id.iv_wifi);
            wifiImage.setBackgroundResource(R.anim.send_complete_animation);
            wifiAnimation = (AnimationDrawable)wifiImage.getBackground();
            // One-shot makes the completion animation play once and stay on its last frame instead
            // of looping.
            wifiAnimation.setOneShot(true);
            wifiAnimation.start();

            AppState.sendPageVisible = true;
            AppState.pcSendReady = true;
        }
        else {
            AppState.sendPageVisible = true;
            AppState.pcSendReady = false;

            webView = (WebView)findViewById(R.id.wv_webview);

            // 전송 화면 팝업 웹뷰 처리
            String locale = AppUtils.getLocaleLanguage(AppState.appContext);
            // Same popup handling as in the finished-state branch.
            if(locale != null && locale.equals("ko") && PopupInfo.getInstance(Sending.this.getApplicationContext()).certSendPopupOpen && PopupInfo.getInstance(Sending.this.getApplicationContext()).isCertSendPopupTime() ){
                webView.setBackgroundColor(0);
                webView.setVisibility(View.VISIBLE);

                webView.loadUrl(PopupInfo.getInstance(Sending.this.getApplicationContext()).certSendPopupDisplayUrl);
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_DOWN) {
                            String cureDownloadUrl = PopupInfo.getInstance(Sending.this.getApplicationContext()).certSendPopupDownloadUrl;
                            ActivityNavigator.navigateTo(AppState.appContext, cureDownloadUrl, null);
                            Sending.this.exitApp();
                        }
                        return false;
                    }
                });
            }else {
                webView.setVisibility(View.GONE);
            }

            wifiImage = (ImageView)findViewById(R.id.iv_wifi);
            wifiImage.setBackgroundResource(R.anim.send_wifi_animation);
            wifiAnimation = (AnimationDrawable)wifiImage.getBackground();
            wifiAnimation.start();
            transLayout = (RelativeLayout)findViewById(R.id.rl_trans);
            checkLayout = (RelativeLayout)findViewById(R.id.rl_check);
            valueButton = (Button)findViewById(R.id.rl_value);
            valueButton.setOnClickListener(this);
            valueButton.setText(getString(R.string.ok));
            transLayout.setVisibility(View.VISIBLE);
            checkLayout.setVisibility(View.INVISIBLE);

            // Sent only when the screen starts in the waiting state.
            PacketSender.sendEvent("159716");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Failures are swallowed so onPause finishes even if a view is in a bad state.
        // WebView.pauseTimers pauses JavaScript timers for every WebView in the process, not just
        // this one.
        try {
            if(webView != null)
                webView.pauseTimers();
        }catch (Exception e){

        }
        try {
            if(wifiAnimation != null)
                wifiAnimation.stop();
        }catch (Exception e){

        }
    }

    @Override
    public void onResume() {
        super.onResume();


        try {
            if(webView != null)
                webView.resumeTimers();
        }catch (Exception e){

        }
        try {
            // Restarts the animation only while the check layout is hidden, that is, while still
            // waiting; the finished one-shot animation is not replayed on resume.
            if(checkLayout != null && checkLayout.getVisibility() != View.VISIBLE && wifiAnimation != null)
                wifiAnimation.start();
        }catch (Exception e){

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // delayHandler stays null until a 6000 result arrives; removing the pending runnable keeps
        // it from touching views after the activity is gone.
        if (delayHandler != null)
            delayHandler.removeCallbacks(completeRunnable);
        wifiAnimation.stop();
    }

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper. msg.what
     * selects the command and msg.arg1 carries its result code.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (CertTranHandler.handleMessage(msg))
                return;

            switch( msg.what )
            {
                case 111:
                {
                    int subCmd = msg.arg1;
                    break;
                }
                case 112:
                {
                    // Result 5900 asks for an account to be chosen; AppState.accountList must hold
                    // an entry at the chosen index, or get throws.
                    if( msg.arg1 == 5900 )
                    {
                        // Outside the partner selection, the first account is always used.
                        if( !AppState.selectPartnerMode )
                            AppState.selectedIndex = 0;

                        // Example: outside partner mode with selectedIndex 3, the index is reset
                        // to 0 and the first account's mail is sent.
                        selectedPc = AppState.accountList.get(AppState.selectedIndex);
                        PacketSender.selectAccount(selectedPc.mail);
                    }
                    break;
                }
                case 113:
                {

                    switch( msg.arg1 )
                    {
                        case 6000:
                            // Records the success as the string "true" in its own preferences
                            // file; commit writes synchronously before continuing.
                            final String FILENAME = "pc_login_success";

                            DialogManager.dismissMessageDialog();
                            SharedPreferences prefs = getApplicationContext().getSharedPreferences(FILENAME, 0);
                            prefs.edit().putString(FILENAME, "true").commit();

                            selectedPc = AppState.accountList.get(AppState.selectedIndex);
                            // Example: an account with visitCount 4 is stored as 5, keyed by its
                            // index. Only the database row is updated, not the in-memory field.
                            int visitCount = selectedPc.visitCount + 1;
                            AppState.loginInfoDb.updateVisitCount(selectedPc.index, visitCount);
                            loginSuccess = true;

                            AppState.pcSendReady = true;
                            // A fresh Handler and runnable are created on each success, replacing
                            // any earlier ones held in the fields.
                            delayHandler = new Handler();
                            // Runs 1500 ms after the success: it swaps to the check layout, stops
                            // the looping animation and installs the one-shot completion
                            // animation.
                            completeRunnable = new Runnable() {
                                @SuppressLint("ResourceType")
                                @Override
                                public void run() {
                                    transLayout.setVisibility(View.INVISIBLE);
                                    checkLayout.setVisibility(View.VISIBLE);
                                    wifiAnimation.stop();
                                    wifiImage.setBackgroundResource(R.anim.send_complete_animation);
                                    // setBackgroundResource installs a new drawable, so it must be
                                    // read back before starting it, or the old stopped one would
                                    // be started.
                                    wifiAnimation = (AnimationDrawable) wifiImage.getBackground();
                                    wifiAnimation.setOneShot(true);
                                    wifiAnimation.start();
                                    // Clears any other queued posts of this same runnable.
                                    delayHandler.removeCallbacks(completeRunnable);
                                }
                            };
                            delayHandler.postDelayed(completeRunnable, 1500);

                            break;
                        // These three failure codes share one alert offering an exit button; any
                        // other arg1 under this command is ignored.
                        case 6001:
                        case 6003:
                        case 6004:
                        {
                            showAlert(10001, getString(R.string.popup_title_alert),
                                    getString(R.string.sending_fail),
                                    getString(R.string.dialog_btn_exit));
                            break;
                        }
                    }

                    break;
                }
                case 136:
                {

                    DialogManager.dismissMessageDialog();
                    // The message dialog is dismissed for every result of this command, but only
                    // 6800 goes on to send credentials.
                    if(msg.arg1 != 6800)
                        break;

                    AccountInfo item = AppState.accountList.get(AppState.selectedIndex);

                    String passwordUTF8 = null;
                    // passwordUTF8 comes from verifyConcatenated over the account id,
                    // AppState.idKey and the stored idHash. A null id, or a null result from that
                    // call, leaves it null and shows the alert.
                    if ((item.id == null) || ((passwordUTF8 = AppUtils.verifyConcatenated(item.id, AppState.idKey, item.idHash)) == null)) {
                        showAlert(10001, getString(R.string.popup_title_alert),
                                getString(R.string.getinfopass),
                                getString(R.string.ok));
                    }

                    // Without the first credential nothing is sent.
                    if( passwordUTF8 == null ) {
                        showAlert(10001, getString(R.string.popup_title_alert),
                                getString(R.string.getinfopass),
                                getString(R.string.ok));

                        break;

                    }

                    // The second credential is decrypted from the stored pw with AppState.pwKey; a
                    // null result shows the same alert and nothing is sent.
                    String secondaryPassword = AppUtils.decryptConcatenated(AppState.pwKey, item.pw);
                    if (secondaryPassword != null) {
                        // The strength level from lock.checkPassWord is kept both on the in-memory
                        // item and in the database row.
                        int level = DialogManager.lock.checkPassWord(secondaryPassword.getBytes());
                        item.pwLv = level;


                        // The database helper is created on demand if it has not been set up yet.
                        if (AppState.loginInfoDb == null)
                            AppState.loginInfoDb = new LoginInfoDbHelper(AppState.appContext);

                        AppState.loginInfoDb.updatePasswordLevel(item.index, level);


                        // Both credentials are encrypted with the same first argument to
                        // encryptAesCbc. getBytes() uses the platform default charset, which is
                        // UTF-8 on Android.
                        byte[] passwordCipher = DialogManager.lock.encryptAesCbc(1, passwordUTF8.getBytes());
                        byte[] secondaryPasswordCipher = DialogManager.lock.encryptAesCbc(1, secondaryPassword.getBytes());
                        // Each cipher array is passed with its length, alongside the account mail.
                        PacketSender.sendCredentials("0000", item.mail.toString(), passwordCipher, passwordCipher.length, secondaryPasswordCipher, secondaryPasswordCipher.length, true);
                    }
                    else {
                        showAlert(10001, getString(R.string.popup_title_alert),
                                getString(R.string.getinfopass),
                                getString(R.string.ok));
                    }


                    break;
                }
            }
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // The base class gets the first chance; only ids 11002 and 990000 are built here, and only
        // when it returns null.
        Dialog result = super.onCreateDialog(id);
        if (result == null) {
            switch (id) {
                case 11002:
                {
                    // One AlertPopup is created and then reused; its title, message and both
                    // buttons are set again on each call.
                    if (alertDialog == null)
                        alertDialog = new AlertPopup(this);

                    alertDialog.setTitle(getString(R.string.popup_title_alert));
                    alertDialog.setMessage(getString(R.string.unknown_error));

                    alertDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // removeDialog drops the cached dialog so the next request for this id
                            // rebuilds it.
                            removeDialog(11002);
                        }
                    });

                    alertDialog.setNegativeButton(getString(R.string.dialog_btn_exit), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeDialog(11002);
                            // Exit also closes the dialog first, then calls finishActivities with
                            // 0.
                            finishActivities(0);
                        }
                    });

                    result = alertDialog;
                    break;
                }
                case 990000:
                {
                    // Hands back the shared progress dialog held by DialogManager.
                    result = DialogManager.progressDialog;
                    break;
                }
            }

        }

        return result;
    }


    @Override
    public void onClick(View view)
    {
        // Only the OK button is handled here.
        final int id = view.getId();
        switch( id )
        {
            case R.id.rl_value:
            {

                // The sending-tutorial flag is checked first. If it is set, the flag is cleared
                // and the tutorial opens. If not, the general tutorial flag is checked the same
                // way. Only when neither flag is set does the invite prompt, then the review
                // prompt, and otherwise the main page get their turn.
                if (!( getApplicationContext().getSharedPreferences("tutorial_pc_use_sending_20160419", 0).getBoolean("tutorial_pc_use_sending_20160419", false) )) {

                    if (!(getApplicationContext().getSharedPreferences("tutorial_pc_use_20160419", 0).getBoolean("tutorial_pc_use_20160419", false))) {
                        if (AppUtils.shouldShowInvite(AppState.appContext)) {
                            showAlertWithExtra(51008, this.getString(R.string.popup_title_alert),
                                    this.getString(R.string.use_frequency_limit_info),
                                    getString(R.string.main_recommend), "Sending");
                        } else if (AppUtils.checkReviewPrompt(AppState.appContext))
                            showAlertWithExtra(51009, this.getString(R.string.popup_title_alert),
                                    getString(R.string.review_ment),
                                    getString(R.string.review_write), "Sending");
                        else {
                            // A cached home URL is preferred over asking AppUtils for it.
                            String address = AppState.cachedHomeUrl != null ? AppState.cachedHomeUrl : AppUtils.getHomeUrl(AppState.appContext);
                            ActivityNavigator.navigateTo(AppState.appContext, address, "ViewMain");
                            finishActivities(1);
                        }

                    } else {

                        // The flag is cleared before the tutorial starts, so a later tap on OK
                        // does not return to the tutorial.
                        AppState.tutorialPending = false;

                        SharedPreferences share = getApplicationContext().getSharedPreferences("tutorial_pc_use_20160419", 0);
                        share.edit().putBoolean("tutorial_pc_use_20160419", false).commit();

                        final Intent intent = new Intent(AppState.appContext, ViewTutorial.class);

                        // Both tutorial launches pass oneRemain as true and then call
                        // finishActivities with -1.
                        intent.putExtra("oneRemain", true);
                        startActivity(intent);
                        finishActivities(-1);
                    }
                }
                else {

                    SharedPreferences share = getApplicationContext().getSharedPreferences("tutorial_pc_use_sending_20160419", 0);
                    share.edit().putBoolean("tutorial_pc_use_sending_20160419", false).commit();

                    final Intent intentSending = new Intent(AppState.appContext, ViewTutorial.class);

                    intentSending.putExtra("oneRemain", true);
                    startActivity(intentSending);
                    finishActivities(-1);

                }
            }
        }
    }

}
