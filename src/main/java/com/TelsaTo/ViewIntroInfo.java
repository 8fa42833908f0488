/*
 * Intro walkthrough that shows two bundled images in a ViewFlipper and moves between them with
 * slide-left animations. The next button advances the flipper, and the end button opens AgreeMain
 * and closes this screen.
 */
package com.TelsaTo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ViewIntroInfo extends BaseActivity implements View.OnClickListener {





    ViewFlipper viewFlipper;
    ImageView container1Image;
    ImageView container2Image;



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_intro_info);

        container1Image = (ImageView)  findViewById(R.id.rl_container1);
        container2Image = (ImageView) findViewById(R.id.rl_container2);

        findViewById(R.id.intro_next).setOnClickListener(this);
        findViewById(R.id.intro_end).setOnClickListener(this);

        AppUtils.setStatusBarColor(this, AppState.statusBarColor);


        // Stretch to the view's bounds, cache in memory and on disk, honour EXIF orientation, and
        // decode as RGB_565, which takes 2 bytes per pixel instead of 4 for ARGB_8888.
        DisplayImageOptions.Builder taskOp = new DisplayImageOptions.Builder();
        taskOp.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
        taskOp.cacheInMemory(true);
        taskOp.cacheOnDisk(true);
        taskOp.considerExifParams(true);
        taskOp.bitmapConfig(Bitmap.Config.RGB_565);

        DisplayImageOptions options = taskOp.build();
        // ImageLoader must be initialised before displayImage; this uses a default configuration
        // built from the base context.
        ImageLoaderConfiguration.Builder t = new ImageLoaderConfiguration.Builder(getBaseContext());
        ImageLoader.getInstance().init(t.build());

        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.intro_info_01, container1Image, options);
        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.intro_info_02, container2Image, options);

        String lang = AppUtils.getLocaleLanguage(this);

        String doubleChar = lang.toUpperCase();
        doubleChar.equals("KO");

        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        // The same in and out animations apply to every flip.
        Animation in = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
        Animation out = AnimationUtils.loadAnimation(this,R.anim.push_left_out);
        viewFlipper.setInAnimation(in);
        viewFlipper.setOutAnimation(out);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
    public void onClick(View v) {

        switch(v.getId()){
            case R.id.intro_end:{
                // AgreeMain is started first, and this screen is closed afterwards.
                Intent i = new Intent(AppState.currentContext, AgreeMain.class);
                this.startActivity(i);
                finishActivities(Activity.RESULT_OK);

            }
            break;


            case R.id.intro_next: {
                // showNext wraps from the last child back to the first, so repeated taps cycle
                // through the two images.
                viewFlipper.showNext();
                break;

            }

        }
    }


}
