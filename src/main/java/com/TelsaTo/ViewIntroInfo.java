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

import b.d.a.b.c_2;
import b.d.a.b.e_2;
import b.d.a.b.j.d_2;

import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

/**
 * First-run introduction: a ViewFlipper of pages, then the agreement screen.
 */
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


        // Display options for the image loader: exact stretch to the view and RGB_565 bitmaps,
        // which use 2 bytes per pixel instead of 4.
        c_2.b_2 taskOp = new c_2.b_2();
        taskOp.z(d_2.EXACTLY_STRETCHED);
        taskOp.v(true);
        taskOp.w(true);
        taskOp.y(true);
        taskOp.t(Bitmap.Config.RGB_565);

        c_2 options = taskOp.u();
        e_2.b_2 t = new e_2.b_2(getBaseContext());
        // The loader is configured here before the two display calls below.
        b.d.a.b.d_2.g().h(t.t());

        // Resource ids are written as literal numbers in the URIs, so they must match the
        // generated ids of the intro images.
        b.d.a.b.d_2.g().d("drawable://2131231342", container1Image, options);
        b.d.a.b.d_2.g().d("drawable://2131231343", container2Image, options);

        String lang = AppUtils.getLocaleLanguage(this);

        // getLocaleLanguage must not return null here or toUpperCase throws.
        String doubleChar = lang.toUpperCase();
        doubleChar.equals("KO");

        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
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
                Intent i = new Intent(AppState.currentContext, AgreeMain.class);
                this.startActivity(i);
                // The agreement screen starts before this one finishes, so the intro is not left
                // in the back stack.
                finishActivities(Activity.RESULT_OK);

            }
            break;


            case R.id.intro_next: {
                // showNext wraps from the last page back to the first; leaving happens only
                // through intro_end.
                viewFlipper.showNext();
                break;

            }

        }
    }


}
