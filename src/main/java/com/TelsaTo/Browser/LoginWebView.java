/*
 * Runs an in-app browser that spots login pages and fills them from stored accounts. After each
 * load a script injected into the WebView answers through prompt() calls, which
 * CustomChromeClient.onJsPrompt routes to handleLoginCheck and beginLogin. These look up accounts
 * for the page's normalized domain and either request one account's data through PacketSender or
 * open a panel to pick or enter one. Replies reach responseHandler, whose 136 branch decrypts the
 * id and password and writes them into the page with javascript: URLs. Panels open through
 * showPanelHandler and close through panelHandler, which share currentState, and much other state
 * lives in static AppState fields.
 */
package com.TelsaTo.Browser;

import android.content.BroadcastReceiver;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.TelsaTo.BaseActivity;
import com.TelsaTo.list.EditableListAdapter;
import com.TelsaTo.list.PartnerAdapter;
import com.TelsaTo.list.PartnerListAdapter;
import com.TelsaTo.model.AccountInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import java.util.ArrayList;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebViewClient;
import android.widget.Toast;
import com.TelsaTo.CertTranHandler;
import com.TelsaTo.PartnerInfo;
import com.TelsaTo.PartnerKeywordSerach;
import com.TelsaTo.PartnerList;
import com.TelsaTo.PartnerListInTutorial;
import com.TelsaTo.PartnerListMulti;
import com.TelsaTo.PinChange;
import com.TelsaTo.R;
import com.TelsaTo.ViewAccAndKeyboardSetting;
import com.TelsaTo.ViewBackupRestore;
import com.TelsaTo.ViewHelp;
import com.TelsaTo.ViewMakePass;
import com.TelsaTo.ViewPinCheckLoadData;
import com.TelsaTo.ViewTutorial;
import com.TelsaTo.ViewTutorialPc;
import com.TelsaTo.ViewUserInfo;
import com.TelsaTo.ViewWallet;
import com.TelsaTo.database.AppInfoDbHelper;
import com.TelsaTo.database.BookmarkDbHelper;
import com.TelsaTo.database.LoginInfoDbHelper;
import com.TelsaTo.model.AccessAppInfo;
import com.TelsaTo.model.BookmarkInfo;
import com.TelsaTo.model.TabItem;
import com.TelsaTo.observer.ActivityNavigator;
import com.TelsaTo.observer.EmailValidator;
import com.TelsaTo.ui.ByteUtils;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AlertPopup;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.Base64Codec;
import com.TelsaTo.utility.HomeChangeDialog;
import com.TelsaTo.utility.KeyboardHelper;
import com.TelsaTo.utility.MessageCustomPopup;
import com.TelsaTo.utility.NoticeDialog;
import com.TelsaTo.utility.PartnerModifyDialog;
import com.TelsaTo.utility.PcDialog;
import com.TelsaTo.utility.ShareIntentHelper;
import com.TelsaTo.utility.TutorialPopupDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvivio.nfilter.SecureKeypad;
import com.melvivio.nfilter.command.view.CommandData;
import com.melvivio.nfilter.util.NFilterUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import java.io.File;
import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Random;

public class LoginWebView extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener, View.OnTouchListener, AdapterView.OnItemLongClickListener, View.OnLongClickListener{
    ImageView choiceViewHintImage;
    Button homeButton;
    ImageView choiceViewHintKoImage;
    Button backButton;
    ImageView choiceFaviconImage;
    Button menuButton;
    ImageView choiceLoadingImage;
    Button bookmarkButton;
    Button starButton;
    EditText urlEdit;
    RelativeLayout choiceLayout;
    ActionBarDrawerToggle drawerToggle;
    DisplayImageOptions displayImageOptions;
    DrawerLayout drawerLayout;
    DisplayMetrics displayMetrics;
    ProgressBar progressBar;
    LinearLayout topBarLayout;
    LinearLayout bottomMenuLayout;
    /**
     * Holds the JsResult of the page's last alert(), stored by CustomChromeClient.onJsAlert, which
     * still lets the WebView show its own alert.
     */
    JsResult pendingJsResult;
    boolean isKeypadVisible;
    RelativeLayout backLayout;
    RelativeLayout keypadPanel;
    RelativeLayout fillLayout;
    Animation alphaAnimation;
    RelativeLayout bottomPanel;
    Animation scaleAnimation;
    int keypadRowCount;
    RelativeLayout cancelLayout;
    Animation rotateAnimation;
    int keypadColumnCount;
    RelativeLayout tipLayout;
    Animation rotateAnimation2;
    RelativeLayout bottomLayout;
    Animation downMoveAnimation;
    RelativeLayout keypadContainer;
    Animation downMoveAnimation2;
    RelativeLayout bannerPanel;
    Animation fadeInAnimation;
    int heightThreshold;
    RelativeLayout nameHeader;
    Animation fadeOutAnimation;
    RelativeLayout phoneHeader;
    Animation fadeInAnimation2;
    boolean isCustomViewShown;
    RelativeLayout emailPanel;
    Animation fadeOutAnimation2;
    LinearLayout bottomBar;
    Animation bounceAnimation;
    /**
     * Vertical distance the content panel is shifted by in animateBarsOnScroll. It is read when
     * the translate animations are first built, so a value set later does not reach them.
     */
    int contentTopOffsetPx;
    Animation blinkAnimation;
    LinearLayout contentLayout;
    Animation hideBottomBarAnimation;
    RelativeLayout menuPanel;
    Animation emailShowAnim;
    RelativeLayout bookmarkPanel;
    Animation emailHideAnim;
    RelativeLayout historyPanel;
    Animation loginFadeInAnim;
    /**
     * Set to the x coordinate of each ACTION_DOWN on the WebView by the touch listener in
     * createWebView.
     */
    int pageLoadState;
    RelativeLayout settingPanel;
    Animation loginFadeOutAnim;
    /**
     * Set to the x coordinate of each ACTION_UP on the WebView by the same touch listener.
     */
    int pageIndex;
    Animation panelFadeOutAnim;
    boolean isLoginPending;
    TextView tipText;
    ListView historyListView;
    TextView choiceTitleText;
    TextView countText;
    String currentLanguage;
    TextView titleText;
    EditText idField;
    TextView urlText;
    CustomEditText passwordInput;
    ImageView tipIconImage;
    EditText searchField;
    String downloadUrl;
    ImageView idFingerImage;
    WebView webView;
    Button leftButton;
    ImageView expandIcon;
    Button rightButton;
    ImageView collapseIcon;
    Button confirmButton;
    ImageView logoImage;
    Button cancelButton;
    ImageView arrowImage;
    Button fillIdButton;
    ImageView checkImage;
    Button fillPwButton;
    ImageView lockImage;
    Button keyboardChangeMultiButton;
    Button keyboardChangeSearchButton;
    /**
     * Set by onInitialPageReady and cleared at each page start. While it is true, onPageFinished
     * also runs onPageLoaded, and the banner-row and search-panel picks show a loading message.
     */
    boolean isAutoFill = false;
    /**
     * True between onPageFinished and the next onPageStarted, so onInitialPageReady runs
     * onPageLoaded only once the current page has finished.
     */
    boolean isLoginDataLoaded = false;
    String idFieldId = "";
    /**
     * Element id of the password input that jLog reports as the fourth field of its
     * getPasswordInputs prompt. passwordSubmitHandler writes the password into this element.
     */
    String lastSource = "";
    /**
     * Element id of the id or email input from the third field of the getPasswordInputs prompt.
     * The loginAttempts 1 fill writes the id there.
     */
    String emailFieldId = "";
    /**
     * URL the screen starts with or returns to. It is set from the launching intent, from
     * webView.getUrl() in onPause, and from bookmark or tab results, and onResume checks it
     * against the bookmark store.
     */
    String currentUrl = "";
    /**
     * Last page URL handleLoginCheck has seen; a repeat report for the same URL only dismisses the
     * loading message. Reloads, resumes and saves reset it to empty so the next report counts as
     * new.
     */
    String cachedUrl = "";
    /**
     * Fill mode for the next login reply: 1 writes only the id, 2 only the password, and any other
     * value both at once. onJsPrompt sets it from the reported URL, and the 136 branch resets it
     * to 0 after modes 1 and 2.
     */
    int loginAttempts = 0;
    int errorCount = 0;
    int loginRetryCount = 0;
    /**
     * Copied into savedTimeout by resetTimeout.
     */
    int timeoutSeconds = 22;
    int lastKeyboardHeight = 0;
    /**
     * One dp in pixels, computed in onCreate and used as the progress bar's starting top margin.
     */
    int onePx = 0;
    /**
     * Height difference the global layout listener in onCreate measures once a keyboard changes
     * the layout. onClick compares it with baseKeyboardHeight to tell whether the system keyboard
     * is up.
     */
    int keyboardHeight = 0;
    int loginRequestCode = 10003;
    int fillRequestCode = 10004;
    /**
     * First height difference the layout listener measures, kept as the value with no keyboard
     * shown.
     */
    int baseKeyboardHeight = 0;
    /**
     * onCreate sets this to 54 before turning it into bottomOffsetPx and multiFillBottomMargin, so
     * the 53 here is replaced before any use.
     */
    int bottomOffsetDp = 53;
    /**
     * bottomOffsetDp in pixels. It is the distance the bottom bar moves when hidden, the keypad's
     * bottom margin and the spacer height in the bar animation.
     */
    int bottomOffsetPx = 0;
    int baseTopMargin = 0;
    /**
     * Holds the y coordinate of the last ACTION_DOWN on the WebView; animateBarsOnScroll compares
     * it with maxInputLength.
     */
    int inputLength = 0;
    /**
     * Holds the y coordinate of the last ACTION_UP on the WebView, or one of the sentinels
     * 999999998, 999999999 and -999999999. The sentinels force animateBarsOnScroll into its show
     * or hide branch.
     */
    int maxInputLength = 0;
    /**
     * Row index into displayedAccounts for the last banner-list tap, or the index set by
     * dialogClickListener. The 142 delete reply removes displayedAccounts at this index from the
     * local store.
     */
    int pendingRequestId = -1;
    /**
     * Last what value handled by showPanelHandler. panelHandler's what 1 uses it to pick the panel
     * to hide, and btn_newMake passes it on as mode.
     */
    int currentState = 0;
    int selectedIndex = -1;
    /**
     * Cleared together with cachedUrl when a WebView tap moves 50 px or less.
     */
    boolean autoFillPending = false;
    int longClickIndex = -1;
    int baseKeypadHeight = 530;
    String inputHintText = "";
	/**
	 * 주소 입력값 저장
	 */
    String addressInputText = "";
    String noteInputText = "";
    /**
     * Footer text of the last secure keypad result; for the password field it is what pwFillEdit
     * displays.
     */
    String labelInputText = "";
    /**
     * Banner image URL from a 150 reply. loadBannerImage shows it when non-empty and falls back to
     * the domain's favicon otherwise, and requestLogin empties it before each new request.
     */
    String descriptionInputText = "";
    String inputText = "";
    /**
     * Title of the page shown, from onReceivedTitle and onPageLoaded; it is passed to the bookmark
     * and tab screens.
     */
    String pageTitle = "";
    String faviconUrl = "";
    String bookmarkUrl = "";
    String historyUrl = "";
    String savedId = "";
    String savedPassword = "";
    String siteName = "";
    String siteUrl = "";
    String loginUrl = "";
    String formAction = "";
    String userAgent = "";
    String referrer = "";
    String searchKeyword = "";
    String deviceId = "";
    boolean isSecureConnection = false;
    boolean isTabOpen = false;
    boolean isSubmitting = false;
    boolean isEmailPanelVisible = false;
    boolean bottomRowAnimated = false;
    /**
     * True when the choice panel was opened with what 1 rather than what 0. clearPendingState and
     * the 136 reply clear it.
     */
    boolean isEmailPanelOpen = false;
	/**
	 * 저장된 계정 리스트를 통한 상태 여부
	 */
    boolean isFromSavedAccount = false;
    /**
     * When true at a page start, onPageStarted clicks the star button and then clears it.
     */
    boolean isDrawerOpen = false;
    boolean isDrawerClosing = false;
    boolean hasLinkData = false;
    boolean isPageLoading = false;
    boolean isPageFinished = false;
    boolean isKeyboardShown = false;
    boolean isFillMode = false;
    boolean isMultiFill = false;
    boolean isEditMode = false;
    boolean isFirstLoad = true;
    boolean isBackPressed = false;
    boolean isTutorialShown = false;
    boolean isBookmarked = false;
    boolean isSearchMode = false;
    boolean isRedirecting = false;
    boolean isDownloading = false;
    boolean isAutoLoginEnabled = true;
    ImageView selectedIcon = null;
    ImageView previousIcon = null;
    String currentTitle = "";
    /**
     * Panel that panelHandler is closing. Its animation listeners read this field when the
     * animation ends, so it must still refer to that panel then.
     */
    RelativeLayout currentPanel = null;
    /**
     * Full-screen container that CustomChromeClient fills with a page's custom view, such as a
     * video.
     */
    FrameLayout customViewContainer = null;
    WebChromeClient.CustomViewCallback customViewCallback = null;
    View customView = null;
    CustomChromeClient chromeClient = null;
    Handler hideHandler = null;
    Runnable hideRunnable = null;
    /**
     * Created on the first password-field tap and used to post delayRunnable.
     */
    Handler delayHandler = null;
    Runnable delayRunnable = null;
    /**
     * Adapter of the saved-site grid; refreshPartnerGrid replaces it with a new instance built
     * from the reloaded account list.
     */
    PartnerAdapter itemAdapter = null;
    GridView accountGridView = null;
    AnimationDrawable loadingAnimation = null;
    /**
     * On-screen keypad from the secure keypad library, created in onCreate. Most paths check it
     * for null before use.
     */
    com.melvivio.nfilter.SecureKeypad secureKeypad = null;
    /**
     * Two parts made from the password by AppUtils.splitEncryptedHalves during Fill ID. Element 0
     * goes to PacketSender.sendSaveAccount and AppState.pwBytes; element 1 goes into the local
     * entry in saveCredentials.
     */
    ArrayList<byte[]> encryptedKeyList = null;
    /**
     * Two parts made from the id by AppUtils.splitAndEncrypt. Element 1 goes to
     * PacketSender.sendSaveAccount and AppState.idBytes; element 0 goes into the local entry in
     * saveCredentials.
     */
    ArrayList<byte[]> encryptedIdList = null;
    /**
     * Accounts offered in the search panel (footerPanel). btn_existMake fills it with the loadAll
     * entries that have a non-null id, and accountAdapter is built on it.
     */
    ArrayList<AccountInfo> accountList = null;
    ArrayList<AccountInfo> filteredAccounts = null;
    byte[] encryptionKey = null;
    /**
     * Accounts of the current domain, loaded by beginLogin and shown in the banner list. The
     * delete paths and the 142 reply index into it.
     */
    ArrayList<AccountInfo> displayedAccounts = null;
    /**
     * Account the 136 reply uses when isFromSavedAccount is false: the only match in beginLogin,
     * or the tapped banner row.
     */
    AccountInfo selectedAccount = null;
    AccountInfo editingAccount = null;
    ListView accountListView = null;
    /**
     * Adapter of the banner list; refreshListHandler and displayHandler give it displayedAccounts.
     */
    EditableListAdapter multiFillAdapter = null;
    /**
     * Adapter of the search-panel list, built on accountList with accountSelectListener for taps.
     */
    PartnerListAdapter accountAdapter = null;

    /**
     * Opens dialog id 21014 through showAlert; onCreateDialog builds that id as the first tutorial
     * image popup.
     */
    public Handler showErrorHandler = new Handler() {
        @Override
        public void handleMessage(Message var1) {
            super.handleMessage(var1);
            LoginWebView.this.showAlert(21014, "", "", "");
        }
    };

    /**
     * Same as showErrorHandler but for id 21020, the second tutorial popup, which leads on to
     * ViewTutorial.
     */
    public Handler showNoticeHandler = new Handler() {
        @Override
        public void handleMessage(Message var1) {
            super.handleMessage(var1);
            LoginWebView.this.showAlert(21020, "", "", "");
        }
    };

    /**
     * Pushes displayedAccounts into the banner list adapter on the main thread.
     */
    public Handler refreshListHandler = new Handler() {
        @Override
        public void handleMessage(Message var1) {
            super.handleMessage(var1);
            LoginWebView.this.multiFillAdapter.setItems(LoginWebView.this.displayedAccounts);
        }
    };

    // Fills the page's password field with the message text and submits the first form.
    public Handler passwordSubmitHandler = new Handler() {
        @Override
        public void handleMessage(Message var1) {
            // The password and the password field id both pass through toJsStringContent, so
            // neither can close the quoted string. The first loadUrl only defines jPwInput and the
            // second runs it, so their order matters.
            super.handleMessage(var1);
            String var2 = toJsStringContent(var1.obj.toString());
            String var3 = toJsStringContent(LoginWebView.this.lastSource);
            LoginWebView.this.webView.loadUrl("javascript:var jPwInput = function () {" + "  document.getElementById('" + var3 + "').value = '" + var2 + "';" + "  document.forms[0].submit();" + "};");
            LoginWebView.this.webView.loadUrl("javascript:jPwInput();");
        }
    };

    /**
     * Escapes a value for a single-quoted JavaScript string. ASCII letters and digits are kept,
     * and every other character becomes a four-digit hex escape, so quotes, backslashes and line
     * breaks cannot end the string. For example a'b becomes a, then the escape for 0027, then b,
     * and null gives an empty string. A character outside the basic plane is two chars; each half
     * is escaped on its own, and JavaScript joins them back.
     */
    private static String toJsStringContent(String value) {
        if (value == null) {
            return "";
        }
        // The capacity is only a starting size. Each escaped character takes six chars, and the
        // builder grows as needed.
        StringBuilder sb = new StringBuilder(value.length() * 2);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    public Handler keypadHandler;
    public Handler loadingHandler;
    public Handler toastHandler;
    public Handler fillHandler;
    private View.OnClickListener keypadClickListener;
    private View.OnTouchListener touchListener;
    private View.OnClickListener menuClickListener;
    public View.OnClickListener itemClickListener;
    View.OnClickListener tabClickListener;
    public Runnable checkRunnable;
    public Handler checkHandler;
    private BroadcastReceiver downloadReceiver;
    ImageView inputHintArrow;
    int viewWidth;
    int viewHeight;
    RelativeLayout headerLayout;
    Animation slideInAnimation;
    RelativeLayout bottomRowPanel;
    RelativeLayout footerRowPanel;
    Animation slideOutAnimation;
    RelativeLayout hintOverlayLayout;
    RelativeLayout popupOverlayLayout;
    boolean hasLinkResponse;
    TextView urlTitleText;

        /**
         * File name of the current download, worked out in the DownloadListener in createWebView.
         */
        String appName = "";
	
	/**
	 * 로그인 정보 있는지 체크
	 */
	String loginId = "";
    /**
     * Decrypted password held between the 136 reply and its injection. A loginAttempts 1 fill
     * leaves it set for the page's password step; the other fill paths set it to null once used.
     */
    String loginPassword = "";
    /**
     * Request code of the bookmark list, 10003. onClick starts that screen with
     * bookmarkListRequest, which has the same value.
     */
    int bookmarkRequestCode = 10003;
        int contentHeightPx = 0;
    String downloadFileName = "";
        /**
         * Cleared before each navigation, reload and resume. showStartupDialogs falls back to its
         * domain for the visit report.
         */
        String cookieText = "";
    String accountEmail = "";
    String accountPhone = "";
    /**
     * URL last filled through LoginData. It is emptied before each account request from a list.
     */
    String lastFilledUrl = "";
    String lastFilledDomain = "";
        /**
         * Normalized domain of the page being filled, set by beginLogin. The choice panel title,
         * the favicon lookup and the new-entry request use it.
         */
        String defaultHint = "";
	
	/**
	 * 강제 리로드의 경우
	 */
	boolean forceReload = false;
    boolean openPartnerInfoPending = false;
    boolean isBackupPending = false;
    boolean isPanelAnimating = false;
	
	/**
	 * Choice 패널 애니메이션 작동 여부
	 */
	boolean choiceAnimating = false;
    boolean footerRowAnimated = false;
    /**
     * Starts true and is cleared by either notice button. onResume only asks for notices while it
     * is true.
     */
    boolean isAnimating = true;
    ImageView fingerBadgeImage = null;
    ImageView pressedIcon = null;
    ArrayList<AccountInfo> accountList2 = null;
    /**
     * Account picked in the search panel. The 136 reply and showStartupDialogs use it while
     * isFromSavedAccount is set.
     */
    AccountInfo pendingAccount = null;
    public Handler showPanelHandler;
    public Handler hidePanelHandler;
    public Handler urlEditHandler;
    public Handler responseHandler;
    private View.OnClickListener accountItemClickListener;
    private View.OnTouchListener iconTouchListener;
    private View.OnClickListener accountSelectListener;
    View.OnClickListener dialogClickListener;
    public Runnable pendingRunnable;

    /**
     * Builds the handlers and listeners as instance fields before onCreate runs, so onCreate can
     * pass partnerTouchListener, accountSelectListener and accountItemClickListener to its
     * adapters. Each Handler here binds to the thread that constructs the activity and delivers
     * its messages there.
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
        // Opens one bottom panel per message. what 0 and 1 open the choice panel for entering an
        // id and password, 2 the banner list of a domain's accounts, 3 the search list of all
        // saved accounts, and 4 the saved-site grid. Before sliding a panel in, each path calls
        // resetLoadState so the bars are shown, and it fades in the dim layer fillLayout if that
        // is not already visible.
        showPanelHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int stateWhat = msg.what;
                // currentState is stored before the switch, even for values outside 0 to 4. The
                // "hide at once" path of panelHandler later uses it to choose the panel.
                currentState = stateWhat;

                switch (stateWhat) {
                    case 0:
                        if (secureKeypad != null) {
                            // The keypad is shown with a fixed library code; delayRunnable uses
                            // the same one.
                            secureKeypad.showKeypad(6868156910171058480L);
                        }
                        // isLoginPending marks the what 0 variant. isPanelAnimating tells
                        // onKeyDown and handleLoginCheck that a panel is up.
                        isPanelAnimating = true;
                        isLoginPending = true;
                        isEmailPanelOpen = false;
                        accountEmail = "";
                        accountPhone = "";

                        // defaultHint holds the normalized domain from beginLogin and becomes the
                        // panel title.
                        choiceTitleText.setText(defaultHint);

                        // The bottom container is lifted 50 dp only when the panel was hidden,
                        // matching what showOptionBar sets.
                        if (choiceLayout.getVisibility() != View.VISIBLE) {
                            setBottomMargin(50);
                        }

                        // Both fields are emptied so a new entry starts blank; case 1 keeps what
                        // was typed.
                        pwFillEdit.setText("");
                        idFillEdit.setText("");

                        // Shows the banner or the favicon for defaultHint, depending on
                        // descriptionInputText.
                        loadBannerImage(choiceFaviconImage, choiceLoadingImage, choiceTitleText);

                        // isEmailPanelVisible is also the flag animateBarsOnScroll uses. The panel
                        // only slides in when neither that flag nor the view says it is already
                        // up.
                        if (!isEmailPanelVisible && choiceLayout.getVisibility() != View.VISIBLE) {
                            resetLoadState();
                            choiceLayout.setVisibility(View.VISIBLE);
                            isEmailPanelVisible = true;
                            choiceLayout.clearAnimation();
                            choiceLayout.startAnimation(upMoveAnimation2);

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
                            // Neither tutorial flag is set, so the dim and the tutorial hints stay
                            // hidden.
                            choiceDimLayout.setVisibility(View.GONE);
                            choiceViewHintImage.setVisibility(View.GONE);
                            choiceViewHintKoImage.setVisibility(View.GONE);
                            idFingerImage.setVisibility(View.GONE);
                            inputHintArrow.setVisibility(View.GONE);
                        } else {
                            // During a tutorial the dim covers the page and a hint image for the
                            // current language is shown. disableControls then locks the other
                            // buttons until a tutorial dialog calls enableControls.
                            choiceDimLayout.setVisibility(View.VISIBLE);
                            String lang = AppUtils.getLocaleLanguage(AppState.appContext);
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

                    // Same panel as case 0, but with isEmailPanelOpen set, the typed fields kept
                    // and no keypad call.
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
                            choiceLayout.startAnimation(upMoveAnimation2);

                            if (fillLayout.getVisibility() != View.VISIBLE) {
                                fillLayout.clearAnimation();
                                fillLayout.startAnimation(fadeInAnimation);
                            }
                        }
                        break;

                    // Banner list of the domain's accounts; beginLogin sends this after loading
                    // displayedAccounts into the list.
                    case 2:
                        isPanelAnimating = true;
                        if (!bottomRowAnimated && bannerPanel.getVisibility() != View.VISIBLE) {
                            resetLoadState();
                            bannerPanel.setVisibility(View.VISIBLE);
                            bottomRowAnimated = true;
                            bannerPanel.startAnimation(upMoveAnimation);

                            if (fillLayout.getVisibility() != View.VISIBLE) {
                                fillLayout.clearAnimation();
                                fillLayout.startAnimation(fadeInAnimation);
                            }
                        }
                        break;

                    // Search panel of all saved accounts, sent by btn_existMake after filling
                    // accountList. Unlike the other cases it has no visibility guard.
                    case 3:
                        isPanelAnimating = true;
                        resetLoadState();
                        footerPanel.setVisibility(View.VISIBLE);
                        footerRowAnimated = true;
                        footerPanel.startAnimation(upMoveAnimation);

                        if (fillLayout.getVisibility() != View.VISIBLE) {
                            fillLayout.clearAnimation();
                            fillLayout.startAnimation(fadeInAnimation);
                        }
                        break;

                    // Saved-site grid. The grid adapter is rebuilt and the grid slides in with
                    // loginFadeInAnim; choiceAnimating stays true until that animation's end
                    // listener from onCreate clears it. The star button is drawn selected.
                    case 4:
                        refreshPartnerGrid();
                        resetLoadState();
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
        // Closes panels. what 0 slides out whichever panel is visible, what 1 hides the panel of
        // currentState at once, and what 2 slides out the saved-site grid; resetPanel, showPanel
        // and hideAccountPanel send these values. Every message first sets soft input mode 48, the
        // platform's adjust-nothing value, and hides the favourite tutorial layer.
        panelHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                int navState = msg.what;

                getWindow().setSoftInputMode(48);
                favoriteTutorialLayout.setVisibility(View.GONE);

                RelativeLayout layout;
                switch (navState) {
                    case 0: {
                        // Close the open panel with an animation
                        if (!hasMultipleVisibleNav()) {
                            // With exactly one panel visible the dim layer goes at once.
                            // hasMultipleVisibleNav is true both for zero and for several visible
                            // panels.
                            fillLayout.clearAnimation();
                            fillLayout.setVisibility(View.GONE);
                        }

                        currentPanel = null;

                        boolean hadEmailPanel = false;

                        // The checks run in the order choice, banner, search, so when several are
                        // visible the last one found becomes currentPanel. hadEmailPanel still
                        // remembers that the choice panel was up and picks downMoveAnimation2.
                        if (choiceLayout.getVisibility() == View.VISIBLE) {
                            currentPanel = choiceLayout;
                            isEmailPanelVisible = true;
                            isPanelAnimating = false;
                            hadEmailPanel = true;
                        }

                        if (bannerPanel.getVisibility() == View.VISIBLE) {
                            currentPanel = bannerPanel;
                            bottomRowAnimated = true;
                            isPanelAnimating = false;
                        }

                        // The search panel wins over the choice panel, which is hidden at once
                        // here.
                        if (footerPanel.getVisibility() == View.VISIBLE) {
                            choiceLayout.setVisibility(View.GONE);
                            currentPanel = footerPanel;
                            footerRowAnimated = true;
                            isPanelAnimating = false;
                        }

                        // With nothing visible, only the bottom bar is restored.
                        if (currentPanel == null) {
                            showOptionBar();
                            return;
                        }

                        try {
                            if (!hasMultipleVisibleNav()) {
                                fillLayout.startAnimation(fadeOutAnimation);
                            }

                            // Each close animation gets its listener right after it starts. At the
                            // end the listener hides currentPanel, clears the three per-panel
                            // flags and restores the option bar.
                            if (hadEmailPanel) {
                                currentPanel.startAnimation(downMoveAnimation2);
                                downMoveAnimation2.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        currentPanel.setVisibility(View.GONE);
                                        bottomRowAnimated = false;
                                        isEmailPanelVisible = false;
                                        footerRowAnimated = false;
                                        showOptionBar();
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
                                        showOptionBar();
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {}

                                    @Override
                                    public void onAnimationStart(Animation animation) {}
                                });
                            }
                            // Returning here skips the immediate setVisibility after the switch;
                            // the end listener does the hiding instead.
                            return;
                        } catch (Exception e) {
                            // If starting the animation throws, the panel is hidden at once by the
                            // shared line after the switch.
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

                        // currentState is whatever showPanelHandler last handled. For a value
                        // outside 0 to 4, currentPanel keeps its earlier value.
                        switch (currentState) {
                            case 0:
                            case 1:
                                currentPanel = choiceLayout;
                                isPanelAnimating = false;
                                break;
                            case 2:
                                currentPanel = bannerPanel;
                                isPanelAnimating = false;
                                break;
                            case 3:
                                currentPanel = footerPanel;
                                isPanelAnimating = false;
                                break;
                            case 4:
                                currentPanel = backLayout;
                                break;
                        }

                        if (currentPanel == null) {
                            return;
                        }

                        // The panel is hidden without animation by the line after the switch.
                        showOptionBar();
                        layout = currentPanel;
                        break;
                    }

                    case 2: {
                        // Close the saved account list
                        choiceAnimating = true;
                        // choiceAnimating is set first, so dismissUrlPanel and togglePanel ignore
                        // the grid until its slide-out ends.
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

                            // loginFadeOutAnim is a separate instance from downMoveAnimation,
                            // though both load the same resource, so setting a listener on one
                            // does not replace the other's.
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
                // Shared exit for the paths that hide without animation.
                layout.setVisibility(View.GONE);
            }
        };

        // Runs when the address bar gains focus: the clear button replaces refresh, and the URL is
        // selected so typing replaces it.
        urlFocusHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                confirmButton.setVisibility(View.INVISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                urlEdit.selectAll();
            }
        };

        // Receives the replies that CertTranHandler hands over once onResume registers this
        // handler with it. msg.what gives the reply type and msg.arg1 its result code, and
        // CertTranHandler.handleMessage gets the first look and can consume a message.
        responseHandler = new Handler() {
            // Makes a value safe inside a single-quoted javascript string
            private String escapeJs(String value) {
                // Backslashes are doubled before quotes are escaped; the other order would double
                // the backslash just added for each quote. For example it's becomes it\'s.
                if (value == null) {
                    return null;
                }
                return value.replace("\\", "\\\\").replace("'", "\\'");
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (CertTranHandler.handleMessage(msg)) {
                    return;
                }

                switch (msg.what) {
                    // Result 6700 keeps the reply text in AppState.linkResponse and stores the
                    // typed account through saveCredentials, which uses that text as the entry's
                    // category. Any other result shows an error dialog.
                    case 135:
                        if (msg.arg1 == 6700) {
                            AppState.linkResponse = msg.obj.toString();
                            hasLinkResponse = true;
                            saveCredentials();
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
                        // While openPartnerInfoPending is set, the reply only opens PartnerInfo
                        // and no page is filled.
                        if (openPartnerInfoPending) {
                            startActivity(new Intent(AppState.appContext, PartnerInfo.class));
                            openPartnerInfoPending = false;
                            return;
                        }
                        switch (msg.arg1) {
                            case 6800: {
                                // isFromSavedAccount selects the source: pendingAccount for a pick
                                // from the search panel, selectedAccount for a domain match or a
                                // banner row. An account is decrypted only when its id, idHash and
                                // pw are present and both AppState keys are loaded.
                                if (isFromSavedAccount) {
                                    if (pendingAccount != null && pendingAccount.id != null
                                            && AppState.idKey != null && pendingAccount.idHash != null
                                            && AppState.pwKey != null
                                            && pendingAccount.pw != null) {
                                        // The id is rebuilt with AppUtils.verifyConcatenated from
                                        // the stored id, AppState.idKey and the stored hash. The
                                        // password is rebuilt with AppUtils.decryptConcatenated
                                        // from AppState.pwKey.
                                        loginId = AppUtils.verifyConcatenated(pendingAccount.id, AppState.idKey,
                                                pendingAccount.idHash);
                                        loginPassword = AppUtils.decryptConcatenated(AppState.pwKey,
                                                pendingAccount.pw);
                                        if (loginPassword != null) {
                                            // The decrypted password is scored by
                                            // DialogManager.lock.checkPassWord, and the score is
                                            // saved on the account and in the database.
                                            int level = DialogManager.lock.checkPassWord(loginPassword.getBytes());
                                            pendingAccount.pwLv = level;
                                            if (AppState.loginInfoDb == null) {
                                                AppState.loginInfoDb = new LoginInfoDbHelper(AppState.appContext);
                                            }
                                            AppState.loginInfoDb.updatePasswordLevel(pendingAccount.index, level);
                                        }
                                    }
                                } else {
                                    if (selectedAccount != null && selectedAccount.id != null
                                            && AppState.idKey != null && selectedAccount.idHash != null
                                            && AppState.pwKey != null
                                            && selectedAccount.pw != null) {
                                        loginId = AppUtils.verifyConcatenated(selectedAccount.id, AppState.idKey,
                                                selectedAccount.idHash);
                                        loginPassword = AppUtils.decryptConcatenated(AppState.pwKey,
                                                selectedAccount.pw);
                                        // Copies kept for btn_newMake, which passes them as the id
                                        // and pw extras of the entry screen.
                                        accountEmail = loginId;
                                        accountPhone = loginPassword;
                                        if (loginPassword != null) {
                                            int level = DialogManager.lock.checkPassWord(loginPassword.getBytes());
                                            selectedAccount.pwLv = level;
                                            if (AppState.loginInfoDb == null) {
                                                AppState.loginInfoDb = new LoginInfoDbHelper(AppState.appContext);
                                            }
                                            AppState.loginInfoDb.updatePasswordLevel(selectedAccount.index, level);
                                        }
                                    }
                                }

                                // Filling only happens with a non-empty id and password and a live
                                // WebView; otherwise the loading message is just dismissed.
                                if (loginId != null && loginPassword != null && !loginId.equals("")
                                        && !loginPassword.equals("") && webView != null) {
                                    // lastFilledDomain feeds the check below that chooses between
                                    // LoginData and setLoginData.
                                    lastFilledDomain = ActivityNavigator.extractDomain(lastFilledUrl);
                                    // loginAttempts chooses the fill mode. With 1, a function is
                                    // defined that writes only the id into the element named by
                                    // emailFieldId and submits the first form; the second loadUrl
                                    // then calls it. With 2, only the password is handed on
                                    // through passwordSubmitHandler. Any other value injects id and
                                    // password together.
                                    if (loginAttempts == 1) {
                                        // Mode 1 defines jEmailInput, which writes the id into
                                        // emailFieldId and submits the first form, then calls it.
                                        // loginPassword is kept, so when the page moves to its
                                        // password step onJsPrompt can hand it straight to
                                        // passwordSubmitHandler.
                                        webView.loadUrl("javascript:var jEmailInput = function () {  document.getElementById('"
                                                + escapeJs(emailFieldId) + "').value = '" + escapeJs(loginId)
                                                + "';  document.forms[0].submit();};");
                                        webView.loadUrl("javascript:jEmailInput();");
                                    } else if (loginAttempts == 2) {
                                        // Mode 2 sends the password through passwordSubmitHandler,
                                        // which escapes it, and this copy is dropped.
                                        Message submitMsg = passwordSubmitHandler.obtainMessage();
                                        submitMsg.obj = loginPassword;
                                        passwordSubmitHandler.sendMessage(submitMsg);
                                        loginPassword = null;
                                    } else {
                                        // On a first fill for this page and domain, the page's
                                        // LoginData function gets both values and the follow-up
                                        // dialogs run. Otherwise setLoginData is called instead
                                        // and the choice panel flags are cleared.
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
                                        // Both decrypted values are dropped once injected.
                                        loginId = null;
                                        loginPassword = null;
                                        return;
                                    }

                                    // Modes 1 and 2 end here: loginAttempts returns to 0 and the
                                    // id is dropped.
                                    showStartupDialogs();
                                    loginAttempts = 0;
                                    loginId = null;
                                    return;
                                }
                                DialogManager.dismissMessageDialog();
                                return;
                            }

                            // The account could not be confirmed, so the loading message gives way
                            // to an alert.
                            case 6801:
                            case 6802:
                                DialogManager.dismissMessageDialog();
                                showAlert(10018, "", getString(R.string.account_no_confirm), "");
                                break;
                        }
                        break;

                    // Results 7100 to 7102 end the screen with RESULT_OK.
                    case 140:
                        DialogManager.dismissTitleDialog();
                        switch (msg.arg1) {
                            case 7100:
                            case 7101:
                            case 7102:
                                DialogManager.dismissTitleDialog();
                                finishActivities(RESULT_OK);
                                break;
                        }
                        break;

                    case 142: // Delete response
                        // Any panel still up is hidden at once, except when the grid (state 4) was
                        // the last one shown.
                        if (currentState != 4) {
                            showPanel();
                        }
                        if (msg.arg1 == 7300) {
                            // The local entry removed is displayedAccounts at pendingRequestId;
                            // both delete paths set these to the account that was sent for
                            // deletion. deleteEntry returning 1 counts as success, and anything
                            // else falls through to the failure alert below.
                            int deleted = AppState.loginInfoDb.deleteEntry(
                                displayedAccounts.get(pendingRequestId).index,
                                displayedAccounts.get(pendingRequestId).domain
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
                        // Reached for a failed local delete and for any result other than 7300.
                        showAlert(10018,
                            getString(R.string.popup_title_alert),
                            getString(R.string.del_fail),
                            getString(R.string.ok));
                        break;

                    case 145: // Sync backup response
                        switch (msg.arg1) {
                            // While isBackupPending is set by the backup menu item or tip, 7600
                            // opens the restore screen with confirm true when the session check
                            // passes, or else asks for the PIN once. Without a pending backup it
                            // asks PacketSender for the sync status.
                            case 7600:
                                if (isBackupPending) {
                                    isBackupPending = false;
                                    String userToken = AppState.sessionToken;
                                    if (userToken != null && !userToken.equals("")
                                            && DialogManager.lock.dekIsNull() != 1) {
                                        Intent intent = new Intent(AppState.appContext, ViewBackupRestore.class);
                                        intent.putExtra("confirm", true);
                                        startActivity(intent);
                                    } else if (!AppState.isPinCheckShowing) {
                                        // isPinCheckShowing is set before startActivity, which
                                        // keeps a second PIN screen from starting while one is
                                        // open.
                                        AppState.isPinCheckShowing = true;
                                        Intent intent = new Intent(AppState.appContext, ViewPinCheckLoadData.class);
                                        intent.putExtra("ViewSyncConfirmBackUp", true);
                                        startActivity(intent);
                                    }
                                } else {
                                    PacketSender.requestSyncStatus();
                                }
                                break;
                            // 7602 does the same with confirm false, and without a pending backup
                            // it finishes the screen.
                            case 7602:
                                DialogManager.dismissTitleDialog();
                                if (isBackupPending) {
                                    isBackupPending = false;
                                    String userToken = AppState.sessionToken;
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
                                    finishActivities(RESULT_OK);
                                }
                                break;
                            // 7601 and 7603 show an error while a backup is pending, and otherwise
                            // finish.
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
                                    finishActivities(RESULT_OK);
                                }
                                break;
                        }
                        break;

                    case 150:
                        switch (msg.arg1) {
                            // 8100 and 8102 carry a banner image URL, while 8101 and 8103 carry
                            // none. Either way the banner is redrawn if the choice panel is up,
                            // and then panel what 0 is sent again, which empties the id and
                            // password fields. Any other result stops here.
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
                        // 8800 reports success, prefixed with the member name for Korean; 8801
                        // reports failure. Other results show nothing.
                        if (msg.arg1 == 8800) {
                            String lang = AppUtils.getLocaleLanguage(AppState.appContext);
                            String message;
                            if (lang != null && lang.equals("ko")) {
                                message = AppState.memberName + getString(R.string.desktop_get_link_success);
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

                    case 176: { // Popup notice
                        // Only 10400 shows a notice. A stored true under AppState.noticePrefKey
                        // means the user turned it off.
                        if (msg.arg1 != 10400) {
                            break;
                        }
                        SharedPreferences prefs = AppState.noticePrefs;
                        // Skip when the user chose not to see it today
                        if (prefs != null && prefs.getBoolean(AppState.noticePrefKey, false)) {
                            break;
                        }
                        final NoticeDialog notice = new NoticeDialog(
                            AppState.appContext,
                            android.R.style.Theme_Translucent_NoTitleBar
                        );

                        // The dialog keeps the preference key in notice.url, so its listener still
                        // finds the key after the AppState fields are cleared below.
                        notice.loadUrl(AppState.noticeUrl);
                        notice.setUrl(AppState.noticePrefKey);

                        notice.setLeftClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The left button stores true under that key so the notice is
                                // skipped next time. Both buttons clear isAnimating, which
                                // onResume requires before asking for notices again.
                                isAnimating = false;
                                SharedPreferences.Editor editor = AppState.noticePrefs.edit();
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

                        AppState.noticePrefKey = null;
                        AppState.noticeUrl = null;
                        break;
                    }
                }
            }
        };

        // Handles the banner list rows. Each view's tag is the row index as a string, parsed into
        // pendingRequestId.
        accountItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_del:
                        pendingRequestId = Integer.parseInt(v.getTag().toString());

                        // The row is taken only when the index lies inside displayedAccounts;
                        // otherwise selectedAccount keeps its earlier value. Dialog 3 asks to
                        // delete through PacketSender.deleteAccount, and dialog 4 shows a message
                        // and then closes the panel.
                        if (displayedAccounts != null && pendingRequestId > -1 &&
                            displayedAccounts.size() > pendingRequestId) {
                            selectedAccount = displayedAccounts.get(pendingRequestId);
                        }

                        if (selectedAccount.id != null) {
                            showDialog(3);
                        } else {
                            showDialog(4);
                        }
                        break;

                    case R.id.btn_edit:
                        pendingRequestId = Integer.parseInt(v.getTag().toString());
                        break;

                    // A row with stored credentials is handled in three steps. The panel is hidden
                    // at once, because showPanel sends panelHandler what 1. lastFilledUrl is
                    // reset, and the account is requested by mail. The 136 reply then fills the
                    // page from selectedAccount.
                    case R.id.rl_row:
                        pendingRequestId = Integer.parseInt(v.getTag().toString());

                        if (displayedAccounts == null || pendingRequestId <= -1 ||
                            displayedAccounts.size() <= pendingRequestId) {
                            return;
                        }
                        selectedAccount = displayedAccounts.get(pendingRequestId);

                        if (selectedAccount.id != null) {
                            showPanel();

                            if (isAutoFill) {
                                DialogManager.showTitledMessage(AppState.appContext, "",
                                    getString(R.string.loading_login), false);
                            }

                            lastFilledUrl = "";
                            PacketSender.requestAccountLogin(selectedAccount.mail);
                        } else {
                            showDialog(4);
                        }
                        break;
                }
            }
        };

        // Draws the pressed state of grid and list icons; an icon whose tag is 0 is left alone. It
        // always returns false, so clicks and item clicks still fire.
        partnerTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                int action = e.getAction();
                pressedIcon = (ImageView) v;

                if (((Integer) v.getTag()).intValue() == 0) {
                    return false;
                }

                // In the grid only the press is drawn here.
                if (backLayout.getVisibility() == View.VISIBLE) {
                    if (pressedIcon != null && action == 0) {
                        pressedIcon.setBackgroundResource(R.drawable.thumbnail_sel_new);
                    }
                    return false;
                }

                // In the list the row is highlighted on ACTION_DOWN (0) and cleared on ACTION_UP
                // (1) or ACTION_CANCEL (3).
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

        // Handles a tap in the search panel. The tag is an index into accountList2, the unfiltered
        // list from loadAll. isFromSavedAccount is set so the 136 reply reads pendingAccount, and
        // then the panel is hidden at once.
        accountSelectListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedIcon = (ImageView) v;
                int position = ((Integer) v.getTag()).intValue();

                accountAdapter.notifyDataSetChanged();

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
                    PacketSender.requestAccountLogin(pendingAccount.mail);
                    isFromSavedAccount = true;

                    showPanel();
                }
            }
        };

        // Handles the drawer menu items and the email and phone labels; most close the drawer
        // first. Screens that need the account key check for a session token and that
        // DialogManager.lock.dekIsNull() is not 1. Otherwise they open ViewPinCheckLoadData with
        // an extra naming the screen to continue to.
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
                        // isBackupPending makes the later 145 reply open the backup screen instead
                        // of checking the sync status.
                        isBackupPending = true;

                        userToken = AppState.sessionToken;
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
                            // This screen closes once the PIN screen has started; -1 is the value
                            // of RESULT_OK.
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
                        // Loads the guide page and records in the iv_finger preference that it was
                        // seen; onCreate hides the badge once that flag is set.
                        loadUrlOrSearch(AppState.fingerGuideUrl);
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
                        // && binds tighter than ||. Settings open when loginFlag is non-empty and
                        // not N, or when a session token exists and dekIsNull() is not 1;
                        // otherwise the PIN screen comes first.
                        if (loginFlag != null && !loginFlag.equals("") && !AppState.loginFlag.equals("N") ||
                            (userToken = AppState.sessionToken) != null && !userToken.equals("") &&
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

                        userToken = AppState.sessionToken;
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

                    // RecommendTask with an empty caller shares the store link.
                    case R.id.rl_menu_group8:
                        drawerLayout.closeDrawers();
                        (LoginWebView.this).new RecommendTask("").execute(new Void[0]);
                        break;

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
                    case R.id.tv_top_email:
                    case R.id.tv_top_phonenumber:
                        drawerLayout.closeDrawers();

                        userToken = AppState.sessionToken;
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

                        userToken = AppState.sessionToken;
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

        // Handles the buttons of dialog 10013, which a long press on the grid opens. On entry
        // AppState.selectedIndex is a position in domainList, and it is copied into
        // pendingRequestId.
        dialogClickListener = new View.OnClickListener() {
            ArrayList<Integer> group;

            @Override
            public void onClick(View v) {
                pendingRequestId = AppState.selectedIndex;
                AppState.isAccountDialogShown = false;

                switch (v.getId()) {
                    case R.id.ll_account_del: {
                        removeDialog(10013);

                        if ((group = AppState.domainIndexMap.get(AppState.domainList.get(AppState.selectedIndex))).size() == 1) {
                            // Single account - delete directly
                            AppState.selectedIndex = group.get(0).intValue();
                            // With one account in the domain's group, selectedIndex now points at
                            // that account in AppState.accountList. displayedAccounts is set to
                            // just that account with pendingRequestId 0, so dialog 5 and the 142
                            // delete reply both address it.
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
                        // With several accounts, the multi-account screen handles deletion, fed by
                        // a search on the first account's domain.
                        AppState.multiAccounts = AppState.loginInfoDb
                            .search(AppState.accountList.get(group.get(0)).domain, false);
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

                    case R.id.ll_modify:
                        removeDialog(10013);
                        openPartnerInfo();
                        break;
                }
            }
        };
        pendingRunnable = null;
        delayHandler = null;
        // Shows a toast when a download completes. onResume registers it for DownloadManager's
        // completion broadcast, and onPause unregisters it.
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Toast.makeText(context,
                        downloadFileName + " " + getString(R.string.file_download_complete), 0).show();
            }
        };
    }
	
	/**
	 * Copy of timeoutSeconds made by resetTimeout.
	 */
	int savedTimeout;
        RelativeLayout webViewContainer;
	
	int touchStartY;
	int screenHeight;
	RelativeLayout loginInputLayout;
    /**
     * Height in pixels given to the keypad area when delayRunnable opens the secure keypad.
     */
    int keypadHeight = 530;
	
	TextView tabCountText;
	
	// --------------------------------------------------------------------
	
	String likedUrl = "";
	
	int touchDeltaY = 0;
    int lastScrollY = 0;
	int scrollOffset = 0;
	
	int topBarHeight = 0;
	int bottomBarHeight = 0;
	int panelHeight = 530;
        /**
         * URL of the last finished page. The login check, Fill ID and the entry screen all use it.
         */
        String currentUrl2 = "";
	/**
	 * Cleared by clearPendingState; when set, showStartupDialogs reports the visit under it.
	 */
	String domainName = "";
	
	boolean isInfoRequested = false;
        boolean isSelected = false;
    /**
     * Opens dialog 21014 like showErrorHandler; showStartupDialogs and onCreate post to this one.
     */
    public Handler firstTutorialHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            LoginWebView.this.showAlert(21014, "", "", "");
        }
    };
	
	/**
	 * Opens dialog 21020; showStartupDialogs posts to it one second after clearing the second
	 * tutorial flag.
	 */
	public Handler secondTutorialHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			LoginWebView.this.showAlert(21020, "", "", "");
		}
	};
	
	/**
	 * Rebuilds the saved-site grid from AppState.accountList as reloaded by
	 * loginInfoDb.reloadSorted, while AppState.domainList and domainIndexMap are passed as they
	 * are. Does nothing until onCreate has made the first adapter.
	 */
	public void refreshPartnerGrid()
	{
		if (this.itemAdapter != null)
		{
			if (AppState.loginInfoDb == null)
			{
				AppState.loginInfoDb = new LoginInfoDbHelper(this);
			}
			
			AppState.accountList = AppState.loginInfoDb.reloadSorted();
			this.itemAdapter = new PartnerAdapter(this, R.layout.gridview_partner_info, AppState.domainList, AppState.accountList, AppState.domainIndexMap, this.partnerTouchListener, Boolean.valueOf(true), Boolean.valueOf(false));
			this.accountGridView.setAdapter(this.itemAdapter);
		}
	}
	
	/**
	 * 열린 페이지 수를 표시한다. (없으면 1)
	 */
	public void updateTabCount()
	{
		if (AppState.tabList.size() == 0)
		{
			countText.setText("1");
		}
		else
		{
			countText.setText("" + AppState.tabList.size());
		}
	}
	
	/**
	 * Handles jLog's getIsLogin report, where result is the page's isLogin() value as a string.
	 * For "true" it starts beginLogin for the page's URL; otherwise it dismisses the loading
	 * message and, if a panel was up, closes the panels.
	 */
	public void handleLoginCheck(String result)
	{
		isSelected = true;
		
		// 캐시에 있는 URL과 다른지 검사 하여 동일 하면 로딩창 닫는다. (같은 페이지 재호출 방지를 위하여)
		if (!cachedUrl.equals(currentUrl2))
		{
			cachedUrl = currentUrl2;
		}
		else
		{
			DialogManager.dismissMessageDialog();
		}
		
		// A panel left open from an earlier page is closed when the new page reports no login.
		if (isPanelAnimating)
		{
			if (!result.equals("true"))
			{
				this.hideSearchPanels();
			}
		}
		
		if (result.equals("true"))
		{
			this.beginLogin(this.currentUrl2);
		}
		else
		{
			DialogManager.dismissMessageDialog();
		}
	}
	
	/**
	 * Tab index stored by saveWebpageIndex, defaulting to 0. onActivityResult falls back to it
	 * when the tab screen returns no choice.
	 */
	public int loadWebpageIndex()
	{
		SharedPreferences pref = getApplicationContext().getSharedPreferences("webpage_index", Activity.MODE_PRIVATE);
		return pref.getInt("webpage_index", 0);
	}
	
	/**
	 * Injects AppState.loginScript, defines jLog and runs jLog after delayMs through a page timer.
	 * On ordinary pages jLog reports isLogin() through prompt("getIsLogin"). On the one sign-in
	 * host named in the script it walks the inputs instead, keeping the last text or email input
	 * before the first password input. onJsPrompt answers both prompts and cancels them, so no
	 * dialog appears.
	 */
	public void injectLoginScript(int delayMs)
	{
		// This must run first, because jLog calls isLogin() and that function has to exist on the
		// page when the timer fires.
		webView.loadUrl("javascript:" + AppState.loginScript);
		// The getPasswordInputs value is flag::href::idInputId::pwInputId, the format onJsPrompt
		// parses, and the flag is true only when a password input exists.
		webView.loadUrl("javascript:var jLog = function () {  var url = document.location.href;  if(url.indexOf('https://accounts.google.com') == -1) {  \tprompt(\"getIsLogin\",isLogin());\t }  var getPWType = 'false';  var getInputID_ID = '';  var getInputID_PW = '';  if(url.indexOf('https://accounts.google.com') != -1) {  \tvar inputs = document.getElementsByTagName('input');  \tfor (var i=0; i<inputs.length; i++) {  \t\tif (inputs[i].type.toLowerCase() == 'password') {  \t\t\tgetPWType = 'true';  \t\t\tgetInputID_PW = inputs[i].id;  \t\t\tbreak;  \t\t}  \t\telse if (inputs[i].type.toLowerCase() == 'text' || inputs[i].type.toLowerCase() == 'email'){  \t\t\tgetInputID_ID = inputs[i].id;  \t\t}  \t}  \tprompt(\"getPasswordInputs\",getPWType+\"::\"+document.location.href+\"::\"+getInputID_ID+\"::\"+getInputID_PW);\t }};");
		// 지연 시간은 넘겨 받는 변수로 결정한다.
		webView.loadUrl("javascript:setTimeout(function () { jLog(); }, " + delayMs + ");");
	}
	// -------------------------------------------------------------------------
	
	public void saveWebpageIndex(int delayMs)
	{
		// Stores the tab index chosen on the tab screen; the parameter holds that index.
		SharedPreferences pref = getApplicationContext().getSharedPreferences("webpage_index", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("webpage_index", delayMs);
		editor.commit();
	}
	
	/**
	 * Re-runs jLog without injecting it again, so it only works after injectLoginScript has run on
	 * the current page.
	 */
	public void scheduleLoginCheck(int delayMs)
	{
		webView.loadUrl("javascript:setTimeout(function () { jLog(); }, " + delayMs + ");");
	}
	
	/**
	 * Tears down the WebView and sets the field to null; errors are ignored. Anything that uses
	 * webView afterwards needs createWebView first, as the tab path in onActivityResult does.
	 */
	public void destroyWebView()
	{
		if (webView != null)
		{
			if (webView != null)
			{
				try
				{
					contentPanel.removeView(webView);
					webView.pauseTimers();
					webView.removeAllViews();
					webView.stopLoading();
					webView.clearHistory();
					webView.clearCache(false);
					webView.destroyDrawingCache();
					webView.destroy();
					webView = null;
				}
				catch (Exception e)
				{}
			}
		}
	}
	
	/**
	 * 웹뷰 화면 내용을 캡쳐하여 축소한 비트맵을 반환한다.
	 */
	public Bitmap captureScreenshot(WebView v)
	{
		// 스크린 사이즈 값 구함
		DisplayMetrics dm = new DisplayMetrics();
		// The thumbnail size comes from the screen width, not from the WebView. On a 1080 px wide
		// screen it is 310 by 250 px at 480 dpi or more, and 340 by 310 px below that. Returns
		// null when no drawing cache is available.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int deviceWidth = dm.widthPixels;
		
		Bitmap resizedBitmap = null;
		
		v.buildDrawingCache();
		
		int width = v.getWidth();
		int height = v.getHeight();
		Bitmap bm = v.getDrawingCache();
		
		if (bm != null)
		{
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			
			if (metrics.densityDpi >= 480)
			{
				resizedBitmap = Bitmap.createScaledBitmap(bm, ((deviceWidth / 3) - 50), ((deviceWidth / 3) - 50 - 60), true);
			}
			else
			{
				resizedBitmap = Bitmap.createScaledBitmap(bm, ((deviceWidth / 3) - 20), ((deviceWidth / 3) - 20 - 30), true);
			}
		}
		// The cache is released whether or not a bitmap was made.
		v.destroyDrawingCache();
		
		return resizedBitmap;
	}
	
	// --------------------------------------------------------------------
	
	/**
	 * 페이지를 리로드 한다.
	 */
	public void reloadPage()
	{
		// 변수 리셋
		loginId = "";
		// Clearing cachedUrl makes the reloaded page's login report count as new.
		cookieText = "";
		cachedUrl = "";
		
		// 웹페이지 새로고침.
		webView.reload();
		
		// forceReload is read and cleared in onPageStarted.
		forceReload = true;
		
		// The sentinel forces animateBarsOnScroll into its show branch, so the bars come back on
		// reload, as in resetLoadState.
		maxInputLength = 999999998;
		animateBarsOnScroll(-1);
	}
	
	// --------------------------------------------------------------------
	
	public void openPartnerInfo()
	{
		// On entry AppState.selectedIndex is a domainList position. A group with one account moves
		// selectedIndex to that account and either requests its details by mail or opens
		// PartnerInfo directly. With several accounts, PartnerListMulti opens in login or edit
		// mode.
		Intent intent;
		// Here selectedIndex indexes domainList. A name with no entry returns without opening
		// anything, and a present list must hold at least one index.
		ArrayList<Integer> indices = AppState.domainIndexMap.get(AppState.domainList.get(AppState.selectedIndex));
		
		if (indices == null)
		{
			return;
		}
		
		// The search runs before the size check, and for a single account its results are then
		// cleared.
		AppState.searchResults = AppState.loginInfoDb.search(AppState.accountList.get(indices.get(0)).domain, true);
		
		if (indices.size() == 1)
		{
			AppState.selectedIndex = indices.get(0);
			
			if (AppState.searchResults != null)
			{
				AppState.searchResults.clear();
			}
			
			AccountInfo account = AppState.accountList.get(AppState.selectedIndex);
			
			if (account.mail != null && !account.mail.equals(""))
			{
				DialogManager.showMessage(AppState.currentContext, AppState.currentContext.getString(R.string.getInfoPw), false);
				
				PacketSender.requestAccountInfo(account.mail);
				
				// isInfoRequested records that a detail request is outstanding.
				isInfoRequested = true;
				
				return;
			}
			
			intent = new Intent(AppState.currentContext, PartnerInfo.class);
		}
		else if (AppState.isLoginMode && !AppState.isEditMode)
		{
			intent = new Intent(AppState.currentContext, PartnerListMulti.class);
			intent.putExtra("flag", "login");
		}
		else
		{
			intent = new Intent(AppState.currentContext, PartnerListMulti.class);
			intent.putExtra("flag", "edit");
		}
		
		startActivity(intent);
	}
	
	// --------------------------------------------------------------------
	
	public void resetLoadState()
	{
		// Trace: 999999998 minus 50 is 999999948, far above any on-screen y coordinate in
		// inputLength, so animateBarsOnScroll takes its show branch and brings the bars back.
		maxInputLength = 999999998;
		animateBarsOnScroll(-1);
	}
	
	/**
	 * 로그인 후 방문 기록, 튜토리얼 및 추천/리뷰 팝업을 처리한다.
	 */
	public void showStartupDialogs()
	{
		// Reports the visit with type "2" under the site's domain, taken from domainName when set
		// and from cookieText otherwise.
		if (domainName != null && !domainName.equals(""))
		{
			PacketSender.sendSiteVisit("www." + domainName, "2");
		}
		else
		{
			PacketSender.sendSiteVisit("www." + ActivityNavigator.extractDomain(cookieText), "2");
		}
		
		int visitCount;
		
		// The visit count of the account just used goes up by one: pendingAccount after a
		// search-panel pick, selectedAccount otherwise.
		if (isFromSavedAccount)
		{
			if (pendingAccount != null)
			{
				visitCount = pendingAccount.visitCount + 1;
				AppState.loginInfoDb.updateVisitCount(pendingAccount.index, visitCount);
			}
		}
		else if (selectedAccount != null)
		{
			visitCount = selectedAccount.visitCount + 1;
			AppState.loginInfoDb.updateVisitCount(selectedAccount.index, visitCount);
		}
		
		DialogManager.dismissMessageDialog();
		
		// While the first tutorial step is pending, its flag is cleared and dialog 21014 is shown.
		if (getApplicationContext().getSharedPreferences("tutorial_1_20160406", Activity.MODE_PRIVATE).getBoolean("tutorial_1_20160406", false))
		{
			SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("tutorial_1_20160406", Activity.MODE_PRIVATE).edit();
			editor.putBoolean("tutorial_1_20160406", false);
			editor.commit();
			
			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					Message msg = firstTutorialHandler.obtainMessage();
					firstTutorialHandler.sendMessage(msg);
				}
			}, 0);
		}
		else if (!getApplicationContext().getSharedPreferences("tutorial_mb_use_20160419", Activity.MODE_PRIVATE).getBoolean("tutorial_mb_use_20160419", false))
		{
			// While the second tutorial flag is off, the page is checked again after one second,
			// with cachedUrl emptied so that report counts as new.
			cachedUrl = "";
			
			scheduleLoginCheck(1000);
		}
		else
		{
			// With the second tutorial flag set, it is cleared and dialog 21020 follows after one
			// second.
			SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("tutorial_mb_use_20160419", Activity.MODE_PRIVATE).edit();
			editor.putBoolean("tutorial_mb_use_20160419", false);
			editor.commit();
			
			// 팁 표시를 위하여 핸들러를 통해서 1초 지연처리 되도록 한다.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					Message msg = secondTutorialHandler.obtainMessage();
					secondTutorialHandler.sendMessage(msg);
				}
			}, 1000);
		}
		
		// At most one prompt follows: an invite prompt when AppUtils.shouldShowInvite agrees, else
		// a review prompt. With neither, the method returns before showing anything.
		if (AppUtils.shouldShowInvite(AppState.currentContext))
		{
			// 초대 메세지 추천
			EmailValidator.popup = new MessageCustomPopup(AppState.currentContext);
			
			EmailValidator.popup.setTitle(getString(R.string.popup_title_alert));
			EmailValidator.popup.setMessage(getString(R.string.use_frequency_limit_info));
			EmailValidator.popup.setConfirmButton(getString(R.string.main_recommend), new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					EmailValidator.popup.dismissPopup();
					
					DialogManager.dismissMessageDialog();
					new RecommendTask("LoginWebView").execute(new Void[0]);
				}
			});
			
			EmailValidator.popup.setXButton(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					EmailValidator.popup.dismissPopup();
				}
			});
		}
		else if (AppUtils.checkReviewPrompt(AppState.currentContext))
		{
			EmailValidator.popup = new MessageCustomPopup(AppState.currentContext);
			
			EmailValidator.popup.setTitle(getString(R.string.popup_title_alert));
			EmailValidator.popup.setMessage(getString(R.string.review_ment));
			EmailValidator.popup.setConfirmButton(getString(R.string.review_write), new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					EmailValidator.popup.dismissPopup();
					
					DialogManager.dismissMessageDialog();
					
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(AppState.storeUrl));
					startActivity(intent);
					
					// review_check true records that the store page was opened; closing the prompt
					// resets review_count to 0 instead.
					SharedPreferences pref = getSharedPreferences("review_check", 0);
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean("review_check", true);
					editor.commit();
				}
			});
			
			EmailValidator.popup.setXButton(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					EmailValidator.popup.dismissPopup();
					
					SharedPreferences pref = getSharedPreferences("review_count", 0);
					SharedPreferences.Editor editor = pref.edit();
					editor.putInt("review_count", 0);
					editor.commit();
				}
			});
		}
		else
		{
			return;
		}
		
		// Shared by both prompts.
		EmailValidator.popup.setXButtonVisible(true);
		EmailValidator.popup.showPopup();
	}
	
	// 멤버 계정 정보 리스트 패널을 닫는 역할
	public void hideSearchPanels()
	{
		// Hides the choice, banner and grid panels and the dim at once, without animation; the
		// search panel is left as it is. The star button is reset and the grid's slide-in is
		// cancelled.
		choiceLayout.setVisibility(View.GONE);
		
		fillLayout.setVisibility(View.GONE);
		
		choiceLayout.setVisibility(View.GONE);
		bannerPanel.setVisibility(View.GONE);
		choiceLayout.setVisibility(View.GONE);
		backLayout.setVisibility(View.GONE);
		starButton.setBackgroundResource(R.drawable.draw_btn_star_button);
		
		if (starButton.isPressed())
		{
			starButton.setPressed(false);
		}
		
		loginFadeInAnim.cancel();
		backLayout.clearAnimation();
	}
	
	public void dismissUrlPanel()
	{
		// choiceAnimating is true while the grid slides, so a close request during that time is
		// ignored.
		if (backLayout.getVisibility() == View.VISIBLE && !choiceAnimating)
		{
			hideAccountPanel();
		}
	}
	
	public void showOptionBar()
	{
		// Shrinks the keypad area to 147 px and lifts the bottom container 50 dp. With a secure
		// keypad present, its top row and character rows are hidden and the bottom bar is shown
		// again.
		setKeypadViewHeight(147);
		setBottomMargin(50);
		
		if (secureKeypad != null)
		{
			setKeypadPanelVisible(false);
			bottomBar.setVisibility(View.VISIBLE);
		}
	}
	
	public void setBottomMargin(int bottomMargin)
	{
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bottomLayout.getLayoutParams();
		// Trace: 50 dp at density 3.0 gives 150 px; the cast drops any fraction.
		bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomMargin, getResources().getDisplayMetrics());
		params.bottomMargin = bottomMargin;
		bottomLayout.setLayoutParams(params);
	}
	
	public void hideHintArrows()
	{
		try
		{
			idFingerImage.setVisibility(View.GONE);
			inputHintArrow.setVisibility(View.GONE);
			idFingerImage.clearAnimation();
			inputHintArrow.clearAnimation();
		}
		catch (Exception e)
		{}
	}
	
	public void startHintArrows()
	{
		try
		{
			// The blink only restarts for hints that are already visible, while the choice panel
			// is up and the first tutorial flag is set. onResume calls this, and onPause calls
			// stopHintArrows.
			if (choiceLayout.getVisibility() == View.VISIBLE)
			{
				SharedPreferences pref = getApplicationContext().getSharedPreferences("tutorial_1_20160406", 0);
				boolean isShowedTutorial = pref.getBoolean("tutorial_1_20160406", false);
				
				if (isShowedTutorial && idFingerImage.getVisibility() == View.VISIBLE)
				{
					idFingerImage.startAnimation(blinkAnimation);
				}
			}
		}
		catch (Exception e)
		{}
		
		try
		{
			if (choiceLayout.getVisibility() == View.VISIBLE)
			{
				SharedPreferences pref = getApplicationContext().getSharedPreferences("tutorial_1_20160406", 0);
				boolean isShowedTutorial = pref.getBoolean("tutorial_1_20160406", false);
				
				if (isShowedTutorial && inputHintArrow.getVisibility() == View.VISIBLE)
				{
					inputHintArrow.startAnimation(blinkAnimation);
				}
			}
		}
		catch (Exception e)
		{}
	}
	
	public void stopHintArrows()
	{
		try
		{
			idFingerImage.clearAnimation();
			inputHintArrow.clearAnimation();
		}
		catch (Exception e)
		{}
	}
	
	/**
	 * 튜토리얼 표시 요청을 한다 (힌트 이미지 연출 모션 - 힌트 화살표 및 손가락)
	 */
	public void showHintArrow()
	{
		// Only during the first tutorial. idFingerImage blinks while pwFillEdit is empty;
		// otherwise inputHintArrow blinks while idFillEdit is empty. With both fields filled, no
		// hint is shown.
		SharedPreferences pref = getApplicationContext().getSharedPreferences("tutorial_1_20160406", 0);
		boolean isShowedTutorial = pref.getBoolean("tutorial_1_20160406", false);
		
		if (!isShowedTutorial)
		{
			return;
		}
		
		// Both hints are cleared first, so at most one blinks.
		hideHintArrows();
		
		try
		{
			if (pwFillEdit.getText().length() == 0)
			{
				idFingerImage.setVisibility(View.VISIBLE);
				idFingerImage.startAnimation(blinkAnimation);
			}
			else if (idFillEdit.getText().length() == 0)
			{
				inputHintArrow.setVisibility(View.VISIBLE);
				inputHintArrow.startAnimation(blinkAnimation);
			}
		}
		catch (Exception e)
		{}
	}
	
	public void resetTimeout()
	{
		savedTimeout = timeoutSeconds;
	}
	
	// --------------------------------------------------------------------
	
	/**
	 * 점이 없는 입력은 검색하고, 그 외에는 URL로 연다.
	 */
	public void loadUrlOrSearch(String url)
	{
		clearPendingState();
		addressInputText = url;
		
		if (url.indexOf(".") == -1)
		{
			// URL 텍스트 바에 표시
			updateCurrentUrl(url);
			
			// 검색 시작
			webView.loadUrl("https://www.google.co.kr/search?q=" + Uri.encode(addressInputText));
		}
		else
		{
			// searchMode is cleared only on the URL path.
			AppState.searchMode = false;
			
			// URL 텍스트 바에 표시
			updateCurrentUrl(url);
			
			// http:// 또는 https:// 둘다 없으면 https:// 를 붙인다.
			if (url.indexOf("http://") == -1 && url.indexOf("https://") == -1)
			{
				url = "https://" + url;
			}
			
			webView.loadUrl(url);
		}
	}
	
	/**
	 * Asks the chrome client to drop a full-screen custom view; nothing happens when none is
	 * shown.
	 */
	public void hideCustomView()
	{
		if (chromeClient != null)
		{
			chromeClient.onHideCustomView();
		}
	}

	public boolean hasCustomView()
	{
		return customView != null;
	}
	
	/**
	 * Resets per-page login state before each navigation.
	 */
	public void clearPendingState()
	{
		isEmailPanelOpen = false;
		cookieText = "";
		domainName = "";
	}
        ImageView starIcon;
        ImageView noticeIcon;
        EditText inputField;
        /**
         * Progress bar top margin while the bars are hidden, 3 dp from onCreate.
         */
        int progressShownMargin = 0;
        /**
         * Distance the panels slide up in the show animation, and the banner's bottom margin
         * afterwards.
         */
        int bottomBarPx = 0;
    int bookmarkSaveRequestCode = 10004;

        /**
         * Grid icon whose background dispatchTouchEvent and onItemLongClick reset.
         */
        ImageView currentIcon = null;

        /**
         * URL shown in the address bar, set by updateCurrentUrl at every page start and finish.
         * Bookmarks, the home dialog and the tab screen use it.
         */
        String currentUrl4 = "";
        String currentUrl5 = "";

        String pageTitle2 = "";
        /**
         * Label of the last secure keypad password result, which the Fill ID save turns back into
         * the password. It is null after a keypad tap and empty after a long press, in which case
         * the typed text is used instead.
         */
        String encryptedPw = "";
        int pageCounter;

        String currentUrl3;
        boolean drawerClosedFlag = false;
        boolean isEditing = false;
        /**
         * True while the address and bottom bars are shown. The show branch sets it, and the hide
         * animation clears it at its end.
         */
        boolean barsVisible = true;
        boolean isLoaded = false;
        RelativeLayout backButtonLayout;
        int keypadCount;

        byte[] cipherBuffer = null;
        /**
         * Gives displayedAccounts to the banner list on the main thread; beginLogin sends to it
         * before opening the banner panel.
         */
        public Handler displayHandler = new Handler() {



                public void handleMessage(android.os.Message msg) {
                        super.handleMessage(msg);
                        //현재 사용자의 Alias 리스트
                        multiFillAdapter.setItems(displayedAccounts);
                }
        };
        public Handler accountPanelHandler;
        public Handler panelHandler;

        /**
         * Reduces a name to its last path part, trimmed, so the file lands directly in the
         * download folder. For example, "../a/b.pdf " gives b.pdf, "dir/" gives an empty string,
         * and "." or ".." also give an empty string. Null stays null.
         */
        private static String fileNameOnly(String name)
        {
                if (name == null) return null;
                int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
                String base = name.substring(cut + 1).trim();
                if (base.equals(".") || base.equals("..")) base = "";
                return base;
        }

        /**
         * Replaces any existing WebView with a new one configured for this screen. It sets up
         * download handling, zoom, no cache, JavaScript, DOM storage and multiple windows. It also
         * adds a touch listener that drives the bar animation, CustomChromeClient, and a
         * WebViewClient for page events and non-web links. The view goes in at index 1 of
         * contentPanel, so contentPanel must already be found.
         */
        public void createWebView()
        {
                //기존 생성되어 있는 WEBVIEW 가 있다면, 이를 삭제함
                if(webView != null)
                {
                        try
                        {
                                contentPanel.removeView(webView);
                                webView.pauseTimers();
                                webView.removeAllViews();
                                webView.stopLoading();
                                webView.clearCache(false);
                                webView.destroyDrawingCache();
                                // Unlike destroyWebView, this path also deletes all Web Storage
                                // data.
                                WebStorage.getInstance().deleteAllData();
                                webView.destroy();
                                webView = null;
                        }
                        catch(Exception e){}
                }

                webView = new WebView(this);
                // Takes its layout from the placeholder view in the layout file.
                webView.setLayoutParams(findViewById(R.id.mainWebView_layout).getLayoutParams());

                // 현재 웹뷰가 전달하는 Encoding 정보를 확인할 수 없는 경우, 디폴트로 UTF-8로 전환한다.
                webView.getSettings().setDefaultTextEncodingName("UTF-8");

                webView.setVerticalScrollBarEnabled(false);
                webView.setVerticalScrollbarOverlay(false);
                webView.setHorizontalScrollBarEnabled(false);
                webView.setHorizontalScrollbarOverlay(false);

                // 웹 다운로드 대응을 위해서, 활성화 시켜줌
                try
                {
                        webView.setDownloadListener(new DownloadListener()
                        {
                                @Override
                                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
                                {
                                        // The file name comes from the last URL path segment,
                                        // replaced by the filename= value of Content-Disposition
                                        // when present. Trace: attachment; filename="r.pdf" leaves
                                        // "r.pdf" with quotes; no semicolon follows, so nothing is
                                        // cut, and removing the quotes gives r.pdf.
                                        Uri source = Uri.parse(url);
                                        appName = source.getLastPathSegment();
                                        int lastIdx = contentDisposition.toLowerCase().lastIndexOf("filename=");
                                        if (lastIdx >= 0)
                                        {
                                                appName = contentDisposition.substring(lastIdx + 9);
                                                int lastIdx2 = appName.lastIndexOf(";");
                                                if (lastIdx2 > 0)
                                                        appName = appName.substring(0, lastIdx2);

                                                appName = appName.replaceAll("\"", "");
                                        }
                                        appName = fileNameOnly(appName);
                                        // An empty result falls back to URLUtil.guessFileName.
                                        if (appName != null && appName.length() == 0)
                                                appName = URLUtil.guessFileName(url, null, mimetype);
                                        // The MIME type is looked up from the lowercased extension
                                        // after the last dot.
                                        String parsedMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(appName.substring(appName.lastIndexOf(".") + 1, appName.length()).toLowerCase());
                                        Toast.makeText(AppState.appContext, getString(R.string.file_download_start), Toast.LENGTH_SHORT).show();
                                        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                                        request.setMimeType(parsedMimeType);
                                        request.setVisibleInDownloadsUi(true);
                                        request.allowScanningByMediaScanner();
                                        CookieManager cookieManager = CookieManager.getInstance();
                                        String cookie = cookieManager.getCookie(url);
                                        // The page's cookies for this URL go with the request, so
                                        // the download runs in the same session.
                                        request.addRequestHeader("cookie", cookie);
                                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, appName);
                                        final DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                                        // enqueue runs on a separate thread.
                                        new Thread("Browser download")
                                        {
                                                public void run()
                                                {
                                                        downloadManager.enqueue(request);
                                                }
                                        }.start();
                                }
                        });
                }
                catch (Exception e){}

                // 웹뷰 줌 옵션 세팅
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setBuiltInZoomControls(true);         // 줌 컨트롤 버튼 표시하기
                webView.getSettings().setDisplayZoomControls(false);        // 줌 컨트롤러를 표시 X
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                // Initial scale 1 together with wide viewport and overview mode starts pages
                // zoomed out to the page width.
                webView.setInitialScale(1);

                // Pages always load from the network, and updateCurrentUrl and the lifecycle
                // methods also clear the cache.
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                try
                {
                        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                }
                catch (Exception e) {}

                // - WebSetting 설정 부분(JavaScript 기능 활성화 포함)
                webView.getSettings().setSaveFormData(true);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);         //자바스트립트로 window.open() 함수가 실행되었을때 팝업을 처리한다.
                webView.getSettings().setSupportMultipleWindows(true);         //멀티윈도우 사용 시 JavaScript 설정을 true로 해야 합니다.

                webView.getSettings().setDomStorageEnabled(true);
                // isEditing lets beginLogin show the loading message and request account data;
                // onPause and onDestroy clear it.
                isEditing = true;

                /*
                 * WebView 터치시 이벤트 핸들러 등록체크
                 */
                webView.setOnTouchListener(new View.OnTouchListener()
                {
                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                        {
                                int action = event.getAction();

                                switch(action)
                                {
                                        case MotionEvent.ACTION_DOWN:
                                                // 웹뷰 한정
                                                if(webView != null)
                                                {
                                                        // ACTION_DOWN keeps the touch y in inputLength and x
                                                        // in pageLoadState; ACTION_UP keeps x in pageIndex
                                                        // and y in maxInputLength. animateBarsOnScroll
                                                        // compares the two y values: a finger moving up more
                                                        // than 50 px hides the bars, and down more than 50
                                                        // px shows them. Trace: down at 800 and up at 600
                                                        // gives 800 > 650, so the bars hide.
                                                        inputLength = (int) event.getY();
                                                        pageLoadState = (int) event.getX();
                                                        isSubmitting = false;
                                                }
                                                break;

                                        case MotionEvent.ACTION_UP:
                                                // 웹뷰 한정
                                                if(webView != null)
                                                {
                                                        // The address bar goes back to showing the current
                                                        // URL on every lift.
                                                        showRefreshButton();
                                                        pageIndex = (int) event.getX();
                                                        maxInputLength = (int) event.getY();
                                                        isSubmitting = true;
                                                        try
                                                        {
                                                                WebView.HitTestResult hitResult = ((WebView)v).getHitTestResult();
                                                                if (hitResult != null)
                                                                {
                                                                        // The hit-test type is passed on as scrollDiff.
                                                                        animateBarsOnScroll( hitResult.getType());
                                                                }
                                                        } catch (Exception e) {}
                                                }
                                                break;
                                }

                                // Returning false leaves scrolling and clicks to the WebView.
                                return false;
                        }
                });

                // WebView Call Listener 세팅
                chromeClient = new CustomChromeClient();
                webView.setWebChromeClient( chromeClient );

                WebIconDatabase dbz = WebIconDatabase.getInstance();
                File f = getDir("icons", MODE_PRIVATE);
                dbz.open(f.getPath());

                webView.setWebViewClient(new WebViewClient() {

                        @Override
                        public void onFormResubmission (WebView view, Message dontResend, Message resend) {}

                        // Marks the page finished and records its URL in currentUrl2, the URL the
                        // login logic uses. onPageLoaded runs here only when onInitialPageReady
                        // has set isAutoFill; onProgressChanged also runs it at 100 percent.
                        @Override
                        public void onPageFinished(WebView view, String url)
                        {
                                isLoginDataLoaded = true;
                                currentUrl2 = url;
                                // URL bar, title bar 및 bookmarks 대응을 위해 구현하자.
				updateCurrentUrl( url );
                                if (isAutoFill && isLoginDataLoaded)
                                        onPageLoaded();
                                // A running EmailValidator service is stopped once a page has
                                // finished.
                                try
                                {if(EmailValidator.serviceActive){
                                        EmailValidator.serviceActive = false;
                                        stopService(EmailValidator.serviceIntent);
                                }}catch(Exception e){}
                        }

                        // Resets the load flags and starts the refresh icon spinning. If
                        // isDrawerOpen was set, it also clicks the star button.
                        @Override
                        public void onPageStarted( WebView view, String url, Bitmap favicon ) {

                                super.onPageStarted( view, url, favicon );
                                isAutoFill = false;
                                isLoginDataLoaded = false;
                                currentUrl3 = url;
                                // URL bar, title bar 및 bookmarks 대응을 위해 구현하자.
				updateCurrentUrl( url );



                                isKeypadVisible = false;

                                confirmButton.startAnimation(rotateAnimation);
                                confirmButton.setBackgroundResource(R.drawable.urlbar_btn_refresh_sel);

                                if(isDrawerOpen)
                                {
                                        starButton.performClick();
                                }
                                else
                                {
                                        if (!forceReload && barsVisible && isLoaded)
                                                barsVisible = true;
                                }

                                forceReload = false;
                                isDrawerOpen=false;
                        }

                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                                try
                                {
                                        view.stopLoading();
                                } catch (Exception e) {}

                                try
                                {
                                        view.clearView();
                                } catch (Exception e) {}

                                int idx = failingUrl.indexOf("http://");

                                if(idx != -1 && idx == 0)
                                {
                                        loadUrlOrSearch("https://" + failingUrl.substring(7, failingUrl.length()));
                                }
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url)
                        {
                                if (url.startsWith("http://") || url.startsWith("https://"))
                                {
                                        //IPTV url 지원
                                        if (url.indexOf(".m3u8") != -1)
                                        {
                                                try
                                                {
                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        intent.setDataAndType(Uri.parse(url), "video/*");
                                                        startActivity(intent);
                                                }
                                                catch (Exception e)
                                                {
                                                        e.printStackTrace();
                                                }
                                        }

                                }
                                else
                                {
                                        String scheme = "";
                                        if (url.startsWith("intent:"))
                                        {
                                                String temp = null;
                                                String param = null;
                                                int idx = url.indexOf("#Intent;");

                                                if(idx >= 0)
                                                {
                                                        temp = url.substring(7, idx);

                                                        if(temp.startsWith("kakaolink"))
                                                        {
                                                                try
                                                                {
                                                                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(temp)));
                                                                }
                                                                catch(ActivityNotFoundException e) {
                                                                        int idx_temp = url.indexOf(";end;");
                                                                        String id=url.substring(idx + 8, idx_temp<0?url.length():idx_temp);
                                                                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + id)));
                                                                }

                                                                return true;
                                                        }

                                                        int idx_temp = url.indexOf(";end;");
                                                        param = url.substring(idx + 8, idx_temp<0?url.length():idx_temp);


                                                        String[] arr = param.split(";");

                                                        try
                                                        {
                                                                param = arr[1].replace("package=", "");
                                                        }catch(Exception e){}
                                                        try
                                                        {
                                                                scheme = arr[0].replace("scheme=", "");
                                                        }catch(Exception e){}

                                                        try
                                                        {
                                                                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(scheme+":"+temp)));
                                                        }
                                                        catch(ActivityNotFoundException e){
                                                                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + param)));
                                                        }

                                                        return true;
                                                }
                                        }

                                        final Intent real_view_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        real_view_intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                        real_view_intent.putExtra("com.android.browser.application_id", getPackageName());

                                        Intent special_intent;
                                        if(url.startsWith("sms:"))
                                        {
                                                special_intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                                                startActivity(special_intent);
                                                return true;
                                        }
                                        else if(url.startsWith("tel:"))
                                        {
                                                special_intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                                                startActivity(special_intent);
                                                return true;
                                        }
                                        else if(url.startsWith("mailto:"))
                                        {
                                                special_intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(url));
                                                startActivity(special_intent);
                                                return true;
                                        }
                                        else
                                        {
                                                try
                                                {
                                                        startActivity(real_view_intent);
                                                } catch(ActivityNotFoundException e){return false;}

                                        }
                                }

                                return super.shouldOverrideUrlLoading(view, url);
                        }
                });

                contentPanel.addView(webView, 1);
        }

        public void beginLogin( final String domain )
        {
                if (AppState.sessionToken == null || AppState.sessionToken.equals( "" ) || DialogManager.lock.dekIsNull() == 1)
                {
                        if (AppState.pinChecked == false)
                        {
                                AppState.pinChecked = true;
                                Intent i = new Intent( this, ViewPinCheckLoadData.class );
                                i.putExtra( "login_web_view", true );
                                startActivity( i );
                                finishActivities( -1 );
                        }
                        return;
                }

                if (alertDialog != null)
                        alertDialog.dismiss();

                // Load account informations
                if (isEditing)
                        DialogManager.showTitledMessage(AppState.appContext, "", getString(R.string.loading_login), false);

                defaultHint = ActivityNavigator.normalizeDomain( domain );

                if (domain == null || domain.equals( "" )) return;

                if (AppState.loginInfoDb == null)
                        AppState.loginInfoDb = new LoginInfoDbHelper( AppState.appContext );

                displayedAccounts = AppState.loginInfoDb.loadByNormalizedDomain( defaultHint );

                if (displayedAccounts != null) {
                        if (displayedAccounts.size() == 1) {

                                selectedAccount = displayedAccounts.get(0);

                                if (selectedAccount != null && selectedAccount.mail != null) {

                                        if (isEditing) {
                                                AppState.loginPending = true;
                                                PacketSender.requestAccountLogin(selectedAccount.mail);
                                        }

                                        return;
                                }
                        } else if (displayedAccounts.size() > 0) {

                                Message message = displayHandler.obtainMessage();
                                displayHandler.sendMessage(message);

                                Message message2 = showPanelHandler.obtainMessage();
                                message2.what = 2;
                                showPanelHandler.sendMessage(message2);

                                DialogManager.dismissMessageDialog();
                                return;
                        }
                }

                DialogManager.dismissMessageDialog();
                requestLogin( defaultHint );
        }

        public void hideAccountPanel()
        {
                Message message2 = panelHandler.obtainMessage();
                message2.what = 2;
                panelHandler.sendMessage(message2);

                cancelDelayedTask();
                clearInputFocus();
        }
        public void resetPanel()
        {
                Message message2 = panelHandler.obtainMessage();
                message2.what = 0;
                panelHandler.sendMessage(message2);
        }
        public void hidePasswordKeyboard() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(pwFillEdit.getWindowToken(), 0);
        }
        public void showPanel() {
                Message message2 = panelHandler.obtainMessage();
                message2.what = 1;
                panelHandler.sendMessage(message2);
        }
        public void clearInputFocus() {

                cancelLayout.setVisibility(View.GONE);
                inputField.setText("");
                inputField.clearFocus();

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        }
        public void requestLogin(final String domain) {
                descriptionInputText = "";
                try
                {
                        choiceFaviconImage.setBackgroundResource(0);
                        choiceFaviconImage.setImageResource(0);
                } catch (Exception e) {}
                showPanelHandler.obtainMessage(0).sendToTarget();
                PacketSender.sendRequest( domain, 0, false, "LoginWebView" );
        }
        public void updateNoticeIcon () {
                if (drawerClosedFlag) {
                        noticeIcon.setBackgroundResource(R.drawable.icon_notice);
                        noticeIcon.setVisibility(View.VISIBLE);
                } else {
                        if (!isSecureConnection) noticeIcon.setVisibility(View.INVISIBLE);
                        else
                        {
                                noticeIcon.setBackgroundResource(R.drawable.icon_new);
                                noticeIcon.setVisibility(View.VISIBLE);
                        }
                }
        }
        public void onKeypadCommand( final CommandData command )
        {
                if( command.getTimestamp() == 660169175562888022L )
                {
                        String stCommand = new String(command.getData());
                        if(stCommand.equals("id_fill_edittext"))
                        {
                                // clear EditText
                                idFillEdit.requestFocus();
                                idFillEdit.setText( "" );
                        }
                }
                else if( command.getTimestamp() == 7265331176354107495L )
                {
                        String stCommand = new String(command.getData());
                        if(stCommand.equals("pw_fill_edittext"))
                        {
                                pwFillEdit.requestFocus();
                                ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(pwFillEdit, 0);
                        }
                }
		else if( command.getTimestamp() == -5743565934200411539L )
		{
			showOptionBar();
			showHintArrow();
		}
                else
                {

                        if( command.getStatus() >= 0 )
                        {
                                if( new String( command.getData() ).equals( "pw_fill_edittext" ) )
                                {
                                        labelInputText = command.getFooter();
                                        encryptedPw = command.getLabel();
                                        pwFillEdit.setText( labelInputText );
                                        pwFillEdit.setSelection(pwFillEdit.length());
                                        return;
                                }
                                else if( new String( command.getData() ).equals( "id_fill_edittext" ) )
                                {
                                        pageTitle2 = command.getLabel();
                                        cipherBuffer = NFilterUtils.getInstance().hashToBytes( pageTitle2 );
                                        labelInputText = command.getFooter();
                                        idFillEdit.setText( new String(cipherBuffer) );
                                        idFillEdit.setSelection(idFillEdit.length());
                                }
                        }
                }
        }
        @Override
        public boolean dispatchTouchEvent( MotionEvent ev )
        {
                switch( ev.getAction() )
                {
                        case MotionEvent.ACTION_UP:
                                if( backLayout.getVisibility() == View.VISIBLE && currentIcon != null )
                                {
                                        if( (Integer) currentIcon.getTag() != 0 )
                                        {
                                                currentIcon.setBackgroundResource( R.drawable.thumbnail_transparent_new );
                                        }
                                }
                                break;
                }
                return super.dispatchTouchEvent( ev );
        }
        public void hideKeypadWithCode() {
                if (this.secureKeypad != null)
                        this.secureKeypad.hideWithCode(8);
        }
        public void setKeypadPanelVisible(boolean visible) {
                ((RelativeLayout) findViewById(R.id.nf_fun_top)).setVisibility(visible ? View.VISIBLE : View.GONE);
                ((LinearLayout) findViewById(R.id.nf_char_keypad_parent)).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        public void onPageLoaded() {
                isLoaded = true;
                isSelected = true;

                if(webView != null)
                {
                        pageTitle = webView.getTitle();
                        if (webView.canGoBack())
                        {
                                leftButton.setEnabled(true);
                                leftLayout.setEnabled(true);
                        }
                        else
                        {
                                leftButton.setEnabled(false);
                                leftLayout.setEnabled(false);
                        }

                        if (webView.canGoForward())
                        {
                                rightButton.setEnabled(true);
                                bottomPanel.setEnabled(true);
                        }
                        else
                        {
                                rightButton.setEnabled(false);
                                bottomPanel.setEnabled(false);
                        }

                        if (confirmButton != null)
                        {
                                confirmButton.clearAnimation();
                                confirmButton.setBackgroundResource(R.drawable.urlbar_btn_refresh_nor);
                        }

                        int delay;
                        if (currentUrl2.indexOf("coupang") != -1)
                                delay = 1300;
                        else
                                delay = 100;



                        injectLoginScript(delay );
                        updateCurrentUrl(currentUrl2);
                }
        }
        public void onInitialPageReady() {
                isAutoFill = true;
                boolean done = true;

                if (done && isLoginDataLoaded)
                        onPageLoaded();
        }
        public void onScrollChanged(int deltaY)
        {
        }

        //현재 URL 저장
        public void updateCurrentUrl(String urlStr) {
                currentUrl4 = urlStr;

                SharedPreferences pref = getApplicationContext().getSharedPreferences("LoginWebViewUrl", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("LoginWebViewUrl", currentUrl4);
                editor.commit();

                // Clear web cache
                if (webView != null) webView.clearCache(true);

                // 어드레스 바 내부 입력
                urlEdit.setText(urlStr);

                // 어드레스바 좌측 즐겨찾기 표시
                if (AppState.bookmarkDb == null) AppState.bookmarkDb = new BookmarkDbHelper( AppState.appContext );
                if (AppState.bookmarkDb.existsByUrl( currentUrl4 ))
		{
                        starIcon.setBackgroundResource(R.drawable.icon_star_sel);
                        starIcon.setTag("1");
                }
                else
		{
                        starIcon.setBackgroundResource(R.drawable.icon_star_nor);
                        starIcon.setTag("0");
                }
        }
        public void togglePanel()
        {
                if(AppState.accountList == null || AppState.accountList.size() == 0) showAlert( 10018, "", getString( R.string.not_regist_info ),"" );
		else
                {
                        if (backLayout.getVisibility() == View.VISIBLE && !choiceAnimating) {
                                hideAccountPanel();
                        } else if (backLayout.getVisibility() != View.VISIBLE) {
                                nextTip();

                                Message message2 = showPanelHandler.obtainMessage();
                                message2.what = 4;
                                showPanelHandler.sendMessage(message2);
                        }
                }
        }
        public void resetInputState() {
                showPanel();

                isFromSavedAccount = false;
                cookieText = "";
                cachedUrl = "";
		isEmailPanelOpen = false;
                injectLoginScript( 500 );
        }
    RelativeLayout contentPanel;
    int reservedHeight;
    RelativeLayout spacerPanel;
    Animation cancelButton2;
    RelativeLayout footerPanel;
    CustomEditText passwordEdit;
    int textSize = 22;
    int progressTopMargin = 0;
    boolean pageLoaded = false;
    int panelWidth = 530;
    String accountName = "";
    String normalizedDomain = "";
    String accountLabel = "";
    String savedDomain = "";
    String savedUrl = "";
    boolean barsAnimating = false;
    ArrayList<byte[]> keyBytesList = null;
    ArrayList<byte[]> saltBytesList = null;

    /** Replaces any stored entry for the current domain with the typed password, then fills the form. */
    public void saveCredentials() {

        String finalUrl = savedSiteKey;

        // Only entries whose domain equals savedSiteKey exactly and whose mail is null
        // are replaced; others for the domain are kept.
        ArrayList<AccountInfo> existingAccounts = AppState.loginInfoDb.loadByNormalizedDomain(savedSiteKey);
        int existingEntryId = 0;
        if (existingAccounts != null) {
            for (int i = 0; i < existingAccounts.size(); i++) {
                if (savedSiteKey != null
                        && existingAccounts.get(i).domain != null
                        && existingAccounts.get(i).domain.equals(savedSiteKey)
                        && existingAccounts.get(i).mail == null) {
                    existingEntryId = existingAccounts.get(i).registDate;
                    AppState.loginInfoDb.deleteEntry(existingAccounts.get(i).index,
                            existingAccounts.get(i).domain);
                }
            }
        }

        String category = AppState.linkResponse;
        byte[] encrypted = DialogManager.lock.idToSha256(idFillEdit.getText().toString().getBytes());
        AppState.loginInfoDb.insertEntry("", existingEntryId, AppUtils.maskSecondHalf(idFillEdit.getText().toString()),
                Base64Codec.encode(encrypted), encryptedIdList.get(0), encryptedKeyList.get(1), savedSiteKey,
                ActivityNavigator.resolveSiteName(finalUrl), savedUrl, accountLabel, AppState.pendingSiteKey,
                category, "web", passwordScore);

        AppState.saveMode = 2;

        SharedPreferences sp = LoginWebView.this.getApplicationContext()
                .getSharedPreferences("tutorial_1_20160406", Activity.MODE_PRIVATE);
        if (sp.getBoolean("tutorial_1_20160406", false)) {
            AppUtils.saveHomeUrl(LoginWebView.this, savedSiteKey, savedUrl);
        }

        DialogManager.dismissMessageDialog();
        LoginWebView.this.resetInputState();
    }

    /** Shows or hides the bars depending on how inputLength compares with maxInputLength. */
    public void animateBarsOnScroll(int scrollDiff) {
        if (inputLength < maxInputLength - 50) {
            // --- Show bars ---
            isSubmitting = false;
            if (barsVisible == false && barsAnimating == false) {
                barsAnimating = true;

                    barsVisible = true;

                    if (hideBottomBarAnimation == null) {
                        hideBottomBarAnimation = new TranslateAnimation(
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, -bottomOffsetPx);
                        hideBottomBarAnimation.setDuration(100);
                        hideBottomBarAnimation.setFillAfter(true);
                        hideBottomBarAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                expandIcon.setVisibility(View.VISIBLE);
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                                lp.topMargin = progressTopMargin;
                                progressBar.setLayoutParams(lp);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                bottomBar.clearAnimation();
                                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                                lp.bottomMargin = 0;
                                bottomBar.setLayoutParams(lp);
                                barsAnimating = false;

                                // Hiding was requested meanwhile: force the hide branch
                                if (isSubmitting) {
                                    maxInputLength = -999999999;
                                    animateBarsOnScroll(-1);
                                }
                            }
                        });
                    }

                    if (scaleAnimation == null) {
                        scaleAnimation = new TranslateAnimation(
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, -bottomBarPx);
                        scaleAnimation.setDuration(100);
                        scaleAnimation.setFillAfter(true);
                        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                fillLayout.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                choiceLayout.clearAnimation();
                                bannerPanel.clearAnimation();
                                choiceAnimating = false;

                                isEmailPanelVisible = false;
                                bottomRowAnimated = false;
                                footerRowAnimated = false;

                                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bannerPanel.getLayoutParams();
                                lp.bottomMargin = bottomBarPx;
                                bannerPanel.setLayoutParams(lp);
                            }
                        });
                    }

                    if (backLayout.getVisibility() == View.VISIBLE && choiceAnimating == false) {
                        choiceAnimating = true;
                        backLayout.startAnimation(scaleAnimation);
                    }

                    if (choiceLayout.getVisibility() == View.VISIBLE && isEmailPanelVisible == false) {
                        isEmailPanelVisible = true;
                        choiceLayout.startAnimation(scaleAnimation);
                    }

                    if (bannerPanel.getVisibility() == View.VISIBLE && bottomRowAnimated == false) {
                        bottomRowAnimated = true;
                        bannerPanel.startAnimation(scaleAnimation);
                    }

                    if (footerPanel.getVisibility() == View.VISIBLE && footerRowAnimated == false) {
                        footerRowAnimated = true;
                        footerPanel.startAnimation(scaleAnimation);
                    }

                    if (bounceAnimation == null) {
                        bounceAnimation = new TranslateAnimation(
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, Float.parseFloat("" + contentTopOffsetPx));
                        bounceAnimation.setDuration(100);
                        bounceAnimation.setFillAfter(true);
                        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (maxInputLength == -999999999) return;
                                spacerPanel.clearAnimation();
                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -2);
                                lp.height = bottomOffsetPx;
                                spacerPanel.setLayoutParams(lp);
                            }
                        });
                    }

                    if (panelFadeOutAnim == null) {
                        panelFadeOutAnim = new TranslateAnimation(
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, Float.parseFloat("" + contentTopOffsetPx));
                        panelFadeOutAnim.setDuration(100);
                        panelFadeOutAnim.setFillAfter(true);
                        panelFadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (maxInputLength == -999999999) return;
                                contentPanel.clearAnimation();
                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
                                lp.height = displayMetrics.heightPixels - reservedHeight;
                                lp.topMargin = baseTopMargin + contentTopOffsetPx;
                                contentPanel.setLayoutParams(lp);
                            }
                        });
                    }

                    spacerPanel.setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(-2, -2);
                    r.height = displayMetrics.heightPixels - reservedHeight;
                    r.topMargin = baseTopMargin + contentTopOffsetPx;
                    contentPanel.setLayoutParams(r);

                    bottomBar.startAnimation(hideBottomBarAnimation);

            }
        } else if (inputLength > (maxInputLength + 50)) {
            // --- Hide bars ---
            isSubmitting = true;

                if (barsVisible) {

                    if (rotateAnimation2 == null) {
                        rotateAnimation2 = new TranslateAnimation(
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0);
                        rotateAnimation2.setDuration(100);
                        rotateAnimation2.setFillAfter(true);
                        rotateAnimation2.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                expandIcon.setVisibility(View.GONE);
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                                lp.topMargin = progressShownMargin;
                                progressBar.setLayoutParams(lp);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                bottomBar.clearAnimation();
                                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                                lp.bottomMargin = -bottomOffsetPx;
                                bottomBar.setLayoutParams(lp);
                                barsAnimating = false;
                                barsVisible = false;

                                // Showing was requested meanwhile: force the show branch
                                if (!isSubmitting) {
                                    maxInputLength = 999999999;
                                    animateBarsOnScroll(-1);
                                }
                            }
                        });
                    }

                    if (alphaAnimation == null) {
                        alphaAnimation = new TranslateAnimation(
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, Float.parseFloat("" + bottomOffsetPx));
                        alphaAnimation.setDuration(50);
                        alphaAnimation.setFillAfter(true);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                choiceLayout.clearAnimation();
                                bannerPanel.clearAnimation();
                                choiceAnimating = false;
                                isEmailPanelVisible = false;
                                bottomRowAnimated = false;

                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) choiceLayout.getLayoutParams();
                                lp.bottomMargin = 0;
                                choiceLayout.setLayoutParams(lp);
                                FrameLayout.LayoutParams blp = (FrameLayout.LayoutParams) bannerPanel.getLayoutParams();
                                blp.bottomMargin = 0;
                                bannerPanel.setLayoutParams(blp);
                            }
                        });
                    }

                    if (cancelButton2 == null) {
                        cancelButton2 = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -Float.parseFloat("" + contentTopOffsetPx));
                        cancelButton2.setDuration(100);
                        cancelButton2.setFillAfter(true);
                        cancelButton2.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (maxInputLength == 999999999) return;
                                spacerPanel.clearAnimation();
                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -2);
                                lp.height = bottomOffsetPx;
                                lp.setMargins(0, -lp.height, 0, 0);
                                spacerPanel.setLayoutParams(lp);
                            }
                        });
                    }

                    if (emailHideAnim == null) {
                        emailHideAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -Float.parseFloat("" + contentTopOffsetPx));
                        emailHideAnim.setDuration(100);
                        emailHideAnim.setFillAfter(true);
                        emailHideAnim.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (maxInputLength == 999999999) return;
                                contentPanel.clearAnimation();
                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
                                lp.height = displayMetrics.heightPixels - reservedHeight;
                                lp.topMargin = baseTopMargin;
                                contentPanel.setLayoutParams(lp);
                            }
                        });
                    }

                    if (barsAnimating == false) {
                        barsAnimating = true;

                            if (backLayout.getVisibility() == View.VISIBLE && choiceAnimating == false) {
                                choiceAnimating = true;
                                backLayout.startAnimation(alphaAnimation);
                            }

                            if (choiceLayout.getVisibility() == View.VISIBLE && isEmailPanelVisible == false) {
                                isEmailPanelVisible = true;
                                choiceLayout.startAnimation(alphaAnimation);
                            }

                            if (bannerPanel.getVisibility() == View.VISIBLE && bottomRowAnimated == false) {
                                bottomRowAnimated = true;
                                bannerPanel.startAnimation(alphaAnimation);
                            }

                            if (footerPanel.getVisibility() == View.VISIBLE && footerRowAnimated == false) {
                                footerRowAnimated = true;
                                footerPanel.startAnimation(alphaAnimation);
                            }

                        if (backLayout.getVisibility() == View.VISIBLE || choiceLayout.getVisibility() == View.VISIBLE
                                || bannerPanel.getVisibility() == View.VISIBLE || footerPanel.getVisibility() == View.VISIBLE) {

                        } else {
                            barsAnimating = false;
                            spacerPanel.setVisibility(View.GONE);
                            contentPanel.clearAnimation();
                            RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(-2, -1);
                            r.topMargin = baseTopMargin;
                            contentPanel.setLayoutParams(r);
                            bottomBar.startAnimation(rotateAnimation2);
                        }

                        if (backLayout.getVisibility() == View.VISIBLE || choiceLayout.getVisibility() == View.VISIBLE
                                || bannerPanel.getVisibility() != View.VISIBLE || footerPanel.getVisibility() != View.VISIBLE) {
                            barsAnimating = false;
                            choiceLayout.clearAnimation();
                            bannerPanel.clearAnimation();
                            choiceAnimating = false;
                            isEmailPanelVisible = false;
                            bottomRowAnimated = false;
                            footerRowAnimated = false;

                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bannerPanel.getLayoutParams();
                            lp.bottomMargin = bottomBarPx;
                            bannerPanel.setLayoutParams(lp);
                        }
                    }
                    }
                }
         else {
            if (9 != scrollDiff || 5 != scrollDiff) {
                if (autoFillPending) {
                    autoFillPending = false;
                    cachedUrl = "";
                }
            }
        }
    }

    /** Replaces the WindowManager held by WebView's static config callback, via reflection. */
    public void setWebViewWindowManager(WindowManager wm) {
        try {
            // Reflection path for WebView internal WindowManager injection
            Field f1 = WebView.class.getDeclaredField("mWebViewCore");
            Field f2 = f1.getType().getDeclaredField("mBrowserFrame");
            Field f3 = f2.getType().getDeclaredField("sConfigCallback");
            f3.setAccessible(true);
            Object obj = f3.get(null);
            if (obj == null) return;
            Field f4 = f3.getType().getDeclaredField("mWindowManager");
            f4.setAccessible(true);
            f4.set(obj, wm);
        } catch (Exception e) {
        }
    }

    /** Handles results of the activities started from this screen. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10000) {
            refreshPartnerGrid();
        } else if (requestCode == 10001) {
            refreshPartnerGrid();
            reloadPage();
        } else if (requestCode == bookmarkRequestCode) {
            boolean stateSiteAdd = data.getBooleanExtra("state_site_add", false);
            if (stateSiteAdd) {
                starIcon.setBackgroundResource(com.TelsaTo.R.drawable.icon_star_sel);
                starIcon.setTag("1");
            }
            String url = data.getStringExtra("go_to_url");
            if (url == null || url.equals("")) return;
            currentUrl = url;
            loadUrlOrSearch(currentUrl);
            showRefreshButton();
        } else if (requestCode == bookmarkSaveRequestCode) {
            // Site added: remember its URL and highlight the star
            boolean stateSiteAdd2 = data.getBooleanExtra("state_site_add", false);
            if (stateSiteAdd2) {
                currentUrl = data.getStringExtra("go_to_url");
                starIcon.setBackgroundResource(com.TelsaTo.R.drawable.icon_star_sel);
                starIcon.setTag("1");
            }
        } else if (requestCode == 1) {
            if (data != null && data.getStringExtra("FillMode").equals("Y")) {
                resetInputState();
            }
        } else if (requestCode == 2) {
            // Page picked from the screenshots: switch to it, or to the stored one
            int emailIndex = data.getIntExtra("screnshot_select_index", -1);
            createWebView();
            if (emailIndex != -1) {
                webView.clearHistory();
                currentUrl = AppState.tabList.get(emailIndex).url;
                updateTabCount();
                saveWebpageIndex(emailIndex);
            } else {
                webView.clearHistory();
                currentUrl = AppState.tabList.get(loadWebpageIndex()).url;
                updateTabCount();
            }
            cancelButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
            cachedUrl = "";
            loadUrlOrSearch(currentUrl);
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled
    }
    RelativeLayout drawerPanel;
    EditText pwField;
    Button actionButton;
    String inputBuffer = "";
    String extraText = "";
    int passwordScore = 0;
    int captureCycleLimit = 22;
    int bookmarkListRequest = 10003;
    int bookmarkSaveRequest = 10004;
    String savedSiteKey = "";
    String siteKey = "";
    public Handler mHandler;

    @Override
    public void onClick(View view) {
        showRefreshButton();
        Intent intent;
        int requestCode;
        String urlStr;
        int i = 0;
        switch (view.getId()) {
            case R.id.btn_bookmark:
                if (!AppUtils.tryAcquireSlow()) {
                    return;
                }
                dismissUrlPanel();
                intent = new Intent(AppState.currentActivity, BookMarkList.class);
                intent.putExtra("url", this.currentUrl4);
                intent.putExtra("title", this.pageTitle);
                AppUtils.saveBitmapJpeg(AppState.appContext, captureScreenshot(this.webView), "/bookmark", "/templete.jpg");
                requestCode = this.bookmarkListRequest;
                break;
            case R.id.btn_existMake: {
                if (!AppUtils.tryAcquireSlow()) {
                    return;
                }
                if (((LinearLayout) findViewById(R.id.nf_char_keypad_parent)).getVisibility() == 0) {
                    showOptionBar();
                }
                resetPanel();
                hidePasswordKeyboard();
                this.inputBuffer = "";
                if (this.accountList == null) {
                    this.accountList = new ArrayList<>();
                }
                this.accountList.clear();
                ArrayList<AccountInfo> accounts = AppState.loginInfoDb.loadAll();
                this.accountList2 = accounts;
                if (accounts != null && accounts.size() != 0) {
                    // Only accounts that hold stored credentials are offered.
                    for (; i < this.accountList2.size(); i++) {
                        if (this.accountList2.get(i).id != null) {
                            this.accountList.add(this.accountList2.get(i));
                        }
                    }
                    this.accountAdapter.replaceItems(this.accountList);
                    Message message = this.showPanelHandler.obtainMessage();
                    message.what = 3;
                    this.showPanelHandler.sendMessage(message);
                } else {
                    showConfirmDialog(10000, getString(R.string.popup_title_alert), getString(R.string.no_regist_account), getString(R.string.ok), "");
                }
                DialogManager.dismissPopup();
                return;
            }
            case R.id.btn_fill_id: {
                if (!AppUtils.tryAcquireSlow()) {
                    return;
                }
                hideKeypadWithCode();
                int messageId;
                if (this.idFillEdit.getText().toString().equals("")) {
                    messageId = R.string.IDInputPlz;
                } else if (this.idFillEdit.getText().toString().length() < AppState.minIdLength) {
                    messageId = R.string.id_limit_message;
                } else {
                    if (!this.pwFillEdit.getText().toString().equals("")) {
                        prepareSave();
                        this.inputBuffer = "";
                        this.savedUrl = this.currentUrl2;
                        this.savedSiteKey = this.siteKey;
                        byte[] idHash = DialogManager.lock.idToSha256(this.idFillEdit.getText().toString().getBytes());
                        AppState.matchedAccount = AppState.loginInfoDb.findEntry(Base64Codec.encode(idHash), this.siteKey);
                        try {
                            DialogManager.showPopup(this, getString(R.string.setInfoPw), false);
                            AppState.pendingSiteKey = null;
                            AppState.pendingUrl = this.currentUrl2;
                            AppState.pendingSiteKey = this.siteKey;
                            this.passwordScore = 0;
                            int level;
                            if (this.encryptedPw != null && !this.encryptedPw.equals("")) {
                                String password = new String(com.melvivio.nfilter.util.NFilterUtils.getInstance().hashToBytes(this.encryptedPw));
                                this.encryptedKeyList = AppUtils.splitEncryptedHalves(password);
                                level = DialogManager.lock.checkPassWord(password.getBytes());
                            } else {
                                this.encryptedKeyList = AppUtils.splitEncryptedHalves(this.pwFillEdit.getText().toString());
                                level = DialogManager.lock.checkPassWord(this.pwFillEdit.getText().toString().getBytes());
                            }
                            this.passwordScore = level;
                            this.encryptedIdList = AppUtils.splitAndEncrypt(this.idFillEdit.getText().toString());
                            DialogManager.showPopup(AppState.appContext, getString(R.string.setInfoPw), false);
                            AppState.idBytes = this.encryptedIdList.get(1);
                            AppState.pwBytes = this.encryptedKeyList.get(0);
                            DialogManager.showPopup(AppState.appContext, getString(R.string.setInfoPw), false);
                            PacketSender.sendSaveAccount(this.encryptedKeyList.get(0), this.encryptedIdList.get(1), this.siteKey, "2");
                            return;
                        } catch (Exception e) {
                            AppState.pendingSiteKey = null;
                            DialogManager.dismissPopup();
                            showConfirmDialog(10000, getString(R.string.popup_title_alert), getString(R.string.save_fail), getString(R.string.ok), "");
                            return;
                        }
                    }
                    messageId = R.string.passwordInputPlz;
                }
                showAlert(10018, "", getString(messageId), "");
                return;
            }
            case R.id.btn_home:
            case R.id.rl_home:
                if (!AppUtils.tryAcquireSecondary()) {
                    return;
                }
                urlStr = getApplicationContext().getSharedPreferences("StateHomeUrl", 0).getString("StateHomeUrl", "");
                loadUrlOrSearch(urlStr);
                dismissUrlPanel();
                return;
            case R.id.btn_left:
            case R.id.rl_left:
                if (this.webView.canGoBack()) {
                    this.webView.goBack();
                    hideSearchPanels();
                    return;
                }
                return;
            case R.id.btn_menu:
                this.drawerLayout.openDrawer(this.drawerPanel);
                KeyboardHelper.hideKeyboardAndDismiss(AppState.currentActivity, this.urlEdit, null);
                dismissUrlPanel();
                return;
            case R.id.btn_newMake: {
                if (!AppUtils.tryAcquireSlow()) {
                    return;
                }
                Intent intent2 = new Intent(AppState.currentActivity, InputIdPwView_Inner.class);
                intent2.putExtra("domain", ActivityNavigator.extractDomain(this.currentUrl2));
                intent2.putExtra("url", this.currentUrl2);
                intent2.putExtra("mode", this.currentState);
                if (this.selectedAccount != null) {
                    intent2.putExtra("index", this.selectedAccount.index);
                }
                if (!(this.accountEmail == null || this.accountEmail.equals("") || this.accountPhone == null || this.accountPhone.equals(""))) {
                    intent2.putExtra("id", this.accountEmail);
                    intent2.putExtra("pw", this.accountPhone);
                }
                startActivityForResult(intent2, 1);
                return;
            }
            case R.id.btn_pc:
            case R.id.rl_pc:
                if (!AppUtils.tryAcquireSecondary()) {
                    return;
                }
                showConfirmDialog(21021, getString(R.string.popup_title_alert), "", getString(R.string.main_free_use), getString(R.string.close));
                dismissUrlPanel();
                return;
            case R.id.btn_refresh:
                reloadPage();
                dismissUrlPanel();
                return;
            case R.id.btn_right:
            case R.id.rl_right:
                if (this.webView.canGoForward()) {
                    this.webView.goForward();
                    hideSearchPanels();
                    return;
                }
                return;
            case R.id.btn_star:
            case R.id.rl_star:
                if (!AppUtils.tryAcquire()) {
                    return;
                }
                if (this.baseKeyboardHeight != this.keyboardHeight) {
                    getWindow().setSoftInputMode(48);
                    hidePasswordKeyboard();
                    setBottomMargin(50);
                } else if (this.secureKeypad != null && this.secureKeypad.getKeypadVisibility() == View.VISIBLE) {
                    if (((LinearLayout) findViewById(R.id.nf_char_keypad_parent)).getVisibility() == 0) {
                        showOptionBar();
                    } else if (this.backLayout.getVisibility() == 0) {
                        hideAccountPanel();
                    } else {
                        resetPanel();
                    }
                }
                if (AppState.userKey == null || AppState.userKey.equals("") || DialogManager.lock.dekIsNull() == 1) {
                    if (!AppState.isPinCheckShowing) {
                        AppState.isPinCheckShowing = true;
                        Intent intent1 = new Intent(AppState.currentActivity, ViewPinCheckLoadData.class);
                        intent1.putExtra("sp_click", true);
                        intent1.putExtra("login_web_view", true);
                        startActivity(intent1);
                        finishActivities(-1);
                        return;
                    }
                    return;
                }
                togglePanel();
                return;
            case R.id.btn_x:
                this.currentUrl4 = this.urlEdit.getText().toString();
                this.urlEdit.setText("");
                return;
            case R.id.iv_bookmark_star:
            case R.id.iv_bookmark_star2: {
                if (!AppUtils.tryAcquireSlow()) {
                    return;
                }
                // Tag "0": the page is not bookmarked yet, so open the save screen.
                if (((String) this.starIcon.getTag()).equals("0")) {
                    intent = new Intent(AppState.currentActivity, BookMarkSave.class);
                    intent.putExtra("url", this.currentUrl4);
                    intent.putExtra("title", this.pageTitle);
                    AppUtils.saveBitmapJpeg(AppState.appContext, captureScreenshot(this.webView), "/bookmark", "/templete.jpg");
                    requestCode = this.bookmarkSaveRequest;
                    break;
                }
                Toast.makeText(AppState.appContext, getString(R.string.bookmark_delete), Toast.LENGTH_SHORT).show();
                this.starIcon.setTag("0");
                if (AppState.bookmarkDb == null) {
                    AppState.bookmarkDb = new BookmarkDbHelper(AppState.appContext);
                }
                ArrayList list = AppState.bookmarkDb.findBookmarksByUrl(this.currentUrl4);
                if (list != null && list.size() > 0) {
                    AppUtils.deleteFile(getFilesDir().getPath().toString() + ((BookmarkInfo) list.get(0)).folderPath
                            + ((BookmarkInfo) list.get(0)).imagePath);
                    AppState.bookmarkDb.deleteByUrl(this.currentUrl4);
                }
                this.starIcon.setBackgroundResource(R.drawable.icon_star_nor);
                return;
            }
            case R.id.rl_btn_multi_top:
            case R.id.rl_multi: {
                if (!AppUtils.tryAcquireSlow()) {
                    return;
                }
                if (this.starButton != null) {
                    this.starButton.setBackgroundResource(R.drawable.draw_btn_star_button);
                }
                this.urlEdit.clearFocus();
                this.webView.buildDrawingCache();
                int width = this.webView.getWidth();
                int height = this.webView.getHeight();
                Bitmap drawingCache = this.webView.getDrawingCache();
                Bitmap bitmap = null;
                Bitmap halfBitmap = null;
                if (drawingCache != null) {
                    bitmap = Bitmap.createScaledBitmap(drawingCache, width / 2, height / 2, true);
                    halfBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight() / 2);
                }
                this.webView.destroyDrawingCache();
                if (bitmap == null) {
                    return;
                }
                String x = String.valueOf(System.currentTimeMillis() / 1000);
                AppUtils.saveBitmapJpeg(AppState.appContext, bitmap, "/multitab", "/" + x + ".jpg");
                AppUtils.saveBitmapJpeg(AppState.appContext, halfBitmap, "/multitab", "/half_" + x + ".jpg");
                destroyWebView();
                Intent intent3 = new Intent(AppState.currentActivity, MultiTab.class);
                intent3.putExtra("timestamp", x);
                intent3.putExtra("activity_name", AppState.callerActivityName);
                intent3.putExtra("url", this.currentUrl4);
                intent3.putExtra("title", this.pageTitle);
                intent3.putExtra("go_url", this.currentUrl);
                startActivityForResult(intent3, 2);
                return;
            }
            case R.id.rl_cancel:
                clearInputFocus();
                return;
            case R.id.rl_choice_dim:
            case R.id.rl_screen_dim:
                if (this.baseKeyboardHeight != this.keyboardHeight) {
                    getWindow().setSoftInputMode(48);
                    hidePasswordKeyboard();
                    setBottomMargin(50);
                    return;
                }
                if (this.secureKeypad == null || this.secureKeypad.getKeypadVisibility() != 0) {
                    if (this.backLayout.getVisibility() == 0) {
                        hideAccountPanel();
                        return;
                    }
                } else if (((LinearLayout) findViewById(R.id.nf_char_keypad_parent)).getVisibility() == 0) {
                    showOptionBar();
                    return;
                } else if (this.backLayout.getVisibility() == 0) {
                    hideAccountPanel();
                    return;
                }
                resetPanel();
                return;
            case R.id.rl_list_serach:
                this.inputField.requestFocus();
                ((InputMethodManager) getSystemService("input_method")).toggleSoftInput(2, 1);
                return;
            case R.id.rl_tip:
                if (!AppUtils.tryAcquireSlow()) {
                    return;
                }
                dismissUrlPanel();
                if (AppState.lastTipIndex == 0 || AppState.lastTipIndex == 1) {
                    this.isBackupPending = true;
                    PacketSender.sendBackupRequest();
                    return;
                } else if (AppState.lastTipIndex == 2) {
                    Intent intent4 = new Intent(AppState.appContext, ViewMakePass.class);
                    startActivity(intent4);
                    return;
                } else if (AppState.lastTipIndex == 3) {
                    this.drawerLayout.openDrawer(this.drawerPanel);
                    return;
                } else if (AppState.lastTipIndex == 4) {
                    String[] strArr = new String[1];
                    strArr[0] = AppState.supportEmail;
                    Intent intent5 = new Intent("android.intent.action.SEND");
                    intent5.setType("text/plain");
                    intent5.putExtra("android.intent.extra.EMAIL", strArr);
                    intent5.putExtra("android.intent.extra.SUBJECT", "");
                    intent5.putExtra("android.intent.extra.TEXT", "");
                    intent5.addFlags(268435456);
                    startActivity(intent5);
                    return;
                } else if (AppState.lastTipIndex == 5) {
                    showAlert(21012, "", "", "");
                    return;
                } else {
                    return;
                }
            case R.id.rl_tip_pc_install:
                if (!AppUtils.tryAcquireSlow()) {
                    return;
                }
                showAlert(21012, "", "", "");
                return;
            default:
                return;
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (this.secureKeypad != null) {
            this.secureKeypad.update();
        }
        int i = configuration.orientation;
    }
    Button closeButton;
    ImageView pwFingerImage;
    Button existMakeButton;
    EditText listSearchEdit;
    RelativeLayout pcInstallTipLayout;
    RelativeLayout multiTopLayout;
    RelativeLayout navListLayout;
    int topBarDp;
    int topBarPx;
    RelativeLayout urlTitleLayout;
    RelativeLayout starLayout;
    Animation upMoveAnimation;
    RelativeLayout leftLayout;
    Animation upMoveAnimation2;
    RelativeLayout rightLayout;
    int urlBarHeightPx;
    RelativeLayout screenDimLayout;
    RelativeLayout favoriteLayout;
    RelativeLayout keypadLayout;
    RelativeLayout multiFillLayout;
    RelativeLayout searchLayout;
    RelativeLayout searchTitleLayout;
    RelativeLayout choiceDimLayout;
    RelativeLayout favoriteTutorialLayout;
    Animation downMoveAnimation3;
    Animation dimUpAnimation;
    ListView searchListView;
    TextView emailText;
    TextView phoneText;
    CustomEditText idFillEdit;
    ImageView tipInnerImage;
    EditText pwFillEdit;
    ImageView topShadowImage;
    ImageView mainNewIcon;
    ImageView menu7NewIcon;
    Button pcButton;
    ImageView menu10NewIcon;
    Button refreshButton;
    ImageView bookmarkStarImage;
    String lastUrl = "";
    int multiFillBottomMargin = 0;
    int layoutHeightDiff = 0;
    int topOffsetPx = 0;
    boolean pwLongClicked = false;
    String searchText = "";
    boolean keyboardWatchPending = false;
    boolean menuOpened = false;
    boolean tabOpened = false;
    boolean fromSpClick = false;
    boolean joinTipPending = false;
    boolean notLoggedIn = false;
    boolean upMoving = false;
    boolean multiMoving = false;
    boolean searchMoving = false;
    boolean keyboardBaseMeasured = false;
    ImageView fingerImage = null;
    String searchQuery = "";
    Handler keyboardHandler = null;
    Runnable keyboardRunnable = null;
    ListView multiFillListView = null;
    public Handler pwFocusHandler;
    public Handler urlFocusHandler;
    private View.OnClickListener multiFillClickListener;
    private View.OnTouchListener partnerTouchListener;
    private View.OnClickListener partnerClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.isSetFinal = false;
        this.setWebViewWindowManager((WindowManager) this.getApplicationContext().getSystemService("window"));
        this.getWindow().requestFeature(9);
        this.setContentView(R.layout.login_webview);
        this.onePx = (int) TypedValue.applyDimension(1, 1.0F, this.getResources().getDisplayMetrics());
        this.progressShownMargin = (int) TypedValue.applyDimension(1, 3.0F, this.getResources().getDisplayMetrics());
        Intent intent = this.getIntent();
        // Deep link: remember the "param1" query value, or the whole link if it has none
        if ("android.intent.action.VIEW".equals(intent.getAction())) {
            Uri data = intent.getData();
            String param = "";
            try {
                param = data.getQueryParameter("param1");
            } catch (Exception e) {
            }

            if (param != null && !param.equals("")) {
                SharedPreferences.Editor editor = this.getApplicationContext().getSharedPreferences("AppLink", 0).edit();
                editor.putString("AppLink", param);
                editor.commit();
            } else {
                SharedPreferences.Editor editor = this.getApplicationContext().getSharedPreferences("AppLink", 0).edit();
                editor.putString("AppLink", data.toString());
                editor.commit();
            }
        }

        this.cookieText = "";
        this.bottomOffsetDp = 54;

        // Image loader display options
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.considerExifParams(true);
        optionsBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);
        this.displayImageOptions = optionsBuilder.build();
        LinkedList<TabItem> tabs = AppState.tabList;
        if (tabs != null) {
            tabs.clear();
        }

        AppState.tabList = (LinkedList) new Gson().fromJson(this.getApplicationContext()
                .getSharedPreferences("urlList", 0).getString("urlList", null), new TypeToken<LinkedList<TabItem>>() {
        }.getType());
        SharedPreferences.Editor exitEditor = this.getApplicationContext().getSharedPreferences("user_exit_click", 0).edit();
        exitEditor.putString("user_exit_click", "false");
        exitEditor.commit();
        AppState.userExitClick = false;
        this.fromSpClick = intent.getBooleanExtra("sp_click", false);
        this.currentUrl = intent.getStringExtra("url");
        String activityName = intent.getStringExtra("activity_name");
        if (activityName != null && activityName.equals("Tutorial")) {
            if (this.getApplicationContext().getSharedPreferences("tutorial_1_20160406", 0)
                    .getBoolean("tutorial_1_20160406", false)) {
                SharedPreferences.Editor tutorialEditor = this.getApplicationContext()
                        .getSharedPreferences("tutorial_1_20160406", 0).edit();
                tutorialEditor.putBoolean("tutorial_1_20160406", false);
                tutorialEditor.commit();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Message message = LoginWebView.this.firstTutorialHandler.obtainMessage();
                        LoginWebView.this.firstTutorialHandler.sendMessage(message);
                    }
                }, 2000L);
            }

            AppState.callerActivityName = intent.getStringExtra("activity_name");
        } else if (activityName != null && !activityName.equals("")) {
            AppState.callerActivityName = intent.getStringExtra("activity_name");
        }

        this.addressInputText = this.currentUrl;
        this.expandIcon = (ImageView) this.findViewById(R.id.iv_top_shadow);
        this.contentPanel = (RelativeLayout) this.findViewById(R.id.rl_webview_container);
        this.progressBar = (ProgressBar) this.findViewById(R.id.pro);
        RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) this.progressBar.getLayoutParams();
        progressParams.topMargin = this.onePx;
        this.progressBar.setLayoutParams(progressParams);
        FrameLayout parentLayout = (FrameLayout) this.findViewById(R.id.rl_parent);
        this.urlEdit = (EditText) this.findViewById(R.id.et_url);
        this.urlEdit.setImeOptions(2);
        this.urlEdit.setSelectAllOnFocus(true);
        this.urlEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }
        });
        this.urlEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (view.getId() == R.id.et_url && (actionId == 5 || actionId == 2 || actionId == 6)) {
                    LoginWebView.this.loadUrlOrSearch(LoginWebView.this.urlEdit.getText().toString());
                    KeyboardHelper.hideKeyboardAndDismiss(AppState.currentActivity, LoginWebView.this.urlEdit, null);
                }

                return false;
            }
        });
        this.urlEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Message message = LoginWebView.this.urlFocusHandler.obtainMessage();
                    LoginWebView.this.urlFocusHandler.sendMessage(message);
                    LoginWebView.this.dismissUrlPanel();
                } else {
                    LoginWebView.this.hideSearchPanels();
                }
            }
        });

        this.bottomBar = (LinearLayout) this.findViewById(R.id.ll_url_under);
        this.bottomBar.setOnClickListener(this);
        this.multiTopLayout = (RelativeLayout) this.findViewById(R.id.rl_btn_multi_top);

        this.countText = (TextView) this.findViewById(R.id.tv_web_count_top);
        this.countText.setText("1");
        if (AppState.tabList != null) {
            this.countText.setText(AppState.tabList.size() == 0 ? this.countText.getText() : AppState.tabList.size() + "");
        }

        this.backLayout = (RelativeLayout) this.findViewById(R.id.favoriteView);
        this.backLayout.setVisibility(View.GONE);

        this.fillLayout = (RelativeLayout) this.findViewById(R.id.rl_screen_dim);
        this.fillLayout.setVisibility(View.GONE);
        this.fillLayout.setOnClickListener(this);

        this.accountGridView = (GridView) this.findViewById(R.id.lv_partner_info_grid);
        this.itemAdapter = new PartnerAdapter(this, R.layout.gridview_partner_info, AppState.domainList, AppState.accountList, AppState.domainIndexMap, this.partnerTouchListener, true, false);
        this.accountGridView.setAdapter(this.itemAdapter);
        this.accountGridView.setOnItemClickListener(this);
        this.accountGridView.setOnItemLongClickListener(this);

        this.choiceLayout = (RelativeLayout) this.findViewById(R.id.choiceView);
        this.choiceLayout.setVisibility(View.GONE);
        this.choiceLayout.setOnClickListener(this);
        this.keypadLayout = (RelativeLayout) this.findViewById(R.id.nf_char_view);
        this.setKeypadPanelVisible(false);

        RelativeLayout choiceView = (RelativeLayout) this.findViewById(R.id.choiceView);
        this.setKeypadViewHeight(147);
        this.existMakeButton = (Button) this.findViewById(R.id.btn_existMake);
        this.existMakeButton.setOnClickListener(this);
        this.findViewById(R.id.btn_newMake).setOnClickListener(this);
        this.keyboardChangeMultiButton = (Button) this.findViewById(R.id.keyboardChange_multi);
        this.keyboardChangeMultiButton.setVisibility(View.GONE);
        this.keyboardChangeSearchButton = (Button) this.findViewById(R.id.keyboardChange_serach);
        this.keyboardChangeSearchButton.setVisibility(View.GONE);
        this.fillIdButton = (Button) this.findViewById(R.id.btn_fill_id);
        this.fillIdButton.setOnClickListener(this);
        this.idFillEdit = (CustomEditText) this.findViewById(R.id.id_fill_edittext);
        this.idFillEdit.setKeyImeChangeListener(new CustomEditText.KeyImeChangeListener() {
            @Override
            public void onKey(int keyCode, KeyEvent event) {
                LoginWebView.this.getWindow().setSoftInputMode(48);
                LoginWebView.this.setBottomMargin(50);
                LoginWebView.this.showHintArrow();
            }
        });
        this.idFillEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (1 == event.getAction()) {
                    LoginWebView.this.getWindow().setSoftInputMode(16);
                    LoginWebView.this.keyboardWatchPending = true;
                    LoginWebView.this.hideHintArrows();
                }
                return false;
            }
        });
        this.idFillEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    LoginWebView.this.getWindow().setSoftInputMode(16);
                    LoginWebView.this.keyboardWatchPending = true;
                    LoginWebView.this.hideHintArrows();
                } else {
                    LoginWebView.this.showHintArrow();
                }
            }
        });
        this.pwFillEdit = (EditText) this.findViewById(R.id.pw_fill_edittext);
        this.pwFillEdit.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LoginWebView.this.getWindow().setSoftInputMode(16);
                LoginWebView.this.keyboardWatchPending = true;
                LoginWebView.this.pwLongClicked = true;
                LoginWebView.this.encryptedPw = "";
                LoginWebView.this.pwFillEdit.setText("");
                return false;
            }
        });
        // Hides the system keyboard and shows the secure keypad for the password field
        this.delayRunnable = new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) LoginWebView.this.getSystemService("input_method");
                imm.hideSoftInputFromWindow(LoginWebView.this.pwFillEdit.getWindowToken(), 2);
                LoginWebView.this.setKeypadViewHeight(LoginWebView.this.keypadHeight);
                FrameLayout.LayoutParams keypadParams = (FrameLayout.LayoutParams) LoginWebView.this.keypadLayout.getLayoutParams();
                keypadParams.bottomMargin = LoginWebView.this.bottomOffsetPx;
                LoginWebView.this.keypadLayout.setLayoutParams(keypadParams);
                LoginWebView.this.setBottomMargin(0);
                LoginWebView.this.bottomBar.setVisibility(View.GONE);
                LoginWebView.this.secureKeypad.setKeyData("pw_fill_edittext");
                LoginWebView.this.secureKeypad.setCallback(new com.melvivio.nfilter.command.view.ResultListener() {
                    @Override
                    public void onResult(com.melvivio.nfilter.command.view.CommandData result) {
                        LoginWebView.this.onKeypadCommand(result);
                    }
                });
                LoginWebView.this.setKeypadPanelVisible(true);
                LoginWebView.this.secureKeypad.showKeypad(6868156910171058480L);
            }
        };
        this.pwFillEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (1 == event.getAction()) {
                    if (!LoginWebView.this.pwLongClicked) {
                        LoginWebView.this.getWindow().setSoftInputMode(48);
                        LoginWebView.this.pwFillEdit.setText("");
                        LoginWebView.this.keyboardWatchPending = false;
                        LoginWebView.this.encryptedPw = null;
                        if (LoginWebView.this.delayHandler == null) {
                            LoginWebView.this.delayHandler = new Handler();
                        }
                        LoginWebView.this.delayHandler.postAtFrontOfQueue(LoginWebView.this.delayRunnable);
                        LoginWebView.this.hideHintArrows();
                    }
                    LoginWebView.this.pwLongClicked = false;
                }
                return false;
            }
        });
        this.pwFillEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!LoginWebView.this.pwLongClicked) {
                        LoginWebView.this.getWindow().setSoftInputMode(48);
                        LoginWebView.this.pwFillEdit.setText("");
                        LoginWebView.this.keyboardWatchPending = false;
                        LoginWebView.this.encryptedPw = null;
                        if (LoginWebView.this.pwFocusHandler == null) {
                            LoginWebView.this.pwFocusHandler = new Handler();
                        }
                        LoginWebView.this.pwFocusHandler.postAtFrontOfQueue(LoginWebView.this.delayRunnable);
                        LoginWebView.this.hideHintArrows();
                    }
                    LoginWebView.this.pwLongClicked = false;
                } else {
                    LoginWebView.this.hideKeypadWithCode();
                    LoginWebView.this.showHintArrow();
                }
            }
        });
        this.favoriteTutorialLayout = (RelativeLayout) this.findViewById(R.id.rl_favorite_tutorial);
        this.choiceDimLayout = (RelativeLayout) this.findViewById(R.id.rl_choice_dim);
        this.choiceDimLayout.setOnClickListener(this);
        this.choiceDimLayout.setVisibility(View.GONE);
        this.choiceViewHintImage = (ImageView) this.findViewById(R.id.iv_choice_view_hint);
        this.choiceViewHintKoImage = (ImageView) this.findViewById(R.id.iv_choice_view_hint_ko);
        this.idFingerImage = (ImageView) this.findViewById(R.id.iv_id_finger);
        this.inputHintArrow = (ImageView) this.findViewById(R.id.iv_pw_finger);
        this.blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.flicker_animation);
        this.pcInstallTipLayout = (RelativeLayout) this.findViewById(R.id.rl_tip_pc_install);
        this.pcInstallTipLayout.setOnClickListener(this);
        this.choiceFaviconImage = (ImageView) this.findViewById(R.id.favicon_choice);
        this.choiceLoadingImage = (ImageView) this.findViewById(R.id.iv_choice_loading);
        this.choiceLoadingImage.setBackgroundResource(R.drawable.loading_imgdownload_animation);
        this.loadingAnimation = (AnimationDrawable) this.choiceLoadingImage.getBackground();
        this.choiceTitleText = (TextView) this.findViewById(R.id.titleName_choice);
        this.fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_fade_out_animation);
        this.fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                LoginWebView.this.fillLayout.clearAnimation();
                LoginWebView.this.fillLayout.setVisibility(View.GONE);
            }
        });
        this.fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_fade_in_animation);
        this.fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                LoginWebView.this.fillLayout.setVisibility(View.VISIBLE);
            }
        });
        this.loginFadeInAnim = AnimationUtils.loadAnimation(this, R.anim.up_move_fast_animation);
        this.loginFadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                LoginWebView.this.choiceAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                LoginWebView.this.fillLayout.setVisibility(View.VISIBLE);
            }
        });
        this.upMoveAnimation = AnimationUtils.loadAnimation(this, R.anim.up_move_fast_animation);
        this.upMoveAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                LoginWebView.this.upMoving = false;
                LoginWebView.this.multiMoving = false;
                LoginWebView.this.searchMoving = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        this.upMoveAnimation2 = AnimationUtils.loadAnimation(this, R.anim.up_move_fast_animation2);
        this.upMoveAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                LoginWebView.this.upMoving = false;
                LoginWebView.this.multiMoving = false;
                LoginWebView.this.searchMoving = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                LoginWebView.this.idFillEdit.post(new Runnable() {
                    @Override
                    public void run() {
                        LoginWebView.this.idFillEdit.setFocusableInTouchMode(true);
                        LoginWebView.this.idFillEdit.requestFocus();
                    }
                });
            }
        });
        this.downMoveAnimation = AnimationUtils.loadAnimation(this, R.anim.down_move_fast_animation);
        this.downMoveAnimation2 = AnimationUtils.loadAnimation(this, R.anim.down_move_fast_animation2);
        this.loginFadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.down_move_fast_animation);
        this.bannerPanel = (RelativeLayout) this.findViewById(R.id.multifillView);
        this.bannerPanel.setVisibility(View.GONE);
        this.findViewById(R.id.topTitle2).setVisibility(View.GONE);
        this.multiFillListView = (ListView) this.bannerPanel.findViewById(R.id.lv_partner_info_list);
        this.multiFillListView.setDivider(null);
        // Both displayedAccounts and accountItemClickListener are passed by their current values, so
        // later reassignment of either field does not reach the adapter.
        this.multiFillAdapter = new EditableListAdapter(this, R.layout.input_view_fill_multi_row, this.displayedAccounts, this.accountItemClickListener);
        this.multiFillListView.setAdapter(this.multiFillAdapter);
        this.searchTitleLayout = (RelativeLayout) this.findViewById(R.id.rl_serach_topTitle);
        this.searchTitleLayout.setVisibility(View.GONE);
        this.footerPanel = (RelativeLayout) this.findViewById(R.id.serachView);
        this.footerPanel.setVisibility(View.GONE);
        this.accountList = new ArrayList<>();
        this.searchListView = (ListView) this.footerPanel.findViewById(R.id.lv_partner_info_list);
        this.accountAdapter = new PartnerListAdapter(this, R.layout.listview_partner_info, this.accountList, this.partnerTouchListener, this.accountSelectListener);
        this.searchListView.setAdapter(this.accountAdapter);
        this.starIcon = (ImageView) this.findViewById(R.id.iv_bookmark_star);
        this.findViewById(R.id.iv_bookmark_star2).setOnClickListener(this);
        this.starIcon.setOnClickListener(this);
        this.starIcon.setTag("0");
        this.starButton = (Button) this.findViewById(R.id.btn_star);
        this.homeButton = (Button) this.findViewById(R.id.btn_home);
        this.pcButton = (Button) this.findViewById(R.id.btn_pc);
        this.bookmarkButton = (Button) this.findViewById(R.id.btn_bookmark);
        this.bookmarkButton.setOnClickListener(this);
        this.confirmButton = (Button) this.findViewById(R.id.btn_refresh);
        this.cancelButton = (Button) this.findViewById(R.id.btn_x);
        this.keypadPanel2 = (RelativeLayout) this.findViewById(R.id.rl_star);
        this.leftLayout = (RelativeLayout) this.findViewById(R.id.rl_left);
        this.bottomPanel = (RelativeLayout) this.findViewById(R.id.rl_right);
        this.findViewById(R.id.rl_left).setOnTouchListener(this);
        this.findViewById(R.id.rl_right).setOnTouchListener(this);
        this.findViewById(R.id.rl_star).setOnTouchListener(this);
        this.findViewById(R.id.rl_home).setOnTouchListener(this);
        this.findViewById(R.id.rl_pc).setOnTouchListener(this);
        this.findViewById(R.id.rl_bookmark).setOnTouchListener(this);
        this.homeButton.setOnLongClickListener(this);
        this.findViewById(R.id.rl_home).setOnLongClickListener(this);
        this.customViewContainer = (FrameLayout) this.findViewById(R.id.customViewContainer);
        this.starButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.leftButton = (Button) this.findViewById(R.id.btn_left);
        this.rightButton = (Button) this.findViewById(R.id.btn_right);
        this.menuButton = (Button) this.findViewById(R.id.btn_menu);
        this.menuButton.setOnClickListener(this);
        this.rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_animation3);
        this.multiTopLayout.setOnClickListener(this);
        this.pcButton.setOnClickListener(this);
        this.homeButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        this.leftButton.setOnClickListener(this);
        this.rightButton.setOnClickListener(this);
        // The views above under the names the other parts of this screen use.
        this.bottomLayout = (RelativeLayout) this.choiceLayout.getParent();
        this.spacerPanel = (RelativeLayout) this.findViewById(R.id.rl_url_title);
        this.inputField = (EditText) this.findViewById(R.id.et_list_serach);
        this.drawerPanel = (RelativeLayout) this.findViewById(R.id.rl_slide_activity_main_nav_list);
        this.tipIcon = (ImageView) this.findViewById(R.id.iv_tip_inner);
        this.fingerBadgeImage = (ImageView) this.findViewById(R.id.iv_finger);
        this.nameText = (TextView) this.findViewById(R.id.tv_top_email);
        this.menuBadgeIcon = (ImageView) this.findViewById(R.id.iv_main_icon_new);
        this.timeLockBadgeIcon = (ImageView) this.findViewById(R.id.iv_menu_icon7_new);
        this.noticeIcon = (ImageView) this.findViewById(R.id.iv_menu_icon10_new);
        this.createWebView();
        if (AppState.tabList == null) {
            AppState.tabList = new LinkedList<>();
        }

        this.displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        AppState.screenWidth = this.displayMetrics.widthPixels;
        String startUrl = this.currentUrl;
        if (startUrl != null) {
            this.loadUrlOrSearch(startUrl);
        }

        this.emailText = (TextView) this.findViewById(R.id.tv_top_email);
        this.phoneText = (TextView) this.findViewById(R.id.tv_top_phonenumber);
        this.findViewById(R.id.tv_top_email).setOnClickListener(this.menuClickListener);
        this.findViewById(R.id.tv_top_phonenumber).setOnClickListener(this.menuClickListener);
        this.findViewById(R.id.rl_list_serach).setOnClickListener(this);
        this.listSearchEdit = (EditText) this.findViewById(R.id.et_list_serach);
        this.cancelLayout = (RelativeLayout) this.findViewById(R.id.rl_cancel);
        this.cancelLayout.setOnClickListener(this);
        this.listSearchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LoginWebView.this.cancelLayout.setVisibility(hasFocus ? 0 : 8);
            }
        });
        this.listSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                LoginWebView.this.searchQuery = LoginWebView.this.listSearchEdit.getText().toString().toLowerCase(Locale.getDefault());
                if (AppState.isGridMode) {
                    LoginWebView.this.itemAdapter.filter(LoginWebView.this.searchQuery);
                } else {
                    LoginWebView.this.accountAdapter.filter(LoginWebView.this.searchQuery);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }
        });
        this.findViewById(R.id.btn_menu_right).setOnClickListener(this.menuClickListener);
        this.findViewById(R.id.rl_menu_group1).setOnClickListener(this.menuClickListener);
        this.findViewById(R.id.rl_menu_group2).setOnClickListener(this.menuClickListener);
        this.findViewById(R.id.rl_menu_group3).setOnClickListener(this.menuClickListener);
        this.findViewById(R.id.rl_menu_group4).setOnClickListener(this.menuClickListener);
        this.findViewById(R.id.rl_menu_group5).setOnClickListener(this.menuClickListener);
        this.findViewById(R.id.rl_menu_group6).setOnClickListener(this.menuClickListener);
        this.findViewById(R.id.rl_menu_group7).setOnClickListener(this.menuClickListener);
        this.findViewById(R.id.rl_menu_group8).setOnClickListener(this.menuClickListener);
        this.findViewById(R.id.rl_menu_group9).setOnClickListener(this.menuClickListener);
        this.findViewById(R.id.rl_menu_group10).setOnClickListener(this.menuClickListener);
        this.findViewById(R.id.rl_menu_group11).setOnClickListener(this.menuClickListener);
        this.findViewById(R.id.rl_menu_title).setOnClickListener(this.menuClickListener);
        this.findViewById(R.id.rl_menu_group_tutorial).setOnClickListener(this.menuClickListener);
        this.fingerImage = (ImageView) this.findViewById(R.id.iv_finger);
        if (this.getApplicationContext().getSharedPreferences("iv_finger", 0).getBoolean("iv_finger", false)) {
            this.fingerImage.setVisibility(View.GONE);
        } else {
            this.fingerImage.setVisibility(View.VISIBLE);
        }

        this.mainNewIcon = (ImageView) this.findViewById(R.id.iv_main_icon_new);
        this.menu7NewIcon = (ImageView) this.findViewById(R.id.iv_menu_icon7_new);
        this.menu10NewIcon = (ImageView) this.findViewById(R.id.iv_menu_icon10_new);
        this.urlTitleLayout = (RelativeLayout) this.findViewById(R.id.rl_url_title);
        this.navListLayout = (RelativeLayout) this.findViewById(R.id.rl_slide_activity_main_nav_list);
        this.contentLayout = (LinearLayout) this.findViewById(R.id.ll_content);
        this.drawerLayout = (DrawerLayout) this.findViewById(R.id.dl_activity_main_drawer);
        this.drawerLayout.setScrimColor(this.getResources().getColor(android.R.color.transparent));
        RelativeLayout mainContainer = (RelativeLayout) this.findViewById(R.id.fl_activity_main_container);
        this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, R.drawable.ic_drawer, R.string.open_drawer, R.string.close_drawer) {
            @Override
            public void onDrawerOpened(View view) {
                boolean isNotLoggedIn;
                if (AppState.loginState.equals("N")) {
                    isNotLoggedIn = true;
                    LoginWebView.this.joinTipPending = true;
                } else {
                    isNotLoggedIn = false;
                }
                LoginWebView.this.notLoggedIn = isNotLoggedIn;
                LoginWebView.this.updateNoticeIcon();
            }

            @Override
            public void onDrawerClosed(View view) {
            }
        };
        this.drawerLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LoginWebView.this.drawerLayout.closeDrawers();
                if (!LoginWebView.this.drawerLayout.isDrawerOpen(LoginWebView.this.navListLayout)) {
                    LoginWebView.this.onKeyDown(keyCode, event);
                }
                // Every key event is consumed; onKeyDown is forwarded only when the drawer
                // (navListLayout) is not open.
                return true;
            }
        });
        this.drawerLayout.setDrawerListener(this.drawerToggle);
        this.tipLayout = (RelativeLayout) this.findViewById(R.id.rl_tip);
        this.tipInnerImage = (ImageView) this.findViewById(R.id.iv_tip_inner);
        this.tipText = (TextView) this.findViewById(R.id.tv_tip);
        this.tipLayout.setOnClickListener(this);
        this.tipLayout.setVisibility(View.VISIBLE);
        this.nextTip();
        this.topBarPx = (int) TypedValue.applyDimension(1, this.topBarDp, this.getResources().getDisplayMetrics());
        this.urlBarHeightPx = (int) TypedValue.applyDimension(1, 54.0F, this.getResources().getDisplayMetrics());
        this.bottomOffsetPx = (int) TypedValue.applyDimension(1, this.bottomOffsetDp, this.getResources().getDisplayMetrics());
        this.topOffsetPx = (int) TypedValue.applyDimension(1, -3.0F, this.getResources().getDisplayMetrics());
        TypedValue.applyDimension(1, this.displayMetrics.widthPixels, this.getResources().getDisplayMetrics());
        this.contentHeightPx = this.displayMetrics.heightPixels + this.bottomOffsetPx - this.topBarPx;
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(-2, -2);
        containerParams.height = this.displayMetrics.heightPixels - this.topBarPx;
        containerParams.topMargin = this.topOffsetPx + this.urlBarHeightPx;
        this.contentPanel.setLayoutParams(containerParams);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(-1, -2);
        contentParams.width = this.displayMetrics.widthPixels;
        contentParams.height = this.contentHeightPx;
        ViewGroup.LayoutParams drawerContentParams = this.contentLayout.getLayoutParams();
        drawerContentParams.width = (int) TypedValue.applyDimension(1, 290.0F, this.getResources().getDisplayMetrics());
        this.contentLayout.setLayoutParams(drawerContentParams);
        FrameLayout.LayoutParams bottomBarParams = (FrameLayout.LayoutParams) this.bottomBar.getLayoutParams();
        bottomBarParams.bottomMargin = 0;
        this.bottomBar.setLayoutParams(bottomBarParams);
        if (this.getApplicationContext().getSharedPreferences("StateHomeUrl", 0).getString("StateHomeUrl", "").equals("")) {
            SharedPreferences.Editor homeEditor = this.getApplicationContext().getSharedPreferences("StateHomeUrl", 0).edit();
            homeEditor.putString("StateHomeUrl", AppUtils.getHomeUrl(AppState.currentActivity));
            homeEditor.commit();
        }

        this.multiFillBottomMargin = (int) TypedValue.applyDimension(1, this.bottomOffsetDp - 4, this.getResources().getDisplayMetrics());
        FrameLayout.LayoutParams multiFillParams = (FrameLayout.LayoutParams) this.bannerPanel.getLayoutParams();
        multiFillParams.bottomMargin = this.multiFillBottomMargin;
        this.bannerPanel.setLayoutParams(multiFillParams);
        this.secureKeypad = new com.melvivio.nfilter.SecureKeypad(AppState.currentActivity);
        com.melvivio.nfilter.util.DebugLogger.enabled = false;
        this.secureKeypad.setDimBackground(true);
        this.secureKeypad.setSecureInput(true);
        this.secureKeypad.setSecretKey(AppState.keypadKey);
        this.secureKeypad.setFullscreen(true);
        this.secureKeypad.setHideKeyboard(true);
        this.secureKeypad.setInputLimit(100);
        // Watches the visible frame to notice when the soft keyboard changes the layout height
        this.drawerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                LoginWebView.this.drawerLayout.getWindowVisibleDisplayFrame(rect);
                int rootHeight = LoginWebView.this.drawerLayout.getRootView().getHeight();
                int heightDiff = LoginWebView.this.layoutHeightDiff = rootHeight - (rect.bottom - rect.top * 2);
                if (!LoginWebView.this.keyboardBaseMeasured) {
                    LoginWebView.this.keyboardBaseMeasured = true;
                    LoginWebView.this.baseKeyboardHeight = heightDiff;
                }

                if (LoginWebView.this.keyboardWatchPending) {
                    int baseHeight = LoginWebView.this.baseKeyboardHeight;
                    int currentDiff = LoginWebView.this.layoutHeightDiff;
                    if (baseHeight != currentDiff) {
                        LoginWebView.this.keyboardHeight = currentDiff;
                        LoginWebView.this.keyboardWatchPending = false;
                        if (LoginWebView.this.keyboardHandler == null) {
                            LoginWebView.this.keyboardHandler = new Handler();
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                LoginWebView.this.keyboardHandler.post(LoginWebView.this.keyboardRunnable);
                            }
                        }).start();
                    }
                }
            }
        });
        this.keyboardRunnable = new Runnable() {
            @Override
            public void run() {
            }
        };
        if (this.getApplicationContext().getSharedPreferences("tutorial_1_20160406", 0)
                .getBoolean("tutorial_1_20160406", false) || this.getApplicationContext()
                .getSharedPreferences("tutorial_mb_use_20160419", 0).getBoolean("tutorial_mb_use_20160419", false)) {
            if (!AppState.skipTutorial) {
                this.showHintArrow();
            }
            AppState.skipTutorial = false;
        }

        this.findViewById(R.id.cancel_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginWebView.this.choiceLayout.getVisibility() == 0) {
                    LoginWebView.this.resetPanel();
                }
            }
        });
    }
    String errorMessage = "";
    int resultCode;

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog = super.onCreateDialog(dialogId);
        if (dialog != null) return dialog;

        switch (dialogId) {
            case 1:
                if (alertDialog == null)
                    alertDialog = new AlertPopup(this);
                String siteName = ActivityNavigator.getSiteName(currentUrl2);
                String celebrationText = getString(R.string.mobile_tutorial_celebration);
                if (siteName == null || siteName.equals("")) {
                    siteName = getString(R.string.popup_title_alert);
                    celebrationText = getString(R.string.mobile_tutorial_celebration2);
                }
                alertDialog.setTitleText(siteName);
                alertDialog.setMessageText(getString(R.string.mobile_tutorial_celebration0) + siteName + celebrationText);
                alertDialog.setOkButton(
                        getString(R.string.mobile_tutorial_celebration_ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                removeDialog(1);
                            }
                        });
                alertDialog.setCancelButton(
                        getString(R.string.mobile_tutorial_celebration_no),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                removeDialog(1);
                            }
                        });
                alertDialog.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(1);
                    }
                });
                return alertDialog;

            case 2:
                if (alertDialog == null)
                    alertDialog = new AlertPopup(this);
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                alertDialog.setMessageText(errorMessage);
                alertDialog.setSingleButton(getString(R.string.ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                removeDialog(2);
                            }
                        });
                alertDialog.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(2);
                    }
                });
                return alertDialog;

            case 3:
                if (alertDialog == null)
                    alertDialog = new AlertPopup(this);
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                alertDialog.setMessageText(getString(R.string.del_qa));
                alertDialog.setOkButton(getString(R.string.ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                removeDialog(3);
                                PacketSender.deleteAccount(selectedAccount.mail);
                            }
                        });
                alertDialog.setCancelButton(getString(R.string.cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                removeDialog(3);
                            }
                        });
                alertDialog.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(3);
                    }
                });
                return alertDialog;

            case 4:
                if (alertDialog == null)
                    alertDialog = new AlertPopup(this);
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                alertDialog.setMessageText(getString(R.string.getinfopass));
                alertDialog.setSingleButton(getString(R.string.ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                removeDialog(4);
                                resetPanel();
                            }
                        });
                alertDialog.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(4);
                        resetPanel();
                    }
                });
                return alertDialog;

            case 5:
                if (alertDialog == null)
                    alertDialog = new AlertPopup(this);
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                alertDialog.setMessageText(getString(R.string.del_qa));
                alertDialog.setOkButton(getString(R.string.yes),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                removeDialog(5);
                                AccountInfo account = AppState.accountList
                                        .get(AppState.selectedIndex);
                                String n = account.mail;
                                if (n != null && !n.equals(""))
                                    PacketSender.deleteAccount(account.mail);
                                else
                                    showDeleteResult();
                            }
                        });
                alertDialog.setCancelButton(getString(R.string.no),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                removeDialog(5);
                            }
                        });
                return alertDialog;

            case 6:
                if (alertDialog == null)
                    alertDialog = new AlertPopup(this);
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                alertDialog.setMessageText(getString(R.string.buy_plz));
                alertDialog.setOkButton(getString(R.string.buy),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                removeDialog(6);
                            }
                        });
                alertDialog.setCancelButton(getString(R.string.cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                removeDialog(6);
                            }
                        });
                alertDialog.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(6);
                    }
                });
                return alertDialog;

            case 10013:
                if (loadingDialog == null)
                    loadingDialog = new PartnerModifyDialog(this);
                loadingDialog.setTitleText(downloadUrl);
                loadingDialog.setAccountDelClickListener(dialogClickListener);
                loadingDialog.setAccountSiteClickListener(dialogClickListener);
                loadingDialog.setText3ClickListener(dialogClickListener);
                loadingDialog.setModifyClickListener(dialogClickListener);
                loadingDialog.setCloseClickListener("",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppState.isLongClicked = false;
                                removeDialog(10013);
                            }
                        });
                return loadingDialog;

            case 21014:
                if (imageDialog == null)
                    imageDialog = new TutorialPopupDialog(this);
                int resId = getResources().getIdentifier("new_tutorial_04_popup",
                        "drawable", getPackageName());
                imageDialog.setContentImage(resId);
                imageDialog.showCenterButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(21014);
                        SharedPreferences.Editor editor = getApplicationContext()
                                .getSharedPreferences("tutorial_viewing", 0)
                                .edit();
                        editor.putBoolean("tutorial_viewing", false);
                        editor.commit();
                        enableControls();
                        starButton.performClick();
                        bannerPanel.setVisibility(View.VISIBLE);
                        // Centre the banner under the first third of the screen, shifted left by 12dp
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bannerPanel.getLayoutParams();
                        layoutParams.leftMargin = AppState.screenWidth / 3
                                - layoutParams.width / 2
                                - (int) TypedValue
                                .applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, 12.0F,
                                        getResources().getDisplayMetrics());
                        bannerPanel.setLayoutParams(layoutParams);
                    }
                });
                return imageDialog;

            case 21020:
                if (imageDialog == null)
                    imageDialog = new TutorialPopupDialog(this);
                int resId2 = getResources().getIdentifier(
                        "new_tutorial_mobile06", "drawable", getPackageName());
                imageDialog.setContentImage(resId2);
                imageDialog.setCancelable(false);
                imageDialog.showCenterButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(21020);
                        enableControls();
                        startActivity(new Intent(AppState.currentContext, ViewTutorial.class));
                    }
                });
                return imageDialog;

            case 21021:
                if (waitDialog == null)
                    waitDialog = new PcDialog(this);
                waitDialog.setTitle(getString(R.string.popup_title_alert));
                waitDialog.showConfirmButton(getString(R.string.main_free_use), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(21021);
                        startActivity(new Intent(AppState.currentContext,
                                ViewTutorialPc.class));
                    }
                });
                waitDialog.showCloseButton(getString(R.string.close), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(21021);
                    }
                });
                waitDialog.setXClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(21021);
                    }
                });
                waitDialog.setXVisible(false);
                return waitDialog;

            case 990000:
                return DialogManager.progressDialog;

            default:
                return dialog;
        }
    }

    @Override
    public void onDestroy() {
        setWebViewWindowManager(null);

        if (secureKeypad != null) {
            if (secureKeypad.getKeypadVisibility() == View.VISIBLE) {
                secureKeypad.hideWithCode(8);
            }
            secureKeypad.stopHeadsetReceiver();
        }

        DialogManager.dismissMessageDialog();
        isEditing = false;
        accountEmail = "";
        accountEmail = null;
        accountPhone = "";
        accountPhone = null;

        if (displayedAccounts != null) {
            displayedAccounts.clear();
            displayedAccounts = null;
        }

        selectedAccount = null;
        AppState.webViewRef = null;
        AppState.webActivityRef = null;
        EmailValidator.isActive = false;
        destroyWebView();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The first row opens the partner keyword search
        if (position == 0) {
            Intent intent = new Intent(AppState.appContext, PartnerKeywordSerach.class);
            intent.putExtra("LoginWebView", true);
            this.startActivityForResult(intent, '\u2710');
        } else {
            AppState.selectedIndex = this.itemAdapter.getRealPosition(position - 1);
            if (!AppState.isLongClicked && AppState.domainList.size() > AppState.selectedIndex) {
                ArrayList partnerIndexes = (ArrayList) AppState.domainIndexMap.get(AppState.domainList.get(AppState.selectedIndex));
                if (partnerIndexes != null) {
                    this.hideSearchPanels();
                    this.cookieText = "";
                    this.cachedUrl = "";

                    for (int index = 0; index < partnerIndexes.size(); ++index) {
                        AccountInfo account;
                        if ((account = AppState.accountList.get((Integer) partnerIndexes.get(index))) != null && account.mail != null && !account.mail.equals("")) {
                            int useCount = account.visitCount + 1;
                            AppState.loginInfoDb.updateVisitCount(account.index, useCount);
                        }
                    }

                    this.loadUrlOrSearch((AppState.accountList.get((Integer) partnerIndexes.get(0))).url);
                    this.hideAccountPanel();
                }
            }

            AppState.isLongClicked = false;
        }

    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        downloadUrl = "";
        if (position == 0)
            return false;

        if (currentIcon != null)
            currentIcon
                    .setBackgroundResource(R.drawable.thumbnail_transparent_new);

        position--;
        AppState.isLongClicked = true;
        AppState.selectedIndex = itemAdapter.getRealPosition(position);
        if (AppState.domainList.size() > AppState.selectedIndex) {
            ArrayList arrayList = AppState.domainIndexMap.get(AppState.domainList
                    .get(AppState.selectedIndex));
            if (arrayList != null) {
                downloadUrl = AppState.accountList.get((Integer) arrayList.get(0)).title;
                showDialog(10013);
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != 0)
            return super.onKeyDown(keyCode, event);

        if (getApplicationContext().getSharedPreferences("tutorial_1_20160406", 0)
                .getBoolean("tutorial_1_20160406", false)) {
            dismissUrlPanel();
            startActivity(new Intent(AppState.currentContext, PartnerList.class));
            finishActivities(-1);
            return false;
        } else if (getApplicationContext().getSharedPreferences("tutorial_mb_use_20160419", 0)
                .getBoolean("tutorial_mb_use_20160419", false)) {
            dismissUrlPanel();
            Intent intent = new Intent(AppState.currentContext, PartnerListInTutorial.class);
            intent.putExtra("oneRemain", true);
            startActivity(intent);
            finishActivities(-1);
            return false;
        } else {
            AppState.isLongClicked = false;
            urlEdit.clearFocus();

            DialogManager.dismissMessageDialog();
            EmailValidator.isActive = false;

            if (hasCustomView()) {
                hideCustomView();
                return false;
            } else if (backLayout.getVisibility() == View.VISIBLE
                    && !choiceAnimating) {
                hideAccountPanel();
                return false;
            } else if (secureKeypad != null && secureKeypad.getKeypadVisibility() == View.VISIBLE) {
                LinearLayout keypadParent = (LinearLayout) this
                        .findViewById(R.id.nf_char_keypad_parent);
                if (keypadParent.getVisibility() == View.VISIBLE) {
                    showOptionBar();
                    showHintArrow();
                } else if (!isEmailPanelVisible) {
                    resetPanel();
                }
                return false;
            } else if (isPanelAnimating) {
                isPanelAnimating = false;
                resetPanel();
                return false;
            } else if (webView.canGoBack()) {
                webView.goBack();
                return false;
            } else
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_home || id == R.id.rl_home) {
            if (pinDialog == null)
                pinDialog = new HomeChangeDialog(this);
            String homeUrl = getApplicationContext()
                    .getSharedPreferences("StateHomeUrl", 0)
                    .getString("StateHomeUrl", "");
            pinDialog.setPhoneNumber(homeUrl);
            pinDialog.setConfirmClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (pinDialog.getPhoneNumber().equals("")) {
                        showAlert(10018, "",
                                getString(R.string.urlInputPlz), "");
                    } else {
                        SharedPreferences prefs = getApplicationContext()
                                .getSharedPreferences("StateHomeUrl", 0);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("StateHomeUrl", pinDialog.getPhoneNumber());
                        editor.commit();
                        pinDialog.dismiss();
                    }
                }
            });
            pinDialog.setCloseClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    pinDialog.setPhoneNumber(currentUrl4);
                }
            });
            pinDialog.setXClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    pinDialog.dismiss();
                }
            });
            pinDialog.show();
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            String param1 = "";

            try {
                param1 = uri.getQueryParameter("param1");
            } catch (Exception e) {
            }

            if (param1 == null || param1.equals("")) {
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("AppLink", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("AppLink", uri.toString());
                editor.commit();
            } else {
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("AppLink", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("AppLink", param1);
                editor.commit();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        showOptionBar();
        stopHintArrows();
        isEditing = false;
        DialogManager.dismissMessageDialog();

        try {
            unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
        }

        try {
            if (backLayout.getVisibility() == View.VISIBLE)
                cancelDelayedTask();
            else
                starButton.setPressed(false);
        } catch (Exception e) {
        }

        if (webView != null) {
            currentUrl = webView.getUrl();
            webView.clearCache(true);
            webView.stopLoading();
            webView.pauseTimers();
        }
    }
    int sessionCount;
    RelativeLayout extraPanel;
    TextView nameText;
    ImageView menuBadgeIcon;
    ImageView timeLockBadgeIcon;
    String PushMessage = "";
    String collectGoUrl = "";
    String webViewUrl = "";
    boolean isSessionEnded = false;
    boolean hasNewBadge = false;
    boolean drawerOpenFlag = false;
    boolean eidChanged = false;
    boolean activityIsResumed = false;
    public Handler callbackHandler;
    public Handler pendingHandler;

    @Override
    public void onResume() {
        super.onResume();

        initImageLoader(getApplicationContext());
        startHintArrows();

        if (isLoaded) {
            reloadPage();
            hideSearchPanels();
        }

        try{
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            registerReceiver(downloadReceiver, filter);
        }catch(Exception e){}

        // 再起動要求時はサービスを止め、保存されたURLを再読み込みする
        if (AppState.restartPending) {
            Intent serviceIntent = EmailValidator.serviceIntent;
            if (serviceIntent != null) {
                stopService(serviceIntent);
            }
            AppState.restartPending = false;
            createWebView();
            showRefreshButton();
            hideSearchPanels();
            if (starButton != null) {
                starButton.setBackgroundResource(R.drawable.draw_btn_star_button);
            }
            webViewUrl = getApplicationContext().getSharedPreferences("LoginWebViewUrl", 0).getString("LoginWebViewUrl", null);
            loadUrlOrSearch(webViewUrl);
            webViewUrl = "";
        }

        currentLanguage = AppUtils.getLocaleLanguage(AppState.appContext);
        refreshPartnerGrid();

        // The handler is rebuilt on each resume so callbacks reach this activity's
        // responseHandler.
        AppState.tranHandler = new CertTranHandler(responseHandler);

        activityIsResumed = true;

        if (webView != null) {
            webView.clearCache(true);
            webView.resumeTimers();
            cookieText = "";
            cachedUrl = "";
        }

        if (AppState.bookmarkDb == null) {
            AppState.bookmarkDb = new BookmarkDbHelper(AppState.appContext);
        }
        if (AppState.bookmarkDb.existsByUrl(currentUrl)) {
            starIcon.setBackgroundResource(R.drawable.icon_star_sel);
            starIcon.setTag("1");
        } else {
            starIcon.setBackgroundResource(R.drawable.icon_star_nor);
            starIcon.setTag("0");
        }

        drawerOpenFlag = false;
        hasNewBadge = false;

        String EIDNO_Temp = AppState.eidNo;

        try {
            // 先頭のプレフィックス(3文字)を除去する
            if (EIDNO_Temp.indexOf(AppState.eidPrefix) != -1) {
                if (AppState.eidNo.indexOf(AppState.eidPrefix) == 0) {
                    EIDNO_Temp = AppState.eidNo.substring(3, AppState.eidNo.length());
                }
            }
        } catch (Exception e) {}

        if (AppState.noticeState.equals("N")) {
            drawerOpenFlag = true;
            drawerClosedFlag = true;
        } else {
            drawerClosedFlag = false;
        }

        String timelockClickCheck = getApplicationContext().getSharedPreferences("timelock_click_check", 0).getString("timelock_click_check", null);
        if (timelockClickCheck == null) {
            hasNewBadge = true;
            if (ActivityNavigator.isTimeLockAvailable(this) && ActivityNavigator.isTimeLockEnabled(this)) {
                timeLockBadgeIcon.setBackgroundResource(R.drawable.icon_new);
                timeLockBadgeIcon.setTag("new");
            } else {
                drawerOpenFlag = true;
                timeLockBadgeIcon.setBackgroundResource(R.drawable.icon_notice);
                timeLockBadgeIcon.setTag("notice");
            }
            timeLockBadgeIcon.setVisibility(View.VISIBLE);
        } else if (ActivityNavigator.isTimeLockAvailable(this) && ActivityNavigator.isTimeLockEnabled(this)) {
            timeLockBadgeIcon.setVisibility(View.INVISIBLE);
            timeLockBadgeIcon.setTag("INVISIBLE");
        } else {
            drawerOpenFlag = true;
            timeLockBadgeIcon.setBackgroundResource(R.drawable.icon_notice);
            timeLockBadgeIcon.setTag("notice");
            timeLockBadgeIcon.setVisibility(View.VISIBLE);
        }

        if (!getApplicationContext().getSharedPreferences("tv_serach_state", 0).getBoolean("tv_serach_state", false)) {
            hasNewBadge = true;
            if (timeLockBadgeIcon.getTag().equals("INVISIBLE")) {
                timeLockBadgeIcon.setBackgroundResource(R.drawable.icon_new);
                timeLockBadgeIcon.setVisibility(View.VISIBLE);
            }
        }

        if (!AppState.lastEidNo.equals(EIDNO_Temp)) {
            hasNewBadge = true;
            eidChanged = true;
        } else {
            eidChanged = false;
        }

        if (!getApplicationContext().getSharedPreferences("iv_sub_push_set_new", 0).getBoolean("iv_sub_push_set_new", false)) {
            hasNewBadge = true;
            if (timeLockBadgeIcon.getTag().equals("INVISIBLE")) {
                timeLockBadgeIcon.setBackgroundResource(R.drawable.icon_new);
                timeLockBadgeIcon.setVisibility(View.VISIBLE);
            }
        }

        updateNoticeIcon();

        if (drawerOpenFlag) {
            menuBadgeIcon.setVisibility(View.VISIBLE);
            menuBadgeIcon.setBackgroundResource(R.drawable.icon_notice);
        } else if (hasNewBadge) {
            menuBadgeIcon.setVisibility(View.VISIBLE);
            menuBadgeIcon.setBackgroundResource(R.drawable.icon_new);
        } else {
            menuBadgeIcon.setVisibility(View.INVISIBLE);
        }

        if (AppState.appInfoDb == null) {
            AppState.appInfoDb = new AppInfoDbHelper(this);
        }

        AppState.appInfoList = AppState.appInfoDb.getAll();

        nameText.setText(AppState.appInfoList.get(0).getEmail());
        if (AppState.appInfoList.get(0).getPhoneNum() != null && !AppState.appInfoList.get(0).getPhoneNum().equals("")) {
            String phoneNum = "+" + AppState.appInfoList.get(0).getNation() + " " + AppState.appInfoList.get(0).getPhoneNum();
            phoneText.setText(phoneNum);
        } else {
            phoneText.setText(getString(R.string.text_phonenumber_empty));
        }

        if (!getApplicationContext().getSharedPreferences("tutorial_1_20160406", 0).getBoolean("tutorial_1_20160406", false)) {
            if (AppState.noticePrefs == null) {
                AppState.noticePrefs = getSharedPreferences("notice_shared_info", 0);
            }

            if (!AppState.noticePrefs.getBoolean(AppState.noticeKey, false) && isAnimating) {
                PacketSender.requestNotice(AppState.noticeKey);
            }
        }

        String url = getApplicationContext().getSharedPreferences("AppLink", 0).getString("AppLink", null);

        if (url != null && !url.equals("")) {
            SharedPreferences.Editor e2 = getApplicationContext().getSharedPreferences("AppLink", 0).edit();
            e2.putString("AppLink", null);
            e2.commit();
            webViewUrl = url;
            loadUrlOrSearch(webViewUrl);
            webViewUrl = "";
        }

        // go_web_url is cleared after its load. Because it loads last, it wins over AppLink when
        // both are set. Otherwise any webViewUrl still pending is loaded.
        String url_go = getApplicationContext().getSharedPreferences("go_web_url", 0).getString("go_web_url", null);

        if (url_go != null && !url_go.equals("")) {
            webViewUrl = url_go;
            loadUrlOrSearch(webViewUrl);
            webViewUrl = "";
            SharedPreferences.Editor e2 = getApplicationContext().getSharedPreferences("go_web_url", 0).edit();
            e2.putString("go_web_url", null);
            e2.commit();
        } else {
            if (webViewUrl != null && !webViewUrl.equals("")) {
                loadUrlOrSearch(webViewUrl);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (hasCustomView()) {
            hideCustomView();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.rl_left:
                    leftButton.setPressed(true);
                    break;
                case R.id.rl_right:
                    rightButton.setPressed(true);
                    break;
                case R.id.rl_home:
                    homeButton.setPressed(true);
                    break;
                case R.id.rl_pc:
                    pcButton.setPressed(true);
                    break;
                case R.id.rl_star:
                    starButton.setPressed(true);
                    break;
                case R.id.rl_bookmark:
                    bookmarkButton.setPressed(true);
                    break;
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            switch (v.getId()) {
                case R.id.rl_left:
                    leftButton.setPressed(false);
                    leftButton.performClick();
                    return false;
                case R.id.rl_right:
                    rightButton.setPressed(false);
                    rightButton.performClick();
                    return false;
                case R.id.rl_home:
                    homeButton.setPressed(false);
                    homeButton.performClick();
                    return false;
                case R.id.rl_pc:
                    pcButton.setPressed(false);
                    pcButton.performClick();
                    return false;
                case R.id.rl_star:
                    starButton.setPressed(false);
                    starButton.performClick();
                    return false;
                case R.id.rl_bookmark:
                    bookmarkButton.setPressed(false);
                    bookmarkButton.performClick();
                    return false;
            }
        }
        return false;
    }

    /**
     * バナー画像を表示する。取得できない場合は既定画像を表示する。
     */
    public void loadBannerImage(final ImageView binner_img, final ImageView pul, final TextView webview_state_txt) {
        int case2;
        if (descriptionInputText != null && !descriptionInputText.equals("")) {
            case2 = 0;
        } else {
            case2 = 1;
        }
        switch (case2) {
            case 0:
                binner_img.setBackgroundResource(0);
                binner_img.setImageResource(0);
                binner_img.setVisibility(View.INVISIBLE);
                int wd = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
                int he = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
                RelativeLayout.LayoutParams la = new RelativeLayout.LayoutParams(wd, he);
                la.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                webview_state_txt.setVisibility(View.GONE);
                binner_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                binner_img.setLayoutParams(la);

                ImageLoader.getInstance().displayImage(descriptionInputText, binner_img, displayImageOptions, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        pul.setVisibility(View.VISIBLE);
                        if (loadingAnimation != null) {
                            loadingAnimation.start();
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        binner_img.setVisibility(View.VISIBLE);
                        pul.setVisibility(View.GONE);
                        if (loadingAnimation != null) {
                            loadingAnimation.stop();
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        pul.setVisibility(View.GONE);
                        if (loadingAnimation != null) {
                            loadingAnimation.stop();
                        }
                        int wd = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, AppState.appContext.getResources().getDisplayMetrics());
                        int he = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, AppState.appContext.getResources().getDisplayMetrics());
                        RelativeLayout.LayoutParams la = new RelativeLayout.LayoutParams(wd, he);
                        la.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                        binner_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        binner_img.setLayoutParams(la);
                        ImageLoader.getInstance().displayImage(EmailValidator.imageBaseUrl + defaultHint, binner_img, displayImageOptions, new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                webview_state_txt.setVisibility(View.VISIBLE);
                                binner_img.setVisibility(View.VISIBLE);
                                pul.setVisibility(View.GONE);
                                if (loadingAnimation != null) {
                                    loadingAnimation.stop();
                                }
                            }

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                pul.setVisibility(View.VISIBLE);
                                if (loadingAnimation != null) {
                                    loadingAnimation.start();
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                pul.setVisibility(View.GONE);
                                if (loadingAnimation != null) {
                                    loadingAnimation.stop();
                                }
                                webview_state_txt.setVisibility(View.VISIBLE);
                                binner_img.setVisibility(View.VISIBLE);
                                binner_img.setImageResource(R.drawable.no_img);
                            }
                        }, new ImageLoadingProgressListener() {

                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current, int total) {

                            }
                        });
                    }
                }, new ImageLoadingProgressListener() {

                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {

                    }
                });
                break;
            case 1:
                binner_img.setBackgroundResource(0);
                binner_img.setImageResource(0);
                binner_img.setVisibility(View.INVISIBLE);
                pul.setVisibility(View.GONE);
                if (loadingAnimation != null) {
                    loadingAnimation.stop();
                }
                int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
                int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
                RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(w, h);
                l.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                binner_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                binner_img.setLayoutParams(l);
                webview_state_txt.setVisibility(View.INVISIBLE);
                ImageLoader.getInstance().displayImage(EmailValidator.imageBaseUrl + defaultHint, binner_img, displayImageOptions, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        pul.setVisibility(View.VISIBLE);
                        if (loadingAnimation != null) {
                            loadingAnimation.start();
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        pul.setVisibility(View.GONE);
                        if (loadingAnimation != null) {
                            loadingAnimation.stop();
                        }
                        webview_state_txt.setVisibility(View.VISIBLE);
                        binner_img.setVisibility(View.VISIBLE);
                        binner_img.setImageResource(R.drawable.no_img);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        pul.setVisibility(View.GONE);
                        if (loadingAnimation != null) {
                            loadingAnimation.stop();
                        }
                        binner_img.setVisibility(View.VISIBLE);
                        webview_state_txt.setVisibility(View.VISIBLE);
                    }
                }, new ImageLoadingProgressListener() {

                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {

                    }
                });
                break;

        }

    }

    /**
     * 選択中のアプリを起動する。起動できない場合はURLを読み込む。
     */
    public void launchSelectedApp() {
        if (AppState.domainIndexMap.size() == 0 || AppState.domainList.size() == 0) {
            return;
        }
        // The first app id in the selected group is an Integer index into partnerItems.
        // selectedIndex must be within groupKeys.
        ArrayList tempAppID = AppState.domainIndexMap.get(AppState.domainList.get(AppState.selectedIndex));
        AccessAppInfo accessAppInfo = AppState.accessAppDb.findByDomain(AppState.accountList.get((Integer) tempAppID.get(0)).domain);
        if (accessAppInfo == null || AppState.appContext.getPackageManager().getLaunchIntentForPackage(accessAppInfo.packageName) == null) {
            cookieText = "";
            cachedUrl = "";
            loadUrlOrSearch(AppState.accountList.get((Integer) tempAppID.get(0)).url);
        } else {
            Intent i = AppState.appContext.getPackageManager().getLaunchIntentForPackage(accessAppInfo.packageName);
            if (i != null) {
                startActivity(i);
            }
        }
        hideSearchPanels();
    }

    /**
     * 表示中のパネルが1つでなければtrueを返す。
     */
    public boolean hasMultipleVisibleNav() {
        int count = 0;
        if (backLayout.getVisibility() == View.VISIBLE) {
            count++;
        }
        if (choiceLayout.getVisibility() == View.VISIBLE) {
            count++;
        }
        if (bannerPanel.getVisibility() == View.VISIBLE) {
            count++;
        }
        if (footerPanel.getVisibility() == View.VISIBLE) {
            count++;
        }
        boolean multiple = count != 1;
        return multiple;
    }

    public void hideProgressLayer() {
        tipLayout.setVisibility(View.GONE);
    }

    /**
     * 遅延実行中のタスクを取り消す。
     */
    public void cancelDelayedTask() {
        if (pendingHandler != null && pendingRunnable != null) {
            pendingHandler.removeCallbacks(pendingRunnable);
            pendingHandler = null;
        }
    }
    RelativeLayout contentLayout2;
    int selectedPosition;
    RelativeLayout keypadPanel2;
    RelativeLayout keypadPanel3;
    ImageView tipIcon;
    String lastLoginUrl = "";
    public Handler mainHandler;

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
        pcInstallTipLayout.setVisibility(View.GONE);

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
            pcInstallTipLayout.setVisibility(View.VISIBLE);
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
        leftLayout.setEnabled(false);
        leftButton.setEnabled(false);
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

        multiTopLayout.setEnabled(false);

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
        leftLayout.setEnabled(true);
        leftButton.setEnabled(true);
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

        multiTopLayout.setEnabled(true);

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    void showDeleteResult() {
        int success = 0;
        if(AppState.loginInfoDb == null) AppState.loginInfoDb = new LoginInfoDbHelper(this);

        AccountInfo act = AppState.accountList.get(AppState.selectedIndex);

        success = AppState.loginInfoDb.deleteEntry(act.index, act.domain);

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

    TutorialPopupDialog imageDialog;
    PcDialog waitDialog;
    HomeChangeDialog pinDialog;

    /** The site a Fill ID save is for: the domain of the page shown. */
    public void prepareSave() {
        siteKey = ActivityNavigator.normalizeDomain(currentUrl2);
    }

    /** Height of the keypad area in pixels: the keypad's own height, or 147 for its top row alone. */
    public void setKeypadViewHeight(int height) {
        ViewGroup.LayoutParams params = keypadLayout.getLayoutParams();
        params.height = height;
        keypadLayout.setLayoutParams(params);
    }

    /** Offers the app's store link through the share chooser, as the invite prompt does. */
    class RecommendTask extends AsyncTask<Void, Void, Void> {
        String caller;

        RecommendTask(String caller) {
            this.caller = caller;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, AppState.storeUrl);
            try {
                ShareIntentHelper.startShareChooser(LoginWebView.this, send, getPackageManager(), getPackageName(), caller);
            } catch (Exception e) {
            }
        }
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
                String pageHost = Uri.parse(url == null ? "" : url).getHost();
                if (arrayOfString[0].equals("true") && pageHost != null
                        && pageHost.equalsIgnoreCase(Uri.parse(inputData).getHost())) {
                    emailFieldId = arrayOfString[2];
                    lastSource = arrayOfString[3];

                    if (!lastLoginUrl.equals(inputData)) {
                        lastLoginUrl = inputData;
                        if (inputData.indexOf("#identifier") != -1) {
                            loginAttempts = 1;
                            beginLogin(inputData);
                        } else if (inputData.indexOf("#password") != -1 && loginPassword != null && !loginPassword.equals("")) {
                            Message message2 = passwordSubmitHandler.obtainMessage();
                            message2.obj = loginPassword;
                            passwordSubmitHandler.sendMessage(message2);
                            loginPassword = null;
                        } else {
                            loginAttempts = 2;
                            beginLogin(inputData);
                        }

                    } else {
                        DialogManager.dismissMessageDialog();
                    }
                }
                result.cancel();
                return true;
            }

            return super.onJsPrompt(view, url, message, defaultValue, result);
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
