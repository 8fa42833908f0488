/*
 * Runs the tab-switcher screen: it shows the current tab's saved screenshot tilted back and lists
 * every tab in AppState.tabList. The current tab index is kept in SharedPreferences under
 * "webpage_index", and the list is saved as Gson JSON under "urlList". Selecting a tab, adding
 * one, or pressing back plays the reverse tilt while a Timer slides the visible rows out one by
 * one; when the tilt ends the activity finishes with a result intent. Closing a tab first plays a
 * shrink animation, then deletes its screenshot files, removes it from the list, moves the current
 * index and rebuilds the list.
 */
package com.TelsaTo.Browser;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.TelsaTo.BaseActivity;
import com.TelsaTo.PartnerInfo;
import com.TelsaTo.PartnerList;
import com.TelsaTo.R;
import com.TelsaTo.list.MultiTabAdapter;
import com.TelsaTo.model.TabItem;
import com.TelsaTo.observer.ActivityNavigator;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/*------------------------------------------------------------------------------
 * 멀티탭 화면 클래스.
 * 
 *-----------------------------------------------------------------------------*/
public class MultiTab extends BaseActivity implements View.OnClickListener {

	ImageView		mainImageView;				// 상단 이미지 뷰.
	ListView	 	historyList;				// 탭 리스트 뷰.
	MultiTabAdapter tabAdapter = null;			// 탭리스트 어댑터.
	/**
	 * Set by the first thumbnail tap or back press so that repeat input is ignored while the exit
	 * animation runs.
	 */
	boolean			finishing = false;			// Finish 상태 변경(버튼 중복 방지용).
	Animation		scaleGoneAnimation;			// 삭제시 에니메이션.
	Animation		slideAnimation;				// 슬라이드 에니메이션.
	Button			multiButton;				// 탭 개수 뷰.
	RelativeLayout	plusButton;					// 탭 추가 뷰(플러스 버튼).

	int				screenWidth;				// 스크린 가로 사이즈.
	int				screenHeight; 				// 스크린 세로 사이즈.

	/**
	 * firstVisible, visibleCount and lastVisible are filled in by startScrollAnimation and then
	 * counted down by scrollTask, which runs on the UI thread.
	 */
	int				firstVisible = 0;	// 첫번째 추가.
	int				visibleCount = 0;	// 보이는 수.
	int				lastVisible = 0;		// 맨끝 추가.
	/**
	 * Taken from the intent; the full screenshot is stored as files/multitab/<timestamp>.jpg and a
	 * second copy as half_<timestamp>.jpg.
	 */
	String			timestamp = "";			// 저장된 이미지 이름.
	DisplayImageOptions imageOptions;				// 이미지 옵션.

	String 			url = "";					// webView Url.
	String 			title3 = "";				// webView Title.
	String 			goUrl = "";					// webView goUrl.
	String 			activityName = "";			// activityName.
	/*------------------------------------------------------------------------------
	 * 탭 리스트 항목 하나의 높이를 계산한다.
	 * 
	 *-----------------------------------------------------------------------------*/
	private int measureItemHeight(ListView vList)
	{
		// Builds row 0 with no size limits and uses its natural height as the height of every row,
		// so the adapter must have an item at position 0.
		View pView = vList.getAdapter().getView(0, null, vList);
		pView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
									 View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return pView.getMeasuredHeight();
	}

	/*------------------------------------------------------------------------------
	 * Tap 탭 향목을 클릭할 시 Delete에 따른 Touch no enabled.
	 * 
	 *-----------------------------------------------------------------------------*/
	public void setButtonsEnabled(boolean enabled) {
		mainImageView.setEnabled(enabled);
		findViewById(R.id.iv_main_dim).setEnabled(enabled);
		multiButton.setEnabled(enabled);
		plusButton.setEnabled(enabled);
	}

	/*------------------------------------------------------------------------------
	 * 빠져나가기 함수.
	 * 
	 *-----------------------------------------------------------------------------*/
	public void exitToHome()
	{
		SharedPreferences sharedPrefs;
		SharedPreferences.Editor ed;
		String strLoginUrl = "";	// 저장된 url.
		
		// Both ViewMain and any activity name that is not listed go back to the main web view,
		// using the saved login URL if there is one and the home URL otherwise.
		if (activityName.equals("ViewMain")) {
	    	sharedPrefs = getApplicationContext().getSharedPreferences("LoginWebViewUrl", 0);
			strLoginUrl = sharedPrefs.getString("LoginWebViewUrl", null);
			if (strLoginUrl == null) {
				ActivityNavigator.openUrl(AppState.appContext, AppUtils.getHomeUrl(AppState.appContext), "ViewMain");
			} else {
				ActivityNavigator.openUrl(AppState.appContext, strLoginUrl, "ViewMain");
			}
			
			// 이동 경로 값을 일단 삭제 한다.
    		sharedPrefs = getApplicationContext().getSharedPreferences("go_web_url", 0);
    		ed = sharedPrefs.edit();
    		ed.putString("go_web_url", null);
    		ed.commit();
		} else if (activityName.equals("PartnerList")) {
			// Partner screens are restarted directly, and the pending go_web_url value is left as
			// it is.
			Intent intent = new Intent(AppState.currentActivity, PartnerList.class);
			startActivity(intent);
		} else if (activityName.equals("PartnerInfo")) {
			Intent intent = new Intent(AppState.currentActivity, PartnerInfo.class);
			startActivity(intent);
		} else {
			sharedPrefs = getApplicationContext().getSharedPreferences("LoginWebViewUrl", 0);
			strLoginUrl = sharedPrefs.getString("LoginWebViewUrl", null);
			if (strLoginUrl == null) {
				ActivityNavigator.openUrl(AppState.appContext, AppUtils.getHomeUrl(AppState.appContext), "ViewMain");
			} else {
				ActivityNavigator.openUrl(AppState.appContext, strLoginUrl, "ViewMain");
			}
			
			// 이동 경로 값을 일단 삭제 한다.
    		sharedPrefs = getApplicationContext().getSharedPreferences("go_web_url", 0);
    		ed = sharedPrefs.edit();
    		ed.putString("go_web_url", null);
    		ed.commit();
		}
		// Finishes with result code 1 whichever branch ran.
		finishActivities(1);
	}
	
	/*------------------------------------------------------------------------------
	 * 탭을 선택하고 끝낼 경우. (중간중간 리스트에서 선택할 경우).
	 * 
	 *-----------------------------------------------------------------------------*/

	public void returnWithSelection(final int index) {
		// 에니메이션.
        float centerX2 = mainImageView.getLayoutParams().height / 2.0f;
        // Tilts from 10 degrees back to 0, reversing the 0 to 10 tilt that onCreate starts, about
        // the image's left edge at half its height. The field named centerX2 is passed as the
        // pivot's Y value.
        Animation rotation = new Flip3DAnimation(10.0f, 0f, 0.0f, centerX2, 0, true);
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				// An index of -1 is passed through to the caller unchanged, in the same way as a
				// real row index.
				Intent result = new Intent();
				result.putExtra("screnshot_select_index", index);
				setResult(Activity.RESULT_OK, result);
				
				// 이동 경로 값을 일단 삭제 한다.
	    		SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences("go_web_url", 0);
	    		SharedPreferences.Editor ed = sharedPrefs.edit();
	    		ed.putString("go_web_url", null);
	    		ed.commit();
	    		
				// Finishing waits for the tilt to end so that the animation can be seen before the
				// screen closes.
				finishActivities(Activity.RESULT_OK);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
        
        mainImageView.startAnimation(rotation);
        
		// 에니메이션 강제 반복 설정.
        startScrollAnimation();
	}
	/*------------------------------------------------------------------------------
	 * goUrl과 함께 끝낼 경우(새 탭 추가시).
	 * 
	 *-----------------------------------------------------------------------------*/
	public void returnWithUrl(final int index) {
		// 에니메이션.
        float centerX2 = mainImageView.getLayoutParams().height / 2.0f;
        Animation rotation = new Flip3DAnimation(10.0f, 0f, 0.0f, centerX2, 0, true);
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				Intent result = new Intent();
				// Same as returnWithSelection, except that the result also carries the goUrl that
				// came in the launching intent.
				result.putExtra("go_url", goUrl);
				result.putExtra("screnshot_select_index", index);
				setResult(Activity.RESULT_OK, result);
				
				// 이동 경로 값을 일단 삭제 한다.
	    		SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences("go_web_url", 0);
	    		SharedPreferences.Editor ed = sharedPrefs.edit();
	    		ed.putString("go_web_url", null);
	    		ed.commit();
	    		
				finishActivities(Activity.RESULT_OK);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
        
        mainImageView.startAnimation(rotation);
        
		// 에니메이션 강제 반복 설정.
        startScrollAnimation();
	}

	/*------------------------------------------------------------------------------
	 * 리스트를 새로 고쳐주는 명령.
	 * 
	 *-----------------------------------------------------------------------------*/
	public void refreshList()
	{
		// 히스토리  전체 목록.
		tabAdapter = new MultiTabAdapter(MultiTab.this, R.layout.webview_list_item, AppState.tabList, thumbClickListener, closeClickListener, true);
		historyList.setAdapter(tabAdapter);
	}

	/*------------------------------------------------------------------------------
	 * 에니메이션 강제 반복 설정.
	 * 
	 *-----------------------------------------------------------------------------*/
	public void startScrollAnimation()
	{
		// 에니메이션 강제 반복 코드.
		try
		{
			// Example: list height 1200 px and row height 400 px give visibleCount 3; with
			// firstVisible 2, lastVisible becomes 5 and is then capped at the list size.
			int itemHeight = measureItemHeight(historyList);
			firstVisible = historyList.getFirstVisiblePosition();
			visibleCount = historyList.getHeight() / itemHeight;
			lastVisible = firstVisible + visibleCount;

			if(lastVisible > AppState.tabList.size()) {
				lastVisible = AppState.tabList.size();
			}
			// Starts scrollTask at once and repeats it every 50 ms. If the row height is 0 or the
			// Timer cannot schedule, the exception is swallowed and no rows slide.
			scrollTimer.schedule(scrollTask, 0, 50); // 50ms 간격으로 반복.
		}
		catch(Exception e)
		{

		}
	}

	
	/*------------------------------------------------------------------------------
	 * 썸네일 탭을 클릭시.
	 * 
	 *-----------------------------------------------------------------------------*/
	private View.OnClickListener thumbClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// 클릭. onclick시 이동 데이터를 가져온다.
			if (!finishing)
			{
				// The tag has the form "screen_imageview" followed by the row index, for example
				// "screen_imageview3", which gives 3.
				String text = (String) view.getTag();
				String subexe = text.replace("screen_imageview", "");
				int index = Integer.parseInt(subexe);

				// Deletes the chosen tab's full screenshot and its half_ copy before returning.
				AppUtils.deleteFile((getFilesDir().getPath().toString()) + "/" + "multitab" + "/" + AppState.tabList.get(index).timestamp + ".jpg");
				AppUtils.deleteFile((getFilesDir().getPath().toString()) + "/" + "multitab" + "/" + "half_"+ AppState.tabList.get(index).timestamp + ".jpg");

				returnWithSelection(index);
			}
			// Runs even when finishing is already true, so buttons stay disabled after any tap.
			setButtonsEnabled(false);
			finishing = true;
		}
	};

	/*------------------------------------------------------------------------------
	 * X버튼을 클릭하면 해당 탭이 삭제됩니다.
	 * 
	 *-----------------------------------------------------------------------------*/
	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		public void onClick(View view) {

			// Drops taps that come too soon after an earlier one.
			if (!AppUtils.tryAcquireSlow())
			{
				// 딜레이 체크.
				return;
			}

			try {
				// The tag has the form "btn_x_big" followed by the index; the matching row layout
				// is tagged "rl_con" followed by the same index.
				final int position = Integer.parseInt(((String) view.getTag()).replace("btn_x_big", ""));

				final RelativeLayout img = (RelativeLayout) historyList.findViewWithTag("rl_con" + position);
				img.startAnimation(scaleGoneAnimation);

				// The listener is attached just after the animation starts, on the same thread, so
				// it is in place before the animation can end. Any exception in the handler, such
				// as a bad tag or a missing row, is swallowed.
				scaleGoneAnimation.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) {
						img.post(new Runnable() {

							public void run() {
								// Reads the current index before the removal, because the new
								// index is worked out from it.
								int orginalIndex = getCurrentIndex();
								AppUtils.deleteFile((getFilesDir().getPath().toString()) + "/" + "multitab" + "/" + AppState.tabList.get(position).timestamp + ".jpg");
								AppUtils.deleteFile((getFilesDir().getPath().toString()) + "/" + "multitab" + "/" + "half_"+ AppState.tabList.get(position).timestamp + ".jpg");

								// 삭제.
								AppState.tabList.remove(position);
								
								saveTabList();

								// Removing the last remaining tab resets the index to 0 and leaves
								// the screen. refreshList still runs afterwards.
								if(AppState.tabList.size() == 0){
									saveCurrentIndex(0);
									// 메인화면으로.
									mainImageView.setVisibility(View.GONE);
									mainImageView.clearAnimation();
									exitToHome();
								} else {

									if (orginalIndex == position) {
										// If the current tab was the last one, move to the new
										// last one; for example, current 3 of 4 becomes 2.
										// Otherwise the next tab moves up into the same index.
										if (position > 0 && position >= AppState.tabList.size()) {
											saveCurrentIndex(position-1);
										} else {
											saveCurrentIndex(position);
										}
									} else if (orginalIndex != 0 && position < orginalIndex) {
										saveCurrentIndex(orginalIndex-1);
									}

									loadImage(mainImageView, (getFilesDir().getPath().toString()) + "/" + "multitab" + "/" + AppState.tabList.get(getCurrentIndex()).timestamp + ".jpg");
								}
								refreshList();
							}
						});
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationStart(Animation animation) {

					}
				});
			} catch (Exception e) {
			}
		}
	};

	/*------------------------------------------------------------------------------
	 * 새로운 탭을 생성합니다.(node, 플러스 버튼).
	 * 
	 *-----------------------------------------------------------------------------*/
    public void addNewTab(boolean bLoadUrl){

		// Falls back to "" when no home URL has been saved.
		String strHomeUrl = getApplicationContext().getSharedPreferences("StateHomeUrl", 0).getString("StateHomeUrl", "");	// 히스토리에 저장 된 url.
		String strTitle = ActivityNavigator.titleFromUrl(strHomeUrl);

		// Uses the timestamp from the launching intent as the new tab's screenshot name.
		TabItem tabitem = new TabItem(timestamp, strHomeUrl, strTitle);
		AppState.tabList.add(tabitem);
		
		// The new tab becomes the current tab at the end of the list.
		saveCurrentIndex(AppState.tabList.size()-1);

		// The onCreate path passes false, so the list is saved only later, in onDestroy or after a
		// tab is closed.
		if(bLoadUrl) {
			returnWithUrl(-1);
			saveTabList();
		}
	}

	/*------------------------------------------------------------------------------
	 * 로컬에 저장된 현재 탭 인덱스를 가져옴 .
	 * 
	 *-----------------------------------------------------------------------------*/
	public int getCurrentIndex() {

		// Defaults to 0. A negative stored value is reset to 0 and saved back. Values that are too
		// large are not checked here, and onCreate clamps them.
		int value = getApplicationContext().getSharedPreferences("webpage_index",0).getInt("webpage_index", 0);
		if (value < 0) {
			value = 0;
			saveCurrentIndex(value);
		}
		return value;
	}
	
	/*------------------------------------------------------------------------------
	 * 현재 탭 인덱스를 로컬에 저장함 .
	 * 
	 *-----------------------------------------------------------------------------*/
	public void saveCurrentIndex(int index) {

		SharedPreferences sharePref = getApplicationContext().getSharedPreferences("webpage_index",0);
    	SharedPreferences.Editor outLoader = sharePref.edit();
    	outLoader.putInt("webpage_index", index);
    	outLoader.commit();

	}
	
	public void saveTabList() {
		// Writes the whole list as a single JSON string and commits it synchronously.
		Gson gson = new Gson();
		String jsonStr = gson.toJson(AppState.tabList);
		
		SharedPreferences sharePref = getApplicationContext().getSharedPreferences("urlList",0);
		SharedPreferences.Editor outLoader = sharePref.edit();
		outLoader.putString("urlList", jsonStr);
		outLoader.commit();
	}

	/*------------------------------------------------------------------------------
	 * 클릭시. Click
	 * 
	 *-----------------------------------------------------------------------------*/
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.rl_btn_multi2:
			// 탭이 0개일 경우.
			if(AppState.tabList.size() == 0){
				exitToHome();
				
				setButtonsEnabled(false);
				break;
			} 
			// 탭이 0개가 아닐경우. 돌아가기.
		case R.id.iv_main:
		case R.id.iv_main_dim:
			returnWithSelection(-1);
			
			setButtonsEnabled(false);
			break;

		case R.id.btn_plus:
			// A tab is added only if the count after adding stays within maxTabCount; for example,
			// with a limit of 10, 9 tabs allow an add and 10 tabs show dialog 10018.
			if(AppState.maxTabCount >= AppState.tabList.size() + 1){
				setButtonsEnabled(false);
				
				addNewTab(true);
			} else {
				showConfirmDialog(    	// 최대으  node값 체크.
						10018,
						getString(R.string.popup_title_alert),
						getString(R.string.limit_10),
						getString(R.string.ok),
						getString(R.string.dialog_btn_exit));
			}
			break;
			
		default:
			break;
		}
	}
	
	/*------------------------------------------------------------------------------
	 * 화면 생성 및 초기화.
	 * 
	 *-----------------------------------------------------------------------------*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_tab);
		// Turns off the transition animation when this screen opens.
		overridePendingTransition(0, 0);
		
		

		// 이미지 사전 처리.
		DisplayImageOptions.Builder cb = new DisplayImageOptions.Builder();
		// Images are cached in memory and on disk and decoded as ARGB_8888, honouring EXIF
		// orientation.
		cb.cacheInMemory(true);
		cb.cacheOnDisk(true);
		cb.considerExifParams(true);
		cb.bitmapConfig(Bitmap.Config.ARGB_8888);
		imageOptions = cb.build();
		
		finishing = false;
		
		// UI 객체 생성 및 초기화.
		Intent intent = getIntent();
		
		url = intent.getStringExtra("url");
		title3 = intent.getStringExtra("title");
		goUrl = intent.getStringExtra("go_url");
		activityName = intent.getStringExtra("activity_name");
		timestamp = intent.getStringExtra("timestamp");

		// 로딩 애니메이션.
		scaleGoneAnimation = AnimationUtils.loadAnimation(MultiTab.this, R.anim.scale_gone);
		AnimationUtils.loadAnimation(MultiTab.this, R.anim.end_zoom_enter);
		
		RelativeLayout bottomLayout = (RelativeLayout)findViewById(R.id.ll_url_under);
		ImageView fullImage = (ImageView)findViewById(R.id.iv_full_cover);

		mainImageView = (ImageView) findViewById(R.id.iv_main);
		mainImageView.setOnClickListener(this);
		findViewById(R.id.iv_main_dim).setOnClickListener(this);

		historyList = (ListView)findViewById(R.id.lv_histroy);
		
		multiButton = (Button) findViewById(R.id.rl_btn_multi2);
		multiButton.setOnClickListener(this);
		plusButton = (RelativeLayout) findViewById(R.id.btn_plus);
		plusButton.setOnClickListener(this);
    	
    	// 히스토리  전체 목록.
		if (AppState.tabList == null) {
			AppState.tabList = new LinkedList<TabItem>();
		}
		
		// Keeps at least one tab in the list, so the reads by current index below have an item to
		// use.
		if (AppState.tabList.size() == 0) {
			addNewTab(false);
		}
		
		// Clamps a stale index to the last tab, or to 0 for an empty list.
		if (getCurrentIndex() >= AppState.tabList.size()) {
			int index = 0;
			if (AppState.tabList.size() != 0) {
				index = AppState.tabList.size()-1;
			}
			saveCurrentIndex(index);
		}
		
		// The current tab takes the URL, title and screenshot name passed in by the launching
		// screen.
		AppState.tabList.get(getCurrentIndex()).url = url;
		AppState.tabList.get(getCurrentIndex()).title = title3;
		AppState.tabList.get(getCurrentIndex()).timestamp = timestamp;
		
    	// 기본 이미지 생성 및 화면 사이즈 처리 처리.
		ImageLoader.getInstance().displayImage("file:///" + (getFilesDir().getPath().toString()) + "/" + "multitab" + "/" + AppState.tabList.get(getCurrentIndex()).timestamp + ".jpg", mainImageView, imageOptions, new SimpleImageLoadingListener() {
			
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				DisplayMetrics dm = new DisplayMetrics();
				MultiTab.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
				screenWidth = dm.widthPixels;
				screenHeight = dm.heightPixels;
				
				RelativeLayout.LayoutParams pram = new RelativeLayout.LayoutParams(
				        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// Sizes the image to the full screen, placed below the title bar.
				pram.width = screenWidth;
				pram.height = screenHeight;
				pram.addRule(RelativeLayout.BELOW, R.id.rl_url_title2);
				mainImageView.setLayoutParams(pram);
				
				
		    	float centerX = mainImageView.getLayoutParams().height / 2.0f;
		        // Tilts the screenshot from 0 to 10 degrees about its left edge at half height,
		        // and fillAfter holds that pose.
		        Animation rotation = new Flip3DAnimation(0f, 10.0f, 0.0f, centerX, 0, false);
		        rotation.setDuration(500);
		        rotation.setFillAfter(true);
		        rotation.setInterpolator(new AccelerateInterpolator());
		        
		        mainImageView.startAnimation(rotation);
			}
			
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				
			}
			
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				
			}
		}, new ImageLoadingProgressListener(){

			@Override
			public void onProgressUpdate(String arg0, View arg1, int arg2, int arg3) {
				
			}
			
		});
    	
    	// Converts 180 dp to pixels, for example 540 px at a density of 3.0; this is the distance
    	// each row slides to the right.
    	int dpHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, getResources() .getDisplayMetrics());     /*dp단위 대응*/

    	// 히스토리  전체 목록.
    	tabAdapter = new MultiTabAdapter(MultiTab.this, R.layout.webview_list_item, AppState.tabList, thumbClickListener, closeClickListener, false);
    	historyList.setAdapter(tabAdapter);
        
		// 에니메이션 강제 반복 코드.
    	scrollTask = new TimerTask()
		{
			public void run()
			{


				try 
				{
					// Timer threads cannot touch views, so the work is posted to the UI thread of
					// AppState.currentActivity.
					AppState.currentActivity.runOnUiThread(new Runnable()
					{

						public void run() 
						{
							// 마지막 보이는 항목부터 차례로 밀어낸다.
							slideAnimation = new TranslateAnimation(0f, dpHeight, 0f, 0f);
							slideAnimation.setDuration(200);
							slideAnimation.setFillAfter(true);

							RelativeLayout itemLayout = (RelativeLayout)historyList.findViewWithTag("rl_con" + (lastVisible ));

							if (itemLayout != null) {
								itemLayout.clearAnimation();
								itemLayout.startAnimation(slideAnimation);
							}
							lastVisible--;
							if (lastVisible < firstVisible) {
								firstVisible = 0;
								visibleCount = 0;
								lastVisible = 0;
								scrollTimer.cancel();
							}
						}
					});
				}
				catch(Exception eSetMainCad)
				{
					scrollTimer.cancel();
				}
			}
		};
		// Created here but only scheduled by startScrollAnimation. A Timer cannot be scheduled
		// again once it has been cancelled.
		scrollTimer = new Timer();
		// 에니메이션 강제 반복 코드. end.
	}
	
	private TimerTask scrollTask;
	private Timer scrollTimer;

	public void onDestroy()
	{
		super.onDestroy();

		// Stops any slide ticks that are still pending so they do not run after the views are
		// gone.
		scrollTimer.cancel();

		// 오류 상자.
		DialogManager.dismissMessageDialog();
		
		// Saves the tab list again when the screen is torn down, which covers the tab added
		// without saving in onCreate.
		saveTabList();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			// Only the first back press starts an exit; later presses just return.
			if (!finishing) {
				if(AppState.tabList.size() == 0) {
					exitToHome();
				} else {
					returnWithSelection(-1);
				}
			}
			finishing = true;
			// Back is handled here without calling super.
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/*------------------------------------------------------------------------------
	 * OnPause. 전환 애니메이션 없음.
	 * 
	 *-----------------------------------------------------------------------------*/
	@Override
	public void onPause() {
		super.onPause();
		// Turns off the transition animation when the screen is paused or left.
		overridePendingTransition(0, 0);
	}


	/*------------------------------------------------------------------------------
	 * 이미지 로딩 Method.
	 * 
	 *-----------------------------------------------------------------------------*/
	public void loadImage(final ImageView loadImageView, String savePath){
	    // Loads a file path into the given view with the shared image options; the listeners do
	    // nothing.
	    ImageLoader.getInstance().displayImage("file:///" + savePath, loadImageView, imageOptions, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			}

			@Override
			public void onLoadingStarted(String arg0, View arg1) {

			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

			}

		}, new ImageLoadingProgressListener() {	@Override
				public void onProgressUpdate(String arg0, View arg1, int arg2, int arg3) {
				}
			});
	}


}
