package com.TelsaTo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;

import com.TelsaTo.database.AppInfoDbHelper;
import com.TelsaTo.database.SiteInfoDatabase;
import com.TelsaTo.model.AppInfo;
import com.TelsaTo.model.NameValuePair;
import com.TelsaTo.model.StringPair;
import com.TelsaTo.net.ServerConnection;
import com.TelsaTo.observer.ActivityNavigator;
import com.TelsaTo.observer.EmailValidator;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AlertPopup;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.AreaCodeDialog;
import com.TelsaTo.utility.PartnerModifyDialog;
import com.TelsaTo.utility.PasswordMakerDialog;
import com.TelsaTo.utility.ShareIntentHelper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Base of the app's screens.
 *
 * - Every screen joins AppState.activityList when created and leaves it when destroyed;
 *   finishActivities closes this screen (RESULT_OK) or every screen in the list (any other code).
 * - The screen in front is published as AppState.currentActivity and currentContext, and as
 *   EmailValidator.context and isVisible.
 * - The sync (lock) timer: once the user has passed the PIN check, startSyncTimer arms it with the
 *   lock time the user chose (logout_time, in seconds; 999999999 means no lock). Every touch on a
 *   screen starts the idle time again. When it runs out the app locks: the screen in front resets
 *   its data, opens the PIN check and all screens close. If no screen is in front the screens close
 *   and AppState.goPinCheck sends the next start straight to the PIN check.
 * - Shared alert dialogs under the screen's dialog ids (showAlert, showConfirmDialog, ...), which
 *   onCreateDialog hands out before a screen's own ids, and the shared dialog fields.
 * - The partner templates and logos the PIN screens load (saveLanguage, loadLogoImages): each logo
 *   download is reported to the screen's handler as message 157 (8700 saved, 8701 failed).
 */
public class BaseActivity extends Activity {

	/** The lock time that stands for "no lock". */
	static final long NO_LOCK_SECONDS = 999999999L;
	static final String PIN_CHECK = "com.TelsaTo.ViewPinCheck";

	private static Handler syncHandler;
	private static long syncDelayMs = 0;
	private static final Runnable lockTask = new Runnable() {
		public void run() {
			lockApp();
		}
	};
	/** The screen that is resumed now, or null while the app is in the background. */
	private static BaseActivity resumedActivity;

	// ---- dialogs and state the screens share ----
	protected AlertPopup alertDialog = null;
	protected AlertPopup alertPopup = null;
	protected PartnerModifyDialog loadingDialog = null;
	protected AreaCodeDialog listDialog = null;
	protected PasswordMakerDialog infoDialog = null;
	protected PasswordMakerDialog passwordMakerDialog = null;
	protected String locationKey = null;
	protected boolean wasStopped = false;
	protected boolean webLoginMode = false;
	/** Template (logo) replies counted so far and expected after saveLanguage or loadLogoImages. */
	protected int counter = 0;
	protected int tempeteCount = 0;

	/** Default receiver of server replies for screens without their own: the shared dialogs. */
	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			CertTranHandler.handleMessage(msg);
		}
	};
	protected Handler cachedText = handler;

	private final SparseArray<Dialog> baseDialogs = new SparseArray<Dialog>();

	// ---- lifecycle ----
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppState.appContext = getApplicationContext();
		EmailValidator.appContext = AppState.appContext;
		if (AppState.activityList == null) {
			AppState.activityList = new LinkedList<Activity>();
		}
		AppState.activityList.add(this);
		setInFront();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppState.foregroundCount++;
		AppState.inForeground = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumedActivity = this;
		setInFront();
		EmailValidator.isVisible = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (resumedActivity == this) {
			resumedActivity = null;
		}
		EmailValidator.isVisible = false;
	}

	/** When the last screen leaves the foreground, IsOnStop records it for the next start. */
	@Override
	protected void onStop() {
		super.onStop();
		if (AppState.foregroundCount > 0) {
			AppState.foregroundCount--;
		}
		AppState.inForeground = AppState.foregroundCount > 0;
		if (AppState.foregroundCount == 0) {
			getApplicationContext().getSharedPreferences("IsOnStop", 0).edit().putBoolean("IsOnStop", true).commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (AppState.activityList != null) {
			while (AppState.activityList.remove(this)) {
			}
		}
		if (AppState.mainActivity == this) {
			AppState.mainActivity = null;
		}
		if (resumedActivity == this) {
			resumedActivity = null;
		}
	}

	/** A touch or key on a screen starts the idle time of the lock again. */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		if (syncDelayMs > 0) {
			syncHandler.removeCallbacks(lockTask);
			syncHandler.postDelayed(lockTask, syncDelayMs);
		}
	}

	private void setInFront() {
		AppState.currentActivity = this;
		AppState.currentContext = this;
		AppState.topClassName = getClass().getName();
		EmailValidator.context = this;
	}

	// ---- closing screens ----
	/** RESULT_OK closes this screen; any other code closes every screen of the app. */
	public void finishActivities(int resultCode) {
		if (resultCode != RESULT_OK) {
			finishAll();
		}
		if (!isFinishing()) {
			finish();
		}
	}

	private static void finishAll() {
		if (AppState.activityList == null) {
			return;
		}
		for (Activity activity : new ArrayList<Activity>(AppState.activityList)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** Leaves the app: the lock timer stops, the server connection closes and every screen closes. */
	public void exitApp() {
		stopSyncTimer();
		ServerConnection.close();
		finishAll();
	}

	/** Drops what a screen shows of the user's session; screens add their own parts. */
	protected void resetData() {
		DialogManager.dismissMessageDialog();
		DialogManager.dismissPopup();
	}

	// ---- the sync (lock) timer ----
	/** Arms the lock with the lock time the user chose; the context reads the setting. */
	public static void startSyncTimer(Context context) {
		stopSyncTimer();
		Context ctx = context != null ? context : AppState.appContext;
		if (ctx == null) {
			return;
		}
		long seconds;
		try {
			seconds = Long.parseLong(AppUtils.getLogoutTime(ctx).trim());
		} catch (Exception e) {
			return;
		}
		if (seconds <= 0 || seconds >= NO_LOCK_SECONDS) {
			return;
		}
		if (syncHandler == null) {
			syncHandler = new Handler(Looper.getMainLooper());
		}
		syncDelayMs = seconds * 1000L;
		syncHandler.postDelayed(lockTask, syncDelayMs);
	}

	public static void stopSyncTimer() {
		if (syncHandler != null) {
			syncHandler.removeCallbacks(lockTask);
		}
		syncDelayMs = 0;
	}

	static void lockApp() {
		syncDelayMs = 0;
		BaseActivity front = resumedActivity;
		if (front != null) {
			front.resetData();
			front.startActivity(new Intent().setClassName(front, PIN_CHECK));
			front.finishActivities(1);
		} else {
			AppState.goPinCheck = true;
			// the data key goes too: the keyboard in another app (InputIME.startCert) asks for the PIN again
			DialogManager.lock.releaseDek32Bytes();
			finishAll();
		}
	}

	// ---- shared alert dialogs ----
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = baseDialogs.get(id);
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	private void openBaseDialog(int id, Dialog dialog) {
		removeDialog(id);
		baseDialogs.put(id, dialog);
		if (!isFinishing()) {
			showDialog(id);
		}
	}

	private void closeBaseDialog(int id) {
		Dialog dialog = baseDialogs.get(id);
		baseDialogs.remove(id);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		removeDialog(id);
	}

	private AlertPopup newAlert(final int id, String title, String message, String button) {
		AlertPopup popup = new AlertPopup(this);
		popup.setTitle(title);
		popup.setMessage(message);
		View.OnClickListener close = new View.OnClickListener() {
			public void onClick(View v) {
				closeBaseDialog(id);
			}
		};
		popup.setLeftButton(button, close);
		popup.setCloseListener(close);
		return popup;
	}

	/**
	 * An alert with one button; the button and the close button dismiss it. Without a message it
	 * shows the screen's own dialog under this id (the browser's tutorial and PC dialogs).
	 */
	public void showAlert(int id, String title, String message, String button) {
		openBaseDialog(id, "".equals(message) ? null : newAlert(id, title, message, button));
	}

	/** An alert whose second (exit) button closes every screen of the app. */
	public void showConfirmDialog(final int id, String title, String message, String okButton, String exitButton) {
		AlertPopup popup = newAlert(id, title, message, okButton);
		popup.setRightButton(exitButton, new View.OnClickListener() {
			public void onClick(View v) {
				closeBaseDialog(id);
				finishActivities(RESULT_CANCELED);
			}
		});
		openBaseDialog(id, "".equals(message) ? null : popup);
	}

	/**
	 * The invite (51008) or review (51009) prompt: its button shares the app from the calling
	 * screen, or opens the store page and stops the review prompt; closing the review prompt starts
	 * its count again.
	 */
	public void showAlertWithExtra(final int id, String title, String message, String button, final String caller) {
		AlertPopup popup = newAlert(id, title, message, button);
		popup.setLeftButton(button, new View.OnClickListener() {
			public void onClick(View v) {
				closeBaseDialog(id);
				if (id == 51009) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppState.storeUrl)));
					getSharedPreferences("review_check", 0).edit().putBoolean("review_check", true).commit();
				} else {
					Intent send = new Intent(Intent.ACTION_SEND);
					send.setType("text/plain");
					send.putExtra(Intent.EXTRA_TEXT, AppState.storeUrl);
					try {
						ShareIntentHelper.startShareChooser(BaseActivity.this, send, getPackageManager(), getPackageName(), caller);
					} catch (Exception e) {
					}
				}
			}
		});
		popup.setCloseListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeBaseDialog(id);
				if (id == 51009) {
					getSharedPreferences("review_count", 0).edit().putInt("review_count", 0).commit();
				}
			}
		});
		openBaseDialog(id, popup);
	}

	/**
	 * An alert whose button opens the given page in the login browser (as the named screen, or as
	 * the first-use tutorial) and closes this screen.
	 */
	public void showAlertWithUrl(final int id, String title, String message, String button,
								 final String activityName, final String url) {
		AlertPopup popup = newAlert(id, title, message, button);
		popup.setLeftButton(button, new View.OnClickListener() {
			public void onClick(View v) {
				closeBaseDialog(id);
				ActivityNavigator.openUrl(BaseActivity.this, url, activityName != null ? activityName : "Tutorial");
				finishActivities(RESULT_OK);
			}
		});
		openBaseDialog(id, popup);
	}

	/** Shows or hides the day column of a date picker (month and year only for expiry dates). */
	public void setDayVisibility(DatePickerDialog dialog, int visibility) {
		int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
		View day = dayId == 0 ? null : dialog.getDatePicker().findViewById(dayId);
		if (day != null) {
			day.setVisibility(visibility);
		}
	}

	// ---- app info, images, partner templates and logos ----
	/** Sends the app's version, device, user and locale to the server. */
	public void sendAppInfo() {
		try {
			AppState.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			AppState.versionName = AppState.defaultVersion;
		}
		if (AppState.appInfoDb == null) {
			AppState.appInfoDb = new AppInfoDbHelper(this);
		}
		AppState.appInfoList = AppState.appInfoDb.getAll();
		AppInfo info = AppState.appInfoList.get(0);
		AppState.deviceUuid = info.getGuid();
		PacketSender.sendAppInfo(AppState.versionName, AppState.deviceUuid, AppState.userId, info.getEmail(),
				AppUtils.getLocaleLanguage(this), AppUtils.getCountryUpper(this), "2");
	}

	public static void initImageLoader(Context context) {
		if (ImageLoader.getInstance().isInited()) {
			return;
		}
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(52428800)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Stores the language the partner templates are chosen by (read back as Tempete_Set_Language)
	 * and loads the templates' logos; the screen counts the 157 replies up to tempeteCount.
	 * caller names the asking screen.
	 */
	public void saveLanguage(String caller) {
		getApplicationContext().getSharedPreferences("Tempete_Set_Language", 0).edit()
				.putString("Tempete_Set_Language", AppUtils.getLocaleLanguage(this)).commit();
		counter = 0;
		tempeteCount = downloadLogos(true);
	}

	/** Loads the partner logos again in the background; the screen goes on without waiting for them. */
	public void loadLogoImages() {
		downloadLogos(false);
	}

	/**
	 * Downloads the logo of every partner of the stored language's region in the background and
	 * reports each, when asked, as message 157 (8700 saved, 8701 failed; arg2 the index; obj the
	 * partner's key name and the saved file). With no partner one 8701 reply still comes, so a waiting
	 * screen goes on. Returns the number of replies to expect.
	 */
	private int downloadLogos(final boolean reported) {
		String region = getApplicationContext().getSharedPreferences("Tempete_Set_Language", 0)
				.getString("Tempete_Set_Language", "US");
		if (region.equalsIgnoreCase("ko")) {
			region = "KR";
		} else if (region.equalsIgnoreCase("en")) {
			region = "US";
		}
		if (AppState.siteInfoDb == null) {
			AppState.siteInfoDb = new SiteInfoDatabase(getApplicationContext());
		}
		ArrayList<StringPair> sites = AppState.siteInfoDb.findSitesByNationCode(region);
		if (sites == null) {
			sites = AppState.siteInfoDb.findSitesByNationCode("US");
		}
		final ArrayList<String> names = new ArrayList<String>();
		if (sites != null) {
			for (StringPair site : sites) {
				names.add(ActivityNavigator.getKeyName(site.second));
			}
		}
		final File dir = new File(getFilesDir(), "logo");
		new Thread(new Runnable() {
			public void run() {
				if (names.isEmpty() && reported) {
					report(8701, 0, "", "");
				}
				for (int i = 0; i < names.size(); i++) {
					File file = new File(dir, names.get(i));
					boolean saved = download(EmailValidator.IMAGE_BASE_URL + names.get(i), file);
					if (reported)
						report(saved ? 8700 : 8701, i, names.get(i), saved ? "file://" + file.getAbsolutePath() : "");
				}
			}
		}, "LogoLoader").start();
		return Math.max(1, names.size());
	}

	private static void report(int result, int index, String name, String value) {
		CertTranHandler receiver = CertTranHandler.getInstance();
		if (receiver != null) {
			receiver.postMessageFull(157, result, index, new NameValuePair(index, name, value));
		}
	}

	private static boolean download(String url, File file) {
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(5000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			file.getParentFile().mkdirs();
			in = connection.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			closeQuietly(out);
			closeQuietly(in);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public static void closeQuietly(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception e) {
			}
		}
	}

	/** A loaded logo: kept under the partner's key name, where the partner lists read it. */
	public void saveSiteEntry(String value, int index, String name) {
		if (name != null && !name.equals("") && value != null && !value.equals("")) {
			getApplicationContext().getSharedPreferences(name, 0).edit().putString(name, value).commit();
		}
	}

	public void SaveSiteEntry(String value, int index, String name) { saveSiteEntry(value, index, name); }
	public void onLogoLoaded(String value, int index, String name) { saveSiteEntry(value, index, name); }

	/** A site-info reply (150) for the account at index: its logo information. */
	public void saveSiteResult(String info, int index) {
		if (AppState.accountList != null && index >= 0 && index < AppState.accountList.size()) {
			AppState.accountList.get(index).logoUrl = info;
		}
	}

	public void SendSiteRequest(String info, int index) { saveSiteResult(info, index); }
	public void sendSiteRequest(String info, int index) { saveSiteResult(info, index); }
	public void handleServerMessage(String info, int index) { saveSiteResult(info, index); }
}
