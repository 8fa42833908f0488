/*
 * Shows a notice page in a WebView inside a title-less dialog, with left and right button areas
 * that appear once a caller gives them a click listener. The page at AppState.webUrl plus
 * "/index.aspx" loads during construction; loadUrl navigates elsewhere afterwards, while setUrl
 * only stores a value in the public url field. The back key is swallowed, so closing is left to
 * the caller.
 */
package com.TelsaTo.utility;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.TelsaTo.R;

public class NoticeDialog extends Dialog{
	
	WebView webView = null;
	RelativeLayout leftButton = null;
	RelativeLayout rightButton = null;
	public String url = null;
	
	public NoticeDialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.custom_notice_dialog);
	    leftButton  = (RelativeLayout)findViewById( R.id.btn_left  );
	    rightButton = (RelativeLayout)findViewById( R.id.btn_right );
	    this.webView  = (WebView)findViewById( R.id.noti_webview  );
	    // Scripts run in the page, and overview mode with a wide viewport scales it to fit the
	    // dialog's width; no-cache mode fetches it from the network on each load.
	    this.webView.getSettings().setJavaScriptEnabled(true);
	    this.webView.getSettings().setLoadWithOverviewMode(true);
	    this.webView.getSettings().setUseWideViewPort(true);
	    this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	    // The service page (on the app's web side, a setting) starts loading as soon as the dialog is built, before any setUrl or
	    // loadUrl call.
	    this.webView.loadUrl(AppState.webUrl + "/index.aspx");
	    this.setCancelable(false);
	}
	
	public void setUrl( String url ){
		this.url = url;
	}
	
	public void setLeftClickListener( android.view.View.OnClickListener listener  ){
		this.leftButton.setVisibility(RelativeLayout.VISIBLE);
		this.leftButton.setOnClickListener( listener );
	}
	
	public void setRightClickListener( android.view.View.OnClickListener listener  ){
		this.rightButton.setVisibility(RelativeLayout.VISIBLE);
		this.rightButton.setOnClickListener( listener );
	}
	
	public void loadUrl( String url ){
		this.webView.loadUrl( url );
	}
	
	/**
	 * Consuming back's down event without dismissing, and never passing it on, means the back key
	 * does not close this dialog.
	 */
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
