/*
 * Shows a title-less dialog with six selectable account rows and a close button, and leaves all
 * behaviour to listeners set by the caller. One listener is attached to all six rows, so it has to
 * tell rows apart by the clicked view, and the text getters let it read the label of the chosen
 * row. Touches outside cannot cancel it, but the back key dismisses it.
 */
package com.TelsaTo.utility;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TelsaTo.R;

/**
 * 계정 선택 다이얼로그
 *
 */
public class AccountSelectDialog extends Dialog {
    TextView titleView;                     // 다이얼로그 제목
    Button closeButton;                     // 닫기 버튼
    LinearLayout accountType1Layout;        // 계정 타입 1 레이아웃
    LinearLayout accountType2Layout;        // 계정 타입 2 레이아웃
    LinearLayout accountType3Layout;        // 계정 타입 3 레이아웃
    LinearLayout accountType4Layout;        // 계정 타입 4 레이아웃
    LinearLayout accountType5Layout;        // 계정 타입 5 레이아웃
    LinearLayout accountType6Layout;        // 계정 타입 6 레이아웃

    TextView accountType1Text;              // 계정 타입 1 텍스트
    TextView accountType2Text;              // 계정 타입 2 텍스트
    TextView accountType3Text;              // 계정 타입 3 텍스트
    TextView accountType4Text;              // 계정 타입 4 텍스트
    TextView accountType5Text;              // 계정 타입 5 텍스트
    TextView accountType6Text;              // 계정 타입 6 텍스트

    // 생성자
    public AccountSelectDialog(Context context) {
        super(context);

        // The title feature must be requested before setContentView, which otherwise throws; the
        // transparent window background lets the layout's own shape show without the default
        // dialog frame.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.custom_account_select_dialog);

        titleView = findViewById(R.id.custom_dialog_push_title);

        closeButton = findViewById(R.id.custom_dialog_b_popup_close);

        accountType1Layout = findViewById(R.id.ll_account_type_1);
        accountType2Layout = findViewById(R.id.ll_account_type_2);
        accountType3Layout = findViewById(R.id.ll_account_type_3);
        accountType4Layout = findViewById(R.id.ll_account_type_4);
        accountType5Layout = findViewById(R.id.ll_account_type_5);
        accountType6Layout = findViewById(R.id.ll_account_type_6);

        accountType1Text = findViewById(R.id.tv_account_type_1);
        accountType2Text = findViewById(R.id.tv_account_type_2);
        accountType3Text = findViewById(R.id.tv_account_type_3);
        accountType4Text = findViewById(R.id.tv_account_type_4);
        accountType5Text = findViewById(R.id.tv_account_type_5);
        accountType6Text = findViewById(R.id.tv_account_type_6);

        // Turns off cancelling by outside touch and the default back-key cancel; onKeyDown below
        // still closes the dialog through dismiss.
        setCancelable(false);
    }

    // 계정 타입 텍스트 가져오기
    public String getAccountType1() {
        // Returns whatever text the first row's TextView holds at the time of the call; the other
        // five getters do the same for their own rows.
        return accountType1Text.getText().toString();
    }

    public String getAccountType2() {
        return accountType2Text.getText().toString();
    }

    public String getAccountType3() {
        return accountType3Text.getText().toString();
    }

    public String getAccountType4() {
        return accountType4Text.getText().toString();
    }

    public String getAccountType5() {
        return accountType5Text.getText().toString();
    }

    public String getAccountType6() {
        return accountType6Text.getText().toString();
    }

    public void setCloseClickListener(String text, View.OnClickListener listener) {
        // The dialog does not close itself on this click, so the listener has to dismiss it.
        closeButton.setOnClickListener(listener);
    }

    public void setAccountTypeClickListener(View.OnClickListener listener) {
        // The same listener instance serves every row, so a handler compares the clicked view with
        // the row layouts to know which account type was picked; a row click does not close the
        // dialog.
        accountType1Layout.setOnClickListener(listener);
        accountType2Layout.setOnClickListener(listener);
        accountType3Layout.setOnClickListener(listener);
        accountType4Layout.setOnClickListener(listener);
        accountType5Layout.setOnClickListener(listener);
        accountType6Layout.setOnClickListener(listener);
    }

    public void setDialogTitle(String title) {
        titleView.setText(title);
    }

    // 백 버튼을 누르면 다이얼로그를 닫는다.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the BACK press (ACTION_DOWN) is handled; dismiss closes without firing an
        // OnCancelListener, and returning true stops the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.dismiss();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
