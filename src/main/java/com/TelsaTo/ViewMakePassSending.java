/*
 * Builds a password with the same length seek bar and option checkboxes as ViewMakePass, then
 * hands the shown password on to RandNumInput. Settings flow the same way: onCreate loads them
 * from per-key SharedPreferences, the checkbox and seek bar handlers update and persist them, and
 * each regeneration passes them to DialogManager.lock.makePassWord. The copy area regenerates
 * instead of copying. The back key is swallowed, so the screen leaves only through its buttons.
 */
package com.TelsaTo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AppState;

/**
 * Handles its own clicks and seek bar events, so all handlers share the length, flag and
 * lastLength fields below.
 */
public class ViewMakePassSending extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{   
	TextView 							passwordText; 
	TextView 							passwordLengthText; 
	
	Button 								generateButton;
	RelativeLayout 						copyButton;
	
	SeekBar 							lengthSeekBar; 	
	CheckBox 							numCheckBox, upperCheckBox, specialCheckBox; 
	
	/**
	 * Length in characters; holds AppState.maxPasswordLength only until onCreate loads the stored
	 * value.
	 */
	int									passwordLength 				= AppState.maxPasswordLength;
	/**
	 * Flags passed to makePassWord: 1 when the matching checkbox is on, 0 when off.
	 */
	int									numEnabled 					= 0;
	int									upperLowerEnabled 			= 0; 	
	int									specialEnabled 				= 0; 
	int									generateCount 				= 0;
	/**
	 * Length of the last regeneration. Its start value of 0 is below the minimum of 6, so the
	 * first progress event always regenerates.
	 */
	int									lastLength 					= 0;
		
	@Override  
	public void onClick(View v) 
	{	
		switch(v.getId())
		{
			// A request is sent and registrationPending is set before the password text is passed on
			// as the "makePass" extra. This screen then closes itself.
			case R.id.bt_makepassword_exe:
				
				PacketSender.sendRequest();
				AppState.registrationPending = true;
				// The intent is built on AppState.appContext and then started from this activity.
				Intent intent = new Intent(AppState.appContext, RandNumInput.class);
				// The text is read at click time, so if generation failed and cleared the field,
				// an empty string is passed.
				intent.putExtra("makePass", passwordText.getText().toString());
		        startActivity(intent);
				finishActivities(-1);
				return;
				
			// Back button and tv_login_manager share one path: clear the showing flag, then close
			// through finishActivities(-1).
			case R.id.btn_back:
			case R.id.tv_login_manager:
				AppState.makePassShowing	= false;
				finishActivities(-1);
				return;
			// In this layout, the copy control regenerates the password instead of touching the
			// clipboard. On failure, the field is cleared.
			case R.id.bt_makepassword_copy:
			{
				try
				{
					generatePassword();
				}
				catch ( Exception e )
				{
					passwordText.setText("");
				}
			}
			break;
				
			// The checkbox has already toggled when onClick runs, so isChecked is the new state.
			// The flag is committed as 1 or 0 and the password is rebuilt.
			case R.id.num_sb: 
			{
				if(numCheckBox.isChecked())
				{
					numCheckBox.setChecked(true);
					
					// Each option uses a preferences file named after its key; commit is
					// synchronous, so the next onCreate sees it.
					SharedPreferences sp = getApplicationContext().getSharedPreferences( "password_num", Context.MODE_PRIVATE );
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("password_num", 1 );
					editor.commit(); 
					numEnabled = 1;
				}
				else
				{
					numCheckBox.setChecked(false);
					SharedPreferences sp = getApplicationContext().getSharedPreferences( "password_num", Context.MODE_PRIVATE );
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("password_num", 0 );
					editor.commit(); 
					numEnabled = 0;
				}
				// Called without try/catch, so an exception from makePassWord propagates out of
				// onClick.
				generatePassword();
				break; 
			}
			// Same pattern as num_sb, for pass_upper_lower and upperLowerEnabled.
			case R.id.upper_sb: 
			{
				if(upperCheckBox.isChecked())
				{
					upperCheckBox.setChecked(true);
					SharedPreferences sp = getApplicationContext().getSharedPreferences( "pass_upper_lower", Context.MODE_PRIVATE );
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("pass_upper_lower", 1 );
					editor.commit(); 
					upperLowerEnabled = 1;
				}
				
				else
				{
					upperCheckBox.setChecked(false);
					SharedPreferences sp = getApplicationContext().getSharedPreferences( "pass_upper_lower", Context.MODE_PRIVATE );
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("pass_upper_lower", 0 );
					editor.commit(); 
					upperLowerEnabled = 0;
				}
				generatePassword();
				break;
			}
			// Same pattern again, for pass_special and specialEnabled.
			case R.id.special_sb: 
			{
				if(specialCheckBox.isChecked())
				{
					specialCheckBox.setChecked(true);
					SharedPreferences sp = getApplicationContext().getSharedPreferences( "pass_special", Context.MODE_PRIVATE );
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("pass_special", 1 );
					editor.commit(); 
					specialEnabled = 1;
				}
				else
				{
					specialCheckBox.setChecked(false);
					SharedPreferences sp = getApplicationContext().getSharedPreferences( "pass_special", Context.MODE_PRIVATE );
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("pass_special", 0 );
					editor.commit(); 
					specialEnabled = 0;
				}
				generatePassword();
				break;
			}
			default:
		}
	}
	
	/**
	 * Same setup order as ViewMakePass.onCreate, with this screen's layout and without the status
	 * bar color call.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		String				strPassword;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_makepass_sending);

		TextView		vTitle1, vTitle2, vTitle3, vMent1, vMent2;
		
		vTitle1 = ( TextView ) findViewById(R.id.tv_topment1);
		vTitle2 = ( TextView ) findViewById(R.id.tv_topment2);
		vTitle3 = ( TextView ) findViewById(R.id.tv_topment3);
		vMent1 = ( TextView ) findViewById(R.id.tv_ment1);
		vMent2 = ( TextView ) findViewById(R.id.tv_ment2);

		passwordLengthText = ( TextView ) findViewById(R.id.tv_password_length);		
		lengthSeekBar = ( SeekBar )findViewById(R.id.sb_passlength);
		lengthSeekBar.setOnSeekBarChangeListener(this);
		passwordText = ( TextView )findViewById(R.id.tv_password); 	
		
		numCheckBox = ( CheckBox )findViewById(R.id.num_sb); 	
		upperCheckBox = ( CheckBox )findViewById(R.id.upper_sb); 	
		specialCheckBox = ( CheckBox )findViewById(R.id.special_sb); 
		
		// The checkboxes report through onClick rather than a checked-change listener, so only
		// user clicks reach the handlers.
		numCheckBox.setOnClickListener(this);
		upperCheckBox.setOnClickListener(this);
		specialCheckBox.setOnClickListener(this);

		// Absent keys default to maxPasswordLength and to 1 for each option, so a first launch has
		// every option enabled.
		SharedPreferences sp 	= getApplicationContext().getSharedPreferences( "password_len", Context.MODE_PRIVATE );
		passwordLength 			= sp.getInt("password_len", AppState.maxPasswordLength);
		sp 						= getApplicationContext().getSharedPreferences( "password_num", Context.MODE_PRIVATE );
		numEnabled				= sp.getInt("password_num", 1);
		sp 						= getApplicationContext().getSharedPreferences( "pass_upper_lower", Context.MODE_PRIVATE );
		upperLowerEnabled		= sp.getInt("pass_upper_lower", 1);
		sp 						= getApplicationContext().getSharedPreferences( "pass_special", Context.MODE_PRIVATE );
		specialEnabled			= sp.getInt("pass_special", 1);

		try
		{
			// Shows a first password; a null result, an empty result or an exception leaves an
			// empty field.
			strPassword = DialogManager.lock.makePassWord(passwordLength, numEnabled, upperLowerEnabled, specialEnabled);
			if(strPassword!=null && !strPassword.equals(""))
					passwordText.setText(strPassword);
			else	passwordText.setText("");
		}
		catch ( Exception e )
		{
			passwordText.setText("");
		}
			
		// The confirm button and copy area are bound after the first password exists; both route
		// into onClick.
		generateButton 	= ( Button )findViewById(R.id.bt_makepassword_exe);
		copyButton		= ( RelativeLayout )findViewById(R.id.bt_makepassword_copy);
		
		generateButton.setOnClickListener(this);
		copyButton.setOnClickListener(this);
		
		// Syncs each checkbox with its flag and writes the flag back, so all option keys exist
		// after the first launch and any nonzero value is stored as 1.
		if(numEnabled==0){
			numCheckBox.setChecked(false);
			SharedPreferences  sp1 = getApplicationContext().getSharedPreferences( "password_num", Context.MODE_PRIVATE );
			SharedPreferences.Editor editor1 = sp1.edit();
			editor1.putInt("password_num", 0 );
			editor1.commit();
		} else {
			numCheckBox.setChecked(true);
			SharedPreferences  sp1 = getApplicationContext().getSharedPreferences( "password_num", Context.MODE_PRIVATE );
			SharedPreferences.Editor editor1 = sp1.edit();
			editor1.putInt("password_num", 1 );
			editor1.commit();
		}

		if(upperLowerEnabled==0){
			upperCheckBox.setChecked(false);
			SharedPreferences  sp1 = getApplicationContext().getSharedPreferences( "pass_upper_lower", Context.MODE_PRIVATE );
			SharedPreferences.Editor editor1 = sp1.edit();
			editor1.putInt("pass_upper_lower", 0 );
			editor1.commit();
		} else{
			upperCheckBox.setChecked(true);
			SharedPreferences  sp1 = getApplicationContext().getSharedPreferences( "pass_upper_lower", Context.MODE_PRIVATE );
			SharedPreferences.Editor editor1 = sp1.edit();
			editor1.putInt("pass_upper_lower", 1 );
			editor1.commit();			
		}

		if(specialEnabled==0){
			specialCheckBox.setChecked(false);
			SharedPreferences  sp1 = getApplicationContext().getSharedPreferences( "pass_special", Context.MODE_PRIVATE );
			SharedPreferences.Editor editor1 = sp1.edit();
			editor1.putInt("pass_special", 0 );
			editor1.commit();
		}else {
			specialCheckBox.setChecked(true);
			SharedPreferences  sp1 = getApplicationContext().getSharedPreferences( "pass_special", Context.MODE_PRIVATE );
			SharedPreferences.Editor editor1 = sp1.edit();
			editor1.putInt("pass_special", 1 );
			editor1.commit();			
		}
		
		// A missing or zero length is replaced by maxPasswordLength and committed before the
		// re-read below.
		SharedPreferences  sp1 = getApplicationContext().getSharedPreferences( "password_len", Context.MODE_PRIVATE );
		int	lengthPass = sp1.getInt("password_len", 0);
		if(lengthPass==0) { 
			SharedPreferences.Editor editor1 = getApplicationContext().getSharedPreferences( "password_len", Context.MODE_PRIVATE ).edit();
			editor1.putInt("password_len", AppState.maxPasswordLength);
			editor1.commit();
		}
		
		passwordLength = sp1.getInt("password_len",AppState.maxPasswordLength);
		
		passwordLengthText.setText(getString(R.string.state_password_len) + Integer.toString(passwordLength));
		
		// Progress is 100 per character above a minimum of 6: with maxPasswordLength 16, the bar
		// spans 0 to 1000, and length 12 sets progress 600.
		lengthSeekBar.setMax(AppState.maxPasswordLength*100-600);
		// setProgress may call onProgressChanged, which regenerates again if the resulting length
		// differs from lastLength.
		lengthSeekBar.setProgress(passwordLength*100-600);
	}

	/**
	 * Also clears the showing flag when the screen closes through the confirm button, whose click
	 * path does not clear it.
	 */
	@Override 
	public void onDestroy()
	{
		super.onDestroy();
		AppState.makePassShowing	= false;
    } 

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * Consuming the back key press keeps the screen open; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    if ( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN )
    	{
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Integer division maps progress to length: 0 to 99 gives 6, and 420 gives 10. Regeneration
	 * runs only when that length differs from lastLength, so small drags inside a band only
	 * refresh the label.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
		passwordLength = (progress/100)+6;
		passwordLengthText.setText(getString(R.string.state_password_len) + Integer.toString(passwordLength));
		
		if(lastLength != passwordLength){
			
			lastLength = passwordLength;
			
			try
			{
				generatePassword();
			}
			catch ( Exception e )
			{
				passwordText.setText("");
			}	
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	/**
	 * Runs when a drag ends: snaps the thumb, recomputes the length, regenerates if it changed,
	 * and saves it.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		// Snap the progress to a step of 100, one step per password character
       if(seekBar.getProgress() <= 50){
            seekBar.setProgress(0);
            passwordLength = (0/100)+6;
        } else if(seekBar.getProgress() <= 100 || seekBar.getProgress() > 100 && seekBar.getProgress() <= 150){
            seekBar.setProgress(100);
            passwordLength = (100/100)+6;
        } else if(seekBar.getProgress() <= 200 || seekBar.getProgress() > 200 && seekBar.getProgress() <= 250){
            seekBar.setProgress(200);
            passwordLength = (200/100)+6;
        } else if(seekBar.getProgress() <= 300 || seekBar.getProgress() > 300 && seekBar.getProgress() <= 350){
            seekBar.setProgress(300);
            passwordLength = (300/100)+6;
        } else if(seekBar.getProgress() <= 400 || seekBar.getProgress() > 400 && seekBar.getProgress() <= 450){
            seekBar.setProgress(400);
            passwordLength = (400/100)+6;
        } else if(seekBar.getProgress() <= 500 || seekBar.getProgress() > 500 && seekBar.getProgress() <= 550){
            seekBar.setProgress(500);
            passwordLength = (500/100)+6;
        } else if(seekBar.getProgress() <= 600 || seekBar.getProgress() > 600 && seekBar.getProgress() <= 650){
            seekBar.setProgress(600);
            passwordLength = (600/100)+6;
        } else if(seekBar.getProgress() <= 700 || seekBar.getProgress() > 700 && seekBar.getProgress() <= 750){
            seekBar.setProgress(700);
            passwordLength = (700/100)+6;
        } else if(seekBar.getProgress() <= 800 || seekBar.getProgress() > 800 && seekBar.getProgress() <= 850){
            seekBar.setProgress(800);
            passwordLength = (800/100)+6;
        } else if(seekBar.getProgress() <= 900 || seekBar.getProgress() > 900 && seekBar.getProgress() <= 950){
            seekBar.setProgress(900);
            passwordLength = (900/100)+6;
        } else if(seekBar.getProgress() <= 1000) { 
            seekBar.setProgress(1000);
            passwordLength = (1000/100)+6;
        } else {
            passwordLength = (0/100)+6;
        }
       	
		passwordLengthText.setText(getString(R.string.state_password_len) + Integer.toString(passwordLength));

		// The setProgress above may already have regenerated through onProgressChanged and updated
		// lastLength, which makes this check skip a duplicate generation.
		if(lastLength != passwordLength){
			lastLength = passwordLength;
			try
			{
				generatePassword();
			}
			catch ( Exception e )
			{
				passwordText.setText("");
			}
		}		
		
		// The length is persisted only at the end of a drag, not on each progress change.
		SharedPreferences sp = getApplicationContext().getSharedPreferences( "password_len", Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("password_len", passwordLength);
		editor.commit();
	}

	/**
	 * Rebuilds from the four current fields and shows the result, or shows an empty string when
	 * makePassWord returns null or empty. Exceptions reach the caller.
	 */
	public void generatePassword(){
		
		String				strPassword;
			
		strPassword = DialogManager.lock.makePassWord(passwordLength, numEnabled, upperLowerEnabled, specialEnabled);
		
		if(strPassword!=null && !strPassword.equals(""))
				passwordText.setText(strPassword);
		else	passwordText.setText("");	
		
		generateCount++;
	}	
}
