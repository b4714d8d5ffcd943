/*
 * Follows a push message through the app. Registration stores a device token in BaseActivity's
 * preferences and sends it in a new_android_push_info request. A broadcast to the app's receiver
 * then starts GcmIntentService, which sets the Latest badge and posts a notification. The
 * service's start intent is taken from the application's shadow, and the service is built and run
 * by hand.
 */
package jobs;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.brinovik.GcmIntentService;
import com.brinovik.brinovik.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ui.Activities.BaseActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {
    @Test
    public void registrationReachesServerAndMessageSetsBadgeAndNotifies() throws Exception {
        start("GMT");
        // A phone drops a notification without a channel from target 26 on.
        assertTrue(activity.getApplicationInfo().targetSdkVersion < 26);
        // A one-element array lets the lambda keep the request it matched, since a lambda can only
        // capture effectively final locals.
        String[] sent = new String[1];
        // Assigning inside the condition keeps the very request that matched, not one sent later.
        waitUntil(() -> (sent[0] = server.getLastRequest()).contains("new_android_push_info"));
        String registrationId = activity.getSharedPreferences(BaseActivity.class.getSimpleName(), Context.MODE_PRIVATE).getString("registration_id", null);
        assertNotNull(registrationId);
        // The token sent to the server must equal the one stored on the device.
        assertEquals(registrationId, new JSONObject(sent[0]).getString("deviceToken"));

        // The cloud delivers a message to the app's receiver, which hands it to the service.
        Application app = RuntimeEnvironment.getApplication();
        // The category and action target the app's receiver. The message extra should become the
        // notification text and the badge extra should become the Latest badge count.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.brinovik")
                .putExtra("message", "Storage sites reach 94%").putExtra("badge", "3"));
        idle(100);
        Intent handed = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), handed.getComponent().getClassName());
        // The service is created and given one start command, with flags 0 and start id 1, so its
        // message handling runs.
        Robolectric.buildIntentService(GcmIntentService.class, handed).create().startCommand(0, 1);
        waitUntil(() -> "3".equals(((TextView) shown(R.id.menu_latest_notification_text)).getText().toString()));

        // The notification is looked up under the service's own id. It needs a non-empty title and
        // the broadcast's message as its text.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertTrue(shadowOf(notification).getContentTitle().length() > 0);
        assertEquals("Storage sites reach 94%", shadowOf(notification).getContentText().toString());
    }
}
