/*
 * Shows a generated password that the user tunes with a length seek bar and three option
 * checkboxes (num_sb, upper_sb, special_sb), and can copy to the clipboard. The length and three
 * option flags live in fields that each regeneration passes to DialogManager.lock.makePassWord.
 * Each setting is also stored as an int in its own SharedPreferences file, so it survives the
 * screen. onCreate must run first: it binds the views, loads the settings, shows a first password
 * and maps the stored length onto the seek bar. After that, click and seek bar events update a
 * field, persist it and regenerate.
 */
package com.TelsaTo;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

/**
 * Acts as its own click listener and seek bar listener, so every handler below reads and writes
 * the same fields.
 */
public class ViewMakePass extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{   
	TextView passwordText; 
	TextView passwordLengthText; 
	
	Button generateButton;
	RelativeLayout copyButton;
	
	SeekBar lengthSeekBar; 
	CheckBox numCheckBox, upperCheckBox, specialCheckBox; 
	
    ClipboardManager clipboardManager = null;
    ClipData clipData = null;
     
	/**
	 * Length in characters; holds AppState.maxPasswordLength only until onCreate loads the stored
	 * value.
	 */
	int				passwordLength 			= AppState.maxPasswordLength;
	/**
	 * Option flags passed straight to makePassWord: 1 when the checkbox is on, 0 when off,
	 * matching the ints kept in preferences.
	 */
	int				numEnabled 				= 0;
	int				upperLowerEnabled 		= 0; 	
	int				specialEnabled 			= 0; 
	int				generateCount 			= 0;
	/**
	 * Length that last triggered a regeneration. It starts at 0, below the minimum length of 6 the
	 * seek bar can yield, so the first length computed from progress always regenerates.
	 */
	int				lastLength 				= 0;
	
	@Override  
	public void onClick(View clickView) 
	{	
		// Dispatches by view id; a view registered with this listener but not listed here falls to
		// the empty default and does nothing.
		switch(clickView.getId())
		{
			// The back button and the tv_login_manager view take the same path: clear the showing
			// flag, then close through finishActivities(-1).
			case R.id.btn_back:
			{
				AppState.makePassShowing	= false;
				finishActivities(-1);
			}
			break;
			case R.id.tv_login_manager:
			{
				AppState.makePassShowing	= false;
				finishActivities(-1);
			}
			break;			
			case R.id.bt_makepassword_exe:
			{
				// An exception from generation leaves an empty field instead of escaping the click
				// handler.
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
			case R.id.bt_makepassword_copy:
				
				// This copies whatever the field shows, so an empty string can also be copied.
				clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				clipData = ClipData.newPlainText("label", passwordText.getText());
				clipboardManager.setPrimaryClip(clipData);   
				
				showAlert(10018, getString(R.string.popup_title_alert), getString(R.string.password_copy_clipboard), getString(R.string.ok));
				
				break;
				
			// A CheckBox has already toggled itself when onClick fires, so isChecked gives the new
			// state. setChecked only re-asserts it; then the matching 1 or 0 is committed and the
			// password is rebuilt with it.
			case R.id.num_sb: 
			{
				
				if(numCheckBox.isChecked())
				{
					numCheckBox.setChecked(true);
					
					// Each option has a preferences file named after its key. commit writes
					// synchronously, so the next onCreate reads this value.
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
				// This call has no try/catch around it, so an exception from makePassWord
				// propagates out of onClick.
				generatePassword();
				break; 
			}
			// Same pattern as the num_sb case, for the pass_upper_lower key and upperLowerEnabled.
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
			// Same pattern again, for the pass_special key and specialEnabled.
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
	 * Binds views, loads settings, shows a first password, syncs the checkboxes and seek bar, and
	 * writes normalized settings back to preferences.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		String				strPassword;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_makepass);

		// Applies the shared status bar color from AppState before the views are wired.
		AppUtils.setStatusBarColor(ViewMakePass.this, AppState.statusBarColor);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tv_login_manager).setOnClickListener(this);
		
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
		
		numCheckBox.setOnClickListener(this);
		upperCheckBox.setOnClickListener(this);
		specialCheckBox.setOnClickListener(this);

		// Absent keys default to maxPasswordLength for the length and to 1 for each option, so a
		// first launch has every option on.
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
			// Shows a first password built from the loaded settings; a null result, an empty
			// result or an exception all leave an empty field.
			strPassword = DialogManager.lock.makePassWord(passwordLength, numEnabled, upperLowerEnabled, specialEnabled);
			if(strPassword!=null && !strPassword.equals(""))
					passwordText.setText(strPassword);
			else	passwordText.setText("");
		}
		catch ( Exception e )
		{
			passwordText.setText("");
		}
		
		// The generate button and the copy area are bound only after the first password is shown;
		// both route into onClick.
		generateButton 	= ( Button )findViewById(R.id.bt_makepassword_exe);
		copyButton		= ( RelativeLayout )findViewById(R.id.bt_makepassword_copy);
		
		generateButton.setOnClickListener(this);
		copyButton.setOnClickListener(this);
		
		// Each checkbox is synced with its flag, and the flag is written back. After the first
		// launch, every option key exists in preferences. Any nonzero stored value is stored again
		// as 1.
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
		
		// A missing or zero stored length is replaced by maxPasswordLength and committed, so the
		// re-read below gets a nonzero length.
		SharedPreferences  sp1 = getApplicationContext().getSharedPreferences( "password_len", Context.MODE_PRIVATE );
		int	lengthPass = sp1.getInt("password_len", 0);
		if(lengthPass==0) { 
			SharedPreferences.Editor editor1 = getApplicationContext().getSharedPreferences( "password_len", Context.MODE_PRIVATE ).edit();
			editor1.putInt("password_len", AppState.maxPasswordLength);
			editor1.commit();
		}
		
		// Re-reads the committed length; the default here is not reached, because the key was
		// either present or just written.
		passwordLength = sp1.getInt("password_len",AppState.maxPasswordLength);
		
		passwordLengthText.setText(getString(R.string.state_password_len) + Integer.toString(passwordLength));
		// Progress is 100 per character, offset by 600 for the minimum length of 6. If
		// maxPasswordLength is 16, the bar spans 0 to 1000, and a stored length of 9 sets progress
		// 300.
		lengthSeekBar.setMax(AppState.maxPasswordLength*100-600);
		// setProgress may call onProgressChanged, which regenerates once more when the resulting
		// length differs from lastLength.
		lengthSeekBar.setProgress(passwordLength*100-600);
	}

	/**
	 * Clears the showing flag on every teardown, including exits through the back key, which does
	 * not clear it before closing.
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
	 * A back key press closes the screen and is consumed; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    if ( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN )
    	{
    		finishActivities(-1);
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
	 * Integer division maps progress to a length: 0 to 99 gives 6, and 350 gives 9. The label
	 * updates on every event, but makePassWord runs only when the length differs from lastLength,
	 * so dragging within one 100-wide band does not regenerate.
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
	 * Runs when a drag ends. It snaps the thumb, recomputes the length, regenerates if the length
	 * changed, and persists the length.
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
		// lastLength; in that case this check skips a second generation.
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
		
		// The length is saved only when a drag ends, so the setProgress call in onCreate does not
		// rewrite the stored value.
		SharedPreferences sp = getApplicationContext().getSharedPreferences( "password_len", Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("password_len", passwordLength);
		editor.commit();
	}

	/**
	 * Rebuilds the password from the four current fields and shows it, or shows an empty string
	 * when makePassWord returns null or empty. Exceptions propagate to the caller, which is why
	 * some callers wrap it.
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
