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

/**
 * Activity that holds the login WebView. It registers itself as its own click, item-click, touch,
 * long-click and item-long-click listener, so a single instance handles events from many views.
 */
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
    RelativeLayout bottomBar;
    Animation bounceAnimation;
    int contentTopOffsetPx;
    Animation blinkAnimation;
    RelativeLayout contentLayout;
    Animation hideBottomBarAnimation;
    RelativeLayout menuPanel;
    Animation emailShowAnim;
    RelativeLayout bookmarkPanel;
    Animation emailHideAnim;
    RelativeLayout historyPanel;
    Animation loginFadeInAnim;
    int pageLoadState;
    RelativeLayout settingPanel;
    Animation loginFadeOutAnim;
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
    boolean isAutoFill = false;
    boolean isLoginDataLoaded = false;
    /**
     * The ids and URLs start as empty strings instead of null, so string concatenation and equals
     * calls on them never fail before they are assigned.
     */
    String idFieldId = "";
    String lastSource = "";
    String emailFieldId = "";
    String currentUrl = "";
    String cachedUrl = "";
    int loginAttempts = 0;
    int errorCount = 0;
    int loginRetryCount = 0;
    int timeoutSeconds = 22;
    int lastKeyboardHeight = 0;
    int onePx = 0;
    int keyboardHeight = 0;
    int loginRequestCode = 10003;
    int fillRequestCode = 10004;
    int baseKeyboardHeight = 0;
    int bottomOffsetDp = 53;
    int bottomOffsetPx = 0;
    int baseTopMargin = 0;
    int inputLength = 0;
    int maxInputLength = 0;
    int pendingRequestId = 0;
    int currentState = 0;
    /**
     * The value -1 is outside any valid list position and stands for "nothing selected" until an
     * index is assigned.
     */
    int selectedIndex = -1;
    boolean autoFillPending = false;
    /**
     * Like selectedIndex, this starts at -1 so that no position counts as long-clicked at first.
     */
    int longClickIndex = -1;
    int baseKeypadHeight = 530;
    String inputHintText = "";
    String addressInputText = "";
    String noteInputText = "";
    String labelInputText = "";
    String descriptionInputText = "";
    String inputText = "";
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
    boolean isEmailPanelOpen = false;
    boolean isFromSavedAccount = false;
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
    RelativeLayout currentPanel = null;
    FrameLayout customViewContainer = null;
    WebChromeClient.CustomViewCallback customViewCallback = null;
    View customView = null;
    CustomChromeClient chromeClient = null;
    Handler hideHandler = null;
    Runnable hideRunnable = null;
    Handler delayHandler = null;
    Runnable delayRunnable = null;
    PartnerAdapter itemAdapter = null;
    GridView accountGridView = null;
    AnimationDrawable loadingAnimation = null;
    com.melvivio.nfilter.a_2 secureKeypad = null;
    ArrayList<byte[]> encryptedKeyList = null;
    ArrayList<byte[]> encryptedIdList = null;
    ArrayList<AccountInfo> accountList = null;
    ArrayList<AccountInfo> filteredAccounts = null;
    byte[] encryptionKey = null;
    ArrayList<AccountInfo> displayedAccounts = null;
    AccountInfo selectedAccount = null;
    AccountInfo editingAccount = null;
    ListView accountListView = null;
    EditableListAdapter multiFillAdapter = null;
    PartnerListAdapter accountAdapter = null;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this activity, so
     * its messages are handled on that thread.
     */
    public Handler showErrorHandler = new Handler() {
        @Override
        public void handleMessage(Message var1) {
            super.handleMessage(var1);
            // The empty strings fill the three text arguments that showAlert takes alongside the
            // code.
            LoginWebView.this.showAlert(21014, "", "", "");
        }
    };

    public Handler showNoticeHandler = new Handler() {
        @Override
        public void handleMessage(Message var1) {
            super.handleMessage(var1);
            LoginWebView.this.showAlert(21020, "", "", "");
        }
    };

    public Handler refreshListHandler = new Handler() {
        @Override
        public void handleMessage(Message var1) {
            super.handleMessage(var1);
            // multiFillAdapter must already be set when this message is handled. The adapter
            // receives the current displayedAccounts list.
            LoginWebView.this.multiFillAdapter.setItems(LoginWebView.this.displayedAccounts);
        }
    };

    // Fills the page's password field with the message text and submits the first form.
    public Handler passwordSubmitHandler = new Handler() {
        @Override
        public void handleMessage(Message var1) {
            super.handleMessage(var1);
            // Both the value and the element id are escaped before they are joined into script.
            // The message object must be non-null, because toString is called on it directly.
            String var2 = toJsStringContent(var1.obj.toString());
            String var3 = toJsStringContent(LoginWebView.this.lastSource);
            // This call only defines jPwInput in the page. The next call runs it, so the two calls
            // must stay in this order. Only the element whose id equals lastSource is filled, and
            // only document.forms[0] is submitted.
            LoginWebView.this.webView.loadUrl("javascript:var jPwInput = function () {" + "  document.getElementById('" + var3 + "').value = '" + var2 + "';" + "  document.forms[0].submit();" + "};");
            // This depends on jPwInput from the previous call still being defined in the same
            // loaded page.
            LoginWebView.this.webView.loadUrl("javascript:jPwInput();");
        }
    };

    private static String toJsStringContent(String value) {
        if (value == null) {
            return "";
        }
        // This is only the starting capacity. Each escaped character adds six characters, so the
        // builder may still grow.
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
}
