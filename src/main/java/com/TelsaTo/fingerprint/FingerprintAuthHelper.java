package com.TelsaTo.fingerprint;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.TelsaTo.R;
import com.TelsaTo.utility.AppUtils;

/**
 * Small helper class to manage text/icon around fingerprint authentication UI.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthHelper extends FingerprintManager.AuthenticationCallback {

    private final FingerprintManager fingerprintManager;
    private final ImageView icon;
    private final FingerprintAuthListener callbacks;
    private final TextView statusText;

    private CancellationSignal cancellationSignal;
    private boolean cancelled;

    /**
     * Restores the prompt text and icon after a temporary error.
     */
    private Runnable resetHintRunnable = new Runnable () {
        @Override
        public void run() {
            if (statusText != null) {
                statusText.setTextColor ( statusText.getResources ().getColor( R.color.black, null));
                statusText.setText ( R.string.fingerprint_try );
            }
            icon.setImageResource(R.drawable.regist_finger_print);
        }
    };

    public FingerprintAuthHelper(FingerprintManager fingerprintManager, ImageView icon, TextView statusText, FingerprintAuthListener callbacks) {
        this.fingerprintManager = fingerprintManager;
        this.icon = icon;
        this.statusText = statusText;
        this.callbacks = callbacks;
    }

    public FingerprintAuthHelper(FingerprintManager fingerprintManager, ImageView icon, FingerprintAuthListener callbacks) {
        this.fingerprintManager = fingerprintManager;
        this.icon = icon;
        this.callbacks = callbacks;
        this.statusText = null;
    }

    /**
     * With no status text the icon resets after 500 ms instead of 1600 ms. Pending resets are
     * cancelled first so the full delay starts again.
     */
    private void showErrorTemporarily(CharSequence errorMessage) {
        icon.setImageResource(R.drawable.regist_finger_print_error);

        if (statusText != null) {
            statusText.setText ( AppUtils.boldHtml(errorMessage) );
            statusText.setTextColor ( statusText.getResources ().getColor(R.color.warning_color, null));
            statusText.removeCallbacks(resetHintRunnable);
            statusText.postDelayed ( resetHintRunnable, 1600);
        } else {
            icon.postDelayed ( resetHintRunnable, 500);
        }
    }

    /**
     * No reset is scheduled, so the error stays until something else changes the views.
     */
    private void showErrorPersistent(CharSequence errorMessage) {
        icon.removeCallbacks(resetHintRunnable);
        icon.setImageResource(R.drawable.regist_finger_print_error);

        if (statusText != null) {
            statusText.setText ( AppUtils.boldHtml(errorMessage));
            statusText.setTextColor ( statusText.getResources ().getColor(R.color.warning_color, null));
            statusText.removeCallbacks ( resetHintRunnable );
        }
    }
    /**
     * Checks if the phone supports authentication using fingerprint sensor.
     */
    public boolean isAvailable() {
        return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * Starts listening for fingerprint events using the relevant Android APIs.
     */
    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        // Does nothing when there is no sensor or no enrolled finger, so no callback ever fires
        // and the dialog stays open until the user cancels.
        if (!isAvailable()) {
            return;
        }

        cancellationSignal = new CancellationSignal();
        cancelled = false;
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0 /* flags */, this, null);
        icon.setImageResource(R.drawable.regist_finger_print);
    }

    /**
     * Stops fingerprint scanning
     */
    public void stopListening() {
        if (cancellationSignal != null) {
            // Set before cancel so the error callback that follows cancellation is ignored.
            cancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, final CharSequence errString) {
        // Errors other than lockout close the dialog 1600 ms later, timed to match the temporary
        // error text.
        if (!cancelled) {
            if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                // On lockout the error message stays shown and the dialog is not dismissed.
                showErrorPersistent(errString);
            } else {
                showErrorTemporarily(errString);
                icon.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callbacks.onAuthFailureDismiss ();
                    }
                }, 1600);
            }
        }
    }

    @Override
    public void onAuthenticationFailed() {
        // A failed match keeps the sensor listening; only the message changes.
        showErrorTemporarily(icon.getResources().getString(R.string.fingerprint_not_recognized));

    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        showErrorTemporarily(helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        icon.removeCallbacks(resetHintRunnable);
        icon.setImageResource( R.drawable.regist_finger_print_success );
        if (statusText != null) {
            statusText.removeCallbacks ( resetHintRunnable );
            statusText.setTextColor(statusText.getResources ().getColor(R.color.success_color, null));
            statusText.setText( AppUtils.boldHtml(statusText.getResources().getString(R.string.fingerprint_success)));
        }
        // The 500 ms delay lets the success state show before the listener, which may dismiss the
        // dialog, runs.
        icon.postDelayed(new Runnable() {
            @Override
            public void run() {
                callbacks.onAuthSuccess();
            }
        }, 500L);
    }

    public interface FingerprintAuthListener {
        void onAuthSuccess();
        void onAuthFailureDismiss();
    }
}
