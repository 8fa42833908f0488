/*
 * A GridView that works out its own column count in AUTO_FIT mode, using the column width and
 * horizontal spacing it records through its overridden setters. It also holds an edge-scroll
 * runnable that keeps scrolling while dragY sits above bottomScrollZone or below topScrollZone.
 * The constructor looks up the vibrator and window services and the status bar height from the
 * hosting Activity.
 */
package com.TelsaTo.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.lang.reflect.Field;

public class DragGridView extends GridView {

    private View dragView = null;
    private int dragY;

    public DragGridView(Context context, AttributeSet set, int style) {
        super(context, set, style);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The context must be an Activity, because getStatusBarHeight casts it; any other Context
        // throws ClassCastException.
        statusBarHeight = getStatusBarHeight(context);
        // Unless a count was already fixed through setNumColumns, the grid starts in AUTO_FIT
        // mode, so onMeasure computes the count.
        if (!numColumnsFixed) {
            numColumns = AUTO_FIT;
        }
    }

    public DragGridView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    private static int getStatusBarHeight(Context context) {
        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;

        // A zero top in the visible frame triggers a fallback that reads the platform's internal
        // status_bar_height dimension by reflection; if that fails, the error is printed and 0 is
        // returned.
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int res = Integer.parseInt(field.get(o).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(res);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (numColumns == AUTO_FIT) {
            int calculatedNumColumns;
            if (columnWidth > 0) {
                // Fits as many columns as the inner width allows, then drops columns until the
                // spacing fits too. For example, a width of 920 with no padding, a column width of
                // 300 and spacing of 20 gives 3 at first; 3 columns need 940, which is more than
                // 920, so the count becomes 2, which needs 620.
                calculatedNumColumns = Math.max(MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight(), 0) / columnWidth;
                if (calculatedNumColumns > 0) {
                    while (calculatedNumColumns != 1 && columnWidth * calculatedNumColumns + horizontalSpacing * (calculatedNumColumns - 1) > (MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight())) {
                        calculatedNumColumns--;
                    }
                } else {
                    // Don't even consider multiple columns
                    calculatedNumColumns = 1;
                }
            } else {
                // Default to two columns when no column width is set
                calculatedNumColumns = 2;
            }
            // Stored before super.onMeasure so that later passes keep recomputing, because
            // numColumns still equals AUTO_FIT only when the count was never fixed.
            numColumns = calculatedNumColumns;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // Once a count is set explicitly, onMeasure stops recalculating it.
        numColumnsFixed = true;
        this.numColumns = numColumns;
    }

    @Override
    public void setVerticalSpacing(int verticalSpacing) {
        super.setVerticalSpacing(verticalSpacing);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The adapter must be a ListItem, or this cast throws ClassCastException.
        ListItem listitem = (ListItem) adapter;
    }

    @Override
    public void setHorizontalSpacing(int horizontalSpacing) {
        super.setHorizontalSpacing(horizontalSpacing);
        // A copy is kept because onMeasure needs the spacing to check whether columns fit.
        this.horizontalSpacing = horizontalSpacing;
    }

    @Override
    public void setColumnWidth(int columnWidth) {
        super.setColumnWidth(columnWidth);
        // A copy is kept so onMeasure can divide the available width by it; 0 makes it fall back
        // to two columns.
        this.columnWidth = columnWidth;
    }


    private Vibrator vibrator;

    private WindowManager windowManager;

    private int statusBarHeight;

    private Handler scrollHandler = new Handler();

    /**
     * Reposts itself every 25 ms while dragY stays outside the scroll zones, and each run scrolls
     * 20 pixels down below bottomScrollZone or 20 up above topScrollZone.
     */
    private Runnable scrollRunnable = new Runnable() {

        @Override
        public void run() {
            if ((getFirstVisiblePosition() == 0)
                    || (getLastVisiblePosition() == getCount() - 1)) {
                scrollHandler.removeCallbacks(scrollRunnable);
            }
            int speed = 0;
            if (dragY > bottomScrollZone) {
                speed = 20;

                scrollHandler.postDelayed(scrollRunnable, 25);
            } else if (dragY < topScrollZone) {
                speed = -20;
                scrollHandler.postDelayed(scrollRunnable, 25);
            } else {
                speed = 0;
                // Inside the band it cancels any pending run, so scrolling stops as soon as dragY
                // moves back between the zones.
                scrollHandler.removeCallbacks(scrollRunnable);
            }
            smoothScrollBy(speed, 10);

        }
    };

    private int topScrollZone, bottomScrollZone;
    private int columnWidth;
    private int horizontalSpacing;
    private int numColumns;
    private boolean numColumnsFixed;

    public void setDragResponseMS(long dragResponseMS) {
    }

}
