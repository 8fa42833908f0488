/*
 * Builds and re-arranges a secure-input screen on top of views that already exist in the host
 * activity's layout, each found at runtime by resource name within the given package. The
 * constructor records the screen density and whether the screen is extra-large. Callers then set
 * the public configuration fields, call initViews once to find and style the views and pick an
 * input mode, and afterwards call one of the layout methods (applyLayoutForHeight, showLayout,
 * applyCompactLayout, setStackedLayout, hideBottomLayout, showWithLabel, hideContent) to set
 * orientation, margins and sizes for the current presentation. The button size specs that the
 * layout methods fill in are kept on the instance, so the first computed value is reused by every
 * later call.
 */
package com.melvivio.nfilter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvivio.nfilter.util.DebugLogger;
import com.melvivio.nfilter.util.NFilterUtils;

import java.lang.reflect.Method;

public class SecureInputLayout {
    /**
     * The host screen; every view lookup, system service and resource call goes through it.
     */
    private Activity activity = null;
    /**
     * Package passed to every getIdentifier call, so all resource names are resolved within this
     * package.
     */
    private String packageName = "";
    public EditText secureInput;
    public EditText secondaryInput = null;
    public ImageButton firstButton = null;
    public ImageButton secondButton = null;
    public TextView titleView = null;
    /**
     * Color string for the title, given to Color.parseColor in initViews; null or empty leaves the
     * layout's color unchanged.
     */
    public String labelColor = null;
    /**
     * Title text size in the unit held by labelSizeUnit; 0 keeps the size from the layout.
     */
    public int labelTextSize = 0;
    public int labelSizeUnit = 0; // TypedValue unit passed to setTextSize
    public TextView messageView = null;
    public String messageText = null;
    public String messageColor = null;
    /**
     * Message text size in pixels; 0 keeps the layout's size.
     */
    public int messageTextSize = 0;
    public String captionText = null;
    private RelativeLayout rootLayout = null;
    private LinearLayout contentLayout = null;
    private LinearLayout tagLayout = null;
    private LinearLayout bodyLayout= null;
    private LinearLayout inputRow= null;
    private LinearLayout rowLayout= null;
    private LinearLayout bottomLayout= null;
    private LinearLayout titleLayout= null;
    /**
     * When true, initViews also shows and sets up secondaryInput and the logo, and the layout
     * methods lay the row out horizontally with two fields side by side.
     */
    public boolean dualField = false;
    private ImageView logoView = null;
    /**
     * When true, most layout methods change only visibility and orientation and skip every margin
     * and size change.
     */
    public boolean disabled = false;
    public String rootColor = null;
    /**
     * Multi-part spec for the bottom area: image name, vertical margin, spacer color, then image
     * names for the first and second button, read by index in initViews.
     */
    public String imageSpec = null;
    public String backgroundResName = null;
    /**
     * Used only when imageSpec is empty: shows the image spacer instead of bottomLayout and makes
     * setBottomHeight do nothing.
     */
    public boolean imageMode = false;
    /**
     * Swaps the left and right margins of the two bottom buttons in every layout method.
     */
    public boolean mirrored = false;
    public boolean showBitmap = false;
    public Bitmap bitmap = null;
    /**
     * Filled by initViews only in the two digit-field modes; stays null when the single
     * secureInput is used.
     */
    public EditText[] digitFields = null;
    public int inputTextSize = 0;
    /**
     * When non-zero, setFieldLayout uses this as the field height in place of the height it is
     * given, unless thirdSizeSpec is set.
     */
    public int fixedHeight = 0;
    public int gravity = Gravity.LEFT;
    /**
     * Name of a digit container; when set and the digit area exists, initViews uses digitCount
     * separate fields instead of secureInput.
     */
    public String digitLayoutPrefix = "";
    public int digitCount = 0;
    public String digitResPrefix = "";
    public int digitResCount = 0;
    /**
     * One-based positions, one per digit field in the resource-prefix mode; each is reduced by one
     * to form the view name suffix, so it needs at least digitResCount entries.
     */
    public int[] digitIndexes = null;
    /**
     * Chooses how the text fields block the soft keyboard: false makes them non-focusable with no
     * input type, true keeps them focusable but hides the keyboard on setup and on every touch.
     */
    public boolean softInputSuppressed = false;
    /**
     * Read from the tag of tagLayout in initViews; setStackedLayout and hideBottomLayout compare
     * it to decide whether to apply their extra margins.
     */
    private String layoutType = "";
    /**
     * Created on the thread that builds this object, so it needs that thread's Looper; its
     * runnables hide the soft keyboard.
     */
    private Handler handler = new Handler();
    /**
     * Button size specs, split by setButtonMargins and setSecondButtonMargins into width and
     * height in dp; when null or empty several layout methods fill them from measured sizes.
     */
    public String firstSizeSpec = null;
    public String secondSizeSpec = null;
    /**
     * Field size spec whose first three parts are width, height and bottom margin in dp; when
     * non-null it overrides all height handling in setFieldLayout.
     */
    public String thirdSizeSpec = null;
    /**
     * Screen density in dpi; 160 is the medium density and picks the smaller sizes in several
     * layout methods.
     */
    public int densityDpi = 0;
    /**
     * Width in pixels for the root layout, applied only on extra-large screens when greater than
     * 0, together with gravityValue and the two margin values.
     */
    public int frameWidth = 0;
    public int leftMarginValue = 0;
    public int rightMarginValue = 0;
    public int gravityValue = Gravity.CENTER_HORIZONTAL;
    private boolean isTablet = false;
    /**
     * Bottom area height in pixels; values of 100 or less are raised to 100 by the layout methods.
     */
    public int minHeight = 0;
    /**
     * Original top margin and text size of the title, captured in initViews so that scaling in
     * applyLayoutForHeight always starts from these values and does not grow on repeated calls.
     */
    private int titleTopMargin = 0;
    private float titleTextSize = 0;
    /**
     * Select the narrow and wide arrangements in applyLayoutForHeight and applyCompactLayout;
     * narrow is tested first.
     */
    public boolean narrowLayout = false;
    public boolean wideLayout = false;

    /**
     * The context must be an Activity, since it is cast to one; the density and screen size class
     * are read once here and never refreshed.
     */
    public SecureInputLayout(Context context, String packageName) {
        this.activity = (Activity) context;
        this.packageName = packageName;

        DisplayMetrics metrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        densityDpi = metrics.densityDpi;

        Configuration config = context.getResources().getConfiguration();
        // Only the extra-large screen size class counts as a tablet; large screens do not, so
        // frameWidth is ignored for them.
        isTablet = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * setCustomSelectionActionModeCallback, used below, exists from this API level on.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void initViews() {
        DebugLogger.log(ViewRecycler.decodeString(""), CryptoSession.xorChars(""));
        // Acts as a once-only guard: once bodyLayout has been found, later calls return without
        // looking up or restyling anything, so configuration fields changed after the first call
        // are not applied here.
        if (this.bodyLayout != null) return;
        
        int id = 0;

        // Root
        id = this.activity.getResources().getIdentifier(ViewRecycler.decodeString(""), CryptoSession.xorChars(""), packageName);
        this.rootLayout = (RelativeLayout) this.activity.findViewById(id);
        // A root color also zeroes the top margin of the inner input layout, so the colored root
        // reaches its top edge; Color.parseColor throws on a malformed color string.
        if(this.rootColor != null && !this.rootColor.equals("")) {
            id = this.activity.getResources().getIdentifier(ViewRecycler.decodeString(""), CryptoSession.xorChars(""), packageName);
            LinearLayout inputLayout = (LinearLayout) this.activity.findViewById(id);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) inputLayout.getLayoutParams();
            params.topMargin = 0;
            inputLayout.setLayoutParams(params);
            this.rootLayout.setBackgroundColor(Color.parseColor(this.rootColor));
        }

        // On extra-large screens the root gets fixed-width frame params; the height still fills
        // the parent.
        if(this.frameWidth > 0 && isTablet) {
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(this.frameWidth, FrameLayout.LayoutParams.FILL_PARENT);
            frameParams.gravity = this.gravityValue;
            frameParams.leftMargin = this.leftMarginValue;
            frameParams.rightMargin = this.rightMarginValue;
            this.rootLayout.setLayoutParams(frameParams);
        }

        // Content
        id = this.activity.getResources().getIdentifier(ViewRecycler.decodeString(""), CryptoSession.xorChars(""), packageName);
        this.tagLayout = (LinearLayout) this.activity.findViewById(id);
        // The tag must be a String, because it is cast before decoding; a null tag is passed to
        // decode as it stands.
        this.layoutType = XorStringDecoder.decode((String) this.tagLayout.getTag());
        DebugLogger.log(ViewRecycler.decodeString(""), CryptoSession.xorChars("") + this.layoutType);
        id = this.activity.getResources().getIdentifier(ViewRecycler.decodeString(""), CryptoSession.xorChars(""), packageName);
        this.contentLayout = (LinearLayout) this.activity.findViewById(id);

        id = this.activity.getResources().getIdentifier(ViewRecycler.decodeString(""), CryptoSession.xorChars(""), packageName);
        this.bodyLayout = (LinearLayout) this.activity.findViewById(id);

        id = this.activity.getResources().getIdentifier(ViewRecycler.decodeString(""), CryptoSession.xorChars(""), packageName);
        this.inputRow = (LinearLayout) this.activity.findViewById(id);

        id = this.activity.getResources().getIdentifier(ViewRecycler.decodeString(""), CryptoSession.xorChars(""), packageName);
        this.rowLayout = (LinearLayout) this.activity.findViewById(id);

        id = this.activity.getResources().getIdentifier(ViewRecycler.decodeString(""), CryptoSession.xorChars(""), packageName);
        this.titleLayout = (LinearLayout) this.activity.findViewById(id);
        // The title container's current top margin is stored before any layout method changes it,
        // so later scaling is based on the value from the layout file.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.titleLayout.getLayoutParams();
        this.titleTopMargin = params.topMargin;

        // Title
        id = this.activity.getResources().getIdentifier(ViewRecycler.decodeString(""), CryptoSession.xorChars(""), packageName);
        this.titleView = (TextView) this.activity.findViewById(id);
        // getTextSize returns pixels, so titleTextSize is in pixels and is later applied with the
        // pixel unit.
        this.titleTextSize = this.titleView.getTextSize();
        if(this.labelColor != null && !this.labelColor.equals("")) this.titleView.setTextColor(Color.parseColor(this.labelColor));
        if(this.labelTextSize != 0) {
            DebugLogger.log(ViewRecycler.decodeString(""), CryptoSession.xorChars("") + this.labelTextSize);
            this.titleView.setTextSize(this.labelSizeUnit, this.labelTextSize);
        }

        // Message
        if (!(this.messageText == null || this.messageText.equals(""))) {
            id = this.activity.getResources().getIdentifier(ViewRecycler.decodeString(""), CryptoSession.xorChars(""), this.packageName);
            this.messageView = (TextView) this.activity.findViewById(id);
            this.messageView.setText(this.messageText);
            this.messageView.setGravity(Gravity.CENTER);
            this.messageView.setVisibility(View.VISIBLE);
            if(this.messageColor != null && !this.messageColor.equals("")) this.messageView.setTextColor(Color.parseColor(this.messageColor));
            // The message size is applied as pixels, unlike the title, whose unit comes from
            // labelSizeUnit.
            if(this.messageTextSize != 0) this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.messageTextSize);
        }

        // Input
        id = this.activity.getResources().getIdentifier(ViewRecycler.decodeString(""), CryptoSession.xorChars(""), packageName);
        this.secureInput = (EditText) this.activity.findViewById(id);

        DebugLogger.log(ViewRecycler.decodeString(""), CryptoSession.xorChars("") + this.digitLayoutPrefix);
        DebugLogger.log(ViewRecycler.decodeString(""), CryptoSession.xorChars("") + this.digitCount);


        LinearLayout digitLayout = null;
        // A failed lookup of the digit area is ignored, leaving digitLayout null, which makes the
        // code fall through to the single-field mode.
        try {
            id = this.activity.getResources().getIdentifier(ViewRecycler.decodeString(""), CryptoSession.xorChars(""), packageName);
            digitLayout = (LinearLayout) this.activity.findViewById(id);
        } catch(Exception e) {
        }

        // First digit mode: secureInput is hidden, the digit area and the container named by
        // digitLayoutPrefix are shown, and fields are found by that prefix plus a suffix and
        // indexes 0 through digitCount minus 1.
        if(digitLayout != null && this.digitLayoutPrefix != null && !this.digitLayoutPrefix.equals("")) {
            DebugLogger.log(ViewRecycler.decodeString(""), CryptoSession.xorChars(""));
            this.secureInput.setVisibility(View.GONE);

            digitLayout.setVisibility(View.VISIBLE);

            id = this.activity.getResources().getIdentifier(this.digitLayoutPrefix, ViewRecycler.decodeString(""), packageName);

            ((LinearLayout) this.activity.findViewById(id)).setVisibility(View.VISIBLE);

            this.digitFields = new EditText[this.digitCount];
            // With digitCount 0 the array is empty and no field is looked up; the container is
            // still shown.
            for(int i=0; i<this.digitCount; i++) {
                id = this.activity.getResources().getIdentifier(this.digitLayoutPrefix + CryptoSession.xorChars("") + i, ViewRecycler.decodeString(""), packageName);
                this.digitFields[i] = (EditText) this.activity.findViewById(id);
            }
        } else if(digitLayout != null && this.digitResPrefix != null && !this.digitResPrefix.equals("")) {
            DebugLogger.log(CryptoSession.xorChars(""), ViewRecycler.decodeString("") + this.digitResPrefix);
            this.secureInput.setVisibility(View.GONE);

            digitLayout.setVisibility(View.VISIBLE);

            id = this.activity.getResources().getIdentifier(this.digitResPrefix, CryptoSession.xorChars(""), packageName);
            ((LinearLayout) this.activity.findViewById(id)).setVisibility(View.VISIBLE);

            this.digitFields = new EditText[this.digitResCount];
            for(int i=0; i<this.digitResCount; i++) {
                DebugLogger.log(ViewRecycler.decodeString(""), CryptoSession.xorChars("") + this.digitResPrefix + ViewRecycler.decodeString("") + (digitIndexes[i] - 1));
                id = this.activity.getResources().getIdentifier(this.digitResPrefix + CryptoSession.xorChars("") + (this.digitIndexes[i] - 1), ViewRecycler.decodeString(""), packageName);
                this.digitFields[i] = (EditText) this.activity.findViewById(id);
                this.digitFields[i].setBackgroundResource(this.activity.getResources().getIdentifier(CryptoSession.xorChars(""), ViewRecycler.decodeString(""), packageName));
            }
        } else {
            DebugLogger.log(CryptoSession.xorChars(""), ViewRecycler.decodeString(""));
            if(digitLayout != null) digitLayout.setVisibility(View.GONE);
            this.secureInput.setVisibility(View.VISIBLE);
            // Making the field non-focusable and giving it no input type stops the system keyboard
            // from opening for it.
            if(!this.softInputSuppressed) { // Default
                DebugLogger.log(CryptoSession.xorChars(""), ViewRecycler.decodeString("") + this.softInputSuppressed);
                this.secureInput.setFocusable(false);
                this.secureInput.setInputType(InputType.TYPE_NULL);
            } else {
                DebugLogger.log(CryptoSession.xorChars(""), ViewRecycler.decodeString("") + this.softInputSuppressed);
                this.secureInput.setFocusable(true);
                this.secureInput.setClickable(false);
                // The field stays focusable, so the keyboard is hidden right away by a runnable
                // placed at the front of the handler's queue.
                this.handler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getActivity(SecureInputLayout.this).getSystemService(xorDecode(""));
                        imm.hideSoftInputFromWindow(secureInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
                // Each touch queues another hide request; returning false leaves the touch to the
                // field's normal handling, so it still receives the event.
                this.secureInput.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(final View v, MotionEvent event) {
                        Handler handler = getHandler(SecureInputLayout.this);
                        handler.postAtFrontOfQueue(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager imm = (InputMethodManager) getActivity(SecureInputLayout.this).getSystemService(ViewRecycler.decodeString(""));
                                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        });

                        return false;
                    }
                });

                // Scans the public methods of a class found by name for one with a matching name;
                // if the class cannot be found, the exception is swallowed and no selection
                // callback is installed.
                Method m = null;
                try {
                    Class<?> edittext = Class.forName(CryptoSession.xorChars(""));
                    for(Method o : edittext.getMethods()) {
                        if(o.getName().equals(ViewRecycler.decodeString(""))) {
                            DebugLogger.log(CryptoSession.xorChars(""), ViewRecycler.decodeString(""));
                            m = o;
                        }
                    }

                    if(m != null) {
                        DebugLogger.log(CryptoSession.xorChars(""), ViewRecycler.decodeString(""));
                        // Returning false from onCreateActionMode stops the selection action mode
                        // from starting, so no copy, cut or paste menu appears for this field.
                        this.secureInput.setCustomSelectionActionModeCallback(new android.view.ActionMode.Callback() {

                            @Override
                            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                                return false;
                            }

                            @Override
                            public void onDestroyActionMode(ActionMode mode) {
                            }

                            @Override
                            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                                return false;
                            }

                            @Override
                            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                                return false;
                            }
                        });
                    } else {
                        Log.w(CryptoSession.xorChars(""), ViewRecycler.decodeString(""));
                    }
                } catch (ClassNotFoundException e1) {

                }
            }
            // Gravity and text size are applied to secureInput only in this mode; setTextSize with
            // one argument uses scaled pixel units.
            if (this.gravity != Gravity.LEFT) this.secureInput.setGravity(gravity);
            if (this.inputTextSize != 0) this.secureInput.setTextSize(this.inputTextSize);
        }

        // Bottom
        id = this.activity.getResources().getIdentifier(CryptoSession.xorChars(""), ViewRecycler.decodeString(""), packageName);
        this.bottomLayout = (LinearLayout) this.activity.findViewById(id);
        // The drawable named by backgroundResName is set with setBackground on API 16 and later
        // and with the older setBackgroundDrawable before that.
        if(this.backgroundResName != null && this.backgroundResName.compareTo("") != 0) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                bottomLayout.setBackground(this.activity.getResources().getDrawable(this.activity.getResources().getIdentifier(this.backgroundResName, CryptoSession.xorChars(""), packageName)));
            } else {
                bottomLayout.setBackgroundDrawable(this.activity.getResources().getDrawable(this.activity.getResources().getIdentifier(this.backgroundResName, ViewRecycler.decodeString(""), packageName)));
            }
        }


        String[] imgArray = null;
        // A non-empty imageSpec shows the bottom image and clears bottomLayout's background, so
        // the image replaces any background set just above.
        if(this.imageSpec != null && !this.imageSpec.equals("")) {
            DebugLogger.log(CryptoSession.xorChars(""), ViewRecycler.decodeString("") + this.imageSpec);
            imgArray = this.imageSpec.split(CryptoSession.xorChars(""));
            DebugLogger.log(ViewRecycler.decodeString(""), CryptoSession.xorChars("") + imgArray[0]);
            id = this.activity.getResources().getIdentifier(ViewRecycler.decodeString(""), CryptoSession.xorChars(""), packageName);
            ImageView bottomImage = (ImageView) this.activity.findViewById(id);
            bottomImage.setVisibility(View.VISIBLE);
            this.bottomLayout.setBackgroundDrawable(null);
            bottomImage.setImageResource(this.activity.getResources().getIdentifier(imgArray[0], ViewRecycler.decodeString(""), packageName));

            // A second part is parsed as one integer used for both the top and bottom margin of
            // bottomLayout; if it is not a number, an error is logged and the margins keep their
            // earlier values.
            if(imgArray.length > 1) {
                DebugLogger.log(CryptoSession.xorChars(""), ViewRecycler.decodeString("") + imgArray[1]);
                DebugLogger.log(CryptoSession.xorChars(""), ViewRecycler.decodeString("") + (imgArray.length > 2 ? imgArray[2] : ""));
                params = (LinearLayout.LayoutParams) this.bottomLayout.getLayoutParams();
                try {
                    int margin = Integer.parseInt(imgArray[1]);
                    params.topMargin = params.bottomMargin = margin;
                } catch (NumberFormatException e) {
                    Log.e(CryptoSession.xorChars(""), ViewRecycler.decodeString(""));
                }

                this.bottomLayout.setLayoutParams(params);

                // A non-empty third part shows the image spacer with that color; Color.parseColor
                // throws if it is malformed.
                if(imgArray.length > 2 && !imgArray[2].equals("")) {
                    id = this.activity.getResources().getIdentifier(CryptoSession.xorChars(""), ViewRecycler.decodeString(""), packageName);
                    LinearLayout imgSpace = (LinearLayout) this.activity.findViewById(id);
                    imgSpace.setVisibility(View.VISIBLE);
                    imgSpace.setBackgroundColor(Color.parseColor(imgArray[2]));
                }
            }
        } else {
            // Without an image spec, imageMode shows the image spacer, puts the bitmap in its
            // image only when showBitmap is set and the bitmap is non-null, and hides
            // bottomLayout.
            if(this.imageMode) {
                id = this.activity.getResources().getIdentifier(CryptoSession.xorChars(""), ViewRecycler.decodeString(""), packageName);
                LinearLayout imgSpace = (LinearLayout) this.activity.findViewById(id);
                if(this.showBitmap && this.bitmap != null) {
                    id = this.activity.getResources().getIdentifier(CryptoSession.xorChars(""), ViewRecycler.decodeString(""), packageName);
                    ImageView img = (ImageView) this.activity.findViewById(id);
                    img.setImageBitmap(this.bitmap);
                }

                imgSpace.setVisibility(View.VISIBLE);
                this.bottomLayout.setVisibility(View.GONE);
            }
        }

        // A caption is shown and also centers the contents of bottomLayout.
        if(this.captionText != null && !this.captionText.equals("")) {
            id = this.activity.getResources().getIdentifier(CryptoSession.xorChars(""), ViewRecycler.decodeString(""), packageName);
            TextView caption = (TextView) this.activity.findViewById(id);
            caption.setVisibility(View.VISIBLE);
            caption.setText(this.captionText);
            this.bottomLayout.setGravity(Gravity.CENTER);
        }

        // Bottom Button
        id = this.activity.getResources().getIdentifier(CryptoSession.xorChars(""), ViewRecycler.decodeString(""), packageName);
        this.firstButton = (ImageButton) this.activity.findViewById(id);
        this.firstButton.setContentDescription(CryptoSession.xorChars(""));

        // The fourth spec part names the first button's image; its background is the same name
        // plus a suffix, and a failure in either call is ignored, leaving the rest as set.
        if(imgArray != null && imgArray.length > 3 && !imgArray[3].equals("")) {
            try {
                this.firstButton.setImageResource(this.activity.getResources().getIdentifier(imgArray[3], ViewRecycler.decodeString(""), packageName));
                this.firstButton.setBackgroundResource(this.activity.getResources().getIdentifier(imgArray[3] + CryptoSession.xorChars(""), ViewRecycler.decodeString(""), packageName));
            } catch(Exception ex) {}
        }

        id = this.activity.getResources().getIdentifier(CryptoSession.xorChars(""), ViewRecycler.decodeString(""), packageName);
        this.secondButton = (ImageButton) this.activity.findViewById(id);
        this.secondButton.setContentDescription(CryptoSession.xorChars(""));
        // The fifth spec part sets the second button's image and background in the same way as the
        // first button.
        if(imgArray != null && imgArray.length > 4 && !imgArray[4].equals("")) {
            try {
                this.secondButton.setImageResource(this.activity.getResources().getIdentifier(imgArray[4], ViewRecycler.decodeString(""), packageName));
                this.secondButton.setBackgroundResource(this.activity.getResources().getIdentifier(imgArray[4] + CryptoSession.xorChars(""), ViewRecycler.decodeString(""), packageName));
            } catch (Exception e) { }
        }


        // The second field gets the same gravity, text size and keyboard handling as secureInput
        // in single-field mode, and the logo is shown between the two fields.
        if (this.dualField) {
            id = this.activity.getResources().getIdentifier(CryptoSession.xorChars(""), ViewRecycler.decodeString(""), packageName);
            this.secondaryInput = (EditText) this.activity.findViewById(id);
            if (this.gravity != Gravity.LEFT) this.secondaryInput.setGravity(gravity);
            if (this.inputTextSize != 0) this.secondaryInput.setTextSize(this.inputTextSize);
            this.secondaryInput.setVisibility(View.VISIBLE);
            if(!this.softInputSuppressed) {
                this.secondaryInput.setFocusable(false);
                this.secondaryInput.setInputType(InputType.TYPE_NULL);
            } else {
                this.secondaryInput.setFocusable(true);
                this.secondaryInput.setClickable(false);

                this.handler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getActivity(SecureInputLayout.this).getSystemService(XorStringDecoder.decode(""));
                        imm.hideSoftInputFromWindow(secondaryInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
                this.secondaryInput.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(final View v, MotionEvent event) {
                        Handler handler = getHandler(SecureInputLayout.this);
                        handler.postAtFrontOfQueue(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager imm = (InputMethodManager) getActivity(SecureInputLayout.this).getSystemService(XorStringDecoder.decode(""));
                                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        });

                        return false;
                    }
                });


                // Same method scan and menu-blocking callback as for secureInput, applied to the
                // second field.
                Method m = null;
                try {
                    Class<?> edittext = Class.forName(CryptoSession.xorChars(""));
                    for(Method o : edittext.getMethods()) {
                        if(o.getName().equals(ViewRecycler.decodeString(""))) {
                            DebugLogger.log(CryptoSession.xorChars(""), ViewRecycler.decodeString(""));
                            m = o;
                        }
                    }

                    if(m != null) {
                        DebugLogger.log(CryptoSession.xorChars(""), ViewRecycler.decodeString(""));
                        this.secondaryInput.setCustomSelectionActionModeCallback(new android.view.ActionMode.Callback() {

                            @Override
                            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                                return false;
                            }

                            @Override
                            public void onDestroyActionMode(ActionMode mode) {
                            }

                            @Override
                            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                                return false;
                            }

                            @Override
                            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                                return false;
                            }
                        });
                    } else {
                        Log.w(CryptoSession.xorChars(""), ViewRecycler.decodeString(""));
                    }
                } catch (ClassNotFoundException e1) {

                }
            }

            id = this.activity.getResources().getIdentifier(CryptoSession.xorChars(""), ViewRecycler.decodeString(""), packageName);
            this.logoView = (ImageView) this.activity.findViewById(id);
            this.logoView.setVisibility(View.VISIBLE);
        } else {
            // Both references are checked for null, since the second field and logo are found only
            // in the dual-field branch.
            if (this.secondaryInput != null) this.secondaryInput.setVisibility(View.GONE);
            if (this.logoView != null) this.logoView.setVisibility(View.GONE);
        }

    }

    /**
     * The message view is made visible even when disabled, because that check comes afterwards.
     */
    public void applyLayoutForHeight(int height) {
        DebugLogger.log(CryptoSession.xorChars(""), ViewRecycler.decodeString("") + height);
        if (this.messageView != null) {
            this.messageView.setVisibility(View.VISIBLE);
        }

        if (this.disabled) return;

        // The bottom area gets at least 100 pixels: a minHeight of 80 gives 100, a minHeight of
        // 150 gives 150.
        if(this.minHeight > 100) setBottomHeight(this.minHeight);
        else setBottomHeight(100);

        // With height 200, fieldHeight is 140 for each of the two fields, while a single field
        // gets height times 0.5, which is 100.
        int fieldHeight = (int) (height * 0.7f);
        this.inputRow.setOrientation(LinearLayout.VERTICAL); // vertical
        if(!this.dualField) this.rowLayout.setOrientation(LinearLayout.VERTICAL);
        else this.rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Narrow and wide both show a named layout with a left margin of 150 at medium density or
        // 300 otherwise, and give secureInput full width with fixed side margins.
        if(this.narrowLayout || this.wideLayout) {
            int minWidth = 0;
            if(this.densityDpi == 160) {
                minWidth = 150;
            } else {
                minWidth = 300;
            }
            showLayoutById(CryptoSession.xorChars(""), minWidth, 20);
            setFieldLayout(this.secureInput, LinearLayout.LayoutParams.FILL_PARENT, 0, 30, 290);
        } else {
            if(!this.dualField) {
                setFieldLayout(this.secureInput, (int)(height * 0.5) , -1, 100, 100);
            } else {
                setFieldLayout(this.secureInput, fieldHeight, 0, 100, 10);
                setFieldLayout(this.secondaryInput, fieldHeight, 0, 10, 100);
                setLogoTopMargin(this.logoView, 0);
            }
        }
        setLabelMargins(50, 50);

        // Above or below medium density the title is set to 1.5 times its original pixel size (20
        // px becomes 30) and its top margin to twice the original.
        if(this.densityDpi != 160) {
            this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(titleTextSize * 1.5));
            setTitleTopMargin(titleTopMargin * 2);
            // measure(0, 0) measures the buttons with unspecified constraints, so the measured
            // size is their natural size before layout; specs are built from it only when not
            // already set.
            this.firstButton.measure(0, 0);
            this.secondButton.measure(0, 0);
            if(this.firstSizeSpec == null || this.firstSizeSpec.equals("")) this.firstSizeSpec = this.firstButton.getMeasuredWidth() + ViewRecycler.decodeString("") + this.firstButton.getMeasuredHeight() / 2;
            if(this.secondSizeSpec == null || this.secondSizeSpec.equals("")) this.secondSizeSpec = this.secondButton.getMeasuredWidth() + CryptoSession.xorChars("") + this.secondButton.getMeasuredHeight() / 2;
        }

        // Mirroring swaps which side of each button gets the large margin.
        if(this.mirrored) {
            setButtonMargins(10,100);
            setSecondButtonMargins(100, 10);
        } else {
            setButtonMargins(100, 10);
            setSecondButtonMargins(10, 100);
        }
    }

    /**
     * Shows the body, then, unless disabled, sizes fields from layoutHeight: with 300, the title
     * top margin is 60 and each field is 200 pixels tall.
     */
    public void showLayout(int layoutHeight) {
        DebugLogger.log(CryptoSession.xorChars(""), ViewRecycler.decodeString("") + layoutHeight);
        this.bodyLayout.setVisibility(View.VISIBLE);
        if (this.messageView != null) {
            this.messageView.setVisibility(View.VISIBLE);
        }
        this.inputRow.setOrientation(LinearLayout.VERTICAL);
        if(!this.dualField) this.rowLayout.setOrientation(LinearLayout.VERTICAL);
        else this.rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        if(!this.disabled) {
            setTitleTopMargin(layoutHeight / 5);
            if(!this.dualField) setFieldLayout(this.secureInput, (int) (layoutHeight / 1.5), 15, 40, 40);
            else {
                setFieldLayout(this.secureInput, (int) (layoutHeight / 1.5), 15, 30, 5);
                setFieldLayout(this.secondaryInput, (int) (layoutHeight / 1.5), 15, 5, 30);
                setLogoTopMargin(this.logoView, 10);
            }
            if(this.mirrored) {
                setButtonMargins(5,80);
                setSecondButtonMargins(80, 5);
            } else {
                setButtonMargins(80, 5);
                setSecondButtonMargins(5, 80);
            }

            // Called last so that button specs still unset get defaults based on this height
            // before the next button layout.
            applyDefaultSizes(layoutHeight);
        }
    }

    public void applyCompactLayout(int height) {
        DebugLogger.log(ViewRecycler.decodeString(""), CryptoSession.xorChars("") + height);
        if(this.messageView != null) this.messageView.setGravity(View.GONE);
        if (this.disabled) return;

        // Same minimum bottom height rule as applyLayoutForHeight, with no effect when imageMode
        // is set.
        if(this.minHeight > 100) setBottomHeight(this.minHeight);
        else setBottomHeight(100);

        this.inputRow.setOrientation(LinearLayout.VERTICAL);
        if(!this.dualField) this.rowLayout.setOrientation(LinearLayout.VERTICAL);
        else this.rowLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Narrow puts a large right margin on the field and wide a large left margin, each with
        // height times 0.7; narrow is checked first, so it wins when both are set.
        if(this.narrowLayout) {
            setFieldLayout(this.secureInput, (int)(height * 0.7), 0, 40, 500);
        } else if(this.wideLayout) {
            setFieldLayout(this.secureInput, (int)(height * 0.7), 0, 500, 40);
        } else {
            if (!this.dualField) {
                setFieldLayout(this.secureInput, (int) (height * 0.7), 0, 200, 200);
            } else {
                setFieldLayout(this.secureInput, (int) (height * 0.7), 0, 200, 10);
                setFieldLayout(this.secondaryInput, (int) (height * 0.7), 0, 10, 200);
                setLogoTopMargin(this.logoView, 0);
            }
        }
        setLabelMargins(25, 25);

        if(this.mirrored) {
            setButtonMargins(10, 300);
            setSecondButtonMargins(300, 10);
        } else {
            setButtonMargins(300, 10);
            setSecondButtonMargins(10, 300);
        }
    }

    /**
     * Only the row orientation is always reset; the 2-pixel top margin is applied only when not
     * disabled and the layout type matches.
     */
    public void setStackedLayout() {
        DebugLogger.log(CryptoSession.xorChars(""), ViewRecycler.decodeString(""));
        if (this.messageView != null) this.messageView.setGravity(View.GONE);
        this.inputRow.setOrientation(LinearLayout.VERTICAL);
        if(!this.dualField) this.rowLayout.setOrientation(LinearLayout.VERTICAL);
        else this.rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        if(!this.disabled && this.layoutType.equals(CryptoSession.xorChars(""))) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.inputRow.getLayoutParams();
            params.topMargin = 2;
            this.inputRow.setLayoutParams(params);
        }
    }

    /**
     * Hides the bottom area and sets button margins; the type-specific branch repeats the sizing
     * used by showLayout after setting small margins on the field and title container.
     */
    public void hideBottomLayout(int layoutHeight) {
        DebugLogger.log(ViewRecycler.decodeString(""), CryptoSession.xorChars("") + layoutHeight);
        this.bottomLayout.setVisibility(View.GONE);
        if(this.messageView != null) this.messageView.setGravity(Gravity.NO_GRAVITY);
        this.inputRow.setOrientation(LinearLayout.VERTICAL);
        if(!this.dualField) this.rowLayout.setOrientation(LinearLayout.VERTICAL);
        else this.rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        if(!this.disabled) {
            if(this.mirrored) {
                setButtonMargins(5, 40);
                setSecondButtonMargins(40, 5);
            } else {
                setButtonMargins(40, 5);
                setSecondButtonMargins(5, 40);
            }
            // This fills any unset button specs before the type check, so they are set even when
            // the type does not match.
            applyDefaultSizes(layoutHeight);
            if(this.layoutType.equals(ViewRecycler.decodeString(""))) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.secureInput.getLayoutParams();
                params.topMargin = 5;
                this.secureInput.setLayoutParams(params);

                params = (LinearLayout.LayoutParams) this.titleLayout.getLayoutParams();
                params.topMargin = 5;
                this.titleLayout.setLayoutParams(params);


                setTitleTopMargin(layoutHeight / 5);
                if(!this.dualField) setFieldLayout(this.secureInput, (int) (layoutHeight / 1.5), 15, 40, 40);
                else {
                    setFieldLayout(this.secureInput, (int) (layoutHeight / 1.5), 15, 30, 5);
                    setFieldLayout(this.secondaryInput, (int) (layoutHeight / 1.5), 15, 5, 30);
                    setLogoTopMargin(this.logoView, 10);
                }
            }
        }
    }

    /**
     * label sets the bottom margin of the field and title container: 20 when it matches the
     * compared string, 10 otherwise.
     */
    public void showWithLabel(String label, int layoutHeight, final int topOffset) {
        DebugLogger.log(ViewRecycler.decodeString(""), CryptoSession.xorChars("") + layoutHeight);
        if (this.messageView != null) {
            this.messageView.setGravity(View.GONE);
        }

        if (!this.disabled) {
            LinearLayout.LayoutParams params = null;
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params = (LinearLayout.LayoutParams) this.secureInput.getLayoutParams();
            params.topMargin = 10;
            params.bottomMargin = label.equals(ViewRecycler.decodeString("")) ? 20 : 10;
            params.weight = 1;
            this.secureInput.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) this.titleLayout.getLayoutParams();
            params.topMargin = 10;
            params.bottomMargin = label.equals(CryptoSession.xorChars("")) ? 20 : 10;
            params.weight = 2;
            this.titleLayout.setLayoutParams(params);

            // Unset button specs are built from the field's natural measured height: the full
            // height at medium density, half of it at other densities.
            this.secureInput.measure(0, 0);
            if(this.firstSizeSpec == null || this.firstSizeSpec.equals("")) {
                this.firstSizeSpec = ViewRecycler.decodeString("");
                this.firstSizeSpec = this.firstSizeSpec + (this.densityDpi == DisplayMetrics.DENSITY_MEDIUM ? this.secureInput.getMeasuredHeight() : this.secureInput.getMeasuredHeight() / 2);
            }
            if(this.secondSizeSpec == null || this.secondSizeSpec.equals("")) {
                this.secondSizeSpec = CryptoSession.xorChars("");
                this.secondSizeSpec = this.secondSizeSpec + (this.densityDpi == DisplayMetrics.DENSITY_MEDIUM ? this.secureInput.getMeasuredHeight() : this.secureInput.getMeasuredHeight() / 2);
            }

            setButtonMargins(10, 10);
            setSecondButtonMargins(10, 10);

            // Posted so that it runs after a layout pass, when getHeight returns the content's
            // real height; the top margin then ends the content just above topOffset, so topOffset
            // 1000, status bar 50 and height 300 give 650.
            this.contentLayout.post(new Runnable() {
                @Override
                public void run() {
                    getContentLayout(SecureInputLayout.this).postInvalidate();
                    getRootLayout(SecureInputLayout.this).postInvalidate();
                    RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    contentParams.topMargin = topOffset - NFilterUtils.getStatusBarHeight(getActivity(SecureInputLayout.this)) - getContentLayout(SecureInputLayout.this).getHeight();
                    getContentLayout(SecureInputLayout.this).setLayoutParams(contentParams);
                    getContentLayout(SecureInputLayout.this).setVisibility(View.VISIBLE);
                    getTagLayout(SecureInputLayout.this).setVisibility(View.VISIBLE);
                }
            });
        }
        // This part runs whether or not disabled is set: it sets the body background, clears a
        // root color, hides the bottom area and turns both rows horizontal with white backgrounds.
        this.bodyLayout.setBackgroundResource(activity.getResources().getIdentifier(ViewRecycler.decodeString(""), CryptoSession.xorChars(""), packageName));
        // Any non-null root color, even an empty one, makes the root transparent here.
        if(this.rootColor != null) this.rootLayout.setBackgroundColor(Color.TRANSPARENT);
        this.bottomLayout.setVisibility(View.GONE);
        this.inputRow.setOrientation(LinearLayout.HORIZONTAL);
        this.inputRow.setBackgroundColor(Color.WHITE);
        this.rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.rowLayout.setBackgroundColor(Color.WHITE);

    }

    /**
     * Hides the body and message and lays the rows out horizontally and centered vertically, then,
     * unless disabled, tightens margins so the field and title sit in one line.
     */
    public void hideContent() {
        DebugLogger.log(CryptoSession.xorChars(""), ViewRecycler.decodeString(""));
        this.bodyLayout.setVisibility(View.GONE);
        if(this.messageView != null) this.messageView.setVisibility(View.GONE);
        this.inputRow.setOrientation(LinearLayout.HORIZONTAL);
        this.inputRow.setGravity(Gravity.CENTER_VERTICAL);
        this.rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.rowLayout.setGravity(Gravity.CENTER_VERTICAL);
        if(!this.disabled) {
            // -1 keeps the row's current left and right margins while the top margin becomes 15.
            setRowMargins(15, -1, -1);

            setTitleTopMargin(0);
            if(!this.dualField) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.inputRow.getLayoutParams();
                params.topMargin = 15;
                this.inputRow.setLayoutParams(params);

                params = (LinearLayout.LayoutParams) this.secureInput.getLayoutParams();
                params.leftMargin = 10;
                params.rightMargin = 0;
                params.topMargin = 0;
                this.secureInput.setLayoutParams(params);

                params = (LinearLayout.LayoutParams) this.titleLayout.getLayoutParams();
                params.topMargin = 0;
                this.titleLayout.setLayoutParams(params);
            }
            else {
                // In dual mode each field fills its parent's height, with a 5-pixel gap between
                // the two fields.
                setFieldLayout(this.secureInput, LinearLayout.LayoutParams.MATCH_PARENT, 0, 0, 5);
                setFieldLayout(this.secondaryInput, LinearLayout.LayoutParams.MATCH_PARENT, 0, 5, 0);

                setLogoTopMargin(this.logoView, 0);
            }
            setButtonMargins(5,5);
            setSecondButtonMargins(5,5);
        }
    }

    /**
     * Does nothing in imageMode, where bottomLayout is hidden by initViews.
     */
    private void setBottomHeight(int height) {
        if(this.imageMode) return;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.bottomLayout.getLayoutParams();
        params.height = height;
        this.bottomLayout.setLayoutParams(params);
    }

    /**
     * For each of the three arguments, -1 keeps the current value instead of replacing it.
     */
    private void setRowMargins(int top, int left, int right) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.inputRow.getLayoutParams();
        params.topMargin = top == -1 ? params.topMargin : top;
        params.leftMargin = left == -1 ? params.leftMargin : left;
        params.rightMargin = right == -1 ? params.rightMargin : right;
        this.inputRow.setLayoutParams(params);
    }

    private void setTitleTopMargin(int top) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.titleLayout.getLayoutParams();
        params.topMargin = top == -1 ? params.topMargin : top;
        this.titleLayout.setLayoutParams(params);
    }

    /**
     * Sets both margins outright; there is no -1 keep-current rule here.
     */
    private void setLabelMargins(int top, int bottom) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.titleView.getLayoutParams();
        params.topMargin = top;
        params.bottomMargin = bottom;
        this.titleView.setLayoutParams(params);
    }

    /**
     * Margins follow the -1 keep-current rule; for height, thirdSizeSpec wins first, then
     * fixedHeight, then the height argument, where -1 keeps the current height.
     */
    private void setFieldLayout(EditText field, int height, int top, int left, int right) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) field.getLayoutParams();
        params.topMargin = top == -1 ? params.topMargin : top;
        params.leftMargin = left == -1 ? params.leftMargin : left;
        params.rightMargin = right == -1 ? params.rightMargin : right;

        if(this.thirdSizeSpec != null) {
            DebugLogger.log(ViewRecycler.decodeString(""), CryptoSession.xorChars("") + this.thirdSizeSpec);
            // The first three parts of the spec are parsed as integers in dp and converted to
            // pixels; parts that are not numbers make Integer.parseInt throw.
            String[] sizes = this.thirdSizeSpec.split(ViewRecycler.decodeString(""));
            if(sizes[0] != null) params.width = (int)NFilterUtils.dpToPx(Integer.parseInt(sizes[0]), activity.getApplicationContext());
            if(sizes[1] != null) params.height = (int)NFilterUtils.dpToPx(Integer.parseInt(sizes[1]), activity.getApplicationContext());
            if(sizes[2] != null) params.bottomMargin = (int)NFilterUtils.dpToPx(Integer.parseInt(sizes[2]), activity.getApplicationContext());
        } else {
            if(this.fixedHeight != 0) params.height = this.fixedHeight;
            else params.height = height == -1 ? params.height : height;
        }

        field.setLayoutParams(params);
    }

    /**
     * Margins are always applied in pixels; a non-null spec also sets the width and height from
     * its first two parts, and an empty part leaves that dimension unchanged.
     */
    private void setButtonMargins(int left, int right) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.firstButton.getLayoutParams();
        params.leftMargin = left;
        params.rightMargin = right;

        if(this.firstSizeSpec != null) {
            DebugLogger.log(ViewRecycler.decodeString(""), CryptoSession.xorChars("") + this.firstSizeSpec);
            String[] sizes = this.firstSizeSpec.split(ViewRecycler.decodeString(""));
            if(sizes[0] != null && !sizes[0].equals("")) params.width = (int)NFilterUtils.dpToPx(Integer.parseInt(sizes[0]), activity.getApplicationContext());
            if(sizes[1] != null && !sizes[1].equals("")) params.height = (int)NFilterUtils.dpToPx(Integer.parseInt(sizes[1]), activity.getApplicationContext());
        }

        this.firstButton.setLayoutParams(params);
    }

    /**
     * Same as setButtonMargins, but for the second button and secondSizeSpec.
     */
    private void setSecondButtonMargins(int left, int right) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.secondButton.getLayoutParams();
        params.leftMargin = left;
        params.rightMargin = right;

        if(this.secondSizeSpec != null) {
            DebugLogger.log(ViewRecycler.decodeString(""), CryptoSession.xorChars("") + this.secondSizeSpec);
            String[] sizes = this.secondSizeSpec.split(ViewRecycler.decodeString(""));
            if(sizes[0] != null && !sizes[0].equals("")) params.width = (int)NFilterUtils.dpToPx(Integer.parseInt(sizes[0]), activity.getApplicationContext());
            if(sizes[1] != null && !sizes[1].equals("")) params.height = (int)NFilterUtils.dpToPx(Integer.parseInt(sizes[1]), activity.getApplicationContext());
        }

        this.secondButton.setLayoutParams(params);
    }

    /**
     * The logo must already have been found, which initViews does only in dual-field mode.
     */
    private void setLogoTopMargin(ImageView logo, int top) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) logo.getLayoutParams();
        params.topMargin = top == -1 ? params.topMargin : top;
        logo.setLayoutParams(params);
    }

    /**
     * A layout name that resolves to no view is logged and skipped; otherwise margins are written
     * into the layout's current params object and the layout is made visible.
     */
    private void showLayoutById(String name, int left, int right) {
        LinearLayout layout = (LinearLayout) this.activity.findViewById(this.activity.getResources().getIdentifier(name, CryptoSession.xorChars(""), packageName));
        if(layout == null) {
            DebugLogger.log(ViewRecycler.decodeString(""), CryptoSession.xorChars("") + name);
            return;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        params.leftMargin = left == -1 ? params.leftMargin : left;
        params.rightMargin = right == -1 ? params.rightMargin : right;
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Fills only specs that are null or empty, with a value built from two thirds of layoutHeight
     * converted to dp, so 300 pixels gives 200 pixels before conversion; specs already set are
     * kept.
     */
    private void applyDefaultSizes(int layoutHeight) {
        if(this.firstSizeSpec == null || this.firstSizeSpec.equals("")) {
            this.firstSizeSpec = CryptoSession.xorChars("");
            this.firstSizeSpec = this.firstSizeSpec + (int) NFilterUtils.pxToDp((int) (layoutHeight / 1.5), this.activity.getApplicationContext());
        }
        if(this.secondSizeSpec == null || this.secondSizeSpec.equals("")) {
            this.secondSizeSpec = ViewRecycler.decodeString("");
            this.secondSizeSpec = this.secondSizeSpec + (int) NFilterUtils.pxToDp((int) (layoutHeight / 1.5), this.activity.getApplicationContext());
        }
    }

    /**
     * The static accessors below let the posted runnables and touch listeners reach this
     * instance's activity, handler and layouts.
     */
    public static Activity getActivity(SecureInputLayout modLayout) {
        return modLayout.activity;

    }

    public static Handler getHandler(SecureInputLayout modLayout) {
        return modLayout.handler;
    }

    public static LinearLayout getContentLayout(SecureInputLayout modLayout) {
        return modLayout.contentLayout;
    }

    public static RelativeLayout getRootLayout(SecureInputLayout modLayout) {
        return modLayout.rootLayout;
    }

    public static LinearLayout getTagLayout(SecureInputLayout modLayout) {
        return modLayout.tagLayout;
    }

    /**
     * Walks the string from its last character backwards, XOR-ing characters alternately with the
     * first and second key: for a three-character input, indexes 2 and 0 use the first key and
     * index 1 the second. Since XOR undoes itself, applying it twice returns the input, and an
     * empty input gives an empty string.
     */
    public static String xorDecode(String much) {
        char key = 0x79;
        char key2 = 0x22;
        char[] chars = new char[much.length()];
        for(int i=chars.length-1; i >= 0; ) {
            chars[i] = (char) (much.charAt(i--) ^ key);
            // Stops when the first key has used the last remaining character, so odd-length input
            // never reads index -1.
            if(i < 0) break;
            chars[i] = (char) (much.charAt(i--) ^ key2);
        }

        return new String(chars);
    }
}
