/*
 * TextView that does its own line wrapping. layoutText breaks the text with Paint.breakText into
 * the lines list and works out a height, and onDraw paints those lines one below another.
 * onMeasure keeps the height given by the parent's spec and uses the computed height only when
 * that size is 0. Width changes and text changes re-run the wrapping.
 */
package com.TelsaTo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CTextView extends TextView {
	private Paint paint;

	/**
	 * Available text width: the given width minus left and right padding.
	 */
	private int wrapWidth = 0;
	private List<String> lines = new ArrayList<String>();

	public CTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The first baseline sits one line height below the top padding, and each following line
		// moves down by another line height.
		float y = getPaddingTop() + getLineHeight();

		for (String line : lines) {
			canvas.drawText(line, getPaddingLeft(), y, paint);
			y += getLineHeight();
		}
	}

	/**
	 * control is the height already known. Only when it is 0 are line heights added up; for
	 * example, 3 lines of height 20 with 4px top and bottom padding give 60 + 8 + 10 = 78.
	 */
	private int layoutText(String text, int width, int control) {
		final int margins = 10;
		int totalHeight = control;
		paint = getPaint();
		paint.setColor(getTextColors().getDefaultColor());
		paint.setTextSize(getTextSize());
		// A width of 0 leaves the previously wrapped lines unchanged.
		if (width > 0) {
			wrapWidth = width - getPaddingLeft() - getPaddingRight();
			lines.clear();

			// Divide the text into lines.
			int chars = 0;
			do {
				// breakText counts how many leading characters fit in wrapWidth, and the loop ends
				// once the remaining text yields 0.
				chars = paint.breakText(text, true, wrapWidth, null);

				if (chars > 0) {
					lines.add(text.substring(0, chars));
					text = text.substring(chars);
					if (control == 0) {
						totalHeight += getLineHeight();
					}
				}
			} while (chars > 0);
		}

		return totalHeight + (getPaddingTop() + getPaddingBottom() + margins);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec); // width from
															// layout_width
		int control = MeasureSpec.getSize(heightMeasureSpec);

		int preferredHeight = this.layoutText(getText().toString(), width,
				control);

		// A spec size of 0 takes the computed height; any other size is used as is.
		if (control == 0) {
			control = preferredHeight;
		}

		setMeasuredDimension(width, control);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only width changes re-wrap, because height alone does not change where lines break.
		if (w != oldw) {
			layoutText(getText().toString(), w, h);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		// Re-wraps at the current size; before the first layout getWidth() is 0, so the lines stay
		// as they were.
		layoutText(text.toString(), getWidth(), getHeight());
	}

}
