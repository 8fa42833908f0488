/*
 * Registers fingerprint unlock for the PIN held by DialogManager.lock. A tap on a fingerprint
 * button checks readiness, clears earlier fingerprint data, creates a key and encrypting cipher,
 * and shows a FingerprintDialog built around that cipher. When onFingerprintAuthenticated receives
 * a crypto object, handleCryptoResult encrypts the PIN, stores it Base64-encoded in default shared
 * preferences with a "YES" use flag, clears the PIN and closes or moves on. The check_join and
 * intent_type extras read in onCreate choose the layout, whether back is blocked, and which screen
 * opens next.
 */
package com.TelsaTo;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.TelsaTo.fingerprint.FingerprintDialog;
import com.TelsaTo.fingerprint.FingerprintKeyStore;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

import javax.crypto.Cipher;

public class RegistFingerPrint extends BaseActivity implements OnClickListener {
	Button nextButton;

	private KeyguardManager keyguardManager;
	private FingerprintManager fingerprintManager;
	private FingerprintKeyStore fingerprintHelper = null;
	private SharedPreferences prefs;
	private FingerprintDialog dialog;
	private Cipher cipher;
	/**
	 * True when started with the check_join extra; it hides the back button, swallows the back key
	 * and routes to a follow-up screen after registration.
	 */
	private boolean checkJoin = false;
	/**
	 * Chooses the next screen: 1 Sending, 2 PartnerList, 3 RandNumInput, 4 ViewMakePassSending, 5
	 * ViewRestore; the default 0 or any other value opens nothing.
	 */
	private int intentType;

	@TargetApi(Build.VERSION_CODES.M)
	private boolean hasFingerprintPermission() {
		// checkSelfPermission exists only from API M, hence the TargetApi annotation.
		int res = this.checkSelfPermission(Manifest.permission.USE_FINGERPRINT);

		return (res == PackageManager.PERMISSION_GRANTED);
	}

	private void handleCryptoResult(Cipher cipher) {
		try {
			String strPhrase = DialogManager.lock.getPin();
			// With a null or empty PIN nothing is stored, nothing is dismissed and the activity
			// stays open.
			if (strPhrase != null && !strPhrase.equals("")) {
				// The cipher was unlocked by the fingerprint, so doFinal succeeds only after
				// authentication; any exception here lands in the catch, which only dismisses the
				// dialog.
				byte[] encryptedDeviceSecretCode = cipher.doFinal(strPhrase.getBytes());
				Editor editor = prefs.edit();
				editor.putString("fingerprint_data", Base64.encodeToString(encryptedDeviceSecretCode, Base64.DEFAULT));
				editor.apply();

				Editor editor2 = prefs.edit();
				editor2.putString("fingerprint_use", "YES");
				editor2.apply();

				DialogManager.lock.clearPin();

				// Example: intentType 2 starts PartnerList and finishes with RESULT_FIRST_USER; 5
				// starts ViewRestore and falls through to finish with RESULT_OK; any other value
				// returns without finishing. Outside the join flow the activity finishes with
				// RESULT_OK.
				if (checkJoin) {
					if (intentType == 1) {
						Intent intent = new Intent(AppState.appContext, Sending.class);
						startActivity(intent);
						finishActivities(Activity.RESULT_FIRST_USER);
						return;
					} else if (intentType == 2) {
						Intent intent = new Intent(AppState.appContext, PartnerList.class);
						startActivity(intent);
						finishActivities(Activity.RESULT_FIRST_USER);
						return;
					} else if (intentType == 3) {
						Intent intent = new Intent(AppState.appContext, RandNumInput.class);
						startActivity(intent);
						finishActivities(Activity.RESULT_FIRST_USER);
						return;
					} else if (intentType == 4) {
						Intent intent = new Intent(AppState.appContext, ViewMakePassSending.class);
						startActivity(intent);
						finishActivities(Activity.RESULT_FIRST_USER);
						return;
					} else if (intentType == 5) {
						Intent intent = new Intent(AppState.appContext, ViewRestore.class);
						startActivity(intent);
					} else {
						return;
					}
				}

				finishActivities(Activity.RESULT_OK);
			}
		} catch (Exception e) {
			dismissDialog();
		}
	}

	/**
	 * The reference is cleared only when the dialog was showing and dismiss did not throw; a
	 * hidden dialog keeps its reference.
	 */
	public void dismissDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				try {
					dialog.dismiss();
					dialog = null;
				} catch (Exception e) { }
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public void onFingerprintAuthenticated(FingerprintManager.CryptoObject cryptoObject) {
		if (cryptoObject != null) {
			Cipher cipher = cryptoObject.getCipher();
			handleCryptoResult(cipher);
		} else {
			dismissDialog();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning result closes this screen with RESULT_OK, whatever the request or result
		// code.
		finishActivities(Activity.RESULT_OK);
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.btn_back:
		case R.id.tv_login_manager:
			finishActivities(Activity.RESULT_OK);
			break;
		case R.id.bt_finger_print_next:
		case R.id.bt_finger_print_next2:
			// On failure isFingerprintReady has already shown an alert, so nothing more is done.
			if (!isFingerprintReady())
				break;

			// Both stored entries are removed synchronously so data encrypted under the previous
			// key is gone before createKey makes a new one.
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RegistFingerPrint.this).edit();
			editor.remove("fingerprint_data");
			editor.commit();

			Editor editor2 = PreferenceManager.getDefaultSharedPreferences(RegistFingerPrint.this).edit();
			editor2.remove("fingerprint_idata");
			editor2.commit();

			// fingerprint key create
			fingerprintHelper.createKey();
			cipher = fingerprintHelper.createEncryptCipher();

			// Without a cipher no dialog is shown and the user stays on this screen.
			if (cipher != null) {
				FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
				dialog = new FingerprintDialog(this, cryptoObject);
				dialog.show();
			} else {
				dismissDialog();
			}

			break;
		// Only wired in the join flow; skips registration and routes by intentType with the same
		// mapping as handleCryptoResult, except that 5 finishes with RESULT_OK directly.
		case R.id.bt_next:
			if (intentType == 1) {
				Intent intent = new Intent(AppState.appContext, Sending.class);
				startActivity(intent);
				finishActivities(Activity.RESULT_FIRST_USER);
			} else if (intentType == 2) {
				Intent intent = new Intent(AppState.appContext, PartnerList.class);
				startActivity(intent);
				finishActivities(Activity.RESULT_FIRST_USER);
			} else if (intentType == 3) {
				Intent intent = new Intent(AppState.appContext, RandNumInput.class);
				startActivity(intent);
				finishActivities(Activity.RESULT_FIRST_USER);
			} else if (intentType == 4) {
				Intent intent = new Intent(AppState.appContext, ViewMakePassSending.class);
				startActivity(intent);
				finishActivities(Activity.RESULT_FIRST_USER);
			} else if (intentType == 5) {
				Intent intent = new Intent(AppState.appContext, ViewRestore.class);
				startActivity(intent);
				finishActivities(Activity.RESULT_OK);
			} else {
				break;
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_regist_finger_print);

		if (fingerprintHelper == null) {
			fingerprintHelper = FingerprintKeyStore.getInstance(this);
		}

		checkJoin = getIntent().getBooleanExtra("check_join", false);
		intentType = getIntent().getIntExtra("intent_type", 0);

		AppUtils.setStatusBarColor(this, AppState.statusBarColor);

		View backView = findViewById(R.id.btn_back);
		backView.setOnClickListener(this);

		View tvLoginManager = findViewById(R.id.tv_login_manager);
		tvLoginManager.setOnClickListener(this);

		nextButton = (Button) findViewById(R.id.bt_finger_print_next);
		nextButton.setOnClickListener(this);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Join flow: hides and disables back, swaps in the second body and button background, and
		// wires bt_next and bt_finger_print_next2.
		if (checkJoin) {
			backView.setVisibility(View.INVISIBLE);
			backView.setOnClickListener(null);
			findViewById(R.id.bt_next_bg2).setVisibility(View.VISIBLE);
			findViewById(R.id.bt_next_bg).setVisibility(View.GONE);
			findViewById(R.id.bt_next).setOnClickListener(this);
			findViewById(R.id.bt_finger_print_next2).setOnClickListener(this);
			findViewById(R.id.body_1).setVisibility(View.GONE);
			findViewById(R.id.body_2).setVisibility(View.VISIBLE);
			findViewById(R.id.bt_next_bg2).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		dismissDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && (event.getAction() == KeyEvent.ACTION_DOWN)) {

			// In the join flow the back key is consumed and ignored; otherwise it finishes with
			// RESULT_OK.
			if (checkJoin) {
				return true;
			}

			finishActivities(Activity.RESULT_OK);

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Dismissing on pause keeps the dialog from outliving the visible screen.
		dismissDialog();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@TargetApi(Build.VERSION_CODES.M)
	public boolean isFingerprintReady() {
		// Checks run in order: secure lock screen, enrolled fingerprints, then permission; the
		// first failure shows its alert with id 10000 and returns false.
		keyguardManager = getSystemService(KeyguardManager.class);
		fingerprintManager = getSystemService(FingerprintManager.class);

		String message;

		if (!keyguardManager.isKeyguardSecure()) {
			message = getString(R.string.iskeyguardsecure);
			showAlert(10000, getString(R.string.finger), message, getString(R.string.ok));
			return false;
		}

		if (fingerprintManager == null || !fingerprintManager.hasEnrolledFingerprints()) {
			message = getString(R.string.hasenrolledfingerprints);
			showAlert(10000, getString(R.string.finger), message, getString(R.string.ok));
			return false;
		}

		if (!hasFingerprintPermission()) {
			message = getString(R.string.checkpermission);
			showAlert(10000, getString(R.string.finger), message, getString(R.string.ok));
			return false;
		}

		return true;
	}

}
