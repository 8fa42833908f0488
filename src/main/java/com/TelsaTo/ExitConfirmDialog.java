/*
 * Full-screen dialog that offers to leave the host activity: the cancel image or two quick back
 * presses finish the activity, and the submit button passes its click to an optional listener.
 */
package com.TelsaTo;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.TelsaTo.utility.AppUtils;

public class ExitConfirmDialog extends Dialog {
    
	Activity activity;
    private OnSubmitListener   submitListener;
    ImageView cancelButton;
    Button submitButton;
    private long lastBackPressTime = 0;
    public ExitConfirmDialog(Activity activity) {
        super(activity, android.R.style.Theme_Black_NoTitleBar);
        this.activity = activity;
    }
    
    public void setSubmitListener(OnSubmitListener listener) {
        this.submitListener = listener;
    }

    public interface OnSubmitListener {
        public void onSubmit(View v);
    }
 
    @Override
    public void onBackPressed() {
    	// Two presses within 2000 ms finish the activity; otherwise the press time is stored and a
    	// toast asks again. For example, presses at 10,000 and 11,500 ms give a gap of 1,500 and
    	// finish, while a second press at 12,500 ms gives 2,500 and only restarts the wait.
    	// Because the stored time starts at 0, the first press always shows the toast, as does a
    	// negative gap caused by a clock change.
    	long currentTime = System.currentTimeMillis();
    	long gabBackTime = currentTime - lastBackPressTime;
    	if (0 <= gabBackTime && 2000 >= gabBackTime) {
            activity.finish();
    	} else {
    	lastBackPressTime = currentTime;
    		Toast.makeText(activity, activity.getString(R.string.Exit_msg_toast), Toast.LENGTH_SHORT).show();
    	}
    
    }
    
    @Override 
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.inapp_popup); 
        
        //버튼
        cancelButton =  (ImageView)findViewById(R.id.cancel_bt);
        submitButton  =  (Button)findViewById(R.id.submit_bt);
        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishes the host activity itself, not just this dialog.
				activity.finish();
			}
		});
        
        submitButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When tryAcquireSlow refuses, the click is ignored and the listener is not
				// called.
				if(!AppUtils.tryAcquireSlow()) return;
				if(submitListener != null) {
                    submitListener.onSubmit(v);    
                }
			}
		});
    }
    
}
