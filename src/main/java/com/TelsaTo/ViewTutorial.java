/*
 * Shows the tutorial menu screen and routes its buttons. Two entries open a swipeable image
 * tutorial, ViewTutorialAnother or ViewTutorialBrowser, chosen by useBrowser in openNextPage. One
 * entry opens ViewTutorialPc, and the back controls leave through exitTutorial. The "oneRemain"
 * extra, read in onCreate, decides whether leaving also opens the main view. On destroy,
 * releaseResources resets EmailValidator's service flags.
 */
package com.TelsaTo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.TelsaTo.observer.ActivityNavigator;
import com.TelsaTo.observer.EmailValidator;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

public class ViewTutorial extends BaseActivity implements View.OnClickListener{

	/**
	 * Read once in onCreate from the "oneRemain" intent extra, and false when the extra is absent;
	 * exitTutorial reads it.
	 */
	boolean openMainOnExit = false;
	
	/**
	 * Chooses the screen openNextPage starts; the click handler assigns it right before each call.
	 */
	boolean useBrowser = false;
	
	private Worker worker = null;
	class Worker extends Thread{
		
		public void execute() {
		}
		
	}
	
	/**
	 * Runs from onDestroy. Any exception from the worker is caught here, so the flags below are
	 * still reset and the service is still stopped.
	 */
	public void releaseResources() {
		try {
			if (worker != null) {
				worker.execute();
			}
		} catch (Exception e) {
		}
		
		EmailValidator.serviceStarted = false;
		EmailValidator.serviceActive = false;

		Intent googlePlayIntent = EmailValidator.serviceIntent;
		// The static intent can be null, and stopService is skipped then.
		if ( googlePlayIntent != null ) {
			stopService(googlePlayIntent);
		}
		worker = null;
	}
	
	public void openNextPage() {
		Intent intent = null;
		if(useBrowser)
		{
			intent = new Intent(AppState.appContext, ViewTutorialBrowser.class);
		}
		else
		{
			intent = new Intent(AppState.appContext, ViewTutorialAnother.class);
		}
		startActivity(intent);
	}
	
	// ================================================================================================
	// Override Methods : Standard Methods
	// ================================================================================================
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
		case R.id.tv_login_manager:
		{
			// Every click action is gated on AppUtils.tryAcquireSlow(); when it returns false the
			// click does nothing.
			if(AppUtils.tryAcquireSlow()) {
				exitTutorial();
			}
			break;
		}
		case R.id.rl_faq:
		{
			if(AppUtils.tryAcquireSlow()) {
				useBrowser = false;
				openNextPage();
			}
			break;
		}
		case R.id.rl_use:
		{
			if(AppUtils.tryAcquireSlow()) {
				Intent intent = new Intent(AppState.appContext, ViewTutorialPc.class);
				startActivity(intent);
			}
			break;
		}
		case R.id.rl_defence:
		{
			if(AppUtils.tryAcquireSlow()) {
				useBrowser = true;
				openNextPage();
			}
			break;
		}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_tutorial);

		AppUtils.setStatusBarColor(this, AppState.statusBarColor);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tv_login_manager).setOnClickListener(this);
		findViewById(R.id.rl_use).setOnClickListener(this);
		findViewById(R.id.rl_defence).setOnClickListener(this);
		findViewById(R.id.rl_faq).setOnClickListener(this);

		// Intent 설정
		Intent intent = getIntent();
		openMainOnExit = intent.getBooleanExtra("oneRemain", false);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseResources();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on key-down, so default back handling never runs and leaving goes
		// through exitTutorial, as with the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			exitTutorial();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// ================================================================================================
	// My Custom Methods
	// ================================================================================================
	public void exitTutorial() {

		// With the flag set, the main view opens before this screen finishes, using the URL saved
		// under "LoginWebViewUrl" or, when none is stored, AppUtils.getHomeUrl.
		if (openMainOnExit == true) {
			SharedPreferences sp = getApplicationContext().getSharedPreferences("LoginWebViewUrl", Context.MODE_PRIVATE);
			String url = sp.getString("LoginWebViewUrl", null);
			if(url != null)
			{
				ActivityNavigator.openView(AppState.appContext, url, "ViewMain");
			}
			else
			{
				Context context = AppState.appContext;
				ActivityNavigator.openView(context, AppUtils.getHomeUrl(context), "ViewMain");
			}
		}
		
		finishActivities(RESULT_OK);
	}
}
