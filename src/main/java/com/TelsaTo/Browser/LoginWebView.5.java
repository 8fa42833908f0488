package com.TelsaTo.Browser;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.TelsaTo.BaseActivity;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.observer.ActivityNavigator;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.Base64Codec;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Browser screen that loads sites in a WebView, slides its bars in and out as input length
 * changes, and stores or fills the saved login for the current domain.
 */
public class LoginWebView extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        View.OnTouchListener, AdapterView.OnItemLongClickListener, View.OnLongClickListener {
    Button cancelButton;
    DisplayMetrics displayMetrics;
    ProgressBar progressBar;
    LinearLayout bottomBar;
    RelativeLayout contentPanel;
    int reservedHeight;
    RelativeLayout spacerPanel;
    Animation hideBottomBarAnimation;
    int contentTopOffsetPx;
    RelativeLayout fillLayout;
    Animation scaleAnimation;
    RelativeLayout backLayout;
    Animation rotateAnimation2;
    RelativeLayout choiceLayout;
    Animation alphaAnimation;
    Animation cancelButton2;
    Animation emailHideAnim;
    RelativeLayout bannerPanel;
    Animation bounceAnimation;
    RelativeLayout footerPanel;
    Animation panelFadeOutAnim;
    String pageTitle;
    EditText urlEdit;
    CustomEditText passwordEdit;
    ImageView expandIcon;
    WebView webView;
    Button confirmButton;
    ImageView starIcon;
    int errorCount = 0;
    int textSize = 22;
    int progressTopMargin = 0;
    int progressShownMargin = 0;
    int bottomBarPx = 0;
    /**
     * Matched in onActivityResult; a result with this code may load a returned URL and mark the
     * star.
     */
    int bookmarkRequestCode = 10003;
    /**
     * Matched in onActivityResult; a result with this code only records the returned URL and marks
     * the star.
     */
    int bookmarkSaveRequestCode = 10004;
    int lastScrollY = 0;
    int bottomOffsetPx = 0;
    int baseTopMargin = 0;
    int inputLength = 0;
    int maxInputLength = 0;
    boolean pageLoaded = false;
    int selectedIndex = -1;
    int panelWidth = 530;
    String accountName = "";
    String normalizedDomain = "";
    String accountLabel = "";
    String savedDomain = "";
    String savedUrl = "";
    String currentUrl = "";
    String cachedUrl = "";
    boolean barsAnimating = false;
    boolean isSubmitting = false;
    boolean autoFillPending = false;
    boolean barsVisible = true;
    boolean choiceAnimating = false;
    boolean isEmailPanelVisible = false;
    boolean bottomRowAnimated = false;
    boolean footerRowAnimated = false;
    /**
     * saveCredentials reads element 0 of this list, so it must be filled with at least one element
     * first.
     */
    ArrayList<byte[]> keyBytesList = null;
    /**
     * saveCredentials reads element 1 of this list, so it must hold at least two elements first.
     */
    ArrayList<byte[]> saltBytesList = null;
    AccountInfo selectedAccount = null;

    /** Replaces any stored entry for the current domain with the typed password, then fills the form. */
    public void saveCredentials() {

        String finalUrl = normalizedDomain;

        // Only entries whose domain equals normalizedDomain exactly and whose extraInfo is null
        // are replaced; others for the domain are kept.
        ArrayList<AccountInfo> existingAccounts = AppState.loginInfoDb.loadByNormalizedDomain(normalizedDomain);
        // Stays 0 when nothing matches; with several matches the id of the last one is reused for
        // the new entry.
        int existingEntryId = 0;
        if (existingAccounts != null) {
            for (int i = 0; i < existingAccounts.size(); i++) {
                if (normalizedDomain != null
                        && existingAccounts.get(i).domain != null
                        && existingAccounts.get(i).domain.equals(normalizedDomain)
                        && existingAccounts.get(i).extraInfo == null) {
                    existingEntryId = existingAccounts.get(i).entryId;
                    AppState.loginInfoDb.deleteEntry(existingAccounts.get(i).account,
                            existingAccounts.get(i).domain);
                }
            }
        }

        String category = AppState.currentCategory;
        // getBytes() uses the platform default charset, so the same password must be encoded the
        // same way wherever it is decrypted.
        byte[] encrypted = DialogManager.lock.idToSha256(passwordEdit.getText().toString().getBytes());
        // The password is stored twice: half-masked for display and encrypted then Base64-encoded
        // for filling.
        AppState.loginInfoDb.insertEntry("", existingEntryId, AppUtils.maskSecondHalf(passwordEdit.getText().toString()),
                Base64Codec.encode(encrypted), keyBytesList.get(0), saltBytesList.get(1), normalizedDomain,
                ActivityNavigator.resolveSiteName(finalUrl), accountName, accountLabel, AppState.currentUserId,
                category, "web", errorCount);

        // Set before the form is filled so fillCredentials sees the new state.
        AppState.saveMode = 2;

        SharedPreferences sp = LoginWebView.this.getApplicationContext()
                .getSharedPreferences("tutorial_1_20160406", Activity.MODE_PRIVATE);
        // The home URL is saved only after the tutorial flag has been set to true.
        if (sp.getBoolean("tutorial_1_20160406", false)) {
            AppUtils.saveHomeUrl(LoginWebView.this, normalizedDomain, accountName);
        }

        // The dialog is closed before filling so it does not cover the page.
        DialogManager.dismissMessageDialog();
        LoginWebView.this.fillCredentials();
    }

    /** Shows or hides the bars depending on how inputLength compares with maxInputLength. */
    public void animateBarsOnScroll(int scrollDiff) {
        // A 50-unit band on each side keeps the bars from flickering. With maxInputLength 400,
        // bars show below 350, hide above 450, and neither happens from 350 to 450.
        if (inputLength < maxInputLength - 50) {
            // --- Show bars ---
            isSubmitting = false;
            if (barsVisible == false && barsAnimating == false) {
                barsAnimating = true;

                    barsVisible = true;

                    // Each animation is built once and cached, so its distance uses the offsets
                    // from the first call. Later changes to bottomOffsetPx, bottomBarPx or
                    // contentTopOffsetPx do not reach it until it is set back to null.
                    if (hideBottomBarAnimation == null) {
                        hideBottomBarAnimation = new TranslateAnimation(
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, -bottomOffsetPx);
                        hideBottomBarAnimation.setDuration(100);
                        // setFillAfter keeps the moved picture after the end, and onAnimationEnd
                        // then clears it and sets real margins so layout and drawing match.
                        hideBottomBarAnimation.setFillAfter(true);
                        hideBottomBarAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                expandIcon.setVisibility(View.VISIBLE);
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                                lp.topMargin = progressTopMargin;
                                progressBar.setLayoutParams(lp);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                bottomBar.clearAnimation();
                                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                                lp.bottomMargin = 0;
                                bottomBar.setLayoutParams(lp);
                                barsAnimating = false;

                                // Hiding was requested meanwhile: force the hide branch
                                if (isSubmitting) {
                                    // The sentinel is lower than any real length, so the recursive
                                    // call always takes the hide branch. The show-side content and
                                    // spacer listeners skip their final layout while it is set.
                                    maxInputLength = -999999999;
                                    animateBarsOnScroll(-1);
                                }
                            }
                        });
                    }

                    // One instance is shared by all four panels below. Each panel's own flag keeps
                    // it from being started again while it is still moving.
                    if (scaleAnimation == null) {
                        scaleAnimation = new TranslateAnimation(
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, -bottomBarPx);
                        scaleAnimation.setDuration(100);
                        scaleAnimation.setFillAfter(true);
                        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                fillLayout.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                choiceLayout.clearAnimation();
                                bannerPanel.clearAnimation();
                                choiceAnimating = false;

                                isEmailPanelVisible = false;
                                bottomRowAnimated = false;
                                footerRowAnimated = false;

                                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bannerPanel.getLayoutParams();
                                lp.bottomMargin = bottomBarPx;
                                bannerPanel.setLayoutParams(lp);
                            }
                        });
                    }

                    // choiceAnimating is the guard for backLayout, not for choiceLayout.
                    if (backLayout.getVisibility() == View.VISIBLE && choiceAnimating == false) {
                        choiceAnimating = true;
                        backLayout.startAnimation(scaleAnimation);
                    }

                    if (choiceLayout.getVisibility() == View.VISIBLE && isEmailPanelVisible == false) {
                        isEmailPanelVisible = true;
                        choiceLayout.startAnimation(scaleAnimation);
                    }

                    if (bannerPanel.getVisibility() == View.VISIBLE && bottomRowAnimated == false) {
                        bottomRowAnimated = true;
                        bannerPanel.startAnimation(scaleAnimation);
                    }

                    if (footerPanel.getVisibility() == View.VISIBLE && footerRowAnimated == false) {
                        footerRowAnimated = true;
                        footerPanel.startAnimation(scaleAnimation);
                    }

                    if (bounceAnimation == null) {
                        bounceAnimation = new TranslateAnimation(
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, Float.parseFloat("" + contentTopOffsetPx));
                        bounceAnimation.setDuration(100);
                        bounceAnimation.setFillAfter(true);
                        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (maxInputLength == -999999999) return;
                                spacerPanel.clearAnimation();
                                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -2);
                                lp.height = bottomOffsetPx;
                                spacerPanel.setLayoutParams(lp);
                            }
                        });
                    }

                    if (panelFadeOutAnim == null) {
                        panelFadeOutAnim = new TranslateAnimation(
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, Float.parseFloat("" + contentTopOffsetPx));
                        panelFadeOutAnim.setDuration(100);
                        panelFadeOutAnim.setFillAfter(true);
                        panelFadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (maxInputLength == -999999999) return;
                                contentPanel.clearAnimation();
                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
                                lp.height = displayMetrics.heightPixels - reservedHeight;
                                lp.topMargin = baseTopMargin + contentTopOffsetPx;
                                contentPanel.setLayoutParams(lp);
                            }
                        });
                    }

                    spacerPanel.setVisibility(View.VISIBLE);

                    // Content gets its final size and offset right away, before the bottom bar
                    // moves.
                    RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(-2, -2);
                    r.height = displayMetrics.heightPixels - reservedHeight;
                    r.topMargin = baseTopMargin + contentTopOffsetPx;
                    contentPanel.setLayoutParams(r);

                    // Despite its name, this slides the bottom bar up by bottomOffsetPx on the
                    // show path. Its start listener restores the icon and the progress bar margin.
                    bottomBar.startAnimation(hideBottomBarAnimation);

            }
        } else if (inputLength > (maxInputLength + 50)) {
            // --- Hide bars ---
            isSubmitting = true;

                if (barsVisible) {

                    if (rotateAnimation2 == null) {
                        // Zero distance: this only serves as a 100 ms timer whose start and end
                        // callbacks move the icon, the progress bar and the bottom bar margin.
                        rotateAnimation2 = new TranslateAnimation(
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0);
                        rotateAnimation2.setDuration(100);
                        rotateAnimation2.setFillAfter(true);
                        rotateAnimation2.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                expandIcon.setVisibility(View.GONE);
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                                lp.topMargin = progressShownMargin;
                                progressBar.setLayoutParams(lp);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                bottomBar.clearAnimation();
                                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                                lp.bottomMargin = -bottomOffsetPx;
                                bottomBar.setLayoutParams(lp);
                                barsAnimating = false;
                                barsVisible = false;

                                // Showing was requested meanwhile: force the show branch
                                if (!isSubmitting) {
                                    // Above any real length, so the recursive call always takes
                                    // the show branch. The hide-side listeners skip their final
                                    // layout while it is set.
                                    maxInputLength = 999999999;
                                    animateBarsOnScroll(-1);
                                }
                            }
                        });
                    }

                    if (alphaAnimation == null) {
                        alphaAnimation = new TranslateAnimation(
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, Float.parseFloat("" + bottomOffsetPx));
                        // Half the duration of the other slides, so the panels clear away before
                        // the bar moves.
                        alphaAnimation.setDuration(50);
                        alphaAnimation.setFillAfter(true);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                choiceLayout.clearAnimation();
                                bannerPanel.clearAnimation();
                                choiceAnimating = false;
                                isEmailPanelVisible = false;
                                bottomRowAnimated = false;

                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) choiceLayout.getLayoutParams();
                                lp.bottomMargin = 0;
                                choiceLayout.setLayoutParams(lp);
                                bannerPanel.setLayoutParams(lp);
                            }
                        });
                    }

                    if (cancelButton2 == null) {
                        cancelButton2 = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -Float.parseFloat("" + contentTopOffsetPx));
                        cancelButton2.setDuration(100);
                        cancelButton2.setFillAfter(true);
                        cancelButton2.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (maxInputLength == 999999999) return;
                                spacerPanel.clearAnimation();
                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -2);
                                lp.height = bottomOffsetPx;
                                // A negative top margin equal to its height pulls the spacer fully
                                // out of view without setting it GONE.
                                lp.setMargins(0, -lp.height, 0, 0);
                                spacerPanel.setLayoutParams(lp);
                            }
                        });
                    }

                    if (emailHideAnim == null) {
                        emailHideAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -Float.parseFloat("" + contentTopOffsetPx));
                        emailHideAnim.setDuration(100);
                        emailHideAnim.setFillAfter(true);
                        emailHideAnim.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (maxInputLength == 999999999) return;
                                contentPanel.clearAnimation();
                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
                                lp.height = displayMetrics.heightPixels - reservedHeight;
                                lp.topMargin = baseTopMargin;
                                contentPanel.setLayoutParams(lp);
                            }
                        });
                    }

                    if (barsAnimating == false) {
                        barsAnimating = true;

                            if (backLayout.getVisibility() == View.VISIBLE && choiceAnimating == false) {
                                choiceAnimating = true;
                                backLayout.startAnimation(alphaAnimation);
                            }

                            if (choiceLayout.getVisibility() == View.VISIBLE && isEmailPanelVisible == false) {
                                isEmailPanelVisible = true;
                                choiceLayout.startAnimation(alphaAnimation);
                            }

                            if (bannerPanel.getVisibility() == View.VISIBLE && bottomRowAnimated == false) {
                                bottomRowAnimated = true;
                                bannerPanel.startAnimation(alphaAnimation);
                            }

                            if (footerPanel.getVisibility() == View.VISIBLE && footerRowAnimated == false) {
                                footerRowAnimated = true;
                                footerPanel.startAnimation(alphaAnimation);
                            }

                        // The content and bottom bar are collapsed only when no panel is visible.
                        // Otherwise their slides are left to finish first.
                        if (backLayout.getVisibility() == View.VISIBLE || choiceLayout.getVisibility() == View.VISIBLE
                                || bannerPanel.getVisibility() == View.VISIBLE || footerPanel.getVisibility() == View.VISIBLE) {

                        } else {
                            barsAnimating = false;
                            spacerPanel.setVisibility(View.GONE);
                            contentPanel.clearAnimation();
                            // Full height (-1) takes the space the bottom bar gave up.
                            RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(-2, -1);
                            r.topMargin = baseTopMargin;
                            contentPanel.setLayoutParams(r);
                            bottomBar.startAnimation(rotateAnimation2);
                        }

                        if (backLayout.getVisibility() == View.VISIBLE || choiceLayout.getVisibility() == View.VISIBLE
                                || bannerPanel.getVisibility() != View.VISIBLE || footerPanel.getVisibility() != View.VISIBLE) {
                            barsAnimating = false;
                            choiceLayout.clearAnimation();
                            bannerPanel.clearAnimation();
                            choiceAnimating = false;
                            isEmailPanelVisible = false;
                            bottomRowAnimated = false;
                            footerRowAnimated = false;

                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bannerPanel.getLayoutParams();
                            lp.bottomMargin = bottomBarPx;
                            bannerPanel.setLayoutParams(lp);
                        }
                    }
                    }
                }
         else {
            if (9 != scrollDiff || 5 != scrollDiff) {
                // Inside the ±50 band, a pending auto-fill is dropped together with its cached
                // URL.
                if (autoFillPending) {
                    autoFillPending = false;
                    cachedUrl = "";
                }
            }
        }
    }

    /** Replaces the WindowManager held by WebView's static config callback, via reflection. */
    public void setWebViewWindowManager(WindowManager wm) {
        // Each field's declared type is used to find the next field, so one missing name throws.
        // The catch then leaves the WebView unchanged.
        try {
            // Reflection path for WebView internal WindowManager injection
            Field f1 = WebView.class.getDeclaredField("mWebViewCore");
            Field f2 = f1.getType().getDeclaredField("mBrowserFrame");
            Field f3 = f2.getType().getDeclaredField("sConfigCallback");
            f3.setAccessible(true);
            // sConfigCallback is static, hence get(null). Null means no callback exists yet, so
            // there is nothing to replace.
            Object obj = f3.get(null);
            if (obj == null) return;
            Field f4 = f3.getType().getDeclaredField("mWindowManager");
            f4.setAccessible(true);
            f4.set(obj, wm);
        } catch (Exception e) {
        }
    }

    /** Handles results of the activities started from this screen. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both 10000 and 10001 refresh the partner grid, and 10001 also reloads the page.
        if (requestCode == 10000) {
            refreshPartnerGrid();
        } else if (requestCode == 10001) {
            refreshPartnerGrid();
            reloadPage();
        } else if (requestCode == bookmarkRequestCode) {
            boolean stateSiteAdd = data.getBooleanExtra("state_site_add", false);
            // The star is marked selected when the site was added, even if no URL comes back.
            if (stateSiteAdd) {
                starIcon.setBackgroundResource(com.TelsaTo.R.drawable.icon_star_sel);
                starIcon.setTag("1");
            }
            String url = data.getStringExtra("go_to_url");
            // A missing or empty URL leaves the current page loaded.
            if (url == null || url.equals("")) return;
            currentUrl = url;
            loadUrlOrSearch(currentUrl);
            updateUrlBar();
        } else if (requestCode == bookmarkSaveRequestCode) {
            // Site added: remember its URL and highlight the star
            boolean stateSiteAdd2 = data.getBooleanExtra("state_site_add", false);
            if (stateSiteAdd2) {
                currentUrl = data.getStringExtra("go_to_url");
                starIcon.setBackgroundResource(com.TelsaTo.R.drawable.icon_star_sel);
                starIcon.setTag("1");
            }
        } else if (requestCode == 1) {
            // Credentials are filled only when the result carries FillMode "Y".
            if (data != null && data.getStringExtra("FillMode").equals("Y")) {
                fillCredentials();
            }
        } else if (requestCode == 2) {
            // Page picked from the screenshots: switch to it, or to the stored one
            int emailIndex = data.getIntExtra("screnshot_select_index", -1);
            prepareTabSwitch();
            if (emailIndex != -1) {
                // History is cleared so Back cannot return to the previous tab's pages.
                webView.clearHistory();
                currentUrl = AppState.tabList.get(emailIndex).url;
                updateCountText();
                // The pick is stored so the next fallback above lands on it.
                saveWebpageIndex(emailIndex);
            } else {
                webView.clearHistory();
                currentUrl = AppState.tabList.get(loadWebpageIndex()).url;
                updateCountText();
            }
            // Leaves the bar showing the confirm button with no cached URL, whichever tab was
            // chosen.
            cancelButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
            cachedUrl = "";
            refreshTabViews();
        }
    }

    /**
     * super is not called, so the back key neither closes the activity nor steps back in WebView
     * history.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is disabled
    }

}
