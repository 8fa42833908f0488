/*
 * Confirms that a backup has finished. It plays a one-shot check animation and resets
 * AppState.syncFlag to "N". The back button, the login-manager text, the third text and the
 * hardware back key all open the "ViewMain" route through ActivityNavigator. That route loads the
 * URL saved under "LoginWebViewUrl" in SharedPreferences, or the home URL from AppUtils when none
 * is saved, and the screen then finishes with result 1.
 */
package com.TelsaTo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.TelsaTo.observer.ActivityNavigator;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

public class ViewSyncBackUp2 extends BaseActivity implements View.OnClickListener {
	TextView backup2Text;
	ImageView loadingImage = null;
	AnimationDrawable loadingAnimation = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.tv_login_manager:
		case R.id.btn_back:
		case R.id.backup2_text3:
			SharedPreferences preferences = getApplicationContext().getSharedPreferences("LoginWebViewUrl",
					Context.MODE_PRIVATE);
			// A null default means no URL has been saved, and that case falls back to the home
			// URL.
			String url = preferences.getString("LoginWebViewUrl", null);
			if (url == null)
				ActivityNavigator.navigate(AppState.currentContext, AppUtils.getHomeUrl(AppState.currentContext), "ViewMain");
			else
				ActivityNavigator.navigate(AppState.currentContext, url, "ViewMain");
			// Finishes with result 1, not the RESULT_OK (-1) that the other sync screens pass.
			finishActivities(1);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_sync_backup2);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tv_login_manager).setOnClickListener(this);

		TextView backup2Text1 = (TextView) findViewById(R.id.backup2_text1);
		TextView backup2Text2 = (TextView) findViewById(R.id.backup2_text2);
		backup2Text = (TextView) findViewById(R.id.backup2_text3);
		backup2Text.setOnClickListener(this);

		loadingImage = (ImageView) findViewById(R.id.iv_loading);
		loadingImage.setBackgroundResource(R.drawable.check_green_animation);
		loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
		// A one-shot animation plays once and stays on its last frame instead of looping.
		loadingAnimation.setOneShot(true);
		loadingAnimation.start();

		// Undoes the "Y" that ViewSyncBackUp sets on a successful certification.
		AppState.syncFlag = "N";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeats the navigation in onClick, so any change to one must be made in both.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			SharedPreferences preferences = getApplicationContext().getSharedPreferences("LoginWebViewUrl", Context.MODE_PRIVATE);
			String url = preferences.getString("LoginWebViewUrl", null);
			if (url == null)
				ActivityNavigator.navigate(AppState.currentContext, AppUtils.getHomeUrl(AppState.currentContext), "ViewMain");
			else
				ActivityNavigator.navigate(AppState.currentContext, url, "ViewMain");
			finishActivities(1);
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
}
