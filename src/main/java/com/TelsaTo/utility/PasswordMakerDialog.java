/*
 * Generates a password from four settings, its length and flags for digits, mixed case and special
 * characters, by calling DialogManager.lock.makePassWord, and shows the result in the dialog. The
 * settings are read from four SharedPreferences files at construction, written back when a
 * checkbox is clicked or the seek bar is released, and every change regenerates the password. Seek
 * bar progress maps to length as progress / 100 + 6 and snaps to a multiple of 100 on release.
 * Confirm and close rows stay hidden until showConfirmButton or showCloseButton, and the back key
 * is swallowed.
 */
package com.TelsaTo.utility;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.TelsaTo.R;
import com.TelsaTo.ui.DialogManager;

public class PasswordMakerDialog extends Dialog implements View.OnClickListener , SeekBar.OnSeekBarChangeListener{
    RelativeLayout confirmLayout = null;
    RelativeLayout closeLayout   = null;
    TextView       passwordText = null;
    TextView       lengthStateText = null;
    SeekBar        lengthBar = null;
    CheckBox       upperCheckBox = null;
    CheckBox numberCheckBox = null;
    CheckBox specialCheckBox = null;
    /**
     * Placeholder until the constructor reads the stored length; the same default is used there
     * when nothing is stored.
     */
    int passwordLength = AppState.defaultPasswordLength;
    /**
     * The three flags hold 1 for included and 0 for left out, and are passed as ints straight to
     * makePassWord.
     */
    int numberEnabled = 0;
    int upperLowerEnabled = 0;
    int specialEnabled = 0;
    Context        context         = null;
    TextView confirmText = null;
    TextView         closeText = null;
    LinearLayout buttonGroup = null;
    /**
     * Incremented by each updatePassword call.
     */
    int generateCount = 0;
    /**
     * Length that last triggered regeneration from the seek bar; starting at 0 means the first
     * progress change always regenerates, since the mapping gives at least 6 for any progress of 0
     * or more.
     */
    int lastLength = 0;

    public PasswordMakerDialog(Context paramContext){
        super(paramContext);
        this.context = paramContext;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.message_password_maker_view);
        ImageView refreshImage  = (ImageView)findViewById(R.id.iv_con);
        this.confirmLayout  = (RelativeLayout)findViewById(R.id.custom_dialog_b_popup_view);
        this.closeLayout    = (RelativeLayout)findViewById(R.id.custom_dialog_b_popup_close);
        this.upperCheckBox  = (CheckBox)findViewById(R.id.cb_upper);
        this.numberCheckBox = (CheckBox)findViewById(R.id.cb_number);
        this.specialCheckBox = (CheckBox)findViewById(R.id.cb_special);
        // Click listeners rather than checked-change listeners, so the setChecked calls later in
        // the constructor do not fire onClick or write the settings a second time.
        this.upperCheckBox.setOnClickListener(this);
        this.numberCheckBox.setOnClickListener(this);
        this.specialCheckBox.setOnClickListener(this);
        // Each setting sits in its own preferences file under a key of the same name; missing
        // flags default to 1 and a missing length to AppState.defaultPasswordLength.
        this.passwordLength = context.getSharedPreferences("password_len",  Context.MODE_PRIVATE).getInt("password_len", AppState.defaultPasswordLength);
        this.numberEnabled = context.getSharedPreferences("password_num", Context.MODE_PRIVATE).getInt("password_num", 1);
        this.upperLowerEnabled = context.getSharedPreferences("pass_upper_lower", Context.MODE_PRIVATE).getInt("pass_upper_lower", 1);
        this.specialEnabled = context.getSharedPreferences("pass_special", Context.MODE_PRIVATE).getInt("pass_special", 1);
        this.lengthBar = (SeekBar)findViewById(R.id.sb_passlength);
        this.lengthBar.setOnSeekBarChangeListener(this);
        this.lengthStateText = (TextView)findViewById(R.id.tv_state_length);
        this.passwordText    = (TextView)findViewById(R.id.tv_password);
        this.confirmText     = (TextView)findViewById(R.id.custom_dialog_b_popup_view_text );
        this.closeText       = (TextView)findViewById(R.id.custom_dialog_b_popup_close_text  );
        this.buttonGroup     = (LinearLayout)findViewById( R.id.custom_dialog_button_group );
        // INVISIBLE keeps each row's space, while GONE on the group removes the whole button area
        // until a show method brings it back.
        this.confirmLayout.setVisibility(RelativeLayout.INVISIBLE);
        this.closeLayout.setVisibility(RelativeLayout.INVISIBLE);
        this.buttonGroup.setVisibility(RelativeLayout.GONE);

        // The first password is built before the checkboxes are synced; any exception from the
        // generator, or a null or empty result, leaves the text empty.
        try{
            String passwd = DialogManager.lock.makePassWord(this.passwordLength, this.numberEnabled, this.upperLowerEnabled, this.specialEnabled);
            if( passwd != null && !passwd.equals("") ){
                this.passwordText.setText(passwd);
            }else{
                this.passwordText.setText("");
            }
        }catch(java.lang.Exception e){
            this.passwordText.setText("");
        }

        // Syncs the checkbox with the loaded flag and writes it back normalised, so a stored 2
        // shows checked and is saved as 1.
        if (this.numberEnabled == 0) {
            numberCheckBox.setChecked(false);
            SharedPreferences.Editor localEditor3 = context.getSharedPreferences("password_num", Context.MODE_PRIVATE).edit();
            localEditor3.putInt("password_num", 0);
            localEditor3.commit();
        } else {
            numberCheckBox.setChecked(true);
            SharedPreferences.Editor localEditor3 = context.getSharedPreferences("password_num", Context.MODE_PRIVATE).edit();
            localEditor3.putInt("password_num", 1);
            localEditor3.commit();
        }

        if( this.upperLowerEnabled== 0 ){
            upperCheckBox.setChecked(false);
            SharedPreferences.Editor localEditor3 = context.getSharedPreferences("pass_upper_lower", Context.MODE_PRIVATE).edit();
            localEditor3.putInt("pass_upper_lower", 0);
            localEditor3.commit();
        }else {
            upperCheckBox.setChecked(true);
            SharedPreferences.Editor localEditor3 = context.getSharedPreferences("pass_upper_lower", Context.MODE_PRIVATE).edit();
            localEditor3.putInt("pass_upper_lower", 1);
            localEditor3.commit();
        }

        if( this.specialEnabled == 0 ){
            specialCheckBox.setChecked(false);
            SharedPreferences.Editor localEditor3 = context.getSharedPreferences("pass_special", Context.MODE_PRIVATE).edit();
            localEditor3.putInt("pass_special", 0);
            localEditor3.commit();
        }else{
            specialCheckBox.setChecked(true);
            SharedPreferences.Editor localEditor3 = context.getSharedPreferences("pass_special", Context.MODE_PRIVATE).edit();
            localEditor3.putInt("pass_special", 1);
            localEditor3.commit();
        }

        // A stored length of 0, or no stored length at all since 0 is the fallback here, is
        // replaced by the default so a zero length is not kept.
        if (context.getSharedPreferences("password_len", Context.MODE_PRIVATE).getInt("password_len", 0) == 0) {
            SharedPreferences.Editor localEditor = context.getSharedPreferences("password_len", Context.MODE_PRIVATE).edit();
            localEditor.putInt("password_len", AppState.defaultPasswordLength);
            localEditor.commit();
        }

        // Re-read so passwordLength matches what is stored after the zero check above.
        this.passwordLength = this.context.getSharedPreferences("password_len",  Context.MODE_PRIVATE).getInt("password_len", AppState.defaultPasswordLength);
        this.lengthStateText.setText( this.context.getString(R.string.state_password_len) + Integer.toString( this.passwordLength ) );
        // Inverse of the progress / 100 + 6 mapping: length 10 gives progress 400. When this
        // differs from the current progress the seek bar calls onProgressChanged, which
        // regenerates the password because lastLength is still 0.
        this.lengthBar.setProgress( (this.passwordLength * 100) - 600 );
        this.setCancelable(false);
    }

    /**
     * Gives the shown text, which is empty when the last generation failed or returned nothing.
     */
    public String getPassword(){
        return this.passwordText.getText().toString();
    }

    /**
     * Unlike the seek-bar callers, this method catches nothing, so an exception from makePassWord
     * reaches whoever called it, including onClick.
     */
    public void updatePassword(){
        String passwd = DialogManager.lock.makePassWord(this.passwordLength, this.numberEnabled, this.upperLowerEnabled, this.specialEnabled);
        if( passwd != null && !passwd.equals("") )  this.passwordText.setText(passwd);
        else  this.passwordText.setText("");
        this.generateCount++;
    }

    /**
     * Also shows the button group, since the constructor set it GONE; without that the row would
     * stay hidden even when made VISIBLE.
     */
    public void showCloseButton( String text , android.view.View.OnClickListener listener ){
        this.buttonGroup.setVisibility( RelativeLayout.VISIBLE );
        this.closeLayout.setVisibility( RelativeLayout.VISIBLE );
        this.closeText.setText( text );
        this.closeLayout.setOnClickListener( listener );
    }

    public void showConfirmButton( String text , android.view.View.OnClickListener listener ){
        this.buttonGroup.setVisibility( RelativeLayout.VISIBLE );
        this.confirmLayout.setVisibility( RelativeLayout.VISIBLE );
        this.confirmText.setText( text );
        this.confirmLayout.setOnClickListener( listener );
    }

    // The names the partner screen calls: the cancel button is the confirm row, ok the close row.
    public void setCancelButton( String text , android.view.View.OnClickListener listener ){ showConfirmButton( text, listener ); }
    public void setOkButton( String text , android.view.View.OnClickListener listener ){ showCloseButton( text, listener ); }

    /**
     * Runs after the checkbox has toggled itself, so isChecked gives the new state; the matching
     * flag is saved as 1 or 0, stored in the field, and the password is then regenerated with the
     * new set.
     */
    @Override
    public void onClick(View view){
        SharedPreferences.Editor localEditor;
        switch(view.getId()){
            // Clicks from any other view return here without regenerating the password.
            default:
                return;
            case R.id.cb_upper :
                if( upperCheckBox.isChecked() ){
                    upperCheckBox.setChecked(true);
                    localEditor = context.getSharedPreferences("pass_upper_lower", Context.MODE_PRIVATE).edit();
                    localEditor.putInt("pass_upper_lower", 1);
                    localEditor.commit();
                    this.upperLowerEnabled = 1;
                }else{
                    upperCheckBox.setChecked(false);
                    localEditor = context.getSharedPreferences("pass_upper_lower", Context.MODE_PRIVATE).edit();
                    localEditor.putInt("pass_upper_lower", 0);
                    localEditor.commit();
                    this.upperLowerEnabled = 0;
                }
                break;
            case R.id.cb_number:
                if( numberCheckBox.isChecked() ){
                    numberCheckBox.setChecked(true);
                    localEditor = context.getSharedPreferences("password_num", Context.MODE_PRIVATE).edit();
                    localEditor.putInt("password_num", 1);
                    localEditor.commit();
                    this.numberEnabled = 1;
                }else{
                    numberCheckBox.setChecked(false);
                    localEditor = context.getSharedPreferences("password_num", Context.MODE_PRIVATE).edit();
                    localEditor.putInt("password_num", 0);
                    localEditor.commit();
                    this.numberEnabled = 0;
                }
                break;
            case R.id.cb_special:
                if( specialCheckBox.isChecked() ){
                    specialCheckBox.setChecked(true);
                    localEditor = context.getSharedPreferences("pass_special", Context.MODE_PRIVATE).edit();
                    localEditor.putInt("pass_special", 1);
                    localEditor.commit();
                    this.specialEnabled = 1;
                }else{
                    specialCheckBox.setChecked(false);
                    localEditor = context.getSharedPreferences("pass_special", Context.MODE_PRIVATE).edit();
                    localEditor.putInt("pass_special", 0);
                    localEditor.commit();
                    this.specialEnabled = 0;
                }
                break;
        }
        updatePassword();
    }

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent){
        switch(paramInt){
            // 4 is the value of KeyEvent.KEYCODE_BACK; its down event is consumed without
            // dismissing, so back does not close the dialog.
            case 4:
                if (paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN)
                    return true;
                break;
        }
        return super.onKeyDown(paramInt, paramKeyEvent);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean isTrack) {
        // Integer division maps each band of 100 to one length: progress 0 to 99 gives 6, 450
        // gives 10. The label follows every change, but the password is regenerated only when the
        // length actually changes.
        this.passwordLength = (progress / 100) + 6;
        this.lengthStateText.setText( this.context.getString(R.string.state_password_len) + Integer.toString( this.passwordLength ) );

        if( this.lastLength != this.passwordLength ){
            this.lastLength = this.passwordLength;
            try{
                updatePassword();
            }catch(java.lang.Exception e){
                this.passwordText.setText("");
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Snap the seek bar to a step of 100 (one password character)
        int prog = 0;
        // Each pair of tests rounds to the nearest step with halves going down: 150 snaps to 100
        // (length 7), 151 to 200 (length 8), and 50 or less to 0 (length 6).
        if( seekBar.getProgress() <= 50 ){
            seekBar.setProgress(0);
            prog = 0;
        }else if( seekBar.getProgress() <= 100|| seekBar.getProgress() <= 150 ){
            seekBar.setProgress(100);
            prog = 100;
        }else if( seekBar.getProgress() <= 200|| seekBar.getProgress() <= 250 ){
            seekBar.setProgress(200);
            prog = 200;
        }else if( seekBar.getProgress() <= 300|| seekBar.getProgress() <= 350 ){
            seekBar.setProgress(300);
            prog = 300;
        }else if( seekBar.getProgress() <= 400|| seekBar.getProgress() <= 450 ){
            seekBar.setProgress(400);
            prog = 400;
        }else if( seekBar.getProgress() <= 500|| seekBar.getProgress() <= 550 ){
            seekBar.setProgress(500);
            prog = 500;
        }else if( seekBar.getProgress() <= 600  ){
            seekBar.setProgress(600);
            prog = 600;
        }
        // Computed from the snapped step, not the raw progress. The setProgress calls above may
        // already have run onProgressChanged for this length, in which case lastLength matches and
        // the check below skips a second regeneration.
        this.passwordLength = (prog / 100) + 6;

        this.lengthStateText.setText( this.context.getString(R.string.state_password_len) + Integer.toString( this.passwordLength ) );

        if( this.lastLength != this.passwordLength ){
            this.lastLength = this.passwordLength;
            try{
                updatePassword();
            }catch(java.lang.Exception e){
                this.passwordText.setText("");
            }
        }
        // The length is persisted only when a drag ends, not on each progress change during it.
        final SharedPreferences.Editor localEditor3 = this.context.getSharedPreferences("password_len", Context.MODE_PRIVATE).edit();
        localEditor3.putInt("password_len", this.passwordLength);
        localEditor3.commit();
    }
}
