/*
 * Shows a tutorial popup with an image and up to three buttons in one group. The constructor hides
 * the group, and each show*Button method makes the group visible and wires one panel: the center
 * button hides both side panels, while the view and close buttons hide only the center panel, so
 * both side buttons can be shown together. Back presses and outside touches do not close it;
 * closing is left to the buttons' listeners.
 */
package com.TelsaTo.utility;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TelsaTo.R;

public class TutorialPopupDialog extends Dialog {
    RelativeLayout viewPanel;                // 확인 버튼 1 패널
    RelativeLayout closePanel;               // 닫기 버튼 1 패널
    RelativeLayout centerPanel;              // 확인 버튼 2 패널

    TextView viewText;                      // 확인 버튼 1 텍스트
    TextView closeText;                     // 닫기 버튼 1 텍스트
    TextView centerText;                    // 확인 버튼 2 텍스트

    LinearLayout buttonGroup;                       // 버튼 그룹 뷰
    ImageView contentImage;                         // 컨텐츠 이미지
    ImageView topTutorialImage;

    // 생성자
    public TutorialPopupDialog(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.message_tutorial_popup_view);

        contentImage = findViewById(R.id.iv_con);
        topTutorialImage = findViewById(R.id.iv_top_tutorial);

        viewPanel = findViewById(R.id.custom_dialog_b_popup_view);
        closePanel = findViewById(R.id.custom_dialog_b_popup_close);
        centerPanel = findViewById(R.id.custom_dialog_b_popup_center);

        viewText = findViewById(R.id.custom_dialog_b_popup_view_text);
        closeText = findViewById(R.id.custom_dialog_b_popup_close_text);
        centerText = findViewById(R.id.custom_dialog_b_popup_center_text);
        buttonGroup = findViewById(R.id.custom_dialog_button_group);

        // INVISIBLE keeps each side panel's space in the layout, so showing just one side button
        // keeps the other's slot in place.
        viewPanel.setVisibility(View.INVISIBLE);
        closePanel.setVisibility(View.INVISIBLE);
        buttonGroup.setVisibility(View.GONE);

        setCancelable(false);
    }

    // 확인 버튼 2 열기
    public void showCenterButton(String text, View.OnClickListener listener) {
        buttonGroup.setVisibility(View.VISIBLE);
        viewPanel.setVisibility(View.GONE);
        closePanel.setVisibility(View.GONE);
        // Center and side panels are exclusive; a later showViewButton or showCloseButton hides
        // the center panel again.
        centerPanel.setVisibility(View.VISIBLE);

        centerText.setText(text);
        centerPanel.setOnClickListener(listener);
    }

    // 컨텐츠 이미지 세팅
    public void setContentImage(int resourceId) {
        // Set as a background, so the image is stretched to the view's bounds instead of following
        // the ImageView's scale type.
        contentImage.setBackgroundResource(resourceId);
    }

    // 닫기 버튼 열기
    public void showCloseButton(String text, View.OnClickListener listener) {
        buttonGroup.setVisibility(View.VISIBLE);
        centerPanel.setVisibility(View.GONE);
        closePanel.setVisibility(View.VISIBLE);

        closeText.setText(text);
        closePanel.setOnClickListener(listener);
    }

    // 확인 버튼 1 열기
    public void showViewButton(String text, View.OnClickListener listener) {
        buttonGroup.setVisibility(View.VISIBLE);
        centerPanel.setVisibility(View.GONE);
        viewPanel.setVisibility(View.VISIBLE);

        viewText.setText(text);
        viewPanel.setOnClickListener(listener);
    }

    // 상단 튜토리얼 이미지 표시 여부 세팅
    public void setTopImageVisible(boolean value) {
        // GONE also removes the top image's space, unlike INVISIBLE.
        topTutorialImage.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    // 백 버튼 입력 무시
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Consumes the BACK press so the dialog stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) return true;

        return super.onKeyDown(keyCode, event);
    }
}
