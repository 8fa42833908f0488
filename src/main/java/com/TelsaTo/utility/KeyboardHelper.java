/*
 * Delays hiding or showing the soft keyboard by 200 ms, using a new java.util.Timer on each call,
 * so a view or dialog has time to settle first. Both methods store their timer in the shared
 * static field, and each task clears that field when it runs.
 */
package com.TelsaTo.utility;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 *  키보드 도우미 클래스
 *
 */
public class KeyboardHelper {
    private static Timer keyboardTimer;

    // 키보드를 강제로 내리고 다이얼로그를 화면에서 없애는 메소드. (200ms 지연)
    public static void hideKeyboardAndDismiss(final Activity activity, final View view, final Dialog targetDialog) {
        final Timer timer = new Timer();
        keyboardTimer = timer;
        keyboardTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling the timer from inside its own task lets the timer's thread end after
                // this single run.
                timer.cancel();
                keyboardTimer = null;
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                // The dialog is optional; with null only the keyboard is hidden.
                if (targetDialog != null) {
                    targetDialog.dismiss();
                }
            }
        }, 200L);
    }

    // 200ms 후 키보드를 띄운다.
    public static void showKeyboard(final Activity activity, final View view) {
        final Timer timer = new Timer();
        keyboardTimer = timer;
        keyboardTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                keyboardTimer = null;
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, 0);
            }
        }, 200L);
    }
}
