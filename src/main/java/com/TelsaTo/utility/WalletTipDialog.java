/*
 * Shows a wallet tip popup with a "don't ask again" check box and a single center button. The
 * constructor hides the buttons, and showCenterButton reveals the group with only the center
 * panel. The caller gets the check box itself through getDontAskCheckBox and can read its checked
 * state, for instance inside the button's listener. Back presses and outside touches do not close
 * the dialog.
 */
package com.TelsaTo.utility;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TelsaTo.R;

public class WalletTipDialog extends Dialog {
    RelativeLayout viewPanel;                // 확인 버튼 1 패널
    RelativeLayout closePanel;               // 닫기 버튼 1 패널
    RelativeLayout centerPanel;              // 확인 버튼 2 패널

    TextView centerText;                    // 확인 버튼 2 텍스트

    LinearLayout buttonGroup;                       // 버튼 그룹 뷰
    CheckBox dontAskCheckBox;                       // 다시 묻지 않음 체크박스

    // 생성자
    public WalletTipDialog(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.custom_wallet_tip_popup_view);

        dontAskCheckBox = findViewById(R.id.cb_dont_que);
        ImageView contentImage = findViewById(R.id.iv_con);

        viewPanel = findViewById(R.id.custom_dialog_b_popup_view);
        closePanel = findViewById(R.id.custom_dialog_b_popup_close);
        centerPanel = findViewById(R.id.custom_dialog_b_popup_center);

        TextView viewText = findViewById(R.id.custom_dialog_b_popup_view_text);
        TextView closeText = findViewById(R.id.custom_dialog_b_popup_close_text);
        centerText = findViewById(R.id.custom_dialog_b_popup_center_text);
        buttonGroup = findViewById(R.id.custom_dialog_button_group);

        viewPanel.setVisibility(View.INVISIBLE);
        closePanel.setVisibility(View.INVISIBLE);
        buttonGroup.setVisibility(View.GONE);

        setCancelable(false);
    }

    // 다시 묻지 않음 체크박스 가져오기
    public CheckBox getDontAskCheckBox() {
        // Returns the live widget rather than a boolean, so its checked state is whatever it is at
        // the moment the caller reads it.
        return dontAskCheckBox;
    }

    // 확인 버튼 2 열기
    public void showCenterButton(String text, View.OnClickListener listener) {
        // The group is shown first so the center panel is not left inside a hidden parent; the
        // side panels go GONE so they take no space next to it.
        buttonGroup.setVisibility(View.VISIBLE);
        viewPanel.setVisibility(View.GONE);
        closePanel.setVisibility(View.GONE);
        centerPanel.setVisibility(View.VISIBLE);

        centerText.setText(text);
        // The dialog does not dismiss itself on this click, so the listener has to.
        centerPanel.setOnClickListener(listener);
    }

    // 백 버튼 입력 무시
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Consumes the BACK press so the dialog stays open.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) return true;

        return super.onKeyDown(keyCode, event);
    }

    // 닫기 리스너 셋팅 (동작 없음)
    public void setCloseListener(View.OnClickListener listener) {
    }
}
