/*
 * Shows a short message in a title-less dialog on a transparent window that leaves the screen
 * behind undimmed, like a toast. The constructor sets no text, so the caller supplies it with
 * setMessage. Back presses are consumed and outside touches do not cancel it, so the caller is the
 * one who dismisses it. setAdjustForKeyboard chooses whether the soft keyboard is shown or kept
 * hidden while it has focus.
 */
package com.TelsaTo.utility;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TelsaTo.R;

public class ToastDialog extends Dialog implements View.OnClickListener
{
	TextView messageView = null;
	
	public ToastDialog(Context context)
	{
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Clearing FLAG_DIM_BEHIND keeps the content behind the popup at full brightness.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		this.setContentView(R.layout.custom_toast_dialog);
		this.setCanceledOnTouchOutside(false);
		
		messageView = (TextView)this.findViewById(R.id.custom_progress_dialog_tv_text);
		
		RelativeLayout mLinear = (RelativeLayout)findViewById(R.id.rl_background);
	}

	
	public void setAdjustForKeyboard(boolean isAdjust)
	{
		// This sets only the keyboard's show or hide state, not how the window resizes; true asks
		// for the keyboard to be shown, false keeps it hidden whenever the window gets focus.
		if(isAdjust)
		{
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		else
		{
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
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
			// Consuming the down event keeps the back key from reaching Dialog's default handling
			// that would close the popup.
			if(event.getAction() == KeyEvent.ACTION_DOWN)
				return true;
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
