/*
 * Implements a numeric secure keypad whose twelve key buttons show the ten digits in a fixed
 * sequence, with blank buttons at random positions, and reports entered input to registered
 * ResultListeners as CommandData events. Each digit press is stored only as one transformed byte
 * in keyBytes plus a random digit-string record in keyStrings, both indexed by the shared cursor
 * inputLength. notifyListeners encrypts those buffers into the event payload. onAttachView must
 * run first: it resolves keypadLayout, sizes the cells, wires the control buttons through
 * layoutButtons and setupButtons, then binds digits through applyKeyOrder(buildKeyLayout()).
 * Reshuffle, delete and clearBuffers all change the same buffers and cursor that handleKeyPress
 * advances.
 */
package com.melvivio.nfilter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melvivio.nfilter.command.view.DismissListener;
import com.melvivio.nfilter.command.view.CommandData;
import com.melvivio.nfilter.command.view.ResultListener;
import com.melvivio.nfilter.util.DebugLogger;
import com.melvivio.nfilter.util.NFilterUtils;

import java.util.Arrays;
import java.util.Vector;

/**
 * Lint's NewApi check is suppressed for the whole class; bindKeyButtons checks SDK_INT before
 * choosing between setBackground and setBackgroundDrawable, while setupButtons calls setBackground
 * directly.
 */
@SuppressLint("NewApi")
public class SecureKeypadView2 extends KeypadController {

	/** The key bytes. */
	private byte[] keyBytes = null;

	/** Number of keys entered. */
	private int inputLength = 0;

	/** Maximum number of keys. */
	private int maxLength;

	/** The main button container */
	private LinearLayout keypadLayout;

	/** The encoded keypad key. */
	private String keyDigest;

	/** Whether a signature is attached to the reported data. */
	private boolean signatureEnabled;

	/** The show buttons. */
	private ImageButton resetButton, doneButton, cancelButton;
	/**
	 * Both are found by resource name in setupButtons and stay null when the layout lacks them;
	 * each use checks for null first.
	 */
	private ImageButton backspaceButton, shuffleButton;
	/**
	 * A plain Button rather than an ImageButton, so setupButtons can give it text from
	 * state.getKeys()[0]; its click reshuffles the keys without sending a report.
	 */
	private Button rearrangeButton;

	/** The padding and background groups. */
	private ViewGroup backgroundGroup, paddingGroup;

	/** The key cell size. */
	private int cellHeight, cellWidth;

	/** Positions of the enabled key buttons, in layout order. */
	private int[] keyOrder;

	/** The pressed index. */
	private int pressedIndex;

	/** Whether a key was deleted since the last key press. */
	private boolean tamperFlag;

	/** The shuffled index record of each entered key. */
	private String[] keyStrings = null;

	/** The key background resource id. */
	private int keyBackgroundRes;
	/**
	 * When true, notifyListeners puts the encoded but unencrypted byte string into the event tag.
	 */
	private boolean storeRawValue;
	/**
	 * When true, notifyListeners also copies the stored transformed key bytes, as a string, into
	 * the event label.
	 */
	private boolean encryptEnabled;
	/**
	 * Handed to each enabled NFilterButton in bindKeyButtons.
	 */
	private boolean useTalkbackViaSpeaker;
	/**
	 * Controls four things: whether a reshuffle wipes the entered keys, which keyStore call
	 * randomKeyOrder uses, whether onLayoutChanged rebinds the keys, and whether a status-1000
	 * report is dropped (it is dropped when this is false).
	 */
	private boolean autoClear;
	/**
	 * When non-null, setupButtons uses it as the reset button's content description in one
	 * language branch.
	 */
	private String contentDescriptionOverride;
	/**
	 * Passed to every bound NFilterButton, whether it is a blank button or a digit button.
	 */
	private String noHeadsetDescription;

	/**
	 * Sized to maxLength like the other per-key buffers; in this class only deleteLast writes to
	 * it, clearing the slot it removes.
	 */
	private char[] charBuffer = null;

	/**
	 * Delegates with an empty edit tag, so both constructors share the same field setup.
	 */
	public SecureKeypadView2(Context context, FilterState info) {

		this(context, "", info);
	}

	/**
	 * The order here matters: maxLength is capped before the per-key buffers are sized from it,
	 * and the FilterState values are copied into fields once, so later changes to info are not
	 * seen.
	 */
	public SecureKeypadView2(Context context, String editTag, FilterState info) {
		super(context, editTag, info);

		maxLength = 64;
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
		// Computed once. notifyListeners inserts it into the event summary between the first key
		// string and the encoded IV whenever state is not cancelled.
		keyDigest = NFilterUtils
				.bytesToString(XorStringDecoder.decode("").getBytes());
		encryptEnabled = false;
		storeRawValue = false;
		useTalkbackViaSpeaker = false;
		autoClear = true;
		contentDescriptionOverride = null;
		noHeadsetDescription = null;
		signatureEnabled = false;
		shuffleButton = null;
		backspaceButton = null;
		resetButton = null;
		doneButton = null;
		cancelButton = null;
		rearrangeButton = null;

		tamperFlag = false;
		pressedIndex = -1;
		keyBackgroundRes = 0;
		// One slot per digit button. bindKeyButtons stores the positions (0 to 11) of the buttons
		// that received a digit, in layout order.
		keyOrder = new int[10];

		// The value set at 88 is replaced by the configured buffer size, then capped. For example,
		// a size of 100 becomes 64, and a size of 6 stays 6.
		maxLength = info.getBufferSize();

		maxLength = (maxLength > 64
				? 64 : maxLength);

		// Twelve positions: ten digit buttons plus blank buttons. bindKeyButtons fills every slot.
		buttons = new ImageButton[12];
		// All three per-key buffers have length maxLength, so index inputLength is valid in each
		// while inputLength is below maxLength, which handleKeyPress checks first.
		keyStrings = new String[maxLength];
		keyBytes = new byte[maxLength];
		charBuffer = new char[maxLength];

		storeRawValue = info.isPaused();
		encryptEnabled = info.isActive();
		useTalkbackViaSpeaker = info.isRunning();
		autoClear = info.isClickable();
		contentDescriptionOverride = info.getUrl();
		noHeadsetDescription = info.getMimeType();
		signatureEnabled = info.getPending();

		// changeLocale decides whether clicks on the keys, backspace, shuffle, rearrange and reset
		// buttons vibrate; delay is the duration passed to vibrate or vibrateOneShot.
		changeLocale = info.isHovered();
		delay = info.getDelay();
		contentView = info.getContentView();
	}

	/**
	 * Find the corresponding index in the keyOrder represented by the value of
	 * the pressed button.
	 *
	 * @param buttonID
	 *            the button ID which corresponds to the i th button
	 * @return the i th button is located in.
	 */
	private int indexOfPressedKey(Integer buttonID) {

		// Linear search of keyOrder that returns the first slot holding buttonID, or -1. For
		// example, with keyOrder {0,1,3,...} a buttonID of 3 gives 2.
		int idx = -1;
		DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("")
				+ buttonID);
		for (int i = 0; i < keyOrder.length; i++) {
			if (buttonID == keyOrder[i]) {
				// Found the index of the pressed key.
				idx = i;
				break;
			}
		}
		DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + idx);
		return idx;
	}

	/**
	 * Find the corresponding index in a given array represented by the value of
	 * the pressed button.
	 *
	 * @param buttonID
	 *            the button ID which corresponds to the i th button
	 * @param layout
	 *            the array to search
	 * @return the i th button is located in.
	 */
	private int indexInArray(Integer buttonID, int[] layout) {

		// Same search over any array. handleKeyPress uses it to find where a digit sits in the
		// random menuLayout.
		int idx = -1;
		for (int i = 0; i < layout.length; i++) {
			if (buttonID == layout[i]) {
				// Found the index of the pressed key.
				idx = i;
				break;
			}
		}
		DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + idx);
		return idx;
	}

	/**
	 * Static accessor that lets the anonymous dismiss listener in onAttachView reach the layout.
	 */
	public static LinearLayout getKeypadLayout(SecureKeypadView2 instance) {
		return instance.keypadLayout;
	}

	/**
	 * Make a tag composed of the index of the button and the key number this
	 * button holds.
	 *
	 * @param buttonNo
	 *            the button no
	 * @param keyNum
	 *            keypadKey
	 * @return the string
	 */
	private String makeTag(int buttonNo, int keyNum) {

		// The tag holds the button position, a separator and the digit. getTagIndex splits on the
		// same separator to get the position back, so the two methods must use the same separator.
		return (buttonNo + XorStringDecoder.decode("") + keyNum);
	}

	/**
	 * Gets the button index.
	 *
	 * @param v
	 *            the v
	 * @return the button index
	 */
	private String getTagIndex(View v) {

		// Trims the tag, then returns the part before the first separator. handleKeyPress and the
		// touch listener parse this with Integer.valueOf.
		return v.getTag().toString().trim()
				.split(XorStringDecoder.decode(""))[0];

	}

	/**
	 * Static bridge used from the anonymous touch listener in bindKeyButtons.
	 */
	public static String getViewIndex(SecureKeypadView2 instance, View v) {
		return instance.getTagIndex(v);
	}

	/**
	 * Selects a number of characters from the given String at the positions
	 * of a random index sequence.
	 *
	 * @param source
	 *            the source
	 * @param length
	 *            the length
	 * @return the string
	 */
	private String pickChars(String source, int length) {

		// Takes the first length values of a random index sequence generated for maxLength and
		// reads the characters of source at those positions. The sequence must have at least
		// length entries, and each entry must be a valid index into source.
		char[] ch = new char[length];
		int[] idxs = NFilterUtils.getInstance().generateUnsignedValues(
				maxLength);
		for (int i = 0; i < length; i++) {
			ch[i] = source.charAt(idxs[i]);
		}
		return new String(ch);
	}

	/**
	 * Apply the size to the remainder views except number buttons.
	 *
	 * @param v
	 *            the v
	 * @param width
	 *            the width
	 * @param height
	 *            the height
	 */
	private void applySize(View v, int width, int height) {

		// Resizing is skipped entirely while state is closing.
		if (state.isClosing()) {
			return;
		}
		// The view's layout params must be MarginLayoutParams or this cast throws.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		lp.width = width;
		// The vertical margins are taken out of the height so that the margins plus the view fill
		// the requested height. For example, 120 with margins of 5 and 5 gives 110. The width is
		// not adjusted.
		lp.height = height - (lp.topMargin + lp.bottomMargin);
		v.setLayoutParams(lp);

	}

	/**
	 * Handles the key pressed event. Also processes the update logic for
	 * keyboard.
	 *
	 * @param v
	 *            the v
	 * @param keyNumbers
	 *            the key numbers
	 * @param menuLayout
	 *            the menu layout
	 */
	private void handleKeyPress(View v, int[] keyNumbers, int[] menuLayout) {
		// Cleared on every press, even a press that is ignored, so an event reports tamperFlag
		// true only when a delete came after the last press.
		tamperFlag = false;

		// Do not process any of key pressed event when buffer is full.
		if (maxLength == inputLength) {
			return;
		}

		if (keyBytes != null && keyStrings != null) {

			// Build a random record that holds the index of the pressed key.
			byte[] seed = keyStore.getRange(1, 10);

			int a = seed[0] & 0xFF;
			int b = seed[1] & 0xFF;
			int[] c = keyStore.toDigits(a);
			// getTagIndex gives the button position, keyNumbers maps it to the digit shown, and
			// indexInArray gives that digit's place in menuLayout. For example, if button 4 shows
			// 7 and menuLayout holds 7 at index 2, then c[b] becomes 2.
			c[b] = indexInArray(keyNumbers[Integer.valueOf(getTagIndex(v))],
					menuLayout);

			// Joins the entries of c into one string, so c = {3,0,2} gives "302".
			String str = "";
			for (int i : c) {
				str += i + "";
			}

			// Padding so that the pressed key lands at the current position.
			String nullPaddedKeyString = "";

			// The transform runs over the padded string plus the digit, but only the byte at index
			// inputLength is stored. The transformed output must therefore be longer than
			// inputLength.
			for (int i = 0; i < inputLength; i++) {
				nullPaddedKeyString += XorStringDecoder.decode("");
			}

			// Obfuscate pressed key.
			keyBytes[inputLength] = NFilterUtils
					.getInstance()
					.transformBytes(
							(nullPaddedKeyString + keyNumbers[Integer
									.valueOf(getTagIndex(v))]).getBytes())[inputLength];

			// The record is written at the same index as the byte before the cursor moves, keeping
			// both buffers aligned per key.
			keyStrings[inputLength] = str;
			inputLength++;

			String res = "";
			// Get the shuffled key strings.
			for (int i = 0; i < inputLength; i++) {
				if (!keyStrings[i].equals(null)) {
					res += keyStrings[i];
				} else {
					DebugLogger.log(XorStringDecoder.decode(""),
							XorStringDecoder.decode(""));
				}
			}

			DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("")
					+ Arrays.toString(keyNumbers));

			DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + res);

			state.setIv(res.getBytes());

			// Status 0 is the value that makes notifyListeners build the full encrypted payload.
			notifyListeners(0L);

		}
	}

	/**
	 * Static bridge used by the control-button listeners, each of which sends its own status
	 * constant. When input exists, any status other than 0 produces an event without input fields.
	 */
	public static void reportEvent(SecureKeypadView2 instance,
			final long status) {
		instance.notifyListeners(status);
	}

	/**
	 * Static bridge so that listeners created in bindKeyButtons can record a press.
	 */
	public static void handleClick(SecureKeypadView2 instance, View v,
			int[] keys, int[] keys2) {
		instance.handleKeyPress(v, keys, keys2);

	}

	/**
	 * Static bridge used by the shuffle and rearrange buttons.
	 */
	public static void reshuffle(SecureKeypadView2 instance, final int[] menu) {

		instance.applyKeyOrder(menu);
	}

	/**
	 * Apply key order.
	 *
	 * @param menuTable
	 *            the new key order
	 */
	private void applyKeyOrder(final int[] menuTable) {
		// A null table is ignored, and keys stay as they are.
		if (menuTable == null) {
			return;
		}
		else if (keyStrings != null && keyBytes != null) {
			// Draws a fresh random menuLayout on each call. bindKeyButtons registers new listeners
			// that capture both arrays, so presses after a reshuffle are recorded against the new
			// ones.
			int[] layout = randomKeyOrder();
			bindKeyButtons(menuTable, layout);
			// With autoClear, entered keys are erased and listeners receive an empty-input event.
			// Without it, the input survives the new layout.
			if (autoClear) {
				for (int i = 0; i < inputLength; i++) {
					keyStrings[i] = null;
					// -1 marks an erased byte slot, the same marker deleteLast uses.
					keyBytes[i] = -1;
				}
				inputLength = 0;
				notifyListeners(0L);
			}
		}

	}

	/**
	 * Binds the key buttons to the given key order.
	 *
	 * @param keyNumbers
	 *            the new key order
	 * @param menuLayout
	 *            the random order used to record pressed keys
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void bindKeyButtons(
			final int[] keyNumbers, final int[] menuLayout) {

		DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode(""));

		// Each of the 12 positions i shows keyNumbers[i], where 10 marks a blank. A position whose
		// drawable lookup gives no id (resourceID <= 0) is treated as a blank.
		int resourceID = 0;
		String resourceNameHeader = XorStringDecoder.decode("");
		// Resolved once per bind. When positive, this background later overrides the per-state
		// backgrounds for every button.
		keyBackgroundRes = resolveId(keyBackgroundName, ResourceType.DRAWABLE);

		DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("")
				+ state.getTitle());
		DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("")
				+ state.getLabels());

		int keyCount = 0;
		int resID = 0;
		for (int i = 0; i < 12; i++) {
			// If labelMap holds exactly ten entries, image names come from it keyed by digit;
			// otherwise the drawable is named from the header plus the digit.
			if (labelMap == null || labelMap.size() != 10) {
				resourceID = resources.getIdentifier(resourceNameHeader
						+ keyNumbers[i], XorStringDecoder.decode(""),
						packageName);

			}
			else {

				String image = labelMap.get(keyNumbers[i]);
				resourceID = resolveId(image, ResourceType.DRAWABLE);
			}

			DebugLogger.log(
					XorStringDecoder.decode(""),
					XorStringDecoder.decode("")
							+ resourceNameHeader + keyNumbers[i]);

			// Blank branch: the button is shown but disabled, and keyOrder is not touched, so
			// keyOrder lists only digit positions.
			if (resourceID <= 0) {

				resID = resources.getIdentifier(
						XorStringDecoder.decode("") + (i + 1),
						XorStringDecoder.decode(""), packageName);

				// The same root rule is used throughout: keypadLayout when not resizable,
				// otherwise contentView if set, else the activity.
				if (!state.isResizable()) {
					buttons[i] = (ImageButton) keypadLayout.findViewById(resID);
				} else {
					if (this.contentView == null) {
						buttons[i] = (ImageButton) activity.findViewById(resID);
					} else {
						buttons[i] = (ImageButton) contentView
								.findViewById(resID);
					}
				}

				buttons[i].setVisibility(View.VISIBLE);
				buttons[i].setEnabled(false);

				// A host drawable makes the blank show that image with no background; otherwise
				// the blank gets no image and a named background.
				if (state.getHost() != null) {

					buttons[i].setImageDrawable(resources
							.getDrawable(resolveId(
									state.getHost(), ResourceType.DRAWABLE)));
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						buttons[i].setBackgroundDrawable(null);
					}
					else {
						buttons[i].setBackground(null);
					}
				}
				else {
					buttons[i].setImageDrawable(null);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						buttons[i]
								.setBackgroundDrawable(resources
										.getDrawable(resolveId(XorStringDecoder.decode(""), ResourceType.DRAWABLE)));
					}
					else {
						buttons[i].setBackground(resources
								.getDrawable(resolveId(XorStringDecoder.decode(""), ResourceType.DRAWABLE)));
					}
				}

				// The comparison is on the exact class, so subclasses of NFilterButton do not get
				// these calls.
				if (buttons[i].getClass() == NFilterButton.class) {
					((NFilterButton) buttons[i])
							.setIsSerialBlankButton(true);
					((NFilterButton) buttons[i])
							.setNoHeadsetDescription(noHeadsetDescription);
				}

				DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode(""));

			} else {

				// keyCount counts the resolved digit positions. At most ten positions may resolve,
				// because keyOrder has ten slots.
				keyOrder[keyCount] = i;

				resID = resources.getIdentifier(
						XorStringDecoder.decode("") + (i + 1),
						XorStringDecoder.decode(""), packageName);

				if (!state.isResizable()) {
					buttons[i] = (ImageButton) keypadLayout.findViewById(resID);
				} else {
					if (this.contentView == null) {
						buttons[i] = (ImageButton) activity.findViewById(resID);
					} else
						buttons[i] = (ImageButton) contentView
								.findViewById(resID);
				}

				buttons[i].setVisibility(View.VISIBLE);
				buttons[i].setEnabled(true);

				DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + resID);

				// The position and digit are encoded in the tag, which the press handlers read
				// back through getTagIndex.
				buttons[i].setTag(makeTag(i, keyNumbers[i]));
				DebugLogger.log(XorStringDecoder.decode(""),
						XorStringDecoder.decode("") + i);
				DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + i);

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					buttons[i].setBackgroundDrawable(resources
							.getDrawable(resolveId(XorStringDecoder.decode(""), ResourceType.DRAWABLE)));
				}
				else {
					buttons[i].setBackground(resources
							.getDrawable(resolveId(XorStringDecoder.decode(""), ResourceType.DRAWABLE)));
				}

				if (buttons[i].getClass() == NFilterButton.class) {
					boolean useTalkbackInScreen = useTalkbackViaSpeaker;
					((NFilterButton) buttons[i])
							.setUseTalkbackViaSpeaker(useTalkbackInScreen);
					((NFilterButton) buttons[i]).setIsSerialBlankButton(false);
					((NFilterButton) buttons[i])
							.setNoHeadsetDescription(noHeadsetDescription);
				}

				keyCount++;

				if (buttons[i] == null) {
					DebugLogger.log(XorStringDecoder.decode(""),
							XorStringDecoder.decode(""));
				}

				// In busy mode a touch listener marks the button pressed on ACTION_DOWN and
				// records the key on ACTION_UP; otherwise a click listener records it, with
				// optional vibration.
				if (state.isBusy()) {

					buttons[i].setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								SecureKeypadView2 keypad = SecureKeypadView2.this;
								// Maps the touched position to its keyOrder slot, passes that
								// through resolveKey(10, ...), and stores the keyOrder entry at
								// the result as pressedIndex. That is the button highlighted until
								// ACTION_UP.
								int[] order = getNumberOrder(keypad);
								setPressedIndex(keypad,
										order[keypad.resolveKey(10, indexOfKey(keypad,
												Integer.valueOf(getViewIndex(keypad, v))))]);
								keypad.buttons[getPressedIndex(keypad)]
										.setPressed(true);
							} else if (event.getAction() == MotionEvent.ACTION_UP) {
								buttons[getPressedIndex(SecureKeypadView2.this)]
										.setPressed(false);
								handleClick(SecureKeypadView2.this, v, keyNumbers, menuLayout);
							}
							// Returning false leaves the event to the button's own handling, so
							// its normal pressed and click behaviour continues.
							return false;
						}
					});

				} else {
					buttons[i]
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (changeLocale) {
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
											vibrateOneShot(delay, -1);
										} else {
											vibrate(delay);
										}
									}
									handleClick(SecureKeypadView2.this, v, keyNumbers, menuLayout);
								}
							});
				}

			}

			// The cell size comes from onAttachView. Both margins are taken out on each axis: a
			// cellWidth of 200 with margins of 4 and 4 gives 192. The params must be LinearLayout
			// params.
			LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) buttons[i]
					.getLayoutParams();

			lp.height = cellHeight
					- (lp.topMargin + lp.bottomMargin);
			lp.width = cellWidth
					- (lp.leftMargin + lp.rightMargin);

			// Key click sounds are off whenever state reports connected.
			buttons[i].setSoundEffectsEnabled(!state.isConnected());

			buttons[i].setLayoutParams(lp);

			// A failing drawable lookup is logged with the position, and the loop moves on to the
			// next button.
			try {
				if (resourceID > 0) {
					buttons[i].setImageDrawable(resources
							.getDrawable(resourceID));
				}

				if (keyBackgroundRes > 0) {
					buttons[i].setBackgroundResource(keyBackgroundRes);
				}

				// The cached style overrides the backgrounds set above: blanks become transparent
				// and digits get a named drawable.
				if (state.isCached()) {
					if (resourceID <= 0) {
						buttons[i].setBackgroundColor(0);
					}
					else {
						buttons[i].setBackgroundResource(resolveId(XorStringDecoder.decode(""), ResourceType.DRAWABLE));
					}
				}
			} catch (Exception e) {
				DebugLogger.log(XorStringDecoder.decode(""),
						XorStringDecoder.decode("") + i);
			}

		}
	}

	/**
	 * Creates the random key order.
	 *
	 * @return the int[]
	 */
	private int[] randomKeyOrder() {

		// autoClear selects fetchKeyBytes; otherwise getKeyBytes is used. Each byte is masked to
		// the range 0 to 255.
		byte[] rb = null;

		int[] w2 = new int[10];
		if (autoClear) {
			rb = keyStore.fetchKeyBytes(10);
		}
		else {
			rb = keyStore.getKeyBytes(10);
		}

		// On null, up to five fresh SecureKeyStore instances are tried, and the replacement stays
		// in keyStore for later calls. If all five fail, the order is all zeros.
		if (rb == null) {
			// Retry with a fresh key store.
			for (int i = 0; i < 5; i++) {
				keyStore = new SecureKeyStore(activity);
				byte[] b = keyStore.fetchKeyBytes(10);
				if (b != null) {
					// Copies into a 10-slot array, so the fetched array must hold at most ten
					// bytes.
					for (int j = 0; j < b.length; j++) {
						w2[j] = b[j] & 0xff;
					}
					break;
				}
			}
		}
		else {
			for (int i = 0; i < rb.length; i++) {
				w2[i] = rb[i] & 0xff;
			}
		}

		return w2;

	}

	/**
	 * Creates a sorted random range.
	 *
	 * @param start
	 *            the start value
	 * @param end
	 *            the end value
	 * @return the int[]
	 */
	private int[] sortedRandomRange(int start, int end) {

		// Converts the 1-based bounds to the 0-based indices getSlice takes; buildKeyLayout's (2,
		// 12) becomes getSlice(1, 11).
		byte[] rl = keyStore.getSlice((start - 1), (end - 1));

		int[] w1a = new int[rl.length];

		for (int i = 0; i < rl.length; i++) {
			w1a[i] = rl[i] & 0xff;
		}

		// Sorting ascending lets buildKeyLayout match blank positions in a single left-to-right
		// pass.
		Arrays.sort(w1a);

		return w1a;
	}

	/**
	 * Builds the key arrangement.
	 *
	 * @return the menu layout
	 */
	private int[] buildKeyLayout() {
		// A mixture of numeric keys and blank buttons, where
		// 10 marks a blank button.
		int[] w0 = new int[12];

		// random number generator
		int[] w1a = sortedRandomRange(2, 12);

		// The digits always appear in this fixed sequence; only the blank positions are random.
		int[] w1 = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 0 };

		int i = 0, i1 = 0;
		// When j equals the next sorted value, position j gets the blank marker 10. For example,
		// values {3,7} give {1,2,3,10,4,5,6,10,7,8,9,0}. Exactly two distinct values in 0 to 11
		// must match, so that the ten digits fill the remaining ten positions.
		for (int j = 0; j < 12; j++) {
			if (j == w1a[i]) {
				i++;
				w0[j] = 10;
				if (i == w1a.length) {
					i = 0;
				}
			} else {
				w0[j] = w1[i1++];
			}
		}

		return w0;
	}

	/**
	 * Static bridge used by the shuffle and rearrange listeners.
	 */
	public static int[] createKeyLayout(SecureKeypadView2 instance) {
		return instance.buildKeyLayout();
	}

	/**
	 * Reports the current input to all listeners.
	 *
	 * @param status
	 *            the event status
	 */
	private void notifyListeners(long status) {
		// With no listener list, nothing is reported and input is left unchanged.
		Vector<ResultListener> registered = listeners;
		if (registered == null) {
			DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode(""));
			return;
		}
		int size = registered.size();
		// With autoClear off, the status 1000 that the shuffle button sends is dropped.
		if (!autoClear && status == 1000L) {
			DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode(""));
			return;
		}

		// Builds a new event for each listener. In the status-0 path the input is encoded and
		// encrypted again for each one.
		for (int i = 0; i < size; i++) {
			ResultListener listener = listeners.elementAt(i);
			CommandData event = new CommandData();
			event.setData(state.getSignature());
			event.setDuration(-2515736638855147762L);
			// The timestamp field carries the status code, so receivers can tell a key event (0)
			// from a control-button event.
			event.setTimestamp(status);
			String encData = "";
			// There are three cases. Input with status 0 gets the full payload. Input with any
			// other status gets only data, duration and timestamp. Empty input gets cleared fields
			// whatever the status.
			if (inputLength > 0) {
				if (status == 0L) {
					// Copies only the entered bytes. The encoded form is hex-encrypted with the
					// key store's key into the title, and with signatureEnabled the token is
					// RSA-encrypted into the name.
					byte[] plain = new byte[inputLength];
					for (int j = 0; j < inputLength; j++) {
						plain[j] = keyBytes[j];
					}
					byte[] processed = NFilterUtils.getInstance().encodeBytes(plain);
					String raw = NFilterUtils.getInstance().bytesToString(processed);
					try {
						byte[] key = NFilterUtils.stringToBytes(keyStore.getKeyString());
						encData = CryptoHelper.getInstance().encryptToHex(key, processed);
						event.setTitle(encData);
						if (signatureEnabled) {
							event.setName(RsaEncryptor.getInstance().encrypt(keyStore.getTokenString(), key));
						}
						// Wipe the key after use.
						for (int j = 0; j < key.length; j++) {
							key[j] = 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (encryptEnabled) {
						event.setLabel(NFilterUtils.bytesToString(plain));
					}
					// The status field carries the number of entered keys.
					event.setStatus(inputLength);
					if (storeRawValue) {
						event.setTag(raw);
					}
					// The enabled flag carries tamperFlag, which is true when a delete came after
					// the last press.
					event.setEnabled(tamperFlag);
					// The summary is the first key string, then keyDigest unless state is
					// cancelled, then the encoded IV built from the key records.
					String suffix = keyStore.encodeBytes(state.getIv());
					if (state.isCancelled()) {
						event.setSummary(keyStore.getFirstKeyString() + suffix);
						DebugLogger.log(XorStringDecoder.decode(""),
								XorStringDecoder.decode("") + keyStore.getFirstKeyString());
					} else {
						event.setSummary(keyStore.getFirstKeyString() + keyDigest + suffix);
						DebugLogger.log(XorStringDecoder.decode(""),
								XorStringDecoder.decode("") + keyStore.getFirstKeyString());
						DebugLogger.log(XorStringDecoder.decode(""),
								XorStringDecoder.decode("") + suffix);
					}
					// The footer is inputLength characters taken at random positions of the hex
					// digest of the encrypted data.
					event.setFooter(pickChars(NFilterUtils.getInstance().digestHex(encData), inputLength));
					for (int j = 0; j < processed.length; j++) {
						processed[j] = 0;
					}
				}
			} else {
				// Empty input clears the label, summary and footer and reports a count of 0.
				event.setLabel(null);
				event.setSummary("");
				event.setFooter("");
				event.setStatus(0);
			}
			listener.onResult(event);
		}
	}

	private void layoutButtons(KeyboardHelper helper) {
		// Control-button defaults: half the helper width, and the height (state position or helper
		// height) less a fifth. For example, 1080 by 200 gives 540 by 160.
		int h = 0;
		int w = helper.getWidth();

		if (state.getPosition() == 0)
			h = helper.getHeight();
		else {
			h = state.getPosition();
		}
		w = w / 2;
		h = h - (h / 5);

		View bll = null;

		if (!state.isResizable()) {
			bll = keypadLayout.findViewById(resources.getIdentifier(
					XorStringDecoder.decode(""),
					XorStringDecoder.decode(""), packageName));

		} else {
			if (contentView == null) {
				bll = activity
						.findViewById(resources.getIdentifier(
								XorStringDecoder.decode(""),
								XorStringDecoder.decode(""), packageName));
			} else {
				bll = contentView
						.findViewById(resources.getIdentifier(
								XorStringDecoder.decode(""),
								XorStringDecoder.decode(""), packageName));
			}

		}

		// The view found must be a RelativeLayout or this cast throws.
		RelativeLayout bottomLayout = (RelativeLayout) bll;

		// When not visible, the bottom bar is hidden and the method returns before any control
		// button is wired here.
		if (!visible) {
			bottomLayout.setVisibility(View.GONE);
			return;
		}

		// The bar height is state.getProgress() when non-zero, otherwise twice the status bar
		// height; a status bar of 24 gives 48.
		if (!state.isClosing()) {
			LinearLayout.LayoutParams wb = (LinearLayout.LayoutParams) bottomLayout
					.getLayoutParams();
			int padding;
			if (attachedToActivity) {
				if (state.getProgress() != 0)
					padding = state.getProgress();
				else {
					padding = NFilterUtils.getStatusBarHeight(activity);
					padding = padding * 2;
				}

			} else {
				if (state.getProgress() != 0)
					padding = state.getProgress();
				else {
					padding = NFilterUtils.getStatusBarHeightFromContext(context);
					padding = padding * 2;
				}
			}

			wb.height = padding;
			bottomLayout.setLayoutParams(wb);
		}

		if (!state.isResizable()) {
			bll = keypadLayout.findViewById(resources
					.getIdentifier(XorStringDecoder.decode(""),
							XorStringDecoder.decode(""), packageName));
		}

		else {

			if (this.contentView == null)
				bll = activity
						.findViewById(resources
								.getIdentifier(
										XorStringDecoder.decode(""),
										XorStringDecoder.decode(""),
										packageName));
			else {
				bll = contentView.findViewById(resources.getIdentifier(
						XorStringDecoder.decode(""),
						XorStringDecoder.decode(""), packageName));
			}

		}
		// setupButtons runs after this in onAttachView and reassigns cancelButton, doneButton and
		// resetButton.
		cancelButton = (ImageButton) bll;

		if (cancelButton != null) {

			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					reportEvent(SecureKeypadView2.this, 7265331176354107495L);

				}
			});

			// A caption, when present, must be two integers (width, then height) split by a
			// separator; other text makes parseInt throw.
			if (state.getCaption() == null)
				applySize(cancelButton, w, h);
			else {
				String[] sizes = state.getCaption().split(
						XorStringDecoder.decode(""));
				applySize(cancelButton, Integer.parseInt(sizes[0]),
						Integer.parseInt(sizes[1]));
			}
		}

		if (!state.isResizable()) {
			bll = keypadLayout.findViewById(resources
					.getIdentifier(XorStringDecoder.decode(""),
							XorStringDecoder.decode(""), packageName));
		}

		else {

			if (this.contentView == null) {
				bll = activity
						.findViewById(resources
								.getIdentifier(
										XorStringDecoder.decode(""),
										XorStringDecoder.decode(""),
										packageName));
			} else {
				bll = contentView.findViewById(resources.getIdentifier(
						XorStringDecoder.decode(""),
						XorStringDecoder.decode(""), packageName));
			}

		}
		doneButton = (ImageButton) bll;

		if (doneButton != null) {
			doneButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					reportEvent(SecureKeypadView2.this, 660169175562888022L);

				}
			});

			// Same two-integer size rule as the cancel caption, read from the summary instead.
			if (state.getSummary() == null)
				applySize(doneButton, w, h);
			else {
				String[] sizes = state.getSummary().split(
						XorStringDecoder.decode(""));
				applySize(doneButton, Integer.parseInt(sizes[0]),
						Integer.parseInt(sizes[1]));
			}
		}

		if (!state.isResizable()) {
			bll = keypadLayout.findViewById(resources.getIdentifier(
					XorStringDecoder.decode(""),
					XorStringDecoder.decode(""), packageName));
		}

		else {

			if (this.contentView == null)
				bll = activity
						.findViewById(resources
								.getIdentifier(
										XorStringDecoder.decode(""),
										XorStringDecoder.decode(""),
										packageName));

			else {
				bll = contentView.findViewById(resources.getIdentifier(
						XorStringDecoder.decode(""),
						XorStringDecoder.decode(""), packageName));
			}

		}

		resetButton = (ImageButton) bll;
		if (resetButton != null) {
			resetButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					reportEvent(SecureKeypadView2.this, -5743565934200411539L);
				}
			});

			// Same size rule, read from the path.
			if (state.getPath() == null)
				applySize(resetButton, w, h);
			else {
				String[] sizes = state.getPath().split(
						XorStringDecoder.decode(""));
				applySize(resetButton, Integer.parseInt(sizes[0]),
						Integer.parseInt(sizes[1]));
			}
		}
	}

	/**
	 * Builds a new key layout.
	 *
	 * @return the menu layout
	 */
	public static int[] getNumberOrder(SecureKeypadView2 instance) {
		// Returns the live array, so callers see the positions from the most recent bind.
		return instance.keyOrder;
	}

	/**
	 * Sets the buttons like 'reset' 'shuffle' 'done' 'cancel'
	 *
	 */
	private void setupButtons() {

		// Control buttons in this method are sized to one key cell.
		int w = cellWidth;
		int h = cellHeight;

		if (!state.isResizable()) {
			backspaceButton = (ImageButton) keypadLayout
					.findViewById(resources.getIdentifier(
							XorStringDecoder.decode(""),
							XorStringDecoder.decode(""), packageName));
		} else {
			if (this.contentView == null)
				backspaceButton = (ImageButton) findViewByName(XorStringDecoder.decode(""));
			else {
				backspaceButton = (ImageButton) contentView
						.findViewById(resources.getIdentifier(
								XorStringDecoder.decode(""),
								XorStringDecoder.decode(""), packageName));
			}

		}

		if (backspaceButton != null) {
			backspaceButton
					.setBackground(resources
							.getDrawable(resolveId(XorStringDecoder.decode(""), ResourceType.DRAWABLE)));

			if (NFilterUtils.getInstance().getLanguage(context)
					.equals(XorStringDecoder.decode(""))) {
				backspaceButton
						.setContentDescription(XorStringDecoder.decode(""));
			} else {
				backspaceButton
						.setContentDescription(XorStringDecoder.decode(""));
			}

			backspaceButton.setSoundEffectsEnabled(!state.isConnected());

			// state.getValues() must supply at least two names: index 0 for the image and index 1
			// for the background. An id of 0 or less keeps the current one.
			int imageID = resolveId(state.getValues()[0], ResourceType.DRAWABLE);

			if (imageID > 0)
				backspaceButton.setImageResource(imageID);
			int backgroundID = resolveId(state.getValues()[1], ResourceType.DRAWABLE);

			if (backgroundID > 0)
				backspaceButton.setBackgroundResource(backgroundID);

			applySize(backspaceButton, w, h);

			backspaceButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (changeLocale) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							vibrateOneShot(delay, -1);
						}
						else {
							vibrate(delay);
						}
					}
					// The delete button removes the last entered key.
					deleteLast();
				}
			});

			// A long press replaces any queued message 0 on handler with a new one, and ACTION_UP
			// removes it. Returning true consumes the long click, so onClick does not also fire.
			backspaceButton
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							handler.removeMessages(0);
							handler.sendEmptyMessage(0);
							return true;
						}
					});

			backspaceButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						handler.removeMessages(0);
					}
					// Returning false keeps click and long-click detection working on the button.
					return false;
				}
			});

			// When hidden, the button is still wired, and it is restyled below if cached.
			if (!visible) {
				backspaceButton.setVisibility(View.GONE);
			}

			// The cached style overrides the backgrounds chosen above.
			if (state.isCached()) {
				backspaceButton.setBackgroundResource(resolveId(XorStringDecoder.decode(""), ResourceType.DRAWABLE));
			}

		}

		if (!state.isResizable()) {
			shuffleButton = (ImageButton) keypadLayout.findViewById(resources.getIdentifier(
					XorStringDecoder.decode(""),
					XorStringDecoder.decode(""), packageName));

		} else {
			if (this.contentView == null)
				shuffleButton = (ImageButton) findViewByName(XorStringDecoder.decode(""));
			else {
				shuffleButton = (ImageButton) contentView.findViewById(resources.getIdentifier(
						XorStringDecoder.decode(""),
						XorStringDecoder.decode(""), packageName));
			}

		}

		if (shuffleButton != null) {
			shuffleButton
					.setBackground(resources
							.getDrawable(resolveId(XorStringDecoder.decode(""), ResourceType.DRAWABLE)));

			if (NFilterUtils.getInstance().getLanguage(context)
					.equals(XorStringDecoder.decode(""))) {
				shuffleButton
						.setContentDescription(XorStringDecoder.decode(""));
			} else {
				shuffleButton
						.setContentDescription(XorStringDecoder.decode(""));
			}

			shuffleButton.setSoundEffectsEnabled(!state.isConnected());

			// state.getKeys() must supply at least two names: index 0 for the image and index 1
			// for the background.
			int imageID = resolveId(state.getKeys()[0], ResourceType.DRAWABLE);

			if (imageID > 0)
				shuffleButton.setImageResource(imageID);

			int backgroundID = resolveId(state.getKeys()[1], ResourceType.DRAWABLE);

			if (backgroundID > 0)
				shuffleButton.setBackgroundResource(backgroundID);

			applySize(shuffleButton, w, h);

			shuffleButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (changeLocale) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							vibrateOneShot(delay, -1);
						}
						else {
							vibrate(delay);
						}
					}
					// The report follows the reshuffle. With autoClear, listeners first receive
					// the cleared status-0 event and then the 1000 event; without autoClear, the
					// 1000 event is dropped.
					reshuffle(SecureKeypadView2.this, createKeyLayout(SecureKeypadView2.this));
					reportEvent(SecureKeypadView2.this, 1000L);
				}
			});

			// The shuffle button is hidden when showCancel is false, though its listener stays
			// set.
			if (!showCancel) {
				shuffleButton.setVisibility(View.GONE);
			}

			if (state.isCached()) {
				shuffleButton.setBackgroundResource(resolveId(XorStringDecoder.decode(""), ResourceType.DRAWABLE));
			}

		}

		if (!state.isResizable()) {
			rearrangeButton = (Button) keypadLayout.findViewById(resources.getIdentifier(
					XorStringDecoder.decode(""),
					XorStringDecoder.decode(""), packageName));

		} else {
			if (this.contentView == null)
				rearrangeButton = (Button) findViewByName(XorStringDecoder.decode(""));
			else {
				rearrangeButton = (Button) contentView.findViewById(resources.getIdentifier(
						XorStringDecoder.decode(""),
						XorStringDecoder.decode(""), packageName));
			}

		}

		if (rearrangeButton != null) {
			rearrangeButton
					.setBackground(resources
							.getDrawable(resolveId(XorStringDecoder.decode(""), ResourceType.DRAWABLE)));

			if (NFilterUtils.getInstance().getLanguage(context)
					.equals(XorStringDecoder.decode(""))) {

				rearrangeButton
						.setContentDescription(XorStringDecoder.decode(""));
			} else {
				rearrangeButton
						.setContentDescription(XorStringDecoder.decode(""));
			}

			rearrangeButton.setSoundEffectsEnabled(!state.isConnected());

			// The first keys entry is used as label text here, rather than as an image name as for
			// the shuffle button.
			if (state.getKeys()[0] != null
					&& !state.getKeys()[0].equals("")) {
				rearrangeButton.setText(state.getKeys()[0]);
			}

			int backgroundID = resolveId(state.getKeys()[1], ResourceType.DRAWABLE);

			if (backgroundID > 0)
				rearrangeButton.setBackgroundResource(backgroundID);

			applySize(rearrangeButton, w, h);

			rearrangeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (changeLocale) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							vibrateOneShot(delay, -1);
						}
						else {
							vibrate(delay);
						}
					}
					reshuffle(SecureKeypadView2.this, createKeyLayout(SecureKeypadView2.this));
				}

			});

			if (!showCancel) {
				rearrangeButton.setVisibility(View.GONE);
			}

			if (state.isCached()) {
				rearrangeButton.setBackgroundResource(resolveId(XorStringDecoder.decode(""), ResourceType.DRAWABLE));
			}

		}

		if (!state.isResizable()) {
			resetButton = (ImageButton) keypadLayout.findViewById(resources.getIdentifier(
					XorStringDecoder.decode(""),
					XorStringDecoder.decode(""), packageName));

		} else {
			if (this.contentView == null)
				resetButton = (ImageButton) activity
						.findViewById(resources.getIdentifier(
								XorStringDecoder.decode(""),
								XorStringDecoder.decode(""), packageName));

			else
				resetButton = (ImageButton) contentView
						.findViewById(resources.getIdentifier(
								XorStringDecoder.decode(""),
								XorStringDecoder.decode(""), packageName));

		}

		if (resetButton != null) {

			resetButton.setBackground(resources
					.getDrawable(resolveId(XorStringDecoder.decode(""), ResourceType.DRAWABLE)));

			// The override is used in only one language branch; the other branch uses a fixed
			// description.
			if (this.contentDescriptionOverride != null) {
				if (NFilterUtils.getInstance().getLanguage(context)
						.equals(XorStringDecoder.decode(""))) {
					resetButton.setContentDescription(this.contentDescriptionOverride);
				} else
					resetButton
							.setContentDescription(XorStringDecoder.decode(""));
			}

			else {
				if (!NFilterUtils.getInstance().getLanguage(context)
						.equals(XorStringDecoder.decode(""))) {
					resetButton.setContentDescription(XorStringDecoder.decode(""));
				} else
					resetButton
							.setContentDescription(XorStringDecoder.decode(""));

			}

			resetButton.setSoundEffectsEnabled(!state.isConnected());

			applySize(resetButton, w, h);

			resetButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (changeLocale) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							vibrateOneShot(delay, -1);
						}
						else {
							vibrate(delay);
						}
					}
					// Sends the same status constant as the reset listener set in layoutButtons.
					reportEvent(SecureKeypadView2.this, -5743565934200411539L);
				}
			});

			// The reset button is hidden when the state text matches the named value or
			// showThirdButton is false.
			if ((state.getText().equals(XorStringDecoder.decode(""))) || !showThirdButton) {
				resetButton.setVisibility(View.GONE);
			}

			if (state.isCached()) {
				resetButton.setBackgroundResource(resolveId(XorStringDecoder.decode(""), ResourceType.DRAWABLE));
			}

		}

		// The done and cancel buttons are configured here only when state is focused.
		if (state.isFocused()) {

			if (!state.isResizable()) {
				doneButton = (ImageButton) keypadLayout.findViewById(resources.getIdentifier(
						XorStringDecoder.decode(""),
						XorStringDecoder.decode(""), packageName));

			} else {
				if (this.contentView == null) {
					doneButton = (ImageButton) activity
							.findViewById(resources.getIdentifier(
									XorStringDecoder.decode(""),
									XorStringDecoder.decode(""), packageName));
				} else
					doneButton = (ImageButton) contentView
							.findViewById(resources.getIdentifier(
									XorStringDecoder.decode(""),
									XorStringDecoder.decode(""), packageName));

			}

			if (doneButton != null) {

				doneButton.setBackground(resources
						.getDrawable(resolveId(XorStringDecoder.decode(""), ResourceType.DRAWABLE)));

				// The done button is wired when the state text differs from the named value;
				// otherwise it is hidden.
				if (!state.getText().equals(XorStringDecoder.decode(""))) {
					if (NFilterUtils.getInstance().getLanguage(context)
							.equals(XorStringDecoder.decode(""))) {
						doneButton
								.setContentDescription(XorStringDecoder.decode(""));
					} else {
						doneButton
								.setContentDescription(XorStringDecoder.decode(""));
					}

					doneButton.setSoundEffectsEnabled(!state.isConnected());

					applySize(doneButton, w, h);

					doneButton
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									reportEvent(SecureKeypadView2.this, 660169175562888022L);
								}
							});
				} else {
					doneButton.setVisibility(View.GONE);
				}

				if (state.isCached()) {
					doneButton.setBackgroundResource(resolveId(XorStringDecoder.decode(""), ResourceType.DRAWABLE));
				}

			}

			if (!state.isResizable()) {
				cancelButton = (ImageButton) keypadLayout.findViewById(resources.getIdentifier(
						XorStringDecoder.decode(""),
						XorStringDecoder.decode(""), packageName));

			} else {
				if (this.contentView != null)
					doneButton = (ImageButton) contentView
							.findViewById(resources.getIdentifier(
									XorStringDecoder.decode(""),
									XorStringDecoder.decode(""), packageName));
				else
					cancelButton = (ImageButton) activity.findViewById(
							resources.getIdentifier(
									XorStringDecoder.decode(""),
									XorStringDecoder.decode(""), packageName));

			}

			if (cancelButton != null) {

				cancelButton
						.setBackground(resources
								.getDrawable(resolveId(XorStringDecoder.decode(""), ResourceType.DRAWABLE)));

				if (!state.getText().equals(XorStringDecoder.decode(""))) {
					if (NFilterUtils.getInstance().getLanguage(context)
							.equals(XorStringDecoder.decode(""))) {
						cancelButton
								.setContentDescription(XorStringDecoder.decode(""));
					} else {
						cancelButton
								.setContentDescription(XorStringDecoder.decode(""));
					}

					cancelButton.setSoundEffectsEnabled(!state.isConnected());

					applySize(cancelButton, w, h);

					cancelButton
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									reportEvent(SecureKeypadView2.this, 7265331176354107495L);
								}
							});
				} else {
					cancelButton.setVisibility(View.GONE);
				}

				if (state.isCached()) {
					cancelButton.setBackgroundResource(resolveId(XorStringDecoder.decode(""), ResourceType.DRAWABLE));
				}

			}

		}
	}

	public static int getPressedIndex(SecureKeypadView2 instance) {
		return instance.pressedIndex;
	}

	/**
	 * Returns the stored value so the touch listener can set it and use it in one expression.
	 */
	public static int setPressedIndex(SecureKeypadView2 instance, int i) {
		instance.pressedIndex = i;
		return i;
	}

	/**
	 * Static bridge from the touch listener to the keyOrder search.
	 */
	public static int indexOfKey(SecureKeypadView2 instance, Integer buttonID) {
		return instance.indexOfPressedKey(buttonID);
	}

	@Override
	public void deleteLast() {
		// With no state, deleting does nothing and no event is sent.
		if (state == null)
			return;

		// With nothing entered, listeners receive an empty-input event again.
		if (inputLength - 1 == -1) {
			notifyListeners(0L);
		}
		else if (keyStrings != null && keyBytes != null) {
			// Remove the last key.
			keyStrings[inputLength - 1] = null;
			// Marks the slot as erased with -1, as applyKeyOrder does.
			keyBytes[inputLength - 1] = -1;
			charBuffer[inputLength - 1] = '\0';

			// Decrease buffer pos.
			inputLength = (inputLength > 0 ? (inputLength - 1)
					: inputLength);

			// A non-zero mode records the delete, and the next status-0 event reports it through
			// the enabled flag until the next press clears it.
			if (state.getMode() != 0)
				tamperFlag = true;

			// Rebuild the key string.
			String res = "";
			for (int i = 0; i < inputLength; i++) {
				if (!keyStrings[i].equals(null)) {
					res += keyStrings[i];
				} else {
					DebugLogger.log(XorStringDecoder.decode(""),
							XorStringDecoder.decode(""));
				}
			}

			// The key store is reconfigured before the IV is rebuilt from the remaining records
			// and reported with status 0.
			keyStore.configure();
			state.setIv(res.getBytes());
			notifyListeners(0L);
		}
		else {
			// Reached when input exists but clearBuffers has dropped the buffers; the view's
			// dismiss callback runs instead.
			DebugLogger.log(XorStringDecoder.decode(""),
					XorStringDecoder.decode(""));
			DismissListener l = state.getViewCallback();
			if (l != null)
				l.onDismiss();
		}

	}

	@Override
	public View findViewByName(String name) {
		// Non-resizable keypads search inside keypadLayout, so onAttachView must have set it
		// first.
		if (!state.isResizable())
			return keypadLayout.findViewById(resources.getIdentifier(name, XorStringDecoder.decode(""), packageName));
		else
			return super.findViewByName(name);
	}

	@Override
	public void onLayoutChanged(KeyboardHelper helper) {

		// The control buttons are laid out again. Keys are rebound only with autoClear, and
		// through applyKeyOrder that rebind also wipes entered input.
		DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + helper);
		layoutButtons(helper);
		if (autoClear)
			applyKeyOrder(buildKeyLayout());

	}

	@Override
	public boolean onAttachView(KeyboardHelper helper) {
		// If not ready, nothing is attached and the caller receives false.
		if (!isReady()) {
			return false;
		}

		int buttonGroupResID;

		// The state text selects which named button-group layout is looked up; an id of 0 is only
		// logged.
		if (state.getText().equals(XorStringDecoder.decode(""))) {

			buttonGroupResID = resources.getIdentifier(
					XorStringDecoder.decode(""),
					XorStringDecoder.decode(""), packageName);
			if (buttonGroupResID == 0)
				DebugLogger.log(XorStringDecoder.decode(""),
						XorStringDecoder.decode(""));
		} else {
			buttonGroupResID = resources.getIdentifier(
					XorStringDecoder.decode(""),
					XorStringDecoder.decode(""), packageName);
			if (buttonGroupResID == 0)
				DebugLogger.log(XorStringDecoder.decode(""),
						XorStringDecoder.decode(""));
		}

		if (!state.isResizable()) {
			// The anchor must be a LinearLayout. When not visible, its height becomes four times
			// the helper height, or five times a non-zero position: height 150 gives 600, position
			// 120 gives 600.
			keypadLayout = (LinearLayout) state.getAnchorView();
			if (!visible) {
				android.widget.LinearLayout.LayoutParams lp = null;

				int height = helper.getHeight() * 4;

				if (helper.orientation == 1) {
					helper.getWidth();
					height = state.getPosition() != 0 ? (state
							.getPosition() * 5) : height;
					lp = new android.widget.LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, height);
				}
				else {
					helper.getWidth();
					height = state.getPosition() != 0 ? (state
							.getPosition() * 5) : height;
					lp = new android.widget.LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, height);
				}

				keypadLayout.setLayoutParams(lp);
			}

		} else {
			if (contentView == null)
				keypadLayout = (LinearLayout) activity.findViewById(buttonGroupResID);
			else
				keypadLayout = (LinearLayout) contentView.findViewById(buttonGroupResID);

		}

		if (!state.getText().equals(XorStringDecoder.decode(""))) {

			if (state.isLoading()) {
				ViewGroup.MarginLayoutParams mmp = (ViewGroup.MarginLayoutParams) keypadLayout.getLayoutParams();
				// Pushes the keypad up by the decor view's height using a negative top margin;
				// before the decor is laid out, that height is 0.
				mmp.topMargin = -activity.getWindow().getDecorView().getHeight();
				keypadLayout.setLayoutParams(mmp);
			}

		}

		DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + clickable);

		// A clickable flag makes the layout non-clickable and transparent. A non-clickable flag
		// makes the layout clickable, so it receives taps for the dismiss listener below.
		if (!state.getText().equals(XorStringDecoder.decode("")) && clickable) {
			keypadLayout.setClickable(!clickable);
			keypadLayout.setBackgroundColor(0);
		}
		else if (!state.getText().equals(XorStringDecoder.decode(""))) {
			if (!clickable)
				keypadLayout.setClickable(!clickable);
		}

		// Tapping the layout background hides the keypad and reports a dismiss status to
		// listeners.
		if ((!clickable) && (dismissable)) {
			keypadLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					getKeypadLayout(SecureKeypadView2.this).setVisibility(View.GONE);
					reportEvent(SecureKeypadView2.this, 203009789166367937L);
				}
			});
		}

        // offsetX is used as equal padding on all sides and offsetY as the background colour; both
        // must be non-zero.
        if (state.getOffsetX() != 0 && state.getOffsetY() != 0) {

            int pv = state.getOffsetX();
            paddingGroup = (ViewGroup)(contentView != null ? contentView.findViewById(resources.getIdentifier(XorStringDecoder.decode(""),
                    XorStringDecoder.decode(""), packageName)) : findViewByName(XorStringDecoder.decode("")));
            if (paddingGroup != null) {
                paddingGroup.setBackgroundColor(state.getOffsetY());
                paddingGroup.setPadding(pv, pv, pv, pv);
            }

        }

        // Zero means no change, so a colour value of 0 cannot be applied here.
        if (state.getFlags() != 0) {

            int wv = state.getFlags();
            backgroundGroup = (ViewGroup)(contentView != null ? contentView.findViewById(resources.getIdentifier(XorStringDecoder.decode(""),
                    XorStringDecoder.decode(""), packageName)) : findViewByName(XorStringDecoder.decode("")));
            if (backgroundGroup != null)
                backgroundGroup.setBackgroundColor(wv);

        }

		int nh = 0;

		// On a tablet with the matching text, the cell height is the helper height divided by 1.5,
		// so 300 gives 200.
		if ((NFilterUtils.isTablet(context))
				&& (state.getText().equals(XorStringDecoder.decode("")))) {
			if (state.getPosition() == 0)
				nh = (int) (helper.getHeight() / 1.5);
			else
				nh = state.getPosition();
		} else if (state.getPosition() == 0)
			nh = helper.getHeight();
		else
			nh = state.getPosition();

		cellHeight = nh;
		// Keys take the full helper width, unlike the halved width layoutButtons uses by default.
		cellWidth = helper.getWidth();

		DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + cellHeight);

		// Order matters: the control buttons are set up before the keys are bound, and binding
		// needs cellWidth and cellHeight set above.
		layoutButtons(helper);

		setupButtons();

		applyKeyOrder(buildKeyLayout());

		return true;
	}

	@Override
	public void releaseListeners() {

		// Null slots are skipped.
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] == null)
				continue;
			buttons[i].setOnClickListener(null);
			buttons[i].setOnTouchListener(null);
		}

		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(null);
		}

		if (rearrangeButton != null) {
			rearrangeButton.setOnClickListener(null);
		}

		if (backspaceButton != null) {
			backspaceButton.setOnTouchListener(null);
			backspaceButton.setOnLongClickListener(null);
		}

		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(null);
		}

		// Runs after this class's buttons are detached so the superclass can release its own
		// listeners.
		super.releaseListeners();
	}

	/** {@inheritDoc} */
	@Override
	public void clearBuffers() {

		// Each entry is overwritten before the references are dropped. Key bytes become 0 here,
		// where deleteLast uses -1.
		if (keyStrings != null) {
			int iLen = keyStrings.length;
			for (int i = 0; i < iLen; ++i) {
				keyStrings[i] = null;
			}
			keyStrings = null;
		}

		if (keyBytes != null) {
			int iLen = keyBytes.length;
			for (int i = 0; i < iLen; ++i) {
				keyBytes[i] = 0;
			}
			keyBytes = null;
		}
		// inputLength is not reset. Later presses and reshuffles skip their buffer work, and a
		// delete with input left runs the dismiss callback.
		buttons = null;
		keyDigest = null;
		super.clearBuffers();
	}

}
