/*
 * Checks connectivity through the application context, so callers need no activity; the alert
 * variant adds the user-facing dialog.
 */
package network.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import background.ApplicationContext;

import ui.Dialogs.CustomDialog;

public class NetworkUtilities {

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) ApplicationContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, which counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Same answer as isNetworkAvailable; when offline it also shows the no-connection dialog.
     */
    public static boolean isNetworkAvailableAlert() {
        boolean available = isNetworkAvailable();
        if (!available) {
            // The dialog appears on every offline check; the boolean is returned either way.
            CustomDialog.getInstance().showDialogGeneric("No Internet Connection", "Please check your connection and try again.", "OK", null, null, null, true);
        }
        return available;
    }
}
