package com.TelsaTo.Browser;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TelsaTo.BaseActivity;
import com.TelsaTo.CertTranHandler;
import com.TelsaTo.R;
import com.TelsaTo.database.AppInfoDbHelper;
import com.TelsaTo.database.BookmarkDbHelper;
import com.TelsaTo.model.AccessAppInfo;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.observer.ActivityNavigator;
import com.TelsaTo.observer.EmailValidator;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import java.util.ArrayList;

/**
 * Activity hosting the WebView with its toolbar buttons, the menu and time lock badges, account
 * details and a banner image. It handles clicks, item clicks, long clicks and touches for its
 * views.
 */
public class LoginWebView extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        View.OnTouchListener, AdapterView.OnItemLongClickListener, View.OnLongClickListener {
    RelativeLayout tipLayout;
    int sessionCount;
    int keypadCount;
    RelativeLayout backLayout;
    RelativeLayout choiceLayout;
    RelativeLayout bannerPanel;
    RelativeLayout extraPanel;
    TextView nameText;
    TextView phoneText;
    String currentLanguage;
    WebView webView;
    Button starButton;
    ImageView menuBadgeIcon;
    Button homeButton;
    ImageView timeLockBadgeIcon;
    Button pcButton;
    ImageView starIcon;
    Button leftButton;
    Button rightButton;
    Button bookmarkButton;
    String PushMessage = "";
    int loginAttempts = 0;
    int loginRetryCount = 0;
    int timeoutSeconds = 22;
    int progressShownMargin = 0;
    int keyboardHeight = 0;
    int bottomOffsetPx = 0;
    String collectGoUrl = "";
    String emailFieldId = "";
    String currentUrl = "";
    String currentUrl2 = "";
    String descriptionInputText = "";
    String webViewUrl = "";
    String addressInputText = "";
    String cachedUrl = "";
    String cookieText = "";
    String defaultHint = "";
    boolean isSessionEnded = false;
    boolean hasNewBadge = false;
    boolean drawerOpenFlag = false;
    boolean eidChanged = false;
    boolean drawerClosedFlag = false;
    boolean activityIsResumed = false;
    boolean isLoaded = false;
    boolean isAnimating = true;
    AnimationDrawable loadingAnimation = null;
    AccountInfo selectedAccount = null;
    public Handler callbackHandler;
    public Runnable pendingRunnable;
    public Handler pendingHandler;
    private BroadcastReceiver downloadReceiver;

    @Override
    public void onResume() {
        super.onResume();

        initImageLoader(getApplicationContext());
        startHintArrows();

        if (isLoaded) {
            reloadPage();
            hideSearchPanels();
        }

        // Any exception from registration is ignored, so the rest of onResume still runs.
        try{
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            registerReceiver(downloadReceiver, filter);
        }catch(Exception e){}

        // 再起動要求時はサービスを止め、保存されたURLを再読み込みする
        if (AppState.restartPending) {
            Intent serviceIntent = EmailValidator.serviceIntent;
            if (serviceIntent != null) {
                stopService(serviceIntent);
            }
            // The flag is cleared first so the restart handling runs once per request.
            AppState.restartPending = false;
            resetWebView();
            resetToolbar();
            resetPanels();
            if (starButton != null) {
                starButton.setBackgroundResource(R.drawable.draw_btn_star_button);
            }
            // getString returns null when no URL has been saved.
            webViewUrl = getApplicationContext().getSharedPreferences("LoginWebViewUrl", 0).getString("LoginWebViewUrl", null);
            loadUrlOrSearch(webViewUrl);
        }

        currentLanguage = AppUtils.getLocaleLanguage(AppState.appContext);
        refreshPartnerGrid();

        // The handler is rebuilt on each resume so callbacks reach this activity's
        // callbackHandler.
        AppState.tranHandler = new CertTranHandler(callbackHandler);

        activityIsResumed = true;

        // The cache is cleared and cookieText and cachedUrl reset on every resume while a WebView
        // exists.
        if (webView != null) {
            webView.clearCache(true);
            webView.resumeTimers();
            cookieText = "";
            cachedUrl = "";
        }

        if (AppState.bookmarkDb == null) {
            AppState.bookmarkDb = new BookmarkDbHelper(AppState.appContext);
        }
        // The tag stores the bookmark state of currentUrl as "1" or "0" next to the drawable.
        if (AppState.bookmarkDb.isBookmarked(currentUrl)) {
            starIcon.setBackgroundResource(R.drawable.icon_star_sel);
            starIcon.setTag("1");
        } else {
            starIcon.setBackgroundResource(R.drawable.icon_star_nor);
            starIcon.setTag("0");
        }

        // Both flags start false on every resume and are rebuilt from the checks below.
        drawerOpenFlag = false;
        hasNewBadge = false;

        String EIDNO_Temp = AppState.eidNo;

        // If eidNo is null, indexOf throws, the catch keeps EIDNO_Temp null, and the comparison
        // below then always reports a changed number. The cut length is fixed at 3, so it assumes
        // the prefix is exactly 3 characters. For example, a 3-character prefix followed by 12345
        // becomes 12345.
        try {
            // 先頭のプレフィックス(3文字)を除去する
            if (EIDNO_Temp.indexOf(AppState.eidPrefix) != -1) {
                if (AppState.eidNo.indexOf(AppState.eidPrefix) == 0) {
                    EIDNO_Temp = AppState.eidNo.substring(3, AppState.eidNo.length());
                }
            }
        } catch (Exception e) {}

        // A notice state of "N" forces the notice badge and sets drawerClosedFlag. Any other state
        // clears drawerClosedFlag.
        if (AppState.noticeState.equals("N")) {
            drawerOpenFlag = true;
            drawerClosedFlag = true;
        } else {
            drawerClosedFlag = false;
        }

        // A null value means the time lock badge was never clicked. It shows "new" when time lock
        // is available and enabled, and a notice otherwise.
        String timelockClickCheck = getApplicationContext().getSharedPreferences("timelock_click_check", 0).getString("timelock_click_check", null);
        if (timelockClickCheck == null) {
            hasNewBadge = true;
            if (ActivityNavigator.isTimeLockAvailable(this) && ActivityNavigator.isTimeLockEnabled(this)) {
                timeLockBadgeIcon.setBackgroundResource(R.drawable.icon_new);
                timeLockBadgeIcon.setTag("new");
            } else {
                drawerOpenFlag = true;
                timeLockBadgeIcon.setBackgroundResource(R.drawable.icon_notice);
                timeLockBadgeIcon.setTag("notice");
            }
            timeLockBadgeIcon.setVisibility(View.VISIBLE);
        } else if (ActivityNavigator.isTimeLockAvailable(this) && ActivityNavigator.isTimeLockEnabled(this)) {
            timeLockBadgeIcon.setVisibility(View.INVISIBLE);
            timeLockBadgeIcon.setTag("INVISIBLE");
        } else {
            drawerOpenFlag = true;
            timeLockBadgeIcon.setBackgroundResource(R.drawable.icon_notice);
            timeLockBadgeIcon.setTag("notice");
            timeLockBadgeIcon.setVisibility(View.VISIBLE);
        }

        if (!getApplicationContext().getSharedPreferences("tv_serach_state", 0).getBoolean("tv_serach_state", false)) {
            hasNewBadge = true;
            // The "new" icon only replaces a hidden badge. A notice or new icon already showing is
            // left as it is.
            if (timeLockBadgeIcon.getTag().equals("INVISIBLE")) {
                timeLockBadgeIcon.setBackgroundResource(R.drawable.icon_new);
                timeLockBadgeIcon.setVisibility(View.VISIBLE);
            }
        }

        // The last seen number is compared with the prefix-stripped value. A different value marks
        // the menu as having something new.
        if (!AppState.lastEidNo.equals(EIDNO_Temp)) {
            hasNewBadge = true;
            eidChanged = true;
        } else {
            eidChanged = false;
        }

        if (!getApplicationContext().getSharedPreferences("iv_sub_push_set_new", 0).getBoolean("iv_sub_push_set_new", false)) {
            hasNewBadge = true;
            if (timeLockBadgeIcon.getTag().equals("INVISIBLE")) {
                timeLockBadgeIcon.setBackgroundResource(R.drawable.icon_new);
                timeLockBadgeIcon.setVisibility(View.VISIBLE);
            }
        }

        updateBadgeIcons();

        // A notice takes priority over a new badge, so drawerOpenFlag is tested first.
        if (drawerOpenFlag) {
            menuBadgeIcon.setVisibility(View.VISIBLE);
            menuBadgeIcon.setBackgroundResource(R.drawable.icon_notice);
        } else if (hasNewBadge) {
            menuBadgeIcon.setVisibility(View.VISIBLE);
            menuBadgeIcon.setBackgroundResource(R.drawable.icon_new);
        } else {
            menuBadgeIcon.setVisibility(View.INVISIBLE);
        }

        if (AppState.appInfoDb == null) {
            AppState.appInfoDb = new AppInfoDbHelper(this);
        }

        // The account list is reloaded on each resume. The first entry supplies the name and
        // phone, so at least one stored account is expected.
        AppState.appInfoList = AppState.appInfoDb.getAll();

        nameText.setText(AppState.appInfoList.get(0).getEmail());
        if (AppState.appInfoList.get(0).getPhoneNum() != null && !AppState.appInfoList.get(0).getPhoneNum().equals("")) {
            // For example, nation 82 and phone 1012345678 give "+82 1012345678".
            String phoneNum = "+" + AppState.appInfoList.get(0).getNation() + " " + AppState.appInfoList.get(0).getPhoneNum();
            phoneText.setText(phoneNum);
        } else {
            phoneText.setText(getString(R.string.text_phonenumber_empty));
        }

        // A notice is requested only while the tutorial flag is unset, the notice for noticeKey is
        // unseen, and isAnimating is true.
        if (!getApplicationContext().getSharedPreferences("tutorial_1_20160406", 0).getBoolean("tutorial_1_20160406", false)) {
            if (AppState.noticePrefs == null) {
                AppState.noticePrefs = getSharedPreferences("notice_shared_info", 0);
            }

            if (!AppState.noticePrefs.getBoolean(AppState.noticeKey, false) && isAnimating) {
                PacketSender.requestNotice(AppState.noticeKey);
            }
        }

        // AppLink is single use. It is cleared with commit before loading, so a later resume does
        // not open it again.
        String url = getApplicationContext().getSharedPreferences("AppLink", 0).getString("AppLink", null);

        if (url != null && !url.equals("")) {
            SharedPreferences.Editor e2 = getApplicationContext().getSharedPreferences("AppLink", 0).edit();
            e2.putString("AppLink", null);
            e2.commit();
            webViewUrl = url;
            loadUrlOrSearch(webViewUrl);
        }

        // go_web_url is cleared after its load. Because it loads last, it wins over AppLink when
        // both are set. Otherwise the current webViewUrl, possibly set just above, is loaded.
        String url_go = getApplicationContext().getSharedPreferences("go_web_url", 0).getString("go_web_url", null);

        if (url_go != null && !url_go.equals("")) {
            webViewUrl = url_go;
            loadUrlOrSearch(webViewUrl);
            SharedPreferences.Editor e2 = getApplicationContext().getSharedPreferences("go_web_url", 0).edit();
            e2.putString("go_web_url", null);
            e2.commit();
        } else {
            if (webViewUrl != null && !webViewUrl.equals("")) {
                loadUrlOrSearch(webViewUrl);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any custom view still shown is closed when the activity stops.
        if (hasCustomView()) {
            closeCustomView();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true on ACTION_DOWN claims the gesture, so Android goes on to deliver
        // ACTION_UP to this listener. That happens even for a view id not listed here. Without it,
        // the UP branch below would never run.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.rl_left:
                    leftButton.setPressed(true);
                    break;
                case R.id.rl_right:
                    rightButton.setPressed(true);
                    break;
                case R.id.rl_home:
                    homeButton.setPressed(true);
                    break;
                case R.id.rl_pc:
                    pcButton.setPressed(true);
                    break;
                case R.id.rl_star:
                    starButton.setPressed(true);
                    break;
                case R.id.rl_bookmark:
                    bookmarkButton.setPressed(true);
                    break;
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // On ACTION_UP the touched container clears its button's pressed state and fires that
            // button's click. A touch on the surrounding layout therefore acts as a tap on the
            // button.
            switch (v.getId()) {
                case R.id.rl_left:
                    leftButton.setPressed(false);
                    leftButton.performClick();
                    return false;
                case R.id.rl_right:
                    rightButton.setPressed(false);
                    rightButton.performClick();
                    return false;
                case R.id.rl_home:
                    homeButton.setPressed(false);
                    homeButton.performClick();
                    return false;
                case R.id.rl_pc:
                    pcButton.setPressed(false);
                    pcButton.performClick();
                    return false;
                case R.id.rl_star:
                    starButton.setPressed(false);
                    starButton.performClick();
                    return false;
                case R.id.rl_bookmark:
                    bookmarkButton.setPressed(false);
                    bookmarkButton.performClick();
                    return false;
            }
        }
        return false;
    }

    /**
     * These options are shared by every banner and fallback image load.
     */
    DisplayImageOptions displayImageOptions;

    /**
     * バナー画像を表示する。取得できない場合は既定画像を表示する。
     */
    public void loadBannerImage(final ImageView binner_img, final ImageView pul, final TextView webview_state_txt) {
        // Case 0 is used when a description image URL is set. Case 1 goes straight to the default
        // image.
        int case2;
        if (descriptionInputText != null && !descriptionInputText.equals("")) {
            case2 = 0;
        } else {
            case2 = 1;
        }
        switch (case2) {
            case 0:
                // The previous image is cleared and hidden until the new one finishes loading.
                binner_img.setBackgroundResource(0);
                binner_img.setImageResource(0);
                binner_img.setVisibility(View.INVISIBLE);
                // The 60x40 dp size is converted to pixels and truncated. At density 2.0 it gives
                // 120x80 px.
                int wd = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
                int he = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
                RelativeLayout.LayoutParams la = new RelativeLayout.LayoutParams(wd, he);
                // -1 is RelativeLayout.TRUE, which turns the rule on.
                la.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                webview_state_txt.setVisibility(View.GONE);
                binner_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                binner_img.setLayoutParams(la);

                ImageLoader.getInstance().displayImage(descriptionInputText, binner_img, displayImageOptions, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // pul is the loading indicator. The animation may be unset, so every start
                        // and stop checks for null.
                        pul.setVisibility(View.VISIBLE);
                        if (loadingAnimation != null) {
                            loadingAnimation.start();
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        binner_img.setVisibility(View.VISIBLE);
                        pul.setVisibility(View.GONE);
                        if (loadingAnimation != null) {
                            loadingAnimation.stop();
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        pul.setVisibility(View.GONE);
                        if (loadingAnimation != null) {
                            loadingAnimation.stop();
                        }
                        // On failure the view shrinks to 25x25 dp, is centred vertically, and
                        // loads the default image instead.
                        int wd = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, AppState.appContext.getResources().getDisplayMetrics());
                        int he = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, AppState.appContext.getResources().getDisplayMetrics());
                        RelativeLayout.LayoutParams la = new RelativeLayout.LayoutParams(wd, he);
                        la.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                        binner_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        binner_img.setLayoutParams(la);
                        ImageLoader.getInstance().displayImage(EmailValidator.imageBaseUrl + defaultHint, binner_img, displayImageOptions, new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                webview_state_txt.setVisibility(View.VISIBLE);
                                binner_img.setVisibility(View.VISIBLE);
                                pul.setVisibility(View.GONE);
                                if (loadingAnimation != null) {
                                    loadingAnimation.stop();
                                }
                            }

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                pul.setVisibility(View.VISIBLE);
                                if (loadingAnimation != null) {
                                    loadingAnimation.start();
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                pul.setVisibility(View.GONE);
                                if (loadingAnimation != null) {
                                    loadingAnimation.stop();
                                }
                                webview_state_txt.setVisibility(View.VISIBLE);
                                binner_img.setVisibility(View.VISIBLE);
                                // no_img is shown when the default image also fails.
                                binner_img.setImageResource(R.drawable.no_img);
                            }
                        }, new ImageLoadingProgressListener() {

                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current, int total) {

                            }
                        });
                    }
                }, new ImageLoadingProgressListener() {

                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {

                    }
                });
                break;
            case 1:
                binner_img.setBackgroundResource(0);
                binner_img.setImageResource(0);
                binner_img.setVisibility(View.INVISIBLE);
                pul.setVisibility(View.GONE);
                if (loadingAnimation != null) {
                    loadingAnimation.stop();
                }
                int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
                int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
                RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(w, h);
                l.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                binner_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                binner_img.setLayoutParams(l);
                // INVISIBLE keeps the text's layout space, unlike GONE in case 0.
                webview_state_txt.setVisibility(View.INVISIBLE);
                ImageLoader.getInstance().displayImage(EmailValidator.imageBaseUrl + defaultHint, binner_img, displayImageOptions, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        pul.setVisibility(View.VISIBLE);
                        if (loadingAnimation != null) {
                            loadingAnimation.start();
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        pul.setVisibility(View.GONE);
                        if (loadingAnimation != null) {
                            loadingAnimation.stop();
                        }
                        webview_state_txt.setVisibility(View.VISIBLE);
                        binner_img.setVisibility(View.VISIBLE);
                        binner_img.setImageResource(R.drawable.no_img);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        pul.setVisibility(View.GONE);
                        if (loadingAnimation != null) {
                            loadingAnimation.stop();
                        }
                        binner_img.setVisibility(View.VISIBLE);
                        webview_state_txt.setVisibility(View.VISIBLE);
                    }
                }, new ImageLoadingProgressListener() {

                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {

                    }
                });
                break;

        }

    }

    /**
     * 選択中のアプリを起動する。起動できない場合はURLを読み込む。
     */
    public void launchSelectedApp() {
        // With no groups or keys there is nothing to launch.
        if (AppState.domainIndexMap.size() == 0 || AppState.domainList.size() == 0) {
            return;
        }
        // The first app id in the selected group is an Integer index into partnerItems.
        // selectedGroupIndex must be within groupKeys.
        ArrayList tempAppID = AppState.domainIndexMap.get(AppState.domainList.get(AppState.selectedGroupIndex));
        AccessAppInfo accessAppInfo = AppState.accessAppDb.getAccessApp(AppState.accountList.get((Integer) tempAppID.get(0)).appId);
        // When no access app record exists, or the package has no launch intent, the partner URL
        // is loaded instead.
        if (accessAppInfo == null || AppState.appContext.getPackageManager().getLaunchIntentForPackage(accessAppInfo.packageName) == null) {
            // cookieText and cachedUrl are reset before loading the partner URL.
            cookieText = "";
            cachedUrl = "";
            loadUrlOrSearch(AppState.accountList.get((Integer) tempAppID.get(0)).url);
        } else {
            Intent i = AppState.appContext.getPackageManager().getLaunchIntentForPackage(accessAppInfo.packageName);
            if (i != null) {
                startActivity(i);
            }
        }
        // The search panels are hidden in both the launch path and the URL path.
        hideSearchPanels();
    }

    /**
     * 表示中のパネルが1つでなければtrueを返す。
     */
    public boolean hasMultipleVisibleNav() {
        int count = 0;
        if (backLayout.getVisibility() == View.VISIBLE) {
            count++;
        }
        if (choiceLayout.getVisibility() == View.VISIBLE) {
            count++;
        }
        if (bannerPanel.getVisibility() == View.VISIBLE) {
            count++;
        }
        if (extraPanel.getVisibility() == View.VISIBLE) {
            count++;
        }
        boolean multiple = count != 1;
        return multiple;
    }

    public void hideProgressLayer() {
        tipLayout.setVisibility(View.GONE);
    }

    /**
     * 遅延実行中のタスクを取り消す。
     */
    public void cancelDelayedTask() {
        // Dropping pendingHandler makes any later call a no-op until a new handler is set.
        if (pendingHandler != null && pendingRunnable != null) {
            pendingHandler.removeCallbacks(pendingRunnable);
            pendingHandler = null;
        }
    }

}
