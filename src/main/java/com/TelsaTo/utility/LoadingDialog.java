/*
 * Shows a title-less dialog on a transparent window with a frame animation, a message and an exit
 * button. The caller builds it with the message and a cancelable flag, then drives the animation
 * through startAnimation and stopAnimation; setMessage swaps the text while it is showing. The
 * exit button closes the popup through DialogManager.dismissPopup rather than calling dismiss on
 * itself, and back-key presses are consumed so they do not close it.
 */
package com.TelsaTo.utility;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.TelsaTo.R;
import com.TelsaTo.ui.DialogManager;

public class LoadingDialog extends Dialog implements View.OnClickListener
{
	Button exitButton = null;
	TextView messageView = null;
	ImageView loadingImage = null;
	AnimationDrawable loadingAnimation = null;
	
	public LoadingDialog(Context context, String message, boolean iscancelable)
	{
		super(context);
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of the layout inflation below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setCancelable(iscancelable);
		
		// ColorDrawable(0) is fully transparent, so only the custom layout draws and the default
		// dialog frame does not show.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		this.setContentView(R.layout.custom_progress_dialog);
		this.setCanceledOnTouchOutside(false);
		
		loadingImage = (ImageView)this.findViewById(R.id.iv_loading);
		loadingImage.setBackgroundResource(R.drawable.loading_blue_animation);
		// The background drawable is inflated from the resource set just above; the cast holds
		// only while that resource is an animation list.
		loadingAnimation = (AnimationDrawable)loadingImage.getBackground();
	
		TextView mTitle = (TextView)this.findViewById(R.id.custom_dialog_push_title);
		
		exitButton = (Button)this.findViewById(R.id.custom_progress_btn_exit);
		exitButton.setOnClickListener(this);
		messageView = (TextView)this.findViewById(R.id.custom_progress_dialog_tv_text);
		messageView.setText(message);
	}

	public void startAnimation()
	{
		// Works only after the constructor has filled loadingAnimation; the dialog does not start
		// the frames on its own when shown.
		loadingAnimation.start();
	}
	
	public void stopAnimation()
	{
		loadingAnimation.stop();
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
		case R.id.custom_progress_btn_exit:
			try
			{
				// Closing goes through the shared DialogManager, and any exception it throws is
				// dropped so the click ends quietly.
				DialogManager.dismissPopup();
			}
			catch(Exception e)
			{ }
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// Returning true on the down event consumes the back press before Dialog's default
			// back handling sees it.
			if(event.getAction() == KeyEvent.ACTION_DOWN)
				return true;
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
