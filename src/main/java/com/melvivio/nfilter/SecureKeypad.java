/*
 * Configures and shows a secure on-screen keypad. Setters store options in fields, and createView
 * copies those fields into a new FilterState, finds or inflates the keypad view, and builds a
 * renderer. The start-time constant passed to createView selects which style options are copied
 * and which layout is used. It is also stored in the state, so KeypadStrategy picks the matching
 * engine. useLayoutXml chooses between a KeypadStrategy and an NFilterViewBuilder renderer, and
 * update and hideWithCode then act on whichever was built. Setters only change fields, so they
 * take effect at the next createView call.
 */
package com.melvivio.nfilter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Debug;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.melvivio.nfilter.command.view.DismissListener;
import com.melvivio.nfilter.command.view.ResultListener;
import com.melvivio.nfilter.util.DebugLogger;
import com.melvivio.nfilter.util.HeadSetIntentReceiver;

import java.util.HashMap;

public class SecureKeypad {
    private static String versionName;
    private static String legacyKey;

    static {
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        // versionName is written to the log by every constructor call.
        versionName = XorStringDecoder.decode("");
        // legacyKey is static, so setLegacyKey and resetKey affect every instance. createView
        // passes it to the state only for the third style.
        legacyKey = "";
    }

    private Context context = null;

    public DismissListener listener = null;
    /**
     * Bytes of the string given to setKeyData. They are passed to the state as its signature for
     * every style.
     */
    private byte[] keyData = null;
    /**
     * Bytes of the 72-character value checked by setSecretKey. They are used as the state's salt
     * only when layoutName is null or empty.
     */
    private byte[] secretKey = null;
    private String layoutName = null;
    private boolean autoClose = false;
    private boolean secureInput = false;
    private boolean reverseOrder = false;
    private View keypadView = null;
    /**
     * When true, createView builds a KeypadStrategy and update calls its release method. When
     * false, it builds an NFilterViewBuilder and update restarts it.
     */
    private boolean useLayoutXml = false;
    private NFilterViewBuilder legacyRenderer = null;
    private KeypadStrategy renderer = null;
    private boolean closeOnDone = false;
    /**
     * Passed to the state as its timeout value, and only for the first style constant.
     */
    private long seedValue = 4634733121445232331L;
    private String hintLabel = null;
    private String ownerTag = null;
    private String language = null;
    private boolean debugMode = false;
    private String dialogTitle = null;
    private String titleText = null;
    private String subtitle = null;
    private View anchorView = null;

    private String hostName;
    private String headerText = null;
    private int styleFlag;
    private int columns = 0;
    private boolean trackTouch = true;
    /**
     * When true, createView looks the keypad view up in the existing hierarchy instead of
     * inflating it, and the context must then be an Activity.
     */
    private boolean useActivityRoot = true;
    private boolean lockOnTimeout = false;
    private boolean allowPaste = true;
    private int keyHeight = 0;
    private int[] keyOrder = null;
    private float dimAmount = 0.4F;
    private int themeId = 0;
    private boolean shuffleKeys = false;
    private boolean compact = false;
    private String confirmLabel = XorStringDecoder.decode("");
    private int styleId = 0;
    private String[] keyValues = new String[2];
    private String[] placeholders = new String[2];
    private int buttonStyle = 0;

    public ResultListener callback = null;

    private String defaultText;
    private View parentView;
    private int layoutGravity;
    /**
     * The default and also the upper bound enforced by setInputLimit.
     */
    private int inputLimit = 64;
    private String inputMask = "";
    private boolean hasHeader = false;
    private boolean dimBackground = false;
    private int hapticLevel = 0;
    private int digitCount = 10;
    private int layoutVariant = 1;
    private boolean animate = false;
    private boolean fullscreen = false;
    private boolean enabled = true;
    private boolean showTitle = false;
    private boolean visibleKeys = true;
    private boolean vibrate = true;
    private boolean showKeys = true;
    private boolean hideKeyboard = false;
    private boolean clickSound = false;
    private int keyPadding = 0;
    private int spacing = 0;
    private String hint = "";
    private int bgStyle = 0;
    private String errorText = null;
    private boolean secureMode = false;
    private boolean wrapKeys = false;
    private int keyFrame = 0;
    private String fontName = null;
    private String footerText = null;
    private String cancelLabel = null;
    private int rowCount = 0;
    private int keyRadius = 0;
    private int keyWidth = 0;
    private String prompt = null;
    private int padding = 0;
    // The colour's name is hidden; like the other keypad colours, an empty one is skipped (no highlight).
    private String highlightColorName = XorStringDecoder.decode("");
    /**
     * This initializer runs after the one above because Java runs field initializers in source
     * order. A non-empty name that Color.parseColor does not recognise throws
     * IllegalArgumentException and fails the constructor.
     */
    private int highlightColor = highlightColorName.equals("") ? 0 : Color.parseColor(highlightColorName);
    private HashMap<Integer, String> keyLabels = null;
    private String keyMap = null;
    private boolean connected = false;
    private boolean inputEnabled = true;
    private boolean hapticFeedback = false;
    private boolean showTitleBar = true;
    private boolean loading = false;
    private byte[] saltBytes = null;
    private Boolean lastResult = Boolean.FALSE;
    private boolean paused = false;
    /**
     * Passed to the state as its delay.
     */
    private long timeoutMs = 100L;

    public SecureKeypad(Context context) {
        new Handler();
        XorStringDecoder.decode("");
        XorStringDecoder.decode("");
        this.context = context;

        // Logs native heap size, free size and allocated size from android.os.Debug, along with
        // versionName.
        DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode(""));
        DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + versionName);
        DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + Debug.getNativeHeapSize());
        DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + Debug.getNativeHeapFreeSize());
        DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + Debug.getNativeHeapAllocatedSize());

        // language is still null when the constructor runs, so this branch always sets it to the
        // display name of the device's current locale language.
        if (this.language == null || this.language.trim().equals("")) {  //set language
            this.language = context.getResources().getConfiguration().locale.getDisplayLanguage();

        }
    }

    /**
     * Clears the shared static key for all instances.
     */
    public static void resetKey() {
        legacyKey = "";
    }

    /**
     * Does nothing before createView has built a renderer, or after hideWithCode(View.GONE) has
     * dropped it.
     */
    public void update() {
        if (useLayoutXml) {
            if (renderer != null) {
                renderer.release();
            }
        } else {
            if (legacyRenderer != null) {
                legacyRenderer.start();
            }
        }
    }

    /**
     * Returns View.GONE while no keypad view exists; otherwise returns the view's own visibility.
     */
    public int getKeypadVisibility() {
        return keypadView == null ? View.GONE
                : keypadView.getVisibility();
    }

    /**
     * Returns true when there is nothing to hide, meaning no view exists or it is not VISIBLE. It
     * returns false in every other case, including when the argument is neither GONE nor
     * INVISIBLE, in which case nothing changes.
     */
    public boolean hideWithCode(int visibility) {
        if ((keypadView == null) || (keypadView.getVisibility() != View.VISIBLE)) {
            return true;
        }

        // GONE also ends the renderer: the legacy renderer is paused and then destroyed, and the
        // KeypadStrategy reference is dropped. A later createView builds a new one.
        if (View.GONE == visibility) {
            keypadView.setVisibility(visibility);
            if (legacyRenderer != null){
                legacyRenderer.pause();
                legacyRenderer.destroy();
                legacyRenderer = null;
            }
            if(renderer != null){
                renderer = null;
            }
        } else {
            // INVISIBLE only hides the view and keeps the renderer, so update can still act on it.
            if (View.INVISIBLE == visibility) {
                keypadView.setVisibility(visibility);
            }
        }
        return false;
    }

    /**
     * Each call builds a fresh FilterState from the current fields, then assigns keypadView and
     * replaces the renderer field for the chosen mode. A start time that matches no branch leaves
     * keypadView as it was but still builds a renderer.
     */
    public View createView(long startTime, boolean buildRenderer) {
        FilterState filterState = new FilterState();
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(XorStringDecoder.decode(""));

        filterState.setSignature(keyData);

        // A non-empty layoutName is used as the prefix and the secret key is then left out. For
        // example, with layoutName "" the secretKey bytes become the salt.
        if (layoutName != null && !layoutName.equals("")) {
            filterState.setPrefix(this.layoutName);
        } else {
            filterState.setSalt(secretKey);
        }

        // Already capped at 64 by setInputLimit.
        filterState.setBufferSize(inputLimit);

        filterState.setFinished(autoClose);
        filterState.setActive(secureInput);
        filterState.setRunning(reverseOrder);

        filterState.setContentView(parentView);

        // style-specific options and layout lookup; unknown styles leave keypadView unchanged
        if (startTime == 6868156910171058480L) {
            filterState.setLevel(layoutVariant);
            filterState.setReady(hasHeader);
            filterState.setAttempts(hapticLevel);
            filterState.setTimeoutValue(seedValue);
            filterState.setVisible(animate);
            filterState.setDirty(debugMode);
            filterState.setPageIndex(bgStyle);
            filterState.setIndex(columns);
            filterState.setEncoding(dialogTitle);
            filterState.setTag(subtitle);
            filterState.setFlags(layoutGravity);
            filterState.setPressed(closeOnDone);
            filterState.setTitle(defaultText);

            if (this.useLayoutXml) {
                // layoutXML
                keypadView = inflater.inflate(context.getResources().getIdentifier(XorStringDecoder.decode(""), XorStringDecoder.decode(""), context.getPackageName()), null);
            } else {
                if (this.useActivityRoot) {
                    // A parentView given to the state is searched first; otherwise the Activity's
                    // content is searched, which requires the context to be an Activity.
                    if (parentView != null)
                        keypadView = parentView.findViewById(context.getResources().getIdentifier(XorStringDecoder.decode(""), XorStringDecoder.decode(""), context.getPackageName()));
                    else
                        keypadView = ((Activity) context).findViewById(context.getResources().getIdentifier(XorStringDecoder.decode(""), XorStringDecoder.decode(""), context.getPackageName()));
                } else {
                    keypadView = inflater.inflate(context.getResources().getIdentifier(XorStringDecoder.decode(""), XorStringDecoder.decode(""), context.getPackageName()), null);
                    // The detached view gets an ID so that later findViewById lookups by that ID
                    // can find it.
                    keypadView.setId(context.getResources().getIdentifier(XorStringDecoder.decode(""), XorStringDecoder.decode(""), context.getPackageName()));

                }
            }

        } else if (startTime == -2516352365369848050L) {
            filterState.setMessage(titleText);
            filterState.setPosition(buttonStyle);
            filterState.setToken(errorText);
            filterState.setAlpha(dimAmount);
            filterState.setOffsets(padding, highlightColor);
            filterState.setFlags(styleFlag);
            filterState.setHost(hostName);

            if (this.useLayoutXml) {
                // layoutXML
                keypadView = inflater.inflate(this.context.getResources().getIdentifier(XorStringDecoder.decode(""),
                        XorStringDecoder.decode(""), this.context.getPackageName()), null);
            } else {
                if (this.useActivityRoot) {
                    keypadView = ((Activity) this.context).findViewById(this.context.getResources().getIdentifier(XorStringDecoder.decode(""),
                            XorStringDecoder.decode(""), this.context.getPackageName()));
                } else {
                    keypadView = inflater.inflate(this.context.getResources().getIdentifier(XorStringDecoder.decode(""),
                            XorStringDecoder.decode(""), this.context.getPackageName()), null);
                    keypadView.setId(this.context.getResources().getIdentifier(XorStringDecoder.decode(""),
                            XorStringDecoder.decode(""), this.context.getPackageName()));
                }
            }
        } else if (startTime == -5966904678378991858L) {
            filterState.setMessage(titleText);
            filterState.setPosition(buttonStyle);
            filterState.setToken(errorText);
            filterState.setAlpha(dimAmount);
            filterState.setOffsets(padding, highlightColor);
            filterState.setFlags(styleFlag);
            filterState.setLocale(inputMask);
            filterState.setIconName(legacyKey);
            filterState.setDefaultText(confirmLabel);

            if (this.useActivityRoot)
                keypadView = ((Activity) this.context).findViewById(this.context.getResources().getIdentifier(XorStringDecoder.decode(""),
                        XorStringDecoder.decode(""), this.context.getPackageName()));
            else {
                keypadView = anchorView.findViewById(this.context.getResources().getIdentifier(XorStringDecoder.decode(""),
                        XorStringDecoder.decode(""), this.context.getPackageName()));
                filterState.setRootView(anchorView);
            }
        } else if (startTime == -2515736638855147762L) {
            filterState.setMessage(titleText);
            filterState.setPosition(buttonStyle);
            filterState.setToken(errorText);
            filterState.setAlpha(dimAmount);
            filterState.setOffsets(padding, highlightColor);
            filterState.setFlags(styleFlag);
            filterState.setLabel(headerText);
            filterState.setViewCallback(listener);

            if (this.useLayoutXml) {
                // layoutXML
                keypadView = inflater.inflate(this.context.getResources().getIdentifier(XorStringDecoder.decode(""),
                        XorStringDecoder.decode(""), this.context.getPackageName()), null);
            } else {
                if (this.useActivityRoot)
                    keypadView = ((Activity) this.context).findViewById(this.context.getResources().getIdentifier(XorStringDecoder.decode(""),
                            XorStringDecoder.decode(""), this.context.getPackageName()));
                else {
                    keypadView = inflater.inflate(this.context.getResources().getIdentifier(XorStringDecoder.decode(""),
                            XorStringDecoder.decode(""), this.context.getPackageName()), null);
                    keypadView.setId(this.context.getResources().getIdentifier(XorStringDecoder.decode(""),
                            XorStringDecoder.decode(""), this.context.getPackageName()));
                }
            }
        }

        // Options from here down are copied for every style, whichever branch ran.
        filterState.setCancelled(dimBackground);
        filterState.setRetryCount(digitCount);
        filterState.setSelected(fullscreen);
        filterState.setShown(enabled);
        filterState.setLocked(visibleKeys);
        filterState.setTrusted(showKeys);
        filterState.setInputEnabled(vibrate);
        filterState.setChecked(shuffleKeys);
        filterState.setAnimated(showTitle);
        filterState.setFailed(hideKeyboard);
        filterState.setSubtitle(language);
        filterState.setHighlighted(clickSound);
        filterState.setDensity(keyPadding);
        filterState.setSpacing(spacing);
        // Stores the style constant so KeypadStrategy can branch on the same value.
        filterState.setStartTime(startTime);
        filterState.setHighlighted(clickSound);
        filterState.setDensity(keyPadding);
        filterState.setSpacing(spacing);
        filterState.setHint(hint);
        filterState.setExpanded(compact);
        filterState.setAnchorView(keypadView);
        // Tells the renderer whether the view came from the existing hierarchy or was inflated.
        filterState.setResizable(this.useActivityRoot);
        filterState.setFocused(hapticFeedback);
        filterState.setClosing(wrapKeys);
        filterState.setPath(cancelLabel);
        filterState.setCaption(fontName);
        filterState.setSummary(footerText);
        filterState.setProgress(keyFrame);
        filterState.setLandscape(allowPaste);
        filterState.setScrollable(trackTouch);
        filterState.setTotal(rowCount);
        filterState.setTheme(keyRadius);
        filterState.setOrientation(keyWidth);
        filterState.setState(keyHeight);
        filterState.setIds(keyOrder);
        filterState.setLoading(secureMode);
        filterState.setFooter(prompt);
        filterState.setBusy(lockOnTimeout);

        filterState.setAnchorView(keypadView);
        filterState.setCommandView(callback);

        // Zero means unset here, so the state keeps its own default for these two values.
        if (themeId != 0) {
            filterState.setErrorCode(themeId);
        }
        if (styleId != 0) {
            filterState.setCount(styleId);
        }
        filterState.setLabels(keyLabels);
        filterState.setDescription(keyMap);
        filterState.setKeys(placeholders);
        filterState.setValues(keyValues);
        filterState.setConnected(connected);
        filterState.setEnabled(inputEnabled);
        filterState.setClickable(showTitleBar);
        filterState.setUrl(hintLabel);
        filterState.setMimeType(ownerTag);
        filterState.setCached(loading);
        filterState.setPending(lastResult);
        filterState.setPayload(saltBytes);
        filterState.setHovered(paused);
        filterState.setDelay(timeoutMs);

        // Constructing a KeypadStrategy attaches and starts its engine at once and makes the
        // keypad view visible.
        if (this.useLayoutXml) {
            renderer = new KeypadStrategy(this.context, filterState);
        } else {
            legacyRenderer = new NFilterViewBuilder(this.context, filterState);
        }
        // Can be null if the lookup finds no view, or if the start time matched no style and no
        // view was built earlier.
        return keypadView;
    }

    /**
     * Same as createView, but the returned view is discarded.
     */
    public void showKeypad(long startTime) {
        createView(startTime,false);
    }


    /**
     * Finds a child of the keypad view by resource name and performs a click on it, doing nothing
     * if the child is missing. Any exception is caught and printed, including the
     * NullPointerException thrown when no keypad view exists yet.
     */
    public void clickDefault() {
        try {
            View zLayout = keypadView.findViewById(keypadView.getResources().getIdentifier(XorStringDecoder.decode(""),
                    XorStringDecoder.decode(""), context.getPackageName()));
            if (zLayout != null) {
                zLayout.performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setHideKeyboard(boolean hideKeyboard) {
        this.hideKeyboard = hideKeyboard;
    }

    public void setShowKeys(boolean showKeys) {
        this.showKeys = showKeys;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setShuffleKeys(boolean shuffleKeys) {
        this.shuffleKeys = shuffleKeys;
    }

    public void setInputMask(String inputMask) {
        this.inputMask = inputMask;
    }

    @Deprecated
    public void setLegacyKey(String key) {
        legacyKey = key;
    }

    /**
     * Uses the platform default charset. A null argument throws NullPointerException.
     */
    public void setKeyData(String keyData) {
        this.keyData = keyData.getBytes();
    }

    /**
     * Only an upper bound is applied: 100 becomes 64, while 0 or negative values are kept as
     * given.
     */
    public void setInputLimit(int inputLimit) {
        if (inputLimit > 64) {
            inputLimit = 64;
        }
        this.inputLimit = inputLimit;
    }

    public void setDimBackground(boolean dimBackground) {
        this.dimBackground = dimBackground;
    }

    public void setCallback(ResultListener callback) {
        this.callback = callback;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void setSecureInput(boolean secureInput) {
        this.secureInput = secureInput;
    }

    /**
     * Checks run in order: null throws NullPointerException, empty throws
     * IllegalArgumentException, and any length other than 72 throws
     * StringIndexOutOfBoundsException. The length is counted in UTF-16 chars, so the
     * default-charset bytes stored below can number more than 72 for non-ASCII input.
     */
    public void setSecretKey(String secretKey) {
        if (secretKey == null) {
            throw new NullPointerException(XorStringDecoder.decode(""));
        }

        if (secretKey.equals("")) {
            throw new IllegalArgumentException(XorStringDecoder.decode(""));
        }

        if (secretKey.length() != 72) {
            throw new StringIndexOutOfBoundsException(XorStringDecoder.decode(""));
        }

        this.secretKey = secretKey.getBytes();
    }

    /**
     * Acts only while detection is enabled, so a second call does nothing. Each step fetches the
     * receiver again through getInstance with this context.
     */
    public void stopHeadsetReceiver() {
        if (HeadSetIntentReceiver.getInstance(this.context).getDetectionEnabled()) {
            HeadSetIntentReceiver.getInstance(this.context).setDetectionEnabled(false);
            HeadSetIntentReceiver.getInstance(this.context).unregister();
        }
    }
}
