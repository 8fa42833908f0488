/*
 * Works out keypad grid metrics from the screen: how many rows of a given cell height fit in the
 * available height, and how wide each key should be for a given column count. Each constructor
 * picks where width and height come from (measured display, a scaled tablet size, fixed values or
 * a forced height) and then calls refreshConfig. refreshConfig reads the orientation, reloads the
 * size unless deferredInit is set, and records density and a layout name. Rows and key width stay
 * zero until setGrid supplies a nonzero cell height and column count; refresh, onResume and
 * setScreenMode rerun refreshConfig and then recalculate.
 */
package com.melvivio.nfilter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import com.melvivio.nfilter.util.DebugLogger;
import com.melvivio.nfilter.util.NFilterUtils;

public class KeyboardHelper {
    /**
     * Set from the context cast to Activity; most methods prefer it over context when it is
     * non-null, and the tablet constructor path sets only this field, leaving context null.
     */
    private Activity activity;
    /**
     * Set on every constructor path except the tablet branch of the four-argument constructor,
     * which leaves it null; the non-tablet branch sets only this field, leaving activity null.
     */
    private Context context;
    private int height;
    private int width;
    /**
     * Display density scale factor, copied from DisplayMetrics.density in updateDisplayInfo; it is
     * logged but not used in any calculation here.
     */
    private float hdpi;
    private int densityDpi;
    /**
     * Number of whole cellHeight rows that fit in height, written only by recalculate.
     */
    private int rows;
    /**
     * Pixel height of one keypad row as passed to setGrid; while it is zero, recalculate returns
     * early, which also keeps computeRowCount from dividing by zero.
     */
    private int cellHeight;
    /**
     * Key count per row as passed to setGrid; zero also stops recalculate, so the width methods
     * never divide by it.
     */
    private int columns;
    private int keyWidth;
    /**
     * rows divided by two with integer division, so 7 rows give 3.
     */
    private int halfRows;
    /**
     * Per-key margin in dp; computeKeyWidth converts it to pixels and subtracts it from each key's
     * share.
     */
    private int margin;
    /**
     * Set to 2 by refreshConfig, which is Configuration.ORIENTATION_LANDSCAPE, and compared with
     * orientation to choose the key width formula.
     */
    public int landscape;
    public int orientation;
    /**
     * When true, refreshConfig skips loadScreenSize, so width and height set by a constructor or
     * by adjustDimensions are kept instead of being replaced by the measured display.
     */
    private boolean deferredInit;
    private String layoutName;
    /**
     * When nonzero, loadScreenSize uses this instead of the measured height; the width is still
     * measured.
     */
    private int forcedHeight;

    /**
     * Measures the display through refreshConfig, since deferredInit stays false; the Activity
     * cast throws ClassCastException for any context that is not an Activity.
     */
    public KeyboardHelper(Context context) {
        this.activity = null;
        this.context = null;
        this.height = 0;
        this.width = 0;
        this.hdpi = 1.0f;
        this.densityDpi = 0;
        this.rows = 0;
        this.cellHeight = 0;
        this.columns = 0;
        this.keyWidth = 0;
        this.halfRows = 0;
        this.margin = 10;
        this.deferredInit = false;
        this.layoutName = "";
        this.forcedHeight = 0;
        DebugLogger.log(SecureInputLayout.xorDecode(""), XorKeyDecoder.decode(""));
        this.activity = (Activity) context;
        this.context = context;
        this.refreshConfig();
    }

    /**
     * The width and height assigned here survive only when deferred is true; otherwise
     * refreshConfig replaces them with the measured display size.
     */
    public KeyboardHelper(Context context, boolean deferred, float screenPercent, boolean isTablet) {
        this.activity = null;
        this.context = null;
        this.height = 0;
        this.width = 0;
        this.hdpi = 1.0f;
        this.densityDpi = 0;
        this.rows = 0;
        this.cellHeight = 0;
        this.columns = 0;
        this.keyWidth = 0;
        this.halfRows = 0;
        this.margin = 10;
        this.deferredInit = false;
        this.layoutName = "";
        this.forcedHeight = 0;
        DebugLogger.log(XorKeyDecoder.decode(""), new StringBuilder().insert(0, SecureInputLayout.xorDecode("")).append(this.width).append(XorKeyDecoder.decode("")).append(this.height).append(SecureInputLayout.xorDecode("")).append(isTablet).toString());
        // Tablet path: keeps the raw first dimension as height and doubles the scaled second one
        // as width. With raw {1200, 1920} and screenPercent 0.4, computeScaledSize gives {1200,
        // 768}, so width is 1536 and height 1200.
        if (isTablet) {
            this.activity = (Activity) context;
            this.deferredInit = deferred;
            int[] bounds = this.computeScaledSize(screenPercent);
            this.width = bounds[1] * 2;
            this.height = bounds[0];
        } else {
            // Non-tablet path takes the size from resource DisplayMetrics and, unlike the tablet
            // path, does not cast the context to Activity.
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            this.width = metrics.widthPixels;
            this.height = metrics.heightPixels;
            this.context = context;
            this.deferredInit = deferred;
        }
        this.refreshConfig();
    }

    /**
     * The fixed width and height are kept only when deferred is true; with false, refreshConfig
     * measures the display and overwrites both.
     */
    public KeyboardHelper(Context context, boolean deferred, int fixedWidth, int fixedHeight) {
        this.activity = null;
        this.context = null;
        this.height = 0;
        this.width = 0;
        this.hdpi = 1.0f;
        this.densityDpi = 0;
        this.rows = 0;
        this.cellHeight = 0;
        this.columns = 0;
        this.keyWidth = 0;
        this.halfRows = 0;
        this.margin = 10;
        this.deferredInit = false;
        this.layoutName = "";
        this.forcedHeight = 0;
        DebugLogger.log(SecureInputLayout.xorDecode(""), XorKeyDecoder.decode(""));
        this.activity = (Activity) context;
        this.context = context;
        this.deferredInit = deferred;
        this.height = fixedHeight;
        this.width = fixedWidth;
        this.refreshConfig();
    }

    /**
     * deferredInit stays false, so refreshConfig calls loadScreenSize, which applies forcedHeight
     * if it is nonzero and measures the width.
     */
    public KeyboardHelper(Context context, int forcedHeight) {
        this.activity = null;
        this.context = null;
        this.height = 0;
        this.width = 0;
        this.hdpi = 1.0f;
        this.densityDpi = 0;
        this.rows = 0;
        this.cellHeight = 0;
        this.columns = 0;
        this.keyWidth = 0;
        this.halfRows = 0;
        this.margin = 10;
        this.deferredInit = false;
        this.layoutName = "";
        this.forcedHeight = 0;
        DebugLogger.log(XorKeyDecoder.decode(""), SecureInputLayout.xorDecode(""));
        this.activity = (Activity) context;
        this.context = context;
        this.forcedHeight = forcedHeight;
        this.refreshConfig();
    }

    /**
     * Rounds the height down to a whole number of cells. With height 1000 and cellHeight 120:
     * remainder 40, usable height 960, extra space 40, and 960 / 120 gives 8 rows.
     */
    private int computeRowCount() {
        int windowHeight = this.height;
        int usableHeight = windowHeight - windowHeight % this.cellHeight;
        int extraSpace = this.height - usableHeight;
        int rowCount = usableHeight / this.cellHeight;
        DebugLogger.log(SecureInputLayout.xorDecode(""), new StringBuilder().insert(0, XorKeyDecoder.decode("")).append(this.height).toString());
        DebugLogger.log(SecureInputLayout.xorDecode(""), new StringBuilder().insert(0, XorKeyDecoder.decode("")).append(usableHeight).toString());
        DebugLogger.log(SecureInputLayout.xorDecode(""), new StringBuilder().insert(0, XorKeyDecoder.decode("")).append(extraSpace).toString());
        DebugLogger.log(SecureInputLayout.xorDecode(""), new StringBuilder().insert(0, XorKeyDecoder.decode("")).append(rowCount).toString());
        return rowCount;
    }

    /**
     * Treats index 0 of the display size as height and index 1 as width, the same order
     * computeScaledSize assumes.
     */
    private void loadScreenSize() {
        int[] dimensions = NFilterUtils.getDisplaySize(this.activity == null ? this.context : this.activity);
        this.height = this.forcedHeight == 0 ? dimensions[0] : this.forcedHeight;
        this.width = dimensions[1];
    }

    /**
     * Both guards leave rows, keyWidth and halfRows at their earlier values until setGrid has
     * supplied a nonzero cell height and column count.
     */
    private void recalculate() {
        if (this.cellHeight == 0) return;
        if (this.columns == 0) return;
        this.rows = this.computeRowCount();
        // The two branches assign keyWidth the same way; the level 3 branch only adds a log of the
        // column count.
        if (NFilterUtils.mapRangeToLevel(Build.VERSION.SDK_INT) == 3) {
            DebugLogger.log(SecureInputLayout.xorDecode(""), new StringBuilder().insert(0, XorKeyDecoder.decode("")).append(this.columns).toString());
            // In landscape (orientation equal to landscape) computeKeyWidth is used; every other
            // orientation uses computeHalfKeyWidth.
            this.keyWidth = this.orientation != this.landscape ? this.computeHalfKeyWidth() : this.computeKeyWidth();
        } else {
            this.keyWidth = this.orientation != this.landscape ? this.computeHalfKeyWidth() : this.computeKeyWidth();
        }
        DebugLogger.log(SecureInputLayout.xorDecode(""), new StringBuilder().insert(0, XorKeyDecoder.decode("")).append(this.keyWidth).toString());
        // Derived after rows, so it always reflects the row count just computed.
        this.halfRows = this.rows / 2;
    }

    /**
     * Splits the available width evenly by columns and then subtracts the margin converted to
     * pixels, truncated to an int. The result can be zero or negative when a column's share is
     * smaller than the margin.
     */
    private int computeKeyWidth() {
        int availableWidth;
        DebugLogger.log(XorKeyDecoder.decode(""), new StringBuilder().insert(0, SecureInputLayout.xorDecode("")).append(this.height).append(XorKeyDecoder.decode("")).append(this.width).toString());
        DebugLogger.log(SecureInputLayout.xorDecode(""), new StringBuilder().insert(0, XorKeyDecoder.decode("")).append(this.columns).append(SecureInputLayout.xorDecode("")).append(this.width).toString());
        // Half the width is used when the SDK level maps to 3 or the device counts as a tablet;
        // otherwise the width loses three status bar heights.
        if (NFilterUtils.mapRangeToLevel(Build.VERSION.SDK_INT) == 3) {
            availableWidth = this.width / 2;
        } else if (this.activity == null ? NFilterUtils.isTablet(this.context) : NFilterUtils.isTablet(this.activity)) {
            availableWidth = this.width / 2;
        } else {
            int statusBar = this.getStatusBarHeight();
            // Example: width 1920 and status bar 72 give 1920 - 216 = 1704; with 10 columns each
            // share is 170, and if dpToPx turns 10 dp into 30 px the key width is 140.
            availableWidth = this.width - statusBar * 3;
        }
        int singleWidth = availableWidth / this.columns;
        DebugLogger.log(XorKeyDecoder.decode(""), new StringBuilder().insert(0, SecureInputLayout.xorDecode("")).append(singleWidth).toString());
        float margin = this.activity != null ? NFilterUtils.dpToPx(this.margin, this.activity) : NFilterUtils.dpToPx(this.margin, this.context);
        return singleWidth - (int) margin;
    }

    /**
     * Orientation is read before the screen size is reloaded, and updateDisplayInfo runs last, so
     * its logs show the final width and height.
     */
    private void refreshConfig() {
        DebugLogger.log(XorKeyDecoder.decode(""), SecureInputLayout.xorDecode(""));
        this.landscape = 2;
        Resources res = this.activity != null ? this.activity.getResources() : this.context.getResources();
        this.orientation = res.getConfiguration().orientation;
        String orientStr = this.orientation == 2 ? XorKeyDecoder.decode("") : SecureInputLayout.xorDecode("");
        DebugLogger.log(XorKeyDecoder.decode(""), new StringBuilder().insert(0, SecureInputLayout.xorDecode("")).append(orientStr).toString());
        // Skipping this reload is what lets deferred constructor sizes and adjustDimensions swaps
        // survive a refresh.
        if (!this.deferredInit) this.loadScreenSize();
        this.updateDisplayInfo();
    }

    /**
     * The low four bits of Configuration.screenLayout are the screen size class (1 small, 2
     * normal, 3 large, 4 xlarge, 0 undefined). The first ladder on each path only logs, the second
     * sets layoutName, and the end records densityDpi and hdpi.
     */
    private void updateDisplayInfo() {
        String densityTag;
        String densityStr;
        if (this.activity != null) {
            int layoutSize = this.activity.getResources().getConfiguration().screenLayout & 0xF;
            if (layoutSize == 0) {
                DebugLogger.log(SecureInputLayout.xorDecode(""), new StringBuilder().insert(0, XorKeyDecoder.decode("")).append(this.height).append(SecureInputLayout.xorDecode("")).append(this.width).toString());
            } else {
                String layoutSizeStr;
                if (layoutSize == 1) {
                    layoutSizeStr = "";
                    DebugLogger.log(XorKeyDecoder.decode(""), new StringBuilder().insert(0, SecureInputLayout.xorDecode(layoutSizeStr)).append(this.height).append(XorKeyDecoder.decode("")).append(this.width).toString());
                } else if (layoutSize == 2) {
                    layoutSizeStr = "";
                    DebugLogger.log(SecureInputLayout.xorDecode(""), new StringBuilder().insert(0, XorKeyDecoder.decode(layoutSizeStr)).append(this.height).append(SecureInputLayout.xorDecode("")).append(this.width).toString());
                } else if (layoutSize == 3) {
                    layoutSizeStr = "";
                    DebugLogger.log(XorKeyDecoder.decode(""), new StringBuilder().insert(0, SecureInputLayout.xorDecode(layoutSizeStr)).append(this.height).append(XorKeyDecoder.decode("")).append(this.width).toString());
                } else if (layoutSize == 4) {
                    layoutSizeStr = "";
                    DebugLogger.log(SecureInputLayout.xorDecode(""), new StringBuilder().insert(0, XorKeyDecoder.decode(layoutSizeStr)).append(this.height).append(SecureInputLayout.xorDecode("")).append(this.width).toString());
                } else {
                    DebugLogger.log(XorKeyDecoder.decode(""), new StringBuilder().insert(0, SecureInputLayout.xorDecode("")).append(this.height).append(XorKeyDecoder.decode("")).append(this.width).toString());
                }
            }

            // Only the known screen size classes 1..4 update the layout name
            int layoutFlag = this.activity.getResources().getConfiguration().screenLayout & 0xF;
            if (layoutFlag == 0) {
                DebugLogger.log(SecureInputLayout.xorDecode(""), new StringBuilder().insert(0, XorKeyDecoder.decode("")).append(this.height).append(SecureInputLayout.xorDecode("")).append(this.width).toString());
            } else if (layoutFlag == 1) {
                DebugLogger.log(SecureInputLayout.xorDecode(""), new StringBuilder().insert(0, XorKeyDecoder.decode("")).append(this.height).append(SecureInputLayout.xorDecode("")).append(this.width).toString());
                this.layoutName = XorKeyDecoder.decode("");
            } else if (layoutFlag == 2) {
                DebugLogger.log(SecureInputLayout.xorDecode(""), new StringBuilder().insert(0, XorKeyDecoder.decode("")).append(this.height).append(SecureInputLayout.xorDecode("")).append(this.width).toString());
                this.layoutName = XorKeyDecoder.decode("");
            } else if (layoutFlag == 3) {
                DebugLogger.log(SecureInputLayout.xorDecode(""), new StringBuilder().insert(0, XorKeyDecoder.decode("")).append(this.height).append(SecureInputLayout.xorDecode("")).append(this.width).toString());
                this.layoutName = XorKeyDecoder.decode("");
            } else if (layoutFlag == 4) {
                DebugLogger.log(SecureInputLayout.xorDecode(""), new StringBuilder().insert(0, XorKeyDecoder.decode("")).append(this.height).append(SecureInputLayout.xorDecode("")).append(this.width).toString());
                this.layoutName = XorKeyDecoder.decode("");
            } else {
                DebugLogger.log(SecureInputLayout.xorDecode(""), new StringBuilder().insert(0, XorKeyDecoder.decode("")).append(this.height).append(SecureInputLayout.xorDecode("")).append(this.width).toString());
            }

            // On the Activity path density comes from the window manager's default display; on the
            // context path it comes from resource DisplayMetrics.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            this.densityDpi = displayMetrics.densityDpi;
            this.hdpi = displayMetrics.density;
            // 240, 160 and 120 are the standard hdpi, mdpi and ldpi densities; each picks only a
            // log tag and text, and any other density takes the last branch.
            if (this.densityDpi == 240) {
                densityTag = XorKeyDecoder.decode("");
                densityStr = new StringBuilder().insert(0, SecureInputLayout.xorDecode("")).append(String.valueOf(this.densityDpi)).append(XorKeyDecoder.decode("")).toString();
            } else if (this.densityDpi == 160) {
                densityTag = SecureInputLayout.xorDecode("");
                densityStr = new StringBuilder().insert(0, XorKeyDecoder.decode("")).append(String.valueOf(this.densityDpi)).append(SecureInputLayout.xorDecode("")).toString();
            } else if (this.densityDpi == 120) {
                densityTag = XorKeyDecoder.decode("");
                densityStr = new StringBuilder().insert(0, SecureInputLayout.xorDecode("")).append(String.valueOf(this.densityDpi)).append(XorKeyDecoder.decode("")).toString();
            } else {
                densityTag = SecureInputLayout.xorDecode("");
                densityStr = new StringBuilder().insert(0, XorKeyDecoder.decode("")).append(String.valueOf(this.densityDpi)).append(SecureInputLayout.xorDecode("")).toString();
            }
        } else {
            int layoutSize = this.context.getResources().getConfiguration().screenLayout & 0xF;
            if (layoutSize == 0) {
                DebugLogger.log(XorKeyDecoder.decode(""), new StringBuilder().insert(0, SecureInputLayout.xorDecode("")).append(this.height).append(XorKeyDecoder.decode("")).append(this.width).toString());
            } else if (layoutSize == 1) {
                DebugLogger.log(SecureInputLayout.xorDecode(""), new StringBuilder().insert(0, XorKeyDecoder.decode("")).append(this.height).append(SecureInputLayout.xorDecode("")).append(this.width).toString());
            } else if (layoutSize == 2) {
                DebugLogger.log(XorKeyDecoder.decode(""), new StringBuilder().insert(0, SecureInputLayout.xorDecode("")).append(this.height).append(XorKeyDecoder.decode("")).append(this.width).toString());
            } else if (layoutSize == 3) {
                DebugLogger.log(SecureInputLayout.xorDecode(""), new StringBuilder().insert(0, XorKeyDecoder.decode("")).append(this.height).append(SecureInputLayout.xorDecode("")).append(this.width).toString());
            } else if (layoutSize == 4) {
                DebugLogger.log(XorKeyDecoder.decode(""), new StringBuilder().insert(0, SecureInputLayout.xorDecode("")).append(this.height).append(XorKeyDecoder.decode("")).append(this.width).toString());
            } else {
                DebugLogger.log(SecureInputLayout.xorDecode(""), new StringBuilder().insert(0, XorKeyDecoder.decode("")).append(this.height).append(SecureInputLayout.xorDecode("")).append(this.width).toString());
            }

            // Only the known screen size classes 1..4 update the layout name
            int layoutFlag = this.context.getResources().getConfiguration().screenLayout & 0xF;
            if (layoutFlag == 0) {
                DebugLogger.log(XorKeyDecoder.decode(""), new StringBuilder().insert(0, SecureInputLayout.xorDecode("")).append(this.height).append(XorKeyDecoder.decode("")).append(this.width).toString());
            } else if (layoutFlag == 1) {
                DebugLogger.log(XorKeyDecoder.decode(""), new StringBuilder().insert(0, SecureInputLayout.xorDecode("")).append(this.height).append(XorKeyDecoder.decode("")).append(this.width).toString());
                this.layoutName = SecureInputLayout.xorDecode("");
            } else if (layoutFlag == 2) {
                DebugLogger.log(XorKeyDecoder.decode(""), new StringBuilder().insert(0, SecureInputLayout.xorDecode("")).append(this.height).append(XorKeyDecoder.decode("")).append(this.width).toString());
                this.layoutName = SecureInputLayout.xorDecode("");
            } else if (layoutFlag == 3) {
                DebugLogger.log(XorKeyDecoder.decode(""), new StringBuilder().insert(0, SecureInputLayout.xorDecode("")).append(this.height).append(XorKeyDecoder.decode("")).append(this.width).toString());
                this.layoutName = SecureInputLayout.xorDecode("");
            } else if (layoutFlag == 4) {
                DebugLogger.log(XorKeyDecoder.decode(""), new StringBuilder().insert(0, SecureInputLayout.xorDecode("")).append(this.height).append(XorKeyDecoder.decode("")).append(this.width).toString());
                this.layoutName = SecureInputLayout.xorDecode("");
            } else {
                DebugLogger.log(XorKeyDecoder.decode(""), new StringBuilder().insert(0, SecureInputLayout.xorDecode("")).append(this.height).append(XorKeyDecoder.decode("")).append(this.width).toString());
            }

            DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
            this.densityDpi = displayMetrics.densityDpi;
            this.hdpi = displayMetrics.density;
            if (this.densityDpi == 240) {
                densityTag = SecureInputLayout.xorDecode("");
                densityStr = new StringBuilder().insert(0, XorKeyDecoder.decode("")).append(String.valueOf(this.densityDpi)).append(SecureInputLayout.xorDecode("")).toString();
            } else if (this.densityDpi == 160) {
                densityTag = XorKeyDecoder.decode("");
                densityStr = new StringBuilder().insert(0, SecureInputLayout.xorDecode("")).append(String.valueOf(this.densityDpi)).append(XorKeyDecoder.decode("")).toString();
            } else if (this.densityDpi == 120) {
                densityTag = SecureInputLayout.xorDecode("");
                densityStr = new StringBuilder().insert(0, XorKeyDecoder.decode("")).append(String.valueOf(this.densityDpi)).append(SecureInputLayout.xorDecode("")).toString();
            } else {
                densityTag = XorKeyDecoder.decode("");
                densityStr = new StringBuilder().insert(0, SecureInputLayout.xorDecode("")).append(String.valueOf(this.densityDpi)).append(XorKeyDecoder.decode("")).toString();
            }
        }
        // Every branch above assigns both densityTag and densityStr, so both are definitely set
        // when this single log line runs.
        DebugLogger.log(densityTag, new StringBuilder().insert(0, densityStr).append(String.valueOf(this.hdpi)).toString());
    }

    /**
     * Mode 1 puts the larger dimension in width and mode 2 puts it in height; any other mode and
     * equal dimensions leave both unchanged. Example: 1080 by 1920 in mode 1 becomes width 1920;
     * then 1920 > 1920 is false, so height takes maxDim, 1080.
     */
    private void adjustDimensions(int orientationMode) {
        DebugLogger.log(SecureInputLayout.xorDecode(""), new StringBuilder().insert(0, XorKeyDecoder.decode("")).append(this.width).append(SecureInputLayout.xorDecode("")).append(this.height).toString());
        int maxDim = this.width;
        int minDim = this.height;
        String logTag;
        String suffix;
        switch (orientationMode) {
            case 1: {
                this.width = maxDim > minDim ? maxDim : minDim;
                // Compares the width just assigned with the old height, so when the swap happens
                // the equality case sends the old width into height.
                this.height = this.width > this.height ? minDim : maxDim;
                logTag = XorKeyDecoder.decode("");
                suffix = XorKeyDecoder.decode("");
                DebugLogger.log(logTag, new StringBuilder().insert(0, SecureInputLayout.xorDecode("")).append(this.width).append(suffix).append(this.height).toString());
                break;
            }
            case 2: {
                this.width = maxDim > minDim ? minDim : maxDim;
                // Mirrors case 1: 1920 by 1080 in mode 2 makes width 1080; then 1080 < 1080 is
                // false, so height becomes maxDim, 1920.
                this.height = this.width < this.height ? minDim : maxDim;
                logTag = SecureInputLayout.xorDecode("");
                suffix = SecureInputLayout.xorDecode("");
                DebugLogger.log(logTag, new StringBuilder().insert(0, XorKeyDecoder.decode("")).append(this.width).append(suffix).append(this.height).toString());
                break;
            }
        }
        DebugLogger.log(XorKeyDecoder.decode(""), new StringBuilder().insert(0, SecureInputLayout.xorDecode("")).append(this.width).append(XorKeyDecoder.decode("")).append(this.height).toString());
    }

    /**
     * Only the second dimension is scaled, and the float product is truncated, so 1920 * 0.4 gives
     * 768 and a scale of 0 gives 0.
     */
    private int[] computeScaledSize(float scale) {
        int[] rawSize = NFilterUtils.getDisplaySize(this.activity == null ? this.context : this.activity);
        int scaledHeight = (int) ((float) rawSize[1] * scale);
        return new int[]{rawSize[0], scaledHeight};
    }

    /**
     * Must be called with nonzero values before any getter for rows or key width returns a nonzero
     * result; later refresh calls reuse these values.
     */
    public void setGrid(int itemCell, int numCols) {
        this.cellHeight = itemCell;
        this.columns = numCols;
        this.recalculate();
    }

    /**
     * Looks up a dimension resource by name, type and package; getIdentifier returns 0 when
     * nothing matches, so a missing resource gives a height of 0 rather than an exception.
     */
    private int getStatusBarHeight() {
        int statusBarId;
        int statusBarHeight;
        if (this.activity != null) {
            statusBarId = this.activity.getResources().getIdentifier(SecureInputLayout.xorDecode(""), XorKeyDecoder.decode(""), SecureInputLayout.xorDecode(""));
            if (statusBarId <= 0) {
                statusBarHeight = 0;
            } else {
                statusBarHeight = this.activity.getResources().getDimensionPixelSize(statusBarId);
            }
        } else {
            statusBarId = this.context.getResources().getIdentifier(XorKeyDecoder.decode(""), SecureInputLayout.xorDecode(""), XorKeyDecoder.decode(""));
            if (statusBarId <= 0) {
                statusBarHeight = 0;
            } else {
                statusBarHeight = this.context.getResources().getDimensionPixelSize(statusBarId);
            }
        }
        DebugLogger.log(SecureInputLayout.xorDecode(""), new StringBuilder().insert(0, XorKeyDecoder.decode("")).append(statusBarHeight).toString());
        return statusBarHeight;
    }

    /**
     * The mapRangeToLevel result is discarded. Integer division runs left to right, so width 1080
     * with 10 columns gives 540 / 10 = 54.
     */
    private int computeHalfKeyWidth() {
        NFilterUtils.mapRangeToLevel(Build.VERSION.SDK_INT);
        int halfWidth = this.width / 2 / this.columns;
        DebugLogger.log(XorKeyDecoder.decode(""), new StringBuilder().insert(0, SecureInputLayout.xorDecode("")).append(halfWidth).toString());
        return halfWidth;
    }

    // Walks the string from the end, XOR-ing characters alternately with 0x31 and 0x23
    public static String xorString(String str) {
        // The key depends on the distance from the end: the last character uses 0x31, the one
        // before it 0x23, and so on. Because XOR undoes itself, applying this twice returns the
        // input. For example, "ab" becomes "BS".
        char[] out = new char[str.length()];
        int i = out.length - 1;
        while (i >= 0) {
            char current = str.charAt(i);
            int contrIndex = i - 1;
            int factor = 0x31;
            out[i] = (char) (current ^ factor);
            // Stops once index 0 has been handled, which happens here when the length is odd; with
            // an even length the loop ends when i drops to -1.
            if (contrIndex < 0) break;
            current = str.charAt(contrIndex);
            contrIndex--;
            factor = 0x23;
            // contrIndex + 1 is the position just read, so this writes the 0x23 character back
            // where it came from before the loop moves two places left.
            out[contrIndex + 1] = (char) (current ^ factor);
            i = contrIndex;
        }
        return new String(out);
    }

    /**
     * The order matters: refreshConfig must update orientation and size before recalculate uses
     * them for rows and key width.
     */
    public void refresh(String reason) {
        DebugLogger.log(SecureInputLayout.xorDecode(""), XorKeyDecoder.decode(""));
        DebugLogger.log(SecureInputLayout.xorDecode(""), XorKeyDecoder.decode(""));
        this.refreshConfig();
        this.recalculate();
    }

    /**
     * The dimension swap happens before refreshConfig, so it lasts only while deferredInit is
     * true; otherwise loadScreenSize replaces it with the measured display size.
     */
    public void setScreenMode(String mode, int targetOrientation) {
        DebugLogger.log(XorKeyDecoder.decode(""), SecureInputLayout.xorDecode(""));
        DebugLogger.log(XorKeyDecoder.decode(""), SecureInputLayout.xorDecode(""));
        switch (targetOrientation) {
            case 1: {
                this.adjustDimensions(1);
                break;
            }
            case 2: {
                this.adjustDimensions(2);
                break;
            }
        }
        this.refreshConfig();
        this.recalculate();
    }

    /**
     * Stays 0 until setGrid has run with nonzero arguments.
     */
    public int getRows() {
        return this.rows;
    }

    /**
     * Can be zero or negative when the column share is smaller than the pixel margin in
     * computeKeyWidth.
     */
    public int getKeyWidth() {
        return this.keyWidth;
    }

    public int getHalfRows() {
        return this.halfRows;
    }

    /**
     * Can be the forced height, a deferred constructor value or one swapped by setScreenMode,
     * depending on how refreshConfig last ran.
     */
    public int getHeight() {
        return this.height;
    }

    public int getDensityDpi() {
        return this.densityDpi;
    }

    public int getWidth() {
        return this.width;
    }

    /**
     * Stays "" unless the screen size class was 1 to 4 when updateDisplayInfo last ran; other
     * classes keep the previous name.
     */
    public String getLayoutName() {
        return this.layoutName;
    }

    /**
     * Reruns the same refreshConfig and recalculate sequence as refresh, so rotation or size
     * changes made while paused are picked up.
     */
    public void onResume() {
        DebugLogger.log(SecureInputLayout.xorDecode(""), XorKeyDecoder.decode(""));
        this.refreshConfig();
        this.recalculate();
    }

    public void onKeyboardChanged(int flag) {
    }
}
