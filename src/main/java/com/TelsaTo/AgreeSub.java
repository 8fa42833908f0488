/*
 * Shows the terms page or the user-info page in a WebView, picked by the "mode" intent extra, and
 * closes on any of its three buttons or on back. JavaScript is enabled, and caching is turned off
 * so each opening fetches the page again.
 */
package com.TelsaTo;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

public class AgreeSub extends BaseActivity implements View.OnClickListener {
	
	private WebView webView;
	private int mode = 1;

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_ok:
		case R.id.btn_back:
		// All three controls simply close the screen.
		case R.id.tv_login_manager: {
			finishActivities(-1);
			break;
		}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen as the current activity and context in AppState before its layout
		// is set.
		AppState.currentActivity = this;
		AppState.currentContext = this;
		setContentView(R.layout.agree_sub_url);
		
		webView = (WebView) findViewById(R.id.agree_webview);
		
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Clearing the cache and setting LOAD_NO_CACHE makes the page load from the network each
		// time.
		webView.clearCache(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		
		int mode = getIntent().getIntExtra("mode", 1);
		this.mode = mode;
		// A missing extra defaults to 1. Only 4 selects the user-info page and retitles the
		// header; every other value shows the terms.
		switch(mode) {
		case 4: {
			((TextView)findViewById(R.id.tv_login_manager)).setText(R.string.menu_help_userinfo);
			setTitle(R.string.menu_help_userinfo);
			webView.loadUrl(AppState.userInfoUrl);
			break;
		}
		case 1:
		default: {
			webView.loadUrl(AppState.termsUrl);
			setTitle(R.string.version_terms);
			break;
		}
		}
		
		AppUtils.setStatusBarColor(this, AppState.statusBarColor);
		
		findViewById(R.id.tv_login_manager).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		okButton = (Button)findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);
	}

	/**
	 * The field initializer runs at construction, before onCreate assigns the button, so the
	 * assignment is not overwritten.
	 */
	private Button okButton = null;

	/* ****************************
	 * BaseActivity Override functions
	 ******************************/
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		// Same appStopped flag as AgreeMain, set on every stop.
		AppState.appStopped = true;
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			finishActivities(-1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
