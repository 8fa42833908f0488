/*
 * A digit keypad presenter that records each key press as an encoded entry and reports the running
 * input to listeners. onAttachView must run first: it finds and hides the container, records the
 * display height, schedules panel placement, wires the refresh, escape and delete buttons, and
 * loads a key order that bindButtons maps onto ten digit buttons. Each press writes slot count of
 * the parallel arrays segments and encodedBytes and stores the joined segments in state as the IV.
 * It then calls notifyListeners, which builds one CommandData per ResultListener from those
 * arrays. deleteLast and refreshKeys clear slots and notify again, so count is the shared cursor
 * for all of them.
 */
package com.melvivio.nfilter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.melvivio.nfilter.command.view.CommandData;
import com.melvivio.nfilter.command.view.ResultListener;
import com.melvivio.nfilter.util.DebugLogger;
import com.melvivio.nfilter.util.NFilterUtils;

public class SecureKeypad2 extends AnimationPresenter {

    /**
     * Set from state.isPaused(); when true, notifyListeners also puts the decoded input string
     * into the payload tag.
     */
    public boolean masked;

    /**
     * typedChars, segments and encodedBytes are parallel buffers indexed by entry position; count
     * is how many leading slots are filled, so the newest entry is at count - 1.
     */
    public char[] typedChars = null;
    public String[] segments = null;
    public byte[] encodedBytes = null;
    public int count = 0;

    /**
     * Replaced by the state's buffer size in the constructor; onKeyPressed ignores presses once
     * count reaches it.
     */
    public int maxLength = 18;

    public SecureKeypad2(Context context, FilterState state) {
        super(context, state);
        KeypadStrategy.unscramble("");
        CryptoSession.xorChars("");
        KeypadStrategy.unscramble("");
        CryptoSession.xorChars("");
        KeypadStrategy.unscramble("");
        CryptoSession.xorChars("");
        KeypadStrategy.unscramble("");
        CryptoSession.xorChars("");
        KeypadStrategy.unscramble("");
        CryptoSession.xorChars("");
        masked = false;
        container = null;
        panel = null;
        // keyHash is placed between the first key string and the encoded IV in the summary
        // whenever the state is not cancelled.
        keyHash = NFilterUtils.bytesToString(KeypadStrategy.unscramble("").getBytes());
        pendingUpdate = false;
        randomized = false;
        topOffset = 0;
        slotIndex = 0;
        rootView = null;
        pressedKey = -1;

        // Every buffer gets the same length as maxLength, so the count == maxLength check in
        // onKeyPressed keeps writes inside the arrays.
        int bufferSize = state.getBufferSize();
        this.maxLength = bufferSize;
        this.buttons = new ImageButton[10];
        this.segments = new String[bufferSize];
        this.encodedBytes = new byte[bufferSize];
        this.typedChars = new char[bufferSize];
        this.masked = state.isPaused();
        this.randomized = state.isActive();
        this.rootView = state.getRootView();

        // In resizable mode, the status bar height is added to the panel top in showPanelDelayed,
        // so the panel sits below the status bar.
        if (state.isResizable()) {
            this.slotIndex = NFilterUtils.getStatusBarHeight(this.activity);
        } else {
            this.slotIndex = 0;
        }
    }

    /**
     * container comes from rootView when not resizable and from the activity otherwise; in the
     * first case findViewByName searches only inside it. topOffset holds the display height.
     * pressedKey remembers the button held down in touch mode.
     */
    private ViewGroup container = null;
    private LinearLayout panel = null;
    private String keyHash;
    private boolean pendingUpdate = false;
    private boolean randomized = false;
    private int topOffset = 0;
    private int slotIndex = 0;
    private View rootView = null;
    private int pressedKey = -1;

    @SuppressLint("NewApi")
	private void showPanelDelayed() {
        this.panel = (LinearLayout) this.findViewByName(CryptoSession.xorChars(""));
        if (this.panel != null) {
            this.panel.setVisibility(4);
            this.panel.postDelayed(new Runnable() {
                public void run() {
                    SecureKeypad2.this.panel.setTop((int) (topOffset * 0.27 + slotIndex));
                    SecureKeypad2.this.panel.setVisibility(0);
                }
            }, 100L);
        }
    }

    /**
     * Linear search for the first position whose key equals value, or -1 if there is none; with
     * keys {3, 7, ...} and value 7 it returns 1.
     */
    private int indexOf(Integer value, int[] keys) {
        int result = -1;
        DebugLogger.log(KeypadStrategy.unscramble(""), CryptoSession.xorChars("") + value);

        for (int k = 0; k < keys.length; k++) {
            if (value.intValue() == keys[k]) {
                result = k;
                break;
            }
        }

        DebugLogger.log(KeypadStrategy.unscramble(""), CryptoSession.xorChars("") + result);
        return result;
    }

    /**
     * Stores the second character of char_value in the newest slot, then joins all non-'\0'
     * characters. The precondition is count >= 1 and char_value with at least two characters. For
     * example, with count 2 and a digest starting "3f", 'f' goes to typedChars[1].
     */
    private String collectChars(String char_value, int tag) {
        StringBuffer sb = new StringBuffer();
        NFilterUtils.getInstance().generateUnsignedValues(this.maxLength);

        this.typedChars[this.count - 1] = char_value.charAt(1);

        // Cleared slots hold '\0' (see deleteLast and refreshKeys), so they are skipped here.
        for (char c : this.typedChars) {
            if (c != '\0') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private void onKeyPressed(View v, int[] keys) {
        // Any press clears the flag that deleteLast may set, so the next payload reports enabled
        // false.
        this.pendingUpdate = false;
        if (this.maxLength == this.count) {
            return;
        }

        // Two bytes are read as unsigned values 0..255: i1 is expanded into a digit array, and i2
        // selects which of those digits is replaced by the pressed key.
        byte[] randomBytes = keyStore.getRange(1, 10);
        int i1 = (randomBytes[0] & 0xFF);
        int i2 = (randomBytes[1] & 0xFF);

        int[] tempRandom = keyStore.toDigits(i1);

        // In SHUFFLE mode the button tag holds the digit drawn on it, so indexOf turns it into its
        // position in keys; otherwise the tag already is the button index.
        if (KeypadMode.SHUFFLE.name().equals(state.getDefaultText())) {
            int keyIndex = indexOf((Integer) v.getTag(), keys);
            tempRandom[i2] = keyIndex;
            DebugLogger.log(KeypadStrategy.unscramble(""), CryptoSession.xorChars("") +
                    (Integer) v.getTag());
            DebugLogger.log(KeypadStrategy.unscramble(""), CryptoSession.xorChars("") +
                    v.getTag().toString());
        }
        else {
            tempRandom[i2] = (Integer) v.getTag();
        }

        // Joins the digits as decimal text, so {4, 0, 9} becomes "409"; this string becomes the
        // entry's segment.
        String mixedStr1 = "";
        for (int d : tempRandom) mixedStr1 += d + "";

        String mixedStr2 = "";
        // The prefix is repeated once per existing entry, and only byte number count of the
        // transformed result is kept as this entry's encoded byte.
        for (int i = 0; i < this.count; i++) mixedStr2 += KeypadStrategy.unscramble("");
        if (KeypadMode.SHUFFLE.name().equals(state.getDefaultText())) {
            int cipherIdx = (Integer) v.getTag();
            byte[] encrypted0 = (mixedStr2 + cipherIdx).getBytes();
            byte[] xored = NFilterUtils.getInstance().transformBytes(encrypted0);
            this.encodedBytes[this.count] = xored[this.count];
        }
        else {
            // In normal mode the tag is the button index, and keys[tag] is the key value at that
            // position.
            int keyVal = keys[(Integer) v.getTag()];
            byte[] padded = (mixedStr2 + keyVal).getBytes();
            byte[] xored = NFilterUtils.getInstance().transformBytes(padded);
            this.encodedBytes[this.count] = xored[this.count];
        }

        // Both arrays are written at the old count before it advances, so segments, encodedBytes
        // and typedChars stay aligned.
        this.segments[this.count] = mixedStr1;
        this.count++;

        // The joined segments of all entries become the state's IV, which notifyListeners reads
        // back through keyStore.encodeBytes.
        String collected = "";
        for (int i = 0; i < this.count; i++) {
            if (!this.segments[i].equals(null))
                collected += this.segments[i];
            else
                DebugLogger.log(CryptoSession.xorChars(""), KeypadStrategy.unscramble(""));
        }

        state.setIv(collected.getBytes());
        notifyListeners(0);
    }

    /**
     * In SHUFFLE mode slots show the fixed digits 1..9 and then 0 (i = 9 gives 0); otherwise they
     * show keys[i]. The drawable is named prefix + digit + suffix, and a slot with no such
     * drawable or no matching button is skipped. Buttons are looked up by name + (i + 1) only
     * while their cache entry is null.
     */
    private void bindButtons(final int[] keys) {
        DebugLogger.log(KeypadStrategy.unscramble(""), CryptoSession.xorChars(""));
        String prefix = KeypadStrategy.unscramble("");

        for (int i = 0; i < 10; i++) {
            int num;
            if (KeypadMode.SHUFFLE.name().equals(state.getDefaultText())) {
                num = (i == 9) ? 0 : (i + 1);
            } else {
                num = keys[i];
            }

            // getIdentifier returns 0 when nothing matches, which the check below treats as
            // missing.
            int resId = this.resources.getIdentifier(prefix + num + CryptoSession.xorChars(""),
                    KeypadStrategy.unscramble(""), this.packageName);
            if (resId <= 0) {
                DebugLogger.log(CryptoSession.xorChars(""),
                        KeypadStrategy.unscramble("") + prefix + num);
                continue;
            }

            if (this.buttons[i] == null) {
                this.buttons[i] = (ImageButton) findViewByName(
                        CryptoSession.xorChars("") + (i + 1));
            }
            if (this.buttons[i] == null) {
                DebugLogger.log(KeypadStrategy.unscramble(""),
                        CryptoSession.xorChars(""));
                continue;
            }

            // The tag set here must match how onKeyPressed reads it: the shown digit in SHUFFLE
            // mode, the slot index otherwise.
            if (KeypadMode.SHUFFLE.name().equals(state.getDefaultText())) {
                this.buttons[i].setTag(Integer.valueOf(num));
                DebugLogger.log(KeypadStrategy.unscramble(""),
                        CryptoSession.xorChars("") + keys[i]);
            } else {
                this.buttons[i].setTag(Integer.valueOf(i));
                DebugLogger.log(KeypadStrategy.unscramble(""),
                        CryptoSession.xorChars("") + i);
            }

            this.buttons[i].setContentDescription(String.valueOf(keys[i]));

            // In busy state the press is handled by hand: ACTION_DOWN highlights the button and
            // ACTION_UP clears it and records the key. Returning false lets the view still process
            // the event. Otherwise a plain click records the key.
            if (state.isBusy()) {
                this.buttons[i].setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // resolveKey turns the tag into a button index, which is kept so that
                            // ACTION_UP releases the same button.
                            pressedKey = resolveKey(10, (Integer) v.getTag());
                            buttons[pressedKey].setPressed(true);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            buttons[SecureKeypad2.this.pressedKey].setPressed(false);
                            onKeyPressed(v, keys);
                        }
                        return false;
                    }
                });
            } else {
                this.buttons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onKeyPressed(v, keys);
                    }
                });
            }

            // A failure to load the drawable is only logged; the button stays bound with its
            // listener.
            try {
                this.buttons[i].setImageDrawable(this.resources.getDrawable(resId));
            } catch (Exception e) {
                Log.i(KeypadStrategy.unscramble(""), CryptoSession.xorChars("") + e);
                DebugLogger.log(KeypadStrategy.unscramble(""),
                        CryptoSession.xorChars("") + i);
            }
        }
    }

    /**
     * A null key order is ignored. Otherwise the buttons are rebound, all filled slots are cleared
     * when visible is true, and listeners are notified, which sends an empty payload once count is
     * 0.
     */
    private void refreshKeys(int[] keys, boolean visible) {
        if (keys == null) return;
        bindButtons(keys);
        if (visible) {
            for (int i = 0; i < this.count; i += 1) {
                this.segments[i] = null;
                this.typedChars[i] = '\0';
                this.encodedBytes[i] = -1;
            }
            this.count = 0;
        }
        notifyListeners(0);
    }

    /**
     * Each listener gets its own CommandData carrying the signature, a fixed duration and
     * eventCode as timestamp. With no entries it gets an empty label, summary and footer and
     * status 0. Code 0 with entries gets the full payload. Any other code, such as the escape
     * code, gets only those base fields.
     */
    private void notifyListeners(long eventCode) {
        if (this.listeners == null) {
            return;
        }
        int i = this.listeners.size();
        for (int j = 0; j < i; j++) {
            ResultListener listener = this.listeners.elementAt(j);

            CommandData data = new CommandData();
            data.setData(state.getSignature());
            data.setDuration(-2516352365369848050L);
            data.setTimestamp(eventCode);

            if (this.count <= 0) {
                data.setLabel(null);
                data.setSummary("");
                data.setFooter("");
                data.setStatus(0);
            }
            else if (eventCode == 0) {
                // Copies only the filled slots, so the payload length equals count.
                byte[] rawBytes = new byte[this.count];
                for (int i1 = 0; i1 < this.count; i1++) {
                    rawBytes[i1] = this.encodedBytes[i1];
                }

                byte[] encodedData = NFilterUtils.getInstance().encodeBytes(rawBytes);
                String str = NFilterUtils.getInstance().decodeToString(encodedData);

                // The title is the hex encryption of the encoded bytes under the key store's key;
                // if that throws, the title stays unset and delivery continues.
                try {
                    byte[] tempkey = NFilterUtils.stringToBytes(keyStore.getKeyString());
                    data.setTitle(CryptoHelper.getInstance().encryptToHex(tempkey, encodedData));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Set from state.isActive(); only then are the raw encoded bytes exposed as the
                // label.
                if (this.randomized)
                    data.setLabel(NFilterUtils.bytesToString(rawBytes));

                data.setStatus(this.count);

                if (this.masked)
                    data.setTag(str);
                data.setEnabled(this.pendingUpdate);

                // str now holds the encoded IV, that is, the joined segments, and is no longer the
                // decoded input.
                str = keyStore.encodeBytes(state.getIv());

                // A cancelled state leaves keyHash out of the summary; otherwise it sits between
                // the first key string and the encoded IV.
                if (state.isCancelled()) {
                    data.setSummary(keyStore.getFirstKeyString() + str);

                    DebugLogger.log(KeypadStrategy.unscramble(""),
                            CryptoSession.xorChars("") + keyStore.getFirstKeyString());
                    DebugLogger.log(KeypadStrategy.unscramble(""),
                            CryptoSession.xorChars("") + str);
                }
                else {
                    data.setSummary(keyStore.getFirstKeyString() + this.keyHash + str);

                    DebugLogger.log(KeypadStrategy.unscramble(""),
                            CryptoSession.xorChars("") + keyStore.getFirstKeyString());
                    DebugLogger.log(KeypadStrategy.unscramble(""),
                            CryptoSession.xorChars("") +
                            new String(NFilterUtils.stringToBytes(this.keyHash)));
                    DebugLogger.log(KeypadStrategy.unscramble(""),
                            CryptoSession.xorChars("") + str);
                }
                // collectChars also writes the newest typedChars slot, so each notification adds
                // one digest character per entry to the footer.
                data.setFooter(collectChars(
                    NFilterUtils.getInstance().digestHex(new String(rawBytes)), this.count));

                // The encoded copy is zeroed after the title and tag have been derived from it.
                for (int i2 = 0; i2 < encodedData.length; i2 += 1) {
                    encodedData[i2] = 0;
                }
            }

            listener.onResult(data);
        }
    }

    /**
     * Reads ten bytes as unsigned key values. On a null read it replaces keyStore and retries up
     * to five times; if every try fails, the result is all zeros.
     */
    private int[] readKeyOrder() {
        int size = 10;
        int[] keys = new int[size];

        byte[] b = this.keyStore.fetchKeyBytes(size);
        if (b == null) {
            for (int attempt = 0; attempt < 5; attempt++) {
                this.keyStore = new SecureKeyStore(this.activity);
                b = this.keyStore.fetchKeyBytes(size);
                if (b != null) {
                    for (int k = 0; k < b.length; k++)
                        keys[k] = (b[k] & 0xFF);
                    break;
                }
            }
        } else {
            for (int k = 0; k < b.length; k++)
                keys[k] = (b[k] & 0xFF);
        }
        return keys;
    }

    /**
     * Wires the refresh button (new key order, input cleared), the escape button (notifies with a
     * non-zero code, hidden when visible) and the delete button. The delete button uses state
     * images, deletes one entry per click, sends handler message 0 on long press and removes it on
     * release, and is shown only when visible.
     */
    private void bindViews() {
        ImageButton btnRefresh = (ImageButton) findViewByName(KeypadStrategy.unscramble(""));
        if (btnRefresh != null) {
            btnRefresh.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    refreshKeys(readKeyOrder(), true);
                }
            });
        }

        ImageButton esc = (ImageButton) findViewByName(CryptoSession.xorChars(""));
        if (esc != null) {
            esc.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    notifyListeners(-5743565934200411539L);
                }
            });
            if (this.visible) {
                esc.setVisibility(View.GONE);
            }
        }

        ImageButton imageButton = (ImageButton) findViewByName(KeypadStrategy.unscramble(""));
        if (imageButton != null) {
            imageButton.setContentDescription(CryptoSession.xorChars(""));
            // Click sounds on the delete button are turned off while the state is connected.
            imageButton.setSoundEffectsEnabled(!state.isConnected());
            int resId = resolveId(state.getValues()[0], ResourceType.DRAWABLE);
            if (resId > 0) {
                imageButton.setImageResource(resId);
            }
            resId = resolveId(state.getValues()[1], ResourceType.DRAWABLE);
            if (resId > 0) {
                imageButton.setBackgroundResource(resId);
            }

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)imageButton.getLayoutParams();

            imageButton.setLayoutParams(layoutParams);
            imageButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    deleteLast();
                }
            });
            imageButton.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    handler.removeMessages(0);
                    handler.sendEmptyMessage(0);
                    return true;
                }
            });
            imageButton.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        handler.removeMessages(0);
                    }
                    return false;
                }
            });

            if (this.visible) {
                imageButton.setVisibility(View.VISIBLE);
                return;
            }
            imageButton.setVisibility(View.GONE);
        }
    }

    /**
     * The panel is placed after 100 ms and the container is revealed after 200 ms, so the
     * container appears once the panel is positioned.
     */
    private void layoutPanel() {
        showPanelDelayed();
        showContainerDelayed();
    }

    private void showContainerDelayed() {
        if (this.container != null) this.container.postDelayed(new Runnable() {
            public void run() {
                container.setVisibility(0);
            }
        }, 200);
    }

    @Override
    public void deleteLast() {
        if (this.count - 1 == -1) {
            return;
        }

        this.segments[this.count-1] = null;
        this.typedChars[this.count-1] = '\0';
        this.encodedBytes[this.count-1] = -1;

        if (this.count > 0)
            this.count -= 1;

        if (state.getMode() != 0)
            this.pendingUpdate = true;

        String str = "";
        for (int i = 0; i < this.count; i += 1) {
            if (!this.segments[i].equals(null))
                str += this.segments[i];
            else
                DebugLogger.log(CryptoSession.xorChars(""),
                        KeypadStrategy.unscramble(""));
        }

        keyStore.configure();
        state.setIv(str.getBytes());
        notifyListeners(0);
    }

    @Override
	public View findViewByName(String name) {
        if (!state.isResizable()) {
            return this.container.findViewById(this.resolveId(name, ResourceType.ID));
        } else {
            return super.findViewByName(name);
        }
    }

    @Override
	public void onLayoutChanged(KeyboardHelper helper) {
        layoutPanel();
    }

    @Override
    public boolean onAttachView(final KeyboardHelper helper) {
        if (!this.isReady()) {
            return false;
        }

        int id = this.resources.getIdentifier(CryptoSession.xorChars(""),
                KeypadStrategy.unscramble(""), this.packageName);
        DebugLogger.log(CryptoSession.xorChars(""),
                KeypadStrategy.unscramble("") + id + CryptoSession.xorChars("") + state.isResizable());

        if (!state.isResizable()) {
            this.container = (ViewGroup) this.rootView.findViewById(id);
        } else {
            this.container = (ViewGroup) this.activity.findViewById(id);
        }

        if (this.container != null) {
            this.container.setVisibility(View.INVISIBLE);
        }

        this.topOffset = NFilterUtils.getDisplaySize(this.context)[1];

        layoutPanel();
        bindViews();
        refreshKeys(readKeyOrder(), true);
        return true;
    }
}
