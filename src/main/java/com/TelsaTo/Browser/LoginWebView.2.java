package com.TelsaTo.Browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.TelsaTo.BaseActivity;
import com.TelsaTo.CertTranHandler;
import com.TelsaTo.PartnerInfo;
import com.TelsaTo.PartnerList;
import com.TelsaTo.PartnerListMulti;
import com.TelsaTo.PinChange;
import com.TelsaTo.R;
import com.TelsaTo.ViewAccAndKeyboardSetting;
import com.TelsaTo.ViewBackupRestore;
import com.TelsaTo.ViewHelp;
import com.TelsaTo.ViewMakePass;
import com.TelsaTo.ViewPinCheckLoadData;
import com.TelsaTo.ViewTutorial;
import com.TelsaTo.ViewUserInfo;
import com.TelsaTo.ViewWallet;
import com.TelsaTo.database.LoginInfoDbHelper;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.observer.ActivityNavigator;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AlertPopup;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import java.util.ArrayList;

public class LoginWebView extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        View.OnTouchListener, AdapterView.OnItemLongClickListener, View.OnLongClickListener {
    ImageView idFingerImage;
    Button cancelButton;
    ImageView inputHintArrow;
    ImageView choiceViewHintImage;
    ImageView choiceViewHintKoImage;
    DrawerLayout drawerLayout;
    boolean isEmailPanelOpen;
    RelativeLayout contentLayout;
    int viewWidth;
    Animation fadeInAnimation;
    int viewHeight;
    Animation fadeOutAnimation;
    Animation fadeInAnimation2;
    Animation emailShowAnim;
    RelativeLayout headerLayout;
    RelativeLayout fillLayout;
    RelativeLayout backLayout;
    RelativeLayout choiceLayout;
    Animation slideInAnimation;
    RelativeLayout bottomRowPanel;
    RelativeLayout footerRowPanel;
    Animation slideOutAnimation;
    Animation downMoveAnimation;
    RelativeLayout hintOverlayLayout;
    Animation downMoveAnimation2;
    RelativeLayout popupOverlayLayout;
    Animation loginFadeOutAnim;
    Animation loginFadeInAnim;
    boolean hasLinkResponse;
    TextView urlTitleText;
    EditText urlEdit;
    TextView choiceTitleText;
    CustomEditText passwordInput;
    EditText idField;
    String appName;
    WebView webView;
    Button starButton;
    Button confirmButton;
    ImageView choiceFaviconImage;
    ImageView choiceLoadingImage;
    boolean isPageFinished = false;
    boolean isLoginDataLoaded = false;
    String emailFieldId = "";
    String lastSource = "";
    String loginId = "";
    String loginPassword = "";
    /**
     * Read by the login data response. 1 and 2 select the id-only and password-only fills.
     */
    int loginAttempts = 0;
    int errorCount = 0;
    int loginRetryCount = 0;
    int timeoutSeconds = 22;
    int bookmarkRequestCode = 10003;
    int keyboardHeight = 0;
    int contentHeightPx = 0;
    /**
     * -1 means no row chosen. Index checks accept only values above -1.
     */
    int pendingRequestId = -1;
    boolean autoFillPending = false;
    int currentState = -1;
    String downloadFileName = "";
    String downloadUrl = "";
    String cookieText = "";
    String cachedUrl = "";
    String descriptionInputText = "";
    String accountEmail = "";
    String accountPhone = "";
    String currentUrl = "";
    String pageTitle = "";
    String lastFilledUrl = "";
    String lastFilledDomain = "";
    String defaultHint = "";
    boolean isLoginPending = false;
    boolean isFromSavedAccount = false;
    boolean forceReload = false;
    boolean openPartnerInfoPending = false;
    boolean isCustomViewShown = false;
    boolean isBackupPending = false;
    boolean isPanelAnimating = false;
    boolean isAutoFill = false;
    boolean choiceAnimating = false;
    boolean isEmailPanelVisible = false;
    boolean bottomRowAnimated = false;
    boolean footerRowAnimated = false;
    boolean isAnimating = true;
    ImageView fingerBadgeImage = null;
    ImageView pressedIcon = null;
    RelativeLayout currentPanel = null;
    WebChromeClient.CustomViewCallback customViewCallback = null;
    View customView = null;
    Handler hideHandler = null;
    Runnable hideRunnable = null;
    Runnable delayRunnable = null;
    com.melvivio.nfilter.a_2 secureKeypad = null;
    ArrayList<AccountInfo> accountList = null;
    ArrayList<AccountInfo> accountList2 = null;
    ArrayList<AccountInfo> displayedAccounts = null;
    AccountInfo selectedAccount = null;
    AccountInfo pendingAccount = null;
    public Handler showPanelHandler;
    public Handler hidePanelHandler;
    public Handler urlEditHandler;
    public Handler responseHandler;
    private View.OnClickListener accountItemClickListener;
    private View.OnTouchListener iconTouchListener;
    private View.OnClickListener accountSelectListener;
    public View.OnClickListener menuClickListener;
    View.OnClickListener dialogClickListener;
    public Runnable pendingRunnable;
    public Handler delayHandler;
    private BroadcastReceiver downloadReceiver;

    /**
     * Every Handler here is created with the no-argument constructor. It binds to the looper of
     * the thread running this constructor, so all handlers and listeners run on that one thread.
     */
    public LoginWebView() {
        // Created without being kept anywhere
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int retryMode = msg.arg1;
                LoginWebView.this.scheduleLoginCheck(retryMode);
            }
        };
        // msg.what 0 to 4 chooses which panel to show. Each state that shows a panel fades the
        // backdrop in only when it is not already visible, so a second panel does not restart it.
        showPanelHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int stateWhat = msg.what;
                // currentState is stored before the switch, even for values outside 0 to 4. The
                // "hide at once" path of hidePanelHandler later uses it to choose the panel.
                currentState = stateWhat;

                switch (stateWhat) {
                    // State 0 opens the entry panel fresh. It clears the typed id and password and
                    // the copied email and phone, and marks a login as pending.
                    case 0:
                        if (secureKeypad != null) {
                            secureKeypad.f(6868156910171058480L);
                        }
                        isPanelAnimating = true;
                        isLoginPending = true;
                        isEmailPanelOpen = false;
                        accountEmail = "";
                        accountPhone = "";

                        choiceTitleText.setText(defaultHint);

                        if (choiceLayout.getVisibility() != View.VISIBLE) {
                            setBottomMargin(50);
                        }

                        passwordInput.setText("");
                        idField.setText("");

                        loadBannerImage(choiceFaviconImage, choiceLoadingImage, choiceTitleText);

                        // Both the flag and the real visibility are checked, so the show animation
                        // is not restarted while the panel is already up.
                        if (!isEmailPanelVisible && choiceLayout.getVisibility() != View.VISIBLE) {
                            resetLoadState();
                            choiceLayout.setVisibility(View.VISIBLE);
                            isEmailPanelVisible = true;
                            choiceLayout.clearAnimation();
                            choiceLayout.startAnimation(emailShowAnim);

                            if (fillLayout.getVisibility() != View.VISIBLE) {
                                fillLayout.clearAnimation();
                                fillLayout.startAnimation(fadeInAnimation);
                            }
                        }

                        // Check tutorial status
                        if (!LoginWebView.this.getApplicationContext().getSharedPreferences("tutorial_1_20160406", 0)
                                .getBoolean("tutorial_1_20160406", false) && !LoginWebView.this.getApplicationContext()
                                .getSharedPreferences("tutorial_mb_use_20160419", 0)
                                .getBoolean("tutorial_mb_use_20160419", false)) {
                            // The hint overlay stays hidden only while neither tutorial flag is
                            // stored. Once either is true, the hints show and the controls are
                            // disabled.
                            hintOverlayLayout.setVisibility(View.GONE);
                            choiceViewHintImage.setVisibility(View.GONE);
                            choiceViewHintKoImage.setVisibility(View.GONE);
                            idFingerImage.setVisibility(View.GONE);
                            inputHintArrow.setVisibility(View.GONE);
                        } else {
                            hintOverlayLayout.setVisibility(View.VISIBLE);
                            String lang = AppUtils.getLanguage(AppState.appContext);
                            // Only "ko" selects the Korean hint image. A null language gets the
                            // default image.
                            if (lang != null && lang.equals("ko")) {
                                choiceViewHintImage.setVisibility(View.GONE);
                                choiceViewHintKoImage.setVisibility(View.VISIBLE);
                            } else {
                                choiceViewHintImage.setVisibility(View.VISIBLE);
                                choiceViewHintKoImage.setVisibility(View.GONE);
                            }
                            showHintArrow();
                            disableControls();
                        }
                        break;

                    // State 1 shows the same panel but keeps the typed fields and marks the email
                    // panel open. Unlike state 0, it checks only the real visibility.
                    case 1:
                        isPanelAnimating = true;
                        isLoginPending = false;
                        isEmailPanelOpen = true;
                        choiceTitleText.setText(defaultHint);
                        loadBannerImage(choiceFaviconImage, choiceLoadingImage, choiceTitleText);

                        if (choiceLayout.getVisibility() != View.VISIBLE) {
                            resetLoadState();
                            choiceLayout.setVisibility(View.VISIBLE);
                            isEmailPanelVisible = true;
                            choiceLayout.startAnimation(emailShowAnim);

                            if (fillLayout.getVisibility() != View.VISIBLE) {
                                fillLayout.clearAnimation();
                                fillLayout.startAnimation(fadeInAnimation);
                            }
                        }
                        break;

                    case 2:
                        isPanelAnimating = true;
                        if (!bottomRowAnimated && bottomRowPanel.getVisibility() != View.VISIBLE) {
                            resetLoadState();
                            bottomRowPanel.setVisibility(View.VISIBLE);
                            bottomRowAnimated = true;
                            bottomRowPanel.startAnimation(fadeInAnimation2);

                            if (fillLayout.getVisibility() != View.VISIBLE) {
                                fillLayout.clearAnimation();
                                fillLayout.startAnimation(fadeInAnimation);
                            }
                        }
                        break;

                    // The footer row has no already-shown check. Each state 3 message restarts its
                    // animation.
                    case 3:
                        isPanelAnimating = true;
                        resetLoadState();
                        footerRowPanel.setVisibility(View.VISIBLE);
                        footerRowAnimated = true;
                        footerRowPanel.startAnimation(fadeInAnimation2);

                        if (fillLayout.getVisibility() != View.VISIBLE) {
                            fillLayout.clearAnimation();
                            fillLayout.startAnimation(fadeInAnimation);
                        }
                        break;

                    // The grid is refreshed before the saved account list is shown, so it reflects
                    // the latest database contents.
                    case 4:
                        refreshPartnerGrid();
                        resetLoadState();
                        // Cancelling and clearing first makes the fade-in start from its
                        // beginning, even if an earlier fade was still running on this layout.
                        loginFadeInAnim.cancel();
                        backLayout.clearAnimation();
                        backLayout.setVisibility(View.VISIBLE);

                        choiceAnimating = true;
                        backLayout.startAnimation(loginFadeInAnim);

                        if (fillLayout.getVisibility() != View.VISIBLE) {
                            fillLayout.clearAnimation();
                            fillLayout.startAnimation(fadeInAnimation);
                        }

                        if (starButton != null) {
                            starButton.setBackgroundResource(R.drawable.star_btn_05_sel);
                        }
                        break;
                }
            }
        };
        // msg.what 0 slides the visible panel away, 1 hides the current state's panel at once, and
        // 2 fades out the saved account list. Other values only do the two steps above.
        hidePanelHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                int navState = msg.what;

                // Runs for every message, including unknown what values, before the switch decides
                // anything.
                getWindow().setSoftInputMode(48);
                popupOverlayLayout.setVisibility(View.GONE);

                RelativeLayout layout;
                switch (navState) {
                    case 0: {
                        // Close the open panel with an animation
                        if (!hasMultipleVisibleNav()) {
                            fillLayout.clearAnimation();
                            fillLayout.setVisibility(View.GONE);
                        }

                        currentPanel = null;

                        boolean hadEmailPanel = false;

                        // These checks run in order and each overwrites currentPanel, so the
                        // footer row wins over the bottom row, which wins over the choice panel. A
                        // visible footer row also hides choiceLayout at once, without animation.
                        if (choiceLayout.getVisibility() == View.VISIBLE) {
                            currentPanel = choiceLayout;
                            isEmailPanelVisible = true;
                            isPanelAnimating = false;
                            hadEmailPanel = true;
                        }

                        if (bottomRowPanel.getVisibility() == View.VISIBLE) {
                            currentPanel = bottomRowPanel;
                            bottomRowAnimated = true;
                            isPanelAnimating = false;
                        }

                        if (footerRowPanel.getVisibility() == View.VISIBLE) {
                            choiceLayout.setVisibility(View.GONE);
                            currentPanel = footerRowPanel;
                            footerRowAnimated = true;
                            isPanelAnimating = false;
                        }

                        // With no panel visible there is nothing to animate, so only the
                        // visibility update runs.
                        if (currentPanel == null) {
                            updatePanelVisibility();
                            return;
                        }

                        try {
                            if (!hasMultipleVisibleNav()) {
                                fillLayout.startAnimation(fadeOutAnimation);
                            }

                            // hadEmailPanel stays true even when the bottom or footer row won the
                            // precedence above, so those rows then slide out with
                            // downMoveAnimation2. The listener is attached after startAnimation.
                            // The animation only begins on a later frame, so the end callback is
                            // still delivered to this listener.
                            if (hadEmailPanel) {
                                currentPanel.startAnimation(downMoveAnimation2);
                                downMoveAnimation2.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // currentPanel is read when the animation ends, not when
                                        // it starts. Reassigning currentPanel while the slide-down
                                        // runs makes this hide the newly assigned panel instead.
                                        currentPanel.setVisibility(View.GONE);
                                        bottomRowAnimated = false;
                                        isEmailPanelVisible = false;
                                        footerRowAnimated = false;
                                        updatePanelVisibility();
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {}

                                    @Override
                                    public void onAnimationStart(Animation animation) {}
                                });
                            } else {
                                currentPanel.startAnimation(downMoveAnimation);
                                downMoveAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        currentPanel.setVisibility(View.GONE);
                                        bottomRowAnimated = false;
                                        isEmailPanelVisible = false;
                                        footerRowAnimated = false;
                                        updatePanelVisibility();
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {}

                                    @Override
                                    public void onAnimationStart(Animation animation) {}
                                });
                            }
                            return;
                        } catch (Exception e) {
                            layout = currentPanel;
                            if (layout == null) {
                                return;
                            }
                        }
                        break;
                    }

                    case 1: {
                        // Hide the panel of the current state at once
                        if (!hasMultipleVisibleNav()) {
                            fillLayout.setVisibility(View.INVISIBLE);
                        }

                        // currentPanel is not reset first. A currentState outside 0 to 4 therefore
                        // leaves the panel chosen by an earlier message. State 4 does not clear
                        // isPanelAnimating.
                        switch (currentState) {
                            case 0:
                            case 1:
                                currentPanel = choiceLayout;
                                isPanelAnimating = false;
                                break;
                            case 2:
                                currentPanel = bottomRowPanel;
                                isPanelAnimating = false;
                                break;
                            case 3:
                                currentPanel = footerRowPanel;
                                isPanelAnimating = false;
                                break;
                            case 4:
                                currentPanel = backLayout;
                                break;
                        }

                        if (currentPanel == null) {
                            return;
                        }

                        // The visibility update runs before the panel itself is set GONE at the
                        // end of this method.
                        updatePanelVisibility();
                        layout = currentPanel;
                        break;
                    }

                    // choiceAnimating stays true until the fade-out ends. The star button gets its
                    // normal image back here, undoing the selected image set by show state 4.
                    case 2: {
                        // Close the saved account list
                        choiceAnimating = true;
                        if (!hasMultipleVisibleNav()) {
                            fillLayout.setVisibility(View.INVISIBLE);
                        }

                        try {
                            if (!hasMultipleVisibleNav()) {
                                fillLayout.startAnimation(fadeOutAnimation);
                            }
                            if (starButton != null) {
                                starButton.setBackgroundResource(R.drawable.draw_btn_star_button);
                            }

                            backLayout.startAnimation(loginFadeOutAnim);
                            loginFadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    backLayout.setVisibility(View.GONE);
                                    choiceAnimating = false;
                                    loginFadeInAnim.cancel();
                                    backLayout.clearAnimation();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {}

                                @Override
                                public void onAnimationStart(Animation animation) {}
                            });
                            // On success the list becomes GONE only in the end callback, not here.
                            return;
                        } catch (Exception e) {
                            layout = backLayout;
                            if (layout == null) {
                                return;
                            }
                        }
                        break;
                    }

                    default:
                        return;
                }
                // Shared tail, reached from the immediate hide and from the catch branches when
                // starting an animation threw. Those then hide the panel without animation.
                layout.setVisibility(View.GONE);
            }
        };

        // The confirm button is swapped for cancel, and the whole URL is selected so typing
        // replaces it.
        urlEditHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                confirmButton.setVisibility(View.INVISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                urlEdit.selectAll();
            }
        };

        responseHandler = new Handler() {
            // Makes a value safe inside a single-quoted javascript string
            private String escapeJs(String value) {
                if (value == null) {
                    return null;
                }
                return value.replace("\\", "\\\\").replace("'", "\\'");
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // CertTranHandler sees every response first. When it returns true, the message is
                // consumed and none of the cases below run.
                if (CertTranHandler.handleMessage(msg)) {
                    return;
                }

                // msg.what selects the response type and msg.arg1 carries its result code.
                switch (msg.what) {
                    case 135:
                        if (msg.arg1 == 6700) {
                            AppState.linkResponse = msg.obj.toString();
                            hasLinkResponse = true;
                            processLinkResponse();
                        } else {
                            DialogManager.dismissMessageDialog();
                            showConfirmDialog(10018,
                                getString(R.string.popup_title_alert),
                                getString(R.string.unknown_error),
                                getString(R.string.ok),
                                getString(R.string.dialog_btn_exit));
                        }
                        break;

                    case 136: // Login data response
                        // While openPartnerInfoPending is set, a login data response only opens
                        // PartnerInfo and clears the flag. No credentials are decrypted.
                        if (openPartnerInfoPending) {
                            startActivity(new Intent(AppState.appContext, PartnerInfo.class));
                            openPartnerInfoPending = false;
                            return;
                        }
                        switch (msg.arg1) {
                            case 6800: {
                                // isFromSavedAccount chooses the source account. pendingAccount is
                                // set by a tap in the saved account list, selectedAccount by a row
                                // tap. Key, IV and both ciphertexts must all be non-null. If not,
                                // loginId and loginPassword keep whatever values they held before.
                                if (isFromSavedAccount) {
                                    if (pendingAccount != null && pendingAccount.encryptedId != null
                                            && AppState.idKey != null && pendingAccount.idIv != null
                                            && AppState.passwordKey != null
                                            && pendingAccount.encryptedPassword != null) {
                                        loginId = AppUtils.decryptId(pendingAccount.encryptedId, AppState.idKey,
                                                pendingAccount.idIv);
                                        loginPassword = AppUtils.decryptPassword(AppState.passwordKey,
                                                pendingAccount.encryptedPassword);
                                        if (loginPassword != null) {
                                            // The strength level is computed from the decrypted
                                            // password's bytes in the platform default charset. It
                                            // is stored on the in-memory account and in the
                                            // database. The helper is created on first use if it
                                            // is still null.
                                            int level = DialogManager.lock.checkPassWord(loginPassword.getBytes());
                                            pendingAccount.passwordLevel = level;
                                            if (AppState.dbHelper == null) {
                                                AppState.dbHelper = new LoginInfoDbHelper(AppState.appContext);
                                            }
                                            AppState.dbHelper.updatePasswordLevel(pendingAccount.dbId, level);
                                        }
                                    }
                                } else {
                                    if (selectedAccount != null && selectedAccount.encryptedId != null
                                            && AppState.idKey != null && selectedAccount.idIv != null
                                            && AppState.passwordKey != null
                                            && selectedAccount.encryptedPassword != null) {
                                        loginId = AppUtils.decryptId(selectedAccount.encryptedId, AppState.idKey,
                                                selectedAccount.idIv);
                                        loginPassword = AppUtils.decryptPassword(AppState.passwordKey,
                                                selectedAccount.encryptedPassword);
                                        // Only this path copies the decrypted values into
                                        // accountEmail and accountPhone.
                                        accountEmail = loginId;
                                        accountPhone = loginPassword;
                                        if (loginPassword != null) {
                                            int level = DialogManager.lock.checkPassWord(loginPassword.getBytes());
                                            selectedAccount.passwordLevel = level;
                                            if (AppState.dbHelper == null) {
                                                AppState.dbHelper = new LoginInfoDbHelper(AppState.appContext);
                                            }
                                            AppState.dbHelper.updatePasswordLevel(selectedAccount.dbId, level);
                                        }
                                    }
                                }

                                // With a null or empty id or password, or no WebView, nothing is
                                // injected and only the message dialog is closed.
                                if (loginId != null && loginPassword != null && !loginId.equals("")
                                        && !loginPassword.equals("") && webView != null) {
                                    lastFilledDomain = ActivityNavigator.extractDomain(lastFilledUrl);
                                    // loginAttempts chooses the fill mode. With 1, a function is
                                    // defined that writes only the id into the element named by
                                    // emailFieldId and submits the first form; the second loadUrl
                                    // then calls it. With 2, only the password is handed on
                                    // through passwordHandler. Any other value injects id and
                                    // password together.
                                    if (loginAttempts == 1) {
                                        webView.loadUrl("javascript:var jEmailInput = function () {  document.getElementById('"
                                                + escapeJs(emailFieldId) + "').value = '" + escapeJs(loginId)
                                                + "';  document.forms[0].submit();};");
                                        webView.loadUrl("javascript:jEmailInput();");
                                    } else if (loginAttempts == 2) {
                                        Message submitMsg = passwordHandler.obtainMessage();
                                        submitMsg.obj = loginPassword;
                                        passwordHandler.sendMessage(submitMsg);
                                        loginPassword = null;
                                    } else {
                                        // The page is filled with LoginData only when
                                        // lastFilledUrl differs from currentUrl and its domain
                                        // differs from defaultHint. The domain is taken from
                                        // lastFilledUrl before it is replaced by currentUrl on the
                                        // next line. Otherwise setLoginData is injected into the
                                        // page already filled.
                                        if (!lastFilledUrl.equals(currentUrl)
                                                && !lastFilledDomain.equals(defaultHint)) {
                                            lastFilledUrl = currentUrl;
                                            webView.loadUrl("javascript:LoginData('" + escapeJs(loginId)
                                                    + "','" + escapeJs(loginPassword) + "');");
                                            showStartupDialogs();
                                        } else {
                                            isLoginPending = false;
                                            isEmailPanelOpen = false;
                                            DialogManager.dismissMessageDialog();
                                            webView.loadUrl("javascript:setLoginData('" + escapeJs(loginId)
                                                    + "','" + escapeJs(loginPassword) + "');");
                                            if (isLoginPending) {
                                                Message updateMsg = showPanelHandler.obtainMessage();
                                                updateMsg.what = 0;
                                                showPanelHandler.sendMessage(updateMsg);
                                            }
                                        }
                                        // The full-fill branch clears both credentials and returns
                                        // without resetting loginAttempts. Only the 1 and 2 modes
                                        // reach the reset below.
                                        loginId = null;
                                        loginPassword = null;
                                        return;
                                    }

                                    // Here loginAttempts goes back to 0 and loginId is cleared.
                                    // With mode 2 the password was already cleared before this
                                    // point.
                                    showStartupDialogs();
                                    loginAttempts = 0;
                                    loginId = null;
                                    return;
                                }
                                DialogManager.dismissMessageDialog();
                                return;
                            }

                            case 6801:
                            case 6802:
                                DialogManager.dismissMessageDialog();
                                showAlert(10018, "", getString(R.string.account_no_confirm), "");
                                break;
                        }
                        break;

                    case 140:
                        DialogManager.dismissTitleDialog();
                        switch (msg.arg1) {
                            case 7100:
                            case 7101:
                            case 7102:
                                DialogManager.dismissTitleDialog();
                                returnToPrevious();
                                break;
                        }
                        break;

                    // Unless the saved account list (state 4) is showing, the login panel is
                    // prepared first. For result 7300 the entry at pendingRequestId in
                    // displayedAccounts is removed, so that index must still point into
                    // displayedAccounts. The grid is refreshed whatever the count. Only a count of
                    // exactly 1 shows the success alert. Any other count, and any other result
                    // code, ends at the failure alert below.
                    case 142: // Delete response
                        if (currentState != 4) {
                            prepareAccountLogin();
                        }
                        if (msg.arg1 == 7300) {
                            int deleted = AppState.dbHelper.deleteEntry(
                                displayedAccounts.get(pendingRequestId).dbId,
                                displayedAccounts.get(pendingRequestId).siteUrl
                            );
                            refreshPartnerGrid();
                            if (deleted == 1) {
                                showAlert(10018,
                                    getString(R.string.popup_title_alert),
                                    getString(R.string.del_ok),
                                    getString(R.string.ok));
                                break;
                            }
                        } else {
                            DialogManager.dismissTitleDialog();
                        }
                        showAlert(10018,
                            getString(R.string.popup_title_alert),
                            getString(R.string.del_fail),
                            getString(R.string.ok));
                        break;

                    // 7600 opens backup restore with confirm true and 7602 with confirm false, but
                    // only while a backup request from the menu is pending. Without a usable
                    // token, or while the lock state is 1, the PIN check screen opens instead.
                    // isPinCheckShowing stops a second PIN screen from stacking. With no request
                    // pending, 7600 asks for the sync status again and 7602 returns to the
                    // previous screen.
                    case 145: // Sync backup response
                        switch (msg.arg1) {
                            case 7600:
                                if (isBackupPending) {
                                    isBackupPending = false;
                                    String userToken = AppState.userToken;
                                    if (userToken != null && !userToken.equals("")
                                            && DialogManager.lock.dekIsNull() != 1) {
                                        Intent intent = new Intent(AppState.appContext, ViewBackupRestore.class);
                                        intent.putExtra("confirm", true);
                                        startActivity(intent);
                                    } else if (!AppState.isPinCheckShowing) {
                                        AppState.isPinCheckShowing = true;
                                        Intent intent = new Intent(AppState.appContext, ViewPinCheckLoadData.class);
                                        intent.putExtra("ViewSyncConfirmBackUp", true);
                                        startActivity(intent);
                                    }
                                } else {
                                    PacketSender.requestSyncStatus();
                                }
                                break;
                            case 7602:
                                DialogManager.dismissTitleDialog();
                                if (isBackupPending) {
                                    isBackupPending = false;
                                    String userToken = AppState.userToken;
                                    if (userToken != null && !userToken.equals("")
                                            && DialogManager.lock.dekIsNull() != 1) {
                                        Intent intent = new Intent(AppState.appContext, ViewBackupRestore.class);
                                        intent.putExtra("confirm", false);
                                        startActivity(intent);
                                    } else if (!AppState.isPinCheckShowing) {
                                        AppState.isPinCheckShowing = true;
                                        Intent intent = new Intent(AppState.appContext, ViewPinCheckLoadData.class);
                                        intent.putExtra("ViewSyncBackUp", true);
                                        startActivity(intent);
                                    }
                                } else {
                                    returnToPrevious();
                                }
                                break;
                            case 7601:
                            case 7603:
                                DialogManager.dismissTitleDialog();
                                if (isBackupPending) {
                                    isBackupPending = false;
                                    showConfirmDialog(10000,
                                        getString(R.string.popup_title_alert),
                                        getString(R.string.unknown_error),
                                        getString(R.string.ok),
                                        getString(R.string.dialog_btn_exit));
                                } else {
                                    returnToPrevious();
                                }
                                break;
                        }
                        break;

                    // 8100 and 8102 store the text from msg.obj. 8101 and 8103 clear it. Any other
                    // code returns before the panel is re-shown. The final what 0 message also
                    // empties the id and password fields.
                    case 150:
                        switch (msg.arg1) {
                            case 8100:
                            case 8102:
                                descriptionInputText = msg.obj.toString();
                                if (choiceLayout.getVisibility() == View.VISIBLE) {
                                    loadBannerImage(choiceFaviconImage, choiceLoadingImage, choiceTitleText);
                                }
                                break;

                            case 8101:
                            case 8103:
                                descriptionInputText = "";
                                if (choiceLayout.getVisibility() == View.VISIBLE) {
                                    loadBannerImage(choiceFaviconImage, choiceLoadingImage, choiceTitleText);
                                }
                                break;

                            default:
                                return;
                        }
                        Message updateMsg = showPanelHandler.obtainMessage();
                        updateMsg.what = 0;
                        showPanelHandler.sendMessage(updateMsg);
                        break;

                    case 158: // Desktop link
                        if (msg.arg1 == 8800) {
                            String lang = AppUtils.getLanguage(AppState.appContext);
                            String message;
                            if (lang != null && lang.equals("ko")) {
                                // Only the Korean message is prefixed with displayName.
                                message = displayName + getString(R.string.desktop_get_link_success);
                            } else {
                                message = getString(R.string.desktop_get_link_success);
                            }
                            showConfirmDialog(10018,
                                getString(R.string.popup_title_alert),
                                message,
                                getString(R.string.ok),
                                getString(R.string.dialog_btn_exit));
                        } else if (msg.arg1 == 8801) {
                            showConfirmDialog(10018,
                                getString(R.string.popup_title_alert),
                                getString(R.string.desktop_get_link_fail),
                                getString(R.string.ok),
                                getString(R.string.dialog_btn_exit));
                        }
                        break;

                    // Only result 10400 shows the notice. It is skipped when prefs hold true under
                    // AppState.noticePrefKey, the same key passed to setUrl.
                    case 176: { // Popup notice
                        if (msg.arg1 != 10400) {
                            break;
                        }
                        SharedPreferences prefs = AppState.prefs;
                        // Skip when the user chose not to see it today
                        if (prefs != null && prefs.getBoolean(AppState.noticePrefKey, false)) {
                            break;
                        }
                        final AlertPopup notice = new AlertPopup(
                            AppState.appContext,
                            android.R.style.Theme_Translucent_NoTitleBar
                        );

                        notice.loadUrl(AppState.noticeUrl);
                        notice.setUrl(AppState.noticePrefKey);

                        notice.setLeftClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isAnimating = false;
                                SharedPreferences.Editor editor = AppState.prefs.edit();
                                // The left button stores true under notice.url, so later notices
                                // under that key are skipped. commit writes synchronously before
                                // the popup closes.
                                editor.putBoolean(notice.url, true);
                                editor.commit();
                                notice.dismiss();
                            }
                        });

                        notice.setRightClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isAnimating = false;
                                notice.dismiss();
                            }
                        });

                        notice.show();

                        // The listeners read notice.url, not AppState, so clearing these globals
                        // after show does not affect them.
                        AppState.noticePrefKey = null;
                        AppState.noticeUrl = null;
                        break;
                    }
                }
            }
        };

        // Row views carry their index as a text tag. parseInt throws if a tag is not a number.
        accountItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_del:
                        pendingRequestId = Integer.parseInt(v.getTag().toString());

                        if (displayedAccounts != null && pendingRequestId > -1 &&
                            displayedAccounts.size() > pendingRequestId) {
                            selectedAccount = displayedAccounts.get(pendingRequestId);
                        }

                        // An account with no encrypted id gets a different dialog from one with an
                        // id.
                        if (selectedAccount.encryptedId != null) {
                            showDialog(3);
                        } else {
                            showDialog(4);
                        }
                        break;

                    // Edit only records the index. Other code reads it later.
                    case R.id.btn_edit:
                        pendingRequestId = Integer.parseInt(v.getTag().toString());
                        break;

                    case R.id.rl_row:
                        pendingRequestId = Integer.parseInt(v.getTag().toString());

                        if (displayedAccounts == null || pendingRequestId <= -1 ||
                            displayedAccounts.size() <= pendingRequestId) {
                            return;
                        }
                        selectedAccount = displayedAccounts.get(pendingRequestId);

                        if (selectedAccount.encryptedId != null) {
                            prepareAccountLogin();

                            if (isAutoFill) {
                                DialogManager.showTitledMessage(AppState.appContext, "",
                                    getString(R.string.loading_login), false);
                            }

                            // Clearing lastFilledUrl makes the next login data response see a URL
                            // change in its comparison. isFromSavedAccount is left as it was.
                            lastFilledUrl = "";
                            PacketSender.requestAccountLogin(selectedAccount.accountKey);
                        } else {
                            showDialog(4);
                        }
                        break;
                }
            }
        };

        // Always returns false, so the click listeners on the same view still receive the tap. A
        // tag of 0 gets no highlight. Actions 0, 1 and 3 are down, up and cancel.
        iconTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                int action = e.getAction();
                pressedIcon = (ImageView) v;

                if (((Integer) v.getTag()).intValue() == 0) {
                    return false;
                }

                // While the saved account list is showing, only a down event highlights, using the
                // thumbnail image.
                if (backLayout.getVisibility() == View.VISIBLE) {
                    if (pressedIcon != null && action == 0) {
                        pressedIcon.setBackgroundResource(R.drawable.thumbnail_sel_new);
                    }
                    return false;
                }

                if (action == 0) {
                    // DOWN
                    if (pressedIcon != null) {
                        pressedIcon.setBackgroundResource(R.drawable.list_sel);
                    }
                } else if (action == 1 || action == 3) {
                    // UP or CANCEL
                    pressedIcon.setBackgroundResource(R.drawable.list_transparent);
                }

                return false;
            }
        };

        // The tag is a position in accountList2. accountList is emptied first, and only
        // accountList2 is read.
        accountSelectListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedIcon = (ImageView) v;
                int position = ((Integer) v.getTag()).intValue();

                clearSelection();

                if (pressedIcon != null) {
                    pressedIcon.setBackgroundResource(R.drawable.list_sel);
                }

                if (accountList != null) {
                    accountList.clear();
                    pendingRequestId = position;
                    pendingAccount = accountList2.get(position);

                    if (isAutoFill) {
                        DialogManager.showTitledMessage(AppState.appContext, "",
                            getString(R.string.loading_login), false);
                    }

                    lastFilledUrl = "";
                    PacketSender.requestAccountLogin(pendingAccount.accountKey);
                    // The flag is set in the same click, before control returns to the message
                    // loop that delivers responseHandler messages. The response therefore always
                    // sees it.
                    isFromSavedAccount = true;

                    prepareAccountLogin();
                }
            }
        };

        menuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                String userToken;

                switch (v.getId()) {
                    case R.id.btn_menu_right:
                        drawerLayout.closeDrawers();
                        break;

                    case R.id.rl_menu_group1: {
                        drawerLayout.closeDrawers();
                        // isBackupPending is set before branching. The sync backup response reads
                        // it to decide whether to open backup restore.
                        isBackupPending = true;

                        userToken = AppState.userToken;
                        if (userToken != null && !userToken.equals("")
                                && DialogManager.lock.dekIsNull() != 1) {
                            Context context = AppState.appContext;
                            DialogManager.showMessage(context,
                                context.getString(R.string.getInfoPw), false);
                            PacketSender.requestBackupInfo();
                            return;
                        }
                        if (!AppState.isPinCheckShowing) {
                            AppState.isPinCheckShowing = true;
                            intent = new Intent(AppState.appContext, ViewPinCheckLoadData.class);
                            intent.putExtra("login_web_view", true);
                            startActivity(intent);
                            // Other activities are finished only on the PIN check path.
                            finishActivities(-1);
                        }
                        break;
                    }

                    case R.id.rl_menu_group2:
                        drawerLayout.closeDrawers();
                        startActivity(new Intent(AppState.appContext, ViewMakePass.class));
                        break;

                    case R.id.rl_menu_group3: {
                        drawerLayout.closeDrawers();
                        openUrl(AppState.fingerGuideUrl);
                        // The badge is hidden and "iv_finger" is stored as true, so the guide
                        // counts as seen.
                        fingerBadgeImage.setVisibility(View.GONE);

                        SharedPreferences.Editor editor = getApplicationContext()
                            .getSharedPreferences("iv_finger", 0).edit();
                        editor.putBoolean("iv_finger", true);
                        editor.commit();
                        break;
                    }

                    case R.id.rl_menu_group4:
                        drawerLayout.closeDrawers();
                        startActivity(new Intent(AppState.appContext, PinChange.class));
                        break;

                    case R.id.rl_menu_group5: {
                        drawerLayout.closeDrawers();

                        String loginFlag = AppState.loginFlag;
                        // `&&` binds tighter than `||`, so a loginFlag that is non-empty and not
                        // "N" is enough on its own. The token and lock test is only evaluated when
                        // that fails. For example, loginFlag "Y" with an empty userToken still
                        // opens the settings screen directly. userToken is assigned inside the
                        // condition only when the right side runs.
                        if (loginFlag != null && !loginFlag.equals("") && !AppState.loginFlag.equals("N") ||
                            (userToken = AppState.userToken) != null && !userToken.equals("") &&
                            DialogManager.lock.dekIsNull() != 1) {
                            startActivity(new Intent(AppState.appContext, ViewAccAndKeyboardSetting.class));
                            dismissUrlPanel();
                        } else if (!AppState.isPinCheckShowing) {
                            AppState.isPinCheckShowing = true;
                            intent = new Intent(AppState.appContext, ViewPinCheckLoadData.class);
                            intent.putExtra("ViewAccAndKeyboardSetting", true);
                            startActivity(intent);
                        }
                        break;
                    }

                    case R.id.rl_menu_group6:
                        drawerLayout.closeDrawers();
                        startActivity(new Intent(AppState.appContext, ViewHelp.class));
                        break;

                    case R.id.rl_menu_group7:
                        drawerLayout.closeDrawers();

                        userToken = AppState.userToken;
                        if (userToken != null && !userToken.equals("") &&
                            DialogManager.lock.dekIsNull() != 1) {
                            startActivity(new Intent(AppState.appContext, PartnerList.class));
                            dismissUrlPanel();
                        } else if (!AppState.isPinCheckShowing) {
                            AppState.isPinCheckShowing = true;
                            intent = new Intent(AppState.appContext, ViewPinCheckLoadData.class);
                            intent.putExtra("PartnerList", true);
                            startActivity(intent);
                        }
                        break;

                    case R.id.rl_menu_group8:
                        drawerLayout.closeDrawers();
                        (LoginWebView.this).new MenuActionTask("").execute(new Void[0]);
                        break;

                    // This item leaves the drawer open and only shows the waiting alert.
                    case R.id.rl_menu_group9:
                        showAlert(10018, getString(R.string.popup_title_alert),
                            getString(R.string.service_waiting),
                            getString(R.string.ok));
                        break;

                    case R.id.rl_menu_group_tutorial:
                        drawerLayout.closeDrawers();
                        startActivity(new Intent(AppState.appContext, ViewTutorial.class));
                        break;

                    case R.id.rl_menu_group10:
                    // Tapping the email or phone shown in the drawer header acts like the user
                    // info item.
                    case R.id.tv_top_email:
                    case R.id.tv_top_phonenumber:
                        drawerLayout.closeDrawers();

                        userToken = AppState.userToken;
                        if (userToken == null || userToken.equals("") || DialogManager.lock.dekIsNull() == 1) {
                            if (!AppState.isPinCheckShowing) {
                                AppState.isPinCheckShowing = true;
                                intent = new Intent(AppState.appContext, ViewPinCheckLoadData.class);
                                intent.putExtra("user_info", true);
                                startActivity(intent);
                            }
                        } else {
                            startActivity(new Intent(AppState.appContext, ViewUserInfo.class));
                        }
                        break;

                    case R.id.rl_menu_group11:
                        drawerLayout.closeDrawers();

                        userToken = AppState.userToken;
                        if (userToken == null || userToken.equals("") || DialogManager.lock.dekIsNull() == 1) {
                            if (!AppState.isPinCheckShowing) {
                                AppState.isPinCheckShowing = true;
                                intent = new Intent(AppState.appContext, ViewPinCheckLoadData.class);
                                intent.putExtra("wallet", true);
                                startActivity(intent);
                            }
                        } else {
                            startActivity(new Intent(AppState.appContext, ViewWallet.class));
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        dialogClickListener = new View.OnClickListener() {
            ArrayList<Integer> group;

            @Override
            public void onClick(View v) {
                // AppState.selectedIndex starts as a group position. For a single-account group it
                // is replaced with that account's index into allAccounts.
                pendingRequestId = AppState.selectedIndex;
                AppState.isAccountDialogShown = false;

                switch (v.getId()) {
                    case R.id.ll_account_del: {
                        removeDialog(10013);

                        // groupMap maps each group key to indices in allAccounts. A group of size
                        // 1 is deleted directly.
                        if ((group = AppState.domainIndexMap.get(AppState.domainList.get(AppState.selectedIndex))).size() == 1) {
                            // Single account - delete directly
                            AppState.selectedIndex = group.get(0).intValue();
                            // pendingRequestId 0 matches the single element put into
                            // displayedAccounts below. The delete response then removes exactly
                            // this account.
                            pendingRequestId = 0;

                            if (displayedAccounts == null) {
                                displayedAccounts = new ArrayList<>();
                            }
                            displayedAccounts.clear();
                            displayedAccounts.add(AppState.accountList.get(AppState.selectedIndex));
                            showDialog(5);
                            break;
                        }
                        // Multiple accounts - show list
                        group = AppState.domainIndexMap.get(AppState.domainList.get(AppState.selectedIndex));
                        // For several accounts, all entries for the first account's site are
                        // loaded and the list screen is opened in delete mode.
                        AppState.multiAccounts = AppState.dbHelper
                            .findBySite(AppState.accountList.get(group.get(0)).siteUrl, false);
                        AppState.isMultiDelete = true;

                        Intent intent = new Intent(AppState.appContext, PartnerListMulti.class);
                        intent.putExtra("flag", "delete");
                        startActivity(intent);
                        break;
                    }

                    case R.id.ll_account_site:
                        launchSelectedApp();
                        // falls through: the dialog is closed as well
                    default:
                        removeDialog(10013);
                        break;

                    // This case follows default in the source, but switch matching does not depend
                    // on order.
                    case R.id.ll_modify:
                        removeDialog(10013);
                        openPartnerInfo();
                        break;
                }
            }
        };
        pendingRunnable = null;
        delayHandler = null;
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // downloadFileName is read when the broadcast arrives, so it names the last file
                // set before completion.
                Toast.makeText(context,
                        downloadFileName + " " + getString(R.string.file_download_complete), 0).show();
            }
        };
    }
}
