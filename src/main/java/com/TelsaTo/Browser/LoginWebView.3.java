package com.TelsaTo.Browser;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TelsaTo.BaseActivity;
import com.TelsaTo.PartnerInfo;
import com.TelsaTo.PartnerListMulti;
import com.TelsaTo.R;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.database.LoginInfoDbHelper;
import com.TelsaTo.list.PartnerAdapter;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.observer.ActivityNavigator;
import com.TelsaTo.observer.EmailValidator;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.MessageCustomPopup;
import java.util.ArrayList;

public class LoginWebView extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener, AdapterView.OnItemLongClickListener, View.OnLongClickListener
{
	ImageView idFingerImage;
	ImageView inputHintArrow;
	
	LinearLayout bottomBar;
	
	JsResult pendingJsResult;
	
	Animation blinkAnimation;
	
	int savedTimeout;
	
	RelativeLayout webViewContainer;
	
	int touchStartY;
	int screenHeight;
	
	RelativeLayout fillLayout;
	RelativeLayout backLayout;
	RelativeLayout loginInputLayout;
	RelativeLayout bottomLayout;
	RelativeLayout bannerPanel;
	RelativeLayout choiceLayout;
	
	int keypadHeight;
	
	Animation loginFadeInAnim;
	
	TextView tabCountText;
	
	CustomEditText passwordInput;
	EditText idField;
	
	WebView webView;
	
	Button starButton;
	
	boolean isAutoFill = false;
	
	boolean isCustomViewShown = false;
	
	// --------------------------------------------------------------------
	
	String likedUrl = "";
	
	String accountPhone = "";
	
	/**
	 * 로그인 정보 있는지 체크
	 */
	String loginId = "";
	
	String accountEmail = "";
	
	String pageTitle = "";
	
	int loginAttempts = 0;
	
	int errorCount = 0;
	int loginRetryCount = 0;
	
	int timeoutSeconds = 22;
	
	int touchDeltaY = 0;
	int lastScrollY = 0;
	int scrollOffset = 0;
	
	int bookmarkRequestCode = 10003;
	
	int topBarHeight = 0;
	int maxInputLength = 0;
	int bottomBarHeight = 0;
	int panelHeight = 530;
	
	// --------------------------------------------------------------------
	
	String lastSource = "";
	
	/**
	 * 주소 입력값 저장
	 */
	String addressInputText = "";
	
	String noteInputText = "";
	
	String loginPassword = "";
	
	String searchKeyword = "";
	
	String currentUrl = "";
	
	String currentUrl2 = "";
	String cachedUrl = "";
	
	String cookieText = "";
	String domainName = "";
	
	boolean isEmailPanelOpen = false;
	
	/**
	 * 저장된 계정 리스트를 통한 상태 여부
	 */
	boolean isFromSavedAccount = false;
	
	/**
	 * 강제 리로드의 경우
	 */
	boolean forceReload = false;
	
	boolean isInfoRequested = false;
	
	boolean isPanelAnimating = false;
	
	boolean isSelected = false;
	
	/**
	 * Choice 패널 애니메이션 작동 여부
	 */
	boolean choiceAnimating = false;
	
	boolean footerRowAnimated = false;
	
	FrameLayout customViewContainer = null;
	View customView = null;
	LoginWebView.CustomChromeClient chromeClient = null;
	
	Runnable delayRunnable = null;
	
	PartnerAdapter itemAdapter = null;
	GridView accountGridView = null;
	
	com.melvivio.nfilter.a_2 secureKeypad = null;
	
	AccountInfo selectedAccount = null;
	AccountInfo pendingAccount = null;
	
	/**
	 * new Handler() binds to the looper of the thread creating the activity, so the alert runs on
	 * that thread.
	 */
	public Handler firstTutorialHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			LoginWebView.this.showAlert(21014, "", "", "");
		}
	};
	
	public Handler secondTutorialHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			LoginWebView.this.showAlert(21020, "", "", "");
		}
	};
	
	private View.OnTouchListener touchListener;
	
	public void refreshPartnerGrid()
	{
		// Does nothing until an adapter exists. The adapter is rebuilt over a freshly sorted
		// account list rather than updated in place.
		if (this.itemAdapter != null)
		{
			if (AppState.dbHelper == null)
			{
				AppState.dbHelper = new LoginInfoDbHelper(this);
			}
			
			AppState.accountList = AppState.dbHelper.reloadSorted();
			this.itemAdapter = new PartnerAdapter(this, R.layout.gridview_partner_info, AppState.partnerNames, AppState.accountList, AppState.partnerIndexMap, this.touchListener, Boolean.valueOf(true), Boolean.valueOf(false));
			this.accountGridView.setAdapter(this.itemAdapter);
		}
	}
	
	/**
	 * 열린 페이지 수를 표시한다. (없으면 1)
	 */
	public void updateTabCount()
	{
		// An empty tab list still shows 1 because the current page counts as a tab.
		if (AppState.tabList.size() == 0)
		{
			tabCountText.setText("1");
		}
		else
		{
			tabCountText.setText("" + AppState.tabList.size());
		}
	}
	
	public void handleLoginCheck(String result)
	{
		isSelected = true;
		
		// 캐시에 있는 URL과 다른지 검사 하여 동일 하면 로딩창 닫는다. (같은 페이지 재호출 방지를 위하여)
		if (!cachedUrl.equals(currentUrl2))
		{
			cachedUrl = currentUrl2;
		}
		else
		{
			DialogManager.dismissMessageDialog();
		}
		
		// While the panel is animating, a non-"true" result also resets the search state.
		if (isPanelAnimating)
		{
			if (!result.equals("true"))
			{
				this.resetSearchState();
			}
		}
		
		// Only the exact string "true" loads currentUrl2; any other value, "false" included, just
		// closes the dialog. result must not be null.
		if (result.equals("true"))
		{
			this.loadUrlDirect(this.currentUrl2);
		}
		else
		{
			DialogManager.dismissMessageDialog();
		}
	}
	
	public int loadWebpageIndex()
	{
		SharedPreferences pref = getApplicationContext().getSharedPreferences("webpage_index", Activity.MODE_PRIVATE);
		return pref.getInt("webpage_index", 0);
	}
	
	public void injectLoginScript(int delayMs)
	{
		webView.loadUrl("javascript:" + AppState.loginScript);
		// Defines jLog in the page. On any page other than accounts.google.com it reports
		// isLogin() through a prompt named "getIsLogin". On that site it reports
		// "getPasswordInputs" with "true|false::url::idInputId::pwInputId", keeping the last text
		// or email input before the first password input. jLog calls isLogin(), which this string
		// does not define, so it must already exist in the page when the timer fires.
		webView.loadUrl("javascript:var jLog = function () {  var url = document.location.href;  if(url.indexOf('https://accounts.google.com') == -1) {  \tprompt(\"getIsLogin\",isLogin());\t }  var getPWType = 'false';  var getInputID_ID = '';  var getInputID_PW = '';  if(url.indexOf('https://accounts.google.com') != -1) {  \tvar inputs = document.getElementsByTagName('input');  \tfor (var i=0; i<inputs.length; i++) {  \t\tif (inputs[i].type.toLowerCase() == 'password') {  \t\t\tgetPWType = 'true';  \t\t\tgetInputID_PW = inputs[i].id;  \t\t\tbreak;  \t\t}  \t\telse if (inputs[i].type.toLowerCase() == 'text' || inputs[i].type.toLowerCase() == 'email'){  \t\t\tgetInputID_ID = inputs[i].id;  \t\t}  \t}  \tprompt(\"getPasswordInputs\",getPWType+\"::\"+document.location.href+\"::\"+getInputID_ID+\"::\"+getInputID_PW);\t }};");
		// 지연 시간은 넘겨 받는 변수로 결정한다.
		webView.loadUrl("javascript:setTimeout(function () { jLog(); }, " + delayMs + ");");
	}
	// -------------------------------------------------------------------------
	
	public void saveWebpageIndex(int delayMs)
	{
		SharedPreferences pref = getApplicationContext().getSharedPreferences("webpage_index", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// The argument is stored as given; loadWebpageIndex returns 0 until something is saved.
		editor.putInt("webpage_index", delayMs);
		editor.commit();
	}
	
	public void scheduleLoginCheck(int delayMs)
	{
		// Only works while jLog from injectLoginScript is still defined; a reload or navigation
		// starts a new page context.
		webView.loadUrl("javascript:setTimeout(function () { jLog(); }, " + delayMs + ");");
	}
	
	public void destroyWebView()
	{
		if (webView != null)
		{
			if (webView != null)
			{
				try
				{
					// Detached from its parent before being destroyed. Any exception is swallowed,
					// so webView stays non-null if a step throws.
					webViewContainer.removeView(webView);
					webView.pauseTimers();
					webView.removeAllViews();
					webView.stopLoading();
					webView.clearHistory();
					webView.clearCache(false);
					webView.destroyDrawingCache();
					webView.destroy();
					webView = null;
				}
				catch (Exception e)
				{}
			}
		}
	}
	
	/**
	 * 웹뷰 화면 내용을 캡쳐하여 축소한 비트맵을 반환한다.
	 */
	public Bitmap captureScreenshot(WebView v)
	{
		// 스크린 사이즈 값 구함
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int deviceWidth = dm.widthPixels;
		
		Bitmap resizedBitmap = null;
		
		v.buildDrawingCache();
		
		int width = v.getWidth();
		int height = v.getHeight();
		Bitmap bm = v.getDrawingCache();
		
		// Returns null when the drawing cache could not be built.
		if (bm != null)
		{
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			
			// Thumbnail size from screen width, e.g. 1080 px at 480 dpi gives 310 x 250, and 720
			// px below 480 dpi gives 220 x 190. createScaledBitmap rejects non-positive sizes, so
			// the first branch needs a width of at least 333 px and the second at least 153 px.
			if (metrics.densityDpi >= 480)
			{
				resizedBitmap = Bitmap.createScaledBitmap(bm, ((deviceWidth / 3) - 50), ((deviceWidth / 3) - 50 - 60), true);
			}
			else
			{
				resizedBitmap = Bitmap.createScaledBitmap(bm, ((deviceWidth / 3) - 20), ((deviceWidth / 3) - 20 - 30), true);
			}
		}
		v.destroyDrawingCache();
		
		return resizedBitmap;
	}
	
	// --------------------------------------------------------------------
	
	/**
	 * 페이지를 리로드 한다.
	 */
	public void reloadPage()
	{
		// 변수 리셋
		loginId = "";
		cookieText = "";
		cachedUrl = "";
		
		// 웹페이지 새로고침.
		webView.reload();
		
		forceReload = true;
		
		maxInputLength = 999999998;
		animateBarsOnScroll(-1);
	}
	
	// --------------------------------------------------------------------
	
	public void openPartnerInfo()
	{
		Intent intent;
		// Here selectedIndex indexes partnerNames. A name with no entry returns without opening
		// anything, and a present list must hold at least one index.
		ArrayList<Integer> indices = AppState.partnerIndexMap.get(AppState.partnerNames.get(AppState.selectedIndex));
		
		if (indices == null)
		{
			return;
		}
		
		AppState.searchResults = AppState.dbHelper.search(AppState.accountList.get(indices.get(0)).siteKey, true);
		
		if (indices.size() == 1)
		{
			// From here on selectedIndex indexes accountList instead.
			AppState.selectedIndex = indices.get(0);
			
			if (AppState.searchResults != null)
			{
				AppState.searchResults.clear();
			}
			
			AccountInfo account = AppState.accountList.get(AppState.selectedIndex);
			
			// An account with a remoteId is fetched from the server first and no screen opens
			// here; isInfoRequested marks that a response is pending.
			if (account.remoteId != null && !account.remoteId.equals(""))
			{
				DialogManager.showMessage(AppState.currentContext, AppState.currentContext.getString(R.string.getInfoPw), false);
				
				PacketSender.requestAccountInfo(account.remoteId);
				
				isInfoRequested = true;
				
				return;
			}
			
			intent = new Intent(AppState.currentContext, PartnerInfo.class);
		}
		else if (AppState.isLoginMode && !AppState.isEditMode)
		{
			intent = new Intent(AppState.currentContext, PartnerListMulti.class);
			intent.putExtra("flag", "login");
		}
		else
		{
			intent = new Intent(AppState.currentContext, PartnerListMulti.class);
			intent.putExtra("flag", "edit");
		}
		
		startActivity(intent);
	}
	
	// --------------------------------------------------------------------
	
	public void resetLoadState()
	{
		maxInputLength = 999999998;
		animateBarsOnScroll(-1);
	}
	
	/**
	 * 로그인 후 방문 기록, 튜토리얼 및 추천/리뷰 팝업을 처리한다.
	 */
	public void showStartupDialogs()
	{
		if (domainName != null && !domainName.equals(""))
		{
			PacketSender.sendSiteVisit("www." + domainName, "2");
		}
		else
		{
			PacketSender.sendSiteVisit("www." + ActivityNavigator.extractDomain(cookieText), "2");
		}
		
		int visitCount;
		
		// Only one account's visit count is raised: the pending one when coming from the saved
		// list, else the selected one. A null account is skipped.
		if (isFromSavedAccount)
		{
			if (pendingAccount != null)
			{
				visitCount = pendingAccount.useCount.intValue() + 1;
				AppState.dbHelper.updateVisitCount(pendingAccount.id, visitCount);
			}
		}
		else if (selectedAccount != null)
		{
			visitCount = selectedAccount.useCount.intValue() + 1;
			AppState.dbHelper.updateVisitCount(selectedAccount.id, visitCount);
		}
		
		DialogManager.dismissMessageDialog();
		
		// The flag is cleared first so this alert is shown once per set flag. Posting with a delay
		// of 0 still defers the alert until after this method returns.
		if (getApplicationContext().getSharedPreferences("tutorial_1_20160406", Activity.MODE_PRIVATE).getBoolean("tutorial_1_20160406", false))
		{
			SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("tutorial_1_20160406", Activity.MODE_PRIVATE).edit();
			editor.putBoolean("tutorial_1_20160406", false);
			editor.commit();
			
			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					Message msg = firstTutorialHandler.obtainMessage();
					firstTutorialHandler.sendMessage(msg);
				}
			}, 0);
		}
		else if (!getApplicationContext().getSharedPreferences("tutorial_mb_use_20160419", Activity.MODE_PRIVATE).getBoolean("tutorial_mb_use_20160419", false))
		{
			// Clearing cachedUrl makes handleLoginCheck treat the next URL as new unless
			// currentUrl2 is also empty.
			cachedUrl = "";
			
			scheduleLoginCheck(1000);
		}
		else
		{
			SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("tutorial_mb_use_20160419", Activity.MODE_PRIVATE).edit();
			editor.putBoolean("tutorial_mb_use_20160419", false);
			editor.commit();
			
			// 팁 표시를 위하여 핸들러를 통해서 1초 지연처리 되도록 한다.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					Message msg = secondTutorialHandler.obtainMessage();
					secondTutorialHandler.sendMessage(msg);
				}
			}, 1000);
		}
		
		// At most one popup is shown, invite before review; with neither, the method returns
		// before showPopup. The popup is kept in EmailValidator.popup so the click handlers can
		// reach it.
		if (AppUtils.shouldShowInvite(AppState.currentContext))
		{
			// 초대 메세지 추천
			EmailValidator.popup = new MessageCustomPopup(AppState.currentContext);
			
			EmailValidator.popup.setTitle(getString(R.string.popup_title_alert));
			EmailValidator.popup.setMessage(getString(R.string.use_frequency_limit_info));
			EmailValidator.popup.setConfirmButton(getString(R.string.main_recommend), new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					EmailValidator.popup.dismissPopup();
					
					DialogManager.dismissMessageDialog();
					new RecommendTask("LoginWebView").execute(new Void[0]);
				}
			});
			
			EmailValidator.popup.setXButton(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					EmailValidator.popup.dismissPopup();
				}
			});
		}
		else if (AppUtils.checkReviewPrompt(AppState.currentContext))
		{
			EmailValidator.popup = new MessageCustomPopup(AppState.currentContext);
			
			EmailValidator.popup.setTitle(getString(R.string.popup_title_alert));
			EmailValidator.popup.setMessage(getString(R.string.review_ment));
			EmailValidator.popup.setConfirmButton(getString(R.string.review_write), new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					EmailValidator.popup.dismissPopup();
					
					DialogManager.dismissMessageDialog();
					
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(AppState.storeUrl));
					startActivity(intent);
					
					// Accepting the review stores review_check = true, while closing it resets
					// review_count to 0.
					SharedPreferences pref = getSharedPreferences("review_check", 0);
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean("review_check", true);
					editor.commit();
				}
			});
			
			EmailValidator.popup.setXButton(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					EmailValidator.popup.dismissPopup();
					
					SharedPreferences pref = getSharedPreferences("review_count", 0);
					SharedPreferences.Editor editor = pref.edit();
					editor.putInt("review_count", 0);
					editor.commit();
				}
			});
		}
		else
		{
			return;
		}
		
		EmailValidator.popup.setXButtonVisible(true);
		EmailValidator.popup.showPopup();
	}
	
	// 멤버 계정 정보 리스트 패널을 닫는 역할
	public void hideSearchPanels()
	{
		choiceLayout.setVisibility(View.GONE);
		
		fillLayout.setVisibility(View.GONE);
		
		loginInputLayout.setVisibility(View.GONE);
		bannerPanel.setVisibility(View.GONE);
		loginInputLayout.setVisibility(View.GONE);
		backLayout.setVisibility(View.GONE);
		starButton.setBackgroundResource(R.drawable.draw_btn_star_button);
		
		if (starButton.isPressed())
		{
			starButton.setPressed(false);
		}
		
		loginFadeInAnim.cancel();
		backLayout.clearAnimation();
	}
	
	public void dismissUrlPanel()
	{
		if (backLayout.getVisibility() == View.VISIBLE && !choiceAnimating)
		{
			hideBackPanel();
		}
	}
	
	public void showOptionBar()
	{
		setTopMargin(147);
		setBottomMargin(50);
		
		if (secureKeypad != null)
		{
			setFillVisible(false);
			bottomBar.setVisibility(View.VISIBLE);
		}
	}
	
	public void setBottomMargin(int bottomMargin)
	{
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bottomLayout.getLayoutParams();
		// Value is in dp, e.g. 50 dp at density 3.0 becomes 150 px.
		bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomMargin, getResources().getDisplayMetrics());
		params.bottomMargin = bottomMargin;
		bottomLayout.setLayoutParams(params);
	}
	
	public void hideHintArrows()
	{
		try
		{
			idFingerImage.setVisibility(View.GONE);
			inputHintArrow.setVisibility(View.GONE);
			idFingerImage.clearAnimation();
			inputHintArrow.clearAnimation();
		}
		catch (Exception e)
		{}
	}
	
	public void startHintArrows()
	{
		try
		{
			if (loginInputLayout.getVisibility() == View.VISIBLE)
			{
				SharedPreferences pref = getApplicationContext().getSharedPreferences("tutorial_1_20160406", 0);
				boolean isShowedTutorial = pref.getBoolean("tutorial_1_20160406", false);
				
				if (isShowedTutorial && idFingerImage.getVisibility() == View.VISIBLE)
				{
					idFingerImage.startAnimation(blinkAnimation);
				}
			}
		}
		catch (Exception e)
		{}
		
		// Kept in a separate try so a failure on the finger image does not stop the arrow
		// animation.
		try
		{
			if (loginInputLayout.getVisibility() == View.VISIBLE)
			{
				SharedPreferences pref = getApplicationContext().getSharedPreferences("tutorial_1_20160406", 0);
				boolean isShowedTutorial = pref.getBoolean("tutorial_1_20160406", false);
				
				if (isShowedTutorial && inputHintArrow.getVisibility() == View.VISIBLE)
				{
					inputHintArrow.startAnimation(blinkAnimation);
				}
			}
		}
		catch (Exception e)
		{}
	}
	
	public void stopHintArrows()
	{
		try
		{
			idFingerImage.clearAnimation();
			inputHintArrow.clearAnimation();
		}
		catch (Exception e)
		{}
	}
	
	/**
	 * 튜토리얼 표시 요청을 한다 (힌트 이미지 연출 모션 - 힌트 화살표 및 손가락)
	 */
	public void showHintArrow()
	{
		SharedPreferences pref = getApplicationContext().getSharedPreferences("tutorial_1_20160406", 0);
		boolean isShowedTutorial = pref.getBoolean("tutorial_1_20160406", false);
		
		// Hints appear only while the tutorial flag is true.
		if (!isShowedTutorial)
		{
			return;
		}
		
		hideHintArrows();
		
		try
		{
			// Never both at once: the finger shows for an empty password, the arrow only when the
			// password is filled and the id is empty.
			if (passwordInput.getText().length() == 0)
			{
				idFingerImage.setVisibility(View.VISIBLE);
				idFingerImage.startAnimation(blinkAnimation);
			}
			else if (idField.getText().length() == 0)
			{
				inputHintArrow.setVisibility(View.VISIBLE);
				inputHintArrow.startAnimation(blinkAnimation);
			}
		}
		catch (Exception e)
		{}
	}
	
	public void resetTimeout()
	{
		savedTimeout = timeoutSeconds;
	}
	
	// --------------------------------------------------------------------
	
	/**
	 * 점이 없는 입력은 검색하고, 그 외에는 URL로 연다.
	 */
	public void loadUrlOrSearch(String url)
	{
		clearPendingState();
		addressInputText = url;
		
		// Any input without a dot, such as "localhost", is sent as a search.
		if (url.indexOf(".") == -1)
		{
			// URL 텍스트 바에 표시
			updateUrlText(url);
			
			// 검색 시작
			webView.loadUrl("https://www.google.co.kr/search?q=" + addressInputText);
		}
		else
		{
			// searchMode is cleared only on the URL path; the search path leaves it unchanged.
			AppState.searchMode = false;
			
			// URL 텍스트 바에 표시
			updateUrlText(url);
			
			// http:// 또는 https:// 둘다 없으면 https:// 를 붙인다.
			if (url.indexOf("http://") == -1 && url.indexOf("https://") == -1)
			{
				url = "https://" + url;
			}
			
			webView.loadUrl(url);
		}
	}
	
	public void hideCustomView()
	{
		if (chromeClient != null)
		{
			chromeClient.onHideCustomView();
		}
	}

	public boolean hasCustomView()
	{
		return customView != null;
	}
	
	/**
	 * Run before each new load so visit reporting does not reuse the previous page's domain.
	 */
	public void clearPendingState()
	{
		isEmailPanelOpen = false;
		cookieText = "";
		domainName = "";
	}
}
