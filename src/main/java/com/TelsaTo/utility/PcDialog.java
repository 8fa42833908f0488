/*
 * A general dialog with confirm, close and X buttons on a transparent, title-less window. All
 * three buttons and the button group start hidden; showCloseButton and showConfirmButton reveal
 * the group and one button with its label and listener, and each hides the X. The X appears only
 * through setXVisible(true), and the back key is swallowed so back does not close the dialog.
 */
package com.TelsaTo.utility;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.TelsaTo.R;

public class PcDialog extends Dialog{
	
	Context context = null;
	Button confirmButton = null;
	Button closeButton = null;
	Button xButton     = null;
	RelativeLayout buttonGroup = null;
	
	public PcDialog(Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    setContentView(R.layout.custom_pc_dialog);
	    this.confirmButton = (Button)findViewById(R.id.custom_dialog_b_popup_view);
	    this.closeButton   = (Button)findViewById(R.id.custom_dialog_b_popup_close);
	    this.xButton       = (Button)findViewById(R.id.custom_dialog_b_popup_x);
	    this.xButton.setVisibility(Button.GONE);
	    this.buttonGroup   = (RelativeLayout) findViewById( R.id.custom_dialog_button_group );
	    this.confirmButton.setVisibility( Button.INVISIBLE );
	    this.closeButton.setVisibility( Button.INVISIBLE );
	    this.buttonGroup.setVisibility(RelativeLayout.GONE);
	    setCancelable(false);
	}
	
	public void showCloseButton( String text , android.view.View.OnClickListener listener ){
		this.buttonGroup.setVisibility( RelativeLayout.VISIBLE );
		this.xButton.setVisibility( Button.GONE );
		this.closeButton.setVisibility( Button.VISIBLE );
		this.closeButton.setText( text    );
		this.closeButton.setOnClickListener( listener );
	}
	
	public void showConfirmButton( String text , android.view.View.OnClickListener listener ){
		this.buttonGroup.setVisibility( RelativeLayout.VISIBLE );
		this.xButton.setVisibility( Button.GONE );
		// Fresh params replace the layout's own, placing confirm to the left of close; only the
		// height is carried over from the current params, so any other rules or margins from the
		// layout are dropped.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule( RelativeLayout.LEFT_OF, R.id.custom_dialog_b_popup_close );
		// Converts 5 dp to pixels for the screen density, truncated by the cast: at density 2.0
		// the margin is 10 px, at 1.5 it is 7 px.
		params.rightMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
		params.height      = this.confirmButton.getLayoutParams().height;
		this.confirmButton.setLayoutParams( params );
		this.confirmButton.setVisibility( Button.VISIBLE );
		this.confirmButton.setText( text );
		this.confirmButton.setOnClickListener( listener );
	}
	
	/**
	 * Attaching a listener keeps the X hidden; callers must also call setXVisible(true) before it
	 * can be tapped.
	 */
	public void setXClickListener( android.view.View.OnClickListener listener  ){
		this.xButton.setVisibility(Button.GONE);
		this.xButton.setOnClickListener( listener );
	}
	
	public void setXVisible( boolean visible ){
		this.xButton.setVisibility( visible ? Button.VISIBLE : Button.GONE );
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			if( event.getAction() == KeyEvent.ACTION_DOWN ){
				return true;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
