/*
 * Collects a site title, URL, account ID and password, and saves them as an account entry through
 * a server request followed by a local database write. onCreate wires the views, the secure keypad
 * and the password generator, and restores generator settings from SharedPreferences. The save
 * button runs checkAndSave, which validates the fields and looks up an existing entry; a hit opens
 * the overwrite dialog, otherwise sendSaveRequest splits the password and ID into parts and sends
 * them. Replies arrive on messageHandler, which onResume registers through CertTranHandler; reply
 * 150 writes the local record using the halves kept in pwParts and idParts. The password can come
 * from three sources, encryptedPassword (secure keypad), tempPassword (revealed plain text) or the
 * field text, and every reader picks among them in a fixed order.
 */
package com.TelsaTo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.TelsaTo.Browser.CustomEditText;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.observer.ActivityNavigator;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AlertPopup;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.Base64Codec;
import com.TelsaTo.utility.ByteLengthInputFilter;
import com.TelsaTo.utility.KeyboardHelper;
import com.TelsaTo.utility.MonitoringEditText;
import com.TelsaTo.utility.PasswordMakerDialog;
import com.melvivio.nfilter.command.view.CommandData;
import com.melvivio.nfilter.util.NFilterUtils;

import java.util.ArrayList;

/**
 * Screen for entering and saving one account. As the click listener it handles back, the generator
 * toggle, save, the reveal toggle and the three generator checkboxes. As the long-click listener
 * it clears the password field. As the seek bar listener it sets the generated password length.
 */
public class PartnerSave extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, SeekBar.OnSeekBarChangeListener
{
    /**
     * Result of DialogManager.lock.checkPassWord for the password being saved, stored with the
     * entry by insertEntry/updateEntry. sendSaveRequest resets it to 0 before each attempt.
     */
    int passwordType = 0; // 비밀번호 타입
    RelativeLayout titleLayout;
    /**
     * Label showing the current generator length, rewritten on every seek bar change.
     */
    TextView stateLengthText;
    /**
     * Shows the last generated password; blanked when generation returns empty or throws during a
     * length change.
     */
    TextView makePasswordText;

    /**
     * Uses 100 progress units per character with an offset of 6, so progress = length * 100 - 600
     * (length 6 is 0, length 12 is 600).
     */
    SeekBar passLengthSeekBar;

    CheckBox upperCheckBox;
    CheckBox numberCheckBox;
    CheckBox specialCheckBox;

    /**
     * Generator panel. Its visibility gates refreshGeneratedPassword, so settings changes
     * regenerate only while it is shown.
     */
    RelativeLayout passwordMakerLayout;

    /**
     * Hidden until the password field holds text, and hidden again when the field empties.
     */
    RelativeLayout passwordLevelLayout;    // 비밀번호 보안 레벨 체크 Layout
    TextView passwordLevelText;        // 비밀번호 보안 레벨 텍스트뷰
    ProgressBar passwordLevelProgress;    // 비밀번호 보안 레벨 프로그레스 바
    ImageView passwordLevelIcon;        // 비밀번호 보안 레벨 아이콘

    // 라인
    ImageView titleLine;
    /**
     * Underline images swap between the selected and normal drawables as each input gains or loses
     * focus.
     */
    ImageView urlLine;
    ImageView idLine;
    ImageView passwordLine;

    /**
     * ID field, capped at 30 UTF-8 bytes by the filter set in onCreate.
     */
    private CustomEditText idInput;    // 사용자 ID
    private InputMethodManager inputMethodManager;

    private ImageView loadingImage;    // 데이터 로딩할 때 보여주는 이미지

    /**
     * Real plain-text password kept while the field shows the alternate-masked form after a
     * reveal. When non-empty, sendSaveRequest and updatePasswordLevel use it instead of the field
     * text. Cleared on length changes, generation, long click and keypad-sourced reveals.
     */
    String tempPassword = "";    // 생성된 비밀번호.
    /**
     * Generator length, kept between 6 and 16 by the seek bar mapping in onProgressChanged and
     * onStopTrackingTouch.
     */
    int passwordLength = AppState.defaultPasswordLength;    // 비밀번호 길이
    /**
     * Each generator flag is 0 or 1 and is mirrored in a SharedPreferences file whose name matches
     * its key.
     */
    int includeNumbers = 0;    // 숫자포함여부
    int includeUpperLower = 0;    // 대소문자 포함여부
    int includeSpecial = 0;        // 특수문자 포함여부
    /**
     * Incremented on each generation that runs while the generator panel is visible.
     */
    int changeCount = 0;    // 비밀번호 생성을 새로 할때마다 1씩 증가하는 카운트.

    private CustomEditText titleInput = null;
    private CustomEditText urlInput = null;
    /**
     * Its input type is switched between plain text and the password variation. The reveal toggle
     * and updatePasswordLevel detect the mode by subtracting TYPE_CLASS_TEXT from the type.
     */
    private MonitoringEditText passwordInput = null;    // 비밀번호는 수정된걸, 혹은 붙여넣기 한 문자가 올바른지 감시하기 위해.
    /**
     * Set by onLongClick and cleared on the next ACTION_UP, so the release that ends a long press
     * does not open the keypad.
     */
    boolean longClicked = false;    // 긴 클릭 후 터치 해제 시 보안 키패드 표시를 건너뛰기 위한 플래그

    private Button saveButton = null;    //정보입력버튼
    private ImageView makePassButton = null;    //난수생성버튼
    private ImageView statePassButton = null;    //눈 마크
    RelativeLayout titleInputLayout = null;

    /*************************************
     *   비밀번호 저장관련 [Start]
     ************************************/
    private ArrayList<byte[]> pwParts = null; // 암호화 된 비밀번호 조각
    /**
     * Filled by AppUtils.splitAndEncrypt. Element 1 is sent to the server and element 0 is written
     * to the local record when reply 150 arrives.
     */
    private ArrayList<byte[]> idParts = null; // 암호화 된 계정정보 조각
    /**
     * Derived from the URL with all whitespace removed, set to "" when ActivityNavigator returns
     * null. It is the domain key for lookup, delete and insert.
     */
    String partnerHash = ""; // 웹 홈 도메인 hash값
    /**
     * Reply 6700 sets this to 0 and reply 7200 sets it to 1. Reply 150 then picks updateEntry for
     * 1 or insertEntry for 0, and sets it to 1 afterwards.
     */
    int saveMode = 0;    //기본=0    , 수정=1

    /**
     * Form layout that moveLayoutUp shifts upward by a negative top margin so the secure keypad
     * does not cover the password field.
     */
    RelativeLayout partnerInfoLayout = null;    //파트너 레이아웃

    /*************************************
     *   비밀번호 저장관련 [ End ]
     ************************************/

    boolean passwordMasked = true;    // 비밀번호 노출 여부 체크를 위한 변수


    /*************************************
     *  보안 키보드 입력 [Start]
     ************************************/
    private com.melvivio.nfilter.SecureKeypad secureKeypad = null;
    /**
     * Label returned by the secure keypad, decoded with NFilterUtils.hashToBytes when the text is
     * needed. When non-empty it is the first password source. It is set to null when the field is
     * touched or focused, and to "" by the generator, the generated-password dialog and a long
     * press.
     */
    String encryptedPassword = "";
    /**
     * Posted with postAtFrontOfQueue so it runs ahead of other queued work on the main thread.
     * keypadHandler is created lazily the first time the password field is touched or focused.
     */
    public Runnable showKeypadRunnable = null;            // 비밀번호 입력시 키패드 표시 루틴이다
    public Handler keypadHandler = null;

    /*************************************
     *  보안 키보드 입력 [ End ]
     ************************************/

    /*************************************
     *   메시지 핸들러 [Start]
     ************************************/
    public Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (CertTranHandler.handleMessage(msg) == true)
                return;
            Intent intent;
            switch (msg.what)
            {
                // Reply 135: code 6700 stores the session id from msg.obj and queries the partner
                // with type -1 in insert mode. Every other code dismisses the progress dialog and
                // shows confirm dialog 10001 with the unknown error text.
                case 135:
                {
                    switch (msg.arg1)
                    {
                        case 6700:
                        {
                            // 세션 아이디
                            AppState.sessionId = msg.obj.toString();
                            saveMode = 0;
                            PacketSender.queryPartner(partnerHash, -1, false, "PartnerSave");
                            break;
                        }
                        case 6701:
                        {
                            DialogManager.dismissMessageDialog();

                            showConfirmDialog(10001, getString(R.string.popup_title_alert), getString(R.string.unknown_error), getString(R.string.ok), getString(R.string.dialog_btn_exit));
                            break;
                        }
                        case 6702:
                        {
                            DialogManager.dismissMessageDialog();

                            showConfirmDialog(10001, getString(R.string.popup_title_alert), getString(R.string.unknown_error), getString(R.string.ok), getString(R.string.dialog_btn_exit));
                            break;
                        }
                        default:
                        {
                            DialogManager.dismissMessageDialog();

                            showConfirmDialog(10001, getString(R.string.popup_title_alert), getString(R.string.unknown_error), getString(R.string.ok), getString(R.string.dialog_btn_exit));
                            break;
                        }
                    }
                    break;
                }
                // Reply 141: code 7200 switches to update mode and re-queries with
                // AppState.queryType. Code 7201 shows the save failure text, and any other code
                // shows the unknown error text.
                case 141:
                {
                    switch (msg.arg1)
                    {
                        case 7200:
                        {
                            saveMode = 1;
                            PacketSender.queryPartner(partnerHash, AppState.queryType, false, "PartnerSave");
                            break;
                        }
                        case 7201:
                        {
                            DialogManager.dismissMessageDialog();

                            showConfirmDialog(10001, getString(R.string.popup_title_alert), getString(R.string.save_fail), getString(R.string.ok), getString(R.string.dialog_btn_exit));
                            break;
                        }
                        case 7202:
                        {
                            DialogManager.dismissMessageDialog();

                            showConfirmDialog(10001, getString(R.string.popup_title_alert), getString(R.string.unknown_error), getString(R.string.ok), getString(R.string.dialog_btn_exit));
                            break;
                        }
                        default:
                        {
                            DialogManager.dismissMessageDialog();

                            showConfirmDialog(10001, getString(R.string.popup_title_alert), getString(R.string.unknown_error), getString(R.string.ok), getString(R.string.dialog_btn_exit));
                            break;
                        }
                    }
                    break;
                }
                // Reply 140: codes 7100 to 7103 set a result that asks the caller to search and
                // show alert 10022. Any other code returns after dismissing the progress dialog,
                // setting no result.
                case 140:
                {
                    DialogManager.dismissMessageDialog();
                    switch (msg.arg1)
                    {
                        case 7100:
                        {
                            intent = new Intent();
                            break;
                        }
                        case 7101:
                        case 7102:
                        case 7103:
                        {
                            intent = new Intent();
                            break;
                        }
                        default:
                        {
                            return;
                        }
                    }
                    intent.putExtra("serach", true);        // 로그인 매니저 화면 검색 요청
                    setResult(RESULT_OK, intent);
                    showAlert(10022, getString(R.string.popup_title_alert), getString(R.string.itbackup), getString(R.string.ok));
                    break;
                }
                // Reply 156: code 8600 puts the URL carried in msg.obj into the URL field. Code
                // 8601 reads msg.obj and changes nothing.
                case 156:
                {
                    DialogManager.dismissMessageDialog();

                    switch (msg.arg1)
                    {
                        case 8600:
                        {
                            String url = msg.obj.toString();
                            urlInput.setText(url);
                            break;
                        }
                        case 8601:
                        {
                            msg.obj.toString();
                            break;
                        }
                    }
                    break;
                }
                case 150: // 비밀번호 정보 저장 핸들러
                {
                    switch (msg.arg1)
                    {
                        case 8100:
                        case 8101:
                        case 8102:
                        case 8103:
                        {
                            // The local write happens only if all four fields are still non-empty
                            // when the reply arrives. Otherwise only the progress dialog is
                            // dismissed and nothing is stored.
                            if (idInput != null && !idInput.getText().toString().equals("")
                                    && titleInput != null && !titleInput.getText().toString().equals("")
                                    && urlInput != null && !urlInput.getText().toString().equals("")
                                    && passwordInput != null && !passwordInput.getText().toString().equals(""))
                            {
                                String responseData = msg.obj.toString();
                                String title = titleInput.getText().toString().equals("") ? partnerHash
                                        : titleInput.getText().toString();

                                // 같은 도메인의 기존 항목을 지운다
                                ArrayList<AccountInfo> accountList = AppState.loginInfoDb.loadByNormalizedDomain(partnerHash);
                                // Deletes each entry whose domain equals partnerHash exactly and
                                // whose mail is null. position keeps the registDate of the last
                                // one deleted, so a re-insert reuses it, and it stays 0 when
                                // nothing matched.
                                int position = 0;
                                if (accountList != null)
                                {
                                    for (int i = 0; i < accountList.size(); i++)
                                    {
                                        if (partnerHash != null && accountList.get(i).domain != null
                                                && accountList.get(i).domain.equals(partnerHash)
                                                && accountList.get(i).mail == null)
                                        {
                                            position = accountList.get(i).registDate;
                                            AppState.loginInfoDb.deleteEntry(accountList.get(i).index, accountList.get(i).domain);
                                        }
                                    }
                                }

                                // The ID is hashed with idToSha256 over its default-charset bytes
                                // and Base64-encoded, which gives the same key findEntry was given
                                // during validation.
                                String sessionId = AppState.sessionId;
                                byte[] encryptedId = DialogManager.lock.idToSha256(idInput.getText().toString().getBytes());
                                // Update is keyed by the matched entry's old domain and ID hash.
                                // Both branches store the ID with its second half masked, the
                                // locally kept halves idParts[0] and pwParts[1], the
                                // whitespace-free URL and the server response text.
                                if (saveMode == 1)
                                {
                                    AppState.loginInfoDb.updateEntry(AppState.matchedAccount.domain, AppState.matchedAccount.idHash,
                                            AppUtils.maskSecondHalf(idInput.getText().toString()), Base64Codec.encode(encryptedId),
                                            partnerHash, title, idParts.get(0), pwParts.get(1),
                                            urlInput.getText().toString().replaceAll("\\p{Space}", ""), AppState.currentPartnerHash,
                                            AppState.cardSerial, responseData, passwordType);
                                }
                                else
                                {
                                    AppState.loginInfoDb.insertEntry("", position, AppUtils.maskSecondHalf(idInput.getText().toString()),
                                            Base64Codec.encode(encryptedId), idParts.get(0), pwParts.get(1), partnerHash, title,
                                            urlInput.getText().toString().replaceAll("\\p{Space}", ""), responseData,
                                            AppState.currentPartnerHash, sessionId, "web", passwordType);
                                }
                                saveMode = 1;
                                DialogManager.dismissMessageDialog();

                                // With the tutorial preference set, the home URL is saved and
                                // alert 21019 carries the URL. This path returns before any
                                // activity result is set.
                                if (getApplicationContext().getSharedPreferences("tutorial_1_20160406", 0)
                                        .getBoolean("tutorial_1_20160406", false))
                                {
                                    AppUtils.saveHomeUrl(AppState.appContext, partnerHash,
                                            urlInput.getText().toString().replaceAll("\\p{Space}", ""));
                                    showAlertWithUrl(21019, getString(R.string.popup_title_alert), getString(R.string.save_ok),
                                            getString(R.string.ok), null, urlInput.getText().toString().replaceAll("\\p{Space}", ""));
                                    return;
                                }

                                // Normal completion sets a result with the search flag true before
                                // alert 10022.
                                intent = new Intent();
                                intent.putExtra("serach", true);        // 로그인 매니저 화면 검색 요청
                                setResult(RESULT_OK, intent);

                                showAlert(10022, getString(R.string.popup_title_alert), getString(R.string.save_ok), getString(R.string.ok));
                                return;
                            }
                            DialogManager.dismissMessageDialog();
                            return;
                        }
                        default:
                        {
                            return;
                        }
                    }
                }
                // Reply 145: code 7600 starts a sync. Codes 7601 to 7603 dismiss the progress
                // dialog, set the search result and show the saved alert. Other codes are ignored.
                case 145:
                {
                    switch (msg.arg1)
                    {
                        case 7600:
                        {
                            PacketSender.requestSync();
                            break;
                        }
                        case 7601:
                        case 7602:
                        case 7603:
                        {
                            DialogManager.dismissMessageDialog();

                            intent = new Intent();

                            intent.putExtra("serach", true); // 로그인 매니저 화면 검색 요청
                            setResult(RESULT_OK, intent);

                            showAlert(10022, getString(R.string.popup_title_alert), getString(R.string.save_ok), getString(R.string.ok));

                            break;
                        }
                        default:
                        {
                            break;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /*************************************
     *   메시지 핸들러 [ End ]
     ************************************/

    int lastLength = 0;    // 최근 사용한비밀번호 길이

    /**
     * Builds the screen in order: keypad setup, view lookups and listeners, generator preferences
     * and seek bar, then intent extras and initial focus. The listeners read fields assigned later
     * in this method, such as passwordMakerLayout, which is safe because none of them fire before
     * onCreate returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_partner_info); // 웹 사이트 정보 화면

        AppUtils.setStatusBarColor(this, AppState.statusBarColor);

        // 보안입력창 환경설정 [S]
        secureKeypad = new com.melvivio.nfilter.SecureKeypad(this);

        com.melvivio.nfilter.util.DebugLogger.enabled = false;
        secureKeypad.setDimBackground(true);
        secureKeypad.setSecureInput(true);
        secureKeypad.setSecretKey(AppState.keypadKey);
        secureKeypad.setFullscreen(true);
        secureKeypad.setHideKeyboard(true);
        secureKeypad.setInputLimit(100);
        // 보안입력창 환경설정 [E]

        titleLine = (ImageView) findViewById(R.id.iv_title_line);
        urlLine = (ImageView) findViewById(R.id.iv_url_line);
        idLine = (ImageView) findViewById(R.id.iv_id_line);
        passwordLine = (ImageView) findViewById(R.id.iv_pw_line);

        passwordLevelLayout = (RelativeLayout) findViewById(R.id.rl_password_level);    // 비밀번호 보안 레벨 체크 Layout
        passwordLevelLayout.setVisibility(View.GONE);
        passwordLevelProgress = (ProgressBar) findViewById(R.id.sb_password_level_progress);    // 비밀번호 보안 레벨 프로그레스 바
        passwordLevelText = (TextView) findViewById(R.id.tv_password_level);        // 비밀번호 보안 레벨 텍스트
        passwordLevelIcon = (ImageView) findViewById(R.id.iv_password_level);        // 비밀번호 보안 레벨 아이콘

        TextView loginManagerText = (TextView) findViewById(R.id.tv_login_manager);
        loginManagerText.setText(getString(R.string.accountInfo));

        TextView inputPlzText = (TextView) findViewById(R.id.tv_title2);
        TextView inputPlzText2 = (TextView) findViewById(R.id.tv_http);
        TextView ID_Text = (TextView) findViewById(R.id.tv_ID);
        TextView Password_Text = (TextView) findViewById(R.id.tv_Password);

        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        loadingImage.setVisibility(View.GONE);

        //비번 생성버튼
        makePassButton = (ImageView) findViewById(R.id.btn_makePass);
        makePassButton.setOnClickListener(this);

        //눈 마크 버튼
        statePassButton = (ImageView) findViewById(R.id.btn_statePass);
        statePassButton.setOnClickListener(this);

        /*************************************
         * 	키패드 끄기 [Start]
         ************************************/
        titleInput = (CustomEditText) findViewById(R.id.et_partner_info_title);
        // On ACTION_UP the secure keypad is closed and the form margin reset. Returning false
        // leaves the normal focus and cursor handling to the EditText.
        titleInput.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View arg0, MotionEvent arg1)
            {
                if (MotionEvent.ACTION_UP == arg1.getAction())
                {
                    hideKeypad();
                    moveLayoutUp(0);
                }
                return false;
            }
        });

        titleInput.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        titleInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    titleLine.setBackgroundResource(R.drawable.line_inputbox_sel);
                }
                else
                {
                    titleInput.getText().length();
                    titleLine.setBackgroundResource(R.drawable.line_inputbox_nor);
                }
            }
        });

        // A key from the system IME closes the secure keypad so the two keyboards are not shown
        // together.
        titleInput.setKeyImeChangeListener(new CustomEditText.KeyImeChangeListener()
        {
            @Override
            public void onKey(int keyCode, KeyEvent event)
            {
                hideKeypad();
            }
        });

        // 웹사이트 주소 부분 만 설정하기 위한 edittext
        urlInput = (CustomEditText) findViewById(R.id.et_partner_info_url);
        urlInput.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View arg0, MotionEvent arg1)
            {
                if (MotionEvent.ACTION_UP == arg1.getAction())
                {
                    hideKeypad();
                    moveLayoutUp(0);
                }
                return false;
            }
        });
        urlInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    urlLine.setBackgroundResource(R.drawable.line_inputbox_sel);
                }
                else
                {
                    urlLine.setBackgroundResource(R.drawable.line_inputbox_nor);
                }
            }
        });
        urlInput.setKeyImeChangeListener(new CustomEditText.KeyImeChangeListener()
        {
            @Override
            public void onKey(int keyCode, KeyEvent event)
            {
                hideKeypad();
            }
        });

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        partnerInfoLayout = (RelativeLayout) findViewById(R.id.ll_partner_info);

        titleInputLayout = (RelativeLayout) findViewById(R.id.ll_parter_title);
        // Title container is hidden, though the title field still takes the "title" extra and is
        // still validated.
        titleInputLayout.setVisibility(View.GONE);

        idInput = (CustomEditText) findViewById(R.id.autoCompleteTextView);
        // The limit counts UTF-8 bytes, not characters: 30 ASCII characters fit, but only 10
        // characters that take three bytes each.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new ByteLengthInputFilter(30, "UTF-8");
        idInput.setFilters(FilterArray);
        idInput.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View arg0, MotionEvent arg1)
            {
                if (MotionEvent.ACTION_UP == arg1.getAction())
                {
                    hideKeypad();
                }
                return false;
            }
        });

        idInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    idLine.setBackgroundResource(R.drawable.line_inputbox_sel);
                }
                else
                {
                    idLine.setBackgroundResource(R.drawable.line_inputbox_nor);
                }
            }
        });
        idInput.setKeyImeChangeListener(new CustomEditText.KeyImeChangeListener()
        {
            @Override
            public void onKey(int keyCode, KeyEvent event)
            {
                hideKeypad();
            }
        });

        // Hides the system IME, pulls the form up 80dp, clears the field and rehides a visible
        // keypad before showing it again. Clearing the field first means each keypad session
        // starts from empty text.
        showKeypadRunnable = new Runnable()
        {

            @Override
            public void run()
            {
                // 소프트 키패드가 올라 오지 않도록 한다
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(idInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                moveLayoutUp(80);

                // 이전에 입력된 값을 지운다
                passwordInput.setText("");

                if (secureKeypad.getKeypadVisibility() == View.VISIBLE)
                {
                    secureKeypad.hideWithCode(View.GONE);
                }

                // onKeypadInput compares every callback's data to this key, so the two strings
                // must stay identical.
                secureKeypad.setKeyData("et_partner_info_pw");

                secureKeypad.setInputLimit(AppState.passwordInputLimit);
                secureKeypad.setCallback(new com.melvivio.nfilter.command.view.ResultListener()
                {

                    @Override
                    public void onResult(CommandData cmdData)
                    {
                        onKeypadInput(cmdData);
                    }
                });

                secureKeypad.showKeypad(6868156910171058480L);
            }
        };

        // 보안 키패드를 사용하도록 변경
        passwordInput = (MonitoringEditText) findViewById(R.id.et_partner_info_pw);
        passwordInput.setOnLongClickListener(this);

        // A release that is not the end of a long press clears the keypad value, queues the keypad
        // and hides the generator. It also shows the cursor and restores the dark text colour that
        // the generator button greys out.
        passwordInput.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View arg0, MotionEvent arg1)
            {
                // 긴 클릭으로 이벤트 종료된 경우에는 무시
                if (MotionEvent.ACTION_UP == arg1.getAction())
                {
                    if (longClicked == false)
                    {
                        encryptedPassword = null;

                        if (keypadHandler == null)
                        {
                            keypadHandler = new Handler();
                        }
                        keypadHandler.postAtFrontOfQueue(showKeypadRunnable);
                        passwordInput.setCursorVisible(true);
                        passwordInput.setTextColor(Color.parseColor("#484848"));

                        passwordMakerLayout.setVisibility(View.GONE);

                        return false;
                    }

                }
                // 터치가 해제된 경우에는 긴 클릭 플래그를 해제한다
                if (MotionEvent.ACTION_UP == arg1.getAction())
                {
                    longClicked = false;
                }
                return false;
            }
        });

        // Sets the reveal button's enabled state from the text present at this point. The watcher
        // below keeps it in step afterwards.
        if (passwordInput.getText().length() == 0)
        {
            statePassButton.setEnabled(false);
        }
        else
        {
            statePassButton.setEnabled(true);
        }

        // Every setText on the field runs this, including generator output, keypad input and the
        // reveal toggle. Empty text forces the masked input type, disables reveal and hides the
        // strength meter; otherwise the meter is recomputed.
        passwordInput.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (passwordInput.getText().length() == 0)
                {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    statePassButton.setEnabled(false);
                    passwordLevelLayout.setVisibility(View.GONE);
                }
                else
                {
                    statePassButton.setEnabled(true);
                    updatePasswordLevel();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        // Gaining focus also queues the keypad, so a tap that both focuses and releases queues the
        // runnable twice. Each run clears the field and hides a visible keypad before showing it.
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    encryptedPassword = null;

                    if (keypadHandler == null)
                    {
                        keypadHandler = new Handler();
                    }
                    keypadHandler.postAtFrontOfQueue(showKeypadRunnable);
                    passwordLine.setBackgroundResource(R.drawable.line_inputbox_sel);
                }
                else
                {
                    passwordLine.setBackgroundResource(R.drawable.line_inputbox_nor);
                }
            }
        });

        // The password variation and PasswordTransformationMethod together make the field start
        // masked.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

        /*************************************
         * 	키패드 끄기 [End]
         ************************************/

        findViewById(R.id.btn_back).setOnClickListener(this);

        // The login-manager label acts as a back button, because its case falls through to
        // btn_back in onClick.
        findViewById(R.id.tv_login_manager).setOnClickListener(this);

        saveButton = (Button) findViewById(R.id.btn_ok);

        saveButton.setOnClickListener(this);

        TextView inputPlzText2Title = (TextView) findViewById(R.id.tv_input_plz2);

        saveButton.setText(getString(R.string.saveInfo));

        urlInput.setEnabled(true);
        idInput.setEnabled(true);
        passwordInput.setEnabled(true);
        urlInput.setText("");
        idInput.setText("");
        passwordInput.setText("");

        /*************************************
         * 	비밀번호 생성기 설정 [Start]
         ************************************/
        titleLayout = (RelativeLayout) findViewById(R.id.ll_partner_info_title);
        // Keeps the title bar's declared height and adds a 10dp top margin, converted to pixels
        // for the current display density.
        int height = titleLayout.getLayoutParams().height;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        lp.setMargins(0, topMargin, 0, 0);

        titleLayout.setLayoutParams(lp);

        // 비밀번호 생성기 지우기
        passwordMakerLayout = (RelativeLayout) findViewById(R.id.rl_password_maker);
        passwordMakerLayout.setVisibility(View.GONE);

        upperCheckBox = (CheckBox) findViewById(R.id.cb_upper);        // 비밀번호 대소문자 포함 여부
        numberCheckBox = (CheckBox) findViewById(R.id.cb_number);    // 비밀번호 숫자 포함 여부
        specialCheckBox = (CheckBox) findViewById(R.id.cb_special);    // 비밀번호 특수문자 포함 여부

        upperCheckBox.setOnClickListener(this);        // 비밀번호 대소문자 포함 여부
        numberCheckBox.setOnClickListener(this);    // 비밀번호 숫자 포함 여부
        specialCheckBox.setOnClickListener(this);    // 비밀번호 특수문자 포함 여부

        SharedPreferences sharedPreferences;
        SharedPreferences.Editor editor;

        // Four separate preference files each hold one key of the same name. The flags default to
        // 1 (include) when absent.
        passwordLength = getSharedPreferences("password_len", Activity.MODE_PRIVATE).getInt("password_len", AppState.defaultPasswordLength);
        includeNumbers = getSharedPreferences("password_num", Activity.MODE_PRIVATE).getInt("password_num", 1);
        includeUpperLower = getSharedPreferences("pass_upper_lower", Activity.MODE_PRIVATE).getInt("pass_upper_lower", 1);
        includeSpecial = getSharedPreferences("pass_special", Activity.MODE_PRIVATE).getInt("pass_special", 1);

        passLengthSeekBar = (SeekBar) findViewById(R.id.sb_passlength);    // 비밀번호 길이 seekbar
        passLengthSeekBar.setOnSeekBarChangeListener(this);

        stateLengthText = (TextView) findViewById(R.id.tv_state_length);
        makePasswordText = (TextView) findViewById(R.id.tv_make_password);

        // 숫자 포함 여부
        if (includeNumbers == 0)
        {
            numberCheckBox.setChecked(false);
            sharedPreferences = getSharedPreferences("password_num", Activity.MODE_PRIVATE);
            editor = sharedPreferences.edit();
            editor.putInt("password_num", 0);
            editor.commit();
        }
        else
        {
            numberCheckBox.setChecked(true);
            sharedPreferences = getSharedPreferences("password_num", Activity.MODE_PRIVATE);
            editor = sharedPreferences.edit();
            editor.putInt("password_num", 1);
            editor.commit();
        }

        // 대소문자 포함 여부
        if (includeUpperLower == 0)
        {
            upperCheckBox.setChecked(false);
            sharedPreferences = getSharedPreferences("pass_upper_lower", Activity.MODE_PRIVATE);
            editor = sharedPreferences.edit();
            editor.putInt("pass_upper_lower", 0);
            editor.commit();
        }
        else
        {
            upperCheckBox.setChecked(true);
            sharedPreferences = getSharedPreferences("pass_upper_lower", Activity.MODE_PRIVATE);
            editor = sharedPreferences.edit();
            editor.putInt("pass_upper_lower", 1);
            editor.commit();
        }

        // 특수문자 포함 여부
        if (includeSpecial == 0)
        {
            specialCheckBox.setChecked(false);
            sharedPreferences = getSharedPreferences("pass_special", Activity.MODE_PRIVATE);
            editor = sharedPreferences.edit();
            editor.putInt("pass_special", 0);
            editor.commit();
        }
        else
        {
            specialCheckBox.setChecked(true);
            sharedPreferences = getSharedPreferences("pass_special", Activity.MODE_PRIVATE);
            editor = sharedPreferences.edit();
            editor.putInt("pass_special", 1);
            editor.commit();
        }

        // 비밀번호 길이
        sharedPreferences = getSharedPreferences("password_len", 0);
        if (sharedPreferences.getInt("password_len", 0) == 0)
        {
            sharedPreferences = getSharedPreferences("password_len", Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
            editor.putInt("password_len", AppState.defaultPasswordLength);
            editor.commit();
        }

        passwordLength = getSharedPreferences("password_len", 0).getInt("password_len", AppState.defaultPasswordLength);
        stateLengthText.setText(getString(R.string.state_password_len) + Integer.toString(passwordLength));

        // The maximum makes the right end of the bar equal the default length. A stored length of
        // 12 sets progress 600.
        passLengthSeekBar.setMax(AppState.defaultPasswordLength * 100 - 600);
        passLengthSeekBar.setProgress((passwordLength * 100) - 600);

        /*************************************
         * 	비밀번호 생성기 설정 [End]
         ************************************/

        Intent intent = getIntent();

        // Title and URL come from the "title" and "url" intent extras. TextView treats a null
        // extra as empty text.
        titleInput.setText(intent.getStringExtra("title"));
        urlInput.setText(intent.getStringExtra("url"));

        // 제목을 입력하지 않은 경우에는 제목에 커서를 고정시킨다
        CustomEditText focusedView;
        // Focus goes to the first empty field among title and URL, otherwise to the ID field, and
        // the system keyboard opens on it.
        if (titleInput.getText().length() == 0)
        {
            titleInput.requestFocus();
            focusedView = titleInput;
        }
        else if (urlInput.getText().length() == 0)
        {
            urlInput.requestFocus();
            focusedView = urlInput;
        }
        else
        {
            idInput.requestFocus();
            focusedView = idInput;
        }

        KeyboardHelper.showKeyboard(this, focusedView);
    }

    /**
     * This method is called when user clicks a button on the content view.
     */
    @Override
    public void onClick(View v)
    {

        // Handles every click listener registered in onCreate. Checkbox cases persist the new flag
        // and regenerate the password.
        switch (v.getId())
        {

            case R.id.tv_login_manager:

            case R.id.btn_back: // 뒤로가기

                Intent intent = new Intent();

                intent.putExtra("serach", false); // 로그인 매니저 화면 검색 요청

                setResult(RESULT_OK, intent);
                // Both back and the login-manager label finish with RESULT_OK and a search flag of
                // false.
                finishActivities(RESULT_OK);

                break;


            case R.id.btn_makePass:

                // Closes both keyboards and clears focus before toggling the generator, generating
                // immediately when it opens. The field is then set to plain text without a cursor
                // and greyed, whether the panel opened or closed.
                hideKeypad();
                moveLayoutUp(0);
                KeyboardHelper.hideKeyboardAndDismiss(this, idInput, null);

                titleInput.clearFocus();
                urlInput.clearFocus();
                idInput.clearFocus();

                if (passwordMakerLayout.getVisibility() == View.GONE)
                {
                    passwordMakerLayout.setVisibility(View.VISIBLE);
                    refreshGeneratedPassword();
                }
                else
                {
                    passwordMakerLayout.setVisibility(View.GONE);
                }

                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                passwordInput.setCursorVisible(false);
                passwordInput.setTextColor(Color.parseColor("#c3c3c3"));

                break;


            case R.id.btn_ok:    // 등록 버튼 핸들러

                checkAndSave();        // 유효성을 검사한 후 자료 저장을 진행한다

                break;


            case R.id.btn_statePass: // 비밀번호 인식 버튼

                // The subtraction works because TYPE_CLASS_TEXT (0x01) plus
                // TYPE_TEXT_VARIATION_PASSWORD (0x80) gives 0x81, so 0x81 - 0x01 equals the
                // variation exactly when the field is masked.
                if (passwordInput.getInputType() - InputType.TYPE_CLASS_TEXT == InputType.TYPE_TEXT_VARIATION_PASSWORD)
                {
                    // 텍스트로 표시
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    statePassButton.setContentDescription(getString(R.string.text_show_btn));
                    passwordMasked = false;

                    // A keypad-sourced password is decoded and shown with alternate characters
                    // masked, and tempPassword is cleared so later reads decode the keypad value
                    // again.
                    if (encryptedPassword != null && !encryptedPassword.equals(""))
                    {
                        String decryptPassword = new String(NFilterUtils.getInstance().hashToBytes(encryptedPassword));
                        passwordInput.setText(AppUtils.maskAlternateChars(decryptPassword));
                        tempPassword = "";
                    }
                    else
                    {
                        if (passwordInput.getText().toString() != null && !passwordInput.getText().toString().equals(""))
                        {
                            // tempPassword is assigned before setText, so the strength check that
                            // setText triggers reads the real password rather than the masked
                            // display text.
                            tempPassword = passwordInput.getText().toString();
                            passwordInput.setText(AppUtils.maskAlternateChars(passwordInput.getText().toString()));
                        }
                    }
                }
                else
                {
                    // 마스킹으로 표시
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    statePassButton.setContentDescription(getString(R.string.text_hide_btn));
                    // Restores the plain text saved when revealing. tempPassword stays set
                    // afterwards, so saving still uses it.
                    if (tempPassword != null && !tempPassword.equals(""))
                    {
                        passwordInput.setText(tempPassword);
                    }
                    passwordMasked = true;
                }

                // Moves the cursor to the end, since setText and input type changes can reset the
                // selection.
                passwordInput.setSelection(passwordInput.length());

                // 보안키패드 표시되면 보안키 패드 감춘다.
                if (secureKeypad.getKeypadVisibility() == View.VISIBLE)
                {
                    secureKeypad.hideWithCode(View.GONE);
                    hideKeypad();
                }
                break;


            case R.id.cb_upper: // 대소문자 포함 여부

                // isChecked already holds the toggled state when the click arrives. The branch
                // writes it to preferences and to includeUpperLower before regenerating.
                if (upperCheckBox.isChecked())
                {
                    upperCheckBox.setChecked(true);
                    SharedPreferences sharedPreferences2 = getSharedPreferences("pass_upper_lower", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = sharedPreferences2.edit();
                    editor2.putInt("pass_upper_lower", 1);  // 대소문자 포함
                    editor2.commit();
                    includeUpperLower = 1;
                }
                else
                {
                    upperCheckBox.setChecked(false);
                    SharedPreferences sharedPreferences2 = getSharedPreferences("pass_upper_lower", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = sharedPreferences2.edit();
                    editor2.putInt("pass_upper_lower", 0);    // 대소문자 미포함
                    editor2.commit();
                    includeUpperLower = 0;
                }
                refreshGeneratedPassword();
                break;


            case R.id.cb_number:    // 숫자 포함 여부

                // Same pattern as the case above, for includeNumbers.
                if (numberCheckBox.isChecked())
                {
                    numberCheckBox.setChecked(true);
                    SharedPreferences sharedPreferences2 = getSharedPreferences("password_num", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = sharedPreferences2.edit();
                    editor2.putInt("password_num", 1);  // 숫자 포함
                    editor2.commit();
                    includeNumbers = 1;
                }
                else
                {
                    numberCheckBox.setChecked(false);
                    SharedPreferences sharedPreferences2 = getSharedPreferences("password_num", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = sharedPreferences2.edit();
                    editor2.putInt("password_num", 0);    // 숫자 미포함
                    editor2.commit();
                    includeNumbers = 0;
                }
                refreshGeneratedPassword();
                break;

            case R.id.cb_special:   // 특수문자 포함 여부

                // Same pattern, for includeSpecial.
                if (specialCheckBox.isChecked())
                {
                    specialCheckBox.setChecked(true);
                    SharedPreferences sharedPreferences2 = getSharedPreferences("pass_special", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = sharedPreferences2.edit();
                    editor2.putInt("pass_special", 1);  // 특수문자 포함
                    editor2.commit();
                    includeSpecial = 1;
                }
                else
                {
                    specialCheckBox.setChecked(false);
                    SharedPreferences sharedPreferences2 = getSharedPreferences("pass_special", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = sharedPreferences2.edit();
                    editor2.putInt("pass_special", 0);    // 특수문자 미포함
                    editor2.commit();
                    includeSpecial = 0;
                }
                refreshGeneratedPassword();
                break;

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // The keypad is updated before the superclass handles the new configuration.
        secureKeypad.update();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 저장 확인 후 입력값을 검사하고 자료 저장을 진행한다
     */
    public void saveAfterConfirm()
    {
        int messageId;
        if (titleInput.getText().toString().equals(""))    // 제목을 입력하지 않았으면
        {
            messageId = R.string.titleInputPlz;
        }
        else if (urlInput.getText().toString().equals(""))    // URL정보를 입력하지 않았으면
        {
            messageId = R.string.urlInputPlz;
        }
        else if (idInput.getText().toString().equals(""))    // 아이디 정보를 입력하지 않았으면
        {
            messageId = R.string.IDInputPlz;
        }
        else if (idInput.getText().toString().length() < AppState.minIdLength)    // 아이디가 최소 길이 미만
        {
            messageId = R.string.id_limit_message;
        }
        else if (passwordInput.getText().toString().equals(""))    // PW정보를 입력하지 않았으면
        {
            messageId = R.string.passwordInputPlz;
        }
        else
        {
            partnerHash = ActivityNavigator.getPartnerHash(urlInput.getText().toString().replaceAll("\\p{Space}", ""));
            if (partnerHash == null)
                partnerHash = "";

            byte[] iEncryptedId = DialogManager.lock.idToSha256(idInput.getText().toString().getBytes());

            // AppState.matchedAccount is shared global state. The overwrite dialog and the update
            // branch of reply 150 both read the entry stored here.
            AppState.matchedAccount = AppState.loginInfoDb.findEntry(Base64Codec.encode(iEncryptedId), partnerHash);

            // 같은 계정이 이미 있으면 덮어쓰기 여부를 묻는다
            if (AppState.matchedAccount != null)
            {
                showDialog(1);
                return;
            }

            sendSaveRequest();
            return;
        }

        showAlert(10018, "", getString(messageId), "");
        hideKeypad();
    }

    /**
     * 입력값의 유효성을 검사한 후 자료 저장을 진행한다
     */
    public void checkAndSave()
    {
        int messageId;
        if (titleInput.getText().toString().equals(""))    // 제목을 입력하지 않았으면
        {
            messageId = R.string.titleInputPlz;
        }
        else if (urlInput.getText().toString().equals(""))    // URL정보를 입력하지 않았으면
        {
            messageId = R.string.urlInputPlz;
        }
        else if (idInput.getText().toString().equals(""))    // 아이디 정보를 입력하지 않았으면
        {
            messageId = R.string.IDInputPlz;
        }
        else if (idInput.getText().toString().length() < AppState.minIdLength)    // 아이디가 최소 길이 미만
        {
            messageId = R.string.id_limit_message;
        }
        else if (passwordInput.getText().toString().equals(""))    // PW정보를 입력하지 않았으면
        {
            messageId = R.string.passwordInputPlz;
        }
        else
        {
            partnerHash = ActivityNavigator.getPartnerHash(urlInput.getText().toString().replaceAll("\\p{Space}", ""));
            if (partnerHash == null)
                partnerHash = "";

            byte[] iEncryptedId = DialogManager.lock.idToSha256(idInput.getText().toString().getBytes());

            AppState.matchedAccount = AppState.loginInfoDb.findEntry(Base64Codec.encode(iEncryptedId), partnerHash);

            // 같은 계정이 이미 있으면 덮어쓰기 여부를 묻는다
            if (AppState.matchedAccount != null)
            {
                showDialog(1);
                return;
            }

            // 유효성 검사를 통과하면 저장 절차를 진행한다
            sendSaveRequest();
            return;
        }

        showAlert(10018, "", getString(messageId), "");
        hideKeypad();
    }

    /**
     * Shows the progress message, records the URL and partner hash in AppState, and picks the
     * password from the keypad value, then tempPassword, then the field text. It sends pwParts[0]
     * and idParts[1] with type "2" and keeps the other halves for the local write on reply 150. An
     * empty password or any exception dismisses progress and shows alert 10000, and an exception
     * also clears AppState.currentPartnerHash.
     */
    public void sendSaveRequest()
    {
        try
        {
            DialogManager.showMessage(PartnerSave.this, getString(R.string.setInfoPw), false);

            inputMethodManager.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);

            AppState.currentPartnerHash = null;
            AppState.currentUrl = urlInput.getText().toString().replaceAll("\\p{Space}", "");
            AppState.currentPartnerHash = partnerHash;

            // 비밀번호 타입 초기화
            passwordType = 0;
            // A keypad password is decoded here, and its strength type comes from the decoded
            // bytes.
            if (encryptedPassword != null && !encryptedPassword.equals("")) // 보안 키패드로 입력한 비밀번호는 복호화해서 사용
            {
                String decryptPassword = new String(NFilterUtils.getInstance().hashToBytes(encryptedPassword));
                pwParts = AppUtils.splitEncryptedHalves(decryptPassword);

                // 보안키패드 사용 시 비밀번호 타입 설정
                passwordType = DialogManager.lock.checkPassWord(decryptPassword.getBytes());

                idParts = AppUtils.splitAndEncrypt(idInput.getText().toString());
                DialogManager.showMessage(AppState.appContext, getString(R.string.setInfoPw), false);
                PacketSender.sendSaveRequest(pwParts.get(0), idParts.get(1), urlInput.getText().toString().replaceAll("\\p{Space}", ""), "2");

            }
            else // 난수값으로 작성한 password일 때는 plain text 그대로 이용
            {
                // Reached when the keypad value is null or empty. A set tempPassword means the
                // field holds alternate-masked display text, so tempPassword is used instead.
                if (passwordInput.getText().toString() != null && !passwordInput.getText().toString().equals(""))
                {
                    if (tempPassword == null || tempPassword.equals(""))
                    {
                        pwParts = AppUtils.splitEncryptedHalves(passwordInput.getText().toString());

                        // 비밀번호 타입 설정
                        passwordType = DialogManager.lock.checkPassWord(passwordInput.getText().toString().getBytes());
                    }
                    else
                    {
                        pwParts = AppUtils.splitEncryptedHalves(tempPassword);

                        // 비밀번호 타입 설정
                        passwordType = DialogManager.lock.checkPassWord(tempPassword.getBytes());
                    }

                    idParts = AppUtils.splitAndEncrypt(idInput.getText().toString());
                    DialogManager.showMessage(AppState.appContext, getString(R.string.setInfoPw), false);
                    PacketSender.sendSaveRequest(pwParts.get(0), idParts.get(1), urlInput.getText().toString().replaceAll("\\p{Space}", ""), "2");
                }
                else
                {
                    DialogManager.dismissMessageDialog();

                    showAlert(10000, getString(R.string.popup_title_alert), getString(R.string.save_fail), getString(R.string.ok));
                }
            }
        }
        catch (Exception e)
        {
            AppState.currentPartnerHash = null;

            DialogManager.dismissMessageDialog();

            showAlert(10000, getString(R.string.popup_title_alert), getString(R.string.save_fail), getString(R.string.ok));
        }
    }

    /**
     * The superclass gets the first chance at each id. All AlertPopup cases reuse the single
     * alertDialog instance and reconfigure it, and each button calls removeDialog so the next
     * showDialog builds the dialog again with current text.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = super.onCreateDialog(id);
        if (dialog != null)
            return dialog;

        switch (id)
        {

            case 3: // 튜토리얼 취소 확인
            {
                if (alertDialog == null)
                {
                    alertDialog = new AlertPopup(this);
                }

                // 다이얼로그 세팅
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                alertDialog.setCheckVisible(Boolean.TRUE);
                alertDialog.setMessageText(getString(R.string.mobile_tutorial_cancel));
                alertDialog.setPositiveButton(getString(R.string.yes), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        removeDialog(3);

                        // 튜토리얼 보고 있는 상태 해제
                        if (alertDialog.isChecked() == true)
                        {
                            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("tutorial_viewing", Activity.MODE_PRIVATE).edit();
                            editor.putBoolean("tutorial_viewing", false);
                            editor.commit();
                        }

                        // 파트너 목록 화면으로 이동
                        Intent intent = new Intent(AppState.appContext, PartnerList.class);
                        startActivity(intent);
                        finishActivities(RESULT_OK);
                    }
                });
                alertDialog.setNegativeButton(getString(R.string.no), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        removeDialog(3);
                    }
                });

                dialog = alertDialog;

                break;
            }
            case 990000:    // 프로그래스 다이얼로그
            {
                dialog = DialogManager.progressDialog;
                break;
            }
            case 1: // 덮어쓰기 확인
            {
                if (alertDialog == null)
                {
                    alertDialog = new AlertPopup(this);
                }
                // 다이얼로그 세팅
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                alertDialog.setMessageText(getString(R.string.overwrite_data));
                alertDialog.setPositiveButton(getString(R.string.overwrite), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        removeDialog(1);

                        // Overwrite uses the same password source order as sendSaveRequest(): the
                        // secure keypad value first, then tempPassword, then the raw field text.
                        pwParts = AppUtils.splitEncryptedHalves(AppUtils.resolvePassword(encryptedPassword, tempPassword, passwordInput.getText().toString()));
                        idParts = AppUtils.splitAndEncrypt(idInput.getText().toString());

                        PacketSender.sendOverwriteRequest(AppState.matchedAccount.mail, pwParts.get(0), idParts.get(1), urlInput.getText().toString().replaceAll("\\p{Space}", ""));

                    }
                });
                alertDialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        removeDialog(1);
                    }
                });

                // 다이얼로그에 출력.
                dialog = alertDialog;
                break;
            }
            case 2: // 생성된 비밀번호 선택
            {
                if (infoDialog == null)
                    infoDialog = new PasswordMakerDialog(this);

                infoDialog.showConfirmButton(getString(R.string.cancel), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        removeDialog(2);
                    }
                });
                infoDialog.showCloseButton(getString(R.string.ok), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        removeDialog(2);

                        // A picked generated password clears encryptedPassword so the field text
                        // becomes the saved value. The input type is reset to the password
                        // variation, masking it.
                        if (infoDialog.getPassword() != null)
                        {
                            encryptedPassword = "";
                            passwordInput.setText(infoDialog.getPassword());
                            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                    }
                });

                dialog = infoDialog;
                break;
            }
            case 6: // 저장 확인
            {
                if (alertDialog == null)
                {
                    alertDialog = new AlertPopup(this);
                }
                // 다이얼로그 세팅
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                // Asks whether to save, quoting the current title text.
                alertDialog.setMessageText("\"" + titleInput.getText() + "\"" + getString(R.string.qua_save));
                alertDialog.setPositiveButton(getString(R.string.yes), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        removeDialog(6);
                        saveAfterConfirm();
                    }
                });
                alertDialog.setNegativeButton(getString(R.string.no), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        removeDialog(6);
                    }
                });

                // 다이얼로그에 출력.
                dialog = alertDialog;
                break;
            }
            default:
                break;
        }

        return dialog;
    }

    /**
     * Hides a visible keypad and stops its headset receiver. It also clears the static matched
     * entry and the part lists so they do not outlive this screen.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (secureKeypad.getKeypadVisibility() == View.VISIBLE)
        {
            secureKeypad.hideWithCode(View.GONE);
        }
        secureKeypad.stopHeadsetReceiver();   // 자원회수

        if (AppState.matchedAccount != null)
        {
            AppState.matchedAccount = null;
        }
        if (pwParts != null)
        {
            pwParts.clear();
            pwParts = null;
        }
        if (idParts != null)
        {
            idParts.clear();
            idParts = null;
        }
    }

    /**
     * Back is always consumed. With the keypad open it only closes the keypad; otherwise it sets a
     * result with the search flag false and finishes. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back only closes the keypad when it is showing. Only back is consumed here; other keys
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // 보안키패드 Open 상태에서 back버튼 누른 경우
            if (secureKeypad.getKeypadVisibility() == View.VISIBLE)
            {
                hideKeypad();
            }
            else
            {
                Intent intent = new Intent();
                intent.putExtra("serach", false); // 로그인 매니저 화면 검색 요청

                setResult(RESULT_OK, intent);
                finishActivities(RESULT_OK);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Clears all three password sources and the field. The set flag makes the following release
     * skip opening the keypad, and returning false leaves the long press unconsumed.
     */
    @Override
    public boolean onLongClick(View view)
    {
        longClicked = true;

        if (secureKeypad.getKeypadVisibility() == View.VISIBLE)
        {
            secureKeypad.hideWithCode(View.GONE);
            hideKeypad();
        }

        tempPassword = "";
        encryptedPassword = "";
        passwordInput.setText("");

        return false;
    }

    //---------------------------------------------------------------------------
    //
    //  @method			:
    //             onPause
    //  @description	:
    //			Activity가 Pause 될 때 호출
    //
    //---------------------------------------------------------------------------
    @Override
    public void onPause()
    {
        // Closes both keyboards when the screen leaves the foreground.
        super.onPause();
        hideKeypad();

        KeyboardHelper.hideKeyboardAndDismiss(this, idInput, null);
    }

    /**
     * Integer division maps progress to length: 0 to 99 gives 6, 150 gives 7 and 1000 gives 16.
     * Regeneration, and the catch that blanks the generator text, run only when the length
     * changes.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        passwordLength = progress / 100 + 6;
        tempPassword = "";    // 비밀번호 길이 변경시 생성되었던 비밀번호 삭제
        stateLengthText.setText(getString(R.string.state_password_len) + " " + Integer.toString(passwordLength));

        if (lastLength != passwordLength)
        {
            lastLength = passwordLength;
            try
            {
                refreshGeneratedPassword();
            }
            catch (Exception ex)
            {
                makePasswordText.setText("");
            }

        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A new CertTranHandler wrapping messageHandler is created on every resume. A pending
        // password in AppState is copied into the field once and then cleared.
        new CertTranHandler(messageHandler);

        if (!AppState.pendingPassword.equals(""))
        {
            passwordInput.setText(AppState.pendingPassword);
            AppState.pendingPassword = "";
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    /**
     * Snaps the bar to a whole hundred and sets the length. Progress up to 50 goes to 0 (6), and
     * each block from n*100-49 to n*100+50 goes to n*100, so 120 and 150 become 100 (7) and 151
     * becomes 200 (8). Progress above 1000 gives length 6 without moving the bar. The length is
     * then persisted.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        if (seekBar.getProgress() <= 50)
        {
            seekBar.setProgress(0);
            passwordLength = 6;
        }
        else if (seekBar.getProgress() <= 100)
        {
            seekBar.setProgress(100);
            passwordLength = 7;
        }
        else if (seekBar.getProgress() <= 150)
        {
            seekBar.setProgress(100);
            passwordLength = 7;
        }
        else if (seekBar.getProgress() <= 200)
        {
            seekBar.setProgress(200);
            passwordLength = 8;
        }
        else if (seekBar.getProgress() <= 250)
        {
            seekBar.setProgress(200);
            passwordLength = 8;
        }
        else if (seekBar.getProgress() <= 300)
        {
            seekBar.setProgress(300);
            passwordLength = 9;
        }
        else if (seekBar.getProgress() <= 350)
        {
            seekBar.setProgress(300);
            passwordLength = 9;
        }
        else if (seekBar.getProgress() <= 400)
        {
            seekBar.setProgress(400);
            passwordLength = 10;
        }
        else if (seekBar.getProgress() <= 450)
        {
            seekBar.setProgress(400);
            passwordLength = 10;
        }
        else if (seekBar.getProgress() <= 500)
        {
            seekBar.setProgress(500);
            passwordLength = 11;
        }
        else if (seekBar.getProgress() <= 550)
        {
            seekBar.setProgress(500);
            passwordLength = 11;
        }
        else if (seekBar.getProgress() <= 600)
        {
            seekBar.setProgress(600);
            passwordLength = 12;
        }
        else if (seekBar.getProgress() <= 650)
        {
            seekBar.setProgress(600);
            passwordLength = 12;
        }
        else if (seekBar.getProgress() <= 700)
        {
            seekBar.setProgress(700);
            passwordLength = 13;
        }
        else if (seekBar.getProgress() <= 750)
        {
            seekBar.setProgress(700);
            passwordLength = 13;
        }
        else if (seekBar.getProgress() <= 800)
        {
            seekBar.setProgress(800);
            passwordLength = 14;
        }
        else if (seekBar.getProgress() <= 850)
        {
            seekBar.setProgress(800);
            passwordLength = 14;
        }
        else if (seekBar.getProgress() <= 900)
        {
            seekBar.setProgress(900);
            passwordLength = 15;
        }
        else if (seekBar.getProgress() <= 950)
        {
            seekBar.setProgress(900);
            passwordLength = 15;
        }
        else if (seekBar.getProgress() <= 1000)
        {
            seekBar.setProgress(1000);
            passwordLength = 16;
        }
        else
        {
            // 범위를 벗어나면 최소 길이로 설정
            passwordLength = 6;
        }
        // Clears any revealed plain text, because the generator is about to replace the password.
        tempPassword = "";    // 비밀번호 길이 변경시 생성된 비밀번호 삭제
        stateLengthText.setText(getString(R.string.state_password_len) + " " + Integer.toString(passwordLength));

        if (lastLength != passwordLength)
        {
            lastLength = passwordLength;
            try
            {
                refreshGeneratedPassword();
            }
            catch (Exception ex)
            {
                makePasswordText.setText("");
            }
        }

        SharedPreferences sharedPreferences2 = getSharedPreferences("password_len", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = sharedPreferences2.edit();
        editor2.putInt("password_len", passwordLength);
        editor2.commit();
    }

    /**
     * 키패드를 닫는다
     */
    public void hideKeypad()
    {
        // Resets the form margin before hiding the keypad.
        moveLayoutUp(0);
        secureKeypad.hideWithCode(View.GONE);
    }

    /**
     * 패스워드 입력창등이 키패드에 가리지 않도록 입력창과 키패드 전체 레이아웃 사이의 간격을 설정한다
     *
     * @param topMargin dp 단위의 간격
     */
    public void moveLayoutUp(int topMargin)
    {
        // New params are built from the current pixel size, and the BELOW rule on tv_title is
        // added again because fresh params carry no rules. The dp value becomes a negative top
        // margin: 80dp at density 2.0 is 160px, applied as -160.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                partnerInfoLayout.getWidth(),
                partnerInfoLayout.getHeight());

        topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topMargin, getResources().getDisplayMetrics());
        lp.setMargins(0, -topMargin, 0, 0);
        lp.addRule(RelativeLayout.BELOW, R.id.tv_title);
        partnerInfoLayout.setLayoutParams(lp);
    }

    /**
     * 비밀번호 생성기가 보이는 경우 현재 설정으로 새 비밀번호를 생성해 표시한다
     */
    public void refreshGeneratedPassword()
    {
        // Runs only while the generator panel is visible. It clears the keypad and revealed
        // sources so the field text becomes the saved value, then fills both the preview and the
        // field with the new password, or empties both when generation returns null or empty.
        if (passwordMakerLayout.getVisibility() == View.VISIBLE)
        {
            tempPassword = "";
            encryptedPassword = "";
            String generatedPassword = DialogManager.lock.makePassWord(passwordLength, includeNumbers, includeUpperLower, includeSpecial);
            if (generatedPassword != null && generatedPassword.equals("") == false)
            {
                makePasswordText.setText(generatedPassword);
                passwordInput.setText(generatedPassword);
            }
            else
            {
                makePasswordText.setText("");
                passwordInput.setText("");
            }
            changeCount++;
        }
    }

    /**
     * 보안키패드 이벤트 처리
     *
     * @param cmdData 이벤트 데이터
     */
    public void onKeypadInput(CommandData cmdData)
    {
        // Branches on fixed timestamp codes from the keypad. One code with a matching key moves
        // focus to the ID field, closes the keypad and opens the system keyboard. Two other codes
        // only close the keypad. Any other code with a non-negative status and a matching key
        // stores the label and shows its decoded text, leaving the keypad open.
        if (cmdData.getTimestamp() == 660169175562888022L)
        {
            if (new String(cmdData.getData()).equals("et_partner_info_pw"))
            {
                // do nothing
            }
        }
        else if (cmdData.getTimestamp() == 7265331176354107495L)
        {
            // 입력 완료 시 아이디 입력창으로 이동
            if (new String(cmdData.getData()).equals("et_partner_info_pw"))
            {
                idInput.requestFocus();
                secureKeypad.hideWithCode(View.GONE);
                idInput.requestFocus();
                hideKeypad();
                inputMethodManager.showSoftInput(idInput, 0);
                return;
            }
        }
        else if (cmdData.getTimestamp() == -5743565934200411539L)
        {
            if (new String(cmdData.getData()).equals("et_partner_info_pw"))
            {
                //do nothing
            }
        }
        else
        {
            // 입력된 값을 비밀번호 입력창에 반영한다
            if (cmdData.getStatus() >= 0 && new String(cmdData.getData()).equals("et_partner_info_pw"))
            {
                // Decoded text goes into the field, which triggers the strength update through the
                // text watcher. In the revealed state the input type is first set back to the
                // password variation while passwordMasked stays false.
                encryptedPassword = cmdData.getLabel();
                if (passwordMasked == false)
                {
                    passwordMasked = false;
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordInput.setText(new String(NFilterUtils.getInstance().hashToBytes(encryptedPassword)));
                }
                else
                {
                    passwordInput.setText(new String(NFilterUtils.getInstance().hashToBytes(encryptedPassword)));
                }
                passwordInput.setSelection(passwordInput.length());
            }
            return;
        }
        hideKeypad();
    }

    /**
     * Picks the password for the strength check. In masked mode the order is keypad value, then
     * tempPassword, then field text. In plain mode tempPassword comes first, because the field may
     * then show alternate-masked text.
     */
    public void updatePasswordLevel()
    {
        passwordLevelLayout.setVisibility(View.VISIBLE);

        String password = "";
        if (passwordInput.getInputType() - InputType.TYPE_CLASS_TEXT == InputType.TYPE_TEXT_VARIATION_PASSWORD)
        {
            if (encryptedPassword != null && encryptedPassword.equals("") == false)
                password = new String(NFilterUtils.getInstance().hashToBytes(encryptedPassword));
            else
            {
                if (tempPassword == null || tempPassword.equals(""))
                    password = passwordInput.getText().toString();
                else
                    password = tempPassword;
            }
        }
        else
        {
            if (tempPassword == null || tempPassword.equals(""))
            {
                if (encryptedPassword != null && encryptedPassword.equals("") == false)
                    password = new String(NFilterUtils.getInstance().hashToBytes(encryptedPassword));
                else
                {
                    password = passwordInput.getText().toString();
                }
            }
            else
                password = tempPassword;
        }

        showPasswordLevel(password);
    }

    /**
     * Maps the checkPassWord result to the meter: 2, 3 and 4 give orange at 50, yellow at 75 and
     * green at 100. Result 1 and any other value give red at 25.
     */
    public void showPasswordLevel(String password)
    {
        int result = DialogManager.lock.checkPassWord(password.getBytes());
        switch (result)
        {
            case 1:
            default:
                passwordLevelText.setText(getString(R.string.password_level_1));    // 비밀번호 안전도 수치화
                passwordLevelText.setTextColor(Color.parseColor("#eb1f00"));
                passwordLevelProgress.setProgress(25);
                passwordLevelProgress.setProgressDrawable(getResources().getDrawable(R.drawable.scrubber_red_progress));
                passwordLevelIcon.setBackgroundResource(R.drawable.icon_lock_red);
                break;
            case 2:
                passwordLevelText.setText(getString(R.string.password_level_2));    // 비밀번호 안전도 수치화
                passwordLevelText.setTextColor(Color.parseColor("#ff8c00"));
                passwordLevelProgress.setProgress(50);
                passwordLevelProgress.setProgressDrawable(getResources().getDrawable(R.drawable.scrubber_orange_progress));
                passwordLevelIcon.setBackgroundResource(R.drawable.icon_lock_orange);
                break;
            case 3:
                passwordLevelText.setText(getString(R.string.password_level_3));    // 비밀번호 안전도 수치화
                passwordLevelText.setTextColor(Color.parseColor("#ffc400"));
                passwordLevelProgress.setProgress(75);
                passwordLevelProgress.setProgressDrawable(getResources().getDrawable(R.drawable.scrubber_yellow_progress));
                passwordLevelIcon.setBackgroundResource(R.drawable.icon_lock_yellow);
                break;
            case 4:
                passwordLevelText.setText(getString(R.string.password_level_4));    // 비밀번호 안전도 수치화
                passwordLevelText.setTextColor(Color.parseColor("#22ba04"));
                passwordLevelProgress.setProgress(100);
                passwordLevelProgress.setProgressDrawable(getResources().getDrawable(R.drawable.scrubber_green_progress));
                passwordLevelIcon.setBackgroundResource(R.drawable.icon_lock_green);
                break;
        }
    }

}
