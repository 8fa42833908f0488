/*
 * Terms-agreement screen with two required checkboxes, an optional push checkbox, and a select-all
 * checkbox kept in sync with the other three. The two text links open AgreeSub, passing mode 1 for
 * the terms page or mode 4 for the user-info page. Next is blocked by alert dialog 1 until both
 * required boxes are ticked. Once they are, it sends the push choice through PacketSender, saves
 * it under "push_set", then opens ViewInputEmailPhone and calls finishActivities. Back leads to
 * Intro instead of the previous screen.
 */
package com.TelsaTo;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.utility.AlertPopup;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

public class AgreeMain extends BaseActivity implements View.OnClickListener {

    TextView agreeText1;
    TextView agreeText2;
    Button nextButton;

    /**
     * agreeCheck1 and agreeCheck2 are required to continue; agreeCheck3 acts as select-all over
     * them and pushCheck.
     */
    CheckBox agreeCheck1;
    CheckBox agreeCheck2;
    CheckBox agreeCheck3;
    CheckBox pushCheck;

    /**
     * Row containers whose clicks are passed to the matching checkbox through performClick.
     */
    LinearLayout loading1Layout;
    LinearLayout loading2Layout;
    RelativeLayout loading0Layout;

    @Override
    public void onClick(View v) {
    	Intent intent = null;
    	// Every click listener registered in onCreate lands here, keyed by view id.
    	switch(v.getId()){
    	case R.id.tv_agree1: {
    		// When AppUtils.tryAcquireSlow returns false the tap is ignored and no AgreeSub is
    		// started.
    		if(!AppUtils.tryAcquireSlow()){
    			return;
    		}
    		intent = new Intent(this, AgreeSub.class);
    		// AgreeSub loads the terms URL for mode 1 and for any mode other than 4.
    		intent.putExtra("mode", 1);
    		startActivity(intent);
    		break;
    	}
    	case R.id.tv_agree2: {
    		if(!AppUtils.tryAcquireSlow()){
    			return;
    		}
    		intent = new Intent(this, AgreeSub.class);
    		// Mode 4 makes AgreeSub show the user-info page and title.
    		intent.putExtra("mode", 4);
    		startActivity(intent);
    		break;
    	}
    	case R.id.bt_next: {
            // Push consent is optional; the break returns without saving anything or leaving the
            // screen.
            if(!agreeCheck1.isChecked() || !agreeCheck2.isChecked()){
                showDialog(1);
                break;
            }
            
            SharedPreferences pushPref = null;
            // Unchecked push sends state "2"; both branches store the matching boolean under key
            // "push_set" in the private "push_set" preferences, and commit() writes it
            // synchronously before the next screen starts.
            if(pushCheck.isChecked()){
            	// 1 = true
            	PacketSender.setPushState("1");
            	pushPref = getSharedPreferences("push_set", 0);
            	SharedPreferences.Editor editor = pushPref.edit();
                editor.putBoolean("push_set", true);
                editor.commit();
            }
            else{
            	PacketSender.setPushState("2");
            	pushPref = getSharedPreferences("push_set", 0);
            	SharedPreferences.Editor editor = pushPref.edit();
                editor.putBoolean("push_set", false);
                editor.commit();
            }
            startActivity(new Intent(this, ViewInputEmailPhone.class));
            finishActivities(-1);
            break;
        }
        case R.id.cb_agree1: {
        	// isChecked already reflects the state after the tap. With agreeCheck2 and push
        	// ticked, ticking agreeCheck1 also ticks select-all; unticking it always clears
        	// select-all.
        	if(agreeCheck1.isChecked()) {
        		agreeCheck1.setChecked(true);
        		if(agreeCheck2.isChecked() && pushCheck.isChecked()) {
        			agreeCheck3.setChecked(true);
        		}
        	}
        	else {
        		agreeCheck1.setChecked(false);
        		agreeCheck3.setChecked(false);
        	}
            break;
        }
        case R.id.cb_agree2: {
        	// Same rule as cb_agree1, applied from the second required box.
        	if(agreeCheck2.isChecked()) {
        		agreeCheck2.setChecked(true);
        		if(agreeCheck1.isChecked() && pushCheck.isChecked()) {
        			agreeCheck3.setChecked(true);
        		}
        	}
        	else {
        		agreeCheck2.setChecked(false);
        		agreeCheck3.setChecked(false);
        	}
        	break;
        }
        case R.id.cb_agree3: {
        	// Select-all copies its own new state to all four checkboxes at once.
        	if(agreeCheck3.isChecked()) {
        		agreeCheck1.setChecked(true);
        		agreeCheck2.setChecked(true);
        		agreeCheck3.setChecked(true);
        		pushCheck.setChecked(true);
        	}
        	else {
        		agreeCheck1.setChecked(false);
        		agreeCheck2.setChecked(false);
        		agreeCheck3.setChecked(false);
        		pushCheck.setChecked(false);
        	}
        	break;
        }
        case R.id.ll_loading1: {
        	// performClick toggles the checkbox and runs its listener branch above, so select-all
        	// stays consistent just as with a direct tap.
        	agreeCheck1.performClick();
        	break;
        }
        case R.id.ll_loading2: {
        	agreeCheck2.performClick();
        	break;
        }
        case R.id.ll_loading0: {
            agreeCheck3.performClick();
            break;
        }
        case R.id.cb_push: {
            // Same rule as the required boxes: select-all is ticked only when both required boxes
            // are ticked too.
            if(pushCheck.isChecked()) {
                pushCheck.setChecked(true);
                if(agreeCheck1.isChecked() && agreeCheck2.isChecked()) {
                    agreeCheck3.setChecked(true);
                }
            }
            else {
                pushCheck.setChecked(false);
                agreeCheck3.setChecked(false);
            }
            break;
        }
    	}
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new MessageHelper(handler);
		setContentView(R.layout.agree_main);
		AppUtils.setStatusBarColor(this, AppState.statusBarColor);
		
		loading1Layout = (LinearLayout)findViewById(R.id.ll_loading1);
		loading2Layout = (LinearLayout)findViewById(R.id.ll_loading2);
		loading0Layout = (RelativeLayout) findViewById(R.id.ll_loading0);
		
		loading1Layout.setOnClickListener(this);
		loading2Layout.setOnClickListener(this);
        loading0Layout.setOnClickListener(this);
		
		agreeText1 = (TextView)findViewById(R.id.tv_agree1);
		agreeText2 = (TextView)findViewById(R.id.tv_agree2);
		
		nextButton = (Button)findViewById(R.id.bt_next);
	
		agreeText1.setOnClickListener(this);
		agreeText2.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		
		agreeCheck1 = (CheckBox)findViewById(R.id.cb_agree1);
		agreeCheck2 = (CheckBox)findViewById(R.id.cb_agree2);
		agreeCheck3 = (CheckBox)findViewById(R.id.cb_agree3);
		pushCheck = (CheckBox)findViewById(R.id.cb_push);
		
		try {
			SpannableString style = new SpannableString(getResources().getString(R.string.agree_tv_11));  
			// Colours and bolds the first 13 characters. If the string is shorter than 13, setSpan
			// throws, and the catch shows the same text without styling.
			style.setSpan(new ForegroundColorSpan(Color.rgb(0x48, 0x48, 0x48)), 0, 13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
	        style.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	        agreeCheck3.setText(style, TextView.BufferType.SPANNABLE);
		} catch (Exception e) {
			agreeCheck3.setText(getResources().getString(R.string.agree_tv_11));
		}

		agreeCheck1.setOnClickListener(this);
		agreeCheck2.setOnClickListener(this);
		agreeCheck3.setOnClickListener(this);
		pushCheck.setOnClickListener(this);
	}
	
	/* ****************************
	 * BaseActivity Override functions
	 ******************************/
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected Dialog onCreateDialog(int id){
		// Dialogs built by the base class win; only ids it returns null for reach the switch.
		Dialog dialog = super.onCreateDialog(id);
		if(dialog != null) {
			return dialog;
		}

		switch(id) {
		case 1: {
			// The AlertPopup is reused. Both the button and cancel call removeDialog(1), so the
			// next showDialog(1) runs onCreateDialog again and re-applies the text and listeners.
			if(alertDialog == null) {
				alertDialog = new AlertPopup(this);
			}
			alertDialog.setTitle(getString(R.string.popup_title_alert));
			alertDialog.setMessage(getString(R.string.all_agree_check_plz));
			alertDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(1);
				}
			});
			alertDialog.setCancelListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(1);
				}
	        });
			return alertDialog;
		}
		// Returns the shared progress dialog held by DialogManager for this id.
		case 990000: {
			return DialogManager.progressDialog;
		}
		default:
			return dialog;
		}
	
	}
	
	@Override
	public void onStop() {
		// Set on every stop of this screen, before the base class handles onStop.
		AppState.appStopped = true;
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true keeps the default back handling from also running.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			startActivity(new Intent(this, Intro.class));
            finishActivities(-1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
	}
}
