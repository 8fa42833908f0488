/*
 * Shows a title-less dialog on a transparent window holding two clickable rows, a close button and
 * a title. The rows and the button have no listeners until the caller attaches them with the
 * setters, so they do nothing until then. The dialog is not cancelable, yet a back press still
 * closes it by calling dismiss directly.
 */
package com.TelsaTo.utility;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TelsaTo.R;

public class SexSelectDialog extends Dialog
{

	LinearLayout accountSiteLayout;
	LinearLayout modifyLayout;
	TextView titleView;
	
	Button closeButton;
	
	public SexSelectDialog(Context context)
	{
		super(context);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		this.setContentView(R.layout.custom_sex_select_dialog);
		
		titleView = (TextView)this.findViewById(R.id.custom_dialog_push_title);
		
		closeButton = (Button)this.findViewById(R.id.custom_dialog_b_popup_close);
		
		modifyLayout = (LinearLayout)this.findViewById(R.id.ll_modify);
		accountSiteLayout = (LinearLayout)this.findViewById(R.id.ll_account_site);
		
		TextView mTV1 = (TextView)this.findViewById(R.id.tv_text1);
		TextView mTV2 = (TextView)this.findViewById(R.id.tv_text2);
		TextView mTV3 = (TextView)this.findViewById(R.id.tv_text3);
		TextView mTV4 = (TextView)this.findViewById(R.id.tv_text33);
		
		
		// With cancel turned off, back presses and outside touches do not cancel the dialog;
		// onKeyDown below is the path by which back closes it.
		setCancelable(false);
		
	}
	
	public void setAccountSiteClickListener(View.OnClickListener listener)
	{
		accountSiteLayout.setOnClickListener(listener);
	}
	
	public void setModifyClickListener(View.OnClickListener listener)
	{
		modifyLayout.setOnClickListener(listener);
	}
	
	public void setCloseClickListener(String btnText, View.OnClickListener listener)
	{
		// The dialog does not dismiss itself when the close button is pressed, so this listener
		// must do that if closing is wanted.
		closeButton.setOnClickListener(listener);
	}

	public void setTitleText(String title)
	{
		titleView.setText(title);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			if(event.getAction() == KeyEvent.ACTION_DOWN)
			{
				// dismiss rather than cancel is used, so an OnCancelListener is not called on this
				// path even though the dialog closes.
				this.dismiss();
				return true;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
