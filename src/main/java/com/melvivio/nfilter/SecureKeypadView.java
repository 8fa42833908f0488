/*
 * Ten-button numeric keypad controller that finds its digit, backspace, clear and submit buttons
 * in an inflated layout and gives each digit button an image and a tag from a ten-entry
 * permutation read through keyStore. Each press adds one entry to parallel per-entry arrays, and
 * after every change notifyListeners builds a fresh CommandData for each registered listener with
 * encrypted and encoded forms of the entered bytes, the entry count and a summary made from
 * keyStore strings. onAttachView has to run first: it resolves keypadLayout and buttonHeight, then
 * calls layoutKeypadButtons, bindActionButtons and setDigits, and setDigits calls
 * bindDigitButtons. releaseListeners and clearBuffers take this state down again.
 */
package com.melvivio.nfilter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melvivio.nfilter.command.view.CommandData;
import com.melvivio.nfilter.command.view.ResultListener;
import com.melvivio.nfilter.util.DebugLogger;
import com.melvivio.nfilter.util.NFilterUtils;

import java.util.HashMap;
import java.util.Vector;

/**
 * Builds on fields from KeypadController such as state, keyStore, buttons, listeners, resources,
 * packageName, contentView and handler; digitStrings, digitBytes and maskChars are indexed by
 * entry position, and digitCount gives how many leading slots hold entries.
 */
public class SecureKeypadView extends KeypadController{

	/** Per-digit character buffer */
	private char[] maskChars = null;
	/** Data field for storing digit strings */
	private String[] digitStrings = null;
	/** Per-digit transformed bytes */
	private byte[] digitBytes = null;
	/** Number of entered digits */
	private int digitCount = 0;
	/** Maximum number of digits */
	private int maxDigits = 64;
	/** Height of keypad buttons */
	private int buttonHeight = 50;
	/** Layout field for keyboard buttons */
	private LinearLayout.LayoutParams buttonLayoutParams = null;
	/** Flag indicating whether backspace was used */
	private boolean backspaceUsed = false;
	/** Flag indicating whether digits are hashed */
	private boolean hashedInput = false;
	/** Flag indicating whether key images keep a fixed order while the mapping is shuffled */
	private boolean shuffled = false;
	/** Salt key appended to the summary */
	private String saltKey = NFilterUtils.bytesToString(NetworkHelper.xorDecode("").getBytes());
	/** Flag indicating whether digest is sent */
	private boolean sendDigest = false;
	/** Flag passed to the buttons for talkback via speaker */
	private boolean talkbackViaSpeaker = false;
	/** Description used when no headset is connected */
	private String noHeadsetDescription = null;
	/** Flag indicating whether MAC verification is enabled */
	private boolean macEnabled = false;
	/** Root layout for the keypad */
	private LinearLayout keypadLayout;
	/** Clear button view */
	private ImageButton clearButton = null;
	/** Backspace button view */
	private ImageButton backspaceButton = null;
	/** Root view group */
	private ViewGroup rootGroup;
	/** Submit button view */
	private Button submitButton;
	/** Currently pressed button index */
	private int pressedIndex = -1;
	/** Background resource ID for keypad buttons */
	private int keyBackgroundRes = 0;
	/** Description for clear button */
	private String clearDescription;


	public SecureKeypadView(Context context, FilterState state) {
		// Passes an empty string to the three-argument constructor.
		this(context, "", state);
	}

	/**
	 * Reads its options from the FilterState once, so these fields keep the values read here even
	 * if state changes later.
	 */
	public SecureKeypadView(Context context, String str, FilterState state) {
		super(context,str,state);
		maxDigits = state.getBufferSize();
		// Caps the buffer at 64, so a buffer size of 100 gives 64-slot arrays; a negative size
		// would make the array allocations below throw.
		if(maxDigits > 64 ) maxDigits = 64;
		// Ten slots, one per digit position; bindDigitButtons fills them on first use.
		buttons = new ImageButton[10];
		digitStrings = new String[maxDigits];
		digitBytes = new byte[maxDigits];
		maskChars = new char[maxDigits];
		hashedInput = state.isPaused();
		sendDigest = state.isActive();
		shuffled = state.isClickable();
		talkbackViaSpeaker = state.isRunning();
		noHeadsetDescription = state.getMimeType();
		macEnabled = state.getPending();
		clearDescription = state.getUrl();
		changeLocale = state.isHovered();
		delay = state.getDelay();
		contentView = state.getContentView();
	}

	/**
	 * Joins the key and the permutation number with a decoded separator; getTagKey must split on
	 * the same separator to read the key back.
	 */
	private String makeTag(int index , int number) {
		return index + ViewRecycler.decodeString("") + number;
	}

	/**
	 * Returns only the part before the separator, so a tag built from key 3 and number 7 yields
	 * "3"; the view must carry a tag, and String.split treats the separator as a regular
	 * expression.
	 */
	private String getTagKey(View view) {
		String s = view.getTag().toString().trim();
		String [] arr = s.split(ViewRecycler.decodeString(""));
		return arr[0];
	}

	/**
	 * Builds a string of length seq by taking characters of input at the indices returned by
	 * generateUnsignedValues; every index used has to be below input.length() or charAt throws.
	 */
	private String shuffleString(String input, int seq) {
		char[] shuffleRet = new char[seq];
		int[] iO_Secure_rand =NFilterUtils.getInstance().generateUnsignedValues(maxDigits);
		for(int i=0; i< seq;i++){
			shuffleRet[i] = input.charAt(iO_Secure_rand[i]);
		}
		return new String(shuffleRet);
	}


	/**
	 * Records one key press. In both modes the stored entry string carries the button's position
	 * in the permutation, and digitBytes is derived from the digit shown on the button face.
	 */
	private void recordDigit(View view, int[] shuffledNumArr) {
		String strTemp="";
		// Cleared on every press so that the next result reports a deletion only when deleteLast
		// was the last action.
		backspaceUsed = false;
		// When the buffer is full the press is ignored and no result is sent.
		if (maxDigits == digitCount) {
			return;
		}
		int[] mNumArr;
		byte [] shuffled_rand = keyStore.getRange(1, 10);

		// The & 0xFF turns each signed byte into 0..255 before it is used as a selector and an
		// array index.
		int btnKey = shuffled_rand[0] & 0xFF;
		int keyPos = shuffled_rand[1] & 0xFF;

		mNumArr = keyStore.toDigits(btnKey);
		DebugLogger.log(ViewRecycler.decodeString(""), NetworkHelper.xorDecode("")+shuffled);
		DebugLogger.log(ViewRecycler.decodeString(""), NetworkHelper.xorDecode("")+Integer.valueOf(this.getTagKey(view)));
		DebugLogger.log(ViewRecycler.decodeString(""), NetworkHelper.xorDecode("")+this.getTagKey(view));
		// In shuffled mode the tag key is the face digit, so indexOfDigit finds its position in
		// the permutation; otherwise the tag key is already the button position i. Example:
		// permutation {5,2,8,...} with the face 8 pressed stores 2 in either mode. A face digit
		// missing from the permutation stores -1.
		if(shuffled) {
			mNumArr[keyPos] = this.indexOfDigit(Integer.valueOf(this.getTagKey(view)), shuffledNumArr);
		} else {
			mNumArr[keyPos] = Integer.valueOf(this.getTagKey(view));
		}
		// Concatenates every value of mNumArr, so {4,6,9} becomes "469".
		for (int i : mNumArr) {
			strTemp = strTemp+i+"";
		}

		String tmpIv="";
		// The prefix grows with digitCount, so each entry position hashes a different input, and
		// only the byte at the current entry's index is kept.
		for (int i=0;i<digitCount;i++){
			tmpIv= tmpIv+ ViewRecycler.decodeString("");
		}
		if(shuffled) {
			digitBytes[digitCount] = NFilterUtils.getInstance().transformBytes((tmpIv + this.getTagKey(view)).getBytes())[digitCount];
		} else {
			digitBytes[digitCount] = NFilterUtils.getInstance().transformBytes((tmpIv + shuffledNumArr[Integer.valueOf(this.getTagKey(view)).intValue()]).getBytes())[digitCount];
		}
		// Both arrays are written at the old count before it is incremented, which keeps the
		// parallel slots aligned.
		digitStrings[digitCount] = strTemp;
		digitCount++;

		// Rebuilds the concatenation of all entries so far and hands it to state as the IV; the
		// timestamp 0 makes notifyListeners build the full result.
		String tmpAlignedDigitStr="";
		for (int i=0;i<digitCount;i++){
			if(!digitStrings[i].equals(null)){
				tmpAlignedDigitStr= tmpAlignedDigitStr+digitStrings[i];
			}else {
				DebugLogger.log(NetworkHelper.xorDecode(""), ViewRecycler.decodeString(""));
			}
		}
		state.setIv(tmpAlignedDigitStr.getBytes());
		notifyListeners(0L);
	}

	/**
	 * Does nothing while state.isClosing(); otherwise it edits the button's existing layout
	 * parameters, so the button must already have them.
	 */
	private void setButtonSize(ImageButton imageButton, int width, int height) {

		if(state.isClosing())
			return;
		
		ViewGroup.LayoutParams layoutParams = imageButton.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		imageButton.setLayoutParams(layoutParams);
	}

	/**
	 * For each of the ten positions this resolves an image, finds and caches the button, sets
	 * height, tag, sound and listener, then applies image and backgrounds. A position whose image
	 * resolves to 0 or less is skipped entirely and gets no new tag or listener.
	 */
	@SuppressLint("NewApi")
	private void bindDigitButtons(final int[] shuffledNumArr) {

		DebugLogger.log(""+NetworkHelper.xorDecode(""), ViewRecycler.decodeString(""));
		String resBase = NetworkHelper.xorDecode("");
		DebugLogger.log(ViewRecycler.decodeString(""), NetworkHelper.xorDecode("") + labelMap);
		DebugLogger.log(ViewRecycler.decodeString(""), NetworkHelper.xorDecode("") +keyBackgroundName);
		int resourceId;
		keyBackgroundRes = resolveId(keyBackgroundName, ResourceType.DRAWABLE);


		for (int i = 0; i < 10; i++) {
			int displayNumber = 0 ;
			if(shuffled)
			{
				// Shuffled mode lays faces out in fixed order: position 0 shows 1, position 8
				// shows 9 and position 9 shows 0, so the permutation only changes what each face
				// records.
				displayNumber = i==9 ? 0:i+1;
				// A non-null state.getHost() is appended to the resource name as a suffix.
				if(state.getHost() != null) {

					resourceId = resources.getIdentifier( resBase + displayNumber
							+ state.getHost(),

							ViewRecycler.decodeString(""), packageName);

				} else {
					resourceId = resources.getIdentifier( resBase+displayNumber,
							NetworkHelper.xorDecode(""), packageName);
				}
			}
			else
			{
				// Otherwise the face is the permutation value itself, and a labelMap with exactly
				// ten entries, keyed by face digit, supplies the images when no host suffix is
				// set.
				displayNumber = shuffledNumArr[i];
						 
				if(state.getHost() != null){
					resourceId = resources.getIdentifier( resBase+shuffledNumArr[i]
							+ state.getHost(),
							ViewRecycler.decodeString(""), packageName);	
				} else {
					if (labelMap != null && labelMap.size() == 10)
					{
						resourceId = resolveId(labelMap.get(displayNumber), ResourceType.DRAWABLE);
					}
					else
					{
						resourceId = resources.getIdentifier( resBase+shuffledNumArr[i],
						NetworkHelper.xorDecode(""), packageName);
					}
				}

			}

			if (resourceId <= 0) {
				DebugLogger.log(ViewRecycler.decodeString(""), NetworkHelper.xorDecode("")+resBase+displayNumber);
				continue;
			}

			// Buttons are looked up once; the numeric suffix of the view name is i+1, so position
			// 0 uses suffix 1 and position 9 uses suffix 10.
			if (buttons[i] == null) {

				final int currentButton =  resources.getIdentifier( ViewRecycler.decodeString("")+(i+1),
						NetworkHelper.xorDecode(""), packageName);
				// The same three-way lookup recurs throughout: keypadLayout when not resizable,
				// otherwise findViewByResId or contentView when one is set.
				if(!state.isResizable()) {
					buttons[i] = (ImageButton) keypadLayout.findViewById(currentButton);
				} else {
					if(contentView==null) {
						buttons[i] = (ImageButton)this.findViewByResId(currentButton);
					} else {
						buttons[i] = (ImageButton) contentView.findViewById(currentButton);
					}
				}

			}
			
			if (buttons[i] == null) {
				DebugLogger.log(ViewRecycler.decodeString(""), NetworkHelper.xorDecode(""));
			}
			
			// Backgrounds are applied in order, and the last call wins: this default, then
			// keyBackgroundRes when positive, then the isCached resource.
			buttons[i].setBackground(resources.getDrawable(resolveId(ViewRecycler.decodeString(""), ResourceType.DRAWABLE)));

			buttonLayoutParams = (LinearLayout.LayoutParams) buttons[i].getLayoutParams();
						
			// buttonHeight is set in onAttachView before this method first runs.
			buttonLayoutParams.height = buttonHeight;
			buttons[i].setLayoutParams(buttonLayoutParams);
			// Click sounds are off while state.isConnected() is true.
			buttons[i].setSoundEffectsEnabled(!state.isConnected());
			// The key part is the face digit in shuffled mode and the position otherwise, which is
			// what recordDigit expects; getTagKey never reads the second part.
			buttons[i].setTag(makeTag(shuffled ? displayNumber : i, shuffledNumArr[i]));

			DebugLogger.log(NetworkHelper.xorDecode(""), ViewRecycler.decodeString("")+(shuffled ? shuffledNumArr[i] : i));
			// Exact class comparison, so subclasses of NFilterButton are not given these settings.
			if (buttons[i].getClass() == NFilterButton.class) {
				((NFilterButton) buttons[i]).setUseTalkbackViaSpeaker(talkbackViaSpeaker);
				((NFilterButton) buttons[i]).setNoHeadsetDescription(noHeadsetDescription);
			}

			// In busy mode presses are recorded on ACTION_UP from a touch listener, with no
			// vibration, instead of through a click.
			if (state.isBusy()) {
				buttons[i].setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent e) {
						if (e.getAction() == e.ACTION_DOWN) {
							// resolveKey turns the tag key into an index into buttons; keeping it
							// in pressedIndex lets the matching ACTION_UP release the same button.
							pressedIndex = resolveKey(10, Integer.valueOf(getTagKey(v)));
							buttons[pressedIndex].setPressed(true);
						} else if (e.getAction() == e.ACTION_UP) {
							buttons[pressedIndex].setPressed(false);
							recordDigit(v, shuffledNumArr);
						}
						// Returning false leaves the event to the view's default touch handling.
						return false;
					}
				});
			} else {
				buttons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Optional vibration, using vibrateOneShot on Android 8.0 (API 26) and
                        // later and vibrate on older versions.
                        if(changeLocale){
							if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
								vibrateOneShot(delay,-1);
							}else {
								vibrate(delay);
							}
						}
                        recordDigit(v, shuffledNumArr);
                    }
                });

			}
			
			// A failure while setting the image or background is only logged, and the loop goes on
			// to the next position.
			try {
				buttons[i].setImageResource(resourceId);
				if(keyBackgroundRes > 0){
					buttons[i].setBackgroundResource(keyBackgroundRes);
				}
				
				if(state.isCached()) {
					buttons[i].setBackgroundResource(resolveId(NetworkHelper.xorDecode(""), ResourceType.DRAWABLE));
				}

			} catch(Exception ex) {
				Log.i(ViewRecycler.decodeString(""), NetworkHelper.xorDecode("")+ex);
				DebugLogger.log(ViewRecycler.decodeString(""), NetworkHelper.xorDecode("")+i);
			}
		}
	}

	/**
	 * Does nothing, not even notify, when the permutation is null or clearBuffers has already
	 * dropped the arrays. Rebinding gives every digit listener the new permutation. With clear
	 * set, the used slots are reset (bytes to -1) and the count goes back to 0, so the result sent
	 * afterwards is the empty one.
	 */
	private void setDigits(int shuffledNumArr[], boolean clear) {
		if (shuffledNumArr == null) {
			return;
		}
		
		if (digitStrings == null || digitBytes == null) {
			return;
		}
		
		this.bindDigitButtons(shuffledNumArr);
		
		if (clear) {

			for (int i = 0 ; i < digitCount; i++) {
				digitStrings[i] = null;
				digitBytes[i] = -1;
			}
			digitCount = 0;
		}
		notifyListeners(0L);
	}

	/**
	 * Copies the key bytes as unsigned values into ten slots. On a null key it replaces
	 * this.keyStore with a new SecureKeyStore up to five times, and any replacement stays in use
	 * for the later keyStore calls; if all five fail, the slots stay 0.
	 */
	private int[] readPermutation() {
		int serialKeypad[] = new int[10];
		byte[] key = this.keyStore.fetchKeyBytes(10);
		int count = 0;
		
		if (key != null) {
			while (count < key.length) {
				serialKeypad[count] = key[count] & 0xFF;
				count++;
			}
		}else{
			count = 0;
			// Retry with a fresh key store
			for (int i = 0; i < 5; i++) {
				this.keyStore = new SecureKeyStore(this.activity);
				key = keyStore.fetchKeyBytes(10);
				if (key != null) {
					while (count < key.length) {
						serialKeypad[count] = key[count] & 0xFF;
						count++;
					}
					return  serialKeypad;
				}
			}
		}
		return serialKeypad;
	}
	
	/**
	 * One new CommandData per listener, and nothing is sent when listeners is null. With no
	 * entries the result is emptied whatever the timestamp. With entries, only timestamp 0 adds
	 * the encrypted and encoded fields, so the non-zero values used by the clear and layout
	 * buttons and the outside tap send just data, duration and timestamp.
	 */
	private void notifyListeners(long timestamp) {
		if(listeners == null) {
			DebugLogger.log(ViewRecycler.decodeString(""), NetworkHelper.xorDecode(""));
			return;
		}

		int size = listeners.size();
		for (int i = 0; i < size; i++) {
			ResultListener l = listeners.elementAt(i);
			CommandData cm = new CommandData();

			cm.setData(state.getSignature());
			// Every result carries the same fixed duration value.
			cm.setDuration(-2516352365369848050L);
			cm.setTimestamp(timestamp);
			if (digitCount > 0) {


				if (timestamp == 0L) {
					String string = "";
					// Copies only the first digitCount bytes, so unused slots are left out.
					byte[] b = new byte[digitCount];
					for (int idx = 0; idx < digitCount; idx++) {
						b[idx] = digitBytes[idx];
					}
					byte[] encoded = NFilterUtils.getInstance().encodeBytes(b);
					String encodedString = NFilterUtils.getInstance().decodeToString(encoded);

					try {
						// The seed is zeroed once title and name are set; if encryptToHex or
						// encrypt throws, the exception is printed, the title stays unset and the
						// zeroing loop is not reached.
						byte [] seed = NFilterUtils.stringToBytes(keyStore.getKeyString());
						string = CryptoHelper.getInstance().encryptToHex(seed, encoded);
						cm.setTitle(string);
						if (macEnabled) {
							cm.setName(RsaEncryptor.getInstance().encrypt(keyStore.getTokenString(), seed));
						}
						for(int ii=0; ii<seed.length; ii++) seed[ii] = (byte)0;
					} catch (Exception e){
						e.printStackTrace();
					}

					// The raw entered bytes go into the label only when sendDigest is on.
					if(sendDigest) {
						cm.setLabel(NFilterUtils.bytesToString(b));
					}

					cm.setStatus(this.digitCount);
					if(hashedInput)
						cm.setTag(encodedString);
					// True only after a deleteLast with a non-zero mode and before the next key
					// press.
					cm.setEnabled(backspaceUsed);


					// Encodes the IV that recordDigit or deleteLast last stored in state.
					String token = keyStore.encodeBytes(state.getIv());

					// With isCancelled the summary leaves out saltKey.
					if (state.isCancelled()) {
						cm.setSummary(keyStore.getFirstKeyString() + token);
						DebugLogger.log(ViewRecycler.decodeString(""), NetworkHelper.xorDecode("")+keyStore.getFirstKeyString());
					} else {
						cm.setSummary(keyStore.getFirstKeyString() + saltKey + token);
						DebugLogger.log(ViewRecycler.decodeString(""), NetworkHelper.xorDecode("")+keyStore.getFirstKeyString());
						DebugLogger.log(ViewRecycler.decodeString(""), NetworkHelper.xorDecode("")+new String(NFilterUtils.stringToBytes(saltKey)));
						DebugLogger.log(ViewRecycler.decodeString(""), NetworkHelper.xorDecode("")+token);
					}



					// The footer has exactly digitCount characters, taken from the digest of the
					// encrypted string.
					cm.setFooter(shuffleString(NFilterUtils.getInstance().digestHex(string),digitCount));


					// encoded is zeroed only after encodedString and the title have been derived
					// from it.
					for (int j = 0; j < encoded.length; j++) {
						encoded[j] = 0;
					}
				}
			} else {
				cm.setLabel(null);

				cm.setSummary("");
				cm.setFooter("");
				cm.setStatus(0);
			}
			l.onResult(cm);
		}
	}

	/**
	 * Sizes the info area and wires the three layout buttons, each sending its own timestamp
	 * value. The default button size is half of getRows() wide and the key height minus 10:
	 * getRows 1080 with getKeyWidth 150 and position 0 gives 540 by 140.
	 */
	private void layoutKeypadButtons(KeyboardHelper keyboardLayoutHelper) {
		
		RelativeLayout infoHalf ;
		LinearLayout.LayoutParams keypadlayoutparams;
		ImageButton button;
		
		int usableDeviceWidth				= keyboardLayoutHelper.getRows();
		int keyboardButtonHeight			= state.getPosition() == 0 ? (keyboardLayoutHelper.getKeyWidth() ) : state.getPosition();
		int buttonWidth 					= usableDeviceWidth / 2;
		
		keyboardButtonHeight -= 10;
		if(!state.isResizable()) {
			infoHalf = (RelativeLayout) keypadLayout
					.findViewById(resources.getIdentifier(ViewRecycler.decodeString(""),
							NetworkHelper.xorDecode(""), packageName));
		} else {
			if(contentView==null) {
				infoHalf = (RelativeLayout) this.findViewByResId(resources.getIdentifier( ViewRecycler.decodeString(""),
						NetworkHelper.xorDecode(""), packageName));
			} else {
				infoHalf = (RelativeLayout)contentView.findViewById(resources.getIdentifier( ViewRecycler.decodeString(""),
						NetworkHelper.xorDecode(""), packageName));
			}
		}

		
		// When not visible the info area is hidden and the method returns before any of the three
		// buttons is wired.
		if (!visible) {
			infoHalf.setVisibility(View.GONE);
			return;
		}else{
			if (!state.isClosing()) {
				keypadlayoutparams = (LinearLayout.LayoutParams) infoHalf.getLayoutParams();
				if (attachedToActivity) {
					// A non-zero getProgress sets the height; otherwise it is twice the status bar
					// height, read from the activity or the context depending on
					// attachedToActivity.
					if (state.getProgress() != 0) {
						keypadlayoutparams.height = state.getProgress();
					} else {
						keypadlayoutparams.height = NFilterUtils.getStatusBarHeight(activity) * 2;
					}
				} else {
					if (state.getProgress() != 0) {
						keypadlayoutparams.height = state.getProgress();
					} else {
						keypadlayoutparams.height = NFilterUtils.getStatusBarHeightFromContext(context) * 2;
					}
				}

				infoHalf.setLayoutParams(keypadlayoutparams);
			}
		}


		
		if(!state.isResizable()) {
			button = (ImageButton) keypadLayout.findViewById(resources.getIdentifier( ViewRecycler.decodeString(""),
					NetworkHelper.xorDecode(""), packageName));
		} else {
			if(contentView==null) {
				button = (ImageButton)this.findViewByResId(resources.getIdentifier( ViewRecycler.decodeString(""),
						NetworkHelper.xorDecode(""), packageName));
			} else {
				button = (ImageButton)contentView.findViewById(resources.getIdentifier( ViewRecycler.decodeString(""),
						NetworkHelper.xorDecode(""), packageName));
			}
		}
		
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A non-zero timestamp, so listeners get only the base fields, or the empty
					// result when nothing has been entered.
					notifyListeners(7265331176354107495L);
				}
			});
			
			// A caption overrides the default size as width and height separated by a decoded
			// separator; a caption that does not give two integers makes parseInt throw.
			if (state.getCaption() != null) {
				String[] buttonArr = state.getCaption().split(ViewRecycler.decodeString(""));
				setButtonSize(button, Integer.parseInt(buttonArr[0]), Integer.parseInt(buttonArr[1]));
			} else {
				setButtonSize(button, buttonWidth, keyboardButtonHeight);
			}
		}
		if(!state.isResizable()) {
			button = (ImageButton) keypadLayout.findViewById(resources.getIdentifier( NetworkHelper.xorDecode(""),
					ViewRecycler.decodeString(""), packageName));
		} else {
			if(contentView==null) {
				button = (ImageButton)this.findViewByResId(resources.getIdentifier( NetworkHelper.xorDecode(""),
						ViewRecycler.decodeString(""), packageName));
			} else {
				button = (ImageButton)contentView.findViewById(resources.getIdentifier( NetworkHelper.xorDecode(""),
						ViewRecycler.decodeString(""), packageName));
			}
		}

		if (button != null) {
			// A NullPointerException while wiring or sizing this button is swallowed, and the
			// button may be left without a size.
			try
			{
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						notifyListeners(660169175562888022L);
					}
				});

				if (state.getSummary() != null) {
					String[] buttonArr = state.getSummary().split(NetworkHelper.xorDecode(""));
					setButtonSize(button, Integer.parseInt(buttonArr[0]), Integer.parseInt(buttonArr[1]));
				} else {
					setButtonSize(button, buttonWidth, keyboardButtonHeight);
				}
			} catch(NullPointerException e) {}
		}

		if(!state.isResizable()) {
			button = (ImageButton) keypadLayout.findViewById(resources.getIdentifier( ViewRecycler.decodeString(""),
					NetworkHelper.xorDecode(""), packageName));
		} else {
			if(contentView==null) {
				button = (ImageButton)this.findViewByResId(resources.getIdentifier( ViewRecycler.decodeString(""),
						NetworkHelper.xorDecode(""), packageName));
			} else {
				button = (ImageButton)contentView.findViewById(resources.getIdentifier( ViewRecycler.decodeString(""),
						NetworkHelper.xorDecode(""), packageName));
			}
		}

		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					notifyListeners(-5743565934200411539L);

				}
			});
			
			// getPath plays the same size-override role for the third button.
			if (state.getPath() != null) {
				String[] buttonArr = state.getPath().split(ViewRecycler.decodeString(""));
				setButtonSize(button, Integer.parseInt(buttonArr[0]), Integer.parseInt(buttonArr[1]));
			} else {
				setButtonSize(button, buttonWidth, keyboardButtonHeight);
			}
		}
	}
	
	/**
	 * Wires backspace, clear and submit; each is optional, and a button that is not found is
	 * skipped.
	 */
	@SuppressLint("NewApi")
	private void bindActionButtons() {
		int resourceId;
		LinearLayout.LayoutParams layoutParams;

		if(!state.isResizable()) {
			backspaceButton = (ImageButton) keypadLayout.findViewById(resources.getIdentifier( NetworkHelper.xorDecode(""),
					ViewRecycler.decodeString(""), packageName));
		} else {
			if(contentView==null) {
				// findViewByName delegates to the superclass here because state is resizable.
				backspaceButton = (ImageButton)this.findViewByName(NetworkHelper.xorDecode(""));
			} else {
				backspaceButton = (ImageButton)contentView.findViewById(resources.getIdentifier( ViewRecycler.decodeString(""),
						NetworkHelper.xorDecode(""), packageName));
			}
		}

		if (backspaceButton != null) {
			backspaceButton.setBackground(resources.getDrawable(resolveId(ViewRecycler.decodeString(""), ResourceType.DRAWABLE)));
			// The content description is chosen by comparing the device language with a decoded
			// value.
			backspaceButton.setContentDescription((NFilterUtils.getInstance().getLanguage(context)
					.equals(NetworkHelper.xorDecode("")) ? ViewRecycler.decodeString("") : NetworkHelper.xorDecode("")));
			backspaceButton.setSoundEffectsEnabled(!state.isConnected());
			
			// getValues()[0] gives the image and [1] the background, and each is applied only when
			// it resolves to a positive id.
			resourceId = resolveId(state.getValues()[0], ResourceType.DRAWABLE);
			if (resourceId > 0) {
				backspaceButton.setImageResource(resourceId);
			}
			
			resourceId = resolveId(state.getValues()[1], ResourceType.DRAWABLE);
			if (resourceId > 0) {
				backspaceButton.setBackgroundResource(resourceId);
			}

			layoutParams = (LinearLayout.LayoutParams) backspaceButton.getLayoutParams();
			layoutParams.height = buttonHeight;
			backspaceButton.setLayoutParams(layoutParams);
			backspaceButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(changeLocale){
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
							vibrateOneShot(delay,-1);
						}else {
							vibrate(delay);
						}
					}
					// A tap removes only the last entry.
					deleteLast();
				}
			});

			backspaceButton.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    // A long press clears any pending message 0 before sending a new one, so only
                    // one is queued at a time.
                    handler.removeMessages(0);
                    handler.sendEmptyMessage(0);
                    return true;
                }
            });
            backspaceButton.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Action 1 is MotionEvent.ACTION_UP: lifting the finger cancels any pending
                    // message 0.
                    if (motionEvent.getAction() == 1) {
                        handler.removeMessages(0);
                    }
                    // Returning false keeps the click and long-click listeners working.
                    return false;
                }
            });
			
			if(state.isCached()) {
				backspaceButton.setBackgroundResource(resolveId(ViewRecycler.decodeString(""), ResourceType.DRAWABLE));
			}
		}

		if(!state.isResizable()) {
			clearButton = (ImageButton) keypadLayout.findViewById(resources.getIdentifier( NetworkHelper.xorDecode(""),
					ViewRecycler.decodeString(""), packageName));
		} else {
			if(contentView==null) {
				clearButton = (ImageButton)this.findViewByName(NetworkHelper.xorDecode(""));
			} else {
				clearButton = (ImageButton)contentView.findViewById(resources.getIdentifier( ViewRecycler.decodeString(""),
						NetworkHelper.xorDecode(""), packageName));
			}
		}
		
		if (clearButton != null) {
			clearButton.setBackground(resources.getDrawable(resolveId(ViewRecycler.decodeString(""), ResourceType.DRAWABLE)));
			if (clearDescription != null)
				clearButton.setContentDescription(clearDescription);
			else
				clearButton.setContentDescription((NFilterUtils.getInstance().getLanguage(context)
					.equals(NetworkHelper.xorDecode("")) ? ViewRecycler.decodeString("") : NetworkHelper.xorDecode("")));
			
			clearButton.setSoundEffectsEnabled(!state.isConnected());
			layoutParams = (LinearLayout.LayoutParams) clearButton.getLayoutParams();
			layoutParams.height = buttonHeight;
			clearButton.setLayoutParams(layoutParams);

			// Clear and submit both read state.getKeys(): [0] is the clear image and the submit
			// text, and [1] is the background for both.
			resourceId = resolveId(state.getKeys()[0], ResourceType.DRAWABLE);
			if (resourceId > 0) {
				clearButton.setImageResource(resourceId);
			}
			
			resourceId = resolveId(state.getKeys()[1], ResourceType.DRAWABLE);
			if (resourceId > 0) {
				clearButton.setBackgroundResource(resourceId);
			}

			clearButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(changeLocale){
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
							vibrateOneShot(delay,-1);
						}else {
							vibrate(delay);
						}
					}
					// Reshuffles and empties the entries, which sends the empty result, then sends
					// a second result with timestamp 1000, so each tap reaches every listener
					// twice.
					setDigits(readPermutation(), true);
					notifyListeners(1000L);
				}
			});
			if(state.isCached()) {
				clearButton.setBackgroundResource(resolveId(ViewRecycler.decodeString(""), ResourceType.DRAWABLE));
			}
		}

		if(!state.isResizable()) {
			submitButton = (Button) keypadLayout.findViewById(resources.getIdentifier( NetworkHelper.xorDecode(""),
					ViewRecycler.decodeString(""), packageName));
		} else {
			if(contentView==null) {
				submitButton = (Button)this.findViewByName(NetworkHelper.xorDecode(""));
			} else {
				submitButton = (Button)contentView.findViewById(resources.getIdentifier( ViewRecycler.decodeString(""),
						NetworkHelper.xorDecode(""), packageName));
			}
		}

		if (submitButton != null) {
			submitButton.setBackground(resources.getDrawable(resolveId(ViewRecycler.decodeString(""), ResourceType.DRAWABLE)));
			submitButton.setContentDescription((NFilterUtils.getInstance().getLanguage(context)
					.equals(NetworkHelper.xorDecode("")) ? ViewRecycler.decodeString("") : NetworkHelper.xorDecode("")));
			layoutParams = (LinearLayout.LayoutParams) submitButton.getLayoutParams();
			layoutParams.height = buttonHeight;
			submitButton.setLayoutParams(layoutParams);
			submitButton.setSoundEffectsEnabled(!state.isConnected());
			
			if (state.getKeys()[0] != null && !state.getKeys()[0].equals(""))
			{
				submitButton.setText(state.getKeys()[0]);		
			}

			resourceId = resolveId(state.getKeys()[1], ResourceType.DRAWABLE);
			if (resourceId > 0) {
				submitButton.setBackgroundResource(resourceId);
			}

			submitButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(changeLocale){
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
							vibrateOneShot(delay,-1);
						}else {
							vibrate(delay);
						}
					}
					// Reshuffles and empties the entries just like clear, but listeners get only
					// the empty result from setDigits.
					setDigits(readPermutation(), true);
	            }
			});

			if(state.isCached()) {
				submitButton.setBackgroundResource(resolveId(ViewRecycler.decodeString(""), ResourceType.DRAWABLE));
			}
		}
	}

	/**
	 * Linear search returning the first matching index, or -1 when the digit is absent; for
	 * {3,0,7} and digit 7 it returns 2.
	 */
	private int indexOfDigit(Integer digit, int[] numeroArr) {
		int result = -1;
		DebugLogger.log(NetworkHelper.xorDecode(""), ViewRecycler.decodeString("")+digit);

		for (int i=0; i<numeroArr.length; i++) {
			if (digit == numeroArr[i]) {
				result = i;
				break;
			}
		}

		DebugLogger.log(NetworkHelper.xorDecode(""), ViewRecycler.decodeString("")+result);
		return result;
	}

	@Override
	public void deleteLast() {
		if(state ==null ){
			return;
		}
		if( (digitCount-1) == -1) {
			notifyListeners(0L);
			return;
		}

		digitStrings[digitCount-1] = null;
		this.maskChars[digitCount - 1] = '\000';
		this.digitBytes[digitCount - 1] = -1;
		if (digitCount > 0) {
			digitCount--;
		}

		// backspaceUsed is set only when state.getMode() is non-zero, and the next key press
		// clears it.
		if(state.getMode() != 0) {
			backspaceUsed = true;
		}

		String tmpAlignedDigitStr="";
		for (int i=0;i<digitCount;i++) {
			if(!digitStrings[i].equals(null))
				tmpAlignedDigitStr= tmpAlignedDigitStr+digitStrings[i];
			else{
				DebugLogger.log(ViewRecycler.decodeString(""), NetworkHelper.xorDecode(""));
			}
		}
		// keyStore.configure() runs before the shortened IV is stored and reported.
		keyStore.configure();

		state.setIv(tmpAlignedDigitStr.getBytes());
		notifyListeners(0L);
	}

	/**
	 * Finds a view of the keypad by its resource name
	 */
	@Override
	public View findViewByName(String targetView) {

		// Non-resizable lookups search keypadLayout by resource name, so they need onAttachView to
		// have set it first.
		if(!state.isResizable()) {
			View contentView = keypadLayout.findViewById(resources.getIdentifier(targetView,
					NetworkHelper.xorDecode(""), packageName));
			return contentView;
		} else {
			return super.findViewByName(targetView);
		}
		
	}

	/**
	 * Re-runs sizing and rewires the three layout buttons after each layout change.
	 */
	@Override
	public void onLayoutChanged(KeyboardHelper keyboardLayoutHelper) {
		layoutKeypadButtons(keyboardLayoutHelper);
	}

	@Override
	public boolean onAttachView(KeyboardHelper keyboardLayoutHelper) {
		int keyboardViewId = -1;

		if(!this.isReady())
			return false;

		if(labelMap != null && labelMap.size() != 10) {
			Log.e(NetworkHelper.xorDecode(""), ViewRecycler.decodeString("")+labelMap.size());
			notifyError(980);
			return false;
		}

		if (state.getText().equals(NetworkHelper.xorDecode(""))) {
			keyboardViewId = resources.getIdentifier( ViewRecycler.decodeString(""),
					NetworkHelper.xorDecode(""), packageName);
			if (keyboardViewId == 0) {
				DebugLogger.log(ViewRecycler.decodeString(""), NetworkHelper.xorDecode(""));
			}
		} else {
			keyboardViewId = resources.getIdentifier( ViewRecycler.decodeString(""),
					NetworkHelper.xorDecode(""), packageName);
			if (keyboardViewId == 0) {
				DebugLogger.log(ViewRecycler.decodeString(""), NetworkHelper.xorDecode(""));
			}
		}
		DebugLogger.log(ViewRecycler.decodeString(""), NetworkHelper.xorDecode("")+keyboardViewId);
		// Non-resizable mode uses the anchor view as the keypad, and when not visible sets its
		// height to four key heights: getKeyWidth 150 gives 600. In an orientation other than 1, a
		// fixed position of 120 is halved, giving (120/2)*4 = 240.
		if(!state.isResizable()){
				keypadLayout = (LinearLayout) state.getAnchorView();
				if (visible == false) {
					int orientation = keyboardLayoutHelper.orientation;
					keyboardLayoutHelper.getWidth();
					LinearLayout.LayoutParams keypadLayoutParams;
					if (orientation == 1) {
						if (state.getPosition() == 0) {
							keypadLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyboardLayoutHelper.getKeyWidth() * 4);
						} else {
							keypadLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, state.getPosition() * 4);
						}

					}
					else {
						if (state.getPosition() == 0) {
							keypadLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyboardLayoutHelper.getKeyWidth() * 4);
						} else {
							keypadLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (state.getPosition() / 2) * 4);
						}
					}
					keypadLayout.setLayoutParams(keypadLayoutParams);
				}
		} else {
			if(contentView==null) {
				keypadLayout = (LinearLayout) this.findViewByResId(keyboardViewId);
			} else {
				keypadLayout = (LinearLayout) contentView.findViewById(keyboardViewId);
			}
		}

		// With isLoading, the negative top margin shifts the keypad up by the full decor view
		// height.
		if (!(state.getText().equals(ViewRecycler.decodeString(""))) && state.isLoading() == true) {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) keypadLayout.getLayoutParams();
			int heightSize = activity.getWindow().getDecorView().getHeight();
			lp.topMargin = -heightSize;
			keypadLayout.setLayoutParams(lp);
		}

		DebugLogger.log(NetworkHelper.xorDecode(""), ViewRecycler.decodeString("")+clickable);
		// When clickable, the keypad itself is made non-clickable and its background transparent.
		if (!(state.getText().equals(NetworkHelper.xorDecode(""))) && clickable) {
			keypadLayout.setClickable(!clickable);
			keypadLayout.setBackgroundColor(Color.TRANSPARENT);
		}else if(!(state.getText().equals(ViewRecycler.decodeString("")))) {
			if (!clickable) {
				keypadLayout.setClickable(!clickable);
			}
		}


		// When not clickable but dismissable, a tap on the keypad area hides it and notifies
		// listeners with a fixed timestamp value.
		if (!clickable && dismissable) {
			keypadLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					keypadLayout.setVisibility(View.GONE);
					notifyListeners(203009789166367937L);
				}
			});
		}

		// A non-zero getFlags value is used as the background color of the root group.
		if (state.getFlags() != 0) {
			int bgColor = state.getFlags();
			if(this.contentView==null) {
				rootGroup = (ViewGroup) this.findViewByName(NetworkHelper.xorDecode(""));
			} else {
				rootGroup = (ViewGroup) this.findViewByResId(resources.getIdentifier( ViewRecycler.decodeString(""),
						NetworkHelper.xorDecode(""), packageName));
			}
			if(rootGroup!=null) {
				rootGroup.setBackgroundColor(bgColor);
			}

		}
		
		// Must be set before bindActionButtons and setDigits, which both read buttonHeight;
		// layoutKeypadButtons computes its own height.
		buttonHeight = state.getPosition() == 0 ? (keyboardLayoutHelper.getKeyWidth() ) : state.getPosition();
		layoutKeypadButtons(keyboardLayoutHelper);
		bindActionButtons();
		// Binds the first permutation and sends the initial empty result.
		setDigits(this.readPermutation(),true);
		return true;
	}

	@Override
	public void releaseListeners() {
		for (int i = 0; i < buttons.length; i++){
			if (buttons[i] == null)
				continue;
			buttons[i].setOnClickListener(null);
			buttons[i].setOnTouchListener(null);
		}
		if (clearButton != null)
			clearButton.setOnClickListener(null);
		if (submitButton != null)
			submitButton.setOnClickListener(null);
		if (backspaceButton != null) {
			backspaceButton.setOnTouchListener(null);
			backspaceButton.setOnLongClickListener(null);
		}
		if (clearButton != null)
			clearButton.setOnClickListener(null);
		super.releaseListeners();
	}

	@Override
	public void clearBuffers() {
		
		if (digitStrings != null) {
			int length = digitStrings.length;
			for(int i = 0; i < length; i++)
				digitStrings[i] = null;
			digitStrings = null;
		}
		
		if (digitBytes != null) {
			int length = digitBytes.length;
			for(int i = 0; i < length; i++)
				digitBytes[i] = (byte)0;
			digitBytes = null;
		}
		
		buttons = null;
		saltKey  = null;
		super.clearBuffers();
	}
}
