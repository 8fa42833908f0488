package com.melvivio.nfilter;

import android.view.View;

import java.util.HashMap;

import com.melvivio.nfilter.command.view.DismissListener;
import com.melvivio.nfilter.command.view.ResultListener;

/**
 * Holds a flat set of display, input, session and byte-array values that other code reads and
 * writes through plain getters and setters, with no checks, derivation or side effects beyond
 * assignment. A fresh instance reports the declared defaults, such as a delay of 100 and a retry
 * count of 10. Arrays, the label map, views and listeners are stored and returned by reference, so
 * everyone holding an instance shares those objects. clearViews drops the two listener references
 * and leaves the stored views in place.
 */
public class FilterState {
    /**
     * enabled, trusted, selected, shown, locked, resizable, clickable, landscape, scrollable and
     * inputEnabled start true. Every other primitive boolean here, including the uninitialized
     * pressed, hovered, active and finished, starts false.
     */
    private boolean busy = false;
    private float alpha = 0;
    private int offsetX = 0;
    private int offsetY = 0;
    private int flags = 0;
    /**
     * host, description, url, mimeType, encoding, tag, message, token, caption, summary and path
     * start null, as do label and title, so their getters return null until the matching setter
     * runs.
     */
    private String host = null;
    private String description = null;
    /**
     * Starts as a two-slot array of nulls. setKeys replaces the whole array instead of copying
     * into it, so afterwards its length is whatever the caller passed.
     */
    private String[] keys = new String[2];
    /**
     * Like keys, it holds two null slots until setValues swaps in the caller's array.
     */
    private String[] values = new String[2];
    private boolean connected = false;
    private boolean running = false;
    private boolean resizable = true;
    private boolean focused = false;
    private boolean clickable = true;
    private String url = null;
    private String mimeType = null;
    private boolean cached = false;
    private String encoding = null;
    private String tag = null;
    /**
     * Decoded once when the instance is built, and setDefaultText overwrites it with no further
     * decoding.
     */
    private String defaultText = XorStringDecoder.decode("");
    /**
     * Boxed, unlike the other flags, so setPending(null) is accepted and getPending then returns
     * null. Unboxing that result throws NullPointerException.
     */
    private Boolean pending = false;
    private byte[] payload = "".getBytes();
    private long timeoutValue = 2986451623921606016L;
    private String text = "";
    private boolean selected = true;
    private boolean shown = true;
    private boolean locked = true;
    private byte[] salt = "".getBytes();
    private String prefix = "";
    private byte[] iv = "".getBytes();
    /**
     * The getters report these defaults (bufferSize 64, mode 1, level 1, retryCount 10) until
     * replaced. The setters accept any int, including zero or negatives.
     */
    private int bufferSize = 64;
    private int mode = 1;
    private int level = 1;
    private int retryCount = 10;
    /**
     * errorCode, count, attempts, pageIndex, position, progress, index, total, theme, orientation
     * and state all start at 0, and nothing here bounds or increments them.
     */
    private int errorCode = 0;
    private int count = 0;
    private boolean ready = false;
    private boolean enabled = true;
    private boolean visible = false;
    private int attempts = 0;
    private boolean inputEnabled = true;
    private boolean trusted = true;
    private boolean checked = false;
    private boolean failed = false;
    private String hint = "";
    private int pageIndex = 0;
    private boolean expanded = false;
    private String message = null;
    private int position = 0;
    private String token = null;
    private boolean cancelled = false;
    private boolean loading = false;
    private boolean closing = false;
    private int progress = 0;
    private String caption = null;
    private String summary = null;
    private String path = null;
    private int index = 0;
    private boolean landscape = true;
    private boolean scrollable = true;
    private boolean dirty = false;
    private int total = 0;
    private int theme = 0;
    private int orientation = 0;
    private int state = 0;
    /**
     * Null until setIds. getIds returns the stored array itself, so callers must handle null, and
     * any change to the array is seen by every holder.
     */
    private int[] ids = null;
    /**
     * Set independently of viewCallback, but the two are cleared together by clearViews.
     */
    private ResultListener commandView;
    /**
     * Has no initializer, so getStartTime returns 0 until setStartTime is called.
     */
    private long startTime;
    /**
     * Null until setSignature, and stored and returned as the same array reference.
     */
    private byte[] signature;
    /**
     * rootView, contentView and anchorView are held as strong references and stay reachable as
     * long as this object does, since clearViews leaves them set.
     */
    private View rootView = null;
    private View contentView;
    private boolean pressed;
    private boolean hovered;
    private long delay = 100l;
    private View anchorView;
    private DismissListener viewCallback;
    private boolean active;
    /**
     * Null until setLabels. getLabels hands back that same map, so callers must null-check it and
     * share its entries.
     */
    private HashMap<Integer, String> labels = null;
    private String label;
    private String title;
    private boolean finished;

    public int getCount() {
        return count;
    }

    public void setSpacing(int spacing) {
    }

    public boolean isRunning() {
        return running;
    }

    public String getText() {
        return text;
    }

    public void setSubtitle(String subtitle) {
    }

    public int getState() {
        return this.state;
    }

    public void setDefaultText(String text) {
        this.defaultText = text;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getCaption() {
        return this.caption;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public boolean isTrusted() {
        return trusted;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setFooter(String footer) {
    }

    public int getProgress() {
        return this.progress;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getPath() {
        return path;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public String getHost() {
        return host;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getHint() {
        return hint;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public void setAnimated(boolean animated) {
    }

    public int getOffsetX() {
        return offsetX;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * Reads the finished flag written by setFinished. No separate paused state is kept.
     */
    public boolean isPaused() {
        return this.finished;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getMode() {
        return mode;
    }

    public boolean isInputEnabled() {
        return inputEnabled;
    }

    public View getAnchorView() {
        return anchorView;
    }

    public long getTimeoutValue() {
        return timeoutValue;
    }

    public String getPrefix() {
        return prefix;
    }

    public DismissListener getViewCallback() {
        return viewCallback;
    }

    public View getRootView() {
        return rootView;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public ResultListener getCommandView() {
        return commandView;
    }

    public String getUrl() {
        return url;
    }

    public void setClosing(boolean closing) {
        this.closing = closing;
    }

    public Boolean getPending() {
        return pending;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean isClickable() {
        return clickable;
    }

    public String getDescription() {
        return description;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public HashMap<Integer, String> getLabels() {
        return labels;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public String getEncoding() {
        return encoding;
    }

    /**
     * Clears only commandView and viewCallback, so a later getCommandView or getViewCallback
     * returns null while the view getters still return their views.
     */
    public void clearViews() {
        this.commandView = null;
        this.viewCallback = null;
    }

    public void setIconName(String iconName) {
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public void setTrusted(boolean trusted) {
        this.trusted = trusted;
    }

    /**
     * Sets both offsets in one call. Neither has its own setter, though getOffsetX and getOffsetY
     * read them separately.
     */
    public void setOffsets(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Stores the caller's array directly, so later writes to that array change what getKeys
     * returns.
     */
    public void setKeys(String keys[]) {
        this.keys = keys;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Accepts any long, including zero or negative values, and nothing in this class interprets
     * it.
     */
    public void setTimeoutValue(long value) {
        this.timeoutValue = value;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public int getLevel() {
        return level;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public byte[] getSalt() {
        return salt;
    }

    public String getTitle() {
        return title;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setViewCallback(DismissListener viewCallback) {
        this.viewCallback = viewCallback;
    }

    public String[] getKeys() {
        return keys;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setCommandView(ResultListener commandView) {
        this.commandView = commandView;
    }

    public void setLocale(String locale) {
    }

    public void setBackground(String backgroundPath) {
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setPending(Boolean pending) {
        this.pending = pending;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    public boolean isResizable() {
        return resizable;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setLabels(HashMap<Integer, String> labels) {
        this.labels = labels;
    }

    public int getAttempts() {
        return this.attempts;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTheme() {
        return theme;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setIds(int[] ids) {
        this.ids = ids;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isLoading() {
        return this.loading;
    }

    public void setHovered(boolean hovered) {
        this.hovered = hovered;
    }

    public int getTotal() {
        return this.total;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public byte[] getPayload() {
        return payload;
    }

    public boolean isPressed() {
        return pressed;
    }

    public long getDelay() {
        return delay;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public int[] getIds() {
        return ids;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public View getContentView() {
        return contentView;
    }

    public int getOrientation() {
        return orientation;
    }

    public String[] getValues() {
        return values;
    }

    public boolean isActive() {
        return active;
    }

    public String getTag() {
        return this.tag;
    }

    public String getMessage() {
        return this.message;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public String getLabel() {
        return this.label;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public boolean isHovered() {
        return hovered;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public void setFilter(String filter) {
    }

    public void setSuggested(boolean suggested) {
    }

    public boolean isClosing() {
        return this.closing;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public void setSalt(byte[] salt) {
        this.salt = salt;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isCached() {
        return cached;
    }

    public byte[] getIv() {
        return iv;
    }

    public boolean isFailed() {
        return failed;
    }

    public String getSummary() {
        return this.summary;
    }

    public int getFlags() {
        return flags;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setDensity(int density) {
    }

    public boolean isShown() {
        return this.shown;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setResizable(boolean resizable) {
        this.resizable = resizable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setMessage(String str) {
        this.message = str;
    }

    public boolean isLocked() {
        return locked;
    }

    public String getDefaultText() {
        return defaultText;
    }

    public void setHighlighted(boolean highlighted) {
    }
}
