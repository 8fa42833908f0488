/*
 * Collects a new phone number, made of a country code on a button and the number in a text field,
 * plus an optional certification code in a section hidden at start. The country code is held in a
 * field, first filled from AppUtils.getCountryName and shown with a "+" prefix; setCountryCode
 * updates both together, and getCountryCode returns the field, not the button text. Callers reveal
 * the certification section, lock the number inputs and wire the confirm, close, not-use and
 * country listeners, while back dismisses the dialog.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TelsaTo.R;

public class PhoneNumberChangeDialog extends Dialog {

    Context context = null;
    Button confirmButton = null;
    Button closeButton   = null;
    Button countryButton = null;
    ImageView arrowImage = null;
    RelativeLayout certifyLayout = null;
    Button notUseButton  = null;
    EditText phoneField = null;
    EditText certifyField = null;
    String countryCode = null;

    public PhoneNumberChangeDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_phonenum_change);
        // Resize mode shrinks the window when the keyboard opens, so the fields stay visible above
        // it.
        Window window = this.getWindow();
        android.view.WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE ;
        window.setAttributes(wlp);
        this.countryButton   = (Button)findViewById(R.id.et_phone_number_0);
        this.countryCode = AppUtils.getCountryName(context);
        this.countryButton.setText("+" + this.countryCode);
        this.arrowImage      = (ImageView)findViewById(R.id.iv_inputbox_down);
        this.confirmButton   = (Button)findViewById(R.id.custom_dialog_b_popup_view);
        this.closeButton     = (Button)findViewById(R.id.custom_dialog_b_popup_close);
        this.notUseButton    = (Button)findViewById(R.id.bt_not_use);
        this.certifyLayout   = (RelativeLayout)findViewById(R.id.rl_phone_certify);
        // Stays GONE, taking no space, until setCertifyLayoutVisible(true) is called.
        this.certifyLayout.setVisibility(RelativeLayout.GONE);
        this.phoneField      = (EditText)findViewById(R.id.et_phone_number_1);
        this.certifyField    = (EditText)findViewById(R.id.et_phone_certify_num);
        this.phoneField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a view with id et_phone_number_1 triggers hiding the keyboard. Returning false leaves
                // the default editor action to run.
                switch (v.getId()) {
                    case R.id.et_phone_number_1:
                        switch (actionId) {
                            case EditorInfo.IME_ACTION_NEXT:
                            case EditorInfo.IME_ACTION_GO:
                            case EditorInfo.IME_ACTION_DONE:
                                KeyboardHelper.hideKeyboardAndDismiss(AppState.currentActivity, phoneField, null);
                                break;
                        }
                        break;
                }
                return false;
            }
        });
        // INVISIBLE keeps the buttons' space in the layout; each becomes visible only when its
        // listener is set.
        this.confirmButton.setVisibility(Button.INVISIBLE);
        this.closeButton.setVisibility(Button.INVISIBLE);
        this.setCancelable(false);
    }


    /**
     * Only the country button, arrow and phone field change; the certification field and the
     * buttons keep their state. Disabled inputs switch to the gray color resource and enabled ones
     * back to a dark gray.
     */
    public void setInputsEnabled( boolean enabled  ){
        this.countryButton.setEnabled( enabled );
        this.phoneField.setEnabled( enabled );
        this.arrowImage.setEnabled( enabled );
        if( enabled ){
            this.countryButton.setTextColor( Color.parseColor("#373737") );
            this.phoneField.setTextColor( Color.parseColor("#373737") );
        }else{
            this.countryButton.setTextColor( this.context.getResources().getColor( R.color.color_gray ) );
            this.phoneField.setTextColor( this.context.getResources().getColor( R.color.color_gray ) );
        }
    }

    public String getCountryCode(){
        return this.countryCode;
    }

    public String getCertifyNumber(){
        return this.certifyField.getText().toString();
    }

    public String getPhoneNumber(){
        return this.phoneField.getText().toString();
    }

    /**
     * The stored value carries no "+": passing "44" stores "44" and labels the button "+44".
     */
    public void setCountryCode( String s ){
        this.countryCode = s;
        this.countryButton.setText( "+" + s );
    }

    /**
     * The country button and its arrow share one listener, so tapping either runs the same action.
     */
    public void setCountryClickListener( android.view.View.OnClickListener listener  ){
        this.countryButton.setOnClickListener( listener );
        this.arrowImage.setOnClickListener( listener );
    }

    public void setCloseClickListener( android.view.View.OnClickListener listener  ){
        this.closeButton.setVisibility(Button.VISIBLE);
        this.closeButton.setOnClickListener( listener );
    }

    /**
     * Unlike the close and confirm setters, this leaves the button's visibility as the layout sets
     * it.
     */
    public void setNotUseClickListener( android.view.View.OnClickListener listener  ){
        this.notUseButton.setOnClickListener( listener );
    }

    /**
     * Sets the code text without moving the caret, unlike setPhoneNumber.
     */
    public void setCertifyNumber( String s ){
        this.certifyField.setText( s );
    }

    public void setPhoneNumber( String s ){
        this.phoneField.setText( s );
        Editable content = this.phoneField.getText();
        // Moves the caret to the end, so typing continues after the set number.
        Selection.setSelection( content , content.length() );
    }

    public void setConfirmClickListener( android.view.View.OnClickListener listener  ){
        this.confirmButton.setVisibility(Button.VISIBLE);
        this.confirmButton.setOnClickListener( listener );
    }

    /**
     * Changes only the label; the button still needs setConfirmClickListener before it becomes
     * visible.
     */
    public void setConfirmText( String s  ){
        this.confirmButton.setText( s );
    }

    public void setCertifyLayoutVisible( boolean true_or_false ){
        this.certifyLayout.setVisibility(true_or_false ? RelativeLayout.VISIBLE : RelativeLayout.GONE );
    }


    /**
     * Dismisses on back's down event and consumes it; other keys and back's up event use the
     * default handling.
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
