/*
 * Lets the user enter or edit the ID and password saved for one site, with the title and URL fixed
 * from the launching intent, and sends them to the server before recording them in the local login
 * database. The password field is fed by a secure on-screen keypad: hideKeypadTask opens it, and
 * onSecureKeypadEvent receives its output into keypadText and encryptedPw. The field can also be
 * filled from the password maker panel, whose length and character options persist in shared
 * preferences. Saving checks the fields in onClick, then either asks before overwriting a matching
 * stored entry or calls savePartnerInfo. Server replies reach messageHandler, which uses
 * pendingMode to choose between updating and inserting the local row, and the screen returns to
 * its caller with a FillMode extra of "Y" or "N".
 */
package com.TelsaTo.Browser;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.TelsaTo.BaseActivity;
import com.TelsaTo.CertTranHandler;
import com.TelsaTo.Intro;
import com.TelsaTo.R;
import com.TelsaTo.database.LoginInfoDbHelper;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.observer.ActivityNavigator;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AlertPopup;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.Base64Codec;
import com.TelsaTo.utility.KeyboardHelper;
import com.TelsaTo.utility.PasswordMakerDialog;
import com.TelsaTo.utility.ToastDialog;
import com.melvivio.nfilter.command.view.CommandData;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click, long-click and seek-bar listener for its own views, so onClick dispatches on
 * the view id and onStopTrackingTouch and onProgressChanged both drive the password length.
 */
public class InputIdPwView_Inner extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, SeekBar.OnSeekBarChangeListener {
    private CustomEditText idEdit;
    private EditText titleEdit = null;
    private EditText urlEdit = null;
    private EditText pwEdit = null;
    private Button saveButton = null;
    private ImageView makePassButton = null;
    private ImageView statePassButton = null;
    private RelativeLayout titleLayout = null;
    /**
     * Two-element result of AppUtils.splitAndEncrypt for the ID. Element 1 goes to the server in
     * sendRegister and sendUpdate, and element 0 is written to the local database when reply 150
     * arrives, so the index order must match on both sides.
     */
    private ArrayList<byte[]> idKeyList = null;
    /**
     * Two-element result of AppUtils.splitEncryptedHalves for the password. Element 0 is sent to
     * the server and element 1 is stored locally, the reverse of idKeyList.
     */
    private ArrayList<byte[]> pwKeyList = null;
    /**
     * Value from DialogManager.lock.checkPassWord for the password being saved; it is reset to 0
     * at the start of savePartnerInfo and stored with the local row.
     */
    int pwChecksum = 0;
    /**
     * Length for generated passwords; the seek bar maps it as progress / 100 + 6, so 6 is the
     * value at progress 0.
     */
    int passwordLength = AppState.defaultPasswordLength;
    /**
     * The three include flags hold 0 or 1, mirror the checkbox states and are persisted under keys
     * of the same name in separate preference files.
     */
    int includeNumbers = 0;
    int includeUpper = 0;
    int includeSpecial = 0;

    int generateCount = 0;

    /**
     * Chooses what reply 150 does: 1 (set on reply 141/7200) updates the entry found by the
     * overwrite check, and any other value inserts a new row. Reply 135/6700 sets it to 2.
     */
    int pendingMode = 0;
    /**
     * Hash of the URL field with all whitespace removed, made by ActivityNavigator.hashDomain when
     * the save button passes validation; savePartnerInfo and reply handling read it afterwards.
     */
    String siteKey = "";
    private InputMethodManager inputMethodManager;
    ImageView idLine;
    ImageView pwLine;
    ArrayList<AccountInfo> accountList = null;
    RelativeLayout partnerInfoLayout = null;

    /**
     * Starts true; the show-password toggle sets it false while the field is in plain-text mode,
     * and onSecureKeypadEvent checks it to pick which text to show.
     */
    boolean pwVisible = true;

    private com.melvivio.nfilter.SecureKeypad secureKeypad = null;
    /**
     * Text the keypad reports for display, taken from the result footer on each keypad event.
     */
    String keypadText = "";
    /**
     * Keypad result taken from the event label; null or "" means the password field text itself is
     * the password, which is how savePartnerInfo and the toggle button decide.
     */
    String encryptedPw = "";

    /**
     * Posted at the front of uiHandler's queue whenever the password field is touched or focused,
     * so the keypad opens before other pending UI work runs.
     */
    public Runnable hideKeypadTask = null;
    public Handler uiHandler = null;

    /**
     * One popup is reused by dialog ids 1 to 5 and 11004; onCreateDialog resets its title, message
     * and buttons each time it builds one of them.
     */
    public AlertPopup alertPopup = null;

    /**
     * Read by onCreateDialog when a dialog is built, so these must be set before showDialog is
     * called with ids 2 to 7.
     */
    public String dialogMessage = "";
    public String dialogPositiveText = "";
    public String dialogNegativeText = "";


    /**
     * Converts size from dp to pixels and moves the account layout up by that amount through a
     * negative top margin, keeping its current width and height. For example, 80 dp on a screen
     * with density 2.0 becomes 160 px. The new params replace the old ones, so only the BELOW
     * tv_title rule and this margin remain.
     */
    public void setLayoutOffset(int size) {
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());
        int width = partnerInfoLayout.getWidth();
        int height = partnerInfoLayout.getHeight();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.setMargins(0, -dp, 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.tv_title);
        partnerInfoLayout.setLayoutParams(layoutParams);
    }

    /**
     * Restores the layout offset before hiding the keypad, undoing the 80 dp shift made when a
     * field took focus.
     */
    public void hideSecureKeypad() {
        setLayoutOffset(0);
        secureKeypad.hideWithCode(8);
    }

    /**
     * Password maker panel; its visibility (0 is View.VISIBLE) gates refreshPasswordPreview.
     */
    RelativeLayout passwordMakerLayout;

    TextView passLengthText;
    TextView makePasswordText;
    SeekBar lengthSeekBar;
    CheckBox upperCheck;
    CheckBox numberCheck;
    CheckBox specialCheck;

    /**
     * Set by onLongClick so that the ACTION_UP ending that long press clears the flag instead of
     * opening the keypad.
     */
    boolean suppressNextTouch = false;

    /**
     * Regenerates the suggested password while the password maker panel is shown.
     */
    public void refreshPasswordPreview() {
        // Does nothing while the panel is hidden, so checkbox and seek-bar changes made with the
        // panel closed only update the stored options.
        if (passwordMakerLayout.getVisibility() == 0) {
            // Clears the keypad result so that savePartnerInfo takes the generated text from
            // pwEdit rather than an older keypad value.
            encryptedPw = "";

            String pwBuffer = DialogManager.lock.makePassWord(passwordLength, includeNumbers, includeUpper, includeSpecial);
            // A null or empty result from makePassWord clears both the preview and the field
            // instead of leaving a stale password.
            if (pwBuffer == null || pwBuffer.equals("")) {
                this.makePasswordText.setText("");
                pwEdit.setText("");
            } else {
                this.makePasswordText.setText(pwBuffer);
                this.pwEdit.setText(pwBuffer);
            }
            generateCount++;
        }
    }

    /**
     * Handles every callback from the secure keypad. Events are told apart by fixed timestamp
     * values and by the key data "et_partner_info_pw", the same key hideKeypadTask registers.
     * Unless an earlier branch returns, the method ends by hiding the keypad.
     */
    public void onSecureKeypadEvent(CommandData commandData) {

        if (commandData.getTimestamp() == 660169175562888022L) {
            new String(commandData.getData()).equals("et_partner_info_pw");
        } else if (commandData.getTimestamp() == 7265331176354107495L) {
            if (new String(commandData.getData()).equals("et_partner_info_pw")) {
                idEdit.requestFocus();
                secureKeypad.hideWithCode(8);
                hideSecureKeypad();
                inputMethodManager.showSoftInput(idEdit, 0);
                return;
            }
        } else if (commandData.getTimestamp() == -5743565934200411539L) {
            new String(commandData.getData()).equals("et_partner_info_pw");
        } else {
            // Any other event with a non-negative status that names the password key copies the
            // keypad output into the field. Every path through this branch returns, so these
            // events never hide the keypad.
            if (commandData.getStatus() >= 0) {

                com.melvivio.nfilter.util.DebugLogger.log("padding getFieldName", "getFieldName : " + new String(commandData.getData()));
                if (new String(commandData.getData()).equals("et_partner_info_pw")) {
                    keypadText = commandData.getFooter();
                    encryptedPw = commandData.getLabel();
                    // While the field is in plain-text mode, it is switched back to the password
                    // input type (129) and filled with the decoded keypad result; otherwise the
                    // display text from the footer is shown.
                    if (!pwVisible) {

                        pwVisible = false;
                        pwEdit.setInputType(129);
                        pwEdit.setText(new String(com.melvivio.nfilter.util.NFilterUtils.getInstance().hashToBytes(encryptedPw)));
                    } else {
                        pwEdit.setText(keypadText);
                    }
                    // Keeps the cursor at the end after the text is replaced.
                    this.pwEdit.setSelection(this.pwEdit.length());
                    return;
                }
            }
            return;
        }
        // Reached by the two other timestamp branches and by the second branch when the key
        // differs.
        hideSecureKeypad();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_partner_info); // res/layout/activity_partner_info.xml
        // Opens the login database and caches its sorted entries in AppState, which the save and
        // reply paths use.
        AppState.loginInfoDb = new LoginInfoDbHelper(this);
        AppState.cachedEntries = AppState.loginInfoDb.reloadSorted();

        secureKeypad = new com.melvivio.nfilter.SecureKeypad(this);
        com.melvivio.nfilter.util.DebugLogger.enabled = false;
        secureKeypad.setDimBackground(true);
        secureKeypad.setSecureInput(true);
        // The keypad is configured from AppState.keypadKey, and its input is capped at 100
        // characters.
        secureKeypad.setSecretKey(AppState.keypadKey);

        secureKeypad.setFullscreen(true);
        secureKeypad.setHideKeyboard(true);

        secureKeypad.setInputLimit(100);

        // "input_method" is the INPUT_METHOD_SERVICE name, so this is the system keyboard manager
        // used to show and hide the soft keyboard.
        inputMethodManager = (InputMethodManager) getSystemService("input_method");
        partnerInfoLayout = (RelativeLayout) findViewById(R.id.ll_partner_info);

        RelativeLayout ll_partner_info_title = (RelativeLayout) findViewById(R.id.ll_partner_info_title);
        // Width -1 is MATCH_PARENT; the title bar keeps its layout height and gets a 10 dp top
        // margin converted to pixels.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, ll_partner_info_title.getLayoutParams().height);
        int stringValue = 10;
        layoutParams.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, stringValue, getResources().getDisplayMetrics()), 0, 0);
        ll_partner_info_title.setLayoutParams(layoutParams);

        this.findViewById(R.id.btn_back).setOnClickListener(this);
        this.findViewById(R.id.tv_login_manager).setOnClickListener(this);
        ((TextView) this.findViewById(R.id.tv_login_manager)).setText(this.getString(R.string.accountInfo));

        this.setTitle(getString(R.string.accountInfo));

        ImageView titleLine = (ImageView) this.findViewById(R.id.iv_title_line);
        ImageView urlLine = (ImageView) this.findViewById(R.id.iv_url_line);

        this.idLine = (ImageView) this.findViewById(R.id.iv_id_line);
        this.pwLine = (ImageView) this.findViewById(R.id.iv_pw_line);

        // The title row stays hidden, but titleEdit is still filled and must not be empty to save.
        this.titleLayout = (RelativeLayout) this.findViewById(R.id.ll_parter_title);
        this.titleLayout.setVisibility(View.GONE);

        TextView tv_http = (TextView) this.findViewById(R.id.tv_http);
        TextView tv_ID = (TextView) this.findViewById(R.id.tv_ID);
        TextView tv_Password = (TextView) this.findViewById(R.id.tv_Password);

        this.makePassButton = (ImageView) this.findViewById(R.id.btn_makePass);
        this.makePassButton.setOnClickListener(this);
        statePassButton = (ImageView) findViewById(R.id.btn_statePass);
        statePassButton.setOnClickListener(this);
        titleEdit = (EditText) findViewById(R.id.et_partner_info_title);
        titleEdit.setEnabled(false);

        // Extras from the caller: "domain" fills the title, "url" the URL, and "id" and "pw"
        // prefill the credentials. A present "id" switches the screen title to site_modify.
        Intent intent = getIntent();
        String title = intent.getStringExtra("domain");
        String url = intent.getStringExtra("url");
        String id = intent.getStringExtra("id");
        String pw = intent.getStringExtra("pw");
        int index = intent.getIntExtra("index", -1);

        this.idEdit = (CustomEditText) findViewById(R.id.autoCompleteTextView);
        // Lifting a finger on the ID field closes the secure keypad and restores the layout;
        // returning false lets the field handle the touch normally.
        this.idEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                    hideSecureKeypad();
                    return false;
                }
                return false;
            }

        });

        // Focus on the ID field highlights its underline and shifts the layout up 80 dp; losing
        // focus undoes both and hides the keypad.
        this.idEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    idLine.setBackgroundResource(R.drawable.line_inputbox_nor);
                    hideSecureKeypad();
                    setLayoutOffset(0);
                } else {
                    idLine.setBackgroundResource(R.drawable.line_inputbox_sel);
                    setLayoutOffset(80);
                }

            }

        });

        pwEdit = (EditText) findViewById(R.id.et_partner_info_pw);

        titleEdit.setText(title);
        if (id != null) {
            this.idEdit.setText(id);
            ((TextView) this.findViewById(R.id.tv_login_manager)).setText(this.getString(R.string.site_modify));
            this.setTitle(getString(R.string.site_modify));
        }
        if (pw != null) {
            this.pwEdit.setText(pw);
        }

        urlEdit = (EditText) findViewById(R.id.et_partner_info_url);
        // Title and URL are read-only here, and their text is what gets saved.
        urlEdit.setEnabled(false);
        urlEdit.setText(url);
        this.pwEdit.setOnLongClickListener(this);

        // Hides the system keyboard and opens the secure keypad for the password field
        this.hideKeypadTask = new Runnable() {
            @Override
            public void run() {
                // Flag 2 is HIDE_NOT_ALWAYS; the system keyboard is hidden first so it does not
                // cover the secure keypad.
                InputMethodManager manager = (InputMethodManager) getSystemService("input_method");
                manager.hideSoftInputFromWindow(idEdit.getWindowToken(), 2);
                setLayoutOffset(80);
                // Clearing the field means each keypad session starts from an empty password.
                pwEdit.setText("");

                // A keypad still open from an earlier session is hidden before the new one is
                // shown.
                if (secureKeypad.getKeypadVisibility() == View.VISIBLE) {
                    secureKeypad.hideWithCode(8);
                }

                // The key data set here is the "et_partner_info_pw" string that
                // onSecureKeypadEvent compares against.
                secureKeypad.setKeyData("et_partner_info_pw");
                secureKeypad.setCallback(new com.melvivio.nfilter.command.view.ResultListener() {
                    @Override
                    public void onResult(CommandData commandData) {
                        onSecureKeypadEvent(commandData);
                    }
                });
                secureKeypad.showKeypad(6868156910171058480L);
            }
        };

        // The show-password toggle is enabled only when the field has text, here for the prefilled
        // value and later in the text watcher.
        if (this.pwEdit.getText().length() == 0) {
            this.statePassButton.setEnabled(false);
        } else {
            this.statePassButton.setEnabled(true);
        }
        this.pwEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // When the field becomes empty it is returned to the password input type (129), so
                // a toggled plain-text state does not carry over to new input.
                if (pwEdit.getText().length() == 0) {
                    pwEdit.setInputType(129);
                    statePassButton.setEnabled(false);
                } else {
                    statePassButton.setEnabled(true);
                }

            }

        });
        pwEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger-up, unless a long press just ended, the keypad result is discarded,
                // the keypad task is posted, the text returns to the dark editing color and the
                // maker panel closes.
                if (MotionEvent.ACTION_UP == event.getAction() && !suppressNextTouch) {
                    encryptedPw = null;
                    if (uiHandler == null) {
                        uiHandler = new Handler();
                    }
                    uiHandler.postAtFrontOfQueue(hideKeypadTask);
                    pwEdit.setCursorVisible(true);
                    pwEdit.setTextColor(Color.parseColor("#484848"));
                    passwordMakerLayout.setVisibility(View.GONE);
                    return false;
                }
                // The ACTION_UP ending a long press only resets the flag, so the next tap opens
                // the keypad again.
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    suppressNextTouch = false;
                }
                return false;
            }
        });
        pwEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus opens the keypad as a tap does, which covers focus reached without
                // touching the field.
                if (hasFocus) {
                    encryptedPw = null;
                    if (uiHandler == null) {
                        uiHandler = new Handler();
                    }
                    uiHandler.postAtFrontOfQueue(hideKeypadTask);
                    pwLine.setBackgroundResource(R.drawable.line_inputbox_sel);
                } else {
                    pwLine.setBackgroundResource(R.drawable.line_inputbox_nor);

                }

            }
        });
        // The field ends with input type 129 (text with the password variation) and a dot
        // transformation, so its content starts masked.
        this.pwEdit.setInputType(1);
        this.pwEdit.setInputType(129);
        this.pwEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        this.saveButton = (Button) this.findViewById(R.id.btn_ok);
        this.saveButton.setOnClickListener(this);
        TextView tv_input_plz = (TextView) this.findViewById(R.id.tv_input_plz2);

        this.saveButton.setText(this.getString(R.string.saveInfo));
        idEdit.setEnabled(true);
        pwEdit.setEnabled(true);
        this.passwordMakerLayout = (RelativeLayout) findViewById(R.id.rl_password_maker);
        passwordMakerLayout.setVisibility(View.GONE);
        upperCheck = (CheckBox) this.findViewById(R.id.cb_upper);
        numberCheck = (CheckBox) this.findViewById(R.id.cb_number);
        specialCheck = (CheckBox) this.findViewById(R.id.cb_special);
        upperCheck.setOnClickListener(this);
        numberCheck.setOnClickListener(this);
        specialCheck.setOnClickListener(this);

        // Each option is read from its own preferences file (mode 0 is MODE_PRIVATE); the three
        // flags default to 1, meaning included.
        passwordLength = getSharedPreferences("password_len", 0).getInt("password_len", AppState.defaultPasswordLength);
        includeNumbers = getSharedPreferences("password_num", 0).getInt("password_num", 1);
        includeUpper = getSharedPreferences("pass_upper_lower", 0).getInt("pass_upper_lower", 1);
        includeSpecial = getSharedPreferences("pass_special", 0).getInt("pass_special", 1);

        this.lengthSeekBar = (SeekBar) this.findViewById(R.id.sb_passlength);
        this.lengthSeekBar.setOnSeekBarChangeListener(this);
        this.passLengthText = (TextView) this.findViewById(R.id.tv_state_length);
        this.makePasswordText = (TextView) this.findViewById(R.id.tv_make_password);
        int progress;
        SharedPreferences.Editor editor;
        // Each checkbox is set from its flag, and the same 0 or 1 is written back and committed,
        // so the preference exists even on first launch.
        if (includeNumbers == 0) {
            this.numberCheck.setChecked(false);
            editor = getSharedPreferences("password_num", 0).edit();
            editor.putInt("password_num", 0);
        } else {
            this.numberCheck.setChecked(true);
            editor = getSharedPreferences("password_num", 0).edit();
            editor.putInt("password_num", 1);
        }
        editor.commit();

        if (this.includeUpper == 0) {
            this.upperCheck.setChecked(false);
            progress = 0;
            editor = getSharedPreferences("pass_upper_lower", progress).edit();
            progress = 0;
            editor.putInt("pass_upper_lower", progress);
        } else {
            this.upperCheck.setChecked(true);
            progress = 0;
            editor = getSharedPreferences("pass_upper_lower", progress).edit();
            progress = 1;
            editor.putInt("pass_upper_lower", progress);
        }
        editor.commit();
        if (includeSpecial == 0) {
            this.specialCheck.setChecked(false);
            progress = 0;
            editor = getSharedPreferences("pass_special", progress).edit();
            progress = 0;
            editor.putInt("pass_special", progress);
        } else {
            this.specialCheck.setChecked(true);
            progress = 0;
            editor = getSharedPreferences("pass_special", progress).edit();
            progress = 1;
            editor.putInt("pass_special", progress);
        }
        editor.commit();
        progress = 0;
        // A stored length of 0 (or no value) is replaced by AppState.defaultPasswordLength before
        // the length is read again.
        int savedLength = getSharedPreferences("password_len", progress).getInt("password_len", progress);
        if (savedLength == 0) {
            editor = getSharedPreferences("password_len", MODE_PRIVATE).edit();
            editor.putInt("password_len", AppState.defaultPasswordLength);
            editor.commit();
        }
        this.passwordLength = getSharedPreferences("password_len", 0).getInt("password_len", AppState.defaultPasswordLength);
        this.passLengthText.setText(getString(R.string.state_password_len) + Integer.toString(passwordLength));
        // Inverse of progress / 100 + 6: a length of 10 gives progress 1000 - 600 = 400.
        progress = passwordLength * 100;
        this.lengthSeekBar.setProgress(progress - 600);

    }

    /**
     * Returns FillMode "Y" to the caller with RESULT_OK and closes through finishActivities, the
     * exit used after a successful save.
     */
    public void finishWithFillMode() {
        Intent intent = new Intent();
        intent.putExtra("FillMode", "Y");
        setResult(RESULT_OK, intent);
        finishActivities(RESULT_OK);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Closes the keypad and keyboard and clears focus from the other fields before
            // toggling the panel, so no input method covers it.
            case R.id.btn_makePass:
                hideSecureKeypad();
                setLayoutOffset(0);
                KeyboardHelper.hideKeyboardAndDismiss(this, this.idEdit, null);
                titleEdit.clearFocus();
                urlEdit.clearFocus();
                this.idEdit.clearFocus();
                // Opening the panel generates a preview at once; closing it keeps whatever is in
                // the password field.
                if (this.passwordMakerLayout.getVisibility() == View.GONE) {
                    passwordMakerLayout.setVisibility(View.VISIBLE);
                    refreshPasswordPreview();
                } else {
                    passwordMakerLayout.setVisibility(View.GONE);

                }
                // Input type 1 is plain text, so the generated password is readable; the hidden
                // cursor and gray color mark the field as not being edited.
                pwEdit.setInputType(1);
                pwEdit.setCursorVisible(false);
                pwEdit.setTextColor(Color.parseColor("#c3c3c3"));
                return;
            // Both leave without saving, returning FillMode "N".
            case R.id.btn_back:
            case R.id.tv_login_manager:
                Intent intent2 = new Intent();
                intent2.putExtra("FillMode", "N");
                setResult(RESULT_OK, intent2);
                finishActivities(RESULT_OK);
                return;
            case R.id.btn_statePass:
                // The type minus 1 equals 128 exactly when the type is 129 (password text), so
                // this branch switches from masked to plain-text mode.
                if (pwEdit.getInputType() - 1 == 128) {
                    pwEdit.setInputType(1);
                    pwVisible = false;
                    // With no keypad result, the typed text is turned into encryptedPw and the
                    // field shows it through AppUtils.maskAlternateChars; an empty field is left
                    // as it is.
                    if (encryptedPw == null || encryptedPw.equals("")) {
                        if (this.pwEdit.getText().toString() == null || pwEdit.getText().toString().equals("")) {
                        } else {
                            encryptedPw = com.melvivio.nfilter.util.NFilterUtils.getInstance().decodeToString(this.pwEdit.getText().toString().getBytes());
                            this.pwEdit.setText(AppUtils.maskAlternateChars(pwEdit.getText().toString()));
                        }
                    } else {
                        // With a keypad result, its decoded text is shown through the same
                        // alternate-character mask.
                        String solvedEncryptedPw = new String(com.melvivio.nfilter.util.NFilterUtils.getInstance().hashToBytes(this.encryptedPw));
                        pwEdit.setText(AppUtils.maskAlternateChars(solvedEncryptedPw));
                    }

                } else {
                    // Back to masked mode; the field text itself is not changed here.
                    pwEdit.setInputType(129);
                    pwVisible = true;
                }
                this.pwEdit.setSelection(this.pwEdit.length());
                // Any open keypad is closed so the toggled display is not overwritten by further
                // key input.
                if (secureKeypad.getKeypadVisibility() == View.VISIBLE) {
                    secureKeypad.hideWithCode(8);
                    hideSecureKeypad();
                }
                return;
            // Each checkbox case stores the new state in its preference file and flag, then breaks
            // to the refreshPasswordPreview call after the switch; the other cases return and skip
            // it.
            case R.id.cb_special:
                SharedPreferences.Editor editor;
                if (specialCheck.isChecked()) {
                    this.specialCheck.setChecked(true);
                    editor = getSharedPreferences("pass_special", 0).edit();
                    editor.putInt("pass_special", 1);
                    editor.commit();
                    includeSpecial = 1;
                    break;
                } else {
                    this.specialCheck.setChecked(false);
                    editor = getSharedPreferences("pass_special", 0).edit();
                    editor.putInt("pass_special", 0);
                }
                editor.commit();
                includeSpecial = 0;
                break;
            case R.id.cb_upper:
                if (this.upperCheck.isChecked()) {
                    this.upperCheck.setChecked(true);
                    editor = getSharedPreferences("pass_upper_lower", 0).edit();
                    editor.putInt("pass_upper_lower", 1);
                    editor.commit();
                    this.includeUpper = 1;
                    break;
                } else {
                    this.upperCheck.setChecked(false);
                    editor = getSharedPreferences("pass_upper_lower", 0).edit();
                    editor.putInt("pass_upper_lower", 0);
                }
                editor.commit();
                this.includeUpper = 0;
                break;
            case R.id.cb_number:
                if (this.numberCheck.isChecked()) {
                    this.numberCheck.setChecked(true);
                    editor = getSharedPreferences("password_num", 0).edit();
                    editor.putInt("password_num", 1);
                    editor.commit();
                    this.includeNumbers = 1;
                    break;
                } else {
                    this.numberCheck.setChecked(false);
                    editor = getSharedPreferences("password_num", 0).edit();
                    editor.putInt("password_num", 0);
                }
                editor.commit();
                this.includeNumbers = 0;
                break;
            case R.id.btn_ok:
                int id;
                // Checks run in order and the first failure picks the message: title, URL, empty
                // ID, ID shorter than AppState.idMaxLength, then empty password.
                if (titleEdit.getText().toString().equals("")) {
                    id = R.string.titleInputPlz;
                } else if (urlEdit.getText().toString().equals("")) {
                    id = R.string.urlInputPlz;
                } else if (idEdit.getText().toString().equals("")) {
                    id = R.string.IDInputPlz;
                } else if (idEdit.getText().toString().length() < AppState.idMaxLength) {
                    id = R.string.id_limit_message;
                } else {
                    if (!this.pwEdit.getText().toString().equals("")) {

                        // The site key and the idToSha256 digest of the ID, Base64-encoded, look
                        // up an existing local entry for this ID and site.
                        this.siteKey = ActivityNavigator.hashDomain(this.urlEdit.getText().toString().replaceAll("\\p{Space}", ""));
                        byte[] idEnc = DialogManager.lock.idToSha256(this.idEdit.getText().toString().getBytes());
                        // The match is kept in AppState.pendingEntry for the overwrite dialog and
                        // for reply 150 in update mode; onDestroy clears it.
                        AppState.pendingEntry = AppState.loginInfoDb.findEntry(Base64Codec.encode(idEnc), this.siteKey);
                        // An entry for this ID and site already exists: ask before overwriting it
                        if (AppState.pendingEntry != null) {
                            showDialog(1);
                            return;
                        } else {
                            savePartnerInfo();
                            return;
                        }
                    } else {
                        id = R.string.passwordInputPlz;
                    }
                }
                // Validation messages use dialog 7, which removes itself after 2000 ms; the button
                // texts are set as well, since onCreateDialog reads them from the shared fields.
                this.dialogMessage = this.getString(id);
                this.dialogPositiveText = this.getString(R.string.ok);
                this.dialogNegativeText = this.getString(R.string.cancel);
                this.showDialog(7);
                return;
            default:
                return;
        }
        // Reached only by the checkbox cases through break.
        refreshPasswordPreview();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The keypad is updated before the base class handles the new configuration.
        this.secureKeypad.update();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialogs built by the base class win; otherwise the id picks one below, and unknown ids
        // return null.
        Dialog dialog = super.onCreateDialog(id);
        if (dialog != null) {
            return dialog;
        }
        switch (id) {
            // Progress dialog owned by DialogManager, returned as is.
            case 990000:
                return DialogManager.progressDialog;

            // Overwrite confirmation shown when the save button finds an existing local entry.
            case 1:
                if (this.alertPopup == null) {
                    this.alertPopup = new AlertPopup(this);
                }

                this.alertPopup.setTitle(getString(R.string.popup_title_alert));
                this.alertPopup.setMessage(getString(R.string.overwrite_data));
                this.alertPopup.setPositiveButton(getString(R.string.overwrite), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(1);

                        // As in savePartnerInfo, a password typed on the keypad comes from
                        // encryptedPw (the field shows the keypad's stand-in characters).
                        String pwText = AppUtils.resolvePassword(encryptedPw, null, pwEdit.getText().toString());
                        // Builds the key halves and checksum the same way savePartnerInfo does, so
                        // reply 150 in update mode stores matching values.
                        pwKeyList = AppUtils.splitEncryptedHalves(pwText);
                        pwChecksum = DialogManager.lock.checkPassWord(pwText.getBytes());
                        idKeyList = AppUtils.splitAndEncrypt(idEdit.getText().toString());
                        // Sends an update keyed on the mail value of the found entry, with the
                        // password's element 0 and the ID's element 1, the same halves
                        // sendRegister uses.
                        PacketSender.sendUpdate(AppState.pendingEntry.mail, pwKeyList.get(0), idKeyList.get(1), urlEdit.getText().toString().replaceAll("\\p{Space}", ""));

                    }

                });
                this.alertPopup.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(1);
                    }

                });
                this.alertPopup.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(1);
                    }

                });
                return this.alertPopup;

            // Plain alert whose buttons and cancel only close it; savePartnerInfo uses it for a
            // failed save.
            case 2:
                if (this.alertPopup == null) {
                    this.alertPopup = new AlertPopup(this);
                }

                this.alertPopup.setTitle(getString(R.string.popup_title_alert));
                this.alertPopup.setMessage(this.dialogMessage);
                this.alertPopup.setPositiveButton(this.dialogPositiveText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(2);
                    }

                });
                this.alertPopup.setNegativeButton(this.dialogNegativeText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(2);
                    }

                });
                this.alertPopup.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(2);
                    }

                });
                return this.alertPopup;

            // The positive button here restarts from Intro and closes this screen with FillMode
            // "Y".
            case 3:
                if (this.alertPopup == null) {
                    this.alertPopup = new AlertPopup(this);
                }

                this.alertPopup.setTitle(getString(R.string.popup_title_alert));
                this.alertPopup.setMessage(this.dialogMessage);
                this.alertPopup.setPositiveButton(this.dialogPositiveText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(3);
                        // AppState.appContext is used as the context for the Intro intent.
                        startActivity(new Intent(AppState.appContext, Intro.class));

                        finishWithFillMode();
                    }

                });
                this.alertPopup.setNegativeButton(this.dialogNegativeText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(3);
                    }

                });
                this.alertPopup.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(3);
                    }

                });
                return this.alertPopup;

            // Single-button alert that only closes.
            case 4:
                if (this.alertPopup == null) {
                    this.alertPopup = new AlertPopup(this);
                }

                this.alertPopup.setTitle(getString(R.string.popup_title_alert));
                this.alertPopup.setMessage(this.dialogMessage);
                this.alertPopup.setSingleButton(this.dialogPositiveText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(4);
                    }

                });
                this.alertPopup.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(4);
                    }

                });
                return this.alertPopup;
            // The single button closes the screen with FillMode "Y", while cancelling only
            // dismisses the popup.
            case 5:
                if (this.alertPopup == null) {
                    this.alertPopup = new AlertPopup(this);
                }

                this.alertPopup.setTitle(getString(R.string.popup_title_alert));
                this.alertPopup.setMessage(this.dialogMessage);
                this.alertPopup.setSingleButton(this.dialogPositiveText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(5);
                        finishWithFillMode();
                    }

                });
                this.alertPopup.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(5);

                    }

                });
                return this.alertPopup;
            // Message toast used after a successful save: after 2000 ms the timer task removes it
            // on the UI thread and leaves with FillMode "Y".
            case 6:
                if (this.messageDialog2 == null) {
                    this.messageDialog2 = new ToastDialog(this);
                }
                this.messageDialog2.setMessage(this.dialogMessage);
                // Closes the message after two seconds and leaves the screen
                this.dialogTimerTask = new TimerTask() {
                    // TimerTask.run executes on the Timer's own thread; the dialog is removed and
                    // the screen finishes with FillMode "Y" on the UI thread.
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(6);

                                finishWithFillMode();
                            }
                        });
                    }
                };
                // One Timer is created lazily and shared by dialogs 6 and 7; onDestroy cancels it,
                // which also drops any pending task.
                if (this.dialogTimer == null) {
                    this.dialogTimer = new Timer();
                }
                this.dialogTimer.schedule(this.dialogTimerTask, 2000L);
                return this.messageDialog2;

            // Toast for validation messages; its timer task removes dialog 7 after 2000 ms without
            // leaving the screen.
            case 7:
                if (this.messageDialog2 == null) {
                    this.messageDialog2 = new ToastDialog(this);
                }
                this.messageDialog2.setMessage(this.dialogMessage);
                this.dialogTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        removeDialog(7);

                    }
                };
                if (this.dialogTimer == null) {
                    this.dialogTimer = new Timer();
                }
                this.dialogTimer.schedule(this.dialogTimerTask, 2000L);
                return this.messageDialog2;

            // Session-end alert: both the button and cancel clear AppState.sessionToken, start
            // Intro and finish with code 1.
            case 11004:
                if (this.alertPopup == null) {
                    this.alertPopup = new AlertPopup(this);
                }

                this.alertPopup.setTitle(getString(R.string.password_err));
                this.alertPopup.setMessage(getString(R.string.session_end));
                this.alertPopup.setSingleButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(11004);

                        AppState.sessionToken = null;

                        startActivity(new Intent(AppState.appContext, Intro.class));
                        finishActivities(1);
                    }

                });
                this.alertPopup.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(11004);

                        AppState.sessionToken = null;

                        startActivity(new Intent(AppState.appContext, Intro.class));
                        finishActivities(1);
                    }

                });
                return this.alertPopup;

            // Password maker dialog. The button labelled with the cancel text only closes it, and
            // the one labelled ok copies the generated password in if there is one.
            case 8:
                if (this.passwordMakerDialog == null) {
                    this.passwordMakerDialog = new PasswordMakerDialog(this);
                }

                this.passwordMakerDialog.showConfirmButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(8);

                    }
                });
                this.passwordMakerDialog.showCloseButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(8);
                        if (passwordMakerDialog.getPassword() == null) {

                        } else {
                            // Clearing encryptedPw makes the save use the field text; switching
                            // the input type to 1 and then 129 leaves the new text masked.
                            encryptedPw = "";
                            pwEdit.setText(passwordMakerDialog.getPassword());
                            pwEdit.setInputType(1);
                            pwEdit.setInputType(129);

                        }
                    }
                });
                return this.passwordMakerDialog;

        }
        return dialog;

    }

    @Override
    public void onDestroy() {
        // Hides an open keypad, stops the dialog timer and drops the key halves and pending entry
        // so nothing from this screen carries into the next save.
        super.onDestroy();
        if (this.secureKeypad.getKeypadVisibility() == View.VISIBLE) {
            this.secureKeypad.hideWithCode(8);
        }
        if (this.dialogTimer != null) {
            this.dialogTimer.cancel();
            this.dialogTimer = null;
        }
        if (this.pwKeyList != null) {
            this.pwKeyList.clear();
            this.pwKeyList = null;
        }
        if (this.idKeyList != null) {
            this.idKeyList.clear();
            this.idKeyList = null;
        }
        if (AppState.pendingEntry != null) {
            AppState.pendingEntry = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Hardware back behaves like the back button, returning FillMode "N"; other keys go to the
        // base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent();
            intent.putExtra("FillMode", "N");
            setResult(RESULT_OK, intent);
            finishActivities(RESULT_OK);
            return false;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean onLongClick(View view) {
        // Marks the touch ending this long press to be ignored, then clears the password and any
        // keypad result. Returning false does not consume the long click.
        suppressNextTouch = true;
        if (this.secureKeypad.getKeypadVisibility() == View.VISIBLE) {
            this.secureKeypad.hideWithCode(8);
            hideSecureKeypad();
        }
        encryptedPw = "";
        this.pwEdit.setText("");
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.secureKeypad.getKeypadVisibility() == View.VISIBLE) {
            this.secureKeypad.hideWithCode(8);
        }
        // Besides hiding the keypad, stops its headset receiver while the screen is in the
        // background.
        this.secureKeypad.stopHeadsetReceiver();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Integer division maps progress to length: 350 gives 3 + 6 = 9, and 0 gives 6.
        this.passwordLength = progress / 100 + 6;
        this.passLengthText.setText(this.getString(R.string.state_password_len) + " " + Integer.toString(this.passwordLength));
        // Regenerates only when the length actually changes; lastPasswordLength starts at 0, so
        // the first change always regenerates. A failure clears the preview instead of crashing.
        if (this.lastPasswordLength != this.passwordLength) {
            this.lastPasswordLength = this.passwordLength;
            try {
                refreshPasswordPreview();
            } catch (Exception exception) {
                this.makePasswordText.setText("");

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Creates a CertTranHandler bound to messageHandler each time the screen resumes, as
        // savePartnerInfo does before sending.
        new CertTranHandler(this.messageHandler);

    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {

    }

    /**
     * Snaps the seek bar to the nearest step and stores the chosen password length.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Snaps the released bar to the nearest hundred: 0–50 gives 0, 51–150 gives 100, 151–250
        // gives 200, and so on up to 600. For example, 237 snaps to 200, a length of 8.
        int tempProgress = 0;
        if (seekBar.getProgress() <= 50) {
            seekBar.setProgress(0);
            tempProgress = 0;
        } else {
            // Each pair of tests accepts up to the upper bound, so this branch covers 51–150.
            if (seekBar.getProgress() <= 100 || seekBar.getProgress() <= 150) {
                seekBar.setProgress(100);
                tempProgress = 100;
            } else {
                if (seekBar.getProgress() <= 200 || seekBar.getProgress() <= 250) {
                    seekBar.setProgress(200);
                    tempProgress = 200;
                } else {
                    if (seekBar.getProgress() <= 300 || seekBar.getProgress() <= 350) {
                        seekBar.setProgress(300);
                        tempProgress = 300;
                    } else {
                        if (seekBar.getProgress() <= 400 || seekBar.getProgress() <= 450) {
                            seekBar.setProgress(400);
                            tempProgress = 400;
                        } else {
                            if (seekBar.getProgress() <= 500 || seekBar.getProgress() <= 550) {
                                seekBar.setProgress(500);
                                tempProgress = 500;
                            } else {
                                if (seekBar.getProgress() <= 600) {
                                    seekBar.setProgress(600);
                                    tempProgress = 600;
                                } else {
                                    tempProgress = 0;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Same mapping as onProgressChanged; the snapped length is then saved so the next visit
        // restores it.
        this.passwordLength = tempProgress / 100 + 6;
        this.passLengthText.setText(this.getString(R.string.state_password_len) + " " + Integer.toString(this.passwordLength));
        if (this.lastPasswordLength != this.passwordLength) {
            this.lastPasswordLength = this.passwordLength;
            try {
                refreshPasswordPreview();
            } catch (Exception exception) {
                this.makePasswordText.setText("");

            }
        }
        SharedPreferences.Editor editor = getSharedPreferences("password_len", 0).edit();
        editor.putInt("password_len", this.passwordLength);
        editor.commit();
    }

    /**
     * Last length that triggered a preview, shared by onProgressChanged and onStopTrackingTouch so
     * the same length is not regenerated twice.
     */
    int lastPasswordLength = 0;

    /**
     * Prepares the encrypted ID and password halves and sends the site registration request.
     */
    public void savePartnerInfo() {
        try {
            // Shows a non-cancelable progress message while the registration request is prepared
            // and sent.
            DialogManager.showMessage(this, this.getString(R.string.setInfoPw), false);

            // The URL without whitespace and the site key are stored in AppState for the reply
            // handlers; siteKey must already be set by the save button before this runs.
            AppState.currentDomainHash = null;
            AppState.currentUrl = this.urlEdit.getText().toString().replaceAll("\\p{Space}", "");
            AppState.currentDomainHash = this.siteKey;
            this.pwChecksum = 0;

            // A keypad result takes priority: it is decoded and then split and checksummed;
            // otherwise the field text is used directly.
            if (encryptedPw != null && !encryptedPw.equals("")) {
                String existPw = new String(com.melvivio.nfilter.util.NFilterUtils.getInstance().hashToBytes(encryptedPw));
                pwKeyList = AppUtils.splitEncryptedHalves(existPw);
                pwChecksum = DialogManager.lock.checkPassWord(existPw.getBytes());
            } else {
                pwKeyList = AppUtils.splitEncryptedHalves(pwEdit.getText().toString());
                pwChecksum = DialogManager.lock.checkPassWord(this.pwEdit.getText().toString().getBytes());
            }

            // The ID is split and encrypted in the same two-element form as the password.
            idKeyList = AppUtils.splitAndEncrypt(this.idEdit.getText().toString());
            DialogManager.showMessage(AppState.appContext, this.getString(R.string.setInfoPw), false);
            // The halves sent to the server are also kept in AppState.pendingIdBytes and
            // pendingPwBytes.
            AppState.pendingIdBytes = idKeyList.get(1);
            AppState.pendingPwBytes = pwKeyList.get(0);
            new CertTranHandler(this.messageHandler);
            DialogManager.showMessage(AppState.appContext, this.getString(R.string.setInfoPw), false);
            // Sends the password's element 0, the ID's element 1 and the URL without whitespace,
            // with "2" as the final argument; the outcome arrives later in messageHandler.
            PacketSender.sendRegister(pwKeyList.get(0), idKeyList.get(1), urlEdit.getText().toString().replaceAll("\\p{Space}", ""), "2");

        } catch (Exception e) {
            // Any exception clears the stored site hash, closes the progress message and shows
            // save_fail in dialog 2.
            AppState.currentDomainHash = null;
            // 계정정보저장중오류가발생했습니다.
            DialogManager.dismissMessageDialog();
            this.dialogMessage = this.getString(R.string.save_fail);
            this.dialogPositiveText = this.getString(R.string.ok);
            this.dialogNegativeText = this.getString(R.string.cancel);
            this.showDialog(2);
        }
    }

    public ToastDialog messageDialog2 = null;
    private TimerTask dialogTimerTask = null;
    private Timer dialogTimer = null;
    /**
     * Receives server replies: message.what picks the reply type and arg1 its result code.
     * CertTranHandler gets the first look, and a message it handles goes no further.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            if (CertTranHandler.handleMessage(message)) {
                return;
            }

            int command = message.what;
            switch (command) {
                // Reply 156 closes the progress message; with result 8600 the URL field is
                // replaced by the message text, and 8601 changes nothing.
                case 156:
                    DialogManager.dismissMessageDialog();
                    switch (message.arg1) {
                        case 8600:
                            int i = message.arg2;
                            String recommendUrl = message.obj.toString();
                            urlEdit.setText(recommendUrl);
                            break;
                        case 8601:
                            i = message.arg2;
                            String ex = message.obj.toString();

                            break;
                    }
                    break;

                case 150:
                    // Store the saved account locally once every field is filled in
                    if (idEdit != null && !idEdit.getText().toString().equals("")) {
                        if (titleEdit != null && !titleEdit.getText().toString().equals("")) {
                            if (urlEdit != null && !urlEdit.getText().toString().equals("")) {
                                if (pwEdit != null && !pwEdit.getText().toString().equals("")) {
                                    // Runs only when the ID, title, URL and password fields all
                                    // have text; otherwise the message is just dismissed at the
                                    // end of this case.
                                    DialogManager.dismissMessageDialog();
                                    // Results 8100–8103 write the saved account to the local
                                    // database and then send sendSaveComplete; any other result
                                    // stops here.
                                    switch (message.arg1) {
                                        case 8100:
                                        case 8101:
                                        case 8102:
                                        case 8103:
                                            int index = message.arg2;
                                            String recordHash = message.obj.toString();
                                            // pendingMode was set by the reply that started the
                                            // lookup: 1 after 141/7200 (overwrite), 2 after
                                            // 135/6700 (new entry).
                                            int mode = pendingMode;

                                            Editable siteListTitle = titleEdit.getText();
                                            // Update mode rewrites the row found by the overwrite
                                            // check, keyed on its domain and idHash, with the
                                            // masked ID, the new ID digest, the locally kept
                                            // halves, the record hash from the reply and the
                                            // checksum.
                                            if (mode == 1) {
                                                String textField = siteListTitle.toString();
                                                AccountInfo entry = AppState.pendingEntry;
                                                String normalizedDomain = ActivityNavigator.hashDomain(urlEdit.getText().toString().replaceAll("\\p{Space}", ""));
                                                byte[] encIdBytes = DialogManager.lock.idToSha256(idEdit.getText().toString().getBytes());
                                                AppState.loginInfoDb.updateEntry(entry.domain, entry.idHash, AppUtils.maskSecondHalf(idEdit.getText().toString()), Base64Codec.encode(encIdBytes), normalizedDomain, textField, idKeyList.get(
                                                        0), pwKeyList.get(1), urlEdit.getText().toString().replaceAll("\\p{Space}", ""), AppState.currentDomainHash, AppState.cardSerial, recordHash, pwChecksum);
                                                // The cached sorted list is reloaded so later reads
                                                // in AppState see the update.
                                                AppState.cachedEntries = AppState.loginInfoDb.reloadSorted();
                                            } else {
                                                String t = siteListTitle.toString().equals("") ? siteKey : titleEdit.getText().toString();
                                                // Rows for this site key with a null mail value are
                                                // deleted first; orgIndex keeps the index of the
                                                // last one deleted, or 0 if none. With such rows at
                                                // indexes 3 and 5, both go and the new row takes
                                                // index 5.
                                                ArrayList<AccountInfo> siteRecords = AppState.loginInfoDb.loadByNormalizedDomain(siteKey);
                                                int orgIndex = 0;
                                                if (siteRecords != null) {
                                                    for (int i = 0; i < siteRecords.size(); i++) {
                                                        if (siteKey != null && siteRecords.get(i).domain != null && siteRecords.get(i).domain.equals(siteKey) && siteRecords.get(i).mail == null) {
                                                            orgIndex = siteRecords.get(i).index;
                                                            AppState.loginInfoDb.deleteEntry(siteRecords.get(i).index, siteRecords.get(i).domain);
                                                        }
                                                    }
                                                }

                                                // The password text that arrived with reply 135/6700
                                                // is stored with the new row.
                                                String pw = AppState.pendingPassword;
                                                byte[] eIdBytes = DialogManager.lock.idToSha256(idEdit.getText().toString().getBytes());

                                                // Inserts the new row with the ID's element 0 and
                                                // the password's element 1, the record hash from the
                                                // reply and the type "web".
                                                AppState.loginInfoDb.insertEntry("", orgIndex, AppUtils.maskSecondHalf(idEdit.getText().toString()), Base64Codec.encode(eIdBytes),
                                                        idKeyList.get(0), pwKeyList.get(1), siteKey, t, urlEdit.getText().toString().replaceAll("\\p{Space}", "").trim(), recordHash, AppState.currentDomainHash, pw, "web", pwChecksum);
                                                // Save mode 2 is set only on the insert path.
                                                AppState.saveMode = 2;
                                            }
                                            PacketSender.sendSaveComplete();
                                            return;
                                        default:
                                            return;
                                    }
                                }
                            }
                        }
                    }
                    // Reached when a required field is empty; the progress message is still
                    // dismissed.
                    DialogManager.dismissMessageDialog();
                    break;

                case 135:
                    switch (message.arg1) {
                        case 6700:

                            // Result 6700 stores the message text as the pending password,
                            // switches to insert mode and looks up records for the site key; the
                            // reply to that lookup reaches case 150.
                            AppState.pendingPassword = message.obj.toString();

                            pendingMode = 2;

                            PacketSender.sendLookup(siteKey, -1, false, "InputIdPwView_Inner");
                            break;
                        default:
                            // Any other result shows dialog 5, whose button closes the screen with
                            // FillMode "Y".
                            DialogManager.dismissMessageDialog();
                            dialogMessage = getString(R.string.unknown_error);
                            dialogPositiveText = getString(R.string.dialog_btn_exit);
                            dialogNegativeText = getString(R.string.dialog_btn_exit);
                            showDialog(5);
                            break;
                    }
                    break;
                case 140:
                    DialogManager.dismissMessageDialog();
                    switch (message.arg1) {
                        // Results 7100–7103 choose a message and show it in dialog 6, which closes
                        // the screen after two seconds; other results are ignored apart from the
                        // dismissed progress message.
                        case 7100:
                            dialogMessage = getString(R.string.itbackup);
                            break;
                        case 7101:
                        case 7102:
                        case 7103:
                            dialogMessage = getString(R.string.save_ok);

                            break;
                        default:
                            return;
                    }
                    dialogPositiveText = getString(R.string.ok);
                    dialogNegativeText = getString(R.string.ok);
                    showDialog(6);
                    break;
                case 141:
                    switch (message.arg1) {
                        case 7200:
                            // Result 7200 switches to update mode and looks up the hashed URL with
                            // 0 as the second argument; the progress message stays open until the
                            // next reply.
                            pendingMode = 1;
                            PacketSender.sendLookup(ActivityNavigator.hashDomain(urlEdit.getText().toString().replaceAll("\\p{Space}", "")), 0, false, "InputIdPwView_Inner");
                            return;
                        case 7201:
                            DialogManager.dismissMessageDialog();
                            // Failure results show confirm dialog 5 with save_fail or
                            // unknown_error.
                            showConfirmDialog(5, getString(R.string.popup_title_alert), getString(R.string.save_fail), getString(R.string.ok), getString(R.string.dialog_btn_exit));
                            break;
                        case 7202:
                            DialogManager.dismissMessageDialog();
                            showConfirmDialog(5, getString(R.string.popup_title_alert), getString(R.string.unknown_error), getString(R.string.ok), getString(R.string.dialog_btn_exit));
                            break;
                        default:
                            DialogManager.dismissMessageDialog();
                            showConfirmDialog(5, getString(R.string.popup_title_alert), getString(R.string.unknown_error), getString(R.string.ok), getString(R.string.dialog_btn_exit));
                            break;
                    }
                    break;
                case 145:
                    switch (message.arg1) {

                        case 7600:
                            // Result 7600 sends the next step without showing anything; 7601–7603
                            // report success through dialog 6, which leaves the screen after two
                            // seconds.
                            PacketSender.sendCompletionStep();
                            break;
                        case 7601:
                        case 7602:
                        case 7603:
                            dialogMessage = getString(R.string.save_ok);
                            dialogPositiveText = getString(R.string.ok);
                            dialogNegativeText = getString(R.string.ok);
                            showDialog(6);
                            break;

                    }
                    break;
            }

        }

    };

}
