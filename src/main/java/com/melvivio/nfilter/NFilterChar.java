/*
 * Runs a full-screen character-input activity: it reads its settings from the launching intent,
 * builds an input view and an on-screen keypad, shows the typed characters masked, and returns the
 * collected values to the caller in a result intent. Setup runs as a chain of handler messages,
 * and each step posts the next: 2 reads the extras, 1 inflates the layout, 4 builds the keypad
 * state and controller, 3 builds the input view, 5 wires the buttons, and 6 applies the layout for
 * the current orientation. The keypad reports each change through onResult. onResult updates the
 * stored values and the displayed text, then schedules message 100 to hide the newest visible
 * character two seconds later. Confirm, cancel and back all call setResult and then close the
 * activity, and finish drops any pending mask message and resets the keypad key.
 */
package com.melvivio.nfilter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.method.KeyListener;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melvivio.nfilter.command.view.CommandData;
import com.melvivio.nfilter.command.view.ResultListener;
import com.melvivio.nfilter.util.DebugLogger;
import com.melvivio.nfilter.util.NFilterUtils;
import com.melvivio.nfilter.util.ViewWrapper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own keypad result listener, message listener and key listener; the key-listener
 * methods consume every key event, so only the on-screen keypad feeds input.
 */
public class NFilterChar extends Activity implements ResultListener, KeyListener, MessageListener, KeypadCallback {

    private ConverterHolder sdkInstance;
    private KeyboardHelper keyboardHelper = null;
    private String captionText = "";
    private String message = "";
    /**
     * Holds the launching intent object itself, so the extras added on confirm go into the same
     * intent the caller sent.
     */
    private Intent resultIntent = null;        // 리턴되는 intent
    private String appPackage = "";
    /**
     * Set in initKeyboard and re-attached to keyboardHelper by each orientation layout step.
     */
    public KeypadController keypadController = null;
    private boolean useDirectLayout = true;
    private boolean includeInput = false;
    private boolean showIcon = false;
    private boolean showNotice = false;
    private boolean flagged = false;
    /**
     * Set from each keypad result; when true the whole entry is shown as bullets whatever the
     * inputMode.
     */
    private boolean locked = false;
    private String overlayColor = null;
    private String textColor = null;
    private String panelColor = null;
    private String subtitleText = "";
    private String subtitleColor = null;
    private int subtitleSize = 0;
    private String iconSpec = null;
    private String backgroundImage = null;
    private boolean useImage = false;
    /**
     * Display mode read from the intent: 0 shows the whole entry, 2 hides all of it, and any other
     * value shows only the newest character until the delayed mask message hides it.
     */
    private int inputMode = 1;
    private int textSize = 0;
    private int textUnit = 0;
    private int inputTextSize = 0;
    private int fixedHeight = 0;
    private int inputGravity = 0x03;
    private String cachedText = "";
    private boolean noticeFlag = false;
    /**
     * When true, onResult swaps one character for another in the display text just before it is
     * set on the view.
     */
    private boolean replaceBullets = false;
    private boolean mirrored = false;
    private boolean showBitmap = false;
    private Bitmap bitmap = null;
    private String localeTag = null;
    private boolean useCustomKeypad = false;
    private int customColumns = 0;
    private int customRows = 0;
    private boolean useLocale = false;
    private boolean connected = false;
    private String leftButtonLabel = null;
    private String rightButtonLabel = null;
    private String inputSizeText = null;
    private int maxAttempts = 0;
    private int attemptCount = 0;
    private boolean allowRetry = false;
    private boolean focusable = false;
    private String fontPath = "";
    private int panelWidth = 0;
    private int leftMarginValue = 0;
    private int rightMarginValue = 0;
    private int gravityValue = 1;
    private boolean wideKeys = true;
    private boolean scrollable = true;
    private int index = 0;
    private boolean dirty = false;
    private byte[] salt = null;
    private String prefix = null;
    private int level = 0;
    private int position = 0;
    private String signatureText = null;
    private boolean compactMode = true;
    private boolean finished = false;
    private boolean ready = false;
    private long timeoutValue = 4634733121445232331L;
    private boolean visible = false;
    /**
     * Used when the intent supplies no value or a blank string; passed on to FilterState in
     * initKeyboard.
     */
    private int bufferSize = 64;
    private HashMap<Integer, String> labels = null;
    private String description = null;
    private String[] keys = new String[2];
    private String[] values = new String[2];
    /**
     * When true, a newest character equal to one specific value is shown as a bullet instead of in
     * clear.
     */
    private boolean maskEnabled = false;

    private boolean enabled = true;
    private boolean running = false;
    /**
     * Passed to FilterState as its clickable setting; when false and a controller already exists,
     * initKeyboard keeps that controller and reports the layout change to it.
     */
    private boolean reuseKeypad = true;
    private String url = null;
    private String mimeType = null;
    private boolean cached = false;
    private boolean busy = false;
    private int minSize = 0;
    private String encoding = null;
    private String tag = null;

    /**
     * Carries both the setup chain and the delayed mask message 100; cleared in onDestroy.
     */
    public Handler handler = null;

    private boolean secureInput = false;
    private byte[] payload = null;
    private boolean pressed = false;
    private String titleText = null;
    private boolean hovered = false;
    private long delay = 100L;

    private InputLayoutManager inputLayout = null;            //	Main layout for input
    /**
     * Newest keypad label from onResult; its hashToBytes form is what gets displayed and, when
     * tagValue is set, what confirm returns.
     */
    private String rawInput = null;
    private String sessionData = null;
    private String storedInput = "";
    private int inputLength = 0; //	입력된 문자 갯수
    private byte[] encryptedBytes = null;
    private String tagValue = null;
    private String secretValue = null;
    private String secondaryData = null;
    /**
     * Set only in the non-direct layout branches; the posted runnables read it after layout to
     * find its position.
     */
    private View selectedView = null;

    /**
     * The handler is built here rather than in onCreate because onCreate posts to it right away.
     */
    public NFilterChar() {
        handler = new WeakMessageHandler(this);
    }

    private void setUpKeypad() {
        // Returns early when the view already exists, so a repeated message 3 neither builds a
        // second layout nor restarts the chain at message 5.
        if (inputLayout != null) return;
        // Main Layout - keyboard will be injected to this layout.
        inputLayout = new InputLayoutManager(this, appPackage);
        inputLayout.footerText = captionText;
        DebugLogger.log(XorStringDecoder.decode("")
                , XorStringDecoder.decode("") + textSize + XorStringDecoder.decode("") + fixedHeight + XorStringDecoder.decode("") + inputGravity);
        inputLayout.titleSize = textSize;
        inputLayout.titleSizeUnit = textUnit;
        inputLayout.inputTextSize = inputTextSize;
        inputLayout.inputHeight = fixedHeight;
        inputLayout.inputGravity = inputGravity;
        inputLayout.mirrored = mirrored;
        inputLayout.hasBitmap = showBitmap;
        inputLayout.backgroundBitmap = bitmap;
        inputLayout.readOnly = focusable;
        inputLayout.messageText = subtitleText;
        inputLayout.messageColor = subtitleColor;
        // The optional settings below are copied only when the intent supplied them, so
        // InputLayoutManager keeps its own defaults otherwise; for example, a subtitle size of 0
        // leaves messageSize untouched.
        if (subtitleSize != 0) {
            inputLayout.messageSize = subtitleSize;
        }
        inputLayout.dualInput = showIcon;
        inputLayout.hasImage = useImage;
        if (overlayColor != null) {
            inputLayout.backgroundColor = overlayColor;
        }

        if (panelColor != null) {
            inputLayout.panelColor = panelColor;
        }

        if (textColor != null) {
            inputLayout.titleColor = textColor;
        }

        // An empty string counts as unset for these two values.
        if (!iconSpec.equals("")) {
            inputLayout.imageSpec = iconSpec;
        }

        if (!backgroundImage.equals("")) {
            inputLayout.backgroundImage = backgroundImage;
        }

        if (leftButtonLabel != null) {
            inputLayout.widthSpec = leftButtonLabel;
        }

        if (rightButtonLabel != null) {
            inputLayout.heightSpec = rightButtonLabel;
        }

        if (inputSizeText != null) {
            inputLayout.sizeSpec = inputSizeText;
        }

        // Width, margins, gravity and minimum height are copied only when positive; zero or
        // negative values keep the layout defaults.
        if (panelWidth > 0) {
            inputLayout.sidePanelWidth = panelWidth;
        }

        if (leftMarginValue > 0) {
            inputLayout.sidePanelLeftMargin = leftMarginValue;
        }

        if (rightMarginValue > 0) {
            inputLayout.sidePanelRightMargin = rightMarginValue;
        }

        if (gravityValue > 0) {
            inputLayout.sidePanelGravity = gravityValue;
        }

        if (minSize > 0) {
            inputLayout.minHeight = minSize;
        }

        // initViews must run after every field above is set, since it builds the views from them;
        // message 5 then wires listeners onto the buttons it created.
        inputLayout.initViews();
        handler.sendEmptyMessage(5);
    }

    /**
     * Static accessors like this one let the anonymous listeners and posted runnables read private
     * fields through an explicit activity reference.
     */
    public static String getSessionData(NFilterChar nFilterCharMaster) {
        return nFilterCharMaster.sessionData;
    }

    /**
     * Reads the package name that every later getIdentifier lookup uses; setupViews calls it
     * before resolving the layout. A NameNotFoundException is only logged and leaves appPackage at
     * its previous value.
     */
    private void loadPackageName() {
        try {
            appPackage = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
            if (appPackage.equals("") && appPackage.equals(null)) {
                DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode(""));
                return;
            }
        } catch (PackageManager.NameNotFoundException ex) {
            DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + ex);
        }
    }

    public static boolean isSecureInput(NFilterChar logo) {
        return logo.secureInput;
    }

    public static String getAppPackage(NFilterChar logo) {
        return logo.appPackage;
    }

    /**
     * Copies every launch extra into fields and runs two side checks along the way: a flagged
     * launch starts ActivityStateChecker, and showNotice calls checkAndNotify before the rest of
     * the extras are read.
     */
    private void readIntentExtras() {
        resultIntent = getIntent();
        localeTag = resultIntent.getStringExtra(XorStringDecoder.decode(""));
        useLocale = resultIntent.getBooleanExtra(XorStringDecoder.decode(""), false);
        salt = resultIntent.getByteArrayExtra(XorStringDecoder.decode(""));
        prefix = StringUtils.orEmpty(resultIntent.getStringExtra(XorStringDecoder.decode("")));
        payload = resultIntent.getByteArrayExtra(XorStringDecoder.decode(""));

        // Both checks below only log when an extra is absent; reading continues either way.
        if (resultIntent.getByteArrayExtra(XorStringDecoder.decode("")) == null) {
            DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + resultIntent.getByteArrayExtra(XorStringDecoder.decode("")));
        }

        if (resultIntent.getStringExtra(XorStringDecoder.decode("")) == null) {
            DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + resultIntent.getStringExtra(XorStringDecoder.decode("")));
        }

        level = resultIntent.getIntExtra(XorStringDecoder.decode(""), 0);
        position = resultIntent.getIntExtra(XorStringDecoder.decode(""), 0);
        signatureText = resultIntent.getStringExtra(XorStringDecoder.decode(""));
        compactMode = resultIntent.getBooleanExtra(XorStringDecoder.decode(""), true);
        resultIntent.getBooleanExtra(XorStringDecoder.decode(""), true);
        finished = resultIntent.getBooleanExtra(XorStringDecoder.decode(""), false);
        useCustomKeypad = resultIntent.getBooleanExtra(XorStringDecoder.decode(""), false);
        customColumns = resultIntent.getIntExtra(XorStringDecoder.decode(""), 0);
        customRows = resultIntent.getIntExtra(XorStringDecoder.decode(""), 0);
        showIcon = resultIntent.getBooleanExtra(XorStringDecoder.decode(""), false);
        useImage = resultIntent.getBooleanExtra(XorStringDecoder.decode(""), false);
        includeInput = resultIntent.getBooleanExtra(XorStringDecoder.decode(""), false);
        captionText = StringUtils.orEmpty(resultIntent.getStringExtra(XorStringDecoder.decode("")));
        message = StringUtils.orEmpty(resultIntent.getStringExtra(XorStringDecoder.decode("")));
        flagged = resultIntent.getBooleanExtra(XorStringDecoder.decode(""), false);

        // Runs before the remaining extras are read, so the checker sees only the fields set up to
        // this point.
        if (flagged == true) {
            ActivityStateChecker checker = new ActivityStateChecker(this);
            checker.launchAndCheck(true);
        }
        focusable = resultIntent.getBooleanExtra(XorStringDecoder.decode(""), false);
        subtitleText = StringUtils.orEmpty(resultIntent.getStringExtra(XorStringDecoder.decode("")));
        subtitleColor = StringUtils.orEmpty(resultIntent.getStringExtra(XorStringDecoder.decode("")));
        subtitleSize = resultIntent.getIntExtra(XorStringDecoder.decode(""), 0);

        // A blank or missing value falls back to 64. A non-numeric one makes parseInt throw, and
        // onMessageReceived only prints the exception, so message 1 is never sent and the screen
        // is not built.
        String bufferSizeString = StringUtils.orEmpty(resultIntent.getStringExtra(XorStringDecoder.decode(""))).trim();
        bufferSize = !bufferSizeString.equals("") ? Integer.parseInt(bufferSizeString) : 64;

        useDirectLayout = resultIntent.getBooleanExtra(XorStringDecoder.decode(""), true);

        ready = resultIntent.getBooleanExtra(XorStringDecoder.decode(""), false);
        noticeFlag = resultIntent.getBooleanExtra(XorStringDecoder.decode(""), false);
        showNotice = resultIntent.getBooleanExtra(XorStringDecoder.decode(""), false);

        // This may show a notice dialog while the extras are still being read.
        if (showNotice == true) {
            checkAndNotify(noticeFlag);
        }

        String inputModeString = StringUtils.orEmpty(resultIntent.getStringExtra(XorStringDecoder.decode("")));
        DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + inputModeString);
        // inputMode keeps its default of 1 when the extra is blank; the same parseInt failure rule
        // as for bufferSize applies.
        if (!inputModeString.equals("")) {
            inputMode = Integer.parseInt(inputModeString);
        }

        overlayColor = StringUtils.orEmpty(resultIntent.getStringExtra(XorStringDecoder.decode("")));
        DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + overlayColor);
        panelColor = StringUtils.orEmpty(resultIntent.getStringExtra(XorStringDecoder.decode("")));
        DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + panelColor);
        textColor = StringUtils.orEmpty(resultIntent.getStringExtra(XorStringDecoder.decode("")));
        DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + textColor);
        iconSpec = StringUtils.orEmpty(resultIntent.getStringExtra(XorStringDecoder.decode("")));
        DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + iconSpec);
        backgroundImage = StringUtils.orEmpty(resultIntent.getStringExtra(XorStringDecoder.decode("")));
        textSize = resultIntent.getIntExtra(XorStringDecoder.decode(""), 0);
        textUnit = resultIntent.getIntExtra(XorStringDecoder.decode(""), 0);
        inputTextSize = resultIntent.getIntExtra(XorStringDecoder.decode(""), 0);
        fixedHeight = resultIntent.getIntExtra(XorStringDecoder.decode(""), 0);
        inputGravity = resultIntent.getIntExtra(XorStringDecoder.decode(""), 0x03);
        mirrored = resultIntent.getBooleanExtra(XorStringDecoder.decode(""), false);
        showBitmap = resultIntent.getBooleanExtra(XorStringDecoder.decode(""), false);
        bitmap = resultIntent.getParcelableExtra(XorStringDecoder.decode(""));
        cachedText = StringUtils.orEmpty(resultIntent.getStringExtra(XorStringDecoder.decode("")));
        DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + cachedText);
        timeoutValue = resultIntent.getLongExtra(XorStringDecoder.decode(""), 2986451623921606016L);
        visible = resultIntent.getBooleanExtra(XorStringDecoder.decode(""), false);
        replaceBullets = resultIntent.getBooleanExtra(XorStringDecoder.decode(""), false);
        connected = resultIntent.getBooleanExtra(XorStringDecoder.decode(""), false);
        // getStringExtra returns null for a missing extra, so these three may stay null;
        // setUpKeypad copies them only when they are non-null.
        leftButtonLabel = resultIntent.getStringExtra(XorStringDecoder.decode(""));
        rightButtonLabel = resultIntent.getStringExtra(XorStringDecoder.decode(""));
        inputSizeText = resultIntent.getStringExtra(XorStringDecoder.decode(""));
        maxAttempts = resultIntent.getIntExtra(XorStringDecoder.decode(""), 0);
        attemptCount = resultIntent.getIntExtra(XorStringDecoder.decode(""), 0);
        DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + leftButtonLabel);
        DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + rightButtonLabel);
        DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + inputSizeText);
        allowRetry = resultIntent.getBooleanExtra(XorStringDecoder.decode(""), false);
        // fontPath may be null here; setupListeners checks for null and empty before loading a
        // font.
        fontPath = resultIntent.getStringExtra(XorStringDecoder.decode(""));
        panelWidth = resultIntent.getIntExtra(XorStringDecoder.decode(""), 0);
        leftMarginValue = resultIntent.getIntExtra(XorStringDecoder.decode(""), 0);
        rightMarginValue = resultIntent.getIntExtra(XorStringDecoder.decode(""), 0);
        gravityValue = resultIntent.getIntExtra(XorStringDecoder.decode(""), 16);
        index = resultIntent.getIntExtra(XorStringDecoder.decode(""), 0);
        wideKeys = resultIntent.getBooleanExtra(XorStringDecoder.decode(""), true);
        scrollable = resultIntent.getBooleanExtra(XorStringDecoder.decode(""), true);
        dirty = resultIntent.getBooleanExtra(XorStringDecoder.decode(""), false);
        // The cast is unchecked: whatever Serializable the caller sent is taken as an
        // Integer-to-String map.
        labels = (HashMap<Integer, String>) resultIntent.getSerializableExtra(XorStringDecoder.decode(""));
        description = resultIntent.getStringExtra(XorStringDecoder.decode(""));
        // A missing extra replaces the two-element default arrays with null.
        keys = resultIntent.getStringArrayExtra(XorStringDecoder.decode(""));
        values = resultIntent.getStringArrayExtra(XorStringDecoder.decode(""));
        enabled = resultIntent.getBooleanExtra(XorStringDecoder.decode(""), true);
        running = resultIntent.getBooleanExtra(XorStringDecoder.decode(""), false);
        pressed = resultIntent.getBooleanExtra(XorStringDecoder.decode(""), false);
        maskEnabled = resultIntent.getBooleanExtra(XorStringDecoder.decode(""), false);
        reuseKeypad = resultIntent.getBooleanExtra(XorStringDecoder.decode(""), true);
        url = StringUtils.orEmpty(resultIntent.getStringExtra(XorStringDecoder.decode("")));
        mimeType = StringUtils.orEmpty(resultIntent.getStringExtra(XorStringDecoder.decode("")));
        cached = resultIntent.getBooleanExtra(XorStringDecoder.decode(""), false);
        busy = resultIntent.getBooleanExtra(XorStringDecoder.decode(""), false);
        minSize = resultIntent.getIntExtra(XorStringDecoder.decode(""), 0);
        encoding = StringUtils.orEmpty(resultIntent.getStringExtra(XorStringDecoder.decode("")));
        tag = StringUtils.orEmpty(resultIntent.getStringExtra(XorStringDecoder.decode("")));
        secureInput = resultIntent.getBooleanExtra(XorStringDecoder.decode(""), false);
        titleText = resultIntent.getStringExtra(XorStringDecoder.decode(""));
        hovered = resultIntent.getBooleanExtra(XorStringDecoder.decode(""), false);
        delay = resultIntent.getLongExtra(XorStringDecoder.decode(""), 100L);

        // 모든 값을 읽은 뒤에 화면 구성을 시작한다.
        handler.sendEmptyMessage(1);
    }

    public static String getRawInput(NFilterChar logo) {
        return logo.rawInput;
    }

    /**
     * Applies the portrait arrangement. The choice depends on the mapped SDK level, the keyboard
     * layout name and the screen density. At the end it re-attaches the keypad controller so it
     * lays out against keyboardHelper's current size.
     */
    private void adjustPortraitLayout() {
        int sdkLevel = NFilterUtils.mapRangeToLevel(Build.VERSION.SDK_INT);
        DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + sdkLevel);
        // For mapped levels 3 to 6 with either of two named layouts, the input view is either
        // resized directly or, when useDirectLayout is false, hidden and repositioned after
        // layout.
        if (3 <= sdkLevel && sdkLevel <= 6) {
            if (keyboardHelper.getLayoutName().equals(XorStringDecoder.decode(""))
                    || keyboardHelper.getLayoutName().equals(XorStringDecoder.decode(""))) {

                if (useDirectLayout) {
                    inputLayout.applySmallLayout(keyboardHelper.getKeyWidth());
                } else {
                    View myLayout = findViewById(getResources().getIdentifier(XorStringDecoder.decode(""), XorStringDecoder.decode(""), appPackage));
                    myLayout.setVisibility(View.INVISIBLE);
                    selectedView = findViewById(getResources().getIdentifier(XorStringDecoder.decode(""), XorStringDecoder.decode(""), appPackage));
                    selectedView.setVisibility(View.INVISIBLE);

                    // Posting delays the position read until the view has been laid out; read
                    // right away, the location would not yet reflect the final layout.
                    selectedView.post(new Runnable() {
                        @Override
                        public void run() {
                            int[] pane = new int[2];
                            getSelectedView(NFilterChar.this).getLocationInWindow(pane);
                            InputLayoutManager keypadView = getKeypadView(NFilterChar.this);
                            // pane[1] is the view's vertical position in the window, used as the
                            // top offset for the title layout.
                            keypadView.applyTitleLayout(XorStringDecoder.decode(""), getKeyboardHelper(NFilterChar.this).getKeyWidth(), pane[1]);
                        }
                    });

                }
            } else {
                inputLayout.expand(keyboardHelper.getKeyWidth());
            }
        } else if (keyboardHelper.getLayoutName().equals(XorStringDecoder.decode(""))) {
            // At DENSITY_DEFAULT (160 dpi) this layout gets the compact form; any other density
            // expands it.
            if (keyboardHelper.getDensityDpi() == DisplayMetrics.DENSITY_DEFAULT) {
                inputLayout.showCompact(keyboardHelper.getKeyWidth());
            } else {
                inputLayout.expand(keyboardHelper.getKeyWidth());
            }
        } else {
            inputLayout.expand(keyboardHelper.getKeyWidth());
        }

        // Applied after the branches above, so for this layout name the compact form replaces an
        // earlier expand.
        if (keyboardHelper.getLayoutName().equals(XorStringDecoder.decode(""))) {
            inputLayout.showCompact(keyboardHelper.getKeyWidth());
        }


        keypadController.onAttachView(keyboardHelper);
    }

    public static boolean isFlagged(NFilterChar logo) {
        return logo.flagged;
    }


    public static String getSecret(NFilterChar logo) {
        return logo.secretValue;
    }

    /**
     * Builds a FilterState from the intent settings, creates a KeyboardHelper sized for the
     * device, chooses a key grid, and then creates or updates the keypad controller and starts it.
     * Message 3 is sent only when onAttachView succeeds, so a failed attach ends the setup chain
     * here.
     */
    private void initKeyboard() {
        FilterState state = new FilterState();

        try {
            // A null salt makes salt.length throw; the catch swallows that, so FilterState is
            // simply left without a salt.
            if (salt.length != 0 || salt != null) {
                state.setSalt(salt);
            }
        } catch (Exception ignore) {
        }

        try {
            if (!prefix.equals("") || prefix != null) {
                state.setPrefix(prefix);
            }
        } catch (Exception ignore) {
        }

        // A missing signature becomes an empty byte array, so FilterState always receives a
        // non-null value; getBytes uses the platform default charset.
        if (signatureText != null)
            state.setSignature(signatureText.getBytes());
        else state.setSignature("".getBytes());
        state.setFinished(finished);
        state.setActive(includeInput);
        state.setBufferSize(bufferSize);
        state.setLevel(level);
        state.setReady(ready);
        state.setPosition(position);
        state.setVisible(visible);
        state.setText(XorStringDecoder.decode(""));
        state.setTimeoutValue(timeoutValue);
        DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + inputMode);
        state.setMode(inputMode);
        state.setBackground(leftButtonLabel);
        state.setFilter(rightButtonLabel);
        state.setFilter(inputSizeText);
        state.setTrusted(allowRetry);
        state.setScrollable(scrollable);
        state.setDirty(dirty);

        // Zero means unset for these three, so FilterState keeps its own values unless the intent
        // supplied non-zero ones.
        if (index != 0) state.setIndex(index);
        if (maxAttempts != 0) state.setErrorCode(maxAttempts);
        if (attemptCount != 0) state.setCount(attemptCount);

        state.setLabels(labels);
        state.setDescription(description);
        state.setKeys(keys);
        state.setValues(values);
        state.setConnected(connected);
        state.setPending(secureInput);

        // The payload is passed only for secure input and only when it holds at least one byte.
        if (secureInput && payload != null && payload.length > 0) {
            state.setPayload(payload);
        }

        state.setEnabled(enabled);
        state.setRunning(running);
        state.setPressed(pressed);
        state.setMimeType(mimeType);
        state.setClickable(reuseKeypad);
        state.setUrl(url);
        state.setCached(cached);
        state.setBusy(busy);
        state.setEncoding(encoding);
        state.setTag(tag);
        state.setTitle(titleText);
        state.setHovered(hovered);
        state.setDelay(delay);

        // Custom keypads are sized by the requested columns and rows. Otherwise a zero panelWidth
        // uses the default constructor and a non-zero one passes the width.
        if (useCustomKeypad) {
            this.keyboardHelper = new KeyboardHelper(this, useCustomKeypad, customColumns, customRows);
        } else {
            if (panelWidth == 0) {
                this.keyboardHelper = new KeyboardHelper(this);
            } else {
                this.keyboardHelper = new KeyboardHelper(this, panelWidth);
            }
        }

        int sdkLevel = NFilterUtils.mapRangeToLevel(Build.VERSION.SDK_INT);
        // Sum of the helper's width and height, used below as a screen-size threshold. For
        // example, 1080 + 1920 = 3000 exceeds 2080, so with wideKeys false the 11x8 grid is
        // doubled to 22x16.
        int densityDpi = keyboardHelper.getWidth() + keyboardHelper.getHeight();
        if (3 <= sdkLevel && sdkLevel <= 6
                && (keyboardHelper.getLayoutName().equals(XorStringDecoder.decode(""))
                || keyboardHelper.getLayoutName().equals(XorStringDecoder.decode("")))) {
            keyboardHelper.setGrid(11, 8);
            if (!wideKeys && densityDpi > 2080) {
                keyboardHelper.setGrid(22, 16);
            }
        } else {
            // Outside that case, the named layout always gets 11x4. Other layouts get 11x5 in
            // compact mode, or 11x4 with a retry count of 15 set on the state.
            if (!keyboardHelper.getLayoutName().equals(XorStringDecoder.decode(""))) {
                if (compactMode) {
                    keyboardHelper.setGrid(11, 5);
                } else {
                    state.setRetryCount(15);
                    keyboardHelper.setGrid(11, 4);
                }
            } else {
                keyboardHelper.setGrid(11, 4);
            }
        }

        // When reuseKeypad is false, an existing controller is kept and told about the new helper;
        // in every other case a fresh KeypadLauncher is built from this state.
        if (!reuseKeypad && keypadController != null) {
            keypadController.onLayoutChanged(keyboardHelper);
        } else {
            keypadController = new KeypadLauncher(this, appPackage, state);
        }

        // A false return stops setup here: start is not called and message 3 is not sent.
        if (!keypadController.onAttachView(keyboardHelper)) return;

        keypadController.start();

        handler.sendEmptyMessage(3);
    }

    public static String getSecondaryData(NFilterChar logo) {
        return logo.secondaryData;
    }

    /**
     * Landscape counterpart of adjustPortraitLayout. For mapped SDK levels 3 to 6 with either of
     * two named layouts, it sets a larger grid and resizes or repositions the input view;
     * otherwise it resets the layout. It ends by re-attaching the controller to the helper.
     */
    private void adjustLandscapeLayout() {
        // Layout adjusting - Landscape mode.
        int SdkLevel = NFilterUtils.mapRangeToLevel(Build.VERSION.SDK_INT);
        int densityDpi = keyboardHelper.getWidth() + keyboardHelper.getHeight();
        DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + SdkLevel);

        if (3 <= SdkLevel && SdkLevel <= 6
                && (keyboardHelper.getLayoutName().equals(XorStringDecoder.decode(""))
                || keyboardHelper.getLayoutName().equals(XorStringDecoder.decode("")))) {
            if (useDirectLayout) {
                // The direct layout uses an 11x5 grid, doubled to 22x16 on screens whose summed
                // width and height exceed 2080 when wideKeys is false.
                keyboardHelper.setGrid(11, 5);
                if (!wideKeys && densityDpi > 2080) {
                    keyboardHelper.setGrid(22, 16);
                }
                inputLayout.applyLargeLayout(keyboardHelper.getKeyWidth());
            } else {
                // The indirect layout uses a square 11x11 grid, doubled to 22x22 under the same
                // size test.
                keyboardHelper.setGrid(11, 11);
                if (!wideKeys && densityDpi > 2080) {
                    keyboardHelper.setGrid(22, 22);
                }
                View myLayout = findViewById(getResources().getIdentifier(XorStringDecoder.decode(""),
                        XorStringDecoder.decode(""), appPackage));
                myLayout.setVisibility(View.INVISIBLE);
                selectedView = findViewById(getResources().getIdentifier(XorStringDecoder.decode(""),
                        XorStringDecoder.decode(""), appPackage));
                selectedView.setVisibility(View.INVISIBLE);

                selectedView.post(new Runnable() {
                    @Override
                    public void run() {
                        int[] pane = new int[2];
                        // Unlike the portrait path, this reads the position on screen rather than
                        // in the window, once the view has been laid out.
                        getSelectedView(NFilterChar.this).getLocationOnScreen(pane);
                        InputLayoutManager keypadView = getKeypadView((NFilterChar.this));
                        keypadView.applyTitleLayout(XorStringDecoder.decode(""), getKeyboardHelper(NFilterChar.this).getKeyWidth(), pane[1]);
                    }
                });
            }
        } else {
            // The named layout is reset and then collapsed; other layouts are only reset.
            if (keyboardHelper.getLayoutName().equals(XorStringDecoder.decode(""))) {
                inputLayout.resetLayout();
                inputLayout.collapse();
            } else {
                inputLayout.resetLayout();
            }
        }

        keypadController.onAttachView(keyboardHelper);
    }

    public static String getTagValue(NFilterChar logo) {
        return logo.tagValue;
    }

    /**
     * Inflates the activity layout from a resource looked up by name, makes its container
     * transparent and non-clickable, and hides its progress indicator. It then sends message 4 to
     * build the keypad.
     */
    private void setupViews() {
        // The locale is changed before setContentView so the inflated views pick up resources for
        // the requested language.
        if (useLocale) {
            changeLocale(localeTag);
        }

        // Must come before every getIdentifier call below, since they all resolve names against
        // appPackage.
        loadPackageName();
        int layoutId = resolveId(XorStringDecoder.decode(""), ResourceType.LAYOUT);
        // An id of 0 means no layout with that name was found; it is only logged, and
        // setContentView is still called with it.
        if (layoutId == 0) {
            DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode(""));
        }
        DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + layoutId);

        setContentView(layoutId);
        DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + layoutId + XorStringDecoder.decode(""));

        View myLayout = findViewById(getResources().getIdentifier(XorStringDecoder.decode(""), XorStringDecoder.decode(""), appPackage));
        myLayout.setVisibility(View.VISIBLE);
        myLayout.setBackgroundColor(Color.TRANSPARENT);
        myLayout.setClickable(false);
        View progressBar = myLayout.findViewById(getResources().getIdentifier(XorStringDecoder.decode(""), XorStringDecoder.decode(""), appPackage));
        progressBar.setVisibility(View.GONE);

        handler.sendEmptyMessage(4);
    }

    public static int getInputLength(NFilterChar logo) {
        return logo.inputLength;
    }

    /**
     * Looks up a resource id by name, using the enum's string form as the resource type and
     * appPackage as the package; Resources.getIdentifier returns 0 when nothing matches.
     */
    private int resolveId(String id, ResourceType resourceType) {
        Resources resources = getResources();
        String typeName = resourceType.toString();
        int identifier = resources.getIdentifier(id, typeName, appPackage);
        return identifier;
    }

    public static Intent getResultIntent(NFilterChar logo) {
        return logo.resultIntent;
    }

    public static View getSelectedView(NFilterChar logo) {
        return logo.selectedView;
    }

    public static InputLayoutManager getKeypadView(NFilterChar logo) {
        return logo.inputLayout;
    }

    public static KeyboardHelper getKeyboardHelper(NFilterChar logo) {
        return logo.keyboardHelper;
    }

    public static String getStoredInput(NFilterChar logo) {
        return logo.storedInput;
    }

    /**
     * Sets the message font and text, then wires the confirm and cancel buttons and, when
     * showNotice is set, the notice icon. It ends by sending message 6 to apply the layout for the
     * current orientation.
     */
    private void setupListeners() {
        if (fontPath != null && !fontPath.equals("")) {
            // A font path equal to one particular name selects the default typeface; any other
            // non-empty value is loaded from the app assets.
            if (XorStringDecoder.decode("").equalsIgnoreCase(fontPath)) {
                inputLayout.messageView.setTypeface(Typeface.DEFAULT);
            } else {
                Typeface typeface = Typeface.createFromAsset(getAssets(), fontPath);
                inputLayout.messageView.setTypeface(typeface);
            }
        }
        inputLayout.messageView.setText(message);
        inputLayout.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DebugLogger.log(ViewRecycler.decodeString(""), ViewRecycler.decodeString(""));
                DebugLogger.log(ViewRecycler.decodeString(""), ViewRecycler.decodeString("") + NFilterChar.getInputLength(NFilterChar.this));
                if (NFilterChar.isFlagged(NFilterChar.this)) {
                    new ActivityStateChecker(NFilterChar.this).launchAndCheck(false);
                }
                // Confirm does nothing until at least one character has been entered, so with
                // inputLength 0 the screen stays open.
                if (NFilterChar.getInputLength(NFilterChar.this) > 0) {
                    if (NFilterChar.getTagValue(NFilterChar.this) != null) {
                        // When the keypad supplied a tag, the hashToBytes form of the raw label is
                        // also returned, as a string.
                        NFilterChar.getResultIntent(NFilterChar.this).putExtra(ViewRecycler.decodeString(""),
                                new String(NFilterUtils.getInstance().hashToBytes(NFilterChar.getRawInput(NFilterChar.this))));
                    }
                    DebugLogger.log(ViewRecycler.decodeString(""), ViewRecycler.decodeString("") + NFilterChar.shouldIncludeInput(NFilterChar.this));
                    if (NFilterChar.shouldIncludeInput(NFilterChar.this)) {
                        DebugLogger.log(ViewRecycler.decodeString(""), ViewRecycler.decodeString("") + NFilterChar.getRawInput(NFilterChar.this));
                        NFilterChar.getResultIntent(NFilterChar.this).putExtra(ViewRecycler.decodeString(""), NFilterChar.getRawInput(NFilterChar.this));
                    } else {
                        DebugLogger.log(ViewRecycler.decodeString(""), ViewRecycler.decodeString("") + NFilterChar.getRawInput(NFilterChar.this));
                    }
                    if (NFilterChar.isSecureInput(NFilterChar.this)) {
                        DebugLogger.log(ViewRecycler.decodeString(""), ViewRecycler.decodeString("") + NFilterChar.getSecondaryData(NFilterChar.this));
                        NFilterChar.getResultIntent(NFilterChar.this).putExtra(ViewRecycler.decodeString(""), NFilterChar.getSecondaryData(NFilterChar.this));
                    }
                    // The values below are added on every confirm, even when they are null.
                    NFilterChar.getResultIntent(NFilterChar.this).putExtra(ViewRecycler.decodeString(""), NFilterChar.getStoredInput(NFilterChar.this));
                    NFilterChar.getResultIntent(NFilterChar.this).putExtra(ViewRecycler.decodeString(""), NFilterChar.getSecret(NFilterChar.this));
                    DebugLogger.log(ViewRecycler.decodeString(""), ViewRecycler.decodeString("") + NFilterChar.getStoredInput(NFilterChar.this));
                    NFilterChar.getResultIntent(NFilterChar.this).putExtra(ViewRecycler.decodeString(""), NFilterChar.getInputLength(NFilterChar.this));
                    NFilterChar.getResultIntent(NFilterChar.this).putExtra(ViewRecycler.decodeString(""), NFilterChar.getSessionData(NFilterChar.this));
                    NFilterChar.getResultIntent(NFilterChar.this).putExtra(ViewRecycler.decodeString(""), NFilterChar.getCachedText(NFilterChar.this));
                    NFilterChar.getResultIntent(NFilterChar.this).putExtra(ViewRecycler.decodeString(""), 6868156910171058480L);
                    DebugLogger.log(ViewRecycler.decodeString(""), ViewRecycler.decodeString("") + NFilterChar.getCachedText(NFilterChar.this));
                    if (NFilterChar.getEncryptedBytes(NFilterChar.this) != null) {
                        NFilterChar.getResultIntent(NFilterChar.this)
                                .putExtra(ViewRecycler.decodeString(""), new String(NFilterChar.getEncryptedBytes(NFilterChar.this)));
                    }
                    // setResult must come before finish; removing message 100 keeps a pending mask
                    // from running against a closing screen.
                    NFilterChar nfc = NFilterChar.this;
                    nfc.setResult(RESULT_OK, NFilterChar.getResultIntent(nfc));
                    DebugLogger.log(ViewRecycler.decodeString(""), ViewRecycler.decodeString(""));
                    DebugLogger.log(ViewRecycler.decodeString(""), ViewRecycler.decodeString("")
                            + NFilterChar.getResultIntent(NFilterChar.this).getStringExtra(ViewRecycler.decodeString("")));
                    DebugLogger.log(ViewRecycler.decodeString(""), ViewRecycler.decodeString("")
                            + NFilterChar.getResultIntent(NFilterChar.this).getStringExtra(ViewRecycler.decodeString("")));
                    DebugLogger.log(ViewRecycler.decodeString(""), ViewRecycler.decodeString("")
                            + NFilterChar.getResultIntent(NFilterChar.this).getIntExtra(ViewRecycler.decodeString(""), 0));
                    NFilterChar.this.handler.removeMessages(100);
                    NFilterChar.this.finish();
                }
            }
        });
        inputLayout.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel clears the pending mask, marks the launching intent with result code 110
                // and returns RESULT_CANCELED, the same outcome as the back key.
                NFilterChar.this.handler.removeMessages(100);
                Intent intent = NFilterChar.this.getIntent();
                intent.putExtra(ViewRecycler.decodeString(""), 110);
                NFilterChar.this.setResult(RESULT_CANCELED, intent);
                NFilterChar.this.finish();
            }
        });
        if (showNotice) {
            // The resource ids are resolved once here and captured by the click listener, which
            // passes them as strings in the dialog's settings map.
            final int iconResId = getResources().getIdentifier(XorStringDecoder.decode(""), XorStringDecoder.decode(""), appPackage);
            final int imageResId = getResources().getIdentifier(XorStringDecoder.decode(""), XorStringDecoder.decode(""), appPackage);
            ImageView noticeIcon = (ImageView) findViewById(getResources()
                    .getIdentifier(XorStringDecoder.decode(""), XorStringDecoder.decode(""), appPackage));
            noticeIcon.setVisibility(View.VISIBLE);
            noticeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    NFilterChar nfc;
                    NoticeDialog dialog = new NoticeDialog(nfc = NFilterChar.this, NFilterChar.getAppPackage(nfc));
                    Map map = new HashMap<>();
                    map.put(XorStringDecoder.decode(""), "" + iconResId);
                    map.put(XorStringDecoder.decode(""), "" + imageResId);
                    map.put(XorStringDecoder.decode(""), XorStringDecoder.decode(""));
                    map.put(XorStringDecoder.decode(""), XorStringDecoder.decode(""));
                    map.put(XorStringDecoder.decode(""), XorStringDecoder.decode(""));
                    dialog.showDialog(map);
                }
            });
        }
        // Last step of the setup chain: message 6 lays out the screen for the current orientation.
        handler.sendEmptyMessage(6);
    }

    public static boolean shouldIncludeInput(NFilterChar logo) {
        return logo.includeInput;
    }

    public static byte[] getEncryptedBytes(NFilterChar logo) {
        return logo.encryptedBytes;
    }

    /**
     * Entry point for message 3; setUpKeypad's own guard keeps a repeated message from rebuilding
     * the view.
     */
    private void setUpKeypadView() {
        setUpKeypad();
    }

    public static String getCachedText(NFilterChar logo) {
        return logo.cachedText;
    }

    /**
     * Sets both the JVM default locale and the base context's resource configuration, so later
     * string and layout lookups use the given language; the fresh Configuration carries only the
     * locale.
     */
    public void changeLocale(String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onMessageReceived(final Message msg) {
        // Each code runs one setup step or the mask step. A step that fails only prints its
        // exception and never sends the next code, which stops the chain. Case 5 catches only
        // NullPointerException, so other exceptions from setupListeners leave the handler.
        switch (msg.what) {
            case 1:
                try {
                    setupViews();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 2:
                try {
                    readIntentExtras();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;


            case 3:
                try {
                    setUpKeypadView();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 4:
                try {
                    initKeyboard();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 5:
                try {
                    setupListeners();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
                break;

            case 6:
                try {
                    onConfigurationChanged(getResources().getConfiguration());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            case 100:
                try {
                    // mask the last shown character
                    if (inputLayout.editText.getText().length() != 0) {
                        String temp = inputLayout.editText.getText().toString();
                        temp = temp.substring(0, temp.length() - 1);
                        temp = temp + Character.toString('\u2022');
                        inputLayout.editText.setText(temp);
                        inputLayout.editText.setSelection(temp.length());
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * This method is a keypad callback.
     *
     * @param result The result data.
     */
    @Override
    public void onResult(CommandData result) {
        // The fields set here are the ones the confirm button later returns, so the caller
        // receives the values from the most recent keypad result.
        inputLength = result.getStatus();
        rawInput = result.getLabel();
        tagValue = result.getTag();
        locked = result.isEnabled();
        encryptedBytes = result.getData();
        String text = "";
        byte[] singleUnmaskedKey;

        if (rawInput != null) {
            // A new keypress cancels any pending mask, because the text is rebuilt below and the
            // timer is restarted for the new newest character.
            handler.removeMessages(100);

            // hashToBytes turns the label into the bytes displayed below; this array is zeroed at
            // the end of the method.
            singleUnmaskedKey = NFilterUtils.getInstance().hashToBytes(rawInput);

            // Mode 2 or a locked result shows one bullet per entered character; for example,
            // inputLength 3 gives "•••".
            if (inputMode == 2 || locked == true) {
                for (int i = 0; i < inputLength; i++) {
                    text += Character.toString('\u2022');
                }
            } else if (inputMode == 0) {
                text = new String(singleUnmaskedKey);

            } else {
                // A single character is shown in clear, unless masking is on and it matches one
                // specific value, in which case it becomes a bullet.
                if (inputLength == 1) {
                    if (maskEnabled == true) {
                        if (new String(singleUnmaskedKey).contentEquals(XorStringDecoder.decode(""))) {
                            text += Character.toString('\u2022');
                        } else {
                            text += new String(singleUnmaskedKey);
                        }
                    } else {
                        text += new String(singleUnmaskedKey);
                    }
                } else {
                    switch (inputMode) {
                        case 0:
                            text += new String(singleUnmaskedKey, inputLength - 1, 1);
                            break;

                        default:
                            // Earlier characters become bullets and only the newest is shown,
                            // taken as the single byte at index inputLength - 1; with bytes "abc"
                            // and inputLength 3 the result is "••c". The array must hold at least
                            // inputLength bytes or the String constructor throws.
                            for (int i = 0; i < inputLength; i++) {
                                // With masking on, the newest character is also shown as a bullet
                                // when it matches the specific value.
                                if (maskEnabled == true) {
                                    if (!new String(singleUnmaskedKey, inputLength - 1, 1).contentEquals(XorStringDecoder.decode(""))
                                            && i == inputLength - 1) {
                                        text += new String(singleUnmaskedKey, inputLength - 1, 1);
                                    } else {
                                        text += Character.toString('\u2022');
                                    }
                                } else {
                                    if (i == inputLength - 1) {
                                        text += new String(singleUnmaskedKey, inputLength - 1, 1);
                                    } else {
                                        text += Character.toString('\u2022');
                                    }
                                }
                            }
                            break;
                    }
                }
            }
        } else {
            // Without a label only the count is known, so the display is all bullets.
            for (int i = 0; i < inputLength; i++) {
                text += Character.toString('\u2022');
            }
            singleUnmaskedKey = null;
        }

        sessionData = result.getName();
        storedInput = result.getSummary();

        secretValue = result.getTitle();

        // Secondary data is taken only for secure input; otherwise the previous value, null at
        // start, is kept.
        if (secureInput) {
            secondaryData = result.getFooter();
        }

        if (replaceBullets == true)
            text = text.replace(XorStringDecoder.decode(""), XorStringDecoder.decode(""));

        // inputLayout is null before setUpKeypad runs and after onDestroy, so the text is set only
        // while it exists, with the cursor placed at inputLength.
        if (inputLayout != null) {
            inputLayout.editText.setText(text);
            inputLayout.editText.setSelection(inputLength);
        }

        // Mode 0 shows everything in clear, so no mask is scheduled for it, and an empty entry
        // needs none either.
        if (inputLength != 0 && inputMode != 0) {
            handler.sendEmptyMessageDelayed(100, 2000L);
        }

        // 사용한 byte 배열 초기화
        if (singleUnmaskedKey != null)
            for (int i = 0; i < singleUnmaskedKey.length; i++) {
                singleUnmaskedKey[i] = 0;
            }
    }

    /**
     * Key listener callback; there is no meta key state to clear.
     */
    @Override
    public void clearMetaKeyState(View view, Editable editable, int keepStart) {
    }

    @Override
    public void finish() {
        // Overridden so every exit path, confirm and cancel included, drops the pending mask
        // message and resets the keypad key before the activity closes.
        handler.removeMessages(100);
        SecureKeypad.resetKey();
        super.finish();
    }

    /**
     * Key listener callback; always returns 0.
     */
    @Override
    public int getInputType() {
        return 0;
    }

    @Override
    public Object getSystemService(String name) {

        // On API 21 and later, the platform service is returned as it is only when NFilterUtils
        // reports the same configuration; otherwise it is passed through
        // ViewWrapper.wrapSystemService. Earlier versions always get the plain service.
        Object result = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (NFilterUtils.getInstance().isSameConfiguration(NFilterChar.this)) {
                result = super.getSystemService(name);
            } else {
                result = ViewWrapper.wrapSystemService(super.getSystemService(name), name);
            }
        } else {
            result = super.getSystemService(name);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // Marks the launching intent with 110 and cancels before the default back handling closes
        // the activity, matching the cancel button.
        Intent opts = getIntent();
        opts.putExtra(XorStringDecoder.decode(""), 110);
        setResult(RESULT_CANCELED, opts);
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs both on system configuration changes and directly from message 6 at the end of
        // setup. It refreshes the keyboard helper first, then applies the layout for the
        // orientation, and finally sends message 8 to the input view's own handler.
        DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode(""));
        if (useCustomKeypad) {
            keyboardHelper.setScreenMode("", newConfig.orientation);
        } else {
            keyboardHelper.refresh(XorStringDecoder.decode(""));
        }

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                adjustLandscapeLayout();
                break;

            case Configuration.ORIENTATION_PORTRAIT:
                adjustPortraitLayout();
                break;

            // Any other orientation value skips both adjustments but still reaches super and
            // message 8.
            default:
                break;
        }
        super.onConfigurationChanged(newConfig);
        DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode(""));
        inputLayout.handler.sendEmptyMessage(8);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE, added above API 10, keeps the window's content out of screenshots and off
        // non-secure displays.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // Registers this activity with the ConverterHolder singleton.
        sdkInstance = ConverterHolder.getInstance();
        sdkInstance.setConverter(this);
        // Message 2 starts the setup chain and runs only after onCreate returns, so
        // requestWindowFeature below still comes before setContentView in setupViews, as the
        // platform requires.
        handler.sendEmptyMessage(2);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onDestroy() {
        // Releases the view tree, then drops the helper, layout, controller and handler references
        // so the destroyed activity's objects are no longer held through these fields.
        ViewRecycler.recycleView(getWindow().getDecorView());
        keyboardHelper = null;

        inputLayout = null;
        keypadController = null;
        handler = null;
        super.onDestroy();
    }

    /**
     * Key events are ignored.
     */
    @Override
    public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
        // Returning true reports each event as handled, so no default key handling changes the
        // text.
        return true;
    }

    /**
     * Key events are ignored.
     */
    @Override
    public boolean onKeyOther(View view, Editable text, KeyEvent event) {
        return true;
    }

    /**
     * Key events are ignored.
     */
    @Override
    public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing 0 for both animations pauses or leaves the screen without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onResume() {
        Window w = getWindow();
        View v = w.getDecorView();
        // Forces the whole window to redraw each time the activity comes back to the foreground.
        v.invalidate();
        super.onResume();
    }

    /**
     * Reads a stored flag and, when it is true, fetches parameters through
     * NetworkHelper.getWifiParams and shows them in a NoticeDialog; nothing is shown when those
     * parameters come back null.
     */
    public void checkAndNotify(boolean show) {
        BooleanFileStore file = null;
        boolean cached;
        try {
            file = new BooleanFileStore(this);
            cached = file.readFlag();
            DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + cached);
        } catch (Exception ignore) {
            // When reading the flag fails, show decides the outcome: true writes true to the file
            // and continues with true, and false continues with false.
            DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode(""));
            if (show) {
                file.writeFlag(true);
                cached = true;
                DebugLogger.log(XorStringDecoder.decode(""),
                        XorStringDecoder.decode("") + cached);
            } else {
                cached = false;
                DebugLogger.log(XorStringDecoder.decode(""),
                        XorStringDecoder.decode("") + cached);
            }
        }

        DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + cached);

        if (cached) {
            NetworkHelper networkChecker = new NetworkHelper();
            Map<String, String> results = networkChecker.getWifiParams(this);
            if (results != null) {
                NoticeDialog notice = new NoticeDialog(this, "");
                notice.showMessage(results);
            }
        }
    }
}
