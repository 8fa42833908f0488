/*
 * Shows termination details for a payment period and asks for confirmation before going on.
 * onCreate fills the screen from AppState: terminateInfo and the payment start and end dates. The
 * OK text opens dialog 71004 through showDialog, and its positive button launches
 * ViewPinCheckLoadData with the terminate extra under request 1000. When that activity returns
 * RESULT_OK, onActivityResult closes this screen as well; back, cancel and the back key close it
 * directly.
 */
package com.TelsaTo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.utility.AlertPopup;
import com.TelsaTo.utility.AppState;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class ViewTerminate extends BaseActivity implements View.OnClickListener {

    /**
     * Payment dates arrive as year-month-day separated by dashes and are redisplayed with dots.
     */
    DateFormat dashDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    DateFormat dotDateFormat = new SimpleDateFormat("yyyy.MM.dd");

    private TextView titleText;
    private TextView infoText;
    private TextView startDateText;
    private TextView endDateText;
    private TextView cancelText;
    private TextView okText;

    private Button backButton;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1000, started from dialog 71004, is handled here; RESULT_OK from it closes
        // this screen too.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            finishActivities(RESULT_OK);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
            case R.id.tv_terminate_cancel:
                finishActivities(RESULT_OK);
                break;
            case R.id.tv_terminate_OK:
                showDialog(71004);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_terminate);

        titleText = (TextView) findViewById(R.id.tv_terminate_1);
        infoText = (TextView) findViewById(R.id.tv_terminate_3);
        startDateText = (TextView) findViewById(R.id.tv_terminate_4);
        endDateText = (TextView) findViewById(R.id.tv_terminate_5);
        cancelText = (TextView) findViewById(R.id.tv_terminate_cancel);
        okText = (TextView) findViewById(R.id.tv_terminate_OK);
        backButton = (Button) findViewById(R.id.bt_back);

        String str = titleText.getText().toString();
        SpannableString spanStr = new SpannableString(str);

        // The first 11 characters of the layout's title text are colored and made bold; the span
        // end requires the title to be at least 11 characters long.
        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#186dbc")), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new StyleSpan(Typeface.BOLD), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        titleText.setText(spanStr);

        infoText.setText(AppState.terminateInfo);

        // Both dates share one try block, so a start date that fails to parse also leaves the end
        // date unset. The error is only printed, and the layout's default text remains.
        try {
            startDateText.setText(dotDateFormat.format(dashDateFormat.parse(AppState.paymentStartDate)));
            endDateText.setText(dotDateFormat.format(dashDateFormat.parse(AppState.paymentEndDate)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        backButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        okText.setOnClickListener(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Starting from the base class result means ids not handled here still get whatever
        // BaseActivity returns.
        Dialog retDialog;
        retDialog = super.onCreateDialog(id);
        switch (id) {
            case 71004:
                // The alertDialog field is created once and reconfigured for each id, with its
                // message and listeners replaced every time.
                if (alertDialog == null) {
                    alertDialog = new AlertPopup(ViewTerminate.this);
                }
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                alertDialog.setMessage("지금 정기결제를 해지 할까요?");
                alertDialog.setPositiveButton("예", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // removeDialog discards the managed dialog, so the next showDialog call
                        // rebuilds it through onCreateDialog instead of reusing the cached one.
                        removeDialog(71004);
                        Intent intent = new Intent(ViewTerminate.this, ViewPinCheckLoadData.class);
                        intent.putExtra("terminate", true);
                        // The result of this request comes back to onActivityResult with code
                        // 1000.
                        startActivityForResult(intent, 1000);
                    }
                });
                alertDialog.setNegativeButton("아니오", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(71004);
                    }
                });

                retDialog = alertDialog;
                break;
            case 71005:
                if (alertDialog == null) {
                    alertDialog = new AlertPopup(ViewTerminate.this);
                }
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                alertDialog.setMessage("이전 화면으로 돌아갈까요?");
                alertDialog.setPositiveButton("예", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(71005);
                        finishActivities(RESULT_OK);
                    }
                });
                alertDialog.setNegativeButton("아니오", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(71005);
                    }
                });

                retDialog = alertDialog;
                break;
            case 990000:
                // Id 990000 hands back the shared progress dialog from DialogManager.
                retDialog = DialogManager.progressDialog;
        }
        return retDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key-down closes the screen the same way as the back button; key-up events and
        // other keys go to the base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    finishActivities(RESULT_OK);
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
