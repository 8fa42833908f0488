package com.TelsaTo.Browser;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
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
import com.TelsaTo.R;
import com.TelsaTo.list.EditableListAdapter;
import com.TelsaTo.list.PartnerAdapter;
import com.TelsaTo.list.PartnerListAdapter;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.model.TabItem;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.KeyboardHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;

public class LoginWebView extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener, AdapterView.OnItemLongClickListener, View.OnLongClickListener {

    ImageView idFingerImage;
    Button closeButton;
    ImageView pwFingerImage;
    Button existMakeButton;
    ImageView choiceViewHintImage;
    Button keyboardChangeMultiButton;
    ImageView choiceViewHintKoImage;
    Button keyboardChangeSearchButton;
    Button fillIdButton;
    EditText listSearchEdit;
    RelativeLayout cancelLayout;
    ActionBarDrawerToggle drawerToggle;
    DisplayImageOptions displayImageOptions;
    DrawerLayout drawerLayout;
    DisplayMetrics displayMetrics;
    ProgressBar progressBar;
    LinearLayout contentLayout;
    LinearLayout bottomBar;
    boolean isLoginPending;
    RelativeLayout pcInstallTipLayout;
    RelativeLayout multiTopLayout;
    RelativeLayout tipLayout;
    Animation blinkAnimation;
    RelativeLayout navListLayout;
    Animation rotateAnimation;
    int topBarDp;
    RelativeLayout webViewContainer;
    Animation fadeInAnimation;
    int topBarPx;
    RelativeLayout urlTitleLayout;
    Animation fadeOutAnimation;
    RelativeLayout starLayout;
    Animation upMoveAnimation;
    RelativeLayout leftLayout;
    Animation upMoveAnimation2;
    RelativeLayout rightLayout;
    int urlBarHeightPx;
    RelativeLayout screenDimLayout;
    RelativeLayout favoriteLayout;
    RelativeLayout choiceLayout;
    RelativeLayout keypadLayout;
    int keyboardHeight;
    RelativeLayout multiFillLayout;
    RelativeLayout searchLayout;
    RelativeLayout searchTitleLayout;
    Animation downMoveAnimation;
    RelativeLayout choiceDimLayout;
    Animation downMoveAnimation2;
    int pageLoadState;
    RelativeLayout favoriteTutorialLayout;
    Animation downMoveAnimation3;
    Animation dimUpAnimation;
    TextView tipText;
    ListView searchListView;
    TextView emailText;
    TextView phoneText;
    String lastSource;
    TextView countText;
    EditText urlEdit;
    TextView choiceTitleText;
    CustomEditText idFillEdit;
    ImageView tipInnerImage;
    EditText pwFillEdit;
    ImageView topShadowImage;
    Button starButton;
    ImageView mainNewIcon;
    Button homeButton;
    ImageView menu7NewIcon;
    Button pcButton;
    ImageView menu10NewIcon;
    Button refreshButton;
    ImageView bookmarkStarImage;
    Button leftButton;
    ImageView choiceFaviconImage;
    Button rightButton;
    ImageView choiceLoadingImage;
    Button menuButton;
    Button bookmarkButton;
    boolean isLoaded = false;
    String loginId = "";
    String loginPassword = "";
    String emailFieldId = "";
    String pageTitle = "";
    String lastUrl = "";
    int errorCount = 0;
    int loginRetryCount = 0;
    int timeoutSeconds = 22;
    int onePx = 0;
    int progressShownMargin = 0;
    int multiFillBottomMargin = 0;
    int layoutHeightDiff = 0;
    int bottomOffsetDp = 53;
    int bottomOffsetPx = 0;
    int topOffsetPx = 0;
    int contentHeightPx = 0;
    int selectedIndex = 0;
    int baseKeyboardHeight = 0;
    boolean pwLongClicked = false;
    int keypadHeight = 530;
    String addressInputText = "";
    String searchText = "";
    String encryptedPw = "";
    String descriptionInputText = "";
    String currentUrl = "";
    String cookieText = "";
    boolean keyboardWatchPending = false;
    boolean menuOpened = false;
    boolean tabOpened = false;
    boolean fromSpClick = false;
    boolean joinTipPending = false;
    boolean notLoggedIn = false;
    boolean choiceAnimating = false;
    boolean upMoving = false;
    boolean multiMoving = false;
    boolean searchMoving = false;
    boolean keyboardBaseMeasured = false;
    ImageView fingerImage = null;
    String searchQuery = "";
    FrameLayout customViewContainer = null;
    View customView = null;
    Handler keyboardHandler = null;
    Runnable keyboardRunnable = null;
    Handler delayHandler = null;
    Runnable delayRunnable = null;
    PartnerAdapter itemAdapter = null;
    GridView accountGridView = null;
    AnimationDrawable loadingAnimation = null;
    com.melvivio.nfilter.a_2 secureKeypad = null;
    ArrayList<AccountInfo> accountList = null;
    ArrayList<AccountInfo> displayedAccounts = null;
    AccountInfo selectedAccount = null;
    ListView multiFillListView = null;
    EditableListAdapter multiFillAdapter = null;
    PartnerListAdapter accountAdapter = null;
    public Handler firstTutorialHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            LoginWebView.this.showAlert(21014, "", "", "");
        }
    };
    public Handler pwFocusHandler;
    public Handler urlFocusHandler;
    private View.OnClickListener multiFillClickListener;
    private View.OnTouchListener partnerTouchListener;
    private View.OnClickListener partnerClickListener;
    public View.OnClickListener menuClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.isSetFinal = false;
        this.setWebViewWindowManager((WindowManager) this.getApplicationContext().getSystemService("window"));
        // 9 is Window.FEATURE_ACTION_BAR_OVERLAY. It must be requested before setContentView.
        this.getWindow().requestFeature(9);
        this.setContentView(R.layout.login_webview);
        // Both margins are in px for dp units (1 is COMPLEX_UNIT_DIP). At density 2.0 they are 2
        // and 6.
        this.onePx = (int) TypedValue.applyDimension(1, 1.0F, this.getResources().getDisplayMetrics());
        this.progressShownMargin = (int) TypedValue.applyDimension(1, 3.0F, this.getResources().getDisplayMetrics());
        Intent intent = this.getIntent();
        // Deep link: remember the "param1" query value, or the whole link if it has none
        if ("android.intent.action.VIEW".equals(intent.getAction())) {
            Uri data = intent.getData();
            String param = "";
            // getQueryParameter throws UnsupportedOperationException for non-hierarchical URIs;
            // param then stays "" and the whole link is stored.
            try {
                param = data.getQueryParameter("param1");
            } catch (Exception e) {
            }

            // An empty param1 counts as absent.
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
        // This overrides the field's initial 53. It must stay before the pixel conversions of
        // bottomOffsetDp further down; at density 3.0, 54 dp gives 162 px.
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
            // Clearing empties the previous shared list for any other holder of that reference
            // before the field is replaced.
            tabs.clear();
        }

        // The restored list may be null when nothing was saved. The null check before
        // loadUrlOrSearch replaces it with an empty list, and the tab count check below guards the
        // earlier use.
        AppState.tabList = (LinkedList) new Gson().fromJson(this.getApplicationContext()
                .getSharedPreferences("urlList", 0).getString("urlList", null), new TypeToken<LinkedList<TabItem>>() {
        }.getType());
        // The exit flag is reset both in preferences, as the string "false", and in AppState, so
        // the two start out in agreement.
        SharedPreferences.Editor exitEditor = this.getApplicationContext().getSharedPreferences("user_exit_click", 0).edit();
        exitEditor.putString("user_exit_click", "false");
        exitEditor.commit();
        AppState.userExitClick = false;
        this.fromSpClick = intent.getBooleanExtra("sp_click", false);
        this.currentUrl = intent.getStringExtra("url");
        String activityName = intent.getStringExtra("activity_name");
        if (activityName != null && activityName.equals("Tutorial")) {
            // The first-run tutorial flag is consumed here. It is cleared before the alert is
            // queued, so the alert is shown at most once per flag.
            if (this.getApplicationContext().getSharedPreferences("tutorial_1_20160406", 0)
                    .getBoolean("tutorial_1_20160406", false)) {
                SharedPreferences.Editor tutorialEditor = this.getApplicationContext()
                        .getSharedPreferences("tutorial_1_20160406", 0).edit();
                tutorialEditor.putBoolean("tutorial_1_20160406", false);
                tutorialEditor.commit();
                // The alert is sent 2 seconds later through firstTutorialHandler, which runs on
                // the main thread.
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

        // This may be null when the intent has no "url" extra.
        this.addressInputText = this.currentUrl;
        this.topShadowImage = (ImageView) this.findViewById(R.id.iv_top_shadow);
        this.webViewContainer = (RelativeLayout) this.findViewById(R.id.rl_webview_container);
        this.progressBar = (ProgressBar) this.findViewById(R.id.pro);
        RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) this.progressBar.getLayoutParams();
        progressParams.topMargin = this.onePx;
        this.progressBar.setLayoutParams(progressParams);
        FrameLayout parentLayout = (FrameLayout) this.findViewById(R.id.rl_parent);
        this.urlEdit = (EditText) this.findViewById(R.id.et_url);
        // 2 is IME_ACTION_GO.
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
                // Next (5), Go (2) and Done (6) all submit. Returning false lets default editor
                // handling continue.
                if (view.getId() == R.id.et_url && (actionId == 5 || actionId == 2 || actionId == 6)) {
                    LoginWebView.this.loadUrlOrSearch(LoginWebView.this.urlEdit.getText().toString());
                    KeyboardHelper.hideKeyboardAndDismiss(AppState.currentContext, LoginWebView.this.urlEdit, null);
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
                    LoginWebView.this.onUrlEditFocused();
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
            // An empty tab list keeps the default "1".
            this.countText.setText(AppState.tabList.size() == 0 ? this.countText.getText() : AppState.tabList.size() + "");
        }

        this.favoriteLayout = (RelativeLayout) this.findViewById(R.id.favoriteView);
        this.favoriteLayout.setVisibility(8);

        this.screenDimLayout = (RelativeLayout) this.findViewById(R.id.rl_screen_dim);
        this.screenDimLayout.setVisibility(8);
        this.screenDimLayout.setOnClickListener(this);

        this.accountGridView = (GridView) this.findViewById(R.id.lv_partner_info_grid);
        // The adapter receives partnerTouchListener as it is at this moment. Assigning the field
        // later does not reach this adapter.
        this.itemAdapter = new PartnerAdapter(this, R.layout.gridview_partner_info, AppState.partnerNames, AppState.partnerImages, AppState.partnerUrls, this.partnerTouchListener, true, false);
        this.accountGridView.setAdapter(this.itemAdapter);
        this.accountGridView.setOnItemClickListener(this);
        this.accountGridView.setOnItemLongClickListener(this);

        this.choiceLayout = (RelativeLayout) this.findViewById(R.id.choiceView);
        this.choiceLayout.setVisibility(8);
        this.choiceLayout.setOnClickListener(this);
        this.keypadLayout = (RelativeLayout) this.findViewById(R.id.nf_char_view);
        this.setKeypadVisible(false);

        RelativeLayout choiceView = (RelativeLayout) this.findViewById(R.id.choiceView);
        this.setKeypadViewHeight(147);
        this.existMakeButton = (Button) this.findViewById(R.id.btn_existMake);
        this.existMakeButton.setOnClickListener(this);
        this.keyboardChangeMultiButton = (Button) this.findViewById(R.id.keyboardChange_multi);
        this.keyboardChangeMultiButton.setVisibility(8);
        this.keyboardChangeSearchButton = (Button) this.findViewById(R.id.keyboardChange_serach);
        this.keyboardChangeSearchButton.setVisibility(8);
        this.fillIdButton = (Button) this.findViewById(R.id.btn_fill_id);
        this.fillIdButton.setOnClickListener(this);
        this.idFillEdit = (CustomEditText) this.findViewById(R.id.id_fill_edittext);
        this.idFillEdit.setKeyImeChangeListener(new CustomEditText.KeyImeChangeListener() {
            @Override
            public void onKey(int keyCode, KeyEvent event) {
                // The layout is pinned and the bottom margin set to 50, then the hint arrow is
                // shown again.
                LoginWebView.this.getWindow().setSoftInputMode(48);
                LoginWebView.this.setBottomMargin(50);
                LoginWebView.this.showHintArrow();
            }
        });
        this.idFillEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 1 is ACTION_UP. Resize mode plus an armed watch lets the layout listener capture
                // the system keyboard height.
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
                // A long click switches to the system keyboard in resize mode (16) and wipes any
                // value entered on the keypad.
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
                // bottomOffsetPx is computed later in onCreate. That is still in time, because
                // this runnable only runs after a password touch or focus.
                keypadParams.bottomMargin = LoginWebView.this.bottomOffsetPx;
                LoginWebView.this.keypadLayout.setLayoutParams(keypadParams);
                LoginWebView.this.setBottomMargin(0);
                // The bottom bar is hidden while the keypad sits where it was.
                LoginWebView.this.bottomBar.setVisibility(8);
                // The string matches the resource name of pwFillEdit.
                LoginWebView.this.secureKeypad.n("pw_fill_edittext");
                LoginWebView.this.secureKeypad.q(new com.melvivio.nfilter.command.view.b_2() {
                    @Override
                    public void b(com.melvivio.nfilter.command.view.c_2 result) {
                        // Keypad input comes back only through onKeypadResult, never through the
                        // EditText text.
                        LoginWebView.this.onKeypadResult(result);
                    }
                });
                LoginWebView.this.setKeypadVisible(true);
                LoginWebView.this.secureKeypad.f(6868156910171058480L);
            }
        };
        this.pwFillEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (1 == event.getAction()) {
                    // A long click sets pwLongClicked just before this ACTION_UP, so that gesture
                    // keeps the system keyboard instead of opening the secure keypad. The flag is
                    // then cleared so the next tap opens the keypad again.
                    if (!LoginWebView.this.pwLongClicked) {
                        // 48 is SOFT_INPUT_ADJUST_NOTHING, so the window is not resized while the
                        // secure keypad covers the bottom.
                        LoginWebView.this.getWindow().setSoftInputMode(48);
                        LoginWebView.this.pwFillEdit.setText("");
                        // The system keyboard is hidden for the secure keypad, so no height change
                        // should be captured.
                        LoginWebView.this.keyboardWatchPending = false;
                        // encryptedPw is null while the secure keypad is open and "" after a long
                        // click. Readers must handle both values.
                        LoginWebView.this.encryptedPw = null;
                        if (LoginWebView.this.delayHandler == null) {
                            LoginWebView.this.delayHandler = new Handler();
                        }
                        // postAtFrontOfQueue runs the keypad setup ahead of messages already
                        // queued. The focus handler below may also queue the same runnable.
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
                    // This mirrors the touch handler. Losing focus closes the keypad and brings
                    // the hint arrows back.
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
                    LoginWebView.this.closePasswordKeypad();
                    LoginWebView.this.showHintArrow();
                }
            }
        });
        this.favoriteTutorialLayout = (RelativeLayout) this.findViewById(R.id.rl_favorite_tutorial);
        this.choiceDimLayout = (RelativeLayout) this.findViewById(R.id.rl_choice_dim);
        this.choiceDimLayout.setOnClickListener(this);
        this.choiceDimLayout.setVisibility(8);
        this.choiceViewHintImage = (ImageView) this.findViewById(R.id.iv_choice_view_hint);
        this.choiceViewHintKoImage = (ImageView) this.findViewById(R.id.iv_choice_view_hint_ko);
        this.idFingerImage = (ImageView) this.findViewById(R.id.iv_id_finger);
        this.pwFingerImage = (ImageView) this.findViewById(R.id.iv_pw_finger);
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
                // The dim layer is hidden as the fade-out starts rather than when it ends.
                LoginWebView.this.screenDimLayout.clearAnimation();
                LoginWebView.this.screenDimLayout.setVisibility(8);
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
                LoginWebView.this.screenDimLayout.setVisibility(0);
            }
        });
        this.dimUpAnimation = AnimationUtils.loadAnimation(this, R.anim.up_move_fast_animation);
        this.dimUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // choiceAnimating stays true until this slide finishes.
                LoginWebView.this.choiceAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                LoginWebView.this.screenDimLayout.setVisibility(0);
            }
        });
        this.upMoveAnimation = AnimationUtils.loadAnimation(this, R.anim.up_move_fast_animation);
        this.upMoveAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Both up animations clear all three movement flags when they end.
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
                // Posting defers the focus request until after the current frame.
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
        this.downMoveAnimation3 = AnimationUtils.loadAnimation(this, R.anim.down_move_fast_animation);
        this.multiFillLayout = (RelativeLayout) this.findViewById(R.id.multifillView);
        this.multiFillLayout.setVisibility(8);
        this.findViewById(R.id.topTitle2).setVisibility(8);
        this.multiFillListView = (ListView) this.multiFillLayout.findViewById(R.id.lv_partner_info_list);
        this.multiFillListView.setDivider(null);
        // Both displayedAccounts and multiFillClickListener are passed by their current values, so
        // later reassignment of either field does not reach the adapter.
        this.multiFillAdapter = new EditableListAdapter(this, R.layout.input_view_fill_multi_row, this.displayedAccounts, this.multiFillClickListener);
        this.multiFillListView.setAdapter(this.multiFillAdapter);
        this.searchTitleLayout = (RelativeLayout) this.findViewById(R.id.rl_serach_topTitle);
        this.searchTitleLayout.setVisibility(8);
        this.searchLayout = (RelativeLayout) this.findViewById(R.id.serachView);
        this.searchLayout.setVisibility(8);
        this.accountList = new ArrayList<>();
        this.searchListView = (ListView) this.searchLayout.findViewById(R.id.lv_partner_info_list);
        // This adapter shares accountList, so changes to that list's contents are visible to it.
        this.accountAdapter = new PartnerListAdapter(this, R.layout.listview_partner_info, this.accountList, this.partnerTouchListener, this.partnerClickListener);
        this.searchListView.setAdapter(this.accountAdapter);
        this.bookmarkStarImage = (ImageView) this.findViewById(R.id.iv_bookmark_star);
        this.findViewById(R.id.iv_bookmark_star2).setOnClickListener(this);
        this.bookmarkStarImage.setOnClickListener(this);
        // The star state is kept as a string tag, starting at "0".
        this.bookmarkStarImage.setTag("0");
        this.starButton = (Button) this.findViewById(R.id.btn_star);
        this.homeButton = (Button) this.findViewById(R.id.btn_home);
        this.pcButton = (Button) this.findViewById(R.id.btn_pc);
        this.bookmarkButton = (Button) this.findViewById(R.id.btn_bookmark);
        this.bookmarkButton.setOnClickListener(this);
        this.refreshButton = (Button) this.findViewById(R.id.btn_refresh);
        this.closeButton = (Button) this.findViewById(R.id.btn_x);
        this.starLayout = (RelativeLayout) this.findViewById(R.id.rl_star);
        this.leftLayout = (RelativeLayout) this.findViewById(R.id.rl_left);
        this.rightLayout = (RelativeLayout) this.findViewById(R.id.rl_right);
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
        this.closeButton.setOnClickListener(this);
        this.leftButton = (Button) this.findViewById(R.id.btn_left);
        this.rightButton = (Button) this.findViewById(R.id.btn_right);
        this.menuButton = (Button) this.findViewById(R.id.btn_menu);
        this.menuButton.setOnClickListener(this);
        this.rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_animation3);
        this.multiTopLayout.setOnClickListener(this);
        this.pcButton.setOnClickListener(this);
        this.homeButton.setOnClickListener(this);
        this.refreshButton.setOnClickListener(this);
        this.leftButton.setOnClickListener(this);
        this.rightButton.setOnClickListener(this);
        this.setupWebView();
        if (AppState.tabList == null) {
            AppState.tabList = new LinkedList<>();
        }

        this.displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        AppState.screenWidth = this.displayMetrics.widthPixels;
        String startUrl = this.currentUrl;
        // Without a "url" extra nothing is loaded here.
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
                // The query is lower-cased with the default locale. It filters the grid or the
                // list adapter, depending on AppState.isGridMode.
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
        // The finger hint stays visible until the "iv_finger" preference is true.
        if (this.getApplicationContext().getSharedPreferences("iv_finger", 0).getBoolean("iv_finger", false)) {
            this.fingerImage.setVisibility(8);
        } else {
            this.fingerImage.setVisibility(0);
        }

        this.mainNewIcon = (ImageView) this.findViewById(R.id.iv_main_icon_new);
        this.menu7NewIcon = (ImageView) this.findViewById(R.id.iv_menu_icon7_new);
        this.menu10NewIcon = (ImageView) this.findViewById(R.id.iv_menu_icon10_new);
        this.urlTitleLayout = (RelativeLayout) this.findViewById(R.id.rl_url_title);
        this.navListLayout = (RelativeLayout) this.findViewById(R.id.rl_slide_activity_main_nav_list);
        this.contentLayout = (LinearLayout) this.findViewById(R.id.ll_content);
        this.drawerLayout = (DrawerLayout) this.findViewById(R.id.dl_activity_main_drawer);
        // A transparent scrim leaves the page undimmed while the drawer is open.
        this.drawerLayout.setScrimColor(this.getResources().getColor(android.R.color.transparent));
        RelativeLayout mainContainer = (RelativeLayout) this.findViewById(R.id.fl_activity_main_container);
        this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, R.drawable.ic_drawer, R.string.open_drawer, R.string.close_drawer) {
            @Override
            public void onDrawerOpened(View view) {
                boolean isNotLoggedIn;
                // AppState.loginState must be non-null here. "N" marks a user who is not logged in
                // and also arms the join tip.
                if (AppState.loginState.equals("N")) {
                    isNotLoggedIn = true;
                    LoginWebView.this.joinTipPending = true;
                } else {
                    isNotLoggedIn = false;
                }
                LoginWebView.this.notLoggedIn = isNotLoggedIn;
                LoginWebView.this.refreshMenu();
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
        this.tipLayout.setVisibility(0);
        this.showTip();
        // topBarDp is not assigned earlier in onCreate, so this uses the field's current value,
        // which is 0 unless set elsewhere.
        this.topBarPx = (int) TypedValue.applyDimension(1, this.topBarDp, this.getResources().getDisplayMetrics());
        this.urlBarHeightPx = (int) TypedValue.applyDimension(1, 54.0F, this.getResources().getDisplayMetrics());
        this.bottomOffsetPx = (int) TypedValue.applyDimension(1, this.bottomOffsetDp, this.getResources().getDisplayMetrics());
        // The offset is negative. Added to the 54 dp URL bar, it places the web view container 51
        // dp down; at density 3.0 that is -9 + 162 = 153 px.
        this.topOffsetPx = (int) TypedValue.applyDimension(1, -3.0F, this.getResources().getDisplayMetrics());
        TypedValue.applyDimension(1, this.displayMetrics.widthPixels, this.getResources().getDisplayMetrics());
        // For example, a 1920 px screen with bottomOffsetPx 162 and topBarPx 0 gives 2082 px.
        this.contentHeightPx = this.displayMetrics.heightPixels + this.bottomOffsetPx - this.topBarPx;
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(-2, -2);
        containerParams.height = this.displayMetrics.heightPixels - this.topBarPx;
        containerParams.topMargin = this.topOffsetPx + this.urlBarHeightPx;
        this.webViewContainer.setLayoutParams(containerParams);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(-1, -2);
        contentParams.width = this.displayMetrics.widthPixels;
        contentParams.height = this.contentHeightPx;
        ViewGroup.LayoutParams drawerContentParams = this.contentLayout.getLayoutParams();
        // The drawer content panel is a fixed 290 dp wide, whatever the screen width.
        drawerContentParams.width = (int) TypedValue.applyDimension(1, 290.0F, this.getResources().getDisplayMetrics());
        this.contentLayout.setLayoutParams(drawerContentParams);
        FrameLayout.LayoutParams bottomBarParams = (FrameLayout.LayoutParams) this.bottomBar.getLayoutParams();
        bottomBarParams.bottomMargin = 0;
        this.bottomBar.setLayoutParams(bottomBarParams);
        // The default home URL is written only when none is stored or the stored one is empty.
        if (this.getApplicationContext().getSharedPreferences("StateHomeUrl", 0).getString("StateHomeUrl", "").equals("")) {
            SharedPreferences.Editor homeEditor = this.getApplicationContext().getSharedPreferences("StateHomeUrl", 0).edit();
            homeEditor.putString("StateHomeUrl", AppUtils.getDefaultHomeUrl(AppState.currentActivity));
            homeEditor.commit();
        }

        // bottomOffsetDp - 4 is 50 dp, which is 150 px at density 3.0.
        this.multiFillBottomMargin = (int) TypedValue.applyDimension(1, this.bottomOffsetDp - 4, this.getResources().getDisplayMetrics());
        FrameLayout.LayoutParams multiFillParams = (FrameLayout.LayoutParams) this.multiFillLayout.getLayoutParams();
        multiFillParams.bottomMargin = this.multiFillBottomMargin;
        this.multiFillLayout.setLayoutParams(multiFillParams);
        this.secureKeypad = new com.melvivio.nfilter.a_2(AppState.currentActivity);
        com.melvivio.nfilter.util.a_2.a = false;
        this.secureKeypad.p(true);
        this.secureKeypad.s(true);
        this.secureKeypad.t(AppState.keypadOption);
        this.secureKeypad.r(true);
        this.secureKeypad.h(true);
        this.secureKeypad.o(100);
        // Watches the visible frame to notice when the soft keyboard changes the layout height
        this.drawerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                LoginWebView.this.drawerLayout.getWindowVisibleDisplayFrame(rect);
                int rootHeight = LoginWebView.this.drawerLayout.getRootView().getHeight();
                // The height lost from the root view, with the frame top counted twice. For
                // example, a root of 1920 px and a visible frame from 72 to 1920 give 1920 - (1920
                // - 144) = 144; if a keyboard moves the frame bottom to 1100, the result is 1920 -
                // (1100 - 144) = 964.
                int heightDiff = LoginWebView.this.layoutHeightDiff = rootHeight - (rect.bottom - rect.top * 2);
                // Whatever the first layout pass reports becomes the baseline. Every later
                // difference is measured against it, so a keyboard already open at that moment
                // would shift the baseline.
                if (!LoginWebView.this.keyboardBaseMeasured) {
                    LoginWebView.this.keyboardBaseMeasured = true;
                    LoginWebView.this.baseKeyboardHeight = heightDiff;
                }

                // Only an armed watch records a new height. Clearing the flag means each arming
                // captures one change; the id and password fields set keyboardWatchPending again
                // on touch or focus.
                if (LoginWebView.this.keyboardWatchPending) {
                    int baseHeight = LoginWebView.this.baseKeyboardHeight;
                    int currentDiff = LoginWebView.this.layoutHeightDiff;
                    if (baseHeight != currentDiff) {
                        LoginWebView.this.keyboardHeight = currentDiff;
                        LoginWebView.this.keyboardWatchPending = false;
                        if (LoginWebView.this.keyboardHandler == null) {
                            LoginWebView.this.keyboardHandler = new Handler();
                        }
                        // The field is read when this thread runs, and the handler delivers the
                        // post on its own thread. The runnable assigned just after this listener
                        // is the one posted, because layout passes only start after onCreate
                        // returns.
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
        // The "Tutorial" branch above has already cleared tutorial_1_20160406. For that caller,
        // showTutorial runs only when the tutorial_mb_use_20160419 flag is set.
        if (this.getApplicationContext().getSharedPreferences("tutorial_1_20160406", 0)
                .getBoolean("tutorial_1_20160406", false) || this.getApplicationContext()
                .getSharedPreferences("tutorial_mb_use_20160419", 0).getBoolean("tutorial_mb_use_20160419", false)) {
            if (!AppState.skipTutorial) {
                this.showTutorial();
            }
            // skipTutorial is one-shot: it suppresses a single showTutorial and is reset whether
            // or not it was used.
            AppState.skipTutorial = false;
        }

        this.findViewById(R.id.cancel_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel acts only while the choice view is visible (0 is VISIBLE).
                if (LoginWebView.this.choiceLayout.getVisibility() == 0) {
                    LoginWebView.this.hideChoiceView();
                }
            }
        });
    }
}
