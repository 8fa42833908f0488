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

public class NFilterChar extends Activity implements ResultListener, KeyListener, MessageListener, KeypadCallback {

    private ConverterHolder sdkInstance;
    private KeyboardLayoutHelper keyboardHelper = null;
    private String captionText = "";
    private String message = "";
    private Intent resultIntent = null;        // 리턴되는 intent
    private String appPackage = "";
    public KeypadController keypadController = null;
    private boolean useDirectLayout = true;
    private boolean includeInput = false;
    private boolean showIcon = false;
    private boolean showNotice = false;
    private boolean flagged = false;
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
    private int inputMode = 1;
    private int textSize = 0;
    private int textUnit = 0;
    private int inputTextSize = 0;
    private int fixedHeight = 0;
    private int inputGravity = 0x03;
    private String cachedText = "";
    private boolean noticeFlag = false;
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
    private int bufferSize = 64;
    private HashMap<Integer, String> labels = null;
    private String description = null;
    private String[] keys = new String[2];
    private String[] values = new String[2];
    private boolean maskEnabled = false;

    private boolean enabled = true;
    private boolean running = false;
    private boolean reuseKeypad = true;
    private String url = null;
    private String mimeType = null;
    private boolean cached = false;
    private boolean busy = false;
    private int minSize = 0;
    private String encoding = null;
    private String tag = null;

    public Handler handler = null;

    private boolean secureInput = false;
    private byte[] payload = null;
    private boolean pressed = false;
    private String titleText = null;
    private boolean hovered = false;
    private long delay = 100L;

    private NFilterInputLayout inputLayout = null;            //	Main layout for input
    private String rawInput = null;
    private String sessionData = null;
    private String storedInput = "";
    private int inputLength = 0; //	입력된 문자 갯수
    private byte[] encryptedBytes = null;
    private String tagValue = null;
    private String secretValue = null;
    private String secondaryData = null;
    private View selectedView = null;

    public NFilterChar() {
        handler = new WeakMessageHandler(this);
    }

    private void setUpKeypad() {
        if (inputLayout != null) return;
        // Main Layout - keyboard will be injected to this layout.
        inputLayout = new NFilterInputLayout(this, appPackage);
        inputLayout.caption = captionText;
        DebugLogger.log(StringDecoder.decode("")
                , StringCipher.decode("") + textSize + StringDecoder.decode("") + fixedHeight + StringCipher.decode("") + inputGravity);
        inputLayout.textSize = textSize;
        inputLayout.textUnit = textUnit;
        inputLayout.inputTextSize = inputTextSize;
        inputLayout.fixedHeight = fixedHeight;
        inputLayout.inputGravity = inputGravity;
        inputLayout.mirrored = mirrored;
        inputLayout.showBitmap = showBitmap;
        inputLayout.bitmap = bitmap;
        inputLayout.focusable = focusable;
        inputLayout.subtitleText = subtitleText;
        inputLayout.subtitleColor = subtitleColor;
        if (subtitleSize != 0) {
            inputLayout.subtitleSize = subtitleSize;
        }
        inputLayout.locked = showIcon;
        inputLayout.useImage = useImage;
        if (overlayColor != null) {
            inputLayout.overlayColor = overlayColor;
        }

        if (panelColor != null) {
            inputLayout.panelColor = panelColor;
        }

        if (textColor != null) {
            inputLayout.textColor = textColor;
        }

        if (!iconSpec.equals("")) {
            inputLayout.iconSpec = iconSpec;
        }

        if (!backgroundImage.equals("")) {
            inputLayout.backgroundImage = backgroundImage;
        }

        if (leftButtonLabel != null) {
            inputLayout.leftButtonSize = leftButtonLabel;
        }

        if (rightButtonLabel != null) {
            inputLayout.rightButtonSize = rightButtonLabel;
        }

        if (inputSizeText != null) {
            inputLayout.inputSize = inputSizeText;
        }

        if (panelWidth > 0) {
            inputLayout.panelWidth = panelWidth;
        }

        if (leftMarginValue > 0) {
            inputLayout.leftMarginValue = leftMarginValue;
        }

        if (rightMarginValue > 0) {
            inputLayout.rightMarginValue = rightMarginValue;
        }

        if (gravityValue > 0) {
            inputLayout.gravityValue = gravityValue;
        }

        if (minSize > 0) {
            inputLayout.minHeight = minSize;
        }

        inputLayout.scheduleBind();
    }

    public static String getSessionData(NFilterChar nFilterCharMaster) {
        return nFilterCharMaster.sessionData;
    }

    private void loadPackageName() {
        try {
            appPackage = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
            if (appPackage.equals("") && appPackage.equals(null)) {
                DebugLogger.log(StringCipher.decode(""), StringDecoder.decode(""));
                return;
            }
        } catch (PackageManager.NameNotFoundException ex) {
            DebugLogger.log(StringCipher.decode(""), StringDecoder.decode("") + ex);
        }
    }

    public static boolean isSecureInput(NFilterChar logo) {
        return logo.secureInput;
    }

    public static String getAppPackage(NFilterChar logo) {
        return logo.appPackage;
    }

    private void readIntentExtras() {
        resultIntent = getIntent();
        localeTag = resultIntent.getStringExtra(StringDecoder.decode(""));
        useLocale = resultIntent.getBooleanExtra(StringCipher.decode(""), false);
        salt = resultIntent.getByteArrayExtra(StringDecoder.decode(""));
        prefix = StringUtils.orEmpty(resultIntent.getStringExtra(StringCipher.decode("")));
        payload = resultIntent.getByteArrayExtra(StringDecoder.decode(""));

        if (resultIntent.getByteArrayExtra(StringCipher.decode("")) == null) {
            DebugLogger.log(StringDecoder.decode(""), StringCipher.decode("") + resultIntent.getByteArrayExtra(StringDecoder.decode("")));
        }

        if (resultIntent.getStringExtra(StringCipher.decode("")) == null) {
            DebugLogger.log(StringDecoder.decode(""), StringCipher.decode("") + resultIntent.getStringExtra(StringDecoder.decode("")));
        }

        level = resultIntent.getIntExtra(StringCipher.decode(""), 0);
        position = resultIntent.getIntExtra(StringDecoder.decode(""), 0);
        signatureText = resultIntent.getStringExtra(StringCipher.decode(""));
        compactMode = resultIntent.getBooleanExtra(StringDecoder.decode(""), true);
        resultIntent.getBooleanExtra(StringCipher.decode(""), true);
        finished = resultIntent.getBooleanExtra(StringDecoder.decode(""), false);
        useCustomKeypad = resultIntent.getBooleanExtra(StringCipher.decode(""), false);
        customColumns = resultIntent.getIntExtra(StringDecoder.decode(""), 0);
        customRows = resultIntent.getIntExtra(StringCipher.decode(""), 0);
        showIcon = resultIntent.getBooleanExtra(StringDecoder.decode(""), false);
        useImage = resultIntent.getBooleanExtra(StringCipher.decode(""), false);
        includeInput = resultIntent.getBooleanExtra(StringDecoder.decode(""), false);
        captionText = StringUtils.orEmpty(resultIntent.getStringExtra(StringCipher.decode("")));
        message = StringUtils.orEmpty(resultIntent.getStringExtra(StringDecoder.decode("")));
        flagged = resultIntent.getBooleanExtra(StringCipher.decode(""), false);

        if (flagged == true) {
            ActivityStateChecker checker = new ActivityStateChecker(this);
            checker.launchAndCheck(true);
        }
        focusable = resultIntent.getBooleanExtra(StringDecoder.decode(""), false);
        subtitleText = StringUtils.orEmpty(resultIntent.getStringExtra(StringCipher.decode("")));
        subtitleColor = StringUtils.orEmpty(resultIntent.getStringExtra(StringDecoder.decode("")));
        subtitleSize = resultIntent.getIntExtra(StringCipher.decode(""), 0);

        String bufferSizeString = StringUtils.orEmpty(resultIntent.getStringExtra(StringDecoder.decode("")).trim());
        bufferSize = !bufferSizeString.equals("") ? Integer.parseInt(bufferSizeString) : 64;

        useDirectLayout = resultIntent.getBooleanExtra(StringCipher.decode(""), true);

        ready = resultIntent.getBooleanExtra(StringDecoder.decode(""), false);
        noticeFlag = resultIntent.getBooleanExtra(StringCipher.decode(""), false);
        showNotice = resultIntent.getBooleanExtra(StringDecoder.decode(""), false);

        if (showNotice == true) {
            checkAndNotify(noticeFlag);
        }

        String inputModeString = StringUtils.orEmpty(resultIntent.getStringExtra(StringCipher.decode("")));
        DebugLogger.log(StringDecoder.decode(""), StringCipher.decode("") + inputModeString);
        if (!inputModeString.equals("")) {
            inputMode = Integer.parseInt(inputModeString);
        }

        overlayColor = StringUtils.orEmpty(resultIntent.getStringExtra(StringDecoder.decode("")));
        DebugLogger.log(StringCipher.decode(""), StringDecoder.decode("") + overlayColor);
        panelColor = StringUtils.orEmpty(resultIntent.getStringExtra(StringCipher.decode("")));
        DebugLogger.log(StringDecoder.decode(""), StringCipher.decode("") + panelColor);
        textColor = StringUtils.orEmpty(resultIntent.getStringExtra(StringDecoder.decode("")));
        DebugLogger.log(StringCipher.decode(""), StringDecoder.decode("") + textColor);
        iconSpec = StringUtils.orEmpty(resultIntent.getStringExtra(StringCipher.decode("")));
        DebugLogger.log(StringDecoder.decode(""), StringCipher.decode("") + iconSpec);
        backgroundImage = StringUtils.orEmpty(resultIntent.getStringExtra(StringDecoder.decode("")));
        textSize = resultIntent.getIntExtra(StringCipher.decode(""), 0);
        textUnit = resultIntent.getIntExtra(StringDecoder.decode(""), 0);
        inputTextSize = resultIntent.getIntExtra(StringCipher.decode(""), 0);
        fixedHeight = resultIntent.getIntExtra(StringDecoder.decode(""), 0);
        inputGravity = resultIntent.getIntExtra(StringCipher.decode(""), 0x03);
        mirrored = resultIntent.getBooleanExtra(StringDecoder.decode(""), false);
        showBitmap = resultIntent.getBooleanExtra(StringCipher.decode(""), false);
        bitmap = resultIntent.getParcelableExtra(StringDecoder.decode(""));
        cachedText = StringUtils.orEmpty(resultIntent.getStringExtra(StringCipher.decode("")));
        DebugLogger.log(StringDecoder.decode(""), StringCipher.decode("") + cachedText);
        timeoutValue = resultIntent.getLongExtra(StringDecoder.decode(""), 2986451623921606016L);
        visible = resultIntent.getBooleanExtra(StringCipher.decode(""), false);
        replaceBullets = resultIntent.getBooleanExtra(StringDecoder.decode(""), false);
        connected = resultIntent.getBooleanExtra(StringCipher.decode(""), false);
        leftButtonLabel = resultIntent.getStringExtra(StringDecoder.decode(""));
        rightButtonLabel = resultIntent.getStringExtra(StringCipher.decode(""));
        inputSizeText = resultIntent.getStringExtra(StringDecoder.decode(""));
        maxAttempts = resultIntent.getIntExtra(StringCipher.decode(""), 0);
        attemptCount = resultIntent.getIntExtra(StringDecoder.decode(""), 0);
        DebugLogger.log(StringCipher.decode(""), StringDecoder.decode("") + leftButtonLabel);
        DebugLogger.log(StringCipher.decode(""), StringDecoder.decode("") + rightButtonLabel);
        DebugLogger.log(StringCipher.decode(""), StringDecoder.decode("") + inputSizeText);
        allowRetry = resultIntent.getBooleanExtra(StringCipher.decode(""), false);
        fontPath = resultIntent.getStringExtra(StringDecoder.decode(""));
        panelWidth = resultIntent.getIntExtra(StringCipher.decode(""), 0);
        leftMarginValue = resultIntent.getIntExtra(StringDecoder.decode(""), 0);
        rightMarginValue = resultIntent.getIntExtra(StringCipher.decode(""), 0);
        gravityValue = resultIntent.getIntExtra(StringDecoder.decode(""), 16);
        index = resultIntent.getIntExtra(StringCipher.decode(""), 0);
        wideKeys = resultIntent.getBooleanExtra(StringDecoder.decode(""), true);
        scrollable = resultIntent.getBooleanExtra(StringCipher.decode(""), true);
        dirty = resultIntent.getBooleanExtra(StringDecoder.decode(""), false);
        labels = (HashMap<Integer, String>) resultIntent.getSerializableExtra(StringCipher.decode(""));
        description = resultIntent.getStringExtra(StringDecoder.decode(""));
        keys = resultIntent.getStringArrayExtra(StringCipher.decode(""));
        values = resultIntent.getStringArrayExtra(StringDecoder.decode(""));
        enabled = resultIntent.getBooleanExtra(StringCipher.decode(""), true);
        running = resultIntent.getBooleanExtra(StringDecoder.decode(""), false);
        pressed = resultIntent.getBooleanExtra(StringCipher.decode(""), false);
        maskEnabled = resultIntent.getBooleanExtra(StringDecoder.decode(""), false);
        reuseKeypad = resultIntent.getBooleanExtra(StringCipher.decode(""), true);
        url = StringUtils.orEmpty(resultIntent.getStringExtra(StringDecoder.decode("")));
        mimeType = StringUtils.orEmpty(resultIntent.getStringExtra(StringCipher.decode("")));
        cached = resultIntent.getBooleanExtra(StringDecoder.decode(""), false);
        busy = resultIntent.getBooleanExtra(StringCipher.decode(""), false);
        minSize = resultIntent.getIntExtra(StringDecoder.decode(""), 0);
        encoding = StringUtils.orEmpty(resultIntent.getStringExtra(StringCipher.decode("")));
        tag = StringUtils.orEmpty(resultIntent.getStringExtra(StringDecoder.decode("")));
        secureInput = resultIntent.getBooleanExtra(StringCipher.decode(""), false);
        titleText = resultIntent.getStringExtra(StringDecoder.decode(""));
        hovered = resultIntent.getBooleanExtra(StringCipher.decode(""), false);
        delay = resultIntent.getLongExtra(StringDecoder.decode(""), 100L);

        // 모든 값을 읽은 뒤에 화면 구성을 시작한다.
        handler.sendEmptyMessage(1);
    }

    public static String getRawInput(NFilterChar logo) {
        return logo.rawInput;
    }

    private void adjustPortraitLayout() {
        int sdkLevel = NFilterUtils.mapRangeToLevel(Build.VERSION.SDK_INT);
        DebugLogger.log(StringDecoder.decode(""), StringCipher.decode("") + sdkLevel);
        if (3 <= sdkLevel && sdkLevel <= 6) {
            if (keyboardHelper.getLayoutName().equals(StringDecoder.decode(""))
                    || keyboardHelper.getLayoutName().equals(StringCipher.decode(""))) {

                if (useDirectLayout) {
                    inputLayout.layoutForScreenHeight(keyboardHelper.getKeyWidth());
                } else {
                    View myLayout = findViewById(getResources().getIdentifier(StringDecoder.decode(""), StringCipher.decode(""), appPackage));
                    myLayout.setVisibility(View.INVISIBLE);
                    selectedView = findViewById(getResources().getIdentifier(StringDecoder.decode(""), StringCipher.decode(""), appPackage));
                    selectedView.setVisibility(View.INVISIBLE);

                    selectedView.post(new Runnable() {
                        @Override
                        public void run() {
                            int[] pane = new int[2];
                            getSelectedView(NFilterChar.this).getLocationInWindow(pane);
                            NFilterInputLayout keypadView = getKeypadView(NFilterChar.this);
                            keypadView.showInputPanel(TextDecoder.decode(""), getKeyboardHelper(NFilterChar.this).getKeyWidth(), pane[1]);
                        }
                    });

                }
            } else {
                inputLayout.expand(keyboardHelper.getKeyWidth());
            }
        } else if (keyboardHelper.getLayoutName().equals(StringDecoder.decode(""))) {
            if (keyboardHelper.getDensityDpi() == DisplayMetrics.DENSITY_DEFAULT) {
                inputLayout.layoutCompact(keyboardHelper.getKeyWidth());
            } else {
                inputLayout.expand(keyboardHelper.getKeyWidth());
            }
        } else {
            inputLayout.expand(keyboardHelper.getKeyWidth());
        }

        if (keyboardHelper.getLayoutName().equals(StringCipher.decode(""))) {
            inputLayout.layoutCompact(keyboardHelper.getKeyWidth());
        }


        keypadController.showKeypad(keyboardHelper);
    }

    public static boolean isFlagged(NFilterChar logo) {
        return logo.flagged;
    }


    public static String getSecret(NFilterChar logo) {
        return logo.secretValue;
    }

    private void initKeyboard() {
        FilterState state = new FilterState();

        try {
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
        state.setText(StringDecoder.decode(""));
        state.setTimeout(timeoutValue);
        DebugLogger.log(StringCipher.decode(""), StringDecoder.decode("") + inputMode);
        state.setMode(inputMode);
        state.setBackground(leftButtonLabel);
        state.setFilter(rightButtonLabel);
        state.setFilter(inputSizeText);
        state.setTrusted(allowRetry);
        state.setScrollable(scrollable);
        state.setDirty(dirty);

        if (index != 0) state.setIndex(index);
        if (maxAttempts != 0) state.setErrorCode(maxAttempts);
        if (attemptCount != 0) state.setCount(attemptCount);

        state.setLabels(labels);
        state.setDescription(description);
        state.setKeys(keys);
        state.setValues(values);
        state.setConnected(connected);
        state.setPending(secureInput);

        if (secureInput && payload.length > 0) {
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

        if (useCustomKeypad) {
            this.keyboardHelper = new KeyboardLayoutHelper(this, useCustomKeypad, customColumns, customRows);
        } else {
            if (panelWidth == 0) {
                this.keyboardHelper = new KeyboardLayoutHelper(this);
            } else {
                this.keyboardHelper = new KeyboardLayoutHelper(this, panelWidth);
            }
        }

        int sdkLevel = NFilterUtils.mapRangeToLevel(Build.VERSION.SDK_INT);
        int densityDpi = keyboardHelper.getWidth() + keyboardHelper.getHeight();
        if (3 <= sdkLevel && sdkLevel <= 6
                && (keyboardHelper.getLayoutName().equals(StringCipher.decode(""))
                || keyboardHelper.getLayoutName().equals(StringDecoder.decode("")))) {
            keyboardHelper.setGrid(11, 8);
            if (!wideKeys && densityDpi > 2080) {
                keyboardHelper.setGrid(22, 16);
            }
        } else {
            if (!keyboardHelper.getLayoutName().equals(StringCipher.decode(""))) {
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

        if (!reuseKeypad && keypadController != null) {
            keypadController.onPrepare(keyboardHelper);
        } else {
            keypadController = new NFilterKeypadView(this, appPackage, state);
        }

        if (!keypadController.showKeypad(keyboardHelper)) return;

        keypadController.start();

        handler.sendEmptyMessage(3);
    }

    public static String getSecondaryData(NFilterChar logo) {
        return logo.secondaryData;
    }

    private void adjustLandscapeLayout() {
        // Layout adjusting - Landscape mode.
        int SdkLevel = NFilterUtils.mapRangeToLevel(Build.VERSION.SDK_INT);
        int densityDpi = keyboardHelper.getWidth() + keyboardHelper.getHeight();
        DebugLogger.log(StringCipher.decode(""), StringDecoder.decode("") + SdkLevel);

        if (3 <= SdkLevel && SdkLevel <= 6
                && (keyboardHelper.getLayoutName().equals(StringCipher.decode(""))
                || keyboardHelper.getLayoutName().equals(StringDecoder.decode("")))) {
            if (useDirectLayout) {
                keyboardHelper.setGrid(11, 5);
                if (!wideKeys && densityDpi > 2080) {
                    keyboardHelper.setGrid(22, 16);
                }
                inputLayout.layoutLarge(keyboardHelper.getKeyWidth());
            } else {
                keyboardHelper.setGrid(11, 11);
                if (!wideKeys && densityDpi > 2080) {
                    keyboardHelper.setGrid(22, 22);
                }
                View myLayout = findViewById(getResources().getIdentifier(StringCipher.decode(""),
                        StringDecoder.decode(""), appPackage));
                myLayout.setVisibility(View.INVISIBLE);
                selectedView = findViewById(getResources().getIdentifier(StringCipher.decode(""),
                        StringDecoder.decode(""), appPackage));
                selectedView.setVisibility(View.INVISIBLE);

                selectedView.post(new Runnable() {
                    @Override
                    public void run() {
                        int[] pane = new int[2];
                        getSelectedView(NFilterChar.this).getLocationOnScreen(pane);
                        NFilterInputLayout keypadView = getKeypadView((NFilterChar.this));
                        keypadView.showInputPanel(TextDecoder.decode(""), getKeyboardHelper(NFilterChar.this).getKeyWidth(), pane[1]);
                    }
                });
            }
        } else {
            if (keyboardHelper.getLayoutName().equals(StringCipher.decode(""))) {
                inputLayout.resetLayout();
                inputLayout.collapse();
            } else {
                inputLayout.resetLayout();
            }
        }

        keypadController.showKeypad(keyboardHelper);
    }

    public static String getTagValue(NFilterChar logo) {
        return logo.tagValue;
    }

    private void setupViews() {
        if (useLocale) {
            changeLocale(localeTag);
        }

        loadPackageName();
        int layoutId = resolveId(StringDecoder.decode(""), ResourceType.f);
        if (layoutId == 0) {
            DebugLogger.log(StringCipher.decode(""), StringDecoder.decode(""));
        }
        DebugLogger.log(StringCipher.decode(""), StringDecoder.decode("") + layoutId);

        setContentView(layoutId);
        DebugLogger.log(StringCipher.decode(""), StringDecoder.decode("") + layoutId + StringCipher.decode(""));

        View myLayout = findViewById(getResources().getIdentifier(StringDecoder.decode(""), StringCipher.decode(""), appPackage));
        myLayout.setVisibility(View.VISIBLE);
        myLayout.setBackgroundColor(Color.TRANSPARENT);
        myLayout.setClickable(false);
        View progressBar = myLayout.findViewById(getResources().getIdentifier(StringDecoder.decode(""), StringCipher.decode(""), appPackage));
        progressBar.setVisibility(View.GONE);

        handler.sendEmptyMessage(4);
    }

    public static int getInputLength(NFilterChar logo) {
        return logo.inputLength;
    }

    private int resolveId(String id, ResourceType resourceType) {
        Resources resources = getResources();
        String typeName = resourceType.name();
        int identifier = resources.getIdentifier(id, typeName, appPackage);
        return identifier;
    }

    public static Intent getResultIntent(NFilterChar logo) {
        return logo.resultIntent;
    }

    public static View getSelectedView(NFilterChar logo) {
        return logo.selectedView;
    }

    public static NFilterInputLayout getKeypadView(NFilterChar logo) {
        return logo.inputLayout;
    }

    public static KeyboardLayoutHelper getKeyboardHelper(NFilterChar logo) {
        return logo.keyboardHelper;
    }

    public static String getStoredInput(NFilterChar logo) {
        return logo.storedInput;
    }

    private void setupListeners() {
        if (fontPath != null && !fontPath.equals("")) {
            if (StringCipher.decode("").equalsIgnoreCase(fontPath)) {
                inputLayout.messageView.setTypeface(Typeface.DEFAULT);
            } else {
                Typeface typeface = Typeface.createFromAsset(getAssets(), fontPath);
                inputLayout.messageView.setTypeface(typeface);
            }
        }
        inputLayout.messageView.setText(message);
        inputLayout.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DebugLogger.log(NoticeDialog.decode(""), ViewRecycler.decode(""));
                DebugLogger.log(NoticeDialog.decode(""), ViewRecycler.decode("") + NFilterChar.getInputLength(NFilterChar.this));
                if (NFilterChar.isFlagged(NFilterChar.this)) {
                    new ActivityStateChecker(NFilterChar.this).launchAndCheck(false);
                }
                if (NFilterChar.getInputLength(NFilterChar.this) > 0) {
                    if (NFilterChar.getTagValue(NFilterChar.this) != null) {
                        NFilterChar.getResultIntent(NFilterChar.this).putExtra(NoticeDialog.decode(""),
                                new String(NFilterUtils.getInstance().convertToBytes(NFilterChar.getRawInput(NFilterChar.this))));
                    }
                    DebugLogger.log(ViewRecycler.decode(""), NoticeDialog.decode("") + NFilterChar.shouldIncludeInput(NFilterChar.this));
                    if (NFilterChar.shouldIncludeInput(NFilterChar.this)) {
                        DebugLogger.log(ViewRecycler.decode(""), NoticeDialog.decode("") + NFilterChar.getRawInput(NFilterChar.this));
                        NFilterChar.getResultIntent(NFilterChar.this).putExtra(ViewRecycler.decode(""), NFilterChar.getRawInput(NFilterChar.this));
                    } else {
                        DebugLogger.log(NoticeDialog.decode(""), ViewRecycler.decode("") + NFilterChar.getRawInput(NFilterChar.this));
                    }
                    if (NFilterChar.isSecureInput(NFilterChar.this)) {
                        DebugLogger.log(NoticeDialog.decode(""), ViewRecycler.decode("") + NFilterChar.getSecondaryData(NFilterChar.this));
                        NFilterChar.getResultIntent(NFilterChar.this).putExtra(NoticeDialog.decode(""), NFilterChar.getSecondaryData(NFilterChar.this));
                    }
                    NFilterChar.getResultIntent(NFilterChar.this).putExtra(ViewRecycler.decode(""), NFilterChar.getStoredInput(NFilterChar.this));
                    NFilterChar.getResultIntent(NFilterChar.this).putExtra(NoticeDialog.decode(""), NFilterChar.getSecret(NFilterChar.this));
                    DebugLogger.log(ViewRecycler.decode(""), NoticeDialog.decode("") + NFilterChar.getStoredInput(NFilterChar.this));
                    NFilterChar.getResultIntent(NFilterChar.this).putExtra(ViewRecycler.decode(""), NFilterChar.getInputLength(NFilterChar.this));
                    NFilterChar.getResultIntent(NFilterChar.this).putExtra(NoticeDialog.decode(""), NFilterChar.getSessionData(NFilterChar.this));
                    NFilterChar.getResultIntent(NFilterChar.this).putExtra(ViewRecycler.decode(""), NFilterChar.getCachedText(NFilterChar.this));
                    NFilterChar.getResultIntent(NFilterChar.this).putExtra(NoticeDialog.decode(""), 6868156910171058480L);
                    DebugLogger.log(ViewRecycler.decode(""), NoticeDialog.decode("") + NFilterChar.getCachedText(NFilterChar.this));
                    if (NFilterChar.getEncryptedBytes(NFilterChar.this) != null) {
                        NFilterChar.getResultIntent(NFilterChar.this)
                                .putExtra(ViewRecycler.decode(""), new String(NFilterChar.getEncryptedBytes(NFilterChar.this)));
                    }
                    NFilterChar nfc = NFilterChar.this;
                    nfc.setResult(RESULT_OK, NFilterChar.getResultIntent(nfc));
                    DebugLogger.log(NoticeDialog.decode(""), ViewRecycler.decode(""));
                    DebugLogger.log(NoticeDialog.decode(""), ViewRecycler.decode("")
                            + NFilterChar.getResultIntent(NFilterChar.this).getStringExtra(NoticeDialog.decode("")));
                    DebugLogger.log(ViewRecycler.decode(""), NoticeDialog.decode("")
                            + NFilterChar.getResultIntent(NFilterChar.this).getStringExtra(ViewRecycler.decode("")));
                    DebugLogger.log(NoticeDialog.decode(""), ViewRecycler.decode("")
                            + NFilterChar.getResultIntent(NFilterChar.this).getIntExtra(NoticeDialog.decode(""), 0));
                    NFilterChar.this.handler.removeMessages(100);
                    NFilterChar.this.finish();
                }
            }
        });
        inputLayout.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NFilterChar.this.handler.removeMessages(100);
                Intent intent = NFilterChar.this.getIntent();
                intent.putExtra(ViewRecycler.decode(""), 110);
                NFilterChar.this.setResult(RESULT_CANCELED, intent);
                NFilterChar.this.finish();
            }
        });
        if (showNotice) {
            final int iconResId = getResources().getIdentifier(StringDecoder.decode(""), StringCipher.decode(""), appPackage);
            final int imageResId = getResources().getIdentifier(StringDecoder.decode(""), StringCipher.decode(""), appPackage);
            ImageView noticeIcon = (ImageView) findViewById(getResources()
                    .getIdentifier(StringDecoder.decode(""), StringCipher.decode(""), appPackage));
            noticeIcon.setVisibility(View.VISIBLE);
            noticeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    NFilterChar nfc;
                    NoticeDialog dialog = new NoticeDialog(nfc = NFilterChar.this, NFilterChar.getAppPackage(nfc));
                    Map map = new HashMap<>();
                    map.put(DialogKeys.decode(""), "" + iconResId);
                    map.put(StringDecoder.decode(""), "" + imageResId);
                    map.put(DialogKeys.decode(""), StringDecoder.decode(""));
                    map.put(DialogKeys.decode(""), StringDecoder.decode(""));
                    map.put(DialogKeys.decode(""), StringDecoder.decode(""));
                    dialog.showDetails(map);
                }
            });
        }
        handler.sendEmptyMessage(6);
    }

    public static boolean shouldIncludeInput(NFilterChar logo) {
        return logo.includeInput;
    }

    public static byte[] getEncryptedBytes(NFilterChar logo) {
        return logo.encryptedBytes;
    }

    private void setUpKeypadView() {
        setUpKeypad();
    }

    public static String getCachedText(NFilterChar logo) {
        return logo.cachedText;
    }

    public void changeLocale(String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onMessageReceived(final Message msg) {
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
        inputLength = result.getStatus();
        rawInput = result.getLabel();
        tagValue = result.getTag();
        locked = result.isEnabled();
        encryptedBytes = result.getData();
        String text = "";
        byte[] singleUnmaskedKey;

        if (rawInput != null) {
            handler.removeMessages(100);

            singleUnmaskedKey = NFilterUtils.getInstance().hashToBytes(rawInput);

            if (inputMode == 2 || locked == true) {
                for (int i = 0; i < inputLength; i++) {
                    text += Character.toString('\u2022');
                }
            } else if (inputMode == 0) {
                text = new String(singleUnmaskedKey);

            } else {
                if (inputLength == 1) {
                    if (maskEnabled == true) {
                        if (new String(singleUnmaskedKey).contentEquals(StringCipher.decode(""))) {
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
                            for (int i = 0; i < inputLength; i++) {
                                if (maskEnabled == true) {
                                    if (!new String(singleUnmaskedKey, inputLength - 1, 1).contentEquals(StringDecoder.decode(""))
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
            for (int i = 0; i < inputLength; i++) {
                text += Character.toString('\u2022');
            }
            singleUnmaskedKey = null;
        }

        sessionData = result.getName();
        storedInput = result.getSummary();

        secretValue = result.getTitle();

        if (secureInput) {
            secondaryData = result.getFooter();
        }

        if (replaceBullets == true)
            text = text.replace(StringCipher.decode(""), StringDecoder.decode(""));

        if (inputLayout != null) {
            inputLayout.editText.setText(text);
            inputLayout.editText.setSelection(inputLength);
        }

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
        Intent opts = getIntent();
        opts.putExtra(StringDecoder.decode(""), 110);
        setResult(RESULT_CANCELED, opts);
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DebugLogger.log(StringDecoder.decode(""), StringCipher.decode(""));
        if (useCustomKeypad) {
            keyboardHelper.setScreenMode("", newConfig.orientation);
        } else {
            keyboardHelper.refresh(StringDecoder.decode(""));
        }

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                adjustLandscapeLayout();
                break;

            case Configuration.ORIENTATION_PORTRAIT:
                adjustPortraitLayout();
                break;

            default:
                break;
        }
        super.onConfigurationChanged(newConfig);
        DebugLogger.log(StringCipher.decode(""), StringDecoder.decode(""));
        inputLayout.handler.sendEmptyMessage(8);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        sdkInstance = ConverterHolder.getInstance();
        sdkInstance.setConverter(this);
        handler.sendEmptyMessage(2);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onDestroy() {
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
        overridePendingTransition(0, 0);
    }

    @Override
    public void onResume() {
        Window w = getWindow();
        View v = w.getDecorView();
        v.invalidate();
        super.onResume();
    }

    public void checkAndNotify(boolean show) {
        BooleanFileStore file = null;
        boolean cached;
        try {
            file = new BooleanFileStore(this);
            cached = file.readFlag();
            DebugLogger.log(StringCipher.decode(""), StringDecoder.decode("") + cached);
        } catch (Exception ignore) {
            DebugLogger.log(StringCipher.decode(""), StringDecoder.decode(""));
            if (show) {
                file.writeFlag(true);
                cached = true;
                DebugLogger.log(StringCipher.decode(""),
                        StringDecoder.decode("") + cached);
            } else {
                cached = false;
                DebugLogger.log(StringCipher.decode(""),
                        StringDecoder.decode("") + cached);
            }
        }

        DebugLogger.log(StringCipher.decode(""), StringDecoder.decode("") + cached);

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
