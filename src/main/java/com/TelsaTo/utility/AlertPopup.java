package com.TelsaTo.utility;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's alert popup: a title with a close (X) button, a message, an optional "don't show
 * again" check box and up to two buttons (left and right). Each button calls the listener the
 * caller hands in; a button or close without a listener just dismisses the popup. The screens
 * reuse one instance for several dialog ids, so whatever a caller does not set keeps its last
 * value. The setters under several names are the names the screens call.
 */
public class AlertPopup extends Dialog {

	protected final TextView titleView;
	protected final TextView messageView;
	protected final CheckBox checkBox;
	protected final Button leftButton;
	protected final Button rightButton;
	protected final TextView closeButton;
	protected final LinearLayout buttonRow;
	private View.OnClickListener leftListener;
	private View.OnClickListener rightListener;
	private View.OnClickListener closeListener;

	public AlertPopup(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

		int pad = dp(16);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		titleView = text(context, 18);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		closeButton = text(context, 20);
		closeButton.setText("\u2715");
		closeButton.setPadding(pad, 0, 0, 0);
		header.addView(closeButton);
		root.addView(header);

		messageView = text(context, 15);
		messageView.setPadding(0, pad, 0, pad);
		root.addView(messageView);

		checkBox = new CheckBox(context);
		checkBox.setText("Don't show again");
		checkBox.setTextColor(Color.DKGRAY);
		checkBox.setVisibility(View.GONE);
		root.addView(checkBox);

		buttonRow = new LinearLayout(context);
		leftButton = button(context, Color.rgb(0x1d, 0x8b, 0xf0));
		rightButton = button(context, Color.rgb(0x7b, 0x7b, 0x7b));
		buttonRow.addView(leftButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttonRow.addView(rightButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttonRow);
		setContentView(root, new ViewGroup.LayoutParams(dp(300), ViewGroup.LayoutParams.WRAP_CONTENT));

		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fire(leftListener, v);
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fire(rightListener, v);
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fire(closeListener, v);
			}
		});
		// Back (cancel) does what the close button does.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (closeListener != null) {
					closeListener.onClick(closeButton);
				}
			}
		});
	}

	private void fire(View.OnClickListener listener, View v) {
		if (listener != null) {
			listener.onClick(v);
		} else {
			dismiss();
		}
	}

	private int dp(int value) {
		return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	private static TextView text(Context context, int sp) {
		TextView view = new TextView(context);
		view.setTextColor(Color.BLACK);
		view.setTextSize(sp);
		return view;
	}

	private static Button button(Context context, int color) {
		Button button = new Button(context);
		button.setTextColor(Color.WHITE);
		button.setBackgroundColor(color);
		button.setVisibility(View.GONE);
		return button;
	}

	private static void setButton(Button button, CharSequence text, boolean show) {
		button.setText(text);
		button.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	// ---- title ----
	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		titleView.setText(titleId);
	}

	public void setTitleText(String title) { setTitle(title); }
	public void setPopupTitle(String title) { setTitle(title); }

	// ---- message ----
	public void setMessage(CharSequence message) {
		messageView.setText(message);
	}

	public void setMessageText(CharSequence message) { setMessage(message); }
	public void setPopupMessage(CharSequence message) { setMessage(message); }
	public void setMessageSpannable(CharSequence message) { setMessage(message); }
	public void setSpannableMessage(CharSequence message) { setMessage(message); }

	// ---- left (positive) button ----
	public void setLeftButton(CharSequence text, View.OnClickListener listener) {
		leftListener = listener;
		setButton(leftButton, text, text != null && text.length() > 0);
	}

	public void setPositiveButton(CharSequence text, View.OnClickListener listener) { setLeftButton(text, listener); }
	public void setOkButton(CharSequence text, View.OnClickListener listener) { setLeftButton(text, listener); }
	public void setYesButton(CharSequence text, View.OnClickListener listener) { setLeftButton(text, listener); }
	public void setConfirmButton(CharSequence text, View.OnClickListener listener) { setLeftButton(text, listener); }
	public void setButton(CharSequence text, View.OnClickListener listener) { setLeftButton(text, listener); }
	public void setNeutralButton(CharSequence text, View.OnClickListener listener) { setLeftButton(text, listener); }

	/** The only button: the right one is hidden. */
	public void setSingleButton(CharSequence text, View.OnClickListener listener) {
		setLeftButton(text, listener);
		setButton(rightButton, "", false);
	}

	// ---- right (negative) button ----
	public void setRightButton(CharSequence text, View.OnClickListener listener) {
		rightListener = listener;
		setButton(rightButton, text, text != null && text.length() > 0);
	}

	public void setNegativeButton(CharSequence text, View.OnClickListener listener) { setRightButton(text, listener); }
	public void setNoButton(CharSequence text, View.OnClickListener listener) { setRightButton(text, listener); }
	public void setSecondaryButton(CharSequence text, View.OnClickListener listener) { setRightButton(text, listener); }
	public void setCancelButton(CharSequence text, View.OnClickListener listener) { setRightButton(text, listener); }

	public void setCancelButton(int textId, View.OnClickListener listener) {
		setRightButton(getContext().getString(textId), listener);
	}

	// ---- close (X and back) ----
	public void setCloseListener(View.OnClickListener listener) {
		closeListener = listener;
	}

	public void setCloseButtonListener(View.OnClickListener listener) { setCloseListener(listener); }
	public void setCancelListener(View.OnClickListener listener) { setCloseListener(listener); }
	public void setDismissListener(View.OnClickListener listener) { setCloseListener(listener); }
	public void setCancelButton(View.OnClickListener listener) { setCloseListener(listener); }

	// ---- check box ----
	public void setCheckBoxVisible(boolean visible) {
		checkBox.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setCheckVisible(boolean visible) { setCheckBoxVisible(visible); }
	public void showCheckBox(boolean visible) { setCheckBoxVisible(visible); }

	public boolean isChecked() {
		return checkBox.getVisibility() == View.VISIBLE && checkBox.isChecked();
	}

	public boolean isCheckBoxChecked() { return isChecked(); }
	public boolean isCheckChecked() { return isChecked(); }
}
