/*
 * Paints tooltip images directly onto the canvas from resource ids and sizes given through
 * setters. dispatchDraw paints up to three layers: a frame with an inner bitmap, a background plus
 * tip at originX and originY, and a second background plus tip at fakeX and fakeY. It decodes and
 * scales the resources on every pass and recycles them afterwards. It also calls invalidate each
 * time, so drawing repeats for as long as the view is shown.
 */
package com.melvivio.nfilter.command.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melvivio.nfilter.CryptoSession;
import com.melvivio.nfilter.XorKeyDecoder;

public class NFilterToolTipView extends View {
    /**
     * The frame layer draws only when innerBitmap is non-null, and frameBitmap must then be
     * non-null too.
     */
    private Bitmap frameBitmap;
    private Bitmap innerBitmap;

    /**
     * The fake fields describe the second layer. It draws when fakeResourceId is positive, and
     * fakeBgResourceId must then name a real drawable.
     */
    private int fakeBgResourceId;
    private int fakeBitmapHeight;
    private int fakeBitmapWidth;
    private int fakeResourceId;
    private int fakeResourceType = 0;
    private int fakeX;
    private int fakeY;
    private int originX;
    private int originY;
    private int bgResourceId;
    private int bitmapHeight;
    private int bitmapWidth;
    /**
     * The main layer needs both resourceId and bgResourceId to be positive. A resource type of 1
     * crops the tip image on either layer.
     */
    private int resourceId;
    private int resourceType = 0;

    public NFilterToolTipView(Context context) {
        super(context);
        preloadResource(context);
    }

    public NFilterToolTipView(Context context, AttributeSet attrs) {
        // The three-argument constructor already runs preloadResource, so on this path the
        // resource is decoded twice.
        this(context, attrs, 0);
        preloadResource(context);
    }

    public NFilterToolTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        preloadResource(context);
        // attrs must be non-null here, and the attribute value it reads is discarded.
        attrs.getAttributeValue((String) null, XorKeyDecoder.decode(""));
    }

    private void preloadResource(Context context) {
        // The named drawable must exist in the app's package, because decodeResource returns null
        // for id 0 and the next calls need a real bitmap. The image is decoded, its size is read
        // but not kept, and it is recycled at once.
        Bitmap decoded = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(XorKeyDecoder.decode(""), CryptoSession.xorChars(""), context.getPackageName()));
        decoded.getWidth();
        decoded.getHeight();
        decoded.recycle();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (this.innerBitmap != null) {
            Bitmap frame = this.frameBitmap;
            int left = this.originX;
            int top = this.originY;
            canvas.drawBitmap(frame, (Rect) null, new Rect(left, top, this.bitmapWidth + left, this.bitmapHeight + top), (Paint) null);
            Bitmap inner = this.innerBitmap;
            int innerLeft = this.originX;
            int innerTop = this.originY;
            // The inner bitmap is inset by 10 pixels on every side. For example, a 200 by 100 box
            // at (0,0) draws it from (10,10) to (190,90).
            canvas.drawBitmap(inner, (Rect) null, new Rect(innerLeft + 10, innerTop + 10, (innerLeft - 10) + this.bitmapWidth, (innerTop - 10) + this.bitmapHeight), (Paint) null);
        }
        if (this.resourceId > 0 && this.bgResourceId > 0) {
            Bitmap tipSource = BitmapFactory.decodeResource(getResources(), this.resourceId);
            Bitmap bgSource = BitmapFactory.decodeResource(getResources(), this.bgResourceId);
            int width = this.bitmapWidth;
            int height = this.bitmapHeight;
            double heightValue = (double) height;
            // The tip is scaled to a quarter of the box height, truncated, so a bitmapHeight of
            // 100 gives 25. The background is 24 pixels shorter than the box. createScaledBitmap
            // needs positive sizes, so bitmapHeight must be over 24 and bitmapWidth above 0.
            int tipHeight = (int) (heightValue * 0.25d);
            Bitmap scaledBg = Bitmap.createScaledBitmap(bgSource, width, height - 24, true);
            Bitmap scaledTip = Bitmap.createScaledBitmap(tipSource, width, tipHeight, true);
            canvas.drawBitmap(scaledBg, (Rect) null, new Rect(this.originX, this.originY, this.bitmapWidth + this.originX, this.bitmapHeight - 24 + this.originY), (Paint) null);
            if (this.resourceType == 1) {
                double tipHeightValue = (double) tipHeight;
                // Type 1 keeps only the top 65 percent of the scaled tip, so a 25-pixel tip
                // becomes (int)(25 * 0.65) = 16 rows.
                int croppedHeight = (int) (tipHeightValue * 0.65d);
                Bitmap cropped = Bitmap.createBitmap(scaledTip, 0, 0, width, croppedHeight, (Matrix) null, true);
                int left = this.originX;
                int top = this.originY;
                // The main tip is drawn 5 pixels above the origin, overlapping the top edge of the
                // background.
                canvas.drawBitmap(cropped, (Rect) null, new Rect(left, top - 5, left + width, (top - 5) + croppedHeight), (Paint) null);
                cropped.recycle();
            } else {
                int left = this.originX;
                int top = this.originY;
                canvas.drawBitmap(scaledTip, (Rect) null, new Rect(left, top - 5, left + width, (top - 5) + tipHeight), (Paint) null);
            }
            // Every bitmap made in this pass is recycled, so nothing decoded here carries over to
            // the next draw.
            tipSource.recycle();
            bgSource.recycle();
            scaledTip.recycle();
            scaledBg.recycle();
        }
        if (this.fakeResourceId > 0) {
            Bitmap fakeSource = BitmapFactory.decodeResource(getResources(), this.fakeResourceId);
            Bitmap fakeBgSource = BitmapFactory.decodeResource(getResources(), this.fakeBgResourceId);
            int width = this.bitmapWidth;
            double heightValue = (double) this.bitmapHeight;
            int tipHeight = (int) (heightValue * 0.25d);
            // The second background is scaled to the fake sizes, but its tip is sized from the
            // main bitmapWidth and bitmapHeight.
            Bitmap scaledFakeBg = Bitmap.createScaledBitmap(fakeBgSource, this.fakeBitmapWidth, this.fakeBitmapHeight, true);
            Bitmap scaledFake = Bitmap.createScaledBitmap(fakeSource, width, tipHeight, true);
            canvas.drawBitmap(scaledFakeBg, (Rect) null, new Rect(this.fakeX, this.fakeY, this.fakeBitmapWidth + this.fakeX, this.fakeBitmapHeight + this.fakeY), (Paint) null);
            if (this.fakeResourceType == 1) {
                double tipHeightValue = (double) tipHeight;
                int croppedHeight = (int) (tipHeightValue * 0.65d);
                Bitmap cropped = Bitmap.createBitmap(scaledFake, 0, 0, width, croppedHeight, (Matrix) null, true);
                int left = this.fakeX;
                int top = this.fakeY;
                // The second tip is drawn at fakeY itself, without the 5-pixel lift of the main
                // tip.
                canvas.drawBitmap(cropped, (Rect) null, new Rect(left, top, width + left, croppedHeight + top), (Paint) null);
                cropped.recycle();
            } else {
                int left = this.fakeX;
                int top = this.fakeY;
                canvas.drawBitmap(scaledFake, (Rect) null, new Rect(left, top, width + left, tipHeight + top), (Paint) null);
            }
            fakeSource.recycle();
            fakeBgSource.recycle();
            scaledFake.recycle();
            scaledFakeBg.recycle();
        }
        // Calling invalidate during drawing schedules another draw, so the layers repaint
        // continuously.
        invalidate();
        super.dispatchDraw(canvas);
    }

    public int getBitmapHeight() {
        return this.bitmapHeight;
    }

    public int getBitmapWidth() {
        return this.bitmapWidth;
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    @Override
    public void onFinishInflate() {
        // Runs only when the view is inflated from XML, so a view built in code does not become
        // clickable here.
        setClickable(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight;
        int mode = View.MeasureSpec.getMode(heightMeasureSpec);
        int maxWidth;
        if (mode == Integer.MIN_VALUE) {
            maxHeight = 20;
        } else if (mode == 0) {
            maxHeight = heightMeasureSpec;
        } else if (mode != 1073741824) {
            maxHeight = 0;
        } else {
            maxHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        }
        int mode2 = View.MeasureSpec.getMode(widthMeasureSpec);
        if (mode2 == Integer.MIN_VALUE) {
            maxWidth = 100;
        } else if (mode2 == 0) {
            maxWidth = widthMeasureSpec;
        } else if (mode2 != 1073741824) {
            maxWidth = 0;
        } else {
            maxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        }
        setMeasuredDimension(maxWidth, maxHeight);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    public void setBgResourceID(int resourceId) {
        this.bgResourceId = resourceId;
    }

    public void setBitmapHeight(int h) {
        this.bitmapHeight = h;
    }

    public void setBitmapWidth(int w) {
        this.bitmapWidth = w;
    }

    public void setFakeBgResourceID(int resourceId) {
        this.fakeBgResourceId = resourceId;
    }

    public void setFakeBitmapHeight(int h) {
        this.fakeBitmapHeight = h;
    }

    public void setFakeBitmapWidth(int w) {
        this.fakeBitmapWidth = w;
    }

    public void setFakeResourceID(int resourceId) {
        this.fakeResourceId = resourceId;
    }

    public void setFakeResourceType(int resourceType) {
        this.fakeResourceType = resourceType;
    }

    public void setFakeX(int x) {
        this.fakeX = x;
    }

    public void setFakeY(int y) {
        this.fakeY = y;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    public void setResourceID(int resourceId) {
        this.resourceId = resourceId;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * These int overloads are separate from View's float setX and setY. They only store the draw
     * origin and do not move the view.
     */
    public void setX(int x) {
        this.originX = x;
    }

    public void setY(int y) {
        this.originY = y;
    }
}
