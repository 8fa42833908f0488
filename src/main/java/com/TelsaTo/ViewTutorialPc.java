/*
 * Runs a four-page swipeable tutorial whose pages sit in a ViewFlipper, with four indicator images
 * marking the current page. onCreate loads the page images through Universal Image Loader, wires
 * the flipper's touch events and the two exit buttons, and stores true in the tutorial flag
 * preference. Each exit path here sets that flag back to false and finishes with RESULT_OK: either
 * button, the hardware back key, or the Yes button of dialog 2. onTouch turns a press and release
 * into a page change, and updateNavi then syncs pageIndex and the indicators. The two methods
 * share pageIndex and extraSwipeCount so that repeated left swipes on the last page ask whether to
 * continue.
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

public class ViewTutorialPc extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Holds the four tutorial pages; only onTouch moves between them, and updateNavi copies its
     * displayed child into pageIndex.
     */
    ViewFlipper flipper;

    /**
     * Page images filled from drawable URIs by ImageLoader in onCreate.
     */
    ImageView pageImage1;
    ImageView pageImage2;
    ImageView pageImage3;
    ImageView pageImage4;

    /**
     * Page indicators; updateNavi gives the current page navi_sel and the rest navi_nor.
     */
    ImageView pageNavi1;
    ImageView pageNavi2;
    ImageView pageNavi3;
    ImageView pageNavi4;

    /**
     * X positions of the last ACTION_DOWN and ACTION_UP on the flipper; only their order decides
     * the direction, so any horizontal movement, however small, counts as a swipe.
     */
    float downX, upX;
    /**
     * Mirror of flipper.getDisplayedChild(), kept between 0 and 3 by the guards in onTouch; it
     * starts at 0 to match the flipper's first child.
     */
    int pageIndex = 0;
    /**
     * Left swipes made while already on the last page; reset when the confirm dialog opens and
     * whenever updateNavi lands on pages 0 to 2.
     */
    int extraSwipeCount = 0;

    @Override
    public void onClick(View v) {
        // Both buttons close the tutorial the same way; other ids are ignored.
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.tv_login_manager:
                // Mode 0 is MODE_PRIVATE; commit writes synchronously, so the false flag is stored
                // before the activity finishes.
                SharedPreferences pref = getApplicationContext().getSharedPreferences("tutorial_pc_use_20160419", 0);
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean("tutorial_pc_use_20160419", false);
                edit.commit();
                finishActivities(RESULT_OK);
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_tutorial_pc1);
        AppUtils.setStatusBarColor(this, AppState.statusBarColor);

        pageNavi1 = (ImageView) findViewById(R.id.iv_page_navi1);
        pageNavi2 = (ImageView) findViewById(R.id.iv_page_navi2);
        pageNavi3 = (ImageView) findViewById(R.id.iv_page_navi3);
        pageNavi4 = (ImageView) findViewById(R.id.iv_page_navi4);

        pageImage1 = (ImageView) findViewById(R.id.rl_container1);
        pageImage2 = (ImageView) findViewById(R.id.rl_container2);
        pageImage3 = (ImageView) findViewById(R.id.rl_container3);
        pageImage4 = (ImageView) findViewById(R.id.rl_container4);

        // Pages are stretched to the exact view size, cached in memory and on disk, rotated per
        // EXIF data, and decoded as RGB_565, which takes 2 bytes per pixel instead of 4 for
        // ARGB_8888.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        DisplayImageOptions options = builder.build();

        // Each call loads one page asynchronously with the shared options; the first URI goes to
        // the first page and so on.
        ImageLoader.getInstance().displayImage("drawable://2131231551", pageImage1, options);
        ImageLoader.getInstance().displayImage("drawable://2131231552", pageImage2, options);
        ImageLoader.getInstance().displayImage("drawable://2131231553", pageImage3, options);
        ImageLoader.getInstance().displayImage("drawable://2131231554", pageImage4, options);

        flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        // The touch listener drives all paging; the animations set here are replaced before every
        // flip in onTouch.
        flipper.setOnTouchListener(this);
        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tv_login_manager).setOnClickListener(this);

        // Marks the tutorial as in use while it is open; the exit paths store false under the same
        // file and key.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("tutorial_pc_use_20160419", 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("tutorial_pc_use_20160419", true);
        edit.commit();
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // The base class gets the first chance to build any id; only ids it returns null for reach
        // the switch.
        Dialog d = super.onCreateDialog(id);
        if (d != null) return d;

        switch (id) {
            case 990000:
                // Id 990000 hands back the shared progress dialog held by DialogManager.
                return DialogManager.progressDialog;

            case 2:
                // The inherited alertDialog is created once and reused, so each build sets its
                // title, checkbox, message and buttons again.
                if (alertDialog == null) alertDialog = new AlertPopup(this);
                alertDialog.setTitle(getString(R.string.popup_title_alert));
                alertDialog.setCheckBoxVisible(Boolean.TRUE);
                alertDialog.setMessage(getString(R.string.mobile_tutorial_cancel));
                alertDialog.setPositiveButton(getString(R.string.yes), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removing the managed dialog first makes the next request for id 2 build
                        // it again instead of reusing the old instance.
                        removeDialog(2);

                        // A ticked checkbox also stores false under tutorial_viewing, separate
                        // from the flag cleared below.
                        if (alertDialog.isChecked()) {
                            SharedPreferences pref = getApplicationContext().getSharedPreferences("tutorial_viewing", 0);
                            SharedPreferences.Editor edit = pref.edit();
                            edit.putBoolean("tutorial_viewing", false);
                            edit.commit();
                        }

                        SharedPreferences pref = getApplicationContext().getSharedPreferences("tutorial_pc_use_20160419", 0);
                        SharedPreferences.Editor edit = pref.edit();
                        edit.putBoolean("tutorial_pc_use_20160419", false);
                        edit.commit();
                        finishActivities(RESULT_OK);
                    }
                });

                alertDialog.setNegativeButton(getString(R.string.no), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // No only closes the dialog and leaves the tutorial on its current page.
                        removeDialog(2);
                    }
                });
                return alertDialog;

            default:
                break;
        }

        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and closes the tutorial like the buttons do; every other key goes
        // to the base class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            SharedPreferences pref = getApplicationContext().getSharedPreferences("tutorial_pc_use_20160419", 0);
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean("tutorial_pc_use_20160419", false);
            edit.commit();
            finishActivities(RESULT_OK);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true for every event, including ACTION_MOVE and events that change no page,
        // keeps the flipper receiving the whole gesture so that ACTION_UP arrives.
        if (view == flipper) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                downX = motionEvent.getX();
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                upX = motionEvent.getX();

                // A release left of the press moves forward; for example downX 400 and upX 120
                // advance one page.
                if (upX < downX) {
                    // On the last page, a few more left swipes ask whether to go on
                    if (pageIndex >= 3) {
                        // Trace on the last page: the first and second extra left swipes raise the
                        // count to 1 and 2, and the third finds it at 2, resets it and opens
                        // confirm dialog 21007; none of them call showNext, so the flipper never
                        // wraps back to page 0.
                        if (extraSwipeCount >= 2) {
                            extraSwipeCount = 0;
                            showConfirmDialog(21007,
                                    getString(R.string.popup_title_alert),
                                    getString(R.string.tutorial_next_request),
                                    getString(R.string.tutorial_next_request_ok),
                                    getString(R.string.tutorial_next_request_cancel));
                            return true;
                        } else {
                            extraSwipeCount++;
                            return true;
                        }
                    }
                    // The forward animations are set again because a backward swipe may have left
                    // the right-push pair in place.
                    flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
                    flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
                    flipper.showNext();
                } else if (upX > downX) {
                    // A right swipe on the first page is ignored, which keeps showPrevious from
                    // wrapping to the last page.
                    if (pageIndex <= 0) return true;

                    flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
                    flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
                    flipper.showPrevious();
                } else {
                    // Do nothing
                    return true;
                }
                // Reached only after a page change; the early returns above skip it.
                updateNavi(flipper.getDisplayedChild());
            }
        }
        return true;
    }

    /**
     * Copies the displayed child into pageIndex and lights the matching indicator; an index
     * outside 0 to 3 only updates pageIndex.
     */
    public void updateNavi(int index) {
        pageIndex = index;
        if (index == 0) {
            extraSwipeCount = 0;
            pageNavi1.setBackgroundResource(R.drawable.navi_sel);
            pageNavi2.setBackgroundResource(R.drawable.navi_nor);
            pageNavi3.setBackgroundResource(R.drawable.navi_nor);
            pageNavi4.setBackgroundResource(R.drawable.navi_nor);
        } else if (index == 1) {
            extraSwipeCount = 0;
            pageNavi1.setBackgroundResource(R.drawable.navi_nor);
            pageNavi2.setBackgroundResource(R.drawable.navi_sel);
            pageNavi3.setBackgroundResource(R.drawable.navi_nor);
            pageNavi4.setBackgroundResource(R.drawable.navi_nor);
        } else if (index == 2) {
            extraSwipeCount = 0;
            pageNavi1.setBackgroundResource(R.drawable.navi_nor);
            pageNavi2.setBackgroundResource(R.drawable.navi_nor);
            pageNavi3.setBackgroundResource(R.drawable.navi_sel);
            pageNavi4.setBackgroundResource(R.drawable.navi_nor);
        } else if (index == 3) {
            pageNavi1.setBackgroundResource(R.drawable.navi_nor);
            pageNavi2.setBackgroundResource(R.drawable.navi_nor);
            pageNavi3.setBackgroundResource(R.drawable.navi_nor);
            pageNavi4.setBackgroundResource(R.drawable.navi_sel);
        }
    }

}
