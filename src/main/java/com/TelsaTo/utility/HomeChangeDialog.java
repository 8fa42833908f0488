/*
 * Shows a title-less dialog on a transparent window for entering a phone number, with confirm,
 * close and X buttons that callers wire up. Each set*ClickListener call makes its button visible
 * and attaches the listener, while the number goes in through setPhoneNumber and comes out through
 * getPhoneNumber. A next, go or done action on the keyboard hides the keyboard through
 * KeyboardHelper using AppState.currentActivity, and the back key dismisses the dialog.
 */
package com.TelsaTo.utility;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.TelsaTo.R;

public class HomeChangeDialog extends Dialog{
	
	Button confirmButton      = null;
	Button closeButton        = null;
	Button xButton            = null;
	EditText phoneNumberField = null;
	
	public HomeChangeDialog(Context context) {
		super(context);
		// The no-title feature has to be requested before setContentView, because Android refuses
		// window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    setContentView(R.layout.dialog_home_change);
        
        Window window = this.getWindow();
	    WindowManager.LayoutParams wlp = window.getAttributes();
	    // Resize mode shrinks the window when the soft keyboard opens, so the number field stays
	    // above it instead of being covered.
	    wlp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE ;
	    window.setAttributes(wlp);
	    this.confirmButton = (Button)findViewById(R.id.custom_dialog_b_popup_view);
	    this.closeButton   = (Button)findViewById(R.id.custom_dialog_b_popup_close);
	    this.xButton       = (Button)findViewById(R.id.btn_x);
	    this.phoneNumberField = (EditText) findViewById(R.id.et_phone_number_1);
		this.phoneNumberField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				 // Only a view with id et_phone_number_1 reaches the keyboard-hiding branch. Returning false
				 // leaves the default editor action to run as well.
				 switch (v.getId()) {
	                case R.id.et_phone_number_1:
	                    switch (actionId) {
	                        case EditorInfo.IME_ACTION_NEXT:
	                        case EditorInfo.IME_ACTION_GO:
	                        case EditorInfo.IME_ACTION_DONE:
	                            KeyboardHelper.hideKeyboardAndDismiss(AppState.currentActivity, phoneNumberField, null);
	                            break;
	                    }
	                    break;
	            }
	            return false;
			}
		});
	    // With cancel turned off, the framework does not close the dialog on back or on an outside
	    // touch; back is handled by onKeyDown instead.
	    setCancelable(false);
	}
	
	public String getPhoneNumber(){
		return this.phoneNumberField.getText().toString();
	}
	
	public void setCloseClickListener( android.view.View.OnClickListener listener  ){
		this.closeButton.setVisibility(Button.VISIBLE);
		this.closeButton.setOnClickListener( listener );
	}
	
	public void setConfirmClickListener( android.view.View.OnClickListener listener  ){
		this.confirmButton.setVisibility(Button.VISIBLE);
		this.confirmButton.setOnClickListener( listener );
	}
	
	public void setPhoneNumber( String s ){
		this.phoneNumberField.setText( s );
		Editable content = this.phoneNumberField.getText();
		// Puts the caret after the last character, so for a seven-digit value further typing
		// appends at index 7 rather than at the start.
		Selection.setSelection( content , content.length() );
	}
	
	public void setXClickListener( android.view.View.OnClickListener listener  ){
		this.xButton.setVisibility(Button.VISIBLE);
		this.xButton.setOnClickListener( listener );
	}
	
	/**
	 * Consumes the back key's down event and dismisses; every other key, and back's up event,
	 * falls through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK :
			if( event.getAction() == KeyEvent.ACTION_DOWN ){
				this.dismiss();
				return true;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
