package com.TelsaTo.Browser;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.TelsaTo.BaseActivity;
import com.TelsaTo.R;
import com.TelsaTo.ViewPinCheckLoadData;
import com.TelsaTo.database.BookmarkDbHelper;
import com.TelsaTo.database.LoginInfoDbHelper;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.observer.ActivityNavigator;
import com.TelsaTo.observer.EmailValidator;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AppState;
import com.melvivio.nfilter.a_2;
import com.melvivio.nfilter.command.view.c_2;
import com.melvivio.nfilter.util.b_2;
import java.io.File;
import java.util.ArrayList;

public class LoginWebView extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener, AdapterView.OnItemLongClickListener, View.OnLongClickListener {
        boolean isAutoFill = false;

        WebView webView;
        boolean isLoginDataLoaded = false;
        String loginId = "";
        int errorCount = 0;

        int timeoutSeconds = 22;
        Button leftButton;
        Button rightButton;
        Button confirmButton;
        Button starButton;
        EditText urlEdit;
        Animation rotateAnimation;
        ImageView starIcon;
        ImageView noticeIcon;
        RelativeLayout cancelLayout;
        EditText idField;
        CustomEditText passwordInput;
        EditText inputField;
        int progressShownMargin = 0;
        RelativeLayout bottomPanel;
        RelativeLayout backLayout;
        int bottomBarPx = 0;
        Animation downMoveAnimation2;
        int bookmarkRequestCode = 10003;
        int bookmarkSaveRequestCode = 10004;
        int keyboardHeight = 0;
        int bottomOffsetDp = (56 - 3);
        int bottomOffsetPx = 0;
        int contentHeightPx = 0;
        int inputLength = 0;
        int pageLoadState;
        int maxInputLength = 0;
        int baseKeyboardHeight = 0;
        boolean autoFillPending = false;
        int heightThreshold = 530;

        String appName = "";


        CustomChromeClient chromeClient = null;
        Runnable delayRunnable = null;

        ImageView currentIcon = null;
        RelativeLayout webViewContainer;

        String currentUrl4 = "";
        String addressInputText = "";
        String currentUrl5 = "";
        String labelInputText = "";

        String pageTitle2 = "";
        String encryptedPw = "";
        String descriptionInputText = "";
        String currentUrl2 = "";
        String cachedUrl = "";
        String cookieText = "";
        String defaultHint = "";
        String pageTitle = "";
        int pageIndex;
        int pageCounter;

        String currentUrl3;
        boolean isEmailPanelOpen = false;
        boolean isFromSavedAccount = false;
        boolean isSubmitting = false;
        boolean forceReload = false;
        boolean isDrawerOpen = false;
        boolean isSecureConnection = false;
        boolean drawerClosedFlag = false;
        boolean isEditing = false;
        boolean isSelected = false;
        boolean barsVisible = true;
        boolean isLoaded = false;
        boolean choiceAnimating = false;
        boolean isKeypadVisible;
        RelativeLayout backButtonLayout;
        int keypadCount;
        int contentTopOffsetPx;
        int lastKeyboardHeight;

        ImageView choiceFaviconImage;

        FrameLayout customViewContainer = null;

        a_2 secureKeypad = null;

        byte[] cipherBuffer = null;

        ArrayList<AccountInfo> displayedAccounts = null;
        AccountInfo selectedAccount = null;
        public Handler displayHandler = new Handler() {



                public void handleMessage(android.os.Message msg) {
                        super.handleMessage(msg);
                        //현재 사용자의 Alias 리스트
                        multiFillAdapter.setItems(displayedAccounts);
                }
        };
        public Handler accountPanelHandler;
        public Handler panelHandler;

        private static String fileNameOnly(String name)
        {
                if (name == null) return null;
                int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
                String base = name.substring(cut + 1).trim();
                if (base.equals(".") || base.equals("..")) base = "";
                return base;
        }

        public void createWebView()
        {
                //기존 생성되어 있는 WEBVIEW 가 있다면, 이를 삭제함
                if(webView != null)
                {
                        try
                        {
                                webViewContainer.removeView(webView);
                                webView.pauseTimers();
                                webView.removeAllViews();
                                webView.stopLoading();
                                webView.clearCache(false);
                                webView.destroyDrawingCache();
                                WebStorage.getInstance().deleteAllData();
                                webView.destroy();
                                webView = null;
                        }
                        catch(Exception e){}
                }

                webView = new WebView(this);
                webView.setLayoutParams(findViewById(R.id.mainWebView_layout).getLayoutParams());

                // 현재 웹뷰가 전달하는 Encoding 정보를 확인할 수 없는 경우, 디폴트로 UTF-8로 전환한다.
                webView.getSettings().setDefaultTextEncodingName("UTF-8");

                webView.setVerticalScrollBarEnabled(false);
                webView.setVerticalScrollbarOverlay(false);
                webView.setHorizontalScrollBarEnabled(false);
                webView.setHorizontalScrollbarOverlay(false);

                // 웹 다운로드 대응을 위해서, 활성화 시켜줌
                try
                {
                        webView.setDownloadListener(new DownloadListener()
                        {
                                @Override
                                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
                                {
                                        Uri source = Uri.parse(url);
                                        appName = source.getLastPathSegment();
                                        int lastIdx = contentDisposition.toLowerCase().lastIndexOf("filename=");
                                        if (lastIdx >= 0)
                                        {
                                                appName = contentDisposition.substring(lastIdx + 9);
                                                int lastIdx2 = appName.lastIndexOf(";");
                                                if (lastIdx2 > 0)
                                                        appName = appName.substring(0, lastIdx2 - 1);

                                                appName = appName.replaceAll("\"", "");
                                        }
                                        appName = fileNameOnly(appName);
                                        if (appName != null && appName.length() == 0)
                                                appName = URLUtil.guessFileName(url, null, mimetype);
                                        String parsedMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(appName.substring(appName.lastIndexOf(".") + 1, appName.length()).toLowerCase());
                                        Toast.makeText(AppState.appContext, getString(R.string.file_download_start), Toast.LENGTH_SHORT).show();
                                        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                                        request.setMimeType(parsedMimeType);
                                        request.setVisibleInDownloadsUi(true);
                                        request.allowScanningByMediaScanner();
                                        CookieManager cookieManager = CookieManager.getInstance();
                                        String cookie = cookieManager.getCookie(url);
                                        request.addRequestHeader("cookie", cookie);
                                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, appName);
                                        final DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                                        new Thread("Browser download")
                                        {
                                                public void run()
                                                {
                                                        downloadManager.enqueue(request);
                                                }
                                        }.start();
                                }
                        });
                }
                catch (Exception e){}

                // 웹뷰 줌 옵션 세팅
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setBuiltInZoomControls(true);         // 줌 컨트롤 버튼 표시하기
                webView.getSettings().setDisplayZoomControls(false);        // 줌 컨트롤러를 표시 X
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.setInitialScale(1);

                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                try
                {
                        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                }
                catch (Exception e) {}

                // - WebSetting 설정 부분(JavaScript 기능 활성화 포함)
                webView.getSettings().setSaveFormData(true);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);         //자바스트립트로 window.open() 함수가 실행되었을때 팝업을 처리한다.
                webView.getSettings().setSupportMultipleWindows(true);         //멀티윈도우 사용 시 JavaScript 설정을 true로 해야 합니다.

                webView.getSettings().setDomStorageEnabled(true);
                isEditing = true;

                /*
                 * WebView 터치시 이벤트 핸들러 등록체크
                 */
                webView.setOnTouchListener(new View.OnTouchListener()
                {
                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                        {
                                int action = event.getAction();

                                switch(action)
                                {
                                        case MotionEvent.ACTION_DOWN:
                                                // 웹뷰 한정
                                                if(webView != null)
                                                {
                                                        inputLength = (int) event.getY();
                                                        pageLoadState = (int) event.getX();
                                                        isSubmitting = false;
                                                }
                                                break;

                                        case MotionEvent.ACTION_UP:
                                                // 웹뷰 한정
                                                if(webView != null)
                                                {
                                                        showRefreshButton();
                                                        pageIndex = (int) event.getX();
                                                        maxInputLength = (int) event.getY();
                                                        isSubmitting = true;
                                                        try
                                                        {
                                                                WebView.HitTestResult hitResult = ((WebView)v).getHitTestResult();
                                                                if (hitResult != null)
                                                                {
                                                                        animateBarsOnScroll( hitResult.getType());
                                                                }
                                                        } catch (Exception e) {}
                                                }
                                                break;
                                }

                                return false;
                        }
                });

                // WebView Call Listener 세팅
                chromeClient = new CustomChromeClient();
                webView.setWebChromeClient( chromeClient );

                WebIconDatabase dbz = WebIconDatabase.getInstance();
                File f = getDir("icons", MODE_PRIVATE);
                dbz.open(f.getPath());

                webView.setWebViewClient(new WebViewClient() {

                        @Override
                        public void onFormResubmission (WebView view, Message dontResend, Message resend) {}

                        @Override
                        public void onPageFinished(WebView view, String url)
                        {
                                isLoginDataLoaded = true;
                                currentUrl2 = url;
                                // URL bar, title bar 및 bookmarks 대응을 위해 구현하자.
				updateCurrentUrl( url );
                                if (isAutoFill && isLoginDataLoaded)
                                        onPageLoaded();
                                try
                                {if(EmailValidator.serviceActive){
                                        EmailValidator.serviceActive = false;
                                        stopService(EmailValidator.serviceIntent);
                                }}catch(Exception e){}
                        }

                        @Override
                        public void onPageStarted( WebView view, String url, Bitmap favicon ) {

                                super.onPageStarted( view, url, favicon );
                                isAutoFill = false;
                                isLoginDataLoaded = false;
                                currentUrl3 = url;
                                // URL bar, title bar 및 bookmarks 대응을 위해 구현하자.
				updateCurrentUrl( url );



                                isKeypadVisible = false;

                                confirmButton.startAnimation(rotateAnimation);
                                confirmButton.setBackgroundResource(R.drawable.urlbar_btn_refresh_sel);

                                if(isDrawerOpen)
                                {
                                        starButton.performClick();
                                }
                                else
                                {
                                        if (!forceReload && barsVisible && isLoaded)
                                                barsVisible = true;
                                }

                                forceReload = false;
                                isDrawerOpen=false;
                        }

                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                                try
                                {
                                        view.stopLoading();
                                } catch (Exception e) {}

                                try
                                {
                                        view.clearView();
                                } catch (Exception e) {}

                                int idx = failingUrl.indexOf("http://");

                                if(idx != -1 && idx == 0)
                                {
                                        loadUrlOrSearch("https://" + failingUrl.substring(7, failingUrl.length()));
                                }
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url)
                        {
                                if (url.startsWith("http://") || url.startsWith("https://"))
                                {
                                        //IPTV url 지원
                                        if (url.indexOf(".m3u8") != -1)
                                        {
                                                try
                                                {
                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        intent.setDataAndType(Uri.parse(url), "video/*");
                                                        startActivity(intent);
                                                }
                                                catch (Exception e)
                                                {
                                                        e.printStackTrace();
                                                }
                                        }

                                }
                                else
                                {
                                        String scheme = "";
                                        if (url.startsWith("intent:"))
                                        {
                                                String temp = null;
                                                String param = null;
                                                int idx = url.indexOf("#Intent;");

                                                if(idx >= 0)
                                                {
                                                        temp = url.substring(7, idx);

                                                        if(temp.startsWith("kakaolink"))
                                                        {
                                                                try
                                                                {
                                                                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(temp)));
                                                                }
                                                                catch(ActivityNotFoundException e) {
                                                                        int idx_temp = url.indexOf(";end;");
                                                                        String id=url.substring(idx + 8, idx_temp<0?url.length():idx_temp);
                                                                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + id)));
                                                                }

                                                                return true;
                                                        }

                                                        int idx_temp = url.indexOf(";end;");
                                                        param = url.substring(idx + 8, idx_temp<0?url.length():idx_temp);


                                                        String[] arr = param.split(";");

                                                        try
                                                        {
                                                                param = arr[1].replace("package=", "");
                                                        }catch(Exception e){}
                                                        try
                                                        {
                                                                scheme = arr[0].replace("scheme=", "");
                                                        }catch(Exception e){}

                                                        try
                                                        {
                                                                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(scheme+":"+temp)));
                                                        }
                                                        catch(ActivityNotFoundException e){
                                                                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + param)));
                                                        }

                                                        return true;
                                                }
                                        }

                                        final Intent real_view_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        real_view_intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                        real_view_intent.putExtra("com.android.browser.application_id", getPackageName());

                                        Intent special_intent;
                                        if(url.startsWith("sms:"))
                                        {
                                                special_intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                                                startActivity(special_intent);
                                                return true;
                                        }
                                        else if(url.startsWith("tel:"))
                                        {
                                                special_intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                                                startActivity(special_intent);
                                                return true;
                                        }
                                        else if(url.startsWith("mailto:"))
                                        {
                                                special_intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(url));
                                                startActivity(special_intent);
                                                return true;
                                        }
                                        else
                                        {
                                                try
                                                {
                                                        startActivity(real_view_intent);
                                                } catch(ActivityNotFoundException e){return false;}

                                        }
                                }

                                return super.shouldOverrideUrlLoading(view, url);
                        }
                });

                webViewContainer.addView(webView, 1);
        }

        public void beginLogin( final String domain )
        {
                if (AppState.sessionToken == null || AppState.sessionToken.equals( "" ) || DialogManager.lock.dekIsNull() == 1)
                {
                        if (AppState.pinChecked == false)
                        {
                                AppState.pinChecked = true;
                                Intent i = new Intent( this, ViewPinCheckLoadData.class );
                                i.putExtra( "login_web_view", true );
                                startActivity( i );
                                finishActivities( -1 );
                        }
                        return;
                }

                if (alertDialog != null)
                        alertDialog.dismiss();

                // Load account informations
                if (isEditing)
                        DialogManager.showTitledMessage(AppState.appContext, "", getString(R.string.loading_login), false);

                defaultHint = ActivityNavigator.normalizeId( domain );

                if (domain == null || domain.equals( "" )) return;

                if (AppState.loginInfoDb == null)
                        AppState.loginInfoDb = new LoginInfoDbHelper( AppState.appContext );

                displayedAccounts = AppState.loginInfoDb.loadByNormalizedDomain( defaultHint );

                if (displayedAccounts != null) {
                        if (displayedAccounts.size() == 1) {

                                selectedAccount = displayedAccounts.get(0);

                                if (selectedAccount != null && selectedAccount.userId != null) {

                                        if (isEditing) {
                                                AppState.loginPending = true;
                                                PacketSender.sendLoginAccount(selectedAccount.userId);
                                        }

                                        return;
                                }
                        } else if (displayedAccounts.size() > 0) {

                                Message message = displayHandler.obtainMessage();
                                displayHandler.sendMessage(message);

                                Message message2 = accountPanelHandler.obtainMessage();
                                message2.what = 2;
                                accountPanelHandler.sendMessage(message2);

                                DialogManager.dismissMessageDialog();
                                return;
                        }
                }

                DialogManager.dismissMessageDialog();
                requestLogin( defaultHint );
        }

        public void hideAccountPanel()
        {
                Message message2 = panelHandler.obtainMessage();
                message2.what = 2;
                panelHandler.sendMessage(message2);

                cancelDelayedTask();
                clearInputFocus();
        }
        public void resetPanel()
        {
                Message message2 = panelHandler.obtainMessage();
                message2.what = 0;
                panelHandler.sendMessage(message2);
        }
        public void hidePasswordKeyboard() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
        }
        public void showPanel() {
                Message message2 = panelHandler.obtainMessage();
                message2.what = 1;
                panelHandler.sendMessage(message2);
        }
        public void clearInputFocus() {

                cancelLayout.setVisibility(View.GONE);
                inputField.setText("");
                inputField.clearFocus();

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        }
        public void requestLogin(final String domain) {
                descriptionInputText = "";
                try
                {
                        choiceFaviconImage.setBackgroundResource(0);
                        choiceFaviconImage.setImageResource(0);
                } catch (Exception e) {}
                accountPanelHandler.obtainMessage(0).sendToTarget();
                PacketSender.sendRequest( domain, 0, false, "LoginWebView" );
        }
        public void updateNoticeIcon () {
                if (drawerClosedFlag) {
                        noticeIcon.setBackgroundResource(R.drawable.icon_notice);
                        noticeIcon.setVisibility(View.VISIBLE);
                } else {
                        if (!isSecureConnection) noticeIcon.setVisibility(View.INVISIBLE);
                        else
                        {
                                noticeIcon.setBackgroundResource(R.drawable.icon_new);
                                noticeIcon.setVisibility(View.VISIBLE);
                        }
                }
        }
        public void onKeypadCommand( final c_2 command )
        {
                if( command.f() == 660169175562888022L )
                {
                        String stCommand = new String(command.e());
                        if(stCommand.equals("id_fill_edittext"))
                        {
                                // clear EditText
                                idField.requestFocus();
                                idField.setText( "" );
                        }
                }
                else if( command.f() == 7265331176354107495L )
                {
                        String stCommand = new String(command.e());
                        if(stCommand.equals("pw_fill_edittext"))
                        {
                                passwordInput.requestFocus();
                                ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(passwordInput, 0);
                        }
                }
		else if( command.f() == -5743565934200411539L )
		{
			showOptionBar();
			showHintArrow();
		}
                else
                {

                        if( command.h() >= 0 )
                        {
                                if( new String( command.e() ).equals( "pw_fill_edittext" ) )
                                {
                                        labelInputText = command.b();
                                        encryptedPw = command.g();
                                        idField.setText( labelInputText );
                                        idField.setSelection(idField.length());
                                        return;
                                }
                                else if( new String( command.e() ).equals( "id_fill_edittext" ) )
                                {
                                        pageTitle2 = command.g();
                                        cipherBuffer = b_2.i().r( pageTitle2 );
                                        labelInputText = command.b();
                                        passwordInput.setText( new String(cipherBuffer) );
                                        passwordInput.setSelection(passwordInput.length());
                                }
                        }
                }
        }
        @Override
        public boolean dispatchTouchEvent( MotionEvent ev )
        {
                switch( ev.getAction() )
                {
                        case MotionEvent.ACTION_UP:
                                if( backLayout.getVisibility() == View.VISIBLE && currentIcon != null )
                                {
                                        if( (Integer) currentIcon.getTag() != 0 )
                                        {
                                                currentIcon.setBackgroundResource( R.drawable.thumbnail_transparent_new );
                                        }
                                }
                                break;
                }
                return super.dispatchTouchEvent( ev );
        }
        public void hideKeypadWithCode() {
                if (this.secureKeypad != null)
                        this.secureKeypad.d(8);
        }
        public void setKeypadPanelVisible(boolean visible) {
                ((RelativeLayout) findViewById(R.id.nf_fun_top)).setVisibility(visible ? View.VISIBLE : View.GONE);
                ((LinearLayout) findViewById(R.id.nf_char_keypad_parent)).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        public void onPageLoaded() {
                isLoaded = true;
                isSelected = true;

                if(webView != null)
                {
                        pageTitle = webView.getTitle();
                        if (webView.canGoBack())
                        {
                                leftButton.setEnabled(true);
                                backButtonLayout.setEnabled(true);
                        }
                        else
                        {
                                leftButton.setEnabled(false);
                                backButtonLayout.setEnabled(false);
                        }

                        if (webView.canGoForward())
                        {
                                rightButton.setEnabled(true);
                                bottomPanel.setEnabled(true);
                        }
                        else
                        {
                                rightButton.setEnabled(false);
                                bottomPanel.setEnabled(false);
                        }

                        if (confirmButton != null)
                        {
                                confirmButton.clearAnimation();
                                confirmButton.setBackgroundResource(R.drawable.urlbar_btn_refresh_nor);
                        }

                        int delay;
                        if (currentUrl2.indexOf("coupang") != -1)
                                delay = 1300;
                        else
                                delay = 100;



                        injectLoginScript(delay );
                        updateCurrentUrl(currentUrl2);
                }
        }
        public void onInitialPageReady() {
                isAutoFill = true;
                boolean done = true;

                if (done && isLoginDataLoaded)
                        onPageLoaded();
        }
        public void onScrollChanged(int deltaY)
        {
        }

        //현재 URL 저장
        public void updateCurrentUrl(String urlStr) {
                currentUrl4 = urlStr;

                SharedPreferences pref = getApplicationContext().getSharedPreferences("LoginWebViewUrl", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("LoginWebViewUrl", currentUrl4);
                editor.commit();

                // Clear web cache
                if (webView != null) webView.clearCache(true);

                // 어드레스 바 내부 입력
                urlEdit.setText(urlStr);

                // 어드레스바 좌측 즐겨찾기 표시
                if (AppState.bookmarkDb == null) AppState.bookmarkDb = new BookmarkDbHelper( AppState.appContext );
                if (AppState.bookmarkDb.existsByUrl( currentUrl4 ))
		{
                        starIcon.setBackgroundResource(R.drawable.icon_star_sel);
                        starIcon.setTag("1");
                }
                else
		{
                        starIcon.setBackgroundResource(R.drawable.icon_star_nor);
                        starIcon.setTag("0");
                }
        }
        public void togglePanel()
        {
                if(AppState.accountList == null || AppState.accountList.size() == 0) showAlert( 10018, "", getString( R.string.not_regist_info ),"" );
		else
                {
                        if (backLayout.getVisibility() == View.VISIBLE && !choiceAnimating) {
                                hideAccountPanel();
                        } else if (backLayout.getVisibility() != View.VISIBLE) {
                                nextTip();

                                Message message2 = accountPanelHandler.obtainMessage();
                                message2.what = 4;
                                accountPanelHandler.sendMessage(message2);
                        }
                }
        }
        public void resetInputState() {
                showPanel();

                isFromSavedAccount = false;
                cookieText = "";
                cachedUrl = "";
		isEmailPanelOpen = false;
                injectLoginScript( 500 );
        }
}
