package com.TelsaTo.fingerprint;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.TelsaTo.R;
import com.TelsaTo.RegistFingerPrint;
import com.TelsaTo.ViewPinCheck;
import com.TelsaTo.ViewPinCheckLoadData;
import com.TelsaTo.observer.IntroWeb;
import com.TelsaTo.utility.AppState;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

/**
 * A dialog which uses fingerprint APIs to authenticate the user.
 */
public class FingerprintDialog extends Dialog implements FingerprintAuthHelper.FingerprintAuthListener {

    /**
     * Only FINGERPRINT changes the views; the other states leave them as they are.
     */
    public enum FingerprintState {
        FINGERPRINT,
        NEW_FINGERPRINT_ENROLLED,
        PASSWORD
    }

    private Context context;
    private FingerprintManager.CryptoObject cryptoObject;
    private FingerprintAuthHelper authHelper;
    private Activity activity;
    private Button cancelButton;
    private TextView messageView;
    private FingerprintState state = FingerprintState.FINGERPRINT;

    /**
     * Needs API 23 for FingerprintManager; the host activity is taken from
     * AppState.currentActivity, not from the context passed in.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public FingerprintDialog(Context context, FingerprintManager.CryptoObject mCryptoObject) {
        super(context);
        this.context = context;
        this.cryptoObject = mCryptoObject;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Cancel and back both stop the sensor before dismissing, so scanning never continues
        // behind a closed dialog.
        setCancelable(false);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.fingerprint_dialog_content2);
        getWindow().setLayout(MATCH_PARENT, MATCH_PARENT);
        setCanceledOnTouchOutside(false);

        cancelButton = (Button) findViewById(R.id.custom_dialog_b_popup_close);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authHelper.stopListening();
                dismiss();
            }
        });

        // messageView and textView1 are the same view, which is also the status text handed to the
        // helper.
        messageView = (TextView) findViewById(R.id.custom_dialog_push_title);

        ImageView imageView = (ImageView) findViewById(R.id.custom_dialog_upper_image);
        imageView.setVisibility(View.VISIBLE);

        TextView textView1 = (TextView) findViewById(R.id.custom_dialog_push_title);
        textView1.setVisibility(View.VISIBLE);

                activity = (Activity) AppState.currentActivity;
                authHelper = new FingerprintAuthHelper(activity.getSystemService(FingerprintManager.class),
                        (ImageView) findViewById(R.id.custom_dialog_upper_image),
                        (TextView) findViewById(R.id.custom_dialog_push_title), this);
                // Scanning starts inside the constructor, so creating the dialog already arms the
                // sensor.
                authHelper.startListening(cryptoObject);

        updateViews();
    }

    /**
     * Back stops listening first; a dismiss without stopListening would keep the sensor active.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            authHelper.stopListening();
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void closeDialog() {
        dismiss();
    }

    private void updateViews() {
        switch (state) {
            case FINGERPRINT:
                cancelButton.setText(R.string.cancel);
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(R.string.fingerprint_try);
                break;
            case NEW_FINGERPRINT_ENROLLED:
                break;
            case PASSWORD:
                break;
        }
    }

    @Override
    public void onAuthFailureDismiss() {
        closeDialog();
    }

    /**
     * Sends the authenticated cipher to whichever known screen is current, matched by its simple
     * class name; context is cast to that type, so it must be that same activity.
     */
    @Override
    public void onAuthSuccess() {
        if( AppState.currentActivity != null) {
            if (((Activity) AppState.currentActivity).getClass().getSimpleName().equals("RegistFingerPrint")) {
                ((RegistFingerPrint) context).onFingerprintAuthenticated(cryptoObject);
            }else if(((Activity) AppState.currentActivity).getClass().getSimpleName().equals("ViewPinCheckLoadData")) {
                ((ViewPinCheckLoadData) context).onFingerprintAuthenticated(cryptoObject);
            }else if(((Activity) AppState.currentActivity).getClass().getSimpleName().equals("ViewPinCheck")) {
                ((ViewPinCheck) context).onFingerprintAuthenticated(cryptoObject);
            }else if(((Activity) AppState.currentActivity).getClass().getSimpleName().equals("IntroWeb")) {
                ((IntroWeb) context).handleFingerprintResult(cryptoObject);
            }
        }
        // Stopped after the callback so the cipher is handed over before the listener is
        // cancelled.
        authHelper.stopListening();
        dismiss();
    }
}
