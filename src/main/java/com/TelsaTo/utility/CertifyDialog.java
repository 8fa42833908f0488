package com.TelsaTo.utility;

import android.content.Context;

/**
 * Dialog that asks for the certification code mailed to the user's address: the e-mail change
 * dialog with the address fixed, no send button and the code input shown. The setters under
 * several names are the names the screens call.
 */
public class CertifyDialog extends EmailChangeDialog {

	public CertifyDialog(Context context) {
		super(context);
		setEmailEditable(false);
		showCertifyInput();
	}

	@Override
	public void setTitle(CharSequence title) {
		setTitleText(title == null ? null : title.toString());
	}

	public void setMessage(String text) { setDescription(text); }
	public void setPhoneNumber(String email) { setEmail(email); }

	public void setEditable(boolean editable) { setEmailEditable(editable); }
	public void setInputsEnabled(boolean editable) { setEmailEditable(editable); }

	/** Whether back closes the dialog. */
	public void setClosable(boolean closable) { setCancelable(closable); }

	/** Shows the code input, emptied. */
	public void clearInput() {
		setCertifyNumber("");
		showCertifyInput();
	}

	public void showInputField() { clearInput(); }
	public void resetFields() { clearInput(); }

	public void setHint(String hint) {
		codeEdit.setHint(hint);
	}

	public void setInputText(String code) { setCertifyNumber(code); }
	public String getInput() { return getCertifyNumber(); }
	public String getInputText() { return getCertifyNumber(); }

	public void setOnConfirmClickListener(android.view.View.OnClickListener listener) { setConfirmListener(listener); }
	public void setOnCloseClickListener(android.view.View.OnClickListener listener) { setCancelListener(listener); }
}
