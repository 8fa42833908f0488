/*
 * Holds server-driven settings for three popups (start, cert send, end) in one shared instance: an
 * open flag, display and download URLs, a package name and an hour window for each. getInstance
 * must run first, because every static method uses instance and appContext directly.
 * startFetchThread runs fetchPopupInfo on a new thread, which requests popup_info.aspx for the
 * first app info's vendor and fills the instance from the JSON reply. When the end popup is open,
 * it also posts to handler so the popup's WebView is built on the main thread. The time checks and
 * hide methods then read and clear the flags.
 */
package com.TelsaTo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.TelsaTo.database.AppInfoDbHelper;
import com.TelsaTo.utility.AppState;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PopupInfo {
	public boolean startPopupOpen;
	public String startPopupDisplayUrl;
	public String startPopupDownloadUrl;
	public String startPopupPackageName;
	public int startPopupStartHour;
	public int startPopupEndHour;

	public boolean certSendPopupOpen;
	public String certSendPopupDisplayUrl;
	public String certSendPopupDownloadUrl;
	public String certSendPopupPackageName;
	public int certSendPopupStartHour;
	public int certSendPopupEndHour;

	public boolean endPopupOpen;
	public String endPopupDisplayUrl;
	public String endPopupDownloadUrl;
	public String endPopupPackageName;
	public int endPopupStartHour;
	public int endPopupEndHour;

	/**
	 * Created by handler only when a fetched end popup is open, and null otherwise.
	 */
	public WebView webView;
	public boolean loaded;

	private static PopupInfo instance;
	private static Context appContext;
	private static Runnable fetchRunnable = new Runnable() {
		@Override
		public void run() {
			PopupInfo.fetchPopupInfo();
		}
	};

	// Builds the end popup's web view on the main thread.
	public static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			instance.webView = new WebView(appContext);
			// 320 x 100 dp converted to pixels for the current density; at density 2.0 this is 640
			// x 200 px. Each handled message replaces instance.webView with a new view.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320,
					appContext.getResources().getDisplayMetrics()),
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
							appContext.getResources().getDisplayMetrics()));

			instance.webView.setVerticalScrollBarEnabled(false);
			instance.webView.setVerticalScrollbarOverlay(false);
			instance.webView.setHorizontalScrollBarEnabled(false);
			instance.webView.setHorizontalScrollbarOverlay(false);
			instance.webView.getSettings().setSupportZoom(false);
			instance.webView.getSettings().setBuiltInZoomControls(false);
			instance.webView.getSettings().setDisplayZoomControls(false);
			instance.webView.getSettings().setUseWideViewPort(true);
			instance.webView.setInitialScale(1);

			instance.webView.getSettings().setJavaScriptEnabled(false);
			instance.webView.setLayoutParams(layoutParams);
			// Reads endPopupDisplayUrl when the message is handled; fetchPopupInfo sets it before
			// sending.
			instance.webView.loadUrl(instance.endPopupDisplayUrl);
		}
	};

	/**
	 * Open flags start false and URLs empty; package names stay null until a fetch sets them.
	 */
	public PopupInfo() {
		super();
		startPopupOpen = false;
		startPopupDisplayUrl = "";
		startPopupDownloadUrl = "";
		startPopupStartHour = 0;
		startPopupEndHour = 0;

		certSendPopupOpen = false;
		certSendPopupDisplayUrl = "";
		certSendPopupDownloadUrl = "";
		certSendPopupStartHour = 0;
		certSendPopupEndHour = 0;

		endPopupOpen = false;
		endPopupDisplayUrl = "";
		endPopupDownloadUrl = "";
		endPopupStartHour = 0;
		endPopupEndHour = 0;

		webView = null;
		loaded = false;
	}

	/**
	 * Each call starts a new thread. Calls are neither joined nor deduplicated, so overlapping
	 * fetches write the same instance.
	 */
	public static void startFetchThread() {
		Thread fetchThread = new Thread(null, fetchRunnable, "Thread_getTelsaToInfoByWeb");
		fetchThread.start();
	}

	/**
	 * The instance is created once under the class lock, but appContext is replaced on every call
	 * outside that lock. The last caller's context is the one later used by the fetch, the handler
	 * and saveHideDate.
	 */
	public static PopupInfo getInstance(Context context) {
		appContext = context;
		synchronized (PopupInfo.class) {
			if (instance == null) {
				instance = new PopupInfo();
			}
		}
		return instance;
	}

	/**
	 * Returns early, sending no request and building no tips list, when appInfoList or its first
	 * entry is null. If an exception occurs, it is printed, fields already read keep their new
	 * values, loaded is left unchanged, and the tips list is still rebuilt.
	 */
	private static void fetchPopupInfo() {
		DefaultHttpClient httpClient = null;
		try {
			StringBuilder urlBuilder = null;

			if (AppState.appInfoList == null || AppState.appInfoList.get(0) == null)
				return;

			// Example: webUrl W and vendor V give W/event/popup_info.aspx?telCom=V&os=a. The
			// vendor is appended without URL encoding.
			urlBuilder = new StringBuilder(AppState.webUrl + "/event/popup_info.aspx?telCom=");
			urlBuilder.append(AppState.appInfoList.get(0).getVender()).append("&os=a");

			httpClient = new DefaultHttpClient();

			HttpResponse response = httpClient
					.execute(new HttpGet(urlBuilder.toString()));
			HttpEntity entity = response.getEntity();

			if (entity != null) {

				// Keys are read with getString and getInt, so a missing or mistyped key throws
				// JSONException and stops the parse at that field.
				String result = EntityUtils.toString(entity);

				{
					JSONObject json = new JSONObject(result);

					// Only the exact string "Y" opens a popup; any other value closes it.
					if (json.getString("START_POPUP_OPEN")
							.equals("Y"))
						instance.startPopupOpen = true;
					else
						instance.startPopupOpen = false;

					// Reload the app info list if it is missing.
					if (AppState.appInfoList == null) {
						if (AppState.appInfoDb == null)
							AppState.appInfoDb = new AppInfoDbHelper(AppState.appContext);
						AppState.appInfoList = AppState.appInfoDb.getAll();
					}

					try {
						// Refreshes the shared versionName, using defaultVersionName when the
						// package cannot be found.
						AppState.versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						AppState.versionName = AppState.defaultVersionName;
					}

					// appVersion replaces #AV# in each download URL; e.g. prefix "v" and version
					// "2.1" give "v2.1".
					String appVersion = AppState.versionPrefix + AppState.versionName;

					instance.startPopupDisplayUrl = json.getString("START_POPUP_DISPLAY_URL");
					instance.startPopupDownloadUrl = json.getString("START_POPUP_DOWNLOAD_URL");
					instance.startPopupDownloadUrl = instance.startPopupDownloadUrl.replace("#AV#", appVersion);
					// #HP# becomes the stored phone number, or is removed when the number is
					// "empty" or the empty string; e.g. "?hp=#HP#" becomes "?hp=".
					if ((AppState.appInfoList.get(0).getPhoneNum().equals("empty")) || (AppState.appInfoList.get(0).getPhoneNum().equals("")))
						instance.startPopupDownloadUrl = instance.startPopupDownloadUrl.replace("#HP#", "");
					else
						instance.startPopupDownloadUrl = instance.startPopupDownloadUrl
								.replace("#HP#", AppState.appInfoList.get(0).getPhoneNum());
					instance.startPopupPackageName = json
							.getString("START_POPUP_DOWNLOAD_PACKAGE_NAME");
					instance.startPopupStartHour = json
							.getInt("START_POPUP_OPEN_START_HOUR");
					instance.startPopupEndHour = json
							.getInt("START_POPUP_OPEN_END_HOUR");

					if (json.getString("CERT_SEND_POPUP_OPEN").equals("Y"))
						instance.certSendPopupOpen = true;
					else
						instance.certSendPopupOpen = false;
					instance.certSendPopupDisplayUrl = json
							.getString("CERT_SEND_POPUP_DISPLAY_URL");
					instance.certSendPopupDownloadUrl = json
							.getString("CERT_SEND_POPUP_DOWNLOAD_URL");
					instance.certSendPopupDownloadUrl = instance.certSendPopupDownloadUrl
							.replace("#AV#", appVersion);
					if ((AppState.appInfoList.get(0).getPhoneNum().equals("empty"))
							|| (AppState.appInfoList.get(0).getPhoneNum().equals("")))
						instance.certSendPopupDownloadUrl = instance.certSendPopupDownloadUrl
								.replace("#HP#", "");
					else
						instance.certSendPopupDownloadUrl = instance.certSendPopupDownloadUrl
								.replace("#HP#", AppState.appInfoList.get(0).getPhoneNum());
					instance.certSendPopupPackageName = json
							.getString("CERT_SEND_POPUP_DOWNLOAD_PACKAGE_NAME");
					instance.certSendPopupStartHour = json
							.getInt("CERT_SEND_POPUP_OPEN_START_HOUR");
					instance.certSendPopupEndHour = json
							.getInt("CERT_SEND_POPUP_OPEN_END_HOUR");

					if (json.getString("END_POPUP_OPEN").equals("Y"))
						instance.endPopupOpen = true;
					else
						instance.endPopupOpen = false;
					instance.endPopupDisplayUrl = json
							.getString("END_POPUP_DISPLAY_URL");
					instance.endPopupDownloadUrl = json
							.getString("END_POPUP_DOWNLOAD_URL");
					instance.endPopupDownloadUrl = instance.endPopupDownloadUrl
							.replace("#AV#", appVersion);
					if (("empty".equals(AppState.appInfoList.get(0).getPhoneNum()))
							|| ("".equals(AppState.appInfoList.get(0).getPhoneNum())))
						instance.endPopupDownloadUrl = instance.endPopupDownloadUrl
								.replace("#HP#", "");
					else
						instance.endPopupDownloadUrl = instance
								.endPopupDownloadUrl.replace("#HP#",
										AppState.appInfoList.get(0).getPhoneNum());
					
					instance.endPopupPackageName = json
							.getString("END_POPUP_DOWNLOAD_PACKAGE_NAME");
					instance.endPopupStartHour = json
							.getInt("END_POPUP_OPEN_START_HOUR");
					instance.endPopupEndHour = json
							.getInt("END_POPUP_OPEN_END_HOUR");
					// Set last, so loaded turns true only when all three popups parsed fully.
					instance.loaded = true;

					 // The WebView must be created on the main thread, so the fetch thread only
					 // sends an empty message to handler.
					 if (instance.endPopupOpen) {
						 Message message = handler.obtainMessage();
						 handler.sendMessage(message);
					 }
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}

		// Runs after the try whether the fetch succeeded or failed. Replaces AppState.tips with
		// six strings: tip_1 to tip_5 and tip_7.
		AppState.tips = new ArrayList<String>();
		AppState.tips.add(appContext.getString(R.string.tip_1));
		AppState.tips.add(appContext.getString(R.string.tip_2));
		AppState.tips.add(appContext.getString(R.string.tip_3));
		AppState.tips.add(appContext.getString(R.string.tip_4));
		AppState.tips.add(appContext.getString(R.string.tip_5));
		AppState.tips.add(appContext.getString(R.string.tip_7));
	}

	/**
	 * True only while the end popup is open and the current hour h meets start <= h < end.
	 * Example: start 9 and end 18 give true from 9:00 to 17:59 and false at 18:00. A window with
	 * start >= end, such as 22 to 2 or the default 0 to 0, never matches.
	 */
	public static boolean isEndPopupTime() {
		if (instance.endPopupOpen == false)
			return false;

		int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (instance.endPopupStartHour <= currentHour
				&& currentHour < instance.endPopupEndHour) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same half-open hour check as isEndPopupTime, applied to the cert send popup's flag and
	 * window.
	 */
	public static boolean isCertSendPopupTime() {
		if (instance.certSendPopupOpen == false)
			return false;

		int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (instance.certSendPopupStartHour <= currentHour
				&& currentHour < instance.certSendPopupEndHour) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Records the hide time, then clears the flag in memory only; a later fetch sets it again from
	 * the server reply.
	 */
	public static void hideCertSendPopup() {
		saveHideDate("CertSendPopupHideDate");
		instance.certSendPopupOpen = false;
	}

	public static void hideFinishPopup() {
		saveHideDate("FinishPopupHideDate");
		instance.endPopupOpen = false;
	}

	/**
	 * Stores the current time in milliseconds under key, in a preferences file also named key, so
	 * each popup gets its own file. commit writes synchronously on the calling thread.
	 */
	public static void saveHideDate(String key) {
		long hideDate = Calendar.getInstance().getTime().getTime();
		SharedPreferences preferences = appContext.getApplicationContext()
				.getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, hideDate);
		editor.commit();
	}

	public static void hideStartPopup() {
		saveHideDate("StartPopupHideDate");
		instance.startPopupOpen = false;
	}
}
