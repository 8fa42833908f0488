package com.TelsaTo.utility;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog that changes or confirms the e-mail address: the address with a send button (asks the
 * server to mail a certification code), the code input (shown once a code was sent), a
 * description, a confirm button and a close (X) button. The buttons call the listeners the screen
 * hands in; close without a listener dismisses. The setters under several names are the names the
 * screens call.
 */
public class EmailChangeDialog extends Dialog {

	protected final TextView titleView;
	protected final TextView descriptionView;
	protected final EditText emailEdit;
	protected final Button sendButton;
	protected final LinearLayout codeRow;
	protected final EditText codeEdit;
	protected final Button confirmButton;
	protected final TextView closeButton;
	private View.OnClickListener confirmListener;
	private View.OnClickListener sendListener;
	private View.OnClickListener closeListener;

	public EmailChangeDialog(Context context) {
		super(context);
		titleView = new TextView(context);
		closeButton = new TextView(context);
		LinearLayout root = column(this, context, titleView, closeButton);
		int pad = root.getPaddingTop();

		LinearLayout emailRow = new LinearLayout(context);
		emailEdit = new EditText(context);
		emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		emailEdit.setTextColor(Color.BLACK);
		emailRow.addView(emailEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		sendButton = new Button(context);
		sendButton.setText("Send");
		emailRow.addView(sendButton);
		root.addView(emailRow);

		codeRow = new LinearLayout(context);
		codeEdit = new EditText(context);
		codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		codeEdit.setTextColor(Color.BLACK);
		codeRow.addView(codeEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		codeRow.setVisibility(View.GONE);
		root.addView(codeRow);

		descriptionView = new TextView(context);
		descriptionView.setTextColor(Color.DKGRAY);
		descriptionView.setPadding(0, pad / 2, 0, pad / 2);
		root.addView(descriptionView);

		confirmButton = new Button(context);
		confirmButton.setText(android.R.string.ok);
		confirmButton.setTextColor(Color.WHITE);
		confirmButton.setBackgroundColor(Color.rgb(0x1d, 0x8b, 0xf0));
		root.addView(confirmButton);
		setContentView(root, new ViewGroup.LayoutParams((int) (300 * context.getResources().getDisplayMetrics().density),
				ViewGroup.LayoutParams.WRAP_CONTENT));

		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (confirmListener != null) confirmListener.onClick(v);
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (sendListener != null) sendListener.onClick(v);
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (closeListener != null) closeListener.onClick(v);
				else dismiss();
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (closeListener != null) closeListener.onClick(closeButton);
			}
		});
	}

	/** The untitled white window's padded column, headed by the bold title and the X button (SelectionDialog's too). */
	static LinearLayout column(Dialog dialog, Context context, TextView titleView, TextView closeButton) {
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(18);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		closeButton.setText("\u2715");
		closeButton.setTextColor(Color.BLACK);
		closeButton.setTextSize(20);
		header.addView(closeButton);
		root.addView(header);
		return root;
	}

	public void setTitleText(String title) {
		titleView.setText(title);
	}

	// ---- description ----
	public void setDescription(String text) {
		descriptionView.setText(text);
	}

	public void setInfoText(String text) { setDescription(text); }

	// ---- e-mail ----
	public void setEmail(String email) {
		emailEdit.setText(email);
	}

	public void setEmailText(String email) { setEmail(email); }
	public void setCurrentEmail(String email) { setEmail(email); }

	public String getEmail() {
		return emailEdit.getText().toString().trim();
	}

	public String getEmailText() { return getEmail(); }

	/** The colour of the address: grey while it is fixed, black while it can be changed. */
	public void setEmailTextColor(int color) {
		emailEdit.setTextColor(color);
	}

	public void setDescriptionColor(int color) { setEmailTextColor(color); }
	public void setTitleColor(int color) { setEmailTextColor(color); }

	/** Whether the address can be typed and sent for a code. */
	public void setEmailEditable(boolean editable) {
		emailEdit.setEnabled(editable);
		setSendButtonEnabled(editable);
	}

	public void setCodeLayoutVisible(boolean editable) { setEmailEditable(editable); }

	public void setSendButtonEnabled(boolean enabled) {
		sendButton.setEnabled(enabled);
		sendButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
	}

	public void setEmailChangeMode(boolean enabled) { setSendButtonEnabled(enabled); }

	// ---- certification code ----
	public void showCertifyInput() {
		codeRow.setVisibility(View.VISIBLE);
	}

	public void showCodeInput() { showCertifyInput(); }

	public void hideCertifyInput() {
		codeRow.setVisibility(View.GONE);
	}

	public void resetInputs() {
		codeEdit.setText("");
		hideCertifyInput();
	}

	public void setCertifyNumber(String code) {
		codeEdit.setText(code);
	}

	public void setCertifyNumberText(String code) { setCertifyNumber(code); }
	public void setCodeText(String code) { setCertifyNumber(code); }

	public String getCertifyNumber() {
		return codeEdit.getText().toString().trim();
	}

	public String getCertifyNumberText() { return getCertifyNumber(); }
	public String getCode() { return getCertifyNumber(); }

	// ---- listeners ----
	public void setConfirmListener(View.OnClickListener listener) {
		confirmListener = listener;
	}

	public void setConfirmClickListener(View.OnClickListener listener) { setConfirmListener(listener); }

	public void setSendListener(View.OnClickListener listener) {
		sendListener = listener;
	}

	public void setSendClickListener(View.OnClickListener listener) { setSendListener(listener); }

	public void setCancelListener(View.OnClickListener listener) {
		closeListener = listener;
	}

	public void setCloseClickListener(View.OnClickListener listener) { setCancelListener(listener); }
}
