/*
 * Registers the device for push messages and reports the registration ID to the server, both
 * driven from the current BaseActivity instance. checkPlayServices tests Play services
 * availability: it shows a resolution dialog for recoverable problems and closes the activity
 * otherwise. registerForPushNotification picks a sender ID by app type and registers in an
 * AsyncTask. It then saves the ID with the app's versionCode in private preferences and posts the
 * ID to the server. Both public methods need BaseActivity.getInstance() to return a live activity.
 */
package com.brinovik;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import background.ApplicationContext;
import background.SettingsManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import network.JSONRequestor_setPushNotificationInformation;

import tools.Enumerators.AppType;

import ui.Activities.BaseActivity;

public class GcmRegistration {

	
	/**
	 * Sender IDs per app type; a null entry makes that app type skip registration entirely.
	 */
	private static String SENDER_ID_GMT = "YOUR_GCM_SENDER_ID";
	private static String SENDER_ID_GM = null;
	private static String SENDER_ID_LNGBR = null;
	
	/**
	 * Preference keys under which the registration ID and the versionCode it was obtained under
	 * are saved.
	 */
	private static String PROPERTY_REG_ID = "registration_id";
	private static String PROPERTY_APP_VERSION = "appVersion";

	@SuppressLint("InlinedApi")
	public static boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(BaseActivity.getInstance());
		if (resultCode == ConnectionResult.SUCCESS) {
			return true;
		} else {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				// Request code for the error dialog; the resolution result comes back to the
				// activity's onActivityResult under this value.
				int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
				GooglePlayServicesUtil.getErrorDialog(resultCode, BaseActivity.getInstance(), PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				System.out.println("PushNotification - checkPlayServices - This device is not supported.");
				
				// On an unrecoverable error the activity is finished, and the method still returns
				// false.
				BaseActivity.getInstance().finish();				
			}
			return false;
		}
	}

	public static void registerForPushNotification() {
		final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(BaseActivity.getInstance());
			
		new AsyncTask<Object, Object, String>() {
			
			@Override
			protected String doInBackground(Object... arg0) {
				String msg;
				try {
					String senderId;
					if (SettingsManager.getInstance().getAppType()==AppType.AppTypeGMT)
						senderId=SENDER_ID_GMT;
					else if (SettingsManager.getInstance().getAppType()==AppType.AppTypeGM)
						senderId=SENDER_ID_GM;
					else
						senderId=SENDER_ID_LNGBR;
					
					if (senderId==null)
						return null;

					// If register throws IOException, control jumps to the catch, so neither the
					// preferences nor the server are updated and the error text becomes the
					// result.
					String regid = gcm.register(senderId);
					msg = "Device registered, registration ID=" + regid;

					System.out.println("YO = " + regid);

					SharedPreferences prefs = getGCMPreferences(ApplicationContext.getContext());

					int appVersion = getAppVersion(ApplicationContext.getContext());
					System.out.println("PushNotifitication - Saving regId on app version " + appVersion);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(PROPERTY_REG_ID, regid);
					editor.putInt(PROPERTY_APP_VERSION, appVersion);
					editor.commit();

					System.out.println("sending to server !!");

					JSONRequestor_setPushNotificationInformation server = new JSONRequestor_setPushNotificationInformation(); // Set GCM ID for device on server
					server.httpPost(regid);
				} catch (IOException ex) {
					System.out.println("Error = " + ex.getMessage());
					
					msg = "Error :" + ex.getMessage();
				}
				
				return msg;
			}
					
			@Override
			protected void onPostExecute(String msg) {
				System.out.println("PushNotifitication - MESSAGE = " + msg);
			}
		}.execute(null, null, null);
	}

	/**
	 * Reads versionCode from the package manager; a failure to find the app's own package is
	 * rethrown as an unchecked RuntimeException.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("PushNotifitication - Could not get package name: " + e);
		}
	}

	/* @return Application's {@code SharedPreferences}. */
	private static SharedPreferences getGCMPreferences(Context context) {
		// Preferences come from the BaseActivity instance, in a private file named after
		// BaseActivity's simple class name.
		return BaseActivity.getInstance().getSharedPreferences(BaseActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}	
	
}
