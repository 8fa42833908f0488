/*
 * Shows a message with a check animation in a title-less dialog on a transparent window that does
 * not dim the screen behind. The caller passes the message and a cancelable flag, then calls
 * startAnimation to play the frames once. setMessage changes the text afterwards. Outside touches
 * do not cancel it and back-key presses are consumed, so closing is left to the caller.
 */
package com.TelsaTo.utility;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.TelsaTo.R;

public class ToastProgressDialog extends Dialog implements View.OnClickListener
{
	TextView messageView = null;
	ImageView loadingImage = null;
	AnimationDrawable loadingAnimation = null;
	
	public ToastProgressDialog(Context context, String message, boolean iscancelable)
	{
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setCancelable(iscancelable);
		
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Clearing FLAG_DIM_BEHIND leaves the underlying screen undimmed, so the popup overlays it
		// like a toast.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		this.setContentView(R.layout.custom_toast_progress_dialog);
		this.setCanceledOnTouchOutside(false);
		
		loadingImage = (ImageView)this.findViewById(R.id.iv_loading);
		loadingImage.setBackgroundResource(R.drawable.check_animation);
		loadingAnimation = (AnimationDrawable)loadingImage.getBackground();
		// One-shot mode plays the frames a single time and then holds the last frame instead of
		// looping.
		loadingAnimation.setOneShot(true);
	
        messageView = (TextView)this.findViewById(R.id.custom_progress_dialog_tv_text);
		messageView.setText(message);
		
	}

	public void startAnimation()
	{
		// The frames do not run until this is called; the constructor only loads them.
		loadingAnimation.start();
	}
	
	public void setMessage(String message)
	{
		messageView.setText(message);
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// Returning true on the down event consumes the back press, so the default handling
			// does not close the popup.
			if(event.getAction() == KeyEvent.ACTION_DOWN)
				return true;
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
