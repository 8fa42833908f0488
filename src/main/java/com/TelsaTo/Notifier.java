/*
 * Posts push messages as notifications by one of two paths. displayNotification copies its
 * arguments into the static fields. When the action type is set and not "0" and an image URL is
 * given, it starts a NotificationTask that snapshots those statics and builds a big-picture
 * notification in the background. Otherwise it starts MessagePopup at once and posts a plain
 * notification that reopens Intro. showNotification and the task print and swallow exceptions.
 */
package com.TelsaTo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.TelsaTo.utility.AppState;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class Notifier {

	public static Context context;
	public static String message = "";
	public static String title = "";
	public static String actionType = "";
	public static String imageUrl = "";
	public static String linkUrl = "";
	public static NotificationTask notificationTask;
	
	
	/**
	 * Returns null on any IOException, such as a malformed URL, no network or an HTTP error
	 * status, or when BitmapFactory cannot decode the body. The finally block closes the stream
	 * and disconnects either way.
	 */
	public static Bitmap downloadBitmap(String url) {
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		try {
			conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			inputStream = conn.getInputStream();

			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

			return bitmap;
		} catch (IOException e) {
			// A failed download yields no picture.
		} finally {
			BaseActivity.closeQuietly(inputStream);
			if (conn != null)
				conn.disconnect();
		}

		return null;
	}
	
	/**
	 * Calls displayNotification with flag false and prints any exception instead of passing it to
	 * the caller.
	 */
	public static void showNotification(Context context,
			String message, String title, String actionType,
			String imageUrl, String linkUrl) {
		try {
			displayNotification(context, false, message, title,
					actionType, imageUrl, linkUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * flag is not read. The statics must be set before the branch, because NotificationTask reads
	 * them in its field initializers. Example: type "3" with image "a.png" goes to the task, while
	 * type "0", a null type or an empty image takes the immediate path.
	 */
	public static void displayNotification(Context context,
			boolean flag, String messageText, String titleText,
			String type, String image, String link) {

		Notifier.context = context;
		message = messageText;
		title = titleText;
		Notifier.actionType = type;
		Notifier.imageUrl = image;
		linkUrl = link;

		// Action types other than "0" with an image are built in the background.
		if (Notifier.actionType != null && !Notifier.actionType.equals("0")
				&& Notifier.imageUrl != null && !Notifier.imageUrl.equals("")) {

			notificationTask = new NotificationTask();
			notificationTask.execute();
		} else {

			// A null message falls back to the select_app_exe string for the notification text
			// only; the popup intent still carries the raw message.
			CharSequence contentText = message;
			if (contentText == null)
				contentText = context.getString(R.string.select_app_exe);

			AppState.pushMessageShown = true;
			if (AppState.currentActivity != null)
				((BaseActivity) AppState.currentActivity)
						.finishActivities(1);

			// NEW_TASK lets a non-activity context start the popup. MessagePopup receives action
			// 1011, with message and topmessage as extras.
			Intent popupIntent = new Intent(context, MessagePopup.class);
			popupIntent
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			popupIntent.putExtra("action", 1011);
			popupIntent.putExtra("message", message);
			popupIntent.putExtra("topmessage", title);
			context.startActivity(popupIntent);

			Intent introIntent = new Intent(context, Intro.class);
			introIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			introIntent.putExtra("push", true);
			PendingIntent pendingIntent = PendingIntent.getActivity(
					context, 0, introIntent, 0x10000000);

			Notification.Builder builder = new Notification.Builder(context)
					.setAutoCancel(true).setContentTitle(title)
					.setContentText((CharSequence) contentText)
					.setSmallIcon(R.drawable.icon)
					.setContentIntent(pendingIntent).setOngoing(true)
					.setNumber(1).setDefaults(3);
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The ID is the current time in milliseconds modulo 30000, so it lies in 0..29999;
			// e.g. 1000000012345 % 30000 = 22345. Posts whose times differ by a multiple of 30000
			// ms share an ID, and the later one replaces the earlier.
			notificationManager.notify((int) (Calendar.getInstance()
					.getTime().getTime() % 30000L), builder.build());

		}

	}

	/**
	 * Its final fields copy Notifier's statics when the task object is created, so a later
	 * displayNotification call that overwrites the statics does not change a task already built.
	 */
	private static class NotificationTask extends AsyncTask<Void, Void, Void> {

		private final Context context = Notifier.context;
		private final String message = Notifier.message;
		private final String title = Notifier.title;
		private final String actionType = Notifier.actionType;
		private final String imageUrl = Notifier.imageUrl;
		private final String linkUrl = Notifier.linkUrl;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Intent intent = null;

				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				PendingIntent pi = null;

				// "2" opens the app, "3" opens the link in a browser.
				if (actionType.equals("2")) {
					PendingIntent pendingIntent2 = PendingIntent
							.getActivity(
									context,
									0,
									new Intent(context, Intro.class),
									PendingIntent.FLAG_UPDATE_CURRENT);
					pi = pendingIntent2;
				} else if (actionType.equals("3")) {

					// Generic VIEW intent for the link, used unchanged when no resolving
					// activity's class name contains "Browser".
					Intent intent3 = new Intent(Intent.ACTION_VIEW);

					PackageManager pm = context.getPackageManager();
					Uri data = Uri.parse(linkUrl);
					intent3.setDataAndType(data, "text/html");
					List<ResolveInfo> list = pm.queryIntentActivities(intent3,
							0);
					intent = intent3;
					Iterator<ResolveInfo> it = list.iterator();
					while (it.hasNext()) {
						ResolveInfo next = it.next();
						// The first matching activity wins. Its package's launch intent, or a bare
						// VIEW intent if there is none, is retargeted to that exact activity with
						// the BROWSABLE category and the link as data.
						if (next.activityInfo.name.contains("Browser")) {
							Intent intent2 = pm.getLaunchIntentForPackage(
									next.activityInfo.packageName);

							if (intent2 == null) {
								intent2 = new Intent(Intent.ACTION_VIEW);
								intent2.setPackage(next.activityInfo.packageName);
							}

							ComponentName componentName = new ComponentName(
									next.activityInfo.packageName,
									next.activityInfo.name);
							intent2.setAction("android.intent.action.VIEW");
							intent2.addCategory("android.intent.category.BROWSABLE");
							intent2.setComponent(componentName);
							intent2.setData(data);

							intent = intent2;
							break;
						}

					}
					pi = PendingIntent.getActivity(context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);

				}
				if (pi != null) {

					Notification.Builder builder = new Notification.Builder(
							context);
					builder.setSmallIcon(R.drawable.icon);
					builder.setTicker(message);
					builder.setWhen(System.currentTimeMillis());
					builder.setNumber(1);
					builder.setContentTitle(title);
					builder.setContentText(message);
					builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
					builder.setContentIntent(pi);
					builder.setAutoCancel(true);

					if (imageUrl != null && !imageUrl.equals("")) {
						Bitmap bitmap = downloadBitmap(imageUrl);
						Notification.BigPictureStyle style = new Notification.BigPictureStyle(
								builder);
						style.setBigContentTitle(title);
						style.setSummaryText(message);
						style.bigPicture(bitmap);
						builder.setStyle(style);
					}
					// Same time-based ID scheme as the immediate path.
					notificationManager.notify((int) (Calendar.getInstance()
							.getTime().getTime() % 30000L), builder.build());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
	}
	
	
}
