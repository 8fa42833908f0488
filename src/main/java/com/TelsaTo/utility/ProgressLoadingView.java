/*
 * Shows a looping loading animation with a message in a separate overlay window, outside any
 * activity layout. The overlay view and WindowManager are held in static fields of EmailValidator,
 * so all instances share one overlay: the first constructor inflates it and later ones make it
 * visible again. showLoading only attaches the window, the animation runs after startLoading, and
 * hideLoading stops the animation, hides the view and removes it from the window manager.
 */
package com.TelsaTo.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.TelsaTo.R;
import com.TelsaTo.observer.EmailValidator;

/**
 *
 * 로딩중 표시를 하는 프로그래스 바 커스텀 클래스
 *
 */
@SuppressLint("Instantiatable")
public class ProgressLoadingView extends View {
    private LayoutInflater inflater;
    TextView messageView = null;                        // 로딩 텍스트 뷰
    ImageView loadingImage = null;                      // 로딩 이미지 뷰
    AnimationDrawable loadingAnimation = null;          // 모바일앱 로딩 중 애니메이션
    /**
     * Keeps showLoading from adding the shared view twice; hideLoading resets it.
     */
    public boolean showing = false;                     // 로딩중 이미지 on, off 상태
    Context context;                                    // 컨텍스트

    // ProgressLoadingView 생성자
    public ProgressLoadingView(Context context) {
        super(context);

        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Reuses the overlay across instances; a view hidden by an earlier hideLoading is made
        // visible again here.
        if(EmailValidator.loadingView == null) {
            // 로딩중이미지 생성
            EmailValidator.loadingView = inflater.inflate(R.layout.custom_toast_progress_dialog, null);
        } else {
            EmailValidator.loadingView.setVisibility(View.VISIBLE);
        }

        // 로딩중이미지 처리
        loadingImage = EmailValidator.loadingView.findViewById(R.id.iv_loading);

        // 로딩 백그라운드 리소스 지정
        loadingImage.setBackgroundResource(R.drawable.loading_animation);
        // The cast holds while loading_animation is an animation-list drawable, which
        // setBackgroundResource builds and getBackground then returns.
        loadingAnimation = (AnimationDrawable)loadingImage.getBackground();

        messageView = EmailValidator.loadingView.findViewById(R.id.custom_progress_dialog_tv_text);
    }

    // 로딩 숨기기
    public void hideLoading() {
        stopLoading();

        EmailValidator.windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        if (EmailValidator.loadingView != null) {
            EmailValidator.loadingView.setVisibility(GONE);
        }

        try {
            showing = false;

            // 로딩중이미지 생성
            if(EmailValidator.loadingView == null) {
                EmailValidator.loadingView = inflater.inflate(R.layout.custom_dialog, null);
            }

            // removeView throws when the view is not attached, for example if showLoading never
            // ran; the empty catch lets hiding go through quietly in that case.
            EmailValidator.windowManager.removeView(EmailValidator.loadingView);
        } catch (Exception ignored) {
        }
    }

    // 로딩중을 시작 한다.
    public void startLoading() {
        loadingAnimation.start();
    }

    // 로딩중을 멈춘다.
    public void stopLoading() {
        loadingAnimation.stop();
    }

    // 로딩중을 작업표시줄 상단위로 전체로 보여준다.
    public void showLoading() {
        if(!showing) {
            showing = true;

            WindowManager.LayoutParams params;

            // Below API 26 the older phone window type is used; from API 26 on, overlays must use
            // TYPE_APPLICATION_OVERLAY. FLAG_NOT_FOCUSABLE leaves key and text input with the app
            // window underneath.
            if (Build.VERSION.SDK_INT < 26) {
                params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
            } else {
                params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
            }

            params.gravity = Gravity.CENTER;
            EmailValidator.windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

            try {
                // Errors from addView, such as a missing overlay permission, are swallowed here.
                EmailValidator.windowManager.addView(EmailValidator.loadingView, params);
            } catch (Exception ignored) {
            }
        }
    }


    // 키 입력 이벤트 오버라이딩 및 백버튼이 눌러졌을 경우 로딩창을 닫아준다.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only the BACK press closes the overlay; the event still goes on to the default View
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            hideLoading();
        }

        return super.dispatchKeyEvent(event);
    }

    public void setMessage(String value)
    {
        messageView.setText(value);
    }
}
