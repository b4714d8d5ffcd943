/*
 * Forwards connectivity broadcasts to the current BaseActivity's reachabilityChanged, but only
 * while NetworkUtilities reports a network, so losing connection triggers nothing.
 */
package network.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ui.Activities.BaseActivity;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (NetworkUtilities.isNetworkAvailable()) {
            BaseActivity.getInstance().reachabilityChanged();
        }
    }
}
