/*
 * Handles push messages from a wakeful broadcast receiver on the IntentService worker thread. For
 * a data message it reads the badge and message extras and stores the badge count through
 * SettingsManager. If the message text is non-empty, it also posts a notification that opens
 * BaseActivity. Send-error and deleted events are dropped, and every intent, handled or not, ends
 * by releasing the receiver's wake lock.
 */
package com.brinovik;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import background.SettingsManager;

import com.brinovik.brinovik.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import tools.Enumerators.AppType;

import ui.Activities.BaseActivity;

public class GcmIntentService extends IntentService {

	/**
	 * Every notification is posted under this one id, so a new message replaces the previous
	 * notification rather than stacking beside it.
	 */
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				// send errors are ignored
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				// deleted messages are ignored
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				String message = (String)extras.get("message");
				String sbadge = (String)extras.get("badge");
				
				// Stays 0 when the badge extra is missing or not a number: parseInt throws for
				// null or for text such as "abc", and the empty catch keeps 0.
				int badge=0;

				try {
					badge = Integer.parseInt(sbadge);
				} catch (Exception e) {
				}
				
				// The badge is stored even when the message is empty, so a badge-only push updates
				// the count without showing a notification.
				SettingsManager.getInstance().setBadge(badge);
				
				if (message!=null && !message.isEmpty()) {
					sendNotification(message);
				}
				
			}
		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(String msg) {
		String contentTitle = "";
		
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, BaseActivity.class), 0);

		// The title depends on the app type, and any type other than the first two gets the last
		// title.
		if (SettingsManager.getInstance().getAppType()==AppType.AppTypeGMT)
			contentTitle = "Gas Matters Today";
		else if (SettingsManager.getInstance().getAppType()==AppType.AppTypeGM)
			contentTitle = "Gas Matters";
		else
			contentTitle = "LNG Business Review";
		
		
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icon)
				.setContentTitle(contentTitle).setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg)
				.setContentInfo("1");

		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

}
