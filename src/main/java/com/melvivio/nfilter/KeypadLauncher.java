/*
 * Drives an on-screen keypad. Its 36 key buttons are filled from four key tables, and typed input
 * is kept as transformed bytes rather than as characters. onAttachView finds the container view,
 * sizes the header and function buttons and wires them, then calls applyState. applyState picks a
 * table for the current input state and hands it to populateKeys, which sets each key's image, tag
 * and touch listener. Releasing a key runs recordKeyPress, which stores one transformed byte in
 * keyBuffer, may append a padded segment to the state IV, and calls commitKeyInput to send a
 * CommandData to each ResultListener. deleteLast and clearBuffers undo that state, and popups or a
 * tooltip view show the pressed key, sometimes beside a second key.
 */
package com.melvivio.nfilter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.melvivio.nfilter.command.view.CommandData;
import com.melvivio.nfilter.command.view.NFilterToolTipView;
import com.melvivio.nfilter.command.view.ResultListener;
import com.melvivio.nfilter.util.DebugLogger;
import com.melvivio.nfilter.util.NFilterUtils;

import java.util.Arrays;
import java.util.Vector;

public class KeypadLauncher extends KeypadController {
	/**
	 * Height, width and spacing for key buttons, set in onAttachView and again in layoutButtons
	 * from the KeyboardHelper. buttonSpacing is the unit that layoutKeyButton multiplies when it
	 * adds extra margins.
	 */
	private int buttonHeight;
	private int buttonWidth;
	private int buttonSpacing;
	private ImageButton thirdButton;
	private GestureDetector gestureDetector;
	private PopupWindow keyPopup;
	private PopupWindow tooltipPopup;
	/**
	 * Capacity of every input buffer: the FilterState buffer size clamped to at most 64 in the
	 * constructor. isInputIncomplete compares it with cursor + 1, so with maxLength 6 a sixth key
	 * press fills the buffer and later presses are ignored.
	 */
	private int maxLength;
	private String encodedKey;
	private String keyPrefix;
	/**
	 * Set by a confirmed double tap on the enter button and cleared by a single tap. While it is
	 * true, releasing a key in the upper/symbol state does not toggle back to the lower state.
	 */
	private boolean doubleTapFlag;
	/**
	 * One transformed byte per typed key, at indexes 0..cursor. commitKeyInput copies its filled
	 * prefix, and deleteLast and clearBuffers zero its slots.
	 */
	private byte[] keyBuffer;
	/**
	 * Per-key padded strings built in recordKeyPress when the state is not expanded. Their
	 * concatenation over 0..cursor becomes the state IV after each press or delete.
	 */
	private String[] encodedChars;
	private char[] plainChars;
	/**
	 * Index of the last filled slot in keyBuffer. -1 means empty, and the typed count is always
	 * cursor + 1.
	 */
	private int cursor;
	/**
	 * From FilterState.isPaused. When true, commitKeyInput also sets the tag of the CommandData to
	 * the string form of the buffer.
	 */
	private boolean showTrail;
	/**
	 * Set by deleteLast when the state mode is non-zero and cleared by the next key press.
	 * commitKeyInput reports it through setEnabled.
	 */
	private boolean lastDeleted;
	private ImageButton enterButton;
	private ImageButton modeButton;
	private ImageButton shiftButton;
	private ImageButton firstButton;
	private String keyLabel;
	/**
	 * From FilterState.isVisible. In the upper/symbol state it selects symbolKeys and layout mode
	 * 2002 instead of upperKeys and 2001, and it changes the image fallback in setKeyValue.
	 */
	private boolean randomized;
	/**
	 * From FilterState.isActive. It chooses the encodedKey value, decides whether the raw key byte
	 * or a mapped character goes into the padded segment, and gates the label, title and name
	 * fields in commitKeyInput.
	 */
	private boolean useEncryption;
	/**
	 * True below API level 11. The key touch handler then draws into tooltipView instead of
	 * opening PopupWindows, and popup dismissal becomes removeTooltip.
	 */
	private boolean oldApi;
	private ImageButton lastButton;
	private boolean randomLayout;
	/**
	 * Unsigned values from keyStore, rebuilt on every attach and layout change. findCharForTag
	 * searches it for a key's number, and the matching index becomes the character.
	 */
	private int[] keyIndexMap;
	private boolean flagN;
	private ImageButton secondButton;
	private boolean animate;
	private String keyboardType;
	private String noHeadsetDescription;
	private String secondaryLabel;
	private String primaryLabel;
	private boolean flagL;
	private boolean useKorean;
	private String description;
	private ViewGroup keypadContainer;
	private NFilterToolTipView tooltipView;
	private boolean loggedMargin;
	/**
	 * Index of the second key shown pressed alongside the touched key while the state is busy; -1
	 * until the first press.
	 */
	private int pressedIndex;
	/**
	 * Copied from the flag passed to applyState. When it and animate are both true, populateKeys
	 * clears the typed input after the keys are refreshed.
	 */
	private boolean pendingRefresh = false;
	/**
	 * Current input state. -4249568308525616876L selects lowerKeys, -6247240307665525874L selects
	 * upperKeys or symbolKeys, and -7938207085153043026L selects numberKeys. The lower value is
	 * the initial one.
	 */
	private long inputState = -4249568308525616876L;
	/**
	 * Replaced in the constructor by the FilterState timeout value. When it equals this initial
	 * constant, the mode button flips between numbers and letters with icon changes and the shift
	 * button is hidden.
	 */
	private long modeFlag = 4634733121445232331L;
	/**
	 * Code for the key set now shown: 1001 lower, 2001 upper, 2002 symbol, 3001 numbers.
	 * mapButtonIndex uses it to number each key, and it is the last field of every key tag.
	 */
	private int layoutMode = 1001;
	/**
	 * KeyboardHelper orientation copied in onAttachView. Values 1 and 2 choose the margin scheme
	 * in layoutKeyButton, and -1 before attach makes layoutKeyButton do nothing.
	 */
	private int layoutType;
	private GestureDetector.OnGestureListener gestureListener;
	private GestureDetector.OnDoubleTapListener doubleTapListener;
	/**
	 * Each table has four rows of 10, 10, 9 and 7 entries, 36 in all, matching the buttons array.
	 * populateKeys walks buttons in row order, and getKeyBytes indexes a table by the row and
	 * column stored in a key's tag.
	 */
	private final String[][] lowerKeys = {
			{InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), CryptoSession.xorChars(""),
					InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), CryptoSession.xorChars(""),
					InputLayoutManager.decodeString(""), CryptoSession.xorChars("")},
			{InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), CryptoSession.xorChars(""),
					InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), CryptoSession.xorChars(""),
					InputLayoutManager.decodeString(""), CryptoSession.xorChars("")},
			{InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), CryptoSession.xorChars(""),
					InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), CryptoSession.xorChars(""),
					InputLayoutManager.decodeString("")},
			{CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), InputLayoutManager.decodeString(""),
					CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), CryptoSession.xorChars("")}};
	/**
	 * Same 36-key shape as lowerKeys; used in the upper/symbol state when randomized is false.
	 */
	private final String[][] upperKeys = {
			{InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), CryptoSession.xorChars(""),
					InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), CryptoSession.xorChars(""),
					InputLayoutManager.decodeString(""), CryptoSession.xorChars("")},
			{InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), CryptoSession.xorChars(""),
					InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), CryptoSession.xorChars(""),
					InputLayoutManager.decodeString(""), CryptoSession.xorChars("")},
			{InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), CryptoSession.xorChars(""),
					InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), CryptoSession.xorChars(""),
					InputLayoutManager.decodeString("")},
			{CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), InputLayoutManager.decodeString(""),
					CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), CryptoSession.xorChars("")}};
	/**
	 * Same 36-key shape; used in the upper/symbol state when randomized is true.
	 */
	private final String[][] symbolKeys = {
			{InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), CryptoSession.xorChars(""),
					InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), CryptoSession.xorChars(""),
					InputLayoutManager.decodeString(""), CryptoSession.xorChars("")},
			{InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), CryptoSession.xorChars(""),
					InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), CryptoSession.xorChars(""),
					InputLayoutManager.decodeString(""), CryptoSession.xorChars("")},
			{InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), CryptoSession.xorChars(""),
					InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), CryptoSession.xorChars(""),
					InputLayoutManager.decodeString("")},
			{CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), InputLayoutManager.decodeString(""),
					CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), CryptoSession.xorChars("")}};
	/**
	 * Same 36-key shape; used in the number state, layout mode 3001.
	 */
	private final String[][] numberKeys = {
			{InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), CryptoSession.xorChars(""),
					InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), CryptoSession.xorChars(""),
					InputLayoutManager.decodeString(""), CryptoSession.xorChars("")},
			{InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), CryptoSession.xorChars(""),
					InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), CryptoSession.xorChars(""),
					InputLayoutManager.decodeString(""), CryptoSession.xorChars("")},
			{InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), CryptoSession.xorChars(""),
					InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), CryptoSession.xorChars(""),
					InputLayoutManager.decodeString("")},
			{CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), InputLayoutManager.decodeString(""),
					CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), CryptoSession.xorChars("")}};

	/**
	 * Delegates with an empty second argument, so the controller gets the same setup as the
	 * three-argument form.
	 */
	public KeypadLauncher(Context paramActivity, FilterState paramFilterState)
	{
		this(paramActivity, "", paramFilterState);
	}

	/**
	 * Copies the FilterState settings into fields and sizes the input buffers. The super call must
	 * come first because later lines use the inherited state, context and fields.
	 */
	public KeypadLauncher(Context paramActivity, String paramCaptureActionListener, FilterState paramFilterState)
	{
		super(paramActivity, paramCaptureActionListener, paramFilterState);
		InputLayoutManager.decodeString("");
		CryptoSession.xorChars("");
		InputLayoutManager.decodeString("");
		CryptoSession.xorChars("");
		InputLayoutManager.decodeString("");
		CryptoSession.xorChars("");
		InputLayoutManager.decodeString("");
		CryptoSession.xorChars("");
		InputLayoutManager.decodeString("");
		CryptoSession.xorChars("");
		InputLayoutManager.decodeString("");
		CryptoSession.xorChars("");
		InputLayoutManager.decodeString("");
		CryptoSession.xorChars("");
		InputLayoutManager.decodeString("");
		CryptoSession.xorChars("");
		InputLayoutManager.decodeString("");
		CryptoSession.xorChars("");
		InputLayoutManager.decodeString("");
		CryptoSession.xorChars("");
		InputLayoutManager.decodeString("");
		CryptoSession.xorChars("");
		InputLayoutManager.decodeString("");
		CryptoSession.xorChars("");
		InputLayoutManager.decodeString("");
		CryptoSession.xorChars("");
		InputLayoutManager.decodeString("");
		CryptoSession.xorChars("");
		buttonHeight = 0;
		buttonWidth = 0;
		buttonSpacing = 0;
		maxLength = 64;
		// Default for encodedKey; it is chosen again below once useEncryption is known.
		encodedKey = NFilterUtils.bytesToString(InputLayoutManager.decodeString("").getBytes());
		keyPrefix = NFilterUtils.bytesToString(CryptoSession.xorChars("").getBytes());
		doubleTapFlag = false;
		keyBuffer = null;
		encodedChars = null;
		plainChars = null;
		// -1 marks the buffer as empty, so the first recordKeyPress writes slot 0.
		cursor = -1;
		showTrail = false;
		lastDeleted = false;
		enterButton = null;
		keyLabel = "";
		randomized = false;
		useEncryption = false;
		randomLayout = false;
		oldApi = false;
		layoutType = -1;
		keyIndexMap = null;
		flagN = false;
		animate = true;
		keyboardType = null;
		noHeadsetDescription = null;
		secondaryLabel = null;
		primaryLabel = null;
		flagL = false;
		useKorean = false;
		description = null;
		keypadContainer = null;
		tooltipView = null;
		loggedMargin = false;
		pressedIndex = -1;
		// Every callback returns false or does nothing. The GestureDetector needs this listener,
		// but only doubleTapListener changes state.
		gestureListener = new GestureDetector.OnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent paramAnonymousMotionEvent)
			{
				return false;
			}

			@Override
			public boolean onFling(MotionEvent paramAnonymousMotionEvent1, MotionEvent paramAnonymousMotionEvent2, float paramAnonymousFloat1, float paramAnonymousFloat2)
			{
				return false;
			}

			@Override
			public void onLongPress(MotionEvent paramAnonymousMotionEvent)
			{
			}

			@Override
			public boolean onScroll(MotionEvent paramAnonymousMotionEvent1, MotionEvent paramAnonymousMotionEvent2, float paramAnonymousFloat1, float paramAnonymousFloat2)
			{
				return false;
			}

			@Override
			public void onShowPress(MotionEvent paramAnonymousMotionEvent)
			{
			}

			@Override
			public boolean onSingleTapUp(MotionEvent paramAnonymousMotionEvent)
			{
				return false;
			}
		};
		// Both the double tap and the confirmed single tap send toggle command 854218771530054135L
		// to setState. Only doubleTapFlag differs, which decides whether the upper state survives
		// the next key press.
		doubleTapListener = new GestureDetector.OnDoubleTapListener()
		{
			@Override
			public boolean onDoubleTap(MotionEvent paramAnonymousMotionEvent)
			{
				// Toggles between the lower and upper/symbol states; in the number state the
				// toggle changes nothing.
				setState(854218771530054135L);
				doubleTapFlag = true;
				return true;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent paramAnonymousMotionEvent)
			{
				return false;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent paramAnonymousMotionEvent)
			{
				setState(854218771530054135L);
				doubleTapFlag = false;
				return false;
			}
		};
		// 36 slots, one per table entry; populateKeys fills them lazily from resource ids.
		buttons = new ImageButton[36];
		int i = paramFilterState.getBufferSize();
		maxLength = i;
		// Clamp to 64: a buffer size of 100 gives 64 and a size of 10 stays 10. keyBuffer,
		// encodedChars and plainChars below are allocated with this length.
		maxLength = (i > 64 ? 64 : i);
		showTrail = paramFilterState.isPaused();
		modeFlag = paramFilterState.getTimeoutValue();
		randomized = paramFilterState.isVisible();

		// All three arrays share maxLength so that cursor indexes any of them.
		keyBuffer = new byte[maxLength];
		encodedChars = new String[maxLength];
		plainChars = new char[maxLength];

		useEncryption = paramFilterState.isActive();
		// Below API 11 the tooltip view path replaces PopupWindows for key previews.
		if (Build.VERSION.SDK_INT < 11) {
			oldApi = true;
		}
		// encodedKey depends on useEncryption and is later joined into the CommandData summary
		// when the state is not expanded.
		encodedKey = useEncryption ? NFilterUtils.bytesToString(InputLayoutManager.decodeString("").getBytes())
				: NFilterUtils.bytesToString(CryptoSession.xorChars("").getBytes());
		randomLayout = paramFilterState.isDirty();
		flagN = paramFilterState.isRunning();
		useKorean = paramFilterState.isPressed();
		animate = paramFilterState.isClickable();
		keyboardType = paramFilterState.getUrl();
		noHeadsetDescription = paramFilterState.getMimeType();
		secondaryLabel = paramFilterState.getEncoding();
		primaryLabel = paramFilterState.getMessage();
		flagL = paramFilterState.getPending();
		description = paramFilterState.getTitle();
		changeLocale = paramFilterState.isHovered();
		delay = paramFilterState.getDelay();
		contentView = paramFilterState.getContentView();
	}

	/**
	 * Builds a fresh NFilterToolTipView, finds the keypad container, removes any
	 * NFilterToolTipView already in it, and adds the new one filling the container. It also
	 * applies the off-screen margin, clickability and dismiss behaviour, then reads keyLabel from
	 * the container tag. onLayoutChanged and onAttachView use it instead of updateDescription when
	 * previews are enabled and oldApi is true.
	 */
	private void attachTooltip()
	{
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
		tooltipView = new NFilterToolTipView(context);
		tooltipView.setLayoutParams(params);
		int i;
		String str1;
		String str2;
		// The container id comes from a fixed name for one text value, otherwise from the state
		// hint or a fallback name when the hint is empty. resolveId returning 0 means the id was
		// not found.
		if (state.getText().equals(InputLayoutManager.decodeString(""))) {
			i = resolveId(CryptoSession.xorChars(""), ResourceType.ID);
			if (i == 0) {
				str1 = InputLayoutManager.decodeString("");
				str2 = CryptoSession.xorChars("");
				DebugLogger.log(str1, str2);
			}
		} else {
			i = resolveId(state.getHint().equals("") ? InputLayoutManager.decodeString("") : state.getHint(), ResourceType.ID);
			if (i == 0) {
				str1 = CryptoSession.xorChars("");
				str2 = InputLayoutManager.decodeString("");
				DebugLogger.log(str1, str2);
			}
		}
		// With no container id there is nothing to attach to, so error 950 is reported and the
		// rest of the setup is skipped.
		if (i == 0) {
			DebugLogger.log(CryptoSession.xorChars(""), InputLayoutManager.decodeString("") + i);
			notifyError(950);
			return;
		}
		View view;
		// When the state is not resizable the container is the anchor view itself; otherwise it is
		// looked up by id in contentView or through findViewByResId.
		if (!state.isResizable()) {
			view = state.getAnchorView();
		} else {
			view = contentView == null ? findViewByResId(i) : contentView.findViewById(i);
		}
		keypadContainer = (ViewGroup) view;
		// A container that already holds a tooltip from an earlier attach loses it here, so only
		// the new one is added.
		for (int j = 0; j < keypadContainer.getChildCount(); j++) {
			if (keypadContainer.getChildAt(j).getClass().equals(NFilterToolTipView.class)) {
				keypadContainer.removeView(keypadContainer.getChildAt(j));
			}
		}
		keypadContainer.addView(tooltipView, params);
		// While loading, the container's top margin is set to minus the decor view height, pushing
		// it above the visible window.
		if (!state.getText().equals(CryptoSession.xorChars("")) && state.isLoading()) {
			ViewGroup.MarginLayoutParams localMarginLayoutParams = (ViewGroup.MarginLayoutParams) keypadContainer.getLayoutParams();
			localMarginLayoutParams.topMargin = -activity.getWindow().getDecorView().getHeight();
			keypadContainer.setLayoutParams(localMarginLayoutParams);
		}
		if (!state.getText().equals(InputLayoutManager.decodeString(""))) {
			// A clickable state makes the container itself non-clickable and transparent.
			if (clickable) {
				keypadContainer.setClickable(!clickable);
				keypadContainer.setBackgroundColor(0);
			}
		}
		// When the state is not clickable but dismissable, a tap on the container hides it
		// (visibility 8 is GONE) and commits code 203009789166367937L to the listeners.
		if (!clickable && dismissable) {
			keypadContainer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View paramAnonymousView)
				{
					keypadContainer.setVisibility(8);
					commitKeyInput(203009789166367937L);
				}
			});
		}
		// StringUtils.orEmpty keeps keyLabel non-null when the container has no tag.
		keyLabel = StringUtils.orEmpty((String) keypadContainer.getTag());
		DebugLogger.log(CryptoSession.xorChars(""), InputLayoutManager.decodeString("") + keyLabel);
	}

	/**
	 * Sizes the header row and its three optional buttons, then records key dimensions from the
	 * KeyboardHelper. The header layout is hidden when visible is false, and each button is
	 * skipped when its view is missing.
	 */
	private void layoutButtons(KeyboardHelper paramLayoutParameter)
	{
		paramLayoutParameter.getKeyWidth();
		int rows = paramLayoutParameter.getRows();
		// Default header button height is rows minus a seventh of rows: with 140, 140 - 20 = 120.
		int headerButtonHeight = rows - rows / 7;
		// Default header button width is twice the status bar height, read from the activity or
		// from the root view's context. A 63 px status bar gives 126.
		int headerButtonWidth = (attachedToActivity ? NFilterUtils.getStatusBarHeight(activity)
				: NFilterUtils.getStatusBarHeightFromContext(rootView.getContext())) * 2;
		View view;
		if (!state.isResizable()) {
			view = keypadContainer.findViewById(resources.getIdentifier(CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), packageName));
		} else {
			view = contentView == null ? findViewByName(CryptoSession.xorChars(""))
					: contentView.findViewById(resources.getIdentifier(InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), packageName));
		}
		RelativeLayout layout = (RelativeLayout) view;
		if (layout != null) {
			if (!visible) {
				layout.setVisibility(8);
			} else {
				// When attached to an activity and not closing, the header height is the state
				// progress, or twice the status bar height when progress is 0.
				if (!state.isClosing() && attachedToActivity) {
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
					layoutParams.height = state.getProgress() == 0 ? NFilterUtils.getStatusBarHeight(activity) * 2 : state.getProgress();
					layout.setLayoutParams(layoutParams);
				}
				View view1;
				if (!state.isResizable()) {
					view1 = keypadContainer.findViewById(resources.getIdentifier(InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), packageName));
				} else {
					view1 = contentView == null ? findViewByName(InputLayoutManager.decodeString(""))
							: contentView.findViewById(resources.getIdentifier(CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), packageName));
				}
				ImageButton button = (ImageButton) view1;
				if (button != null) {
					button.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View paramAnonymousView)
						{
							commitKeyInput(7265331176354107495L);
						}
					});
					// A caption of two integers joined by a separator overrides the default size;
					// the first part is the width and the second the height.
					if (state.getCaption() == null) {
						setButtonSize(button, headerButtonWidth, headerButtonHeight);
					} else {
						String[] size = state.getCaption().split(CryptoSession.xorChars(""));
						setButtonSize(button, Integer.parseInt(size[0]), Integer.parseInt(size[1]));
					}
				}
				View view2;
				if (!state.isResizable()) {
					view2 = keypadContainer.findViewById(resources.getIdentifier(InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), packageName));
				} else {
					view2 = contentView == null ? findViewByName(InputLayoutManager.decodeString(""))
							: contentView.findViewById(resources.getIdentifier(CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), packageName));
				}
				ImageButton button1 = (ImageButton) view2;
				if (button1 != null) {
					button1.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View paramAnonymousView)
						{
							commitKeyInput(660169175562888022L);
						}
					});
					if (state.getSummary() == null) {
						setButtonSize(button1, headerButtonWidth, headerButtonHeight);
					} else {
						String[] size = state.getSummary().split(CryptoSession.xorChars(""));
						setButtonSize(button1, Integer.parseInt(size[0]), Integer.parseInt(size[1]));
					}
				}
				View view3;
				if (!state.isResizable()) {
					view3 = keypadContainer.findViewById(resources.getIdentifier(InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), packageName));
				} else {
					view3 = contentView == null ? findViewByName(InputLayoutManager.decodeString(""))
							: contentView.findViewById(resources.getIdentifier(CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), packageName));
				}
				ImageButton button2 = (ImageButton) view3;
				if (button2 != null) {
					button2.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View paramAnonymousView)
						{
							commitKeyInput(-5743565934200411539L);
						}
					});
					// The path value overrides the header width and height variables before the
					// third button is sized. The first two buttons were sized earlier and keep the
					// defaults or their own values.
					if (state.getPath() != null) {
						String[] size = state.getPath().split(CryptoSession.xorChars(""));
						headerButtonWidth = Integer.parseInt(size[0]);
						headerButtonHeight = Integer.parseInt(size[1]);
					}
					setButtonSize(button2, headerButtonWidth, headerButtonHeight);
				}
			}
		}
		// A non-zero state index overrides the row-based key height. Width and spacing always come
		// from the helper.
		buttonHeight = state.getIndex() == 0 ? paramLayoutParameter.getRows() : state.getIndex();
		buttonWidth = paramLayoutParameter.getKeyWidth();
		buttonSpacing = paramLayoutParameter.getHalfRows();
	}

	/**
	 * Finds and wires the function buttons: delete, the refresh/commit button, the optional third
	 * button, enter, mode, shift and a last button that types like a key. Each lookup uses the
	 * container, contentView or findViewByName depending on resizability, and a missing view skips
	 * that button. Sound effects follow !state.isConnected(), and a cached state swaps in cached
	 * backgrounds.
	 */
	@SuppressLint("NewApi")
	private void setupButtons()
	{
		// The gesture detector is created only when the state is ready, and the enter button then
		// routes its touches through it instead of a click listener.
		if (state.isReady()) {
			gestureDetector = new GestureDetector(context, gestureListener);
			gestureDetector.setOnDoubleTapListener(doubleTapListener);
		}
		new LinearLayout.LayoutParams(buttonWidth + buttonSpacing, buttonHeight);
		View view;
		if (!state.isResizable()) {
			view = keypadContainer.findViewById(resources.getIdentifier(InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), packageName));
		} else {
			view = contentView == null ? findViewByName(InputLayoutManager.decodeString(""))
					: contentView.findViewById(resources.getIdentifier(CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), packageName));
		}
		// First button: a click deletes one character, a long press starts repeated deletes, and
		// lifting the finger stops them.
		firstButton = (ImageButton) view;
		if (firstButton != null) {
			firstButton.setBackground(resources.getDrawable(resolveId(CryptoSession.xorChars(""), ResourceType.DRAWABLE)));
			setButtonLayout(firstButton, 0, buttonHeight);
			firstButton.setSoundEffectsEnabled(!state.isConnected());
			if (NFilterUtils.getInstance().getLanguage(context).equals(InputLayoutManager.decodeString(""))) {
				firstButton.setContentDescription(CryptoSession.xorChars(""));
			} else {
				firstButton.setContentDescription(InputLayoutManager.decodeString(""));
			}
			firstButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View paramAnonymousView)
				{
					// Every function button vibrates when changeLocale is set, using
					// vibrateOneShot on API 26 and later and vibrate below that.
					if (changeLocale) {
						if (Build.VERSION.SDK_INT >= 26) {
							vibrateOneShot(delay, -1);
						} else {
							vibrate(delay);
						}
					}
					hideAllPopups();
					deleteLast();
				}
			});
			// holding the delete key repeats it through the handler
			firstButton.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View paramAnonymousView)
				{
					hideAllPopups();
					handler.removeMessages(0);
					handler.sendEmptyMessage(0);
					return true;
				}
			});
			// Action 1 is ACTION_UP. Removing message 0 ends the long-press repetition, and
			// returning false lets the click and long-click listeners still run.
			firstButton.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent)
				{
					if (paramAnonymousMotionEvent.getAction() == 1) {
						handler.removeMessages(0);
					}
					return false;
				}
			});
			if (state.isCached()) {
				firstButton.setBackgroundResource(resolveId(CryptoSession.xorChars(""), ResourceType.DRAWABLE));
			}
		}
		View view1;
		if (!state.isResizable()) {
			view1 = keypadContainer.findViewById(resources.getIdentifier(InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), packageName));
		} else {
			view1 = contentView == null ? findViewByName(InputLayoutManager.decodeString(""))
					: contentView.findViewById(resources.getIdentifier(CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), packageName));
		}
		// Second button: re-applies the current state with refresh set, which clears the typed
		// input when animate is true, then commits code 1000.
		secondButton = (ImageButton) view1;
		if (secondButton != null) {
			secondButton.setBackground(resources.getDrawable(resolveId(CryptoSession.xorChars(""), ResourceType.DRAWABLE)));
			setButtonLayout(secondButton, 0, buttonHeight);
			if (NFilterUtils.getInstance().getLanguage(context).equals(InputLayoutManager.decodeString(""))) {
				secondButton.setContentDescription(CryptoSession.xorChars(""));
			} else {
				secondButton.setContentDescription(InputLayoutManager.decodeString(""));
			}
			secondButton.setSoundEffectsEnabled(!state.isConnected());
			secondButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View paramAnonymousView)
				{
					if (changeLocale) {
						if (Build.VERSION.SDK_INT >= 26) {
							vibrateOneShot(delay, -1);
						} else {
							vibrate(delay);
						}
					}
					hideAllPopups();
					// The true flag becomes pendingRefresh, so populateKeys resets keyStore and
					// the buffer before commitKeyInput(1000L) runs.
					applyState(-339311549335331991L, true);
					commitKeyInput(1000L);
				}
			});
			if (state.isCached()) {
				secondButton.setBackgroundResource(resolveId(CryptoSession.xorChars(""), ResourceType.DRAWABLE));
			}
		}
		View view2;
		if (!state.isResizable()) {
			view2 = keypadContainer.findViewById(resources.getIdentifier(InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), packageName));
		} else {
			view2 = contentView == null ? findViewByName(InputLayoutManager.decodeString(""))
					: contentView.findViewById(resources.getIdentifier(CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), packageName));
		}
		// Third button: shown only when showThirdButton is set and the text does not match a fixed
		// value, otherwise gone. A click commits the same code as the third header button.
		thirdButton = (ImageButton) view2;
		if (thirdButton != null) {
			if (showThirdButton && !state.getText().equals(CryptoSession.xorChars(""))) {
				thirdButton.setVisibility(0);
				setButtonLayout(thirdButton, 0, buttonHeight);
				// A supplied keyboardType becomes the content description only for one language
				// setting; other cases use fixed names.
				if (keyboardType != null) {
					if (NFilterUtils.getInstance().getLanguage(context).equals(InputLayoutManager.decodeString(""))) {
						thirdButton.setContentDescription(keyboardType);
					} else {
						thirdButton.setContentDescription(CryptoSession.xorChars(""));
					}
				} else if (!NFilterUtils.getInstance().getLanguage(context).equals(InputLayoutManager.decodeString(""))) {
					thirdButton.setContentDescription(InputLayoutManager.decodeString(""));
				} else {
					thirdButton.setContentDescription(CryptoSession.xorChars(""));
				}
				thirdButton.setSoundEffectsEnabled(!state.isConnected());
				thirdButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View paramAnonymousView)
					{
						if (changeLocale) {
							if (Build.VERSION.SDK_INT >= 26) {
								vibrateOneShot(delay, -1);
							} else {
								vibrate(delay);
							}
						}
						hideAllPopups();
						commitKeyInput(-5743565934200411539L);
					}
				});
			} else {
				thirdButton.setVisibility(8);
			}
		}
		View view3;
		if (!state.isResizable()) {
			view3 = keypadContainer.findViewById(resources.getIdentifier(CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), packageName));
		} else {
			view3 = contentView == null ? findViewByName(CryptoSession.xorChars(""))
					: contentView.findViewById(resources.getIdentifier(InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), packageName));
		}
		// Enter button: toggles between the lower and upper/symbol states, by click or, when
		// ready, by the gesture detector.
		enterButton = (ImageButton) view3;
		if (enterButton != null) {
			enterButton.setBackground(resources.getDrawable(resolveId(InputLayoutManager.decodeString(""), ResourceType.DRAWABLE)));
			setButtonLayout(enterButton, 0, buttonHeight);
			enterButton.setContentDescription(CryptoSession.xorChars(""));
			enterButton.setSoundEffectsEnabled(!state.isConnected());
			// Without the ready flag the click toggles only when attempts is neither 1 nor 2, so
			// those attempt values lock the current case.
			if (!state.isReady()) {
				enterButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View paramAnonymousView)
					{
						if (changeLocale) {
							if (Build.VERSION.SDK_INT >= 26) {
								vibrateOneShot(delay, -1);
							} else {
								vibrate(delay);
							}
						}
						if (state.getAttempts() != 2 && state.getAttempts() != 1) {
							setState(854218771530054135L);
						}
					}
				});
			} else {
				// The touch listener returns true, consuming every event; tap handling then
				// happens only in the gesture detector callbacks, and not at all when attempts is
				// 2.
				enterButton.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent)
					{
						if (state.getAttempts() != 2 && gestureDetector != null) {
							gestureDetector.onTouchEvent(paramAnonymousMotionEvent);
						}
						return true;
					}
				});
			}
			if (state.isCached()) {
				enterButton.setBackgroundResource(resolveId(InputLayoutManager.decodeString(""), ResourceType.DRAWABLE));
			}
		}
		View view4;
		if (!state.isResizable()) {
			view4 = keypadContainer.findViewById(resources.getIdentifier(CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), packageName));
		} else {
			view4 = contentView == null ? findViewByName(CryptoSession.xorChars(""))
					: contentView.findViewById(resources.getIdentifier(InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), packageName));
		}
		// Mode button: switches between the number state and letters. It is hidden when the state
		// level is 2.
		modeButton = (ImageButton) view4;
		if (modeButton != null) {
			modeButton.setBackground(resources.getDrawable(resolveId(InputLayoutManager.decodeString(""), ResourceType.DRAWABLE)));
			setButtonLayout(modeButton, 0, buttonHeight);
			if (NFilterUtils.getInstance().getLanguage(context).equals(CryptoSession.xorChars(""))) {
				modeButton.setContentDescription(InputLayoutManager.decodeString(""));
			} else {
				modeButton.setContentDescription(CryptoSession.xorChars(""));
			}
			modeButton.setSoundEffectsEnabled(!state.isConnected());
			int level = state.getLevel();
			// When modeFlag keeps its initial value the icon is chosen at setup: secondaryLabel in
			// the number state, primaryLabel otherwise, each with a fallback name when empty.
			if (modeFlag == 4634733121445232331L) {
				String imageName;
				if (inputState == -7938207085153043026L) {
					if (secondaryLabel != null && secondaryLabel.length() != 0) {
						imageName = secondaryLabel;
					} else {
						imageName = InputLayoutManager.decodeString("");
					}
				} else {
					if (primaryLabel != null && primaryLabel.length() != 0) {
						imageName = primaryLabel;
					} else {
						imageName = CryptoSession.xorChars("");
					}
				}
				modeButton.setImageResource(resolveId(imageName, ResourceType.DRAWABLE));
			}
			if (level != 2) {
				modeButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View paramAnonymousView)
					{
						if (changeLocale) {
							if (Build.VERSION.SDK_INT >= 26) {
								vibrateOneShot(delay, -1);
							} else {
								vibrate(delay);
							}
						}
						hideAllPopups();
						// With modeFlag at its initial value, a click in the number state shows
						// primaryLabel and switches to lower keys, and a click in a letter state
						// shows secondaryLabel and switches to numbers. The content description is
						// updated either way.
						if (modeFlag == 4634733121445232331L) {
							ImageButton button = (ImageButton) paramAnonymousView;
							String imageName;
							String contentDescription;
							if (inputState == -7938207085153043026L) {
								if (primaryLabel != null && primaryLabel.length() != 0) {
									imageName = primaryLabel;
								} else {
									imageName = XorStringDecoder.decode("");
								}
								button.setImageResource(resolveId(imageName, ResourceType.DRAWABLE));
								setState(-8357371130264045198L);
								boolean equals = NFilterUtils.getInstance().getLanguage(context).equals(XorStringDecoder.decode(""));
								if (!equals) {
									contentDescription = XorStringDecoder.decode("");
								} else {
									contentDescription = XorStringDecoder.decode("");
								}
							} else {
								// An input state that is none of the three known values leaves the
								// button unchanged.
								if (inputState != -4249568308525616876L && inputState != -6247240307665525874L) {
									return;
								}
								if (secondaryLabel != null && secondaryLabel.length() != 0) {
									imageName = secondaryLabel;
								} else {
									imageName = XorStringDecoder.decode("");
								}
								button.setImageResource(resolveId(imageName, ResourceType.DRAWABLE));
								setState(-7938207085153043026L);
								if (description != null) {
									contentDescription = description;
								} else {
									boolean equals = NFilterUtils.getInstance().getLanguage(context).equals(XorStringDecoder.decode(""));
									if (!equals) {
										contentDescription = XorStringDecoder.decode("");
									} else {
										contentDescription = XorStringDecoder.decode("");
									}
								}
							}
							button.setContentDescription(contentDescription);
							return;
						}
						// With any other modeFlag the button only enters the number state, and a
						// click there does nothing.
						if (inputState != -7938207085153043026L) {
							setState(-7938207085153043026L);
						}
					}
				});
			} else {
				modeButton.setVisibility(8);
			}
			if (state.isCached()) {
				modeButton.setBackgroundResource(resolveId(InputLayoutManager.decodeString(""), ResourceType.DRAWABLE));
			}
		}
		View view5;
		if (!state.isResizable()) {
			view5 = keypadContainer.findViewById(resources.getIdentifier(CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), packageName));
		} else {
			view5 = contentView == null ? findViewByName(CryptoSession.xorChars(""))
					: contentView.findViewById(resources.getIdentifier(InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), packageName));
		}
		// Shift button: returns to the lower key set. It is hidden when modeFlag keeps its initial
		// value, or when level is 2 and attempts is non-zero.
		shiftButton = (ImageButton) view5;
		if (shiftButton != null) {
			shiftButton.setBackground(resources.getDrawable(resolveId(InputLayoutManager.decodeString(""), ResourceType.DRAWABLE)));
			int level = state.getLevel();
			setButtonLayout(shiftButton, 0, buttonHeight);
			if (description != null) {
				shiftButton.setContentDescription(description);
			} else {
				if (NFilterUtils.getInstance().getLanguage(context).equals(CryptoSession.xorChars(""))) {
					shiftButton.setContentDescription(InputLayoutManager.decodeString(""));
				} else {
					shiftButton.setContentDescription(CryptoSession.xorChars(""));
				}
			}
			shiftButton.setSoundEffectsEnabled(!state.isConnected());
			// && binds tighter than ||, so this reads (level 2 and attempts non-zero) or modeFlag
			// at its initial value.
			if (level == 2 && state.getAttempts() != 0 || modeFlag == 4634733121445232331L) {
				shiftButton.setVisibility(8);
			} else {
				shiftButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View paramAnonymousView)
					{
						if (changeLocale) {
							if (Build.VERSION.SDK_INT >= 26) {
								vibrateOneShot(delay, -1);
							} else {
								vibrate(delay);
							}
						}
						hideAllPopups();
						// In the number state shift goes straight to lower keys. Otherwise it does
						// so only when attempts is not 2 and the state is not already lower, in
						// practice from the upper/symbol state.
						if (inputState == -7938207085153043026L) {
							setState(-8357371130264045198L);
							return;
						}
						if (state.getAttempts() != 2 && inputState != -4249568308525616876L) {
							setState(-8357371130264045198L);
						}
					}
				});
			}
			if (state.isCached()) {
				shiftButton.setBackgroundResource(resolveId(InputLayoutManager.decodeString(""), ResourceType.DRAWABLE));
			}
		}
		View view6;
		if (!state.isResizable()) {
			view6 = keypadContainer.findViewById(resources.getIdentifier(CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), packageName));
		} else {
			view6 = contentView == null ? findViewByName(CryptoSession.xorChars(""))
					: contentView.findViewById(resources.getIdentifier(InputLayoutManager.decodeString(""), CryptoSession.xorChars(""), packageName));
		}
		// Last button: hidden when level is 2, otherwise given a fixed tag and routed to
		// recordKeyPress like a key.
		lastButton = (ImageButton) view6;
		if (lastButton != null) {
			lastButton.setBackground(resources.getDrawable(resolveId(InputLayoutManager.decodeString(""), ResourceType.DRAWABLE)));
			int level = state.getLevel();
			setButtonLayout(lastButton, 0, buttonHeight);
			if (NFilterUtils.getInstance().getLanguage(context).equals(CryptoSession.xorChars(""))) {
				lastButton.setContentDescription(InputLayoutManager.decodeString(""));
			} else {
				lastButton.setContentDescription(CryptoSession.xorChars(""));
			}
			lastButton.setSoundEffectsEnabled(!state.isConnected());
			if (level != 2) {
				// getKeyBytes recognises this tag by its last split part and returns a fixed value
				// instead of a table entry.
				lastButton.setTag(InputLayoutManager.decodeString(""));
				lastButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View paramAnonymousView)
					{
						if (changeLocale) {
							if (Build.VERSION.SDK_INT >= 26) {
								vibrateOneShot(delay, -1);
							} else {
								vibrate(delay);
							}
						}
						hideAllPopups();
						recordKeyPress(paramAnonymousView);
					}
				});
			} else {
				lastButton.setVisibility(8);
			}
			if (state.isCached()) {
				lastButton.setBackgroundResource(resolveId(CryptoSession.xorChars(""), ResourceType.DRAWABLE));
			}
		}
	}

	/**
	 * Removing a view that is not a child of the container does nothing, so this is harmless when
	 * no tooltip is attached.
	 */
	private void removeTooltip()
	{
		if (keypadContainer != null) {
			keypadContainer.removeView(tooltipView);
		}
	}

	/**
	 * Turns a key tag into one character by looking up its key number in the index map. The number
	 * comes from the second-to-last part of the tag when it has more than two parts, otherwise the
	 * last part, minus one. Its position in the map plus 33 is the character: number 5 gives 4,
	 * and if map index 12 holds 4 the result is char 45. A number not in the map gives -1 + 33 =
	 * 32.
	 */
	private char findCharForTag(Object paramObject, int[] paramArrayOfInt)
	{
		String[] arrayOfString = ((String) paramObject).split(CryptoSession.xorChars(""));
		int b1 = Integer.parseInt(arrayOfString.length > 2 ? arrayOfString[arrayOfString.length - 2] : arrayOfString[arrayOfString.length - 1]) - 1;
		int i = -1;
		for (int j = 0; j < paramArrayOfInt.length; j++) {
			if (paramArrayOfInt[j] == b1) {
				i = j;
				break;
			}
		}
		// The offset of 33 lifts map positions into the printable range starting after the space
		// character.
		i += 33;
		return (char) i;
	}

	/**
	 * Numbers each button for the current layout mode; populateKeys puts the result into the tag.
	 * In 1001 the index 0..35 becomes 1..36. In 2002 the first row becomes 1..10 and the rest 27 +
	 * index. In 2001 the first row becomes 63..72 and the rest 27 + index. Unknown modes give 0.
	 */
	private int mapButtonIndex(int paramInt)
	{
		switch (layoutMode)
		{
		case 1001:
			return 1 + paramInt;
		case 2002:
			if (paramInt < 10) {
				return 1 + paramInt;
			}
			return 27 + paramInt;
		case 3001:
			// Number mode folds indexes above 31 back, so 32 becomes 3 and 35 becomes 0, before
			// adding 63; index 33 gives 65 and index 5 gives 68.
			if (paramInt > 31) {
				paramInt = 35 - paramInt;
			}
			return 63 + paramInt;
		case 2001:
			if (paramInt < 10) {
				return 63 + paramInt;
			}
			return 27 + paramInt;
		default:
			return 0;
		}
	}

	/**
	 * Classifies a key by screen position so previews are not clipped: 2 when it is within half a
	 * key width of the right edge, 1 when its left edge is within half a width of the screen
	 * start, else 0. With width 100 on a 1080 screen, x 960 gives 2, x 30 gives 1 and x 500 gives
	 * 0.
	 */
	private int getPopupSide(View paramView)
	{
		int[] arrayOfInt = new int[2];
		paramView.getLocationOnScreen(arrayOfInt);
		int i = paramView.getWidth();
		int j = NFilterUtils.getDisplaySize(context)[0];
		int k = i / 2;
		if (arrayOfInt[0] + i > j - k) {
			return 2;
		}
		if (arrayOfInt[0] < k) {
			return 1;
		}
		return 0;
	}

	/**
	 * Counts how often a key's column value appears in the sorted index array, which
	 * layoutKeyButton turns into the number of extra spacing units.
	 */
	private int countOccurrences(int[] paramArrayOfInt, int paramInt)
	{
		int i = 0;
		for (int j = 0; j < -1 + paramArrayOfInt.length; j++) {
			if (paramArrayOfInt[j] == paramInt) {
				i++;
			}
		}
		return i;
	}

	/**
	 * Picks a preview background name from the side code from getPopupSide or
	 * computeTooltipPosition (1, 2 or other) and the key type (2 or other), giving six possible
	 * names.
	 */
	private String getResourceName(int paramInt1, int paramInt2)
	{
		switch (paramInt1)
		{
		case 1:
			return paramInt2 == 2 ? CryptoSession.xorChars("") : InputLayoutManager.decodeString("");
		case 2:
			return paramInt2 == 2 ? CryptoSession.xorChars("") : InputLayoutManager.decodeString("");
		default:
			return paramInt2 == 2 ? CryptoSession.xorChars("") : InputLayoutManager.decodeString("");
		}
	}

	/**
	 * Builds a string of paramInt characters taken from paramString at positions from
	 * generateUnsignedValues(maxLength). paramInt must not exceed maxLength and every position
	 * must fall inside paramString. commitKeyInput passes the digest of the buffer and the typed
	 * count.
	 */
	private String permuteChars(String paramString, int paramInt)
	{
		char[] arrayOfChar = new char[paramInt];
		int[] arrayOfInt = NFilterUtils.getInstance().generateUnsignedValues(maxLength);
		for (int i = 0; i < paramInt; i++) {
			arrayOfChar[i] = paramString.charAt(arrayOfInt[i]);
		}
		return new String(arrayOfChar);
	}

	/**
	 * Lays out key paramInt1, sets its sound and talkback options, and attaches its click and
	 * touch listeners. Input is recorded on touch release, and the click listener only vibrates.
	 */
	private void setupKeyListeners(final int paramInt1, int[] paramArrayOfInt, int paramInt2)
	{
		final ImageButton localImageButton = buttons[paramInt1];
		layoutKeyButton(localImageButton, paramArrayOfInt, paramInt2);
		localImageButton.setSoundEffectsEnabled(!state.isConnected());

		// When vibration is on, API 26 and later uses vibrateOneShot and returns; older versions
		// use vibrate.
		localImageButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View paramAnonymousView)
			{
				if (changeLocale) {
					if (Build.VERSION.SDK_INT >= 26) {
						vibrateOneShot(delay, -1);
						return;
					}
					vibrate(delay);
				}
			}
		});
		// The talkback settings exist only on NFilterButton, so other ImageButton types skip them.
		if (buttons[paramInt1].getClass() == NFilterButton.class) {
			((NFilterButton) buttons[paramInt1]).setUseTalkbackViaSpeaker(flagN);
			((NFilterButton) buttons[paramInt1]).setUseTalkbackWithKorean(useKorean);
			((NFilterButton) buttons[paramInt1]).setNoHeadsetDescription(noHeadsetDescription);
		}
		// lastTapTime is kept per button, so the 100 ms repeat filter below compares taps on the
		// same key only.
		localImageButton.setOnTouchListener(new View.OnTouchListener()
		{
			public long lastTapTime = 0L;

			@Override
			public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent)
			{
				DebugLogger.log(KeyboardHelper.xorString(""), XorStringDecoder.decode("") + paramAnonymousMotionEvent);
				int orientation = context.getResources().getConfiguration().orientation;
				int k = NFilterUtils.mapRangeToLevel(Build.VERSION.SDK_INT);
				// with talkback on, only the focused key reacts to touches
				if (k > 5 && isTalkbackEnabled() && Build.VERSION.SDK_INT >= 21 && !localImageButton.isAccessibilityFocused()) {
					return true;
				}
				// Action 0 is ACTION_DOWN. When the state is busy, the previously pressed
				// companion key is released and a new one from resolveKey(36, index) is shown
				// pressed.
				if (paramAnonymousMotionEvent.getAction() == 0) {
					if (state != null && state.isBusy()) {
						if (pressedIndex != -1) {
							buttons[pressedIndex].setPressed(false);
						}
						pressedIndex = resolveKey(36, paramInt1);
						buttons[pressedIndex].setPressed(true);
					}
					if (state != null && state.isEnabled()) {
						// With previews enabled, API 11 and later show PopupWindows: a busy state
						// shows the touched key and the companion key, the second as tooltipPopup.
						if (!oldApi) {
							if (state.isBusy()) {
								showKeyPopup(paramAnonymousView, paramInt1, false);
								showKeyPopup(buttons[pressedIndex], pressedIndex, true);
							} else {
								showKeyPopup(paramAnonymousView, paramInt1, false);
							}
						} else {
							// On old APIs the preview is drawn into tooltipView with both layers
							// when busy, or with one layer using computeTooltipRect otherwise.
							tooltipView.invalidate();
							BitmapFactory.Options localOptions = new BitmapFactory.Options();
							localOptions.inSampleSize = 2;
							localOptions.inPurgeable = true;
							localOptions.inDither = true;
							if (state.isBusy()) {
								int[] arrayOfInt1 = computeTooltipPosition(paramAnonymousView, buttons[pressedIndex]);
								int[] arrayOfInt2 = resolveKeyResource(paramAnonymousView, paramInt1);
								drawTooltipLayers(arrayOfInt2, resolveKeyResource(buttons[pressedIndex], pressedIndex), arrayOfInt1);
							} else {
								int[] arrayOfInt1 = computeTooltipRect(paramAnonymousView);
								drawTooltip(resolveKeyResource(paramAnonymousView, paramInt1), arrayOfInt1);
							}
						}
					}
				} else if (paramAnonymousMotionEvent.getAction() == 1) {
					// Under talkback, two releases on the same key within 100 ms count as one: the
					// second just hides previews and consumes the event.
					if (k > 5 && isTalkbackEnabled()) {
						if (SystemClock.elapsedRealtime() - lastTapTime < 100L) {
							hideAllPopups();
							return true;
						}
						lastTapTime = SystemClock.elapsedRealtime();
					}
					if (state != null && state.isBusy()) {
						buttons[pressedIndex].setPressed(false);
					}
					if (state != null && state.isEnabled()) {
						if (oldApi) {
							removeTooltip();
						} else {
							hideAllPopups();
						}
					}
					// A full buffer records nothing, but the one-shot return to lower keys below
					// still runs.
					if (!isInputIncomplete()) {
						if (inputState == -6247240307665525874L && !doubleTapFlag) {
							if (state != null && state.isReady()) {
								setState(854218771530054135L);
							}
						}
						return false;
					}
					// After recording, a key typed in the upper/symbol state without the
					// double-tap flag toggles back to lower keys when the state is ready.
					// Returning false lets the click listener vibrate.
					recordKeyPress(paramAnonymousView);
					if (inputState == -6247240307665525874L && !doubleTapFlag) {
						if (state != null && state.isReady()) {
							setState(854218771530054135L);
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * Applies a state command and repopulates the keys. -8357371130264045198L asks for lower keys,
	 * 854218771530054135L toggles lower and upper/symbol, -339311549335331991L re-applies the
	 * current set, and -7938207085153043026L asks for numbers. It sets inputState and layoutMode,
	 * picks a table and prefix, updates the enter image, and calls populateKeys. paramBoolean
	 * becomes pendingRefresh, which can clear the input.
	 */
	private void applyState(long paramLong, boolean paramBoolean)
	{
		if (state == null) {
			return;
		}
		// The attempts value can force a state. With attempts 2, a lower request becomes a
		// re-apply in the upper/symbol state, and any command in the lower state moves it to
		// upper/symbol. With attempts 1, a lower request from numbers, or any command from the
		// lower state, is rewritten as a lower request.
		if (paramLong != -7938207085153043026L) {
			if (state.getAttempts() == 2 && inputState == -7938207085153043026L && paramLong == -8357371130264045198L
					|| state.getAttempts() == 2 && paramLong == -8357371130264045198L) {
				inputState = -6247240307665525874L;
				paramLong = -339311549335331991L;
			} else if (state.getAttempts() == 2 && inputState == -4249568308525616876L) {
				inputState = -6247240307665525874L;
			} else if (state.getAttempts() == 1 && inputState == -7938207085153043026L && paramLong == -8357371130264045198L
					|| state.getAttempts() == 1 && inputState == -4249568308525616876L) {
				inputState = -4249568308525616876L;
				paramLong = -8357371130264045198L;
			}
		}
		String str = "";
		String[][] arrayOfString = null;
		int j = state.getLevel();
		boolean bindListeners;
		// bindListeners tells populateKeys whether to attach new key listeners; only a successful
		// toggle skips it, because the keys are already wired.
		if (paramLong != -7938207085153043026L) {
			int mode = 1001;
			if (paramLong == -8357371130264045198L) {
				if (inputState != -4249568308525616876L && inputState != -6247240307665525874L) {
					if (inputState != -7938207085153043026L) {
						bindListeners = true;
					} else {
						inputState = -4249568308525616876L;
						arrayOfString = lowerKeys;
						str = InputLayoutManager.decodeString("");
						layoutMode = 1001;
						bindListeners = true;
					}
				} else {
					inputState = -4249568308525616876L;
					arrayOfString = lowerKeys;
					str = CryptoSession.xorChars("");
					layoutMode = 1001;
					bindListeners = true;
				}
			} else if (paramLong == 854218771530054135L) {
				if (inputState != -4249568308525616876L && inputState != -6247240307665525874L) {
					bindListeners = false;
				} else {
					long nextState;
					if (inputState == -4249568308525616876L) {
						nextState = -6247240307665525874L;
					} else {
						nextState = -4249568308525616876L;
					}
					inputState = nextState;
					arrayOfString = nextState == -4249568308525616876L ? lowerKeys : randomized ? symbolKeys : upperKeys;
					if (inputState != -4249568308525616876L) {
						if (randomized) {
							mode = 2002;
						} else {
							mode = 2001;
						}
					}
					layoutMode = mode;
					str = inputState == -4249568308525616876L ? CryptoSession.xorChars("") : InputLayoutManager.decodeString("");
					bindListeners = false;
				}
			} else if (paramLong == -339311549335331991L) {
				if (inputState == -4249568308525616876L || inputState == -6247240307665525874L) {
					if (inputState == -4249568308525616876L) {
						arrayOfString = lowerKeys;
					} else if (randomized) {
						arrayOfString = symbolKeys;
					} else {
						arrayOfString = upperKeys;
					}
					if (inputState != -4249568308525616876L) {
						if (randomized) {
							mode = 2002;
						} else {
							mode = 2001;
						}
					}
					layoutMode = mode;
					str = inputState == -4249568308525616876L ? CryptoSession.xorChars("") : InputLayoutManager.decodeString("");
					bindListeners = true;
				} else {
					if (inputState == -7938207085153043026L) {
						arrayOfString = numberKeys;
						str = CryptoSession.xorChars("");
						layoutMode = 3001;
					}
					bindListeners = true;
				}
			} else {
				bindListeners = true;
			}
		} else {
			// The number command works only when level is not 2. Otherwise it re-applies the
			// current state, and this call then reaches populateKeys with no table.
			if (j != 2) {
				inputState = -7938207085153043026L;
				arrayOfString = numberKeys;
				str = InputLayoutManager.decodeString("");
				layoutMode = 3001;
			} else {
				setState(-339311549335331991L);
			}
			bindListeners = true;
		}
		// The enter image follows the state: one drawable in the upper/symbol state, another
		// otherwise.
		if (inputState == -6247240307665525874L) {
			enterButton.setImageResource(resolveId(InputLayoutManager.decodeString(""), ResourceType.DRAWABLE));
		} else {
			try {
				enterButton.setImageResource(resolveId(CryptoSession.xorChars(""), ResourceType.DRAWABLE));
			} catch (Exception localException) {}
		}
		// Must be set before populateKeys, which reads it at its end to decide whether to clear
		// the input.
		pendingRefresh = paramBoolean;
		populateKeys(arrayOfString, str, bindListeners);
	}

	/**
	 * Inflates a preview layout and shows it over a key as a KeypadPopupWindow. Unless
	 * paramBoolean is set, earlier previews are dismissed first. With paramBoolean the popup is
	 * kept as tooltipPopup for the companion key, otherwise as keyPopup, so hideAllPopups can
	 * dismiss both.
	 */
	private void showKeyPopup(View paramView, int paramInt, boolean paramBoolean)
	{
		if (keyPopup != null && !paramBoolean) {
			if (!oldApi) {
				hideAllPopups();
			} else {
				removeTooltip();
			}
		}
		View popupView = ((LayoutInflater) context.getSystemService(InputLayoutManager.decodeString("")))
				.inflate(resolveId(CryptoSession.xorChars(""), ResourceType.LAYOUT), null);
		ImageView localImageView1 = (ImageView) popupView.findViewById(resolveId(InputLayoutManager.decodeString(""), ResourceType.ID));
		ImageView localImageView2 = (ImageView) popupView.findViewById(resolveId(CryptoSession.xorChars(""), ResourceType.ID));
		LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) localImageView2.getLayoutParams();
		int i = getPopupSide(paramView);
		int[] arrayOfInt = resolveKeyResource(paramView, paramInt);
		// The popup is twice the key width and 2.5 times the key height: a 100 by 80 key gives 200
		// by 200.
		int j = 2 * paramView.getWidth();
		int k = (int) (2.5D * paramView.getHeight());
		PopupWindow popup = new KeypadPopupWindow(popupView, j, k);
		popup.setAnimationStyle(0);
		// The horizontal offset depends on the side. Side 1 aligns with the key's left edge and
		// shifts the image right, side 2 moves half the popup width left and shifts the image
		// left, and side 0 moves a quarter left so a 200-wide popup centers on a 100-wide key. The
		// vertical offset of -k puts the popup's bottom at the key's bottom.
		if (i != 1) {
			int m;
			if (i != 2) {
				m = j / 4;
			} else {
				localImageView1.setBackgroundResource(resolveId(getResourceName(2, arrayOfInt[1]), ResourceType.DRAWABLE));
				localLayoutParams.leftMargin += 20;
				m = j / 2;
			}
			popup.showAsDropDown(paramView, -m, -k);
		} else {
			localImageView1.setBackgroundResource(resolveId(getResourceName(1, arrayOfInt[1]), ResourceType.DRAWABLE));
			localLayoutParams.rightMargin += 20;
			popup.showAsDropDown(paramView, 0, -k);
		}
		localImageView2.setImageDrawable(resources.getDrawable(arrayOfInt[0]));
		localImageView2.setLayoutParams(localLayoutParams);
		// The companion popup must not replace keyPopup, or the touched key's popup could no
		// longer be dismissed.
		if (paramBoolean) {
			tooltipPopup = popup;
			return;
		}
		keyPopup = popup;
	}

	/**
	 * Does nothing while the state is closing; otherwise sets both dimensions on the button's
	 * existing layout params.
	 */
	private void setButtonSize(ImageButton paramImageButton, int paramInt1, int paramInt2)
	{
		if (state.isClosing()) {
			return;
		}
		ViewGroup.LayoutParams localLayoutParams = paramImageButton.getLayoutParams();
		localLayoutParams.width = paramInt1;
		localLayoutParams.height = paramInt2;
		paramImageButton.setLayoutParams(localLayoutParams);
	}

	// spreads the shuffle gaps randomly to the left or right of a key
	private void layoutKeyButton(ImageButton paramImageButton, int[] paramArrayOfInt, int paramInt)
	{
		paramImageButton.invalidate();
		// i is the number of times this column appears in the index slice, and each occurrence
		// adds one buttonSpacing to a margin.
		int i = countOccurrences(paramArrayOfInt, paramInt);
		switch (layoutType)
		{
		case 1:
		{
			LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) paramImageButton.getLayoutParams();
			if (NFilterUtils.isLandscape(context)) {
				localLayoutParams.height = buttonHeight;
			}
			if (!loggedMargin) {
				int m = localLayoutParams.rightMargin;
				loggedMargin = true;
				DebugLogger.log(CryptoSession.xorChars(""), InputLayoutManager.decodeString("") + m);
			}
			localLayoutParams.leftMargin = (int) NFilterUtils.dpToPx(0.5F, context);
			localLayoutParams.rightMargin = (int) NFilterUtils.dpToPx(0.5F, context);
			if (i != 0) {
				// (int)(3 * random) is 0, 1 or 2, and dividing by 2 maps 0 and 1 to 0: the extra
				// space goes right about two times in three and left otherwise.
				if ((int) (3.0D * Math.random()) / 2 == 0) {
					localLayoutParams.rightMargin += i * buttonSpacing;
				} else {
					localLayoutParams.leftMargin += i * buttonSpacing;
				}
			} else {
				localLayoutParams.rightMargin = (int) NFilterUtils.dpToPx(0.5F, context);
			}
			// Layout 1 resizes the height in landscape and lets a non-zero state index override
			// it; layout 2 always uses buttonHeight.
			localLayoutParams.height = state.getIndex() == 0 ? localLayoutParams.height : state.getIndex();
			paramImageButton.setLayoutParams(localLayoutParams);
			return;
		}
		case 2:
		{
			LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) paramImageButton.getLayoutParams();
			localLayoutParams.height = buttonHeight;
			if (!loggedMargin) {
				int m = localLayoutParams.rightMargin;
				loggedMargin = true;
				DebugLogger.log(CryptoSession.xorChars(""), InputLayoutManager.decodeString("") + m);
			}
			localLayoutParams.leftMargin = (int) NFilterUtils.dpToPx(1.0F, context);
			localLayoutParams.rightMargin = (int) NFilterUtils.dpToPx(1.0F, context);
			if (i != 0) {
				if ((int) (3.0D * Math.random()) / 2 == 0) {
					localLayoutParams.rightMargin = i * buttonSpacing + (int) NFilterUtils.dpToPx(1.0F, context);
				} else {
					localLayoutParams.leftMargin = i * buttonSpacing + (int) NFilterUtils.dpToPx(1.0F, context);
				}
			} else {
				localLayoutParams.rightMargin = (int) NFilterUtils.dpToPx(1.0F, context);
			}
			paramImageButton.setLayoutParams(localLayoutParams);
			return;
		}
		default:
			return;
		}
	}

	/**
	 * Single-layer form of drawTooltipLayers; the null companion clears the fake layer.
	 */
	private void drawTooltip(int[] paramArrayOfInt1, int[] paramArrayOfInt2)
	{
		drawTooltipLayers(paramArrayOfInt1, null, paramArrayOfInt2);
	}

	/**
	 * Adds tooltipView to the container and sets its key image, type, position, size and
	 * background from the resource pair and the position array from computeTooltipPosition.
	 * Position entries 0..4 describe the touched key and 5..9 the companion key, whose fields are
	 * cleared when paramArrayOfInt2 is null.
	 */
	private void drawTooltipLayers(int[] paramArrayOfInt1, int[] paramArrayOfInt2, int[] paramArrayOfInt3)
	{
		// addView throws when the view already has a parent; the catch removes it and adds it
		// again, so repeated calls keep one copy.
		try {
			tooltipView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
			keypadContainer.addView(tooltipView, new ViewGroup.LayoutParams(-1, -1));
		} catch (Exception localException) {
			keypadContainer.removeView(tooltipView);
			tooltipView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
			keypadContainer.addView(tooltipView, new ViewGroup.LayoutParams(-1, -1));
		}
		tooltipView.invalidate();
		int i = paramArrayOfInt1[0];
		int j = paramArrayOfInt1[1];
		tooltipView.setVisibility(0);
		tooltipView.setResourceID(i);
		tooltipView.setResourceType(j);
		int k = paramArrayOfInt3[2];
		int m = paramArrayOfInt3[1];
		int n = paramArrayOfInt3[3];
		tooltipView.setX(paramArrayOfInt3[0]);
		tooltipView.setY(paramArrayOfInt3[1]);
		tooltipView.setBitmapWidth(paramArrayOfInt3[2]);
		tooltipView.setBitmapHeight(paramArrayOfInt3[3]);
		if (paramArrayOfInt2 != null) {
			int i3 = paramArrayOfInt2[0];
			int i4 = paramArrayOfInt2[1];
			tooltipView.setFakeResourceID(i3);
			tooltipView.setFakeResourceType(i4);
			tooltipView.setFakeX(paramArrayOfInt3[5]);
			tooltipView.setFakeY(paramArrayOfInt3[6]);
			String str2 = getResourceName(paramArrayOfInt3[7], i4);
			int i5 = resources.getIdentifier(str2, CryptoSession.xorChars(""), packageName);
			tooltipView.setFakeBgResourceID(i5);
			tooltipView.setFakeBitmapWidth(paramArrayOfInt3[8]);
			tooltipView.setFakeBitmapHeight(paramArrayOfInt3[9]);
		} else {
			tooltipView.setFakeResourceID(0);
			tooltipView.setFakeX(0);
			tooltipView.setFakeY(0);
			tooltipView.setFakeBgResourceID(0);
		}
		// The background name uses the side in entry 4 and the key type, as in showKeyPopup.
		String str1 = getResourceName(paramArrayOfInt3[4], j);
		int i6 = resources.getIdentifier(str1, InputLayoutManager.decodeString(""), packageName);
		tooltipView.setBgResourceID(i6);
	}

	/**
	 * Sets the image of button paramInt1 from a drawable named by the prefix plus, in the number
	 * state, the index, otherwise the lowerKeys entry at the row and column. When that name is
	 * missing, letter states try a fallback prefix for first-row keys (index below 10). A missing
	 * fallback is logged and image 0 is set. A null table only logs.
	 */
	private void setKeyValue(String[][] paramArrayOfString, String paramString, int paramInt1, int paramInt2, int paramInt3)
	{
		if (paramArrayOfString == null) {
			DebugLogger.log(CryptoSession.xorChars(""), InputLayoutManager.decodeString("") + paramString);
			return;
		}
		long l = inputState;
		StringBuilder localStringBuilder = new StringBuilder().append(paramString);
		if (l == -7938207085153043026L) {
			localStringBuilder.append(paramInt1);
		} else {
			localStringBuilder.append(lowerKeys[paramInt2][paramInt3]);
		}
		String str1 = localStringBuilder.toString();
		int i = resolveId(str1, ResourceType.DRAWABLE);
		// resolveId gives 0 or less for a missing resource; the number state and keys from index
		// 10 on get no fallback and end with 0.
		if (i <= 0) {
			try {
				if (inputState != -4249568308525616876L && inputState != -6247240307665525874L || paramInt1 >= 10) {
					i = 0;
				} else {
					str1 = inputState != -4249568308525616876L && (inputState != -6247240307665525874L || !randomized)
							? InputLayoutManager.decodeString("") : CryptoSession.xorChars("");
					String str2;
					ResourceType type;
					if (inputState == -6247240307665525874L && !randomized) {
						str2 = new StringBuilder().append(str1).append(paramInt1).toString();
						type = ResourceType.DRAWABLE;
					} else {
						str2 = new StringBuilder().append(str1).append(paramArrayOfString[paramInt2][paramInt1]).toString();
						type = ResourceType.DRAWABLE;
					}
					int k = resolveId(str2, type);
					if (k <= 0) {
						DebugLogger.log(CryptoSession.xorChars(""),
								InputLayoutManager.decodeString("") + str1 + paramArrayOfString[paramInt2][paramInt3]);
						Log.e(CryptoSession.xorChars(""),
								InputLayoutManager.decodeString("") + str1 + paramArrayOfString[paramInt2][paramInt3]);
					}
					i = k;
				}
			} catch (Exception localException1) {
				Log.e(CryptoSession.xorChars(""), InputLayoutManager.decodeString("") + str1 + paramArrayOfString[paramInt2][paramInt3]
						+ CryptoSession.xorChars("") + localException1.getMessage());
			}
		}
		// In a cached state the background depends on whether the key is in the first row (index 9
		// or less).
		try {
			buttons[paramInt1].setImageResource(i);
			if (state.isCached()) {
				String str3 = paramInt1 > 9 ? InputLayoutManager.decodeString("") : CryptoSession.xorChars("");
				buttons[paramInt1].setBackgroundResource(resolveId(str3, ResourceType.DRAWABLE));
				return;
			}
		} catch (OutOfMemoryError localOutOfMemoryError) {
			System.gc();
			Log.e(InputLayoutManager.decodeString(""), CryptoSession.xorChars("") + localOutOfMemoryError.getMessage());
			Log.d(InputLayoutManager.decodeString(""), CryptoSession.xorChars("") + Debug.getNativeHeapSize());
			Log.d(InputLayoutManager.decodeString(""), CryptoSession.xorChars("") + Debug.getNativeHeapFreeSize());
			Log.d(InputLayoutManager.decodeString(""), CryptoSession.xorChars("") + Debug.getNativeHeapAllocatedSize());
			Log.d(InputLayoutManager.decodeString(""), CryptoSession.xorChars("") + Runtime.getRuntime().totalMemory() / 1048576L
					+ InputLayoutManager.decodeString(""));
			Log.d(CryptoSession.xorChars(""), InputLayoutManager.decodeString("") + Runtime.getRuntime().maxMemory() / 1048576L
					+ CryptoSession.xorChars(""));
			Log.d(InputLayoutManager.decodeString(""), CryptoSession.xorChars("") + Runtime.getRuntime().freeMemory() / 1048576L
					+ InputLayoutManager.decodeString(""));
			Log.d(CryptoSession.xorChars(""), InputLayoutManager.decodeString("") + Runtime.getRuntime().freeMemory());
			Log.d(CryptoSession.xorChars(""), InputLayoutManager.decodeString("")
					+ (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1048576L + CryptoSession.xorChars(""));
			return;
		} catch (Exception localException2) {
			Log.e(InputLayoutManager.decodeString(""), CryptoSession.xorChars("") + str1 + paramArrayOfString[paramInt2][paramInt3]
					+ InputLayoutManager.decodeString("") + localException2.getMessage());
		}
	}

	/**
	 * Dismisses and forgets both popups and removes the tooltip view; safe to call when none are
	 * shown, and the touch handlers call it often.
	 */
	private void hideAllPopups()
	{
		if (keyPopup != null) {
			keyPopup.dismiss();
			keyPopup = null;
		}
		if (tooltipPopup != null) {
			tooltipPopup.dismiss();
			tooltipPopup = null;
		}
		removeTooltip();
	}

	/**
	 * Finds the keypad container and applies the off-screen margin, clickability, dismiss handler
	 * and optional background colour. It repeats attachTooltip's lookup without adding a tooltip
	 * and without reporting a missing id. onAttachView calls it before and after the buttons are
	 * set up.
	 */
	private void updateDescription()
	{
		int i;
		String str1;
		String str2;

		if (state.getText().equals(InputLayoutManager.decodeString(""))) {
			i = resolveId(CryptoSession.xorChars(""), ResourceType.ID);
			if (i == 0) {
				str1 = InputLayoutManager.decodeString("");
				str2 = CryptoSession.xorChars("");
				DebugLogger.log(str1, str2);
			}
		} else {
			i = resolveId(state.getHint().equals("") ? InputLayoutManager.decodeString("") : state.getHint(), ResourceType.ID);
			if (i == 0) {
				str1 = CryptoSession.xorChars("");
				str2 = InputLayoutManager.decodeString("");
				DebugLogger.log(str1, str2);
			}
		}
		DebugLogger.log(CryptoSession.xorChars(""), InputLayoutManager.decodeString("") + i);
		if (!state.isResizable()) {
			keypadContainer = (ViewGroup) state.getAnchorView();
		} else {
			if (contentView == null) {
				keypadContainer = (ViewGroup) findViewByResId(i);
			} else {
				keypadContainer = (ViewGroup) contentView.findViewById(i);
			}
		}
		if (!state.getText().equals(CryptoSession.xorChars("")) && state.isLoading()) {
			ViewGroup.MarginLayoutParams localMarginLayoutParams = (ViewGroup.MarginLayoutParams) keypadContainer.getLayoutParams();
			localMarginLayoutParams.topMargin = -activity.getWindow().getDecorView().getHeight();
			keypadContainer.setLayoutParams(localMarginLayoutParams);
		}
		DebugLogger.log(InputLayoutManager.decodeString(""), CryptoSession.xorChars("") + clickable);
		// A clickable state makes the container non-clickable and transparent. When the text does
		// not match the second fixed value and the state is not clickable, the container is made
		// clickable.
		if (!state.getText().equals(InputLayoutManager.decodeString("")) && clickable) {
			keypadContainer.setClickable(!clickable);
			keypadContainer.setBackgroundColor(0);
		} else if (!state.getText().equals(CryptoSession.xorChars(""))) {
			if (!clickable) {
				keypadContainer.setClickable(!clickable);
			}
		}
		if (!clickable && dismissable) {
			keypadContainer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View paramAnonymousView)
				{
					keypadContainer.setVisibility(8);
					commitKeyInput(203009789166367937L);
				}
			});
		}
		// Non-zero flags are used directly as a colour for a layout found by name.
		if (state.getFlags() != 0) {
			int j = state.getFlags();
			LinearLayout localLinearLayout = (LinearLayout) (contentView == null
					? findViewByName(InputLayoutManager.decodeString(""))
					: contentView.findViewById(resources.getIdentifier(CryptoSession.xorChars(""), InputLayoutManager.decodeString(""), packageName)));
			if (localLinearLayout != null) {
				localLinearLayout.setBackgroundColor(j);
			}
		}
	}

	/**
	 * Sends one CommandData to each ResultListener, carrying the signature, a fixed duration and
	 * paramLong as timestamp. Only code 0 adds the typed input: an empty result when cursor is -1,
	 * otherwise the summary, count, digest footer and, with useEncryption, an encrypted title and
	 * optional name. With no listeners, or with animate false and code 1000, it only logs.
	 */
	private void commitKeyInput(long paramLong)
	{
		DebugLogger.log(InputLayoutManager.decodeString(""), CryptoSession.xorChars(""));
		Vector<ResultListener> localListeners = listeners;
		String str1;
		String str2;
		if (localListeners == null) {
			str1 = InputLayoutManager.decodeString("");
			str2 = "";
		} else {
			int j = localListeners.size();
			// Code 1000 comes from the second button; when animate is false no listener hears it.
			if (animate || paramLong != 1000L) {
				int i = 0;
				while (i < j) {
					ResultListener localCaptureActionButtonClicked = listeners.elementAt(i);
					CommandData localCaptureAction = new CommandData();
					localCaptureAction.setData(state.getSignature());
					localCaptureAction.setDuration(6868156910171058480L);
					localCaptureAction.setTimestamp(paramLong);
					// Other codes, such as those from the header buttons or the dismiss tap, carry
					// no input fields.
					if (paramLong == 0L) {
						if (cursor == -1) {
							DebugLogger.log(InputLayoutManager.decodeString(""), CryptoSession.xorChars(""));
							localCaptureAction.setSummary("");
							localCaptureAction.setStatus(0);
							localCaptureAction.setFooter("");
							localCaptureAction.setLabel(null);
						} else {
							// Copies only the filled prefix: with cursor 3 the first 4 bytes of
							// keyBuffer.
							byte[] arrayOfByte1 = new byte[1 + cursor];
							System.arraycopy(keyBuffer, 0, arrayOfByte1, 0, 1 + cursor);
							String str = NFilterUtils.bytesToString(arrayOfByte1);
							// In the expanded state the summary is the first key string plus the
							// encoded decodeBytes result. Otherwise it joins the first key string,
							// keyPrefix, encodedKey and the encoded state IV built by
							// recordKeyPress.
							if (state.isExpanded()) {
								byte[] arrayOfByte2 = NFilterUtils.getInstance().decodeBytes(arrayOfByte1);
								localCaptureAction.setSummary(keyStore.getFirstKeyString() + keyStore.encodeBytes(arrayOfByte2));
								if (useEncryption) {
									localCaptureAction.setLabel(NFilterUtils.bytesToString(arrayOfByte1));
									try {
										byte[] arrayOfByte3 = NFilterUtils.stringToBytes(keyStore.getKeyString());
										localCaptureAction.setTitle(CryptoHelper.getInstance().encryptToHex(arrayOfByte3, arrayOfByte2));
										if (flagL) {
											localCaptureAction.setName(RsaEncryptor.getInstance().encrypt(keyStore.getTokenString(), arrayOfByte3));
										}
										// The key bytes and decoded input are zeroed after use so
										// they do not stay in memory.
										for (int m = 0; m < arrayOfByte3.length; m++) {
											arrayOfByte3[m] = 0;
										}
									} catch (Exception localException) {
										localException.printStackTrace();
									}
								}
								for (int k = 0; k < arrayOfByte2.length; k++) {
									arrayOfByte2[k] = 0;
								}
							} else {
								localCaptureAction.setSummary(keyStore.getFirstKeyString() + keyPrefix + encodedKey + keyStore.encodeBytes(state.getIv()));
								if (useEncryption) {
									localCaptureAction.setLabel(NFilterUtils.bytesToString(arrayOfByte1));
									try {
										byte[] arrayOfByte2 = NFilterUtils.getInstance().decodeBytes(arrayOfByte1);
										byte[] arrayOfByte3 = NFilterUtils.stringToBytes(keyStore.getKeyString());
										localCaptureAction.setTitle(CryptoHelper.getInstance().encryptToHex(arrayOfByte3, arrayOfByte2));
										if (flagL) {
											localCaptureAction.setName(RsaEncryptor.getInstance().encrypt(keyStore.getTokenString(), arrayOfByte3));
										}
										for (int m = 0; m < arrayOfByte2.length; m++) {
											arrayOfByte2[m] = 0;
										}
										for (int n = 0; n < arrayOfByte3.length; n++) {
											arrayOfByte3[n] = 0;
										}
									} catch (Exception localException2) {
										localException2.printStackTrace();
									}
								}
							}
							// Status is the typed count, cursor + 1.
							localCaptureAction.setStatus(1 + cursor);
							// The footer is cursor + 1 characters picked from the digest of the
							// buffer string by permuteChars.
							localCaptureAction.setFooter(permuteChars(NFilterUtils.getInstance().digestHex(str), 1 + cursor));
							if (showTrail) {
								localCaptureAction.setTag(str);
							}
							localCaptureAction.setEnabled(lastDeleted);
						}
					}
					i++;
					localCaptureActionButtonClicked.onResult(localCaptureAction);
				}
				return;
			}
			str1 = InputLayoutManager.decodeString("");
			str2 = "";
		}
		DebugLogger.log(str1, CryptoSession.xorChars(str2));
	}

	/**
	 * True while fewer than maxLength characters are stored: maxLength 6 with cursor 5 gives
	 * false.
	 */
	private boolean isInputIncomplete()
	{
		return maxLength != 1 + cursor;
	}

	/**
	 * Stores one key press. The cursor advances, the tag's key bytes are read, and when not
	 * expanded a padded segment is added to encodedChars and the state IV is rebuilt. One
	 * transformed byte goes into keyBuffer, then listeners get code 0. A full buffer returns at
	 * once.
	 */
	private void recordKeyPress(View paramView)
	{
		if (!isInputIncomplete()) {
			return;
		}
		lastDeleted = false;
		cursor++;
		byte[] arrayOfByte = getKeyBytes(paramView.getTag());
		if (!state.isExpanded()) {
			DebugLogger.log(CryptoSession.xorChars(""), InputLayoutManager.decodeString(""));
			char c = findCharForTag(paramView.getTag(), keyIndexMap);
			// the key byte is hidden at a random position inside random padding
			byte[] arrayOfByte1 = keyStore.getRange(1, 10);
			// getRange(1, 10) supplies two bytes read as 0..255: i is the segment length and j the
			// position of the key byte. j must be less than i.
			int i = arrayOfByte1[0] & 0xff;
			int j = arrayOfByte1[1] & 0xff;
			byte[] arrayOfByte2 = keyStore.getSegment(i);
			arrayOfByte2[j] = useEncryption ? arrayOfByte[0] : (byte) c;
			StringBuffer localStringBuffer = new StringBuffer();
			int k = 0;
			while (k < arrayOfByte2.length) {
				// Bytes other than the key's are mapped into 33..126 with %94 + 33, so 200 becomes
				// 200 % 94 + 33 = 45, while the byte at j stays raw.
				int m = k == j ? arrayOfByte2[k] & 0xff : (arrayOfByte2[k] & 0xff) % 94 + 33;
				k++;
				localStringBuffer.append((char) m);
			}
			encodedChars[cursor] = localStringBuffer.toString();
		}
		// transformBytes gets an array of length cursor + 1 holding the key byte in its last slot,
		// and only that slot of the result is kept; the local copy is then zeroed.
		int index = cursor;
		byte[] arrayOfByte3 = new byte[index + 1];
		arrayOfByte3[index] = arrayOfByte[0];
		byte[] buffer = keyBuffer;
		byte[] scrambled = NFilterUtils.getInstance().transformBytes(arrayOfByte3);
		buffer[index] = scrambled[cursor];
		arrayOfByte3[cursor] = 0;
		if (tooltipView != null && oldApi) {
			tooltipView.invalidate();
		}
		// The IV is the concatenation of every stored segment, so it grows with each key and
		// deleteLast shortens it.
		if (!state.isExpanded()) {
			String str = "";
			for (int n = 0; n < 1 + cursor; n++) {
				if (!encodedChars[n].equals(null)) {
					str = str + encodedChars[n];
				} else {
					DebugLogger.log(CryptoSession.xorChars(""), InputLayoutManager.decodeString(""));
				}
			}
			state.setIv(str.getBytes());
		}
		commitKeyInput(0L);
	}

	/**
	 * Sets width and height on a function button, skipping a zero value. Nothing changes in
	 * portrait with layout 1 and no state index.
	 */
	private void setButtonLayout(ImageButton paramImageButton, int paramInt1, int paramInt2)
	{
		if (!NFilterUtils.isLandscape(context) && layoutType == 1 && state.getIndex() == 0) {
			return;
		}
		ViewGroup.MarginLayoutParams localMarginLayoutParams = (ViewGroup.MarginLayoutParams) paramImageButton.getLayoutParams();
		if (paramInt1 != 0) {
			localMarginLayoutParams.width = paramInt1;
		}
		if (paramInt2 != 0) {
			localMarginLayoutParams.height = paramInt2;
		}
		paramImageButton.setLayoutParams(localMarginLayoutParams);
	}

	/**
	 * Shorthand for applyState without refresh, so the typed input is kept.
	 */
	private void setState(long paramLong)
	{
		applyState(paramLong, false);
	}

	/**
	 * Removes the last typed character, if any. With cursor above -1 it zeroes that slot, steps
	 * the cursor back, rebuilds the IV from the remaining segments after keyStore.configure(), and
	 * notifies listeners. With an empty buffer it still sends an empty result. Any exception is
	 * dropped.
	 */
	@Override
	public void deleteLast()
	{
		try {
			if (cursor > -1) {
				if (state.getMode() != 0) {
					lastDeleted = true;
				}
				keyBuffer[cursor] = 0;
				plainChars[cursor] = '\0';
				cursor--;
				if (!state.isExpanded()) {
					String str = "";
					for (int i = 0; i < 1 + cursor; i++) {
						if (encodedChars[i] != null) {
							str = str + encodedChars[i];
						} else {
							DebugLogger.log(InputLayoutManager.decodeString(""), CryptoSession.xorChars(""));
						}
					}
					keyStore.configure();
					state.setIv(str.getBytes());
				}
				commitKeyInput(0L);
				return;
			}
			commitKeyInput(0L);
		} catch (Exception e) {
		}
	}

	/**
	 * A non-resizable state resolves names inside the keypad container; otherwise the superclass
	 * lookup is used.
	 */
	@Override
	public View findViewByName(String paramString)
	{
		if (!state.isResizable()) {
			return keypadContainer.findViewById(resources.getIdentifier(paramString, InputLayoutManager.decodeString(""), packageName));
		}
		return super.findViewByName(paramString);
	}

	/**
	 * Dismisses previews and rebuilds the index map and container setup, then runs the full attach
	 * sequence again.
	 */
	@Override
	public void onLayoutChanged(KeyboardHelper paramKeyboardLayoutHelper)
	{
		hideAllPopups();
		keyIndexMap = generateKeyIndexMap();
		if (state.isEnabled() && oldApi) {
			attachTooltip();
		} else {
			updateDescription();
		}
		onAttachView(paramKeyboardLayoutHelper);
	}

	/**
	 * Full setup, skipped with false until isReady is true. The order matters: the container must
	 * exist before layoutButtons and setupButtons look up views, and sizes and layoutType must be
	 * set before applyState lays out the keys.
	 */
	@Override
	public boolean onAttachView(KeyboardHelper paramLayoutParameter)
	{
		if (!isReady()) {
			return false;
		}
		keyIndexMap = generateKeyIndexMap();
		if (state.isEnabled() && oldApi) {
			attachTooltip();
		} else {
			updateDescription();
		}
		// Same rule as layoutButtons: a non-zero state index overrides the row height.
		buttonHeight = state.getIndex() == 0 ? paramLayoutParameter.getRows() : state.getIndex();
		buttonWidth = paramLayoutParameter.getKeyWidth();
		buttonSpacing = paramLayoutParameter.getHalfRows();
		layoutType = paramLayoutParameter.orientation;
		layoutButtons(paramLayoutParameter);
		setupButtons();
		// With animate the first population uses refresh, which resets keyStore and clears any
		// earlier input; without it the keys are only redrawn.
		if (animate) {
			applyState(-339311549335331991L, true);
		} else {
			setState(-339311549335331991L);
		}
		updateDescription();
		return true;
	}

	/**
	 * Detaches the click, touch and long-click listeners this class set on the key buttons and on
	 * the function buttons it names, then lets the superclass release its own.
	 */
	@Override
	public void releaseListeners()
	{
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] == null)
				continue;
			buttons[i].setOnClickListener(null);
			buttons[i].setOnTouchListener(null);
		}
		if (firstButton != null) {
			firstButton.setOnClickListener(null);
			firstButton.setOnTouchListener(null);
			firstButton.setOnLongClickListener(null);
		}
		if (secondButton != null)
			secondButton.setOnClickListener(null);
		if (thirdButton != null)
			thirdButton.setOnClickListener(null);
		if (shiftButton != null)
			shiftButton.setOnClickListener(null);
		if (lastButton != null)
			lastButton.setOnClickListener(null);
		if (enterButton != null)
			enterButton.setOnClickListener(null);
		if (lastButton != null)
			lastButton.setOnLongClickListener(null);
		super.releaseListeners();
	}

	/**
	 * Tears down input state: hides previews, cancels pressed keys when busy, zeroes keyBuffer,
	 * clears encodedChars, and drops the arrays and keyPrefix before the superclass clears its
	 * buffers.
	 */
	@Override
	public void clearBuffers()
	{
		hideAllPopups();
		if (buttons != null) {
			// Action 3 is ACTION_CANCEL, sent at (0, 0) to each button so none is left showing as
			// pressed.
			if (state != null && state.isBusy()) {
				for (int i = 0; i < buttons.length; i++) {
					MotionEvent localMotionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 3, 0.0F, 0.0F, 0);
					buttons[i].dispatchTouchEvent(localMotionEvent);
				}
			}
		}
		int n = encodedChars.length;
		for (int k = 0; k < n; k++) {
			encodedChars[k] = null;
		}
		int i1 = keyBuffer.length;
		for (int j = 0; j < i1; j++) {
			keyBuffer[j] = 0;
		}
		encodedChars = null;
		keyBuffer = null;
		buttons = null;
		keyPrefix = null;
		super.clearBuffers();
	}

	/**
	 * Walks the key rows, fetching each button once by a numbered resource id. It tags each button
	 * with row, column, mapped index and layout mode, sets its image via setKeyValue, and
	 * optionally attaches listeners. In the number state with randomLayout, fixed slots stay
	 * visible but disabled and blank. A null table only logs. A pending refresh with animate
	 * resets the stored input and notifies listeners.
	 */
	@SuppressLint("NewApi")
	private void populateKeys(String[][] paramArrayOfString, String paramString, boolean paramBoolean)
	{
		if (paramArrayOfString == null) {
			DebugLogger.log(CryptoSession.xorChars(""), InputLayoutManager.decodeString("") + inputState);
			return;
		}
		int[] arrayOfInt = {};
		int[] arrayOfInt2 = {};
		int i = 0;
		for (int k = 0; k < arrayOfInt.length; k++) {
			// For each row, a sorted slice of twice the row length from keyStore; layoutKeyButton
			// counts how often each column appears in it to size margins.
			int[] arrayOfInt3 = getShuffledIndexes(arrayOfInt2[k], arrayOfInt[k] * 2);
			for (int m = 0; m < arrayOfInt[k]; m++) {
				if (buttons[i] == null) {
					int n = resolveId(new StringBuilder().append(CryptoSession.xorChars("")).append(i + 1).toString(), ResourceType.ID);
					if (!state.isResizable()) {
						buttons[i] = (ImageButton) keypadContainer.findViewById(n);
					} else if (contentView == null) {
						buttons[i] = (ImageButton) findViewByResId(n);
					} else {
						buttons[i] = (ImageButton) contentView.findViewById(n);
					}
				}
				// getKeyBytes reads the row and column from parts 0 and 1 of this tag, and
				// findCharForTag reads the mapped index from its second-to-last part.
				buttons[i].setTag(k + InputLayoutManager.decodeString("") + m + CryptoSession.xorChars("") + mapButtonIndex(i)
						+ InputLayoutManager.decodeString("") + layoutMode);
				setKeyValue(paramArrayOfString, paramString, i, k, m);
				if (paramBoolean) {
					setupKeyListeners(i, arrayOfInt3, m);
				}
				if (inputState == -7938207085153043026L && randomLayout) {
					if (k == 1 && m == 7) {
						buttons[i].setVisibility(0);
						buttons[i].setEnabled(false);
						buttons[i].setImageResource(0);
					}
					if (k == 2 && (m == 0 || m == 1 || m == 8)) {
						buttons[i].setVisibility(0);
						buttons[i].setEnabled(false);
						buttons[i].setImageResource(0);
					}
					if (k == 3 && m == 3) {
						buttons[i].setVisibility(0);
						buttons[i].setEnabled(false);
						buttons[i].setImageResource(0);
					}
				} else {
					buttons[i].setVisibility(0);
					buttons[i].setEnabled(true);
				}
				i++;
			}
		}
		// Clearing sets cursor to -1, so the next key press starts again at slot 0, and listeners
		// get an empty result.
		if (pendingRefresh && animate) {
			keyStore.reset();
			for (int k = 0; k < cursor; k++) {
				keyBuffer[k] = 0;
			}
			cursor = -1;
			commitKeyInput(0L);
		}
	}

	/**
	 * Returns the bytes of the table entry at the tag's row and column for the current state, or a
	 * fixed value when the tag's last part matches the last button's marker. An unknown state
	 * returns null. Bytes come from String.getBytes with the platform charset.
	 */
	private byte[] getKeyBytes(Object paramObject)
	{
		String str1;
		String[] arrayOfString = ((String) paramObject).split(CryptoSession.xorChars(""));
		if (arrayOfString[arrayOfString.length - 1].equals(InputLayoutManager.decodeString(""))) {
			str1 = CryptoSession.xorChars("");
		} else {
			if (inputState == -4249568308525616876L) {
				str1 = lowerKeys[Integer.parseInt(arrayOfString[0])][Integer.parseInt(arrayOfString[1])];
			} else if (inputState == -6247240307665525874L) {
				str1 = randomized ? symbolKeys[Integer.parseInt(arrayOfString[0])][Integer.parseInt(arrayOfString[1])]
						: upperKeys[Integer.parseInt(arrayOfString[0])][Integer.parseInt(arrayOfString[1])];
			} else {
				if (inputState != -7938207085153043026L) {
					return null;
				}
				str1 = numberKeys[Integer.parseInt(arrayOfString[0])][Integer.parseInt(arrayOfString[1])];
			}
		}
		return str1.getBytes();
	}

	/**
	 * Returns 95 unsigned values ('_' is 95) from keyStore.fetchKeyBytes; slots beyond the
	 * returned bytes stay 0.
	 */
	private int[] generateKeyIndexMap()
	{
		int[] arrayOfInt = new int['_'];
		byte[] arrayOfByte = keyStore.fetchKeyBytes('_');
		for (int i = 0; i < arrayOfByte.length; i++) {
			arrayOfInt[i] = (0xFF & arrayOfByte[i]);
		}
		return arrayOfInt;
	}

	/**
	 * Converts a keyStore slice to 0..255 and sorts it ascending, so equal values sit together for
	 * counting.
	 */
	private int[] getShuffledIndexes(int paramInt1, int paramInt2)
	{
		byte[] arrayOfByte = keyStore.getSlice(paramInt1, paramInt2);
		int[] arrayOfInt = new int[arrayOfByte.length];
		for (int i = 0; i < arrayOfByte.length; i++) {
			arrayOfInt[i] = (0xFF & arrayOfByte[i]);
		}
		Arrays.sort(arrayOfInt);
		return arrayOfInt;
	}

	/**
	 * Single-key form of computeTooltipPosition; entries 5..9 stay 0.
	 */
	private int[] computeTooltipRect(View paramView)
	{
		return computeTooltipPosition(paramView, null);
	}

	/**
	 * Returns {resource id, type} for a key's preview image. The prefix depends on the state and
	 * on whether the key is in the first row. For one prefix the name ends in the button index,
	 * otherwise in the lowercase key bytes from the tag. Type is 1 for two of the prefixes, 2 for
	 * a third and 0 otherwise, and getResourceName uses it.
	 */
	private int[] resolveKeyResource(View paramView, int paramInt)
	{
		long l = inputState;
		String str2;
		if (l != -4249568308525616876L) {
			if (l == -6247240307665525874L) {
				if (randomized) {
					if (paramInt <= 9) {
						str2 = CryptoSession.xorChars("");
					} else {
						str2 = InputLayoutManager.decodeString("");
					}
				} else if (paramInt <= 9) {
					str2 = CryptoSession.xorChars("");
				} else {
					str2 = InputLayoutManager.decodeString("");
				}
			} else if (l == -7938207085153043026L) {
				str2 = InputLayoutManager.decodeString("");
			} else {
				str2 = "";
			}
		} else if (paramInt > 9) {
			str2 = InputLayoutManager.decodeString("");
		} else {
			str2 = CryptoSession.xorChars("");
		}
		// getKeyBytes can return null in an unknown state, so only the index branch avoids the tag
		// lookup.
		byte[] arrayOfByte = str2.equals(CryptoSession.xorChars("")) ? ("" + paramInt).getBytes() : getKeyBytes(paramView.getTag());
		int type = 0;
		int i = resources.getIdentifier(str2 + new String(arrayOfByte).toLowerCase(), InputLayoutManager.decodeString(""), packageName);
		if (!str2.equals(CryptoSession.xorChars("")) && !str2.equals(InputLayoutManager.decodeString(""))) {
			if (str2.equals(CryptoSession.xorChars(""))) {
				type = 2;
			}
		} else {
			type = 1;
		}
		return new int[] { i, type };
	}

	// returns tooltip position and size for a key and, if given, for its paired fake key
	private int[] computeTooltipPosition(View paramView, View paramFakeView)
	{
		int[] location = new int[2];
		paramView.getLocationOnScreen(location);
		keypadContainer.measure(-2, -2);
		int width = paramView.getWidth();
		int height = paramView.getHeight();
		int[] screenSize = NFilterUtils.getDisplaySize(context);
		int fakeSide = 0;
		int screenWidth = screenSize[0];
		int right = location[0] + width;
		int halfWidth = width / 2;
		int x;
		int side;
		// Same side rule as getPopupSide. A key near the right edge moves one width left, side 1
		// stays put, and otherwise it moves half a width left: a 100-wide key at x 500 gives x 450
		// and side 0.
		if (right > screenWidth - halfWidth) {
			x = location[0] - width;
			side = 2;
		} else if (location[0] < halfWidth) {
			x = location[0];
			side = 1;
		} else {
			x = location[0] - halfWidth;
			side = 0;
		}
		int statusBarHeight = NFilterUtils.getStatusBarHeight(activity);
		int offset = state.getRetryCount();
		int bottom = location[1] + height;
		// The tooltip top is 3.5 key heights above the key's bottom, less the retry offset: bottom
		// 1580 and height 80 give 1300 - offset.
		int y = bottom - (int) (height * 3.5D) - offset;
		Rect rect = new Rect();
		Window window = ((Activity) context).getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		// Non-zero when the content view starts below the status bar, for example under an action
		// bar; the value is subtracted so the coordinates are relative to the content area.
		int contentTop = window.findViewById(android.R.id.content).getTop() - statusBarHeight;
		int[] result = new int[10];
		result[0] = x;
		result[1] = contentTop != 0 ? y - contentTop : y;
		result[2] = width * 2;
		// Entry 3 is the key's bottom in content coordinates minus the status bar and offset. With
		// bottom 1580, a 63 px status bar and no content shift, it is 1517.
		result[3] = (contentTop != 0 ? location[1] + height - statusBarHeight - contentTop : location[1] + height - statusBarHeight) - offset;
		result[4] = side;
		// The companion key gets the same side rule, vertical offset and size in entries 5..9, in
		// the order drawTooltipLayers reads them.
		if (paramFakeView != null) {
			int[] fakeLocation = new int[2];
			paramFakeView.getLocationOnScreen(fakeLocation);
			int fakeWidth = paramFakeView.getWidth();
			int fakeHeight = paramFakeView.getHeight();
			int fakeRight = fakeLocation[0] + fakeWidth;
			int fakeBottom = fakeLocation[1] + fakeHeight;
			int fakeY = fakeBottom - (int) (fakeHeight * 3.5D) - offset;
			int fakeHalfWidth = fakeWidth / 2;
			int fakeX;
			if (fakeRight > screenWidth - fakeHalfWidth) {
				fakeX = fakeLocation[0] - fakeWidth;
				fakeSide = 2;
			} else if (fakeLocation[0] < fakeHalfWidth) {
				fakeX = fakeLocation[0];
				fakeSide = 1;
			} else {
				fakeX = fakeLocation[0] - fakeHalfWidth;
			}
			result[5] = fakeX;
			result[6] = contentTop != 0 ? fakeY - contentTop : fakeY;
			result[7] = fakeSide;
			result[8] = fakeWidth * 2;
			result[9] = contentTop != 0 ? fakeLocation[1] + fakeHeight - statusBarHeight - contentTop - offset
					: fakeLocation[1] + fakeHeight - statusBarHeight - offset;
		}
		return result;
	}
}
