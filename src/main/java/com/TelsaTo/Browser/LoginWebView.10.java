package com.TelsaTo.Browser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.TelsaTo.BaseActivity;
import com.TelsaTo.R;
import com.TelsaTo.database.LoginInfoDbHelper;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import java.util.ArrayList;
import java.util.Random;

public class LoginWebView extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        View.OnTouchListener, AdapterView.OnItemLongClickListener, View.OnLongClickListener {
    Button cancelButton;
    Button backButton;
    ImageView choiceViewHintImage;
    ImageView choiceViewHintKoImage;
    DrawerLayout drawerLayout;
    ProgressBar progressBar;
    JsResult pendingJsResult;
    RelativeLayout contentLayout2;
    RelativeLayout keypadPanel;
    RelativeLayout tipLayout;
    int selectedPosition;
    RelativeLayout keypadPanel2;
    RelativeLayout bottomPanel;
    RelativeLayout keypadPanel3;
    RelativeLayout fillLayout;
    RelativeLayout bannerPanel;
    TextView tipText;
    EditText urlEdit;
    ImageView tipIcon;
    String currentLanguage;
    Button starButton;
    Button homeButton;
    Button pcButton;
    Button confirmButton;
    ImageView starIcon;
    Button leftButton;
    Button rightButton;
    Button menuButton;
    Button bookmarkButton;
    String emailFieldId = "";
    String lastSource = "";
    String lastLoginUrl = "";
    String loginPassword = "";
    int loginAttempts = 0;
    int loginRetryCount = 0;
    int timeoutSeconds = 22;
    int bottomBarPx = 0;
    int inputLength = 0;
    String currentUrl4 = "";
    String noteInputText = "";
    String currentUrl5 = "";
    String labelInputText = "";
    String pageTitle2 = "";
    String encryptedPw = "";
    String descriptionInputText = "";
    String pageTitle = "";
    FrameLayout customViewContainer = null;
    WebChromeClient.CustomViewCallback customViewCallback = null;
    View customView = null;
    AccountInfo selectedAccount = null;
    public Handler mainHandler;
    private View.OnClickListener accountSelectListener;

    public void showTip(int position, boolean fromNext) {
        if(AppState.tipList == null) AppState.tipList = new ArrayList<>();
        AppState.tipList.clear();

        AppState.tipList.add(getString(R.string.tip_1));
        AppState.tipList.add (getString(R.string.tip_2));
        AppState.tipList.add(getString(R.string.tip_3));
        AppState.tipList.add(getString(R.string.tip_4));
        AppState.tipList.add(getString(R.string.tip_5));
        AppState.tipList.add(getString(R.string.tip_7));

        tipLayout.setVisibility(View.VISIBLE);
        contentLayout2.setVisibility(View.GONE);

        if(position == 0 || position == 1) {
            highlightTip(position, fromNext);
        } else if(position == 2) {
            try {
                SpannableString ss3 = new SpannableString(AppState.tipList.get(position));
                currentLanguage = AppUtils.getLocaleLanguage(AppState.appContext);
                if (currentLanguage != null && currentLanguage.equals("ko")) {
                    ss3.setSpan(new ForegroundColorSpan(Color.rgb(178, 178, 178)), 0, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan (new StyleSpan(Typeface.NORMAL), 0, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                    ss3.setSpan(new ForegroundColorSpan(Color.WHITE), 12, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan (new StyleSpan(Typeface.BOLD), 12, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                    ss3.setSpan(new ForegroundColorSpan(Color.rgb(178, 178, 178)), 21, 31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan (new StyleSpan(Typeface.NORMAL), 21, 31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

                    ss3.setSpan(new ForegroundColorSpan(Color.rgb(255, 218, 17)), 33, 37, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan (new StyleSpan(Typeface.BOLD), 33, 37, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                    ss3.setSpan(new UnderlineSpan(), 33, 37, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    ss3.setSpan(new ForegroundColorSpan(Color.rgb(178, 178, 178)), 0, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan (new StyleSpan(Typeface.NORMAL), 0, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                    ss3.setSpan(new ForegroundColorSpan(Color.WHITE), 18, 33, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan (new StyleSpan(Typeface.BOLD), 18, 33, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                    ss3.setSpan(new ForegroundColorSpan(Color.rgb(178, 178, 178)), 33, 61, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan (new StyleSpan(Typeface.NORMAL), 33, 61, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

                    ss3.setSpan(new ForegroundColorSpan(Color.rgb(255, 218, 17)), 63, 68, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan (new StyleSpan(Typeface.BOLD), 63, 68, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                    ss3.setSpan(new UnderlineSpan(), 63, 68, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tipText.setText(ss3);
            }catch (Exception e) {
                tipText.setText(AppState.tipList.get(position));
            }
        } else if(position == 3) {
            try {
                SpannableString ss3 = new SpannableString(AppState.tipList.get(position));
                currentLanguage = AppUtils.getLocaleLanguage(AppState.appContext);
                if (currentLanguage != null && currentLanguage.equals("ko")) {
                    ss3.setSpan(new ForegroundColorSpan(Color.rgb(178, 178, 178)), 0, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan (new StyleSpan(Typeface.NORMAL), 0, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                    ss3.setSpan(new ForegroundColorSpan(Color.WHITE), 18, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan (new StyleSpan(Typeface.BOLD), 18, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                    ss3.setSpan(new ForegroundColorSpan(Color.rgb(178, 178, 178)), 25, 36, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan (new StyleSpan(Typeface.NORMAL), 25, 36, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

                    ss3.setSpan(new ForegroundColorSpan(Color.rgb(255, 218, 17)), 36, 40, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan (new StyleSpan(Typeface.BOLD), 36, 40, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                    ss3.setSpan(new UnderlineSpan(), 36, 40, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    ss3.setSpan(new ForegroundColorSpan(Color.rgb(178, 178, 178)), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan (new StyleSpan(Typeface.NORMAL), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                    ss3.setSpan(new ForegroundColorSpan(Color.WHITE), 8, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan (new StyleSpan(Typeface.BOLD), 8, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                    ss3.setSpan(new ForegroundColorSpan(Color.rgb(178, 178, 178)), 29, 65, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan (new StyleSpan(Typeface.NORMAL), 29, 65, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

                    ss3.setSpan(new ForegroundColorSpan(Color.rgb(255, 218, 17)), 66, 71, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan (new StyleSpan(Typeface.BOLD), 66, 71, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                    ss3.setSpan(new UnderlineSpan(), 66, 71, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tipText.setText(ss3);
            }catch (Exception e) {
                tipText.setText(AppState.tipList.get(position));
            }
        } else if(position == 4) {
            try {
                SpannableString ss3 = new SpannableString(AppState.tipList.get(position));
                currentLanguage = AppUtils.getLocaleLanguage(AppState.appContext);
                if (currentLanguage != null && currentLanguage.equals("ko")) {
                    ss3.setSpan(new ForegroundColorSpan(Color.rgb(178, 178, 178)), 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan (new StyleSpan(Typeface.NORMAL), 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                    ss3.setSpan(new ForegroundColorSpan(Color.WHITE), 10, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan (new StyleSpan(Typeface.BOLD), 10, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                    ss3.setSpan(new ForegroundColorSpan(Color.rgb(178, 178, 178)), 22, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan (new StyleSpan(Typeface.NORMAL), 22, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

                    ss3.setSpan(new ForegroundColorSpan(Color.rgb(255, 218, 17)), 30, 34, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan (new StyleSpan(Typeface.BOLD), 30, 34, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                    ss3.setSpan(new UnderlineSpan(), 30, 34, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    ss3.setSpan(new ForegroundColorSpan(Color.rgb(178, 178, 178)), 0, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan (new StyleSpan(Typeface.NORMAL), 0, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                    ss3.setSpan(new ForegroundColorSpan(Color.WHITE), 20, 58, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan (new StyleSpan(Typeface.BOLD), 20, 58, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                    ss3.setSpan(new ForegroundColorSpan(Color.rgb(178, 178, 178)), 58, 81, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan (new StyleSpan(Typeface.NORMAL), 58, 81, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

                    ss3.setSpan(new ForegroundColorSpan(Color.rgb(255, 218, 17)), 81, 86, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan (new StyleSpan(Typeface.BOLD), 81, 86, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                    ss3.setSpan(new UnderlineSpan(), 81, 86, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tipText.setText(ss3);
            }catch (Exception e) {
                tipText.setText(AppState.tipList.get(position));
            }
        } else if(position == 5) {
            tipLayout.setVisibility(View.GONE);
            contentLayout2.setVisibility(View.VISIBLE);
        }
    }

    public void nextTip() {
        if(AppState.tipList == null || AppState.tipList.size() == 0) {
            hideProgressLayer();
        } else if(AppState.tipList.size() == 1) {
            if(AppState.introTipSeen.equals("N")) {
                AppState.introTipShowing = false;
                highlightTip(0, true);
            }
            else tipText.setText(AppState.tipList.get(0));
        } else {
            Random rand = new Random();
            int nextIdx = 0;
            if(AppState.introTipSeen.equals("Y")) {
                nextIdx = rand.nextInt(AppState.tipList.size() - 2) + 2;
            } else {
                nextIdx = rand.nextInt(AppState.tipList.size());
            }
            if(AppState.lastTipIndex == nextIdx) {
                if((AppState.lastTipIndex + 1) < AppState.tipList.size()) {
                    nextIdx = AppState.lastTipIndex + 1;
                } else {
                    if((AppState.lastTipIndex - 1) > 0 )
                        nextIdx = AppState.lastTipIndex - 1;
                }
            }

            if(nextIdx >= AppState.tipList.size()) {
                hideProgressLayer();
            } else {
                tipIcon.setVisibility(View.GONE);
                tipText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);

                String premium = getApplicationContext().getSharedPreferences("pc_login_success", 0).getString("pc_login_success",null);
                if( premium != null ) {
                    loginRetryCount++;
                    if(loginRetryCount > 2) {
                        loginRetryCount = 0;
                        nextIdx = 5;
                    }
                } else {
                    nextIdx = 5;
                }
                if(AppState.tipList != null && AppState.tipList.size() > 0)
                    showTip(nextIdx, false);
                else
                    hideProgressLayer();

                AppState.lastTipIndex = nextIdx;
            }
        }
    }

    public boolean highlightTip(int position, boolean fromNext) {
        AppState.introTipShowing = true;


        if(AppState.tipList == null || AppState.tipList.size() <= 0) {
            hideProgressLayer();
            return false;
        }


        if(position == 0) {
            try {
                SpannableString ss3 = new SpannableString(AppState.tipList.get(0));
                currentLanguage = AppUtils.getLocaleLanguage(AppState.appContext);
                if (currentLanguage != null && currentLanguage.equals("ko")) {
                    ss3.setSpan(new ForegroundColorSpan(Color.rgb(178, 178, 178)), 0, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan(new StyleSpan(Typeface.NORMAL), 0, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan(new ForegroundColorSpan(Color.WHITE), 17, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan(new StyleSpan(Typeface.BOLD), 17, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan(new ForegroundColorSpan(Color.rgb(178, 178, 178)), 23, 31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan(new StyleSpan(Typeface.NORMAL), 22, 31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    ss3.setSpan(new ForegroundColorSpan(Color.rgb(255, 218, 17)), 32, 36, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan(new StyleSpan(Typeface.BOLD), 32, 36, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan(new UnderlineSpan(), 32, 36, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    ss3.setSpan(new ForegroundColorSpan(Color.rgb(178, 178, 178)), 0, 28, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan(new StyleSpan(Typeface.NORMAL), 0, 28, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan(new ForegroundColorSpan(Color.WHITE), 28, 47, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan(new StyleSpan(Typeface.BOLD), 28, 47, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan(new ForegroundColorSpan(Color.rgb(178, 178, 178)), 48, 98, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan(new StyleSpan(Typeface.NORMAL), 48, 98, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    ss3.setSpan(new ForegroundColorSpan(Color.rgb(255, 218, 17)), 97, 102, 33);
                    ss3.setSpan(new StyleSpan(Typeface.BOLD), 97, 102, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan(new UnderlineSpan(), 97, 102, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                tipText.setText(ss3);

            } catch ( Exception e ) {
                tipText.setText(AppState.tipList.get(0));
            }
        } else if(position == 1) {
            try {
                SpannableString ss2 = new SpannableString(AppState.tipList.get(1));
                currentLanguage = AppUtils.getLocaleLanguage(AppState.appContext);
                if (currentLanguage != null && currentLanguage.equals("ko")) {
                    ss2.setSpan(new ForegroundColorSpan(Color.rgb(178, 178, 178)), 0, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss2.setSpan(new StyleSpan(Typeface.NORMAL), 0, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss2.setSpan(new ForegroundColorSpan(Color.WHITE), 22, 31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss2.setSpan(new StyleSpan(Typeface.BOLD), 22, 31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss2.setSpan(new ForegroundColorSpan(Color.rgb(178, 178, 178)), 33, 40, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss2.setSpan(new StyleSpan(Typeface.NORMAL), 33, 40, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    ss2.setSpan(new ForegroundColorSpan(Color.rgb(255, 218, 17)), 40, 44, 33);
                    ss2.setSpan(new StyleSpan(Typeface.BOLD), 40, 44, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss2.setSpan(new UnderlineSpan(), 40, 44, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    ss2.setSpan(new ForegroundColorSpan(Color.rgb(178, 178, 178)), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss2.setSpan(new StyleSpan(Typeface.NORMAL), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss2.setSpan(new ForegroundColorSpan(Color.WHITE), 8, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss2.setSpan(new StyleSpan(Typeface.BOLD), 8, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss2.setSpan(new ForegroundColorSpan(Color.rgb(178, 178, 178)), 26, 88, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss2.setSpan(new StyleSpan(Typeface.NORMAL), 26, 88, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    ss2.setSpan(new ForegroundColorSpan(Color.rgb(255, 218, 17)), 87, 92, 33);
                    ss2.setSpan(new StyleSpan(Typeface.BOLD), 87, 92, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss2.setSpan(new UnderlineSpan(), 87, 92, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tipText.setText(ss2);

            } catch ( Exception e ) {
                tipText.setText(AppState.tipList.get(1));
            }
        }

        return true;
    }


    public void disableControls() {
        leftButton.setEnabled(false);
        bottomPanel.setEnabled(false);
        rightButton.setEnabled(false);
        keypadPanel3.setEnabled(false);
        backButton.setEnabled(false);
        bannerPanel.setEnabled(false);
        fillLayout.setEnabled(false);
        keypadPanel2.setEnabled(false);

        starButton.setEnabled(false);

        findViewById(R.id.rl_home).setEnabled(false);
        homeButton.setEnabled(false);

        findViewById(R.id.rl_pc).setEnabled(false);
        pcButton.setEnabled(false);

        findViewById(R.id.rl_bookmark).setEnabled(false);
        bookmarkButton.setEnabled(false);

        menuButton.setEnabled(false);

        findViewById(R.id.iv_bookmark_star2).setEnabled(false);
        starIcon.setEnabled(false);

        urlEdit.setEnabled(false);
        confirmButton.setEnabled(false);
        cancelButton.setEnabled(false);

        keypadPanel.setEnabled(false);

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void enableControls() {
        hideHintArrows();

        choiceViewHintImage.setVisibility(View.GONE);
        choiceViewHintKoImage.setVisibility(View.GONE);
        bannerPanel.setVisibility(View.GONE);

        leftButton.setEnabled(true);
        bottomPanel.setEnabled(true);
        rightButton.setEnabled(true);
        keypadPanel3.setEnabled(true);
        backButton.setEnabled(true);
        bannerPanel.setEnabled(true);
        fillLayout.setEnabled(true);
        keypadPanel2.setEnabled(true);

        starButton.setEnabled(true);

        findViewById(R.id.rl_home).setEnabled(true);
        homeButton.setEnabled(true);

        findViewById(R.id.rl_pc).setEnabled(true);
        pcButton.setEnabled(true);

        findViewById(R.id.rl_bookmark).setEnabled(true);
        bookmarkButton.setEnabled(true);

        menuButton.setEnabled(true);

        findViewById(R.id.iv_bookmark_star2).setEnabled(true);
        starIcon.setEnabled(true);

        urlEdit.setEnabled(true);
        confirmButton.setEnabled(true);
        cancelButton.setEnabled(true);

        keypadPanel.setEnabled(true);

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    void showDeleteResult() {
        int success = 0;
        if(AppState.loginDb == null) AppState.loginDb = new LoginInfoDbHelper(this);

        AccountInfo act = AppState.accountList.get(AppState.selectedAccountIndex);

        success = AppState.loginDb.deleteEntry(act.siteUrl, act.accountId);

        refreshPartnerGrid();

        if(success == 1) {
            showAlert(10018, getString(R.string.popup_title_alert), getString(R.string.del_ok), getString(R.string.ok));
        } else {
            showAlert(10018, getString(R.string.popup_title_alert), getString(R.string.del_fail), getString(R.string.ok));
        }
    }

    public void showRefreshButton() {
        cancelButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setBackgroundResource(R.drawable.urlbar_btn_refresh_nor);
        urlEdit.setText(currentUrl4);
        urlEdit.clearFocus();
    }

    class CustomChromeClient extends WebChromeClient {
        private View videoProgressView;

        @Override
        public boolean onJsAlert(WebView paramWebView, String paramString1, String paramString2, JsResult paramJsResult) {
            pendingJsResult = paramJsResult;
            return false;
        }

        @Override
        public boolean onJsConfirm(WebView paramWebView, String paramString1, String paramString2, JsResult paramJsResult) {

            return false;
        }

        @Override
        public boolean onJsPrompt( WebView view, String url, String message, String defaultValue, JsPromptResult result )
        {
            if (message.equals("getIsLogin"))
            {
                handleLoginCheck(defaultValue);
                result.cancel();
                return true;
            }

            if(message.equals("getPasswordInputs"))
            {

                String[] arrayOfString = new String[4];
                String[] parts = defaultValue.split("::");

                try{
                    arrayOfString[0] = (parts[0] == null ? "" : parts[0] );
                }catch (Exception e) {
                    arrayOfString[0] = "";
                }
                try{
                    arrayOfString[1] = (parts[1] == null ? "" : parts[1] );
                }catch (Exception e) {
                    arrayOfString[1] = "";
                }

                try{
                    arrayOfString[2] = (parts[2] == null ? "" : parts[2] );
                }catch (Exception e) {
                    arrayOfString[2] = "";
                }

                try{
                    arrayOfString[3] = (parts[3] == null ? "" : parts[3] );
                }catch (Exception e) {
                    arrayOfString[3] = "";
                }

                String inputData = arrayOfString[1];
                if (arrayOfString[0].equals("true")) {
                    emailFieldId = arrayOfString[2];
                    lastSource = arrayOfString[3];

                    if (!lastLoginUrl.equals(inputData)) {
                        lastLoginUrl = inputData;
                        if (inputData.indexOf("#identifier") != -1) {
                            loginAttempts = 1;
                            handleLoginInput(inputData);
                        } else if (inputData.indexOf("#password") != -1 && loginPassword != null && !loginPassword.equals("")) {
                            Message message2 = passwordHandler.obtainMessage();
                            message2.obj = loginPassword;
                            passwordHandler.sendMessage(message2);
                            loginPassword = null;
                        } else {
                            loginAttempts = 2;
                            handleLoginInput(inputData);
                        }

                    } else {
                        DialogManager.dismissMessageDialog();
                    }
                }
                result.cancel();
                return true;
            }

            return true;
        }

        @Override
        public void onProgressChanged(WebView paramWebView, int paramInt) {
            progressBar.setProgress(paramInt);
            if (paramInt == 100) {
                onPageLoaded();
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedIcon(WebView paramWebView, Bitmap paramBitmap) {
            super.onReceivedIcon(paramWebView, paramBitmap);
        }

        @Override
        public void onReceivedTitle(WebView paramWebView, String paramString) {
            super.onReceivedTitle(paramWebView, paramString);
            pageTitle = paramString;
        }

        @Override
        public void onShowCustomView(View paramView, int paramInt, CustomViewCallback paramCustomViewCallback) {
            onShowCustomView(paramView, paramCustomViewCallback);
        }

        @Override
        public void onShowCustomView(View paramView, CustomViewCallback paramCustomViewCallback) {
            if (customView != null) {
                paramCustomViewCallback.onCustomViewHidden();
            }

            customView = paramView;
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(paramView);
            customViewCallback = paramCustomViewCallback;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            try{
                final WebView.HitTestResult clicked = view.getHitTestResult();
                loadUrlOrSearch(clicked.getExtra());
            }catch(Exception e){

            }

            return true;
        }

        @Override
        public View getVideoLoadingProgressView() {
            if (videoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(LoginWebView.this);
                videoProgressView = inflater.inflate(R.layout.video_progress, null);
            }
            return videoProgressView;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            if (customView == null)
                return;

            try {
                customViewContainer.setVisibility(View.GONE);
                customView.setVisibility(View.GONE);

                // Remove custom view from view hierarchy.
                customViewContainer.removeView(customView);
                customViewCallback.onCustomViewHidden();

                customView = null;
            } catch (Exception e) {
                customView = null;
            }

        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage)
        {
            return true;
        }
    }

}
