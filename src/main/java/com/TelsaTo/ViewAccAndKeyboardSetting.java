/*
 * Shows and changes the extension settings: keyboard, accessibility service, lock timeout label,
 * pre-input flag, push setting and stored fingerprint data. Most values live in SharedPreferences;
 * each "on" label is blue "#1d8bf0" and each "off" label is grey "#7b7b7b". The keyboard and
 * accessibility buttons open the system settings page, start AlwaysOnTopService when the feature
 * is off, and start a WatcherThread. That thread polls every 500 ms and compares the live state
 * with the value captured in onResume. On a change it stops monitoring and brings this app's task
 * back to the front, where onResume redraws the labels. The static flags in EmailValidator and the
 * watcherThread field are shared by the UI thread and the watcher.
 */
package com.TelsaTo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.observer.AlwaysOnTopService;
import com.TelsaTo.observer.ActivityNavigator;
import com.TelsaTo.observer.EmailValidator;
import com.TelsaTo.utility.AlertPopup;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

import java.util.List;

/**
 * 확장 프로그램 설정(자동채우기/키보드사용, 잠금시간 설정, 자동입력 태그정보 사용여부)
 */

@SuppressLint({"NewApi", "UseSparseArrays"})
public class ViewAccAndKeyboardSetting extends BaseActivity implements OnClickListener {

	// Status labels, filled from SharedPreferences in onCreate and onResume and changed in place
	// by the toggles in onClick.
	TextView keyboardStatusView;
	TextView accStatusView;
	TextView timeLockStatusView;
	TextView searchStatusView;

	TextView pushStatusView; 
	TextView fingerprintStatusView; 
	
	// "New" badges. The search, push and fingerprint badges hide once a preference flag of the
	// same name is true. The keyboard and accessibility badges show while that feature is off.
	ImageView searchNewBadge;	
	ImageView keyboardNewBadge;
	ImageView accNewBadge;	
	ImageView timeLockNewBadge;

	ImageView pushNewBadge;
	ImageView fingerprintNewBadge;
	
	// Assigned by isFingerprintHardwareDetected; only used for the hardware check.
	private FingerprintManager fingerprintManager;	
	
	// Volatile because both the UI thread and the watcher itself read and clear it; null means no
	// monitoring is running.
	private volatile WatcherThread watcherThread = null;

	// 설정 화면이 떠 있는 동안 키보드/접근성 상태 변화를 감시
	class WatcherThread extends Thread {		
		
		/**
		 * Starts false from the constructor and becomes true only through startWatching, so
		 * openSettingsPage must call startWatching before start() or run() exits at once.
		 */
		private volatile boolean running = false;
		/**
		 * 0 watches the keyboard; any other value watches the accessibility service.
		 */
		int mode =0;
		
		public WatcherThread(boolean running) {
			this.running = running;
		}

		/**
		 * Acts only while running, clearing the outer reference as well. When the thread is
		 * already stopped it leaves watcherThread untouched, which is why stopMonitoring nulls it
		 * again.
		 */
		public void cancel() {
			
			if(running){
				running = false;
				watcherThread = null;		
			}			
		}

		/**
		 * Also called on a live thread, which lets openSettingsPage switch an existing watcher to
		 * the other mode without starting a new thread.
		 */
		public void startWatching(int mode) {
			this.mode = mode;
			this.running = true;
		}

		@Override
		public void run() {
			super.run();
			// An interrupt during the sleep is only logged; the loop goes on to the running check.
			while (running) {

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Re-checked after the sleep so a cancel made during the wait stops the thread
				// before any further state is read.
				if (!running) {
					break;
				}

				if (mode == 0) {
					String pkg = ActivityNavigator.getTopPackageName(AppState.appContext);
										
					// Substring test: if the foreground package is neither a settings package nor
					// this app, the user has left the flow. The shared flags are reset,
					// settingsState becomes 1 and the overlay service stops. The keyboard check
					// below still runs once in this pass, and the loop ends at the next running
					// test.
					if (!pkg.contains("com.android.settings") && !pkg.contains("com.lge.bluetoothsetting")  && !pkg.contains(getPackageName())) {
						if (watcherThread != null) {
							watcherThread.cancel();
							watcherThread = null;
						}
						
						EmailValidator.keyboardSettingOpened = false;
						EmailValidator.accessibilitySettingOpened = false;		
						EmailValidator.settingsState=1;
						EmailValidator.settingsInProgress = false;

						if(EmailValidator.alwaysOnTopIntent!=null){
							stopService(EmailValidator.alwaysOnTopIntent);
						}						
					}					
					
					// keyboardEnabled holds the state seen in onResume, so a flip in either
					// direction counts. Example: off at onResume, the user enables the keyboard,
					// isKeyboardEnabled returns true, so monitoring stops and the app returns to
					// the front.
					if(keyboardEnabled){
						if (!ActivityNavigator.isKeyboardEnabled(AppState.appContext)) {		
							// Stopping first ends the overlay service and polling before this app
							// is raised, so the next pass cannot trigger a second bring-to-front.
							stopMonitoring();
							bringAppToFront();							
						}
					}
					else{
						if (ActivityNavigator.isKeyboardEnabled(AppState.appContext)) {
							stopMonitoring();
							bringAppToFront();
						}						
					}
				}
				else {
					// Same exit check as in keyboard mode, repeated for the accessibility flow.
					String pkg = ActivityNavigator.getTopPackageName(AppState.appContext);
											
					if (!pkg.contains("com.android.settings") && !pkg.contains("com.lge.bluetoothsetting") && !pkg.contains(getPackageName()) ) {
						if (watcherThread != null) {
							watcherThread.cancel();
							watcherThread = null;
						}
						
						EmailValidator.keyboardSettingOpened = false;
						EmailValidator.accessibilitySettingOpened = false;		
						EmailValidator.settingsState=1;
						EmailValidator.settingsInProgress = false;
						
						if(EmailValidator.alwaysOnTopIntent!=null){
							stopService(EmailValidator.alwaysOnTopIntent);
						}						
					}									
										
					// Same flip test against the accessibility state captured in onResume; on a
					// change ActivityNavigator is also notified through onAccessibilityChanged.
					if(accessibilityEnabled){
						if (!ActivityNavigator.isAccessibilityEnabled(AppState.appContext)) {		
							stopMonitoring();
							bringAppToFront();
							ActivityNavigator.onAccessibilityChanged(AppState.appContext);
						}
					}
					else{
						if (ActivityNavigator.isAccessibilityEnabled(AppState.appContext)) {
							stopMonitoring();
							bringAppToFront();
							ActivityNavigator.onAccessibilityChanged(AppState.appContext);
						}						
					}					
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private boolean isFingerprintHardwareDetected() {
		
		boolean hw = false;
		try{
			fingerprintManager = getSystemService(FingerprintManager.class);
			hw = fingerprintManager.isHardwareDetected(); 
		}catch(Exception e){
			hw = false;
		}
	
		return hw;
	}	

	// Called from the watcher thread and from onDestroy. It cancels polling, clears only the two
	// "opened" flags and stops the overlay service. It leaves settingsInProgress and settingsState
	// as they are, and ignores exceptions from cancel.
	public void stopMonitoring(){
		
		try{
			if (watcherThread != null) {
				watcherThread.cancel();
			}
		} catch (Exception e) {
			
		}

		EmailValidator.keyboardSettingOpened = false;
		EmailValidator.accessibilitySettingOpened = false;		
		
		if(EmailValidator.alwaysOnTopIntent!=null){
			stopService(EmailValidator.alwaysOnTopIntent);
		}
		// Cleared unconditionally because cancel skips the reset when the thread was already
		// stopped.
		watcherThread = null;		
	}


	// Written in onResume and read by the watcher thread as the baseline for detecting a change.
	boolean keyboardEnabled = false;
	boolean accessibilityEnabled = false;
	
	// Mode 0 opens the input-method settings and any other mode opens the accessibility settings.
	// The matching "opened" flag is set, the other is cleared, and settingsInProgress becomes
	// true. The overlay service is started only when the feature is currently off.
	public void openSettingsPage(final int mode){

		if(mode ==0){
			if(!ActivityNavigator.isKeyboardEnabled(this)){
				// 설정화면으로 이동할때 최상단에 서있도록 정보를 저아
				if(EmailValidator.alwaysOnTopIntent==null){
					EmailValidator.alwaysOnTopIntent = new Intent(getApplicationContext(), AlwaysOnTopService.class);
				}																			
				// Stopping before starting ends any running instance so the service starts over.
				stopService(EmailValidator.alwaysOnTopIntent);
				startService(EmailValidator.alwaysOnTopIntent);								
			}
			// 설정화면으로 이동
			EmailValidator.keyboardSettingOpened = true;	
			EmailValidator.accessibilitySettingOpened = false;
			EmailValidator.settingsInProgress = true;
			final Intent settingActivity = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
			// NEW_TASK with MULTIPLE_TASK opens the settings page in its own task instead of
			// stacking it on this screen.
			settingActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			settingActivity.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			startActivity(settingActivity);
						
			try {

				// Reuses an existing watcher; start() is called only when the thread is not yet
				// alive, since a live thread just takes the new mode through startWatching.
				if (watcherThread == null) {
					watcherThread = new WatcherThread(false);
				}
				watcherThread.startWatching(0);

				if (watcherThread.isAlive()) {
					
				}
				else{
					watcherThread.start();
				}
			} catch (Exception e) {
	
			}
		}
		else{
			// Same overlay handling as keyboard mode, keyed on the accessibility state.
			if(!ActivityNavigator.isAccessibilityEnabled(this)){
				// 설정화면으로 이동할때 최상단에 서있도록 정보를 저아
				if(EmailValidator.alwaysOnTopIntent==null){
					EmailValidator.alwaysOnTopIntent = new Intent(getApplicationContext(), AlwaysOnTopService.class);
				}								
				stopService(EmailValidator.alwaysOnTopIntent);
				startService(EmailValidator.alwaysOnTopIntent);
			}
			// 설정화면으로 이동
			EmailValidator.keyboardSettingOpened = false;	
			EmailValidator.accessibilitySettingOpened = true;
			EmailValidator.settingsInProgress = true;
			final Intent settingActivity = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
			settingActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			settingActivity.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			startActivity(settingActivity);
			try {

				if (watcherThread == null) {
					watcherThread = new WatcherThread(false);
				}
				watcherThread.startWatching(1);

				if (watcherThread.isAlive()) {
					
				}
				else{
					watcherThread.start();
				}
			} catch (Exception e) {
	
			}			
		}
	}
	
	// Scans up to 100 running tasks in the order ActivityManager returns them. It moves the first
	// one whose top activity belongs to this package to the front; nothing happens if none
	// matches.
	public void bringAppToFront() {

		final ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningTaskInfo> recentTasks = am.getRunningTasks(100);

		if (!recentTasks.isEmpty() && recentTasks.size() > 0) {
			final int N = recentTasks.size();
			for (int i = 0; i < N; ++i) {
				ActivityManager.RunningTaskInfo task = recentTasks.get(i);
				if (task.topActivity.getPackageName().equals(getPackageName())) {
					am.moveTaskToFront(task.id, 0);
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {

		// Each case handles one row of the settings layout wired up in onCreate.
		switch(v.getId()){
			// Back button and title label both leave through finishActivities(-1), as the hardware
			// back key does.
			case  R.id.btn_back:
			case  R.id.tv_login_manager :	
				finishActivities(-1);
				break;
			// Opens the timeout picker and finishes this screen, so the new value is not shown
			// here until it is opened again.
			case  R.id.btn_time_lock :
				
				Intent timeSetting = new Intent(this, ViewTimeSet.class);
				startActivity(timeSetting);
				 finishActivities(-1);
				
				break;

			case  R.id.btn_keyboard_setting :
				// On API 23 and up the overlay permission is required first. Without it alert
				// 10030 is shown and the settings page is not opened.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { 
					if (!Settings.canDrawOverlays(this)) {
						showAlert(10030, getString(R.string.popup_title_alert), getString(R.string.overlay_permission), getString(R.string.ok));
						return;
					}
				}
				
				// settingsState is set to 1 before the settings page opens.
				EmailValidator.settingsState=1;
				openSettingsPage(0);
								
				break;
			case  R.id.btn_acc_setting :

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { 
					if (!Settings.canDrawOverlays(this)) {
						showAlert(10030, getString(R.string.popup_title_alert), getString(R.string.overlay_permission), getString(R.string.ok));
						return;
					}
				}				
				
				// When the service is already on, the user goes straight to settings; otherwise
				// dialog 99001 explains it first, and its OK button makes the same call.
				if(accessibilityEnabled){
					
					EmailValidator.settingsState=1;
					openSettingsPage(1);
				}
				else{
						showDialog(99001);
					}
				
				break;
			// Marks the badge as seen, then flips the "data_download" flag, which defaults to
			// true. Example: on the first tap nothing is stored, the read gives true, so false is
			// saved and the label shows off.
			case  R.id.btn_serach :
				// 선입력 기능설정 상태 저장
				SharedPreferences shared1 = getApplicationContext().getSharedPreferences("tv_serach_state", Activity.MODE_PRIVATE);

				Editor shared_data1 = shared1.edit();

				shared_data1.putBoolean("tv_serach_state", true);
				shared_data1.commit();
				searchNewBadge.setVisibility(View.GONE);
				
				SharedPreferences shared = getApplicationContext().getSharedPreferences("data_download", Activity.MODE_PRIVATE);

				if (shared.getBoolean("data_download",true)) {
					
					Editor shared_data = getApplicationContext().getSharedPreferences("data_download", Activity.MODE_PRIVATE).edit();

					shared_data.putBoolean("data_download", false);
					shared_data.commit();

					searchStatusView.setText(getString(R.string.off));
					searchStatusView.setTextColor(Color.parseColor("#7b7b7b"));
				}
				else{
					
					Editor shared_data = getApplicationContext().getSharedPreferences("data_download", Activity.MODE_PRIVATE).edit();

					shared_data.putBoolean("data_download", true);
					shared_data.commit();

					searchStatusView.setText(getString(R.string.on));
					searchStatusView.setTextColor(Color.parseColor("#1d8bf0"));
				}				
				break;

			case  R.id.btn_push_set :

				// If AppUtils.tryAcquireSlow returns false, the tap is ignored before any
				// preference changes.
				if (!AppUtils.tryAcquireSlow()) { return; }
				
				SharedPreferences shared2 = getApplicationContext().getSharedPreferences("iv_sub_push_set_new", Activity.MODE_PRIVATE);

				Editor shared_data2 = shared2.edit();

				shared_data2.putBoolean("iv_sub_push_set_new", true);
				shared_data2.commit();// 편집

				pushNewBadge.setVisibility(View.GONE);				
				
				String code = "";
				// Flips "push_set" (default true), saves it, then sends the new state: "2" when
				// turned off, "1" when turned on.
				if (getApplicationContext().getSharedPreferences("push_set", Activity.MODE_PRIVATE).getBoolean("push_set", true)) {
					pushStatusView.setText(getString(R.string.off));
					pushStatusView.setTextColor(Color.parseColor("#7b7b7b"));	

					shared_data2 = getApplicationContext().getSharedPreferences("push_set", Activity.MODE_PRIVATE).edit();

					shared_data2.putBoolean("push_set", false);
					shared_data2.commit();

					code = "2";
				}
				else{
					pushStatusView.setText(getString(R.string.on));
					pushStatusView.setTextColor(Color.parseColor("#1d8bf0"));

					shared_data2 = getApplicationContext().getSharedPreferences("push_set", Activity.MODE_PRIVATE).edit();

					shared_data2.putBoolean("push_set", true);
					shared_data2.commit();

					code = "1";
				}	
				
				PacketSender.sendPushSetting(code);
				break;
				
			// With no stored fingerprint data, ViewPinCheckLoadData opens with the "fingerprint"
			// extra set to true. Otherwise three fingerprint keys plus "accessibillty_skip" are
			// removed and the label shows off.
			case  R.id.btn_fingetprint_set :
				
				SharedPreferences shared3 = getApplicationContext().getSharedPreferences("iv_sub_fingetprint_set_new", Activity.MODE_PRIVATE);

				Editor shared_data3 = shared3.edit();

				shared_data3.putBoolean("iv_sub_fingetprint_set_new", true);
				shared_data3.commit();// 편집

				fingerprintNewBadge.setVisibility(View.GONE);	
				
				String fingerprintData = PreferenceManager.getDefaultSharedPreferences(this).getString("fingerprint_data", "");
				String fingerprintIdata = PreferenceManager.getDefaultSharedPreferences(this).getString("fingerprint_idata", "");
				
				// The label is not set to on in this branch; onResume redraws it when the user
				// comes back.
				if (fingerprintData.equals("")  || fingerprintData.equals(null) || fingerprintIdata.equals("")  || fingerprintIdata.equals(null)) {
					Intent intent = new Intent(AppState.currentContext, ViewPinCheckLoadData.class);
					intent.putExtra("fingerprint", true);
					startActivity(intent);	
					
				}
				else{
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
					
					editor.remove("fingerprint_use");
					editor.remove("fingerprint_data");
					editor.remove("fingerprint_idata");
					editor.remove("accessibillty_skip");
					editor.commit();
					
					fingerprintStatusView.setText(getString(R.string.off));
					fingerprintStatusView.setTextColor(Color.parseColor("#7b7b7b"));					
				}			
				break;
			default :
				break;
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.sub_acc); 

		AppUtils.setStatusBarColor(this, AppState.themeColor);

		findViewById(R.id.btn_back).setOnClickListener(this);		
		findViewById(R.id.tv_login_manager).setOnClickListener(this);
		
		findViewById(R.id.btn_acc_setting).setOnClickListener(this);
		findViewById(R.id.btn_keyboard_setting).setOnClickListener(this);
		findViewById(R.id.btn_time_lock).setOnClickListener(this);
		findViewById(R.id.btn_serach).setOnClickListener(this);

		findViewById(R.id.btn_push_set).setOnClickListener(this);
		findViewById(R.id.btn_fingetprint_set).setOnClickListener(this);
		

		keyboardStatusView = (TextView) findViewById(R.id.tv_keyboard_state);
		accStatusView = (TextView) findViewById(R.id.tv_acc_state);
		timeLockStatusView = (TextView) findViewById(R.id.tv_time_lock_state);
		searchStatusView=(TextView) findViewById(R.id.tv_serach_state);

		pushStatusView = (TextView) findViewById(R.id.tv_push_set);
		fingerprintStatusView = (TextView) findViewById(R.id.tv_fingetprint_set);
		
		searchNewBadge = (ImageView) findViewById(R.id.iv_sub_serach_new);
		keyboardNewBadge = (ImageView) findViewById(R.id.iv_sub_keyboard_new);
		accNewBadge = (ImageView) findViewById(R.id.iv_sub_acc_new);
		timeLockNewBadge = (ImageView) findViewById(R.id.iv_sub_timelock_new);
		
		pushNewBadge = (ImageView) findViewById(R.id.iv_sub_push_set_new);
		fingerprintNewBadge = (ImageView)findViewById(R.id.iv_sub_fingetprint_set_new);
		
		// Each badge flag defaults to false, so a badge shows until its row has been tapped once.
		SharedPreferences shared = getApplicationContext().getSharedPreferences("tv_serach_state", Activity.MODE_PRIVATE);

		if (shared.getBoolean("tv_serach_state", false)) {
			searchNewBadge.setVisibility(View.GONE);					

		}
		else{
			searchNewBadge.setVisibility(View.VISIBLE);
		}

		shared = getApplicationContext().getSharedPreferences("iv_sub_push_set_new", Activity.MODE_PRIVATE);

		if (shared.getBoolean("iv_sub_push_set_new", false)) {
			pushNewBadge.setVisibility(View.GONE);					

		}
		else{
			pushNewBadge.setVisibility(View.VISIBLE);
		}
		
		shared = getApplicationContext().getSharedPreferences("iv_sub_fingetprint_set_new", Activity.MODE_PRIVATE);

		if (shared.getBoolean("iv_sub_fingetprint_set_new", false)) {
			fingerprintNewBadge.setVisibility(View.GONE);					

		}
		else{
			fingerprintNewBadge.setVisibility(View.VISIBLE);
		}
		
		shared = getApplicationContext().getSharedPreferences("data_download", Activity.MODE_PRIVATE);

		// Uses the same default of true as the toggle in onClick, so an unset flag displays as on.
		if (shared.getBoolean("data_download", true)) {
			searchStatusView.setText(getString(R.string.on));
			searchStatusView.setTextColor(Color.parseColor("#1d8bf0"));		

		}
		else{
			searchStatusView.setText(getString(R.string.off));
			searchStatusView.setTextColor(Color.parseColor("#7b7b7b"));
		}	

		shared = getApplicationContext().getSharedPreferences("push_set", Activity.MODE_PRIVATE);

		if (shared.getBoolean("push_set", true)) {
			pushStatusView.setText(getString(R.string.on));
			pushStatusView.setTextColor(Color.parseColor("#1d8bf0"));		

		}
		else{
			pushStatusView.setText(getString(R.string.off));
			pushStatusView.setTextColor(Color.parseColor("#7b7b7b"));
		}		
		
		String fingerprintData = PreferenceManager.getDefaultSharedPreferences(this).getString("fingerprint_data", "");
		String fingerprintIdata = PreferenceManager.getDefaultSharedPreferences(this).getString("fingerprint_idata", "");
		
		if (fingerprintData.equals("")  || fingerprintData.equals(null) || fingerprintIdata.equals("")  || fingerprintIdata.equals(null)) {
			fingerprintStatusView.setText(getString(R.string.off));
			fingerprintStatusView.setTextColor(Color.parseColor("#7b7b7b"));
		} else {
			fingerprintStatusView.setText(getString(R.string.on));
			fingerprintStatusView.setTextColor(Color.parseColor("#1d8bf0"));					
		}
		
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean isADHardware = isFingerprintHardwareDetected();
			if (isADHardware == false) {
				findViewById(R.id.btn_fingetprint_set).setVisibility(View.GONE);
			}
		}			
		
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;
		dialog = super.onCreateDialog(id);

		// 알림 팝업을 띄워주는 부분
		if (dialog != null) {
			return dialog;
		} else {

			switch (id) {

			case 99001:

				if (alertDialog == null) {
					alertDialog = new AlertPopup(this);
				}

				AlertPopup alert = alertDialog;

				alert.setTitleText(getString(R.string.accessibilty_title));
				alert.setMessageText(getString(R.string.accessibilty_text));

				alert.setCancelButton(R.string.cancel, new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						removeDialog(99001);
					}
				});

				alert.setOkButton(getString(R.string.DIALOG_REQUIRED_BTN_OK), new OnClickListener() {

					@Override
					public void onClick(View v) {

						// The dialog is removed before the settings page opens so it is not left
						// behind when the user returns.
						removeDialog(99001);
						
						EmailValidator.settingsState=1;
						openSettingsPage(1);
					}
				});

				alert.setCloseListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						removeDialog(99001);
					}
				});

				return alertDialog;
			default:
				break;
			}
		}
		return dialog;
	}	

	@Override
	public void onDestroy() {
		// Ends polling and the overlay service so neither outlives the screen.
		super.onDestroy();

		stopMonitoring();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 이전 버튼
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Handled on ACTION_DOWN so the back key leaves the same way as the back button.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {

				finishActivities(-1);
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {

		Log.i("ViewSetting", "onResume");
		super.onResume();
		
		if(EmailValidator.alwaysOnTopIntent!=null){
			stopService(EmailValidator.alwaysOnTopIntent);
		}		
		
		// 설정 데이터를 불러온다.
		SharedPreferences shared_time_out = getApplicationContext().getSharedPreferences("auto_backup_time", Activity.MODE_PRIVATE);

		// 백업 타이머
		shared_time_out.getInt("auto_backup_time", 3);

		// 잠금시간 설정
		SharedPreferences shared = getApplicationContext().getSharedPreferences("logout_time", Activity.MODE_PRIVATE);

		// Timeout values are strings of seconds: "300" through "3600" map to the time_set_5
		// through time_set_60 labels, and "999999999" means no timeout.
		final String value1 = shared.getString("logout_time", null);

		if (value1 != null && value1.equals("999999999")) {
			timeLockStatusView.setText(getString(R.string.no_time_set));
			timeLockStatusView.setTextColor(Color.parseColor("#7b7b7b"));
		} else if (value1 != null && value1.equals("300")) {
			timeLockStatusView.setText(getString(R.string.time_set_5));
			timeLockStatusView.setTextColor(Color.parseColor("#1d8bf0"));
		} else if (value1 != null && value1.equals("600")) {
			timeLockStatusView.setText(getString(R.string.time_set_10));
			timeLockStatusView.setTextColor(Color.parseColor("#1d8bf0"));
		} else if (value1 != null && value1.equals("900")) {
			timeLockStatusView.setText(getString(R.string.time_set_15));
			timeLockStatusView.setTextColor(Color.parseColor("#1d8bf0"));
		} else if (value1 != null && value1.equals("1800")) {
			timeLockStatusView.setText(getString(R.string.time_set_30));
			timeLockStatusView.setTextColor(Color.parseColor("#1d8bf0"));
		} else if (value1 != null && value1.equals("3600")) {
			timeLockStatusView.setText(getString(R.string.time_set_60));
			timeLockStatusView.setTextColor(Color.parseColor("#1d8bf0"));

		} else {
			// Any other or missing value is rewritten as "999999999". Example: a stored "450" is
			// replaced and the label reads no_time_set.
			Editor shared_data;

			shared = getApplicationContext().getSharedPreferences("logout_time", Activity.MODE_PRIVATE);

			shared_data = shared.edit();

			shared_data.putString("logout_time", "999999999");
			shared_data.commit();
			
			timeLockStatusView.setText(getString(R.string.no_time_set));
			timeLockStatusView.setTextColor(Color.parseColor("#7b7b7b"));
		}

		shared = getApplicationContext().getSharedPreferences("timelock_click_check", Activity.MODE_PRIVATE);

		// The badge shows until "timelock_click_check" holds any string. It is hidden with
		// INVISIBLE, so the row keeps its layout space.
		if (shared.getString("timelock_click_check", null) == null) {
			timeLockNewBadge.setVisibility(View.VISIBLE);

		} else {
			timeLockNewBadge.setVisibility(View.INVISIBLE);
		}

		// Refreshes the baseline the watcher uses; the badge shows while the keyboard is off.
		if (!ActivityNavigator.isKeyboardEnabled(this)) {
			keyboardEnabled = false;
			keyboardStatusView.setText(getString(R.string.off));
			keyboardStatusView.setTextColor(Color.parseColor("#7b7b7b"));

			keyboardNewBadge.setVisibility(View.VISIBLE);
		} else {
			keyboardEnabled = true;
			keyboardStatusView.setText(getString(R.string.on));
			keyboardStatusView.setTextColor(Color.parseColor("#1d8bf0"));
			
			keyboardNewBadge.setVisibility(View.INVISIBLE);
		}		

		// Same refresh for the accessibility service, whose value also decides whether the button
		// opens settings directly or shows dialog 99001 first.
		if (!ActivityNavigator.isAccessibilityEnabled(this)) {
			accessibilityEnabled = false;
			accStatusView.setText(getString(R.string.off));
			accStatusView.setTextColor(Color.parseColor("#7b7b7b"));

			accNewBadge.setVisibility(View.VISIBLE);
		} else {
			accessibilityEnabled = true;
			accStatusView.setText(getString(R.string.on));
			accStatusView.setTextColor(Color.parseColor("#1d8bf0"));

			accNewBadge.setVisibility(View.INVISIBLE);
		}

		String fingerprintData = PreferenceManager.getDefaultSharedPreferences(this).getString("fingerprint_data", "");
		String fingerprintIdata = PreferenceManager.getDefaultSharedPreferences(this).getString("fingerprint_idata", "");
		
		// Both stored strings must be non-empty for the row to show on, matching the test used in
		// onClick and onCreate.
		if (fingerprintData.equals("")  || fingerprintData.equals(null) || fingerprintIdata.equals("")  || fingerprintIdata.equals(null)) {
 
			fingerprintStatusView.setText(getString(R.string.off));
			fingerprintStatusView.setTextColor(Color.parseColor("#7b7b7b"));					
		} else {
			fingerprintStatusView.setText(getString(R.string.on));
			fingerprintStatusView.setTextColor(Color.parseColor("#1d8bf0"));
		}		
		
	}
}
