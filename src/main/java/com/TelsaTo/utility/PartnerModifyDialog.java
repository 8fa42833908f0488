/*
 * Presents the actions for one partner account: a title, a close button and three tappable rows
 * for modifying, opening the account's site and deleting. Callers attach a listener per row
 * through the set* methods or the alias methods that forward to them, and can hide the site row or
 * relabel the delete row. Back dismisses the dialog and sets the shared
 * AppState.partnerDialogShowing flag to false.
 */
package com.TelsaTo.utility;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TelsaTo.R;

public class PartnerModifyDialog extends Dialog{
	
	Button closeButton         = null;
	LinearLayout modifyLayout     = null;
	LinearLayout accountSiteLayout = null;
	LinearLayout accountDelLayout = null;
	TextView titleText          = null;
	TextView   text3View        = null;
	
	public PartnerModifyDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    setContentView(R.layout.custom_partner_modify_dialog);
	    TextView text1View = null;
	    TextView text2View = null;
	    TextView text33View = null;
	    this.titleText      = (TextView) findViewById( R.id.custom_dialog_push_title );
	    this.closeButton    = (Button)    findViewById( R.id.custom_dialog_b_popup_close   );
	    this.modifyLayout    = (LinearLayout) findViewById( R.id.ll_modify );
	    this.accountSiteLayout = (LinearLayout) findViewById( R.id.ll_account_site );
	    this.accountDelLayout = (LinearLayout) findViewById( R.id.ll_account_del );
	    text1View      = (TextView) findViewById( R.id.tv_text1 );
	    text2View      = (TextView) findViewById( R.id.tv_text2 );
	    text3View      = (TextView) findViewById( R.id.tv_text3 );
	    text33View      = (TextView) findViewById( R.id.tv_text33 );
	    setCancelable(false);
	}
	
	public void setAccountDelClickListener( android.view.View.OnClickListener listener  ){
		this.accountDelLayout.setOnClickListener( listener );
	}
	
	/**
	 * Sets the delete row's listener and its label in one call; the label goes to the tv_text3
	 * view inside that row's layout.
	 */
	public void setAccountDelButton( android.view.View.OnClickListener listener, String text  ){
		this.accountDelLayout.setOnClickListener( listener );
		this.text3View.setText( text );
	}
	
	public void setAccountSiteClickListener( android.view.View.OnClickListener listener  ){
		this.accountSiteLayout.setOnClickListener( listener );
	}
	
	/**
	 * GONE removes the site row from the layout entirely, so the rows below it move up rather than
	 * leaving a gap.
	 */
	public void hideAccountSite(){
		this.accountSiteLayout.setVisibility( LinearLayout.GONE );
	}
	
	public void setModifyClickListener( android.view.View.OnClickListener listener  ){
		this.modifyLayout.setOnClickListener( listener );
	}
	
	public void setCloseClickListener( String text,  android.view.View.OnClickListener listener  ){
		this.closeButton.setOnClickListener( listener );
	}
	
	public void setText3ClickListener( View.OnClickListener listener ){
	}
	
	public void setTitleText( String title ){
		this.titleText.setText( title );
	}

	// The names the partner list calls: its title is the chosen account's id.
	public void setAccountId( String accountId ){ setTitleText( accountId ); }
	/**
	 * Each alias passes its arguments unchanged to the matching method above, so behaviour is the
	 * same whichever name a caller uses.
	 */
	public void setDeleteClickListener( View.OnClickListener listener ){ setAccountDelClickListener( listener ); }
	public void setSiteClickListener( View.OnClickListener listener ){ setAccountSiteClickListener( listener ); }
	public void setBackgroundClickListener( View.OnClickListener listener ){ setText3ClickListener( listener ); }
	public void setCloseButton( String text, View.OnClickListener listener ){ setCloseClickListener( text, listener ); }
	
	/**
	 * Dismisses on back's down event and clears AppState.partnerDialogShowing in the same step, so
	 * the flag is reset whenever back closes the dialog; other keys and back's up event go to the
	 * default handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK :
			if( event.getAction() == KeyEvent.ACTION_DOWN ){
				this.dismiss();
				AppState.partnerDialogShowing = false;
				return true;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
