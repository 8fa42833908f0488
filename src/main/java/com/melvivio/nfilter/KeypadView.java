/*
 * A numeric keypad presenter that shows ten digit keys in an order taken from a key store, records
 * each press and reports the entry state to every registered listener. onAttachView runs setup in
 * order: it finds the anchor view, sizes the three action buttons, wires the delete and refresh
 * controls, then loads a key map and binds the digit buttons. Each digit press adds one entry to
 * values and keyBytes at index count, rebuilds the IV in the shared FilterState from values, and
 * calls sendKeyEvent(0). deleteLast undoes the newest entry in the same way.
 */
package com.melvivio.nfilter;

import android.content.Context;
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

public class KeypadView extends AnimationPresenter {
	public KeypadView(Context context, FilterState state) {
		super(context, state);
		NFilterUtils nfUtils = NFilterUtils.getInstance();
		nfUtils.bytesToString(XorKeyDecoder .decode("").getBytes());
		refreshButton = null;
		deleteButton = null;

		// maxLength sizes values and keyBytes, and the click handler ignores presses once count
		// reaches it, so an entry index never passes the arrays' end.
		this.maxLength = state.getBufferSize();
		// Holds the ten digit buttons; bindButtons looks each one up on first use and reuses it on
		// later rebinds.
		this.buttons = new NFilterButton[10];
		this.values = new String[maxLength];

		this.keyBytes = new byte[maxLength];
	}

	private ImageButton refreshButton;

	private ViewGroup parentView;
	/**
	 * values[i] is the digit string built for press i and keyBytes[i] the byte derived from it;
	 * only indices below count hold entries, and cleared slots are null and -1.
	 */
	private String[] values = null;
	private byte[] keyBytes = null;
	private int count = 0;
	private int maxLength = 64, buttonHeight = 50;
	private LinearLayout.LayoutParams layoutParams = null;

	private String[] labels = new String[] {
			XorKeyDecoder .decode(""),
			XorStringDecoder
					.decode(""),
			XorKeyDecoder .decode(""),
			XorStringDecoder .decode(""),
			XorKeyDecoder .decode(""),
			XorStringDecoder
					.decode(""),
			XorKeyDecoder .decode(""),
			XorStringDecoder.decode(""),
			XorKeyDecoder .decode(""),
			XorStringDecoder.decode("")
	};

	private ImageButton deleteButton;

	private int minSize = 0;
	/**
	 * locked is cleared by every digit press and set by deleteLast when the state's mode is
	 * nonzero; sendKeyEvent passes it on as the enabled flag.
	 */
	private boolean locked = false;
	private boolean full = false;

	/**
	 * Concatenates count randomly picked labels, so the footer grows by one pick per entry; a
	 * count of 0 returns the empty string.
	 */
	private String randomLabels(int count) {
		String mapStr = "";
		int temp = 0;
		for (int i = 0; i < count; i++) {
			temp = (int) (Math.random() * (labels.length - 1));
			if (mapStr.equals("")) {
				mapStr = labels[temp];
			} else {
				mapStr = mapStr + labels[temp];
			}
		}
		return mapStr;
	}

	private void setButtonSize(ImageButton view, int width, int height) {
		// No resizing while the state is closing; the cast expects the button's parent to be a
		// RelativeLayout.
		if (state.isClosing())
			return;
		RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		lparam.width = width;
		lparam.height = height;
		view.setLayoutParams(lparam);
	}

	/** The control row's height: the key height less its share for the given divisor, at least min. */
	private int computeSize(KeyboardHelper constraints, int divisor, int min) {
		int keyHeight = constraints.getKeyWidth();
		// For example, a key width of 100 and a divisor of 5 gives 100 - 20 = 80, unless min is
		// larger.
		return Math.max(min, keyHeight - keyHeight / divisor);
	}

	/**
	 * For each of the ten slots, resolves the drawable named by the prefix plus keymap[i] and
	 * skips the slot if it is missing; otherwise sets the button's height, tag, description, click
	 * handler, image and optional background.
	 */
	private void bindButtons(int[] keymap) {
		DebugLogger
				.log(XorStringDecoder.decode(""),
						 XorKeyDecoder .decode(""));

		String btnPrefix = XorStringDecoder.decode("");

		for (int i = 0; i < 10; i++) {
			int id = resources.getIdentifier(btnPrefix + keymap[i],
					 XorKeyDecoder .decode(""), packageName);
			if (id <= 0) {
				DebugLogger .log(XorStringDecoder.decode(""),
						 XorKeyDecoder .decode("") + btnPrefix
								+ keymap[i]);
				continue;
			}

			if (this.buttons[i] == null) {
				int buttonId = resources .getIdentifier(XorStringDecoder .decode("")
						+ (i + 1), XorKeyDecoder .decode(""), packageName);
				this.buttons[i] = (NFilterButton) this.parentView
						.findViewById(buttonId);

			}

			if (this.buttons[i] == null) {
				DebugLogger.log(XorStringDecoder.decode(""),
						 XorKeyDecoder .decode(""));
			}

			layoutParams = (LinearLayout.LayoutParams) this.buttons[i]
					.getLayoutParams();
			layoutParams.height = this.buttonHeight;
			this.buttons[i].setLayoutParams(layoutParams);
			// The tag stores the slot position i, not the digit; the click handler reads it back
			// to find keymap[i].
			this.buttons[i].setTag(Integer.valueOf(i));
			DebugLogger .log(XorStringDecoder.decode(""),
					 XorKeyDecoder .decode("") + i);
			this.buttons[i]
					.setContentDescription(String.valueOf(keymap[i]));

			this.buttons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					locked = false;

					byte[] res;
					// A full buffer ignores the press: no entry is stored and no event is sent.
					if (KeypadView.this.maxLength == KeypadView.this.count) {
						return;
					}
					// The first of the two bytes, masked to 0..255, is expanded into a digit
					// array; the second picks which element of that array is replaced by the
					// pressed slot's index.
					res = KeypadView.this.keyStore.getRange(1, 10);
					int last = res[0] & 0xFF;
					int t = res[1] & 0xFF;

					int[] km = KeypadView.this.keyStore.toDigits(last);
					km[t] = ((Integer) view.getTag()).intValue();

					// For example, km = {4, 2}, t = 1 and a press on slot 6 give {4, 6} and the
					// string "46".
					String str = "";
					for (int i = 0; i < km.length; i++) {
						str += km[i] + "";
					}
					// Derives the entry byte from the ASCII text of the digit shown on the pressed
					// key, for example "7".getBytes() when keymap[tag] is 7.
					KeypadView.this.keyBytes[KeypadView.this.count] = NFilterUtils
							.getInstance()
							.decodeBytes(((keymap[((Integer) view.getTag())
									.intValue()] + "").getBytes()))[0];

					KeypadView.this.values[KeypadView.this.count] = str;
					KeypadView.this.count++;
					str = "";
					// The IV is rebuilt from all entries so far, so it always reflects
					// values[0..count-1] in order.
					for (int i = 0; i < KeypadView.this.count; i++) {
						if (!KeypadView.this.values[i].equals(null)) {
							str += KeypadView.this.values[i];
						} else {
							DebugLogger
									.log(NetworkHelper.xorDecode(""),
											 XorStringDecoder .decode(""));
						}
					}

					state.setIv(str.getBytes());
					KeypadView.this.sendKeyEvent(0);
				}
			});

			// 이미지 설정 부분
			try {
				this.buttons[i].setImageDrawable(resources.getDrawable(id));

				if (state.getMessage() != null) {
					DebugLogger
							.log(XorStringDecoder
									.decode(""),
									 XorKeyDecoder .decode("")
											+ state.getMessage());
					id = resources.getIdentifier(state.getMessage(),
							 XorStringDecoder.decode(""),
							packageName);
					if (id != 0) {
						this.buttons[i].setBackgroundResource(id);
					}
				}
			} catch (Exception e) {
				DebugLogger .log(XorKeyDecoder .decode(""),
						 XorStringDecoder .decode("") + i);
			}
		}
	}

	/**
	 * A null key map leaves the buttons and entries unchanged and sends no event. When the flag is
	 * true, every stored entry is cleared and count goes back to 0 before the update event.
	 */
	private void updateKeys(int[] keymap, boolean paramBoolean) {
		if (keymap == null) {
			return;
		}

		bindButtons(keymap);
		if (paramBoolean) {
			for (int i = 0; i < this.count; i++) {
				this.values[i] = null;
				this.keyBytes[i] = -1;
			}
			this.count = 0;
		}
		sendKeyEvent(0);
	}

	/**
	 * Turns ten key-store bytes into unsigned values 0..255 for use as the key map.
	 */
	private int[] loadKeys() {
		int[] result = new int[10];
		byte[] keyBytes = this.keyStore.fetchKeyBytes(10);
		if (keyBytes == null) {
			// If the store returns null, up to five new SecureKeyStore instances are tried, each
			// replacing the keyStore field; if none succeeds, the result is all zeros.
			for (int i = 0; i < 5; i++) {
				this.keyStore = new SecureKeyStore(activity);
				keyBytes = this.keyStore.fetchKeyBytes(10);
				if (keyBytes != null) {
					for (int j = 0; j < keyBytes.length; j++) {
						result[j] = (keyBytes[j] & 0xFF);
					}
					return result;
				}
			}
			return result;
		}
		for (int i = 0; i < keyBytes.length; i++) {
			result[i] = (keyBytes[i] & 0xFF);
		}
		return result;
	}

	/**
	 * Builds a fresh CommandData for every listener. With entries present, only id 0 fills label,
	 * status, summary and footer; the action ids then send only data, duration and timestamp. With
	 * no entries, label, summary, footer and status are cleared whatever the id.
	 */
	private void sendKeyEvent(long id) {
		int nSize = listeners.size();
		for (int i = 0; i < nSize; i++) {
			ResultListener listener = (ResultListener) listeners.elementAt(i);
			CommandData data = new CommandData();
			data.setData(state.getSignature());
			data.setDuration(-2516352365369848050L);
			data.setTimestamp(id);
			if (this.count > 0) {
				if (id == 0) {
					// Copies just the first count bytes, so encoding sees only real entries and
					// not cleared slots.
					byte[] tmp = new byte[this.count];
					for (int j = 0; j < this.count; j++) {
						tmp[j] = this.keyBytes[j];
					}
					String label = NFilterUtils.getInstance()
							.decodeToString(
									NFilterUtils.getInstance().encodeBytes(tmp));
					data.setLabel(label);
					data.setStatus(this.count);
					if (this.full)
						data.setTag(label);

					data.setEnabled(this.locked);

					String encodedIv = this.keyStore.encodeBytes(state.getIv());
					NFilterUtils nfUtils = NFilterUtils.getInstance();
					String noMsg = NFilterUtils
							.bytesToString(XorStringDecoder .decode(
									"").getBytes());

					// The summary is the key store's first key string followed by the encoded IV;
					// when the state is not cancelled, noMsg is inserted between them.
					if (state.isCancelled()) {
						data.setSummary(this.keyStore.getFirstKeyString()
								+ encodedIv);
					} else {
						data.setSummary(this.keyStore.getFirstKeyString()
								+ noMsg + encodedIv);
						DebugLogger.log(XorKeyDecoder .decode(""),
								 XorStringDecoder .decode(""));
						DebugLogger.log(XorKeyDecoder .decode(""),
								 XorStringDecoder .decode(""));
					}
					data.setFooter(randomLabels(this.count));
				}
			} else {
				data.setLabel(null);
				data.setSummary("");
				data.setFooter("");
				data.setStatus(0);
			}

			listener.onResult(data);
		}
	}

	/**
	 * Sizes the button container and the three action buttons and gives each button its own event
	 * id. The height comes from the state's position, or from computeSize with divisor 5 when
	 * position is 0, and is reduced by 10. The width is rows - rows / 2, for example 7 - 3 = 4.
	 */
	private void layoutButtons(KeyboardHelper constraints) {
		int rows = constraints.getRows();
		int height;

		if (state.getPosition() == 0) {
			height = this.computeSize(constraints, 5, this.minSize);
		} else {
			height = state.getPosition();
		}

		int width = rows - rows / 2;

		height -= 10;

		int id = resources.getIdentifier(
				 XorKeyDecoder .decode(""),
				 XorStringDecoder .decode(""),
				this.packageName);
		ViewGroup buttonLayout = (ViewGroup) this.parentView.findViewById(id);
		// When not visible, the container is set to GONE (8) and the action buttons get no
		// listeners.
		if (!this.visible) {
			buttonLayout.setVisibility(8);
			return;
		}

		if (!state.isClosing()) {
			LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) buttonLayout
					.getLayoutParams();
			// A nonzero progress overrides the container height; otherwise the height + 10 undoes
			// the earlier subtraction.
			p2.height = (state.getProgress() == 0 ? height + 10 : state
					.getProgress());
			buttonLayout.setLayoutParams(p2);
		}

		id = resources
				.getIdentifier(
						 XorKeyDecoder .decode(""),
						 XorStringDecoder .decode(""),
						this.packageName);
		ImageButton buttonFirst = (ImageButton) this.parentView
				.findViewById(id);
		buttonFirst.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendKeyEvent(7265331176354107495L);
			}
		});

		// A caption string overrides the computed size: it is split into two parts, parsed as
		// width then height, and fewer than two numeric parts throws.
		if (state.getCaption() == null) {
			setButtonSize(buttonFirst, width, height);
		} else {
			String[] dim = state.getCaption().split(
					 XorKeyDecoder .decode(""));
			setButtonSize(buttonFirst, Integer.parseInt(dim[0]),
					Integer.parseInt(dim[1]));
		}

		id = resources
				.getIdentifier(
						 XorStringDecoder .decode(""),
						 XorKeyDecoder .decode(""),
						this.packageName);
		ImageButton buttonSecond = (ImageButton) this.parentView
				.findViewById(id);
		buttonSecond.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendKeyEvent(660169175562888022L);
			}
		});

		if (state.getSummary() == null) {
			setButtonSize(buttonSecond, width, height);
		} else {
			String[] dim = state.getSummary().split(
					XorStringDecoder .decode(""));
			setButtonSize(buttonSecond, Integer.parseInt(dim[0]),
					Integer.parseInt(dim[1]));
		}

		id = resources.getIdentifier(
				 XorKeyDecoder .decode(""),
				 XorStringDecoder .decode(""),
				this.packageName);
		ImageButton buttonThird = (ImageButton) this.parentView
				.findViewById(id);
		buttonThird.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendKeyEvent(-5743565934200411539L);
			}
		});

		if (state.getPath() == null) {
			setButtonSize(buttonThird, width, height);
		} else {
			String[] dim = state.getPath().split(
					 XorKeyDecoder .decode(""));
			setButtonSize(buttonThird, Integer.parseInt(dim[0]),
					Integer.parseInt(dim[1]));
		}
	}

	/**
	 * Finds the delete and refresh buttons in parentView and gives them the current buttonHeight
	 * and their handlers.
	 */
	private void bindControls() {
		int id = resources.getIdentifier(
				 XorStringDecoder .decode(""),
				 XorKeyDecoder .decode(""),
				this.packageName);
		deleteButton = (ImageButton) this.parentView.findViewById(id);
		this.deleteButton
				.setContentDescription(XorStringDecoder.decode(""));
		layoutParams = (LinearLayout.LayoutParams) this.deleteButton.getLayoutParams();
		layoutParams.height = this.buttonHeight;
		this.deleteButton.setLayoutParams(layoutParams);
		this.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				KeypadView.this.deleteLast();
			}
		});

		this.deleteButton
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						// Removes any pending message 0 before posting a new one, so only one is
						// queued at a time.
						KeypadView.this.handler.removeMessages(0);
						KeypadView.this.handler.sendEmptyMessage(0);
						return true;
					}
				});

		this.deleteButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Lifting the finger removes the pending message 0; returning false lets the click
				// and long-click listeners still receive the event.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					KeypadView.this.handler.removeMessages(0);
				}
				return false;
			}
		});

		id = resources.getIdentifier(XorKeyDecoder .decode(""),
				 XorStringDecoder .decode(""), packageName);
		this.refreshButton = (ImageButton) this.parentView.findViewById(id);
		this.refreshButton
				.setContentDescription(XorKeyDecoder .decode(""));
		layoutParams = (LinearLayout.LayoutParams) this.refreshButton.getLayoutParams();
		layoutParams.height = this.buttonHeight;
		this.refreshButton.setLayoutParams(layoutParams);
		this.refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Refresh loads a new key map, rebinds every digit key and clears all entries.
				KeypadView.this.updateKeys(KeypadView.this.loadKeys(), true);
			}
		});
	}

	@Override
	public void deleteLast() {
		// With no entries there is nothing to remove, but listeners still receive an update.
		if (this.count - 1 == -1) {
			sendKeyEvent(0);
			return;
		}
		this.values[(this.count - 1)] = null;
		this.keyBytes[(this.count - 1)] = -1;
		if (this.count > 0) {
			this.count -= 1;
		}
		if (state.getMode() != 0) {
			this.locked = true;
		}

		String str = "";
		for (int i = 0; i < this.count; i++) {
			if (!this.values[i].equals(null)) {
				str += this.values[i];
			} else {
				DebugLogger
						.log(XorStringDecoder.decode(""),
								 XorKeyDecoder .decode(""));
			}
		}

		// The key store is reconfigured before the shortened IV is stored and reported.
		this.keyStore.configure();
		state.setIv(str.getBytes());
		sendKeyEvent(0);
	}

	@Override
	public void onLayoutChanged(KeyboardHelper constraints) {
		// A layout change reruns the whole attach sequence, which also clears entered digits.
		onAttachView(constraints);
	}

	@Override
	public boolean onAttachView(KeyboardHelper constraints) {
		// Returns false when the presenter is not ready or the anchor view is missing; otherwise
		// the view is set up and true is returned.
		if (!isReady()) {
			return false;
		}

		this.parentView = (ViewGroup) state.getAnchorView();
		if (this.parentView == null) {
			DebugLogger.log(
					XorStringDecoder.decode(""),
					 XorKeyDecoder .decode(""));
			return false;
		}

		if (state.isLoading()) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) parentView
					.getLayoutParams();
			DebugLogger.log(XorStringDecoder.decode(""),
					 XorKeyDecoder .decode("")
							+ params.topMargin);
			DebugLogger.log(XorStringDecoder.decode(""),
					 XorKeyDecoder .decode("")
							+ constraints.getWidth());
			// While loading, the top margin is set to the negative of the constraint width, moving
			// the view up by that amount.
			params.topMargin = -constraints.getWidth();
			parentView.setLayoutParams(params);
		}

		if (!clickable) {
			this.parentView.setClickable(clickable);
			this.parentView.setBackgroundColor(0);
		}

		if (clickable && dismissable) {
			// A tap on the background hides the keypad (GONE) and sends a dedicated event id to
			// listeners.
			this.parentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					parentView.setVisibility(8);
					KeypadView.this
							.sendKeyEvent(203009789166367937L);
				}
			});
		}
		if (state.getPosition() == 0) {
			this.buttonHeight = constraints.getKeyWidth();
		} else {
			this.buttonHeight = state.getPosition();
		}

		// layoutButtons, bindControls and updateKeys all read parentView and buttonHeight, so both
		// must be set before these calls.
		layoutButtons(constraints);
		bindControls();
		updateKeys(loadKeys(), true);
		return true;
	}
}
