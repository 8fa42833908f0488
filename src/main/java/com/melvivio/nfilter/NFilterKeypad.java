/*
 * Drives an Android numeric keypad: twelve key buttons get an order built from keyStore bytes,
 * each press is recorded, and the current input is reported to every registered ResultListener as
 * a CommandData. onAttachView is the entry point: it takes the container from state, computes
 * sizes, sizes and binds the control buttons, then builds an order with getDigits and applies it
 * through applyDigit, which also clears any input. A key click appends one decoded byte to
 * pressedBytes and one digit string to pressedValues, rebuilds state's iv from all recorded
 * strings and calls dispatchCommands. The press counter i is shared by the click handlers,
 * deleteLast, applyDigit and dispatchCommands, and bounds which array slots are live.
 */
package com.melvivio.nfilter;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melvivio.nfilter.command.view.CommandData;
import com.melvivio.nfilter.command.view.ResultListener;
import com.melvivio.nfilter.util.DebugLogger;
import com.melvivio.nfilter.util.NFilterUtils;

import java.util.Arrays;

public class NFilterKeypad extends KeypadController
{
	/**
	 * Set from state's anchor view in onAttachView; every findViewById goes through it, so it must
	 * be set before layoutButtons, bindControls or setDigit run.
	 */
	private ViewGroup		container;

	/**
	 * Slots 0 to i-1 hold the live presses; cleared slots are set to null here and to 0xFF in
	 * pressedBytes.
	 */
	private String[]		pressedValues	= null;
	private byte[]			pressedBytes	= null;
	/**
	 * Number of recorded presses, which is also the next free slot; kept between 0 and maxLength
	 * because key clicks stop at maxLength.
	 */
	private int				i				= 0;
	/**
	 * Read only in the constructor to size the press arrays, so changing it later does not resize
	 * them.
	 */
	private int				maxLength		= 64;

	private LinearLayout.LayoutParams	lParams	= null;

	/**
	 * Ten entries that generateRandomDigit concatenates to build the footer text.
	 */
	private String[]		keyString		= new String[] {KeypadStrategy.unscramble(""), KeypadStrategy.unscramble(""),
														KeypadStrategy.unscramble(""), KeypadStrategy.unscramble(""),
														KeypadStrategy.unscramble(""), KeypadStrategy.unscramble(""),
														KeypadStrategy.unscramble(""), KeypadStrategy.unscramble(""),
														KeypadStrategy.unscramble(""), KeypadStrategy.unscramble("")};

	/**
	 * When true, dispatchCommands also copies the label into the CommandData tag.
	 */
	private boolean			useHash			= false;
	/**
	 * Inserted between the first key string and the encoded iv in the summary, except when state
	 * is cancelled.
	 */
	private String			hashSeed		= NFilterUtils.bytesToString(KeypadStrategy.unscramble("").getBytes());

	/**
	 * Taken from state's position, or the helper's key width when position is 0; key buttons are
	 * made square at this size.
	 */
	private int				keyboardHeight;
	private int				keyboardWidth;
	private ImageButton		backspaceButton	= null;
	private ImageButton		clearButton		= null;
	private ImageButton		resetButton		= null;
	/**
	 * Sent as the CommandData enabled flag; a key click clears it and deleteLast sets it when
	 * state's mode is nonzero.
	 */
	private boolean			dirty			= false;

	/**
	 * Only allocates the button array and press buffers; no views are bound until onAttachView.
	 */
	public NFilterKeypad(Context context, FilterState state)
	{
		super(context, state);

		buttons = new NFilterButton[12];
		pressedValues = new String[maxLength];
		pressedBytes = new byte[maxLength];
	}

	/**
	 * 버튼에 삽입될 digit들을 생성합니다.
	 * @param length digit 수
	 * @return digit 문자열
	 */
	private String generateRandomDigit(int length)
	{
		// Appends one randomly chosen keyString entry per requested length, so with length 3 the
		// result is three entries joined; dispatchCommands passes the press count.
		String digit = "";
		for (int i = 0; i < length; i++)
		{
			int j = (int) (Math.random() * (keyString.length - 1));
			if (digit.equals(""))
				digit = keyString[j];
			else
				digit = digit + keyString[j];
		}
		return digit;
	}

	/**
	 * 버튼의 크기를 주어진 크기로 설정합니다.
	 * @param button 대상 버튼
	 * @param w 너비
	 * @param h 높이
	 */
	private void setButtonSize(ImageButton button, int w, int h)
	{
		// Skips resizing while state reports closing; the cast below requires the button to sit in
		// a RelativeLayout, or it throws ClassCastException.
		if (state.isClosing()) return;

		android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) button
				.getLayoutParams();

		lp.width = w;
		lp.height = h;
		button.setLayoutParams(lp);
	}

	public static void notifySend(final NFilterKeypad keypad, final long timestamp)
	{
		// A timestamp of 0 sends the full input result; the nonzero constants used by the control
		// buttons make dispatchCommands send only signature, duration and timestamp while input
		// exists.
		keypad.dispatchCommands(timestamp);
	}

	public static void setDigitOrder(final NFilterKeypad keypad, final int[] digitOrder)
	{
		// Used by the reset button to lay out a new order, which also discards the current input.
		keypad.applyDigit(digitOrder);
	}

	/**
	 * 전달받은 digit으로 버튼을 배치합니다.
	 * @param digit 배치요청 digit
	 */
	private void applyDigit(int[] digit)
	{
		// A null order is ignored, leaving the layout and input as they are.
		if (digit == null)
		{
			return;
		}

		// loadNumKeyCode supplies the ten values the click handlers search to turn a pressed digit
		// into an index.
		setDigit(digit, loadNumKeyCode());

		// Only slots below the current count are cleared, then the count drops to 0, so the
		// dispatch below reports an empty input.
		for (int i = 0; i < this.i; i++)
		{
			pressedValues[i] = null;
			pressedBytes[i] = (byte) 0xFF;
		}

		this.i = 0;
		dispatchCommands(0);
	}

	/**
	 * imagebutton에 digit을 설정합니다. imagebutton의 tag에 설정된 값을 설정합니다.
	 * @param digit 배치요청 digit
	 */
	private void setDigit(final int[] digit, final int[] positionIndex)
	{
		// For each of the 12 slots the button view is found by slot number (i + 1, so slot 0 uses
		// suffix 1) while the image comes from a name built from the digit value; a slot whose
		// digit image is missing is hidden and disabled.
		DebugLogger.log(KeypadStrategy.unscramble(""),
				KeypadStrategy.unscramble(""));

		final String buttonId = KeypadStrategy.unscramble("");
		for (int i = 0; i < 12; i++)
		{
			// Builds the drawable name from the prefix plus the digit value, for example digit 7
			// gives the prefix followed by 7; 0 or less means no such drawable.
			int id = resources.getIdentifier(buttonId + digit[i], KeypadStrategy.unscramble(""), packageName);
			
			DebugLogger.log(KeypadStrategy.unscramble(""), KeypadStrategy.unscramble("") + buttonId + digit[i]);
			if (id <= 0)
			{
				int id2 = resources.getIdentifier(KeypadStrategy.unscramble("") + (i + 1), KeypadStrategy.unscramble(""), packageName);
				
				buttons[i] = (NFilterButton) container.findViewById(id2);

				// A hidden slot gets no click listener and shows a fixed placeholder drawable.
				buttons[i].setVisibility(View.INVISIBLE);
				buttons[i].setEnabled(false);
				buttons[i].setImageDrawable(resources.getDrawable(resources.getIdentifier(buttonId + KeypadStrategy.unscramble(""), KeypadStrategy.unscramble(""), packageName)));
				
				DebugLogger.log(KeypadStrategy.unscramble(""),
						KeypadStrategy.unscramble(""));
				
			} else {
				int id2 = resources.getIdentifier(KeypadStrategy.unscramble("") + (i + 1), KeypadStrategy.unscramble(""), packageName);
				
				buttons[i] = (NFilterButton) container.findViewById(id2);

				buttons[i].setVisibility(View.VISIBLE);
				buttons[i].setEnabled(true);
				buttons[i].setContentDescription(String.valueOf(digit[i]));
				
				DebugLogger.log(KeypadStrategy.unscramble(""),
						KeypadStrategy.unscramble(""));

				// The tag holds the slot index, so the click handler reads the digit captured with
				// this layout through digit[tag].
				buttons[i].setTag(Integer.valueOf(i));
				DebugLogger.log(KeypadStrategy.unscramble(""), KeypadStrategy.unscramble("") + i);
				
				if (buttons[i] == null)
				{
					DebugLogger.log(KeypadStrategy.unscramble(""), KeypadStrategy.unscramble(""));
				}
				
				buttons[i].setOnClickListener(new View.OnClickListener()
				{
					/**
					 * 전달받은 정수값으로부터 integer 배열에서 index를 반환
					 * @param ch 문자
					 * @return 주어진 digit에서 일치되는 숫자의 index
					 */
					private int indexOf(Integer ch, int[] positionIndex)
					{
						// Linear search that returns the first matching index in positionIndex, or
						// -1 when the value is absent.
						for (int i = 0; i < positionIndex.length; i++)
						{
							if (ch == positionIndex[i])
							{
								return i;
							}
						}
						return -1;
					}

					@Override
					public void onClick(View v)
					{
						// Refuses input once the count reaches maxLength, which keeps the stores
						// below inside the 64-slot arrays.
						if (getMaxLength(NFilterKeypad.this) == getCount(NFilterKeypad.this))
						{
							return;
						}
						setDirty(NFilterKeypad.this, false);
						// Two bytes from keyStore, read unsigned: the first selects the array from
						// toDigits, the second is the entry in it to overwrite.
						final byte[] temp = keyStore.getRange(1, 10);
						final int keyIndex = temp[0] & 0xFF;
						final int position = temp[1] & 0xFF;
						
						int[] newArray = keyStore.toDigits(keyIndex);
						// Puts the pressed digit's position in positionIndex into the chosen
						// entry, for example 6 if the digit is found at index 6, or -1 if it is
						// absent.
						newArray[position] = indexOf(digit[(Integer) v.getTag()], positionIndex);
						
						// Joins the entries as decimal text with no separator, so [3, 6, 12]
						// becomes 3612.
						String buffer = "";
						for (int j = 0; j < newArray.length; j++)
						{
							buffer += newArray[j] + "";
						}
						
						// The digit's decimal text is decoded and only the first resulting byte is
						// kept for this press.
						byte[] decoded = NFilterUtils.getInstance().decodeBytes((digit[(Integer) v.getTag()] + "")
								.getBytes());
						// Both stores use the count before the increment, so the new press lands
						// in the first free slot.
						pressedBytes[getCount(NFilterKeypad.this)] = decoded[0];
						pressedValues[getCount(NFilterKeypad.this)] = buffer;
						incrementCount(NFilterKeypad.this); // increase counter
						
						buffer = "";
						// Rebuilds the iv from every recorded press string in order;
						// String.getBytes uses the platform default charset.
						for (int i = 0; i < getCount(NFilterKeypad.this); i++)
						{
							if (!getPressedValues(NFilterKeypad.this)[i].equals(null))
							{
								buffer = buffer + getPressedValues(NFilterKeypad.this)[i];
							} else {
								DebugLogger.log(XorStringDecoder.decode(""),
										XorStringDecoder.decode(""));
							}
						}
						state.setIv(buffer.getBytes());
						notifySend(NFilterKeypad.this, 0);
					}
				});
			}
			// Runs for visible and hidden slots alike; key buttons are cast to LinearLayout
			// params, unlike the control buttons sized through setButtonSize.
			lParams = (LinearLayout.LayoutParams) buttons[i].getLayoutParams();
			lParams.width = lParams.height = keyboardHeight;

			/* set layout parameter */
			buttons[i].setLayoutParams(lParams);

			/* image resource */
			try
			{
				// Only a resolved digit drawable replaces the image; hidden slots keep the
				// placeholder.
				if (id > 0) {
					buttons[i].setImageDrawable(resources.getDrawable(id));
				}
				
				if (state.getMessage() != null)
				{
					DebugLogger.log(KeypadStrategy.unscramble(""), KeypadStrategy.unscramble("")
							+ state.getMessage());
					// state's message is used as a resource name for the key background; 0 means
					// it was not found and the background is left alone.
					int idBackground = resources.getIdentifier(state.getMessage(),
							KeypadStrategy.unscramble(""), packageName);
					if (idBackground != 0)
					{
						buttons[i].setBackgroundResource(idBackground);
					}
				}
			}
			catch (Exception e)
			{
				// An exception is logged per slot and the loop continues with the next button.
				DebugLogger.log(KeypadStrategy.unscramble(""), KeypadStrategy.unscramble("") + i);
			}
		}
	}

	public static boolean setDirty(NFilterKeypad keypad, boolean dirty)
	{
		return keypad.dirty = dirty;
	}

	public static byte[] getPressedBytes(NFilterKeypad keypad)
	{
		// Returns the live array itself, so callers see later presses and clears.
		return keypad.pressedBytes;
	}

	/**
	 * digit 생성
	 * @return 생성된 digit
	 */
	private int[] getDigits()
	{
		// Fills 12 slots: slots named by handleKeyIndexes get 10 and the rest take 1 to 9 then 0
		// in order. With indexes {3, 9} the result is [1,2,3,10,4,5,6,7,8,10,9,0]; the ten digits
		// fit only if exactly two distinct slots within 0 to 11 are marked.
		int[] handleKeys = new int[12];
		final int[] handleKeyIndexes = getHandleKeyIndexes(2, 12);

		final int[] keyValues = new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 0};
		int handleKeyIndex = 0;
		int digitValueIdx = 0;

		for (int i = 0; i < 12; i++)
		{
			if (i == handleKeyIndexes[handleKeyIndex])
			{
				handleKeys[i] = 10;
				handleKeyIndex++;
				// After the last marked index matches, the cursor goes back to the first, smallest
				// index, which no later slot can equal because the indexes are sorted.
				if (handleKeyIndex == handleKeyIndexes.length)
				{
					handleKeyIndex = 0;
				}
			} else {
				handleKeys[i] = keyValues[digitValueIdx];
				digitValueIdx++;
			}
		}

		return handleKeys;
	}

	private int[] getHandleKeyIndexes(int start, int end)
	{
		// Reads keyStore bytes unsigned and sorts them ascending, which lets getDigits match them
		// in one pass over the slots.
		byte[] slice = keyStore.getSlice(start - 1, end - 1);
		int[] handleKeyIndexes = new int[slice.length];

		for (int i = 0; i < slice.length; i++)
		{
			handleKeyIndexes[i] = slice[i] & 0xFF;
		}

		Arrays.sort(handleKeyIndexes);

		return handleKeyIndexes;
	}

	public static int[] getDigits(NFilterKeypad keypad)
	{
		return keypad.getDigits();
	}

	public static String[] getPressedValues(NFilterKeypad keypad)
	{
		return keypad.pressedValues;
	}

	public static int incrementCount(NFilterKeypad keypad)
	{
		// Post-increment, so the returned value is the count before this press.
		return keypad.i++;
	}

	private void dispatchCommands(final long timestamp)
	{
		// Builds a fresh CommandData for each listener, so listeners do not share one object.
		final int count = listeners.size();
		for (int i = 0; i < count; i++)
		{
			ResultListener e = listeners.elementAt(i);
			CommandData data = new CommandData();

			data.setData(state.getSignature());
			data.setDuration(-2515736638855147762L);
			data.setTimestamp(timestamp);

			if (this.i > 0)
			{
				if (timestamp == 0)
				{
					// Copies just the first i bytes, encodes them and decodes them to a string for
					// the label; status carries the press count.
					final byte[] temp = new byte[this.i];

					int j = 0;
					while (j < this.i)
					{
						temp[j] = pressedBytes[j];
						j++;
					}

					final byte[] slice = NFilterUtils.getInstance().encodeBytes(temp);
					String label = NFilterUtils.getInstance().decodeToString(slice);
					data.setLabel(label);
					data.setStatus(this.i);
					if (useHash)
					{
						data.setTag(label);
					}
					data.setEnabled(dirty);

					// The summary is the first key string, then hashSeed unless state is
					// cancelled, then keyStore's encoding of the iv.
					String key1 = keyStore.encodeBytes(state.getIv());

					if (state.isCancelled())
					{
						data.setSummary(keyStore.getFirstKeyString() + key1);
					} else {
						data.setSummary(keyStore.getFirstKeyString() + hashSeed + key1);
					}

					data.setFooter(generateRandomDigit(this.i));
				}
			} else {
				// With no presses, every listener gets an empty result whatever the timestamp.
				data.setLabel(null);
				data.setSummary("");
				data.setFooter("");
				data.setStatus(0);
			}

			e.onResult(data);
		}
	}

	/**
	 * 제어버튼을 비롯한 주요 버튼들에 대한 위치, 크기 등을 지정합니다.
	 * @param keyboardHelper
	 */
	private void layoutButtons(KeyboardHelper keyboardHelper)
	{
		// The control sizes come from the helper: with rows 720 and width 200, refWidth is 360,
		// refHeight is 160, and the control row is 170 high unless state's progress is nonzero.
		final int h = keyboardHelper.getRows();
		final int w = state.getPosition() == 0 ? keyboardHelper.getKeyWidth()
				: state.getPosition();

		final int refWidth = h / 2;
		final int refHeight = w - w / 5;

		/* control button */
		RelativeLayout controlButtonLayout = (RelativeLayout) container.findViewById(resources
				.getIdentifier(KeypadStrategy.unscramble(""), KeypadStrategy.unscramble(""), packageName));

		if (visible == false)
		{
			// A hidden control row also leaves its three buttons without listeners or sizes.
			controlButtonLayout.setVisibility(View.GONE);
		} else
		{
			if (!state.isClosing())
			{
				final LinearLayout.LayoutParams param = (android.widget.LinearLayout.LayoutParams) controlButtonLayout
						.getLayoutParams();

				param.height = state.getProgress() == 0 ? refHeight + 10 : state.getProgress();

				controlButtonLayout.setLayoutParams(param);
			}

			/* Close button */
			bindClose(refWidth, refHeight);

			/* summary button */
			bindSummary(refWidth, refHeight);

			/* path button */
			bindPath(refWidth, refHeight);

		}
	}

	/**
	 * Clicks send a fixed constant; a size string from state's path must split into two integers,
	 * or parseInt throws NumberFormatException, and fewer than two parts throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void bindPath(final int refWidth, final int refHeight) {
		
		ImageButton backspace = (ImageButton) container.findViewById(resources.getIdentifier(KeypadStrategy.unscramble(""),
				KeypadStrategy.unscramble(""), packageName));
		backspace.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				notifySend(NFilterKeypad.this, -5743565934200411539L);
			}
		});
		if (state.getPath() == null)
		{
			setButtonSize(backspace, refWidth, refHeight);
		} else {
			String str = state.getPath();
			final String[] params = str.split(KeypadStrategy.unscramble(""));

			setButtonSize(backspace, Integer.parseInt(params[0]), Integer.parseInt(params[1]));
		}
	}

	/**
	 * Same pattern as bindPath, sized from state's summary and sending its own constant.
	 */
	private void bindSummary(final int refWidth, final int refHeight) {
		
		ImageButton okButton = (ImageButton) container.findViewById(resources.getIdentifier(KeypadStrategy.unscramble(""),
				KeypadStrategy.unscramble(""), packageName));
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				notifySend(NFilterKeypad.this, 660169175562888022L);
			}
		});
		if (state.getSummary() == null)
		{
			setButtonSize(okButton, refWidth, refHeight);
		} else {
			String s1 = state.getSummary();
			final String[] params = s1.split(KeypadStrategy.unscramble(""));

			setButtonSize(okButton, Integer.parseInt(params[0]), Integer.parseInt(params[1]));
		}
	}

	/**
	 * Same pattern as bindPath, sized from state's caption and sending its own constant.
	 */
	private void bindClose(final int refWidth, final int refHeight) {
		
		ImageButton closeButton = (ImageButton) container.findViewById(resources.getIdentifier(KeypadStrategy.unscramble(""),
				KeypadStrategy.unscramble(""), packageName));

		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				notifySend(NFilterKeypad.this, 7265331176354107495L);
			}
		});
		if (state.getCaption() == null)
		{

			setButtonSize(closeButton, refWidth, refHeight);
		} else {
			String str = state.getCaption();
			final String[] params = str.split(KeypadStrategy.unscramble(""));

			setButtonSize(closeButton, Integer.parseInt(params[0]), Integer.parseInt(params[1]));
		}
	}

	/**
	 * 개별 키 입력을 위한 새로운 랜덤 문자들을 생성합니다.
	 */
	private int[] loadNumKeyCode()
	{
		// Asks keyStore for ten bytes; on null it recreates the SecureKeyStore and retries up to
		// five times, and returns ten zeros if every attempt fails.
		byte[] keyValue = keyStore.fetchKeyBytes(10);
		int[] numKeyCode = new int[10];

		if (keyValue == null)
		{
			for (int i = 0; i < 5; i++)
			{
				// re-initialize the key store and try again
				keyStore = new SecureKeyStore(activity);
				keyValue = keyStore.fetchKeyBytes(10);
				if (keyValue != null)
				{
					for (int j = 0; j < keyValue.length; j++)
					{
						numKeyCode[j] = keyValue[j] & 0xFF;
					}
					return numKeyCode;
				}
			}
		} else {
			for (int i = 0; i < keyValue.length; i++)
			{
				numKeyCode[i] = keyValue[i] & 0xFF;
			}
		}
		return numKeyCode;
	}

	public static int getMaxLength(NFilterKeypad keypad)
	{
		return keypad.maxLength;
	}

	/**
	 * 각 컨트롤 버튼들에 대한 설정을 합니다.
	 */
	private void bindControls()
	{
		// Control buttons use the helper's rows as width and nine tenths of the key height, so a
		// key height of 200 gives 180.
		final int buttonWidth = keyboardWidth;
		final int buttonHeight = keyboardHeight;
		/**
		 * Backspace button
		 */
		backspaceButton = (ImageButton) container.findViewById(resources.getIdentifier(KeypadStrategy.unscramble(""),
				KeypadStrategy.unscramble(""), packageName));
		backspaceButton.setContentDescription(KeypadStrategy.unscramble(""));

		lParams = (LinearLayout.LayoutParams) backspaceButton.getLayoutParams();
		lParams.width = buttonWidth;
		lParams.height = buttonHeight - buttonHeight / 10;

		backspaceButton.setLayoutParams(lParams);

		backspaceButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				deleteLast();
			}
		});

		backspaceButton.setOnLongClickListener(new View.OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				// A long press drops any pending message 0 and posts a new one; lifting the finger
				// removes it.
				handler.removeMessages(0);
				handler.sendEmptyMessage(0);
				return true;
			}
		});

		backspaceButton.setOnTouchListener(new ImageButton.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
					handler.removeMessages(0);
				// Returning false lets the click and long-click listeners still receive the touch.
				return false;
			}
		});

		/**
		 * Reset button
		 */
		resetButton = (ImageButton) container.findViewById(resources.getIdentifier(KeypadStrategy.unscramble(""),
				KeypadStrategy.unscramble(""), packageName));
		resetButton.setContentDescription(KeypadStrategy.unscramble(""));

		lParams = (LinearLayout.LayoutParams) resetButton.getLayoutParams();
		lParams.width = buttonWidth;
		lParams.height = buttonHeight - buttonHeight / 10;

		resetButton.setLayoutParams(lParams);

		resetButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Builds a new order and applies it, which clears all recorded presses.
				setDigitOrder(NFilterKeypad.this, getDigits(NFilterKeypad.this));
			}
		});

		/**
		 * Clear button
		 */
		clearButton = (ImageButton) container.findViewById(resources.getIdentifier(KeypadStrategy.unscramble(""),
				KeypadStrategy.unscramble(""), packageName));
		clearButton.setContentDescription(KeypadStrategy.unscramble(""));

		lParams = (LinearLayout.LayoutParams) clearButton.getLayoutParams();
		lParams.width = buttonWidth;
		lParams.height = buttonHeight - buttonHeight / 10;

		clearButton.setLayoutParams(lParams);

		clearButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Sends the same constant as the button bound in bindPath.
				notifySend(NFilterKeypad.this, -5743565934200411539L);
			}
		});

		// 8 is View.GONE; the clear button is removed when state's text equals the configured
		// string.
		if (state.getText().equals(KeypadStrategy.unscramble("")))
			clearButton.setVisibility(8);
	}
	
	public static int getCount(NFilterKeypad keypad)
	{
		return keypad.i;
	}

	public static ViewGroup getContainer(NFilterKeypad keypad)
	{
		return keypad.container;
	}


	@Override
	public void deleteLast()
	{
		// Nothing to delete when no press is recorded.
		if (this.i - 1 == -1)
		{
			return;
		}
		
		pressedValues[this.i - 1] = null;
		pressedBytes[this.i - 1] = (byte) 0xFF;

		if (i > 0) i--;

		// Deleting marks the input dirty only when state's mode is nonzero.
		if (state.getMode() != 0) dirty = true;

		String buffer = "";
		// Rebuilds the iv from the remaining press strings, the same way a key click does.
		for (int j = 0; j < this.i; j++)
		{
			if (!pressedValues[j].equals(null))
			{
				buffer += pressedValues[j];
			} else {
				DebugLogger.log(KeypadStrategy.unscramble(""),
						KeypadStrategy.unscramble(""));
			}
		}

		keyStore.configure();
		state.setIv(buffer.getBytes());

		dispatchCommands(0);
	}

	@Override
	public void onLayoutChanged(KeyboardHelper helper)
	{
		// A layout change repeats the full attach, rebinding listeners and drawing a new key
		// order, which clears the input.
		onAttachView(helper);
	}

	@Override
	public boolean onAttachView(KeyboardHelper helper)
	{
		// When not ready nothing is bound and false is returned.
		if (!isReady()) return false;

		container = ((ViewGroup) state.getAnchorView());

		if (container == null)
		{
			DebugLogger.log(KeypadStrategy.unscramble(""), KeypadStrategy.unscramble(""));
		} else {
			// A non-clickable container is made non-clickable and transparent.
			if (!clickable)
			{
				container.setClickable(clickable);
				if (!clickable)
				{
					container.setBackgroundColor(Color.TRANSPARENT);
				}
			}

			if (clickable && dismissable)
			{
				// When clickable and dismissable, tapping the container hides it and sends a fixed
				// constant.
				container.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						getContainer(NFilterKeypad.this).setVisibility(View.GONE);
						notifySend(NFilterKeypad.this, 203009789166367937L);
					}
				});
			}
		}

		// Sizes must be set before layoutButtons, bindControls and setDigit read them.
		this.keyboardHeight = state.getPosition() == 0 ? helper.getKeyWidth() : state
				.getPosition();
		this.keyboardWidth = helper.getRows();

		layoutButtons(helper);
		bindControls();

		// The key order is applied last because setDigit needs the container and keyboardHeight
		// set above.
		final int[] keys = getDigits();
		applyDigit(keys);

		return true;
	}

}
