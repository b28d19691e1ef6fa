/*
 * Shows a single download notification and updates it in place. createNotification stores the
 * manager and builder and posts the first 0% notice, so it must run before progressUpdate or
 * completed, which reuse both fields. Each later call changes the same builder and posts it again.
 */
package com.ixverex.download.tasks;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * The progress notification of a dictionary download.
 */
public class NotificationHelper {
	private static final String CHANNEL = "downloads";
	/**
	 * Every notify call uses this id, so each update replaces the one notification instead of
	 * adding another.
	 */
	private static final int NOTIFICATION_ID = 1;
	private Context mContext;
	private NotificationManager mNotificationManager;
	private Notification.Builder mBuilder;

	public NotificationHelper(Context context) {
		mContext = context;
	}

	public void createNotification() {
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel that already exists is harmless, so calling createNotification again
		// is allowed.
		mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL, "Downloads",
				NotificationManager.IMPORTANCE_LOW));
		mBuilder = new Notification.Builder(mContext, CHANNEL)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle("Downloading dictionary")
				.setContentText("0% complete")
				.setProgress(100, 0, false)
				.setOngoing(true);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	public void progressUpdate(int percentageComplete) {
		mBuilder.setProgress(100, percentageComplete, false).setContentText(percentageComplete + "% complete");
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	public void completed() {
		// A maximum of 0 removes the progress bar, and clearing ongoing lets the user dismiss the
		// finished notice.
		mBuilder.setProgress(0, 0, false).setOngoing(false).setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentText("Download finished");
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
