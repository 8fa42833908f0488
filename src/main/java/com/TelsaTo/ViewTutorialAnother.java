/*
 * Shows a five-page image tutorial in a ViewFlipper that the user pages through by horizontal
 * swipes, with five dot images marking the current page. onCreate loads the page images through
 * Universal Image Loader and wires the flipper and buttons. onTouch flips pages and passes the
 * displayed child index to selectPage, which stores it in pageIndex and repaints the dots. The
 * back button, the login-manager text, the hardware back key and the positive button of dialog 2
 * each store false under the tutorial preference key with a synchronous commit before calling
 * finishActivities(RESULT_OK).
 */
package com.TelsaTo;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.utility.AlertPopup;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

public class ViewTutorialAnother extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	ViewFlipper flipper;
	
	ImageView naviDot1, naviDot2, naviDot3, naviDot4, naviDot5;
	/**
	 * X positions of the last touch-down and touch-up on the flipper; their order decides the
	 * swipe direction in onTouch.
	 */
	float downX, upX;
	
	ImageView page1, page2, page3, page4, page5;
	
	/**
	 * Zero-based index of the shown page, set only by selectPage from the flipper's displayed
	 * child; it starts at 0, the child a ViewFlipper shows first, and limits swipes to 0..4.
	 */
	int pageIndex = 0;
	
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.btn_back:
		case R.id.tv_login_manager:
			{
				// 튜토리얼을 다시 보지 않도록 설정
				SharedPreferences sPref = getApplicationContext().getSharedPreferences("tutorial_pc_use_20160419", MODE_PRIVATE);
				// commit() writes synchronously, so the flag is stored before the activities are
				// finished.
				SharedPreferences.Editor tutorialEditor = sPref.edit();
				tutorialEditor.putBoolean("tutorial_pc_use_20160419", false);
				tutorialEditor.commit();
				
				finishActivities(RESULT_OK);
			}
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.view_tutorial_another);
		AppUtils.setStatusBarColor(this, AppState.statusBarColor);
		
		
		naviDot1 = (ImageView)findViewById(R.id.iv_page_navi1);
		naviDot2 = (ImageView)findViewById(R.id.iv_page_navi2);
		naviDot3 = (ImageView)findViewById(R.id.iv_page_navi3);
		naviDot4 = (ImageView)findViewById(R.id.iv_page_navi4);
		naviDot5 = (ImageView)findViewById(R.id.iv_page_navi5);
		
		page1 = (ImageView)findViewById(R.id.rl_container1);
		page2 = (ImageView)findViewById(R.id.rl_container2);
		page3 = (ImageView)findViewById(R.id.rl_container3);
		page4 = (ImageView)findViewById(R.id.rl_container4);
		page5 = (ImageView)findViewById(R.id.rl_container5);
		
		// One set of options serves all pages: images are stretched to the view's exact size,
		// cached in memory and on disk, rotated per EXIF data, and decoded as RGB_565, two bytes
		// per pixel instead of four.
		DisplayImageOptions.Builder optionsPass = new DisplayImageOptions.Builder();
		optionsPass.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
		optionsPass.cacheInMemory(true);
		optionsPass.cacheOnDisk(true);
		optionsPass.considerExifParams(true);
		optionsPass.bitmapConfig(Bitmap.Config.RGB_565);
		DisplayImageOptions defaultOptionsPass = optionsPass.build();
		
		ImageLoader.getInstance().displayImage("drawable://2131231534", page1, defaultOptionsPass);
		ImageLoader.getInstance().displayImage("drawable://2131231535", page2, defaultOptionsPass);
		ImageLoader.getInstance().displayImage("drawable://2131231536", page3, defaultOptionsPass);
		ImageLoader.getInstance().displayImage("drawable://2131231537", page4, defaultOptionsPass);
		ImageLoader.getInstance().displayImage("drawable://2131231538", page5, defaultOptionsPass);
		
		flipper = (ViewFlipper)findViewById(R.id.viewFlipper);
		flipper.setOnTouchListener(this);
		
		// onTouch never changes these, so a backward swipe plays the same animation pair as a
		// forward one.
		flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
		
        findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tv_login_manager).setOnClickListener(this);
		
		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The base class gets the first chance at each id; only a null from it falls through to
		// the cases here.
		Dialog dialog = super.onCreateDialog(id);
		
		if (null != dialog) {
			return dialog;
		}
		
		switch (id) {
		case 2: {
			// The alertDialog instance is reused across creations, and its texts and listeners are
			// set again each time.
			if (null == alertDialog) {
				alertDialog = new AlertPopup(this);
			}
			
			alertDialog.setTitleText(getString(R.string.popup_title_alert));
			alertDialog.setCheckBoxVisible(true);
			alertDialog.setMessageText(getString(R.string.mobile_tutorial_cancel));
			alertDialog.setPositiveButton(getString(R.string.yes), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// removeDialog drops the managed instance, so the next request for id 2 runs
					// onCreateDialog again instead of reusing the old dialog.
					removeDialog(2);
					
					// The checkbox controls only the "tutorial_viewing" flag; the tutorial
					// preference key below is written false either way.
					if (alertDialog.isChecked()) {
						SharedPreferences sPref = getApplicationContext().getSharedPreferences("tutorial_viewing", MODE_PRIVATE);
						SharedPreferences.Editor tutorialEditor = sPref.edit();
						tutorialEditor.putBoolean("tutorial_viewing", false);
						tutorialEditor.commit();
					}
					
					// 튜토리얼을 다시 보지 않도록 설정
					SharedPreferences sp = getApplicationContext().getSharedPreferences("tutorial_pc_use_20160419", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("tutorial_pc_use_20160419", false);
					editor.commit();
					
					finishActivities(RESULT_OK);
				}
			});
			alertDialog.setNegativeButton(getString(R.string.no), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(2);
				}
			});
			dialog = alertDialog;
		}
			break;
		case 990000:
			// Id 990000 returns DialogManager's shared progress dialog; any other id leaves dialog
			// null.
			dialog = DialogManager.progressDialog;
			break;
		default:
			break;
		}
		return dialog;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			
			// 튜토리얼을 다시 보지 않도록 설정
			SharedPreferences sp = getApplicationContext().getSharedPreferences("tutorial_pc_use_20160419", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("tutorial_pc_use_20160419", false);
			editor.commit();
			
			finishActivities(RESULT_OK);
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
	
	/**
	 * Example: down at x=300 and up at x=120 gives upX < downX, a left swipe, so showNext runs
	 * unless pageIndex is already 4, the last page. Equal positions, a plain tap, change nothing.
	 * After a flip, the displayed child index goes to selectPage. Returning true for every event,
	 * ACTION_DOWN included, is what keeps the later up event coming to this listener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if( v == flipper ){
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downX = event.getX();
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				upX = event.getX();
				if (upX < downX) {
						
					if(pageIndex >= 4) {
						return true;
					} else {
						flipper.showNext();
					}
				}
				else if (upX > downX){
					if(pageIndex <= 0) {
						return true;
					} else {
						flipper.showPrevious(); 
					}
				}
				else {
					return true;
				}

				int currentPage = flipper.getDisplayedChild();
				selectPage(currentPage);
			}
		}
		
		
		return true;
	}
	
	/**
	 * Resets all five dots to navi_nor, then marks only the dot for page with navi_sel. A page
	 * outside 0..4 still sets pageIndex but leaves every dot unselected.
	 */
	public void selectPage(int page) {
		pageIndex = page;
		
		naviDot1.setBackgroundResource(R.drawable.navi_nor);
		naviDot2.setBackgroundResource(R.drawable.navi_nor);
		naviDot3.setBackgroundResource(R.drawable.navi_nor);
		naviDot4.setBackgroundResource(R.drawable.navi_nor);
		naviDot5.setBackgroundResource(R.drawable.navi_nor);		
		
		if( page == 0 )
			naviDot1.setBackgroundResource(R.drawable.navi_sel);
		else if( page == 1 )
			naviDot2.setBackgroundResource(R.drawable.navi_sel);
		else if( page == 2 )
			naviDot3.setBackgroundResource(R.drawable.navi_sel);
		else if( page == 3 )
			naviDot4.setBackgroundResource(R.drawable.navi_sel);
		else if( page == 4 )
			naviDot5.setBackgroundResource(R.drawable.navi_sel);
	}
	
	
}
